/*
 * Shows a feed of Plan entries, each row carrying the author's avatar and name, a main image, and
 * praise, collect and comment icons with their counts. The constructor prepares two image option
 * sets, the shared image loader, a user database manager and a main-image height derived from the
 * application's width value. getView then inflates a row or reuses a recycled one, keeps its views
 * in a ViewHolder_SingleUser tag, and binds the plan at that position. Tapping the author header
 * opens the author's home screen with the user id, and tapping the main image opens the plan
 * screen with the plan id.
 */
package com.pridatra.arone_pockethouse.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.pridatra.arone_pockethouse.View.PersonalSpace.fragment.plan.details.PlanSingleActivity;
import com.pridatra.arone_pockethouse.View.PersonalSpace.fragment.plan.details.SingleUserHomeActivity;
import com.pridatra.arone_pockethouse.View.loginActivity;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.entity.Plan;
import com.pridatra.arone_pockethouse.entity.User;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserHomePlanAdapter extends BaseAdapter{
	public static final String TAG="UserHomePlanAdapter";
	/**
	 * The empty list set here is replaced in the constructor by the caller's list, held by
	 * reference; a null argument therefore makes getCount throw.
	 */
	private List<Plan> lists = new ArrayList<Plan>();
	private Context context;
	private LayoutInflater mInflater;
	// 图片加载器
	private ImageLoader imageLoader;
	// 图片加载器设置对象
	private DisplayImageOptions options1;
	private DisplayImageOptions options2;
	private String usertoken;
	private DBUserManager usermanager;
	private ApplicationConst applicationConst;
	private int height;
	public UserHomePlanAdapter(Context context, List<Plan> lists) {
		this.context = context;
		this.lists = lists;
		mInflater = LayoutInflater.from(context);
		// Avatar options: cached in memory and on disc, showing the default head drawable until
		// the image arrives. options2 below differs only in its stub, which is a clear drawable
		// for the main image.
		options1 = new DisplayImageOptions.Builder().cacheInMemory(true)
				.showStubImage(R.drawable.homepage_head_default)
				.cacheOnDisc(true).build();

		options2 = new DisplayImageOptions.Builder().cacheInMemory(true)
				.showStubImage(R.drawable.clear)
				.cacheOnDisc(true).build();
		// The token is read once here; IsUserToken can refresh this field later.
		usertoken = getUserToken();
		imageLoader = ImageLoader.getInstance();
		// ImageLoader is a process-wide singleton, and it is initialised here with the library's
		// default configuration built from this context.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		usermanager = new DBUserManager(context);
		// This cast requires the app's Application class to be ApplicationConst; with any other
		// class, construction fails with a ClassCastException.
		applicationConst=(ApplicationConst) context.getApplicationContext();
		// The height is 3/8 of the application width minus 10, in integer arithmetic. For example,
		// a width of 1080 gives 1070*3/8 = 401, since 401.25 is truncated.
		height=(applicationConst.getWidth()-10)*3/8;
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
		ViewHolder_SingleUser holder;
		if (convertView == null) {
			holder = new ViewHolder_SingleUser();
			convertView = mInflater.inflate(R.layout.singleuserlayout_item, null);
			// 头像的展示
			holder.icon=(ImageView)convertView.findViewById(R.id.singleuser_icon);
			holder.name=(TextView)convertView.findViewById(R.id.singleuser_name);
			holder.mainlayout=(FrameLayout)convertView.findViewById(R.id.singleuser_mainimg_layout);
			// A width of 0 would give -30/8 = -3, so non-positive heights are skipped and the
			// layout keeps its own size. Because height never changes after construction, it is
			// applied only when a row is first inflated.
			if(height>0){
				LinearLayout.LayoutParams objLinearParams;
				objLinearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
				holder.mainlayout.setLayoutParams(objLinearParams);
			}
			holder.MainImg=(ImageView)convertView.findViewById(R.id.singleuser_mainimg);
			holder.Zan_img=(ImageView)convertView.findViewById(R.id.singleuser_zan_img);
			holder.Zan_text=(TextView)convertView.findViewById(R.id.singleuser_zan_text);
			holder.Zan_layout=(LinearLayout)convertView.findViewById(R.id.singleuser_zan_layout);
			holder.Comment_img=(ImageView)convertView.findViewById(R.id.singleuser_comment_img);
			holder.Comment_text=(TextView)convertView.findViewById(R.id.singleuser_comment_text);
			holder.Comment_layout=(LinearLayout)convertView.findViewById(R.id.singleuser_comment_layout);
			holder.Collect_img=(ImageView)convertView.findViewById(R.id.singleuser_collect_img);
			holder.Collect_text=(TextView)convertView.findViewById(R.id.singleuser_collect_text);
			holder.Collect_layout=(LinearLayout)convertView.findViewById(R.id.singleuser_collect_layout);
			holder.headLayout=(RelativeLayout)convertView.findViewById(R.id.singleuser_head_layout);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder_SingleUser) convertView.getTag();
		}
		// Both images are requested on every bind, so a recycled row switches to this plan's
		// avatar and thumbnail.
		imageLoader.displayImage(lists.get(position).getUser().getIcon(),
				holder.icon, options1);
		imageLoader.displayImage(lists.get(position).getThumb(),
				holder.MainImg, options2);
		holder.name.setText(lists.get(position).getUser().getName());
		// The icons are chosen from the plan's praise and collect flags, and all of them are set
		// again on each bind so a recycled row never keeps the previous plan's state.
		holder.Zan_img.setImageResource(lists.get(position).isPraise()?R.drawable.plan_zaned:R.drawable.plan_zan);
		holder.Zan_text.setText(lists.get(position).getPraiseCount()+"");
		holder.Collect_img.setImageResource(lists.get(position).isCollect()?R.drawable.plan_collected:R.drawable.plan_collect);
		holder.Collect_text.setText(lists.get(position).getCollectionCount()+ "");
		holder.Comment_text.setText(lists.get(position).getCommentCount()+"");
		Log.i(TAG, "lists.get(position).getCommentCount()="+lists.get(position).getCommentCount());
		// The listeners are rebuilt on each bind because they capture position.
		// lists.get(position) runs at click time, so if the list changes between bind and click,
		// the click can reach a different plan or fail.
		holder.headLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(context, SingleUserHomeActivity.class);
				i.putExtra("userid", lists.get(position).getUser().getId());
				// The activity is started from the adapter's context, so that context is expected
				// to be an Activity.
				context.startActivity(i);
			}
		});
		holder.MainImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(context, PlanSingleActivity.class);
				Bundle bundle=new Bundle();
				// Only planid carries a value; the "plan" entry is put in explicitly as null.
				bundle.putSerializable("plan", null);
				bundle.putInt("planid", lists.get(position).getId());
				i.putExtras(bundle);
				context.startActivity(i);
			}
		});
		return convertView;
	}
	/**
	 * Creates a fresh DBUserManager. With no stored user, it shows a toast asking the user to log
	 * in, opens loginActivity and returns false. With a user, it refreshes usertoken from the
	 * database and returns true.
	 */
	private boolean IsUserToken() {
		boolean result = false;
		usermanager = new DBUserManager(context);
		User user = usermanager.getUser();
		if (user == null) {
			Toast.makeText(context,
					"对不起，你还没有登录，请先登录", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent();
			intent.setClass(context, loginActivity.class);
			context.startActivity(intent);
		} else {
			usertoken = usermanager.getUserToken();
			result = true;
		}

		return result;
	}
	/**
	 * 获取用户token
	 * 
	 * @return
	 */
	private String getUserToken() {
		// As a side effect, this replaces the usermanager field with a new instance; the token
		// returned is whatever DBUserManager currently stores.
		usermanager = new DBUserManager(context);
		String usertoken = usermanager.getUserToken();
		return usertoken;
	}
	/**
	 * A non-static inner class, so each holder keeps a reference to its adapter; one instance is
	 * stored per inflated row as that row's tag.
	 */
	public class ViewHolder_SingleUser implements Serializable{
		public ImageView icon;
		public TextView name;
		public ImageView MainImg;
		public ImageView Zan_img;
		public TextView Zan_text;
		public ImageView Collect_img;
		public TextView Collect_text;
		public ImageView Comment_img;
		public TextView Comment_text;
		private RelativeLayout headLayout;
		private FrameLayout mainlayout;
		private LinearLayout Zan_layout, Comment_layout, Collect_layout;
		
	}

}
