/*
 * Renders coupon rows whose look depends on two fields. The coupon type picks the label and the
 * usable background: 1 gives the shop style, and any other value gives the mall style. The
 * usingState field picks the rest: 0 gives the normal background and text colors, while any other
 * value gives the shared quan_bg_04 background, muted colors and the received badge. Each row also
 * shows the value, the shop or mall name, a "满X减Y" summary and a date range cut from the begin and
 * end strings. Views are looked up once per inflated row and kept in a holder stored as the row's
 * tag.
 */
package com.pridatra.arone_pockethouse.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.entity.CouponChild;

import java.util.List;

public class CouponListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<CouponChild> childlist;
	public static int [] flag;

	public CouponListAdapter(Context context,List<CouponChild> childlist){
        this.childlist=childlist;
		this.context = context;
		// Requires an Activity context; any other Context type fails the cast with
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
					R.layout.coupon_listview_item, null);
			holder.tv_coupon = (TextView) convertView
					.findViewById(R.id.tv_coupon);
			holder.tv_money1 = (TextView) convertView
					.findViewById(R.id.tv_money1);
			holder.tv_money2 = (TextView) convertView
					.findViewById(R.id.tv_money2);
			holder.tv_coupon_shopname = (TextView) convertView
					.findViewById(R.id.tv_coupon_shopname);
			holder.tv_coupon_preferential = (TextView) convertView
					.findViewById(R.id.tv_coupon_preferential);
			holder.tv_coupon_data = (TextView) convertView
					.findViewById(R.id.tv_coupon_data);
			holder.img_coupon_received = (ImageView) convertView
					.findViewById(R.id.img_coupon_received);
			holder.rl_coupon_bg = (RelativeLayout) convertView
					.findViewById(R.id.rl_coupon_bg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		//设置券类型
		if(childlist.get(position).getCouponType()==1){
			// Only type 1 gets the shop label. Every other type, not just one specific value,
			// falls into the mall branch. Both branches use the same quan_bg_04 background when
			// usingState is nonzero.
			holder.tv_coupon.setText("店铺");
			//设置可用不可用背景图
			  if (childlist.get(position).getUsingState()==0) {
				holder.rl_coupon_bg.setBackgroundResource(R.drawable.quan_bg_01);
			}else {
				holder.rl_coupon_bg.setBackgroundResource(R.drawable.quan_bg_04);
			}
		}else {
			 holder.tv_coupon.setText("商场");
			 //设置可用不可用背景图
			  if (childlist.get(position).getUsingState()==0) {
					holder.rl_coupon_bg.setBackgroundResource(R.drawable.quan_bg_02);
				}else {
					holder.rl_coupon_bg.setBackgroundResource(R.drawable.quan_bg_04);
				}
		}
		//设置字体颜色和右上角
		if (childlist.get(position).getUsingState()==0) {
			// These are packed ARGB color ints as setTextColor takes them; -1 has every bit set,
			// which is opaque white. All six text views are recolored in both branches, so a
			// recycled row never keeps the other state's colors.
			int white=-1;
			holder.tv_coupon.setTextColor(white);
			holder.tv_money1.setTextColor(white);
			holder.tv_money2.setTextColor(white);
			holder.tv_coupon_shopname.setTextColor(white);
			holder.tv_coupon_preferential.setTextColor(white);
			holder.tv_coupon_data.setTextColor(white);
			holder.img_coupon_received.setVisibility(View.GONE);
		}else {
			// In this branch the type label and both money views get -5592406, and the name,
			// summary and date views get -3223858. This sets the amount block apart from the
			// detail lines.
			int white=-5592406;
			holder.tv_coupon.setTextColor(white);
			holder.tv_money1.setTextColor(white);
			holder.tv_money2.setTextColor(white);
			int gray=-3223858;
			holder.tv_coupon_shopname.setTextColor(gray);
			holder.tv_coupon_preferential.setTextColor(gray);
			holder.tv_coupon_data.setTextColor(gray);

			holder.img_coupon_received.setVisibility(View.VISIBLE);
		}
		//设置金额
		holder.tv_money2.setText(childlist.get(position).getCouponValue());
		//设置券名称
		holder.tv_coupon_shopname.setText(childlist.get(position).getShopOrMallName());
		//设置优惠劵摘要
		holder.tv_coupon_preferential.setText("满"+childlist.get(position).getCouponCondition()+"减"+childlist.get(position).getCouponValue());
		//设置优惠券使用日
		if ((childlist.get(position).getBeginDate()!=null)&&(childlist.get(position).getEndDate()!=null)) {
			// Keeps the text before the first space and turns every dash into a dot. A value
			// shaped yyyy-MM-dd HH:mm:ss becomes yyyy.MM.dd. A value with no space is used whole,
			// with its dashes converted.
			String startData = childlist.get(position).getBeginDate().split(" ")[0].replace("-", ".");
			String endData = childlist.get(position).getEndDate().split(" ")[0].replace("-",".");
			holder.tv_coupon_data.setText(startData + "-" + endData);
		} else {
			// Cleared explicitly so that, when either end date is null, a recycled row does not
			// show the previous coupon's dates.
			holder.tv_coupon_data.setText("");
		}

		return convertView;
	}
}
