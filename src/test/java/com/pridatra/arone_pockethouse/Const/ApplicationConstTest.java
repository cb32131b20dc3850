/*
 * Checks the press-back-twice exit on the hub. Building each activity lists it in
 * ApplicationConst.activityList. The first back press only shows the toast and leaves the hub
 * open. The second press finishes both activities and empties the list.
 */
package com.pridatra.arone_pockethouse.Const;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.pridatra.arone_pockethouse.View.loginActivity;
import com.pridatra.arone_pockethouse.View.PersonalSpace.PersonalHomePageActivity;

/** Back twice on the hub leaves the app: the application's exit() finishes every listed activity. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationConstTest {
	@Test
	public void backTwiceOnTheHubFinishesEveryListedActivity() {
		loginActivity login = Robolectric.buildActivity(loginActivity.class).setup().get();
		PersonalHomePageActivity hub = Robolectric.buildActivity(PersonalHomePageActivity.class).setup().get();
		// Both activities must be listed, or the emptiness check at the end would prove nothing.
		assertTrue(ApplicationConst.activityList.contains(login) && ApplicationConst.activityList.contains(hub));

		hub.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(hub.isFinishing());

		hub.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(hub.isFinishing());
		// Login is finished too, so the exit walks the whole list rather than finishing only the
		// hub.
		assertTrue(login.isFinishing());
		assertTrue(ApplicationConst.activityList.isEmpty());
	}
}
