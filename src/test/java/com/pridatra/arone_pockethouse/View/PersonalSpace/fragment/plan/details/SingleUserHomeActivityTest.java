/*
 * Tests a designer's home, reached by tapping the avatar on the feed's plan row 2. open waits
 * until the name header shows the designer. awaitPlans reaches a tab's fragment through a private
 * field and polls its grid until the plan ids, joined in adapter order, match. One test checks the
 * design and praise tabs and the fans link's extras. The other has a guest tap follow, sign in at
 * the gate, then follow and unfollow, checking the fan count and icon after each tap.
 */
package com.pridatra.arone_pockethouse.View.PersonalSpace.fragment.plan.details;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.TestSupport;
import com.pridatra.arone_pockethouse.View.PersonalInfo.mine.AttentionAndFansActivity;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.entity.Plan;
import com.pridatra.arone_pockethouse.utils.pullrefresh.PullToRefreshGridView;

/** A designer's home, as a feed row's avatar opens it; following and unfollowing there, after signing in at its gate. */
@RunWith(RobolectricTestRunner.class)
public class SingleUserHomeActivityTest {
	/** The home of the designer of plan 2 (木子家居), once its header is filled. */
	private SingleUserHomeActivity open() {
		Activity feed = TestSupport.openFeed();
		// The avatar is tapped rather than the main image, so the started intent is the designer's
		// home, not the plan screen.
		TestSupport.planRow(TestSupport.list(feed, R.id.plan_recommend_listview), 2).findViewById(R.id.plan_design_head).performClick();
		final SingleUserHomeActivity home = Robolectric.buildActivity(SingleUserHomeActivity.class, shadowOf(feed).getNextStartedActivity()).setup().get();
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				return "木子家居".equals(text(home, R.id.singleuser_name));
			}
		});
		return home;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits until the grid of one of the home's tabs lists these plan ids. */
	private void awaitPlans(SingleUserHomeActivity home, String tab, final String ids) {
		// The fragment is read by its field name through reflection, so renaming designFragment or
		// zanFragment in the activity breaks this only at run time.
		Fragment f = ReflectionHelpers.getField(home, tab);
		final GridView grid = ((PullToRefreshGridView) f.getView().findViewById(R.id.singuserlayout_gridView)).getRefreshableView();
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				// Builds e.g. "6,4,2": the first id has no comma and each later one is prefixed
				// with one; an empty adapter gives "". The comparison is on the string, so order
				// counts.
				String shown = "";
				for (int i = 0; i < grid.getAdapter().getCount(); i++) {
					shown += (i == 0 ? "" : ",") + ((Plan) grid.getAdapter().getItem(i)).getId();
				}
				return shown.equals(ids);
			}
		});
	}

	@Test
	public void anAvatarOpensTheDesignersHomeWithTheirPlansAndPraises() {
		new DBUserManager(RuntimeEnvironment.getApplication()).DeleteUser();
		SingleUserHomeActivity home = open();
		awaitPlans(home, "designFragment", "6,4,2");
		// Tapping the praise layout switches tabs; the praise fragment fills its own grid, which
		// must list plan 1 alone.
		home.findViewById(R.id.singleuser_zan_layout).performClick();
		awaitPlans(home, "zanFragment", "1");

		home.findViewById(R.id.singleuser_fans).performClick();
		Intent fans = shadowOf(home).getNextStartedActivity();
		assertEquals(AttentionAndFansActivity.class.getName(), fans.getComponent().getClassName());
		// Both extras are pinned: 1 under "id" and 3 under "userid".
		assertEquals(1, fans.getIntExtra("id", -1));
		assertEquals(3, fans.getIntExtra("userid", -1));
	}

	@Test
	public void aGuestSignsInAtTheFollowButtonsGateThenFollowsAndUnfollows() {
		new DBUserManager(RuntimeEnvironment.getApplication()).DeleteUser();
		final SingleUserHomeActivity home = open();
		final ImageView focus = (ImageView) home.findViewById(R.id.singleuser_focus);
		TestSupport.tap(focus);
		TestSupport.signInAtTheGate("13800000901", "123456");
		// The count read after sign-in is the baseline, so the steps below do not depend on how
		// many fans the seed data gives.
		final int fans = Integer.parseInt(text(home, R.id.singleuser_fans_num));
		// After the gate the icon is the attention drawable, the same one the second step returns
		// to with the count back at the baseline, so the gate tap itself did not follow.
		assertEquals(R.drawable.userhome_attention, shadowOf(focus.getDrawable()).getCreatedFromResId());
		// Each step is {offset from the baseline, expected drawable}: the first tap gives
		// baseline+1 with the unattention icon, the second gives the baseline with the attention
		// icon. await polls until both hold rather than asserting once.
		for (final int[] step : new int[][] { { 1, R.drawable.userhome_unattention }, { 0, R.drawable.userhome_attention } }) {
			TestSupport.tap(focus);
			TestSupport.await(new Callable<Boolean>() {
				public Boolean call() {
					return text(home, R.id.singleuser_fans_num).equals(String.valueOf(fans + step[0]))
							&& shadowOf(focus.getDrawable()).getCreatedFromResId() == step[1];
				}
			});
		}
	}
}
