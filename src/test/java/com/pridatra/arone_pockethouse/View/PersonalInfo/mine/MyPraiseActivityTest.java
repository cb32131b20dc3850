/*
 * Checks that MyPraiseActivity, opened from the profile page as seed user 1501, lists plan 1501
 * and no other plan. It reuses MyPlanActivityTest.awaitIds, which waits until the adapter's ids
 * equal the given string exactly.
 */
package com.pridatra.arone_pockethouse.View.PersonalInfo.mine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.TestSupport;

/** The plans seed user 1501 praised (its own 1501). */
@RunWith(RobolectricTestRunner.class)
public class MyPraiseActivityTest {
	@Test
	public void listsThePraisedPlan() {
		TestSupport.signIn("13800001501", "123456");
		MyPraiseActivity praised = Robolectric.buildActivity(MyPraiseActivity.class, TestSupport.fromMyPage(R.id.my_like_bg)).setup().get();
		MyPlanActivityTest.awaitIds(TestSupport.list(praised, R.id.plan_praise_listview), "1501");
	}
}
