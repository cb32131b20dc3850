/*
 * Lists every coupon in datas. The first coupons.size() positions are drawn as usable and the rest
 * as unusable, so the caller must put the usable coupons first in datas. Only the size of coupons
 * is read; every displayed field comes from datas. Usable rows show the selected icon, black text
 * and a background that depends on the type. Unusable rows hide the icon, use gray text and all
 * share one background. Both kinds show a "满X减Y" condition, the scope name and the end date as
 * year.month.day.
 */
package com.pridatra.arone_pockethouse.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.entity.Coupon;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CouponsUserAdapter extends BaseAdapter {
	private LayoutInflater infalter;
	private ArrayList<Coupon> coupons;
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy.MM.dd");
	private ArrayList<Coupon> datas;

	public CouponsUserAdapter(Context context, ArrayList<Coupon> coupons,
			ArrayList<Coupon> datas) {
		infalter = LayoutInflater.from(context);
		this.coupons = coupons;
		this.datas = datas;

	}

	@Override
	public int getCount() {
		// The row count comes from datas, not from coupons, so datas must contain the usable
		// coupons as well as the unusable ones.
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = infalter.inflate(R.layout.couponsuser_list_item2,
					null);
			viewHolder.coupon_selected = (ImageView) convertView
					.findViewById(R.id.coupon_selected);
			viewHolder.coupon_shop_btn = (Button) convertView
					.findViewById(R.id.coupon_shop_btn);
			viewHolder.coupon_condition_tv = (TextView) convertView
					.findViewById(R.id.coupon_condition_tv);
			viewHolder.coupon_shopname = (TextView) convertView
					.findViewById(R.id.coupon_shopname);
			viewHolder.coupon_usedata = (TextView) convertView
					.findViewById(R.id.coupon_usedata);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 如果position小于coupons集合的size表面显示的是可以使用的优惠券显示黑色
		if (position < coupons.size()) {
			viewHolder.coupon_selected.setVisibility(View.VISIBLE);
			Coupon coupon = datas.get(position);
			String couponCondition = coupon.getCouponCondition();
			String couponValue = coupon.getCouponValue();
			String shopOrMallName = coupon.getShopOrMallName();
			Date endDate1 = coupon.getEndDate();
			// The coupon's end date must be set, because it is formatted without a null check.
			String endDate = mDateFormat.format(endDate1);
			viewHolder.coupon_condition_tv.setTextColor(Color.BLACK);
			viewHolder.coupon_shopname.setTextColor(Color.BLACK);
			viewHolder.coupon_usedata.setTextColor(Color.BLACK);
			viewHolder.coupon_condition_tv.setText("满" + couponCondition + "减"
					+ couponValue);
			viewHolder.coupon_shopname.setText("使用范围：" + shopOrMallName);
			viewHolder.coupon_usedata.setText("有效期至：" + endDate);
			// Only types 1 and 2 set the button's text and background. For any other type the
			// button keeps whatever a previous binding of this recycled row left on it.
			if (coupon.getCouponType() == 1)// 店铺券
			{
				viewHolder.coupon_shop_btn
						.setBackgroundResource(R.drawable.coupon_shop_canuse);
				viewHolder.coupon_shop_btn.setText("店券");
			} else if (coupon.getCouponType() == 2) {
				// 商场券
				viewHolder.coupon_shop_btn
						.setBackgroundResource(R.drawable.coupon_shang_canuse);
				viewHolder.coupon_shop_btn.setText("商券");
			}

		} else if (position >= coupons.size() && position < datas.size()
				) { // 否则position大于coupons集合的size显示不可用的优惠券显示灰色
			viewHolder.coupon_selected.setVisibility(View.GONE);
			Coupon coupon = datas.get(position);
			String couponCondition = coupon.getCouponCondition();
			String couponValue = coupon.getCouponValue();
			String shopOrMallName = coupon.getShopOrMallName();
			Date endDate1 = coupon.getEndDate();
			String endDate = mDateFormat.format(endDate1);
			// Every unusable row gets this background regardless of type; only the label text
			// still depends on the type.
			viewHolder.coupon_shop_btn
					.setBackgroundResource(R.drawable.coupon_shang_nouse);

			// A packed ARGB color int, the same value CouponListAdapter uses for its muted money
			// text.
			int gray = -5592406;
			viewHolder.coupon_condition_tv.setTextColor(gray);
			viewHolder.coupon_shopname.setTextColor(gray);
			viewHolder.coupon_usedata.setTextColor(gray);
			viewHolder.coupon_condition_tv.setText("满" + couponCondition + "减"
					+ couponValue);
			viewHolder.coupon_shopname.setText("使用范围：" + shopOrMallName);

			viewHolder.coupon_usedata.setText("有效期至：" + endDate);
			if (coupon.getCouponType() == 1) {// 店铺券
				viewHolder.coupon_shop_btn.setText("店券");
			} else if (coupon.getCouponType() == 2) {
				// 商场券
				viewHolder.coupon_shop_btn.setText("商券");
			}
		}

		return convertView;
	}

}
