package com.pridatra.arone_pockethouse.widgets;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.pridatra.arone_pockethouse.R;

/**
 * Bottom sheet to pick a photo: take one (btn_camera), choose one (btn_gallery) or cancel
 * (btn_cancel_next); each button calls the caller's listener.
 */
public class SelectHeadWindow extends PopupWindow {

	public SelectHeadWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		View view = context.getLayoutInflater().inflate(R.layout.popup_select_head, null);
		for (int id : new int[] { R.id.btn_camera, R.id.btn_gallery, R.id.btn_cancel_next }) {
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
