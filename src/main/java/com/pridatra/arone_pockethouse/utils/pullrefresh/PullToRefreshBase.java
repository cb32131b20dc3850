/*
 * Wraps a scrollable view between a header and a footer that grow with a vertical drag and run the
 * listener's refresh or load-more callback. A touch goes first through onInterceptTouchEvent,
 * which takes the gesture once pullDirection sees a clear vertical move at an edge the subclass
 * reports ready. onTouchEvent then sizes the header or footer and, on release, either starts it or
 * resets it. The two layouts' states are the shared state: isBusy reads them to block a second
 * pull, delayed refresh or scroll load until a complete call resets them.
 */
package com.pridatra.arone_pockethouse.utils.pullrefresh;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A vertical container: header, the refreshable view, footer. Dragging down while the view is at
 * its top (past the header's height) refreshes; dragging up at its end, or scrolling to the end
 * with scroll-load on, loads more. Both end with onPullDown/UpRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** Friction: the header moves half the finger's distance. */
	private static final float FRICTION = 2.0f;

	/**
	 * Made once in init by the subclass; the subclasses' edge tests read it.
	 */
	protected T mRefreshableView;
	private LoadingLayout mHeader, mFooter;
	private OnRefreshListener<T> mListener;
	/**
	 * mHasMoreData starts true, so loads are allowed until setHasMoreData(false); startRefreshing
	 * sets it back to true.
	 */
	private boolean mPullLoadEnabled, mScrollLoadEnabled, mHasMoreData = true;
	/** 1 while pulling the header down, -1 while pulling the footer up, 0 otherwise. */
	private int mPulling;
	/**
	 * Set on ACTION_DOWN; mLastY moves to the point where a pull starts, so the height counts only
	 * the travel after the slop.
	 */
	private float mLastY, mLastX;
	private int mTouchSlop;
	/**
	 * Posts to the main thread, so the delayed refresh and the scroll-triggered load run after the
	 * current callback returns.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	/**
	 * Header first, view second, footer last in the vertical order; header and footer start at
	 * height 0, and the view's weight of 1 fills the rest.
	 */
	private void init(Context context, AttributeSet attrs) {
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeader = new LoadingLayout(context, true);
		mFooter = new LoadingLayout(context, false);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	/**
	 * Called from the base constructor, before the subclass constructor body runs, so it must not
	 * rely on the subclass's own fields.
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * True when a downward drag should pull the header; checked on each move before a pull starts,
	 * and by onContentScrolled.
	 */
	protected abstract boolean isReadyForPullDown();

	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mListener = listener;
	}

	public void setPullLoadEnabled(boolean enabled) {
		mPullLoadEnabled = enabled;
	}

	/**
	 * updateFooter runs again because a NO_MORE_DATA footer is shown only while scroll-load is on.
	 */
	public void setScrollLoadEnabled(boolean enabled) {
		mScrollLoadEnabled = enabled;
		updateFooter();
	}

	/** false shows "no more data" and stops further loads (and ends a load still showing). */
	public void setHasMoreData(boolean hasMoreData) {
		mHasMoreData = hasMoreData;
		// Turning data back on clears only the no-more-data text; a footer in another state is
		// left as it is.
		if (!hasMoreData) {
			mFooter.setState(ILoadingLayout.State.NO_MORE_DATA);
		} else if (mFooter.getState() == ILoadingLayout.State.NO_MORE_DATA) {
			mFooter.setState(ILoadingLayout.State.RESET);
		}
		updateFooter();
	}

	public void setLastUpdatedLabel(CharSequence label) {
		mHeader.setLastUpdated(label);
	}

	/** Starts a refresh as if pulled, after delayMillis; the header is shown at once, not animated. */
	public void doPullRefreshing(boolean smoothScroll, long delayMillis) {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Checked when the runnable fires, not when it is posted, so a pull or load that
				// starts during the delay wins and this does nothing.
				if (!isBusy()) {
					startRefreshing();
				}
			}
		}, delayMillis);
	}

	/** Ends the refresh, and a load still showing too: several callers end their loads with this. */
	public void onPullDownRefreshComplete() {
		// A pull-down released short of the threshold also comes here to collapse the header.
		mHeader.setState(ILoadingLayout.State.RESET);
		mHeader.setHeight(0);
		if (mFooter.getState() == ILoadingLayout.State.REFRESHING) {
			onPullUpRefreshComplete();
		}
	}

	public void onPullUpRefreshComplete() {
		// With no more data the footer keeps its end text instead of RESET; updateFooter shows
		// that text only while scroll-load is on.
		mFooter.setState(mHasMoreData ? ILoadingLayout.State.RESET : ILoadingLayout.State.NO_MORE_DATA);
		updateFooter();
	}

	public void onRefreshComplete() {
		onPullDownRefreshComplete();
		onPullUpRefreshComplete();
	}

	/** Subclasses call this when their view scrolled: at the end, with scroll-load on, it loads more. */
	protected void onContentScrolled() {
		// Requiring the top not to be visible means a list short enough to show both its first and
		// last item never loads by scrolling.
		if (mScrollLoadEnabled && mHasMoreData && mListener != null && !isBusy()
				&& isReadyForPullUp() && !isReadyForPullDown()) {
			// The checks repeat when the runnable runs because a refresh or setHasMoreData(false)
			// may come in between.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (!isBusy() && mHasMoreData) {
						startLoading();
					}
				}
			});
		}
	}

	/** True when the list shows its first item from its top (or has no items). */
	protected static boolean isFirstItemVisible(AbsListView list) {
		Adapter adapter = list.getAdapter();
		// An unset or empty adapter, or no rows laid out yet, counts as at the top, so an empty
		// list can still be pulled down.
		if (adapter == null || adapter.isEmpty() || list.getChildCount() == 0) {
			return true;
		}
		// With paddingTop 8, a first child whose top is 8 passes, and one at 5 (scrolled 3px)
		// fails.
		return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	/** True when the list's last item is wholly shown. */
	protected static boolean isLastItemVisible(AbsListView list) {
		Adapter adapter = list.getAdapter();
		// Empty lists never count as at the end, so neither pull-up nor scroll-load starts on
		// them.
		if (adapter == null || adapter.isEmpty() || list.getChildCount() == 0) {
			return false;
		}
		View last = list.getChildAt(list.getChildCount() - 1);
		// For a 20-item adapter the last visible position must reach 19, and that child's bottom
		// must sit inside the bottom padding.
		return list.getLastVisiblePosition() >= adapter.getCount() - 1
				&& last.getBottom() <= list.getHeight() - list.getPaddingBottom();
	}

	private boolean isBusy() {
		return mHeader.getState() == ILoadingLayout.State.REFRESHING
				|| mFooter.getState() == ILoadingLayout.State.REFRESHING;
	}

	/**
	 * The footer is cleared and more data assumed again, then the header opens to its full content
	 * size before the listener runs.
	 */
	private void startRefreshing() {
		mHasMoreData = true;
		mFooter.setState(ILoadingLayout.State.RESET);
		updateFooter();
		mHeader.setState(ILoadingLayout.State.REFRESHING);
		mHeader.setHeight(mHeader.getContentSize());
		if (mListener != null) {
			mListener.onPullDownToRefresh(this);
		}
	}

	private void startLoading() {
		// Set before the listener runs, so isBusy is already true if the listener calls back into
		// this view.
		mFooter.setState(ILoadingLayout.State.REFRESHING);
		updateFooter();
		if (mListener != null) {
			mListener.onPullUpToRefresh(this);
		}
	}

	/**
	 * Footer height follows only its state: full while loading, or while showing no-more-data with
	 * scroll-load on, and 0 otherwise.
	 */
	private void updateFooter() {
		ILoadingLayout.State s = mFooter.getState();
		boolean show = s == ILoadingLayout.State.REFRESHING
				|| (s == ILoadingLayout.State.NO_MORE_DATA && mScrollLoadEnabled);
		mFooter.setHeight(show ? mFooter.getContentSize() : 0);
	}

	/** Decides from a move whether a pull starts: 1 down, -1 up, 0 none. */
	private int pullDirection(float dx, float dy) {
		// With a slop of 16, dx 5 and dy 20 can start a pull, but dx 25 and dy 20 cannot, since
		// the move is more sideways than vertical.
		if (isBusy() || Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(dx)) {
			return 0;
		}
		if (dy > 0 && isReadyForPullDown()) {
			return 1;
		}
		// Pull-up also needs setPullLoadEnabled(true); scroll-load alone does not enable it.
		if (dy < 0 && mPullLoadEnabled && mHasMoreData && isReadyForPullUp()) {
			return -1;
		}
		return 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = ev.getX();
			mLastY = ev.getY();
			mPulling = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mPulling == 0) {
				mPulling = pullDirection(ev.getX() - mLastX, ev.getY() - mLastY);
				if (mPulling != 0) {
					// Restarting from here keeps the header from jumping by the slop the finger
					// already covered.
					mLastY = ev.getY();
				}
			}
			break;
		}
		return mPulling != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = ev.getX();
			mLastY = ev.getY();
			mPulling = 0;
			// True on down keeps the rest of a gesture that no child took.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mPulling == 0) {
				mPulling = pullDirection(ev.getX() - mLastX, ev.getY() - mLastY);
				if (mPulling != 0) {
					mLastY = ev.getY();
				}
				// The move that starts a pull only sets the origin; sizing begins with the next
				// move.
				return true;
			}
			// The sign flips for pull-up, so both directions give a positive distance: dragging up
			// 300px with mPulling -1 gives (-300)(-1)/2 = 150.
			int distance = (int) ((ev.getY() - mLastY) * mPulling / FRICTION);
			LoadingLayout layout = mPulling > 0 ? mHeader : mFooter;
			// Dragging back past the start gives a negative distance, clamped to height 0 while
			// the pull stays active.
			layout.setHeight(Math.max(0, distance));
			layout.onPull(distance / (float) layout.getContentSize());
			// With a content size of 180px (60dp at density 3), a distance of 200 arms the release
			// and 150 does not.
			layout.setState(distance > layout.getContentSize() ? ILoadingLayout.State.RELEASE_TO_REFRESH
					: ILoadingLayout.State.PULL_TO_REFRESH);
			return true;
		case MotionEvent.ACTION_UP:
		// A cancel counts as a release, so a pull past the threshold still starts a refresh or
		// load.
		case MotionEvent.ACTION_CANCEL:
			if (mPulling > 0) {
				if (mHeader.getState() == ILoadingLayout.State.RELEASE_TO_REFRESH) {
					startRefreshing();
				} else {
					onPullDownRefreshComplete();
				}
			} else if (mPulling < 0) {
				if (mFooter.getState() == ILoadingLayout.State.RELEASE_TO_REFRESH) {
					startLoading();
				} else {
					onPullUpRefreshComplete();
				}
			}
			mPulling = 0;
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/** Header or footer: a spinner and a line of text for the state (and the last-updated time). */
	private static class LoadingLayout extends LinearLayout implements ILoadingLayout {
		private final boolean mIsHeader;
		private final ProgressBar mProgress;
		private final TextView mText;
		/**
		 * 60dp in pixels: the open height while loading, and the drag distance that arms a
		 * release.
		 */
		private final int mContentSize;
		private State mState = State.NONE;
		private CharSequence mLastUpdated;

		LoadingLayout(Context context, boolean isHeader) {
			super(context);
			mIsHeader = isHeader;
			mContentSize = (int) (60 * context.getResources().getDisplayMetrics().density);
			setGravity(Gravity.CENTER);
			mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			mProgress.setVisibility(GONE);
			addView(mProgress);
			mText = new TextView(context);
			mText.setGravity(Gravity.CENTER);
			mText.setTextColor(0xff666666);
			// Gap between the spinner and the text: a sixth of 60dp, which is 10dp.
			mText.setPadding(mContentSize / 6, 0, 0, 0);
			addView(mText);
			setState(State.RESET);
		}

		/**
		 * Does nothing until addView has given the layout its params; it sets them again only on a
		 * change, so repeated moves at one height cause no new layout.
		 */
		void setHeight(int height) {
			ViewGroup.LayoutParams lp = getLayoutParams();
			if (lp != null && lp.height != height) {
				lp.height = height;
				setLayoutParams(lp);
			}
		}

		void setLastUpdated(CharSequence label) {
			mLastUpdated = label;
			// Applying the current state again shows the new label at once.
			setState(mState);
		}

		@Override
		public int getContentSize() {
			return mContentSize;
		}

		@Override
		public State getState() {
			return mState;
		}

		@Override
		public void onPull(float scaleOfLayout) {
			// A drag to half the content size gives 0.5; any shorter drag stays at 0.3, so the
			// text never fades out fully.
			mText.setAlpha(Math.min(1f, Math.max(0.3f, scaleOfLayout)));
		}

		@Override
		public void setState(State state) {
			mState = state;
			String text;
			switch (state) {
			case RELEASE_TO_REFRESH:
				text = mIsHeader ? "松开后刷新" : "松开后加载";
				break;
			case REFRESHING:
			case LOADING:
			case MANUAL_REFRESHING:
				text = "正在加载...";
				break;
			case NO_MORE_DATA:
				text = "没有更多数据了";
				break;
			default:
				text = mIsHeader ? "下拉可以刷新" : "上拉可以加载更多";
			}
			if (mIsHeader && mLastUpdated != null && mLastUpdated.length() > 0) {
				text = text + "\n最后更新：" + mLastUpdated;
			}
			mText.setText(text);
			// Each state change undoes the fade set by onPull.
			mText.setAlpha(1f);
			mProgress.setVisibility(state == State.REFRESHING || state == State.LOADING
					|| state == State.MANUAL_REFRESHING ? VISIBLE : GONE);
		}
	}
}
