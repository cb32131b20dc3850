/*
 * Binds an order-confirmation screen to an Android expandable list: each group is a JSONObject
 * from shopList, and a group's children are the goods stored in goodList under that group's "id".
 * Group id -1 at position 0 shows the shipping address, id -2 shows the coupon deduction, and any
 * other id is a shop header. Per-good quantities, prices, shipping fees and size codes sit in
 * parallel lists keyed by the same shop id and indexed like the goods array; the last child of
 * each shop sums them into a subtotal. User input goes back through static collections in
 * MyOrderConfirmActivity, with notes in noteList and delivery choices in expressChooseLists, both
 * keyed by shop id. Most methods overwrite the shared id field, so each callback recomputes it
 * from its group position before use.
 */
package com.pridatra.arone_pockethouse.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.View.PersonalInfo.mine.ChangeAddressActivity;
import com.pridatra.arone_pockethouse.View.Shop.ChooseAddressActivity;
import com.pridatra.arone_pockethouse.View.Shop.CouponsUseActivity;
import com.pridatra.arone_pockethouse.View.Shop.MyOrderConfirmActivity;
import com.pridatra.arone_pockethouse.entity.ShipAddress;
import com.pridatra.arone_pockethouse.utils.ACache;
import com.pridatra.arone_pockethouse.widgets.SelectExpressPopupWindow;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The caller's collections are kept by reference, so changes the activity makes to them show after
 * notifyDataSetChanged without building a new adapter.
 */
public class OrderConfirmListViewAdapter extends BaseExpandableListAdapter{

	private LayoutInflater mInflater;
	/**
	 * Holder of the child row being bound right now; it is reassigned on every getChildView call,
	 * so the listeners capture it into the final local holder instead of reading this field later.
	 */
	private ViewHolder ViewChild;								
	public ArrayList<JSONObject> shopList;						 	//商家数组集
	private HashMap<Integer, JSONArray> goodList;					//商品id及详细信息	
	private HashMap<Integer, ArrayList<Integer>> numList;			//商品id及数量 数组集		
	private HashMap<Integer, ArrayList<Double>> priceList;			//商品id及价格 数组集
	private HashMap<Integer, ArrayList<Double>> expressPriceList;	//商品id及运费 数组集
	private HashMap<Integer, ArrayList<Integer>> sizeList;			//商品id及(大件、小件)数组集
	/**
	 * Delivery-style labels for the chooser: index 0 is pickup at a logistics point, index 1 is
	 * home delivery. Row text is compared with these to preselect a choice and to map a confirmed
	 * choice back to codes 2 and 3.
	 */
	private final String[] expressList = {"物流点自提","送货到家"};		 
	
	/**
	 * json_good is the good last looked up for a row; it is left unchanged when the shop has no
	 * goods, so it may still refer to an earlier row.
	 */
	private JSONObject json_good,json_child;							 //商品属性
	private JSONArray json_child_arr;							 
	private Context context;										 
	private RelativeLayout order;	
	/**
	 * Shipping-fee sums for the shop whose last child row was bound most recently, reset to zero
	 * on each such bind.
	 */
	private Double smallExpressPrice;
	private Double bigExpressPrice;
	/**
	 * Set from outside the adapter; null makes the address header show the add-address prompt and
	 * makes its click open the new-address screen instead of the chooser.
	 */
	public ShipAddress address;

	private SelectExpressPopupWindow diyWindow;
	/**
	 * Coupon deduction shown, to two decimals, in the row of the group with id -2.
	 */
	public float optimalSolutionValue;
	
