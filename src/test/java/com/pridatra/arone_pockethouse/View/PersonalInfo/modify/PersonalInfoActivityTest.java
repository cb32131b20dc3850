/*
 * Tests the avatar, sex and birthday rows of the profile screen, plus its exit button. openAs()
 * signs in through QQ, and the three field tests each pass a different device id, so a change in
 * one does not leak into another. Results are checked at three levels: the view's text, the local
 * user row in DBUserManager, and the server's record fetched by UserFunctions.GetUserInfo with the
 * stored token. pickAndConfirm() and collect() drive the birthday dialog through its WheelView
 * children, and text() reads a TextView by id.
 */
package com.pridatra.arone_pockethouse.View.PersonalInfo.modify;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.TestSupport;
import com.pridatra.arone_pockethouse.View.loginActivity;
import com.pridatra.arone_pockethouse.View.PersonalSpace.PersonalHomePageActivity;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.utils.UserFunctions;
import com.pridatra.arone_pockethouse.widgets.WheelView;

/** Avatar, sex and birthday on the profile screen, each for a fresh QQ user of its own. */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoActivityTest {
	private final DBUserManager users = new DBUserManager(RuntimeEnvironment.getApplication());

	private PersonalInfoActivity openAs(String device) {
		TestSupport.thirdPartySignIn(R.id.login_qq, device);
		return Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
	}

	/** Gallery pick, crop, upload to the image host, then the new key in the profile. */
	@Test
	public void aCroppedGalleryPictureBecomesTheAvatar() throws Exception {
		PersonalInfoActivity info = openAs("i14j52");
		info.findViewById(R.id.head_bg).performClick();
		// head_menuWindow is the popup the head row opens; its gallery button starts an activity
		// for a result, which is why the next line reads the for-result queue.
		info.head_menuWindow.getContentView().findViewById(R.id.btn_gallery).performClick();
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Feeding back a picked image URI makes the screen go on to start the crop request read
		// next.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// outputX 150 is why the fake crop result below is a 150 by 150 bitmap.
		assertEquals(150, crop.getIntExtra("outputX", 0));
		Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(0xff3366cc);
		// The cropped bitmap comes back in the data extra, which sets off the upload.
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

		// The new image URL is expected to start with the image host, the user id and an
		// underscore, so the wait matches that prefix rather than a full URL.
		final String prefix = "http://images.example/" + users.getUserId() + "_";
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				String url = users.getUser().getUserImageUrl();
				return url != null && url.startsWith(prefix);
			}
		});
		final String url = users.getUser().getUserImageUrl();
		// The server's icon field must equal the locally stored URL.
		assertEquals(url, new UserFunctions().GetUserInfo(users.getUserToken()).getJSONObject("data").getJSONObject("user").getString("icon"));
		// Then polls the URL until it answers 200, as the uploaded file may not be served straight
		// away.
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
				return c.getResponseCode() == 200;
			}
		});
	}

	/** The sex sheet's "female" is saved on the server and shown. */
	@Test
	public void choosingFemaleIsSaved() {
		final PersonalInfoActivity info = openAs("i14j53");
		// A new QQ user shows 男, so a switch to 女 is visible.
		assertEquals("男", text(info, R.id.info_sex));
		info.findViewById(R.id.sex_bg).performClick();
		info.menuWindow.getContentView().findViewById(R.id.btn_female).performClick();
		TestSupport.awaitToast("修改成功！");
		assertEquals("女", text(info, R.id.info_sex));
		// Locally, female is stored as the string 0.
		assertEquals("0", users.getUser().getUserSex());
	}

	/** A picked birthday is saved, and the picker opens again at the saved date. */
	@Test
	public void aPickedBirthdayIsSavedAndThePickerReopensAtIt() throws Exception {
		PersonalInfoActivity info = openAs("i14j54");
		pickAndConfirm(info, 1990, 5, 12);
		TestSupport.awaitToast("修改成功");
		assertEquals("1990-5-12", text(info, R.id.info_birthdate));
		assertEquals("1990-5-12", users.getUser().getUserBirthday());
		// Screen and local row keep the unpadded 1990-5-12, while the server returns the
		// zero-padded 1990-05-12.
		assertEquals("1990-05-12", new UserFunctions().GetUserInfo(users.getUserToken()).getJSONObject("data").getJSONObject("user").getString("birthDate"));

		// Zeros leave every wheel where it opened; as the picker reopens at the saved date,
		// confirming changes nothing and the label still reads 1990-5-12.
		pickAndConfirm(info, 0, 0, 0);
		assertEquals("1990-5-12", text(info, R.id.info_birthdate));
	}

	/** Opens the birthday picker, turns its wheels to the date (0 leaves a wheel as it opened) and confirms. */
	private static void pickAndConfirm(PersonalInfoActivity info, int year, int month, int day) {
		info.findViewById(R.id.birthdate_bg).performClick();
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		List<WheelView> wheels = new ArrayList<WheelView>();
		collect(picker.getWindow().getDecorView(), wheels);
		// Wheel positions count from 1970, January and day 1, so 1990, 5, 12 become 20, 4, 11; a 0
		// argument gives -1970, -1 and -1, which the check below skips.
		int[] values = { year - 1970, month - 1, day - 1 };
		for (int i = 0; i < 3; i++) {
			if (values[i] >= 0) wheels.get(i).setCurrentItem(values[i]);
		}
		// Confirming and then idling the main looper runs what the positive button posted before
		// the caller asserts.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Depth-first in child order, so the wheels come out in layout order, which pickAndConfirm
	 * takes as year, month, day.
	 */
	private static void collect(View v, List<WheelView> wheels) {
		if (v instanceof WheelView) wheels.add((WheelView) v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), wheels);
		}
	}

	/** The exit button deletes the local user and opens the hub's personal tab, signed out. */
	@Test
	public void exitLogsOutToTheSignedOutHub() {
		TestSupport.signIn("13800000003", "123456");
		org.robolectric.android.controller.ActivityController<PersonalInfoActivity> screen = Robolectric.buildActivity(PersonalInfoActivity.class).setup();
		PersonalInfoActivity info = screen.get();
		info.findViewById(R.id.exit_count).performClick();
		// The local user is gone right after the click, without any wait.
		org.junit.Assert.assertNull(users.getUser());
		Intent next = shadowOf(info).getNextStartedActivity();
		assertEquals(PersonalHomePageActivity.class.getName(), next.getComponent().getClassName());
		PersonalHomePageActivity hub = Robolectric.buildActivity(PersonalHomePageActivity.class, next).setup().get();
		// Runs the hub's posted work before its pager and name label are read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The signed-out user lands on page 3, and the name label shows the sign-in prompt.
		assertEquals(3, ((android.support.v4.view.ViewPager) hub.findViewById(R.id.homepage_fragment_viewpager)).getCurrentItem());
		assertEquals("点击登录", text(hub, R.id.homepage_nickname));
		// Back from the hub to the profile screen, with nobody signed in
		screen.pause().resume();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
