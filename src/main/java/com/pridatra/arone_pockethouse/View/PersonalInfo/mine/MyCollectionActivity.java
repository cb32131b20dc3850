/*
 * Shows the signed-in user's collected plans in a pull-to-refresh list that loads five rows per
 * page from a remote call. Background work (a plain thread at start, then one AsyncTask for
 * pull-down and one for scroll loading) calls getData, which parses the JSON page into Plan
 * objects and posts them to mycollecthandler. That handler runs on the main thread, replaces or
 * appends rows in plan_lists and refreshes the adapter; the adapter posts praise and collect
 * updates to the same handler. pageNum and hasNextPage are shared between the refresh callbacks
 * and getData.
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
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.pridatra.arone_pockethouse.Const.ApplicationConst;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.View.PersonalSpace.PersonalHomePageActivity;
import com.pridatra.arone_pockethouse.View.PersonalSpace.fragment.plan.details.PlanSingleActivity;
import com.pridatra.arone_pockethouse.adapter.PlanAdapter;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.entity.Plan;
import com.pridatra.arone_pockethouse.entity.User;
import com.pridatra.arone_pockethouse.utils.PlanFunctions;
import com.pridatra.arone_pockethouse.utils.pullrefresh.PullToRefreshBase;
import com.pridatra.arone_pockethouse.utils.pullrefresh.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的计划收藏界面
 */
public class MyCollectionActivity extends Activity implements AdapterView.OnItemClickListener {

	public static final String TAG = "MyCollectionActivity";
	private RelativeLayout btn_back;// 返回按钮

	private List<Plan> plan_lists;
	private PlanAdapter adapter;
	private PlanFunctions planFunction;
	private String userToken;
	private DBUserManager usermanager;

	private PullToRefreshListView mPullListView;
	private ListView collectlistview;
	/**
	 * pageNum is the 1-based page last requested; pageSize is set to 5 in init.
	 */
	private int pageNum, pageSize;
	/**
	 * Written by getData from the server's hasNextPage flag and read by the pull-up callback to
	 * decide whether to fetch; false until the first page arrives.
	 */
	private boolean hasNextPage;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	/** 刷新UI的Handler */
	public Handler mycollecthandler = new Handler() {
		// what 0 replaces the list with page 1, 1 appends a later page, 2 updates a row's praise
		// state and 3 updates its collect state.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				plan_lists.clear();
				plan_lists.addAll((List<Plan>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			case 1:
				plan_lists.addAll((List<Plan>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			case 2:
				// The adapter hands its row's view holder over in the Bundle, so the visible icon
				// and count change without rebinding the row.
				PlanAdapter.PlanViewHolder planViewHolder = (PlanAdapter.PlanViewHolder) msg.getData()
						.getSerializable("viewholder");
				boolean isparise = msg.getData().getBoolean("isparise");

				if (isparise)// 点赞
				{
					planViewHolder.zan_img
							.setImageResource(R.drawable.plan_zaned);
				} else {
					planViewHolder.zan_img.setImageResource(R.drawable.plan_zan);
				}
				// Appending "" turns the count into text, since TextView.setText(int) would treat
				// the number as a resource id.
				planViewHolder.zan_count.setText(msg.getData().getInt(
						"praisecount")
						+ "");
				break;
			case 3:
				PlanAdapter.PlanViewHolder planViewHolder2 = (PlanAdapter.PlanViewHolder) msg.getData()
						.getSerializable("viewholder");
				boolean iscollect = msg.getData().getBoolean("iscollect");
				if (iscollect)// 收藏
				{
					planViewHolder2.collect_img
							.setImageResource(R.drawable.plan_collected);
				} else {
					planViewHolder2.collect_img
							.setImageResource(R.drawable.plan_collect);
				}
				planViewHolder2.collect_count.setText(msg.getData().getInt(
						"collectcount")
						+ "");

				// The row at the given position is dropped from the list and the adapter redrawn,
				// so the plan leaves this list of collections.
				plan_lists.remove(msg.getData().getInt("position"));
				adapter.notifyDataSetChanged();

				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android rejects window features requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myplancollect);
		ApplicationConst.getInstance().addActivity(MyCollectionActivity.this);
		init();
	}

	private void init() {
		// Read from the local user database; empty when no user is stored.
		userToken = GetUserToken();
		planFunction = new PlanFunctions();

		pageNum = 1;
		pageSize = 5;
		mPullListView = (PullToRefreshListView) findViewById(R.id.plan_collect_listview);
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);

		collectlistview = mPullListView.getRefreshableView();
		// 消除点击时白色背景
		collectlistview.setSelector(R.color.clear);
		// 设置分割线高度
		collectlistview.setDividerHeight(0);

		plan_lists = new ArrayList<Plan>();
		adapter = new PlanAdapter(MyCollectionActivity.this, plan_lists,
				mycollecthandler);
		collectlistview.setAdapter(adapter);
		collectlistview.setOnItemClickListener(this);

		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull-down restarts paging from page 1 and allows scroll loading again
						// until the server reports no next page.
						pageNum = 1;
						hasNextPage = true;
						new GetDataTask().execute();

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 上拉加载
						if (hasNextPage) {
							pageNum++;
							new GetMoreDataTask().execute();

						}

						mPullListView.setHasMoreData(hasNextPage);

					}
				});

