/*
 * Builds a popup where the user picks one variant of a product and a quantity, and it shows the
 * product's image, price and stock. The chosen quantity, variant name and variant id are kept in
 * public static fields, and each variant's selection is kept in CategoryGridAdapter's static flag
 * array, so all of them can be read outside this class. The constructor resets them for every new
 * popup. Tapping a variant that has stock swaps the header to that variant's image, price and
 * stock, and tapping it again clears the choice and restores the values passed in. The plus and
 * minus buttons change the quantity, and they never take it below 1.
 */
package com.pridatra.arone_pockethouse.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.adapter.CategoryGridAdapter;
import com.pridatra.arone_pockethouse.entity.GoodsChild;

import java.util.List;

public class ChooesCatePopupWindow extends PopupWindow {
	private Handler handler;
	private View mMenuView;
	public static int num = 1;
	/**
	 * This field is public and static, and every new popup replaces it with its own button, so it
	 * only refers to the most recently built popup.
	 */
	public static Button cate_button;
	public static TextView cate_cancle;

	private ImageView cate_img;
	private TextView cate_money;
	private TextView cate_stock;
	private GridView cate_gridview;
	private Button cate_num_plus;
	private Button cate_num_minus;
	private TextView cate_num;
	public static String category = "";
	public static int categoryid = 0;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private CategoryGridAdapter adapter;
	private LinearLayout cate_chooesbg;
	private ImageView category_line;
	private TextView cate_ischoose;

	public ChooesCatePopupWindow(Activity context, final List<GoodsChild> childlist,
			final String img, final String price, final int stock,
			int iscar)
	{
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mMenuView = inflater.inflate(R.layout.cate_dialog, null);

		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		handler = new Handler();
		cate_img = (ImageView) mMenuView.findViewById(R.id.cate_img);
		cate_money = (TextView) mMenuView.findViewById(R.id.cate_money);
		cate_stock = (TextView) mMenuView.findViewById(R.id.cate_stock);
		cate_gridview = (GridView) mMenuView.findViewById(R.id.cate_gridview);
		cate_num_plus = (Button) mMenuView.findViewById(R.id.cate_num_plus);
		cate_num_minus = (Button) mMenuView.findViewById(R.id.cate_num_minus);
		cate_num = (TextView) mMenuView.findViewById(R.id.cate_num);
		cate_button = (Button) mMenuView.findViewById(R.id.cate_button);
		cate_chooesbg = (LinearLayout) mMenuView
				.findViewById(R.id.category_chooesbg);
		category_line = (ImageView) mMenuView.findViewById(R.id.category_line);
		cate_cancle = (TextView) mMenuView.findViewById(R.id.cate_cancle);
		cate_ischoose = (TextView) mMenuView.findViewById(R.id.cate_ischoose);

		// With an empty variant list, the chooser area and its divider line are hidden.
		if (childlist.size() == 0) {
			cate_chooesbg.setVisibility(View.GONE);
			category_line.setVisibility(View.GONE);
		}

		// These statics outlive earlier popups, so they are reset here. Otherwise a new popup
		// would start with the old quantity, name or id.
		num = 1;
		category = "";
		categoryid = 0;
		// Any other iscar value keeps the button label that comes from the layout.
		if (iscar == 1) {
			cate_button.setText("加入购物车");
		}

		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.showStubImage(R.drawable.clear).cacheOnDisc(true)
				.cacheInMemory(true).build();

		imageLoader.displayImage(img, cate_img, options);
		cate_money.setText("￥" + price);
		cate_stock.setText("库存" + stock + "件");
		cate_num.setText(String.valueOf(num));

		// There is one flag per variant: 0 means unselected and 1 means selected. A fresh array is
		// made each time so that its length matches this childlist.
		CategoryGridAdapter.flag = new int[childlist.size()];
		for (int i = 0; i < childlist.size(); i++)
		{
			CategoryGridAdapter.flag[i] = 0;
		}

		adapter = new CategoryGridAdapter(context, childlist);
		cate_gridview.setAdapter(adapter);
		cate_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// Taps on variants with zero stock are ignored, so such a variant can never become
				// the selection.
				if (childlist.get(position).getGoodsChildStock() != 0) {
					if (CategoryGridAdapter.flag[position] == 0) {
						// Clearing every flag first keeps at most one variant selected. With flags
						// [0,1,0], tapping position 2 ends with [0,0,1], and category is set to
						// that variant's name.
						for (int i = 0; i < childlist.size(); i++) {
							CategoryGridAdapter.flag[i] = 0;
						}
						imageLoader.displayImage(childlist.get(position)
								.getGoodsChildPicUrl(), cate_img, options);
						cate_money.setText("￥"
								+ childlist.get(position).getGoodsChildPrice());
						cate_stock.setText("库存"
								+ childlist.get(position).getGoodsChildStock()
								+ "件");
						category = childlist.get(position).getGoodsChildName();
						categoryid = childlist.get(position).getGoodsChildID();
						cate_ischoose.setText("已选:\"" + category + "\"");
						CategoryGridAdapter.flag[position] = 1;
					} else {
						// Tapping the selected variant again deselects it: the name becomes empty,
						// the id becomes 0, and the header returns to the img, price and stock
						// given to the constructor.
						category = "";
						categoryid = 0;
						imageLoader.displayImage(img, cate_img, options);
						cate_money.setText("￥" + price);
						cate_stock.setText("库存" + stock + "件");
						cate_ischoose.setText("请选择颜色 组合分类");
						CategoryGridAdapter.flag[position] = 0;
					}
					// The adapter is rebound so that the grid picks up the changed flags.
					adapter.notifyDataSetChanged();
				}
			}
		});
		cate_num_plus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				num++;
				cate_num.setText(String.valueOf(num));
			}
		});
		cate_num_minus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// This guard keeps the quantity at 1 or more, so a tap does nothing when the
				// quantity is already 1.
				if (num > 1) {
					num--;
					cate_num.setText(String.valueOf(num));
				}
			}
		});

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 点击外部不会消失
		this.setOutsideTouchable(false);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.mypopwindow_anim_style);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

	}
}
