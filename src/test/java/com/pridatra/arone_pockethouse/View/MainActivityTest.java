/*
 * Checks where the launcher activity sends the user. With no value in the Version preferences it
 * goes to GuideActivity, and once version_key is stored it goes straight to
 * PersonalHomePageActivity. The splash helper starts MainActivity as the launcher would, moves the
 * main looper's clock past the splash delay, checks that the activity finished and returns the
 * intent it started.
 */
package com.pridatra.arone_pockethouse.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.View.PersonalSpace.PersonalHomePageActivity;

/** The launcher's splash leads to the guide on a first launch, and to the hub once the version is stored. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private Intent splash() {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, MainActivity.class.getName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		// Advances the paused main looper by four seconds so that the splash's delayed work runs;
		// without this the activity would not have finished yet and no intent would be queued.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(main.isFinishing());
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void firstLaunchShowsTheGuideThenTheHub() {
		Intent next = splash();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
		((ViewPager) guide.findViewById(R.id.guide_pager)).setCurrentItem(2);
		guide.findViewById(R.id.guide_enter).performClick();
		assertEquals(PersonalHomePageActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	@Test
	public void launchWithTheVersionStoredGoesToTheHub() {
		// commit writes synchronously, so version_key is already stored when the splash reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("Version", Context.MODE_PRIVATE).edit().putInt("version_key", 1).commit();
		assertEquals(PersonalHomePageActivity.class.getName(), splash().getComponent().getClassName());
	}
}
