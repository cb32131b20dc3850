/*
 * Drives a plan's detail screen as a guest reaches it from the feed. First the main image of a
 * feed row opens the screen with the plan attached. Then the first entry of that row's horizontal
 * version chain opens it again with no "plan" extra. open builds the screen from the caller's next
 * started intent and polls until the name view has text. The stored user is deleted first, so the
 * feed is seen by a guest.
 */
package com.pridatra.arone_pockethouse.View.PersonalSpace.fragment.plan.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.TestSupport;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.entity.TranspondPlan;
import com.pridatra.arone_pockethouse.utils.HorizontalListView;

/** One plan's screen, opened from a feed row's image (the plan itself) and from its chain of versions (the id alone). */
@RunWith(RobolectricTestRunner.class)
public class PlanSingleActivityTest {
	/**
	 * getNextStartedActivity takes the intent off the caller's queue, so each click is paired with
	 * exactly one call here.
	 */
	static PlanSingleActivity open(Activity caller) {
		final PlanSingleActivity single = Robolectric.buildActivity(PlanSingleActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				return text(single, R.id.plan_single_name).length() > 0;
			}
		});
		return single;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void aFeedRowOpensItsPlanAndItsChainOpensAVersion() {
		new DBUserManager(RuntimeEnvironment.getApplication()).DeleteUser();
		Activity feed = TestSupport.openFeed();
		View row = TestSupport.planRow(TestSupport.list(feed, R.id.plan_recommend_listview), 1);
		row.findViewById(R.id.plan_mainimg).performClick();
		PlanSingleActivity single = open(feed);
		assertEquals("暖阳北欧客厅", text(single, R.id.plan_single_name));
		assertEquals("浅色布艺配原木，适合三十平米左右的客厅。", text(single, R.id.plan_single_info));
		assertEquals("林设计", text(single, R.id.plan_single_designername));

		HorizontalListView chain = (HorizontalListView) row.findViewById(R.id.plan_item_horizontalview);
		TranspondPlan version = (TranspondPlan) chain.getAdapter().getItem(0);
		chain.getAdapter().getView(0, null, chain).findViewById(R.id.plan_transpond_img).performClick();
		// peek leaves the intent queued, so open below can still take it after its extras are
		// checked.
		Intent next = shadowOf(feed).peekNextStartedActivity();
		assertNull(next.getSerializableExtra("plan"));
		single = open(feed);
		// With no plan object in the intent, the screen has to load the version itself, so the
		// designer shown must be that chain entry's user.
		assertEquals(version.getUserName(), text(single, R.id.plan_single_designername));
	}
}
