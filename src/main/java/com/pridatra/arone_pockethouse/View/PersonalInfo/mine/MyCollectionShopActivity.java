/*
 * Shows the signed-in user's collected shops in a pull-to-refresh swipe list, fetched five per
 * page with the device's current coordinates. init wires the views and listeners and starts the
 * location client. Each reported fix stores the coordinates and loads page 1 on a new thread.
 * getData posts parsed rows to CollectShopHandler, which replaces or extends shop_lists for the
 * adapter. Pull-down restarts at page 1, and pull-up advances pageNum while hasNextPage holds. A
 * swipe action sends a delete request and a row tap opens the shop's detail page.
 */
package com.pridatra.arone_pockethouse.View.PersonalInfo.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridatra.arone_pockethouse.Const.ApplicationConst;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.View.DIY.DIYInfWebViewActivity;
import com.pridatra.arone_pockethouse.View.PersonalSpace.PersonalHomePageActivity;
import com.pridatra.arone_pockethouse.adapter.SwipeAdapter;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.entity.Shop;
import com.pridatra.arone_pockethouse.entity.User;
import com.pridatra.arone_pockethouse.utils.NavigationFunctions;
import com.pridatra.arone_pockethouse.utils.PlanFunctions;
import com.pridatra.arone_pockethouse.utils.pullrefresh.PullToRefreshBase;
import com.pridatra.arone_pockethouse.utils.pullrefresh.PullToRefreshSwipeListView;
import com.pridatra.arone_pockethouse.widgets.SwipeListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its own onItemClick is empty; the anonymous listener that init sets last is the one the list
 * calls.
 */
public class MyCollectionShopActivity extends Activity implements AdapterView.OnItemClickListener
{
	/**
	 * View slots for one row: picture, name, distance, address and phone.
	 */
	public class CollectionShopHolder {
		public ImageView img;
		public TextView name;
		public TextView distance;
		public TextView address;
		public TextView tel;
	}

	/*
	 * 异步加载图片
	 */
	private ImageLoader imageLoader;
	/*
	 * 配置图片加载及显示选项
	 */
	private DisplayImageOptions options;
	/*
	 * 全局应用程序类
	 */
	private ApplicationConst applicationConst;
	private ImageView btn_back;
	public static final String TAG = "MyCollectionShopActivity";
	/**
	 * Formats the "last updated" label as month-day and hours:minutes.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private PullToRefreshSwipeListView mPullListView;
	private SwipeListView lv;
	/**
	 * pageNum is the 1-based page last requested, and shop_list_num mirrors the list size after
	 * each handler update.
	 */
	private int pageNum, pageSize, shop_list_num;
	/**
	 * Written by getData on a worker thread from the server's page data, and read by the pull-up
	 * listener and both tasks' onPostExecute.
	 */
	private boolean hasNextPage;
	private PlanFunctions planFunction;
	private String userToken, url;
	private TextView ShopNum;
	/**
	 * This same list object is handed to the adapter at creation and afterwards only edited in
	 * place, never reassigned.
	 */
	private List<Shop> shop_lists;
	private SwipeAdapter adapter;
	private DBUserManager usermanager;
	/**
	 * Sit beside the literal codes 0 and 1 that getData uses for page loads, so all four codes
	 * must stay distinct.
	 */
	public static final int Shop_DELETE_SUCCESS = 2;
	public static final int Shop_DELETE_FAIL = 3;

