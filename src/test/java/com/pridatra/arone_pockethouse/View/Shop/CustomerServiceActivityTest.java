/*
 * Signs in seed user 4 before each test, then opens after-sale service the way the order detail
 * does. The helper open builds OrderDetailActivity through OrderDetailActivityTest.open, taps the
 * first goods row's second button, and builds CustomerServiceActivity from the intent that
 * started. The refund test rejects two out-of-range amounts before sending a valid one; the return
 * test first attaches a picture. Both finish in awaitDone, which checks the success toast, the
 * jump to MyShopOrderActivity and the new status read from a freshly opened detail.
 */
package com.pridatra.arone_pockethouse.View.Shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.TestSupport;
import com.pridatra.arone_pockethouse.utils.Bimp;

/** Asking for a refund (order waiting to send, 9411) or a return (received order, 9410) from the order's detail. */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceActivityTest {
	@Before
	public void signIn() {
		TestSupport.signIn("13800000004", "654321");
	}

	/** The after-sale screen as the detail's item button opens it. */
	private static CustomerServiceActivity open(String orderID, String button) {
		OrderDetailActivity detail = OrderDetailActivityTest.open(orderID);
		TextView ask = (TextView) ((ListView) detail.findViewById(R.id.orderdetail_goods_listview)).getChildAt(0).findViewById(R.id.myorder_item_good_btn2);
		// The label depends on the order's state (申请退款 for the order waiting to be sent, 申请售后 for
		// the received one), so checking it confirms the right order was opened.
		assertEquals(button, ask.getText().toString());
		ask.performClick();
		// The service screen is built from the intent the detail's button started, so it gets that
		// order's extras.
		return Robolectric.buildActivity(CustomerServiceActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
	}

	private static void submit(CustomerServiceActivity service, String amount) {
		((EditText) service.findViewById(R.id.money_amount)).setText(amount);
		service.findViewById(R.id.submit_request).performClick();
	}

	private static void awaitDone(CustomerServiceActivity service, String orderID) {
		TestSupport.awaitToast("退款成功，请耐心等待");
		Intent list = shadowOf(service).getNextStartedActivity();
		assertEquals(MyShopOrderActivity.class.getName(), list.getComponent().getClassName());
		// The default of 0 makes a missing ordertypeid extra fail instead of matching.
		assertEquals(6, list.getIntExtra("ordertypeid", 0));
		assertEquals("退货申请中", OrderDetailActivityTest.text(OrderDetailActivityTest.open(orderID), R.id.orderdetail_order_status));
	}

	@Test
	public void aRefundMustBeAboveZeroAndAtMostThePrice() {
		CustomerServiceActivity service = open("9411", "申请退款");
		// The amount field starts with the item's price, 89.0.
		assertEquals("89.0", ((TextView) service.findViewById(R.id.money_amount)).getText().toString());
		service.findViewById(R.id.down_reason).performClick();
		// Picks item 1 of the reason dialog; its text is copied into return_money_reason.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("购买的商品有瑕疵", ((TextView) service.findViewById(R.id.return_money_reason)).getText().toString());
		((EditText) service.findViewById(R.id.info_of_service)).setText("表面有划痕");
		// 89.5 is above the 89.0 price and 0 is not above zero; both get the same toast. Resetting
		// first ensures the toast checked comes from this submit.
		for (String wrong : new String[] { "89.5", "0" }) {
			ShadowToast.reset();
			submit(service, wrong);
			assertEquals("金额必须大于0且小于商品总价", ShadowToast.getTextOfLatestToast());
		}
		// 50 lies between 0 and 89.0, so the request goes through.
		submit(service, "50");
		awaitDone(service, "9411");
	}

	@Test
	public void aReturnSendsItsPhoto() throws Exception {
		final CustomerServiceActivity service = open("9410", "申请售后");
		// the grid's last cell adds a picture
		((GridView) service.findViewById(R.id.server_take_photo)).performItemClick(null, 0, 0);
		TestSupport.pickPicture(service);
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				// Bimp.listbitmap is static and is filled once the picture has been handled. The
				// URL prefix checked next shows the stored path is the uploaded copy, not a local
				// file.
				return Bimp.listbitmap.size() == 1;
			}
		});
		assertTrue(Bimp.picturepath.get(0).startsWith("http://images.example/upload_new_"));
		((EditText) service.findViewById(R.id.info_of_service)).setText("不想要了");
		// 699 is accepted for the received order.
		submit(service, "699");
		awaitDone(service, "9410");
	}
}
