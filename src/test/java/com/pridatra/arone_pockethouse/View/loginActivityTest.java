/*
 * Robolectric tests of the login screen. Each test builds loginActivity, works its controls, and
 * waits until the screen finishes or a toast shows. It then checks the user that DBUserManager
 * reads back and the activity started next. A right password must store the user and open
 * PersonalHomePageActivity. A wrong one must show the app's error toast and leave no user stored.
 * A QQ sign-in must create a bound account the first time and open the home page the second time.
 */
package com.pridatra.arone_pockethouse.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.TestSupport;
import com.pridatra.arone_pockethouse.View.PersonalSpace.PersonalHomePageActivity;
import com.pridatra.arone_pockethouse.View.PersonalSpace.fragment.RecommendManActivity;
import com.pridatra.arone_pockethouse.db.DBUserManager;

/** Logging in with phone and password. */
@RunWith(RobolectricTestRunner.class)
public class loginActivityTest {
	/**
	 * Builds a resumed login screen, types the credentials into its two fields and presses login.
	 * The answer comes later, so callers wait for the screen to finish or for a toast.
	 */
	private loginActivity typeIn(String phone, String password) {
		loginActivity login = Robolectric.buildActivity(loginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_phonenumber)).setText(phone);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_btn_login).performClick();
		return login;
	}

	@Test
	public void aRightPasswordStoresTheUserAndOpensTheHub() {
		final loginActivity login = typeIn("13800000001", "123456");
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				// The screen finishing is taken as the sign that the login went through; a refused
				// login never reaches this point.
				return login.isFinishing();
			}
		});
		// A new DBUserManager reads what the app stored, so the check does not depend on the
		// activity's own fields.
		DBUserManager users = new DBUserManager(RuntimeEnvironment.getApplication());
		assertEquals("13800000001", users.getUserTelNum());
		assertEquals(PersonalHomePageActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aWrongPasswordIsRefusedWithTheAppsToast() {
		// The app's database helper is one instance for the process, so a user of an earlier test is still there.
		new DBUserManager(RuntimeEnvironment.getApplication()).DeleteUser();
		typeIn("13800000001", "000000");
		TestSupport.awaitToast("账号或密码错误,请检查是否输入正确");
		// A refused login must leave no stored user, which is why the user was deleted first.
		assertNull(new DBUserManager(RuntimeEnvironment.getApplication()).getUser());
	}

	/** A first QQ sign-in makes an account and leads to the designers to follow; the next one opens the hub. */
	@Test
	public void aFirstQQLoginLeadsToRecommendedDesignersThenTheHub() {
		// Fixing ANDROID_ID makes the device-based QQ identity predictable: the bound value
		// checked below is qq_ followed by this id.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "i14j6");
		DBUserManager users = new DBUserManager(RuntimeEnvironment.getApplication());
		// With no stored user, this is the first QQ sign-in for the device.
		users.DeleteUser();
		final loginActivity first = Robolectric.buildActivity(loginActivity.class).setup().get();
		first.findViewById(R.id.login_qq).performClick();
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				return first.isFinishing();
			}
		});
		Intent next = shadowOf(first).getNextStartedActivity();
		assertEquals(RecommendManActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("type", 0));
		assertEquals("0,1", users.getUserThirdType());
		assertEquals("qq_i14j6", users.getSomeString("bindqq"));

		// The user is now stored, so a second QQ sign-in on a fresh login screen goes straight to
		// the home page instead of the designers screen.
		final loginActivity again = Robolectric.buildActivity(loginActivity.class).setup().get();
		again.findViewById(R.id.login_qq).performClick();
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				return again.isFinishing();
			}
		});
		assertEquals(PersonalHomePageActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}
}
