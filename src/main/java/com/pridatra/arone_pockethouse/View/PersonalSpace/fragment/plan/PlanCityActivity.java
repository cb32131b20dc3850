/*
 * Lets the user pick a city and returns it to the caller through setResult(1, ...) with the extras
 * cityname and cityid. On create it loads the full region list on a background thread into a
 * GridView, and starts the Baidu location client. Each location fix stores the coordinates and
 * runs GetCityByGPS, which asks the server for the matching region and keeps its name and id.
 * Worker threads report through handler with the PLAN_GET_* codes, so the GPS label and the grid
 * adapter are only changed on the main thread. Tapping the GPS row returns the located city, and
 * tapping a grid cell returns that cell's city.
 */
package com.pridatra.arone_pockethouse.View.PersonalSpace.fragment.plan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.pridatra.arone_pockethouse.Const.ApplicationConst;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.entity.City;
import com.pridatra.arone_pockethouse.utils.UserFunctions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlanCityActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	public static final String TAG = "PlanCityActivity";
	
	private RelativeLayout btn_back;
	
	private LinearLayout city_gps;
	private UserFunctions userfunction;
	private GridViewAdapter adapter;
	private GridView gridview;
	private TextView tv_city;
	private List<City> citylists;
	private List<Handler> Cityhandlers;
	/**
	 * These are the message codes posted to handler by the two worker threads.
	 */
	public static final int PLAN_GET_GPSCITY_SUCCESS = 0;
	public static final int PLAN_GET_GPSCITY_FAIL = 1;
	public static final int PLAN_GET_ALLCITY_SUCCESS = 2;
	public static final int PLAN_GET_ALLCITY_FAIL = 3;
	//GPS纬度
		private double latitude = 0.0;
		//GPS经度
		private double longitude = 0.0;
		//百度定位类
		private LocationClient mLocationClient;
		private MyLocationListener mMyLocationListener;
		/**
		 * City and CityId stay null and 0 until the server resolves a fix. Tapping the GPS row
		 * before that returns cityname null and cityid 0.
		 */
		private String City;
		private int CityId;
		/**
		 * Uses high-accuracy mode, and the coordinates passed to GetGPS come back in gcj02.
		 */
		private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
		private String tempcoor = "gcj02";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.plan_city);
		ApplicationConst.getInstance().addActivity(this);
		init();
		addGPS();
		GetCity();
	}
	
	private void init()
	{
		Cityhandlers = new ArrayList<Handler>();
		
		city_gps = (LinearLayout) findViewById(R.id.plan_city_gps);
		btn_back = (RelativeLayout) findViewById(R.id.plan_city_back);
		userfunction = new UserFunctions();
		tv_city = (TextView) findViewById(R.id.plan_city_text_gpscity);
		tv_city.setText("正在获取城市中");
		city_gps.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		gridview = (GridView) findViewById(R.id.plan_city_gridview);
		citylists = new ArrayList<City>();
		gridview.setOnItemClickListener(this);
	}
	
	private void addGPS() {
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		InitLocation();
		// The listener is registered after InitLocation has already started the client.
		mLocationClient.registerLocationListener(mMyLocationListener);
	}

	@Override
	protected void onDestroy() {
		if (mLocationClient != null) {
			// Unregisters the listener and stops the client so no fixes arrive after the activity
			// is gone.
			mLocationClient.unRegisterLocationListener(mMyLocationListener);
			mLocationClient.stop();
		}
		super.onDestroy();
	}

	private void InitLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);// 设置定位模式
		option.setCoorType(tempcoor);// 设置返回的坐标类型
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}
	
	
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Receive Location
			StringBuffer sb = new StringBuffer(256);
			sb.append("time : ");
			sb.append(location.getTime());
			sb.append("\nerror code : ");
			sb.append(location.getLocType());
			sb.append("\nlatitude : ");
			sb.append(location.getLatitude());
			latitude = location.getLatitude();
			sb.append("\nlontitude : ");
			sb.append(location.getLongitude());
			longitude = location.getLongitude();
			sb.append("\nradius : ");
			sb.append(location.getRadius());
			
			Log.i("BaiduLocationApiDem", sb.toString());
			Log.i(TAG, "经度="+latitude);
			Log.i(TAG, "纬度="+longitude);
			// Each fix starts a new lookup thread, so repeated fixes each overwrite City and
			// CityId and the label.
			GetCityByGPS();
		}
	}

	
	private void GetCity()
	{
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// citylists is filled on this worker thread. The grid adapter is created only
				// after PLAN_GET_ALLCITY_SUCCESS, so the grid does not read the list while it
				// grows.
				JSONObject getcity = userfunction.GetCity();
				Log.i(TAG, "GETCITYjson="+getcity);
				if(getcity != null)
				{
					try {
						if(getcity.getInt("success") == 1)
						{
							JSONArray regions = getcity.getJSONObject("data").getJSONArray("region");
							
							for (int i = 0; i < regions.length(); i++) {
							City city =    JSON.parseObject(regions.getJSONObject(i).toString(),City.class);
							citylists.add(city);
							}
							handler.sendEmptyMessage(PLAN_GET_ALLCITY_SUCCESS);
						}
						else
						{
							handler.sendEmptyMessage(PLAN_GET_ALLCITY_FAIL);
						}
					} catch (JSONException e) {
						// A null response or a JSONException sends no message, so the grid stays
						// empty.
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	private void GetCityByGPS()
	{
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				JSONObject getcity = new JSONObject();
				getcity = userfunction.GetGPS(longitude, latitude);
				Log.i(TAG, "GETgpsjson="+getcity);
				// Every failure path (null response, success other than 1, or a parse error) sends
				// PLAN_GET_GPSCITY_FAIL.
				if(getcity != null)
				{
					try {
						if(getcity.getInt("success") == 1)
						{
							JSONObject region = getcity.getJSONObject("data").getJSONObject("region");
							City = region.getString("name");
							CityId = region.getInt("id");
							Log.i(TAG, "获取城市="+City+",id="+CityId);
							handler.sendEmptyMessage(PLAN_GET_GPSCITY_SUCCESS);
						}
						else
						{
							handler.sendEmptyMessage(PLAN_GET_GPSCITY_FAIL);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(PLAN_GET_GPSCITY_FAIL);
					}
				}
				else
				{
					handler.sendEmptyMessage(PLAN_GET_GPSCITY_FAIL);
				}
			}
		}).start();
	}
	
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PLAN_GET_GPSCITY_SUCCESS:
				tv_city.setText(City);
				break;
			case PLAN_GET_GPSCITY_FAIL:
				tv_city.setText("获取失败");
				break;
			case PLAN_GET_ALLCITY_SUCCESS:
				// Each success builds a new adapter over the shared citylists.
				adapter = new GridViewAdapter(citylists, PlanCityActivity.this);
				gridview.setAdapter(adapter);
				break;
			// A failed city-list request leaves the grid as it is.
			case PLAN_GET_ALLCITY_FAIL:
				
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.plan_city_back:
			finish();
			break;
		case R.id.plan_city_gps:
			Intent intent = new Intent();
			intent.putExtra("cityname", City);
			intent.putExtra("cityid", CityId);
        	// Both return paths use result code 1 with the same two extras.
        	setResult(1, intent);
        	finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// The grid position indexes citylists directly, because the adapter wraps that same list.
		intent.putExtra("cityname", citylists.get(position).getName());
		intent.putExtra("cityid", citylists.get(position).getId());
    	setResult(1, intent);
    	finish();
	}
	
	/**
	 * Keeps the list reference it is given and shows each city's name in a single TextView cell.
	 */
	class GridViewAdapter extends BaseAdapter {
		private List<City> lists;
		private Context context;
		private LayoutInflater inflater;
		public GridViewAdapter(List<City> lists,Context context) {
			this.lists = lists;
			this.context = context;
			inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public Object getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			cityholder holder;
			
			// Inflates a cell only when no view is recycled, and keeps its TextView in a
			// cityholder tag for reuse.
			if(convertView == null)
			{
				holder = new cityholder();
				convertView = inflater.inflate(R.layout.plan_city_item, null);
				holder.tv = (TextView) convertView.findViewById(R.id.plan_city_item_tv);
				convertView.setTag(holder);
			}
			else
			{
				holder = (cityholder) convertView.getTag();
			}
			
			holder.tv.setText(lists.get(position).getName());
				
			return convertView;
		}
	}
	

	public class cityholder
	{
		public TextView tv;
	}

}
