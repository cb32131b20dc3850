package com.pridatra.arone_pockethouse.utils;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that does not page on swipes: pages change only through setCurrentItem, and touches
 * go on to the page's own views.
 */
public class NoScrollViewPager extends ViewPager {

	public NoScrollViewPager(Context context) {
		super(context);
	}

	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The pages are fragments whose layouts hold pagers of fragments of their own. ViewPager r7 makes
	 * its pages at its first measure, when the activity is already resumed, so a page's fragment
	 * would resume from inside the fragment manager's transactions and its pager would run them
	 * again from there. The pages are therefore made at once, while the activity is being created.
	 */
	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
		if (adapter != null) {
			adapter.startUpdate(this);
			for (int i = 0; i < adapter.getCount(); i++) {
				adapter.instantiateItem(this, i);
			}
			adapter.finishUpdate(this);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
