/*
 * Shows the users who praised one plan as a paged list, with a button to praise the plan and a
 * button on each row to follow that user. init reads the plan id from the host activity's intent
 * and fetches page one of eight rows. GetData and the praise and follow clicks each call the
 * server on a new thread and post the result to the handler, which updates the views and the row
 * list on the main thread. The adapter and zanlists hold the same list object. A successful praise
 * also writes the new state and row count into the application-wide plan list.
 */
package com.pridatra.arone_pockethouse.View.PersonalSpace.fragment.plan.details.Message;

import android.content.Context;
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
import android.widget.BaseAdapter;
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
import com.pridatra.arone_pockethouse.entity.RefreshPlan;
import com.pridatra.arone_pockethouse.entity.User;
import com.pridatra.arone_pockethouse.entity.ZanUser;
import com.pridatra.arone_pockethouse.utils.PlanFunctions;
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

public class PlanMessageZanFragment extends Fragment{
	
	public static final String TAG = "PlanMessageZanFragment";
	//点赞的布局
	private View ZanLayout;
	 /**
	  * Pattern for the pull-to-refresh "last updated" label: month-day, then hour:minute.
	  */
	 private SimpleDateFormat mDateFormat = new SimpleDateFormat ("MM-dd HH:mm");
	
	private DisplayImageOptions options;
	 private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
	 
		private PullToRefreshListView mPullListView;
		/**
		 * pageNum is 1-based and pageSize is set to 8 in init. hasNextPage stays false until
		 * ParseJson reads it from the first response.
		 */
		private int pageNum;
		private int pageSize;
		private boolean hasNextPage;
		//加载过程中的图片
		private ImageView mloading;	
		//动画加载
		private AnimationDrawable mAnimation;
		//数据为空的图片
		private ImageView zan_img_no;	
		
		//点赞图片
		private ImageView praise_img;
		/**
		 * Set from the server's "praise" flag in ParseJson, and flipped in the handler only after
		 * a praise call reports success.
		 */
		private boolean IsParise;	//是否点赞
		private int praiseCount;	
		/**
		 * Stays -1 when the host intent has no "planid" extra.
		 */
		private int planid;		//当前的planid
		private String usertoken;
		private int userid;
		/**
		 * The application object, whose planlists carries praise state and counts to other
		 * screens. refreshPlan is appended to it when this plan is not listed there yet.
		 */
		private ApplicationConst applicationconst;
		//填充到应用层的方案
		private RefreshPlan refreshPlan;                                                                                                     

	private ListView plan_zan_listview;

	
	private ZanAdapter adapter;
	
	

	
	//点赞的集合
	private List<ZanUser> zanlists;
	
	/**
	 * Created in GetData. Praise and the follow buttons use it, so they need GetData to have run
	 * first; init calls it before either listener is set.
	 */
	private PlanFunctions planFunctions;
	
	//点赞
	public static final int PLAN_MESSAGE_ZAN_GETDATE_SUCCESS =0;
	public static final int PLAN_MESSAGE_ZAN_MOREDATE_SUCCESS =1;
	public static final int PLAN_MESSAGE_ZAN_PRAISE_SUCCESS =2;
	public static final int PLAN_MESSAGE_ZAN_ATTENTION_SUCCESS =3;
	/**
	 * Codes 5 and 6 are used without names: 5 for a server message ending in the re-login text, 6
	 * for a failed fetch shown as a toast.
	 */
	public static final int PLAN_MESSAGE_ZAN_GETDATE_FAIL =4;
	
