/*
 * Lists the signed-in user's orders of one kind in a pull-to-refresh list, six orders per page.
 * Pull gestures start GetDataTask (page 1) or GetMoreDataTask (the page after pageNum). Their
 * background work calls getData, which fetches the page and fills the staging list
 * orderrefreshlists. getData then posts to OrderListhandler, which swaps or appends rows or
 * reports errors on screen. pageNum only advances inside getData once a page has parsed, and
 * hasNextPage from the last response gates pull-ups.
 */
package com.pridatra.arone_pockethouse.View.Shop;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.View.loginActivity;
import com.pridatra.arone_pockethouse.adapter.MyOrderAdapter;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.entity.Order;
import com.pridatra.arone_pockethouse.entity.User;
import com.pridatra.arone_pockethouse.utils.OrderFuctions;
import com.pridatra.arone_pockethouse.utils.pullrefresh.PullToRefreshBase;
import com.pridatra.arone_pockethouse.utils.pullrefresh.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderWaitSendGoodsFragment extends Fragment {
	private View MyOrderWaitSendGoodsLayout;
	private PullToRefreshListView mPullListView;
	private ListView recommend_lv;
	private MyOrderAdapter adapter;
	/**
	 * orderlists backs the adapter and changes only in handleMessage. orderrefreshlists is filled
	 * in the background by getData and emptied by the handler after copying.
	 */
	private List<Order> orderlists,orderrefreshlists;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private RelativeLayout no_img_layout;
	
	//获取数据
	private OrderFuctions orderFuctions;
	private String userToken;
	/**
	 * Last page that loaded successfully. A pull-up requests pageNum+1, and only a successful
	 * parse moves pageNum forward.
	 */
	private int pageNum;
	private int pageSize;
    //是否有下一页
    private boolean hasNextPage;
    private DBUserManager userManager;
    public static final String TAG = "MyOrderWaitSendGoodsFragment";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MyOrderWaitSendGoodsLayout = inflater.inflate(R.layout.myorder_waitsendgoods, container, false);
        init();
        return MyOrderWaitSendGoodsLayout;
    }

	private void init() {
    	no_img_layout = (RelativeLayout)MyOrderWaitSendGoodsLayout.findViewById(R.id.myorder_waitsend_no_img);
    	orderlists = new ArrayList<Order>();
		orderrefreshlists = new ArrayList<Order>();
		
		orderFuctions=new OrderFuctions();
		userManager = new DBUserManager(getActivity());
		// Read once; every request from this view reuses this token.
		userToken=GetUserToken();

		
		mPullListView = (PullToRefreshListView) MyOrderWaitSendGoodsLayout
    			.findViewById(R.id.myorder_waitsend_listview);

		mPullListView.setPullLoadEnabled(true);
		mPullListView.setScrollLoadEnabled(false);

    	recommend_lv = mPullListView.getRefreshableView();
    	recommend_lv.setSelector(R.color.clear);
		recommend_lv.setDividerHeight(10);
    	// Because the adapter holds orderlists directly, list changes only appear after
    	// notifyDataSetChanged in the handler.
    	adapter = new MyOrderAdapter(getActivity(), orderlists,0);
    	
    	recommend_lv.setAdapter(adapter);
    	mPullListView
		.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Resets paging so a pull-down reloads from page 1 and re-enables pull-ups after
				// the last page.
				pageNum=1;
				hasNextPage=true;
				new GetDataTask().execute();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				 // pageNum is not touched here. Example: after page 2 loads, GetMoreDataTask asks
				 // for page 3, and pageNum only becomes 3 if that response parses.
				 if (hasNextPage) {
					 new GetMoreDataTask().execute();
				 } 
				 mPullListView.setHasMoreData(hasNextPage);
			}
		});
    	 //下拉刷新
    	 setLastUpdateTime();
         // Requested after the listener is registered, so the refresh this triggers reaches the
         // handlers above.
         mPullListView.doPullRefreshing(true, 500);
	}
	//获取数据
	 private void getData(int pagenum,int pagesize,String usertoken) {
		 // The last argument picks the orders shown here; the wait-receive fragment passes 3.
		 JSONObject OrderlistData=orderFuctions.GetOrderlist(usertoken,pagesize,pagenum,2);
		 Log.i(TAG, "pagenum"+pagenum);
		 Log.i(TAG, "pagesize="+pagesize);
		   Log.i(TAG, ""+OrderlistData);
	    	// A null response posts nothing and leaves pageNum unchanged, so the next pull-up
	    	// requests the same page again.
	    	if(OrderlistData==null){
	    		Log.i(TAG, "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7");
	    	}else {
				try {
					if(OrderlistData.getInt("success")==1){
						JSONObject ob=OrderlistData.getJSONObject("data").getJSONObject("page");
						// Updated before the list is parsed, so a parse failure afterwards still
						// leaves the new value.
						hasNextPage=ob.getBoolean("hasNextPage");
						Log.i(TAG, "hasNextPage1="+hasNextPage);
						JSONArray array=ob.getJSONArray("list");
						Log.i(TAG, "array.length()="+array.length());
						for(int i=0;i<array.length();i++){
							Order order=JSON.parseObject(array.getJSONObject(i).toString(), Order.class);
							orderrefreshlists.add(order);
						}
						// Committed only after every item parsed; on any failure, pageNum keeps
						// the last good page.
						pageNum=pagenum;
						if(pagenum==1){
							OrderListhandler.sendEmptyMessage(0);
						}else{
							OrderListhandler.sendEmptyMessage(1);
						}
						
					}else{
						// A server message ending in "log in again" forces re-login; any other
						// error only shows a toast.
						if(OrderlistData.getString("errormes").endsWith("重新登录")){
			    			OrderListhandler.sendEmptyMessage(2);
			    		}else{
			    			OrderListhandler.sendEmptyMessage(3);
			    		}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Drops items already parsed from a failed page, so no later message shows
					// them.
					orderrefreshlists.clear();
					OrderListhandler.sendEmptyMessage(3);
				}
	    	}
	}
	//----------------------handler--------------------
	public Handler OrderListhandler=new Handler(){
		 // Success cases copy orderrefreshlists into orderlists and then clear it, so it is empty
		 // before the next fetch starts filling it.
		 public void handleMessage(android.os.Message msg) {
		  	switch (msg.what) {
		  	case 0:
		  		orderlists.clear();
		  		orderlists.addAll(orderrefreshlists);
		  		adapter.notifyDataSetChanged();
		  		// The placeholder only reacts to page 1: it is shown when the first page is empty
		  		// and hidden otherwise.
		  		if(orderrefreshlists.size()==0){
		  			no_img_layout.setVisibility(View.VISIBLE);
		  		}else{
		  			no_img_layout.setVisibility(View.GONE);
		  		}
		  		orderrefreshlists.clear();
		  		break;
		  	case 1:
		  		orderlists.addAll(orderrefreshlists);
		  		adapter.notifyDataSetChanged();
		  		orderrefreshlists.clear();
		  		break;
		  	case 2:
		  		// Deletes the stored user before checking for an activity, so the logout happens
		  		// even when no screen can be opened.
		  		userManager.DeleteUser();
		  		if(getActivity()==null){
		  			break;
		  		}
		  		Toast.makeText(getActivity(), "对不起，账号异常，请重新登录", Toast.LENGTH_SHORT).show();
		  		Intent intent=new Intent();
				intent.setClass(getActivity(), loginActivity.class);
				startActivity(intent);
		  		break;
		  	case 3:
		  		if(getActivity()==null){
		  			break;
		  		}
		  		Toast.makeText(getActivity(), "对不起，获取数据失败", Toast.LENGTH_SHORT).show();
		  		break;
		  	}
		  };
	};
	//下拉刷新
    public class GetDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
            	// Always page 1 with six items per page.
            	getData(1,6,userToken);
                // Waits 2000 ms after the fetch, which delays onPostExecute and the end of the
                // refresh animation. An interrupt just ends the wait.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            
        	mPullListView.onPullDownRefreshComplete();
            mPullListView.onPullUpRefreshComplete();
            // Uses the hasNextPage value that getData just set, so the footer shows whether more
            // pages exist.
            mPullListView.setHasMoreData(hasNextPage);
            setLastUpdateTime();
            
            super.onPostExecute(result);
        }
    }
	//上拉加载
    public class GetMoreDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
            	// Requests the page after the last one that loaded; getData advances pageNum only
            	// if this succeeds.
            	getData(pageNum+1,6,userToken);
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
        // A zero time gives an empty label instead of a formatted epoch.
        if (0 == time) {
            return "";
        }
        return mDateFormat.format(new Date(time));
    }
	//----------------------------------------成员方法------------------------------
	private String GetUserToken(){
		userManager = new DBUserManager(getActivity());
		String userToken = "";
		User user_temp = userManager.getUser();
		// Returns an empty token when no user is stored.
		if(user_temp!=null){
			userToken = user_temp.getUserToken();
		}else{
			userToken = "";
		}
		return userToken;

	}
}