	/**
	 * Background threads build each page in a list of their own and post it here, so the shown
	 * list and the count are only changed on the main thread.
	 */
	public Handler CollectShopHandler = new Handler() {// 主线程中接收到数据更新屏幕
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Case 0 is a first-page load: the rows carried by the message replace the whole list.
			// Case 1 appends them as the next page.
			case 0:
				shop_lists.clear();
				shop_lists.addAll((List<Shop>) msg.obj);
				adapter.notifyDataSetChanged();
				shop_list_num = shop_lists.size();
				ShopNum.setText(shop_lists.size() + "");
				break;
			case 1:
				shop_lists.addAll((List<Shop>) msg.obj);
				adapter.notifyDataSetChanged();
				shop_list_num = shop_lists.size();
				ShopNum.setText(shop_lists.size() + "");
				break;
			// Removes the shop carried by the message, the one that was swiped when the delete
			// request was sent.
			case Shop_DELETE_SUCCESS:
				shop_lists.remove(msg.obj);
				adapter.notifyDataSetChanged();
				shop_list_num = shop_lists.size();
				ShopNum.setText(shop_list_num + "");
				break;

			case Shop_DELETE_FAIL:
				Toast.makeText(MyCollectionShopActivity.this, "删除失败", 0).show();
				break;
			default:
				break;
			}
		}
	};
	private LocationClient mLocationClient;
	private MyLocationListener mMyLocationListener;
	/**
	 * Both start at 0 and are overwritten by the location listener, so a request sent before the
	 * first fix carries 0, 0.
	 */
	private double latitude = 0, longitude = 0;

	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private String tempcoor = "gcj02";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_homepage_mycollectshop);
		ApplicationConst.getInstance().addActivity(this);
		init();
	}

	private void init() {
		// The cast only succeeds if the manifest names ApplicationConst as the application class;
		// otherwise it throws ClassCastException.
		applicationConst = (ApplicationConst) getApplicationContext();
		// 初始化图片
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.showStubImage(R.drawable.clear).cacheOnDisc(true).build();

		// GetUserToken also creates usermanager, which the row-tap task reads later, so this call
		// must come before any tap can happen.
		userToken = GetUserToken();
		planFunction = new PlanFunctions();

		// 设置控件
		btn_back = (ImageView) findViewById(R.id.homepage_mycollectshop_back);
		ShopNum = (TextView) findViewById(R.id.homepage_mycollectshop_num);
		mPullListView = (PullToRefreshSwipeListView) findViewById(R.id.homepage_mycollectshop_listview);
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);

		lv = mPullListView.getRefreshableView();
		lv.setSelector(R.color.clear);

		shop_lists = new ArrayList<Shop>();
		// The right view width is taken from the list so the adapter can size each row's
		// swipe-revealed action area.
		adapter = new SwipeAdapter(shop_lists, this, lv.getRightViewWidth(),
				imageLoader, options);
		lv.setAdapter(adapter);
		adapter.setOnRightItemClickListener(new SwipeAdapter.onRightItemClickListener() {
			@Override
			public void onRightItemClick(View v, int position) {
				Log.d("getFirstVisiblePosition", lv.getFirstVisiblePosition()
						+ "");
				Log.d("getFirstVisiblePosition", position + "");
				// getChildAt indexes only the visible children, so the first visible position is
				// subtracted: position 7 with first visible 5 gives child 2.
				lv.deleteItem(lv.getChildAt(position
						- lv.getFirstVisiblePosition()));
				// The shop is looked up here, before any removal, and shop_lists itself only
				// changes once the server confirms the delete.
				DeleteComment(position);
				adapter.notifyDataSetChanged();
			}
		});

		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		/*
		 * 监听上拉下拉事件
		 */
		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SwipeListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<SwipeListView> refreshView) {

						// Restarts from page 1 and assumes more pages exist until the reply says
						// otherwise.
						pageNum = 1;
						hasNextPage = true;
						new GetDataTask().execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<SwipeListView> refreshView) {
						// pageNum advances only while a next page is known, and hasNextPage is
						// passed to the view either way.
						if (hasNextPage) {
							pageNum++;
							new GetMoreDataTask().execute();
						}
						mPullListView.setHasMoreData(hasNextPage);
					}

				});

		setLastUpdateTime();
		// The first load waits for a location fix: it is started from the listener, not from here.
		InitLocation();
		// 给收藏店铺列表设置点击事件
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.i(TAG, "you click " + position);
				// The shop id is the text after the last "=" in this URL; a URL ending in id=42
				// yields 42, and a non-numeric tail throws NumberFormatException in the background
				// task.
				url = shop_lists.get(position)
						.getShopUrl();

				new AsyncTask<Void, Void, Boolean>() {

					@Override
					protected Boolean doInBackground(Void... arg0) {

						int shopid = Integer
								.parseInt(url.substring(
										url.lastIndexOf("=") + 1,
										url.length()));
						String token = usermanager.getUserToken();

						NavigationFunctions navigationFunction = new NavigationFunctions();
						JSONObject isCollectMallresult = navigationFunction
								.Navigation_isCollectionMall(token, shopid);
						// On a null reply or a JSONException nothing is opened, and the task still
						// returns true.
						if (isCollectMallresult != null) {
							try {
								String isCollect = isCollectMallresult
										.getJSONObject("data").getString(
												"collect");

								Intent intent = new Intent(
										getApplicationContext(),
										DIYInfWebViewActivity.class);
								intent.putExtra("id", shopid);
								// The detail activity receives the numeric shop id, flag "2" and
								// the collect value exactly as the server returned it.
								intent.putExtra("flag", "2");
								intent.putExtra("iscol", isCollect);
								startActivity(intent);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						return true;
					}

				}.execute();
			}
		});

		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent();
				i.setClass(MyCollectionShopActivity.this,
						PersonalHomePageActivity.class);
				// The home page is reopened with typeid 4, the same as on the system back press.
				i.putExtra("typeid", 4);
				startActivity(i);
				overridePendingTransition(R.anim.lefttoright,
						R.anim.righttoleft);
				finish();

			}
		});
	}

	private void InitLocation() {

		mLocationClient = new LocationClient(getApplicationContext());// 声明LocationClient类

		mMyLocationListener = new MyLocationListener();

		LocationClientOption option = new LocationClientOption();

		option.setLocationMode(tempMode);

		option.setCoorType(tempcoor);

		mLocationClient.setLocOption(option);

		// The client is started before the listener is registered; onDestroy undoes both,
		// unregistering first and then stopping.
		mLocationClient.start();

		mLocationClient
				.registerLocationListener(mMyLocationListener);
	}

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {

			// The buffer is built only for the log line below; the coordinates are stored
			// separately for getData.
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

			Log.i(TAG, "纬度=" + latitude);
			Log.i(TAG, "经度=" + longitude);

			// Every reported fix triggers a fresh page-1 load, which resets pageNum and, through
			// handler case 0, replaces the whole list.
			initshopdata();

		}

	}

	private void initshopdata() {
		pageNum = 1;
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Always fetches page 1 with a page size of 5.
				getData(1, 5, userToken);
			}
		}).start();
	}

	@Override
	public void onBackPressed() {

		// The home page is started after the default back handling, mirroring the back button in
		// init.
		super.onBackPressed();

		Intent i = new Intent();
		i.setClass(MyCollectionShopActivity.this,
				PersonalHomePageActivity.class);
		i.putExtra("typeid", 4);
		startActivity(i);
		overridePendingTransition(R.anim.lefttoright, R.anim.righttoleft);
		finish();
	}

	@Override
	protected void onDestroy() {
		mLocationClient.unRegisterLocationListener(mMyLocationListener);
		mLocationClient.stop();
		super.onDestroy();
	}

	private void DeleteComment(final int position) {
		final Shop deleteShop = shop_lists.get(position);
		new Thread(new Runnable() {
			// success starts at 0, so a null reply or a missing key makes the task post
			// Shop_DELETE_FAIL.
			JSONObject Deletejson;
			int success;

			@Override
			public void run() {
				Deletejson = planFunction.Plan_DeleteShop(
						deleteShop.getId(), userToken);
				Log.i(TAG, "id=" + deleteShop.getId());
				Log.i(TAG, "deletejson=" + Deletejson);

				try {
					if (Deletejson != null)
						success = Deletejson.getInt("success");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (success == 1) {
					// The message carries the Shop object rather than its index, so the handler
					// removes it by equality even if the list has shifted since the swipe.
					CollectShopHandler.obtainMessage(Shop_DELETE_SUCCESS, deleteShop).sendToTarget();
				} else {
					CollectShopHandler.sendEmptyMessage(Shop_DELETE_FAIL);
				}

			}
		}).start();

	}

	/**
	 * Runs off the main thread. It only builds rows in a list of its own and reports through the
	 * handler. On a null reply or success != 1, no message is posted and the list is left
	 * unchanged.
	 */
	private void getData(int pagenum, int pagesize, String usertoken) {
		JSONObject CollectShopData = planFunction.Plan_GetMyCollectShop(
				pagenum, pagesize, usertoken, longitude, latitude);
		Log.i(TAG, "pagenum=" + pagenum);
		Log.i(TAG, "pagesize=" + pagesize);
		Log.i(TAG, "longitude=" + longitude);
		Log.i(TAG, "latitude=" + latitude);

		Log.i(TAG, "json=" + CollectShopData);
		// 成功获取到数据，则先判断是否有数据
		if (CollectShopData != null) {
			try {
				// hasNextPage is updated before the rows are parsed, and only when success is 1.
				if (CollectShopData.getInt("success") == 1) {
					JSONObject ob = CollectShopData.getJSONObject("data")
							.getJSONObject("page");
					hasNextPage = ob.getBoolean("hasNextPage");
					JSONArray array = ob.getJSONArray("list");
					Log.i(TAG, "array.length()=" + array.length());
					List<Shop> pageShops = new ArrayList<Shop>();
					for (int i = 0; i < array.length(); i++) {
						// Each element is turned back into text and mapped onto a Shop by field
						// name.
						Shop shop = JSON.parseObject(
								((JSONObject) array.getJSONObject(i))
										.toString(), Shop.class);
						pageShops.add(shop);
					}
					// 根据pagenum判断列表是添加还是更新
					if (pagenum == 1) {
						CollectShopHandler.obtainMessage(0, pageShops).sendToTarget();
					} else {
						CollectShopHandler.obtainMessage(1, pageShops).sendToTarget();
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Returns an empty string when no user is stored; that empty token is still sent on every
	 * request.
	 */
	private String GetUserToken() {
		usermanager = new DBUserManager(this);
		User user = usermanager.getUser();
		if (user != null) {
			return user.getUserToken();
		} else {
			return "";
		}

	}

	/**
	 * getData runs synchronously, then the task waits 2 seconds, so the handler usually applies
	 * the rows before onPostExecute ends both refresh states.
	 */
	public class GetDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				getData(1, 5, userToken);
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();
			mPullListView.setHasMoreData(hasNextPage);
			setLastUpdateTime();
			super.onPostExecute(result);
		}
	}

	/**
	 * Like GetDataTask, but it requests the pageNum that the pull-up listener has just
	 * incremented.
	 */
	public class GetMoreDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				getData(pageNum, 5, userToken);
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();
			mPullListView.setHasMoreData(hasNextPage);
			setLastUpdateTime();
			super.onPostExecute(result);
		}

	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A zero time gives an empty label instead of a formatted one.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

	/**
	 * Required by the implemented interface; row taps go to the anonymous listener set in init.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}
}
