/*
 * Shows a paged list of users, either for the logged-in user or for the user id passed in the
 * intent, with pull-to-refresh and loading of more rows on scroll. GetData fetches a page on a
 * worker thread, and ParseJson turns it into ZanUser objects. Each page reaches the main thread as
 * a handler message, and the handler replaces or extends fanslists, the list that FansAdapter also
 * reads. The adapter draws each row with an icon, a name and a follow button. Tapping the icon
 * opens that user's home screen; tapping the button sends a follow request and flips the row's
 * focus flag. pageNum and hasNextPage are shared by the refresh listener, the worker threads and
 * the two AsyncTasks.
 */
package com.pridatra.arone_pockethouse.View.PersonalInfo.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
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

public class FansFragment extends Fragment {

	public static final String TAG = "FansFragment";

	private View FansLayout;
	// 标志
	public static final int USER_FANS_GETDATE_SUCCESS = 0; // 获取数据成功
	/**
	 * Sent by ParseJson for any page after the first; the handler appends these rows to the
	 * current list instead of replacing it.
	 */
	public static final int USER_FANS_MOREDATE_SUCCESS = 1; // 获取更多数据成功
	public static final int USER_FANS_ATTENTION_SUCCESS = 3; // 点击关注成功
	/**
	 * Sent only for page 1, when the request returns null, success is not 1, or the list is empty;
	 * the handler then clears the list and shows the empty view.
	 */
	public static final int USER_FANS_GETDATE_FAIL = 4; // 获取数据失败

	// 控件
	private ListView fans_listview;
	private PullToRefreshListView mPullListView;
	/**
	 * Empty-state view, shown only on the fail message and hidden again on any successful page.
	 */
	private LinearLayout fans_img_no;
	private ImageView mloading;
	/**
	 * Id of the user stored on this device; a row with this id gets no follow button.
	 */
	private int myid;

	// 数据
	private UserFunctions userFunctions;
	private PlanFunctions planFunctions;
	/**
	 * The same list object is handed to FansAdapter, so the handler changes it in place and calls
	 * notifyDataSetChanged to redraw.
	 */
	private List<ZanUser> fanslists;
	private FansAdapter adapter; // list的Adapter
	private ImageLoader imageLoader;
	/**
	 * Formats the refresh label as month-day hour:minute.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private AnimationDrawable mAnimation;

	/**
	 * Starts at 1, goes back to 1 on pull-down, and rises by one before each load-more request.
	 */
	private int pageNum; // 页数
	private int pageSize; // 条目
	/**
	 * Copied from the server's page.hasNextPage on the worker thread; it is false until the first
	 * page arrives.
	 */
	private boolean hasNextPage; // 是否有下一页
	/**
	 * Read from the intent extra "userid", and 0 when the extra is absent, which selects the
	 * logged-in user's own list in GetData.
	 */
	private int userid;// 传过来的用户id

