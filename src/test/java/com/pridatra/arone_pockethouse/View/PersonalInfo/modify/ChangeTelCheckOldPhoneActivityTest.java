/*
 * Walks the two-step phone change. The profile screen hands the bound number to the old-number
 * step, whose confirmation starts the new-number step, whose confirmation returns to the profile
 * screen. confirmWithCode() is the step both screens share: request a code, read it from the
 * outbox for that number, enter it, confirm, wait for the step to finish and return the intent it
 * started. Each test registers its own number because the bound phone changes.
 */
package com.pridatra.arone_pockethouse.View.PersonalInfo.modify;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.app.Activity;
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

/** Changing the bound phone in two steps (old number, then new number), each with a code from the outbox. */
@RunWith(RobolectricTestRunner.class)
public class ChangeTelCheckOldPhoneActivityTest {
	/** Asks for a code for the number in the field, types it and confirms; returns the next screen's intent. */
	private static Intent confirmWithCode(final Activity step, String phone) throws Exception {
		// Both step screens, and ChangeTelInfoActivity too, use the same ids for the code buttons
		// and field, which lets one helper drive any of them.
		step.findViewById(R.id.getidentifyingcode).performClick();
		TestSupport.awaitToast("发送验证码成功");
		((EditText) step.findViewById(R.id.identifyingcode_edit)).setText(TestSupport.outboxCode(phone));
		step.findViewById(R.id.identifyingcode).performClick();
		// The next intent is read only after the step is finishing, so the check has had time to
		// complete.
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				return step.isFinishing();
			}
		});
		return shadowOf(step).getNextStartedActivity();
	}

	/** A fresh user of this test's own, since the phone changes. */
	@Test
	public void theOldThenTheNewNumberIsConfirmed() throws Exception {
		TestSupport.registerAndSignIn("13914000057", "123456");
		PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
		info.findViewById(R.id.tel_bg).performClick();
		Intent next = shadowOf(info).getNextStartedActivity();
		// The bound number travels in the oldphone extra and appears prefilled in tel_edit, so the
		// first step needs no typing.
		assertEquals("13914000057", next.getStringExtra("oldphone"));
		ChangeTelCheckOldPhoneActivity old = Robolectric.buildActivity(ChangeTelCheckOldPhoneActivity.class, next).setup().get();
		assertEquals("13914000057", ((EditText) old.findViewById(R.id.tel_edit)).getText().toString());

		next = confirmWithCode(old, "13914000057");
		assertEquals(ChangeTelCheckNewPhoneActivity.class.getName(), next.getComponent().getClassName());
		ChangeTelCheckNewPhoneActivity fresh = Robolectric.buildActivity(ChangeTelCheckNewPhoneActivity.class, next).setup().get();
		((EditText) fresh.findViewById(R.id.tel_edit)).setText("13914000157");

		// The code is fetched for the new number, 13914000157, which ties the second step to the
		// number being bound.
		next = confirmWithCode(fresh, "13914000157");
		assertEquals(PersonalInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("13914000157", new DBUserManager(RuntimeEnvironment.getApplication()).getUserTelNum());
		// Signing in with the new number and the unchanged password 123456 shows the phone moved
		// while the password stayed.
		TestSupport.signIn("13914000157", "123456");
	}

	@Test
	public void theCodeScreenWithoutAPrefilledNumberAlsoLeadsToTheNewNumber() throws Exception {
		TestSupport.registerAndSignIn("13914000061", "123456");
		// Built with no intent, so nothing is prefilled and the test types the number itself
		// before the shared step.
		ChangeTelInfoActivity step = Robolectric.buildActivity(ChangeTelInfoActivity.class).setup().get();
		((EditText) step.findViewById(R.id.tel_edit)).setText("13914000061");
		Intent next = confirmWithCode(step, "13914000061");
		assertEquals(ChangeTelCheckNewPhoneActivity.class.getName(), next.getComponent().getClassName());
	}
}
