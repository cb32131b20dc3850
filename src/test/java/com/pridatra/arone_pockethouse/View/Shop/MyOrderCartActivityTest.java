/*
 * Exercises MyOrderCartActivity with seed user 1201's cart. The test chooses one item, then a
 * shop, then everything, adds one item, deletes one line and finally all that is left, checking
 * the total and the title's item count after each step. The fields cart and list are set inside
 * the test and read by the helpers, so the helpers work only after those assignments. A second
 * test removes the stored user so loading fails, then checks the toast and the hidden spinner.
 */
package com.pridatra.arone_pockethouse.View.Shop;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.TestSupport;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.utils.pullrefresh.PullToRefreshExpandableListView;

/** The cart of seed user 1201 (lamp 199 x2, bedside table 459 x1, wallpaper 89 x3, in three shops). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class MyOrderCartActivityTest {
	/**
	 * Set by each test before the helpers run; text and confirmAndAwaitTitle read it.
	 */
	private MyOrderCartActivity cart;
	private ExpandableListView list;

	private String text(int id) {
		return ((TextView) cart.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks, then calls awaitTicking with a condition that is true at once, so whatever that
	 * helper does between checks runs before the next assertion.
	 */
	private void click(View view) {
		view.performClick();
		TestSupport.awaitTicking(new Callable<Boolean>() {
			public Boolean call() {
				return true;
			}
		});
	}

	/**
	 * Finds the list row containing rowText and clicks the child view with this id inside it.
	 */
	private void click(String rowText, int id) {
		click(TestSupport.rowWith(list, rowText).findViewById(id));
	}

	/**
	 * Confirms the latest dialog, then waits for the title to show the count reloaded from the
	 * server.
	 */
	private void confirmAndAwaitTitle(final String title) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.awaitTicking(new Callable<Boolean>() {
			public Boolean call() {
				return text(R.id.cart_title).equals(title);
			}
		});
	}

	@Test
	public void choosingChangingAndDeletingShowInTheTotalsAndComeBackFromTheServer() {
		TestSupport.signInAndDropTheHub("13800001201", "123456");
		cart = Robolectric.buildActivity(MyOrderCartActivity.class).setup().get();
		list = ((PullToRefreshExpandableListView) cart.findViewById(R.id.groupCartList)).getRefreshableView();
		TestSupport.awaitTicking(new Callable<Boolean>() {
			public Boolean call() {
				// The title counts quantities, not lines: 2 lamps + 1 table + 3 wallpaper rolls =
				// 6.
				return text(R.id.cart_title).equals("购物车(6)");
			}
		});
		click("简约落地灯", R.id.goods_choose_btn);
		// Two lamps at 199 give 398.
		assertEquals("¥ 398.00", text(R.id.cart_total_price));
		click("木言生活馆", R.id.shop_choose_btn);
		// Choosing the shop adds its 459 table: 398 + 459 = 857.
		assertEquals("¥ 857.00", text(R.id.cart_total_price));
		click(cart.findViewById(R.id.cart_select_btn));
		// Choosing all adds 3 × 89 = 267 of wallpaper: 857 + 267 = 1124.
		assertEquals("¥ 1124.00", text(R.id.cart_total_price));

		// editing: one lamp more (sent to the server), the wallpaper deleted; the reload shows both
		click(cart.findViewById(R.id.cart_top_btn));
		click("暖光LED，高1.6米", R.id.goods_num_plus);
		// A third lamp adds 199 (1124 + 199 = 1323) and raises the count to 7.
		assertEquals("¥ 1323.00", text(R.id.cart_total_price));
		assertEquals("购物车(7)", text(R.id.cart_title));
		click("无纺布，每卷5.3平方米", R.id.goods_delete);
		// Deleting the three wallpaper rolls leaves 7 − 3 = 4.
		confirmAndAwaitTitle("购物车(4)");

		// all that is left, chosen and deleted at once
		click(cart.findViewById(R.id.cart_select_btn));
		// What is left: 3 × 199 + 459 = 597 + 459 = 1056.
		assertEquals("¥ 1056.00", text(R.id.cart_total_price));
		click(cart.findViewById(R.id.cart_top_btn));
		click(cart.findViewById(R.id.cart_delete_btn));
		confirmAndAwaitTitle("购物车(0)");
		// Once the cart is empty, the empty-cart view is shown.
		assertEquals(View.VISIBLE, cart.findViewById(R.id.shopping_cart_none).getVisibility());
	}

	@Test
	public void aCartTheServerRefusesEndsTheSpinnerAndSaysSo() {
		// With no stored user, the cart request fails.
		new DBUserManager(RuntimeEnvironment.getApplication()).DeleteUser();
		cart = Robolectric.buildActivity(MyOrderCartActivity.class).setup().get();
		TestSupport.awaitTicking(new Callable<Boolean>() {
			public Boolean call() {
				return "获取数据失败".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The spinner must be hidden on failure as well, not only after a successful load.
		assertEquals(View.GONE, cart.findViewById(R.id.cart_loading_pb).getVisibility());
	}
}
