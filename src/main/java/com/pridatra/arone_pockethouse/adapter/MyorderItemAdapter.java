/*
 * Binds each OrderGood to a row showing its name, count, info, price, thumbnail and an optional
 * combination name. It also sets two action buttons whose text, background and visibility depend
 * on uitype (0 for the list screen, 1 for the detail screen), on ordertype and on each good's
 * status; uitype and ordertype are fixed at construction. On the detail screen, a tap on the row
 * opens DIYInfWebViewActivity for that good. The two buttons open MyAssessActivity or
 * CustomerServiceActivity and pass the good, ordertype and orderid as extras. Rows are recycled
 * through ItemHolder, so each branch that changes a button may be working on a view that still
 * carries another row's settings.
 */
package com.pridatra.arone_pockethouse.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.View.DIY.DIYInfWebViewActivity;
import com.pridatra.arone_pockethouse.View.Shop.CustomerServiceActivity;
import com.pridatra.arone_pockethouse.View.Shop.MyAssessActivity;
import com.pridatra.arone_pockethouse.entity.OrderGood;

import java.io.Serializable;
import java.util.List;

public class MyorderItemAdapter extends BaseAdapter {

	public static final String TAG="MyorderItemAdapter";
	private List<OrderGood> lists;
	private Context context;
	private LayoutInflater inflater;
	private int uitype;//0:Myorder,1:orderdetail
	private int ordertype; // 2：待发货
	private ImageLoader imageLoader;
	private String orderid;
	private DisplayImageOptions options;
	
