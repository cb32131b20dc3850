/*
 * Tests the friend-search guide and results screens. The history lives in the shared preference
 * searchfriends_history as one string of comma-terminated entries, newest first, and the guide's
 * list shows it. A search puts its key in front, starts the results screen with the key in the
 * keys extra, and the delete button empties both the list and the preference. The second test
 * builds the results screen with no signed-in user and checks that the loading view gives way to
 * the empty view.
 */
package com.pridatra.arone_pockethouse.View.PersonalInfo.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.TestSupport;
import com.pridatra.arone_pockethouse.View.PersonalInfo.mine.AttentionAndFansActivityTest;
import com.pridatra.arone_pockethouse.db.DBUserManager;

/** A name typed on the friend-search guide goes to its history and finds the user; the history can be cleared. */
@RunWith(RobolectricTestRunner.class)
public class SearchFriendsGuideActivityTest {
	@Test
	public void aNameIsKeptInTheHistoryAndFindsItsUser() {
		TestSupport.signIn("13800001501", "123456");
		Context app = RuntimeEnvironment.getApplication();
		// Seeds the history before the guide is built, so its list shows 书房 at position 0; each
		// entry keeps its trailing comma.
		app.getSharedPreferences("searchfriends_history", 0).edit().putString("searchfriends_history", "书房,").commit();
		Intent intent = TestSupport.fromMyPage(R.id.homepage_toaddfriends);
		SearchFriendsGuideActivity guide = Robolectric.buildActivity(SearchFriendsGuideActivity.class, intent).setup().get();
		ListView history = (ListView) guide.findViewById(R.id.plan_searchfriends_historylist);
		assertEquals("书房", history.getAdapter().getItem(0));

		((EditText) guide.findViewById(R.id.plan_searchfriends_text)).setText("粉丝");
		guide.findViewById(R.id.plan_searchfriends_guide_btn).performClick();
		// The new key is prepended: 粉丝, in front of 书房, gives 粉丝,书房, with both trailing commas.
		assertEquals("粉丝,书房,", app.getSharedPreferences("searchfriends_history", 0).getString("searchfriends_history", null));
		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals("粉丝", next.getStringExtra("keys"));
		SearchFriendsMainActivity found = Robolectric.buildActivity(SearchFriendsMainActivity.class, next).setup().get();
		// Reuses the name-waiting helper from AttentionAndFansActivityTest on the results list,
		// expecting 粉丝小周 among the hits.
		AttentionAndFansActivityTest.awaitNames(TestSupport.list(found, R.id.searchfriends_listview), "粉丝小周");

		guide.findViewById(R.id.plan_searchfriends_delete_history_btn).performClick();
		assertEquals(0, history.getAdapter().getCount());
		// Cleared to an empty string, not removed, since the null default would come back for a
		// missing key.
		assertEquals("", app.getSharedPreferences("searchfriends_history", 0).getString("searchfriends_history", null));
	}

	@Test
	public void aSearchTheServerRefusesShowsNoResultInsteadOfLoadingOn() {
		// With the local user deleted there is no token, which is how the search is made to fail.
		new DBUserManager(RuntimeEnvironment.getApplication()).DeleteUser();
		final SearchFriendsMainActivity found = Robolectric.buildActivity(SearchFriendsMainActivity.class,
				new Intent().putExtra("keys", "粉丝")).setup().get();
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				return found.findViewById(R.id.searchfriends_no).getVisibility() == View.VISIBLE;
			}
		});
		// Loading is hidden too, not left showing beside the empty view.
		assertEquals(View.GONE, found.findViewById(R.id.searchfriends_loading).getVisibility());
	}
}
