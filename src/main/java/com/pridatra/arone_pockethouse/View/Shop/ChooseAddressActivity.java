/*
 * Lists the user's shipping addresses and lets the user pick one, which is stored in
 * MyOrderConfirmActivity.address before this screen closes. getAddress fetches on a background
 * thread using the token read from DBUserManager and posts the parsed list to handler as
 * ADDRESS_SUCCESS. The handler replaces the contents of shipaddress, the same list the adapter
 * holds, on the UI thread. flag makes the first onResume skip fetching because onCreate already
 * started a fetch; later resumes, such as returning from ManageAddressActivity, fetch again.
 */
package com.pridatra.arone_pockethouse.View.Shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.pridatra.arone_pockethouse.Const.ApplicationConst;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.View.PersonalInfo.mine.ManageAddressActivity;
import com.pridatra.arone_pockethouse.adapter.ChooseAddressAdapter;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.entity.ShipAddress;
import com.pridatra.arone_pockethouse.utils.UserFunctions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseAddressActivity extends Activity {

	private Button chooseaddress_back;
	private ListView chooseaddress_listview;
	private Button manage_address;
	private ChooseAddressAdapter chooseaddress;
	private DBUserManager dbuser;
	private UserFunctions userFun;
	private String token;
	private List<ShipAddress> shipaddress;
	private JSONArray address;
	private int[] inf ={0, 1, 0};
	/**
	 * Set to 1 in onCreate and cleared by the first onResume.
	 */
	private int flag = 0;
	
	public static final int ADDRESS_SUCCESS = 100;
	/**
	 * Created during construction on the main thread, so handleMessage runs there. The list is
	 * cleared and refilled in place so the adapter's reference stays valid before it is notified.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case ADDRESS_SUCCESS:
					shipaddress.clear();
					shipaddress.addAll((List<ShipAddress>) msg.obj);
					chooseaddress.notifyDataSetChanged();
					break;
				default:
					break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chooseaddress);
		ApplicationConst.getInstance().addActivity(this);
		flag = 1;
		userFun = new UserFunctions();
		shipaddress = new ArrayList<ShipAddress>();
		
		chooseaddress_back = (Button)findViewById(R.id.chooseaddress_back);
		manage_address = (Button)findViewById(R.id.manage_address);
		chooseaddress_listview = (ListView)findViewById(R.id.chooseaddress_listview);
		
		chooseaddress = new ChooseAddressAdapter(getApplicationContext(), shipaddress);
		chooseaddress_listview.setAdapter(chooseaddress);
		
		chooseaddress_back.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		manage_address.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), ManageAddressActivity.class);
				startActivity(intent);
			}
			
		});
		
		chooseaddress_listview.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// falg holds the row currently highlighted by the adapter; the adapter is redrawn
				// only when a different row is tapped.
				int falg = chooseaddress.choose;
				if (falg != arg2) {
					chooseaddress.choose = arg2;
					chooseaddress.notifyDataSetChanged();
				}
				// The tapped address goes out through a static field, and the screen then closes.
				MyOrderConfirmActivity.address = shipaddress.get(arg2);
				finish();
			}
			
		});
		
		// The token must be loaded first because the fetch thread reads the token field.
		getUserToken();
		getAddress();
	}
	
	private void getUserToken(){
		dbuser = new DBUserManager(this);
		token = dbuser.getUserToken();
	}
	
	/**
	 * Only a non-null response with "success" equal to 1 posts a message. Any other response, or a
	 * JSONException, leaves the list unchanged.
	 */
	public void getAddress(){
		new Thread(new Runnable(){
			int success;
			@Override
			public void run() {
				JSONObject json = userFun.GetShipingAddress(token);
				try {
					if(json != null){
						success = json.getInt("success");
						if(success == 1){
							JSONObject data = json.getJSONObject("data");
							address = data.getJSONArray("address");
							// The fetched entries replace the list on the UI thread, so repeated
							// fetches on resume do not duplicate entries.
							List<ShipAddress> fetched = new ArrayList<ShipAddress>();
							for(int i = 0; i < address.length(); i ++){
								// Each array element is re-serialized and parsed by fastjson into
								// a ShipAddress.
								ShipAddress ship = JSON.parseObject(address.getJSONObject(i).toString(), ShipAddress.class);
								fetched.add(ship);
							}
							// The list travels as msg.obj, so it is handed to the UI thread
							// instead of being changed from this worker thread.
							handler.obtainMessage(ADDRESS_SUCCESS, fetched).sendToTarget();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Skips only the first resume, which follows onCreate, so the initial fetch does not run
		// twice.
		if (flag != 1) {
			getAddress();
		} else {
			flag = 0;
		}

	}
}
