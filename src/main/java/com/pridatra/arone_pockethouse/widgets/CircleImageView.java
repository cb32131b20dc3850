/*
 * Clips an ImageView's normal drawing to a circle centred in the view, whose radius is half the
 * shorter side (a 100×60 view gives 30). centerX, centerY and radius are protected so that
 * subclasses can change the circle.
 */
package com.pridatra.arone_pockethouse.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its image clipped to the largest circle that fits in the view.
 */
public class CircleImageView extends ImageView {

	private final Path mPath = new Path();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected float centerX() {
		return getWidth() / 2f;
	}

	protected float centerY() {
		return getHeight() / 2f;
	}

	protected float radius() {
		return Math.min(getWidth(), getHeight()) / 2f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (getDrawable() == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		// The path is rebuilt on each draw because the size may change, and save/restore keep the
		// clip off later drawing.
		mPath.reset();
		mPath.addCircle(centerX(), centerY(), radius(), Path.Direction.CW);
		canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
