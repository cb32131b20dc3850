package com.pridatra.arone_pockethouse.widgets;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.pridatra.arone_pockethouse.R;

/**
 * Bottom sheet to choose the sex: btn_male, btn_female or cancel (btn_cancle_new); each button
 * calls the caller's listener.
 */
public class SelectSexPopupWindow extends PopupWindow {

	public SelectSexPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		View view = context.getLayoutInflater().inflate(R.layout.popup_select_sex, null);
		for (int id : new int[] { R.id.btn_male, R.id.btn_female, R.id.btn_cancle_new }) {
			view.findViewById(id).setOnClickListener(itemsOnClick);
		}
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setAnimationStyle(R.style.mypopwindow_anim_style);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
	}
}
