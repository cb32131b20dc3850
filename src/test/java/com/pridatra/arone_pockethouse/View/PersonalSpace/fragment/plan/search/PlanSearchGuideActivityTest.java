package com.pridatra.arone_pockethouse.View.PersonalSpace.fragment.plan.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.db.DBUserManager;

/** J18: a keyword typed on the search guide is kept in its history and searched for in the plan lists. */
@RunWith(RobolectricTestRunner.class)
public class PlanSearchGuideActivityTest {
	@Test
	public void aKeywordGoesToTheFrontOfTheHistoryAndFindsItsPlans() {
		new DBUserManager(RuntimeEnvironment.getApplication()).DeleteUser();
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("search_history", 0).edit().putString("search_history", "沙发,主卧,").commit();
		PlanSearchGuideActivity guide = Robolectric.buildActivity(PlanSearchGuideActivity.class).setup().get();
		ListView history = (ListView) guide.findViewById(R.id.plan_search_historylist);
		assertEquals(2, history.getAdapter().getCount());

		((EditText) guide.findViewById(R.id.plan_search_text)).setText("主卧");
		guide.findViewById(R.id.plan_search_guide_btn).performClick();
		assertEquals("主卧,沙发,", app.getSharedPreferences("search_history", 0).getString("search_history", null));
		assertEquals("主卧", history.getAdapter().getItem(0));
		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals("主卧", next.getStringExtra("keys"));

		PlanSearchMainActivity search = Robolectric.buildActivity(PlanSearchMainActivity.class, next).setup().get();
		PlanSearchMainActivityTest.awaitPlans(search, R.id.plan_search_listview, R.id.plan_search_no_img, "2");
		PlanSearchMainActivityTest.awaitPlans(search, R.id.plan_search_diy_listview, R.id.plan_search_diy_no_img, "");

		guide.findViewById(R.id.plan_search_delete_history_btn).performClick();
		assertEquals(0, history.getAdapter().getCount());
	}
}