	//查询数据库的工具
	private DBUserManager usermanager;
	/**
	 * Loaded by IsUserToken. The praise case reads its id, which is only reached after IsUserToken
	 * returned true.
	 */
	private User user;
	/**
	 * Bound to the looper of the thread that constructs the fragment. Every worker thread below
	 * posts here instead of touching views itself.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The first page replaces the whole list with the rows the message carries.
			case PLAN_MESSAGE_ZAN_GETDATE_SUCCESS:
				//是否已经点赞
				praise_img.setImageResource(IsParise ? R.drawable.plan_message_zan_clicked : R.drawable.plan_message_zan_click);
				//适配器数据更新
				zanlists.clear();
				zanlists.addAll((List<ZanUser>) msg.obj);
				adapter.notifyDataSetChanged();
				//为空的图片隐藏
				zan_img_no.setVisibility(View.GONE);
				//加载的图片隐藏
				mloading.setVisibility(View.GONE);
				//可以加载新的数据，但是不能拉动
				mPullListView.setPullLoadEnabled(false);
				mPullListView.setScrollLoadEnabled(true);
				break;
			case PLAN_MESSAGE_ZAN_MOREDATE_SUCCESS:
				//适配器数据更新
				zanlists.addAll((List<ZanUser>) msg.obj);
				adapter.notifyDataSetChanged();
				//为空的图片隐藏
				zan_img_no.setVisibility(View.GONE);
				break;
			case PLAN_MESSAGE_ZAN_PRAISE_SUCCESS:
				// The new state is the inverse of the old one, because this case runs only after
				// the server accepted the praise call.
				IsParise=!IsParise;
				//是否点赞
				praise_img.setImageResource(IsParise ? R.drawable.plan_message_zan_clicked : R.drawable.plan_message_zan_click);
				//在列表中显示
				if(!IsParise)
				{
					// Removes each row whose id equals the logged-in user's id, taking the user's
					// own entry off the list.
					for(int i=0;i<adapter.lists.size();i++)
					{
						if(adapter.lists.get(i).getId()==user.getUserId())
						{
							adapter.lists.remove(i);
						}
					}
					//若只有1条数据隐藏为空的图片
					if(adapter.lists.size()==1)
					{
						zan_img_no.setVisibility(View.GONE);
					}
					//若为0条数据显示为空的图片
					if(adapter.lists.size()==0)
					{
						zan_img_no.setVisibility(View.VISIBLE);
						//加载的图片隐藏
						mloading.setVisibility(View.GONE);
						mPullListView.setPullLoadEnabled(true);
						mPullListView.setScrollLoadEnabled(false);
					}
					adapter.notifyDataSetChanged();
				}
				else
				{
					//若为0条数据隐藏为空的图片
					if(adapter.lists.size()==0)
					{
						zan_img_no.setVisibility(View.GONE);
					}
					// Builds the user's own row from the stored login data and puts it at the
					// head, so it shows without a new fetch.
					ZanUser zanuser=new ZanUser();
					zanuser.setIcon(user.getUserImageUrl());
					zanuser.setId(user.getUserId());
					zanuser.setName(user.getUserName());
					adapter.lists.add(0,zanuser);
					adapter.notifyDataSetChanged();
				}
				
				//将最新的点赞数上传到全局变量
				praiseCount=adapter.lists.size();
				boolean isThePlan=false;
				// Updates the first global entry with this plan id, so other screens see the new
				// state and count.
				for(int i=0;i<applicationconst.planlists.size();i++)
				{
					if(applicationconst.planlists.get(i).getPlanid()==planid)
					{
						applicationconst.planlists.get(i).setPraised(IsParise);
						applicationconst.planlists.get(i).setParisecount(praiseCount);
						isThePlan=true;
						break;
					}
				}
				// The same refreshPlan instance from init is appended. Later toggles find it by
				// planid and update it in place.
				if(isThePlan==false)
				{
					refreshPlan.setPlanid(planid);
					refreshPlan.setPraised(IsParise);
					refreshPlan.setParisecount(praiseCount);
					applicationconst.planlists.add(refreshPlan);
				}
				
	            break;
			case PLAN_MESSAGE_ZAN_ATTENTION_SUCCESS:
				// The followed row's item is carried in msg.obj. Its flag is flipped here and
				// the list is redrawn from it.
				ZanUser attentionuser=(ZanUser) msg.obj;
				// Mutates the item that the list itself holds, so the redraw picks up the new
				// follow icon.
				attentionuser.setFocus(!attentionuser.isFocus());
				//在列表中显示
				adapter.notifyDataSetChanged();
				break;
			case PLAN_MESSAGE_ZAN_GETDATE_FAIL:
				//适配器数据更新
				zanlists.clear();
				adapter.notifyDataSetChanged();
				//为空的图片显示
				zan_img_no.setVisibility(View.VISIBLE);
				//加载的图片隐藏
				mloading.setVisibility(View.GONE);
				mPullListView.setPullLoadEnabled(true);
				mPullListView.setScrollLoadEnabled(false);
				break;
			case 5:
				// Clears the stored login before opening the login screen.
				usermanager.DeleteUser();
				Toast.makeText(getActivity(), "对不起，账号异常，请重新登录", Toast.LENGTH_SHORT).show();
				Intent intent=new Intent();
				intent.setClass(getActivity(), loginActivity.class);
				startActivity(intent);
				break;
			case 6:
				Toast.makeText(getActivity(), "对不起，获取数据失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
		
	};


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Not attached here, because the fragment returns the view for the framework to attach.
		ZanLayout=inflater.inflate(R.layout.plan_message_zanlayout,container,false);
	
	
		init();

		return ZanLayout;

	}
	private void init()
	{
		
		// This cast needs the app's Application class to be ApplicationConst.
		applicationconst=(ApplicationConst) getActivity().getApplicationContext();
		refreshPlan=new RefreshPlan();
		mloading=(ImageView) ZanLayout.findViewById(R.id.plan_message_zan_loading);
		//显示加载视图
		mloading.setVisibility(View.VISIBLE);
		 // The loading image's background must be an AnimationDrawable. Starting it is posted to
		 // the view's queue rather than done inline.
		 mAnimation = (AnimationDrawable)mloading.getBackground();
	        mloading.post(new Runnable() {

	            @Override
	            public void run() {
	                mAnimation.start();
	            }

	        });
		zan_img_no=(ImageView)ZanLayout.findViewById(R.id.plan_message_zan_no);
		pageNum=1;
		pageSize=8;
		
		 mPullListView = (PullToRefreshListView) ZanLayout.findViewById(R.id.plan_message_zan_listview);
		 // The same settings that a successful first page restores, the reverse of the failure
		 // case.
		 mPullListView.setPullLoadEnabled(false);
		 mPullListView.setScrollLoadEnabled(true); 
		 
		//初始化
		 options=new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.showStubImage(R.drawable.homepage_head_default)
		.build();
		imageLoader=ImageLoader.getInstance();
		// Sets up the shared loader with its default configuration before any row asks it to show
		// an avatar.
		imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
		praise_img=(ImageView) ZanLayout.findViewById(R.id.plan_message_zanlayout_click);
		//获取当前的planid
		planid=getActivity().getIntent().getIntExtra("planid", -1);
		usertoken=getUserToken();
		userid=getUserId();
		zanlists=new ArrayList<ZanUser>();
		plan_zan_listview=(ListView) mPullListView.getRefreshableView();
		plan_zan_listview.setSelector(R.color.clear);
		plan_zan_listview.setDividerHeight(0);
		// Handing over zanlists itself makes it one list with adapter.lists, so the handler's
		// edits through either name hit the same rows.
		adapter=new ZanAdapter(getActivity(),zanlists);
		plan_zan_listview.setAdapter(adapter);
		//请求数据
		GetData(planid, usertoken,pageNum,pageSize);
		praise_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The login check also loads user and refreshes usertoken before the praise call
				// uses them.
				if(IsUserToken())
				{
					Praise();
				}
				
			}
			
			
		});
		
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Resets paging before reloading page one, so a later pull-up asks for page 2
				// again.
				pageNum=1;
				hasNextPage=true;
				new GetDataTask().execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// With pageNum 1 and more pages left, this requests page 2 and appends rows 9 to
				// 16.
				if(hasNextPage)
				{
					pageNum++;
					new GetMoreDataTask().execute();
				}
				// Reports the flag as it stands now; the request just started has not updated it
				// yet.
				mPullListView.setHasMoreData(hasNextPage);
			}
		});
		setLastUpdateTime();
	}
	private void Praise()
	{
		
		   
		    new Thread(new Runnable() 
			{

				@Override
				public void run() 
				{
					Log.i(TAG, String.valueOf(planid));
					// success stays 0 when the response is null or lacks the key, so nothing is
					// posted and the icon keeps its state.
					JSONObject object = planFunctions.Plan_userPraise(usertoken, planid);
					Log.i(TAG, "点赞object="+object);
					int success = 0;
					try {
						if(object!=null)
						success = object.getInt("success");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(success==1)
					{
						handler.sendEmptyMessage(PLAN_MESSAGE_ZAN_PRAISE_SUCCESS);
					}
						
				}
			}).start();
	}
	private void GetData(int id, String token,int pagenum,int pagesize)
	{
		 // A new instance on every fetch, which Praise and the follow buttons then reuse.
		 planFunctions = new PlanFunctions();
		 //联网操作请选择异步加载进行处理
		    new Thread(new Runnable() 
			{
		    	// success starts at 0 and errormes at null, so a response without these keys is
		    	// not treated as success.
		    	private int success;
				private String errormes;
				@Override
				public void run() 
				{
					JSONObject zanjson = planFunctions.Plan_GetDesignedPraise(id, token,pagenum,pagesize);
					Log.i(TAG, "id="+id);
					Log.i(TAG, "zanjson="+zanjson);
					if(zanjson!=null)
					{
						try {
							// If "errormes" is missing, the exception comes after success was
							// already read, so a successful page is still parsed.
							success = zanjson.getInt("success");
							errormes = zanjson.getString("errormes");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if(success==1)
					{
						// ParseJson runs on this worker thread. It sets IsParise and hasNextPage
						// before posting the rows to the handler.
						ParseJson(zanjson,pagenum);
					}else if(errormes!=null && errormes.endsWith("重新登录")){
						// An expired login is recognised only by this suffix of the server's
						// message.
						handler.sendEmptyMessage(5);
					}else {
						handler.sendEmptyMessage(6);
					}
					}
					else
					{
						// A null response empties the list on page one. On later pages it only
						// shows a toast and keeps the loaded rows.
						handler.sendEmptyMessage(pagenum==1 ? PLAN_MESSAGE_ZAN_GETDATE_FAIL : 6);
					}
					
				}
			}).start();
	}
	private void ParseJson(JSONObject json,int pagenum)
	{
		try {
			JSONObject data=json.getJSONObject("data");
			// Expects data.praise, data.page.hasNextPage and data.page.list. A missing key jumps
			// to the catch below.
			IsParise=data.getBoolean("praise");
			JSONObject page=data.getJSONObject("page");
			hasNextPage=page.getBoolean("hasNextPage");
			JSONArray zanarray=page.getJSONArray("list");
			List<ZanUser> pageLists=new ArrayList<ZanUser>();
			// An empty first page sends GETDATE_FAIL, which clears the rows and shows the
			// empty image.
			if(zanarray.length()!=0)
			{
				for(int i=0;i<zanarray.length();i++)
				{
					ZanUser zanuser=new ZanUser();
					// fastjson maps each row object onto ZanUser fields.
					zanuser=JSON.parseObject(zanarray.getJSONObject(i).toString(), ZanUser.class);
					pageLists.add(zanuser);
				}
				if(pagenum==1)
				handler.obtainMessage(PLAN_MESSAGE_ZAN_GETDATE_SUCCESS, pageLists).sendToTarget();
				else 
					handler.obtainMessage(PLAN_MESSAGE_ZAN_MOREDATE_SUCCESS, pageLists).sendToTarget();
			}else {
				// An empty later page posts nothing, so the rows loaded so far stay as they are.
				if(pagenum==1)
					handler.sendEmptyMessage(PLAN_MESSAGE_ZAN_GETDATE_FAIL);//没数据即显示为空界面
			}
		} catch (JSONException e) {
			// After a parse error no message is posted, so the loading image stays visible.
			e.printStackTrace();
		}
	}
	 /**
	  * Drives pull-down refresh and always reloads page one.
	  */
	 public class GetDataTask extends AsyncTask<Void, Void, Void> {

