/*
 * Shows one image per row, taking file names from a list and loading each through FinalBitmap from
 * a path built from the root directory, the folder name given to the constructor and that row's
 * name. Row views are reused through a holder kept in the view tag.
 */
package com.pridatra.arone_pockethouse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pridatra.arone_pockethouse.Const.Const;
import com.pridatra.arone_pockethouse.R;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

/**
 *
 * 家具 适配器
 *
 */

public class FurnitureListViewAdapter extends BaseAdapter {
	private Context context;
	private int[] image = { R.drawable.furniture_default_floor,
			R.drawable.furniture_default_floor,
			R.drawable.furniture_default_floor,
			R.drawable.furniture_default_floor,
			R.drawable.furniture_default_floor,
			R.drawable.furniture_default_floor,
			R.drawable.furniture_default_floor,
			R.drawable.furniture_default_floor, };
	private LayoutInflater inflater;
	private ArrayList<String> photonames;
	private String picurl;
	private FinalBitmap fb;

	/**
	 * The list is kept by reference, so count and names follow the caller's list. The FinalBitmap
	 * cache is cleared on every construction, so images from earlier cached loads are fetched
	 * again.
	 */
	public FurnitureListViewAdapter(Context context, ArrayList<String> photonames,String picurl) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.photonames = photonames;
		this.picurl=picurl;
		this.fb = FinalBitmap.create(context);
		fb.configLoadingImage(null); // 设置图片在下载期间显示的图片  
		this.fb.clearCache();
	
	}

	@Override
	public int getCount() {
		// Row count is the number of names, and getItem returns the name at that position.
		return this.photonames.size();
	}

	@Override
	public Object getItem(int position) {
		return this.photonames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		// Only a new row is inflated and searched for its ImageView; a recycled row gets its
		// holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.furnitureg_llistview_item, null);
			holder.furniture_gallery_img = (ImageView) convertView
					.findViewById(R.id.furniture_gallery_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Folder "floor" and name "a.png" give ROOT_DIR + "/floor/a.png". Each bind starts a new
		// display on the holder's ImageView, so a recycled row shows the image for its current
		// position.
		fb.display(holder.furniture_gallery_img,Const.ROOT_DIR+"/"+this.picurl+"/"+ this.photonames.get(position));
		return convertView;

	}

	private class ViewHolder {
		public ImageView furniture_gallery_img;
	}

}
