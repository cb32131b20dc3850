/*
 * Shows the user's DIY plans as a paged list, with pull-down refresh and load-more when scrolled
 * to the bottom. getData runs off the main thread, either on a plain Thread at startup or inside
 * the two AsyncTasks. It parses the server's JSON page into Plan objects and posts them to
 * DIYhandler. On the main thread the handler replaces or extends plan_lists, which backs
 * RecommendAdapter. The first-page response is cached in ACache under DIYMemory and replayed by
 * ParseMemory when there is no network. init must run from onCreateView before onResume, because
 * onResume reads plan_lists and adapter.
 */
package com.pridatra.arone_pockethouse.View.PersonalSpace.fragment.plan;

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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridatra.arone_pockethouse.Const.ApplicationConst;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.adapter.RecommendAdapter;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.entity.Plan;
import com.pridatra.arone_pockethouse.entity.User;
import com.pridatra.arone_pockethouse.utils.ACache;
import com.pridatra.arone_pockethouse.utils.BaseFuctions;
import com.pridatra.arone_pockethouse.utils.ImageFileCache;
import com.pridatra.arone_pockethouse.utils.ImageMemoryCache;
import com.pridatra.arone_pockethouse.utils.JSONParser;
import com.pridatra.arone_pockethouse.utils.PlanFunctions;
import com.pridatra.arone_pockethouse.utils.SysUtils;
import com.pridatra.arone_pockethouse.utils.UserFunctions;
import com.pridatra.arone_pockethouse.utils.pullrefresh.PullToRefreshBase;
import com.pridatra.arone_pockethouse.utils.pullrefresh.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlanDIYFragment extends Fragment {
	/** 用户DIY的fragment */
	/** 存储DIY数据 */
	private List<Plan> plan_lists;
	private List<Plan> plan_refresh_lists;
	
	/**
	 * ACache key; the value stored is the whole first-page response object, not the parsed plans.
	 */
	public static final String DIYMemory="DIYPlanObject";
	public static final String TAG = "PlanDIYFragment";
	
	/** 是否有下一页数据 */
	private boolean hasNextPage;
	/** 当前页码 */
	private int pageNum;
	private int pageSize;
	private int zoneId;

	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	private RecommendAdapter adapter;
	private View DiyLayout;
	private ACache mCache;

	private PullToRefreshListView mPullListView;
	private ListView DIY_lv;
	private BaseFuctions function;
	private UserFunctions userfunction;
	private DBUserManager usermanager;
	private ImageMemoryCache memoryCache;
	private ImageFileCache fileCache;
	/**网络加载图片类*/
	private FinalBitmap fb;
	private ImageLoader imageLoader;
	private JSONParser parser;
	private SysUtils sysutil;
	/**加载动画*/
	private AnimationDrawable mAnimation;
	private ImageView mloading;
	private ApplicationConst applicationconst;
	private PlanFunctions planfunction;
	/**
	 * The PlanFunctions instance that init assigns and getData calls.
	 */
	private PlanFunctions planFunction;

	public PlanDIYFragment() {

	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		DiyLayout = inflater.inflate(R.layout.diy_layout, container, false);
		init();

		return DiyLayout;
	}


	@Override
	public void onResume() {
		// Copies praise and comment changes from the application-wide planlists onto matching
		// plans by id, then redraws the list.
		super.onResume();
		//同步方案列表的点赞、评论数
		for(int i=0;i<plan_lists.size();i++){
			for(int j=0;j<applicationconst.planlists.size();j++){
				if(plan_lists.get(i).getId()==applicationconst.planlists.get(j).getPlanid()){
					plan_lists.get(i).setPraise(applicationconst.planlists.get(j).isPraised());
					plan_lists.get(i).setPraiseCount(applicationconst.planlists.get(j).getParisecount());
					plan_lists.get(i).setCommentCount(applicationconst.planlists.get(j).getCommentcount());
					// Removing the matched entry consumes the update so it is applied only once.
					applicationconst.planlists.remove(j);
				}
			}
		}
		adapter.notifyDataSetChanged();
		System.gc();
	}

	private void init() {
		// Uses the Application object as ApplicationConst, which holds the shared planlists read
		// in onResume.
		applicationconst=(ApplicationConst) getActivity().getApplicationContext();
		
		sysutil=new SysUtils(getActivity());
		mloading=(ImageView) DiyLayout.findViewById(R.id.plan_diy_loading);
		mloading.setVisibility(View.VISIBLE);
		mAnimation=(AnimationDrawable) mloading.getBackground();
		// Starting is deferred with post so the frame animation begins after the ImageView is laid
		// out.
		mloading.post(new Runnable() {
			
			public void run() {
				mAnimation.start();
			}
		});
		
		
		mCache = ACache.get(getActivity());
		function = new BaseFuctions(getActivity());
		

		imageLoader = ImageLoader.getInstance();
		parser = new JSONParser();
		memoryCache=new ImageMemoryCache(getActivity());
		fileCache=new ImageFileCache();

		//  用户自定义模块
		planFunction=new PlanFunctions();

		mPullListView = (PullToRefreshListView) DiyLayout.findViewById(R.id.plan_diy_listview);
		// Pull-up gesture is off; with scroll-load on, reaching the bottom of the list is what
		// calls onPullUpToRefresh.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);

		DIY_lv=mPullListView.getRefreshableView();
		DIY_lv.setSelector(R.color.clear);
		plan_lists = new ArrayList<Plan>();
		plan_refresh_lists=new ArrayList<Plan>();
		// The adapter is bound to plan_lists before any fetch starts, so handler messages always
		// have a list to fill. The handler is passed in, presumably for the praise and collect
		// updates that cases 2 and 3 apply.
		adapter = new RecommendAdapter(getActivity(), plan_lists, DIYhandler);
		DIY_lv.setAdapter(adapter);

		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			 @Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {//下拉刷新
				 //刷新时
				pageNum=1;
				hasNextPage=true;
				new GetDataTask().execute();
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {//上拉加载更多
				// The page number only advances when the last response reported another page;
				// otherwise the view is told there is no more data.
				if(hasNextPage){//有下一页
					pageNum=pageNum+1;
					new GetMoreDataTask().execute();
				}
				mPullListView.setHasMoreData(hasNextPage);
			}
		});
		setLastUpdateTime();
		
		// Read eagerly but only used on the offline branch.
		final JSONObject MemoryObject=mCache.getAsJSONObject(DIYMemory);
		if(sysutil.isNetWork()){
			pageNum=1;
			// Initial load: page 1, 5 per page, zone 4; the result reaches the list through
			// DIYhandler, not through this thread.
			new Thread(new Runnable() {	//访问网络数据
				public void run() {
					getData(pageNum,5,4,GetUserToken());
				}
			}).start();
		}else{	//无网络	 Memory
			Toast.makeText(getActivity(), R.string.network_isnot_available, Toast.LENGTH_LONG).show();
			ParseMemory(MemoryObject);
		}
	}

	public Handler DIYhandler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// what 0 replaces the list, 1 appends a page, 2 and 3 redraw a single row's praise or
			// collect state.
			case 0://刷新数据
				plan_lists.clear();
				// msg.obj must be a List<Plan>. In the offline path it is plan_refresh_lists
				// itself, so it is copied here before the clear below empties it.
				plan_lists.addAll((List<Plan>) msg.obj);
				adapter.notifyDataSetChanged();
				plan_refresh_lists.clear();
				mloading.setVisibility(View.GONE);
				break;
			case 1://追加下一页数据
				plan_lists.addAll((List<Plan>) msg.obj);
				adapter.notifyDataSetChanged();
				plan_refresh_lists.clear();
				break;
			case 2:
				// The row's ViewHolder travels in the message Bundle as a Serializable, so only
				// that row is redrawn without a full notifyDataSetChanged.
				RecommendAdapter.ViewHolder zanHolder=(RecommendAdapter.ViewHolder) msg.getData().getSerializable("viewholder");
				boolean isparise=msg.getData().getBoolean("isparise");
				zanHolder.zan_img.setImageResource((isparise)?R.drawable.plan_zaned:R.drawable.plan_zan);
				// Appending "" turns the count into a String; setText with a bare int would be
				// read as a resource id.
				zanHolder.zan_count.setText(msg.getData().getInt("praisecount")+"");
				break;
			case 3:
				RecommendAdapter.ViewHolder collectHolder=(RecommendAdapter.ViewHolder) msg.getData().getSerializable("viewholder");
				boolean iscollect=msg.getData().getBoolean("iscollect");
				collectHolder.collect_img.setImageResource((iscollect)?R.drawable.plan_collected:R.drawable.plan_collect);
				collectHolder.collect_count.setText(msg.getData().getInt("collectcount")+"");
				break;
			}
		}
	};

	/**
	 *  获取DIY方案数据
	 *  PageNum页码
	 *  PageSize每页显示的数量
	 *  ZoneID空间区域ID
	 *  UserToken用户token
	 */
	private void getData(int pagenum,int pagesize,int zoneid,String usertoken){
		// Runs off the main thread: parsed plans are staged in a list owned by this call and only moved
		// into the adapter's list by DIYhandler. zoneid is not passed on to the request.
		JSONObject RecommendData= planFunction.Plan_GetDIY(pagenum,pagesize,usertoken);
		List<Plan> newPlans=new ArrayList<Plan>();
		Log.i(TAG, "diy="+RecommendData);
		if(RecommendData!=null){
			try {
				// Any success value other than 1 falls through to the failure toast below.
				if(RecommendData.getInt("success")==1){
					JSONObject ob=RecommendData.getJSONObject("data").getJSONObject("page");
					// Written on the background thread and read later on the UI thread by the
					// refresh listeners and onPostExecute.
					hasNextPage=ob.getBoolean("hasNextPage");
					JSONArray array=ob.getJSONArray("list");
					Log.i(TAG, "array.length()="+array.length());
					for(int i=0;i<array.length();i++){
						Plan plan=JSON.parseObject(array.getJSONObject(i).toString(), Plan.class);
						newPlans.add(plan);
					}
					// Only page 1 refreshes the offline cache and replaces the list; later pages
					// are appended.
					if(pagenum==1){
						mCache.remove(DIYMemory);
						mCache.put(DIYMemory, RecommendData);
						DIYhandler.sendMessage(DIYhandler.obtainMessage(0, newPlans));
					}else{
						DIYhandler.sendMessage(DIYhandler.obtainMessage(1, newPlans));
					}
					// Returning here skips the failure toast.
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Reached on a null response, success not 1, or a JSONException; posted so the view and
		// toast are touched on the main thread.
		DIYhandler.post(new Runnable() {
			public void run() {
				mloading.setVisibility(View.GONE);
				Toast.makeText(mloading.getContext(), R.string.getdata_fail, Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**解析本地缓存数据*/
	private void ParseMemory(JSONObject object){
		// Null means nothing was cached; unlike getData, no message is shown.
		if(object!=null){
			Log.i(TAG, "读取本地缓存");
			try {
				if(object.getInt("success")==1){
					JSONObject ob=object.getJSONObject("data").getJSONObject("page");
					hasNextPage=ob.getBoolean("hasNextPage");
					JSONArray array=ob.getJSONArray("list");
					Log.i(TAG, "array.length()="+array.length());
					for(int i=0;i<array.length();i++){
						Plan plan=JSON.parseObject(array.getJSONObject(i).toString(), Plan.class);
						// Staged in the field list, which is then sent as msg.obj for case 0 to
						// copy and clear.
						plan_refresh_lists.add(plan);
					}

					DIYhandler.sendMessage(DIYhandler.obtainMessage(0, plan_refresh_lists));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	private String GetUserToken(){
		// Stays empty when no user is stored; the request is still sent with it.
		String token="";	
		usermanager=new DBUserManager(getActivity());
		User user=usermanager.getUser();
		if(user!=null){
			token=user.getUserToken();
		}
		return token;
	}

	public class GetDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Always page 1, independent of pageNum. The 2-second sleep delays onPostExecute,
				// so the refresh indicator stays up at least that long after the request.
				getData(1,5,4,GetUserToken());
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Both completions are called, so the same ending works whichever gesture started the
			// task.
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
				// Uses pageNum already incremented by onPullUpToRefresh before this task was
				// started.
				getData(pageNum,5,4,GetUserToken());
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

	private void setLastUpdateTime() {//上次更新时间
		String text = formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A zero time gives an empty label instead of a formatted epoch.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}


}
