/*
 * Lists the plans one user has praised in a two-column pull-to-refresh grid, six per page. GetData
 * fetches a page on a raw thread. ParseJson turns the items into Plan objects and posts them to a
 * main-thread Handler, which either replaces or appends the adapter's list. The Handler also rolls
 * pageNum back when a later page fails. Pull gestures run AsyncTasks that start the fetch, wait
 * two seconds, then close the refresh views and stamp the update label.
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

//他人(单个)首页及其赞的方案
public class SingleUserZanFragment extends Fragment {
	public static final String TAG="SingleUserZanFragment";
	public static final int PLAN_MESSAGE_FIX_GETDATE_FAIL = 4;
	private ImageLoader imageLoader;
	private DisplayImageOptions options1;
	private DisplayImageOptions options2;
	private GridView plan_fix_gridview;
	private PullToRefreshGridView mPullGridView;
	private int pageSize;
	/**
	 * The last page requested, starting at 1; the gestures move it, and the Handler may roll it
	 * back.
	 */
	private int pageNum;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private UserHomePlanAdapter adapter;
	/**
	 * The adapter holds this list object, so it is changed in place and never reassigned.
	 * fix_refresh_lists below is a staging list, emptied after every message.
	 */
	private List<Plan> fixlists;
	private List<Plan> fix_refresh_lists;
	private PlanFunctions planFunctions;
	/**
	 * Set by ParseJson from the server. It is false until a page arrives, so a pull-up before the
	 * first load requests nothing.
	 */
	private boolean hasNextPage;
	private String usertoken;
	private DBUserManager usermanager;
	private ImageView img_nothing;
	private AnimationDrawable mAnimation;
	private ImageView mloading;
	private int userid;
	
	private View singleLayout;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		singleLayout = inflater.inflate(R.layout.singuserlayout, container, false);
		init();
		return singleLayout;
	}
	private void init() {
		pageNum=1;
		pageSize=6;
		mPullGridView=(PullToRefreshGridView)singleLayout.findViewById(R.id.singuserlayout_gridView);
		// More pages load only on an explicit pull-up, not on scrolling to the end.
		mPullGridView.setPullLoadEnabled(true);
		mPullGridView.setScrollLoadEnabled(false);
		options1 = new DisplayImageOptions.Builder().cacheInMemory(true)
				.showStubImage(R.drawable.homepage_head_default)
				.cacheOnDisc(true).build();
		options2 = new DisplayImageOptions.Builder().cacheInMemory(true)
				.showStubImage(R.drawable.clear)
				.cacheOnDisc(true).build();
		// Reads the host activity's "userid" extra, defaulting to 0.
		userid=getActivity().getIntent().getIntExtra("userid", 0);
		usertoken=getUserToken();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
		plan_fix_gridview=mPullGridView.getRefreshableView();
		plan_fix_gridview.setSelector(R.color.clear);
		plan_fix_gridview.setNumColumns(2);
		plan_fix_gridview.setHorizontalSpacing(10);
		plan_fix_gridview.setVerticalSpacing(10);
		fixlists=new ArrayList<Plan>();
		fix_refresh_lists=new ArrayList<Plan>();
		adapter=new UserHomePlanAdapter(getActivity(), fixlists);
		plan_fix_gridview.setAdapter(adapter);//设置适配器
		// The first page loads directly rather than through an AsyncTask, so no refresh header is
		// shown.
		GetData(userid, usertoken, pageNum, pageSize);
		mPullGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Pull-down resets paging and assumes more data; GetDataTask always asks for page
				// 1.
				pageNum = 1;
				hasNextPage = true;
				new GetDataTask().execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// With no next page, no request is made. setHasMoreData runs at once with the
				// current flag, so the footer shows the end of the data.
				if (hasNextPage) {
					pageNum += 1;
			
					new GetMoreDataTask().execute();
				}
				
				mPullGridView.setHasMoreData(hasNextPage);
			}

		});
		setLastUpdateTime();
	}

	/**
	 * Message 0 replaces the grid with page 1, message 1 appends a later page, and message 2
	 * undoes a failed page.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				fix_refresh_lists.addAll((List<Plan>) msg.obj);
				fixlists.clear();
				fixlists.addAll(fix_refresh_lists);
				adapter.notifyDataSetChanged();
				fix_refresh_lists.clear();
				break;
			case 1:
				fix_refresh_lists.addAll((List<Plan>) msg.obj);
				fixlists.addAll(fix_refresh_lists);//追加底部刷新
				adapter.notifyDataSetChanged();
				fix_refresh_lists.clear();
				break;
			case 2:
				// Rolls back only if pageNum still equals the failed page. For example, a pull-up
				// moves 1 to 2 and page 2 fails, so pageNum returns to 1 and the next pull-up asks
				// for page 2 again. If a pull-down has already reset pageNum to 1, the late
				// failure changes nothing.
				if (pageNum == msg.arg1) {
					pageNum -= 1;
				}
				break;
			default:
				break;
			}
		}
	};
	// 网络获取数据方法
	private void GetData(final int id, final String token, final int pagenum, final int pagesize) {
		planFunctions = new PlanFunctions();
		new Thread(new Runnable() {
			int success;

			@Override
			public void run() {
				
				
					// Uses the copied arguments, so a later change to pageNum does not alter this
					// request.
					JSONObject json = planFunctions.Plan_GetOtherUserPraisePlan(pagenum, pagesize, token, id);
					Log.i(TAG, "id=" + id);
					Log.i(TAG, "fixjson=" + json);
					if (json != null) {
						try {
							success = json.getInt("success");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (success == 1) {
							ParseJson(json, pagenum);
						}
					}
					// success starts at 0, so a null response or a value other than 1 counts as a
					// failure. A failed page 1 posts nothing and keeps the current grid.
					if (success != 1 && pagenum > 1) {
						handler.obtainMessage(2, pagenum, 0).sendToTarget();
					}
				

			}
		}).start();
	}
	/**
	 * Fills a fresh list on the worker thread and hands it over by message; page 1 replaces
	 * the grid and any other page appends.
	 */
	private void ParseJson(JSONObject json, int pagenum) {
		try {
			List<Plan> pageList = new ArrayList<Plan>();
			JSONObject ob = json.getJSONObject("data").getJSONObject("page");
			hasNextPage = ob.getBoolean("hasNextPage");
			JSONArray children = ob.getJSONArray("list");
			for (int i = 0; i < children.length(); i++) {
				// Each item is converted back to a string and mapped onto Plan by fastjson.
				Plan f=JSON.parseObject(children.getJSONObject(i).toString(), Plan.class);
				pageList.add(f);
				
			}
			if (pagenum == 1) {
				handler.obtainMessage(0, pageList).sendToTarget();
			} else {
				handler.obtainMessage(1, pageList).sendToTarget();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	// 异步下拉更新数据
	public class GetDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// GetData returns as soon as its thread starts, so the 2000 ms sleep alone sets
				// when onPostExecute runs. The list update arrives separately through the Handler.
				GetData(userid, usertoken, 1, pageSize);
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// Both completion calls run, so whichever of the header or footer was active closes.
			mPullGridView.onPullDownRefreshComplete();
			mPullGridView.onPullUpRefreshComplete();
			mPullGridView.setHasMoreData(hasNextPage);
			setLastUpdateTime();
			super.onPostExecute(result);
		}
	}
	// 异步上拉更新数据
	public class GetMoreDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				GetData(userid, usertoken, pageNum, pageSize);
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			mPullGridView.onPullDownRefreshComplete();
			mPullGridView.onPullUpRefreshComplete();
			mPullGridView.setHasMoreData(hasNextPage);
			setLastUpdateTime();
			super.onPostExecute(result);
		}
	}
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullGridView.setLastUpdatedLabel(text);
	}
	private String formatDateTime(long time) {
		// A time of 0 gives an empty label; otherwise the label shows month-day hours:minutes in
		// the device's default time zone.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}
	/**
	 * With no stored user, shows a toast, opens the login screen without extras and returns false.
	 * Otherwise it refreshes usertoken from the manager and returns true.
	 */
	private boolean IsUserToken() {
		 boolean istoken=false;
		usermanager = new DBUserManager(getActivity());
		User user=usermanager.getUser();
		if (user == null) // 未登陆
		{
			Toast.makeText(getActivity(), "对不起，请先登录", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent();
			intent.setClass(getActivity(), loginActivity.class);
			startActivity(intent);
		}
		else{
			usertoken=usermanager.getUserToken();
			istoken=true;
		}
		return istoken;
	}
	private String getUserToken()
	{
		// Opens a new DBUserManager on each call and takes its stored token.
		usermanager=new DBUserManager(getActivity());
		return usermanager.getUserToken();
	}
}
