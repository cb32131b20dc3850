package com.pridatra.arone_pockethouse.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pridatra.arone_pockethouse.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the plan-search history list, filtered by prefix as the user types. The history is
 * the comma-joined string under "search_history" that PlanSearchGuideActivity writes (newest
 * first). Works like SearchFriendsAdapter, with its own history.
 */
public class SearchAutoAdapter extends BaseAdapter {
	private static final String SEARCH_HISTORY = "search_history";
	private Context mContext;
	private List<String> mObjects;
	private ArrayList<String> mOriginalValues = new ArrayList<String>(); // 历史数据缓存
	private int mMaxMatch; // 最多显示多少个历史记录, 0 或负数表示不限
	private View.OnClickListener mOnClickListener;

	public SearchAutoAdapter(Context context, int maxMatch, View.OnClickListener onClickListener) {
		mContext = context;
		mMaxMatch = maxMatch;
		mOnClickListener = onClickListener;
		initSearchHistory();
	}

	@Override
	public int getCount() {
		return mObjects == null ? 0 : mObjects.size();
	}

	@Override
	public String getItem(int position) {
		return mObjects == null ? "" : mObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView content;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.plan_search_historylistview_item, parent, false);
			content = (TextView) convertView.findViewById(R.id.plan_search_history_item_tv);
			convertView.setTag(content);
		} else {
			content = (TextView) convertView.getTag();
		}
		content.setText(mObjects.get(position));
		return convertView;
	}

	/** Reloads the history from the preferences and shows all of it. */
	public void initSearchHistory() {
		SharedPreferences sp = mContext.getSharedPreferences(SEARCH_HISTORY, 0);
		String[] hisArrays = sp.getString(SEARCH_HISTORY, "").split(",");
		mOriginalValues = new ArrayList<String>();
		for (int i = 0; i < hisArrays.length; i++) {
			// split gives one empty string for an empty history
			if (hisArrays[i].length() > 0) {
				mOriginalValues.add(hisArrays[i]);
			}
		}
		mObjects = mOriginalValues;
		notifyDataSetChanged();
	}

	/** Clears the stored history and empties the list. */
	public void deleteSearchHistory() {
		SharedPreferences sp = mContext.getSharedPreferences(SEARCH_HISTORY, 0);
		sp.edit().putString(SEARCH_HISTORY, "").commit();
		mOriginalValues = new ArrayList<String>();
		mObjects = mOriginalValues;
		notifyDataSetChanged();
	}

	/**
	 * Case-insensitive match: an entry is kept if it or any of its space-separated words starts
	 * with the constraint. An empty constraint shows the whole history.
	 */
	public void performFiltering(CharSequence constraint) {
		if (constraint == null || constraint.length() == 0) {
			mObjects = mOriginalValues;
		} else {
			String prefix = constraint.toString().toLowerCase();
			ArrayList<String> newValues = new ArrayList<String>();
			for (String value : mOriginalValues) {
				String valueText = value.toLowerCase();
				boolean match = valueText.startsWith(prefix);
				if (!match) {
					for (String word : valueText.split(" ")) {
						if (word.startsWith(prefix)) {
							match = true;
							break;
						}
					}
				}
				if (match) {
					newValues.add(value);
					if (mMaxMatch > 0 && newValues.size() >= mMaxMatch) {
						break;
					}
				}
			}
			mObjects = newValues;
		}
		notifyDataSetChanged();
	}
}
