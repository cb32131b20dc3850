/*
 * Tests registration through the phone-code flow. getCode clears any stored user, builds a fresh
 * screen, types the phone number, requests a code and waits for the success toast. complete fills
 * in the code and a matching password pair, then submits. The code is read from
 * TestSupport.outboxCode for the same number, so getCode has to run first. Each test uses its own
 * number.
 */
package com.pridatra.arone_pockethouse.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.TestSupport;
import com.pridatra.arone_pockethouse.View.PersonalSpace.fragment.RecommendManActivity;
import com.pridatra.arone_pockethouse.db.DBUserManager;

/** Registering with a phone code from the server's outbox. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
	private final DBUserManager users = new DBUserManager(RuntimeEnvironment.getApplication());
	private RegisterActivity register;

	private void type(int id, String text) {
		((EditText) register.findViewById(id)).setText(text);
	}

	private void getCode(String phone) {
		users.DeleteUser();
		// register is only assigned here, so complete and the asserts must follow getCode.
		register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(R.id.register_phonenumber, phone);
		register.findViewById(R.id.register_getauthcode).performClick();
		TestSupport.awaitToast("发送验证码成功");
	}

	private void complete(String code) {
		type(R.id.register_authcode, code);
		type(R.id.register_password, "abc123");
		type(R.id.register_password_again, "abc123");
		register.findViewById(R.id.register_btn_complete).performClick();
	}

	@Test
	public void theOutboxCodeRegistersAndOpensTheRecommendedDesigners() throws Exception {
		getCode("13970000007");
		complete(TestSupport.outboxCode("13970000007"));
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				// The screen finishes on success; waiting for that means the toast and stored user
				// are in place before they are read.
				return register.isFinishing();
			}
		});
		assertEquals("注册成功", TestSupport.toastText());
		assertEquals("13970000007", users.getUserTelNum());
		assertEquals(RecommendManActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aWrongCodeIsRefused() throws Exception {
		getCode("13970000017");
		// Picks a code certain to differ from the sent one: "000000" unless that is the sent code,
		// then "111111".
		String wrong = TestSupport.outboxCode("13970000017").equals("000000") ? "111111" : "000000";
		complete(wrong);
		TestSupport.awaitToast("注册失败");
		// A refused code stores no user and leaves the screen open.
		assertNull(users.getUser());
		assertFalse(register.isFinishing());
	}
}
