package com.pridatra.arone_pockethouse.widgets;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.adapter.ExpressChooseAdapter;

/**
 * Bottom sheet listing the delivery methods with cancel (diy_pop_layout_top_exit) and confirm
 * (diy_pop_layout_top_confirm) calling the caller's listener; the adapter's rows keep the choice.
 */
public class SelectExpressPopupWindow extends PopupWindow {

	public SelectExpressPopupWindow(Activity context, View.OnClickListener itemsOnClick, ExpressChooseAdapter adapter) {
		super(context);
		View view = context.getLayoutInflater().inflate(R.layout.popup_select_express, null);
		for (int id : new int[] { R.id.diy_pop_layout_top_exit, R.id.diy_pop_layout_top_confirm }) {
			view.findViewById(id).setOnClickListener(itemsOnClick);
		}
		((GridView) view.findViewById(R.id.popup_express_grid)).setAdapter(adapter);
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(false);
		setAnimationStyle(R.style.mypopwindow_anim_style);
		setBackgroundDrawable(new ColorDrawable(0xfff5f5f5));
	}
}