	// 用户
	private User user;
	private String usertoken;
	private DBUserManager usermanager;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		FansLayout = inflater.inflate(R.layout.user_fanslists, container,
				false);
		init();
		return FansLayout;
	}

	// 初始化
	private void init() {
		// Reads the database through getActivity(), so this must run after the fragment is
		// attached, which holds inside onCreateView.
		myid=getUserId();
		fans_img_no = (LinearLayout) FansLayout
				.findViewById(R.id.user_fans_no);
		pageNum = 1;
		pageSize = 8;
		mPullListView = (PullToRefreshListView) FansLayout
				.findViewById(R.id.user_fans_listview);
		// Turns off the pull-up gesture; loading more is started instead by scrolling to the end
		// of the list.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);

		imageLoader = ImageLoader.getInstance();
		imageLoader
				.init(ImageLoaderConfiguration.createDefault(getActivity()));
		userid = getActivity().getIntent().getIntExtra("userid", 0);
		usertoken=getUserToken();
		fanslists = new ArrayList<ZanUser>();
		fans_listview = mPullListView.getRefreshableView(); // 设置listview

		fans_listview
				.setSelector(R.color.clear);
		fans_listview.setDividerHeight(0);
		// Binding the adapter before GetData runs means the first handler update only needs
		// notifyDataSetChanged.
		adapter = new FansAdapter(getActivity(), fanslists);
		fans_listview.setAdapter(adapter);

		
		// Initial load of page 1 with 8 rows, started before the refresh listener is set.
		GetData(userid, pageNum, pageSize);

		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					// 下拉刷新
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						pageNum = 1;
						// Set to true so that a pull-up made before the refreshed response arrives
						// can still ask for page 2.
						hasNextPage = true;

						// GetDataTask always asks for page 1, whatever pageNum held before the
						// reset above.
						new GetDataTask().execute();
					}

					// 上拉加载更多
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (hasNextPage) {
							// Incremented before the task starts so the task reads the new page:
							// after the first load pageNum is 1, and scrolling to the end requests
							// page 2 of 8 rows.
							pageNum++;
							new GetMoreDataTask().execute();
						}
						// Uses the value from the last response, because the new request has not
						// answered yet.
						mPullListView.setHasMoreData(hasNextPage);
					}
				});

		setLastUpdateTime();
		// 下拉刷新、加载更多功能结束
		
		mloading = (ImageView) FansLayout.findViewById(R.id.user_fans_loading);
		mloading.setVisibility(View.VISIBLE);
		mAnimation = (AnimationDrawable) mloading.getBackground();
		// Posted so that start() runs once the view is laid out; the handler hides this view on
		// the first page-1 success or failure.
		mloading.post(new Runnable() {

			@Override
			public void run() {
				mAnimation.start();

			}
		});

	}

	// 获取数据
	// id为0取自己的粉丝列表，否则取该用户的粉丝列表
	private void GetData(final int id, final int pagenum, final int pagesize) {
		// New helper objects are made on every call; the follow button later uses planFunctions,
		// which this first call from init creates.
		userFunctions = new UserFunctions();
		planFunctions = new PlanFunctions();
		new Thread(new Runnable() {

			// Defaults to 0, so a null response, or a JSONException while reading "success", falls
			// through to the failure path.
			private int success;

			@Override
			public void run() {
				JSONObject json;
				// Id 0 fetches the token owner's list; any other id fetches that user's list, with
				// the token still sent.
				if (id == 0) {
					json = userFunctions
							.User_GetFans(usertoken, pagesize, pagenum);
				} else {
					json = userFunctions.User_GetOtherFans(id, pagesize,
							pagenum, usertoken);
				}
				Log.i(TAG, "id=" + id);
				Log.i(TAG, "json=" + json);
				
				if (json != null) {
					try {
						success = json.getInt("success");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (success == 1) {
						ParseJson(json, pagenum);
						// Returns early because ParseJson sends its own message; without this
						// return a page-1 fail message would follow it.
						return;
					}
				}
				// Failures on later pages send nothing, so the rows already shown stay in place.
				if (pagenum == 1) {
					handler.sendEmptyMessage(USER_FANS_GETDATE_FAIL);
				}

			}
		}).start();
	}

	// 解析数据
	private void ParseJson(JSONObject json, int pagenum) {
		try {
			// Expects the response shape data.page with the fields hasNextPage and list.
			JSONObject ob = json.getJSONObject("data").getJSONObject("page");
			hasNextPage = ob.getBoolean("hasNextPage");
			JSONArray array = ob.getJSONArray("list");
			List<ZanUser> pageList = new ArrayList<ZanUser>();
			if (array.length() != 0) {
				for (int i = 0; i < array.length(); i++) {
					// Each array element is re-serialised and mapped to a ZanUser by fastjson.
					ZanUser zanuser = JSON.parseObject(array.getJSONObject(i)
							.toString(), ZanUser.class);
					pageList.add(zanuser);
				}
				// Page 1 replaces the shown list and later pages append to it. An empty first
				// page clears the list and shows the empty view.
				if (pagenum == 1) {
					handler.obtainMessage(USER_FANS_GETDATE_SUCCESS, pageList).sendToTarget();
				} else {
					handler.obtainMessage(USER_FANS_MOREDATE_SUCCESS, pageList).sendToTarget();
				}
			} else if (pagenum == 1) {
				handler.sendEmptyMessage(USER_FANS_GETDATE_FAIL);
			}
		} catch (JSONException e) {
			// A parse error is only printed and no message is sent, so on page 1 the loading image
			// stays visible.
			e.printStackTrace();
		}
	}

	/**
	 * 下拉刷新
	 */

	// 下拉刷新异步加载
	public class GetDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// GetData starts its own thread and returns at once; the 2-second sleep gives that
				// request time to finish before onPostExecute reads hasNextPage and ends the
				// refresh indicator.
				GetData(userid, 1, pageSize);
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Call onRefreshComplete when the list has been refreshed.
			mPullListView.onPullDownRefreshComplete();
			// Both completion calls are made so that whichever indicator is showing gets cleared.
			mPullListView.onPullUpRefreshComplete();
			mPullListView.setHasMoreData(hasNextPage);
			// Update the LastUpdatedLabel
			setLastUpdateTime();

			super.onPostExecute(result);
		}
	}

	// 上拉加载更多异步加载
	public class GetMoreDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Reads pageNum, which onPullUpToRefresh has already incremented.
				GetData(userid, pageNum, pageSize);
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Call onRefreshComplete when the list has been refreshed.
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();
			mPullListView.setHasMoreData(hasNextPage);
			// Update the LastUpdatedLabel
			setLastUpdateTime();

			super.onPostExecute(result);
		}
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		// Called after init and after every refresh or load-more task, so the label shows the time
		// of the last attempt.
		mPullListView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

	// 判断用户是否登录
	private boolean IsUserToken() {
		boolean flag = false;
		usermanager = new DBUserManager(getActivity());
		user = new User();

		// A null user means no one is logged in; the method then shows a toast, opens
		// loginActivity and returns false.
		user = usermanager.getUser();
		if (user == null) {
			Toast.makeText(getActivity(), "对不起，你还没有登录，请先登录",
					Toast.LENGTH_SHORT).show();
			Intent intent = new Intent();
			intent.setClass(getActivity(), loginActivity.class);
			startActivity(intent);
		} else {
			// Reloads the token so the follow request uses the current value from the database.
			usertoken = usermanager.getUserToken();
			flag = true;
		}
		return flag;
	}
	
	private String getUserToken( ){
		usermanager = new DBUserManager(getActivity());
		return  usermanager.getUserToken();
	}	
	private int getUserId(){
		usermanager = new DBUserManager(getActivity());
		return  usermanager.getUserId();
	}	

	/**
	 * Built with the no-argument constructor on the thread that creates the fragment, so every
	 * list and view change below runs on that thread's looper.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 更新数据成功
			case USER_FANS_GETDATE_SUCCESS:
				// The page's entries arrive in the message, so each ParseJson call keeps its own
				// list.
				fanslists.clear();
				fanslists.addAll((List<ZanUser>) msg.obj);
				adapter.notifyDataSetChanged();
				fans_img_no.setVisibility(View.GONE);
				// Only page-1 messages hide the loading image; the load-more case below leaves it
				// alone.
				mloading.setVisibility(View.GONE);
				break;
			// 加载更多数据成功
			case USER_FANS_MOREDATE_SUCCESS:
				fanslists.addAll((List<ZanUser>) msg.obj);
				adapter.notifyDataSetChanged();
				fans_img_no.setVisibility(View.GONE);
				break;
			// 加载数据失败
			case USER_FANS_GETDATE_FAIL:
				fanslists.clear();
				adapter.notifyDataSetChanged();
				fans_img_no.setVisibility(View.VISIBLE);
				mloading.setVisibility(View.GONE);
				break;
			case USER_FANS_ATTENTION_SUCCESS:
				// The worker thread has already flipped the row's focus flag; this message only
				// redraws the follow icons.
				adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}

		}

	};

	class FansAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		/**
		 * This default list is replaced by the one given to the constructor.
		 */
		private List<ZanUser> lists = new ArrayList<ZanUser>();
		private Context context;

		public FansAdapter(Context context, List<ZanUser> lists) {
			this.context = context;
			this.lists = lists;
			this.mInflater = LayoutInflater.from(context);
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			final FansHolder holder;

			// Inflates and caches the child views only for a new row; a recycled row reuses the
			// FansHolder kept in its tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.plan_message_zan_item,
						null);
				holder = new FansHolder();
				holder.icon = (ImageView) convertView
						.findViewById(R.id.plan_message_zan_icon);
				holder.name = (TextView) convertView
						.findViewById(R.id.plan_message_zan_name);
				holder.addAttention = (ImageView) convertView
						.findViewById(R.id.plan_message_zan_addattention);
				convertView.setTag(holder);
			} else {
				holder = (FansHolder) convertView.getTag();
			}

			// 设置数据
            holder.addAttention.setVisibility(View.VISIBLE);
			imageLoader.displayImage(lists.get(position).getIcon(), holder.icon);
			holder.name.setText(lists.get(position).getName());
			// The icon shows the row's focus flag: the attention image when true and the add image
			// when false.
			holder.addAttention
					.setImageResource(lists.get(position).isFocus() ? R.drawable.plan_message_zan_attention
							: R.drawable.plan_message_zan_addattention);

			
			// The button was set visible just before for every row, because a recycled view may
			// still hide it from an earlier own-id row.
			if(lists.get(position).getId()==myid){
				holder.addAttention.setVisibility(View.GONE);
			}
			holder.icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent a = new Intent();
					a.setClass(context, SingleUserHomeActivity.class);
					// Passes the id under "userid", the same extra name this fragment reads in
					// init.
					a.putExtra("userid", lists.get(position).getId());
					context.startActivity(a);

				}
			});
			// 关注好友
			holder.addAttention.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Captures the row's object when the click happens, so the worker thread
					// updates that object.
					final ZanUser clicked = lists.get(position);

					// If no user is logged in, this opens the login screen and no request is made.
					if (IsUserToken()) {
						new Thread(new Runnable() {

							@Override
							public void run() {
								Log.i(TAG, new StringBuilder().append(clicked.getId()).toString());
								JSONObject o = planFunctions.Plan_userFocus(usertoken,
										clicked.getId());
								Log.i(TAG, "关注object="+o);
								// Stays 0 on a null response or a parse error, and then the flag
								// is left unchanged.
								int success = 0;
								try {
									if (o != null) {
										success = o.getInt("success");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if (success == 1) {
									// Flips the flag on the worker thread: a row with isFocus
									// false becomes true after a success, and its icon switches to
									// the attention image on the next redraw.
									clicked.setFocus(
											!clicked.isFocus());// 让取反
									Message msg = new Message();
									msg.what = USER_FANS_ATTENTION_SUCCESS;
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
	 * Holder kept in each row's tag so getView skips repeated findViewById calls.
	 */
	public final class FansHolder implements Serializable {
		public ImageView icon;
		public ImageView addAttention;
		public TextView name;
	}

}
