/*
 * Binds a list of Plan objects to feed rows, and each row shows the plan's main image, the
 * designer's avatar, name and formatted creation time, the collect, praise and comment counts, and
 * a horizontal strip of related plans. getView inflates a row or reuses one through ViewHolder,
 * fills it from lists, and wires the click listeners. Collect and praise clicks call PlanFunctions
 * on a new thread; on success they flip the Plan's flag and count and post a Message to the
 * caller's handler, which updates the row on that handler's thread. Comment, designer-header and
 * main-image clicks start other activities. IsUserToken and GetUserToken read the stored user from
 * DBUserManager and also assign the usermanager field that the listeners use later.
 */
package com.pridatra.arone_pockethouse.adapter;

import android.content.Context;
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
import com.pridatra.arone_pockethouse.View.PersonalSpace.fragment.plan.details.PlanSingleActivity;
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

public class RecommendAdapter extends BaseAdapter {
	/**
	 * Caches one row's child views. It is stored as the row's tag and is also put into the Bundle
	 * sent to the handler, which is why it implements Serializable.
	 */
	public final class ViewHolder implements Serializable {
		public LinearLayout layout_collect; // 收藏按钮
		public LinearLayout layout_zan; // 赞按钮
		public LinearLayout layout_comment; // 评论按钮

		public CircleImageView icon; // 头像
		public FrameLayout mainimg_layout; // 主图的布局
		public ImageView main_img; // 主图
		public TextView designername; // 设计师
		private TextView designertime;// 设计时间
		public ImageView collect_img; // 收藏图片
		public TextView collect_count; // 收藏数量
		public ImageView zan_img; // 赞图片
		public TextView zan_count; // 赞数量
		public ImageView comment_img; // 评论图片
		public TextView comment_count; // 评论数量
		public LinearLayout content; // 祖先和子节点所有
		public HorizontalListView horizontalview;// 横向listview
		private RelativeLayout designhead_layout;// 设计师头部
		/**
		 * The plan this row currently shows, reassigned on every getView. A click thread compares
		 * it with the plan it updated and skips the handler message once the row has been recycled
		 * for another position; volatile lets that thread see the latest binding.
		 */
		private volatile Plan plan; // 当前绑定的方案
	}

	public static final String TAG = "RecommendAdapter";

	private Context context; // 上下文

	private ImageLoader imageLoader; // 网络加载图片
	private DisplayImageOptions options1; // 图片显示的配置
	private DisplayImageOptions options2; // 图片显示的配置
	private LayoutInflater mInflater; // 布局导入器
	private List<Plan> lists = new ArrayList<Plan>(); // 数据
	private JSONParser jsonparser;
	private Handler handler;
	private PlanFunctions planfunction; // 方案功能方法
	private BaseFuctions function; // 公共方法
	private ACache mCache; // 新的缓存器
	private UserFunctions userfunction; // 用户功能相关
	private String userToken; // 存储在本地的usertoken字段
	private DBUserManager usermanager;
	private ApplicationConst applicationConst; // 应用全局变量
	/**
	 * Height of the main image frame, read from the application object; a value of zero or less
	 * leaves the height from the layout file.
	 */
	private int mainImgheight; // 主图的高度

	// 构造函数
	public RecommendAdapter(Context context, List<Plan> lists, Handler handler) {
		this.handler = handler;
		this.context = context;
		this.lists = lists;
		mInflater = LayoutInflater.from(context);
		function = new BaseFuctions(context);
		userToken = GetUserToken(); // 获取本地的usertoken
		planfunction = new PlanFunctions(); // 方案功能方法
		jsonparser = new JSONParser();
		mCache = ACache.get(this.context);
		imageLoader = ImageLoader.getInstance(); // 首先保证imageLoader不为null 即实例化imageLoader
		// The shared ImageLoader is initialised with a default configuration each time an adapter
		// is constructed.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this.context)); // 初始化图片加载信息
		// 加载头像用的配置
		options1 = new DisplayImageOptions.Builder().cacheInMemory(true).showStubImage(R.drawable.homepage_head_default).cacheInMemory(true).cacheOnDisc(true).build();
		// 加载主图用的配置
		options2 = new DisplayImageOptions.Builder().cacheInMemory(true).showStubImage(R.drawable.clear).cacheOnDisc(true).cacheInMemory(true).build();
		// The cast requires the application object to be an ApplicationConst, otherwise
		// construction throws ClassCastException.
		applicationConst = (ApplicationConst) this.context.getApplicationContext(); // 获取全局变量
		mainImgheight = applicationConst.getImgheight(); // 获取主图高度
	}

