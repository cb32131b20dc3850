/*
 * Shows the signed-in user's broadcast messages in a pull-to-refresh list, fetched from the server
 * through MessageFuctions in pages of eight. Network calls run on plain threads and report back
 * through the main-thread handler, which merges pages into allbroadcastLists (the list the adapter
 * shares) and switches the empty placeholder. Tapping a row marks it read on the server, rechecks
 * whether the newest message is still unread, broadcasts that flag locally under "have_new_inf",
 * and opens DIYInfWebViewActivity according to the row's jump type. Long-pressing opens a delete
 * popup; confirming deletes the message on the server and then removes the row.
 */
package com.pridatra.arone_pockethouse.View.PersonalSpace.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.View.DIY.DIYInfWebViewActivity;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.entity.User;
import com.pridatra.arone_pockethouse.entity.UserBroadCast;
import com.pridatra.arone_pockethouse.utils.MessageFuctions;
import com.pridatra.arone_pockethouse.utils.NavigationFunctions;
import com.pridatra.arone_pockethouse.utils.pullrefresh.PullToRefreshBase;
import com.pridatra.arone_pockethouse.utils.pullrefresh.PullToRefreshListView;
import com.pridatra.arone_pockethouse.widgets.InfDeleteWindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgBroadcastFragment extends Fragment {
	/**
	 * Passed to the Intent constructor in getBroadcast and isshow, but setAction right after
	 * replaces it, so the broadcast actually goes out as "have_new_inf".
	 */
	public static final String action ="have.new";
	public static final String TAG="MsgBroadcastFragment";
	/**
	 * Handler message codes; the handler also switches on the bare values 1 (open the tapped row's
	 * target) and 10 (mall collection state ready).
	 */
	public static final int DELETE_SUCCESS=102;
	public static final int MSG_BROADCAST_SUCCESS=100;
	public static final int MSG_url=101;
	private List<String> broadcast_lists;
	private android.widget.ListView broadcast_lv;
	private LinearLayout nobroad;
	private BroadcastAdapter adapter;
	private PullToRefreshListView pull_broadcast_lv;
	private View BroadcastLayout;
	private List<UserBroadCast> allbroadcastLists;
	private List<UserBroadCast> broadcastLists;
	private JSONArray list;
	/**
	 * Paging state: pageNum is the page last requested, with pages of pageSize rows (8, set in
	 * init); hasNextPage is written by the fetch thread from the server's pager and read when the
	 * user pulls up.
	 */
	private int pageSize;
	private int pageNum;
	private boolean hasNextPage;
	/**
	 * True when a fetched or rechecked message is unread; the fetch thread only ever sets it true,
	 * and only the recheck after a tap can set it back to false.
	 */
	private boolean havenew=false;
	private ImageLoader imageLoader;
	private MessageFuctions msgFuctions;
	private String token;
	private InfDeleteWindow infdelete;
	/**
	 * Static, so shared by every instance: 1 while the delete popup is open, which makes
	 * onItemClick ignore taps until the delete succeeds or cancel is pressed.
	 */
	private static int longclick=0;
	/**
	 * Position in allbroadcastLists of the row the delete popup acts on.
	 */
	private int deleteid;
	private DBUserManager dbuser;
	private String url;
	/**
	 * Target of the last tapped row, read by handler case 1; jumpID must parse as a decimal int
	 * for jump types 1 to 3, or Integer.parseInt throws.
	 */
	private int jumpType;
	private DBUserManager usermanager;
	private String jumpID;
	private NavigationFunctions navigationFunctions;
	private String isCollectionMall;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		BroadcastLayout= inflater.inflate(R.layout.broadcast_layout, container,false);
		// Must run before init, whose final getBroadcast call sends token to the server.
		getUserToken();
		init();
		return BroadcastLayout;
	}

	private void init(){
		pageNum=1;
		pageSize=8;
		// userToken comes from the stored User record and is used only for the mall lookup; the
		// message calls use token instead.
		userToken=GetUserToken();
		usermanager=new DBUserManager(getActivity());
		broadcastLists=new ArrayList<UserBroadCast>();
		allbroadcastLists= new ArrayList<UserBroadCast>();		
		imageLoader= ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
		nobroad=(LinearLayout)BroadcastLayout.findViewById(R.id.have_nobroad);
		pull_broadcast_lv=(PullToRefreshListView)BroadcastLayout.findViewById(R.id.broadcast_listview);
		// With rows present, the next page loads on scrolling to the end rather than on pulling;
		// the handler flips these two settings when the list is empty.
		pull_broadcast_lv.setPullLoadEnabled(false);
		pull_broadcast_lv.setScrollLoadEnabled(true);
		broadcast_lv= pull_broadcast_lv.getRefreshableView();
		broadcast_lv.setSelector(R.color.clear);
		broadcast_lv.setDividerHeight(0);
		pull_broadcast_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<android.widget.ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<android.widget.ListView> refreshView) {
				
					// A pull-down always reloads page 1, which the handler treats as replacing all
					// rows.
					pageNum = 1;		
					new GetDataTask().execute();							
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<android.widget.ListView> refreshView) {
				// pageNum advances only when the last response reported another page;
				// setHasMoreData then shows the end-of-list state otherwise.
				if (hasNextPage) {
					pageNum++;
					new GetMoreDataTask().execute();
				}
				pull_broadcast_lv.setHasMoreData(hasNextPage);
			}
		});
		setLastUpdateTime();

		broadcast_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {				
				if(allbroadcastLists!=null&&longclick==0){	
				url=allbroadcastLists.get(position).getUrl();
				jumpType=allbroadcastLists.get(position).getJumpType();
				jumpID=allbroadcastLists.get(position).getJumpID();
					// An unread row is first marked read on the server; navigation happens only if
					// that reports success=1, so a failed or null response leaves the tap without
					// effect.
					if(!allbroadcastLists.get(position).getRead()){
				        new Thread(new Runnable() {				    	   
							int success=0;
							@Override
							public void run() {
								JSONObject json=msgFuctions.Message_readMessage(token, allbroadcastLists.get(position).getMessageID());
								try {
									if(json!=null){
										success=json.getInt("success");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if(success==1){
									allbroadcastLists.get(position).setRead(true);
									// Fetches only the newest message (page 1, size 1): if it is
									// still unread, havenew becomes true, otherwise false, and
									// isshow then broadcasts that value.
									JSONObject newjson=msgFuctions.Message_getUserBroadCast(token, 1, 1);
									if(newjson!=null){
										try {
											success=newjson.getInt("success");
											if(success==1){
												boolean isnew=newjson.getJSONObject("data").getJSONObject("pager").getJSONArray("list").getJSONObject(0).getBoolean("read");
												if(isnew){
													havenew=false;
												}else{
													havenew=true;
												}
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}									
									}
									handler.sendEmptyMessage(1);
								}
							}
						}).start();					
					}else{
						handler.sendEmptyMessage(1);
					}
				}
			}
		});
		broadcast_lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				longclick=1;
				infdelete=new InfDeleteWindow(getActivity(), itemsOnClick);
				infdelete.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
				// Stored for the popup's delete button, which reads it on another thread in
				// deleteinf.
				deleteid=position;
				return false;
			}
		});
		try{
			// The adapter keeps a reference to allbroadcastLists itself, so every change the
			// handler makes to that list shows after notifyDataSetChanged.
			adapter = new BroadcastAdapter(getActivity(), allbroadcastLists);
			broadcast_lv.setAdapter(adapter);
			
		}catch(Exception e){
			
		}
	    // Also creates msgFuctions, which the tap and delete threads use, so it has to run before
	    // any row can be tapped.
	    getBroadcast(pageNum);

	}
	
