/*
 * Exercises the hub's plan feed: the city-based recommended list with its offline start and
 * paging, the DIY and follow tabs, and the collect and praise buttons for a guest who signs in
 * partway through. Tests read plan ids from a ListView's adapter through ids. They poll with
 * awaitIds or TestSupport.awaitTicking, and where an action such as scrolling or pullDown must be
 * repeated, the condition performs it. shownRow turns a plan id into its on-screen child, and
 * toggle and reload wait until the server's new state shows there. The @Before hook runs first in
 * every test.
 */
package com.pridatra.arone_pockethouse.View.PersonalSpace.fragment.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.TestSupport;
import com.pridatra.arone_pockethouse.View.loginActivity;
import com.pridatra.arone_pockethouse.View.PersonalSpace.PersonalHomePageActivity;
import com.pridatra.arone_pockethouse.View.PersonalSpace.fragment.RecommendManActivity;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.entity.Plan;

/** The plan tab of the hub. Seed user 801 and the Hangzhou plans are this class's own. */
@RunWith(RobolectricTestRunner.class)
public class MyPlanFragmentTest {
	/**
	 * The Hangzhou plan ids in list order; the first page holds the first six, so paging must add
	 * 807.
	 */
	private static final List<Integer> HANGZHOU = Arrays.asList(801, 802, 803, 804, 805, 806, 807);

	@Before
	public void onlyThisTestsScreensHearBroadcasts() {
		TestSupport.forgetOldReceivers();
	}

