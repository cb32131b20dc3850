/*
 * Shows the current user's followed plans in a pull-to-refresh list that pages five plans at a
 * time from PlanFunctions.Plan_GetAttention. Pull-down runs GetDataTask for page 1 and pull-up
 * runs GetMoreDataTask for the next pageNum. Both tasks call getData on a worker thread, which
 * parses plans into plan_refresh_lists and then posts a code to Attentionhandler, where the main
 * thread moves them into plan_lists, the list behind the adapter. Page 1 responses are also stored
 * in ACache under AttentionMemory, and with no network init shows that cached copy instead.
 * onResume copies praise and comment counts from the application-wide planlists into the matching
 * rows.
 */
package com.pridatra.arone_pockethouse.View.PersonalSpace.fragment.plan;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridatra.arone_pockethouse.Const.ApplicationConst;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.View.PersonalSpace.fragment.RecommendManActivity;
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

public class PlanAttentionFragment extends Fragment {

	public static final String TAG = "PlanAttentionFragment";
	private View AttentionLayout;
	private ListView Attention_lv;
	/**
	 * plan_refresh_lists is filled by worker threads and drained into plan_lists only inside
	 * Attentionhandler on the main thread. It is cleared after each copy so the same plans are not
	 * added twice.
	 */
	private List<Plan> plan_lists,plan_refresh_lists;
	
	private PlanFunctions planFunction;
	private PlanFunctions planfunction;
	private UserFunctions userfunction;
	private BaseFuctions function;
	private RecommendAdapter adapter;
	/**
	 * pageNum is set to 1 on pull-down and incremented on pull-up. getData steps it back when a
	 * later page fails, so the next pull-up asks for the same page again.
	 */
	private int pageNum;
	private int pageSize;
	private int zoneId;
	private JSONParser parser;
	private FinalBitmap fb;
	private ImageFileCache fileCache;
	private ImageMemoryCache memoryCache;
	private ImageLoader imageLoader ;
	private SysUtils sysutil;
	public static final String AttentionMemory = "AttentionPlanObject";//计划内存缓存
	private ImageView mloading;
	private AnimationDrawable mAnimation;
	private PullToRefreshListView mPullListView;
	
	private ACache mCache;
	
				//无计划时的无关注
				private LinearLayout noLayout;
				private ImageView nolayout_to_attention;
				private ApplicationConst applicationconst;
				private DBUserManager usermanager;
				
				/**
				 * hasNextPage is written from the response's page.hasNextPage by getData or
				 * ParseMemory. It gates pull-up loading and sets the list's has-more state.
				 */
				private boolean hasNextPage;
				@Override
				public View onCreateView(LayoutInflater inflater, ViewGroup container,
						Bundle savedInstanceState) {
					AttentionLayout = inflater.inflate(R.layout.attention_layout, container, false);
					init();
					return AttentionLayout;
				}
				