private String userToken;
/**
 * 通过mallID知道是否收藏过该商城
 */
	private void goToMall(int shopOrMallID){
		navigationFunctions=new NavigationFunctions();
		JSONObject json;
		json=navigationFunctions.Navigation_isCollectionMall(
					userToken,shopOrMallID);
		if(json!=null){
			try {
				isCollectionMall=json.getJSONObject("data").getString("collect");
				handler.sendEmptyMessage(10);
			} catch (JSONException e) {
				e.printStackTrace();
			}			
		}else{
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (getActivity() != null)
						Toast.makeText(getActivity(), "网络不好", Toast.LENGTH_SHORT).show();
				}
			});
		}	
	}
	
	/**
	 * Returns the stored user's token, or an empty string when no user is saved.
	 */
	private String GetUserToken() {
		usermanager = new DBUserManager(getActivity());;
		String userToken = "";
		User user = usermanager.getUser();
		if (user != null) {
			userToken = user.getUserToken(); 
		}
		return userToken;
	}

	/**
	 * Runs on the main thread; worker threads post here so that list and view changes happen on
	 * the UI thread.
	 */
	private Handler handler=new Handler(){
	public void handleMessage(Message msg) {
	switch (msg.what) {
	case MSG_BROADCAST_SUCCESS: {
		try{
			// broadcastLists is only a staging list, filled here from the rows the worker in
			// getBroadcast hands over. Page 1
			// replaces the shown rows and any later page appends; staging is cleared after each
			// merge so rows never merge twice.
			broadcastLists.addAll((List<UserBroadCast>) msg.obj);
			if(msg.arg1==1){
				  allbroadcastLists.clear();
				  allbroadcastLists.addAll(broadcastLists);
				  adapter.notifyDataSetChanged();
				  broadcastLists.clear();
			 }
			 else {			 
				  allbroadcastLists.addAll(broadcastLists);
				  adapter.notifyDataSetChanged();
				  broadcastLists.clear();
			 }
		}catch(Exception e){
			
		}
		// Empty state: with no rows, pull-to-load is enabled, scroll-loading is disabled and the
		// have_nobroad placeholder shows.
		if(allbroadcastLists.size()!=0){
			pull_broadcast_lv.setPullLoadEnabled(false);
			pull_broadcast_lv.setScrollLoadEnabled(true);
			nobroad.setVisibility(View.INVISIBLE);
		}
			
		 else {
			 pull_broadcast_lv.setPullLoadEnabled(true);
			 pull_broadcast_lv.setScrollLoadEnabled(false);
			 nobroad.setVisibility(View.VISIBLE);
		 }
		 break;
		}
	case DELETE_SUCCESS:{
		// Reached only after the server confirmed the delete; resetting longclick lets taps work
		// again.
		infdelete.dismiss();
		longclick = 0;
		allbroadcastLists.remove(deleteid);
		adapter.notifyDataSetChanged();
		break ;
		}
	case 10:{//已查询商城收藏状态
		Intent intent=new Intent();
		intent.setClass(getActivity(), DIYInfWebViewActivity.class);
		intent.putExtra("flag","2");
		// Flag "2" with the mall id and its collection state opens the mall page.
		intent.putExtra("id",Integer.parseInt(jumpID));
		intent.putExtra("iscol", isCollectionMall);
		startActivity(intent);
		break;
		}
	case 1:{//按跳转类型打开对应页面
		// Broadcasts the current havenew value before refreshing, so the tapped row's new badge
		// disappears once it is marked read.
		isshow();
		adapter.notifyDataSetChanged();
		// Jump type 1 needs the mall's collection state first, fetched off the main thread; 2 and
		// 3 open the web view with flags "1" and "6" plus the id, 4 opens it with flag "5" and no
		// id, and any other value only refreshes.
		if(jumpType==1){		//mall		
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					goToMall(Integer.parseInt(jumpID));
				}
			});
			thread.start();
		}else if(jumpType==2){		
			Intent intent=new Intent();
			intent.setClass(getActivity(), DIYInfWebViewActivity.class);
			intent.putExtra("flag","1");
			intent.putExtra("id",Integer.parseInt(jumpID));
			startActivity(intent);
		}else if(jumpType==3){			
			Intent intent=new Intent();
			intent.setClass(getActivity(), DIYInfWebViewActivity.class);
			intent.putExtra("flag","6");
			intent.putExtra("id",Integer.parseInt(jumpID));
			startActivity(intent);
		}else if(jumpType==4){
			Intent intent=new Intent();
			intent.setClass(getActivity(), DIYInfWebViewActivity.class);
			intent.putExtra("flag","5");
			startActivity(intent);
		}
		break;
		}
	case MSG_url:{	
		break ;
		}
	default:
		break;
		}
	}
	};
	
	/**
	 * Binds UserBroadCast rows to broadcast_item views; lists is assigned the fragment's
	 * allbroadcastLists, so both names refer to one list.
	 */
	class BroadcastAdapter extends BaseAdapter{
		private List<UserBroadCast> lists=new ArrayList<UserBroadCast>();
		private Context context;
		private LayoutInflater mInflater;
	 public BroadcastAdapter (Context context,List<UserBroadCast> allbroadcastLists){
		  this.context=context;
		  this.lists=allbroadcastLists;
		  mInflater =LayoutInflater.from(context);
	 }
	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		Object obj=lists.get(position);
		return obj;
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions.
		return position;
	}
	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// ListView here is the inner holder class below, not android.widget.ListView, which is why
		// the fragment's fields spell the widget's full name.
		ListView myLv;
		// A new row view has its children looked up once and cached in the holder via setTag;
		// recycled views reuse that holder.
		if (convertView == null) {
			myLv= new ListView();
			convertView= mInflater.inflate(R.layout.broadcast_item, null);
			myLv.image = (ImageView) convertView
					.findViewById(R.id.broadcast_icon);
			myLv.tv1 = (TextView) convertView.findViewById(R.id.tv1);
			myLv.tv2 = (TextView) convertView.findViewById(R.id.tv2);
			myLv.tv3=(TextView) convertView.findViewById(R.id.tv3);
			myLv.item=(RelativeLayout)convertView.findViewById(R.id.broadcast_item);
			myLv.havenew = (ImageView) convertView.findViewById(R.id.new_image_broad);
			convertView.setTag(myLv);
		} else {
			myLv = (ListView) convertView.getTag();
		}
		// Any exception while binding is swallowed, leaving the row partly filled.
		try{
			// Unread rows show the inf_new badge; GONE hides it for read rows so a recycled view
			// does not keep an old badge.
			if(!lists.get(position).getRead()){
				myLv.havenew.setVisibility(View.VISIBLE);
				myLv.havenew.setImageResource(R.drawable.inf_new);
			}else{
				myLv.havenew.setVisibility(View.GONE);
			}

			myLv.tv1.setText(lists.get(position).getTitle());
			myLv.tv2.setText(lists.get(position).getInfo());
			String postDate= lists.get(position).getPostDate();
			String time=getTime(postDate);
			myLv.tv3.setText(time);
			String  Iconurl=lists.get(position).getMessageIcon();	
			imageLoader.displayImage(Iconurl, myLv.image);
		}catch(Exception e){
			
		}
	return convertView;
}
		public final class ListView{
			public ImageView image;
			public TextView tv1;//消息名称
			public TextView tv2;//消息内容
			public TextView tv3;//消息时间
			private ImageView havenew;
			public RelativeLayout item;
			
		}
		/**
		 * 将发消息的时间与现在时间比较，得到 如（N秒前，N分钟前，N小时前，N天前，N周前）
		 * @param postDate 发消息的时间
		 * @return time 相差时间 如：N秒前，N分钟前，N小时前...
		 */
		public String  getTime(String postDate ){
			String time = null;
			try {
				Log.i(TAG, "time=" + postDate);
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   
				long catTime=0;
				long timeLong=0;
				Date now = new Date(System.currentTimeMillis());
				// A date not in yyyy-MM-dd HH:mm:ss form throws, is caught, and time stays null.
				Date date = formatter.parse(postDate);   
				timeLong=now.getTime()-date.getTime();
				catTime = timeLong;
				Log.i(TAG, "timeLong=" + timeLong);
				// Elapsed milliseconds fall into the first bucket whose limit they are under:
				// 90,000 gives 1分钟前, 259,200,000 (three days) gives 3天前, 864,000,000 (ten days)
				// gives 1周前; a post date in the future gives a negative value and lands in
				// seconds.
				if(catTime<1*60*1000){
					catTime= catTime/1000;
					time = catTime+"秒前";
				}else if(catTime<60*60*1000){
					catTime= catTime/1000/60;
				    time = catTime+"分钟前";
				}else if(catTime<24*60*60*1000){
					catTime= catTime/60/60/1000;
				    time = catTime+"小时前";
				}else if(catTime<7*24*60*60*1000){
					catTime= catTime/1000/60/60/24;
				    time = catTime+"天前";
				}else{
					catTime= catTime/1000/60/60/24/7;
				    time = catTime+"周前";
				}		
			} catch (Exception e) {
			}
			return time;
		}
	}
	public class GetDataTask extends AsyncTask<Void, Void, Void> {

		protected Void doInBackground(Void... params) {
			try{
				getBroadcast(1);
				// getBroadcast only starts a thread and returns, so this sleep is what keeps the
				// refresh header showing for about two seconds; the rows arrive through the
				// handler on their own.
				Thread.sleep(2000);
			}catch(InterruptedException e){}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {

			pull_broadcast_lv.onPullDownRefreshComplete();
			setLastUpdateTime();
			super.onPostExecute(result);
		}
	}
	public class GetMoreDataTask extends AsyncTask<Void, Void, Void> {

		protected Void doInBackground(Void... params) {
			try {
				// pageNum was already incremented by onPullUpToRefresh.
				getBroadcast(pageNum);
				Thread.sleep(2000);
			} catch (InterruptedException e) {}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {

			pull_broadcast_lv.onPullUpRefreshComplete();
			setLastUpdateTime();
			super.onPostExecute(result);
		}
	}

	/**
	 *设置上次刷新时间
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		pull_broadcast_lv.setLastUpdatedLabel(text);
	}

	/**
	 * 格式化时间标签
		* @param time
		* @return
		*/
	private String formatDateTime(long time) {
		// Zero yields an empty label; any other time is shown in MM-dd HH:mm form.
		if (0 ==time) {
			return "";
		}
		SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");			
		 return mDateFormat.format(new Date(time));
		 }	
	/**
	 * 读取用户信息数据库，获取用户信息
	 */
	private void getUserToken() {
		dbuser = new DBUserManager(getActivity());;
		// This token is the one passed to every message call.
		token = dbuser.getUserToken();
	}

	/**
	 * 获得广播消息接口
	 * @param num 需要返回的页码
	 */
	private void getBroadcast(final int num) {
		// Replaced on each call; the tap and delete threads use whichever instance was created
		// last.
		msgFuctions=new MessageFuctions();
		new Thread(new Runnable() {
			@Override
			public void run() {
				int success=0;
				JSONObject BroadcastJson=msgFuctions.Message_getUserBroadCast(token, num, pageSize);
				Log.i(TAG, "Broadcastjson=" +BroadcastJson);
				try {
					if(BroadcastJson!=null){
						success=BroadcastJson.getInt("success");
						if(success==1){
							JSONObject pager=BroadcastJson.getJSONObject("data").getJSONObject("pager");
							hasNextPage=pager.getBoolean("hasNextPage");
							JSONArray page=pager.getJSONArray("list");
							list=page;
							List<UserBroadCast> rows=new ArrayList<UserBroadCast>();
							for(int i=0;i<page.length();i++){
								boolean read=page.getJSONObject(i).getBoolean("read");
								// Any unread row in the page sets havenew; nothing here clears it,
								// so it stays true until a tap's recheck finds the newest message
								// read.
								if(read==false){
									havenew=true;
								}
								UserBroadCast broadcast=JSON.parseObject(page.getJSONObject(i).toString(), UserBroadCast.class);
								rows.add(broadcast);
							}	
							Log.i("aaaaaaaaaa", ""+havenew);
							if(havenew){
								Intent intent=new Intent(action);
								intent.setAction("have_new_inf");
								intent.putExtra("havenewbroad", "true");
								LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
							}
							// arg1 carries the page number so the handler can tell a page-1
							// replacement from an append.
							handler.obtainMessage(MSG_BROADCAST_SUCCESS, num, 0, rows).sendToTarget();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * 判断界面的listview是否显示new图标
	 */
	private void isshow(){
		// Sends havenewbroad as the string "true" or "false", mirroring havenew.
		if(!havenew){
			Intent intent=new Intent(action);
			intent.setAction("have_new_inf");
			intent.putExtra("havenewbroad", "false");
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
		}else{
			Intent intent=new Intent(action);
			intent.setAction("have_new_inf");
			intent.putExtra("havenewbroad", "true");
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
		}
	}
	/**
	 * 删除弹窗的按钮点击监听
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_inf_delete: {//删除
				deleteinf();			
				break;
			}
			case R.id.btn_inf_cancel: {//取消
				// Cancel only closes the popup and re-enables taps; nothing is sent to the server.
				longclick=0;
				infdelete.dismiss();
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * 删除选中的广播消息
	 */
	private void deleteinf(){
		new Thread(new Runnable() {
			int success=0;
			@Override
			public void run() {
				try {
					// Deletes the message at deleteid; on success the handler removes that
					// position, and on failure no message is sent, so the popup stays open and
					// longclick stays 1.
					JSONObject json=msgFuctions.Message_deleteMessage(token, allbroadcastLists.get(deleteid).getMessageID());
					if(json!=null){
						success=json.getInt("success");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(success==1){
					handler.sendEmptyMessage(DELETE_SUCCESS);
				}
			}
		}).start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