	public MyorderItemAdapter(Context context, List<OrderGood> lists ,int uitype ,
			int ordertype ,String orderid) {
		this.inflater=LayoutInflater.from(context);
		this.context = context;
		this.lists = lists;
		this.uitype =uitype;
		this.ordertype = ordertype;
		
		// lists must be non-null, because size() here throws NullPointerException before any other
		// field is used.
		Log.i(TAG,lists.size()+"");
		
		imageLoader=ImageLoader.getInstance();
		// Initialises the shared ImageLoader singleton with default settings on every
		// construction, so it is ready before getView calls displayImage.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		this.orderid = orderid;
		
		// Thumbnails are cached in memory and on disc, and R.drawable.clear shows while an image
		// loads.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.showStubImage(R.drawable.clear)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
		Log.i(TAG, "orderid="+orderid);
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
		// The row id is simply the position.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemHolder holder;
		
		if (convertView == null) {
			holder = new ItemHolder();
			
			convertView = inflater.inflate(R.layout.myorder_item_item, null);
			holder.goodname = (TextView) convertView.findViewById(R.id.myorder_item_good_name);
			holder.goodcount = (TextView) convertView.findViewById(R.id.myorder_item_good_count);
			holder.goodinfo = (TextView) convertView.findViewById(R.id.myorder_item_good_info);
			holder.myorder_item_good_childname = (TextView) convertView.findViewById(R.id.myorder_item_good_childname);
			holder.goodpirce = (TextView) convertView.findViewById(R.id.myorder_item_good_price);
			holder.goodthumb = (ImageView) convertView.findViewById(R.id.myorder_item_good_thumb);
			holder.goodlayout = (LinearLayout)convertView.findViewById(R.id.myorder_item_item_layout);
			holder.btn1 = (TextView)convertView.findViewById(R.id.myorder_item_good_btn1);
			holder.btn2 = (TextView)convertView.findViewById(R.id.myorder_item_good_btn2);
			// Each button's layout background is kept in its own tag. A recycled row whose button
			// was turned gray for a status-4 good can then get the original background back when
			// it shows a good with another status.
			holder.btn1.setTag(holder.btn1.getBackground());
			holder.btn2.setTag(holder.btn2.getBackground());
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		// Data is bound on every call, not only on inflation, because a recycled view still shows
		// its previous good.
		holder.goodname.setText(this.lists.get(position).getGoName());
		// The count reads as the sign_multiply string followed by getMount(), so a mount of 3
		// shows that sign then 3; the price is prefixed the same way with sign_money.
		holder.goodcount.setText(context.getString(R.string.sign_multiply)+this.lists.get(position).getMount());
		// getInfo() must be non-null, since trim() is called on its result.
		holder.goodinfo.setText(this.lists.get(position).getInfo().trim());
		holder.goodpirce.setText(context.getString(R.string.sign_money)+this.lists.get(position).getPrice());
		imageLoader.displayImage(this.lists.get(position).getGoThumb(),   holder.goodthumb, options);	
		// Any non-zero getHasChildren() shows the combination line; zero hides it with GONE so it
		// takes no space.
		if (lists.get(position).getHasChildren() != 0) {
			holder.myorder_item_good_childname.setVisibility(View.VISIBLE);
			holder.myorder_item_good_childname.setText("组合类别： "+this.lists.get(position).getGoodsChildName());
		}else{
			holder.myorder_item_good_childname.setVisibility(View.GONE);
		}
		
		if (uitype == 1) {//订单详情
			// This listener is attached only on the detail screen. It opens the good's page with
			// its id and flag "1".
			holder.goodlayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, DIYInfWebViewActivity.class);
					int id = lists.get(position).getId();
					intent.putExtra("id", id);
					intent.putExtra("flag", "1");
					context.startActivity(intent);
				}
			});

			Log.i(TAG, "ordertype:"+ordertype);
			
			if (ordertype == 2) {//待发货
				holder.btn2.setText(R.string.order_detail_waitsend_goods_btn);
				holder.btn2.setVisibility(View.VISIBLE);
			}else if (ordertype == 4||ordertype == 6||ordertype == 6||ordertype ==5) {//待评价
				// For the review ordertypes, a status-4 good gets the done text and the gray
				// background on btn1. Any other status restores the background saved in the tag.
				if (lists.get(position).getStatus()==4) {//已评价(已完成)
					holder.btn1.setText(R.string.order_detail_waitevaluate_btn3_did);
					holder.btn1.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.orderdetail_gray_small));
				}else{//待评价
					holder.btn1.setText(R.string.order_detail_waitevaluate_btn3);
					holder.btn1.setBackgroundDrawable((Drawable) holder.btn1.getTag());
				}
				holder.btn2.setText(R.string.order_detail_waitevaluate_goods_btn);
				
				// btn1 shows only for status 3 or 4, and INVISIBLE keeps its space in the row.
				// btn2 hides only for status 1 or 2, so a status-3 good shows both buttons.
				if (lists.get(position).getStatus()==4 || lists.get(position).getStatus()==3) {
					holder.btn1.setVisibility(View.VISIBLE);
				}else{
					holder.btn1.setVisibility(View.INVISIBLE);
				}
				
				if (lists.get(position).getStatus()==1 || lists.get(position).getStatus()==2) {
					holder.btn2.setVisibility(View.INVISIBLE);
				}else{
					holder.btn2.setVisibility(View.VISIBLE);
				}
				
			}else if (ordertype == 8) {//待售后
				holder.btn2.setText(R.string.order_detail_waitevaluate_goods_btn);
				holder.btn2.setVisibility(View.VISIBLE);
			}
		}else{
			
			// On the list screen, btn2 carries the review action instead of btn1, with the same
			// status-4 gray rule and the same status 3 or 4 visibility rule. For ordertypes other
			// than 4, 5 and 6, both buttons are GONE.
			if (ordertype == 4||ordertype == 6||ordertype == 6||ordertype ==5) {//待评价
				if (lists.get(position).getStatus()==4) {//已评价(已完成)
					holder.btn2.setText(R.string.order_detail_waitevaluate_btn3_did);
					holder.btn2.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.orderdetail_gray_small));
				}else{//待评价
					holder.btn2.setText(R.string.order_detail_waitevaluate_btn3);
					holder.btn2.setBackgroundDrawable((Drawable) holder.btn2.getTag());
				}
				if (lists.get(position).getStatus()==4 || lists.get(position).getStatus()==3) {
					holder.btn2.setVisibility(View.VISIBLE);
				}else{
					holder.btn2.setVisibility(View.INVISIBLE);
				}
			}else{
				holder.btn1.setVisibility(View.GONE);
				holder.btn2.setVisibility(View.GONE);
			}
		}


		// Listeners are replaced on each bind so they capture this row's position. btn1 acts only
		// on the detail screen for ordertypes 4, 5 or 6, and only for a status-3 good, which opens
		// MyAssessActivity; taps in every other case do nothing.
		holder.btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ((ordertype == 4||ordertype == 6||ordertype == 6||ordertype ==5)&&uitype==1) {//orderdetail
					
					Log.i(TAG, "status="+lists.get(position).getStatus());
					if (lists.get(position).getStatus()==3) {
						Intent intent = new Intent();
						intent.setClass(context, MyAssessActivity.class);
						intent.putExtra("uitype", uitype);
						// The good travels as a Serializable extra, so OrderGood must implement
						// Serializable or this cast throws ClassCastException.
						intent.putExtra("ordergood", (Serializable)lists.get(position));
						intent.putExtra("orderid", orderid);
						intent.putExtra("ordertype", ordertype);
						context.startActivity(intent);
					}
				}
			}
		});
		
		// On the list screen, btn2 opens MyAssessActivity only for status-3 goods in ordertypes 4,
		// 5 or 6. On the detail screen, it opens CustomerServiceActivity for ordertypes 2, 4, 5, 6
		// and 8 whatever the status, and sends no uitype extra.
		holder.btn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (uitype == 0) {//myorder
					if (ordertype == 4||ordertype == 6||ordertype == 6||ordertype ==5) {//待评价
						Log.i(TAG, "status="+lists.get(position).getStatus());
						if (lists.get(position).getStatus()==3) {
							Intent intent = new Intent();
							intent.setClass(context, MyAssessActivity.class);
							intent.putExtra("ordergood", (Serializable)lists.get(position));
							intent.putExtra("ordertype", ordertype);
							intent.putExtra("uitype", uitype);
							intent.putExtra("orderid", orderid);
							context.startActivity(intent);
						}
					}
				}else{//orderdetail
					if (ordertype == 4||ordertype == 6||ordertype == 6||ordertype ==5) {//待评价
						Intent intent = new Intent();
						intent.setClass(context, CustomerServiceActivity.class);
						intent.putExtra("ordergood", (Serializable)lists.get(position));
						intent.putExtra("ordertype", ordertype);
						intent.putExtra("orderid", orderid);
						context.startActivity(intent);
					}else if (ordertype == 2) {//待发货
						Intent intent = new Intent();
						intent.setClass(context, CustomerServiceActivity.class);
						intent.putExtra("ordergood", (Serializable)lists.get(position));
						intent.putExtra("ordertype", ordertype);
						intent.putExtra("orderid", orderid);
						context.startActivity(intent);
					}else if (ordertype == 8) {//待售后
						Intent intent = new Intent();
						intent.setClass(context, CustomerServiceActivity.class);
						intent.putExtra("ordergood", (Serializable)lists.get(position));
						intent.putExtra("ordertype", ordertype);
						intent.putExtra("orderid", orderid);
						context.startActivity(intent);
					}
				}
			}
		});
		
		return convertView;
	}

	/**
	 * Holds a row's views in the row's tag so findViewById runs once per inflated view rather than
	 * on every bind.
	 */
	public class ItemHolder {
		public TextView goodname;
		public TextView goodcount;
		public TextView goodinfo;
		public TextView goodpirce;
		public ImageView goodthumb;
		public LinearLayout goodlayout;
		public TextView myorder_item_good_childname;
		
		private TextView btn1;
		private TextView btn2;
	}
}
