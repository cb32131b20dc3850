/*
 * Tests the hub started the way a launch reaches it. openHub() stores a version number, launches
 * MainActivity with the launcher intent, advances the main looper four seconds and builds the hub
 * from the intent the splash started; every test goes through it. The tests cover the tabs and
 * editor button for a guest, a guest's first start (push token, start pages and default model), a
 * stored token the server rejects, and the one-time tutorial.
 */
package com.pridatra.arone_pockethouse.View.PersonalSpace;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.TestSupport;
import com.pridatra.arone_pockethouse.Const.Const;
import com.pridatra.arone_pockethouse.View.MainActivity;
import com.pridatra.arone_pockethouse.View.DIY.DIYMainActivity;
import com.pridatra.arone_pockethouse.View.loginActivity;
import com.pridatra.arone_pockethouse.db.DBHomePageManager;
import com.pridatra.arone_pockethouse.db.DBModelManager;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.entity.HomePage;
import com.tencent.android.tpush.XGPushConfig;

/** The hub as the splash opens it. */
@RunWith(RobolectricTestRunner.class)
public class PersonalHomePageActivityTest {
	/** The hub as the app opens it: the splash of a launch with the version stored. */
	static PersonalHomePageActivity openHub() {
		Context app = RuntimeEnvironment.getApplication();
		// version_key is written before MainActivity is created, so the splash finds it on this
		// launch.
		app.getSharedPreferences("Version", Context.MODE_PRIVATE).edit().putInt("version_key", 1).commit();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, MainActivity.class.getName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		// Moves the looper clock four seconds in one step, running the splash's delayed work
		// without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		return Robolectric.buildActivity(PersonalHomePageActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	@Test
	public void theTabsSwitchPagesAndTheCentreButtonOpensTheEditor() {
		new DBUserManager(RuntimeEnvironment.getApplication()).DeleteUser();
		PersonalHomePageActivity hub = openHub();
		ViewPager pager = (ViewPager) hub.findViewById(R.id.homepage_fragment_viewpager);
		assertEquals(0, pager.getCurrentItem());
		hub.findViewById(R.id.homepage_btn_4).performClick();
		// The tabs map to pages out of order: btn_4 to 3, btn_2 to 1, btn_3 to 2, with page 0
		// where the hub opens.
		assertEquals(3, pager.getCurrentItem());
		hub.findViewById(R.id.homepage_btn_2).performClick();
		assertEquals(1, pager.getCurrentItem());
		hub.findViewById(R.id.homepage_btn_3).performClick();
		assertEquals(2, pager.getCurrentItem());
		hub.findViewById(R.id.diy_btn).performClick();
		assertEquals(DIYMainActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		// The editor button also finishes the hub.
		assertTrue(hub.isFinishing());
	}

	@Test
	public void aGuestsFirstStartRegistersPushStoresTheStartPagesAndAddsTheDefaultModel() throws Exception {
		final Context app = RuntimeEnvironment.getApplication();
		new DBUserManager(app).DeleteUser();
		// Clearing DeviceInfo removes any stored xingeToken, so the wait below sees one only if
		// this start stored it.
		app.getSharedPreferences("DeviceInfo", Context.MODE_PRIVATE).edit().clear().commit();
		// Model 254 is removed first, so finding it at the end shows this start added it.
		new DBModelManager(app).DeleteModelByModelId(254);
		Const.IS_FIRST = 0; // a fresh install
		// the normal start page as an earlier start stored it, before the server changed it
		final DBHomePageManager pages = new DBHomePageManager(app);
		final HomePage old = new HomePage();
		old.setSid(1);
		old.setModifyDate("2023-06-01 00:00:00");
		old.setUrl("http://images.example/start_normal.jpg");
		// Stores start page sid 1 with an older modify date, which the assertion after the wait
		// expects replaced by the server's.
		pages.UpdateHomePage(old);
		final File normal = new File(Const.HOMEPAGE_NORMAL);
		// Deleting the file makes its non-zero length below proof of a fresh download.
		normal.delete();

		openHub();
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for both the image file and the push token, which arrive through separate
				// background work.
				return normal.length() > 0 && app.getSharedPreferences("DeviceInfo", Context.MODE_PRIVATE).getString("xingeToken", null) != null;
			}
		});
		// the server took the device's push token, so the hub kept it
		assertEquals(XGPushConfig.getToken(app), app.getSharedPreferences("DeviceInfo", Context.MODE_PRIVATE).getString("xingeToken", null));
		assertEquals("2024-01-01 00:00:00", pages.GetHomePageModifidate(old));
		// Only the first two bytes are compared, the JPEG start marker.
		byte[] head = Arrays.copyOf(Files.readAllBytes(normal.toPath()), 2);
		assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0xD8 }, head); // a JPEG
		assertNotNull(new DBModelManager(app).getModelByModelId("254"));
	}

	@Test
	public void aTokenTheServerNoLongerKnowsSendsToTheLogin() {
		Context app = RuntimeEnvironment.getApplication();
		final DBUserManager users = new DBUserManager(app);
		users.DeleteUser();
		// A stored user with a token the server rejects; the wait below expects the hub to delete
		// it.
		users.storeUser("13800000001", "expired-token");
		final PersonalHomePageActivity hub = openHub();
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				return users.getUser() == null;
			}
		});
		Intent login = shadowOf(hub).getNextStartedActivity();
		assertEquals(loginActivity.class.getName(), login.getComponent().getClassName());
		// The login intent carries enterid 1; the 0 default would expose a missing extra.
		assertEquals(1, login.getIntExtra("enterid", 0));
		assertEquals("账户异常，为保护用户信息，请重新登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theFirstUseTutorialGoesAwayForGoodOnSkip() {
		Context app = RuntimeEnvironment.getApplication();
		new DBUserManager(app).DeleteUser();
		// Isfirst 0 lets the hub show the tutorial; skipping must store 1.
		app.getSharedPreferences("Isfirst", Context.MODE_PRIVATE).edit().putInt("Isfirst", 0).commit();
		PersonalHomePageActivity hub = openHub();
		TestSupport.tap(hub.findViewById(R.id.div_skip_guild_btn));
		assertFalse(hub.findViewById(R.id.div_intro7_btn).isShown());
		assertEquals(1, app.getSharedPreferences("Isfirst", Context.MODE_PRIVATE).getInt("Isfirst", 0));
		// the next start shows it no more
		assertNull(openHub().findViewById(R.id.div_skip_guild_btn));
	}
}
