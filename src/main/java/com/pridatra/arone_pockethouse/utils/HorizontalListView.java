/*
 * Lays out every adapter view side by side in one LinearLayout inside a HorizontalScrollView, and
 * rebuilds the whole row whenever the adapter reports a change. setAdapter moves the observer from
 * the old adapter to the new one and fills at once. fill throws away all views and calls getView
 * for each position, so nothing is recycled.
 */
package com.pridatra.arone_pockethouse.utils;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A horizontal strip of its adapter's views (the forwarded or related plans under a plan row); it
 * scrolls sideways, and each view handles its own clicks.
 */
public class HorizontalListView extends HorizontalScrollView {
	/**
	 * The scroll view's only child, since a HorizontalScrollView takes just one; every item view
	 * goes into this row.
	 */
	private final LinearLayout row;
	private ListAdapter adapter;
	/**
	 * A change and an invalidation are handled the same way, by a full refill.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		addView(row);
	}

	public ListAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(ListAdapter adapter) {
		// Unregistering first stops the old adapter's later changes from refilling this view.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		fill();
	}

	private void fill() {
		row.removeAllViews();
		// A null adapter leaves the row empty. convertView is null because the old views were just
		// removed.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			row.addView(adapter.getView(i, null, row));
		}
	}
}
