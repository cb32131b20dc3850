/*
 * Covers the search result screen when reached with no keyword, and its space filter popup.
 * awaitPlans, shared with the guide's test, polls one tab's list until its plan ids joined by
 * commas match. For an empty expectation it also needs the tab's empty view to be visible. The
 * test picks a space in the popup, checks the button label and the narrowed list, then taps the
 * button again to drop the filter.
 */
package com.pridatra.arone_pockethouse.View.PersonalSpace.fragment.plan.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.TestSupport;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.entity.Plan;

/** The feed's search button, then the guide's with no keyword, opens the plan lists; a space chosen in its popup filters them. */
@RunWith(RobolectricTestRunner.class)
public class PlanSearchMainActivityTest {
	/** Waits until a search tab lists these plan ids ("" = its "nothing found" view shows). */
	static void awaitPlans(final Activity search, final int listId, final int emptyId, final String ids) {
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				ListView list = TestSupport.list(search, listId);
				String shown = "";
				for (int i = 0; i < list.getAdapter().getCount(); i++) {
					shown += (i == 0 ? "" : ",") + ((Plan) list.getAdapter().getItem(i)).getId();
				}
				// An empty list alone does not pass for "": the empty view must be visible too, so
				// a list that has not loaded yet is not taken for no results.
				return shown.equals(ids) && (ids.length() > 0 || search.findViewById(emptyId).getVisibility() == View.VISIBLE);
			}
		});
	}

	@Test
	public void aSpaceChosenInThePopupFiltersThePlans() {
		new DBUserManager(RuntimeEnvironment.getApplication()).DeleteUser();
		Activity feed = TestSupport.openFeed();
		TestSupport.tap(feed.findViewById(R.id.plan_btn_search));
		Intent open = shadowOf(feed).getNextStartedActivity();
		assertEquals(PlanSearchGuideActivity.class.getName(), open.getComponent().getClassName());
		Activity guide = Robolectric.buildActivity(PlanSearchGuideActivity.class, open).setup().get();
		// Nothing is typed, so the search starts unfiltered and lists plans 3, 2 and 1 in that
		// order.
		TestSupport.tap(guide.findViewById(R.id.plan_search_guide_btn));
		PlanSearchMainActivity search = Robolectric.buildActivity(PlanSearchMainActivity.class, shadowOf(guide).getNextStartedActivity()).setup().get();
		awaitPlans(search, R.id.plan_search_listview, R.id.plan_search_no_img, "3,2,1");

		search.findViewById(R.id.plan_search_dialog_btn2).performClick();
		// The popup is taken as the application's latest popup window, so it must be the one
		// opened by the click just before.
		final ListView spaces = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				return spaces.getAdapter().getCount() == 6; // the header and the server's five spaces
			}
		});
		// With the header at position 0, position 2 is the second space; the button then shows its
		// name and only plan 2 matches.
		spaces.performItemClick(null, 2, 2);
		assertEquals("卧室", ((TextView) search.findViewById(R.id.plan_search_dialog_btn2)).getText().toString());
		awaitPlans(search, R.id.plan_search_listview, R.id.plan_search_no_img, "2");

		// a second tap on the chosen filter drops it
		search.findViewById(R.id.plan_search_dialog_btn2).performClick();
		// The same ids in the same order as before filtering show the filter is fully dropped.
		awaitPlans(search, R.id.plan_search_listview, R.id.plan_search_no_img, "3,2,1");
	}
}
