/*
 * Shows one tab of plan search results as a paged pull-to-refresh list, five plans per page. Loads
 * start from init, from pull gestures, or from the search interface registered with the hosting
 * activity in onAttach, and each one runs getData off the UI thread. getData never touches views:
 * it hands the parsed page to attentionhandler, which replaces the list on page 1, appends on
 * later pages, or shows the no-data image. pageNum, hasNextPage and the filter ids are fields
 * shared by these paths, and hasNextPage is written on worker threads but read on the UI thread.
 */
package com.pridatra.arone_pockethouse.View.PersonalSpace.fragment.plan.search;

import android.app.Activity;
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
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pridatra.arone_pockethouse.Const.ApplicationConst;
import com.pridatra.arone_pockethouse.Interface.SearchInterface;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.View.PersonalSpace.fragment.plan.details.PlanSingleActivity;
import com.pridatra.arone_pockethouse.adapter.RecommendAdapter;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.entity.Plan;
import com.pridatra.arone_pockethouse.entity.User;
import com.pridatra.arone_pockethouse.utils.JSONParser;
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
 * Must be attached to a PlanSearchMainActivity, because onAttach casts to it; the click listener
 * does nothing, since onClick's switch has only a default branch.
 */
public class PlanSearchAttentionFragment extends Fragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	public static final String TAG = "PlanSearchAttentionFragment";

	private View PlanSearchAttentionLayout;
	private ListView attention_lv;
	private List<Plan> plan_lists;
	private RecommendAdapter adapter;
	private PlanSearchMainActivity mActivity;
	private JSONParser jsonParser;
	private PlanFunctions planFunction;
	private boolean hasNextPage;
	private int styleId;
	private int spaceId;
	private int orderId;
	private String userToken;
	private String keys;// 搜索字串
	private ImageLoader imageLoader;
	private DBUserManager usermanager;
	private int pageNum;
	private int pageSize;
	private ApplicationConst applicationConst;
	private int regionID;
	private RelativeLayout no_img;// 无数据时显示的图片
	private ImageView mloading;// 第一次加载时的动画图片
	private AnimationDrawable mAnimation;// 动画资源文件,用于loading
	// 刷新
	private PullToRefreshListView mPullListView;
	/**
	 * Pattern for the pull header's last-updated label: two-digit month and day, then hour
	 * (24-hour) and minute.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		PlanSearchAttentionLayout = inflater.inflate(
				R.layout.plan_search_fragment_attention, container, false);
		init();
		return PlanSearchAttentionLayout;
	}

	/**
	 * Wires the views, reads the search keys from the hosting activity's intent and the city id
	 * from the application object, then starts the first page load. The filter ids are still 0
	 * here, so the first request sends 0 for order, space and style.
	 */
	@SuppressWarnings("unchecked")
	private void init() {
		mloading = (ImageView) PlanSearchAttentionLayout
				.findViewById(R.id.plan_search_attention_loading);
		mloading.setVisibility(View.VISIBLE);
		mAnimation = (AnimationDrawable) mloading.getBackground();
		// Deferred through the view's queue rather than started inside onCreateView.
		mloading.post(new Runnable() {        
			@Override
			public void run() {
				mAnimation.start();
			}
		});
		mPullListView = (PullToRefreshListView) PlanSearchAttentionLayout
				.findViewById(R.id.plan_search_attention_listview);
		no_img = (RelativeLayout) PlanSearchAttentionLayout
				.findViewById(R.id.plan_search_attention_no_img);
		regionID = 4;
		pageNum = 1;
		pageSize = 5;
		jsonParser = new JSONParser();
		keys = getActivity().getIntent().getStringExtra("keys");
		Log.i(TAG, "keys=" + keys);
		userToken = GetUserToken();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
		applicationConst = (ApplicationConst) getActivity()
				.getApplicationContext();
		// Overrides the 4 set above, so requests carry the application's city id.
		regionID = applicationConst.getCityid();
		planFunction = new PlanFunctions();
		// Only pull gestures trigger loads; scrolling to the end of the list does not.
		mPullListView.setPullLoadEnabled(true);
		mPullListView.setScrollLoadEnabled(false);
		attention_lv = mPullListView.getRefreshableView();
		attention_lv.setSelector(R.color.clear);
		plan_lists = new ArrayList<Plan>();
		adapter = new RecommendAdapter(getActivity(), plan_lists,
				attentionhandler);
		attention_lv.setAdapter(adapter);
		attention_lv.setOnItemClickListener(this);
		// Set a listener to be invoked when the list should be refreshed.
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override   
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts from page 1 and assumes more pages until a response says
				// otherwise; the reply replaces the whole list through message 0.
				pageNum = 1;
				hasNextPage = true;
				new GetDataTask().execute();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// When the last response reported no next page, nothing is requested and the
				// footer is told there is no more data. Example: after page 2 returned hasNextPage
				// false, another pull-up leaves pageNum at 2.
				if (hasNextPage) {
					pageNum++;
					new GetMoreDataTask().execute();
				}
				mPullListView.setHasMoreData(hasNextPage);

			}

		});

		setLastUpdateTime();

		// A raw thread is used here, so no refresh indicator is completed for this first load; its
		// result still arrives through attentionhandler as message 0 or 4.
		pageNum = 1;
		new Thread(new Runnable() {
			@Override
			public void run() {
				getData(pageNum, pageSize, keys);
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registers with the activity so that a filter change there calls StartSearch on this
		// fragment.
		mActivity = (PlanSearchMainActivity) activity;
		mActivity.setInterface(threeinterface);
	}

	public SearchInterface threeinterface = new SearchInterface() {
		@Override
		public void StartSearch(int orderid, int spaceid, int styleid) {
			Log.i(TAG, "orderid=" + orderid + "spaceid=" + spaceid + "styleid="
					+ styleid);
			orderId = orderid;
			spaceId = spaceid;
			styleId = styleid;
			pageNum = 1;
			mPullListView.setVisibility(View.GONE);
			no_img.setVisibility(View.GONE);
			mloading.setVisibility(View.VISIBLE);
			new GetDataTask().execute();
		}
	};

	/**
	 * Runs on a worker thread. It collects the parsed plans in a list of its own and passes it to
	 * the handler to move into plan_lists. The request sends the fixed type 2, the current
	 * order, space, style and region ids and keywords.
	 */
	private void getData(int pagenum, int pagesize, String keywords) {
		JSONObject RecommendData = planFunction.Plan_Search_Recommend(pagenum,
				pagesize, 2, orderId, spaceId, styleId, regionID, userToken, keywords);
		Log.i(TAG, "pagenum=" + pagenum);
		Log.i(TAG, "pagesize=" + pagesize);
		Log.i(TAG, "keywords=" + keywords);
		Log.i(TAG, "orderId=" + orderId);
		Log.i(TAG, "type=2");
		Log.i(TAG, "spaceId=" + spaceId);
		Log.i(TAG, "styleId=" + styleId);
		Log.i(TAG, "regionID=" + regionID);
		Log.i(TAG, "RecommendData=" + RecommendData);

		// A null response and an empty page both send 4 on the first page; on a later page the
		// shown list is kept and the page number is rolled back.
		if (RecommendData == null) {
			onLoadFailed(pagenum);
			return;
		}
		try {
			int success = RecommendData.getInt("success");
			// When success is not 1, or the JSON is malformed, the load is treated as failed.
			if (success == 1) {
				JSONObject RecommendObject = RecommendData
						.getJSONObject("data");
				JSONObject PageObject = RecommendObject.getJSONObject("page");
				hasNextPage = PageObject.getBoolean("hasNextPage");
				JSONArray lists = PageObject.getJSONArray("list");
				Log.i(TAG, "array.length()=" + lists.length());
				if (lists.length() == 0 || lists == null) {
					onLoadFailed(pagenum);
					return;
				}
				List<Plan> pageList = new ArrayList<Plan>();
				for (int i = 0; i < lists.length(); i++) {
					Plan plan_recommend = JSON.parseObject(lists.getJSONObject(i)
							.toString(), Plan.class);
					pageList.add(plan_recommend);
				}
				if (pagenum == 1) {
					attentionhandler.obtainMessage(0, pageList).sendToTarget();
				} else {
					attentionhandler.obtainMessage(1, pageList).sendToTarget();
				}

			} else {
				onLoadFailed(pagenum);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			onLoadFailed(pagenum);
		}
	}

	/**
	 * Example: a failed pull-up from page 2 to page 3 sets pageNum back to 2, so the next pull-up
	 * asks for page 3 again.
	 */
	private void onLoadFailed(final int pagenum) {
		if (pagenum == 1) {
			attentionhandler.sendEmptyMessage(4);
		} else {
			// Rolled back on the UI thread, and only while no new search has reset the page.
			attentionhandler.post(new Runnable() {
				public void run() {
					if (pageNum == pagenum) pageNum = pagenum - 1;
				}
			});
		}
	}

	/**
	 * Bound to the looper of the thread that creates the fragment. Every change to views and
	 * plan_lists happens here, so plan_lists is only mutated on that thread. The same handler is
	 * also given to RecommendAdapter.
	 */
	public Handler attentionhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 0 replaces the whole list and reveals it; message 1 appends a later page
			// without changing visibility.
			case 0:
				plan_lists.clear();
				plan_lists.addAll((List<Plan>) msg.obj);
				no_img.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				mloading.setVisibility(View.GONE);
				mPullListView.setVisibility(View.VISIBLE);
				break;
			case 1:
				plan_lists.addAll((List<Plan>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			case 2:
				// Cases 2 and 3 update one row's praise or collect icon and count directly through
				// the ViewHolder stored in the message's Bundle, leaving plan_lists unchanged.
				RecommendAdapter.ViewHolder mViewHolder = (RecommendAdapter.ViewHolder) msg.getData()
						.getSerializable("viewholder");
				mViewHolder.zan_img.setImageResource(msg.getData().getBoolean(
						"isparise") ? R.drawable.plan_zaned : R.drawable.plan_zan);
				mViewHolder.zan_count.setText(msg.getData().getInt(
						"praisecount")
						+ "");
				break;
			case 3:
				RecommendAdapter.ViewHolder myViewHolder = (RecommendAdapter.ViewHolder) msg.getData()
						.getSerializable("viewholder");
				myViewHolder.collect_img.setImageResource(msg.getData()
						.getBoolean("iscollect") ? R.drawable.plan_collected : R.drawable.plan_collect);
				myViewHolder.collect_count.setText(msg.getData().getInt(
						"collectcount")
						+ "");
				break;
			case 4:
				// Empty-result state: the pull list stays visible over the no-data image, so the
				// user can still pull down to retry.
				plan_lists.clear();
				adapter.notifyDataSetChanged();
				no_img.setVisibility(View.VISIBLE);
				mloading.setVisibility(View.GONE);
				mPullListView.setVisibility(View.VISIBLE);
				break;
			}
		};
	};

	private String GetUserToken() {
		// Stays an empty string when no user is stored locally, and the request is then sent with
		// that empty token.
		String tokenString = "";
		usermanager = new DBUserManager(getActivity());
		User Luser = usermanager.getUser();
		if (Luser != null) {
			tokenString = Luser.getUserToken();
		}
		return tokenString;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		Intent i = new Intent();
		i.setClass(PlanSearchAttentionFragment.this.getActivity(),
				PlanSingleActivity.class);

		Bundle bundle = new Bundle();
		// The "plan" key is present but holds null; the plan id of the tapped row is the only data
		// passed.
		bundle.putSerializable("plan", null);
		bundle.putInt("planid", plan_lists.get(position).getId());
		i.putExtras(bundle);
		startActivity(i);
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// Zero maps to an empty label.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

	/**
	 * 异步刷新解析数据
	 */
	public class GetDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... loadNum) {
			try {
				getData(pageNum, pageSize, keys);
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Both pull directions are completed whichever one started the task. hasNextPage holds
			// the latest parsed value, or keeps its previous value if the request failed before
			// that field was read.
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();
			mPullListView.setHasMoreData(hasNextPage);
			setLastUpdateTime();
			super.onPostExecute(result);
		}
	}

	/*
	 * 上拉刷新解析数据
	 */
	public class GetMoreDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... loadNum) {
			try {
				getData(pageNum, pageSize, keys);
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
