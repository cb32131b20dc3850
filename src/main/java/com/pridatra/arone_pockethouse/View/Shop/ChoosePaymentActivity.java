/*
 * Lets the user choose WeChat or Alipay, pays the orders named in the orderIDS extra, and then
 * opens PaySuccessActivity with the order ids, the total and any address. onCreate reads the
 * extras and shows the total. The confirm button disables itself and starts a PayTask, which calls
 * UserFunctions.PayOrder off the main thread with the stored user token. Back on the main thread,
 * the result re-enables the button and then either shows a failure toast or moves to the success
 * screen and finishes this one.
 */
package com.pridatra.arone_pockethouse.View.Shop;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.Const.ApplicationConst;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.entity.OrderAddress;
import com.pridatra.arone_pockethouse.utils.UserFunctions;

/*
 * 选择支付方式并支付订单(orderIDS为逗号分隔的订单号)，成功后进入PaySuccessActivity
 * */
public class ChoosePaymentActivity extends Activity {
	private ImageButton payment_back;
	private TextView payment_price;
	private RadioGroup payment_channels;
	private Button payment_confirm;
	private String orderIDS;
	private float totalprice;
	private OrderAddress address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_payment);
		ApplicationConst.getInstance().addActivity(this);
		Intent intent = getIntent();
		orderIDS = intent.getStringExtra("orderIDS");
		// The total comes as a Double from the order confirmation and as a String (Order.amount) from the order screens.
		Object price = intent.getExtras().get("totalprice");
		// String.valueOf turns both forms into text that Float can parse: Double 12.5 and String
		// "12.5" both give 12.5f. A missing extra gives 0.
		totalprice = price == null ? 0 : Float.parseFloat(String.valueOf(price));
		address = (OrderAddress) intent.getSerializableExtra("orderaddress");

		payment_back = (ImageButton) findViewById(R.id.payment_back);
		payment_price = (TextView) findViewById(R.id.payment_price);
		payment_channels = (RadioGroup) findViewById(R.id.payment_channels);
		payment_confirm = (Button) findViewById(R.id.payment_confirm);
		payment_price.setText("￥" + totalprice);
		payment_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		payment_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any checked button other than WeChat, and also no choice at all, pays with
				// "alipay".
				String channel = payment_channels.getCheckedRadioButtonId() == R.id.payment_wx ? "wx" : "alipay";
				// The button stays disabled until onPostExecute, so more taps cannot start a
				// second payment while one is running.
				payment_confirm.setEnabled(false);
				new PayTask().execute(channel);
			}
		});
	}

	private class PayTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... channel) {
			String token = new DBUserManager(ChoosePaymentActivity.this).getUserToken();
			JSONObject json = new UserFunctions().PayOrder(token, orderIDS, channel[0]);
			try {
				// A null reply, or success other than 1, counts as unpaid; a reply with no
				// "success" key throws and is also treated as unpaid.
				return json != null && json.getInt("success") == 1;
			} catch (JSONException e) {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean paid) {
			payment_confirm.setEnabled(true);
			if (!paid) {
				Toast.makeText(ChoosePaymentActivity.this, "支付失败，请重试", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent i = new Intent(ChoosePaymentActivity.this, PaySuccessActivity.class);
			i.putExtra("orderid", orderIDS);
			// The total is passed on as a float extra, whatever type it arrived as.
			i.putExtra("totalprice", totalprice);
			if (address != null) {
				i.putExtra("orderaddress", address);
			}
			startActivity(i);
			ApplicationConst.activityList.remove(ChoosePaymentActivity.this);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called; finish alone closes the screen after it leaves the
		// activity list.
		ApplicationConst.activityList.remove(this);
		finish();
	}
}
