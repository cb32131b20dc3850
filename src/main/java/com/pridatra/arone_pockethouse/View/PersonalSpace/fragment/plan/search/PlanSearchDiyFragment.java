/*
 * Shows keyword search results for plans as a paged list, starting with page 1 on a plain thread
 * when the view is created. getData does the blocking request on a background thread and passes
 * each page to diyhandler, which owns the list and the adapter. Pull-down reloads page 1, and
 * pull-up fetches the next page while the server reports one. The host activity can restart the
 * search with new sort, space and style filters through twointerface. pageNum, hasNextPage and the
 * filter ids are fields shared by the UI thread and the loader threads.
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
 * 搜索二级页面个性定制
 * 
 */
public class PlanSearchDiyFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener{
	public static final String TAG="PlanSearchDiyFragment";
	private ApplicationConst applicationConst;
	private View PlanSearchDiyLayout;
	private PullToRefreshListView mPullListView;
	private ListView diy_lv;
	private ImageView mloading;
	private RelativeLayout no_img;
	private AnimationDrawable mAnimation;
	/**
	 * Formats the "last updated" label of the pull list as month-day and hour:minute.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");


	private JSONParser jsonParser;//json工具类
	private RecommendAdapter adapter;
	private PlanSearchMainActivity mActivity;
	private PlanFunctions planFunction;
	private List<Plan> plan_lists;
	private String userToken;//用户验证
	private int regionID;//城市ID
	private int orderId;//排序ID
	private int spaceId;//空间ID
	private int styleId;//风格ID
	private int pageNum;
	private int pageSize;
	//判断是否加载下一页数据
	private boolean hasNextPage;
	private ImageLoader imageLoader;
	private DBUserManager usermanager;


	private String keys;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// init needs this inflated layout, so the view must be assigned before the call.
		PlanSearchDiyLayout=inflater.inflate(R.layout.plan_search_fragment_diy, container, false);
		init();
		return PlanSearchDiyLayout;
	}	

	private void init() {
		mloading=(ImageView)PlanSearchDiyLayout.findViewById(R.id.plan_search_diy_loading);
		mloading.setVisibility(View.VISIBLE);
		mAnimation = (AnimationDrawable) mloading.getBackground();
		// Starting the frame animation is posted so it runs after the view is attached, once its
		// background can animate.
		mloading.post(new Runnable() {
			@Override
			public void run() {
				mAnimation.start();
			}
		});
		mPullListView = (PullToRefreshListView)PlanSearchDiyLayout.findViewById(R.id.plan_search_diy_listview);
		no_img=(RelativeLayout) PlanSearchDiyLayout.findViewById(R.id.plan_search_diy_no_img);
		// 初始化  页数和 页的容量大小
		pageNum=1;
		pageSize=5;
		//城市
		regionID=4;
		jsonParser=new JSONParser();
		// 拿到传递过来的 关键字 keys 值
		keys=getActivity().getIntent().getStringExtra("keys");
		Log.i(TAG, "keys=" + keys);
		userToken=GetUserToken();
		imageLoader = ImageLoader.getInstance();
		// 初始化图片异步线程
		imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
		applicationConst=(ApplicationConst) getActivity().getApplicationContext();
		regionID=applicationConst.getCityid();
		planFunction=new PlanFunctions();
		mPullListView.setPullLoadEnabled(true);
		mPullListView.setScrollLoadEnabled(false);
		diy_lv=mPullListView.getRefreshableView();
		diy_lv.setSelector(R.color.clear);
		plan_lists=new ArrayList<Plan>();
		// The adapter gets diyhandler, so its row actions can report back through messages 2 and
		// 3.
		adapter=new RecommendAdapter(getActivity(), plan_lists, diyhandler);
		diy_lv.setAdapter(adapter);
		diy_lv.setOnItemClickListener(this);
		// 刷新事件
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						// Pull-down restarts at page 1, so getData sends message 0 and the list is
						// replaced rather than appended.
						pageNum = 1;
						hasNextPage = true;
						new GetDataTask().execute();
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						// With pageSize 5, the first pull-up asks for page 2 and message 1 appends
						// it, so the list grows from 5 to 10 rows. If the server said there is no
						// next page, nothing is requested.
						if (hasNextPage) {
							pageNum++;
							new GetMoreDataTask().execute();
						}
						mPullListView.setHasMoreData(hasNextPage);
					}

				});
		// First time got to the page data
		setLastUpdateTime();
		// The first load uses a plain thread instead of GetDataTask, so no refresh-complete calls
		// or label update follow it.
		pageNum=1;
		// 开启线程获取方案数据
		Thread Diythread = new Thread(new Runnable() {

			@Override
			public void run() {
				getData(pageNum, pageSize,keys);
			}
		});
		Diythread.start();
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		default:
			break;
		}
	}
			
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast means this fragment can only be attached to PlanSearchMainActivity. Any other
		// host throws ClassCastException here.
		mActivity = (PlanSearchMainActivity) activity;

		mActivity.setInterface(twointerface);
	}
	public SearchInterface twointerface = new SearchInterface() {
		// 按排序、空间、风格重新搜索
		@Override
		public void StartSearch(int orderid, int spaceid, int styleid) {
			Log.i(TAG, "orderid=" + orderid+"spaceid="+spaceid+"styleid="+styleid);
			// New filters start again from page 1, and getData then sends message 0 or 4.
			orderId = orderid;
			spaceId=spaceid;
			styleId=styleid;
			pageNum=1;
			// 隐藏ListView
			mPullListView.setVisibility(View.GONE);
			no_img.setVisibility(View.GONE);
			// 显示加载条
			mloading.setVisibility(View.VISIBLE);
			new GetDataTask().execute();
		}
	};

	/*******
	 * 获得搜索页面的方案数据
	 * 
	 * @param pagenum
	 * @param pagesize
	 * @param keywords
	 */
	private void getData(int pagenum, int pagesize,String keywords) {
		// The request sends page, size, the fixed type 1, the sort, space and style filters, the
		// city, the user token and the keyword.
		JSONObject RecommendData = planFunction.Plan_Search_Recommend(pagenum, pagesize, 1, orderId, spaceId, styleId, regionID, userToken, keywords);
		Log.i(TAG, "pagenum="+pagenum);
		Log.i(TAG, "pagesize="+pagesize);
		Log.i(TAG, "keywords="+keywords);
		Log.i(TAG, "type="+1);
		Log.i(TAG, "orderId="+orderId);
		Log.i(TAG, "spaceId="+spaceId);
		Log.i(TAG, "styleId="+styleId);
		Log.i(TAG, "regionID="+regionID);
		Log.i(TAG, "RecommendData="+ RecommendData);
		// On page 1 a null response, a failed one and an empty list all lead to message 4, which
		// clears the list and shows the no-result image. A later page only stops there.
		if (RecommendData == null) {
			if (pagenum == 1) diyhandler.sendEmptyMessage(4);
		} else {
			try {
				if (RecommendData.getInt("success") == 1) {
					RecommendData = RecommendData.getJSONObject("data");
					RecommendData = RecommendData.getJSONObject("page");
					// This flag is stored even when the returned list is empty.
					hasNextPage = RecommendData.getBoolean("hasNextPage");
					JSONArray array = RecommendData.getJSONArray("list");
					Log.i(TAG, "array.length()=" + array.length());
					if (array.length() != 0 && array != null) {
						// Plans are parsed into a fresh list and handed over in the message, so
						// this thread never touches plan_lists.
						List<Plan> loaded = new ArrayList<Plan>();
						for (int i = 0; i < array.length(); i++) {
							Plan plan = JSON.parseObject(array.getJSONObject(i).toString(),Plan.class);
							loaded.add(plan);
						}
						if (pagenum == 1) {
							diyhandler.obtainMessage(0, loaded).sendToTarget();
						} else {
							diyhandler.obtainMessage(1, loaded).sendToTarget();
						}
					} else if (pagenum == 1) {
						diyhandler.sendEmptyMessage(4);
					}
				} else if (pagenum == 1) {
					diyhandler.sendEmptyMessage(4);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				if (pagenum == 1) diyhandler.sendEmptyMessage(4);
			}
		}
	}
	// 得到使用者Token
	private String GetUserToken() {
		usermanager=new DBUserManager(getActivity());
		User auser=new User();
		String token = "";
		auser = usermanager.getUser();
		if (auser != null) {
			token = auser.getUserToken();
		}
		return token;
	}
	public Handler diyhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// getData hands each page over in the message. plan_lists and the adapter change only
			// here, on this Handler's looper.
			switch (msg.what) {
			case 0:
				// Page 1 replaces the current results, then the loading animation gives way to the
				// list.
				plan_lists.clear();
				plan_lists.addAll((List<Plan>) msg.obj);
				adapter.notifyDataSetChanged();
				no_img.setVisibility(View.GONE);
				mloading.setVisibility(View.GONE);
				mPullListView.setVisibility(View.VISIBLE);
				break;
			case 1:
				plan_lists.addAll((List<Plan>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			case 2:// 点赞
				RecommendAdapter.ViewHolder viewholder = (RecommendAdapter.ViewHolder) msg.getData().getSerializable("viewholder");
				if (msg.getData().getBoolean("isparise")) {
					viewholder.zan_img.setImageResource(R.drawable.plan_zaned);
				} else {
					viewholder.zan_img.setImageResource(R.drawable.plan_zan);
				}
				viewholder.zan_count.setText(msg.getData().getInt("praisecount") + "");
				break;
			case 3:// 收藏
				RecommendAdapter.ViewHolder viewholder2 = (RecommendAdapter.ViewHolder) msg.getData().getSerializable("viewholder");
				if (msg.getData().getBoolean("iscollect")) {
					viewholder2.collect_img.setImageResource(R.drawable.plan_collected);
				} else {
					viewholder2.collect_img.setImageResource(R.drawable.plan_collect);
				}
				viewholder2.collect_count.setText(msg.getData().getInt("collectcount") + "");
				break;
			case 4:
				// An empty or failed first page clears any old results and shows the no-result
				// image over the visible list.
				plan_lists.clear();
				adapter.notifyDataSetChanged();	
				no_img.setVisibility(View.VISIBLE);
				mloading.setVisibility(View.GONE);
				mPullListView.setVisibility(View.VISIBLE);
			default:
				break;
			}
		}
	};
	// 点击listView 跳转到具体 方案内容
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		/**
		 * 该处 进行跳转到具体 方案内容页面
		 */
		Intent i = new Intent();
		i.setClass(getActivity(), PlanSingleActivity.class);
		Bundle mBundle = new Bundle();
		// Only the id goes to the detail page, with a null "plan" entry.
		mBundle.putSerializable("plan", null);
		// Positions index plan_lists directly, because the adapter is built on this same list.
		mBundle.putInt("planid", plan_lists.get(position).getId());
		i.putExtras(mBundle);
		startActivity(i);
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		// Returns an empty string for a zero time; otherwise the time is formatted with
		// mDateFormat.
		mPullListView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

	public class GetDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				getData(pageNum, pageSize, keys);
				// After the request returns, the refresh indicator stays up for a further two
				// seconds before onPostExecute completes it.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Both the pull-down and pull-up indicators are completed, so one task handles
			// whichever gesture started it.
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
				getData(pageNum, pageSize,keys);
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
		};

	}	
}