	private static List<Integer> ids(ListView list) {
		List<Integer> ids = new ArrayList<Integer>();
		// Casts every item to Plan, so only lists backed by Plan items can be passed here.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ids.add(((Plan) list.getAdapter().getItem(i)).getId());
		}
		return ids;
	}

	private static void awaitIds(final ListView list, final List<Integer> expected) {
		TestSupport.awaitTicking(new Callable<Boolean>() {
			public Boolean call() {
				// List equality is ordered, so the list must hold exactly these ids in this
				// sequence.
				return ids(list).equals(expected);
			}
		});
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static int icon(View v, int id) {
		// Maps the drawable an ImageView shows back to the resource id it was created from, which
		// lets tests tell on and off icons apart.
		return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static void guest() {
		new DBUserManager(RuntimeEnvironment.getApplication()).DeleteUser();
	}

	/** A finger pulling the list down from its top. */
	private static void pullDown(View view) {
		// All four events share downTime t. The finger moves from y 50 to 100 and then to 600, a
		// drag of 550 pixels downward, and lifts there at t + 150.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 600, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 600, 0));
	}

	@Test
	public void aGuestSeesTheCitysRecommendedPlansAndThemAgainOffline() {
		guest();
		PersonalHomePageActivity hub = TestSupport.openFeed();
		ListView list = TestSupport.list(hub, R.id.plan_recommend_listview);
		assertEquals(Arrays.asList(3, 2, 1), ids(list)); // Shenzhen's system plans, newest first
		View row = TestSupport.planRow(list, 3);
		assertEquals("林设计", text(row, R.id.plan_designername));
		// The count label must equal the praise count of adapter item 0, which is plan 3 per the
		// order asserted above.
		assertEquals(String.valueOf(((Plan) list.getAdapter().getItem(0)).getPraiseCount()), text(row, R.id.plan_item_zan_count));

		// without a network the next start shows the first page kept from this one
		ConnectivityManager cm = (ConnectivityManager) hub.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the second openFeed below starts offline and must both list the
		// kept page and show the no-network toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		list = TestSupport.list(TestSupport.openFeed(), R.id.plan_recommend_listview);
		assertEquals(Arrays.asList(3, 2, 1), ids(list));
		assertTrue(ShadowToast.showedToast(hub.getString(R.string.network_isnot_available)));
	}

	@Test
	public void aPickedCityReloadsTheListWhichPagesOnAtItsEnd() {
		guest();
		PersonalHomePageActivity hub = TestSupport.openFeed();
		TestSupport.pickCity(hub, "杭州");

		assertEquals("杭州", text(hub.getWindow().getDecorView(), R.id.plan_city_text));
		ListView list = TestSupport.list(hub, R.id.plan_recommend_listview);
		// Only the first six Hangzhou plans are expected before any scrolling.
		awaitIds(list, HANGZHOU.subList(0, 6));
		final ListView shown = list;
		TestSupport.awaitTicking(new Callable<Boolean>() {
			public Boolean call() {
				// scrolling to the end of the first page (again, while it is still being refreshed) fetches the next one
				shown.scrollListBy(-1);
				shown.scrollListBy(100000);
				return ids(shown).equals(HANGZHOU);
			}
		});
	}

	@Test
	public void aSignedInUsersCityComesFromTheLocation() {
		// Shanghai coordinates are set as system properties before sign-in; the feed must then
		// show 上海 and list only plan 4.
		System.setProperty("location.latitude", "31.2304");
		System.setProperty("location.longitude", "121.4737");
		TestSupport.signIn("13800000801", "123456");
		PersonalHomePageActivity hub = TestSupport.openFeed();
		awaitIds(TestSupport.list(hub, R.id.plan_recommend_listview), Arrays.asList(4)); // Shanghai's
		assertEquals("上海", text(hub.getWindow().getDecorView(), R.id.plan_city_text));
	}

	@Test
	public void theDiyTabListsUsersPlans() {
		guest();
		PersonalHomePageActivity hub = TestSupport.openFeed();
		hub.findViewById(R.id.plan_DIY).performClick();
		// Clicking the DIY header must move the plan pager to page 1.
		assertEquals(1, ((ViewPager) hub.findViewById(R.id.plan_viewpager)).getCurrentItem());
		final ListView list = TestSupport.list(hub, R.id.plan_diy_listview);
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		});
		// Ids 1 to 4 are the city system plans seen in the other tests, and 801 is the first
		// Hangzhou plan; none of them may appear in the DIY list.
		for (int sys : Arrays.asList(1, 2, 3, 4, 801)) {
			assertFalse(ids(list).contains(sys));
		}
		Plan first = (Plan) list.getAdapter().getItem(0);
		// The row's designer label must match the name of the user attached to the first plan.
		assertEquals(first.getUser().getName(), text(TestSupport.planRow(list, first.getId()), R.id.plan_designername));
	}

	@Test
	public void withNobodyFollowedTheFollowTabLeadsToDesignersToFollowThenListsTheirPlans() {
		// This account follows nobody at the start, so the empty-state layout must appear on the
		// follow tab.
		TestSupport.signIn("13800000801", "123456");
		PersonalHomePageActivity hub = TestSupport.openFeed();
		hub.findViewById(R.id.plan_attention).performClick();
		final View none = hub.findViewById(R.id.plan_attention_no_layout);
		TestSupport.awaitTicking(new Callable<Boolean>() {
			public Boolean call() {
				return none.isShown();
			}
		});
		hub.findViewById(R.id.plan_attention_to_attention).performClick();
		Intent next = shadowOf(hub).getNextStartedActivity();
		assertEquals(RecommendManActivity.class.getName(), next.getComponent().getClassName());

		// Pick a recommended designer and follow
		final RecommendManActivity designers = Robolectric.buildActivity(RecommendManActivity.class, next).setup().get();
		final GridView grid = (GridView) designers.findViewById(R.id.attention_user_gridview);
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getChildCount() > 0;
			}
		});
		View lin = null;
		// Picks the on-screen cell whose name label reads 林设计; when several match, a later one
		// overwrites an earlier one.
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (text(grid.getChildAt(i), R.id.plan_attentionman_name).equals("林设计")) lin = grid.getChildAt(i);
		}
		lin.findViewById(R.id.gridview_item).performClick();
		// One selected designer makes the button read 关注（1）, and tapping it sends the follow and
		// finishes the screen.
		assertEquals("关注（1）", text(designers.getWindow().getDecorView(), R.id.attention_user_select_count));
		designers.findViewById(R.id.attention_user_select_count).performClick();
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				return designers.isFinishing();
			}
		});
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());

		// Back on the tab, a pull down (again, while the last refresh still shows) lists the followed designer's plans
		final View pull = hub.findViewById(R.id.plan_attention_listview);
		final ListView list = TestSupport.list(hub, R.id.plan_attention_listview);
		TestSupport.awaitTicking(new Callable<Boolean>() {
			public Boolean call() {
				pullDown(pull);
				// The wait ends only on plans 7, 3 and 1 in exactly that order.
				return ids(list).equals(Arrays.asList(7, 3, 1));
			}
		});
		assertFalse(none.isShown());
		assertEquals("林设计", text(TestSupport.planRow(list, 7), R.id.plan_designername));
	}

	/** The row that the list shows on screen for the plan with this id. */
	private static View shownRow(ListView list, int planId) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Subtracting the first visible position turns the adapter index into a child index;
			// getChildAt returns null when that row is not on screen.
			if (((Plan) list.getAdapter().getItem(i)).getId() == planId) return list.getChildAt(i - list.getFirstVisiblePosition());
		}
		throw new AssertionError("plan " + planId + " is not listed");
	}

	/** Pulls the list down until it shows plans that the server sent anew. */
	private static void reload(final View pull, final ListView list) {
		// The first item is kept by identity, so the wait passes only when the adapter holds a
		// different object, that is, after a fresh reply has replaced the list.
		final Object before = list.getAdapter().getItem(0);
		TestSupport.awaitTicking(new Callable<Boolean>() {
			public Boolean call() {
				pullDown(pull);
				return list.getAdapter().getCount() > 0 && list.getAdapter().getItem(0) != before;
			}
		});
	}

	/** Taps a button of plan 3's row (the first) and waits for the row to show the server's new state. */
	private static void toggle(final ListView list, int button, final int img, final int count, final int icon, final int shown) {
		// icon and shown are the drawable and count expected after this tap, and both must match
		// before the wait ends.
		TestSupport.tap(shownRow(list, 3).findViewById(button));
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				View row = shownRow(list, 3);
				return icon(row, img) == icon && text(row, count).equals(String.valueOf(shown));
			}
		});
	}

	/**
	 * A guest taps a button of plan 3's row, signs in at the gate it opens, and goes on in the same
	 * list: the tap there changes the server's state, and the list pulled down again shows it.
	 */
	private static void signInAtTheGateThenToggle(int button, int img, int count, int off, int on) {
		guest();
		PersonalHomePageActivity hub = TestSupport.openFeed();
		View pull = hub.findViewById(R.id.plan_recommend_listview);
		ListView list = TestSupport.list(hub, R.id.plan_recommend_listview);
		// A guest's tap must be refused with the not-signed-in toast, which opens the login gate.
		TestSupport.tap(shownRow(list, 3).findViewById(button));
		assertEquals("对不起，你还没有登录，请先登录", ShadowToast.getTextOfLatestToast());
		TestSupport.signInAtTheGate("13800000801", "123456");
		// Reloading makes the row show the signed-in user's state rather than the guest's.
		reload(pull, list);
		View row = shownRow(list, 3);
		assertEquals(off, icon(row, img));
		int before = Integer.parseInt(text(row, count));
		// With before at 5, the tap must show the on icon and 6; the last toggle brings the row
		// back to the off icon and 5.
		toggle(list, button, img, count, on, before + 1);
		// Pulling down again shows that the server kept the change, not only the row view.
		reload(pull, list);
		assertEquals(on, icon(shownRow(list, 3), img));
		assertEquals(String.valueOf(before + 1), text(shownRow(list, 3), count));
		toggle(list, button, img, count, off, before);
	}

	@Test
	public void aGuestSignsInAtTheGateThenCollectsAPlanAndTakesItBack() {
		signInAtTheGateThenToggle(R.id.plan_item_collect_layout, R.id.plan_item_collect, R.id.plan_item_collect_count, R.drawable.plan_collect, R.drawable.plan_collected);
	}

	@Test
	public void aGuestSignsInAtTheGateThenPraisesAPlanAndTakesItBack() {
		signInAtTheGateThenToggle(R.id.plan_item_zan_layout, R.id.plan_item_zan, R.id.plan_item_zan_count, R.drawable.plan_zan, R.drawable.plan_zaned);
	}
}
