/*
 * Lists the plans the signed-in user has praised, five per page in a pull-to-refresh list, and
 * returns to PersonalHomePageActivity with typeid 4 on back. getData runs off the main thread and
 * passes each parsed page to mypraisehandler, which alone changes plan_lists before notifying
 * PlanAdapter. pageNum is raised by a pull-up before GetMoreDataTask reads it and lowered again
 * through the handler when that page fails, while hasNextPage is written by getData and read by
 * the refresh callbacks. The handler, also given to PlanAdapter, has cases for praise and collect
 * updates.
 */
package com.pridatra.arone_pockethouse.View.PersonalInfo.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.pridatra.arone_pockethouse.Const.ApplicationConst;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.View.PersonalSpace.PersonalHomePageActivity;
import com.pridatra.arone_pockethouse.View.PersonalSpace.fragment.plan.details.PlanSingleActivity;
import com.pridatra.arone_pockethouse.adapter.PlanAdapter;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.entity.Plan;
import com.pridatra.arone_pockethouse.entity.User;
import com.pridatra.arone_pockethouse.utils.PlanFunctions;
import com.pridatra.arone_pockethouse.utils.pullrefresh.PullToRefreshBase;
import com.pridatra.arone_pockethouse.utils.pullrefresh.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPraiseActivity extends Activity implements AdapterView.OnItemClickListener {
	private String userToken;
	/**
	 * pageNum is the last page requested; it is written on the UI thread by the refresh callbacks
	 * and the rollback runnable, and read in the background by GetMoreDataTask.
	 */
	private int pageNum, pageSize;
	private boolean hasNextPage;
	private DBUserManager usermanager;
	public static final String TAG = "MyPraiseActivity";
	private PlanFunctions planFunction;
	private PullToRefreshListView mPullListView;
	private ListView praiselistview;
	private List<Plan> plan_lists;
	private PlanAdapter adapter;
	private RelativeLayout btn_back;
	/**
	 * Formats the refresh label as month-day hour:minute; it is only used on the UI thread.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myplanpraise);
		ApplicationConst.getInstance().addActivity(this);
		init();
	}

	private void init() {
		userToken = GetUserToken();
		planFunction = new PlanFunctions();
		pageNum = 1;
		pageSize = 5;
		btn_back = (RelativeLayout) this.findViewById(R.id.plan_collect_back);
		mPullListView = (PullToRefreshListView) this
				.findViewById(R.id.plan_praise_listview);
		// GetMoreDataTask is started only from onPullUpToRefresh, whichever gesture the list uses
		// to fire it.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		praiselistview = mPullListView.getRefreshableView();
		praiselistview.setSelector(R.color.clear);
		praiselistview.setDividerHeight(0);
		plan_lists = new ArrayList<Plan>();
		// The back button and onBackPressed both open PersonalHomePageActivity with typeid 4 and
		// the same slide animation, then finish this activity.
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(MyPraiseActivity.this,
						PersonalHomePageActivity.class);
				i.putExtra("typeid", 4);
				startActivity(i);
				overridePendingTransition(R.anim.lefttoright,
						R.anim.righttoleft);
				finish();
			}
		});
		// PlanAdapter reads plan_lists directly and is also given mypraisehandler; this class
		// itself sends that handler only codes 0 and 1.
		adapter = new PlanAdapter(MyPraiseActivity.this, plan_lists,
				mypraisehandler);
		praiselistview.setAdapter(adapter);
		praiselistview.setOnItemClickListener(this);
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Reset so the next pull-up asks for page 2; getData then overwrites hasNextPage
				// from the reply.
				pageNum = 1;
				hasNextPage = true;
				new GetDataTask().execute();// 执行刷新数据的UI变化和数据具体操
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// pageNum is raised before the task starts because GetMoreDataTask reads the
				// field; e.g. 2 becomes 3 and page 3 is appended through message 1. With no next
				// page nothing is fetched.
				if (hasNextPage) {
					pageNum++;
					new GetMoreDataTask().execute();// 上拉加载更多
				}
				mPullListView.setHasMoreData(hasNextPage);
			}

		});
		setLastUpdateTime();
		pageNum = 1;
		// The first page loads on a plain thread, so no refresh indicator needs completing; its
		// page still reaches the list through mypraisehandler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				getData(pageNum, 5, userToken);
			}
		}).start();
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed runs first, then the home page is started and finish is called.
		super.onBackPressed();
		Intent i = new Intent();
		i.setClass(MyPraiseActivity.this, PersonalHomePageActivity.class);
		i.putExtra("typeid", 4);
		startActivity(i);
		overridePendingTransition(R.anim.lefttoright, R.anim.righttoleft);
		finish();
	}

	/**
	 * Worker-thread fetch; each reply's page travels to the handler in its own message. An empty
	 * page still sends 0 or 1, so an empty first page clears the list. A null reply, success != 1
	 * or bad JSON sends no page, and a later page that fails is requested again next time.
	 */
	private void getData(int pagenum, int pagesize, String usertoken) {
		boolean loaded = false;
		JSONObject RecommendData = planFunction.Plan_userOwnPraise(usertoken,
				pagenum, pagesize);
		Log.i(TAG, "" + RecommendData);
		if (RecommendData != null) {
			try {
				if (RecommendData.getInt("success") == 1) {
					JSONObject ob = RecommendData.getJSONObject("data")
							.getJSONObject("page");
					// Set before the list is parsed, so the flag is updated even when a later
					// entry fails to parse.
					hasNextPage = ob.getBoolean("hasNextPage");
					JSONArray array = ob.getJSONArray("list");
					Log.i(TAG, "array.length()=" + array.length());
					// A fresh list per reply, so the handler never reads one this thread is still
					// filling.
					List<Plan> pagePlans = new ArrayList<Plan>();
					for (int i = 0; i < array.length(); i++) {
						Plan plan = JSON.parseObject(array.getJSONObject(i)
								.toString(), Plan.class);
						pagePlans.add(plan);
					}
					// Set only after every entry parsed; a JSONException skips it, so the rollback
					// below runs for a later page.
					loaded = true;
					if (pagenum == 1) {
						mypraisehandler.obtainMessage(0, pagePlans).sendToTarget();
					} else {
						mypraisehandler.obtainMessage(1, pagePlans).sendToTarget();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Page 1 is never rolled back. The change is posted so pageNum is only written on the UI
		// thread, and the equality check skips it if a pull-down reset pageNum to 1 or another
		// pull-up moved it meanwhile; e.g. page 3 fails with pageNum still 3, it drops to 2 and
		// the next pull-up asks for 3 again.
		if (!loaded && pagenum > 1) {
			final int failedPage = pagenum;
			mypraisehandler.post(new Runnable() {

				@Override
				public void run() {
					if (pageNum == failedPage) {
						pageNum--;
					}
				}
			});
		}
	}

	/**
	 * Built as a field while the activity is constructed, so it is bound to the main Looper and
	 * every case runs on the UI thread.
	 */
	public Handler mypraisehandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// Message 0 replaces the whole list, so a pull-down refresh drops the pages loaded
				// before.
				plan_lists.clear();
				plan_lists.addAll((List<Plan>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			case 1:
				plan_lists.addAll((List<Plan>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			case 2:
				// After the praise icon and count are repainted on the holder, the row at the
				// bundle's position is removed; getInt yields an int, so remove deletes by index,
				// and that index must be valid in plan_lists.
				PlanAdapter.PlanViewHolder holder = (PlanAdapter.PlanViewHolder) msg.getData()
						.getSerializable("viewholder");
				holder.zan_img.setImageResource((boolean) msg.getData()
						.getBoolean("isparise") ? R.drawable.plan_zaned
						: R.drawable.plan_zan);
				holder.zan_count.setText(""
						+ (int) msg.getData().getInt("praisecount"));
				plan_lists.remove(msg.getData().getInt("position"));
				adapter.notifyDataSetChanged();
				break;
			case 3:
				// Only repaints the collect icon and count on the given holder; plan_lists is left
				// unchanged.
				PlanAdapter.PlanViewHolder holder1 = (PlanAdapter.PlanViewHolder) msg.getData()
						.getSerializable("viewholder");
				holder1.collect_img
						.setImageResource((boolean) msg.getData().getBoolean(
								"iscollect") ? R.drawable.plan_collected
								: R.drawable.plan_collect);
				holder1.collect_count.setText(""
						+ (int) msg.getData().getInt("collectcount"));
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Returns an empty token when no user is stored, and that empty token is still passed to every
	 * fetch.
	 */
	private String GetUserToken() {
		usermanager = new DBUserManager(this);
		User user = usermanager.getUser();
		if (user != null) {
			return user.getUserToken();
		}
		return "";
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		Intent i = new Intent();
		i.setClass(this, PlanSingleActivity.class);
		Bundle bundle = new Bundle();
		// No plan object is passed, only its id; position indexes plan_lists directly.
		bundle.putSerializable("plan", null);
		bundle.putInt("planid", plan_lists.get(position).getId());
		i.putExtras(bundle);
		startActivity(i);
	}

	/**
	 * 设置最后刷新时间
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// Zero yields an empty label; setLastUpdateTime always passes the current clock, so this
		// case does not arise here.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

	/**
	 * 定义的上拉和下拉的UI刷新的异步类 异步分别为<params, progress ,result>
	 * 
	 */
	public class GetDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Always page 1, whatever pageNum holds; the 2-second sleep after the fetch holds
				// back onPostExecute, and an interrupted sleep is ignored.
				getData(1, 5, userToken);
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Both indicators are closed whichever gesture started the task, the footer is set
			// from hasNextPage as getData left it, and the label gets the current time.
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
				// Uses pageNum as raised by onPullUpToRefresh; if this page fails, the runnable
				// getData posts undoes that raise.
				getData(pageNum, 5, userToken);
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Same wrap-up as GetDataTask, so the footer shows no more data once a reply reports
			// hasNextPage false.
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();
			mPullListView.setHasMoreData(hasNextPage);
			setLastUpdateTime();
			super.onPostExecute(result);
		}
	}

}
