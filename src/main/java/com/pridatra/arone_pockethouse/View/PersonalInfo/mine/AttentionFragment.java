/*
 * Shows a paged list of users fetched with User_GetFocus, or with User_GetOtherFocus when the
 * "userid" extra is not 0, and lets the viewer toggle focus on each row. GetData runs the request
 * on a plain thread, and ParseJson turns a page into ZanUser objects and sends them to the
 * handler, which alone changes zanlists and the views on the main thread. Pull-down and
 * scroll-to-end go through GetDataTask and GetMoreDataTask, which call GetData and later close the
 * refresh indicators. pageNum, hasNextPage and usertoken are shared by all these paths.
 */
package com.pridatra.arone_pockethouse.View.PersonalInfo.mine;

import android.app.ProgressDialog;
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

public class AttentionFragment extends Fragment {

	public static final String TAG = "AttentionFragment";

	private ProgressDialog dialog; // 请稍候

	/**
	 * Codes the handler switches on. Codes 0 and 1 carry a List<ZanUser> as obj, 3 carries the
	 * clicked row as obj plus a Bundle, and 4 carries nothing.
	 */
	public static final int USER_ATTENTION_GETDATE_SUCCESS = 0; // 获取数据成功
	public static final int USER_ATTENTION_MOREDATE_SUCCESS = 1; // 获取更多数据成功
	public static final int USER_ATTENTION_ATTENTION_SUCCESS = 3; // 关注操作成功
	public static final int USER_ATTENTION_GETDATE_FAIL = 4; // 获取数据失败
	private LinearLayout attention_img_no;

	private DBUserManager usermanager;
	private UserFunctions userFunctions;
	private PlanFunctions planFunctions;

	private User user;

	private String usertoken;
	/**
	 * Written on the worker thread from page.hasNextPage. It starts false, so a pull-up before any
	 * page has been parsed requests nothing and marks the list as having no more data.
	 */
	private boolean hasNextPage;

	/**
	 * Formats the refresh label, for example "03-07 14:05".
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private ListView plan_zan_listview;

	private PullToRefreshListView mPullListView;

	private ImageLoader imageLoader;
	private AttentionAdapter adapter;
	private ImageView praise_img;

	private List<ZanUser> zanlists;

	private View AttentionLayout;
	private AnimationDrawable mAnimation;
	private ImageView mloading;

	private boolean IsParise;

	private int userid; // 用来判断是否为个人主页（userid为0时）还是他人主页
	/**
	 * pageNum starts at 1 and pageSize is fixed at 8 in init, so page 2 asks for the 9th to 16th
	 * rows.
	 */
	private int pageNum, pageSize; // 加载页数
	/**
	 * The signed-in user's id from DBUserManager. Rows carrying this id get their focus button
	 * hidden.
	 */
	private int myid;

	/**
	 * AttentionLayout must be assigned before init runs, because init finds all its views inside
	 * it.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		AttentionLayout = inflater.inflate(R.layout.user_attentionlists,
				container, false);
		init();
		return AttentionLayout;
	}

	/**
	 * GetData starts its thread before mloading is looked up. This works because the handler and
	 * postLoadFailed only touch mloading on the main thread, after init has returned.
	 */
	private void init() {
		myid = getUserId();
		attention_img_no = (LinearLayout) AttentionLayout
				.findViewById(R.id.user_attention_no);
		pageNum = 1;
		pageSize = 8;
		mPullListView = (PullToRefreshListView) AttentionLayout
				.findViewById(R.id.user_attention_listview);
		// Loading starts as scroll-to-end rather than pull-up. The GETDATE_FAIL branch of the
		// handler reverses these two settings when the first page is empty.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));

		// 判断咋个人主页还是他人主页
		userid = getActivity().getIntent().getIntExtra("userid", 0);

		usertoken = getUserToken();

		zanlists = new ArrayList<ZanUser>();
		plan_zan_listview = mPullListView.getRefreshableView();
		plan_zan_listview.setSelector(R.color.clear);
		plan_zan_listview.setDividerHeight(0);
		adapter = new AttentionAdapter(getActivity(), zanlists);
		plan_zan_listview.setAdapter(adapter);

		GetData(userid, pageNum, pageSize);

		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					// 下啦刷新
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						// A pull-down restarts paging at page 1 and assumes more pages until the
						// response says otherwise.
						pageNum = 1;
						hasNextPage = true;
						new GetDataTask().execute();
					}

					// 上拉加载更多
					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						// pageNum is advanced before the task starts, because GetMoreDataTask
						// reads it; for example, after page 1 it becomes 2. setHasMoreData here
						// uses the value left by the last parsed response.
						if (hasNextPage) {
							pageNum = pageNum + 1;
							new GetMoreDataTask().execute();
						}

