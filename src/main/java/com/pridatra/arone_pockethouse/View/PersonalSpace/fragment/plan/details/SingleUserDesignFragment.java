/*
 * Shows another user's design plans in a two-column pull-to-refresh grid, six per page. init reads
 * userid from the host activity's intent and the token from the local user database, then loads
 * page 1. Pulling down reloads page 1 through GetDataTask, and pulling up loads the next page
 * through GetMoreDataTask while hasNextPage holds. GetData calls Plan_GetOtherUserDesignPlan on
 * its own thread, and ParseJson sets hasNextPage and posts the parsed plans to the handler. The
 * handler replaces or extends fixlists, the list shared with UserHomePlanAdapter, and the tasks
 * then end the refresh indicators and stamp the update time.
 */
package com.pridatra.arone_pockethouse.View.PersonalSpace.fragment.plan.details;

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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.View.loginActivity;
import com.pridatra.arone_pockethouse.adapter.UserHomePlanAdapter;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.entity.Plan;
import com.pridatra.arone_pockethouse.entity.User;
import com.pridatra.arone_pockethouse.utils.PlanFunctions;
import com.pridatra.arone_pockethouse.utils.pullrefresh.PullToRefreshBase;
import com.pridatra.arone_pockethouse.utils.pullrefresh.PullToRefreshGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingleUserDesignFragment extends Fragment {

	public static final String TAG = "SingleUserDesignFragment";

	private View singleLayout;
	private PullToRefreshGridView mPullGridView;
	private GridView plan_fix_gridview;
	private UserHomePlanAdapter adapter;

	private List<Plan> fixlists;

	private ImageLoader imageLoader;
	private DisplayImageOptions options1, options2;
	private DBUserManager usermanager;
	private int userid;
	private String usertoken;
	private PlanFunctions planFunctions;

	/**
	 * Written on the worker thread in ParseJson and read on the main thread. It stays false until
	 * a first page is parsed, so a pull-up before that loads nothing.
	 */
	private boolean hasNextPage;
	private ImageView img_nothing, mloading;
	private AnimationDrawable mAnimation;
	/**
	 * pageNum is the last page requested, starting at 1; pageSize is fixed at 6 in init.
	 */
	private int pageNum, pageSize;

	/**
	 * Pattern month-day hours:minutes, used for the "last updated" label.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	public static final int PLAN_MESSAGE_FIX_GETDATE_FAIL = 0x04;
	
	/**
	 * Each message carries the page parsed on the worker thread in msg.obj. Message 0 replaces the
	 * shown plans (page 1), message 1 appends them, and both empty the buffer afterwards.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				fixlists.clear();
				fixlists.addAll((List<Plan>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			case 1:
				fixlists.addAll((List<Plan>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		singleLayout = inflater.inflate(R.layout.singuserlayout, container,
				false);
		init();
		return singleLayout;
	}

	private void init() {
		pageNum = 1;
		pageSize = 6;
		mPullGridView = (PullToRefreshGridView) singleLayout
				.findViewById(R.id.singuserlayout_gridView);
		// Pulling up loads more, but reaching the bottom by scrolling does not.
		mPullGridView.setPullLoadEnabled(true);
		mPullGridView.setScrollLoadEnabled(false);

		options1 = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.showStubImage(R.drawable.homepage_head_default)
				.cacheOnDisc(true).build();
		options2 = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.showStubImage(R.drawable.clear)
				.cacheOnDisc(true)
				.build();
		// A missing extra gives userid 0, which is still sent with the request.
		userid = getActivity().getIntent().getIntExtra("userid", 0);
		usertoken = getUserToken();
		imageLoader = ImageLoader.getInstance();
		ImageLoaderConfiguration config = ImageLoaderConfiguration
				.createDefault(getActivity());
		// Initialises the global image loader with the default configuration for this activity.
		imageLoader.init(config);
		plan_fix_gridview = mPullGridView.getRefreshableView();
		plan_fix_gridview.setSelector(R.color.clear);
		plan_fix_gridview.setNumColumns(2);
		plan_fix_gridview.setHorizontalSpacing(10);
		plan_fix_gridview.setVerticalSpacing(10);
		fixlists = new ArrayList<Plan>();

		adapter = new UserHomePlanAdapter(getActivity(), fixlists);
		plan_fix_gridview.setAdapter(adapter);
		// The first load calls GetData directly, so no refresh indicator runs and none needs
		// ending.
		GetData(userid, usertoken, pageNum, pageSize);

		// 设置监听器 Pullrefresh
		mPullGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {

						// Pulling down resets paging, so the next pull-up asks for page 2 again.
						pageNum = 1;
						hasNextPage = true;
						GetDataTask task = new GetDataTask();
						task.execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// Example: after page 1 replies with hasNextPage true, pageNum becomes 2
						// and page 2 is requested; once a reply says false, later pulls send no
						// request.
						if (hasNextPage) {
							pageNum++;
							GetMoreDataTask task = new GetMoreDataTask();
							task.execute();
						}
						// This uses the value known now; the reply for the page just requested may
						// change it later on the worker thread.
						mPullGridView.setHasMoreData(hasNextPage);
					}
				});
		setLastUpdateTime();
	}

	public class GetDataTask extends AsyncTask<Void, Void, Void> {
		// 后台处理部分
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The literal 1 equals pageNum here, since onPullDownToRefresh has just reset it.
				GetData(userid, usertoken, 1, pageSize);
				// GetData returns at once because it starts its own thread, so this fixed
				// two-second sleep is what delays onPostExecute, whether or not the reply has
				// arrived.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		// 根据AsyncTask的原理，onPostExecute里的result的值就是doInBackground()的返回值
		@Override
		protected void onPostExecute(Void result) {
			// 通知加载监听器刷新完成
			mPullGridView.onPullDownRefreshComplete();
			// Both completion calls run, so whichever indicator is active is ended.
			mPullGridView.onPullUpRefreshComplete();
			mPullGridView.setHasMoreData(hasNextPage);
			setLastUpdateTime();
			super.onPostExecute(result);
		}
	}

	public class GetMoreDataTask extends AsyncTask<Void, Void, Void> {
		// 后台处理部分
		@Override
		protected Void doInBackground(Void... params) {
			try {
				GetData(userid, usertoken, pageNum, pageSize);
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		// 根据AsyncTask的原理，onPostExecute里的result的值就是doInBackground()的返回值
		@Override
		protected void onPostExecute(Void result) {
			// 通知加载监听器刷新完成
			mPullGridView.onPullDownRefreshComplete();
			mPullGridView.onPullUpRefreshComplete();
			mPullGridView.setHasMoreData(hasNextPage);
			setLastUpdateTime();
			super.onPostExecute(result);
		}
	}

	private void GetData(final int id, final String token, final int pagenum,
			final int pagesize) {
		planFunctions = new PlanFunctions();
		new Thread(new Runnable() {
			JSONObject json;
			// success starts at 0, so a reply without a readable success key skips parsing.
			int success;
			@Override
			public void run() {
				json = planFunctions.Plan_GetOtherUserDesignPlan(pagenum,
						pagesize, token, id);
				Log.i(TAG, "id=" + id);
				Log.i(TAG, "fixjson=" + json);
				if (json != null) {
					try {
						success = json.getInt("success");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					if (success == 1) {
						ParseJson(json, pagenum);
					}
				}
			}
		}).start();
	}

	/**
	 * Runs on the loader thread and builds a fresh list for each reply, which the handler then
	 * takes.
	 */
	private void ParseJson(JSONObject json, int PageNum) {
		try {
			Plan plan = null;
			JSONObject fixdata, fixpage;
			JSONArray fixjlist;
			List<Plan> pagePlans = new ArrayList<Plan>();
			fixdata = json.getJSONObject("data");
			fixpage = fixdata.getJSONObject("page");
			// hasNextPage is updated before the message is posted; a JSONException after this line
			// leaves the new value but sends nothing.
			hasNextPage = fixpage.getBoolean("hasNextPage");
			fixjlist = fixpage.getJSONArray("list");
			Log.i(TAG, "hasNextPage" + hasNextPage);
			for (int i = 0; i < fixjlist.length(); i++) {
				plan = new Plan();
				plan = JSON.parseObject(fixjlist.getJSONObject(i).toString(),
						Plan.class);
				pagePlans.add(plan);
			}

			// Page 1 posts message 0 to replace the grid; any other page posts 1 to append, so
			// page 2's plans follow the six from page 1.
			if (PageNum == 1) {
				handler.sendMessage(handler.obtainMessage(0, pagePlans));
			} else {
				handler.sendMessage(handler.obtainMessage(1, pagePlans));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullGridView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A zero time gives an empty label instead of a formatted epoch.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

	/**
	 * Returns true and stores the token when a user is saved; otherwise it shows a toast, opens
	 * loginActivity and returns false.
	 */
	private boolean IsUserToken() {
		boolean hasUser = false;
		usermanager = new DBUserManager(getActivity());
		User user = usermanager.getUser();
		if (user == null) {
			Toast.makeText(getActivity(), "对不起，你还没有登录，请先登录", Toast.LENGTH_SHORT)
					.show();
			Intent intent = new Intent();
			intent.setClass(getActivity(), loginActivity.class);
			startActivity(intent);
		} else {
			usertoken = usermanager.getUserToken();
			hasUser = true;
		}
		return hasUser;
	}

	/**
	 * Reads the token straight from the database without checking for a logged-in user or
	 * prompting a login.
	 */
	private String getUserToken() {
		String usertoken;
		usermanager = new DBUserManager(getActivity());
		usertoken = usermanager.getUserToken();
		return usertoken;
	}

}
