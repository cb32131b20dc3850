/*
 * Binds a list of Plan objects to rows of the myplan_item layout. Each row shows the plan's main
 * image, the author's avatar, name and time, and collect, praise and comment counts. It also shows
 * a horizontal strip of related TranspondPlan entries that ends with a synthetic footer item.
 * Collect, praise and delete clicks call PlanFunctions on a background thread; on success they
 * report back through the Handler supplied at construction, using message codes 2, 3, 5 and 6. The
 * adapter keeps its own Plan's collect and praise flags and counts in step with the server.
 */
package com.pridatra.arone_pockethouse.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pridatra.arone_pockethouse.Const.ApplicationConst;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.View.PersonalSpace.fragment.plan.details.Message.PlanMessageActivity;
import com.pridatra.arone_pockethouse.View.PersonalSpace.fragment.plan.details.SingleUserHomeActivity;
import com.pridatra.arone_pockethouse.View.loginActivity;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.entity.Plan;
import com.pridatra.arone_pockethouse.entity.TranspondPlan;
import com.pridatra.arone_pockethouse.entity.User;
import com.pridatra.arone_pockethouse.utils.ACache;
import com.pridatra.arone_pockethouse.utils.BaseFuctions;
import com.pridatra.arone_pockethouse.utils.HorizontalListView;
import com.pridatra.arone_pockethouse.utils.JSONParser;
import com.pridatra.arone_pockethouse.utils.PlanFunctions;
import com.pridatra.arone_pockethouse.utils.UserFunctions;
import com.pridatra.arone_pockethouse.widgets.CircleImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the same list reference the caller passed, so list changes made by the handler's owner
 * show up here after notifyDataSetChanged.
 */
public class MyRecommendAdapter extends BaseAdapter {

