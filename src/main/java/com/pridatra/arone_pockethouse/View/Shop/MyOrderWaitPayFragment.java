/*
 * Shows a paged, pull-to-refresh list of the signed-in user's orders, fetched through
 * OrderFuctions.GetOrderlist. A pull-down runs GetDataTask for page 1, and a pull-up runs
 * GetMoreDataTask for pageNum + 1 while hasNextPage is true. Both tasks call getData on a
 * background thread. getData fills orderrefreshlists and posts to OrderListhandler, which replaces
 * or appends orderlists and clears the buffer, or handles re-login and errors. pageNum advances
 * only after a page loads successfully.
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

public class MyOrderWaitPayFragment extends Fragment {
	private View MyOrderWaitPayLayout;
	private RelativeLayout no_img_layout;
	/**
	 * Last page that loaded successfully. Only getData sets it, after parsing succeeds, so a
	 * failed load leaves it unchanged.
	 */
	private int pageNum;
	private int pageSize;
	private DBUserManager userManager;
	private String userToken;
	private List<Order> orderlists;
	/**
	 * getData fills this buffer in doInBackground, and the handler empties it after copying the
	 * items into orderlists.
	 */
	private List<Order> orderrefreshlists;
	private MyOrderAdapter adapter;
	private ListView recommend_lv;
	private PullToRefreshListView mPullListView;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private OrderFuctions orderFuctions;
	/**
	 * Set by the server reply and reset to true on pull-down, so the first page is always
	 * requested.
	 */
	private boolean hasNextPage;
	public static final String TAG = "MyOrderWaitPayFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MyOrderWaitPayLayout = inflater.inflate(R.layout.myorder_waitpay,
				container, false);
		init();
		return MyOrderWaitPayLayout;
	}

	private void init() {
		no_img_layout = (RelativeLayout) MyOrderWaitPayLayout
				.findViewById(R.id.myorder_waitpay_no_img);
		orderlists = new ArrayList<>();
		orderrefreshlists = new ArrayList<>();
		orderFuctions = new OrderFuctions();
		userManager = new DBUserManager(getActivity());
		// The token is read once per view creation, so a later login is not seen until the view is
		// created again.
		userToken = GetUserToken();
		mPullListView = (PullToRefreshListView) MyOrderWaitPayLayout
				.findViewById(R.id.myorder_waitpay_listview);
		mPullListView.setPullLoadEnabled(true);
		mPullListView.setScrollLoadEnabled(false);
		recommend_lv = mPullListView.getRefreshableView();
		recommend_lv.setSelector(R.color.clear);
		recommend_lv.setDividerHeight(10);
		adapter = new MyOrderAdapter(getActivity(), orderlists, 0);
		recommend_lv.setAdapter(adapter);
		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Resetting paging makes getData take its page-1 path, which replaces the
						// list.
						pageNum = 1;
						hasNextPage = true;
						new GetDataTask().execute();

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// When there is no next page, no request is made and only the footer is
						// updated. The task itself computes the page to request.
						if (hasNextPage) {
							new GetMoreDataTask().execute();
						}
						mPullListView.setHasMoreData(hasNextPage);
					}

				});
		setLastUpdateTime();
		// Starts a pull-down refresh from code so the first page loads without a user gesture.
		mPullListView.doPullRefreshing(true, 500);
	}

	/**
	 * Posted what values: 0 is a fresh first page, 1 is an appended page, 2 means re-login is
	 * needed, and 3 is a load error.
	 */
	public Handler OrderListhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				orderlists.clear();
				orderlists.addAll(orderrefreshlists);
				adapter.notifyDataSetChanged();
				// An empty first page shows the no-orders placeholder.
				if (orderrefreshlists.size() == 0) {
					no_img_layout.setVisibility(View.VISIBLE);
				} else {
					no_img_layout.setVisibility(View.GONE);
				}
				// The buffer is cleared so the next page does not re-add these items.
				orderrefreshlists.clear();
				break;
			case 1:
				orderlists.addAll(orderrefreshlists);
				adapter.notifyDataSetChanged();
				orderrefreshlists.clear();
				break;
			case 2:

				// The stored user is removed even if the fragment is already detached.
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
		}

	};

	/**
	 * Fetches one page and reports the outcome only through OrderListhandler, because it runs
	 * inside doInBackground.
	 */
	private void getData(int pagenum, int pagesize, String usertoken) {
		JSONObject OrderlistData = orderFuctions.GetOrderlist(usertoken,
				pagesize, pagenum, 1);
		Log.i(TAG, "pagenum" + pagenum);
		Log.i(TAG, "pagesize=" + pagesize);
		Log.i(TAG, "" + OrderlistData);
		// On a null response nothing is posted and pageNum keeps its value; the shown list stays
		// as it was.
		if (OrderlistData == null) {
			Log.i(TAG, "锟斤拷锟斤拷锟斤拷");
		} else {
			try {
				if (OrderlistData.getInt("success") == 1) {
					JSONObject ob = OrderlistData.getJSONObject("data")
							.getJSONObject("page");
					hasNextPage = ob.getBoolean("hasNextPage");
					Log.i(TAG, "hasNextPage1=" + hasNextPage);
					JSONArray array = ob.getJSONArray("list");
					Log.i(TAG, "array.length()=" + array.length());
					for (int i = 0; i < array.length(); i++) {
						Order order = JSON.parseObject(array.getJSONObject(i)
								.toString(), Order.class);
						orderrefreshlists.add(order);
					}
					// pageNum is stored only after every item has parsed. For example, with
					// pageNum 2 a pull-up requests page 3; success stores 3, while a JSON error
					// leaves 2, so the next pull-up asks for page 3 again.
					pageNum = pagenum;
					if (pagenum == 1) {
						OrderListhandler.sendEmptyMessage(0);
					} else {
						OrderListhandler.sendEmptyMessage(1);
					}

				} else {
					// An error message ending in the same re-login phrase the Toast shows means
					// the session must be renewed.
					if (OrderlistData.getString("errormes").endsWith("重新登录")) {
						OrderListhandler.sendEmptyMessage(2);
					} else {
						OrderListhandler.sendEmptyMessage(3);
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Items parsed before the failure are dropped so they do not appear with a later
				// page.
				orderrefreshlists.clear();
				OrderListhandler.sendEmptyMessage(3);
			}
		}
	}

	public class GetDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				getData(1, 6, userToken);
				// The sleep keeps the refresh indicator visible for two more seconds after the
				// fetch.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Closes both indicators and sets the footer from the hasNextPage value that getData
			// stored.
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();
			mPullListView.setHasMoreData(hasNextPage);
			setLastUpdateTime();
			super.onPostExecute(result);
		}
	}

	public class GetMoreDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Asks for the page after the last successful one.
				getData(pageNum + 1, 6, userToken);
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
		// Zero yields an empty label; the callers here always pass the current time.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

	/**
	 * Returns the stored user's token, or an empty string when no user is stored.
	 */
	private String GetUserToken() {
		userManager = new DBUserManager(getActivity());
		User user = userManager.getUser();
		String userToken;
		if (user != null) {
			userToken = user.getUserToken();
		} else {
			userToken = "";
		}
		return userToken;
	}

}
