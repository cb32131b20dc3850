/*
 * Lists the signed-in user's orders of one kind in a pull-to-refresh list, six orders per page.
 * Pulling down starts GetDataTask and pulling up starts GetMoreDataTask. Each task's background
 * work calls getData, which fetches a page with the stored user token and parses it into the
 * staging list orderrefreshlists. getData then posts a message to OrderListhandler, which replaces
 * the list for page 1, extends it for later pages, or handles an error with a toast or a forced
 * new login. The listener, the tasks and getData all share pageNum and hasNextPage, which decide
 * the next page requested.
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

public class MyOrderWaitReceiveGoodsFragment extends Fragment {
	private View MyOrderWaitReceiveGoodsLayout;
	private PullToRefreshListView mPullListView;
	private ListView recommend_lv;
	private MyOrderAdapter adapter;
	/**
	 * orderlists backs the adapter and is only changed inside handleMessage. orderrefreshlists is
	 * a staging list that getData fills in the background and the handler empties after copying.
	 */
	private List<Order> orderlists,orderrefreshlists;
	/**
	 * Used only to render the last-updated label as month-day hour:minute.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private RelativeLayout no_img_layout;

	//获取数据
	private OrderFuctions orderFuctions;
	private String userToken;
	/**
	 * Last page requested. It is set to 1 on pull-down and incremented before a pull-up, and
	 * getData rolls it back when that page fails to load.
	 */
	private int pageNum;
	private int pageSize;
    //是否有下一页
    private boolean hasNextPage;
    private DBUserManager userManager;
    public static final String TAG = "MyOrderWaitReceiveGoodsFragment";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MyOrderWaitReceiveGoodsLayout = inflater.inflate(R.layout.myorder_waitreceivegoods, container, false);
        init();
        return MyOrderWaitReceiveGoodsLayout;
    }

	private void init() {
    	
    	no_img_layout = (RelativeLayout)MyOrderWaitReceiveGoodsLayout.findViewById(R.id.myorder_waitreceive_no_img);
    	
    	orderlists = new ArrayList<Order>();
		orderrefreshlists = new ArrayList<Order>();
		
		orderFuctions=new OrderFuctions();
		userManager = new DBUserManager(getActivity());
		// The token is read once here and reused by every later request from this view.
		userToken=GetUserToken();
		
		mPullListView = (PullToRefreshListView) MyOrderWaitReceiveGoodsLayout
    			.findViewById(R.id.myorder_waitreceive_listview);

		mPullListView.setPullLoadEnabled(true);
		mPullListView.setScrollLoadEnabled(false);

    	recommend_lv = mPullListView.getRefreshableView();
    	recommend_lv.setSelector(R.color.clear);
		recommend_lv.setDividerHeight(10);
    	
    	// The adapter holds orderlists itself, so new rows reach the screen through the handler's
    	// clear/addAll followed by notifyDataSetChanged.
    	adapter = new MyOrderAdapter(getActivity(), orderlists,0);
    	
    	recommend_lv.setAdapter(adapter);
    	
    	mPullListView
		.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Reset before the task starts, so a pull-down always reloads page 1 and turns
				// paging back on even after the last page was reached.
				pageNum=1;
				hasNextPage=true;
				new GetDataTask().execute();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				 // hasNextPage comes from the last successful response. When it is false, no
				 // request is made and the footer is told there is no more data.
				 if (hasNextPage) {
					 // Incremented on the UI thread before the task starts, and getData rolls it
					 // back on failure. Example: while on page 2, a pull-up asks for page 3; if
					 // that fails, pageNum returns to 2, so the next pull-up retries page 3.
					 pageNum++;
					 new GetMoreDataTask().execute();
				 } 
				 mPullListView.setHasMoreData(hasNextPage);
			}
		});
    	 //下拉刷新
    	 setLastUpdateTime();
         // Requested after setOnRefreshListener, so the listener above is already in place for the
         // refresh this triggers.
         mPullListView.doPullRefreshing(true, 500);
	}
	//获取数据
	 private void getData(int pagenum,int pagesize,String usertoken) {
		 // The final argument selects which orders this fragment shows; the wait-send fragment
		 // passes 2 in the same place.
		 JSONObject OrderlistData=orderFuctions.GetOrderlist(usertoken,pagesize,pagenum,3);
		 boolean loaded=false;
		 Log.i(TAG, "pagenum"+pagenum);
		 Log.i(TAG, "pagesize="+pagesize);
		   Log.i(TAG, ""+OrderlistData);
	    	// A null response posts no message, so the list and placeholder stay as they were. The
	    	// task still ends the refresh animation.
	    	if(OrderlistData==null){
	    		Log.i(TAG, "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7");
	    	}else {
				try {
					if(OrderlistData.getInt("success")==1){
						JSONObject ob=OrderlistData.getJSONObject("data").getJSONObject("page");
						// Stored before the list is parsed, so the value is already updated even
						// if a later item throws.
						hasNextPage=ob.getBoolean("hasNextPage");
						Log.i(TAG, "hasNextPage1="+hasNextPage);
						JSONArray array=ob.getJSONArray("list");
						Log.i(TAG, "array.length()="+array.length());
						for(int i=0;i<array.length();i++){
							// Each element is turned back into JSON text and bound to Order with
							// fastjson.
							Order order=JSON.parseObject(array.getJSONObject(i).toString(), Order.class);
							orderrefreshlists.add(order);
						}
						
						if(pagenum==1){
							OrderListhandler.sendEmptyMessage(0);
						}else{
							OrderListhandler.sendEmptyMessage(1);
						}
						loaded=true;
						
					}else{
						// The server's error text decides the outcome: a message ending in "log in
						// again" forces re-login, and anything else gets the generic failure
						// toast.
						if(OrderlistData.getString("errormes").endsWith("重新登录")){
			    			OrderListhandler.sendEmptyMessage(2);
			    		}else{
			    			OrderListhandler.sendEmptyMessage(3);
			    		}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Discards orders parsed before the failure, so a later success message does
					// not show a partial page.
					orderrefreshlists.clear();
					OrderListhandler.sendEmptyMessage(3);
				}
	    	}
	    	// Undoes the pull-up increment when a page above 1 fails. Page 1 needs no rollback
	    	// because every pull-down resets pageNum to 1.
	    	if(!loaded&&pagenum>1){
	    		pageNum=pagenum-1;
	    	}
	}
	//----------------------handler--------------------
	public Handler OrderListhandler=new Handler(){
		 // Cases 0 and 1 read and then empty the orderrefreshlists that getData filled. A success
		 // message therefore has to be handled before the next fetch adds to that list.
		 public void handleMessage(android.os.Message msg) {
		  	switch (msg.what) {
		  	case 0:
		  		orderlists.clear();
		  		orderlists.addAll(orderrefreshlists);
		  		adapter.notifyDataSetChanged();
		  		// An empty first page shows the no-orders placeholder; an empty later page leaves
		  		// the placeholder unchanged.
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
		  		// The stored user is deleted even when the fragment is detached; only the toast
		  		// and the login screen need an activity.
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
            	// Always asks for page 1 with six items, whatever pageNum holds.
            	getData(1,6,userToken);
                // The 2000 ms wait comes after the fetch, so it delays onPostExecute and the end
                // of the refresh animation. An interrupt just ends the wait early.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            
        	// Resets both the pull-down and pull-up indicators, then sets the footer from the
        	// hasNextPage value that getData just updated.
        	mPullListView.onPullDownRefreshComplete();
            mPullListView.onPullUpRefreshComplete();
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
            	// Uses pageNum as already advanced by onPullUpToRefresh.
            	getData(pageNum,6,userToken);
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
        // A zero time yields an empty label rather than a formatted epoch.
        if (0 == time) {
            return "";
        }
        return mDateFormat.format(new Date(time));
    }
	//---------------------------成员方法------------------------------------
	private String GetUserToken(){
		userManager = new DBUserManager(getActivity());
		String userToken = "";
		User user_temp = userManager.getUser();
		// With no stored user, an empty token is returned and used for the requests.
		if(user_temp!=null){
			userToken = user_temp.getUserToken();
		}else{
			userToken = "";
		}
		return userToken;

	}
}
