/*
 * Shows the user's return-goods orders in a pull-to-refresh list, six per page. Pulling down
 * resets pageNum to 1 and runs GetDataTask; pulling up, while hasNextPage holds, bumps pageNum and
 * runs GetMoreDataTask. Both tasks run getData on a background thread, which parses the reply into
 * the orderrefreshlists buffer and posts a code to OrderListhandler. The handler moves the buffer
 * into orderlists, the adapter's list. Loading starts only from onVisibilityChangedToUser, each
 * time the resumed fragment becomes visible; init only wires the list.
 */
package com.pridatra.arone_pockethouse.View.Shop;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.View.loginActivity;
import com.pridatra.arone_pockethouse.adapter.MyOrderAdapter;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.entity.Order;
import com.pridatra.arone_pockethouse.entity.User;
import com.pridatra.arone_pockethouse.utils.OrderFuctions;
import com.pridatra.arone_pockethouse.utils.pullrefresh.PullToRefreshBase;
import com.pridatra.arone_pockethouse.utils.pullrefresh.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderReturnGoodsFragment extends Fragment {
	private View MyOrderReturnGoodsLayout;
	private PullToRefreshListView mPullListView;
	private ListView recommend_lv;
	private RelativeLayout no_img_layout;
	/**
	 * Last page requested: reset to 1 on pull-down, raised by one per pull-up, lowered again by
	 * getData when a later page fails.
	 */
	private int pageNum;
	private int pageSize;
	/**
	 * Forced true on pull-down and then overwritten by the server's flag; pull-up does nothing
	 * while it is false.
	 */
	private boolean hasNextPage;
	private List<Order> orderlists;
	/**
	 * Filled by getData off the main thread and emptied by the handler after copying, so pages
	 * never mix between fetches.
	 */
	private List<Order> orderrefreshlists;
	private OrderFuctions orderFuctions;
	private MyOrderAdapter adapter;
	private DBUserManager userManager;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private String userToken;
	public final static String TAG = "MyOrderReturnGoodsFragment";
	private boolean mHasLoadedOnce=false;

	/**
	 * Runs on the thread that creates the fragment, as no Looper is given. Codes: 0 swaps in page
	 * 1, 1 appends a later page, 2 deletes the stored user and opens login, 3 toasts a load
	 * failure.
	 */
	public Handler OrderListhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				orderlists.clear();
				orderlists.addAll(orderrefreshlists);
				adapter.notifyDataSetChanged();
				// Tested before the buffer is cleared; the empty-state image appears only when
				// page 1 has no orders.
				if(orderrefreshlists.size()==0){
					no_img_layout.setVisibility(View.VISIBLE);
				}else{
					no_img_layout.setVisibility(View.GONE);
				}
				orderrefreshlists.clear();

				break;
			case 1:
				orderlists.addAll(orderrefreshlists);
				adapter.notifyDataSetChanged();
				orderrefreshlists.clear();
				break;
			case 2:
				// Runs before the getActivity check, so the stored user is removed even if the
				// fragment is detached.
				userManager.DeleteUser();
				if (getActivity() == null) break;
				Toast.makeText(getActivity(), "对不起，账号异常，请重新登录",
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(getActivity(), loginActivity.class);
				startActivity(intent);
				break;
			case 3:
				if (getActivity() == null) break;
				Toast.makeText(getActivity(), "对不起，获取数据失败",
						Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		};
	};
	private String pageName = this.getClass().getSimpleName();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MyOrderReturnGoodsLayout = inflater.inflate(
				R.layout.myorder_returngoods, container, false);
		init();
		return MyOrderReturnGoodsLayout;
	}

	/**
	 * Lists and adapter exist before the listener can fire. No refresh is started here; the first
	 * load comes from onVisibilityChangedToUser. userToken is read only once, here.
	 */
	private void init() {
		no_img_layout = (RelativeLayout) MyOrderReturnGoodsLayout.findViewById(R.id.myorder_returngoods_no_img);
		orderlists = new ArrayList<Order>();
		orderrefreshlists = new ArrayList<Order>();
		orderFuctions = new OrderFuctions();
		userManager = new DBUserManager(getActivity());
		userToken = GetUserToken();
		mPullListView = (PullToRefreshListView) MyOrderReturnGoodsLayout
				.findViewById(R.id.myorder_returngoods_listview);
		mPullListView.setPullLoadEnabled(true);
		mPullListView.setScrollLoadEnabled(false);
		recommend_lv = mPullListView.getRefreshableView();
		recommend_lv.setSelector(R.color.clear);
		recommend_lv.setDividerHeight(10);
		adapter = new MyOrderAdapter(getActivity(), orderlists,0);
		recommend_lv.setAdapter(adapter);
		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						pageNum = 1;
						hasNextPage = true;
						new GetDataTask().execute();

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Without a next page nothing is fetched and pageNum keeps its value.
						if (hasNextPage) {

							pageNum++;
							new GetMoreDataTask().execute();
						
						}
						mPullListView.setHasMoreData(hasNextPage);		
					}

				});
		setLastUpdateTime();
		
		

	}

	private void getData(int pagenum, int pagesize, String usertoken) {
		JSONObject OrderlistData = orderFuctions.GetOrderlist(usertoken,pagesize,pagenum,5);
		Log.i(TAG, "pagenum"+pagenum);
		Log.i(TAG, "pagesize="+pagesize);
		Log.i(TAG, ""+OrderlistData);
		// Records a parsed success; the last line uses it to roll back pageNum.
		boolean loaded = false;
		if (OrderlistData == null) {
			Log.i(TAG, "锟斤拷锟斤拷锟斤拷");
		} else {
			try {
				// Any success value other than 1 is handled as an error described by errormes.
				if (OrderlistData.getInt("success") == 1) {
					JSONObject ob = OrderlistData.getJSONObject("data")
							.getJSONObject("page");
					// Set on the background thread; onPostExecute reads it once this method
					// returns.
					hasNextPage = ob.getBoolean("hasNextPage");
					Log.i(TAG, "hasNextPage1="+hasNextPage);
					JSONArray array = ob.getJSONArray("list");
					Log.i(TAG, "array.length()="+array.length());
					for (int i = 0; i < array.length(); i++) {
						Order order1 = JSON.parseObject(array.getJSONObject(i)
								.toString(), Order.class);	
						orderrefreshlists.add(order1);			
					}

					loaded = true;
					// Page 1 replaces what is shown (message 0); later pages are appended (message
					// 1).
					if (pagenum == 1) {
						OrderListhandler.sendEmptyMessage(0);
					} else {
						OrderListhandler.sendEmptyMessage(1);
					}
				} else {
					// An error message ending with the re-login phrase means message 2; every
					// other error means message 3.
					if (OrderlistData.getString("errormes").endsWith("重新登录")) {
						OrderListhandler.sendEmptyMessage(2);
					} else {
						OrderListhandler.sendEmptyMessage(3);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Discards orders already parsed before the exception so the next fetch starts
				// empty.
				orderrefreshlists.clear();
				OrderListhandler.sendEmptyMessage(3);
			}
		}
		// Example: a pull-up raised pageNum to 3 and page 3 failed, so pageNum becomes 2 and the
		// next pull-up requests 3 again. Unlike a plain pageNum check, this always sets pageNum
		// from the failed page number.
		if (!loaded && pagenum > 1) pageNum = pagenum - 1;
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

	private String GetUserToken() {

		// A new manager replaces the one from init. With no stored user the token is an empty
		// string.
		userManager = new DBUserManager(getActivity());
		User user = userManager.getUser();
		String usertoken = "";
		if (user != null) {
			usertoken = user.getUserToken();
		}
		return usertoken;
	}

	@Override  
	public void onResume() {  
	    super.onResume();  
	    if(getUserVisibleHint()) {  
	        onVisibilityChangedToUser(true, false);  
	    }  
	}  
	@Override  
	public void onPause() {  
	    super.onPause();  
	    if(getUserVisibleHint()) {  
	        onVisibilityChangedToUser(false, false);  
	    }  
	}  
	@Override  
	public void setUserVisibleHint(boolean isVisibleToUser) {  
	    super.setUserVisibleHint(isVisibleToUser);  
	    // A hint change before the fragment is resumed is not reported here; onResume reports it.
	    if(isResumed()) {  
	        onVisibilityChangedToUser(isVisibleToUser, true);  
	    }  
	}  

	public void onVisibilityChangedToUser(boolean isVisibleToUser,
			boolean isHappenedInSetUserVisibleHintMethod) {
		if (isVisibleToUser) {
			if (pageName != null) {
				// The only place a load starts: every time the fragment becomes visible, the list
				// reloads from page 1.
				mPullListView.doPullRefreshing(true, 500);
				Log.i(TAG,pageName
						+ " - display - "
						+ (isHappenedInSetUserVisibleHintMethod ? "setUserVisibleHint"
								: "onResume"));
			}
		} else {
			if (pageName != null) {
				Log.w(TAG,pageName
						+ " - hidden - "
						+ (isHappenedInSetUserVisibleHintMethod ? "setUserVisibleHint"
								: "onPause"));
			}
		}
	}

	/**
	 * Always fetches page 1 with six orders. The 2000 ms sleep follows the fetch, delaying
	 * onPostExecute by at least two seconds.
	 */
	public class GetDataTask extends AsyncTask<Void, Void, Void> {

		@SuppressWarnings("deprecation")
		@Override
		protected Void doInBackground(Void... params) {
			try {
				getData(1, 6,
						userToken);
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
		
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
			// Both completion calls run, so whichever refresh is active, pull-down or pull-up, is
			// ended.
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();
			mPullListView.setHasMoreData(hasNextPage);
			setLastUpdateTime();
			super.onPostExecute(result);
		}
	}

	/**
	 * Fetches the page that onPullUpToRefresh just put in pageNum; getData lowers pageNum again if
	 * that fails.
	 */
	public class GetMoreDataTask extends AsyncTask<Void, Void, Void> {

		@SuppressWarnings("deprecation")
		@Override
		protected Void doInBackground(Void... params) {

			try {
				getData(pageNum, 6,
						userToken);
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

}
