package com.pridatra.arone_pockethouse.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The round avatar of list rows (NotifyChooseAdapter, ViewHolder): the same circle-clipped image
 * as CircleImageView, under the name the rows use.
 */
public class CircularImage extends CircleImageView {

	public CircularImage(Context context) {
		super(context);
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