			  @Override
			  protected Void doInBackground(Void... params) {
			   try {
				GetData(planid, usertoken,1,pageSize);
			   // GetData runs its request on its own thread, so this waits a fixed 2000 ms rather
			   // than until the response arrives.
			   Thread.sleep(2000);
			   }catch (InterruptedException e) {}
			   return null;
			  }



			  @Override
			  protected void onPostExecute(Void result) {
			   mPullListView.onPullDownRefreshComplete();
			   mPullListView.onPullUpRefreshComplete();
				//设置是否还有更多更加新内容的提示语句
			   mPullListView.setHasMoreData(hasNextPage);
			   //设置上次更新时间
			   setLastUpdateTime();
			   super.onPostExecute(result);
			  }
			 }

			 /**
			  * Drives pull-up loading of the page already advanced in onPullUpToRefresh.
			  */
			 public class GetMoreDataTask extends AsyncTask<Void, Void, Void> {

			  @Override
			  protected Void doInBackground(Void... params) {
				  try {
					  // pageNum has already been incremented by the pull-up listener before this
					  // runs.
					  GetData(planid, usertoken,pageNum,pageSize);
					  Thread.sleep(2000);
			   }catch (InterruptedException e) {}
			   return null;
			  }

			  @Override
			  protected void onPostExecute(Void result) {
			   mPullListView.onPullDownRefreshComplete();
			   mPullListView.onPullUpRefreshComplete();
			 //设置是否还有更多更加新内容的提示语句
			   mPullListView.setHasMoreData(hasNextPage);
			   //设置上次更新时间
			   setLastUpdateTime();

			   super.onPostExecute(result);
			  }
			 }
	//*************************************************private方法**************************************************//
	private void setLastUpdateTime()
	{
			// Stamps the label with the current time after each refresh completes and once during
			// init.
			String text = formatDateTime( System.currentTimeMillis() );
			mPullListView.setLastUpdatedLabel( text );
	}

