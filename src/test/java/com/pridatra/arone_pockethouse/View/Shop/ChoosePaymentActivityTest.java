/*
 * Drives ChoosePaymentActivity twice for seed user 1205's unpaid order 91205. First nothing
 * listens where the charge is requested, so payment fails. Then the test starts its own HttpServer
 * on port 8077, at the host named by the system property server.address; it records the request
 * body and answers "paid". After each attempt the order's status is read back from the server: it
 * stays 1 after the failure and becomes 2 after the paid charge. The test then follows
 * PaySuccessActivity and its first button to OrderDetailActivity.
 */
package com.pridatra.arone_pockethouse.View.Shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import android.content.Intent;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.TestSupport;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.utils.OrderFuctions;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/** Seed user 1205 pays the unpaid order 91205 (a rug, 699 + express 20). */
@RunWith(RobolectricTestRunner.class)
public class ChoosePaymentActivityTest {
	/**
	 * Reads data.order.status from the order detail JSON fetched with this token. A missing key
	 * throws JSONException, which fails the test.
	 */
	private static int status(String token) throws Exception {
		return new OrderFuctions().GetOrderDetail(token, "91205").getJSONObject("data").getJSONObject("order").getInt("status");
	}

	@Test
	public void noProviderNoPaymentThenAPaidChargeMovesTheOrderOn() throws Exception {
		TestSupport.signInAndDropTheHub("13800001205", "123456");
		String token = new DBUserManager(RuntimeEnvironment.getApplication()).getUserToken();
		// as the order confirmation opens it
		final ChoosePaymentActivity pay = Robolectric.buildActivity(ChoosePaymentActivity.class,
				new Intent().putExtra("orderIDS", "91205").putExtra("totalprice", Double.valueOf(719))).setup().get();
		// The extra is a Double, so 719 is shown with its trailing ".0".
		assertEquals("￥719.0", ((TextView) pay.findViewById(R.id.payment_price)).getText().toString());

		// nothing listens where the server asks for the charge: the order stays unpaid
		pay.findViewById(R.id.payment_confirm).performClick();
		TestSupport.awaitToast("支付失败，请重试");
		// Status 1 is unpaid; the failed attempt must leave it unchanged.
		assertEquals(1, status(token));

		// a payment provider of the test's own, answering "paid"
		final StringBuilder charge = new StringBuilder();
		// The backlog of 0 leaves the queue length to the system default.
		HttpServer provider = HttpServer.create(new InetSocketAddress(System.getProperty("server.address"), 8077), 0);
		provider.createContext("/charge", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				// The raw request body is collected as UTF-8 so the exact form string can be
				// compared at the end.
				charge.append(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				byte[] paid = "paid".getBytes(StandardCharsets.UTF_8);
				// The declared length matches the bytes written. Try-with-resources closes the
				// body, which completes the exchange.
				ex.sendResponseHeaders(200, paid.length);
				try (OutputStream out = ex.getResponseBody()) {
					out.write(paid);
				}
			}
		});
		provider.start();
		// The server is stopped in finally even if the wait times out, so port 8077 is released
		// for later runs.
		try {
			((android.widget.RadioButton) pay.findViewById(R.id.payment_wx)).setChecked(true);
			pay.findViewById(R.id.payment_confirm).performClick();
			TestSupport.await(new Callable<Boolean>() {
				public Boolean call() {
					return pay.isFinishing();
				}
			});
		} finally {
			provider.stop(0);
		}
		// The body carries the order ids, the amount as a double (719.0, not 719) and the chosen
		// channel, form-encoded in this order.
		assertEquals("orderIDS=91205&amount=719.0&channel=wx", charge.toString());
		assertEquals(2, status(token));

		Intent next = shadowOf(pay).getNextStartedActivity();
		assertEquals(PaySuccessActivity.class.getName(), next.getComponent().getClassName());
		final PaySuccessActivity done = Robolectric.buildActivity(PaySuccessActivity.class, next).setup().get();
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) done.findViewById(R.id.orderdetail_man_text)).getText().toString().equals("付款买家");
			}
		});
		assertEquals("13800001205", ((TextView) done.findViewById(R.id.orderdetail_phone_text)).getText().toString());
		assertEquals("上海市徐汇区漕溪北路9号", ((TextView) done.findViewById(R.id.orderdetail_address_text)).getText().toString());
		// Here the price is shown without a decimal part, unlike the "￥719.0" on the payment
		// screen.
		assertEquals("719", ((TextView) done.findViewById(R.id.price_text)).getText().toString());
		done.findViewById(R.id.orderdetail_btn1).performClick();
		Intent detail = shadowOf(done).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("91205", detail.getStringExtra("orderid"));
		// The success screen both opens the order detail for 91205 and finishes itself.
		assertTrue(done.isFinishing());
	}
}