	/**
	 * Counts of goods lines, not quantities, with size code 2 or 1 in the current shop; a nonzero
	 * count is what shows the matching shipping row.
	 */
	private int smallGoods;
	private int bigGoods;
	@SuppressLint("UseSparseArrays")
	public OrderConfirmListViewAdapter(Context context, ArrayList<JSONObject> shopList, HashMap<Integer, JSONArray> goodList, HashMap<Integer, ArrayList<Integer>> numList,HashMap<Integer, ArrayList<Double>> priceList,RelativeLayout order,HashMap<Integer, ArrayList<Double>> expressPriceList,HashMap<Integer, ArrayList<Integer>> sizeList,float optimalSolutionValue) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.shopList = shopList;
		this.goodList = goodList;
		this.numList = numList;
		this.priceList = priceList;
		this.expressPriceList = expressPriceList;
		this.sizeList = sizeList;
		this.optimalSolutionValue = optimalSolutionValue;
		mCache = ACache.get(context);
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));  
		options2 = new DisplayImageOptions.Builder().cacheInMemory(true).showStubImage(R.drawable.clear).cacheOnDisc(true).cacheInMemory(true).build();
		this.order = order;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		try {
			id = shopList.get(groupPosition).getInt("id");
			json_child = goodList.get(id).getJSONObject(childPosition);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json_child;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	private int total_num;
	private double total_price;
	private int id;
	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// Views are inflated once and their lookups kept in the tag; recycled views reuse them, so
		// each visibility set below has to be set in every branch.
		if (convertView == null) {
			ViewChild = new ViewHolder();
			convertView = mInflater.inflate(R.layout.order_confirm_listview_item, null);
			ViewChild.imageView = (ImageView) convertView.findViewById(R.id.goods_img);
			ViewChild.textView = (TextView) convertView.findViewById(R.id.goods_describe_uneditoring);
			ViewChild.textView2 = (TextView) convertView.findViewById(R.id.goods_name);
			ViewChild.total_price = (TextView) convertView.findViewById(R.id.goods_price);
			ViewChild.coollection_num = (TextView) convertView.findViewById(R.id.goods_num_uneditoring);
			ViewChild.goods_express_size = (TextView) convertView.findViewById(R.id.goods_express_size);
			ViewChild.goods_uneditoring =  (RelativeLayout) convertView.findViewById(R.id.goods_uneditoring);
			ViewChild.goods_cart_expand_bg = (RelativeLayout) convertView.findViewById(R.id.goods_cart_expand_bg);
			
			ViewChild.goods_leave_title = (TextView) convertView.findViewById(R.id.goods_leave_title);
			ViewChild.goods_carry_info = (TextView) convertView.findViewById(R.id.goods_carry_info);
			ViewChild.goods_carry_little = (RelativeLayout) convertView.findViewById(R.id.goods_carry_little);
			ViewChild.goods_carry_little_price = (TextView) convertView.findViewById(R.id.goods_carry_little_price);
			ViewChild.goods_carry_big = (RelativeLayout) convertView.findViewById(R.id.goods_carry_big);
			ViewChild.goods_carry_big_price = (TextView) convertView.findViewById(R.id.goods_carry_big_price);
			ViewChild.goods_carry_style_bg = (RelativeLayout) convertView.findViewById(R.id.goods_carry_style_bg);
			ViewChild.goods_carry_style = (TextView) convertView.findViewById(R.id.goods_carry_style);
			ViewChild.goods_leave_message = (EditText) convertView.findViewById(R.id.goods_leave_message);
			ViewChild.goods_num_and_price_bg = (RelativeLayout) convertView.findViewById(R.id.goods_num_and_price_bg);
			ViewChild.goods_total_num = (TextView) convertView.findViewById(R.id.goods_total_num);
			ViewChild.goods_total_price = (TextView) convertView.findViewById(R.id.goods_total_price);
			ViewChild.goods_describe_childname = (TextView) convertView.findViewById(R.id.goods_describe_childname);
			
			convertView.setTag(ViewChild);
		} else {
			ViewChild = (ViewHolder) convertView.getTag();
		}
		try {
			id = shopList.get(groupPosition).getInt("id");
			
			// Guards against a shop with no goods array or an empty one; getChildrenCount gives
			// such a group one row.
			if (goodList.get(id) != null && goodList.get(id).length() > 0) {
				json_good = (JSONObject) goodList.get(id).get(childPosition);
			}
			Log.d("TTTTTTTjson_good", "" + json_good);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		try {
			if (goodList.get(id) != null) {
				// Only the last child of a shop carries the subtotal block, so the totals are
				// rebuilt here from the parallel lists each time that row is bound.
				if (childPosition == goodList.get(id).length()-1) {
					total_num = 0;
					total_price = 0;
					smallGoods = 0;
					bigGoods = 0;
					bigExpressPrice = 0.00;
					smallExpressPrice = 0.00;
					// Example: numList [2,1], priceList [10.0,5.5], sizeList [2,1],
					// expressPriceList [3.0,8.0] give total_num 3, total_price 25.5,
					// smallExpressPrice 6.0 and bigExpressPrice 8.0, shown as ¥ 39.50. sizeList
					// and expressPriceList are read at every index of numList, so they must be at
					// least as long; priceList may be shorter, and missing prices add nothing.
					for (int i = 0; i < numList.get(id).size(); i++) {
						total_num = total_num + numList.get(id).get(i);
						if (priceList.get(id).size() > i) {
							total_price = total_price + priceList.get(id).get(i) * numList.get(id).get(i);
						}
						// Code 2 is the one labeled small-item below and code 1 large-item; any
						// other code adds to neither fee.
						if (sizeList.get(id).get(i) == 2) {
							smallGoods++;
							smallExpressPrice = smallExpressPrice + expressPriceList.get(id).get(i) * numList.get(id).get(i);
						} else if (sizeList.get(id).get(i) == 1) {
							bigGoods++;
							bigExpressPrice = bigExpressPrice + expressPriceList.get(id).get(i) * numList.get(id).get(i);
						}
					}
					
					ViewChild.goods_cart_expand_bg.setVisibility(View.VISIBLE);
					if (smallGoods != 0) {
						ViewChild.goods_carry_little.setVisibility(View.VISIBLE);
						ViewChild.goods_carry_little_price.setText("¥ " + (new DecimalFormat("#0.00").format(smallExpressPrice)));
					}else {
						ViewChild.goods_carry_little.setVisibility(View.GONE);
					}
					
					if (bigGoods != 0) {
						ViewChild.goods_carry_style_bg.setVisibility(View.VISIBLE);
						// The shop's entry in expressChooseLists holds 2 for pickup or 3 for home
						// delivery and must exist for any shop with large items. If it holds
						// neither, the label keeps whatever text the recycled view had.
						if (MyOrderConfirmActivity.expressChooseLists.get(id).contains(2)) {
							ViewChild.goods_carry_style.setText("物流点自提");
							ViewChild.goods_carry_info.setVisibility(View.GONE);
						}else if (MyOrderConfirmActivity.expressChooseLists.get(id).contains(3)) {
							ViewChild.goods_carry_style.setText("送货到家");
							ViewChild.goods_carry_info.setVisibility(View.VISIBLE);
						}
						ViewChild.goods_carry_big.setVisibility(View.VISIBLE);
						ViewChild.goods_carry_big_price.setText("¥ " + (new DecimalFormat("#0.00").format(bigExpressPrice)));
					}else {
						ViewChild.goods_carry_big.setVisibility(View.GONE);
						ViewChild.goods_carry_style_bg.setVisibility(View.GONE);
					}
					
					ViewChild.goods_leave_message.setVisibility(View.VISIBLE);
					ViewChild.goods_leave_title.setVisibility(View.VISIBLE);
					ViewChild.goods_num_and_price_bg.setVisibility(View.VISIBLE);
					ViewChild.goods_total_num.setText("共" + total_num + "件商品");
					// Grand total is goods price plus both shipping sums, formatted to two
					// decimals, so 39.5 shows as 39.50.
					ViewChild.goods_total_price.setText("¥ " + new DecimalFormat("#0.00").format(total_price + bigExpressPrice + smallExpressPrice) );
				}else {
					// Non-last rows hide the summary parts explicitly because this view may have
					// been a last row before it was recycled.
					ViewChild.goods_num_and_price_bg.setVisibility(View.GONE);
					ViewChild.goods_cart_expand_bg.setVisibility(View.VISIBLE);
					ViewChild.goods_carry_little.setVisibility(View.GONE);
					ViewChild.goods_carry_big.setVisibility(View.GONE);
					ViewChild.goods_carry_info.setVisibility(View.GONE);
					ViewChild.goods_carry_style_bg.setVisibility(View.GONE);
					ViewChild.goods_leave_message.setVisibility(View.GONE);
					ViewChild.goods_leave_title.setVisibility(View.GONE);
					ViewChild.goods_describe_childname.setVisibility(View.GONE);
				}
				
				
				// Each good object must carry goThumb, info, goName, price and hasChildren, plus
				// goodsChildName when hasChildren is nonzero; a missing key throws and skips the
				// rest of this binding.
				imageLoader.displayImage(json_good.getString("goThumb"), ViewChild.imageView,options2);
				ViewChild.textView.setText(json_good.getString("info"));
				ViewChild.textView2.setText(json_good.getString("goName"));
				ViewChild.total_price.setText("¥" + json_good.getString("price"));
				if (sizeList.get(id).get(childPosition) == 2) {
					ViewChild.goods_express_size.setText("(小件)");
				}else if (sizeList.get(id).get(childPosition) == 1) {
					ViewChild.goods_express_size.setText("(大件)");
				}
				if (json_good.getInt("hasChildren") != 0) {
					ViewChild.goods_describe_childname.setVisibility(View.VISIBLE);
					ViewChild.goods_describe_childname.setText("组合类别: "+json_good.getString("goodsChildName"));
				}else {
					ViewChild.goods_describe_childname.setVisibility(View.GONE);
				}
				ViewChild.coollection_num.setText("x" + String.valueOf(numList.get(id).get(childPosition)));
				
			}else {
				// Groups with no goods entry get a single row with the goods block and all summary
				// parts hidden.
				ViewChild.goods_cart_expand_bg.setVisibility(View.GONE);
				ViewChild.goods_carry_little.setVisibility(View.GONE);
				ViewChild.goods_carry_big.setVisibility(View.GONE);
				ViewChild.goods_carry_info.setVisibility(View.GONE);
				ViewChild.goods_carry_style_bg.setVisibility(View.GONE);
				ViewChild.goods_leave_message.setVisibility(View.GONE);
				ViewChild.goods_leave_title.setVisibility(View.GONE);
				ViewChild.goods_num_and_price_bg.setVisibility(View.GONE);
				
			}
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		
		//添加留言
		
		if (ViewChild.goods_leave_message.getTag() instanceof TextWatcher) {
			ViewChild.goods_leave_message.removeTextChangedListener((TextWatcher) ViewChild.goods_leave_message.getTag());
		}
		ViewChild.goods_leave_message.setTag(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					// id is recomputed at typing time because other binds have overwritten the
					// shared field since. Each change stores the full current text under the shop
					// id.
					id = shopList.get(groupPosition).getInt("id");
					if (goodList.get(id) != null && goodList.get(id).length() > 0) {
						json_good = (JSONObject) goodList.get(id).get(childPosition);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				if (s != null) {
					MyOrderConfirmActivity.noteList.put(id,s.toString());
				}
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		ViewChild.goods_leave_message.addTextChangedListener((TextWatcher) ViewChild.goods_leave_message.getTag());
		//配送方式
		final ViewHolder holder = ViewChild;
		ViewChild.goods_carry_style_bg.setOnClickListener(new View.OnClickListener() {
			private int position;
			private boolean isClick = false;
			private ExpressChooseAdapter adapter;

			@Override
			public void onClick(View v) {
				try {
					id = shopList.get(groupPosition).getInt("id");
					if (goodList.get(id) != null && goodList.get(id).length() > 0) {
						json_good = (JSONObject) goodList.get(id).get(childPosition);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
				if (!isClick) {
					isClick = true;
					// Preselects index 1 when the row currently shows home delivery, otherwise
					// pickup.
					if (holder.goods_carry_style.getText().equals(expressList[1])) {
						position = 1;
					}else {
						position = 0;
					}
					// The chooser opens only when the current label differs from 快递.
					if (!holder.goods_carry_style.getText().equals("快递")) {
						adapter = new ExpressChooseAdapter(context,expressList,position);
						isClick = false;
						diyWindow = new SelectExpressPopupWindow((MyOrderConfirmActivity)context,new View.OnClickListener(){
							private ArrayList<Integer> expressChooseList;
							// the shop of the row that opened the chooser (id changes with every bind)
							private final int shopID = id;

							@Override
							public void onClick(View v) {
								// Confirm copies the chooser's static selection into the label and
								// rewrites the shop's codes: choosing home delivery turns every 2
								// into 3, and any other choice turns every 3 back into 2.
								// notifyDataSetChanged then rebinds, so the subtotal row reads the
								// new codes.
								switch (v.getId()) {
								case R.id.diy_pop_layout_top_confirm:
									diyWindow.dismiss();
									holder.goods_carry_style.setText(ExpressChooseAdapter.express_choose);
									if (ExpressChooseAdapter.express_choose.equals(expressList[1])) {
										expressChooseList = MyOrderConfirmActivity.expressChooseLists.get(shopID);	
										for (int i = 0; i < expressChooseList.size(); i++) {
											if (expressChooseList.get(i) == 2) {
												MyOrderConfirmActivity.expressChooseLists.get(shopID).set(i, 3);
											}
										}
									} else {
										expressChooseList = MyOrderConfirmActivity.expressChooseLists.get(shopID);
										for (int i = 0; i < expressChooseList.size(); i++) {
											if (expressChooseList.get(i) == 3) {
												MyOrderConfirmActivity.expressChooseLists.get(shopID).set(i, 2);
											}
										}
									}
									
									notifyDataSetChanged();
									break;
								// Exit only closes the popup and leaves the codes as they were.
								case R.id.diy_pop_layout_top_exit:
									diyWindow.dismiss();
									break;
								}
							}
						},adapter);
						diyWindow.showAtLocation(order, Gravity.BOTTOM, 0, 0);
					}
				}
			}
		});
		
		return convertView;
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		try {
			id = shopList.get(groupPosition).getInt("id");
			json_child_arr = goodList.get(id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A group without a goods array still reports one child so that its row is drawn.
		return json_child_arr == null ? 1 : json_child_arr.length();
	}

	@Override
	public JSONObject getGroup(int groupPosition) {
		return (JSONObject) shopList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return shopList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			mViewChild = new ViewChild();
			convertView = mInflater.inflate(R.layout.order_confirm_shop_item, null);
			mViewChild.order_confirm_top_bg = (ImageView) convertView.findViewById(R.id.order_confirm_top_bg);
			mViewChild.textView = (TextView) convertView.findViewById(R.id.order_confirm_name);
			mViewChild.layout = (RelativeLayout) convertView.findViewById(R.id.order_confirm_expand_bg);

			//收货地址
			mViewChild.order_confirm_address_bg = (RelativeLayout) convertView.findViewById(R.id.order_confirm_address_bg);
			mViewChild.shop_cart_last_bg = (TextView) convertView.findViewById(R.id.order_confirm_last_bg);
			
			//收货人信息显示
			mViewChild.linear = (LinearLayout) convertView.findViewById(R.id.order_confirm_address_inf);
			mViewChild.order_confirm_address_name = (TextView) convertView.findViewById(R.id.order_confirm_address_name);
			mViewChild.order_confirm_address_phone = (TextView) convertView.findViewById(R.id.order_confirm_address_phone);
			mViewChild.order_confirm_address = (TextView) convertView.findViewById(R.id.order_confirm_address);
			//使用优惠券
			mViewChild.goods_use_coupons_price = (TextView) convertView.findViewById(R.id.goods_use_coupons_price);
			mViewChild.goods_use_coupons = (RelativeLayout) convertView.findViewById(R.id.goods_use_coupons);
			
			convertView.setTag(mViewChild);
		} else {
			mViewChild = (ViewChild) convertView.getTag();
		}
		convertView.setClickable(true);
		try {
			id = shopList.get(groupPosition).getInt("id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			if (getGroup(groupPosition).getInt("id") != -1 && getGroup(groupPosition).getInt("id") !=-2) {
				mViewChild.layout.setVisibility(View.VISIBLE);
				mViewChild.order_confirm_top_bg.setVisibility(View.VISIBLE);
				mViewChild.order_confirm_address_bg.setVisibility(View.GONE);
				mViewChild.linear.setVisibility(View.GONE);
				mViewChild.shop_cart_last_bg.setVisibility(View.GONE);
				mViewChild.goods_use_coupons.setVisibility(View.GONE);
				mViewChild.textView.setText(shopList.get(groupPosition).getString("name"));
				
			}else if (getGroup(groupPosition).getInt("id") == -1 && groupPosition == 0) {
				mViewChild.layout.setVisibility(View.GONE);
				mViewChild.order_confirm_top_bg.setVisibility(View.VISIBLE);
				mViewChild.shop_cart_last_bg.setVisibility(View.GONE);
				mViewChild.goods_use_coupons.setVisibility(View.GONE);
				
				//显示收货地址
				if (address == null) {
					mViewChild.order_confirm_address_bg.setVisibility(View.VISIBLE);
					mViewChild.linear.setVisibility(View.GONE);
				}else {
					mViewChild.order_confirm_address_bg.setVisibility(View.GONE);
					mViewChild.linear.setVisibility(View.VISIBLE);
					mViewChild.order_confirm_address_name.setText("收货人:" + address.getShipName());
					mViewChild.order_confirm_address_phone.setText(address.getShipPhone());
					mViewChild.order_confirm_address.setText("收货地址:" + address.getCaddress().replace(" ", ""));
				}
			}else if (getGroup(groupPosition).getInt("id") == -2) {
				mViewChild.order_confirm_address_bg.setVisibility(View.GONE);
				mViewChild.linear.setVisibility(View.GONE);
				mViewChild.layout.setVisibility(View.GONE);
				mViewChild.goods_use_coupons.setVisibility(View.VISIBLE);
				// For example, 12.5 shows as 已抵用¥12.50.
				mViewChild.goods_use_coupons_price.setText("已抵用¥" + new DecimalFormat("#0.00").format(optimalSolutionValue));
				
				mViewChild.shop_cart_last_bg.setVisibility(View.VISIBLE);
				mViewChild.order_confirm_top_bg.setVisibility(View.GONE);
			}
		} catch (JSONException e3) {
			e3.printStackTrace();
		}
		
		//跳到更换收货地址页面
		mViewChild.order_confirm_address_bg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no address yet, opens the edit screen flagged as having none; otherwise
				// opens the address chooser.
				if (address == null) {
					Intent intent = new Intent();
					intent.putExtra("haveaddress", false);
					intent.putExtra("isadd", 2);	//2为新建地址
					intent.setClass(context, ChangeAddressActivity.class);
					context.startActivity(intent);
				}else {
					Intent intent = new Intent();
					intent.setClass(context, ChooseAddressActivity.class);
					context.startActivity(intent);
				}
			}
		});

		//跳到更换收货地址页面
		mViewChild.linear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, ChooseAddressActivity.class);
				context.startActivity(intent);
			}
		});
		
		//选择优惠券
		mViewChild.goods_use_coupons.setOnClickListener(new View.OnClickListener() {
			private ArrayList<String> shopList_confirm;
			private HashMap<Integer, String> goodList_confirm;
			private Intent intent;

			@SuppressLint("UseSparseArrays")
			@Override
			public void onClick(View v) {
				shopList_confirm = new ArrayList<String>();
				goodList_confirm = new HashMap<Integer, String>();
				intent = new Intent();
				intent.setClass(context, CouponsUseActivity.class);

				iter = goodList.keySet().iterator();
				while (iter.hasNext()) {
					id = iter.next();
					if (goodList.get(id) != null) {
						goodList_confirm.put(id, goodList.get(id).toString());
					}
				}
				for (int i = 0; i < shopList.size(); i++) {
					if (shopList.get(i) != null) {
						shopList_confirm.add(shopList.get(i).toString());
					}
				}
				// The intent carries a Bundle under "info" holding the activity's coupons and
				// uncoupons, each only when non-null.
				Bundle bundle = new Bundle();
				if (MyOrderConfirmActivity.coupons != null) {
					bundle.putSerializable("coupons", MyOrderConfirmActivity.coupons);
				}
				if (MyOrderConfirmActivity.uncoupons != null) {
					bundle.putSerializable("uncoupons", MyOrderConfirmActivity.uncoupons);
				}
				intent.putExtra("info", bundle);
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Caches the views of a group row; one instance per inflated group view, stored in its tag.
	 */
	private final class ViewChild {
		public RelativeLayout order_confirm_address_bg;
		public TextView  shop_cart_last_bg;
		public RelativeLayout goods_use_coupons;
		public TextView goods_use_coupons_price;
		public TextView order_confirm_address;
		public TextView order_confirm_address_phone;
		public TextView order_confirm_address_name;
		public ImageView order_confirm_top_bg;
		RelativeLayout layout;
		TextView textView;
		LinearLayout linear;
	}

	private Iterator<Integer> iter;

	/**
	 * Holder of the group row being bound; reassigned on every getGroupView call.
	 */
	ViewChild mViewChild;
	private ACache mCache;
	private ImageLoader imageLoader;
	private DisplayImageOptions options2;
	
}