	private List<Plan> lists = new ArrayList<Plan>();
	private LayoutInflater mInflater;
	private int mainImgheight;
	/**
	 * The handler must run on the UI thread, because it receives view holders and updates their
	 * views. The constructor also reads the stored user token and sets up the image loader with a
	 * default configuration.
	 */
	public MyRecommendAdapter(Context context, List<Plan> lists, Handler handler) {
		this.handler = handler;
		this.context = context;
		this.lists = lists;
		mInflater = LayoutInflater.from(context);
		function = new BaseFuctions(context);
		userToken = GetUserToken();
		planfunction = new PlanFunctions();
		jsonparser = new JSONParser();
		// 初始化缓存
		mCache = ACache.get(context);
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		// 初始化options
		options1 = new DisplayImageOptions.Builder().cacheInMemory(true)
				.showStubImage(R.drawable.homepage_head_default)
				.cacheInMemory(true).cacheOnDisc(true).build();
		options2 = new DisplayImageOptions.Builder().cacheInMemory(true)
				.showStubImage(R.drawable.clear).cacheOnDisc(true)
				.cacheInMemory(true).build();
		
		// The cast only succeeds when the application object is an ApplicationConst; mainImgheight
		// is read once here and reused for every row.
		applicationConst = (ApplicationConst)context.getApplicationContext();
		mainImgheight = applicationConst.getImgheight();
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
		// The row position doubles as the id, so ids are only stable while the list order is
		// unchanged.
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final MyViewHolder holder;
		// A view holder is built only for a newly inflated row; recycled rows reuse the holder
		// stored in their tag, so everything below must reset every bound view.
		if (convertView == null){
			convertView = mInflater.inflate(R.layout.myplan_item, null);
			holder = new MyViewHolder();
			holder.layout_collect = (LinearLayout)convertView.findViewById(R.id.plan_item_collect_layout);
			holder.layout_zan = (LinearLayout)convertView.findViewById(R.id.plan_item_zan_layout);
			holder.layout_comment = (LinearLayout)convertView.findViewById(R.id.plan_item_comment_layout);
			holder.icon = (CircleImageView)convertView.findViewById(R.id.plan_icon);
			holder.mainimg_layout = (FrameLayout)convertView.findViewById(R.id.plan_mainimg_layout);
			Log.i(TAG, "mainImgheight="+mainImgheight);
			// A zero or negative height keeps the layout's own height for the image frame. The
			// height is applied only on inflation, which is enough because recycled rows already
			// carry it.
			if (mainImgheight>0){
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mainImgheight);
				holder.mainimg_layout.setLayoutParams(params);
			}
			holder.main_img = (ImageView)convertView.findViewById(R.id.plan_mainimg);
			holder.designername = (TextView)convertView.findViewById(R.id.plan_designername);
			holder.collect_img = (ImageView)convertView.findViewById(R.id.plan_item_collect);
			holder.collect_count = (TextView)convertView.findViewById(R.id.plan_item_collect_count);
			holder.zan_img = (ImageView)convertView.findViewById(R.id.plan_item_zan);
			holder.zan_count = (TextView)convertView.findViewById(R.id.plan_item_zan_count);
			holder.designhead_layout = (RelativeLayout)convertView.findViewById(R.id.plan_design_head);
			holder.comment_img = (ImageView)convertView.findViewById(R.id.plan_item_comment_img);
			holder.comment_count = (TextView)convertView.findViewById(R.id.plan_item_comment_count);
			holder.designertime = (TextView)convertView.findViewById(R.id.plan_designetime);
			holder.content = (LinearLayout)convertView.findViewById(R.id.plan_item_content);
			holder.horizontalview = (HorizontalListView)convertView.findViewById(R.id.plan_item_horizontalview);
			holder.img_delete = (ImageView)convertView.findViewById(R.id.plan_mainimg_delete);
			convertView.setTag(holder);
		}else{
			holder = (MyViewHolder)convertView.getTag();
		}
		//加载方案主图和设计师头像
		imageLoader.displayImage(lists.get(position).getThumb(), holder.main_img, options2);
		imageLoader.displayImage(lists.get(position).getUser().getIcon(), holder.icon, options1);
		Log.i(TAG, "icon="+lists.get(position).getUser().getIcon());
		holder.designername.setText(lists.get(position).getUser().getName());
		String time = function.GetTime(lists.get(position).getCreateDate());
		holder.designertime.setText(time);
		//判断是否收藏
		holder.collect_img.setImageResource(lists.get(position).isCollect()?R.drawable.plan_collected: R.drawable.plan_collect);
		holder.zan_img.setImageResource(lists.get(position).isPraise()?R.drawable.plan_zaned: R.drawable.plan_zan);
		// Counts of 10000 or more are shown in units of ten thousand with integer division, for
		// example 25000 becomes "2万" and 9999 stays "9999"; praise and comment counts below use
		// the same rule.
		if (lists.get(position).getCollectionCount()<10000){
			holder.collect_count.setText(lists.get(position).getCollectionCount()+"");
		}else{
			holder.collect_count.setText(lists.get(position).getCollectionCount()/10000+"万");
		}
		if (lists.get(position).getPraiseCount()<10000){
			holder.zan_count.setText(lists.get(position).getPraiseCount()+"");
		}else{
			holder.zan_count.setText(lists.get(position).getPraiseCount()/10000+"万");
		}
		if (lists.get(position).getCommentCount()<10000){
			holder.comment_count.setText(lists.get(position).getCommentCount()+"");
		}else{
			holder.comment_count.setText(lists.get(position).getCommentCount()/10000+"万");
		}
		
		List<TranspondPlan> ancestors = lists.get(position).getAncestors();
		List<TranspondPlan> children = lists.get(position).getChildren();
		
		List<TranspondPlan> gridviewlists = new ArrayList<TranspondPlan>();
		Log.i(TAG, "ancestors.size()="+ancestors.size());
		Log.i(TAG, "children.size()="+children.size());
		// With neither ancestors nor children the whole strip is hidden, but a footer item is
		// still built and bound below.
		if (ancestors.size()==0&&children.size()==0){
			holder.content.setVisibility(View.GONE);
		}else{
			holder.content.setVisibility(View.VISIBLE);
			// Ancestors get identity 1 and 2 in list order so the strip adapter can tell them
			// apart. This writes into the Plan's own TranspondPlan objects rather than copies. An
			// ancestor list of any other size greater than two leaves gridviewlists empty.
			if (ancestors.size()==1){
				ancestors.get(0).setIdentity(1);
				gridviewlists.clear();
				gridviewlists.addAll(ancestors);
				gridviewlists.addAll(children);
			}
			if (ancestors.size()==2){
				ancestors.get(0).setIdentity(1);
				ancestors.get(1).setIdentity(2);
				gridviewlists.clear();
				gridviewlists.addAll(ancestors);
				gridviewlists.addAll(children);
			}
			if (ancestors.size()==0){
				gridviewlists.clear();
				gridviewlists.addAll(children);
			}
		}
		//如果数量大于5，只显示5个图片
		if (gridviewlists.size()>5){
			for(int i=gridviewlists.size()-1;i>4;i--){
				gridviewlists.remove(i);
			}
		}
		//在最后添加一个布局项，借用其字段传递祖先数量、转发数量、方案id及是否有三代祖先
		TranspondPlan  footview = new TranspondPlan();
		footview.setUserID(ancestors.size());
		footview.setIdentity(lists.get(position).getChildrenSize());
		footview.setDecorateID(lists.get(position).getId());
		footview.setPraise(lists.get(position).isThreeAncestors());
		gridviewlists.add(gridviewlists.size(), footview);
		Log.i(TAG, "祖先数量="+ancestors.size());
		Log.i(TAG, "转发数量="+children.size());
		// A new HorizontalViewAdapter is created on every bind, so a recycled row never shows the
		// previous plan's strip.
		HorizontalViewAdapter horizontalViewAdapter = new HorizontalViewAdapter(context, gridviewlists);
		holder.horizontalview.setAdapter(horizontalViewAdapter);
		
