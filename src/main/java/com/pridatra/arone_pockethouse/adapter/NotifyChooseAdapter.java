/*
 * Shows ZanUser rows with a shortened name, a circular icon and a selection mark. Which rows are
 * marked is read from the static isClick array, which getView reads but never sets. As rows
 * render, getView updates the static list_name: it drops the names of rendered unmarked rows and
 * keeps each rendered marked name once. Because both fields are static, constructing another
 * adapter replaces them for every instance.
 */
package com.pridatra.arone_pockethouse.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.entity.ZanUser;
import com.pridatra.arone_pockethouse.widgets.CircularImage;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class NotifyChooseAdapter extends BaseAdapter {
	public static ArrayList<String> list_name;
	/**是否点击过boolean数组*/
	public static boolean[] isClick;
	public static ImageLoader imageLoader;
	
	
	private LayoutInflater inflater;
	private FinalBitmap fb;
	private List<ZanUser> list;
	private ViewHolder holder;
	private String name;
	

	public NotifyChooseAdapter(Context context, List<ZanUser> userlist) {
		inflater = ((Activity) context).getLayoutInflater();
		fb = FinalBitmap.create(context);
		fb.configLoadingImage(null);
		fb.clearCache();
		this.list = userlist;
		
		imageLoader = ImageLoader.getInstance();
		// init runs only if the singleton has not already been set up.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		}
	
		list_name = new ArrayList<String>();
		// isClick is sized from the list at construction, so a row added to the list later has no
		// flag.
		isClick = new boolean[userlist.size()];//初始化，都是未点击
		for(int i=0;i<userlist.size();i++){
			isClick[i]=false;
		}
	}
	
	/**
	 * Clears the flag of every current row. The marks on screen change only when rows render
	 * again, and isClick must be at least as long as list.
	 */
	public void setclick(){
		for(int i=0;i<list.size();i++){
			isClick[i]=false;
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		Object object = new Object();
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.notify_item, null);
			holder.nametv = (TextView) convertView.findViewById(R.id.notify_item_name);
			holder.notifychoose = (ImageView)convertView.findViewById(R.id.notify_item_click);
			holder.icon = (CircularImage)convertView.findViewById(R.id.notify_item_icon);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Log.i("aaaaaaaaaa", "333333333");
		// Any exception while binding, such as a null name, is swallowed, and the row is returned
		// as it stands.
		try {
			name = list.get(position).getName();
			
			// Names over six characters are cut, so "abcdefgh" becomes "abcdef...".
			if (name.length() > 6) {
				holder.nametv.setText(name.substring(0, 6) + "...");
			}else{
				holder.nametv.setText(name);
			}
			
			if (NotifyChooseAdapter.isClick[position] == false){//没有被点击过
				holder.notifychoose.setBackgroundResource(R.drawable.attention_user_unselect);
				// An unmarked row's name is taken out of list_name wherever the scan finds it.
				for (int i =0; i <list_name.size(); i++) {
					if (name.equals(list_name.get(i))) {
						list_name.remove(i);
					}
				}
			}else{//点击过
				holder.notifychoose.setBackgroundResource(R.drawable.attention_user_selected);
				for (int i =0; i <list_name.size(); i++) {
					if (name.equals(list_name.get(i))) {
						list_name.remove(i);
					}
				}
				// Removing the name before adding it keeps a marked name from being listed twice
				// when its row renders again.
				list_name.add(name);
			}

			// The icon is loaded without display options, so the loader's defaults apply.
			imageLoader.displayImage(list.get(position).getIcon(), holder.icon);
		} catch (Exception e) {
		}

		return convertView;
	}

}
