/*
 * Walks the search guide end to end for a signed-in user. History is seeded in shared preferences
 * and the device location is set through system properties. A city is picked in the plan tab, a
 * keyword is searched, and the results are read on the main search screen with the other test
 * class's awaitPlans. The @After clears both location properties so later tests do not inherit
 * them.
 */
package com.pridatra.arone_pockethouse.View.PersonalSpace.fragment.plan.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.TestSupport;
import com.pridatra.arone_pockethouse.View.PersonalSpace.PersonalHomePageActivity;

/**
 * The plan tab's search button opens the keyword guide; a keyword is kept in its history and
 * searched for in the plan tab's city. Seed user 851, who follows 木子家居, is this class's own.
 */
@RunWith(RobolectricTestRunner.class)
public class PlanSearchGuideActivityTest {
	@After
	public void theDeviceBackInShanghai() {
		System.clearProperty("location.latitude");
		System.clearProperty("location.longitude");
	}

	@Test
	public void aKeywordGoesToTheFrontOfTheHistoryAndFindsThePlansOfThePlanTabsCity() {
		TestSupport.forgetOldReceivers();
		Context app = RuntimeEnvironment.getApplication();
		// History is a single comma-terminated string with the newest first; "沙发,客厅," holds two
		// keywords, hence the count of 2 below.
		app.getSharedPreferences("search_history", 0).edit().putString("search_history", "沙发,客厅,").commit();
		// the device is in Hangzhou; the person picks Shanghai in the plan tab
		System.setProperty("location.latitude", "30.27");
		// The city text is awaited before picking, so the pick below is known to override a city
		// already set from location.
		System.setProperty("location.longitude", "120.15");
		TestSupport.signIn("13800000851", "123456");
		final PersonalHomePageActivity hub = TestSupport.openFeed();
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				return "杭州".equals(((TextView) hub.findViewById(R.id.plan_city_text)).getText().toString());
			}
		});
		TestSupport.pickCity(hub, "上海");
		TestSupport.tap(hub.findViewById(R.id.plan_btn_search));
		Intent open = shadowOf(hub).getNextStartedActivity();
		assertEquals(PlanSearchGuideActivity.class.getName(), open.getComponent().getClassName());
		PlanSearchGuideActivity guide = Robolectric.buildActivity(PlanSearchGuideActivity.class, open).setup().get();
		ListView history = (ListView) guide.findViewById(R.id.plan_search_historylist);
		assertEquals(2, history.getAdapter().getCount());

		((EditText) guide.findViewById(R.id.plan_search_text)).setText("客厅");
		TestSupport.tap(guide.findViewById(R.id.plan_search_guide_btn));
		// A keyword already in the history moves to the front rather than being added twice:
		// "沙发,客厅," becomes "客厅,沙发,", still two entries.
		assertEquals("客厅,沙发,", app.getSharedPreferences("search_history", 0).getString("search_history", null));
		// The guide's own list is refreshed in place, with the keyword at index 0.
		assertEquals("客厅", history.getAdapter().getItem(0));
		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals("客厅", next.getStringExtra("keys"));

		// Shanghai's living room (plan 4, by 木子家居): not Shenzhen's (plan 1), nor a user's design made there (1501)
		PlanSearchMainActivity search = Robolectric.buildActivity(PlanSearchMainActivity.class, next).setup().get();
		PlanSearchMainActivityTest.awaitPlans(search, R.id.plan_search_listview, R.id.plan_search_no_img, "4");
		// "" here means the DIY tab lists nothing and shows its empty view.
		PlanSearchMainActivityTest.awaitPlans(search, R.id.plan_search_diy_listview, R.id.plan_search_diy_no_img, "");
		TestSupport.tap(search.findViewById(R.id.plan_search_attention));
		// The attention tab is tapped before its list is awaited; for this user it lists plan 4.
		PlanSearchMainActivityTest.awaitPlans(search, R.id.plan_search_attention_listview, R.id.plan_search_attention_no_img, "4");

		// The guide is still usable after starting the search; the history is emptied at once,
		// with no wait.
		TestSupport.tap(guide.findViewById(R.id.plan_search_delete_history_btn));
		assertEquals(0, history.getAdapter().getCount());
	}
}
