/*
 * Takes the plan search keyword, keeps a recent search history and opens PlanSearchMainActivity
 * with the keyword in the "keys" extra. Typing filters the history list through SearchAutoAdapter.
 * Picking a history entry, tapping the search button or releasing Enter saves the term to the
 * front of the history, refreshes the list and starts the result page. The history is one
 * comma-joined string in private SharedPreferences, written here and read back by the adapter's
 * initSearchHistory. Leaving through the exit button or Back opens PersonalHomePageActivity with
 * typeid 1.
 */
package com.pridatra.arone_pockethouse.View.PersonalSpace.fragment.plan.search;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pridatra.arone_pockethouse.Const.ApplicationConst;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.View.PersonalSpace.PersonalHomePageActivity;
import com.pridatra.arone_pockethouse.adapter.SearchAutoAdapter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 搜索引导页面
 * 
 */
public class PlanSearchGuideActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Used both as the SharedPreferences file name and as the key of the history string inside it.
	 */
	public static final String SEARCH_HISTORY = "search_history";
	public static final String TAG = "PlanSearchGuideActivity";
	private ImageView mSearchButton;
	private TextView mAutoEdit;
	private ListView mAutoListView;
	private TextView btn_exit;
	private TextView mDeleteHistoryBtn;
	private SearchAutoAdapter mSearchAutoAdapter;

	private String keys;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去标题栏
		setContentView(R.layout.plan_search);		
		// Registers this activity with the application's activity list.
		ApplicationConst.getInstance().addActivity(this);
		init();
	}

	private void init() {
		mSearchButton = (ImageView) findViewById(R.id.plan_search_guide_btn);
		mSearchButton.setOnClickListener(this);
		mDeleteHistoryBtn = (TextView) findViewById(R.id.plan_search_delete_history_btn);
		mDeleteHistoryBtn.setOnClickListener(this);
		mSearchAutoAdapter = new SearchAutoAdapter(PlanSearchGuideActivity.this, -1, this);
		mAutoListView = (ListView) findViewById(R.id.plan_search_historylist);
		mAutoListView.setAdapter(mSearchAutoAdapter);
		btn_exit=(TextView)findViewById(R.id.plan_search_guide_exit);
		btn_exit.setOnClickListener(this);
		mAutoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
													View view, int position, long id) {
								String data = mSearchAutoAdapter.getItem(position);
								mAutoEdit.setText(data);
								// A chosen history entry goes into the text box and then follows
								// the same path as tapping the search button.
								mSearchButton.performClick();
							}
						});
		mAutoEdit = (EditText) findViewById(R.id.plan_search_text);
		mAutoEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each text change re-filters the history entries shown under the box.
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
        // 拿到主页传递过来的 关键字值
		keys=getIntent().getStringExtra("keys");
		// 显示
		if(keys!=null){
			// Opening the page from elsewhere with a keyword pre-fills the box.
			mAutoEdit.setText(keys);
		}
	}
	// 点击事件监听
	@Override
	public void onClick(View v) {
		int whichId=v.getId();
		switch (whichId) {
		case R.id.plan_search_guide_btn://点击搜索键
			String GuideKeys=mAutoEdit.getText().toString().trim();
			if(mAutoEdit.getText().toString()==null||mAutoEdit.getText().toString().equalsIgnoreCase("")){
				GuideKeys="";
			}
			// The history is saved first, so initSearchHistory can reload it with this term on
			// top.
			saveSearchHistory();
			mSearchAutoAdapter.initSearchHistory();
			// 跳转到 搜索列表页面   搜索结果的 数据列表 二级页面
			Intent i = new Intent();
			i.setClass(this,PlanSearchMainActivity.class);
			// The trimmed keyword is passed on under "keys", which the result fragment reads from
			// its activity's intent.
			i.putExtra("keys", GuideKeys);
			Log.i(TAG, "keys="+GuideKeys);
			startActivity(i);
			break;
		case R.id.plan_search_guide_exit://点击退出按钮
			// 个性化主页
			Intent intent=new Intent();
			intent.setClass(this, PersonalHomePageActivity.class);
			intent.putExtra("typeid", 1);
			startActivity(intent);
			finish();
			break;
		case R.id.plan_search_delete_history_btn://删除搜索历史记录
			mSearchAutoAdapter.deleteSearchHistory();
			break;
		default:
			break;
		}
	}
	// 返回键监听
	@Override
	public void onBackPressed() {
		// After the default Back handling, the personal home page is opened with typeid 1.
		super.onBackPressed();
		// 个性化主页
		Intent intent=new Intent();
		intent.setClass(this, PersonalHomePageActivity.class);
		intent.putExtra("typeid", 1);
		startActivity(intent);
		finish();
	}
	 @Override
	    public boolean dispatchKeyEvent(KeyEvent event) {
	        // 自己处理 Enter事件（只在抬起时处理一次）
	        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
	        	String EditKeys=mAutoEdit.getText().toString().trim();
				if(mAutoEdit.getText().toString()==null||mAutoEdit.getText().toString().equalsIgnoreCase("")){
					EditKeys="";
				}
				saveSearchHistory();
				mSearchAutoAdapter.initSearchHistory();
				// 跳转到 搜索列表页面   搜索结果的 数据列表 二级页面
				Intent i = new Intent();
				i.setClass(this,PlanSearchMainActivity.class);
				i.putExtra("keys", EditKeys);
				startActivity(i);
				return true;
	        }        	
	        return super.dispatchKeyEvent(event);
	    }

	private void saveSearchHistory() {
		String text = mAutoEdit.getText().toString().trim();
		// Blank or whitespace-only input is never stored.
		if (text.length() < 1) {
			return;
		}
		SharedPreferences sp = getSharedPreferences(SEARCH_HISTORY,
				MODE_PRIVATE);
		String history = sp.getString(SEARCH_HISTORY, "");
		// Example: stored "a,b," splits into [a, b]. Saving "b" removes its first match and puts
		// it in front, giving [b, a], which is written back as "b,a,". Only the first duplicate is
		// removed, and the list has no length cap.
		String[] tmpHistory = history.split(",");
		ArrayList<String> historyList = new ArrayList<String>(Arrays.asList(tmpHistory));
		if (historyList.size() > 0) {
			for (int i = 0; i < historyList.size(); i++) {
				if (text.equals(historyList.get(i))) {
					historyList.remove(i);
					break;
				}
			}
			historyList.add(0, text);
		} 
		if (historyList.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < historyList.size(); i++) {
				sb.append(historyList.get(i) + ",");
			}
			sp.edit().putString(SEARCH_HISTORY, sb.toString()).commit();
		} else {
			sp.edit().putString(SEARCH_HISTORY, text + ",").commit();
		}

	}


}
