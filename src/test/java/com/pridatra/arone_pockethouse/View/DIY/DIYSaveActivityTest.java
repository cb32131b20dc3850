/*
 * Runs one publish from start to end, starting with no user stored. The editor is opened from the
 * hub, a photo and a table are added, and the save screen is built from the intent the editor
 * started. Publishing first raises a sign-in dialog, whose confirm button leads to the login
 * screen. A successful login starts the save screen again, and the test restarts the save screen's
 * controller. A mention and the editors choice are then set. The second publish finishes both the
 * save screen and the editor, and the server's own-DIY list is read to check the stored text,
 * editable value and thumb.
 */
package com.pridatra.arone_pockethouse.View.DIY;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.concurrent.Callable;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerImpl;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.TestSupport;
import com.pridatra.arone_pockethouse.View.loginActivity;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.utils.PlanFunctions;
import com.pridatra.arone_pockethouse.widgets.SelectNotifyPopupWindow;

/** Publishing a design, signing in on the way. */
@RunWith(RobolectricTestRunner.class)
public class DIYSaveActivityTest {
	/** The latest window the screen opened over itself (a popup). */
	private static View popup(DIYSaveActivity save) {
		// The window manager shadow lists every view added to the screen's windows, in order. The
		// last one is the newest popup, and with no views the get below throws.
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract((WindowManagerImpl) save.getWindowManager())).getViews();
		return views.get(views.size() - 1);
	}

	@Test
	public void aDesignIsPublishedAfterSigningInWithItsMentionAndEditors() throws Exception {
		DBUserManager users = new DBUserManager(RuntimeEnvironment.getApplication());
		// The stored user is deleted so publishing meets the signed-out path.
		users.DeleteUser();
		ActivityController<DIYMainActivity> diy = DIYSteps.openFromHub();
		DIYSteps.photograph(diy.get());
		diy.get().findViewById(R.id.diy_next_step).performClick();
		DIYSteps.add(diy, DIYSteps.furnitureList(diy).get(), "实木圆茶几");
		diy.get().findViewById(R.id.diy_publish).performClick();
		Intent next = DIYSteps.started(diy.get(), DIYSaveActivity.class);
		// The editor is only stopped, not destroyed, so its finishing state can still be checked
		// after the publish.
		diy.pause().stop();
		ActivityController<DIYSaveActivity> controller = Robolectric.buildActivity(DIYSaveActivity.class, next).setup();
		final DIYSaveActivity save = controller.get();

		// nobody signed in: publishing asks to sign in first, and the login leads back here
		save.findViewById(R.id.diy_publish_btn).performClick();
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
				return ask != null && "您还没有登陆，确定进入登陆界面吗?".equals(String.valueOf(shadowOf(ask).getMessage()));
			}
		});
		// Confirming the dialog is what starts the login screen checked below.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The save screen is stopped while the login screen runs. restart() and resume() later
		// bring it back in lifecycle order.
		controller.pause().stop();
		final loginActivity login = Robolectric.buildActivity(loginActivity.class, DIYSteps.started(save, loginActivity.class)).setup().get();
		((EditText) login.findViewById(R.id.login_phonenumber)).setText("13800000004");
		((EditText) login.findViewById(R.id.login_password)).setText("654321");
		login.findViewById(R.id.login_btn_login).performClick();
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		// A successful login must start the save screen again, not some other screen.
		DIYSteps.started(login, DIYSaveActivity.class);
		controller.restart().resume();

		((EditText) save.findViewById(R.id.diy_commend_text)).setText("窗边放了茶几");
		// mention one of the users followed (林设计)
		save.findViewById(R.id.notify_watch).performClick();
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				// The follow list lives in a static field of SelectNotifyPopupWindow. It is polled
				// until it exists and holds both followed users.
				return SelectNotifyPopupWindow.listview != null && SelectNotifyPopupWindow.listview.getRefreshableView().getChildCount() == 2;
			}
		});
		ListView followed = SelectNotifyPopupWindow.listview.getRefreshableView();
		View row = TestSupport.rowWith(followed, "林设计");
		// The row's position is looked up from its view, and the id passed is 0.
		followed.performItemClick(row, followed.getPositionForView(row), 0);
		shadowOf(Looper.getMainLooper()).idle();
		// The confirm button is found from the list's root view, which is the popup's own tree,
		// not the activity's.
		followed.getRootView().findViewById(R.id.diy_notify_pop_layout_top_confirm).performClick();
		// The chosen user is added to the end of the typed text after a space, as "@name".
		assertEquals("窗边放了茶几 @林设计", ((EditText) save.findViewById(R.id.diy_commend_text)).getText().toString());
		// only the users followed may modify it
		save.findViewById(R.id.modify_person_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The editors popup is the latest window added over the save screen.
		View editors = popup(save);
		// the choice is laid out anew before it is confirmed
		TestSupport.tap(TestSupport.rowWith((GridView) editors.findViewById(R.id.popup_diy_grid), "我关注的人"));
		TestSupport.tap(editors.findViewById(R.id.diy_pop_layout_top_confirm));
		// The confirmed choice appears on the save screen under its own label.
		assertEquals("我关注的人", ((TextView) save.findViewById(R.id.modify_person)).getText().toString());

		save.findViewById(R.id.diy_publish_btn).performClick();
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				return save.isFinishing();
			}
		});
		DIYSteps.started(save, DIYPublishActivity.class);
		// Publishing also finishes the editor left stopped behind the save screen.
		assertTrue(diy.get().isFinishing());
		// This reads the signed-in user's own DIY plans back from the server and takes the first
		// as the published one.
		JSONArray mine = new PlanFunctions().Plan_userOwnDIYPlan(users.getUserToken(), 1, 5).getJSONObject("data").getJSONObject("page").getJSONArray("list");
		JSONObject published = mine.getJSONObject(0);
		assertEquals("窗边放了茶几 @林设计", published.getString("info"));
		// The "users followed" editors choice is stored as editable 2.
		assertEquals(2, published.getInt("editable"));
		assertTrue(published.getString("thumb").startsWith("http://images.example/"));
	}
}
