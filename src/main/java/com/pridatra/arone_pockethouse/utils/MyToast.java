package com.pridatra.arone_pockethouse.utils;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The app's message toast: white text on a dark rounded box in the middle of the screen, built in
 * code. Call it on the UI thread.
 */
public class MyToast {

	public static void showCustomToast(Context context, String text) {
		float density = context.getResources().getDisplayMetrics().density;
		int pad = (int) (12 * density);
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextColor(0xffffffff);
		tv.setTextSize(15);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(pad * 2, pad, pad * 2, pad);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xcc333333);
		bg.setCornerRadius(8 * density);
		tv.setBackgroundDrawable(bg);
		Toast toast = new Toast(context.getApplicationContext());
		toast.setView(tv);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}
}
