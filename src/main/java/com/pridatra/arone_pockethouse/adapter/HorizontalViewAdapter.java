/*
 * Draws a horizontal chain of TranspondPlan entries. Every entry except the last is an ordinary
 * cell with thumbnail, user name, identity badge and connecting line. The last entry is a tail
 * cell whose look depends on its identity value. For ordinary cells, the badge and line are chosen
 * from the cell's own identity and from the last entry's userID, identity and praise flag. Tapping
 * the tail cell opens the message screen for its plan; tapping any other cell opens the
 * single-plan screen for that entry's decorate ID. Images load through the shared ImageLoader
 * instance, which the constructor initialises.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.View.PersonalSpace.fragment.plan.details.Message.PlanMessageActivity;
import com.pridatra.arone_pockethouse.View.PersonalSpace.fragment.plan.details.PlanSingleActivity;
import com.pridatra.arone_pockethouse.View.loginActivity;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.entity.TranspondPlan;
import com.pridatra.arone_pockethouse.entity.User;
import com.pridatra.arone_pockethouse.utils.ACache;
import com.pridatra.arone_pockethouse.utils.JSONParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HorizontalViewAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private String userToken;
	/**
	 * The constructor replaces this empty list with the caller's list without copying it, so
	 * positions refer to the caller's data.
	 */
	private List<TranspondPlan> lists=new ArrayList<TranspondPlan>();
	private Context context;
	private DBUserManager usermanager;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	public static final String TAG="HorizontalViewAdapter";
	private ACache mCache;
	private JSONParser jsonparser;

	public HorizontalViewAdapter(Context context,List<TranspondPlan> lists) {
    		this.context=context;
    		this.lists=lists;
    		inflater = LayoutInflater.from(context);
    		usermanager =new DBUserManager(context);
    		jsonparser=new JSONParser();
    		imageLoader = ImageLoader.getInstance();
    		// ImageLoader is a singleton, so this init runs against the instance shared with the
    		// rest of the app.
    		imageLoader.init(ImageLoaderConfiguration.createDefault(context));  
    		mCache=ACache.get(context);
    	   // While a thumbnail loads, a stub drawable is shown. Loaded images are cached both in
    	   // memory and on disk.
    	   options = new DisplayImageOptions.Builder()	      		
				.cacheInMemory(true)
				.showStubImage(R.drawable.clear)
				.cacheOnDisc(true)
				.build();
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
		TranspondHolder holder;
		if (convertView == null) {
			convertView=inflater.inflate(R.layout.plan_item_horizontal_item, null);
			holder=new TranspondHolder();
			holder.identity=(ImageView) convertView.findViewById(R.id.plan_item_gridview_identity);
			holder.img=(ImageView) convertView.findViewById(R.id.plan_item_gridview_img);
			holder.line=(ImageView) convertView.findViewById(R.id.plan_item_gridview_line);
			holder.name=(TextView) convertView.findViewById(R.id.plan_item_gridview_name);
			holder.alter=(RelativeLayout) convertView.findViewById(R.id.plan_item_gridview_alter);
			holder.alter_num=(TextView) convertView.findViewById(R.id.plan_item_gridview_alter_num);
			holder.transpond_layout=(RelativeLayout) convertView.findViewById(R.id.plan_transpond_img);
			
			convertView.setTag(holder);
		}else{
			holder=(TranspondHolder) convertView.getTag();
		}
		
		// The last position is the tail cell. The ordinary branch sets all five views back to
		// visible or gone, because a recycled row may have been a tail cell with some of them
		// hidden.
		if (position!=lists.size()-1) {
    		// 8 is the value of View.GONE.
    		holder.alter.setVisibility(8);
    		holder.transpond_layout.setVisibility(View.VISIBLE);
    		holder.line.setVisibility(View.VISIBLE);
    		holder.identity.setVisibility(View.VISIBLE);
    		holder.name.setVisibility(View.VISIBLE);
    		// For an author cell, the line depends on the last entry. With userID 1, the line is
    		// hidden when the last identity is 0 and hollow otherwise. With userID 2, it is hollow
    		// when the last entry is praised and solid when not. Any other userID leaves the line
    		// image unchanged.
    		if (lists.get(position).getIdentity()==1) {
    			holder.identity.setImageResource(R.drawable.plan_author);
    			if (lists.get(lists.size()-1).getUserID()==1) {
    				if (lists.get(lists.size()-1).getIdentity()==0) {
    					holder.line.setVisibility(8);
					}else {
						holder.line.setImageResource(R.drawable.plan_linkfirst_hollow);
					}
				}else if (lists.get(lists.size()-1).getUserID()==2) {
					if (lists.get(lists.size()-1).isPraise()) {
						holder.line.setImageResource(R.drawable.plan_linkfirst_hollow);
					}else {
						holder.line.setImageResource(R.drawable.plan_linkfirst_solid);
					}
				}
			}else if (lists.get(position).getIdentity()==2) {
				if (lists.get(lists.size()-1).getIdentity()==0) {
					holder.line.setVisibility(8);
				}else {
					holder.line.setImageResource(R.drawable.plan_link);
				}
    			holder.identity.setImageResource(R.drawable.plan_other);
			}else {
				holder.identity.setVisibility(8);
				holder.line.setImageResource(R.drawable.plan_link);
			}
    		// The thumbnail and user name are filled in only for ordinary cells.
    		imageLoader.displayImage(lists.get(position).getThumb(), holder.img, options);
    		holder.name.setText(lists.get(position).getUserName());
		}else {
			// For the tail cell, identity 0 hides the tap area and the line. Any other value shows
			// the alter block with the identity as its count, so identity 3 displays "3" over the
			// alter image.
			if (lists.get(position).getIdentity()==0) {
				holder.transpond_layout.setVisibility(8);
				holder.line.setVisibility(8);
			}else {
				holder.alter.setVisibility(View.VISIBLE);
				holder.line.setVisibility(View.GONE);
				holder.identity.setVisibility(View.GONE);
				holder.name.setVisibility(View.GONE);
				holder.img.setImageResource(R.drawable.plan_alter);
				holder.alter_num.setText(""+lists.get(position).getIdentity());
			}
		}
		
		
		// A new listener is set on every bind, replacing the one from the row's previous position.
		// It captures the final position.
		holder.transpond_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The token is read from the database at tap time rather than at bind time.
				// Message id 2 is passed alongside the plan id.
				if (position==lists.size()-1) {
				userToken=usermanager.getUserToken();
					Log.i(TAG, lists.get(position).getDecorateID()+"");
					Intent messageIntent=new Intent();
					messageIntent.setClass(context, PlanMessageActivity.class);
					messageIntent.putExtra("usertoken", userToken);
					messageIntent.putExtra("planid", lists.get(position).getDecorateID());
					messageIntent.putExtra("messageid", 2);
					context.startActivity(messageIntent);
				}else {
					Intent planIntent=new Intent();
					planIntent.setClass(context, PlanSingleActivity.class);
					Bundle bundle=new Bundle();
					// The "plan" extra is null, so the plan screen receives only the plan id to
					// work from.
					bundle.putSerializable("plan", null);
					bundle.putInt("planid", lists.get(position).getDecorateID());
					planIntent.putExtras(bundle);
					context.startActivity(planIntent);
				}
			}
		});
		
		Log.i(TAG, lists.get(position).getDecorateID()+"");
		return convertView;
	}

	/**
	 * Returns true when a stored user exists. When there is none, it shows a login prompt toast,
	 * starts the login screen and returns false. It also replaces the usermanager field with a new
	 * instance.
	 */
	private boolean IsUserToken() {
		boolean flag=false;
		usermanager=new DBUserManager(context);
		User user=usermanager.getUser();
		if (user==null) {
			Toast.makeText(context, "对不起，你还没有登录，请先登录" , Toast.LENGTH_SHORT).show();
			Intent intent = new Intent();
			intent.setClass(context, loginActivity.class);
			context.startActivity(intent);
		}else{
			flag=true;
		}
		return flag;
	}

	/**
	 * Caches the row's views. One instance is stored in each inflated row's tag.
	 */
	public final class TranspondHolder implements Serializable{   
		public RelativeLayout transpond_layout;
		public ImageView img;
		public ImageView identity;
		public TextView name;
		public ImageView line;
		public RelativeLayout alter;
		public TextView alter_num;
	}   
}
