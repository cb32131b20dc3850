/*
 * Shows three wheels in an AlertDialog and turns each wheel's index back into a value by adding
 * that wheel's minimum. Changing the year or month rebuilds the day adapter with that month's
 * length. The positive button reads all three wheels and calls the listener; the negative one only
 * closes the dialog. Months are 1-based here and passed to Calendar minus one.
 */
package com.pridatra.arone_pockethouse.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridatra.arone_pockethouse.wheel.OnWheelChangedListener;
import com.pridatra.arone_pockethouse.wheel.WheelViewAdapter;

import java.util.Calendar;

/**
 * A date picker dialog: year, month (1-12) and day wheels; the day wheel follows the chosen month's
 * length. "确定" hands the chosen date to the listener.
 */
public class NumberPickerDialog extends AlertDialog implements DialogInterface.OnClickListener,
		OnWheelChangedListener {

	public interface OnNumberSetListener {
		void onNumberSet(int year, int month, int day);
	}

	private final OnNumberSetListener mListener;
	private final WheelView mYear, mMonth, mDay;
	/**
	 * Each wheel's index is its value minus its minimum, so the minimums are kept to convert back.
	 */
	private final int mMinYear, mMinMonth, mMinDay;

	public NumberPickerDialog(Context context, OnNumberSetListener listener, int year, int minYear,
			int maxYear, int month, int minMonth, int maxMonth, int day, int minDay, int titleResId) {
		super(context);
		mListener = listener;
		mMinYear = minYear;
		mMinMonth = minMonth;
		mMinDay = minDay;
		setTitle(titleResId);
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.HORIZONTAL);
		mYear = addWheel(box, minYear, maxYear, year, "年");
		mMonth = addWheel(box, minMonth, maxMonth, month, "月");
		// The year and month wheels must exist first, because the day range comes from their
		// current values.
		mDay = addWheel(box, minDay, daysOf(getYear(), getMonth()), day, "日");
		// Only year and month are listened to, since moving the day wheel changes no range.
		mYear.addChangingListener(this);
		mMonth.addChangingListener(this);
		setView(box);
		setButton(BUTTON_POSITIVE, "确定", this);
		// A null listener just closes the dialog.
		setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
	}

	private WheelView addWheel(LinearLayout box, int min, int max, int value, String unit) {
		WheelView wheel = new WheelView(getContext());
		wheel.setViewAdapter(new NumberAdapter(getContext(), min, max, unit));
		// The given value must lie within min..max, because the index is value - min.
		wheel.setCurrentItem(value - min);
		// Width 0 with weight 1 splits the dialog's width equally among the wheels.
		box.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		return wheel;
	}

	private int getYear() {
		return mMinYear + mYear.getCurrentItem();
	}

	private int getMonth() {
		return mMinMonth + mMonth.getCurrentItem();
	}

	/**
	 * clear() drops the current time of day so only the given date counts; a leap year's February
	 * gives 29, otherwise 28.
	 */
	private static int daysOf(int year, int month) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month - 1, 1);
		return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** Year or month changed: the day wheel gets that month's days, keeping the day if it exists. */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// The day is read before the adapter is replaced, then clamped to the new month's last
		// day, so 31 becomes 30 in a 30-day month.
		int day = mMinDay + mDay.getCurrentItem();
		int max = daysOf(getYear(), getMonth());
		mDay.setViewAdapter(new NumberAdapter(getContext(), mMinDay, max, "日"));
		mDay.setCurrentItem(Math.min(day, max) - mMinDay);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (mListener != null) {
			// Reads the wheels at click time, so the listener gets what is shown.
			mListener.onNumberSet(getYear(), getMonth(), mMinDay + mDay.getCurrentItem());
		}
	}

	/** The numbers min..max, each as a centred TextView with its unit. */
	private static class NumberAdapter implements WheelViewAdapter {
		private final Context mContext;
		private final int mMin, mMax;
		private final String mUnit;
		private final DataSetObservable mObservable = new DataSetObservable();

		NumberAdapter(Context context, int min, int max, String unit) {
			mContext = context;
			mMin = min;
			mMax = max;
			mUnit = unit;
		}

		@Override
		public int getItemsCount() {
			// When max is below min this gives zero items, not a negative count.
			return Math.max(0, mMax - mMin + 1);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// Reuses the recycled view when it is a TextView; otherwise a new one is made.
			TextView text = cachedView instanceof TextView ? (TextView) cachedView : new TextView(mContext);
			text.setGravity(Gravity.CENTER);
			text.setTextSize(18);
			text.setTextColor(0xff333333);
			text.setText((mMin + index) + mUnit);
			return text;
		}

		@Override
		public View getEmptyItem(View cachedView, ViewGroup parent) {
			return null;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Ranges never change in place, because onChanged swaps in a new adapter, so this
			// adapter never notifies its observers.
			mObservable.registerObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mObservable.unregisterObserver(observer);
		}
	}
}
