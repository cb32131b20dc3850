/*
 * Lists the logged-in user's shipping addresses. onCreate reads the token and then calls
 * getAddress, which fetches the addresses on a worker thread, maps each one to a ShipAddress and
 * posts the batch to the handler. The handler appends the batch to shipaddress, the list the
 * adapter shows. The add row and each list item open ChangeAddressActivity, passing "isadd" as 0
 * or 1; an item also passes the chosen ShipAddress. The activity registers itself with
 * ApplicationConst and stores itself in the static instance field.
 */
package com.pridatra.arone_pockethouse.View.PersonalInfo.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.pridatra.arone_pockethouse.Const.ApplicationConst;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.adapter.ManageAddressAdapter;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.entity.ShipAddress;
import com.pridatra.arone_pockethouse.utils.UserFunctions;
import com.umeng.socialize.utils.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地址
 */
public class ManageAddressActivity extends Activity {
	/**
	 * Message code for a parsed address list, which the handler appends to the shown list.
	 */
	public static final int ADDRESS_SUCCESS = 100;
	private ListView addressListView;
	private Button backbutton;
	private ManageAddressAdapter addressadapter;
	private List<ShipAddress> shipaddress;
	private LinearLayout addaddress;
	private int[] inf = { 1, 0, 0 };
	private DBUserManager dbuser;
	private UserFunctions userFun;
	private String token;
	/**
	 * Raw address array from the last successful response, written on the worker thread.
	 */
	private JSONArray address;
	/**
	 * Set to the most recently created activity in onCreate.
	 */
	public static ManageAddressActivity instance = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_manageaddress);
		ApplicationConst.getInstance().addActivity(this);
		shipaddress=new ArrayList<ShipAddress>();
		instance = this;
		addressListView = (ListView) findViewById(R.id.address_listview);
		backbutton = (Button) findViewById(R.id.manageaddress_back);
		addaddress = (LinearLayout) findViewById(R.id.add_address);
		// The adapter shares shipaddress, so the handler's in-place additions appear after
		// notifyDataSetChanged.
		addressadapter = new ManageAddressAdapter(getApplicationContext(),
				shipaddress);
		addressListView.setAdapter(addressadapter);
		userFun = new UserFunctions();
		backbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});

		addaddress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent g = new Intent();
				// "haveaddress" is set to false only when no addresses are listed; otherwise the
				// extra is left out.
				if (shipaddress.size() == 0) {
					g.putExtra("haveaddress", false);
				}
				g.putExtra("isadd", 0);
				g.setClass(ManageAddressActivity.this.getApplicationContext(),
						ChangeAddressActivity.class);
				startActivity(g);
			}
		});
		addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent g = new Intent();
				// On edit, "haveaddress" is false when exactly one address exists.
				if (shipaddress.size() == 1) {
					g.putExtra("haveaddress", false);
				}
				g.putExtra("isadd", 1);
				g.setClass(ManageAddressActivity.this.getApplicationContext(),
						ChangeAddressActivity.class);
				Bundle b=new Bundle();
				// Passes the tapped address object in the bundle under "shipaddress".
				b.putSerializable("shipaddress", (Serializable) shipaddress.get(position));
				g.putExtras(b);
				startActivity(g);
			}
		});
		// The token must be read first, because the thread started by getAddress sends it with the
		// request.
		getUserToken();
		getAddress();

	}

	private void getUserToken() {
		dbuser = new DBUserManager(this);
		token = dbuser.getUserToken();
	}

	public void getAddress() {
		new Thread(new Runnable() {
			int success;

			@Override
			public void run() {
				// A null response or a success value other than 1 sends no message, so the list
				// stays as it was.
				JSONObject json = userFun.GetShipingAddress(token);
				Log.i("aaaaaaaaaa", "" + json);
				try {
					if (json != null) {
						success = json.getInt("success");
						if (success == 1) {
							JSONObject data = json.getJSONObject("data");
							address = data.getJSONArray("address");
							List<ShipAddress> parsed = new ArrayList<ShipAddress>();
							for (int i = 0; i < address.length(); i++) {
								if (address.getJSONObject(i).getInt("defau") == 1) {
									int id = address.getJSONObject(i).getInt(
											"caid");
									Log.i("aaaaaaaaa", "" + id);
								}
								// Every entry is mapped to a ShipAddress by fastjson, the default
								// one included.
								ShipAddress ship = JSON.parseObject(address.getJSONObject(i)
										.toString(), ShipAddress.class);
								parsed.add(ship);
							}
							// The whole parsed batch goes to the main thread in a single message.
							handler.obtainMessage(ADDRESS_SUCCESS, parsed).sendToTarget();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}).start();

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ADDRESS_SUCCESS:
				// Appends without clearing, so the list grows by each delivered batch.
				shipaddress.addAll((List<ShipAddress>) msg.obj);
				addressadapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	};
}
