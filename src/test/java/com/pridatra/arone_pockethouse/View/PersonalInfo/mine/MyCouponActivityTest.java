/*
 * Checks MyCouponActivity for seed user 1501. The unused, used and expired tab labels must carry
 * their counts, each tab's list must show its coupon values and the coupon-centre button must open
 * a web page. A second test checks that the rules panel shows over the unused tab and hides when
 * another tab is chosen. awaitShown waits on shown, which collects the values from every page the
 * pager holds.
 */
package com.pridatra.arone_pockethouse.View.PersonalInfo.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.TestSupport;
import com.pridatra.arone_pockethouse.View.DIY.DIYInfWebViewActivity;
import com.pridatra.arone_pockethouse.entity.MyCouponChild;
import com.pridatra.arone_pockethouse.utils.pullrefresh.PullToRefreshListView;

/** Seed user 1501 holds two unused coupons (20 and 100 off), one used (50) and one expired (30). */
@RunWith(RobolectricTestRunner.class)
public class MyCouponActivityTest {
	/** The values of the coupons that each tab's list shows, as "20,100|50|" (pages in the pager's order of children). */
	private static String shown(MyCouponActivity a) {
		// Each page's list shares the id coupon_notuse_List, so it is looked up inside its own
		// page rather than in the activity.
		ViewGroup pager = (ViewGroup) a.findViewById(R.id.mycoupon_viewpager);
		String s = "";
		for (int p = 0; p < pager.getChildCount(); p++) {
			ListView list = ((PullToRefreshListView) pager.getChildAt(p).findViewById(R.id.coupon_notuse_List)).getRefreshableView();
			// A bar opens each page and one more closes the string, so every page's values sit
			// between bars; two pages holding 20,100 and 50 give |20,100|50|.
			s += "|";
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				s += (i == 0 ? "" : ",") + ((MyCouponChild) list.getAdapter().getItem(i)).getCouponValue();
			}
		}
		return s + "|";
	}

	private static void awaitShown(final MyCouponActivity a, final String coupons) {
		TestSupport.awaitTicking(new Callable<Boolean>() {
			public Boolean call() {
				// Matching the whole value list between bars pins one page's full list, so 50
				// cannot match inside a list such as 50,80.
				return shown(a).contains("|" + coupons + "|");
			}
		});
	}

	private static String text(MyCouponActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void theThreeTabsCountAndListMyCoupons() {
		TestSupport.signIn("13800001501", "123456");
		final MyCouponActivity a = Robolectric.buildActivity(MyCouponActivity.class, TestSupport.fromMyPage(R.id.coupon_bg)).setup().get();
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				// Only this label is awaited; the used and expired labels are read right after
				// without waiting.
				return text(a, R.id.tv_coupon_notuse).equals("未使用(2)");
			}
		});
		assertEquals("已使用(1)", text(a, R.id.tv_coupon_used));
		assertEquals("已过期(1)", text(a, R.id.tv_coupon_overdue));
		awaitShown(a, "20,100");
		// Tapping a tab shows its page, whose values are then awaited.
		a.findViewById(R.id.coupon_used).performClick();
		awaitShown(a, "50");
		a.findViewById(R.id.coupon_overdue).performClick();
		awaitShown(a, "30");

		a.findViewById(R.id.go_couponcenter).performClick();
		Intent centre = shadowOf(a).getNextStartedActivity();
		assertEquals(DIYInfWebViewActivity.class.getName(), centre.getComponent().getClassName());
		// The coupon centre is opened with flag as the string "5".
		assertEquals("5", centre.getStringExtra("flag"));
	}

	@Test
	public void theRulesShowOverTheUnusedTabUntilAnotherTabIsChosen() {
		TestSupport.signIn("13800001501", "123456");
		final MyCouponActivity a = Robolectric.buildActivity(MyCouponActivity.class, TestSupport.fromMyPage(R.id.coupon_bg)).setup().get();
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the rules view exists, because it is looked up once and then kept.
				return a.findViewById(R.id.coupon_inf_view) != null;
			}
		});
		View rules = a.findViewById(R.id.coupon_inf_view);
		a.findViewById(R.id.coupon_use_rules).performClick();
		// The rules button shows both the rules view and head_bg, and selecting the used tab hides
		// both again.
		assertEquals(View.VISIBLE, rules.getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.head_bg).getVisibility());
		a.findViewById(R.id.coupon_used).performClick();
		assertEquals(View.GONE, rules.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.head_bg).getVisibility());
	}
}