		setLastUpdateTime();
		pageNum = 1;
		// 获得收藏列表数据
		new Thread(new Runnable() {
			public void run() {
				getData(pageNum, pageSize, userToken);
			}
		}).start();

		// 返回监听
		btn_back = (RelativeLayout) findViewById(R.id.plan_collect_back);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(MyCollectionActivity.this,
						PersonalHomePageActivity.class);
				i.putExtra("typeid", 4);
				startActivity(i);
				overridePendingTransition(R.anim.lefttoright,
						R.anim.righttoleft);
				finish();
			}
		});

	}

	public void onBackPressed() {
		// Both this and the back button open the personal home page with typeid 4 and the same
		// slide animation.
		super.onBackPressed(); // 按下按键盘上返回按钮
		Intent i = new Intent();
		i.setClass(MyCollectionActivity.this, PersonalHomePageActivity.class);
		i.putExtra("typeid", 4);
		startActivity(i);
		overridePendingTransition(R.anim.lefttoright, R.anim.righttoleft);
		finish();
	}

	/**
	 * 获得收藏的数据
	 */
	private void getData(int pagenum, int pagesize, String usertoken) {
		// A null result posts nothing, leaving the list as it was.
		JSONObject RecommendData = planFunction.Plan_userOwnCollection(
				usertoken, pagenum, pagesize);

		Log.i(TAG, RecommendData + "");
		if (RecommendData != null) {

			try {
				int success = RecommendData.getInt("success");
				// Expects success 1 with data.page holding hasNextPage and list; any other success
				// value is ignored, and a missing key throws JSONException, which is only logged.
				if (success == 1) {
					JSONObject listPage = RecommendData.getJSONObject("data").getJSONObject("page");
					hasNextPage = listPage.getBoolean("hasNextPage");

					JSONArray listarray = listPage.getJSONArray("list");
					Log.i(TAG, "array.length()=" + listarray.length());
					// Each load hands its own rows to the handler, so loads never share a buffer.
					List<Plan> page = new ArrayList<Plan>();
					for (int j = 0; j < listarray.length(); j++) {
						// Each element is turned back into JSON text and mapped onto Plan by
						// fastjson.
						Plan pl = JSON.parseObject(listarray.getJSONObject(j)
								.toString(), Plan.class);
						page.add(pl);
					}

					// Page 1 replaces what is shown (what 0); any later page is appended (what 1).
					if (pagenum == 1) {
						mycollecthandler.obtainMessage(0, page).sendToTarget();
					} else {
						mycollecthandler.obtainMessage(1, page).sendToTarget();
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/** 获取用户token */
	private String GetUserToken() {
		usermanager = new DBUserManager(this);
		User user = usermanager.getUser();
		if (user != null) {
			return user.getUserToken();
		}
		return "";

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		Intent i = new Intent();
		i.setClass(MyCollectionActivity.this, PlanSingleActivity.class);
		Bundle bundle = new Bundle();
		// Only the id is passed; the plan itself is sent as null.
		bundle.putSerializable("plan", null);
		bundle.putInt("planid", plan_lists.get(position).getId());
		i.putExtras(bundle);
		startActivity(i);

	}

	/**
	 * GetDataTask 下拉刷新
	 */
	public class GetDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			try {
				// Always page 1, matching the reset that the pull-down callback makes to pageNum.
				getData(1, pageSize, userToken);

				// Holds the task 2 seconds after the load, so the refresh indicator ends at least
				// that long after the data arrives.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Call onRefreshComplete when the list has been refreshed.
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();

			// onPostExecute runs after doInBackground, so it sees the hasNextPage value written
			// during that load.
			mPullListView.setHasMoreData(hasNextPage);
			setLastUpdateTime();

			super.onPostExecute(result);
		}
	}

	/**
	 * GetMoreDataTask 上拉加载
	 */
	public class GetMoreDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			try {
				// Uses the pageNum the pull-up callback has just incremented, with the same page
				// size of 5.
				getData(pageNum, 5, userToken);
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Call onRefreshComplete when the list has been refreshed.
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();

			// 设置是否可以上拉
			mPullListView.setHasMoreData(hasNextPage);
			setLastUpdateTime();
			super.onPostExecute(result);
		}
	}

	private void setLastUpdateTime() {

		// The label shows the time of this call, formatted as month-day hour:minute.
		String text = formatDateTime(System.currentTimeMillis());

		mPullListView.setLastUpdatedLabel(text);

	}

	private String formatDateTime(long time) {
		// A time of 0 counts as no update and gives an empty label.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

}
