/*
 * Tests PlanMessageActivity as it opens from a feed row's comment button: open taps that button
 * for a plan id and builds the activity from the Intent the feed started. awaitComment waits for a
 * comment to be listed or gone and for the pull-to-refresh header to close. send types text,
 * clicks send and waits for the success toast. Tests that add comments remove them afterwards,
 * either through PlanFunctions or through the delete dialog.
 */
package com.pridatra.arone_pockethouse.View.PersonalSpace.fragment.plan.details.Message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.TestSupport;
import com.pridatra.arone_pockethouse.View.loginActivity;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.entity.CommentUser;
import com.pridatra.arone_pockethouse.entity.FixPlan;
import com.pridatra.arone_pockethouse.entity.ZanUser;
import com.pridatra.arone_pockethouse.utils.PlanFunctions;
import com.pridatra.arone_pockethouse.utils.pullrefresh.PullToRefreshGridView;

/** A plan's praisers, comments and versions, as a feed row's comment button opens them; commenting, replying, deleting. */
@RunWith(RobolectricTestRunner.class)
public class PlanMessageActivityTest {
	private PlanMessageActivity open(int planId) {
		Activity feed = TestSupport.openFeed();
		TestSupport.planRow(TestSupport.list(feed, R.id.plan_recommend_listview), planId).findViewById(R.id.plan_item_comment_layout).performClick();
		return Robolectric.buildActivity(PlanMessageActivity.class, shadowOf(feed).getNextStartedActivity()).setup().get();
	}

