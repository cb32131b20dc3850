/*
 * Checks that MyCollectionActivity lists seed user 1501's single collected plan and that tapping
 * it starts PlanSingleActivity with that plan's id. The list is compared through
 * MyPlanActivityTest.awaitIds, which reads the ids from the adapter.
 */
package com.pridatra.arone_pockethouse.View.PersonalInfo.mine;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.TestSupport;
import com.pridatra.arone_pockethouse.View.PersonalSpace.fragment.plan.details.PlanSingleActivity;

import static org.robolectric.Shadows.shadowOf;

/** The plans seed user 1501 collected (1503, by 粉丝小周); a row opens the plan. */
@RunWith(RobolectricTestRunner.class)
public class MyCollectionActivityTest {
	@Test
	public void listsTheCollectedPlanWhichOpensOnTap() {
		TestSupport.signIn("13800001501", "123456");
		MyCollectionActivity collected = Robolectric.buildActivity(MyCollectionActivity.class, TestSupport.fromMyPage(R.id.my_collection_bg)).setup().get();
		ListView list = TestSupport.list(collected, R.id.plan_collect_listview);
		MyPlanActivityTest.awaitIds(list, "1503");

		// The only row is clicked by its position, with no view passed.
		list.performItemClick(null, 0, 0);
		// The plan page is started through the application context, so the intent is read from the
		// application's shadow and not the activity's.
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PlanSingleActivity.class.getName(), open.getComponent().getClassName());
		// Using 0 as the default makes a missing planid fail the check.
		assertEquals(1503, open.getIntExtra("planid", 0));
	}
}
