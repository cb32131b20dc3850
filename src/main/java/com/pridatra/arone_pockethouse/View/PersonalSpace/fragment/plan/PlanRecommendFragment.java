/*
 * Shows a paged list of recommended plans for the current city and keeps it in step with the
 * server, a local cache and city-change broadcasts. Setup loads page 1 on a worker thread when the
 * network is up; otherwise it shows the last cached page-1 response. Pull-down reloads page 1, and
 * pull-up asks for the next page while the server reports more. Each fetch ends in a message to
 * the handler, which replaces the list (0), appends to it (1), updates a row's praise or collect
 * icon (2, 3), sends the user to log in again (4) or reports a failure (5). The adapter shares the
 * same plan list and gets the handler when it is built.
 */
package com.pridatra.arone_pockethouse.View.PersonalSpace.fragment.plan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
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
import com.pridatra.arone_pockethouse.View.PersonalSpace.PersonalHomePageActivity;
import com.pridatra.arone_pockethouse.View.loginActivity;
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
import com.pridatra.arone_pockethouse.utils.pullrefresh.PullToRefreshBase;
import com.pridatra.arone_pockethouse.utils.pullrefresh.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlanRecommendFragment extends Fragment {
	private View RecommendLayout;
	private DBUserManager usermanager;
	private PullToRefreshListView mPullListView;
	private ListView recommend_lv;
	/**
	 * plan_lists is the list the adapter displays; plan_refresh_lists only stages plans read from
	 * the cache until the handler copies them.
	 */
	private List<Plan> plan_lists,plan_refresh_lists;
	private RecommendAdapter adapter;
	private JSONParser parser;
	private ImageMemoryCache memoryCache;
	private ImageFileCache fileCache;
	private ImageLoader imageLoader;
	private PlanFunctions planFunction; 
	private AnimationDrawable mAnimation;
	private ImageView mloading;
	private LocalBroadcastManager localBroadcastManager;
	private Fragment myPlanFragment;
	private PersonalHomePageActivity mActivity;
	/**
	 * Used only for the last-updated label on the pull list, for example "03-04 09:05".
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * zoneId starts from the application's city id and changes on each city broadcast. pageNum is
	 * the last page requested. pageSize is never assigned; every request passes 6.
	 */
	private int zoneId,pageNum,pageSize;
	/**
	 * Written by the fetch threads from the server's page info and read on the UI side to decide
	 * whether pull-up may ask for another page.
	 */
	private boolean hasNextPage;
	private ApplicationConst applicationconst;
	private ACache mCache;
	public static final String TAG = "PlanRecommendFragment";
	private BaseFuctions function;
	private DBUserManager userManager;
	private SysUtils sysutil;
	/**
	 * Cache key under which the raw page-1 response is stored for offline use.
	 */
	public static final String RecommendMemory = "RecommendPlanObject";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		RecommendLayout=inflater.inflate(R.layout.recommend_layout, container, false);
		init();
		return RecommendLayout;
	}
	
	/**
	 * Registers the city receiver that onDestroy unregisters. It then builds the caches and
	 * helpers, wires the list to an adapter that shares plan_lists, and starts the first load.
	 */
	private void init(){
		localBroadcastManager = LocalBroadcastManager.getInstance(getActivity()); 
		IntentFilter intentFilter=new IntentFilter("com.city");
		localBroadcastManager.registerReceiver(citybroadcastReceiver, intentFilter); 
		applicationconst = (ApplicationConst) getActivity().getApplicationContext();
		zoneId=applicationconst.getCityid();
		sysutil=new SysUtils(getActivity());
		
		mloading = (ImageView)RecommendLayout. findViewById(R.id.plan_recommend_loading);
		mloading.setVisibility(View.VISIBLE);
		mAnimation = (AnimationDrawable)mloading.getBackground();
		// Starting is posted so the animation begins once the view is attached and laid out.
		mloading.post(new Runnable(){
			public void run(){
				mAnimation.start();
			}
		});
		mCache=ACache.get(getActivity());
		function=new BaseFuctions(getActivity());
		imageLoader=ImageLoader.getInstance();
		parser=new JSONParser();
		memoryCache=new ImageMemoryCache(getActivity());
		fileCache=new ImageFileCache();
		planFunction=new PlanFunctions();
		mPullListView=(PullToRefreshListView) RecommendLayout.findViewById(R.id.plan_recommend_listview);
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		recommend_lv=mPullListView.getRefreshableView();
		recommend_lv.setSelector(R.color.clear);
		// Dividers stay hidden while the loading image shows; the handler sets them to 1 when the
		// first data arrives.
		recommend_lv.setDividerHeight(0);
		Log.i(TAG, "recommend_lv.getDividerHeight()="+recommend_lv.getDividerHeight());
		plan_lists=new ArrayList<Plan>();
		plan_refresh_lists=new ArrayList<Plan>();
		adapter=new RecommendAdapter(getActivity(), plan_lists, recommendhandler);
		recommend_lv.setAdapter(adapter);
		
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				
				pageNum=1;
				hasNextPage=true;
				new GetDataTask().execute();
			
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				
				
					Log.i(TAG, "hasNextPage2="+hasNextPage);
					// Example: after page 1 reports more, the first pull-up asks for page 2 and
					// the next for page 3. Once a response sets hasNextPage to false, no request
					// is made and the list is told there is no more data.
					if(hasNextPage){
						pageNum=pageNum+1;
						new GetMoreDataTask().execute();
					}
					mPullListView.setHasMoreData(hasNextPage);
					
				
				
			}
		});
		setLastUpdateTime();
		// Read before the network check so the cached response is ready for the offline branch.
		JSONObject MemoryObject=mCache.getAsJSONObject(RecommendMemory);
		if(sysutil.isNetWork()){
			pageNum=1;
			new Thread(new Runnable(){

				@Override
				public void run() {
					
					getData(pageNum, 6, GetUserToken());
					
					
				}
				
			}).start();
		}else{
			Toast.makeText(getActivity(), R.string.network_isnot_available, Toast.LENGTH_LONG).show();
			// With no network, the cached page 1 is shown; if nothing was cached, the list stays
			// empty and the loading image stays visible.
			ParseMemory(MemoryObject);
		}
		
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PersonalHomePageActivity");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG,"onresume");
		MobclickAgent.onPageStart("PersonalHomePageActivity");
		// GetHomePage's result is only logged.
		if(sysutil.isNetWork()){
			GetHomePage();
		}
			
		// apply praise/comment changes made elsewhere to the shown plans
		for(int i=0;i<plan_lists.size();i++){
			for(int j=0;j<applicationconst.planlists.size();j++){
				if(plan_lists.get(i).getId() == applicationconst.planlists.get(j).getPlanid()){
					plan_lists.get(i).setPraise(applicationconst.planlists.get(j).isPraised());
					plan_lists.get(i).setPraiseCount(applicationconst.planlists.get(j).getParisecount());
					plan_lists.get(i).setCommentCount(applicationconst.planlists.get(j).getCommentcount());
					// Removing the matched entry applies each change once, so it is not applied
					// again on later resumes.
					applicationconst.planlists.remove(j);
				}
			}
		}
		adapter.notifyDataSetChanged();
		
		// Requests garbage collection after the list refresh; the VM may ignore it.
		System.gc();
	}
	private void GetHomePage(){
		new Thread(new Runnable(){

			@Override
			public void run() {
				JSONObject JSonobject=planFunction.GetSysPage();
				Log.i(TAG,"gethomepage="+JSonobject);
			}
			
		}).start();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		localBroadcastManager.unregisterReceiver(citybroadcastReceiver);
		
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a PersonalHomePageActivity, otherwise this cast throws.
		mActivity= (PersonalHomePageActivity)activity;
	}



	/**
	 * Runs off the UI thread and reports only through recommendhandler. With a null response it
	 * only logs and sends nothing, so the list is left unchanged. On success, page 1 replaces the
	 * cached response and is sent as message 0, while any later page is sent as message 1 to be
	 * appended. A server error whose message ends with the re-login text sends 4, and any other
	 * error or a JSON parse failure sends 5.
	 */
	private void getData(int pagenum,int pagesize,String token){
		JSONObject RecommendData=planFunction.Plan_GetRecommend(pagenum, pagesize, zoneId, token);
		Log.i(TAG, "pagenum"+pagenum);
		Log.i(TAG, "pagesize="+pagesize);
		Log.i(TAG, "zoneId="+zoneId);
		Log.i(TAG, ""+RecommendData);
		
		if(RecommendData == null){
			Log.i(TAG, "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7");
		}else{
			try {
				if(RecommendData.getInt("success") == 1){
					JSONObject page=RecommendData.getJSONObject("data").getJSONObject("page");
					hasNextPage=page.getBoolean("hasNextPage");
					Log.i(TAG, "hasNextPage1="+hasNextPage);
					JSONArray array=page.getJSONArray("list");
					Log.i(TAG, "array.length()="+array.length());
					// Each call builds its own list, so a page arriving while another is handled
					// cannot change the list in an earlier message.
					List<Plan> fetched=new ArrayList<Plan>();
					for(int j=0;j<array.length();j++){
						Plan plan=new Plan();
						JSONObject object=array.getJSONObject(j);
						plan=JSON.parseObject(object.toString(), Plan.class);
						fetched.add(plan);
					}
					if(pagenum == 1){
						mCache.remove(RecommendMemory);
						mCache.put(RecommendMemory, RecommendData);
						recommendhandler.obtainMessage(0, fetched).sendToTarget();
					}
					else
						recommendhandler.obtainMessage(1, fetched).sendToTarget();
				}else{
					if(RecommendData.getString("errormes").endsWith("重新登录")){
						recommendhandler.sendEmptyMessage(4);
					}else{
						recommendhandler.sendEmptyMessage(5);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				recommendhandler.sendEmptyMessage(5);
			}
		}
	}
	/**
	 * Parses a cached response in the same shape as getData but always sends message 0, so it
	 * replaces the list. A null object, a non-success flag or a parse error leaves the list
	 * untouched.
	 */
	private void ParseMemory(JSONObject object){
		if(object != null){
			Log.i(TAG, "读取本地缓存");
			try {
				if(object.getInt("success") == 1){
					JSONObject page=object.getJSONObject("data").getJSONObject("page");
					hasNextPage=page.getBoolean("hasNextPage");
					JSONArray array=page.getJSONArray("list");
					Log.i(TAG, "array.length()="+array.length());
					for(int j=0;j<array.length();j++){
						Plan plan=new Plan();
						JSONObject obj=array.getJSONObject(j);
						plan=JSON.parseObject(obj.toString(), Plan.class);
						plan_refresh_lists.add(plan);
					}
					recommendhandler.obtainMessage(0, plan_refresh_lists).sendToTarget();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
/**
 * Also sets the usermanager field, which handler case 4 uses to delete the stored user. Every
 * fetch calls this before a 4 can be sent. Returns an empty token when no user is stored.
 */
private String GetUserToken() {
		
		String usertoken;
		usermanager=new DBUserManager(getActivity());
		User user=usermanager.getUser();
		
		if(user!=null)
			usertoken = user.getUserToken();
		else
			usertoken="";
		return usertoken;

	}
/**
 * Looks up the image in three tiers: memory cache, then file cache, then download. A file hit is
 * promoted into memory, and a download is saved to both caches. Returns null if all three fail.
 */
public Bitmap getBitmap(String url){
    
    Bitmap bitmap=null;
    bitmap=memoryCache.getBitmapFromCache(url);
    Log.d(TAG, bitmap+" ");
    
    if(bitmap==null){
        bitmap=fileCache.getImage(url);
        Log.d(TAG, bitmap+" ");
        if(bitmap==null){
            
            bitmap=parser.getBitmapFromUrl(url);
            Log.d(TAG, bitmap+" ");
            if(bitmap!=null){
                fileCache.saveBitmap(bitmap, url);
                memoryCache.addBitmapToCache(url, bitmap);
            }
        }else
        memoryCache.addBitmapToCache(url, bitmap);
    }
    return bitmap;
}
	
	
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A zero time yields an empty label rather than a formatted date.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}
	
	/**
	 * Reloads page 1 and ends the pull-down state. The two-second sleep keeps the refresh
	 * indicator showing after the fetch; an interrupt just ends the sleep early.
	 */
	public class GetDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				getData(1, 6, GetUserToken());
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();
			// hasNextPage was updated by the fetch, so this reflects whether page 1 reported more.
			mPullListView.setHasMoreData(hasNextPage);
			setLastUpdateTime();
			super.onPostExecute(result);
		}
	}

	/**
	 * Loads pageNum, already advanced by the pull-up listener, then ends the refresh state the
	 * same way as GetDataTask.
	 */
	public class GetMoreDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			
			try {
				getData(pageNum, 6, GetUserToken());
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
	@SuppressWarnings("deprecation")
	@SuppressLint("HandlerLeak")
	public Handler recommendhandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// plan_lists is cleared and refilled in place because the adapter holds this same
				// list object. Each fetch passes its own list in msg.obj, which is copied here;
				// plan_refresh_lists is then emptied.
				plan_lists.clear();
				plan_lists.addAll((List<Plan>) msg.obj);
				adapter.notifyDataSetChanged();
				plan_refresh_lists.clear();
				
				// Hides the loading image only once the first list arrives.
				mloading.setVisibility(View.GONE);
				recommend_lv.setDividerHeight(1);
				break;
			case 1:
				plan_lists.addAll((List<Plan>) msg.obj);
				adapter.notifyDataSetChanged();
				plan_refresh_lists.clear();
				break;
			case 2:
				
				Bundle bundle1=msg.getData();
				// Cases 2 and 3 carry the row's ViewHolder in the message Bundle, so only that
				// row's icon and count are changed, without a full list refresh.
				RecommendAdapter.ViewHolder viewholder=(RecommendAdapter.ViewHolder) bundle1.getSerializable("viewholder");
				if(bundle1.getBoolean("isparise"))
					viewholder.zan_img.setImageResource(R.drawable.plan_zaned);
				else
					viewholder.zan_img.setImageResource(R.drawable.plan_zan);
				viewholder.zan_count.setText(bundle1.getInt("praisecount")+"");
				break;
			case 3:
				Bundle bundle2=msg.getData();
				RecommendAdapter.ViewHolder viewholder2=(RecommendAdapter.ViewHolder) bundle2.getSerializable("viewholder");
				if(bundle2.getBoolean("iscollect"))
					viewholder2.collect_img.setImageResource(R.drawable.plan_collected);
				else
					viewholder2.collect_img.setImageResource(R.drawable.plan_collect);
				viewholder2.collect_count.setText(bundle2.getInt("collectcount")+"");
				break;
			case 4:
				// Deleting the user comes before the activity check, so the stored login is
				// cleared even when the fragment is detached.
				usermanager.DeleteUser();
				if(getActivity() == null)
					break;
				Toast.makeText(getActivity(), "对不起，账号异常，请重新登录", Toast.LENGTH_SHORT).show();
				Intent intent=new Intent();
				intent.setClass(getActivity(), loginActivity.class);
				startActivity(intent);
				break;
			case 5:
				// Hidden here as well, so a failed load does not leave the animation running.
				mloading.setVisibility(View.GONE);
				if(getActivity() == null)
					break;
				Toast.makeText(getActivity(), "对不起，获取数据失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	BroadcastReceiver citybroadcastReceiver = new BroadcastReceiver(){  
        
		@Override  
		public void onReceive(Context context, Intent intent) { 
			// Falls back to city 4 when the extra is absent; the intent must carry extras.
			int cityid=intent.getExtras().getInt("cityid",4);
			
			Log.i(TAG, "广播回传cityid="+cityid);
			// zoneId is set before the refresh starts, so the next fetch uses the new zone; the
			// search screens read the same city from the application.
			zoneId=cityid;
			applicationconst.setCityid(cityid);
				// Triggers the list's pull refresh, which reloads page 1 for the new zone.
				mPullListView.doPullRefreshing(true, 500);
			
	        
		}  
	}; 
}
