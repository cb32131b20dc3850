/*
 * Robolectric tests of the settings screen, each starting with no stored user or chat user. They
 * cover clearing cache files written under the app's cache directories, switching push off and on,
 * and opening customer service. Each test builds SettingActivity through setup(), clicks one view,
 * then checks files, shared preferences, the push token or the next started activity. The
 * customer-service helper is called twice in one test, and no @Before runs between those calls, so
 * the chat user stored by the first call is still there for the second.
 */
package com.pridatra.arone_pockethouse.View.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.TestSupport;
import com.pridatra.arone_pockethouse.Const.Const;
import com.pridatra.arone_pockethouse.View.HX.HXLoginActivity;
import com.pridatra.arone_pockethouse.db.DBHXManager;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.widgets.WiperSwitch;
import com.tencent.android.tpush.XGPushConfig;

/** Clearing the cache, push on and off, and customer service from the settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	/**
	 * Set before every test and used for the database managers and the shared preferences the
	 * assertions read.
	 */
	private Context app;

	@Before
	public void signedOut() {
		// Both tables are emptied before each test, so the first customer-service visit finds no
		// chat user stored.
		app = RuntimeEnvironment.getApplication();
		new DBUserManager(app).DeleteUser();
		new DBHXManager(app).DeleteHXUser();
	}

	/**
	 * Creates the directory if needed and writes 4096 zero bytes, replacing any file already
	 * there. The file is non-empty, so the size shown on the settings screen cannot be 0KB while
	 * it exists.
	 */
	private static File write(String dir, String name) throws Exception {
		new File(dir).mkdirs();
		File file = new File(dir, name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[4096]);
		out.close();
		return file;
	}

	@Test
	public void clearingTheCacheDeletesItsFilesAndShowsTheSizeAnew() throws Exception {
		// One file in each of the two cache directories is written before the activity is built,
		// so the size it computes on creation includes them.
		File thumb = write(Const.ROOT_DIR_THUMB, "7_thumb.png");
		File model = write(Const.ROOT_DIR, "7_0.zip");
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		TextView size = (TextView) settings.findViewById(R.id.huancun_num);
		// Without this check, the 0KB check after clearing would pass even if nothing had been
		// counted.
		assertNotEquals("0KB", size.getText().toString());
		settings.findViewById(R.id.huancun_delete_bg).performClick();
		assertFalse(thumb.exists());
		assertFalse(model.exists());
		assertEquals("0KB", size.getText().toString());
		assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void thePushSwitchSavesTheFlagAndTheRegistrationAgrees() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		WiperSwitch toggle = (WiperSwitch) settings.findViewById(R.id.togglebutton);
		// The first click switches push off. The getBoolean default is the opposite of the
		// expected value, so a missing "isreceive" key fails the check instead of passing by
		// default.
		toggle.performClick();
		assertFalse(app.getSharedPreferences("DeviceInfo", Context.MODE_PRIVATE).getBoolean("isreceive", true));
		// A null token after switching off, and a non-null one after switching back on, show the
		// push registration follows the switch.
		assertNull(XGPushConfig.getToken(app));
		toggle.performClick();
		assertTrue(app.getSharedPreferences("DeviceInfo", Context.MODE_PRIVATE).getBoolean("isreceive", false));
		assertNotNull(XGPushConfig.getToken(app));
	}

	/**
	 * Opens customer service from settings and waits until the chat screen reports it is
	 * connected. It returns the uid extra after checking it equals the chat user id stored in
	 * DBHXManager.
	 */
	private String openCustomerService() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.return_message_bg).performClick();
		// getNextStartedActivity removes the intent from the queue, so every call to this helper
		// reads the intent its own click started.
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(HXLoginActivity.class.getName(), next.getComponent().getClassName());
		// The chat screen is built from the intent the click started, so it receives the same uid
		// extra. The variable is final because the Callable below reads it.
		final HXLoginActivity chat = Robolectric.buildActivity(HXLoginActivity.class, next).setup().get();
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				return "已连接在线客服".equals(((TextView) chat.findViewById(R.id.hx_state)).getText().toString());
			}
		});
		assertEquals(next.getStringExtra("uid"), new DBHXManager(app).getHXuser().getHXUserId());
		return next.getStringExtra("uid");
	}

	@Test
	public void customerServiceLogsAGuestInAndReusesTheStoredChatUser() {
		String first = openCustomerService();
		// The second visit must hand over the same uid, which shows the stored chat user is reused
		// instead of a new guest being logged in.
		assertEquals(first, openCustomerService());
	}
}
