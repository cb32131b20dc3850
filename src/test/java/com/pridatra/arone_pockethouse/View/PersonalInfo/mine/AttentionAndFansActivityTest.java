/*
 * Tests the follow and fan lists in AttentionAndFansActivity. One test opens the lists of the
 * signed-in user from the profile page, and the other opens another user's lists through the id
 * and userid extras. The static helpers read names straight from a list's adapter, so they see the
 * data even when no rows are laid out. row builds a fresh row view through the adapter so that its
 * buttons can be clicked.
 */
package com.pridatra.arone_pockethouse.View.PersonalInfo.mine;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.TestSupport;
import com.pridatra.arone_pockethouse.entity.ZanUser;

/** Seed user 1501 follows 林设计 and 粉丝小周 (1502), who is its fan; other users' lists come from SingleUserHomeActivity's extras. */
@RunWith(RobolectricTestRunner.class)
public class AttentionAndFansActivityTest {
	/**
	 * Joins the users' names with commas in adapter order; an empty adapter gives an empty string.
	 */
	public static String names(ListView list) {
		String s = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			s += (i == 0 ? "" : ",") + ((ZanUser) list.getAdapter().getItem(i)).getName();
		}
		return s;
	}

	/**
	 * Waits until the list holds exactly these names in this order, so an extra user or a changed
	 * order keeps the wait going.
	 */
	public static void awaitNames(final ListView list, final String names) {
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				return names.equals(names(list));
			}
		});
	}

	/** The row the list's adapter draws for this user (its buttons are live). */
	public static View row(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((ZanUser) list.getAdapter().getItem(i)).getName())) return list.getAdapter().getView(i, null, list);
		}
		// Fails with the missing name instead of leaving the caller to click on a null row.
		throw new AssertionError(name + " is not listed");
	}

	@Test
	public void myFollowsAndFansThenUnfollowingRemovesTheRow() {
		TestSupport.signIn("13800001501", "123456");
		Intent intent = TestSupport.fromMyPage(R.id.homepage_attention);
		AttentionAndFansActivity a = Robolectric.buildActivity(AttentionAndFansActivity.class, intent).setup().get();
		ListView follows = TestSupport.list(a, R.id.user_attention_listview);
		// Both followed users are awaited in adapter order before the tab is switched.
		awaitNames(follows, "粉丝小周,林设计");

		a.findViewById(R.id.plan_fans).performClick();
		// The fans tab is page 1 of the pager, and clicking its tab moves the pager there at once.
		assertEquals(1, ((ViewPager) a.findViewById(R.id.plan_details_viewpager)).getCurrentItem());
		awaitNames(TestSupport.list(a, R.id.user_fans_listview), "粉丝小周");

		// Clicking the follow button on an already followed user's row unfollows that user, so the
		// follow list drops to one name.
		row(follows, "粉丝小周").findViewById(R.id.plan_message_zan_addattention).performClick();
		awaitNames(follows, "林设计");
	}

	@Test
	public void anotherUsersFansListMeWithoutAFollowButton() {
		TestSupport.signIn("13800001501", "123456");
		// The extras id 1 and userid 2 open the activity on another user's lists instead of the
		// signed-in user's.
		AttentionAndFansActivity a = Robolectric.buildActivity(AttentionAndFansActivity.class,
				new Intent().putExtra("id", 1).putExtra("userid", 2)).setup().get();
		final ListView fans = TestSupport.list(a, R.id.user_fans_listview);
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				return names(fans).contains("收藏达人");
			}
		});
		// The row expected to be the signed-in user's has its follow button gone, while another
		// fan's row keeps the button visible.
		assertEquals(View.GONE, row(fans, "收藏达人").findViewById(R.id.plan_message_zan_addattention).getVisibility());
		assertEquals(View.VISIBLE, row(fans, "木子家居").findViewById(R.id.plan_message_zan_addattention).getVisibility());
	}
}
