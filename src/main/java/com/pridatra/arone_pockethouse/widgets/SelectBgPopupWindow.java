package com.pridatra.arone_pockethouse.widgets;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.pridatra.arone_pockethouse.R;

/**
 * A full-screen dim layer shown behind the DIY pickers; a tap on it closes it (and, through the
 * caller's dismiss listener, the picker above it).
 */
public class SelectBgPopupWindow extends PopupWindow {

	public SelectBgPopupWindow(Activity context) {
		super(context);
		View view = context.getLayoutInflater().inflate(R.layout.popup_select_bg, null);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
	}
}
