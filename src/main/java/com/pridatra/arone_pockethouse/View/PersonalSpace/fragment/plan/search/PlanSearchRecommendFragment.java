/*
 * Shows plan search results in a pull-to-refresh list and pages through them. init loads page 1 on
 * a plain thread. A pull-down, or StartSearch from the host activity, reloads page 1 through
 * GetDataTask, and a pull-up advances pageNum through GetMoreDataTask. Every load runs getData off
 * the UI thread, and getData posts parsed Plan lists or an empty-result code to recommendhandler,
 * which alone changes plan_lists and the views. pageNum, hasNextPage and the three filter ids are
 * shared by the UI thread and these worker threads.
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

public class PlanSearchRecommendFragment extends Fragment implements
		View.OnClickListener,AdapterView.OnItemClickListener {

	public static final String TAG = "PlanSearchRecommendFragment";

	private View PlanSearchRecommendLayout;
	private PlanSearchMainActivity mActivity;
	
	private PullToRefreshListView mPullListView;
	/**
	 * One-based page index: page 1 replaces the shown list and any higher page is appended to it.
	 */
	private int pageNum;
	private int pageSize;
	private ApplicationConst applicationConst;
	private String keys;
	private String userToken;
	private ImageLoader imageLoader;
	private DBUserManager usermanager;
	/**
	 * Label format for the last-refresh time: zero-padded month-day, then 24-hour hour:minute.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private JSONParser jsonParser;
	/**
	 * Written by getData from the server's page.hasNextPage flag; false until the first response
	 * arrives, and set back to true by a pull-down.
	 */
	private boolean hasNextPage;
	private List<Plan> plan_lists;
	private RecommendAdapter adapter;
	private ListView recommend_lv;
	private ImageView mloading;
	private RelativeLayout no_img;
	private AnimationDrawable mAnimation;
	private PlanFunctions planFunction;
	private int regionID;
	
	/**
	 * Search filters sent with every request; they stay 0 until StartSearch supplies values.
	 */
	private int orderId;
	private int spaceId;
	private int styleId;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		PlanSearchRecommendLayout = inflater.inflate(
				R.layout.plan_search_fragment_recommend, container, false);

		// init looks its views up in the inflated layout, so it must run after the inflate call.
		init();

		return PlanSearchRecommendLayout;
	}

	private void init() {
		mloading = (ImageView) PlanSearchRecommendLayout.findViewById(R.id.plan_search_loading);
		mloading.setVisibility(View.VISIBLE);
		mAnimation = (AnimationDrawable) mloading.getBackground();
		// Starting the animation from a posted Runnable delays it until the view has been attached
		// and laid out.
		mloading.post(new Runnable() {
			@Override
			public void run() {
				mAnimation.start();
			}
		});
		
		mPullListView = (PullToRefreshListView) PlanSearchRecommendLayout.findViewById(R.id.plan_search_listview);
		no_img=(RelativeLayout)PlanSearchRecommendLayout.findViewById(R.id.plan_search_no_img);
		pageNum = 1;
		pageSize = 5;
		jsonParser = new JSONParser();
		// The cast requires the application object to be an ApplicationConst.
		applicationConst = (ApplicationConst) this.getActivity()
				.getApplicationContext();
		userToken = GetUserToken();
		keys = getActivity().getIntent().getStringExtra("keys");
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
		
		regionID=applicationConst.getCityid();
		planFunction=new PlanFunctions();
		
		// Only an explicit pull-up loads more pages, because automatic loading on scroll is turned
		// off.
		mPullListView.setPullLoadEnabled(true);
		mPullListView.setScrollLoadEnabled(false);
		recommend_lv=mPullListView.getRefreshableView();
		recommend_lv.setSelector(R.color.clear);
		plan_lists=new ArrayList<Plan>();
		// The adapter receives the handler so it can post messages 2 and 3 to update a row's
		// praise and collect state.
		adapter=new RecommendAdapter(getActivity(), plan_lists,recommendhandler);
		recommend_lv.setAdapter(adapter);
		recommend_lv.setOnItemClickListener(this);
		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Do work to refresh the list here.
						pageNum = 1;
						hasNextPage = true;
						new GetDataTask().execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Do work to refresh the list here.
						if (hasNextPage) {
							pageNum++;
							new GetMoreDataTask().execute();
						}
						mPullListView.setHasMoreData(hasNextPage);
					}
				});

		setLastUpdateTime();
		
		// The first load uses a bare thread instead of an AsyncTask, so no refresh-complete calls
		// or label update follow it.
		pageNum = 1;
		new Thread(new Runnable() {
			@Override
			public void run() {
				getData(pageNum, pageSize,
						keys);
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}
	
	@Override  
    public void onAttach(Activity activity) {  
        super.onAttach(activity);  
        // The host must be a PlanSearchMainActivity; registering oneinterface lets that activity
        // start a filtered search in this fragment.
        mActivity = (PlanSearchMainActivity) activity;  
        mActivity.setInterface(oneinterface);
    }  
	
	/**
	 * 实现回调方法，回调是为了实现fragment和activity之间的数据交流
	 */
	public SearchInterface oneinterface=new SearchInterface(){
		@Override
		public void StartSearch(int orderid, int spaceid, int styleid) {
			Log.i(TAG, "orderid="+orderid+"spaceid="+spaceid+"styleid="+styleid);
			orderId=orderid;
			spaceId=spaceid;
			styleId=styleid;
			// Going back to page 1 makes the result arrive as message 0 (replace) or 4 (empty)
			// instead of being appended.
			pageNum=1;
			// The list stays hidden behind the loading image until message 0 or 4 makes it visible
			// again.
			mPullListView.setVisibility(View.GONE);
			no_img.setVisibility(View.GONE);
			mloading.setVisibility(View.VISIBLE);
			new GetDataTask().execute();
		}
	};
	
	
	/**
	 * Message codes: 0 replaces the list, 1 appends to it, 2 updates one row's praise icon and
	 * count, 3 updates its collect icon and count, and 4 shows the no-content view.
	 */
	public Handler recommendhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				plan_lists.clear();
				// msg.obj is a new list built by getData, so the only changes to plan_lists happen
				// here, on the UI thread.
				plan_lists.addAll((List<Plan>) msg.obj);
				adapter.notifyDataSetChanged();
				no_img.setVisibility(View.GONE);
				mloading.setVisibility(View.GONE);
				mPullListView.setVisibility(View.VISIBLE);
				break;
			case 1:
				// An appended page leaves visibility as it is, because the list is already on
				// screen.
				plan_lists.addAll((List<Plan>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			case 2:
				Bundle data2=msg.getData();
				// The sender puts the row's ViewHolder in the bundle under "viewholder", so this
				// case changes that row's views directly.
				RecommendAdapter.ViewHolder holder2=(RecommendAdapter.ViewHolder) data2.getSerializable("viewholder");
				boolean isparise=data2.getBoolean("isparise");
				int paisecount=data2.getInt("praisecount");
				if(isparise){
					holder2.zan_img.setImageResource(R.drawable.plan_zaned);
				}
				else{
					holder2.zan_img.setImageResource(R.drawable.plan_zan);
				}
				// Joining with "" turns the int into text, so 12 shows as "12"; setText given a
				// bare int would read it as a resource id.
				holder2.zan_count.setText(""+paisecount);
				
				break;
			case 3:
				Bundle data3=msg.getData();
				RecommendAdapter.ViewHolder holder3=(RecommendAdapter.ViewHolder) data3.getSerializable("viewholder");
				boolean iscollect=data3.getBoolean("iscollect");
				int collectcount=data3.getInt("collectcount");
				if(iscollect){
					holder3.collect_img.setImageResource(R.drawable.plan_collected);
				}
				else{
					holder3.collect_img.setImageResource(R.drawable.plan_collect);
				}
				holder3.collect_count.setText(""+collectcount);
				
				break;
			case 4:
				//无内容
				plan_lists.clear();
				adapter.notifyDataSetChanged();
				no_img.setVisibility(View.VISIBLE);
				mloading.setVisibility(View.GONE);
				// The list stays visible so the user can still pull down to retry.
				mPullListView.setVisibility(View.VISIBLE);
				break;
			}
		};
	};
	
	// 使用AsyncTask控制PullToRefreshListView控件，使它在运行过程中，显示对应的状态
	public class GetDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// 更新UI必须在UI线程中进行，此方法运行在非UI线程
				getData(pageNum, pageSize,
						keys);
				// The pause keeps the refresh indicator up for about two more seconds after
				// getData returns; an interruption just ends the pause.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Both completion calls are made, so whichever pull direction started the task is
			// finished.
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();
			mPullListView.setHasMoreData(hasNextPage);
			setLastUpdateTime();
			super.onPostExecute(result);
		}
	}

	/**
	 * Works like GetDataTask but is started only after a pull-up has advanced pageNum.
	 */
	public class GetMoreDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				getData(pageNum, pageSize,
						keys);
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
		// Zero gives an empty label; setLastUpdateTime always passes the current time.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}
	
	
	/**
	 * Runs on a worker thread. It builds a new list for each response and hands it to
	 * recommendhandler, so the adapter's list is only changed on the UI thread. keywords is
	 * sent as the search keyword. orderId, spaceId and styleId stay 0 until StartSearch sets them.
	 */
	private void getData(int pagenum,int pagesize,String keywords){
		JSONObject RecommendData=planFunction.Plan_Search_Recommend(pagenum, pagesize, 0, orderId, spaceId, styleId, regionID, userToken, keywords);
		Log.i(TAG, "pagenum="+pagenum);
		Log.i(TAG, "pagesize="+pagesize);
		Log.i(TAG, "keywords="+keywords);
		Log.i(TAG, "type=1");
		Log.i(TAG, "orderId="+orderId);
		Log.i(TAG, "spaceId="+spaceId);
		Log.i(TAG, "styleId="+styleId);
		Log.i(TAG, "regionID="+regionID);
		Log.i(TAG, "RecommendData="+RecommendData);
		// A null response is treated like an empty result; on page 1 it shows the no-content view.
		if(RecommendData==null){
			if(pagenum==1) recommendhandler.sendEmptyMessage(4);
		}else{
		try {
			// A missing "success" key throws JSONException, which is handled below.
			int success=RecommendData.getInt("success");
			if(success==1){
				JSONObject pagedata=RecommendData.getJSONObject("data");
				JSONObject page=pagedata.getJSONObject("page");
				// hasNextPage is stored before the list is checked, so an empty final page still
				// turns off further pull-up loading.
				hasNextPage=page.getBoolean("hasNextPage");
				JSONArray array=page.getJSONArray("list");
				Log.i(TAG, "array.length()="+array.length());
				// Each element is turned back into a JSON string and mapped onto Plan by fastjson.
				if(array.length()!=0&&array!=null){
					List<Plan> loaded=new ArrayList<Plan>();
					for(int i=0;i<array.length();i++){
						Plan plan=JSON.parseObject(array.getJSONObject(i).toString(), Plan.class);
						loaded.add(plan);
					}
					// With pageSize 5, page 1 replaces the list with up to 5 plans, and page 3
					// adds up to 5 more after the 10 from pages 1 and 2.
					if(pagenum==1){
						recommendhandler.obtainMessage(0, loaded).sendToTarget();
					}else{
						recommendhandler.obtainMessage(1, loaded).sendToTarget();
					}
				}
				else if(pagenum==1){
					recommendhandler.sendEmptyMessage(4);
				}
			}else if(pagenum==1){
				recommendhandler.sendEmptyMessage(4);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A parse failure after page 1 only prints the stack trace and leaves the list
			// unchanged.
			if(pagenum==1){
				recommendhandler.sendEmptyMessage(4);
			}
		}
		}
	}
	
	/**
	 * Returns "" when no user is stored, and keeps the DBUserManager in the usermanager field.
	 */
	private String GetUserToken() {
		String token = "";
		usermanager = new DBUserManager(getActivity());
		User user = usermanager.getUser();
		if (user != null) {
			token = user.getUserToken();
		}
		return token;
	}

	
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long id) {
		Intent i=new Intent();
		i.setClass(getActivity(), PlanSingleActivity.class);
		Bundle bundle=new Bundle();
		// The "plan" extra is null; the chosen plan is passed only by its "planid".
		bundle.putSerializable("plan", null);
		bundle.putInt("planid", plan_lists.get(position).getId());
		i.putExtras(bundle);
		startActivity(i);
	}
}