	private String formatDateTime(long time)
	{
		// A time of zero gives an empty label instead of the epoch date.
		if( 0 == time )
		{
			return "";
		}

		return mDateFormat.format( new Date( time ) );
	}
	//判断是否是登录用户
	private boolean IsUserToken()
	{
		// The login is re-read from the database on each check, so a login made since init is
		// picked up.
		usermanager=new DBUserManager(getActivity());
		user=new User();
		user=usermanager.getUser();
		if(user==null)
		{
			Toast.makeText(getActivity(), "对不起，你还没有登录，请先登录", Toast.LENGTH_SHORT).show();
			Intent intent=new Intent();
			intent.putExtra("enterid", 2);
			intent.setClass(getActivity(), loginActivity.class);
			startActivity(intent);
			return false;
			
		}
		else {
			// Replaces the token read in init with the current stored one.
			usertoken = usermanager.getUserToken();
		}
		return true;
	}
	//获得usertoken
	private String getUserToken()
	{
		
		usermanager=new DBUserManager(getActivity());
		return usermanager.getUserToken();
		
	}
	//获得userid
	private int getUserId()
	{
		
		usermanager=new DBUserManager(getActivity());
		return usermanager.getUserId();
		
	}
	/**
	 * Row view holder, stored as the row view's tag so recycled rows skip the findViewById
	 * lookups.
	 */
	public final class  Holder implements Serializable
	{
		//头像 
		public ImageView icon;
		//昵称
		public TextView name;
		//关注
		public ImageView addAttention;
	}
	/**
	 * Adapter over the fragment's row list. It uses the fragment's imageLoader, options and
	 * userid.
	 */
	class ZanAdapter extends BaseAdapter
	{
		private Context context;                        //运行上下文 
		private List<ZanUser> lists=new ArrayList<ZanUser>();
		private LayoutInflater mInflater; 
		public ZanAdapter(Context context,List<ZanUser> lists)
		{
			this.context=context;
			// Replaces the list built at the field declaration with the caller's list, so both
			// names share one object.
			this.lists=lists;
			this.mInflater = LayoutInflater.from(context);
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
			// The row id is just the position, since rows have no stable id here.
			return position;
		}
		

