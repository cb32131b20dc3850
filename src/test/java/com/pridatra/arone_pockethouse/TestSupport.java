package com.pridatra.arone_pockethouse;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.pridatra.arone_pockethouse.View.RegisterActivity;
import com.pridatra.arone_pockethouse.View.loginActivity;
import com.pridatra.arone_pockethouse.db.DBUserManager;

/** What the jobs' tests share: waiting for the app's background work, the server's outbox, signing in. */
public final class TestSupport {
	private TestSupport() {}

	/** Runs the main looper while the app's threads and AsyncTasks work, until the condition holds (40 s at most). */
	public static void await(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 40000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) return;
				Thread.sleep(50);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("the app did not get there in 40 s");
	}

	/** The last phone code the replacement server wrote to its outbox for this phone. */
	public static String outboxCode(String phone) throws Exception {
		List<String> lines = Files.readAllLines(new File(System.getProperty("server.outbox")).toPath(), StandardCharsets.UTF_8);
		Pattern p = Pattern.compile("to=" + phone + " code=(\\d+)");
		for (int i = lines.size() - 1; i >= 0; i--) {
			Matcher m = p.matcher(lines.get(i));
			if (m.find()) return m.group(1);
		}
		throw new AssertionError("no code for " + phone + " in the outbox");
	}

	/** Signs in through the app's login screen, as a person types it. */
	public static void signIn(String phone, String password) {
		final DBUserManager users = new DBUserManager(RuntimeEnvironment.getApplication());
		users.DeleteUser();
		loginActivity login = Robolectric.buildActivity(loginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_phonenumber)).setText(phone);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		assertTrue(login.findViewById(R.id.login_btn_login).performClick());
		await(new Callable<Boolean>() {
			public Boolean call() {
				return users.getUser() != null;
			}
		});
	}

	/**
	 * The login gate that a guest's tap opened from a screen (loginActivity with enterid 2): signs in
	 * there as a person types it, and waits until it closes, back to the screen under it.
	 */
	public static void signInAtTheGate(String phone, String password) {
		android.content.Intent gate = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		org.junit.Assert.assertEquals(loginActivity.class.getName(), gate.getComponent().getClassName());
		org.junit.Assert.assertEquals(2, gate.getIntExtra("enterid", 0));
		final loginActivity login = Robolectric.buildActivity(loginActivity.class, gate).setup().get();
		((EditText) login.findViewById(R.id.login_phonenumber)).setText(phone);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		tap(login.findViewById(R.id.login_btn_login));
		await(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
	}

	/** The text of the latest toast (utils.MyToast's own view or a plain toast), "" if none. */
	public static String toastText() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) return "";
		return toast.getView() instanceof TextView ? ((TextView) toast.getView()).getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	/**
	 * A finger's tap on this view as a person makes it: down and up at its middle, where it lies on
	 * the laid-out screen, sent to its window (so whatever lies on top there takes it).
	 */
	public static void tap(android.view.View view) {
		// the layout passes that are due first
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		android.view.View window = view.getRootView();
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		assertTrue("not touchable: shown " + view.isShown() + ", " + view.getWidth() + "x" + view.getHeight() + " at " + x + "," + y,
				view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && x < window.getWidth() && y < window.getHeight());
		long t = android.os.SystemClock.uptimeMillis();
		for (int action : new int[] { android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP }) {
			android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t, action, x, y, 0);
			window.dispatchTouchEvent(e);
			e.recycle();
		}
		// a list's item click follows once its row has shown as pressed
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(android.view.ViewConfiguration.getPressedStateDuration()));
	}

	/** Waits until the latest toast shows this text. */
	public static void awaitToast(final String text) {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(toastText());
			}
		});
	}

	/**
	 * Signs in through the login screen's QQ / WeChat / Weibo button (R.id.login_qq, login_weixin,
	 * login_weibo) on a device with this ANDROID_ID: the sign-in stand-in has one account per
	 * platform and device, so a device id of its own gives a test an account of its own.
	 */
	public static void thirdPartySignIn(int button, String androidId) {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
		final DBUserManager users = new DBUserManager(RuntimeEnvironment.getApplication());
		users.DeleteUser();
		loginActivity login = Robolectric.buildActivity(loginActivity.class).setup().get();
		assertTrue(login.findViewById(button).performClick());
		await(new Callable<Boolean>() {
			public Boolean call() {
				return users.getUser() != null;
			}
		});
	}

	/** Registers a new phone user through the register screen, with the code from the outbox, then signs in. */
	public static void registerAndSignIn(String phone, String password) throws Exception {
		final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((EditText) register.findViewById(R.id.register_phonenumber)).setText(phone);
		register.findViewById(R.id.register_getauthcode).performClick();
		awaitToast("发送验证码成功");
		((EditText) register.findViewById(R.id.register_authcode)).setText(outboxCode(phone));
		((EditText) register.findViewById(R.id.register_password)).setText(password);
		((EditText) register.findViewById(R.id.register_password_again)).setText(password);
		register.findViewById(R.id.register_btn_complete).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return register.isFinishing();
			}
		});
		signIn(phone, password);
	}

	/** The list view inside one of the app's pull-to-refresh lists. */
	public static android.widget.ListView list(android.app.Activity activity, int id) {
		return ((com.pridatra.arone_pockethouse.utils.pullrefresh.PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}

	/** The plan feed: the hub on its plan tab (as the guide's exit opens it), its first-use guide skipped earlier, once the city's recommended plans are listed. */
	public static com.pridatra.arone_pockethouse.View.PersonalSpace.PersonalHomePageActivity openFeed() {
		RuntimeEnvironment.getApplication().getSharedPreferences("Isfirst", 0).edit().putInt("Isfirst", 1).commit();
		final com.pridatra.arone_pockethouse.View.PersonalSpace.PersonalHomePageActivity hub = Robolectric.buildActivity(
				com.pridatra.arone_pockethouse.View.PersonalSpace.PersonalHomePageActivity.class, new android.content.Intent().putExtra("typeid", 1)).setup().get();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return list(hub, R.id.plan_recommend_listview).getAdapter().getCount() > 0;
			}
		});
		return hub;
	}

	/** Picks this city in the plan tab's city picker (PlanCityActivity), as a person does, and hands the choice back to the hub. */
	public static void pickCity(android.app.Activity hub, String name) {
		hub.findViewById(R.id.plan_city).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(hub).getNextStartedActivityForResult();
		shadowOf(hub).getNextStartedActivity();
		android.app.Activity cities = Robolectric.buildActivity(com.pridatra.arone_pockethouse.View.PersonalSpace.fragment.plan.PlanCityActivity.class, pick.intent).setup().get();
		final android.widget.GridView grid = (android.widget.GridView) cities.findViewById(R.id.plan_city_gridview);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getChildCount() == 5;
			}
		});
		tap(rowWith(grid, name));
		assertTrue(cities.isFinishing());
		shadowOf(hub).receiveResult(pick.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
	}

	/** The row a plan list draws for the plan with this id (its adapter's own getView, so its buttons are live). */
	public static android.view.View planRow(android.widget.ListView list, int planId) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof com.pridatra.arone_pockethouse.entity.Plan && ((com.pridatra.arone_pockethouse.entity.Plan) item).getId() == planId) {
				return list.getAdapter().getView(i, null, list);
			}
		}
		throw new AssertionError("plan " + planId + " is not listed");
	}

	/** The row now on screen in this list whose views show this text. */
	public static android.view.View rowWith(android.view.ViewGroup list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
		}
		throw new AssertionError("no row shows " + text);
	}

	private static boolean shows(android.view.View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			if (shows(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
		}
		return false;
	}

	/** The page that the replacement server serves at this address, fetched as a WebView would (Robolectric's WebView loads nothing). */
	public static String page(String url) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
		if (c.getResponseCode() != 200) throw new AssertionError(url + " answered HTTP " + c.getResponseCode());
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** As await, but the main looper's clock moves on with the time waited, so delayed posts (a list's pull-to-refresh) run too. */
	public static void awaitTicking(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 40000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
				if (condition.call()) return;
				Thread.sleep(50);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("the app did not get there in 40 s");
	}

	/**
	 * Picks a picture in the app's photo sheet (widgets.SelectHeadWindow, just shown): taps its gallery button and answers
	 * the ACTION_PICK as a gallery would, with a new small PNG in the MediaStore (whose row gives the file's _data path).
	 */
	public static void pickPicture(android.app.Activity activity) throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_gallery).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		android.content.ContentValues row = new android.content.ContentValues();
		row.put(android.provider.MediaStore.Images.Media.DISPLAY_NAME, "picked.png");
		row.put(android.provider.MediaStore.Images.Media.MIME_TYPE, "image/png");
		android.net.Uri uri = app.getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		android.database.Cursor c = app.getContentResolver().query(uri, new String[] { android.provider.MediaStore.Images.Media.DATA }, null, null, null);
		c.moveToFirst();
		File file = new File(c.getString(0));
		c.close();
		file.getParentFile().mkdirs();
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		try (java.io.OutputStream out = new java.io.FileOutputStream(file)) {
			bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(activity).receiveResult(pick.intent, android.app.Activity.RESULT_OK, new android.content.Intent().setData(uri));
	}

	/**
	 * signIn, then takes the screen that the login opens off Robolectric's started-activities queue
	 * (one queue for all activities), so that the test's next getNextStartedActivity is its own.
	 */
	public static void signInAndDropTheHub(String phone, String password) {
		signIn(phone, password);
		final org.robolectric.shadows.ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		await(new Callable<Boolean>() {
			public Boolean call() {
				return app.peekNextStartedActivity() != null;
			}
		});
		app.getNextStartedActivity();
	}

	/** What my page (the hub's personal tab) starts when this entry of it is clicked. */
	public static android.content.Intent fromMyPage(int entry) {
		com.pridatra.arone_pockethouse.View.PersonalSpace.PersonalHomePageActivity hub = Robolectric.buildActivity(
				com.pridatra.arone_pockethouse.View.PersonalSpace.PersonalHomePageActivity.class, new android.content.Intent().putExtra("typeid", 4)).setup().get();
		org.robolectric.shadows.ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		while (app.getNextStartedActivity() != null) {
			// drops what earlier screens started
		}
		assertTrue(hub.findViewById(entry).performClick());
		return app.getNextStartedActivity();
	}

	/**
	 * Forgets the receivers that screens of earlier tests (never destroyed here) left with the app's
	 * LocalBroadcastManager, so that a broadcast (the plan list's "com.city") reaches only this
	 * test's screens and does not queue their reloads on AsyncTask's one serial thread.
	 */
	public static void forgetOldReceivers() {
		try {
			java.lang.reflect.Field f = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Runs this test's AsyncTasks on a pool of threads of their own (until the test ends), so they
	 * do not wait behind the reloads, each with its sleep, that screens of earlier tests left queued
	 * on AsyncTask's one serial thread.
	 */
	public static void ownAsyncTasks() {
		org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
