/*
 * Lists the signed-in user's own DIY plans in a pull-to-refresh list, five per page. getData
 * fetches one page on a worker thread and posts the rows to recommendhandler, which updates
 * plan_lists and the adapter on the main thread. The same handler also takes like, collect and
 * delete messages, and the adapter is given it. The first page loads on a plain thread at view
 * creation while a loading animation plays. Pull-down reloads page 1, and pull-up loads the next
 * page while hasNextPage holds. pageNum and hasNextPage are shared by the listeners, the worker
 * and the tasks. Tapping a row opens that plan's detail screen by id.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.View.PersonalSpace.fragment.plan.details.PlanSingleActivity;
import com.pridatra.arone_pockethouse.adapter.MyRecommendAdapter;
import com.pridatra.arone_pockethouse.adapter.MyRecommendAdapter.MyViewHolder;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.entity.Plan;
import com.pridatra.arone_pockethouse.entity.User;
import com.pridatra.arone_pockethouse.utils.BaseFuctions;
import com.pridatra.arone_pockethouse.utils.PlanFunctions;
import com.pridatra.arone_pockethouse.utils.pullrefresh.PullToRefreshBase;
import com.pridatra.arone_pockethouse.utils.pullrefresh.PullToRefreshBase.OnRefreshListener;
import com.pridatra.arone_pockethouse.utils.pullrefresh.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPlanDIYFragment extends Fragment implements OnItemClickListener{
	
	public static final String TAG = "MyPlanDIYFragment";
	
	//和网络处理相关	
	private BaseFuctions function;
	private String userToken;
	/**
	 * getData builds each page in its own list off the main thread and passes it in the message.
	 * recommendhandler then copies the rows into plan_lists, which backs the adapter.
	 */
	private List<Plan> plan_lists;
	private boolean hasNextPage;
	private int pageNum,pageSize,zoneId;
	private PlanFunctions planFunction;
	private DBUserManager usermanager;
	//界面相关
	private View DIYLayout;
	private MyRecommendAdapter adapter;
	private PullToRefreshListView mPullListView;
	private ListView recommend_lv;
	private ImageView mloading;
	private AnimationDrawable mAnimation;
	private LinearLayout img_no;
	/**
	 * Formats the last-update label as month-day and hour:minute.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private ImageLoader imageLoader ; 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		DIYLayout = inflater.inflate(R.layout.myplan_diy,container,false);
		init();
		return DIYLayout;
	}

	private void init() {
		mPullListView = (PullToRefreshListView) DIYLayout.findViewById(R.id.myplan_diy_listview);
		img_no = (LinearLayout) DIYLayout.findViewById(R.id.myplan_diy_imgno);
		function = new BaseFuctions(getActivity());
		// The token is read once here from the local user store and reused for every page request.
		userToken = GetUserToken();
		imageLoader = ImageLoader.getInstance();
		planFunction = new PlanFunctions();
		// Pull-up is the only way to load more; scrolling to the bottom does not trigger loading.
		mPullListView.setPullLoadEnabled(true);
		mPullListView.setScrollLoadEnabled(false);
		recommend_lv = mPullListView.getRefreshableView();
		recommend_lv.setSelector(R.color.clear);
		plan_lists = new ArrayList<Plan>();
		// The adapter gets the handler so its row actions can report back through cases 2, 3, 5
		// and 6.
		adapter = new MyRecommendAdapter(getActivity(), plan_lists,recommendhandler);
		recommend_lv.setAdapter(adapter);
		recommend_lv.setOnItemClickListener(this);
		mPullListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Resets paging before reloading; GetDataTask itself always requests page 1.
				pageNum = 1;
				hasNextPage = true;
				new GetDataTask().execute();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Once the server reports no next page, pulls stop advancing pageNum and the
				// footer shows no more data. Example: pageNum goes from 1 to 2 and page 2 returns
				// hasNextPage false, so a further pull leaves pageNum at 2.
				if(hasNextPage){
					pageNum++;
					new GetMoreDataTask().execute();
				}
				mPullListView.setHasMoreData(hasNextPage);
			}
		});
		setLastUpdateTime();
		pageNum = 1;
		// The first load runs off the main thread because getData waits synchronously for the plan
		// request's response.
		new Thread(new Runnable() {
			@Override
			public void run() {
				getData(pageNum,5,userToken);
			}
		}).start();
		mloading = (ImageView) DIYLayout.findViewById(R.id.myplan_diy_loading);
		mloading.setVisibility(View.VISIBLE);
		mAnimation = (AnimationDrawable) mloading.getBackground();
		// Posted so the frame animation starts once the view is attached, not while the layout is
		// still being built.
		mloading.post(new Runnable() {
			@Override
			public void run() {
				mAnimation.start();
			}
		});
	}
	
	/**
	 * Messages sent: 0 when page 1 has rows, 1 when a later page has rows, 4 when any page is
	 * empty (arg1 holds the page). A null, unsuccessful or malformed response sends 4 with arg1 0.
	 */
	private void getData(int pagenum, int pagesize, String usertoken) {
		// A blocking call, so getData must run on a background thread; results reach the UI only
		// through messages.
		JSONObject RecommendData = planFunction.Plan_userOwnDIYPlan(usertoken, pagenum, pagesize);
		Log.i(TAG, ""+RecommendData);
		if(RecommendData!=null){
			try {
				if(RecommendData.getInt("success")==1){
					JSONObject pageObject = RecommendData.getJSONObject("data").getJSONObject("page");
					// Written here on the background thread and read later by the pull-up listener
					// and by the tasks' onPostExecute.
					hasNextPage = pageObject.getBoolean("hasNextPage");
					JSONArray array = pageObject.getJSONArray("list");
					Log.i(TAG, "array.length()="+array.length());
					if(array.length()!=0){
						List<Plan> rows = new ArrayList<Plan>();
						for(int i=0;i<array.length();i++){
							Plan plan = JSON.parseObject(array.getJSONObject(i).toString(),Plan.class);	
							rows.add(plan);
						}
						if(pagenum==1){
							recommendhandler.obtainMessage(0, rows).sendToTarget();
						}
						else{
							recommendhandler.obtainMessage(1, rows).sendToTarget();
						}
					}else{
						recommendhandler.obtainMessage(4, pagenum, 0).sendToTarget();
					}
				}else{
					recommendhandler.sendEmptyMessage(4);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				recommendhandler.sendEmptyMessage(4);
			}
		}else{
			recommendhandler.sendEmptyMessage(4);
		}
	}
	
	public Handler recommendhandler = new Handler(){
		// Runs on the main thread, the only place plan_lists is changed after init.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Page 1 replaces the list, so a pull-down refresh drops earlier pages instead of
				// duplicating them.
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
			case 2://点赞
				// Like and collect results carry the row's view holder in the bundle, so only that
				// row's icon and count change, without redrawing the list.
				MyViewHolder praiseHolder = (MyViewHolder) msg.getData().getSerializable("viewholder");
				praiseHolder.zan_img.setImageResource(msg.getData().getBoolean("isparise")?R.drawable.plan_zaned:R.drawable.plan_zan);
				praiseHolder.zan_count.setText(msg.getData().getInt("praisecount")+"");
				break;
			case 3://收藏
				MyViewHolder collectHolder = (MyViewHolder) msg.getData().getSerializable("viewholder");
				collectHolder.collect_img.setImageResource(msg.getData().getBoolean("iscollect")?R.drawable.plan_collected:R.drawable.plan_collect);
				collectHolder.collect_count.setText(msg.getData().getInt("collectcount")+"");
				break;
			case 4://空集合
				// Only an empty first page (arg1 1) empties the list. An empty later page or a
				// failed request keeps what is shown, and the placeholder appears only if nothing
				// is left.
				if(msg.arg1==1){
					plan_lists.clear();
					adapter.notifyDataSetChanged();
				}
				mloading.setVisibility(View.GONE);
				img_no.setVisibility(plan_lists.isEmpty()?View.VISIBLE:View.GONE);
				break;
			case 5://删除成功
				Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
				// Removes by the position sent in the bundle, which must still match the row's
				// index in plan_lists.
				plan_lists.remove(msg.getData().getInt("position"));
				adapter.notifyDataSetChanged();
				break;
			case 6://删除失败
				Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
				break;
				
			}
		};
	};
	
	public Handler CityRecommendHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Log.i(TAG, "AAA");
				break;
			}
		};
	};

	/**
	 * Falls back to an empty token when no user is stored locally.
	 */
	private String GetUserToken() {
		usermanager = new DBUserManager(getActivity());
		User user = usermanager.getUser();
		String usertoken = "";
		if(user!=null){
			return user.getUserToken();
		}else{
			return usertoken;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent i = new Intent();
		i.setClass(getActivity(), PlanSingleActivity.class);
		Bundle bundle = new Bundle();
		// The detail screen gets only the plan id, with no plan object.
		bundle.putSerializable("plan", null);
		bundle.putInt("planid", plan_lists.get(arg2).getId());
		i.putExtras(bundle);
		startActivity(i);
		
	}
	
	/**
	 * 刷新最新时间
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}
	
	private String formatDateTime(long time) {
		// A zero timestamp gives an empty label.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}
	public class GetDataTask extends AsyncTask<Void, Void, Void>{
		
		@Override
		protected Void doInBackground(Void... params) {
            try {
            	getData(1,5,userToken);
                // The two-second pause after fetching delays onPostExecute, so the refresh
                // indicator stays visible at least that long.
                Thread.sleep(2000);
            }
            catch (InterruptedException e) {
            }
            return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
            // Both indicators are completed because either pull direction may be active;
            // setHasMoreData reuses the hasNextPage that getData has just written.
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
            	// Fetches the page number already advanced by the pull-up listener.
            	getData(pageNum, 5, userToken);
                Thread.sleep(2000);
            }
            catch (InterruptedException e) {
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
