package host;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part of the start (this machine has no Android device; Robolectric is the host): the
 * application comes from the manifest, the launcher activity is launched through the launcher intent,
 * the main looper runs so the app goes through its own flow, each activity the app asks for is
 * started, and each screen that shows is printed (its class and the texts of its visible views).
 * It creates none of the app's classes by hand. Run by stubs/start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	/** How long the app is followed, in seconds of the app's own (Robolectric's) clock. */
	static final int SECONDS = Integer.getInteger("start.seconds", 10);
	/**
	 * What the person at the device does when a screen waits for them: view id names, in order, each
	 * tapped once it shows (a ViewPager is swiped to its last page instead).
	 */
	static final String[] TAPS = System.getProperty("start.taps", "guide_pager,guide_enter").split(",");
	private int tap;

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("application: " + app.getClass().getName());
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
		String name = found.isEmpty() ? null : found.get(0).activityInfo.name;
		launch.setClassName(app, name);
		Activity last = run(launch);
		for (int tick = 0; tick < SECONDS * 10 && last != null; tick++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(20);
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next == null) next = shadowOf(last).getNextStartedActivity();
			if (next != null) last = run(next);
			else if (tick % 10 == 9 && tap < TAPS.length) tap(last);
		}
	}

	private void tap(Activity activity) {
		int id = activity.getResources().getIdentifier(TAPS[tap], "id", activity.getPackageName());
		View view = id == 0 ? null : activity.findViewById(id);
		if (view instanceof ViewPager) {
			ViewPager pager = (ViewPager) view;
			pager.setCurrentItem(pager.getAdapter().getCount() - 1);
			tap++;
		} else if (view != null && view.isShown()) {
			System.out.println("tap " + TAPS[tap++]);
			view.performClick();
		}
	}

	private Activity run(Intent intent) {
		String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
		Class<? extends Activity> type;
		try {
			type = Class.forName(name).asSubclass(Activity.class);
		} catch (Exception e) {
			System.out.println("screen " + name + " is not in the build yet");
			return null;
		}
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		Activity activity = controller.get();
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		System.out.println("screen " + name + " " + texts);
		return activity;
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown()) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
	}
}
