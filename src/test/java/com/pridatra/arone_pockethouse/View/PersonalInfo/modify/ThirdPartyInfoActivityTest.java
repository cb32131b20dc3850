/*
 * Follows one Weibo-signed-in user through the third-party accounts screen. The profile screen
 * passes the token in the intent; the screen shows Weibo bound and QQ unbound. Unbinding the sole
 * login is refused, binding QQ succeeds, and then unbinding Weibo is allowed. The bound types are
 * checked through the local user's third-type string.
 */
package com.pridatra.arone_pockethouse.View.PersonalInfo.modify;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.TestSupport;
import com.pridatra.arone_pockethouse.db.DBUserManager;

/** Binding and unbinding third-party accounts; the only login can't be unbound. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyInfoActivityTest {
	@Test
	public void aWeiboUserKeepsItsOnlyLoginBindsQQThenUnbindsWeibo() {
		TestSupport.thirdPartySignIn(R.id.login_weibo, "i14j59");
		final DBUserManager users = new DBUserManager(RuntimeEnvironment.getApplication());
		PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
		info.findViewById(R.id.third_party_account_bg).performClick();
		Intent next = shadowOf(info).getNextStartedActivity();
		assertEquals(users.getUserToken(), next.getStringExtra("token"));
		final ThirdPartyInfoActivity screen = Robolectric.buildActivity(ThirdPartyInfoActivity.class, next).setup().get();
		assertEquals("已绑定", text(screen, R.id.info_weibo));
		assertEquals("未绑定", text(screen, R.id.info_qq));

		screen.findViewById(R.id.bind_weibo).performClick();
		// Read at once without waiting, so the refusal comes from the screen before any request.
		assertEquals("对不起，你只绑定了微博账号，因此不能解绑微博账号", TestSupport.toastText());

		screen.findViewById(R.id.bind_qq).performClick();
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				return "已绑定".equals(text(screen, R.id.info_qq));
			}
		});
		// After binding QQ the whole string is compared, so both its members and their order
		// matter: 0,3,1.
		assertEquals("0,3,1", users.getUserThirdType());

		screen.findViewById(R.id.bind_weibo).performClick();
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				// The label and the local string are awaited together, as they may update at
				// different moments; removing Weibo leaves 0,1.
				return "未绑定".equals(text(screen, R.id.info_weibo)) && "0,1".equals(users.getUserThirdType());
			}
		});
	}

	private static String text(ThirdPartyInfoActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
