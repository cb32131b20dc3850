/*
 * Tests MyShopOrderActivity for seed user 4: the all-orders list, the five state tabs and three
 * row actions (cancelling with a reason, deleting a closed order, reminding the seller to ship).
 * The screen is built in @Before after signing in, with no extras. The helper await polls until a
 * tab's list exists and holds a given order; row scrolls that order into view and returns its
 * laid-out child; tab combines both and checks every loaded order's status. Results are checked
 * through the list adapters, toasts and a freshly opened OrderDetailActivity.
 */
package com.pridatra.arone_pockethouse.View.Shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.TestSupport;
import com.pridatra.arone_pockethouse.entity.Order;

/** The order list's six tabs and the actions on a row (seed user 4's orders 94xx). */
@RunWith(RobolectricTestRunner.class)
public class MyShopOrderActivityTest {
	/**
	 * Rebuilt before every test, so tab clicks and removals from one test do not carry into the
	 * next.
	 */
	private MyShopOrderActivity screen;

	@Before
	public void openAsUser4() {
		TestSupport.signIn("13800000004", "654321");
		// the Me tab's order_bg opens the list with no extras
		screen = Robolectric.buildActivity(MyShopOrderActivity.class).setup().get();
	}

	/** Waits until the tab's list (its fragment refreshes 500 ms after it is made) shows this order; its position. */
	private int await(final int listId, final String orderID) {
		TestSupport.awaitTicking(new Callable<Boolean>() {
			public Boolean call() {
				// The view is checked for null before TestSupport.list is called, so the list is
				// not looked up before it exists.
				return screen.findViewById(listId) != null && position(TestSupport.list(screen, listId), orderID) >= 0;
			}
		});
		// The position is read again once the wait has succeeded.
		return position(TestSupport.list(screen, listId), orderID);
	}

	/**
	 * Scans the adapter's Order items and returns the index of the first whose id equals orderID,
	 * or -1 when absent. The tests use -1 to show an order has been removed.
	 */
	private static int position(ListView list, String orderID) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((Order) list.getAdapter().getItem(i)).getOrderID().equals(orderID)) return i;
		}
		return -1;
	}

	/** The row on screen for the order at this position (the list scrolls to it). */
	private View row(int listId, final int position) {
		final ListView list = TestSupport.list(screen, listId);
		list.setSelection(position);
		TestSupport.awaitTicking(new Callable<Boolean>() {
			public Boolean call() {
				// Child indexes count from the first visible row, so the position is offset by
				// getFirstVisiblePosition. The child stays null until the scrolled layout has
				// happened.
				return list.getChildAt(position - list.getFirstVisiblePosition()) != null;
			}
		});
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private void tab(int tabId, int listId, String orderID, String info, Integer... states) {
		screen.findViewById(tabId).performClick();
		int at = await(listId, orderID);
		// The status label is checked on the row of the given order.
		assertEquals(info, ((TextView) row(listId, at).findViewById(R.id.myorder_item_orderinfo)).getText().toString());
		ListView list = TestSupport.list(screen, listId);
		List<Integer> allowed = Arrays.asList(states);
		// Checks every loaded order, not just the awaited one, against the allowed statuses; for
		// example, the return tab accepts 5, 6 and 7.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			assertTrue(allowed.contains(((Order) list.getAdapter().getItem(i)).getStatus()));
		}
	}

	@Test
	public void eachTabListsTheOrdersOfItsState() {
		await(R.id.myorder_all_listview, "9401");
		// six a page: user 4 has more orders than that
		assertEquals(6, TestSupport.list(screen, R.id.myorder_all_listview).getAdapter().getCount());
		// Each tab maps to one status: waitpay 1, waitsend 2, waitreceive 3, waitevaluate 4; the
		// return tab alone accepts three statuses.
		tab(R.id.myorder_waitpay, R.id.myorder_waitpay_listview, "9401", "待付款", 1);
		tab(R.id.myorder_waitsend, R.id.myorder_waitsend_listview, "9404", "待发货", 2);
		tab(R.id.myorder_waitreceiver, R.id.myorder_waitreceive_listview, "9405", "待收货", 3);
		tab(R.id.myorder_waitevaluate, R.id.myorder_waitvaluate_listview, "9408", "待评价", 4);
		tab(R.id.myorder_returngoods, R.id.myorder_returngoods_listview, "9412", "待退货申请", 5, 6, 7);
	}

	@Test
	public void cancellingAnUnpaidOrderSendsTheChosenReason() {
		screen.findViewById(R.id.myorder_waitpay).performClick();
		int at = await(R.id.myorder_waitpay_listview, "9402");
		row(R.id.myorder_waitpay_listview, at).findViewById(R.id.myorder_item_btn2).performClick();
		AlertDialog reasons = ShadowAlertDialog.getLatestAlertDialog();
		// Picks item 2 of the reason list; the detail checked below shows that reason, 卖家缺货.
		shadowOf(reasons).clickOnItem(2);
		reasons.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.awaitToast("取消订单成功");
		// After the success toast, the cancelled order must be gone from the waitpay list.
		assertEquals(-1, position(TestSupport.list(screen, R.id.myorder_waitpay_listview), "9402"));
		// the closed order now shows the reason picked
		OrderDetailActivity detail = OrderDetailActivityTest.open("9402");
		assertEquals("交易关闭", OrderDetailActivityTest.text(detail, R.id.orderdetail_order_status));
		assertEquals("卖家缺货", OrderDetailActivityTest.text(detail, R.id.orderdetail_order_status_time));
	}

	@Test
	public void deletingAClosedOrderRemovesItForGood() {
		int at = await(R.id.myorder_all_listview, "9403");
		row(R.id.myorder_all_listview, at).findViewById(R.id.myorder_item_btn1).performClick();
		// Confirms the delete dialog opened by the row's first button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.awaitToast("删除订单成功");
		assertEquals(-1, position(TestSupport.list(screen, R.id.myorder_all_listview), "9403"));
		// Opening the deleted order's detail from scratch fails with the data toast, which shows
		// it is gone from the server and not only from the list.
		Robolectric.buildActivity(OrderDetailActivity.class, new Intent().putExtra("orderid", "9403").putExtra("flag", 1)).setup();
		TestSupport.awaitToast("获取数据失败");
	}

	@Test
	public void remindingTheSellerToShip() {
		screen.findViewById(R.id.myorder_waitsend).performClick();
		int at = await(R.id.myorder_waitsend_listview, "9404");
		// On an order waiting to be sent, the first button is the remind-to-ship button.
		TextView remind = (TextView) row(R.id.myorder_waitsend_listview, at).findViewById(R.id.myorder_item_btn1);
		assertEquals("提醒发货", remind.getText().toString());
		remind.performClick();
		TestSupport.awaitToast("提醒发货成功");
	}
}
