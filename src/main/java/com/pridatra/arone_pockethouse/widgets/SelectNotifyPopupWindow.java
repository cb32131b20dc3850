package com.pridatra.arone_pockethouse.widgets;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.adapter.NotifyChooseAdapter;
import com.pridatra.arone_pockethouse.utils.pullrefresh.PullToRefreshBase;
import com.pridatra.arone_pockethouse.utils.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;

/**
 * Bottom sheet to choose followed users to @-mention. A tap on a row checks or unchecks it
 * (NotifyChooseAdapter.isClick); a user costs lengths.get(row) characters and can only be checked
 * while that fits in the characters left, which the sheet shows. Cancel and confirm
 * (diy_notify_pop_layout_top_cancel / _confirm) call the caller's listener; the list pulls to
 * refresh and loads more on scroll through the caller's refresh listener.
 */
public class SelectNotifyPopupWindow extends PopupWindow {

	public static PullToRefreshListView listview;

	private final NotifyChooseAdapter mAdapter;
	private final ArrayList<Integer> mLengths;
	private final TextView mRemainText;
	private int mRemaining;

	public SelectNotifyPopupWindow(final Activity context, View.OnClickListener itemsOnClick,
			PullToRefreshBase.OnRefreshListener<ListView> onRefresh, NotifyChooseAdapter adapter,
			int remaining, ArrayList<Integer> lengths) {
		super(context);
		mAdapter = adapter;
		mLengths = lengths;
		View view = context.getLayoutInflater().inflate(R.layout.popup_select_notify, null);
		view.findViewById(R.id.diy_notify_pop_layout_top_cancel).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.diy_notify_pop_layout_top_confirm).setOnClickListener(itemsOnClick);
		mRemainText = (TextView) view.findViewById(R.id.popup_notify_remain);
		listview = (PullToRefreshListView) view.findViewById(R.id.popup_notify_list);
		listview.setPullLoadEnabled(false);
		listview.setScrollLoadEnabled(true);
		listview.setOnRefreshListener(onRefresh);
		ListView list = listview.getRefreshableView();
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				boolean[] checked = NotifyChooseAdapter.isClick;
				if (checked == null || position >= checked.length) {
					return;
				}
				if (!checked[position] && cost(position) > left()) {
					Toast.makeText(context, "剩余字数不足", Toast.LENGTH_SHORT).show();
					return;
				}
				checked[position] = !checked[position];
				mAdapter.notifyDataSetChanged();
				showRemaining();
			}
		});
		change(remaining);
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(false);
		setAnimationStyle(R.style.mypopwindow_anim_style);
		setBackgroundDrawable(new ColorDrawable(0xffffffff));
	}

	/** The comment's characters left changed (140 minus its length). */
	public void change(int remaining) {
		mRemaining = remaining;
		showRemaining();
	}

	private int cost(int position) {
		return mLengths != null && position < mLengths.size() ? mLengths.get(position) : 0;
	}

	/** Characters left after the checked users' mentions. */
	private int left() {
		int left = mRemaining;
		boolean[] checked = NotifyChooseAdapter.isClick;
		for (int i = 0; checked != null && i < checked.length; i++) {
			if (checked[i]) {
				left -= cost(i);
			}
		}
		return left;
	}

	private void showRemaining() {
		mRemainText.setText("还可以输入" + left() + "字");
	}

	/** Shows the users list as it is now (the caller may have reloaded it). */
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		mAdapter.notifyDataSetChanged();
		showRemaining();
		super.showAtLocation(parent, gravity, x, y);
	}
}
