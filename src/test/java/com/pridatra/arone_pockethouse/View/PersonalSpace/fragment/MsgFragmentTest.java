/*
 * Drives the personal hub's message tab under Robolectric, checking the UI against the server's
 * replies. Each test signs in a seeded user, builds PersonalHomePageActivity, switches to the
 * notification or broadcast list and acts on rows through the helpers. row maps a shown text to an
 * adapter position, and tap clicks that position and returns the Intent the hub started. awaitRows
 * and deleteFirstRow hold the test until the adapter reaches a given count. Server-side state is
 * read back through MessageFuctions with the token that DBUserManager stored at sign-in. The last
 * test starts MainActivity as a push click would and follows it into the hub.
 */
package com.pridatra.arone_pockethouse.View.PersonalSpace.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.concurrent.Callable;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.TestSupport;
import com.pridatra.arone_pockethouse.View.MainActivity;
import com.pridatra.arone_pockethouse.View.DIY.DIYInfWebViewActivity;
import com.pridatra.arone_pockethouse.View.PersonalSpace.PersonalHomePageActivity;
import com.pridatra.arone_pockethouse.View.PersonalSpace.fragment.plan.details.PlanSingleActivity;
import com.pridatra.arone_pockethouse.View.PersonalSpace.fragment.plan.details.SingleUserHomeActivity;
import com.pridatra.arone_pockethouse.View.PersonalSpace.fragment.plan.details.Message.PlanMessageActivity;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.entity.UserBroadCast;
import com.pridatra.arone_pockethouse.entity.UserInf;
import com.pridatra.arone_pockethouse.utils.MessageFuctions;
import com.pridatra.arone_pockethouse.utils.pullrefresh.PullToRefreshWebview;

/** The hub's message tab (notifications, broadcasts) and a launch from a push click. */
@RunWith(RobolectricTestRunner.class)
public class MsgFragmentTest {
	/** Signs in; the screens of earlier tests hear no broadcasts, and what they started is dropped. */
	private static void signIn(String phone, String password) {
		TestSupport.forgetOldReceivers();
		TestSupport.signInAndDropTheHub(phone, password);
	}

	/** The hub as a normal launch opens it, switched to its message tab. */
	private static PersonalHomePageActivity openMessageTab() {
		// setup() drives create, start and resume, so the tab button exists and is wired before it
		// is clicked.
		PersonalHomePageActivity hub = Robolectric.buildActivity(PersonalHomePageActivity.class, new Intent()).setup().get();
		hub.findViewById(R.id.homepage_btn_3).performClick();
		return hub;
	}

