package com.pridatra.arone_pockethouse.utils.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;

import com.pridatra.arone_pockethouse.widgets.SwipeListView;

/**
 * Pull-to-refresh around a SwipeListView; scrolling it to its end loads more when scroll-load is on.
 */
public class PullToRefreshSwipeListView extends PullToRefreshBase<SwipeListView> {

	public PullToRefreshSwipeListView(Context context) {
		super(context);
	}

	public PullToRefreshSwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected SwipeListView createRefreshableView(Context context, AttributeSet attrs) {
		// The list reports each scroll (and layout) through onScrollChanged.
		return new SwipeListView(context) {
			@Override
			protected void onScrollChanged(int l, int t, int oldl, int oldt) {
				super.onScrollChanged(l, t, oldl, oldt);
				onContentScrolled();
			}
		};
	}

	@Override
	protected boolean isReadyForPullDown() {
		return isFirstItemVisible(mRefreshableView);
	}

	@Override
	protected boolean isReadyForPullUp() {
		return isLastItemVisible(mRefreshableView);
	}
}
