/*
 * Creates, edits or deletes a delivery address. isadd comes from the intent: 0 creates one from
 * the address list, 1 edits the serialized shipaddress and 2 creates one from order confirmation.
 * SaveTask sends the request off the UI thread. A successful save either reopens the address list
 * or, for isadd 2, makes the newest stored address the order's address. When haveaddress is false,
 * the default box is forced on and locked.
 */
package com.pridatra.arone_pockethouse.View.PersonalInfo.mine;

import org.json.JSONArray;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.Const.ApplicationConst;
import com.pridatra.arone_pockethouse.View.Shop.MyOrderConfirmActivity;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.entity.ShipAddress;
import com.pridatra.arone_pockethouse.utils.UserFunctions;

/*
 * 新建或修改收货地址：isadd 0 从地址管理新建，1 修改(shipaddress)，2 从确认订单新建；
 * haveaddress 为false时该地址必为默认地址
 * */
public class ChangeAddressActivity extends Activity implements OnClickListener {
	private ImageButton change_address_back;
	private TextView change_address_title;
	private EditText change_address_name, change_address_phone, change_address_detail;
	private CheckBox change_address_default;
	private Button change_address_save, change_address_delete;
	private int isadd;
	private ShipAddress shipaddress;
	private UserFunctions userFunctions = new UserFunctions();
	private String token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changeaddress);
		ApplicationConst.getInstance().addActivity(this);
		token = new DBUserManager(this).getUserToken();
		isadd = getIntent().getIntExtra("isadd", 0);
		// Defaults to true, so the default box stays free unless the caller says there is no
		// address yet.
		boolean haveaddress = getIntent().getBooleanExtra("haveaddress", true);
		if (getIntent().getExtras() != null) {
			// Read only when the intent has extras. The edit, update and delete paths all use its
			// caid.
			shipaddress = (ShipAddress) getIntent().getExtras().getSerializable("shipaddress");
		}

		change_address_back = (ImageButton) findViewById(R.id.change_address_back);
		change_address_title = (TextView) findViewById(R.id.change_address_title);
		change_address_name = (EditText) findViewById(R.id.change_address_name);
		change_address_phone = (EditText) findViewById(R.id.change_address_phone);
		change_address_detail = (EditText) findViewById(R.id.change_address_detail);
		change_address_default = (CheckBox) findViewById(R.id.change_address_default);
		change_address_save = (Button) findViewById(R.id.change_address_save);
		change_address_delete = (Button) findViewById(R.id.change_address_delete);
		change_address_back.setOnClickListener(this);
		change_address_save.setOnClickListener(this);
		change_address_delete.setOnClickListener(this);

		// Edit mode needs both isadd 1 and an address; anything else is treated as a new address
		// and hides delete.
		if (isadd == 1 && shipaddress != null) {
			change_address_title.setText("修改收货地址");
			change_address_name.setText(shipaddress.getShipName());
			change_address_phone.setText(shipaddress.getShipPhone());
			change_address_detail.setText(shipaddress.getCaddress());
			change_address_default.setChecked(shipaddress.getDefau() == 1);
		} else {
			change_address_delete.setVisibility(View.GONE);
		}
		// 第一个(或唯一的)地址必须是默认地址
		if (!haveaddress) {
			// Disabling keeps the box checked, so the saved default flag is "1".
			change_address_default.setChecked(true);
			change_address_default.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_address_back:
			onBackPressed();
			break;
		case R.id.change_address_save:
			String name = change_address_name.getText().toString().trim();
			String phone = change_address_phone.getText().toString().trim();
			String detail = change_address_detail.getText().toString().trim();
			// Every field is checked after trimming, so input made only of spaces is refused
			// before any request.
			if (name.length() == 0 || phone.length() == 0 || detail.length() == 0) {
				Toast.makeText(this, "请填写完整的收货信息", Toast.LENGTH_SHORT).show();
				return;
			}
			// The argument order is name, phone, address, default ("1" or "0"). doInBackground
			// reads them by these positions.
			new SaveTask().execute(name, phone, detail, change_address_default.isChecked() ? "1" : "0");
			break;
		case R.id.change_address_delete:
			// No arguments tells SaveTask to delete.
			new SaveTask().execute();
			break;
		}
	}

	/** No arguments deletes the edited address; otherwise name, phone, address and default are saved. */
	private class SaveTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... a) {
			JSONObject json;
			// The API takes address, phone, name, so a[2], a[1], a[0] reverses the order of the
			// arguments.
			if (a.length == 0) {
				json = userFunctions.DelConAddress(token, shipaddress.getCaid());
			} else if (isadd == 1) {
				json = userFunctions.UpdateShippingAddress(token, shipaddress.getCaid(), a[2], a[1], a[0], Integer.parseInt(a[3]));
			} else {
				json = userFunctions.AddConAddress(token, a[2], a[1], a[0], Integer.parseInt(a[3]));
			}
			try {
				// getInt throws when success is missing, and the outer catch turns that into a
				// failed save.
				if (json == null || json.getInt("success") != 1) {
					return false;
				}
				// Takes the address with the highest caid, and only if it is above the order's
				// current address. For example, stored caids 5, 9 and 7 with current caid 6 end
				// with caid 9; with no current address the first entry is taken and then replaced
				// by any higher one.
				if (isadd == 2) {
					// The new address becomes the order's: it is the stored one with the highest id.
					try {
						JSONArray list = userFunctions.GetShipingAddress(token).getJSONObject("data").getJSONArray("address");
						for (int i = 0; i < list.length(); i++) {
							ShipAddress ship = JSON.parseObject(list.getJSONObject(i).toString(), ShipAddress.class);
							if (MyOrderConfirmActivity.address == null || ship.getCaid() > MyOrderConfirmActivity.address.getCaid()) {
								MyOrderConfirmActivity.address = ship;
							}
						}
					} catch (JSONException e) {
						// The address is stored; the order keeps its current address.
					} catch (NullPointerException e) {
						// The address is stored; the order keeps its current address.
					}
				}
				return true;
			} catch (JSONException e) {
				return false;
			} catch (NullPointerException e) {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean ok) {
			// On failure the screen stays open with its input, so the user can retry.
			if (!ok) {
				Toast.makeText(ChangeAddressActivity.this, "保存失败，请重试", Toast.LENGTH_SHORT).show();
				return;
			}
			// The address list appends what it reads, so it is opened anew to show the change.
			if (isadd != 2 && ManageAddressActivity.instance != null) {
				ManageAddressActivity.instance.finish();
				startActivity(new Intent(ChangeAddressActivity.this, ManageAddressActivity.class));
			}
			// Leaves the screen after the list has been handled, so the user returns to the list
			// or to order confirmation.
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		ApplicationConst.activityList.remove(this);
		finish();
	}
}