		//采集
		final MyViewHolder finalHolder = holder;
		holder.layout_collect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When no user is stored, IsUserToken opens the login screen and the request is
				// skipped. Its call also sets usermanager, which the thread reads below.
				if (IsUserToken()) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							// 从数据库中取出usertoken
							userToken = usermanager.getUserToken();
							Log.i(TAG, lists.get(position).getId()+"");
							// 执行采集功能
							JSONObject object = planfunction.Plan_userCollection(userToken,lists.get(position).getId());
							Log.i(TAG, "收藏object=" + object);
							//解析
							int success = 0;
							// A null response or a missing "success" key is caught here and leaves
							// success at 0, so nothing changes locally.
							try {
								success = object.getInt("success");
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							if (success==1){
								//如果成功，更新收藏数量和状态并通知界面
								synchronized (lists.get(position)) {
								// The count moves according to the old flag; the bundle then
								// carries the new flag and the flag is flipped last. For example,
								// collected with 12 becomes 11 and sends iscollect false with what
								// 3.
								lists.get(position).setCollectionCount(lists.get(position).isCollect()?lists.get(position).getCollectionCount()-1: lists.get(position).getCollectionCount()+1);
								Message msg = new Message();
								Bundle bundle = new Bundle();
								bundle.putSerializable("viewholder", finalHolder);
								bundle.putBoolean("iscollect", lists.get(position).isCollect()?false: true);
								bundle.putInt("collectcount", lists.get(position).getCollectionCount());
								lists.get(position).setCollect(lists.get(position).isCollect()?false: true);
								msg.setData(bundle);
								msg.what = 3;
								handler.sendMessage(msg);
								}
							}
						}
					}).start();
				}
			}
		});
		
		//点赞
		holder.layout_zan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (IsUserToken()){
					new Thread(new Runnable() {
						@Override
						public void run() {
							// 从数据库中取出usertoken
							userToken = usermanager.getUserToken();
							Log.i(TAG, lists.get(position).getId()+"");
							// 执行点赞功能
							JSONObject object = planfunction.Plan_userPraise(userToken,lists.get(position).getId());
							Log.i(TAG, "点赞object=" + object);
							//解析
							int success = 0;
							try {
								success = object.getInt("success");
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							if (success==1){
								//如果成功，更新点赞数量和状态并通知界面
								synchronized (lists.get(position)) {
								// Same toggle as collect: not praised with 5 becomes 6, and the
								// bundle sends isparise true and praisecount 6 with what 2.
								lists.get(position).setPraiseCount(lists.get(position).isPraise()?lists.get(position).getPraiseCount()-1: lists.get(position).getPraiseCount()+1);
								Message msg = new Message();
								Bundle bundle = new Bundle();
								bundle.putSerializable("viewholder", finalHolder);
								bundle.putBoolean("isparise", lists.get(position).isPraise()?false: true);
								bundle.putInt("praisecount", lists.get(position).getPraiseCount());
								lists.get(position).setPraise(lists.get(position).isPraise()?false: true);
								msg.setData(bundle);
								msg.what = 2;
								handler.sendMessage(msg);
								}
							}
						}
					}).start();
				}
			}
		});
		
		//点击评论 跳转至评论界面
		holder.layout_comment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// Unlike collect and praise, no login check is done here, so a logged-out user
					// passes whatever token the database returns to the comment screen.
					userToken = usermanager.getUserToken();
					Intent intent = new Intent();
					intent.setClass(context, PlanMessageActivity.class);
					intent.putExtra("usertoken", userToken);
					intent.putExtra("planid", lists.get(position).getId());
					// messageid 1 is passed unchanged to PlanMessageActivity, which decides what
					// it means.
					intent.putExtra("messageid", 1);
					context.startActivity(intent);
			}
		});
		
		//点击头像，进入设计师的主页
		holder.designhead_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, SingleUserHomeActivity.class);
				intent.putExtra("userid", lists.get(position).getUser().getId());
				context.startActivity(intent);
				
			}
		});
		
		//删除此设计
		holder.img_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("提示");
				builder.setMessage("是否删除此设计？");
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								userToken = usermanager.getUserToken();
								Log.i(TAG, lists.get(position).getId()+"");
								JSONObject object = planfunction.Plan_DeleteMyplan(lists.get(position).getId(), userToken);
								Log.i(TAG, "删除object=" + object);
								
								// 解析
								int success = 0;
								try {
									success = object.getInt("success");
								} catch (Exception e) {
									e.printStackTrace();
								}
								// On success, what 5 carries the row position so the handler can
								// remove that plan; every other outcome, including a null
								// response, sends what 6.
								if (success==1){
									//删除成功
									Message msg = new Message();
									Bundle bundle = new Bundle();
									bundle.putInt("position", position);
									msg.setData(bundle);
									msg.what = 5;
									handler.sendMessage(msg);
								}else{
									//删除失败
									handler.sendEmptyMessage(6);
								}
							}
						}).start();
						
					}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
				
			}
		});
		
		return convertView;
	}
	
	
	
	/**
	 * Returns true only when the database holds a user; otherwise it shows a toast and starts
	 * loginActivity with enterid 2. It always replaces usermanager with a new DBUserManager.
	 */
	private boolean IsUserToken() {
		boolean isusertoken = false;
		usermanager = new DBUserManager(context);
		User user = usermanager.getUser();
		if (user == null) {
			Toast.makeText(context, "对不起，你还没有登录，请先登录", Toast.LENGTH_SHORT).show();
			//跳转至登录界面
			Intent intent = new Intent();
			intent.setClass(context, loginActivity.class);
			intent.putExtra("enterid", 2);
			context.startActivity(intent);
		}else {
			isusertoken = true;
		}
		return isusertoken;
	}

	/**
	 * Returns the stored user's token, or an empty string when no user is logged in.
	 */
	private String GetUserToken() {
		String usertoken ="";
		usermanager = new DBUserManager(context);
		User user = new User();
		//从数据库中获取登录用户的信息
		user = usermanager.getUser();
		if (user!=null){
			//将用户token返回
			usertoken = user.getUserToken();
		}
		return usertoken;
	}

	/**
	 * Serializable so that the whole holder can be put into a Bundle with putSerializable; the
	 * handler reads it back under the key "viewholder".
	 */
	public final class MyViewHolder implements Serializable{
		public LinearLayout layout_collect;
		public LinearLayout layout_zan;
		public LinearLayout layout_comment;
		public CircleImageView icon;
		public FrameLayout mainimg_layout;
		public ImageView main_img;
		public TextView designername;
		public ImageView collect_img;
		public TextView collect_count;
		public ImageView zan_img;
		public TextView zan_count;
		private RelativeLayout designhead_layout;
		private TextView designertime;
		public ImageView comment_img;
		public TextView comment_count;
		public LinearLayout content;
		public HorizontalListView horizontalview;
		private ImageView img_delete;
	}

	/**
	 * Tag for every Log call in this adapter.
	 */
	public static final String TAG = "MyRecommendAdapter";
	private ACache mCache;
	private ImageLoader imageLoader;
	private DisplayImageOptions options1;
	private DisplayImageOptions options2;
	private Context context;
	private BaseFuctions function;
	/**
	 * Overwritten by each click before a request, so it holds the most recently read token rather
	 * than the one read at construction.
	 */
	private String userToken;
	private PlanFunctions planfunction;
	private JSONParser jsonparser;
	/**
	 * Set by IsUserToken and GetUserToken and read by the click handlers and background threads.
	 */
	private DBUserManager usermanager;
	private UserFunctions userfunction;
	private ApplicationConst applicationConst;
	/**
	 * Receives what 2 for praise, 3 for collect, 5 for delete success with "position", and 6 for
	 * delete failure.
	 */
	private Handler handler;
	
}