						mPullListView.setHasMoreData(hasNextPage);
					}
				});
		// 刷新时间
		setLastUpdateTime();

		mloading = (ImageView) AttentionLayout
				.findViewById(R.id.user_attention_loading);
		mloading.setVisibility(View.VISIBLE);
		mAnimation = (AnimationDrawable) mloading.getBackground();

		// start() is posted to the view's queue rather than called directly, so the frame
		// animation begins once the view is attached.
		mloading.post(new Runnable() {

			@Override
			public void run() {
				mAnimation.start();
			}
		});
	}

	// 获取数据
	private void GetData(final int id, final int pagenum, final int pagesize) {
		userFunctions = new UserFunctions();
		planFunctions = new PlanFunctions();
		new Thread(new Runnable() {

			// Stays 0 when "success" is missing, so the response then counts as a failure.
			int success;

			@Override
			public void run() {
				JSONObject json;
				if (id == 0) {
					json = userFunctions.User_GetFocus(usertoken, pagesize,
							pagenum);
				} else {
					json = userFunctions.User_GetOtherFocus(id, pagesize,
							pagenum, usertoken);
				}
				Log.i(TAG, "id=" + id);
				Log.i(TAG, "json=" + json);
				// A null response or a success value other than 1 hides the loading image and
				// shows a message. The list then stays as it is.
				if (json != null) {
					try {
						success = json.getInt("success");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (success == 1) {
						// Runs on the worker thread. It only builds the list of the page and sets
						// hasNextPage, and leaves all view changes to the handler.
						ParseJson(json, pagenum);
					} else {
						postLoadFailed();
					}
				} else {
					postLoadFailed();
				}
			}
		}).start();
	}

	// 解析
	private void ParseJson(JSONObject json, final int pagenum) {
		try {
			JSONObject ob = json.getJSONObject("data").getJSONObject("page");
			// Set before the list is read, so even an empty page updates whether more pages exist.
			hasNextPage = ob.getBoolean("hasNextPage");
			JSONArray array = ob.getJSONArray("list");
			// Each response fills its own list, which reaches the handler as the message object.
			List<ZanUser> pageList = new ArrayList<ZanUser>();
			if (array.length() != 0) {
				for (int i = 0; i < array.length(); i++) {
					ZanUser zanuser = JSON.parseObject(array.getJSONObject(i)
							.toString(), ZanUser.class);
					pageList.add(zanuser);
				}
				if (pagenum == 1) {
					handler.obtainMessage(USER_ATTENTION_GETDATE_SUCCESS, pageList).sendToTarget();
				} else {
					handler.obtainMessage(USER_ATTENTION_MOREDATE_SUCCESS, pageList).sendToTarget();
				}
			} else if (pagenum == 1) {
				// An empty first page is reported as GETDATE_FAIL. The handler then clears the
				// whole list and shows the empty view. An empty later page leaves the list as it is.
				handler.sendEmptyMessage(USER_ATTENTION_GETDATE_FAIL);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			postLoadFailed();
		}
	}

	/**
	 * Callers run on worker threads, so the view change and the toast are posted to the handler's
	 * main-thread queue.
	 */
	private void postLoadFailed() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				mloading.setVisibility(View.GONE);
				Toast.makeText(mloading.getContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	// 刷新时间
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}

	/**
	 * A time of 0 gives an empty label; any other value is formatted with mDateFormat.
	 */
	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

	// 下拉刷新
	public class GetDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				GetData(userid, 1, pageSize);
				// Simulates a background job.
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

	// 上拉加载更多
	public class GetMoreDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				GetData(userid, pageNum, pageSize);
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

	// 数据适配器
	class AttentionAdapter extends BaseAdapter {

		private List<ZanUser> lists = new ArrayList<ZanUser>();
		private LayoutInflater mInflater;
		private Context context;

		public AttentionAdapter(Context context, List<ZanUser> lists) {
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

		/**
		 * Rows are recycled through the holder kept in the view's tag. The focus button is made
		 * visible again each time because a reused row may have hidden it for myid.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final AttentionHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.plan_message_zan_item,
						null);
				holder = new AttentionHolder();
				holder.icon = (ImageView) convertView
						.findViewById(R.id.plan_message_zan_icon);
				holder.name = (TextView) convertView
						.findViewById(R.id.plan_message_zan_name);
				holder.addAttention = (ImageView) convertView
						.findViewById(R.id.plan_message_zan_addattention);
				convertView.setTag(holder);
			} else {
				holder = (AttentionHolder) convertView.getTag();
			}
			holder.addAttention.setVisibility(View.VISIBLE);
			imageLoader.displayImage(lists.get(position).getIcon(),
					holder.icon);
			holder.name.setText(lists.get(position).getName());
			holder.addAttention
					.setImageResource(lists.get(position).isFocus() ? R.drawable.plan_message_zan_attention
							: R.drawable.plan_message_zan_addattention);

			// 是自己隐藏关注按钮
			if (lists.get(position).getId() == myid) {
				holder.addAttention.setVisibility(View.GONE);
			}
			// 点击头像，跳转到个人主页
			holder.icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, SingleUserHomeActivity.class);
					intent.putExtra("userid", lists.get(position).getId());
					context.startActivity(intent);
				}
			});
			// 点击关注，加关注
			holder.addAttention.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (IsUserToken()) {
						// Capturing the row object now keeps the request and the later removal
						// tied to the row that was clicked, even if the list changes meanwhile.
						final ZanUser clicked = lists.get(position);
						handler.post(new Runnable() {

							@Override
							public void run() {
								// The dialog is dismissed in the ATTENTION_SUCCESS branch of the
								// handler, or through postDismissDialog when the request fails.
								dialog = ProgressDialog
										.show(context, "正在删除中...", "请稍候");
							}
						});
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									Log.i("AttentionFragment", clicked.getId() + "");
									JSONObject object = planFunctions
											.Plan_userFocus(usertoken, clicked.getId());

									Log.i(TAG, "关注object=" + object);

									// Stays 0 when "success" is missing, so the click then counts
									// as failed and only the dialog is dismissed.
									int success = 0;
									try {
										success = object.getInt("success");
									} catch (JSONException e) {
										e.printStackTrace();
									}
									if (success == 1) {
										clicked.setFocus(!clicked.isFocus());
										Message msg = new Message();
										Bundle bundle = new Bundle();
										bundle.putSerializable("holder",
												holder);
										bundle.putBoolean("isattention",
												clicked.isFocus());
										bundle.putInt("position", position);
										msg.setData(bundle);
										msg.what = USER_ATTENTION_ATTENTION_SUCCESS;
										msg.obj = clicked;
										handler.sendMessage(msg);
									} else {
										postDismissDialog();
									}
								} catch (Exception e) {
									e.printStackTrace();
									postDismissDialog();
								}
							}
						}).start();
					}
				}
			});
			return convertView;
		}
	}

	// 数据缓存
	public final class AttentionHolder implements Serializable {
		public ImageView icon, addAttention;
		public TextView name;
	}

	// 是否登录
	private boolean IsUserToken() {
		boolean isOk = false;
		usermanager = new DBUserManager(getActivity());
		user = new User();
		user = usermanager.getUser();
		if (user == null) {
			Toast.makeText(getActivity(), "对不起，你还没有登录，请先登录", Toast.LENGTH_SHORT)
					.show();
			Intent intent = new Intent();
			intent.setClass(getActivity(), loginActivity.class);
			startActivity(intent);
		} else {
			usertoken = usermanager.getUserToken();
			isOk = true;
		}
		return isOk;
	}

	private String getUserToken() {
		usermanager = new DBUserManager(getActivity());
		return usermanager.getUserToken();
	}

	// 获取用户id
	private int getUserId() {
		usermanager = new DBUserManager(getActivity());
		return usermanager.getUserId();
	}

	/**
	 * Posted, like the show in the click handler, so dismiss runs on the main thread after the
	 * dialog has been created.
	 */
	private void postDismissDialog() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Built with the no-argument constructor, so it handles messages on the looper of the thread
	 * that creates the fragment. Every change to zanlists happens here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case USER_ATTENTION_GETDATE_SUCCESS:
				// The list is replaced as a whole by the rows the message carries.
				zanlists.clear();
				zanlists.addAll((List<ZanUser>) msg.obj);
				adapter.notifyDataSetChanged();
				attention_img_no.setVisibility(View.GONE);
				mloading.setVisibility(View.GONE);
				mPullListView.setPullLoadEnabled(false);
				mPullListView.setScrollLoadEnabled(true);
				break;
			case USER_ATTENTION_MOREDATE_SUCCESS:
				zanlists.addAll((List<ZanUser>) msg.obj);
				adapter.notifyDataSetChanged();
				attention_img_no.setVisibility(View.GONE);
				break;
			// On the signed-in user's own list (userid 0) the toggled row is removed, and the
			// empty view appears once none are left. On another user's list only the button image
			// of the stored holder is updated.
			case USER_ATTENTION_ATTENTION_SUCCESS:
				if (userid == 0) {
					// Removes the row object captured when the row was clicked.
					zanlists.remove(msg.obj);
					adapter.notifyDataSetChanged();
					if (zanlists.size() == 0) {
						attention_img_no.setVisibility(View.VISIBLE);
					}
				} else {
					AttentionHolder attentionholder = (AttentionHolder) msg
							.getData().getSerializable("holder");
					attentionholder
							.addAttention
							.setImageResource(msg.getData().getBoolean(
									"isattention") ? R.drawable.plan_message_zan_attention
									: R.drawable.plan_message_zan_addattention);
				}
				dialog.dismiss();
				break;
			// Clears every row, shows the empty view and switches from scroll-to-end loading to
			// pull-up loading.
			case USER_ATTENTION_GETDATE_FAIL:
				zanlists.clear();
				adapter.notifyDataSetChanged();
				attention_img_no.setVisibility(View.VISIBLE);
				mloading.setVisibility(View.GONE);
				mPullListView.setPullLoadEnabled(true);
				mPullListView.setScrollLoadEnabled(false);
				break;
			default:
				break;
			}
		}
	};
}
