/*
 * Reads the shipping address, total and order id from the launching intent and fills the labels
 * directly, or through the background GetAddress fetch when the address or total extra is missing.
 * The fetch needs the user token that onCreate loads from the local user database before anything
 * else. Three buttons lead away, and each one finishes this activity. The order button opens
 * either the order list or one order's detail, depending on whether orderid holds several
 * comma-joined ids. The home and back buttons both open the personal home page with typeid 2.
 */
package com.pridatra.arone_pockethouse.View.Shop;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pridatra.arone_pockethouse.Const.ApplicationConst;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.View.PersonalSpace.PersonalHomePageActivity;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.entity.Order;
import com.pridatra.arone_pockethouse.entity.OrderAddress;
import com.pridatra.arone_pockethouse.entity.User;
import com.pridatra.arone_pockethouse.utils.OrderFuctions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shown after payment. It shows ship name, phone, address and total, taken from the intent extras
 * or, when the address or total extra is missing, from the server's order detail.
 */
public class PaySuccessActivity extends Activity {
	public static final String TAG = "PaySuccessActivity";
	private TextView OrderDetailBtn, GotoFirstBtn, orderdetail_man_text,
			orderdetail_phone_text, orderdetail_address_text, price_text;
	private String usertoken;
	private String orderid;
	private DBUserManager userManager;
	private OrderFuctions orderFuctions;
	/**
	 * onCreate replaces this with the "orderaddress" extra, so it is null when that extra is
	 * absent.
	 */
	private OrderAddress address = new OrderAddress();
	/**
	 * Holds -1 when the "totalprice" extra is missing, and -1 is the value that triggers the
	 * server fetch, so a real total of exactly -1 would also trigger it.
	 */
	private float price;
	/**
	 * Set only inside GetAddress's background work, and read only in onPostExecute after that work
	 * returns true.
	 */
	private Order order;
	private RelativeLayout btn_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_paysuccess);
		ApplicationConst.getInstance().addActivity(this);
		// Must run before GetAddress, which sends this token; it is empty when no user is stored.
		usertoken = GetUserToken();
		orderFuctions = new OrderFuctions();

		Intent i = getIntent();
		address = (OrderAddress) i.getSerializableExtra("orderaddress");
		price = i.getFloatExtra("totalprice", -1);
		orderid = i.getStringExtra("orderid");
		OrderDetailBtn = (TextView) findViewById(R.id.orderdetail_btn1);
		GotoFirstBtn = (TextView) findViewById(R.id.orderdetail_btn2);
		orderdetail_man_text = (TextView) findViewById(R.id.orderdetail_man_text);
		orderdetail_phone_text = (TextView) findViewById(R.id.orderdetail_phone_text);
		orderdetail_address_text = (TextView) findViewById(R.id.orderdetail_address_text);
		btn_back = (RelativeLayout) findViewById(R.id.paysuccess_btn_back);
		price_text = (TextView) findViewById(R.id.price_text);
		Log.i("aaaaaaaaa", "" + address);
		// With both extras present, they are shown and every space is removed from the address.
		// Otherwise the order is fetched and its detail and amount fill the fields.
		if (address != null && price != -1) {

			orderdetail_man_text.setText(address.getShipName());
			orderdetail_phone_text.setText(address.getShipPhone());
			orderdetail_address_text.setText(address.getCaddress()
					.replace(" ", ""));
			price_text.setText(price + "");
		} else {
			GetAddress();
		}

		Log.i(TAG, price + "");

		OrderDetailBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A comma means several orders were paid together, for example "12,13"; that opens
				// the order list on tab 2 instead of a single order's detail, as "12" would.
				if (orderid.contains(",")) {
					Intent i = new Intent();
					i.putExtra("ordertypeid", 2);
					i.setClass(PaySuccessActivity.this,
							MyShopOrderActivity.class);
					startActivity(i);
					finish();
				} else {
					Intent i = new Intent();
					i.putExtra("orderid", orderid);
					i.setClass(PaySuccessActivity.this,
							OrderDetailActivity.class);
					startActivity(i);
					finish();
				}

			}
		});

		GotoFirstBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				// typeid 2 here, while the order list's back path sends 4;
				// PersonalHomePageActivity decides what each value shows.
				i.putExtra("typeid", 2);
				i.setClass(PaySuccessActivity.this,
						PersonalHomePageActivity.class);
				startActivity(i);
				finish();
			}
		});
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.putExtra("typeid", 2);
				i.setClass(PaySuccessActivity.this,
						PersonalHomePageActivity.class);
				startActivity(i);
				finish();
			}
		});

	}

	private void GetAddress() {
		// doInBackground runs off the UI thread and only stores order. onPostExecute runs on the
		// UI thread and is the only place the labels are touched.
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				JSONObject o = orderFuctions
						.GetOrderDetail(usertoken, orderid);
				if (o == null) {
					return false;
				} else {
					Log.i(TAG, "orderid=" + orderid);
					Log.i(TAG, "orderdetail=" + o);
					try {
						int success = o.getInt("success");
						// Returns true only when the response is not null, success is 1 and
						// data.order exists. Any other success value or a JSONException falls
						// through to false, and the user sees the getdata_fail toast.
						if (success == 1) {
							JSONObject d = o.getJSONObject("data");
							String orderstring = d.getJSONObject("order")
									.toString();
							Log.i(TAG, "orderstring=" + orderstring);
							// fastjson maps the order object's JSON text onto the Order entity.
							order = JSON.parseObject(orderstring, Order.class);
							return true;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (!result) {
					Toast.makeText(PaySuccessActivity.this,
							R.string.getdata_fail, Toast.LENGTH_SHORT).show();
				} else {
					orderdetail_man_text.setText(order.getShipName());
					orderdetail_phone_text.setText(order.getShipPhone());
					// Strips every space, the same as the intent path does for the address.
					orderdetail_address_text.setText(order.getAddress().replace(
							" ", ""));
					price_text.setText(order.getAmount() + "");
				}
			}

		}.execute();
	}

	// Returns the stored user's token, or an empty string when no user is stored.
	private String GetUserToken() {
		// Also kept in the userManager field.
		userManager = new DBUserManager(this);
		User user = userManager.getUser();
		if (user != null) {
			return user.getUserToken();
		} else
			return "";
	}
}
