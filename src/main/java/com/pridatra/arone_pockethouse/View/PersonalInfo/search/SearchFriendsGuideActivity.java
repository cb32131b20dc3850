/*
 * Entry screen for searching friends. The user types a keyword, taps a history row, or arrives
 * with a "keys" extra, and a search opens SearchFriendsMainActivity with the text as "keys". Each
 * search first saves the text into a comma-separated history in SharedPreferences and asks
 * SearchFriendsAdapter to reload it; the adapter also filters that history as the user types. The
 * search button, the Enter key and a history tap all follow the same search steps. Leaving by the
 * exit button or by Back opens PersonalHomePageActivity with typeid 4 and closes this screen.
 */
package com.pridatra.arone_pockethouse.View.PersonalInfo.search;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pridatra.arone_pockethouse.Const.ApplicationConst;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.View.PersonalSpace.PersonalHomePageActivity;
import com.pridatra.arone_pockethouse.adapter.SearchFriendsAdapter;

import java.util.ArrayList;
import java.util.Arrays;

public class SearchFriendsGuideActivity extends Activity implements
		OnClickListener {
	private SearchFriendsAdapter mSearchAutoAdapter;
	private ImageView mSearchButton, btn_exit;
	private TextView mAutoEdit , mDeleteHistoryBtn;

	private ListView mAutoListView;
	private LinearLayout historylayout;

	public static final String TAG = "SearchFriendsGuideActivity";

	private String keys;

	/**
	 * Used both as the SharedPreferences file name and as the key of the single string stored
	 * inside it.
	 */
	public static final String SEARCH_HISTORY = "searchfriends_history";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.searchfriends_guide);
		ApplicationConst.getInstance().addActivity(this);
		init();
	}

	// 初始化视图
	private void init() {
		mSearchButton = (ImageView) findViewById(R.id.plan_searchfriends_guide_btn);
		mSearchButton.setOnClickListener(this);
		
		mDeleteHistoryBtn = (TextView) findViewById(R.id.plan_searchfriends_delete_history_btn);
		mDeleteHistoryBtn.setOnClickListener(this);
		
		historylayout = (LinearLayout) findViewById(R.id.plan_searchfriends_history);

		mSearchAutoAdapter = new SearchFriendsAdapter(
				SearchFriendsGuideActivity.this, -1, this);

		mAutoListView = (ListView) findViewById(R.id.plan_searchfriends_historylist);
		mAutoListView.setAdapter(mSearchAutoAdapter);

		Log.i("aaaaaaaaaa", new StringBuilder().append(SearchFriendsAdapter.mOriginalValues.size()).toString());
		// The history block is hidden when the adapter's static mOriginalValues list is empty and
		// shown otherwise; isshowhistory can change this later.
		if (SearchFriendsAdapter.mOriginalValues.size() == 0) {
			historylayout.setVisibility(View.GONE);
		} else {
			historylayout.setVisibility(View.VISIBLE);
		}

		btn_exit = (ImageView) findViewById(R.id.plan_search_friends_exit);
		btn_exit.setOnClickListener(this);

		// mAutoEdit is assigned further down, but this listener only runs after init has finished.
		// A tap copies the row's text into the field and reuses the search button's click path, so
		// history searches are saved like typed ones.
		mAutoListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String data = (String) mSearchAutoAdapter.getItem(position);
				mAutoEdit.setText(data);
				mSearchButton.performClick();
			}

		});

		mAutoEdit = (EditText) findViewById(R.id.plan_searchfriends_text);

		mAutoEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Filters on every change, so the history list narrows with each character typed.
				mSearchAutoAdapter.performFiltering(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		keys = getIntent().getStringExtra("keys");
		// With a "keys" extra, the field is prefilled; setting the text also fires the watcher
		// above, so the list is filtered by it.
		if (keys != null) {
			mAutoEdit.setText(keys);
			CharSequence text = mAutoEdit.getText();
			// The cast holds because an EditText's getText returns an Editable, which is
			// Spannable; this puts the cursor after the last character.
			Selection.setSelection((Spannable) text, text.length());
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.plan_search_friends_exit:
			Intent intent = new Intent();
			intent.setClass(this, PersonalHomePageActivity.class);
			// The same typeid 4 is passed in onBackPressed, so both ways out open the same home
			// page.
			intent.putExtra("typeid", 4);
			startActivity(intent);
			this.overridePendingTransition(R.anim.lefttoright,
					R.anim.righttoleft);
			finish();
			break;

		case R.id.plan_searchfriends_guide_btn:

			// toString does not return null, so the test that decides is the empty check.
			// Whitespace-only text passes it, but saveSearchHistory trims and then stores nothing.
			if (mAutoEdit.getText().toString() != null
					&& !mAutoEdit.getText().toString()
							.equalsIgnoreCase("")) {
				// 存储搜索历史
				saveSearchHistory();
				// 更新搜索历史
				mSearchAutoAdapter.initSearchHistory();

				// The main search screen receives the untrimmed text, while the history stores the
				// trimmed form.
				Intent searchIntent = new Intent();
				searchIntent.setClass(SearchFriendsGuideActivity.this,
						SearchFriendsMainActivity.class);
				searchIntent.putExtra("keys", mAutoEdit.getText()
						.toString());
				Log.i(TAG, "keys=" + mAutoEdit.getText().toString());
				startActivity(searchIntent);
			}

			break;
			
		case R.id.plan_searchfriends_delete_history_btn:
			// History is cleared through the adapter; this activity keeps no copy of its own.
			mSearchAutoAdapter.deleteSearchHistory();
			
			break;
			
		default:
			break;

		}
	}

	// 后退按键
	@Override
	public void onBackPressed() {
		// Back takes the same route as the exit button: it opens the home page with typeid 4 and
		// the same slide animations.
		super.onBackPressed();

		Intent intent = new Intent();
		intent.setClass(this, PersonalHomePageActivity.class);
		intent.putExtra("typeid", 4);
		startActivity(intent);
		this.overridePendingTransition(R.anim.lefttoright, R.anim.righttoleft);
		finish();
	}

	/**
	 * 回车键触发搜索
	 * 
	 * @see android.app.Activity#dispatchKeyEvent(android.view.KeyEvent)
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the down event of an Enter press reaches this branch. Enter with empty text returns
		// false without passing the event on.
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Same steps as the search button; afterwards the event still goes on to super.
			if (mAutoEdit.getText().toString() != null
					&& !mAutoEdit.getText().toString()
							.equalsIgnoreCase("")) {
				// 存储搜索历史
				saveSearchHistory();
				// 更新搜索历史
				mSearchAutoAdapter.initSearchHistory();

				Intent searchIntent = new Intent();
				searchIntent.setClass(SearchFriendsGuideActivity.this,SearchFriendsMainActivity.class);
				searchIntent.putExtra("keys", mAutoEdit.getText().toString());
				Log.i(TAG, "keys=" + mAutoEdit.getText().toString());
				startActivity(searchIntent);
			} else {
				return false;
			}

		}
		return super.dispatchKeyEvent(event);
	}

	// 是否显示搜索历史
	public void isshowhistory(boolean isshow) {
		if (isshow) {
			historylayout.setVisibility(View.VISIBLE);
		} else {
			historylayout.setVisibility(View.GONE);
		}
	}

	// 保存搜索历史
	private void saveSearchHistory() {
		// Trimmed text is stored, so " abc " and "abc" count as one entry.
		String text = mAutoEdit.getText().toString().trim();
		if (text.length() >= 1) {
			SharedPreferences sp = getSharedPreferences(SEARCH_HISTORY,
					Activity.MODE_PRIVATE);
			// String.split drops trailing empty strings, so a stored "b,a," becomes [b, a]; saving
			// "a" removes the old "a" and puts it first, which writes "a,b,".
			String[] tmpHistory = sp.getString(SEARCH_HISTORY, "").split(",");
			ArrayList<String> history = new ArrayList<String>(Arrays.asList(tmpHistory));
			if (history.size() > 0) {
				for (int i = 0; i < history.size(); i++) {
					if (text.equals(history.get(i))) {
						history.remove(i);
						break;
					}
				}
				history.add(0, text);// 插入首位
			}
			if (history.size() > 0) {
				// Every entry is followed by a comma, the last one included, which matches what
				// the split above expects.
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < history.size(); i++) {
					sb.append(history.get(i) + ",");
				}
				sp.edit().putString(SEARCH_HISTORY, sb.toString()).commit();
			} else {
				sp.edit().putString(SEARCH_HISTORY, text + ",").commit();
			}
		}

	}

}
