/*
 * Checks the hub's page opened with typeid 4. When signed in, it must show the nickname and the
 * server's fan and follow counts in place of the stored ones, and its head opens the profile. When
 * nobody is signed in, the nickname field offers and opens the login screen.
 */
package com.pridatra.arone_pockethouse.View.PersonalSpace.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.content.Intent;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.TestSupport;
import com.pridatra.arone_pockethouse.View.loginActivity;
import com.pridatra.arone_pockethouse.View.PersonalInfo.modify.PersonalInfoActivity;
import com.pridatra.arone_pockethouse.View.PersonalSpace.PersonalHomePageActivity;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.entity.User;
import com.pridatra.arone_pockethouse.utils.UserFunctions;

/** My page (hub tab 4) shows the user and the server's counts, or "点击登录" when nobody is signed in. */
@RunWith(RobolectricTestRunner.class)
public class PersonalHomePageFragmentTest {
	private PersonalHomePageActivity openMyPage() {
		return Robolectric.buildActivity(PersonalHomePageActivity.class, new Intent().putExtra("typeid", 4)).setup().get();
	}

	@Test
	public void showsMyNameAndTheServersCountsAndOpensMyProfile() throws Exception {
		TestSupport.signIn("13800000001", "123456");
		DBUserManager users = new DBUserManager(RuntimeEnvironment.getApplication());
		User stale = users.getUser();
		// Writing -1 into the stored counts means the wait below can pass only after the page has
		// shown counts fetched from the server.
		stale.setUserFansCount(-1);
		stale.setUserAttentionCount(-1);
		users.AddUser(stale);
		// The expected numbers come from the server's user-info reply, read with the stored token.
		JSONObject counts = new UserFunctions().GetUserInfo(stale.getUserToken()).getJSONObject("data");
		final String fans = String.valueOf(counts.getInt("fansCnt"));
		final String follows = String.valueOf(counts.getInt("followsCnt"));

		final PersonalHomePageActivity hub = openMyPage();
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				return fans.equals(text(hub, R.id.homepage_fans_num)) && follows.equals(text(hub, R.id.homepage_attention_num));
			}
		});
		assertEquals("小安", text(hub, R.id.homepage_nickname));
		// The fetched fan count must also have been written back to the local user store.
		assertEquals(counts.getInt("fansCnt"), users.getUser().getUserFansCount());
		hub.findViewById(R.id.homepage_head).performClick();
		assertEquals(PersonalInfoActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loggedOutItAsksToLogIn() {
		// Deleting the stored user leaves nobody signed in before the hub is built.
		new DBUserManager(RuntimeEnvironment.getApplication()).DeleteUser();
		PersonalHomePageActivity hub = openMyPage();
		assertEquals("点击登录", text(hub, R.id.homepage_nickname));
		hub.findViewById(R.id.homepage_nickname).performClick();
		assertEquals(loginActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
	}

	private static String text(PersonalHomePageActivity hub, int id) {
		return ((TextView) hub.findViewById(id)).getText().toString();
	}
}
