/*
 * Follows seed user 1202 from the cart through MyOrderConfirmActivity to an order waiting for
 * payment. The user has no address, so the first confirm raises a dialog whose positive button
 * opens ChangeAddressActivity. After the form saves, the confirm screen is paused and resumed
 * through its ActivityController and then shows the new consignee. The test switches the big
 * item's delivery to home delivery, leaves a message, opens the coupon list and confirms again. It
 * then reads the created order from the server using the orderIDS extra handed to
 * ChoosePaymentActivity.
 */
package com.pridatra.arone_pockethouse.View.Shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.TestSupport;
import com.pridatra.arone_pockethouse.View.PersonalInfo.mine.ChangeAddressActivity;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.utils.OrderFuctions;

/**
 * Seed user 1202, with no address, checks out a shop's table set (1599, big, express 80) and
 * bedside table (459, small, express 30) holding shop coupons 2 (50 off from 500) and 5 (another shop's).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class MyOrderConfirmActivityTest {
	/**
	 * Calls awaitTicking with a condition that is already true, giving that helper one pass before
	 * the next step.
	 */
	private static void settle() {
		TestSupport.awaitTicking(new Callable<Boolean>() {
			public Boolean call() {
				return true;
			}
		});
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	@Test
	public void anOrderNeedsAnAddressThenGoesWithDeliveryMessageAndCouponToPayment() throws Exception {
		TestSupport.signInAndDropTheHub("13800001202", "123456");
		// Clears the static address so a value left by ChooseAddressActivityTest in the same
		// process cannot skip the no-address path.
		MyOrderConfirmActivity.address = null;
		final MyOrderCartActivity cart = Robolectric.buildActivity(MyOrderCartActivity.class).setup().get();
		TestSupport.awaitTicking(new Callable<Boolean>() {
			public Boolean call() {
				return text(cart.findViewById(R.id.cart_title)).equals("购物车(2)");
			}
		});
		cart.findViewById(R.id.cart_select_btn).performClick();
		// Lets choosing all take effect before the checkout button is pressed.
		settle();
		cart.findViewById(R.id.cart_count).performClick();
		// The controller is kept, not just the activity, so the screen can be paused and resumed
		// after the address form closes.
		ActivityController<MyOrderConfirmActivity> controller = Robolectric.buildActivity(MyOrderConfirmActivity.class,
				shadowOf(cart).getNextStartedActivity()).setup();
		final MyOrderConfirmActivity confirm = controller.get();
		final ExpandableListView list = (ExpandableListView) confirm.findViewById(R.id.order_confirm_list);
		TestSupport.awaitTicking(new Callable<Boolean>() {
			public Boolean call() {
				return text(confirm.findViewById(R.id.order_confirm_total_price)).length() > 0;
			}
		});
		// goods 2058 + express 110 - the recommended coupon 50
		assertEquals("¥ 2118.00", text(confirm.findViewById(R.id.order_confirm_total_price)));

		// without an address the order is refused and the address form offered
		confirm.findViewById(R.id.order_confirm).performClick();
		assertEquals("您尚未填写收货地址，是否前往填写收货地址？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		final ChangeAddressActivity form = Robolectric.buildActivity(ChangeAddressActivity.class, shadowOf(confirm).getNextStartedActivity()).setup().get();
		CheckBox asDefault = (CheckBox) form.findViewById(R.id.change_address_default);
		// For a user with no address, the first address is forced to be the default: the box is
		// checked and cannot be unchecked.
		assertTrue(asDefault.isChecked());
		assertFalse(asDefault.isEnabled());
		((EditText) form.findViewById(R.id.change_address_name)).setText("结算买家");
		((EditText) form.findViewById(R.id.change_address_phone)).setText("13800001202");
		((EditText) form.findViewById(R.id.change_address_detail)).setText("广东省深圳市南山区后海大道6号");
		form.findViewById(R.id.change_address_save).performClick();
		TestSupport.awaitTicking(new Callable<Boolean>() {
			public Boolean call() {
				return form.isFinishing();
			}
		});
		// The new address appears on the confirm screen only after this pause and resume, as the
		// wait below checks.
		controller.pause().resume();
		TestSupport.awaitTicking(new Callable<Boolean>() {
			public Boolean call() {
				return text(confirm.findViewById(R.id.order_confirm_address_name)).equals("收货人:结算买家");
			}
		});

		// delivery to the door for the big item, and a message to the seller
		View summary = TestSupport.rowWith(list, "共2件商品");
		// The big item starts with 物流点自提 before the popup changes it.
		assertEquals("物流点自提", text(summary.findViewById(R.id.goods_carry_style)));
		summary.findViewById(R.id.goods_carry_style_bg).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		settle();
		// the choice is laid out anew before it is confirmed
		TestSupport.tap(TestSupport.rowWith((GridView) popup.findViewById(R.id.popup_express_grid), "送货到家"));
		TestSupport.tap(popup.findViewById(R.id.diy_pop_layout_top_confirm));
		settle();
		// The row is looked up again after the popup closes; the summary view fetched earlier may
		// no longer be the one shown.
		summary = TestSupport.rowWith(list, "共2件商品");
		assertEquals("送货到家", text(summary.findViewById(R.id.goods_carry_style)));
		((EditText) summary.findViewById(R.id.goods_leave_message)).setText("请周末送货");

		// the coupons row shows the deduction and lists the recommended coupon first, then the other
		TestSupport.tap(TestSupport.rowWith(list, "已抵用¥50.00").findViewById(R.id.goods_use_coupons));
		CouponsUseActivity coupons = Robolectric.buildActivity(CouponsUseActivity.class, shadowOf(confirm).getNextStartedActivity()).setup().get();
		ListView couponList = (ListView) coupons.findViewById(R.id.coupons_use_list);
		// Both coupons are listed, including the other shop's.
		assertEquals(2, couponList.getAdapter().getCount());
		settle();
		// The first row is coupon 2, the one already applied.
		assertEquals("满500减50", text(couponList.getChildAt(0).findViewById(R.id.coupon_condition_tv)));

		confirm.findViewById(R.id.order_confirm).performClick();
		// peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
		// returns it.
		TestSupport.awaitTicking(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(confirm).peekNextStartedActivity() != null;
			}
		});
		Intent pay = shadowOf(confirm).getNextStartedActivity();
		assertEquals(ChoosePaymentActivity.class.getName(), pay.getComponent().getClassName());
		String token = new DBUserManager(RuntimeEnvironment.getApplication()).getUserToken();
		// The order is fetched from the server by the ids passed to the payment screen, so the
		// checks below test what was actually stored.
		JSONObject order = new OrderFuctions().GetOrderDetail(token, pay.getStringExtra("orderIDS")).getJSONObject("data").getJSONObject("order");
		assertEquals(1, order.getInt("status"));
		// The stored amount matches the total shown, with the coupon deducted.
		assertEquals(2118.0, order.getDouble("amount"), 0.001);
		assertEquals("请周末送货", order.getString("note"));
		assertEquals(3, order.getInt("bigdelivery")); // home delivery
		assertEquals("广东省深圳市南山区后海大道6号", order.getString("address"));
	}
}
