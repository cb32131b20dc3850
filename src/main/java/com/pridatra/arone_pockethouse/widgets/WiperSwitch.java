/*
 * A custom view that draws a two-state toggle and flips it on a tap. setChecked only stores the
 * state and asks for a redraw. performClick toggles through setChecked and then tells the
 * listener. onMeasure asks for a 52 x 30 dp size, and onDraw paints the track and the knob from
 * mChecked.
 */
package com.pridatra.arone_pockethouse.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a rounded track, green with the knob on the right when on, grey with the knob
 * on the left when off. A tap flips it and tells the listener; setChecked does not.
 */
public class WiperSwitch extends View {

	/**
	 * Called only from performClick, with the state after the flip.
	 */
	public interface OnChangedListener {
		void OnChanged(WiperSwitch wiperSwitch, boolean checkState);
	}

	private static final int COLOR_ON = 0xff4caf50, COLOR_OFF = 0xffbdbdbd, COLOR_KNOB = 0xffffffff;

	private boolean mChecked;
	private OnChangedListener mListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	/**
	 * Pixels per dp, which turns the dp sizes in onMeasure and onDraw into pixels.
	 */
	private final float mDensity;

	public WiperSwitch(Context context) {
		this(context, null);
	}

	public WiperSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = context.getResources().getDisplayMetrics().density;
		// Without this, touch handling would not reach performClick on a tap.
		setClickable(true);
	}

	public void setChecked(boolean checked) {
		mChecked = checked;
		invalidate();
	}

	public void setOnChangedListener(OnChangedListener listener) {
		mListener = listener;
	}

	@Override
	public boolean performClick() {
		// The state is flipped first, so the listener reads the new value in checkState.
		setChecked(!mChecked);
		if (mListener != null) {
			mListener.OnChanged(this, mChecked);
		}
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// resolveSize keeps the wanted size unless the parent's spec fixes or caps it; at density
		// 2 the wanted size is 104 x 60 px.
		setMeasuredDimension(resolveSize((int) (52 * mDensity), widthMeasureSpec),
				resolveSize((int) (30 * mDensity), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// r is half the height, so the track's ends are semicircles; with h = 60 and density 2,
		// the knob's radius is 30 - 4 = 26.
		float w = getWidth(), h = getHeight(), r = h / 2, inset = 2 * mDensity;
		mRect.set(0, 0, w, h);
		mPaint.setColor(mChecked ? COLOR_ON : COLOR_OFF);
		canvas.drawRoundRect(mRect, r, r, mPaint);
		mPaint.setColor(COLOR_KNOB);
		canvas.drawCircle(mChecked ? w - r : r, r, r - inset, mPaint);
	}
}
