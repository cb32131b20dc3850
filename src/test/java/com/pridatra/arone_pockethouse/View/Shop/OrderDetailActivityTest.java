/*
 * Robolectric tests that open an order's detail screen with the extras flag 1 and orderid, wait
 * until its goods list has rows, and then check the texts it shows and the intents or toasts its
 * buttons produce. The helpers open, text and confirm carry that sequence for every test. Confirm
 * presses the newest alert dialog, so it has to follow the click that shows one. The receipt tests
 * change the state of orders 9406 and 9407, so each test expects those orders as they were seeded.
 */
package com.pridatra.arone_pockethouse.View.Shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.TestSupport;
import com.pridatra.arone_pockethouse.View.DIY.DIYInfWebViewActivity;
import com.pridatra.arone_pockethouse.View.HX.HXLoginActivity;

/** An order's detail and its buttons (seed user 4's orders 94xx). */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailActivityTest {
	/**
	 * Runs before every test, so each test starts signed in as this user whatever an earlier test
	 * did.
	 */
	@Before
	public void signIn() {
		TestSupport.signIn("13800000004", "654321");
	}

	/** The detail as a tap on an order in the "all" tab opens it, once the order is shown. */
	static OrderDetailActivity open(String orderID) {
		// setup() takes the activity through create, start and resume, but the order data comes
		// later, so the detail is returned only after the wait below.
		final OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent().putExtra("flag", 1).putExtra("orderid", orderID)).setup().get();
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				// A ListView's child count covers only rows that are laid out on screen, so an
				// order with no goods would never pass this wait.
				return ((ListView) detail.findViewById(R.id.orderdetail_goods_listview)).getChildCount() > 0;
			}
		});
		return detail;
	}

	/**
	 * Throws ClassCastException if the id is not a TextView, and NullPointerException if the
	 * screen has no view with that id.
	 */
	static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Robolectric gives null when no dialog has been shown, so calling this without a dialog fails
	 * with a NullPointerException.
	 */
	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void theDetailShowsTheOrderAndReachesTheShop() {
		OrderDetailActivity detail = open("9408");
		assertEquals("交易成功", text(detail, R.id.orderdetail_order_status));
		assertEquals("阿杰", text(detail, R.id.orderdetail_man_text));
		assertEquals("广东省深圳市宝安区新安路8号", text(detail, R.id.orderdetail_address_text));
		assertEquals("栖居家具深圳店", text(detail, R.id.orderdetail_shop_name_text));
		assertEquals("¥209", text(detail, R.id.orderdetail_shop_totalprices));
		assertEquals("运费(小件)", text(detail, R.id.order_detail_express_title));
		assertEquals("简约落地灯", text(detail, R.id.myorder_item_good_name));

		detail.findViewById(R.id.orderdetail_shop_phonecall).performClick();
		// getNextStartedActivity removes the intent from the queue, so the next check sees only
		// the activity started after it.
		Intent dial = shadowOf(detail).getNextStartedActivity();
		// ACTION_DIAL opens the dialer with the shop's number filled in; it does not place the
		// call.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0755-80000001", dial.getDataString());

		detail.findViewById(R.id.orderdetail_shop_contact).performClick();
		Intent chat = shadowOf(detail).getNextStartedActivity();
		assertEquals(HXLoginActivity.class.getName(), chat.getComponent().getClassName());
		// The uid goes to the chat screen as the string "4", not as an int.
		assertEquals("4", chat.getStringExtra("uid"));

		// the shop page opens once the app asked whether the shop is collected
		detail.findViewById(R.id.shop_layout).performClick();
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				// peek leaves the intent in the application's queue, so the getNextStartedActivity
				// below still finds it once the wait ends.
				Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
				return next != null && DIYInfWebViewActivity.class.getName().equals(next.getComponent().getClassName());
			}
		});
		Intent shop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Both flag and iscol arrive as strings, while id is an int; if id were missing, its
		// default of 0 would still fail against the expected 1.
		assertEquals("2", shop.getStringExtra("flag"));
		assertEquals(1, shop.getIntExtra("id", 0));
		assertEquals("false", shop.getStringExtra("iscol"));
	}

	@Test
	public void theReceiptTimeIsExtendedOnceKeepingTheOrder() {
		OrderDetailActivity detail = open("9406");
		// Order 9406 starts with 9 days left, and the two spaces after 剩 are part of the shown
		// text.
		assertTrue(text(detail, R.id.orderdetail_order_status_time).startsWith("剩  9天"));
		assertEquals("延长收货", text(detail, R.id.orderdetail_btn1));
		detail.findViewById(R.id.orderdetail_btn1).performClick();
		confirm();
		TestSupport.awaitToast("延长收货成功");
		// A fresh detail shows 12 days, so one extension adds 3 days (9 to 12). The first detail
		// is then used again for the second try.
		assertTrue(text(open("9406"), R.id.orderdetail_order_status_time).startsWith("剩  12天"));
		// only once an order
		detail.findViewById(R.id.orderdetail_btn1).performClick();
		confirm();
		TestSupport.awaitToast("延长收货失败");
	}

	@Test
	public void confirmingReceiptOpensTheToReviewTab() {
		OrderDetailActivity detail = open("9407");
		assertEquals("确认收货", text(detail, R.id.orderdetail_btn3));
		detail.findViewById(R.id.orderdetail_btn3).performClick();
		confirm();
		TestSupport.awaitToast("确认收货成功");
		// Confirming starts the order list on tab 4 and finishes the detail; isFinishing is true
		// as soon as finish() has been called.
		Intent list = shadowOf(detail).getNextStartedActivity();
		assertEquals(MyShopOrderActivity.class.getName(), list.getComponent().getClassName());
		assertEquals(4, list.getIntExtra("ordertypeid", 0));
		assertTrue(detail.isFinishing());
		// A new detail is opened because the finished one does not show the change; the order now
		// reads 交易成功, like the completed order 9408.
		OrderDetailActivity received = open("9407");
		assertEquals("交易成功", text(received, R.id.orderdetail_order_status));
		// its 评价 button opens the review of the goods still to be reviewed
		TestSupport.tap(received.findViewById(R.id.orderdetail_btn2));
		Intent review = shadowOf(received).getNextStartedActivity();
		assertEquals(MyAssessActivity.class.getName(), review.getComponent().getClassName());
		assertEquals("9407", review.getStringExtra("orderid"));
		// The goods still to review go as a Serializable extra, and only its presence is checked.
		assertNotNull(review.getSerializableExtra("ordergood"));
	}

	@Test
	public void theLogisticsRowOpensTheLogisticsScreen() {
		OrderDetailActivity detail = open("9405");
		detail.findViewById(R.id.orderdetail_logistics_layout).performClick();
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(MyLogisticActivity.class.getName(), next.getComponent().getClassName());
		// There is no assertion after this line, so the step only checks that the logistics screen
		// can be created and resumed from the extras the detail passed. Any exception during setup
		// fails the test.
		Robolectric.buildActivity(MyLogisticActivity.class, next).setup();
	}
}
