/*
 * Shows a paged, pull-to-refresh list of the signed-in user's orders, fetched through
 * OrderFuctions.GetOrderlist. A pull-down runs GetDataTask for page 1, and a pull-up first
 * advances pageNum and then runs GetMoreDataTask. Both tasks call getData on a background thread.
 * getData parses each returned item into an Order in orderrefreshlists and posts a message to
 * OrderListhandler. The handler replaces or appends orderlists from that buffer and then clears
 * it, or it handles a forced re-login or a load error. While resumed, each time the fragment
 * becomes visible it starts the pull-down refresh again.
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

public class MyOrderWaitEvaluateFragment extends Fragment {
	private View MyOrderWaitEvaluateLayout;
	private RelativeLayout no_img_layout;
	/**
	 * Page most recently requested. It is reset to 1 on each pull-down, and getData moves it back
	 * when a later page fails, so the next pull-up asks for the same page again.
	 */
	private int pageNum;
	private int pageSize;
	private DBUserManager userManager;
	private String userToken;
	/**
	 * Backing list of the adapter; only OrderListhandler changes it.
	 */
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
	private boolean hasNextPage;
	public static final String TAG = "MyOrderWaitEvaluateFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MyOrderWaitEvaluateLayout = inflater.inflate(
				R.layout.myorder_waitevaluate, container, false);
		init();
		return MyOrderWaitEvaluateLayout;
	}

	private void init() {
		no_img_layout = (RelativeLayout) MyOrderWaitEvaluateLayout
				.findViewById(R.id.myorder_waitvaluate_no_img);
		orderlists = new ArrayList<>();
		orderrefreshlists = new ArrayList<>();
		orderFuctions = new OrderFuctions();
		userManager = new DBUserManager(getActivity());
		// The token is read once per view creation, so a later login is not picked up until
		// onCreateView runs again.
		userToken = GetUserToken();
		mPullListView = (PullToRefreshListView) MyOrderWaitEvaluateLayout
				.findViewById(R.id.myorder_waitvaluate_listview);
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
						// Paging is reset before the load so that getData takes its page-1 path,
						// which replaces the list instead of appending to it.
						pageNum = 1;
						hasNextPage = true;
						new GetDataTask().execute();

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// When the server reported no next page, no task runs and only the footer
						// state is updated.
						if (hasNextPage) {
							// The page is advanced before the task starts so that GetMoreDataTask
							// reads the new value. For example, after page 2 a pull-up requests
							// page 3, and if that fails getData sets pageNum back to 2.
							pageNum = pageNum + 1;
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
				// The buffer is cleared here so its items are not added a second time with the
				// next page.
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
				if (getActivity() == null) {
					break;
				}
				Toast.makeText(getActivity(), "对不起，账号异常，请重新登录",
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(getActivity(), loginActivity.class);
				startActivity(intent);
				break;
			case 3:
				if (getActivity() == null) {
					break;
				}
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
	 * inside doInBackground. A null response, a non-success reply without the re-login message, or
	 * a JSON error rolls pageNum back by one for pages above 1; page 1 is never rolled back.
	 */
	private void getData(int pagenum, int pagesize, String usertoken) {
		JSONObject OrderlistData = orderFuctions.GetOrderlist(usertoken,
				pagesize, pagenum, 4);
		Log.i(TAG, "pagenum" + pagenum);
		Log.i(TAG, "pagesize=" + pagesize);
		Log.i(TAG, "" + OrderlistData);
		if (OrderlistData == null) {
			Log.i(TAG, "锟斤拷锟斤拷锟斤拷");
			if (pagenum > 1) {
				pageNum = pagenum - 1;
			}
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
						Order order = new Order();
						order = JSON.parseObject(array.getJSONObject(i)
								.toString(), Order.class);
						orderrefreshlists.add(order);
					}
					// Page 1 replaces the shown list; any later page is appended.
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
						if (pagenum > 1) {
							pageNum = pagenum - 1;
						}
						OrderListhandler.sendEmptyMessage(3);
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Items parsed before the failure are discarded so they do not appear alongside
				// the next successful page.
				orderrefreshlists.clear();
				OrderListhandler.sendEmptyMessage(3);
				if (pagenum > 1) {
					pageNum = pagenum - 1;
				}
			}
		}
	}

	public class GetDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				getData(1, 6, userToken);
				// The sleep keeps the refresh indicator visible for two more seconds after the
				// fetch before onPostExecute runs.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Closes both the header and footer indicators and sets the footer from the
			// hasNextPage value that getData stored.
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
				// Uses pageNum as already advanced in onPullUpToRefresh.
				getData(pageNum, 6, userToken);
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
	 * Returns the stored user's token, or an empty string when no user is stored, and requests are
	 * then sent with that empty token.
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

	private String pageName = getClass().getSimpleName();

	@Override
	public void onResume() {
		super.onResume();
		// Report the fragment as shown when it resumes while visible.
		if (this.getUserVisibleHint())
			onVisibilityChangedToUser(true, false);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Report the fragment as hidden when it pauses while visible.
		if (this.getUserVisibleHint())
			onVisibilityChangedToUser(false, false);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Only react once resumed, so no call happens before the views exist.
		if (isResumed())
			onVisibilityChangedToUser(isVisibleToUser, true);
	}

	/**
	 * Becoming visible restarts the pull-down refresh, reloading page 1; hiding only logs. The
	 * second flag records whether setUserVisibleHint or onResume/onPause caused the change.
	 */
	public void onVisibilityChangedToUser(boolean isVisibleToUser,
			boolean isHappenedInSetUserVisibleHintMethod) {
		if (isVisibleToUser) {
			if (pageName != null) {
				mPullListView.doPullRefreshing(true, 500);
				Log.i(TAG,
						pageName + " - display - "
								+ (isHappenedInSetUserVisibleHintMethod ? "setUserVisibleHint"
										: "onResume"));
			}
		} else {
			if (pageName != null) {
				Log.w(TAG,
						pageName
								+ " - hidden - "
								+ (isHappenedInSetUserVisibleHintMethod ? "setUserVisibleHint"
										: "onPause"));
			}
		}
	}

}