	public int getCount() {
		return lists.size();
	}

	public Object getItem(int position) {
		return lists.get(position);
	}

	/**
	 * The position doubles as the id, so an item's id changes when entries before it are added or
	 * removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.plan_item, null);
			holder = new ViewHolder();
			holder.layout_collect = (LinearLayout) convertView.findViewById(R.id.plan_item_collect_layout);
			holder.layout_zan = (LinearLayout) convertView.findViewById(R.id.plan_item_zan_layout);
			holder.layout_comment = (LinearLayout) convertView.findViewById(R.id.plan_item_comment_layout);

			holder.icon = (CircleImageView) convertView.findViewById(R.id.plan_icon);
			holder.mainimg_layout = (FrameLayout) convertView.findViewById(R.id.plan_mainimg_layout);// 主图布局
			Log.i(TAG, "mainImgheight=" + mainImgheight);
			// The height is applied only when a row is first inflated; recycled rows keep the
			// params set then.
			if (mainImgheight > 0) {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mainImgheight);
				holder.mainimg_layout.setLayoutParams(layoutParams);
			}
			holder.main_img = (ImageView) convertView.findViewById(R.id.plan_mainimg);
			holder.designername = (TextView) convertView.findViewById(R.id.plan_designername);
			holder.collect_img = (ImageView) convertView.findViewById(R.id.plan_item_collect);
			holder.collect_count = (TextView) convertView.findViewById(R.id.plan_item_collect_count);
			holder.zan_img = (ImageView) convertView.findViewById(R.id.plan_item_zan);
			holder.zan_count = (TextView) convertView.findViewById(R.id.plan_item_zan_count);
			holder.comment_img = (ImageView) convertView.findViewById(R.id.plan_item_comment_img);
			holder.comment_count = (TextView) convertView.findViewById(R.id.plan_item_comment_count);
			holder.designertime = (TextView) convertView.findViewById(R.id.plan_designetime);
			holder.designhead_layout = (RelativeLayout) convertView.findViewById(R.id.plan_design_head);
			holder.content = (LinearLayout) convertView.findViewById(R.id.plan_item_content);
			holder.horizontalview = (HorizontalListView) convertView.findViewById(R.id.plan_item_horizontalview);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Bound before the listeners are created so that the click threads' recycle check sees the
		// plan for this position.
		holder.plan = lists.get(position);
		// 显示图片
		imageLoader.displayImage(lists.get(position).getThumb(), holder.main_img, options2);
		// 显示icon
		imageLoader.displayImage(lists.get(position).getUser().getIcon(), holder.icon, options1);
		Log.i(TAG, "icon=" + lists.get(position).getUser().getIcon());
		// 显示设计师名字
		holder.designername.setText(lists.get(position).getUser().getName());
		// 显示时间
		String time = function.GetTime(lists.get(position).getCreateDate());
		holder.designertime.setText(time);
		// 显示收藏按钮
		holder.collect_img.setImageResource(lists.get(position).isCollect() ? R.drawable.plan_collected : R.drawable.plan_collect);
		// 显示赞按钮
		holder.zan_img.setImageResource(lists.get(position).isPraise() ? R.drawable.plan_zaned : R.drawable.plan_zan);
		// 显示收藏次数
		if (lists.get(position).getCollectionCount() < 10000) {
			holder.collect_count.setText(lists.get(position).getCollectionCount() + "");
		}
		else {
			holder.collect_count.setText(lists.get(position).getCollectionCount() / 10000 + "万");
		}
		// 显示赞的次数
		if (lists.get(position).getPraiseCount() < 10000) {
			holder.zan_count.setText(lists.get(position).getPraiseCount() + "");
		}
		else {
			holder.zan_count.setText(lists.get(position).getPraiseCount() / 10000 + "万");
		}
		// 显示评论数量
		if (lists.get(position).getCommentCount() < 10000) {
			holder.comment_count.setText(lists.get(position).getCommentCount() + "");
		}
		else {
			holder.comment_count.setText(lists.get(position).getCommentCount() / 10000 + "万");
		}

		// Builds the strip data with ancestors first, tagged with identity 1 and 2 in order, then
		// children. Only ancestor lists of size 0, 1 or 2 are copied, and a plan with neither
		// ancestors nor children hides the content area.
		List<TranspondPlan> ancestors = lists.get(position).getAncestors();
		List<TranspondPlan> children = lists.get(position).getChildren();
		List<TranspondPlan> gridviewlists = new ArrayList<TranspondPlan>();
		if (ancestors.size() == 0 && children.size() == 0) {
			holder.content.setVisibility(View.GONE);
		}
		else {
			holder.content.setVisibility(View.VISIBLE);
			if (ancestors.size() == 1) {
				// setIdentity changes the TranspondPlan objects held by the plan itself, not
				// copies.
				ancestors.get(0).setIdentity(1);
				gridviewlists.clear();
				gridviewlists.addAll(ancestors);
				gridviewlists.addAll(children);
			}
			if (ancestors.size() == 2) {
				ancestors.get(0).setIdentity(1);
				ancestors.get(1).setIdentity(2);
				gridviewlists.clear();
				gridviewlists.addAll(ancestors);
				gridviewlists.addAll(children);
			}
			if (ancestors.size() == 0) {
				gridviewlists.clear();
				gridviewlists.addAll(children);
			}
		}
		Log.i(TAG, "children.size()=" + children.size());
		Log.i(TAG, "gridviewlists.size()=" + gridviewlists.size());

		// Keeps only indices 0 to 4; e.g. eight entries lose indices 7, 6 and 5 in that order,
		// leaving five.
		if (gridviewlists.size() > 5) {
			for (int i = gridviewlists.size() - 1; i > 4; i--) {
				gridviewlists.remove(i);
			}
		}
		// 添加尾list
		TranspondPlan footview = new TranspondPlan();
		footview.setUserID(ancestors.size()); // 存储祖先的数量
		footview.setIdentity(lists.get(position).getChildrenSize()); // 存储转发的数量
		footview.setDecorateID(lists.get(position).getId());
		footview.setPraise(lists.get(position).isThreeAncestors());
		gridviewlists.add(gridviewlists.size(), footview);

		Log.i(TAG, "祖先数量=" + ancestors.size());
		Log.i(TAG, "转发数量=" + children.size());
		// A new adapter is built on every bind, so a recycled row's strip always reflects the
		// current position.
		HorizontalViewAdapter horizontalViewAdapter = new HorizontalViewAdapter(context, gridviewlists);
		holder.horizontalview.setAdapter(horizontalViewAdapter);

		// 点击收藏按钮的事件
		holder.layout_collect.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// When no user is stored, IsUserToken shows a toast and opens the login screen,
				// and no request is sent.
				if (IsUserToken()) {
					// The network request runs off the UI thread; UI changes go back through the
					// handler.
					new Thread(new Runnable() {

						public void run() {
							try {
								userToken = usermanager.getUserToken();
								Log.i(TAG, lists.get(position).getId() + "");
								JSONObject object = planfunction.Plan_userCollection(userToken, lists.get(position).getId());
								Log.i(TAG, "收藏object=" + object);
								int success = 0;
								try {
									// A missing success key leaves success at 0, so the plan is
									// left unchanged; a null response is caught by the outer
									// catch.
									success = object.getInt("success");
								}
								catch (JSONException e) {
									e.printStackTrace();
								}
								if (success == 1) {
									Plan plan = lists.get(position);
									Message msg = new Message();
									Bundle data = new Bundle();
									// Count and flag change together under the plan's lock.
									// Example: not collected with count 7 becomes count 8 and
									// iscollect true, and a second success returns it to 7 and
									// false. The bundle reads !isCollect before the flag is
									// flipped, so it carries the new state.
									synchronized (plan) {
										plan.setCollectionCount(plan.isCollect() ? plan.getCollectionCount() - 1 : plan.getCollectionCount() + 1);
										data.putSerializable("viewholder", holder);
										data.putBoolean("iscollect", !plan.isCollect());
										data.putInt("collectcount", plan.getCollectionCount());
										plan.setCollect(!plan.isCollect());
									}
									msg.setData(data);
									// what 3 marks a collect update; the praise listener below
									// uses what 2 with the keys isparise and praisecount.
									msg.what = 3;
									// When the row has meanwhile been rebound to another plan, no
									// message is sent, but the Plan is still updated, so the next
									// bind shows the new values.
									if (holder.plan == plan) {
										handler.sendMessage(msg);
									}
								}
							}
							catch (Exception e1) {
								e1.printStackTrace();
							}
						}
					}).start();
				}
			}
		});

		// 点击赞的事件监听
		holder.layout_zan.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (IsUserToken()) {
					new Thread(new Runnable() {

						public void run() {
							try {
								userToken = usermanager.getUserToken();
								Log.i(TAG, lists.get(position).getId() + "");
								JSONObject object = planfunction.Plan_userPraise(userToken, lists.get(position).getId());
								Log.i(TAG, "点赞object=" + object);
								int success = 0;
								try {
									success = object.getInt("success");
								}
								catch (JSONException e) {
									e.printStackTrace();
								}
								if (success == 1) {
									Plan plan = lists.get(position);
									Message msg = new Message();
									Bundle data = new Bundle();
									synchronized (plan) {
										plan.setPraiseCount(plan.isPraise() ? plan.getPraiseCount() - 1 : plan.getPraiseCount() + 1);
										data.putSerializable("viewholder", holder);
										data.putBoolean("isparise", !plan.isPraise());
										data.putInt("praisecount", plan.getPraiseCount());
										plan.setPraise(!plan.isPraise());
									}
									msg.setData(data);
									msg.what = 2;
									if (holder.plan == plan) {
										handler.sendMessage(msg);
									}
								}
							}
							catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				}

			}
		});

		// Opens the comment screen without the login check. The extras carry the stored token, the
		// plan id and messageid 1.
		holder.layout_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				userToken = usermanager.getUserToken();
				Intent intent = new Intent();
				intent.setClass(context, PlanMessageActivity.class);
				intent.putExtra("usertoken", userToken);
				intent.putExtra("planid", lists.get(position).getId());
				intent.putExtra("messageid", 1);
				context.startActivity(intent);
			}

		});

		// Opens the designer's home page, identified by the plan's user id.
		holder.designhead_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, SingleUserHomeActivity.class);
				intent.putExtra("userid", lists.get(position).getUser().getId());
				context.startActivity(intent);
			}
		});

		// 点击主图事件
		holder.main_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, PlanSingleActivity.class);
				Bundle data = new Bundle();
				// The cast assumes Plan is Serializable, since the whole plan object is passed to
				// the detail activity.
				data.putSerializable("plan", (Serializable) lists.get(position));
				intent.putExtras(data);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	// 判断是否具备本地的usertoken
	private boolean IsUserToken() {
		boolean isLogin = false;
		User user = new User();
		usermanager = new DBUserManager(context);
		user = usermanager.getUser();
		if (user == null) {
			Toast.makeText(context, "对不起，你还没有登录，请先登录", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent();
			intent.setClass(context, loginActivity.class);
			intent.putExtra("enterid", 2);
			context.startActivity(intent);
		}
		else {
			isLogin = true;
		}
		return isLogin;
	}

	// 获取本地的usertoken
	private String GetUserToken() {
		usermanager = new DBUserManager(context);
		User user = usermanager.getUser();
		if (user != null) {
			return user.getUserToken();
		}
		else {
			return "";
		}
	}
}
