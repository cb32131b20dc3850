/*
 * Tests the password-change screen reached from the profile screen. One test changes a fresh
 * user's password and signs in with the new one; the other sends a mismatched pair, then a wrong
 * old password. open() builds the profile screen and forwards the intent it started to the change
 * screen. typeIn() fills the three fields and presses confirm, so each test reduces to sign-in,
 * open, typeIn and an expected toast.
 */
package com.pridatra.arone_pockethouse.View.PersonalInfo.modify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.TestSupport;
import com.pridatra.arone_pockethouse.db.DBUserManager;

/** Changing the password from the profile screen, then logging in with the new one. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {
	private ChangePasswordActivity open() {
		PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
		info.findViewById(R.id.change_password_bg).performClick();
		Intent next = shadowOf(info).getNextStartedActivity();
		assertEquals(ChangePasswordActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(ChangePasswordActivity.class, next).setup().get();
	}

	private static void typeIn(ChangePasswordActivity screen, String old, String pw, String again) {
		((EditText) screen.findViewById(R.id.old_password_edit)).setText(old);
		((EditText) screen.findViewById(R.id.new_password_edit)).setText(pw);
		((EditText) screen.findViewById(R.id.new_password_again_edit)).setText(again);
		// The confirm button carries the identifyingcode id; each typeIn call therefore makes one
		// submission.
		screen.findViewById(R.id.identifyingcode).performClick();
	}

	/** A fresh user of this test's own, since the password changes. */
	@Test
	public void theNewPasswordLogsIn() throws Exception {
		// Registers a number of its own because the password is changed for good, and a shared
		// account would stop accepting 123456 for other tests.
		TestSupport.registerAndSignIn("13914000056", "123456");
		ChangePasswordActivity screen = open();
		typeIn(screen, "123456", "654321", "654321");
		TestSupport.awaitToast("修改密码成功！");
		assertEquals(PersonalInfoActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		TestSupport.signIn("13914000056", "654321");
		// A stored token after the second sign-in shows the new password was accepted.
		assertNotNull(new DBUserManager(RuntimeEnvironment.getApplication()).getUserToken());
	}

	/** Refusals: the two new passwords differ (the screen's check), the old one is wrong (the server's). */
	@Test
	public void aMismatchOrAWrongOldPasswordIsRefused() {
		TestSupport.signIn("13800000003", "123456");
		ChangePasswordActivity screen = open();
		typeIn(screen, "123456", "654321", "654322");
		// The mismatch is read at once with no wait, since the screen rejects it before any
		// request; the wrong old password in the next call needs the server, hence awaitToast.
		assertEquals("对不起，你两次输入密码不同", TestSupport.toastText());
		typeIn(screen, "000000", "654321", "654321");
		TestSupport.awaitToast("原密码错误");
	}
}
