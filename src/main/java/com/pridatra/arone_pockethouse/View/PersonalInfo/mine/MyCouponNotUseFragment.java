/*
 * Lists the logged-in user's coupons that are not used yet, eight per page, with pull-down to
 * reload and pull-up to load more. init wires the views and the adapter to childlist, reads the
 * token from the local user table and fetches page 1 on a plain thread while a loading animation
 * runs. getData always runs off the main thread and reports only through handler message codes,
 * and the handler alone changes childlist and view visibility. pageNum and hasNextPage are shared
 * by the refresh listener, both tasks and getData.
 */
package com.pridatra.arone_pockethouse.View.PersonalInfo.mine;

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

import com.alibaba.fastjson.JSON;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.adapter.MyCouponListAdapter;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.entity.MyCouponChild;
import com.pridatra.arone_pockethouse.entity.User;
import com.pridatra.arone_pockethouse.utils.UserFunctions;
import com.pridatra.arone_pockethouse.utils.pullrefresh.PullToRefreshBase;
import com.pridatra.arone_pockethouse.utils.pullrefresh.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCouponNotUseFragment extends Fragment{
	private View UsedLayout;
	// 业务说明及其背景，MyCouponActivity翻页时隐藏
	public View coupon_inf_view;
	public View view_bg;
	/**
	 * Sent as usingState with every request and handed to the adapter: 1, not used yet.
	 */
	private static int USINGSTATE = 1;
	private PullToRefreshListView mPullListView;
	private ListView coupon_notuse_List;
	private MyCouponListAdapter adapter;
	private List<MyCouponChild> childlist;
	private UserFunctions userFunctions;
	private String userToken;
	/**
	 * The page to request; pull-down resets it to 1 and pull-up raises it before fetching. getData
	 * treats page 1 as a replacement of the list and any other page as an append.
	 */
	private int pageNum;
	private int pageSize = 8;
	/**
	 * Set from the reply's page[0].hasNextPage. It starts false, so a pull-up made before the
	 * first reply arrives loads nothing.
	 */
	private boolean hasNextPage; 
	private DBUserManager usermanager;
	private ImageView mycoupon_notuse_loading;
	private AnimationDrawable mAnimation;
	private LinearLayout no_coupon_bg;
	/**
	 * Pattern month-day hour:minute, used only for the pull list's last-updated label.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm") ;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// init looks up every view inside this root, so the root must be inflated first.
		UsedLayout = inflater.inflate(R.layout.mycoupon_notuse_fragment, container, false);
		init();
		return UsedLayout;
	}
	
	private void init(){
		mPullListView = (PullToRefreshListView) UsedLayout.findViewById(R.id.coupon_notuse_List);
		mycoupon_notuse_loading = (ImageView) UsedLayout.findViewById(R.id.mycoupon_notuse_loading);
		no_coupon_bg = (LinearLayout) UsedLayout.findViewById(R.id.no_coupon_bg);
		coupon_inf_view = UsedLayout.findViewById(R.id.coupon_inf_view);
		view_bg = UsedLayout.findViewById(R.id.view_bg);
		userFunctions = new UserFunctions();
		userToken = GetUserToken();
		childlist = new ArrayList<>();
		mPullListView.setPullLoadEnabled(true);// 设置允许上拉列表
		mPullListView.setScrollLoadEnabled(false);// 设置禁止滑动列表自动加载
		coupon_notuse_List = mPullListView.getRefreshableView();
		coupon_notuse_List.setSelector(R.color.clear);
		coupon_notuse_List.setDivider(getResources().getDrawable(R.drawable.coupon_diliver));
		adapter = new MyCouponListAdapter(getActivity(),childlist,USINGSTATE);
		coupon_notuse_List.setAdapter(adapter);
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down always starts over from page 1. The reply posts 7, which clears
				// childlist before the new rows go in.
				pageNum = 1;
				hasNextPage = true;
				new GetDataTask().execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// For example, with pageNum at 2 and another page on the server, this requests
				// page 3, whose rows are appended through message 8. With no next page, nothing is
				// fetched and the list is only told that no more data exists.
				if (hasNextPage) {
					pageNum++;
					new GetMoreDataTask().execute();
				}
				mPullListView.setHasMoreData(hasNextPage);// 通知点击状态更新
			}
		});
		setLastUpdateTime();
		pageNum = 1;
		// The first page is fetched on a bare thread rather than a task. The refresh header is
		// therefore not involved, and the animation below stops only when the handler gets 7, 9 or
		// 10.
		new Thread(new Runnable() {
			public void run() {
				getData(userToken,USINGSTATE,pageNum,pageSize);
			}
		}).start();
		mycoupon_notuse_loading.setVisibility(View.VISIBLE);
		mAnimation = (AnimationDrawable) mycoupon_notuse_loading.getBackground();
		// The animation is started from the view's queue instead of directly, so it runs only
		// after the view has been attached.
		mycoupon_notuse_loading.post(new Runnable() {
			public void run() {
				mAnimation.start();
			}
		});
	}
	
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}
	
	private String GetUserToken(){
		usermanager = new DBUserManager(getActivity());
		User loginUser = usermanager.getUser();
		// With no local user the token stays empty, and the request is still sent with it.
		String token = "";
		if (loginUser != null) {
			token = loginUser.getUserToken();
		}
		return token;
	}
	
	/**
	 * Fetches one page on a worker thread. Each data.page[0].list entry's couponInfo becomes a
	 * MyCouponChild sent with the message. A success value other than 1 posts no message, so the
	 * screen keeps its state; a null reply or a JSONException posts 10.
	 */
	private void getData(String userToken,int usingState,int pageNum,int pageSize){
		JSONObject ReceiveCouponData = userFunctions.User_MyReceiveCoupon(userToken, usingState, pageNum, pageSize);
		if(ReceiveCouponData!=null){
			try {
				int success = ReceiveCouponData.getInt("success");
				if(success == 1){
					JSONObject dataobj = ReceiveCouponData.getJSONObject("data");
					JSONArray pagejson = dataobj.getJSONArray("page");
					JSONObject pageobj = pagejson.getJSONObject(0);
					hasNextPage = pageobj.getBoolean("hasNextPage");
					JSONArray couponjson = pageobj.getJSONArray("list");
					List<MyCouponChild> items = new ArrayList<>();
					if(couponjson.length()!=0){
						for(int i=0;i<couponjson.length();i++){
							// This empty instance is replaced by the object fastjson parses on the
							// next lines.
							MyCouponChild item = new MyCouponChild();
							JSONObject tmpobj = couponjson.getJSONObject(i);
							JSONObject couponinf = tmpobj.getJSONObject("couponInfo");
							Log.d("CouponDebug", couponinf.toString());
							item = JSON.parseObject(couponinf.toString(),MyCouponChild.class);
							items.add(item);
						}
						// The pageNum parameter is used here, not the field, so the message
						// matches the page actually requested.
						if(pageNum==1){
							handler.sendMessage(handler.obtainMessage(7, items));
						}else{
							handler.sendMessage(handler.obtainMessage(8, items));
						}
					}else if(pageNum==1){
						handler.sendEmptyMessage(9);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(10);
			}
		}else{
			handler.sendEmptyMessage(10);
		}
	}
	
	/**
	 * Handled on the fragment's creating thread, where the list and the views may change. 7
	 * replaces the list with page 1, 8 appends a later page, 9 shows the empty background and 10
	 * ends the loading animation after a failed reply.
	 */
	private Handler handler = new Handler(new Handler.Callback(){
		@Override
		public boolean handleMessage(Message arg0) {
			
			if(arg0.what == 7){
				childlist.clear();
				// The worker hands over a fresh list, so replacing childlist's contents here is
				// the only change the adapter sees.
				childlist.addAll((List<MyCouponChild>) arg0.obj);
				adapter.notifyDataSetChanged();
				mPullListView.setVisibility(View.VISIBLE);
				mycoupon_notuse_loading.setVisibility(View.GONE);
				no_coupon_bg.setVisibility(View.GONE);
				mAnimation.stop();
			}
			if(arg0.what == 8){
				childlist.addAll((List<MyCouponChild>) arg0.obj);
				adapter.notifyDataSetChanged();
			}
			if(arg0.what == 9){
				mAnimation.stop();
				mPullListView.setVisibility(View.GONE);
				mycoupon_notuse_loading.setVisibility(View.GONE);
				no_coupon_bg.setVisibility(View.VISIBLE);
			}
			if(arg0.what == 10){
				mAnimation.stop();
				mycoupon_notuse_loading.setVisibility(View.GONE);
				mPullListView.setVisibility(View.VISIBLE);
			}
			// Returning false lets the Handler's own handleMessage run as well, though it does
			// nothing here.
			return false;
		}
		
	});
	/**
	 * Both tasks run the same fetch and then sleep two seconds, which keeps the refresh indicator
	 * up that much longer. Their onPostExecute closes both the pull-down and pull-up states
	 * whichever one started the task.
	 */
	public class GetDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				getData(userToken,USINGSTATE,pageNum,pageSize);
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();
			// The value read here is the one getData just stored, because doInBackground has
			// finished before this runs.
			mPullListView.setHasMoreData(hasNextPage);
			setLastUpdateTime();
			super.onPostExecute(result);
		}
	}
	public class GetMoreDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				getData(userToken,USINGSTATE,pageNum,pageSize);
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
	private String formatDateTime(long time) {
		// A time of zero gives an empty label. setLastUpdateTime always passes the current time,
		// so that case does not arise from this fragment.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}
	
}
