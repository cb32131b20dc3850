package com.pridatra.arone_pockethouse.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.pridatra.arone_pockethouse.wheel.OnWheelChangedListener;
import com.pridatra.arone_pockethouse.wheel.OnWheelClickedListener;
import com.pridatra.arone_pockethouse.wheel.OnWheelScrollListener;
import com.pridatra.arone_pockethouse.wheel.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel picker: shows its adapter's item views around the current item, which sits
 * between two lines in the middle. Dragging turns the wheel item by item; a tap on another item
 * turns to it.
 */
public class WheelView extends View {

	private WheelViewAdapter mAdapter;
	private static final int VISIBLE_ITEMS = 5;
	private int mCurrent, mOffset, mItemHeight;
	private boolean mScrolling;
	private float mDownY, mLastY;
	private View[] mCache = new View[0];
	private final int mTouchSlop;
	private final float mDensity;
	private final Paint mLinePaint = new Paint();
	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final List<OnWheelClickedListener> mClickingListeners = new ArrayList<OnWheelClickedListener>();

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mItemHeight = 0;
			setCurrentItem(mCurrent);
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mDensity = context.getResources().getDisplayMetrics().density;
		mLinePaint.setColor(0xff35d1d7);
		mLinePaint.setStrokeWidth(mDensity);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		mCache = new View[mCache.length];
		mObserver.onChanged();
	}

	public int getCurrentItem() {
		return mCurrent;
	}

	/** Moves to index (kept in range) and tells the changing listeners. */
	public void setCurrentItem(int index) {
		int count = count();
		if (count == 0) {
			return;
		}
		index = Math.max(0, Math.min(index, count - 1));
		if (index != mCurrent) {
			int old = mCurrent;
			mCurrent = index;
			for (OnWheelChangedListener l : mChangingListeners) {
				l.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		mScrollingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		mClickingListeners.add(listener);
	}

	private int count() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	private int itemHeight() {
		if (mItemHeight == 0 && count() > 0) {
			View v = mAdapter.getItem(0, null, null);
			if (v != null) {
				v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				mItemHeight = v.getMeasuredHeight();
			}
		}
		return Math.max(mItemHeight, (int) (36 * mDensity));
	}

	/** Whether the wheel can turn one item forward (+1) or back (-1). */
	private boolean canMove(int step) {
		int next = mCurrent + step;
		return next >= 0 && next < count();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize((int) (80 * mDensity), widthMeasureSpec),
				resolveSize(itemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int h = itemHeight(), w = getWidth(), center = getHeight() / 2, half = VISIBLE_ITEMS / 2 + 1;
		if (mCache.length != 2 * half + 1) {
			mCache = new View[2 * half + 1];
		}
		for (int i = -half; i <= half; i++) {
			int index = mCurrent + i, count = count();
			View v;
			if (index >= 0 && index < count) {
				v = mAdapter.getItem(index, mCache[i + half], null);
			} else {
				v = mAdapter == null ? null : mAdapter.getEmptyItem(mCache[i + half], null);
			}
			mCache[i + half] = v;
			if (v == null) {
				continue;
			}
			v.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			v.layout(0, 0, w, h);
			canvas.save();
			canvas.translate(0, center - h / 2 + i * h + mOffset);
			v.draw(canvas);
			canvas.restore();
		}
		canvas.drawLine(0, center - h / 2, w, center - h / 2, mLinePaint);
		canvas.drawLine(0, center + h / 2, w, center + h / 2, mLinePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled() || count() == 0) {
			return false;
		}
		int h = itemHeight();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = mLastY = ev.getY();
			mScrolling = false;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mScrolling && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
				mScrolling = true;
				for (OnWheelScrollListener l : mScrollingListeners) {
					l.onScrollingStarted(this);
				}
			}
			if (mScrolling) {
				// A positive offset moves the items down, bringing the previous item to the middle.
				mOffset += (int) (ev.getY() - mLastY);
				mLastY = ev.getY();
				while (mOffset > h / 2 && canMove(-1)) {
					setCurrentItem(mCurrent - 1);
					mOffset -= h;
				}
				while (mOffset < -h / 2 && canMove(1)) {
					setCurrentItem(mCurrent + 1);
					mOffset += h;
				}
				if ((mOffset > 0 && !canMove(-1)) || (mOffset < 0 && !canMove(1))) {
					mOffset = 0;
				}
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mScrolling) {
				mScrolling = false;
				mOffset = 0;
				for (OnWheelScrollListener l : mScrollingListeners) {
					l.onScrollingFinished(this);
				}
			} else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
				int step = Math.round((ev.getY() - getHeight() / 2f) / h);
				if (step == 0 || canMove(step)) {
					setCurrentItem(mCurrent + step);
					for (OnWheelClickedListener l : mClickingListeners) {
						l.onItemClicked(this, mCurrent);
					}
				}
				performClick();
			}
			invalidate();
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
