/*
 * Builds a full-width popup from popup_inf_delete whose two buttons both call the one listener the
 * caller passes, which tells them apart by view id.
 */
package com.pridatra.arone_pockethouse.widgets;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.pridatra.arone_pockethouse.R;

/**
 * Bottom sheet to delete a message (btn_inf_delete) or cancel (btn_inf_cancel); each button calls
 * the caller's listener.
 */
public class InfDeleteWindow extends PopupWindow {

	public InfDeleteWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		View view = context.getLayoutInflater().inflate(R.layout.popup_inf_delete, null);
		for (int id : new int[] { R.id.btn_inf_delete, R.id.btn_inf_cancel }) {
			view.findViewById(id).setOnClickListener(itemsOnClick);
		}
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		// Being focusable and outside-touchable with a background drawable set lets a tap outside
		// or the back key dismiss the popup.
		setFocusable(true);
		setOutsideTouchable(true);
		setAnimationStyle(R.style.mypopwindow_anim_style);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
	}
}
