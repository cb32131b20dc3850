/*
 * Lists coupons. Each row's coupon type selects a shop or mall label and background. The
 * adapter-wide type chooses white text, or grey text on a faded background. Each row shows the
 * coupon value, the shop or mall name, a "满…减…" condition line and the valid date range.
 */
package com.pridatra.arone_pockethouse.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.entity.MyCouponChild;

import java.util.List;

public class MyCouponListAdapter extends BaseAdapter{
	private List<MyCouponChild> childlist;
	private Context context;
	private LayoutInflater inflater;
	private int type;
	public static int[] flag;

	/**
	 * context must be an Activity, because its layout inflater is taken through a cast.
	 */
	public MyCouponListAdapter(Context context, List<MyCouponChild> childlist,int type) {
		this.childlist=childlist;
		this.context=context;
		this.type=type;
		inflater=((Activity)context).getLayoutInflater();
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
	public View getView(final int position, View view, ViewGroup parent) {
		final ViewHolder holder;
		if (view==null) {
			holder=new ViewHolder();
			view=inflater.inflate(R.layout.coupon_listview_item, null);
			holder.tv_coupon=(TextView) view.findViewById(R.id.tv_coupon);
			holder.tv_money1=(TextView) view.findViewById(R.id.tv_money1);
			holder.tv_money2=(TextView) view.findViewById(R.id.tv_money2);
			holder.tv_coupon_shopname=(TextView) view.findViewById(R.id.tv_coupon_shopname);
			holder.tv_coupon_preferential=(TextView) view.findViewById(R.id.tv_coupon_preferential);
			holder.tv_coupon_data=(TextView) view.findViewById(R.id.tv_coupon_data);
			holder.img_coupon_received=(ImageView) view.findViewById(R.id.img_coupon_received);
			holder.rl_coupon_bg=(RelativeLayout) view.findViewById(R.id.rl_coupon_bg);
			view.setTag(holder);
		}else{
			holder=(ViewHolder) view.getTag();
		}
		// Coupon type 1 is labelled "店铺" with background 01; any other type is labelled "商场" with
		// background 02.
		if(childlist.get(position).getCouponType()==1){
			holder.tv_coupon.setText("店铺");
			holder.rl_coupon_bg.setBackgroundResource(R.drawable.quan_bg_01);
		}else{
			holder.tv_coupon.setText("商场");
			holder.rl_coupon_bg.setBackgroundResource(R.drawable.quan_bg_02);
		}
		// type applies to every row. Any value other than 1 greys the text and overwrites the
		// background just chosen with quan_bg_04, so this block must stay after the coupon-type
		// block.
		if (type==1) {
			holder.tv_coupon.setTextColor(Color.WHITE);
			holder.tv_money1.setTextColor(Color.WHITE);
			holder.tv_money2.setTextColor(Color.WHITE);
			holder.tv_coupon_shopname.setTextColor(Color.WHITE);
			holder.tv_coupon_preferential.setTextColor(Color.WHITE);
			holder.tv_coupon_data.setTextColor(Color.WHITE);
			// The received stamp is hidden in both branches.
			holder.img_coupon_received.setVisibility(View.GONE);
		}else {
			holder.tv_coupon.setTextColor(0xffaaaaaa);
			holder.tv_money1.setTextColor(0xffaaaaaa);
			holder.tv_money2.setTextColor(0xffaaaaaa);
			holder.tv_coupon_shopname.setTextColor(0xffcecece);
			holder.tv_coupon_preferential.setTextColor(0xffcecece);
			holder.tv_coupon_data.setTextColor(0xffcecece);
			holder.img_coupon_received.setVisibility(View.GONE);
			holder.rl_coupon_bg.setBackgroundResource(R.drawable.quan_bg_04);
		}
		
		holder.tv_money2.setText(childlist.get(position).getCouponValue());
		holder.tv_coupon_shopname.setText(childlist.get(position).getShopOrMallName());
		// A condition of 100 and a value of 20 give "满100减20".
		holder.tv_coupon_preferential.setText("满"+childlist.get(position).getCouponCondition()+"减"+childlist.get(position).getCouponValue());
		// Dates are written only when both are present; otherwise the text view is cleared.
		if(childlist.get(position).getBeginDate()!=null&&childlist.get(position).getEndDate()!=null){
		// Only the part before the first space is kept, and dashes become dots, so a
		// year-month-day value followed by a time shows as year.month.day. Begin and end are
		// joined with "-".
		String startData=childlist.get(position).getBeginDate().split(" ")[0].replace("-", ".");
		String endData=childlist.get(position).getEndDate().split(" ")[0].replace("-", ".");
		holder.tv_coupon_data.setText(startData+"-"+endData);
		}else{
			holder.tv_coupon_data.setText("");
		}

		return view;
	}
}
