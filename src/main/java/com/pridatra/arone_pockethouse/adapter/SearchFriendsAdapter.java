/*
 * Shows a search history of strings kept as one comma-separated value in the searchfriends_history
 * preferences, and narrows it by prefix as the user types. initSearchHistory loads the value into
 * the static mOriginalValues, which all instances share, and the constructor then points mObjects
 * at that list. performFiltering replaces mObjects with a filtered copy or restores the full list,
 * deleteSearchHistory empties both the preference and the list, and getView shows each mObjects
 * entry in a single TextView.
 */
package com.pridatra.arone_pockethouse.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pridatra.arone_pockethouse.R;

import java.util.ArrayList;
import java.util.List;

public class SearchFriendsAdapter extends BaseAdapter{
	private Context mContext;
	private List<String> mObjects;
	/**
	 * Cap on filtered results; a value of zero or less means no cap.
	 */
	private int mMaxMatch = 10; // 最多显示多少个历史记录
	private final Object mLock = new Object();

	/**
	 * Static, so loading the history in one instance replaces the list that every other instance
	 * sees.
	 */
	public static ArrayList<String> mOriginalValues; // 历史数据缓存
	private View.OnClickListener mOnClickListener;
	public SearchFriendsAdapter(Context context, int maxmatch,View.OnClickListener onClickListener) {
		mContext = context;
		mMaxMatch = maxmatch;
		mOnClickListener = onClickListener;
		initSearchHistory(); // 获取历史记录
		mObjects = mOriginalValues;
	}

	@Override
	public int getCount() {
		// mObjects is null after deleteSearchHistory, which makes the list empty.
		return mObjects == null ? 0 : mObjects.size();
	}

	@Override
	public String getItem(int position) {
		return mObjects == null ? "" : mObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final AutoHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.plan_search_historylistview_item, parent, false);
			holder = new AutoHolder();
			holder.content = (TextView) convertView.findViewById(R.id.plan_search_history_item_tv);
			convertView.setTag(holder);
		}
		else {
			holder = (AutoHolder) convertView.getTag();
		}
		holder.content.setText(mObjects.get(position));

		return convertView;
	}

	private class AutoHolder {
		TextView content;
	}
	public void initSearchHistory() {
		SharedPreferences sp = mContext.getSharedPreferences("searchfriends_history", 0);
		String his = sp.getString("searchfriends_history", "");
		// Entries are separated by commas, e.g. "sofa,lamp" yields sofa and lamp, so an entry that
		// itself contains a comma comes back as two entries.
		String[] hisArrays = his.split(",");
		mOriginalValues = new ArrayList<String>();
		Log.i("aaaaaaaaaacc", hisArrays.length+"       +"+hisArrays[0].length());
		// 历史为空时split得到一个空串，此时不加入历史记录
		if (!(hisArrays.length == 1&&hisArrays[0].length()==0)) {
			for (int i = 0; i < hisArrays.length; i++) {
				mOriginalValues.add(hisArrays[i]);
			}
		} 
	}
	public void deleteSearchHistory() {
		SharedPreferences sp = mContext.getSharedPreferences("searchfriends_history", 0);
		sp.edit().putString("searchfriends_history", "").commit();
		mOriginalValues.clear();
		// With mObjects null, getCount returns 0 until performFiltering or a new instance assigns
		// it again.
		mObjects = null;
		SearchFriendsAdapter.this.notifyDataSetChanged();
	}
	public void performFiltering(CharSequence constraint) {
		if (constraint != null && constraint.length() != 0) {
			// Both the constraint and each value are lowercased, so matching ignores case while
			// the original value is what gets added.
			constraint = constraint.toString().toLowerCase();
			int count = mOriginalValues.size();
			ArrayList<String> newValues = new ArrayList<String>(count);

			for (int i = 0; i < count; i++) {
				final String value = mOriginalValues.get(i);
				String valueText = value.toLowerCase();
				String constraintStr = constraint.toString();
				valueText.contains(constraintStr);
				// First match against the whole, non-splitted value
				if (valueText.startsWith(constraintStr)) {
					newValues.add(value);
				}
				else {
					// Otherwise a value matches when any space-separated word starts with the
					// constraint; e.g. "la" matches "floor lamp" through its second word.
					final String[] words = valueText.split(" ");
					final int wordCount = words.length;

					// Start at index 0, in case valueText starts with space(s)
					for (int k = 0; k < wordCount; k++) {
						if (words[k].startsWith(constraintStr)) {
							newValues.add(value);
							break;
						}
					}
				}
				// Scanning stops once mMaxMatch matches are collected; with 10, the loop breaks
				// right after the tenth match.
				if (mMaxMatch > 0) {
					if (newValues.size() > mMaxMatch - 1) {
						break;
					}
				}
			}
			mObjects = newValues;
		}
		else {
			// A null or empty constraint restores the full history list.
			synchronized (mLock) {
				mObjects = mOriginalValues;
			}
		}
		notifyDataSetChanged();
	}
}
