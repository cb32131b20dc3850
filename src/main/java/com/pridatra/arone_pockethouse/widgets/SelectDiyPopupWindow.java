package com.pridatra.arone_pockethouse.widgets;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.pridatra.arone_pockethouse.R;

/**
 * Bottom sheet listing the caller's choices (who may edit, style or space) with cancel
 * (diy_pop_layout_top_cancel) and confirm (diy_pop_layout_top_confirm) calling the caller's listener;
 * the adapter's rows keep the choice.
 */
public class SelectDiyPopupWindow extends PopupWindow {

	public SelectDiyPopupWindow(Activity context, View.OnClickListener itemsOnClick, BaseAdapter adapter) {
		super(context);
		View view = context.getLayoutInflater().inflate(R.layout.popup_select_diy, null);
		for (int id : new int[] { R.id.diy_pop_layout_top_cancel, R.id.diy_pop_layout_top_confirm }) {
			view.findViewById(id).setOnClickListener(itemsOnClick);
		}
		((GridView) view.findViewById(R.id.popup_diy_grid)).setAdapter(adapter);
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(false);
		setAnimationStyle(R.style.mypopwindow_anim_style);
		setBackgroundDrawable(new ColorDrawable(0xfff5f5f5));
	}
}
