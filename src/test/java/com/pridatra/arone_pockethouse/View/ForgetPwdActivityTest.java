/*
 * Checks password recovery by phone: it registers a fresh account, asks ForgetPwdActivity for a
 * reset code and reads that code back from the test outbox. It then submits a new password and
 * signs in with it. The activity finishing marks the end of the reset request, and the phone
 * number stored by DBUserManager after sign-in shows that the new password was accepted.
 */
package com.pridatra.arone_pockethouse.View;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.TestSupport;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.utils.UserFunctions;

/** Resetting a forgotten password with a phone code, then logging in with the new one. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPwdActivityTest {
	@Test
	public void aCodeFromTheOutboxSetsTheNewPasswordThatThenLogsIn() throws Exception {
		// An account of this test's own, so no other test's seed password changes.
		String phone = "13970000008";
		UserFunctions account = new UserFunctions();
		account.GetRegisterPhoneCode(phone);
		// Registration needs the code that GetRegisterPhoneCode has just sent, so these two calls
		// must stay in this order.
		account.PhoneRegister(phone, TestSupport.outboxCode(phone), "123456");

		final ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
		((EditText) forget.findViewById(R.id.forgetpwd_phonenumber)).setText(phone);
		forget.findViewById(R.id.forgetpwd_btn_getauthcode).performClick();
		// The outbox is read only after the success toast, so by then it holds the code from this
		// second send.
		TestSupport.awaitToast("发送验证码成功");
		((EditText) forget.findViewById(R.id.forgetpwd_authcode)).setText(TestSupport.outboxCode(phone));
		((EditText) forget.findViewById(R.id.forgetpwd_password)).setText("new654");
		((EditText) forget.findViewById(R.id.forgetpwd_password_again)).setText("new654");
		forget.findViewById(R.id.forgetpwd_complete).performClick();
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				return forget.isFinishing();
			}
		});
		// Read after the wait, so the toast text is the one raised by the completed reset.
		assertEquals("修改成功", TestSupport.toastText());

		TestSupport.signIn(phone, "new654");
		assertEquals(phone, new DBUserManager(RuntimeEnvironment.getApplication()).getUserTelNum());
	}
}
