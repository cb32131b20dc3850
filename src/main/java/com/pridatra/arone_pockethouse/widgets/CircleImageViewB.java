/*
 * Shrinks the parent's clip circle by the ring width, then strokes a white 2dp ring in the space
 * this frees, inside the view's bounds.
 */
package com.pridatra.arone_pockethouse.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * A circle-clipped image with a white ring around it (the home page's head and DIY button).
 */
public class CircleImageViewB extends CircleImageView {

	private final Paint mBorder = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mBorderWidth;

	public CircleImageViewB(Context context) {
		this(context, null);
	}

	public CircleImageViewB(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBorderWidth = 2 * context.getResources().getDisplayMetrics().density;
		mBorder.setStyle(Paint.Style.STROKE);
		mBorder.setStrokeWidth(mBorderWidth);
		mBorder.setColor(0xffffffff);
	}

	@Override
	protected float radius() {
		// The parent's onDraw calls radius(), so this also shrinks the clip.
		return super.radius() - mBorderWidth;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getWidth() > 0 && getHeight() > 0) {
			// A stroke is centred on its radius: in a 100px view with a 4px ring, the image radius
			// is 46 and the ring drawn at 48 covers 46 to 50.
			canvas.drawCircle(centerX(), centerY(), radius() + mBorderWidth / 2, mBorder);
		}
	}
}
