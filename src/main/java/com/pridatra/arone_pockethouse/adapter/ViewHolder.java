/*
 * Holds references to row widgets, plus a few plain values (collectionPrice, picPath, position),
 * for adapters that inflate list rows, fill these fields from findViewById and keep the object
 * with the row. It has no constructor or methods, so every field is null, or 0 for position, until
 * an adapter sets it. Any field that a given adapter never assigns stays null for that row.
 */
package com.pridatra.arone_pockethouse.adapter;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridatra.arone_pockethouse.widgets.CircularImage;

/**
 * Declared final, so it cannot be subclassed; an adapter that needs a field not listed here has to
 * add it to this class.
 */
public final class ViewHolder {


	/**
	 * With no access modifier, textView is reachable only from classes in this adapter package,
	 * unlike the public fields around it.
	 */
	TextView textView;

	public TextView textView2;

	public TextView textView3;

	public EditText price_input;

	public EditText remark_input;

	public TextView tv_money1;

	public TextView tv_money2;

	/**
	 * 跳转到商品详情界面
	 */
	public ImageButton goods_btn_toweb;
	/**
	 * 名字
	 */
	public TextView nametv;

	/**
	 * 图片
	 */
	public ImageView goods_img;

	/**
	 * 字商品名字
	 */
	public TextView goods_name;
	/**
	 * 子商品名称
	 */
	public TextView goodsChildName;

	/**
	 * 备注
	 */
	public TextView cate_button;

	/**
	 * 子商品备注信息
	 */
	public TextView goods_describe_childname;

	/**
	 * 备注编辑状态
	 */
	public TextView goods_describe_iseditoring;

	/**
	 * 备注非编辑状态
	 */
	public TextView goods_describe_uneditoring;


	/**
	 * 是否是编辑状态 图片
	 */
	public ImageView goods_choose_view;

	/**
	 * 正在销售
	 */
	public TextView goods_issaling_text;


	/**
	 * 商品编辑中价格
	 */
	public TextView goods_price;

	/**
	 * 是否可以编辑：一个控制状态的显示隐藏
	 */
	public RelativeLayout goods_iseditoring;

	/**
	 * 非编辑状态的商品信息
	 */
	public RelativeLayout goods_uneditoring;


	/**
	 * 编辑状态商品数量
	 */
	public TextView goods_num;

	/**
	 * 非编辑状态下商品数目
	 */
	public TextView goods_num_uneditoring;

	/**
	 * 是否选择
	 */
	public ImageButton goods_choose_btn;

	public EditText goods_leave_message;
	public TextView goods_leave_title;

	public TextView goods_express_size;//包邮的大小

	public RelativeLayout picView_bg;

	public TextView total_price;

	/**
	 * 展开按钮触发信息
	 */

	public TextView button;


	public TextView delete_action;

	public ImageButton minus_num;

	public ImageButton plus_num;


	/**
	 * 购物车界面运费信息
	 */
	public TextView goods_carry_big_price;

	public TextView goods_carry_little_price;

	public TextView goods_carry_info;

	public TextView goods_carry_style;

	public RelativeLayout goods_carry_style_bg;

	public RelativeLayout goods_carry_big;

	public RelativeLayout goods_carry_little;


	/**
	 * 库存信息
	 */
	public TextView goods_stocks_info;

	/**
	 * 删除无库存商品
	 */
	public Button goods_delete_no_stocks;

	/***
	 * 编辑界面删除
	 */
	public Button goods_delete;

	public RelativeLayout goods_cart_expand_bg;

	public RelativeLayout goods_num_and_price_bg;

	/*********收藏界面***********/
	public ImageButton collectionChoose;

	public ImageButton collectionChoose_btn;

	public ImageView notifychoose;
	/**
	 * 订单确认提交界面 订单带收货地址的背景
	 */
	public RelativeLayout order_confirm_address_bg;

	public TextView goods_total_num;

	public TextView goods_total_price;

	public TextView coollection_num;

	/**
	 * A String rather than a view, so the holder carries row data as well as widgets.
	 */
	public String collectionPrice;

	public Button goods_num_minus;
	public Button goods_num_plus;
	public TextView goods_num_iseditoring;

	/****
	 * 代金券
	 */

	public TextView tv_coupon, coupon_condition_tv;

	public TextView tv_coupon_data, coupon_chaData;

	public ImageView inf_btn;

	/****
	 * 代金券收到
	 */

	public ImageView img_coupon_received;

	public RelativeLayout rl_coupon_bg;




	public TextView tv_coupon_shopname;

	public TextView tv_coupon_preferential, coupon_usedata;

	public TextView coupon_shopname;

	public Button coupon_shop_btn;

	public ImageView coupon_selected;

	public CircularImage icon;

	public ImageView imageView;
	/**
	 * Like textView, the fields video_pic_bg, expoView, picView and position have package access
	 * only.
	 */
	ImageView video_pic_bg;

	ImageView expoView;

	/****
	 * 显示图片的ImageView
	 */

	ImageView picView;

	/**
	 * Another plain value rather than a widget; it is null until an adapter assigns it.
	 */
	public String picPath;

	/**
	 * Defaults to 0 until set, so by itself it cannot tell a row bound to position 0 from one
	 * never bound.
	 */
	int position;

}
