/*
 * Binds a list of Plan entries to rows of the plan_item layout, filling in the thumbnail, the
 * author's icon, name and relative time, and the collect, praise and comment counts. Collect and
 * praise taps first check for a stored user; without one they show a toast and open the login
 * screen. With a user, they call the server on a new thread, and on success post back to the
 * supplied handler's thread. There they flip the local flag and count and send a Message (what 3
 * for collect, 2 for praise) carrying the new state and position. Comment taps open the plan's
 * message screen and icon taps open the author's home page.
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

public class PlanAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * The constructor replaces this empty list with the caller's list reference, so the adapter
	 * and its owner see the same list and each other's changes.
	 */
	private List<Plan> lists = new ArrayList<Plan>();
	public static final String TAG = "RecommendAdapter";
	private Context context;
	private BaseFuctions function;
	/**
	 * Read once in the constructor, then overwritten from usermanager on every collect, praise or
	 * comment tap, including from worker threads.
	 */
	private String userToken;
	/**
	 * Set by GetUserToken in the constructor and replaced by IsUserToken on every collect or
	 * praise tap, so it is non-null before any click handler reads it.
	 */
	private DBUserManager usermanager;// 自建数据库
	private PlanFunctions planfunction;
	private JSONParser jsonparser;
	private ACache mCache;
	/**
	 * Row image height taken from the application object; a value of zero or less leaves the
	 * layout's own height in place.
	 */
	private int mainImgheight;
	private ImageLoader imageLoader;
	private DisplayImageOptions options1;
	private DisplayImageOptions options2;
	private UserFunctions userfunction;
	private ApplicationConst applicationConst;
	/**
	 * Runnables and messages from the collect and praise handlers run on this handler's looper,
	 * and the handler's owner must understand what codes 2 and 3.
	 */
	private Handler handler;

	/**
	 * The cast to ApplicationConst means the context's application object must be that class, or
	 * construction throws ClassCastException.
	 */
	public PlanAdapter(Context context, List<Plan> lists, Handler handler) {
		super();
		this.handler = handler;
		this.context = context;
		this.lists = lists;
		mInflater = LayoutInflater.from(context);
		Log.d("Contex", context.toString());
		function = new BaseFuctions(context);
		userToken = GetUserToken();
		planfunction = new PlanFunctions();
		jsonparser = new JSONParser();
		mCache = ACache.get(context);
		imageLoader = ImageLoader.getInstance();
		// The shared ImageLoader singleton is initialised with a default configuration each time
		// an adapter is built.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		// options1 is for avatars and shows the default head drawable while loading; options2 is
		// for thumbnails and shows a clear drawable; both cache in memory and on disk.
		options1 = new DisplayImageOptions.Builder().cacheInMemory(true)
				.showStubImage(R.drawable.homepage_head_default)
				.cacheInMemory(true).cacheOnDisc(true).build();
		options2 = new DisplayImageOptions.Builder().cacheInMemory(true)
				.showStubImage(R.drawable.clear).cacheOnDisc(true)
				.cacheInMemory(true).build();
		applicationConst = (ApplicationConst) context.getApplicationContext();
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
		// The id is just the position, so it does not stay with a plan if the list is reordered or
		// shrinks.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PlanViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.plan_item, null);
			viewHolder = new PlanViewHolder();
			viewHolder.layout_collect = (LinearLayout) convertView
					.findViewById(R.id.plan_item_collect_layout);
			viewHolder.layout_zan = (LinearLayout) convertView
					.findViewById(R.id.plan_item_zan_layout);
			viewHolder.layout_comment = (LinearLayout) convertView
					.findViewById(R.id.plan_item_comment_layout);
			viewHolder.icon = (CircleImageView) convertView
					.findViewById(R.id.plan_icon);
			viewHolder.mainimg_layout = (FrameLayout) convertView
					.findViewById(R.id.plan_mainimg_layout);
			Log.i(TAG, "mainImgheight=" + mainImgheight);
			// The replacement params fill the parent's width with a fixed height, and they are
			// LinearLayout params.
			if (mainImgheight > 0) {
				viewHolder.mainimg_layout.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, mainImgheight));
			}
			viewHolder.main_img = (ImageView) convertView
					.findViewById(R.id.plan_mainimg);
			viewHolder.designername = (TextView) convertView
					.findViewById(R.id.plan_designername);
			viewHolder.collect_img = (ImageView) convertView
					.findViewById(R.id.plan_item_collect);
			viewHolder.collect_count = (TextView) convertView
					.findViewById(R.id.plan_item_collect_count);
			viewHolder.zan_img = (ImageView) convertView
					.findViewById(R.id.plan_item_zan);
			viewHolder.zan_count = (TextView) convertView
					.findViewById(R.id.plan_item_zan_count);
			viewHolder.comment_img = (ImageView) convertView
					.findViewById(R.id.plan_item_comment_img);
			viewHolder.comment_count = (TextView) convertView
					.findViewById(R.id.plan_item_comment_count);
			viewHolder.designertime = (TextView) convertView
					.findViewById(R.id.plan_designetime);
			viewHolder.content = (LinearLayout) convertView
					.findViewById(R.id.plan_item_content);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (PlanViewHolder) convertView.getTag();
		}
		// The content panel is hidden for every row each time it is bound.
		viewHolder.content.setVisibility(View.GONE);
		// 加载mainimg
		imageLoader.displayImage(lists.get(position).getThumb(),
				viewHolder.main_img, options2);
		// 加载icon
		imageLoader.displayImage(lists.get(position).getUser().getIcon(),
				viewHolder.icon, options1);
		Log.i(TAG, "icon=" + lists.get(position).getUser().getIcon());
		viewHolder.designername.setText(lists.get(position).getUser().getName());
		String time = function.GetTime(lists.get(position).getCreateDate());
		viewHolder.designertime.setText(time);
		viewHolder.collect_img
				.setImageResource(lists.get(position).isCollect() ? R.drawable.plan_collected
						: R.drawable.plan_collect);
		viewHolder.zan_img
				.setImageResource(lists.get(position).isPraise() ? R.drawable.plan_zaned
						: R.drawable.plan_zan);
		// 显示收藏数量
		if (lists.get(position).getCollectionCount() < 10000) {
			viewHolder.collect_count
					.setText(new StringBuilder(String.valueOf(lists.get(
							position).getCollectionCount())).toString());
		} else {
			viewHolder.collect_count
					.setText(new StringBuilder(String.valueOf(
							lists.get(position).getCollectionCount() / 10000))
							.append("万").toString());
		}
		// 显示点赞数量
		if (lists.get(position).getPraiseCount() < 10000) {
			viewHolder.zan_count
					.setText(new StringBuilder(String.valueOf(lists.get(
							position).getPraiseCount())).toString());
		} else {
			viewHolder.zan_count.setText(new StringBuilder(String.valueOf(lists
					.get(position).getPraiseCount() / 10000)).append("万")
					.toString());
		}
		// 显示评论数量
		if (lists.get(position).getCommentCount() < 10000) {
			viewHolder.comment_count
					.setText(new StringBuilder(String.valueOf(lists.get(
							position).getCommentCount())).toString());
		} else {
			viewHolder.comment_count.setText(new StringBuilder(String
					.valueOf(lists.get(position).getCommentCount() / 10000))
					.append("万").toString());
		}
		// 设置监听器
		viewHolder.layout_collect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The login check runs on the UI thread, which its toast and startActivity need;
				// when it fails, no request is sent.
				if (IsUserToken()) {
					// The server call runs on a new thread, and its result is handed back through
					// handler.
					new Thread(new Runnable() {
						public void run() {

							try {
								userToken = usermanager.getUserToken();
								Log.i(TAG, new StringBuilder(String
										.valueOf(lists.get(position).getId()))
										.toString());
								JSONObject object = planfunction
										.Plan_userCollection(userToken,
												lists.get(position).getId());
								Log.i(TAG, "收藏object=" + object);
								// success starts at 0, so a missing or non-integer "success" field
								// counts as failure; a null response throws, and the outer catch
								// swallows that.
								int success=0;
								try {
									success = object
											.getInt("success");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if (success==1) {// 成功,将数据刷新
									// The list change and the message are posted to the handler's
									// thread, so the worker never touches the shared list or the
									// views directly.
									handler.post(new Runnable() { public void run() {
									// The row may be gone by now (a collection or praise list drops it on undo).
									if (position >= lists.size()) return;
									// The count is adjusted from the old flag: an uncollected plan
									// with 5 collections becomes 6, a collected one with 5 becomes
									// 4.
									lists.get(position)
											.setCollectionCount(
													lists.get(position)
															.isCollect() ? lists
															.get(position)
															.getCollectionCount() - 1
															: lists.get(
																	position)
																	.getCollectionCount() + 1);
									Message msg = new Message();
									Bundle bundle = new Bundle();
									bundle.putSerializable("viewholder",
											viewHolder);
									// Both the bundle values and the count change read the old
									// flag, so setCollect at 249 must stay after them or the
									// stored state and count would move the wrong way.
									bundle.putBoolean("iscollect",!lists
											.get(position).isCollect());
									bundle.putInt("collectcount",
											lists.get(position)
													.getCollectionCount());
									// The receiver can use the position to find the changed row;
									// it reads the keys "iscollect", "collectcount", "position"
									// and "viewholder" exactly as spelled here.
									bundle.putInt("position", position);
									lists.get(position).setCollect(!lists.get(position).isCollect());
									msg.setData(bundle);
									msg.what = 3;
									handler.sendMessage(msg);
									}});
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
			}

		});
		viewHolder.layout_zan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (IsUserToken()) {
					new Thread(new Runnable() {
						public void run() {
							try {
								// The praise flow mirrors the collect flow: Plan_userPraise is
								// called and the response is read the same way.
								userToken = usermanager.getUserToken();
								Log.i(TAG, new StringBuilder(String
										.valueOf(lists.get(position).getId()))
										.toString());
								JSONObject object = planfunction
										.Plan_userPraise(userToken, lists.get(
												position).getId());
								Log.i(TAG, "点赞object=" + object);
								int success=0;
								try {
									success = object
											.getInt("success");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
								if (success==1) {// 成功,将数据刷新
									handler.post(new Runnable() { public void run() {
									// The row may be gone by now (a collection or praise list drops it on undo).
									if (position >= lists.size()) return;
									// The praise count moves by one against the old praise flag,
									// as with the collect count above.
									lists.get(position)
											.setPraiseCount(
													lists.get(position)
															.isPraise() ? lists
															.get(position)
															.getPraiseCount() - 1
															: lists.get(
																	position)
																	.getPraiseCount() + 1);
									Message msg = new Message();
									Bundle bundle = new Bundle();
									bundle.putSerializable("viewholder",
											viewHolder);
									// The key is spelled "isparise", and the handler's receiver
									// must use the same spelling; setPraise at 311 flips the flag
									// only after these values are read.
									bundle.putBoolean("isparise",!lists
											.get(position).isPraise());
									bundle.putInt("praisecount",
											lists.get(position)
													.getPraiseCount());
									bundle.putInt("position", position);
									lists.get(position).setPraise(!lists.get(position).isPraise());
									msg.setData(bundle);
									// what 2 marks a praise update, as opposed to 3 for collect.
									msg.what = 2;
									handler.sendMessage(msg);
									}});
								}
							} catch (Exception e) {

								e.printStackTrace();
							}
						}

					}).start();
				}

			}
		});
		viewHolder.layout_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The comment tap does no login check; it passes whatever token the database
				// currently returns, together with the plan id and a fixed messageid of 1.
				userToken = usermanager.getUserToken();
				Intent intent1 = new Intent();
				intent1.setClass(context, PlanMessageActivity.class);
				intent1.putExtra("usertoken", userToken);
				intent1.putExtra("planid", lists.get(position).getId());
				intent1.putExtra("messageid", 1);
				context.startActivity(intent1);
			}
		});
		viewHolder.icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent2 = new Intent();
				intent2.setClass(context, SingleUserHomeActivity.class);
				// The icon tap opens the author's home page using the author's user id, with no
				// login check.
				intent2.putExtra("userid", lists.get(position).getUser().getId());
				context.startActivity(intent2);
			}
		});
		return convertView;
	}

	/**
	 * Implements Serializable so it can be placed in the message Bundle with putSerializable; as a
	 * non-static inner class it also holds a reference to the adapter.
	 */
	public final class PlanViewHolder implements Serializable {

		public LinearLayout layout_collect, layout_zan, layout_comment,
				content;
		public CircleImageView icon;
		public FrameLayout mainimg_layout;
		public ImageView main_img, collect_img, zan_img,
				comment_img;
		public TextView designername;
		public TextView collect_count, zan_count, comment_count;
		private TextView designertime;
		public HorizontalListView horizontalview;
	}

	/**
	 * Builds a new DBUserManager on every call and stores it in usermanager, so the following
	 * getUserToken reads from this fresh instance; with no user it also opens the login screen
	 * with enterid 2.
	 */
	private boolean IsUserToken() {

		boolean Istoken = false;
		usermanager = new DBUserManager(context);
		User user = usermanager.getUser();
		if (user == null) {
			Toast.makeText(context, "对不起，你还没有登录，请先登录", Toast.LENGTH_SHORT)
					.show();
			// 跳转到登录界面
			Intent intent = new Intent();
			intent.setClass(context, loginActivity.class);
			intent.putExtra("enterid", 2);
			context.startActivity(intent);
		} else {
			Istoken = true;
		}
		return Istoken;
	}

	/**
	 * Returns an empty string when no user is stored, otherwise that user's token.
	 */
	private String GetUserToken() {
		usermanager = new DBUserManager(context);
		User user = usermanager.getUser();
		if (user == null) {
			return "";
		} else {
			return user.getUserToken();
		}
	}
}
