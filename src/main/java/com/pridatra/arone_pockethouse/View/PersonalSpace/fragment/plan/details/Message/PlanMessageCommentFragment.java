/*
 * Shows the comments on one plan, and lets the signed-in user post a comment or a reply, delete
 * their own comments, and follow or unfollow a commenter. Each network call runs on a plain Thread
 * through PlanFunctions and reports back by sending a message code to the main-thread handler,
 * which changes commentlists and refreshes the adapter that shares that same list. Paging uses
 * pageNum, pageSize and the server's hasNextPage flag: pull-down reloads page 1, and scrolling to
 * the bottom asks for the next page. The shared field replycid decides whether a send is a plain
 * comment or a reply; tapping a row sets it, and a send result or a keyboard collapse resets it to
 * 0.
 */
package com.pridatra.arone_pockethouse.View.PersonalSpace.fragment.plan.details.Message;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pridatra.arone_pockethouse.Const.ApplicationConst;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.View.PersonalSpace.fragment.plan.details.SingleUserHomeActivity;
import com.pridatra.arone_pockethouse.View.loginActivity;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.entity.CommentUser;
import com.pridatra.arone_pockethouse.entity.RefreshPlan;
import com.pridatra.arone_pockethouse.entity.User;
import com.pridatra.arone_pockethouse.utils.BaseFuctions;
import com.pridatra.arone_pockethouse.utils.PlanFunctions;
import com.pridatra.arone_pockethouse.utils.ResizeLayout;
import com.pridatra.arone_pockethouse.utils.pullrefresh.PullToRefreshBase;
import com.pridatra.arone_pockethouse.utils.pullrefresh.PullToRefreshListView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlanMessageCommentFragment extends Fragment
{
	
	/**
	 * Used as the log tag for every Log call in this class, including the adapter's.
	 */
	public static final String TAG = "PlanMessageCommentFragment";
	private View CommentLayout;
	private ResizeLayout activityRootView;
	private ListView plan_comment_listview;
	private CommentAdapter adapter;
	private ImageLoader imageLoader;
	/**
	 * Comes from the hosting activity's intent extra "planid", or -1 when that extra is absent,
	 * and is sent with every comment, reply, delete and fetch request.
	 */
	private int planid;
	private EditText send_text;
	private TextView send_btn;
	private List<CommentUser> commentlists;
	/**
	 * Zero means the next send is a top-level comment; any other value is the cid of the tapped
	 * row. SendComment reads it on its worker thread to choose Plan_Comment_comment.
	 */
	private int replycid=0;//专门用于判定是回复评论还是评论
	private DisplayImageOptions options;
	private InputMethodManager imm;
	
	/**
	 * Holds planlists, the application-wide list whose comment counts are updated after a
	 * successful send.
	 */
	private ApplicationConst applicationconst;
	/**
	 * A single instance is created in init, and it is added to planlists only when planlists has
	 * no entry for this planid.
	 */
	private RefreshPlan refreshPlan; 

	
	/**
	 * Codes that the handler switches on, so each value must stay distinct from the others.
	 */
	public static final int PLAN_MESSAGE_COMMENT_GETDATE_SUCCESS=0;
	public static final int PLAN_MESSAGE_COMMENT_MOREDATE_SUCCESS=1;
	public static final int PLAN_MESSAGE_COMMENT_ATTENTION_SUCCESS=2;
	public static final int PLAN_MESSAGE_COMMENT_COMMENT_SUCCESS=3;
	public static final int PLAN_MESSAGE_COMMENT_COMMENT_FAIL=4;
	public static final int PLAN_MESSAGE_COMMENT_DELETE_SUCCESS=5;
	public static final int PLAN_MESSAGE_COMMENT_DELETE_FAIL=6;
	public static final int PLAN_MESSAGE_COMMENT_GETDATE_FAIL=7;
	
	
	/**
	 * Sent from the resize listener with arg1 set to 1 when the keyboard collapses and 2 when it
	 * shows.
	 */
	public static final int PLAN_MESSAGE_COMMENT_KEYBOARD=8;
	
	private PlanFunctions planFunctions;
	/**
	 * Created by the send button and dismissed only by the COMMENT_SUCCESS or COMMENT_FAIL cases
	 * of the handler.
	 */
	private ProgressDialog dialog; 
	/**
	 * Read once in init, then refreshed by IsUserToken each time a logged-in check passes.
	 */
	private String usertoken;
	
	private BaseFuctions basefuction;
	
	//下拉刷新的控件
	private PullToRefreshListView mPullListView;
	private ImageView img_nothing;
	/**
	 * Written by ParseJson on a worker thread and read by the pull-up listener and by both tasks'
	 * onPostExecute; it stays false until the first page is parsed.
	 */
	private boolean hasNextPage;
	/**
	 * Starts at 1. With pageSize 8, the second scroll-load sends pageNum 3 to the server.
	 */
	private int	pageNum;
	private int pageSize;
	
	private DBUserManager usermanager;
	
	//加载动画的控件
	private ImageView mloading;
	private AnimationDrawable mAnimation;
	
	/**
	 * Formats the "last updated" label of the pull list as month-day and hour:minute.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	/**
	 * init looks up every view inside CommentLayout, so the inflate must happen first.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		CommentLayout=inflater.inflate(R.layout.plan_message_commentlayout, container,false);
		init();
		return CommentLayout;
	}
	@SuppressLint("HandlerLeak")
	private void init()
	{
		// The cast works only if the application class is ApplicationConst.
		applicationconst=(ApplicationConst) getActivity().getApplicationContext();//获取application对象
		
		refreshPlan=new RefreshPlan();
		
		mloading=(ImageView) CommentLayout.findViewById(R.id.plan_message_comment_loading);
		mloading.setVisibility(View.VISIBLE);
		mAnimation=(AnimationDrawable) mloading.getBackground();
		// Posting defers start() until the view is attached, because an AnimationDrawable started
		// earlier in view creation may not animate.
		mloading.post(new Runnable() {
			
			@Override
			public void run() {
				mAnimation.start();
			}
		});
		activityRootView = (ResizeLayout) CommentLayout.findViewById(R.id.plan_message_commentlayout);
		img_nothing=(ImageView) CommentLayout.findViewById(R.id.plan_message_comment_no);
		
		basefuction=new BaseFuctions(getActivity());
		pageNum=1;
		pageSize=8;
		
		// Avatars are cached in memory and show the default head drawable while loading.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)  //在内存中缓存图片
		.showStubImage(R.drawable.homepage_head_default)
		.build();
		
		
		mPullListView = (PullToRefreshListView) CommentLayout.findViewById(R.id.plan_message_comment_listview);
		mPullListView.setPullLoadEnabled(false);   //不允许上拉
		// With pull-up disabled and scroll loading on, reaching the bottom is what calls
		// onPullUpToRefresh.
		mPullListView.setScrollLoadEnabled(true);  //滑动到底部时加载更多
		
		send_text=(EditText) CommentLayout.findViewById(R.id.plan_message_comment_text);
		send_btn=(TextView) CommentLayout.findViewById(R.id.plan_message_comment_text_sendbtn);
		// The button starts unclickable; the TextWatcher below enables it once the box has text.
		send_btn.setClickable(false);
		
		imageLoader=ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
		
		planid=getActivity().getIntent().getIntExtra("planid", -1);
		usertoken=getUserToken();
		
		commentlists=new ArrayList<CommentUser>();
		
		// The inner ListView of the pull widget, which gets the adapter and the click listeners.
		plan_comment_listview=mPullListView.getRefreshableView();
		plan_comment_listview.setSelector(R.color.clear);					
		plan_comment_listview.setDividerHeight(0);
		
		
     	adapter=new CommentAdapter(getActivity(), commentlists);		
		plan_comment_listview.setAdapter(adapter);
		
		imm = (InputMethodManager)getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
	     	     	
		// Loads page 1. If the response is null or its success value is not 1, no message is sent
		// and the loading animation stays visible.
		GetData(planid,usertoken,pageNum,pageSize);//获取评论列表
		
     	plan_comment_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) 
				{					
					//获取当前回复的item cid
					replycid=commentlists.get(position).getCid() ;
					Log.i(TAG, "aaa+=="+replycid);
					
					//设置编辑框的hint
					String replyname="@ "+commentlists.get(position).getUserName()+":";
					send_text.setHint(replyname);
					
					//让光标停到最后一个
					CharSequence text = send_text.getText();
					if (text instanceof Spannable) {
						Spannable spanText = (Spannable)text;
						Selection.setSelection(spanText, text.length());
					}
					
					//使编辑框获取焦点
					send_text.setFocusable(true);
					send_text.setFocusableInTouchMode(true);
					send_text.requestFocus();					

					//使键盘弹起
					imm.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
			

				}});
     	
	    //删除评论
     	plan_comment_listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Only rows flagged isSelf open the delete dialog. Returning true consumes every
				// long press, so a long press never also counts as a tap that sets replycid.
				if(commentlists.get(position).isSelf())
				{	
				  DeleteComment_Dialog(position);
				}
				
				return true;
			}
		});
     	
     	
		send_text.addTextChangedListener(new TextWatcher() 
		{			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) 
			{
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) 
			{

			}

			@Override
			public void afterTextChanged(Editable arg0)
			{
				String text=send_text.getText().toString();
				// Only the length is checked, so a box holding just spaces still enables the
				// button.
				if(text.length()!=0)
				{
					send_btn.setTextColor(getResources().getColor(R.color.black_code_bg));
					send_btn.setClickable(true);
				}
				else
				{
					send_btn.setTextColor(getResources().getColor(R.color.gray_pressed));
					send_btn.setClickable(false);
				}
				
			}
		});
		
		send_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				// When no user is stored, IsUserToken opens the login screen and returns false, so
				// nothing is sent.
				if(IsUserToken())
				{
					String text=send_text.getText().toString();
					
					//发起评论线程
					if(text!=null&&text.length()!=0)
					{
						//弹出圈圈
						dialog = ProgressDialog.show(getActivity(), "", "正在发送您的评论,请稍等..");
						// The progress dialog stays up until the worker's success or fail message
						// reaches the handler.
						SendComment(text);
					}
				}
				
				
			}
		});
		
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
		{
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView)
			{
				// Resetting hasNextPage to true lets scroll loading run again after a previous
				// last page.
				pageNum=1;
				hasNextPage=true;//为了能加载更多做准备
				// GetDataTask always requests page 1 and then closes the refresh indicator.
				new GetDataTask().execute();	
			}
			
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView)
			{
				// On the last page pageNum is not advanced, and setHasMoreData(false) stops the
				// footer from offering more.
				if(hasNextPage)
				{
					pageNum=pageNum+1;
					//调用加载更多的方法
					new GetMoreDataTask().execute();
				}	
				
				    mPullListView.setHasMoreData(hasNextPage);//此方法是防止加载更多后，最后没有数据还会显示“松开更多”
			}
		});
		
		//记录上次更新时间
		setLastUpdateTime();
		
		activityRootView.setOnResizeListener(new ResizeLayout.OnResizeListener()
		{
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) 
			{
				//当h>oldh的时候键盘收起，当h<oldh的时候就弹出键盘
				int change=1;//键盘收起
				
				if(h<oldh)
				{
					change=2;//键盘弹出
				}
					
				Message msg=new Message();
				msg.what=PLAN_MESSAGE_COMMENT_KEYBOARD;
				msg.arg1=change;
				// Goes through the handler so the hint and replycid change in the message queue
				// along with the other UI updates.
				handler.sendMessage(msg);
				
				Log.i(TAG, "aaaaaachange!!!="+change);		
			}
		});
		
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			
			boolean focus=true;
			switch (msg.what)
			{
			//获取最初数据成功
			case PLAN_MESSAGE_COMMENT_GETDATE_SUCCESS:
				
				// Page 1 replaces the whole list, so a pull-down refresh drops rows that were
				// loaded from later pages.
				commentlists.clear();
				commentlists.addAll((List<CommentUser>) msg.obj);
				adapter.notifyDataSetChanged();
				img_nothing.setVisibility(View.GONE);
				mloading.setVisibility(View.GONE);
				// Undoes the pull-up mode set by GETDATE_FAIL when an empty list gets its first
				// comment.
				mPullListView.setPullLoadEnabled(false);
				mPullListView.setScrollLoadEnabled(true);//滑动到底部时加载更多
				break;
			
			case PLAN_MESSAGE_COMMENT_MOREDATE_SUCCESS:
				
				// Appends a later page; an empty later page adds nothing.
				commentlists.addAll((List<CommentUser>) msg.obj);
				adapter.notifyDataSetChanged();
				img_nothing.setVisibility(View.GONE);
				break;
				
			// One user can have several comments in the list, so every row with that uid gets the
			// new focus state, the clicked row included.
			case PLAN_MESSAGE_COMMENT_ATTENTION_SUCCESS:
				
				int uid=msg.getData().getInt("userid");
				if(msg.getData().getBoolean("isattention"))
					focus = true;
				else
					focus = false;
				
				// adapter.lists is the same list object as commentlists, because the constructor
				// keeps the reference, so these edits change the rows on screen.
				for(int q=0;q<adapter.lists.size();q++)
				{
					if(adapter.lists.get(q).getUid()==uid)
					{
						adapter.lists.get(q).setFocus(focus);
					}
				}
				adapter.notifyDataSetChanged();
				break;
			case PLAN_MESSAGE_COMMENT_COMMENT_SUCCESS:
				
				dialog.dismiss();
				Toast.makeText(getActivity(), "评论成功", Toast.LENGTH_SHORT).show();
				//编辑框id置为0
				send_text.setText("");
				send_text.setHint("说点好听哒...");
				// Reset so the next send is a top-level comment unless a row is tapped again.
				replycid=0;
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(
							send_text.getApplicationWindowToken(), 0);

				}
				
				boolean isThePlan=false;//判断评论的是否是经过更改的plan，若不是，表示是新的一条plan，则新建一个plan对象，并增加其commentcount
				
				for(int j=0;j<applicationconst.planlists.size();j++)
				{
					if(applicationconst.planlists.get(j).getPlanid()==planid)
					{
						// The count is the number of loaded rows plus one. For example, 5 rows
						// loaded gives a count of 6, even if more pages exist on the server.
						applicationconst.planlists.get(j).setCommentcount(commentlists.size()+1);//相当于增加一条评论
						// isThePlan starts false, so this toggle always makes it true before the
						// break.
						isThePlan=!isThePlan;//有同样id的plan，则为true
						break;
					}
				}
				
				if(!isThePlan)
				{
					// Because this same refreshPlan object is added, later sends find it by planid
					// in the loop above and update it there.
					refreshPlan.setPlanid(planid);
					refreshPlan.setCommentcount(commentlists.size()+1);
					applicationconst.planlists.add(refreshPlan);
				}
				
				//评论成功，来一次无限制刷新,从而获取刚刚增加的评论
				
				mPullListView.doPullRefreshing(true, 500);
				
				break;
			case PLAN_MESSAGE_COMMENT_COMMENT_FAIL:
				
				dialog.dismiss();
				Toast.makeText(getActivity(), "评论失败，请重新评论", Toast.LENGTH_SHORT).show();
				//编辑框id置为0
				send_text.setText("");
				send_text.setHint("说点好听哒...");
				replycid=0;
				
				if (imm.isActive()) 
				{
					imm.hideSoftInputFromWindow(
							send_text.getApplicationWindowToken(), 0);
				}
				break;
				
			case PLAN_MESSAGE_COMMENT_DELETE_SUCCESS:
				
				Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();

				//删除评论，来一次无限制刷新,从而更新评论列表
				
				mPullListView.doPullRefreshing(true, 500);
				
				break;
				
			case PLAN_MESSAGE_COMMENT_DELETE_FAIL:
				
				Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
				break;
			case PLAN_MESSAGE_COMMENT_KEYBOARD:
			
				// Collapsing the keyboard cancels a pending reply: replycid goes back to 0 and the
				// "@ name:" hint is cleared.
				if(msg.arg1==1)//键盘收起
				{
					replycid=0;
					send_text.setHint("");
				}
				break;
				
			// ParseJson sends this only for an empty first page, so it
			// clears every loaded row and shows the empty image. It then swaps back to pull-up
			// loading and turns off scroll loading.
			case PLAN_MESSAGE_COMMENT_GETDATE_FAIL:
				
				// Clears the list in place, so the adapter, which shares it, shows no rows.
				commentlists.clear();
				adapter.notifyDataSetChanged();
				img_nothing.setVisibility(View.VISIBLE);
				mloading.setVisibility(View.GONE);
				mPullListView.setPullLoadEnabled(true);
				mPullListView.setScrollLoadEnabled(false);
				
				break;
			}
		}
		
	};
	
	
	/**
	 * Starts a worker thread and returns at once. pagenum is passed through to ParseJson, where it
	 * decides between replace and append.
	 */
	private void GetData(final int id,final String token,final int pagenum,final int pagesize)
	{
		planFunctions = new PlanFunctions();
		
		new Thread(new Runnable() 
		{
			JSONObject json;
			int success;
			@Override
			public void run() 
			{
			    json = planFunctions.Plan_GetComment(id, token, pagenum, pagesize);
			    if(json!=null)
			    {
			    	Log.i(TAG, "id="+id);
			    	Log.i(TAG, "commentjson="+json);
				    try {
						// If "success" is missing, getInt throws and success keeps its default of
						// 0, so nothing is parsed.
						success=json.getInt("success");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				    if(success==1)//请求数据成功
				    {
				    	ParseJson(json,pagenum);		
				    }
				    }
				}
		}).start(); 
	}
	
	
	/**
	 * Runs on the GetData worker thread. It writes hasNextPage and fills a new list for each call,
	 * then passes it to the handler on the main thread for the list swap. Page 1 replaces the list and
	 * later pages append to it.
	 */
	private void ParseJson(JSONObject json,int pagenum)
	{
		try {
			JSONObject ob=json.getJSONObject("data").getJSONObject("page");
			hasNextPage=ob.getBoolean("hasNextPage");
			JSONArray array=ob.getJSONArray("list");		
			List<CommentUser> parsed=new ArrayList<CommentUser>();//清空以备最新的放入
			
			// Only an empty first page counts as "no comments". An empty later page falls into the
			// else branch and posts an empty MOREDATE list.
			if(array.length()==0&&pagenum==1)
			{	
				handler.sendEmptyMessage(PLAN_MESSAGE_COMMENT_GETDATE_FAIL);
				
			}else{
				
			for(int i=0;i<array.length();i++)
			{
				// fastjson maps each array element onto CommentUser by field name.
				CommentUser commentuser=JSON.parseObject(array.getJSONObject(i).toString(), CommentUser.class);
				parsed.add(commentuser);
			}
		
			if(pagenum==1)
			{
				handler.obtainMessage(PLAN_MESSAGE_COMMENT_GETDATE_SUCCESS, parsed).sendToTarget();
			}
			else
			{
			    handler.obtainMessage(PLAN_MESSAGE_COMMENT_MOREDATE_SUCCESS, parsed).sendToTarget();
			}
			
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	//发送评论
	private void SendComment(final String text)
	{
		planFunctions = new PlanFunctions();
		
		new Thread(new Runnable() 
		{
			JSONObject Commentjson;
			int success;
			@Override
			public void run() 
			{
				// replycid is read when the thread runs, not when the button was clicked.
				if(replycid==0)
				{
					Commentjson = planFunctions.Plan_Comment(planid, text, usertoken);
					Log.i(TAG, "planid="+planid);
					Log.i(TAG, "text="+text);
					Log.i(TAG, "Commentjson="+Commentjson);
					
				}else{
					
					Commentjson = planFunctions.Plan_Comment_comment(planid, text, usertoken, replycid);
					Log.i(TAG, "planid="+planid);
					Log.i(TAG, "real_text="+text);
					Log.i(TAG, "replyPid="+replycid);
					Log.i(TAG, "Commentjson="+Commentjson);
				}
			    try {
					// A null response leaves success at 0, which leads to the FAIL message below.
					if(Commentjson!=null)
						success=Commentjson.getInt("success");
				} catch (JSONException e) 
			    {
					e.printStackTrace();
				}
			    if(success==1)//请求数据成功
			    {
			    	handler.sendEmptyMessage(PLAN_MESSAGE_COMMENT_COMMENT_SUCCESS);
			    }else{
			    	
			    	handler.sendEmptyMessage(PLAN_MESSAGE_COMMENT_COMMENT_FAIL);
			    	}
			}
		}).start(); 
	}
	
	
	//删除评论的dialog
	private void DeleteComment_Dialog(final int position)
	{
		// A one-item list dialog: choosing its only entry deletes the comment at the long-pressed
		// position.
		String[] items = {"删除此评论"};//对话框的数据
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("选项");
		builder.setItems(items, new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(android.content.DialogInterface dialog, int which) 
			{
				dialog.dismiss();
				DeleteComment(position);
			
			}					
		});
		builder.create().show();
	}
	
	//删除评论
	private void DeleteComment(final int position)
	{
		planFunctions=new PlanFunctions();
		// The cid is taken from commentlists at the time of the click, so the position must still
		// match the row that was long-pressed.
		final int cid=commentlists.get(position).getCid();
		
		new Thread(new Runnable() 
		{
			JSONObject Deletejson;
			int success;
			@Override
			public void run() 
			{

			    // The cid is read from commentlists on the main thread before the thread starts.
			    Deletejson=planFunctions.Plan_DeleteComment(cid, usertoken,planid);
			    Log.i(TAG, "cid="+cid);
			    Log.i(TAG, "planid="+planid);
				Log.i(TAG, "Commentjson="+Deletejson);

			    try {
					if(Deletejson!=null)
						success=Deletejson.getInt("success");
				} catch (JSONException e) 
			    {
					e.printStackTrace();
				}
			    // A successful delete does not change the local list; the handler's forced
			    // pull-down reloads page 1 to drop the row.
			    if(success==1)//请求数据成功
			    {
			    	handler.sendEmptyMessage(PLAN_MESSAGE_COMMENT_DELETE_SUCCESS);
			    }
			    else
			    {
			    	handler.sendEmptyMessage(PLAN_MESSAGE_COMMENT_DELETE_FAIL);
			    }
			}
		}).start(); 	

	}
	
	/**
	 * Called once in init and again after each refresh or load-more task.
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A time of 0 yields an empty label instead of a formatted date.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}
	
	
	/**
	 * doInBackground calls GetData, which starts its own thread and returns at once. The 2000 ms
	 * sleep is what keeps the refresh indicator showing, not the request itself.
	 */
	public class GetDataTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			try 
			{
				// Always asks for page 1; the pull-down listener has already reset pageNum to 1.
				GetData(planid,usertoken,1,pageSize);//获取最新的list
				Thread.sleep(2000);// 模拟耗时操作
			} catch (InterruptedException e) {
			}

			return null;
	}

		@Override
		protected void onPostExecute(Void result) 
		{
			// Call onRefreshComplete when the list has been refreshed.
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();
		    // hasNextPage holds whatever the worker thread has written by the time the sleep ends.
		    mPullListView.setHasMoreData(hasNextPage);
			setLastUpdateTime();
			super.onPostExecute(result);
	}
}
	
	public class GetMoreDataTask extends AsyncTask<Void, Void, Void>
	{
		
		@Override
		protected Void doInBackground(Void... params) 
		{
			try 
			{
				// Uses the pageNum that onPullUpToRefresh incremented just before starting this
				// task.
				GetData(planid,usertoken,pageNum,pageSize);//获取更多list
				Thread.sleep(2000);// 模拟耗时操作
			} catch (InterruptedException e) 
			{
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			// Call onRefreshComplete when the list has been refreshed.
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();
			mPullListView.setHasMoreData(hasNextPage);
			setLastUpdateTime();
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Renders rows from the fragment's own commentlists, so handler changes followed by
	 * notifyDataSetChanged redraw the list.
	 */
	class CommentAdapter extends BaseAdapter
	{
		private List<CommentUser> lists=new ArrayList<CommentUser>();
		private Context context;
		private LayoutInflater mInflater;
		
		public CommentAdapter(Context context,List<CommentUser> lists)
		{
			this.context=context;
			this.lists=lists;
			mInflater=LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public Object getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the row position; no stable comment id is exposed.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			CommentHolder holder;
			// Recycled rows reuse their CommentHolder from the tag, so every field below must be
			// reset on each call.
			if(convertView==null)
			{
				convertView=mInflater.inflate(R.layout.plan_message_comment_item, null);
				holder=new CommentHolder();
				holder.icon=(ImageView) convertView.findViewById(R.id.plan_message_comment_icon);
				holder.name1=(TextView) convertView.findViewById(R.id.plan_message_comment_name1);
				holder.namereply=(TextView) convertView.findViewById(R.id.plan_message_comment_reply);
				holder.name2=(TextView) convertView.findViewById(R.id.plan_message_comment_name2);
				holder.data=(TextView) convertView.findViewById(R.id.plan_message_comment_time);
				holder.content=(TextView) convertView.findViewById(R.id.plan_message_comment_content);
				holder.addAttention=(ImageView) convertView.findViewById(R.id.plan_message_comment_addattention);
				convertView.setTag(holder);
			}
			else
			{
				holder=(CommentHolder) convertView.getTag();
			}
			// Reset to visible because a recycled row may have been hidden for the user's own
			// comment.
			holder.addAttention.setVisibility(View.VISIBLE);
			Log.i(TAG, "bb="+lists.get(position).getPid());
		
			imageLoader.displayImage(lists.get(position).getIcon(),holder.icon,options);
			holder.content.setText(lists.get(position).getContent());
			// The button image follows isFocus, which the ATTENTION_SUCCESS handler flips for
			// every row of that uid.
			holder.addAttention.setImageResource(lists.get(position).isFocus()?R.drawable.plan_message_zan_attention:R.drawable.plan_message_zan_addattention);
			
			if(lists.get(position).isSelf())
			{
				holder.addAttention.setVisibility(View.GONE);//如果是自己发的此评论的话，此图标就不提供了
			}
			Log.i(TAG, "data="+lists.get(position).getCreateDate());
			Log.i(TAG, "uname="+lists.get(position).getReplyUName());
			
			// A row with no create date keeps the text its recycled view had before.
			if(lists.get(position).getCreateDate()!=null)
			{
				String data=basefuction.GetTime(lists.get(position).getCreateDate());// 封装成了一个工具类
				holder.data.setText(data);
			}
			
			String name1=lists.get(position).getUserName();
			String name2=lists.get(position).getReplyUName();
			
			// When the two names total 13 or more characters, each name longer than 4 is cut to 4
			// plus an ellipsis. For example, lengths 8 and 6 give two cut names, and lengths 3 and
			// 10 cut only the second.
			if((name1.length()+name2.length())>=13)
			{
				if(name1.length()>4)
				name1=name1.substring(0,4)+"…";
				if(name2.length()>4)
				name2=name2.substring(0,4)+"…";
			}
			
			// pid 0 marks a top-level comment, so only the author's name shows; any other pid
			// shows the reply marker and the replied-to name.
			if(lists.get(position).getPid()==0)//评论
			{
				
				holder.name1.setText(name1); 
				holder.name2.setVisibility(View.GONE);
				holder.namereply.setVisibility(View.GONE);
				
			}else{
				
				holder.name1.setText(name1); 
				holder.name2.setVisibility(View.VISIBLE);
				holder.namereply.setVisibility(View.VISIBLE);
				holder.name2.setText(name2);
			}
			
			//给头像添加一个点击事件
			holder.icon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i=new Intent();
					i.setClass(getActivity(), SingleUserHomeActivity.class);
					// Opens the profile of the row's author by uid.
					i.putExtra("userid", lists.get(position).getUid());
					startActivity(i);
				}
			});
			

			
            // The listener is set again on each getView so it captures the current position of a
            // recycled view.
            holder.addAttention.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
					if(IsUserToken())
					{
						new Thread(new Runnable() 
						{
							int success=0;
							// Read on the main thread when the runnable is created.
							final int userid=lists.get(position).getUid();
							// Both values are captured at click time, and the new state sent to
							// the handler is the inverse of this one.
							final boolean focused=lists.get(position).isFocus();
							@Override
							public void run() 
							{
								Log.i(TAG,""+userid);
								
								// planFunctions was assigned by GetData during init, so it exists
								// before any row can be clicked.
								JSONObject o=planFunctions.Plan_userFocus(usertoken, userid);
								Log.i(TAG, "关注object="+o);
								try {
									if(o!=null)
										success=o.getInt("success");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if(success==1)
								{
									/*
									 * 值设为相反
									 */
									boolean newfocus=!focused;
									
									//通知更新主线程
									Message msg=new Message();
									Bundle bundle=new Bundle();
									bundle.putInt("userid", userid);
									bundle.putBoolean("isattention", newfocus);
									msg.setData(bundle);
									msg.what=PLAN_MESSAGE_COMMENT_ATTENTION_SUCCESS;
									handler.sendMessage(msg);
								}
							}
						}).start();;
						
				}
			}
		});
			
			
			return convertView;
		}
		
	}
	
	//评论头holder
	public final class CommentHolder implements Serializable
	{
		/**
		 * View references for one list row, kept in the row's tag so findViewById runs only when a
		 * row is first inflated.
		 */
		public ImageView icon;
		public TextView name1;
		public TextView namereply;
		public TextView name2;
		public TextView data;
		public TextView content;
		public ImageView addAttention;
	}
	
	//检测是否是UserToken
	private boolean IsUserToken()
	{
		// Besides returning whether a user is stored, this refreshes usertoken, so sends made
		// right after login carry the new token.
		boolean isOk=false;
		usermanager=new DBUserManager(getActivity());
		User loginuser=usermanager.getUser();
		if(loginuser==null)
		{
			isOk=false;
			Toast.makeText(getActivity(), "对不起，你还没有登录，请先登录", Toast.LENGTH_SHORT).show();
			
			Intent i=new Intent();
			// The login activity receives enterid 2 with the intent.
			i.putExtra("enterid", 2);
			i.setClass(getActivity(), loginActivity.class);
			startActivity(i);
		}
		else
		{
			isOk=true;
			usertoken=usermanager.getUserToken();
		}
			
		return isOk;
	}
	
	//获取usertoken
	private String getUserToken()
	{
		// Reads the token from a new DBUserManager; init uses it before any login check has run.
		String usertoken=null;
		usermanager=new DBUserManager(getActivity());
		
		usertoken=usermanager.getUserToken();
		return usertoken;
	}


}
