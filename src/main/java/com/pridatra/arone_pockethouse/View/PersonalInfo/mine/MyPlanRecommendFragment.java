/*
 * Shows the signed-in user's own recommended plans as a paged pull-to-refresh list and opens a
 * plan's detail screen on tap. Fetches run off the main thread through getData, which touches no
 * views and hands each parsed page to recommendhandler, the only place that changes plan_lists and
 * notifies the adapter. pageNum and hasNextPage are shared by the refresh callbacks, the fetch
 * tasks and getData, so a pull-up must raise pageNum before GetMoreDataTask reads it. The same
 * handler, also given to MyRecommendAdapter, has cases for praise, collect and delete updates.
 */
package com.pridatra.arone_pockethouse.View.PersonalInfo.mine;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.View.PersonalSpace.fragment.plan.details.PlanSingleActivity;
import com.pridatra.arone_pockethouse.adapter.MyRecommendAdapter;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.entity.Plan;
import com.pridatra.arone_pockethouse.entity.User;
import com.pridatra.arone_pockethouse.utils.BaseFuctions;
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

public class MyPlanRecommendFragment extends Fragment implements AdapterView.OnItemClickListener {

	private View RecommendLayout;
	private PullToRefreshListView mPullListView;
	private ListView recommend_lv;
	/**
	 * Backing list the adapter reads; it is only changed inside recommendhandler, and each change
	 * is followed by notifyDataSetChanged so rows and data stay in step.
	 */
	private List<Plan> plan_lists;
	private PlanFunctions planFunction;
	private MyRecommendAdapter adapter;
	private String userToken;
	private int zoneId;
	private int pageNum, pageSize;
	/**
	 * Written by getData on the fetching thread from the reply's hasNextPage flag, and read on the
	 * UI thread by onPullUpToRefresh and by the tasks' onPostExecute.
	 */
	private boolean hasNextPage;
	/**
	 * Formats the last-updated label as month-day hour:minute; it is used only from init and
	 * onPostExecute, both on the UI thread.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	public static final String TAG = "MyPlanRecommendFragment";
	private BaseFuctions function;
	private DBUserManager usermanager;
	private ImageLoader imageLoader;
	/**
	 * mloading stays visible until the first-page answer arrives as message 0 or 4; img_no is the
	 * empty-state view, and only message 4 shows it.
	 */
	private ImageView mloading;
	private AnimationDrawable mAnimation;
	private LinearLayout img_no;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		RecommendLayout = inflater.inflate(R.layout.myplan_recommend,
				container, false);
		init();
		return RecommendLayout;
	}

	private void init() {
		mPullListView = (PullToRefreshListView) RecommendLayout
				.findViewById(R.id.myplan_recommend_listview);
		img_no = (LinearLayout) RecommendLayout
				.findViewById(R.id.myplan_recommend_imgno);
		function = new BaseFuctions(getActivity());
		// Empty string when no user row is stored, and that empty token is still passed to every
		// fetch.
		userToken = GetUserToken();
		imageLoader = ImageLoader.getInstance();
		planFunction = new PlanFunctions();
		mPullListView.setPullLoadEnabled(true);
		mPullListView.setScrollLoadEnabled(false);
		recommend_lv = mPullListView.getRefreshableView();
		recommend_lv.setSelector(R.color.clear);
		plan_lists = new ArrayList<Plan>();
		// The adapter reads plan_lists directly and also gets recommendhandler; this class itself
		// sends that handler only codes 0, 1 and 4.
		adapter = new MyRecommendAdapter(getActivity(), plan_lists,
				recommendhandler);
		recommend_lv.setAdapter(adapter);
		recommend_lv.setOnItemClickListener(this);
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Reset so the next pull-up asks for page 2; the reply then overwrites
				// hasNextPage.
				pageNum = 1;
				hasNextPage = true;
				new GetDataTask().execute();// 执行刷新数据的UI变化和数据具体操
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// With no next page, nothing is fetched and the footer is only told there is no
				// more data. Otherwise pageNum is raised first because GetMoreDataTask reads the
				// field, e.g. 1 becomes 2 and page 2 is appended through message 1.
				if (hasNextPage) {
					pageNum++;
					new GetMoreDataTask().execute();// 上拉加载更多
				}
				mPullListView.setHasMoreData(hasNextPage);
			}

		});
		setLastUpdateTime();
		pageNum = 1;
		// The first page loads on a plain thread, outside the refresh tasks, so no refresh
		// indicator is completed afterwards; its page still reaches the list through
		// recommendhandler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				getData(pageNum, 5, userToken);
			}
		}).start();
		mloading = (ImageView) RecommendLayout
				.findViewById(R.id.myplan_recommend_loading);
		mloading.setVisibility(View.VISIBLE);
		mAnimation = (AnimationDrawable) mloading.getBackground();
		// Starting the frame animation is posted rather than done here, so it runs on a later turn
		// of the UI message loop, after onCreateView has returned the layout.
		mloading.post(new Runnable() {
			@Override
			public void run() {
				mAnimation.start();
			}
		});
	}

	/**
	 * Runs on a worker thread and parses one page into a new list carried in msg.obj. It sends 0 for
	 * page 1 (replace), 1 for a later page (append), or 4 for an empty first page. A null
	 * reply, success != 1 or bad JSON sends no message, so the loading image stays shown.
	 */
	private void getData(int pagenum, int pagesize, String usertoken) {
		JSONObject RecommendData = planFunction.Plan_userOwnRecommendPlan(
				usertoken, pagenum, pagesize);
		Log.i(TAG, "" + RecommendData);
		if (RecommendData != null) {
			try {
				if (RecommendData.getInt("success") == 1) {
					JSONObject ob = RecommendData.getJSONObject("data")
							.getJSONObject("page");
					// Stored before the list is parsed, so the flag is updated even if a later
					// entry throws; e.g. hasNextPage false with three entries gives message 0 with
					// three plans, and the next pull-up fetches nothing.
					hasNextPage = ob.getBoolean("hasNextPage");
					JSONArray array = ob.getJSONArray("list");
					Log.i(TAG, "array.length()=" + array.length());
					// An empty later page sends nothing, so the list keeps what it already shows.
					if (array.length() == 0) {
						if (pagenum == 1) {
							recommendhandler.sendEmptyMessage(4);
						}
					} else {
						// A fresh list per reply, so the handler never reads a list this thread is
						// still filling.
						List<Plan> page = new ArrayList<Plan>();
						for (int i = 0; i < array.length(); i++) {
							Plan plan = JSON.parseObject(array.getJSONObject(i)
									.toString(), Plan.class);
							page.add(plan);
						}
						if (pagenum == 1) {
							recommendhandler.obtainMessage(0, page).sendToTarget();
						} else {
							recommendhandler.obtainMessage(1, page).sendToTarget();
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Created as a field, so it is bound to the Looper of the thread that builds the fragment and
	 * handleMessage runs there; the views and plan_lists it changes must only be touched on that
	 * thread.
	 */
	public Handler recommendhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// Replacing rather than appending means a pull-down refresh drops the rows of
				// pages loaded before.
				plan_lists.clear();
				plan_lists.addAll((List<Plan>) msg.obj);
				adapter.notifyDataSetChanged();
				mloading.setVisibility(View.GONE);
				img_no.setVisibility(View.GONE);
				break;
			case 1:
				plan_lists.addAll((List<Plan>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			case 2:
				// Cases 2 and 3 repaint one row in place from the holder in the message bundle,
				// choosing the filled or empty icon from the boolean and writing the count as
				// text, without changing plan_lists.
				MyRecommendAdapter.MyViewHolder holder1 = (MyRecommendAdapter.MyViewHolder) msg.getData().getSerializable(
						"viewholder");
				holder1.zan_img.setImageResource((boolean) msg.getData()
						.getBoolean("isparise") ? R.drawable.plan_zaned
						: R.drawable.plan_zan);
				holder1.zan_count.setText(""
						+ (int) msg.getData().getInt("praisecount"));
				break;
			case 3:
				MyRecommendAdapter.MyViewHolder holder = (MyRecommendAdapter.MyViewHolder) msg.getData().getSerializable(
						"viewholder");
				holder.collect_img
						.setImageResource((boolean) msg.getData().getBoolean(
								"iscollect") ? R.drawable.plan_collected
								: R.drawable.plan_collect);
				holder.collect_count.setText(""
						+ (int) msg.getData().getInt("collectcount"));
				break;
			case 4:
				plan_lists.clear();
				adapter.notifyDataSetChanged();
				mloading.setVisibility(View.GONE);
				img_no.setVisibility(View.VISIBLE);
				break;
			case 5:
				Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
				// getInt yields an int, so remove deletes by index; the position must be valid in
				// plan_lists or this throws IndexOutOfBoundsException.
				plan_lists.remove(msg.getData().getInt("position"));
				adapter.notifyDataSetChanged();
				break;
			case 6:
				Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Only logs on code 0; nothing in this class sends to it.
	 */
	public Handler CityRecommendHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				Log.i(TAG, "AAA");
				break;

			default:
				break;
			}
		};
	};

	private String GetUserToken() {
		usermanager = new DBUserManager(getActivity());
		User user = usermanager.getUser();
		if (user != null) {
			return user.getUserToken();
		}
		return "";
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		Intent i = new Intent();
		i.setClass(getActivity(), PlanSingleActivity.class);
		Bundle bundle = new Bundle();
		// The plan object is left null and only its id is sent; position indexes plan_lists
		// directly.
		bundle.putSerializable("plan", null);
		bundle.putInt("planid", plan_lists.get(position).getId());
		i.putExtras(bundle);
		startActivity(i);
	}

	/**
	 * 设置最后刷新时间
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// Zero yields an empty label; setLastUpdateTime always passes the current clock, so this
		// case does not arise here.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

	/**
	 * 定义的上拉和下拉的UI刷新的异步类 异步分别为<params, progress ,result>
	 * 
	 */
	public class GetDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Always page 1, whatever pageNum holds; the 2-second sleep after the fetch holds
				// back onPostExecute, and an interrupted sleep is ignored.
				getData(1, 5, userToken);
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Both indicators are closed whichever gesture started the task; hasNextPage is as
			// getData left it, or still true from onPullDownToRefresh when the fetch sent nothing.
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
				// Reads pageNum as raised by onPullUpToRefresh before this task started.
				getData(pageNum, 5, userToken);
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Same wrap-up as GetDataTask, so the footer shows no more data once a reply reports
			// hasNextPage false.
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();
			mPullListView.setHasMoreData(hasNextPage);
			setLastUpdateTime();
			super.onPostExecute(result);
		}
	}

}
