/*
 * Drives a WeChat-signed-in user who has no number from the profile screen through the
 * phone-binding screen under Robolectric. The profile screen is built first, so its click produces
 * the intent the bind screen is then built from, carrying whatever extras the profile screen put
 * in it. A code is requested, read from the outbox for the same number, and submitted with a
 * matching password pair. The test waits for the screen to finish, then checks the toast, the
 * intent it started, the locally stored number and a sign-in with the new number and password.
 */
package com.pridatra.arone_pockethouse.View.PersonalInfo.modify;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.TestSupport;
import com.pridatra.arone_pockethouse.db.DBUserManager;

/** A user who signed in with WeChat binds a new phone number and a password. */
@RunWith(RobolectricTestRunner.class)
public class BindNewPhoneActivityTest {
	@Test
	public void aWeChatUserBindsANewNumber() throws Exception {
		TestSupport.thirdPartySignIn(R.id.login_weixin, "i14j58");
		PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
		// The unbound label comes first because, for a user with a bound number, the same tel_bg
		// click leads to the change-number flow instead.
		assertEquals("未绑定手机号码", ((TextView) info.findViewById(R.id.info_tel)).getText().toString());
		info.findViewById(R.id.tel_bg).performClick();
		Intent next = shadowOf(info).getNextStartedActivity();
		assertEquals(BindNewPhoneActivity.class.getName(), next.getComponent().getClassName());
		final BindNewPhoneActivity bind = Robolectric.buildActivity(BindNewPhoneActivity.class, next).setup().get();

		((EditText) bind.findViewById(R.id.bindphone_phone)).setText("13914000058");
		bind.findViewById(R.id.bindphone_getcode).performClick();
		TestSupport.awaitToast("发送验证码成功");
		assertEquals(View.VISIBLE, bind.findViewById(R.id.bindphone_password_layout).getVisibility());
		((EditText) bind.findViewById(R.id.bindphone_code_text)).setText(TestSupport.outboxCode("13914000058"));
		((EditText) bind.findViewById(R.id.bindphone_password)).setText("585858");
		((EditText) bind.findViewById(R.id.bindphone_password_again)).setText("585858");
		bind.findViewById(R.id.bindphone_btn).performClick();
		// The bind request ends off the click, so the toast and next intent are read only once the
		// screen is finishing.
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				return bind.isFinishing();
			}
		});
		assertEquals("绑定手机号成功，正在跳转用户信息界面", TestSupport.toastText());
		assertEquals(PersonalInfoActivity.class.getName(), shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
		assertEquals("13914000058", new DBUserManager(RuntimeEnvironment.getApplication()).getUserTelNum());
		// A sign-in with the new number and password shows the server took both, not just the
		// local row checked above.
		TestSupport.signIn("13914000058", "585858");
	}
}
