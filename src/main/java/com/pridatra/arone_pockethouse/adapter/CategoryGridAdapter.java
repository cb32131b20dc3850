/*
 * Binds a list of GoodsChild entries to grid cells. Each cell is a TextView showing the child's
 * name. A cell's colors depend on two things: the entry's stock and the shared static flag array,
 * read at the cell's position. A cell with zero stock is always drawn grayed out, whatever flag
 * holds. Otherwise flag chooses between the normal look and the highlighted orange look.
 */
package com.pridatra.arone_pockethouse.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.entity.GoodsChild;

import java.util.List;

public class CategoryGridAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<GoodsChild> childlist;
	/**
	 * Shared by every instance and never assigned in this class, so it is set from outside. It
	 * must be non-null and hold at least getCount() entries before any cell with stock is drawn,
	 * because getView indexes it by position. A nonzero entry marks that position as highlighted.
	 */
	public static int [] flag;

	public CategoryGridAdapter(Context context,List<GoodsChild> childlist){
        this.childlist=childlist;
		this.context = context;
		// The cast requires the context to be an Activity; any other Context type fails here with
		// ClassCastException.
		inflater = ((Activity)context) .getLayoutInflater();
	}
	@Override
	public int getCount() {
		return childlist.size();
	}
	@Override
	public Object getItem(int position) {
		return childlist.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.category_gridview, null);
			holder.cate_button = (TextView) convertView
					.findViewById(R.id.cate_grid_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Text and both colors are set on every call, whichever branch runs, so a recycled cell
		// never keeps the colors of the position it showed before.
		holder.cate_button.setText(childlist.get(position).getGoodsChildName());
		//设置属性按钮
		if(childlist.get(position).getGoodsChildStock()==0){
			holder.cate_button.setTextColor(context.getResources().getColor(R.color.gray_pressed));
			holder.cate_button.setBackgroundColor(context.getResources().getColor(R.color.gray));
		}else{
			if(flag[position]==0){
				holder.cate_button.setTextColor(context.getResources().getColor(R.color.black));
				holder.cate_button.setBackgroundColor(context.getResources().getColor(R.color.gray));
			}else{
				holder.cate_button.setTextColor(context.getResources().getColor(R.color.white));
				holder.cate_button.setBackgroundColor(context.getResources().getColor(R.color.orange));
			}
		}
		return convertView;
}
}
