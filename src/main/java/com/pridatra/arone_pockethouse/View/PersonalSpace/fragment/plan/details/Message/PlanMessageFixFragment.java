/*
 * Shows a plan's decoration pictures in a two-column pull-to-refresh grid, loads them page by page
 * through PlanFunctions, and lets the user toggle a praise on each picture. GetData starts a plain
 * thread for each fetch. ParseJson turns the reply into FixPlan lists and posts them to handler,
 * which replaces the list for page one and appends it for later pages before refreshing
 * FixAdapter. The pull listeners set pageNum and hasNextPage and run GetDataTask or
 * GetMoreDataTask, which mainly time the closing of the refresh indicators. The praise click
 * reuses planFunctions, which GetData creates, so init must have fetched once before any click can
 * work.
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
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pridatra.arone_pockethouse.Const.ApplicationConst;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.View.PersonalSpace.fragment.plan.details.PlanSingleActivity;
import com.pridatra.arone_pockethouse.View.PersonalSpace.fragment.plan.details.SingleUserHomeActivity;
import com.pridatra.arone_pockethouse.View.loginActivity;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.entity.FixPlan;
import com.pridatra.arone_pockethouse.entity.User;
import com.pridatra.arone_pockethouse.utils.PlanFunctions;
import com.pridatra.arone_pockethouse.utils.pullrefresh.PullToRefreshBase;
import com.pridatra.arone_pockethouse.utils.pullrefresh.PullToRefreshGridView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlanMessageFixFragment extends Fragment{
	public static final String TAG = "PlanMessageFixFragment";
	private View FixLayout;//布局文件容器
	private int planid;//计划ID
	private String usertoken;//用户令牌
	private ImageLoader imageLoader;//图片下载器
	private DisplayImageOptions options1;//图片下载器设置
	private DisplayImageOptions options2;//图片下载器设置
	private AnimationDrawable mAnimation;//加载动画
	private List<FixPlan> fixlists;//装修图片数据源
	private GridView plan_fix_gridview;//装修图片容器
	private FixAdapter adapter;//装修图片适配器
	private PullToRefreshGridView mPullGridView;
	private ImageView mloading;//装载控件
	private ImageView img_nothing;//空结果界面
	private DBUserManager usermanager;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm"); //下拉刷新用
	/**
	 * pageNum is 1-based; hasNextPage is set from every parsed reply and read by the pull-up
	 * listener and both tasks.
	 */
	private int pageNum;//页码
	private int pageSize;//单页数据量
	private boolean hasNextPage;//是否还有下一页
	private PlanFunctions planFunctions;
	/**
	 * Serializable so the praise thread can put it into the message Bundle with putSerializable,
	 * and case 2 of handler can read it back.
	 */
	public class ViewHolder_PlanMessage_Fix implements Serializable{
		public ImageView icon;//用户头像
		public TextView name;//用户姓名
		public ImageView mark;//标识标志
		private FrameLayout mainlayout;//图片框
		public ImageView MainImg;//图片
		public ImageView Zan_img;//赞头像
		public TextView Zan_text;//赞数量
		public RelativeLayout headlayout;//用户栏
	}
	public static final int PLAN_MESSAGE_FIX_GETDATE_FAIL=4;
	/**
	 * Created together with the fragment and receives results from the worker threads: what 0
	 * replaces the list, 1 appends to it, 2 updates one praise row, and
	 * PLAN_MESSAGE_FIX_GETDATE_FAIL shows the empty state.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Page one replaces the existing rows, so a pull-down refresh does not pile
				// duplicates onto the old list.
				fixlists.clear();//先清空在添加
				fixlists.addAll((List<FixPlan>) msg.obj);
				adapter.notifyDataSetChanged();
				img_nothing.setVisibility(View.GONE);
				mloading.setVisibility(View.GONE);
				break;
			case 1:
				// Later pages are added after the rows already shown.
				fixlists.addAll((List<FixPlan>) msg.obj);
				adapter.notifyDataSetChanged();
				img_nothing.setVisibility(View.GONE);
				break;
			case 2:
				ViewHolder_PlanMessage_Fix holder2 = (ViewHolder_PlanMessage_Fix)msg.getData().getSerializable("viewholder");
				// The praise image is tagged with the item it currently shows, so a row that was
				// recycled to another item during the request keeps its own values.
				if (holder2.Zan_img.getTag()==msg.obj) {
					holder2.Zan_img.setImageResource(msg.getData().getBoolean("isparise")?R.drawable.plan_zaned:R.drawable.plan_zan);
					holder2.Zan_text.setText(msg.getData().getInt("praisecount")+"");
				}
				break;
			case PLAN_MESSAGE_FIX_GETDATE_FAIL:
				// Clears the grid and shows the placeholder image when page one has neither
				// ancestors nor children.
				fixlists.clear();
				adapter.notifyDataSetChanged();
				img_nothing.setVisibility(View.VISIBLE);
				mloading.setVisibility(View.GONE);
			default:
				break;
			}
		};
	};
	public PlanMessageFixFragment(){}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		FixLayout = inflater.inflate(R.layout.plan_message_fixlayout, container, false);
		// init looks up views inside FixLayout, so the layout has to be inflated first.
		init();
		return FixLayout;
	}
	/**初始化**/
	private void init(){

		mloading = (ImageView)FixLayout.findViewById(R.id.plan_message_fix_loading);
		mloading.setVisibility(View.VISIBLE);
		// The loading view's background must be an AnimationDrawable; starting it from a posted
		// Runnable lets it run once the view is attached.
		mAnimation = (AnimationDrawable) mloading.getBackground();
		mloading.post(new Runnable() {
			@Override
			public void run() {
				mAnimation.start();
			}
		});
		pageNum = 1;
		// Each request asks for six items.
		pageSize = 6;
		img_nothing = (ImageView)FixLayout.findViewById(R.id.plan_message_fix_no);
		mPullGridView = (PullToRefreshGridView)FixLayout.findViewById(R.id.plan_message_fix_gridView);
		// The next page loads only on an explicit pull-up, because loading on scroll is turned
		// off.
		mPullGridView.setPullLoadEnabled(true);
		mPullGridView.setScrollLoadEnabled(false);
		options1 = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.showStubImage(R.drawable.homepage_head_default)
		.cacheOnDisc(true)
		.build();
		options2 = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.showStubImage(R.drawable.clear)
		.cacheOnDisc(true)
		.build();
		// Comes from the hosting activity's intent; -1 when absent, and it is sent to the server
		// as is.
		planid = getActivity().getIntent().getIntExtra("planid", -1);
		usertoken = getUserToken();
		imageLoader = ImageLoader.getInstance();
		// Sets up the shared ImageLoader instance before the adapter calls displayImage.
		imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
		plan_fix_gridview = mPullGridView.getRefreshableView();
		plan_fix_gridview.setSelector(R.color.clear);//去点击红点
		plan_fix_gridview.setNumColumns(2);
		plan_fix_gridview.setHorizontalSpacing(10);
		plan_fix_gridview.setVerticalSpacing(10);
		fixlists = new ArrayList<FixPlan>();
		adapter = new FixAdapter(getActivity(), fixlists);
		plan_fix_gridview.setAdapter(adapter);
		// First load of page one, made before the refresh listener exists.
		GetData(planid,usertoken,pageNum,pageSize);
		mPullGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// A pull-down starts over at page one and assumes more pages until the reply says
				// otherwise.
				pageNum = 1;
				hasNextPage = true;
				new GetDataTask().execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Advances only while the last reply reported another page. For example, if page 1
				// reported true, pageNum becomes 2 and GetMoreDataTask fetches page 2; otherwise
				// setHasMoreData shows the end-of-list state.
				if (hasNextPage) {
					pageNum=pageNum+1;
					new GetMoreDataTask().execute();
				}
				mPullGridView.setHasMoreData(hasNextPage);
			}
		});
		setLastUpdateTime();
	}
	/**获取大众装修图片**/
	private void GetData(final int id,final String token,final int pagenum,final int pagesize){
		// Each call replaces planFunctions, and the praise click uses whichever instance was
		// created last.
		planFunctions = new PlanFunctions();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// If json is null, or success is missing or not 1 (it stays 0), nothing is posted,
				// so the list and the loading view stay as they were.
				JSONObject json = planFunctions.Plan_GetModify(id, token, pagenum, pagesize);
				Log.i(TAG, "pagenum="+pagenum);
				Log.i(TAG, "pagesize="+pagesize);
				Log.i(TAG, "id="+id);
				Log.i(TAG, "fixjson="+json);
				if (json!=null) {
					int success = 0;
					try {
						success = json.getInt("success");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (success==1) {
						ParseJson(json,pagenum);//解析数据源
					}
				}
			}
		}).start();
	}
	/**解析数据源**/
	private void ParseJson(JSONObject json,int pagenum){
		try {
			// Collects page one's ancestors first and then the page's children, so ancestors sit
			// at the top of the grid.
			List<FixPlan> fix_refresh_lists = new ArrayList<FixPlan>();
			JSONObject o = json.getJSONObject("data");
			JSONObject ob = o.getJSONObject("page");//得到page
			// Set on the worker thread before the list is posted; the listeners and tasks read it
			// afterwards.
			hasNextPage = ob.getBoolean("hasNextPage");
			JSONArray children = ob.getJSONArray("list");
			// Only page one carries ancestors. One ancestor gets identity 1; two get identities 1
			// and 2, which getView shows as the author and other marks. Any other count adds no
			// ancestor.
			if (pagenum==1) {
				JSONArray ancestors = o.getJSONArray("ancestors");
				if (ancestors.length()==1) {
					FixPlan ancestorsfixplan = JSON.parseObject(ancestors.getJSONObject(0).toString(), FixPlan.class);
					ancestorsfixplan.setIdentity(1);
					fix_refresh_lists.add(ancestorsfixplan);
				}else if (ancestors.length()==2) {
					FixPlan ancestorsfixplan1 = JSON.parseObject(ancestors.getJSONObject(0).toString(), FixPlan.class);
					ancestorsfixplan1.setIdentity(1);
					fix_refresh_lists.add(ancestorsfixplan1);
					FixPlan ancestorsfixplan2 = JSON.parseObject(ancestors.getJSONObject(1).toString(), FixPlan.class);
					ancestorsfixplan2.setIdentity(2);
					fix_refresh_lists.add(ancestorsfixplan2);
				}
				if (ancestors.length()==0&&children.length()==0) {
					handler.sendEmptyMessage(PLAN_MESSAGE_FIX_GETDATE_FAIL);//没数据
					return;
				}
			}
			for (int i = 0; i < children.length(); i++) {
				FixPlan fixplan = JSON.parseObject(children.getJSONObject(i).toString(), FixPlan.class);
				fix_refresh_lists.add(fixplan);
			}
			// Page one goes out as what 0 so handler replaces the list; any other page goes out as
			// what 1 and is appended.
			if (pagenum==1) {
				handler.obtainMessage(0, fix_refresh_lists).sendToTarget();
				return;
			}
			handler.obtainMessage(1, fix_refresh_lists).sendToTarget();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**更新最新更新时间**/
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullGridView.setLastUpdatedLabel(text);
	}
	/**格式化显示时间**/
	private String formatDateTime(long time) {
		// A zero time gives an empty label instead of a formatted date.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}
	/**装修图片适配器**/
	class FixAdapter extends BaseAdapter{
		private Context context;
		/**
		 * The constructor swaps in the fragment's own fixlists, so handler edits to that list
		 * appear after notifyDataSetChanged.
		 */
		private List<FixPlan> lists = new ArrayList<FixPlan>();
		private LayoutInflater mInflater;//用于将xml中定义的布局找出来
		private int height;//图片框高度
		private ApplicationConst applicationConst;
		public FixAdapter(Context context,List<FixPlan> lists) {
			this.context = context;
			this.lists = lists;
			mInflater = LayoutInflater.from(context); 
			applicationConst = (ApplicationConst)context.getApplicationContext();
			// Picture frame height is (width from ApplicationConst - 10) * 3 / 8 in integer math,
			// e.g. width 1080 gives 1070 * 3 / 8 = 401; it is applied only when positive.
			height = (applicationConst.getWidth()-10)*3/8;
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
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder_PlanMessage_Fix holder;
			// A new holder is inflated only when there is no recycled view; a recycled view brings
			// its holder back through its tag.
			if(convertView==null){
				holder = new ViewHolder_PlanMessage_Fix();
				//获得convertView  
				convertView = mInflater.inflate(R.layout.plan_message_fix_item, null);
				holder.icon = (ImageView)convertView.findViewById(R.id.plan_message_fix_icon);
				holder.name = (TextView)convertView.findViewById(R.id.plan_message_fix_name);
				holder.mark= (ImageView)convertView.findViewById(R.id.plan_message_fix_author);
				holder.mainlayout = (FrameLayout)convertView.findViewById(R.id.plan_message_fix_mainimg_layout);
				if (height>0) {
					holder.mainlayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height));
				}
				holder.MainImg=(ImageView)convertView.findViewById(R.id.plan_message_fix_mainimg);
				holder.Zan_img=(ImageView)convertView.findViewById(R.id.plan_message_fix_zan_img);
				holder.Zan_text=(TextView)convertView.findViewById(R.id.plan_message_fix_zan_text);
				holder.headlayout=(RelativeLayout)convertView.findViewById(R.id.plan_message_fix_head_layout);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder_PlanMessage_Fix)convertView.getTag();
			}
			// Identity 1 shows the author mark and 2 the other mark; any other value hides the
			// mark, which also clears a mark left on a recycled row.
			if (lists.get(position).getIdentity()==1) {
				holder.mark.setVisibility(View.VISIBLE);
				holder.mark.setImageResource(R.drawable.plan_author);
			}
			else if (lists.get(position).getIdentity()==2) {
				holder.mark.setVisibility(View.VISIBLE);
				holder.mark.setImageResource(R.drawable.plan_other);
			}else {
				holder.mark.setVisibility(View.GONE);
			}
			imageLoader.displayImage(lists.get(position).getIcon(), holder.icon,options1);
			imageLoader.displayImage(lists.get(position).getThumb(), holder.MainImg,options2);
			holder.Zan_img.setImageResource(lists.get(position).isPraise()?R.drawable.plan_zaned:R.drawable.plan_zan);
			// Tags the praise image with the current item so handler case 2 can check the row
			// still shows this item.
			holder.Zan_img.setTag(lists.get(position));
			holder.name.setText(lists.get(position).getUserName());
			holder.Zan_text.setText(lists.get(position).getPraiseCount()+"");
			// Listeners are set again on every bind so a recycled row opens the user of its
			// current position.
			holder.headlayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.setClass(getActivity(), SingleUserHomeActivity.class);
					i.putExtra("userid", lists.get(position).getUserID());
					startActivity(i);
				}
			});
			holder.MainImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.setClass(getActivity(), PlanSingleActivity.class);
					Bundle bundle = new Bundle();
					// Passes no plan object, only the decoration id as planid.
					bundle.putSerializable("plan", null);
					bundle.putInt("planid", lists.get(position).getDecorateID());
					i.putExtras(bundle);
					startActivity(i);
				}
			});
			// Final copy of the holder so the click thread can send it in the message Bundle.
			final ViewHolder_PlanMessage_Fix fix = holder;
			holder.Zan_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// IsUserToken refreshes usertoken from the stored user, or opens login and
					// skips the request.
					if (IsUserToken()) {
						final FixPlan item = lists.get(position);
						new Thread(new Runnable() {
							@Override
							public void run() {
								Log.i(TAG, item.getDecorateID()+"");
								JSONObject o = planFunctions.Plan_userPraise(usertoken, item.getDecorateID());
								Log.i(TAG, "点赞object="+o);
								int success = 0;
								try {
									success = o==null?0:o.getInt("success");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// On success the local state flips: a praised item with count 5
								// becomes unpraised with 4, and an unpraised one with 5 becomes
								// praised with 6.
								if (success==1) {
									item.setPraiseCount(item.isPraise()?item.getPraiseCount()-1:item.getPraiseCount()+1);
									item.setPraise(!item.isPraise());
									// Sends the holder and new state in the Bundle and the item in
									// obj, so case 2 can match the item against the image tag.
									Message msg = new Message();
									Bundle bundle = new Bundle();
									bundle.putSerializable("viewholder", fix);
									bundle.putBoolean("isparise", item.isPraise());
									bundle.putInt("praisecount", item.getPraiseCount());
									msg.setData(bundle);
									msg.obj = item;
									msg.what = 2;
									handler.sendMessage(msg);
								}
							}
						}).start();
					}
				}
			});
			return convertView;
		}	
	}
	/**下拉刷新最新数据**/
	public class GetDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Always asks for page one, matching the reset that the pull-down listener makes.
				GetData(planid,usertoken,1,pageSize);
				// GetData only starts its thread and returns, so this pause is what delays
				// onPostExecute by about two seconds; hasNextPage there is whatever the fetch has
				// set by then.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// Both completion calls are made so whichever indicator is active gets closed.
			mPullGridView.onPullDownRefreshComplete();
			mPullGridView.onPullUpRefreshComplete();
			mPullGridView.setHasMoreData(hasNextPage);
			setLastUpdateTime();
			super.onPostExecute(result);
		}
	}
	/**上拉加载下一页数据**/
	public class GetMoreDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Uses the pageNum that the pull-up listener has already advanced.
				GetData(planid,usertoken,pageNum,pageSize);
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			mPullGridView.onPullDownRefreshComplete();
			mPullGridView.onPullUpRefreshComplete();
			mPullGridView.setHasMoreData(hasNextPage);
			setLastUpdateTime();
			super.onPostExecute(result);
		}
	}
	/**判断用户令牌是否存在**/
	private boolean IsUserToken() {
		// Returns false and starts loginActivity with enterid 2 when no stored user exists;
		// otherwise reloads the token from the database.
		boolean flag = true;
		usermanager = new DBUserManager(getActivity());
		User user =usermanager.getUser();
		if (user == null) {
			// 获取令牌失败，重新登录
			flag = false;
			Toast.makeText(getActivity(), "对不起，你还没有登录，请先登录",
					Toast.LENGTH_SHORT).show();
			Intent intent = new Intent();
			intent.putExtra("enterid", 2);
			intent.setClass(getActivity(), loginActivity.class);
			startActivity(intent);
		} else {
			flag = true;
			usertoken = usermanager.getUserToken();
		}
		return flag;
	}
	/**获取用户token**/
	private String getUserToken(){
		// Reads the token from the local user database when init runs; it is refreshed later by
		// IsUserToken.
		usermanager = new DBUserManager(getActivity());
		return usermanager.getUserToken();
	}
}