	/**
	 * The position of the first listed comment with this text, once it is listed and the list's
	 * reload has ended (its header closed); -1 once it is gone (present false).
	 */
	private int awaitComment(final PlanMessageActivity a, final String content, final boolean present) {
		// A one-element array carries the found position out of the anonymous Callable.
		final int[] at = { -1 };
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // the list reloads 500 ms after a send or a delete
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				ViewGroup pull = (ViewGroup) a.findViewById(R.id.plan_message_comment_listview);
				ListView list = TestSupport.list(a, R.id.plan_message_comment_listview);
				// Reset on every poll, so a position from an earlier pass cannot stand after the
				// list changes.
				at[0] = -1;
				// The loop stops at the first match, because at[0] then becomes non-negative.
				for (int i = 0; i < list.getAdapter().getCount() && at[0] < 0; i++) {
					at[0] = content.equals(((CommentUser) list.getAdapter().getItem(i)).getContent()) ? i : -1;
				}
				// The first child of the pull-to-refresh view is taken as its header; a height of
				// 0 means the reload has closed, so positions read afterwards are not taken
				// mid-refresh.
				return (at[0] >= 0) == present && pull.getChildAt(0).getLayoutParams().height == 0;
			}
		});
		return at[0];
	}

	private void send(PlanMessageActivity a, String text) {
		ShadowToast.reset(); // the toast of an earlier send must not count for this one
		((EditText) a.findViewById(R.id.plan_message_comment_text)).setText(text);
		a.findViewById(R.id.plan_message_comment_text_sendbtn).performClick();
		TestSupport.awaitToast("评论成功");
	}

	@Test
	public void theCommentButtonShowsCommentsPraisersAndVersions() {
		// As a guest the screen must still list comments, praisers and versions.
		new DBUserManager(RuntimeEnvironment.getApplication()).DeleteUser();
		final PlanMessageActivity a = open(1);
		ListView comments = TestSupport.list(a, R.id.plan_message_comment_listview);
		int reply = awaitComment(a, "北欧三人沙发，家具清单里有。", true);
		// A reply row shows its author in name1 and the replied-to user in name2.
		View row = comments.getAdapter().getView(reply, null, comments);
		assertEquals("林设计", ((TextView) row.findViewById(R.id.plan_message_comment_name1)).getText().toString());
		assertEquals("小安", ((TextView) row.findViewById(R.id.plan_message_comment_name2)).getText().toString());

		a.findViewById(R.id.plan_zan).performClick();
		final ListView praisers = TestSupport.list(a, R.id.plan_message_zan_listview);
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < praisers.getAdapter().getCount(); i++) {
					if ("木子家居".equals(((ZanUser) praisers.getAdapter().getItem(i)).getName())) return true;
				}
				return false;
			}
		});

		a.findViewById(R.id.plan_fix).performClick();
		// The versions grid sits inside a pull-to-refresh wrapper, and getRefreshableView returns
		// the GridView that holds the adapter.
		final GridView versions = ((PullToRefreshGridView) a.findViewById(R.id.plan_message_fix_gridView)).getRefreshableView();
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < versions.getAdapter().getCount(); i++) {
					// Passes once the version with decorate id 5 is listed.
					if (((FixPlan) versions.getAdapter().getItem(i)).getDecorateID() == 5) return true;
				}
				return false;
			}
		});
	}

	@Test
	public void aCommentAndAReplyToItAreSentAndListed() throws Exception {
		TestSupport.signIn("13800000901", "123456");
		PlanMessageActivity a = open(2);
		ListView comments = TestSupport.list(a, R.id.plan_message_comment_listview);
		send(a, "床头柜是哪一款？");
		int asked = awaitComment(a, "床头柜是哪一款？", true);

		// Clicking a comment starts a reply to its author, who is shown in the input's hint.
		comments.performItemClick(null, asked, asked);
		assertEquals("@ 评论小吴:", ((EditText) a.findViewById(R.id.plan_message_comment_text)).getHint().toString());
		send(a, "找到了，在家具清单里");
		int reply = awaitComment(a, "找到了，在家具清单里", true);
		View row = comments.getAdapter().getView(reply, null, comments);
		assertEquals(View.VISIBLE, row.findViewById(R.id.plan_message_comment_name2).getVisibility());
		assertEquals("评论小吴", ((TextView) row.findViewById(R.id.plan_message_comment_name2)).getText().toString());

		// leaves plan 2 as the other tests find it
		String token = new DBUserManager(a).getUserToken();
		// Both positions are read before any deletion: the reply, then the question found again
		// after the reload. Each server call must return success 1.
		for (int at : new int[] { reply, awaitComment(a, "床头柜是哪一款？", true) }) {
			assertEquals(1, new PlanFunctions().Plan_DeleteComment(((CommentUser) comments.getAdapter().getItem(at)).getCid(), token, 2).getInt("success"));
		}
	}

	@Test
	public void onlyMyOwnCommentOffersDeletionAndDeletingRemovesIt() {
		TestSupport.signIn("13800000901", "123456");
		PlanMessageActivity a = open(1);
		ListView comments = TestSupport.list(a, R.id.plan_message_comment_listview);
		// The listener is taken once and called directly with a null view, so only the position
		// reaches it.
		AdapterView.OnItemLongClickListener longPress = comments.getOnItemLongClickListener();
		int other = awaitComment(a, "配色很舒服", true);
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		longPress.onItemLongClick(comments, null, other, other);
		// Long-pressing another user's comment must open no dialog, so the latest dialog is still
		// the same object.
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

		send(a, "这条稍后删掉");
		int mine = awaitComment(a, "这条稍后删掉", true);
		// For one's own comment, the listener must report the press as handled and open a dialog
		// whose first item is the delete action.
		assertTrue(longPress.onItemLongClick(comments, null, mine, mine));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("删除此评论", shadowOf(dialog).getItems()[0].toString());
		shadowOf(dialog).clickOnItem(0);
		TestSupport.awaitToast("删除成功");
		awaitComment(a, "这条稍后删掉", false);
		awaitComment(a, "配色很舒服", true);
	}

	@Test
	public void aGuestIsSentToLoginAndAnOverlongCommentIsRefused() {
		new DBUserManager(RuntimeEnvironment.getApplication()).DeleteUser();
		PlanMessageActivity a = open(2);
		((EditText) a.findViewById(R.id.plan_message_comment_text)).setText("好看");
		a.findViewById(R.id.plan_message_comment_text_sendbtn).performClick();
		TestSupport.awaitToast("对不起，你还没有登录，请先登录");
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals(loginActivity.class.getName(), login.getComponent().getClassName());
		// The login Intent must carry enterid 2.
		assertEquals(2, login.getIntExtra("enterid", 0));

		TestSupport.signIn("13800000901", "123456");
		// A comment of 201 characters must be refused: the failure toast appears and the text is
		// never listed.
		char[] tooLong = new char[201];
		Arrays.fill(tooLong, '好');
		((EditText) a.findViewById(R.id.plan_message_comment_text)).setText(new String(tooLong));
		a.findViewById(R.id.plan_message_comment_text_sendbtn).performClick();
		TestSupport.awaitToast("评论失败，请重新评论");
		awaitComment(a, new String(tooLong), false);
	}
}