		@Override
		public View getView(final int  position, View convertView, ViewGroup parent) {
			 Holder holder = null;  
						if(convertView == null)   
						{  
							 // Inflated without a parent, and the view is tagged with its holder
							 // for reuse.
							 convertView = mInflater.inflate(R.layout.plan_message_zan_item, null);  
				                holder = new Holder();  
				   //头像 
				                holder.icon = (ImageView)convertView.findViewById(R.id.plan_message_zan_icon);
				   //姓名
				                holder.name= (TextView) convertView.findViewById(R.id.plan_message_zan_name);
				                holder.addAttention=(ImageView) convertView.findViewById(R.id.plan_message_zan_addattention);
				                convertView.setTag(holder);  
						}  
						else  
						{  
							       holder = (Holder)convertView.getTag();  
						}  
						// A recycled row may have had its follow button hidden, so it is made
						// visible again before the own-row check.
						holder.addAttention.setVisibility(View.VISIBLE);
						//加载头像
						imageLoader.displayImage(lists.get(position).getIcon(),holder.icon,options);
						holder.name.setText(lists.get(position).getName());
						holder.addAttention.setImageResource(lists.get(position).isFocus()?R.drawable.plan_message_zan_attention:R.drawable.plan_message_zan_addattention);
						// The user's own row gets no follow button.
						if(lists.get(position).getId()==userid)
						{
							holder.addAttention.setVisibility(View.GONE);
						}
						 holder.icon.setOnClickListener(new View.OnClickListener() 
							{
								
								@Override
								public void onClick(View v) 
								{
									Intent intent=new Intent();
									intent.setClass(getActivity(), SingleUserHomeActivity.class);
									// Opens the tapped user's home screen, passing that row's user
									// id.
									intent.putExtra("userid",lists.get(position).getId());
									startActivity(intent);
									
								}
							});
					   // Captured so the worker thread and the handler act on this row's item.
					   final ZanUser zanItem=lists.get(position);
					   holder.addAttention.setOnClickListener(new View.OnClickListener() 
						{
							
							@Override
							public void onClick(View v) 
							{
								// The login check runs before each follow call and refreshes
								// usertoken.
								if(IsUserToken())
								{
									
									new Thread(new Runnable() 
									{

										@Override
										public void run() 
										{
											Log.i(TAG, String.valueOf(zanItem.getId()));
											// Uses the row's user id as the follow target. As with
											// praise, a null or failed response posts nothing.
											JSONObject object = planFunctions.Plan_userFocus(usertoken, zanItem.getId());
											Log.i(TAG, "关注object="+object);
											int success = 0;
											try {
												if(object!=null)
												success = object.getInt("success");
											} catch (JSONException e) {
												e.printStackTrace();
											}
											if(success==1)
											{
												// The handler flips the follow flag on the main
												// thread and redraws the list from it.
												Message msg=new Message();
												msg.obj=zanItem;
												msg.what=PLAN_MESSAGE_ZAN_ATTENTION_SUCCESS;
												handler.sendMessage(msg);
											}
												
										}
									}).start();
								}
							}
						});
					
			// Each bind sets new click listeners, replacing those from the row's previous
			// position.
			return convertView;
		}

		
		
	}


}
