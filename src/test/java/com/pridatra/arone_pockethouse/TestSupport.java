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
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.pridatra.arone_pockethouse.View.loginActivity;
import com.pridatra.arone_pockethouse.db.DBUserManager;

/** What the jobs' tests share: waiting for the app's background work, the server's outbox, signing in. */
public final class TestSupport {
	private TestSupport() {}

	/** Runs the main looper while the app's threads and AsyncTasks work, until the condition holds (20 s at most). */
	public static void await(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) return;
				Thread.sleep(50);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("the app did not get there in 20 s");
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
}
