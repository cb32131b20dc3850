/*
 * Shows a paged list of users who match the search keys passed in the intent, with a follow toggle
 * on each row. Searches run on plain worker threads through UserFunctions, and ParseJson turns
 * each reply into a page of ZanUser objects. Results reach the UI only through the handler, which
 * replaces the shared searchlists on page 1 and appends to it on later pages. The pull-to-refresh
 * list drives paging through pageNum and hasNextPage, which both the UI thread and the worker
 * threads use. Leaving by back, cancel or a tap on the search bar reopens the guide screen with
 * the same keys.
 */
package com.pridatra.arone_pockethouse.View.PersonalInfo.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridatra.arone_pockethouse.Const.ApplicationConst;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.View.PersonalSpace.fragment.plan.details.SingleUserHomeActivity;
import com.pridatra.arone_pockethouse.View.loginActivity;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.entity.User;
import com.pridatra.arone_pockethouse.entity.ZanUser;
import com.pridatra.arone_pockethouse.utils.PlanFunctions;
import com.pridatra.arone_pockethouse.utils.UserFunctions;
import com.pridatra.arone_pockethouse.utils.pullrefresh.PullToRefreshBase;
import com.pridatra.arone_pockethouse.utils.pullrefresh.PullToRefreshListView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class SearchFriendsMainActivity extends Activity{
	public static final String TAG = "SearchFriendsMainActivity";

	/**
	 * Handler message codes: GETDATE replaces the list, MOREDATE appends to it, FAIL shows the
	 * empty view and ATTENTION updates one row's follow icon.
	 */
	public static final int SEARCH_GETDATE_SUCCESS = 0;
	public static final int SEARCH_MOREDATE_SUCCESS = 1;
	public static final int SEARCH_ATTENTION_SUCCESS = 3;
	public static final int SEARCH_GETDATE_FAIL = 4;

	private LinearLayout search_img_no;
	private ListView search_listview;
	private PullToRefreshListView mPullListView;
	private SearchAdapter adapter;
	
	/**
	 * 1-based index of the last requested page; reset to 1 on pull-down and increased before each
	 * load-more.
	 */
	private int pageNum ;
	private int pageSize ;
	
	private TextView btn_cancle;
	private TextView SearchText;
	
	private LinearLayout searchlayout;
	
	private ImageLoader imageLoader;
	private PlanFunctions planFunctions;
	private UserFunctions userFunctions;
	
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("");
	
	private DBUserManager usermanager;
	private User user;
	/**
	 * The adapter holds this same list instance, so after the handler's clear and addAll on the UI
	 * thread, notifyDataSetChanged shows the new rows.
	 */
	private List<ZanUser> searchlists;
	
	private ImageView mloading;
	private AnimationDrawable mAnimation;
	
	private String keys;
	
	private String usertoken;
	private int userid;
	
	/**
	 * Set from the server reply in ParseJson on a worker thread and read on the UI thread when
	 * paging; it is false until the first reply arrives, so a pull-up loads nothing before then.
	 */
	private boolean hasNextPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.searchfriends_main);
		
		ApplicationConst.getInstance().addActivity(this);
		
		init();
	}

	@Override
	public void onBackPressed() {
		// Calls super first, then opens the guide screen with the current keys so the search text
		// can be edited there, and finishes this screen.
		super.onBackPressed();
		
		Intent i = new Intent();
		i.setClass(SearchFriendsMainActivity.this, SearchFriendsGuideActivity.class);
		i.putExtra("keys", keys);
		startActivity(i);
		overridePendingTransition(R.anim.lefttoright, R.anim.righttoleft);
		this.finish();
	}
	
	private void init(){
		
		keys = getIntent().getStringExtra("keys");
		
		search_img_no=(LinearLayout)findViewById(R.id.searchfriends_no);
		
		pageNum = 1;
		pageSize = 8;
		
		mPullListView = (PullToRefreshListView)findViewById(R.id.searchfriends_listview);
		// Paging is triggered by scrolling to the bottom rather than by pulling up; pull-down
		// still refreshes.
		mPullListView.setPullLoadEnabled(false);	
		mPullListView.setScrollLoadEnabled(true);
		
		imageLoader = ImageLoader.getInstance();
		
		usertoken = getUserToken();
		userid = getUserId_2();
		
		SearchText=(TextView)findViewById(R.id.searchfriends_text);
		SearchText.setText(keys);
		
		btn_cancle=(TextView)findViewById(R.id.searchfriends_cancel);
		searchlayout=(LinearLayout)findViewById(R.id.searchfriends_layout);
		
		searchlists = new ArrayList<ZanUser>();
		
		search_listview = mPullListView.getRefreshableView();
		search_listview.setSelector(R.color.clear);
		search_listview.setDividerHeight(0);
		adapter = new SearchAdapter(this, searchlists);
		search_listview.setAdapter(adapter);
		
		// First load asks for page 1 with 8 rows; the results arrive later through the handler.
		GetData(userid, pageNum, pageSize);

		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@SuppressWarnings("unchecked")
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageNum = 1;
				hasNextPage = true;
				new GetDataTask().execute();
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Example: after page 1 comes back with hasNextPage true, pageNum becomes 2 and
				// GetMoreDataTask fetches rows 9 to 16. When it is false, nothing loads and the
				// footer shows that no more data exists.
				if (hasNextPage) {					
					pageNum += 1;
					new GetMoreDataTask().execute();
                }
				mPullListView.setHasMoreData(hasNextPage);
			}
		});
		
		setLastUpdateTime();
		
		mloading = (ImageView) findViewById(R.id.searchfriends_loading);
		mloading.setVisibility(View.VISIBLE);
		mAnimation = (AnimationDrawable) mloading.getBackground();
		// Posting defers the start until the view is attached, because an AnimationDrawable
		// started during onCreate may not run.
		mloading.post(new Runnable() {
			@Override
			public void run() {
				mAnimation.start();
			}
		});
		
		btn_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		searchlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		SearchText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
	}
	
	/**
	 * Only starts a worker thread and returns at once. The id parameter is used only for logging,
	 * while the request uses usertoken, keys, pagesize and pagenum. Failures are reported for page
	 * 1 only, so a failed later page leaves the list as it was.
	 */
	private void GetData(final int id,final int pagenum,final int pagesize){
		
		userFunctions = new UserFunctions();
		planFunctions = new PlanFunctions();
		
		new Thread(new Runnable() {
			JSONObject json;
			int success;

			@Override
			public void run() {
				
				json = userFunctions.User_SearchUsers(usertoken, keys, pagesize, pagenum);
				Log.i(TAG, "keys=" + keys);
				Log.i(TAG, id + "");
				Log.i(TAG, "json=" + json);
				if (json != null) {
					try {
						// If success is missing, the exception is swallowed and success stays 0,
						// which counts as failure.
						success = json.getInt("success");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (success == 1) {
						ParseJson(json, pagenum);
					} else if (pagenum == 1) {
						handler.sendEmptyMessage(SEARCH_GETDATE_FAIL);
					}
				} else if (pagenum == 1) {
					handler.sendEmptyMessage(SEARCH_GETDATE_FAIL);
				}
			}
		}).start();

	}
	
	private void ParseJson(JSONObject json,int pagenum){
		try {
			// Expects data.page[0] to hold hasNextPage and list; a missing key throws
			// JSONException and, on page 1, shows the empty view.
			JSONObject ob = json.getJSONObject("data").getJSONArray("page").getJSONObject(0);
			hasNextPage = ob.getBoolean("hasNextPage");
			JSONArray array = ob.getJSONArray("list");
			// An empty list on page 1 means no matches, while an empty later page sends no
			// message.
			if (array.length() != 0) {
				List<ZanUser> pageList = new ArrayList<ZanUser>();
				for (int i = 0; i < array.length(); i++) {
					ZanUser zanuser=JSON.parseObject(array.getJSONObject(i).toString(),
							ZanUser.class);

					pageList.add(zanuser);
				}
				
				// The page number decides whether the handler replaces the rows or appends to
				// them.
				if (pagenum == 1) {
					handler.obtainMessage(SEARCH_GETDATE_SUCCESS, pageList).sendToTarget();
				}else {
					handler.obtainMessage(SEARCH_MOREDATE_SUCCESS, pageList).sendToTarget();
				}
			}else if (pagenum == 1) {
				handler.sendEmptyMessage(SEARCH_GETDATE_FAIL);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (pagenum == 1) {
				handler.sendEmptyMessage(SEARCH_GETDATE_FAIL);
			}
		}
	}
	
	public class GetDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// GetData returns as soon as its thread starts, so the 2-second sleep is what
				// keeps the refresh indicator up. onPostExecute then reads whatever hasNextPage
				// holds at that moment.
				GetData(userid, 1, pageSize);
				Thread.sleep(2000);
			} catch (InterruptedException e) {

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();
			mPullListView.setHasMoreData(hasNextPage);
			setLastUpdateTime();
			super.onPostExecute(result);
		}
	}

	public class GetMoreDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Uses the pageNum that onPullUpToRefresh has already increased.
				GetData(userid,pageNum,pageSize);
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();
			mPullListView.setHasMoreData(hasNextPage);
			setLastUpdateTime();
			super.onPostExecute(result);
		}
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A zero time gives an empty label; any other time is formatted with mDateFormat.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

	class SearchAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater mInflater;
		private List<ZanUser> lists = new ArrayList<ZanUser>();
		
		/**
		 * Keeps the caller's list itself, so the handler's changes to searchlists are what this
		 * adapter reports.
		 */
		public SearchAdapter(Context context, List<ZanUser> lists) {
			super();
			this.context = context;
			this.lists = lists;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public Object getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			SearchHolder holder;
			// The holder is built once per inflated row and reused through the view tag when the
			// row is recycled.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.plan_message_zan_item, null);
				holder = new SearchHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.plan_message_zan_icon);
				holder.name = (TextView) convertView.findViewById(R.id.plan_message_zan_name);
				holder.addAttention = (ImageView) convertView.findViewById(R.id.plan_message_zan_addattention);
				convertView.setTag(holder);
			} else {
				holder = (SearchHolder) convertView.getTag();
			}
			// Made visible on every bind because a recycled row may have been hidden for the
			// current user's own entry.
			holder.addAttention.setVisibility(View.VISIBLE);
			
			imageLoader.displayImage(lists.get(position).getIcon(),holder.icon);
			holder.name.setText(lists.get(position).getName());
			// Shows the filled icon when the user is already followed and the add icon otherwise.
			holder.addAttention.setImageResource(lists.get(position).isFocus() ? R.drawable.plan_message_zan_attention : R.drawable.plan_message_zan_addattention);
			
			Log.i(TAG, "getid="+lists.get(position).getId());
			Log.i(TAG, "userid="+userid);
			
			if (lists.get(position).getId() == userid) {
				holder.addAttention.setVisibility(View.GONE);
			}
			
			holder.icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.setClass(SearchFriendsMainActivity.this, SingleUserHomeActivity.class);
					i.putExtra("userid", lists.get(position).getId());
					startActivity(i);
				}
			});
			
			// Captures this binding's holder for the worker thread, so the handler can update this
			// row's icon after the follow call.
			final SearchHolder holder1 = holder;
			
			holder.addAttention.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// With no stored user this opens the login screen and sends no request;
					// otherwise it also refreshes usertoken.
					if (IsUserToken()) {
						
						new Thread(new Runnable() {
							JSONObject json;
							int success;

							@Override
							public void run() {
								
								Log.i(TAG,new StringBuilder(String.valueOf(lists.get(position).getId())).toString());
								
								// The same call serves both follow and unfollow; on success the
								// local isFocus is flipped, not reread from the server.
								json = planFunctions.Plan_userFocus(usertoken, lists.get(position).getId());
								Log.i(TAG, json+"");
								try {
									// Any exception, including a null reply, leaves success at 0,
									// so the row is left unchanged.
									success = json.getInt("success");
								} catch (Exception e) {
									e.printStackTrace();
								}
								if (success == 1) {
									lists.get(position).setFocus((!lists.get(position).isFocus()));
									Message msg = new Message();
									Bundle bundle = new Bundle();
									// The holder travels in the Bundle as a Serializable within
									// the same process, and the handler then sets the icon on it.
									bundle.putSerializable("holder", holder1);
									bundle.putBoolean("isattention", lists.get(position).isFocus());
									msg.setData(bundle);
									msg.what = SEARCH_ATTENTION_SUCCESS;
									handler.sendMessage(msg);
								}
							}
						}).start();
						
					}
				}
			});
			
			return convertView;
		}
	}
	
	/**
	 * Created during field initialization on the main thread, so every list and view change made
	 * here runs on the UI thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
		
			switch (msg.what) {
			case SEARCH_GETDATE_SUCCESS:
				// Page 1 replaces the existing rows, so a pull-down refresh does not duplicate
				// them.
				searchlists.clear();
				searchlists.addAll((List<ZanUser>) msg.obj);
				adapter.notifyDataSetChanged();
				search_img_no.setVisibility(View.GONE);
				mloading.setVisibility(View.GONE);
				break;
				
			// Appends a later page; the loading image is left alone because it was hidden when
			// page 1 was handled.
			case SEARCH_MOREDATE_SUCCESS:
				searchlists.addAll((List<ZanUser>) msg.obj);
				adapter.notifyDataSetChanged();
				search_img_no.setVisibility(View.GONE);
				break;
				
			case SEARCH_GETDATE_FAIL:
				search_img_no.setVisibility(View.VISIBLE);
				mloading.setVisibility(View.GONE);
				break;
				
			case SEARCH_ATTENTION_SUCCESS:
				SearchHolder attentionholder =  (SearchHolder) msg.getData().getSerializable("holder");
				attentionholder.addAttention.setImageResource(msg.getData().getBoolean("isattention")?R.drawable.plan_message_zan_attention:R.drawable.plan_message_zan_addattention);
				break;
				
			default:
				break;
			}
		}
	};
	
	/**
	 * Returns true when a user exists in the local database and copies its token into usertoken;
	 * otherwise it shows a toast, opens login and returns false.
	 */
	private boolean IsUserToken(){
		boolean judge = false;
		usermanager = new DBUserManager(this);
		user = new User();
		user = usermanager.getUser();
		if (user == null) {
			Toast.makeText(SearchFriendsMainActivity.this, "", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent();
			intent.setClass(SearchFriendsMainActivity.this, loginActivity.class);
			startActivity(intent);
		}else {
			judge = true;
			usertoken = usermanager.getUserToken();
		}
		return judge;
	}
	
	private String getUserToken(){
		usermanager = new DBUserManager(SearchFriendsMainActivity.this);
		return usermanager.getUserToken();
	}
	
	/**
	 * Reads the logged-in user's id, which getView compares with each row's id to hide the follow
	 * button on the user's own entry.
	 */
	private int getUserId_2(){
		usermanager = new DBUserManager(this);
		return usermanager.getUserId();
	}

	/**
	 * Row view holder, Serializable so that putSerializable can place it in a Bundle.
	 */
	public final class SearchHolder implements Serializable{
		public ImageView icon;
		public TextView name;
		public ImageView addAttention;
	}
}