				private void init()
				{
					// The application object must be an ApplicationConst, because onResume reads
					// its planlists.
					this.applicationconst = (ApplicationConst) getActivity().getApplicationContext();
					this.sysutil = new SysUtils(getActivity());
					
					mloading = (ImageView) AttentionLayout.findViewById(R.id.plan_attention_loading);
					mloading.setVisibility(View.VISIBLE);
					mAnimation = (AnimationDrawable) mloading.getBackground();
					// The animation start is posted to the view's queue instead of being called
					// while the view is still being created.
					mloading.post(new Runnable() {
						
						@Override
						public void run() {
							mAnimation.start();
						}
					});
					
					//无计划时的无关注
					this.noLayout = (LinearLayout) AttentionLayout.findViewById(R.id.plan_attention_no_layout);
					this.nolayout_to_attention = (ImageView) AttentionLayout.findViewById(R.id.plan_attention_to_attention);
					
					
					mCache = ACache.get(getActivity());//内存管理工具类实例化
					this.function = new BaseFuctions(getActivity());
					
					 imageLoader = ImageLoader.getInstance();
					this.parser = new JSONParser();
					this.memoryCache = new ImageMemoryCache(getActivity());
					this.fileCache = new ImageFileCache();
					this.planFunction = new PlanFunctions();
					mPullListView = (PullToRefreshListView) AttentionLayout.findViewById(R.id.plan_attention_listview);
					// More pages load only on an explicit pull-up, not when the list is scrolled
					// to its end.
					mPullListView.setPullLoadEnabled(true);
					mPullListView.setScrollLoadEnabled(false);
					
					Attention_lv = mPullListView.getRefreshableView();
					Attention_lv.setSelector(R.color.clear);
					
					plan_lists = new ArrayList<Plan>();
					plan_refresh_lists = new ArrayList<Plan>();
					
					// The adapter gets Attentionhandler so its rows can post codes 2 and 3 to
					// update their praise and collect widgets.
					adapter = new RecommendAdapter(getActivity(), plan_lists,Attentionhandler);
					Attention_lv.setAdapter(adapter);
					
					nolayout_to_attention.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent i = new Intent();
							i.setClass(getActivity(), RecommendManActivity.class);
							startActivity(i);
						}
					});
					
					
					// 设置下拉刷新和上拉加载事件监听器
					mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							// Pull-down restarts paging at page 1 and assumes there are more pages
							// until the response says otherwise.
							pageNum = 1;
							hasNextPage = true;
							// 下拉刷新
							new GetDataTask().execute();
						}

						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							// When there is no next page the pull is ignored, but
							// setHasMoreData(false) still puts the list in its end state.
							if (hasNextPage) {
								pageNum++;
								new GetMoreDataTask().execute();
							}
							mPullListView.setHasMoreData(hasNextPage);
						}
					});
					
					// 设置最近更新时间
					setLastUpdateTime();
					// The cache is read before the network check, but it is only used in the
					// offline branch.
					JSONObject MemoryObject = mCache.getAsJSONObject(AttentionMemory);
					if(sysutil.isNetWork())
					{
						pageNum = 1;
						// When online, page 1 is loaded through the pull-refresh path rather than
						// read from the cache.
						mPullListView.doPullRefreshing(true, 500);
					}
					else
					{
						Toast.makeText(getActivity(), R.string.network_isnot_available, Toast.LENGTH_LONG).show();
						// When offline, the cached page 1 is shown. If nothing is cached,
						// ParseMemory does nothing, so the list stays empty and the loader stays
						// visible.
						ParseMemory(MemoryObject);
					}
					this.mloading = (ImageView) AttentionLayout.findViewById(R.id.plan_attention_loading);
					mloading.setVisibility(View.VISIBLE);
					this.mAnimation = (AnimationDrawable) mloading.getBackground();
					mloading.post(new Runnable() {
						
						@Override
						public void run() {
							mAnimation.start();
						}
					});
				}
				
				/**
				 * Runs on a worker thread. It reports through Attentionhandler: 0 replaces the
				 * list (page 1), 1 appends (later pages), 4 clears the list and shows the no-plan
				 * layout (empty page 1 or success != 1). A null response or a JSONException sends
				 * nothing, so the list and loader stay as they were.
				 */
				private void getData(int pagenum,int pagesize,int zoneid,String usertoken) {
					JSONObject RecommendData = planFunction.Plan_GetAttention(pagenum, pagesize, usertoken);
					Log.i(TAG, ""+RecommendData);
					if(RecommendData != null)
					{
						try {
							if(RecommendData.getInt("success") == 1)
							{
								 
								
								JSONObject ob = RecommendData.getJSONObject("data").getJSONObject("page");
								// hasNextPage is written on this worker thread before the handler
								// message is sent. onPostExecute later reads it on the main
								// thread.
								hasNextPage = ob.getBoolean("hasNextPage");
								JSONArray array = ob.getJSONArray("list");
								Log.i(TAG, "array.length()="+array.length());
								//如果返回的list项目长度为0，说明无计划，则显示没有计划的图
								if(array.length() != 0)
								{
								for (int i = 0; i < array.length(); i++) {
									Plan plan =    JSON.parseObject(array.getJSONObject(i).toString(),Plan.class);
									plan_refresh_lists.add(plan);
								}
								// Only page 1 is cached, and it replaces the previous copy, so the
								// offline view holds just the first page.
								if(pagenum == 1)
								{
								//先移除内存数据,再添加
								mCache.remove(AttentionMemory);
								mCache.put(AttentionMemory, RecommendData);
								Attentionhandler.sendEmptyMessage(0);
								}
								else
								{
									Attentionhandler.sendEmptyMessage(1);
								}
							    
							}
								else
								{
									// An empty later page sends nothing, so the pages already
									// shown stay in place.
									if(pagenum == 1) Attentionhandler.sendEmptyMessage(4);
								}
							}
							else
							{
								Attentionhandler.sendEmptyMessage(4);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// Rolls pageNum back after a failed later page. For example, if a
							// pull-up moves to page 3 and parsing fails, pageNum goes back to 2,
							// so the next pull-up requests page 3 again.
							if(pagenum != 1) pageNum = pagenum - 1;
						}
					}
					else if(pagenum != 1)
					{
						pageNum = pagenum - 1;
					}
				}
				
				//解析缓存的计划数据并显示
				private void ParseMemory(JSONObject object)
				{
					// Parses the cached response the same way getData does, but always sends code
					// 0 (replace). A null object, or success other than 1, changes nothing.
					if(object != null)
					{
						Log.i(TAG, "\u7487\u8bf2\u5f47\u93c8\ue100\u6e74\u7f02\u64b3\u74e8");
						try {
							if(object.getInt("success") == 1)
							{
								JSONObject ob = object.getJSONObject("data").getJSONObject("page");
								hasNextPage = ob.getBoolean("hasNextPage");
								JSONArray array = ob.getJSONArray("list");
								Log.i(TAG, "array.length()="+array.length());
								for (int i = 0; i < array.length(); i++) {
									Plan plan =    JSON.parseObject(array.getJSONObject(i).toString(),Plan.class);
									plan_refresh_lists.add(plan);
								}
								Attentionhandler.sendEmptyMessage(0);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
			
				}
				
				
				
				/**
				 * Runs on the main thread. Codes 0, 1 and 4 come from getData and ParseMemory.
				 * Codes 2 and 3 come from RecommendAdapter with a Bundle that holds a Serializable
				 * "viewholder" plus the new praise or collect flag and count.
				 */
				public Handler Attentionhandler = new Handler(){
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case 0:
							// Replaces the visible list with the buffered page, then clears the
							// buffer for the next load.
							plan_lists.clear();
							plan_lists.addAll(plan_refresh_lists);
							adapter.notifyDataSetChanged();
							plan_refresh_lists.clear();
							
							noLayout.setVisibility(View.GONE);
							mloading.setVisibility(View.GONE);
							break;
						case 1:
							// Appends a later page. The loader is not touched here because it was
							// already hidden by an earlier code 0 or 4.
							plan_lists.addAll(plan_refresh_lists);
							adapter.notifyDataSetChanged();
							plan_refresh_lists.clear();
							noLayout.setVisibility(View.GONE);
							break;
						case 2:
							// Sets the praise icon from isparise and the count from praisecount,
							// directly on the row's held views.
							RecommendAdapter.ViewHolder holder = (RecommendAdapter.ViewHolder) msg.getData().getSerializable("viewholder");
							holder.zan_img.setImageResource(msg.getData().getBoolean("isparise")?R.drawable.plan_zaned:R.drawable.plan_zan);
							holder.zan_count.setText(""+msg.getData().getInt("praisecount"));
							break;
						case 3://收藏状态更新
							RecommendAdapter.ViewHolder collectholder = (RecommendAdapter.ViewHolder) msg.getData().getSerializable("viewholder");
							collectholder.collect_img.setImageResource(msg.getData().getBoolean("iscollect")?R.drawable.plan_collected:R.drawable.plan_collect);
							collectholder.collect_count.setText(""+msg.getData().getInt("collectcount"));
							break;
						case 4:
							plan_lists.clear();
							adapter.notifyDataSetChanged();
							noLayout.setVisibility(View.VISIBLE);
							mloading.setVisibility(View.GONE);
							break;
						}
					}
				};
				
				/**
				 * The last-update label uses month-day and 24-hour hour:minute.
				 */
				private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
				public class GetDataTask extends AsyncTask<Void, Void, Void> {

					@Override
					protected Void doInBackground(Void... params) {
						try {
							// Always requests page 1 with page size 5. The sleep keeps the refresh
							// indicator visible for at least two seconds after the request
							// returns.
							getData(1, 5, 4, GetUserToken());
							Thread.sleep(2000);
						} catch (InterruptedException e) {
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// Ends both the pull-down and the pull-up state, whichever one started the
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
							// pageNum was already incremented in onPullUpToRefresh before this
							// task runs.
							getData(pageNum,5, 4, GetUserToken());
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
					// A zero time gives an empty label. setLastUpdateTime always passes the
					// current time.
					if (0 == time) {
						return "";
					}

					return mDateFormat.format(new Date(time));
				}
				
				private String GetUserToken() {
			        // Reads the stored user on every call. If no user is stored, it returns an
			        // empty token.
			        this.usermanager = new DBUserManager(getActivity());
			        User user = usermanager.getUser();
			        if (user != null) {
			          return user.getUserToken();
			        }
			        return "";
			      }

				@Override
				public void onResume() {
					super.onResume();
					// Refreshes page 1 every time the fragment resumes, including the first time.
					mPullListView.doPullRefreshing(true, 500);
					// Matches rows to planlists entries by plan id and copies the praise flag,
					// praise count and comment count. Each matched entry is then removed from
					// planlists so it is applied only once.
					for(int i = 0;i < plan_lists.size();i++)
					{
						for(int j = 0;j < applicationconst.planlists.size();j++)
						{
							if(plan_lists.get(i).getId() == (applicationconst.planlists.get(j).getPlanid()))
							{
								plan_lists.get(i).setPraise(applicationconst.planlists.get(j).isPraised());
								plan_lists.get(i).setPraiseCount(applicationconst.planlists.get(j).getParisecount());
								plan_lists.get(i).setCommentCount(applicationconst.planlists.get(j).getCommentcount());
								applicationconst.planlists.remove(j);
								
							}
						}
					}
					adapter.notifyDataSetChanged();
					System.gc();
				}

}