	/**
	 * Passes only once the adapter exists and holds exactly rows items. For a non-zero count it
	 * also needs at least one child view laid out, so callers such as deleteFirstRow that then
	 * touch getChildAt(0) find a row on screen. With rows 0 the child check is skipped, since an
	 * empty list has no children.
	 */
	private static void awaitRows(final ListView list, final int rows) {
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == rows && (rows == 0 || list.getChildCount() > 0);
			}
		});
	}

	/** The position of the row whose notification or broadcast has this text. */
	private static int row(ListView list, String text) {
		// Scans the adapter rather than the visible children, so rows scrolled off screen are
		// found too; when texts repeat, the first match wins.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			// Notification items are UserInf and matched on their content; any other item is cast
			// to UserBroadCast and matched on its title, so one helper serves both lists.
			if (o instanceof UserInf ? text.equals(((UserInf) o).getContent()) : text.equals(((UserBroadCast) o).getTitle())) return i;
		}
		// Throwing instead of returning -1 makes a missing row fail at the lookup rather than as a
		// click on a bad position.
		throw new AssertionError("no row " + text);
	}

	private static Intent tap(final PersonalHomePageActivity hub, ListView list, int position) {
		// Clearing first ensures that the Intent awaited below comes from this click and not from
		// one left queued by an earlier tap.
		shadowOf(hub).clearNextStartedActivities();
		// A fresh row view is built from the adapter, so the click works even when the position is
		// off screen; the position is also passed as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// A one-element array lets the anonymous Callable hand back the Intent it found, since
		// captured locals must be final.
		final Intent[] next = new Intent[1];
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				// The assignment inside the condition keeps the Intent, because
				// getNextStartedActivity removes it from the shadow's queue.
				return (next[0] = shadowOf(hub).getNextStartedActivity()) != null;
			}
		});
		return next[0];
	}

	/**
	 * Asks the server directly for the signed-in user's unread count and reads data.count from the
	 * JSON reply.
	 */
	private static int unreadOnServer() throws Exception {
		String token = new DBUserManager(RuntimeEnvironment.getApplication()).getUserToken();
		return new MessageFuctions().Message_getUnReadCount(token).getJSONObject("data").getInt("count");
	}

	@Test
	public void listsMyNotificationsWithTheUnreadBadgeAndEachTypeOpensItsScreen() throws Exception {
		signIn("13800000001", "123456");
		// Taken before the hub opens, so this is the number the badge must show before any row has
		// been read.
		final int unread = unreadOnServer();
		final PersonalHomePageActivity hub = openMessageTab();
		final ListView list = TestSupport.list(hub, R.id.information_listview);
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 0 && String.valueOf(unread).equals(((TextView) hub.findViewById(R.id.inf_count)).getText().toString())
						&& hub.findViewById(R.id.red_inf_count).getVisibility() == View.VISIBLE;
			}
		});
		// content, screen, its extra and value: follow, comment, praise, modification, mention
		Object[][] rows = { { "阿杰关注了你", SingleUserHomeActivity.class, "userid", 4 }, { "窗边的位置选得好", PlanMessageActivity.class, "messageid", 1 },
				{ "林设计赞了你的方案", PlanMessageActivity.class, "messageid", 0 }, { "用户修改了您的方案设计", PlanMessageActivity.class, "messageid", 2 },
				{ "木子家居在方案中提到了你", PlanSingleActivity.class, "planid", 6 } };
		// Each tap must start the listed activity with the listed int extra. The -1 default makes
		// a missing extra fail the comparison, and r[3] is an Integer, so it is compared with the
		// boxed extra value.
		for (Object[] r : rows) {
			Intent next = tap(hub, list, row(list, (String) r[0]));
			assertEquals(((Class<?>) r[1]).getName(), next.getComponent().getClassName());
			assertEquals(r[3], next.getIntExtra((String) r[2], -1));
		}
		// a system notice opens nothing; the three unread ones are read now, and the badge shows what the server has left
		int system = row(list, "欢迎来到口袋家居，开始设计你的家吧。");
		list.performItemClick(list.getAdapter().getView(system, null, list), system, system);
		// The system notice starts nothing, so there is no Intent to wait for; idling the main
		// looper lets work posted by the click run before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(hub).getNextStartedActivity());
		// Per the comment above, exactly three of the tapped rows were unread: with 5 unread
		// before, the server must now report 2.
		assertEquals(unread - 3, unreadOnServer());
		// With unread equal to 3 nothing is left, so the red marker must be INVISIBLE; otherwise
		// it stays VISIBLE.
		assertEquals(unread == 3 ? View.INVISIBLE : View.VISIBLE, hub.findViewById(R.id.red_inf_count).getVisibility());
	}

	/** Long-presses the first row on screen and taps the delete window's "删除"; waits until the row is gone. */
	private static void deleteFirstRow(final ListView list) {
		// The count is taken before the long press, so the wait below can require exactly one row
		// fewer.
		final int rows = list.getAdapter().getCount();
		list.getChildAt(0).performLongClick();
		// The delete window is taken as the application's most recent popup, which requires the
		// long press to have shown it already.
		final PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		window.getContentView().findViewById(R.id.btn_inf_delete).performClick();
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				// Waiting for both the missing row and the closed popup keeps the next step from
				// seeing the old window.
				return list.getAdapter().getCount() == rows - 1 && !window.isShowing();
			}
		});
	}

	@Test
	public void aLongPressDeletesOneNotificationAndOneBroadcast() {
		// This account must start with two notifications and four broadcasts, and the test deletes
		// one of each on the server.
		signIn("13800001602", "123456");
		PersonalHomePageActivity hub = openMessageTab();
		ListView notes = TestSupport.list(hub, R.id.information_listview);
		awaitRows(notes, 2);
		// The follow notice must sit at position 0 because deleteFirstRow removes the first child
		// on screen; after the deletion, the system notice moves up to position 0.
		assertEquals(0, row(notes, "林设计关注了你"));
		deleteFirstRow(notes);
		assertEquals(0, row(notes, "欢迎来到口袋家居，开始设计你的家吧。"));

		hub.findViewById(R.id.msg_broadcast).performClick();
		ListView broadcasts = TestSupport.list(hub, R.id.broadcast_listview);
		awaitRows(broadcasts, 4);
		assertEquals(0, row(broadcasts, "客厅焕新季"));
		deleteFirstRow(broadcasts);
		// the server forgets both for this user: a new hub lists what is left
		PersonalHomePageActivity again = openMessageTab();
		awaitRows(TestSupport.list(again, R.id.information_listview), 1);
		awaitRows(TestSupport.list(again, R.id.broadcast_listview), 3);
		assertEquals(0, row(TestSupport.list(again, R.id.broadcast_listview), "爆款沙发"));
	}

	@Test
	public void clearEmptiesMyNotifications() throws Exception {
		// The clear button removes every notification of this account, so the test starts from its
		// two rows.
		signIn("13800001603", "123456");
		final PersonalHomePageActivity hub = openMessageTab();
		ListView notes = TestSupport.list(hub, R.id.information_listview);
		awaitRows(notes, 2);
		hub.findViewById(R.id.inf_clear).performClick();
		awaitRows(notes, 0);
		assertEquals(View.VISIBLE, hub.findViewById(R.id.have_noinf).getVisibility());
		String token = new DBUserManager(RuntimeEnvironment.getApplication()).getUserToken();
		// Fetches page 1 with size 8 from the server and expects its pager list to be empty, so
		// the clear must have reached the server.
		assertEquals(0, new MessageFuctions().Message_getUserMessage(token, 1, 8).getJSONObject("data").getJSONObject("pager").getJSONArray("list").length());
	}

	@Test
	public void eachBroadcastOpensItsPage() {
		signIn("13800001601", "123456");
		final PersonalHomePageActivity hub = openMessageTab();
		hub.findViewById(R.id.msg_broadcast).performClick();
		final ListView list = TestSupport.list(hub, R.id.broadcast_listview);
		awaitRows(list, 4);
		// The broadcast tab's red dot iamge2 must be shown while its four broadcasts are still
		// unread.
		assertEquals(View.VISIBLE, hub.findViewById(R.id.iamge2).getVisibility());
		// Each title pairs with the path suffix that its web page must load after the fixed shop
		// prefix.
		String[][] targets = { { "春季家装节", "couponCenter" }, { "新店入驻：木言生活馆", "shopDetail?id=2&collect=false" },
				{ "爆款沙发", "goodsDetail?id=101" }, { "客厅焕新季", "promotion?id=1" } };
		for (String[] t : targets) {
			Intent next = tap(hub, list, row(list, t[0]));
			// The Intent the hub started is fed to a freshly built DIYInfWebViewActivity; its
			// pull-to-refresh wrapper holds the WebView, and the shadow reports the URL that was
			// loaded last.
			DIYInfWebViewActivity page = Robolectric.buildActivity(DIYInfWebViewActivity.class, next).setup().get();
			WebView web = ((PullToRefreshWebview) page.findViewById(R.id.inf_webview)).getRefreshableView();
			assertEquals("https://shop.example/apiv2/eshop/" + t[1], shadowOf(web).getLastLoadedUrl());
		}
		// all read: the broadcast tab's red dot is off
		assertEquals(View.GONE, hub.findViewById(R.id.iamge2).getVisibility());
	}

	@Test
	public void aPushClickOpensTheMessageTabOrTheBroadcastList() {
		signIn("13800001601", "123456");
		Context app = RuntimeEnvironment.getApplication();
		// Writes version_key 1 into the Version preferences before MainActivity is built; commit
		// writes it synchronously.
		app.getSharedPreferences("Version", Context.MODE_PRIVATE).edit().putInt("version_key", 1).commit();
		String[] contents = { "林设计赞了你的方案", "春季家装节广播" };
		for (int tab = 0; tab < 2; tab++) {
			// A launcher Intent carrying the push extras for title, content and message id. The
			// content is a notification text on pass 0 and a broadcast text on pass 1.
			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, MainActivity.class.getName())
					.putExtra("xg_click_title", "口袋家居").putExtra("xg_click_content", contents[tab]).putExtra("xg_click_msgid", 7L);
			MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
			// Advances the main looper's clock by four seconds, so delayed work that MainActivity
			// posted runs before the started Intent is read.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(PersonalHomePageActivity.class.getName(), next.getComponent().getClassName());
			PersonalHomePageActivity hub = Robolectric.buildActivity(PersonalHomePageActivity.class, next).setup().get();
			awaitRows(TestSupport.list(hub, R.id.broadcast_listview), 4);
			// Page 2 of the hub pager must be current, and the inner msg_viewpager must sit on the
			// pass number: 0 for notifications, 1 for broadcasts.
			assertEquals(2, ((ViewPager) hub.findViewById(R.id.homepage_fragment_viewpager)).getCurrentItem());
			assertEquals(tab, ((ViewPager) hub.findViewById(R.id.msg_viewpager)).getCurrentItem());
		}
	}
}
