package com.pridatra.arone_pockethouse.Const;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rule that leaving the app (J12) rests on: the manifest's application lists the activities and exit() finishes them. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationConstTest {
	@Test
	public void exitFinishesEveryListedActivity() {
		ApplicationConst app = ApplicationConst.getInstance();
		assertSame(RuntimeEnvironment.getApplication(), app);
		Activity first = Robolectric.buildActivity(Activity.class).create().get();
		Activity second = Robolectric.buildActivity(Activity.class).create().get();
		app.addActivity(first);
		app.addActivity(second);
		assertTrue(ApplicationConst.activityList.contains(first));
		assertTrue(ApplicationConst.activityList.contains(second));
		app.exit();
		assertTrue(first.isFinishing());
		assertTrue(second.isFinishing());
		assertTrue(ApplicationConst.activityList.isEmpty());
	}
}
