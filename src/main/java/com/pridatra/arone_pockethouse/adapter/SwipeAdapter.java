/*
 * Feeds a list view with Shop rows, each built from a left content area and a right panel whose
 * width the caller supplies. getView inflates a row or reuses a recycled one, keeps its views in a
 * CollectionShopHolder stored as the view tag, and fills the image, name, address, phone and
 * distance from the Shop at that position. A click on the right panel is passed to the listener
 * set through setOnRightItemClickListener, along with the row position. The list is held by
 * reference, so a caller that changes it must notify the adapter itself.
 */
package com.pridatra.arone_pockethouse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.entity.Shop;

import java.util.List;

public class SwipeAdapter extends BaseAdapter {

	private List<Shop> lists;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Width in pixels given to the right panel of every row; it is set once, in the constructor.
	 */
	private int mRightWidth = 0;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	/**
	 * 单击事件监听器
	 */
	private onRightItemClickListener mListener = null;

	public SwipeAdapter(List<Shop> lists, Context mContext, int rightWidth,
			ImageLoader imageLoader, DisplayImageOptions options) {
		this.lists = lists;
		this.context = mContext;
		inflater = LayoutInflater.from(mContext);
		mRightWidth = rightWidth;
		this.imageLoader = imageLoader;
		this.options = options;
	}

	public int getCount() {
		return lists.size();
	}

	public Object getItem(int position) {
		return lists.get(position);
	}

	/**
	 * The position doubles as the id, so ids shift whenever items are inserted or removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		CollectionShopHolder holder = null;
		// Only a new row pays for inflation and view lookups; a recycled convertView already
		// carries its holder in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.activity_homepage_mycollectshop_item, null);
			holder = new CollectionShopHolder();
			holder.item_left = (RelativeLayout) convertView
					.findViewById(R.id.item_left);
			holder.item_right = (RelativeLayout) convertView
					.findViewById(R.id.item_right);
			holder.img = (ImageView) convertView
					.findViewById(R.id.mycollectshop_item_img);
			holder.name = (TextView) convertView
					.findViewById(R.id.mycollectshop_item_name);
			holder.address = (TextView) convertView
					.findViewById(R.id.mycollectshop_item_address);
			holder.tel = (TextView) convertView
					.findViewById(R.id.mycollectshop_item_tel);
			holder.distance = (TextView) convertView
					.findViewById(R.id.mycollectshop_item_distance);
			holder.item_right_txt = (TextView) convertView
					.findViewById(R.id.item_right_txt);
			convertView.setTag(holder);
		} else {
			holder = (CollectionShopHolder) convertView.getTag();
		}

		// Every bind hands this ImageView the current shop's thumbnail URL, so a recycled row is
		// switched to the image of its new shop.
		imageLoader.displayImage(lists.get(position).getSpThumb(), holder.img,
				options);
		holder.name.setText(lists.get(position).getName());
		holder.address.setText(context.getResources().getString(R.string.address)
				+ " " + lists.get(position).getAddress());
		holder.tel.setText(context.getResources().getString(R.string.tel)
				+ lists.get(position).getSpPhone());

		// Distances of 1000 and above are divided by 1000 and given a km suffix, and lower ones
		// are shown as they are with an m suffix; 999 therefore reads in metres and 1000 is the
		// first value shown in km.
		if (lists.get(position).getDistance() >= 1000) {
			holder.distance.setText(lists.get(position).getDistance() / 1000
					+ "km");
		} else {
			holder.distance.setText(lists.get(position).getDistance() + "m");
		}

		// The params are set on every bind, recycled or not, so the left part always fills the row
		// and the right part always takes mRightWidth.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		holder.item_left.setLayoutParams(lp1);

		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mRightWidth,
				LinearLayout.LayoutParams.MATCH_PARENT);
		holder.item_right.setLayoutParams(lp2);

		// A new listener is attached on each bind because it captures position; keeping the old
		// listener on a recycled row would report the previous row's position.
		holder.item_right.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (mListener != null) {
					mListener.onRightItemClick(v, position);
				}
			}
		});

		return convertView;
	}

	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		mListener = listener;
	}

	public interface onRightItemClickListener {
		void onRightItemClick(View v, int position);
	}

	/**
	 * Static, so it holds no reference to the adapter; one instance exists per inflated row.
	 */
	static class CollectionShopHolder {

		public RelativeLayout item_left;
		public RelativeLayout item_right;
		public ImageView img;
		public TextView name, address, tel, distance, item_right_txt;
	}

}
