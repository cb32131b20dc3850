/*
 * Shows the signed-in user's notification messages in a pull-to-refresh list, which is loaded page
 * by page from the server, and opens a follow-up screen when an item is tapped. Background threads
 * call MessageFuctions with the stored token and parse each page into UserInf objects. They hand
 * the objects to a Handler, which merges them into allInfLists, the list the adapter renders. A
 * tap first marks an unread item read on the server, then the Handler starts an activity chosen by
 * the item's message type. A long press opens a delete window, and the unread state is broadcast
 * locally.
 */
package com.pridatra.arone_pockethouse.View.PersonalSpace.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.View.PersonalSpace.fragment.plan.details.Message.PlanMessageActivity;
import com.pridatra.arone_pockethouse.View.PersonalSpace.fragment.plan.details.PlanSingleActivity;
import com.pridatra.arone_pockethouse.View.PersonalSpace.fragment.plan.details.SingleUserHomeActivity;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.entity.UserInf;
import com.pridatra.arone_pockethouse.utils.MessageFuctions;
import com.pridatra.arone_pockethouse.utils.pullrefresh.PullToRefreshBase;
import com.pridatra.arone_pockethouse.utils.pullrefresh.PullToRefreshListView;
import com.pridatra.arone_pockethouse.widgets.InfDeleteWindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgInformationFragment extends Fragment {
	private View InformationLayout;

	private ListView information_lv;
	private PullToRefreshListView pull_information_lv;
	/**
	 * Raw array of the latest parsed page. getinf reads entries from it by index, and the item
	 * click listener treats a non-null value as proof that a page has loaded.
	 */
	private JSONArray list;


	private String[] tv1 = { "", "用户1", "用户2" };
	private String[] tv2 = { "有人评论了你的回复哟！", "正在关注你！", "赞了你的方案!" };
	private String[] tv3 = { "1秒前", "1分钟前", "10分钟前" };

	private int[] color = { R.color.blue, R.color.blue, R.color.designer_timer };

	/**
	 * pageNum is the next page to request, counted from 1. pageSize fixes each request at 8 items.
	 */
	private int pageNum;
	private int pageSize;

	/**
	 * infLists is a staging list that the background parse fills and that is emptied after each
	 * page is handed over. allInfLists is the list the adapter shows, and items are added to it or
	 * removed from it only on the main thread.
	 */
	private List<UserInf> infLists;
	private List<UserInf> allInfLists;
	private InformationAdapter adapter;
	private DBUserManager dbuser;

	/**
	 * Set from the server's pager on every successful fetch. Pull-up loading requests a further
	 * page only while this is true.
	 */
	private boolean hasNextPage;
	private String token;
	private MessageFuctions msgFuctions;
	private LocalBroadcastManager localBroadcastManager;
	private LocalBroadcastManager localBroadcastManager1;

	private LinearLayout noinf;

	private InfDeleteWindow infdelete;
	private int decorateID;
	/**
	 * havenew and count hold the last known unread total, and isshow broadcasts them.
	 */
	private boolean havenew=false;
	private int count;
	private int deleteid;
	private int type;
	private String inf;
	/**
	 * Blocks further taps from the moment one is accepted until its screen is launched or the read
	 * request fails.
	 */
	private boolean isopen=false;
	private boolean have_inf=false;
	public static final String action="have.new";
	/**
	 * The handler's codes 0 to 4 are message types, so these two codes sit above that range and
	 * never collide with them.
	 */
	public static final int MSG_INF_SUCCESS=100;
	public static final int DELETE_SUCCESS=101;
	private int id;
	/**
	 * Set to 1 while a delete window is showing, which makes the item click listener ignore taps.
	 * The field is static, so every instance of this fragment shares it.
	 */
	private static int longclick=0;
	public static final String TAG="MsgInformationFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		InformationLayout = inflater.inflate(R.layout.information_layout,
				container, false);

		// The token must be read before init, because init ends with getMsg, which sends the token
		// with the first request.
		getUserToken();
		localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		// "clear_all" empties the list and "reflesh_inf" triggers a refresh. Both receivers are
		// unregistered in onDestroy.
		IntentFilter intentFilter = new IntentFilter("clear_all");
		localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);

		localBroadcastManager1 = LocalBroadcastManager.getInstance(getActivity());
		IntentFilter intentFilter1=new IntentFilter("reflesh_inf");
		localBroadcastManager1.registerReceiver(broadcastReceiver1, intentFilter1);

		init();

		return InformationLayout;

	}


	/**
	 * Visibility changes are only logged.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser){
			Log.i(TAG, "aaa");
		}else{
			Log.i(TAG, "bbb");
		}
	}


	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		Log.i(TAG, "ccc");
	}


	private void init() {

		pageNum = 1;
		pageSize = 8;

		infLists = new ArrayList<UserInf>();
		allInfLists=new ArrayList<UserInf>();

		noinf = (LinearLayout) InformationLayout.findViewById(R.id.have_noinf);
		pull_information_lv = (PullToRefreshListView) InformationLayout
				.findViewById(R.id.information_listview);
		// While items are present, more are loaded by scrolling to the end rather than by pulling.
		// The handler swaps these two settings whenever the list becomes empty or non-empty.
		pull_information_lv.setPullLoadEnabled(false);
		pull_information_lv.setScrollLoadEnabled(true);

		information_lv = pull_information_lv.getRefreshableView();
		information_lv.setSelector(R.color.clear);

		information_lv.setDividerHeight(0);

		pull_information_lv
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull-down restarts from page 1, so the handler replaces the whole list
						// instead of appending to it.
						pageNum = 1;
						new GetDataTask().execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-up advances the page only while the server reported more pages. For
						// example, after page 2 comes back with hasNextPage false, further pulls
						// request nothing.
						if (hasNextPage) {
							pageNum = pageNum + 1;
							new GetMoreDataTask().execute();
						}
						pull_information_lv.setHasMoreData(hasNextPage);

					}
				});
		setLastUpdateTime();

		information_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {

				// Order matters here: type, id and decorateID are stored in fields before
				// jumpByType runs, because the handler reads them later when it opens the next
				// screen.
				if(list!=null&&longclick==0&&!isopen){
					isopen=true;
					type=allInfLists.get(position).getMessageType();
					MsgInformationFragment.this.id=allInfLists.get(position).getId();
					decorateID=allInfLists.get(position).getDecorateID();
					Log.i("aaaaaaaa", ""+decorateID);
					jumpByType(position);
				}

			}
		});
		information_lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
				// longclick stops taps from opening items while the window is up. deleteid keeps
				// the row position that deleteinf looks up.
				longclick=1;
				infdelete=new InfDeleteWindow(getActivity(), itemsOnClick);
				infdelete.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
				deleteid=position;
				return false;
			}
		});

		try {
			adapter = new InformationAdapter(getActivity(), allInfLists);

			information_lv.setAdapter(adapter);
		} catch (Exception e) {

		}

		// getMsg also creates msgFuctions, which the delete and read paths use later.
		getMsg(pageNum);

	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		localBroadcastManager.unregisterReceiver(broadcastReceiver);
		localBroadcastManager1.unregisterReceiver(broadcastReceiver1);
	}
	BroadcastReceiver broadcastReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only an intent with success 1 clears anything. Message 4 then broadcasts the
			// now-false unread state and redraws the empty list.
			int success=intent.getExtras().getInt("success");
			if (success==1) {
				have_inf=false;
				noinf.setVisibility(View.VISIBLE);
				pull_information_lv.setPullLoadEnabled(true);
				pull_information_lv.setScrollLoadEnabled(false);
				allInfLists.clear();
				havenew=false;
				handler.sendEmptyMessage(4);
			}
		}
	};
	BroadcastReceiver broadcastReceiver1=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean reflesh=intent.getExtras().getBoolean("reflesh");
			if (reflesh) {
				Log.i("aaaaaaaa", "aaaaaaa");
				pull_information_lv.doPullRefreshing(true, 500);
			}
		}
	};
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_INF_SUCCESS:
				// Page 1 replaces the list and later pages append to it. Each response carries
				// its own items, so the next response starts from nothing.
				@SuppressWarnings("unchecked")
				List<UserInf> items = (List<UserInf>) msg.obj;
				// arg1 carries the page number getMsg was asked for. For example, a pull-down
				// sends 1 and replaces the list, while a pull-up to page 3 sends 3 and appends its
				// items, at most 8.
				if (msg.arg1 == 1) {
					allInfLists.clear();
					allInfLists.addAll(items);
					adapter.notifyDataSetChanged();
				} else {
					allInfLists.addAll(items);
					adapter.notifyDataSetChanged();
				}
				// An empty result shows the placeholder and switches from scroll loading to pull
				// loading. A non-empty result reverses both changes.
				if (allInfLists.size() != 0) {
					have_inf=true;
					noinf.setVisibility(View.INVISIBLE);
					pull_information_lv.setPullLoadEnabled(false);
					pull_information_lv.setScrollLoadEnabled(true);
				}else {

					have_inf=false;
					noinf.setVisibility(View.VISIBLE);
					pull_information_lv.setPullLoadEnabled(true);
					pull_information_lv.setScrollLoadEnabled(false);
				}
				break;
			// Cases 0 to 4 are the tapped item's message type, sent by jumpByType. Each first
			// rebroadcasts the unread state and redraws, so the item shows as read, then opens a
			// screen and clears isopen. Type 0 opens the poster's home page with the poster id.
			case 0:
				isshow();
				adapter.notifyDataSetChanged();
				Intent intent=new Intent();
				intent.setClass(getActivity(), SingleUserHomeActivity.class);
				intent.putExtra("userid", id);
				startActivity(intent);
				isopen=false;
				break;
			// Types 1 and 2 open the same plan message screen for decorateID, passing messageid 1
			// and 0 respectively.
			case 1:
				isshow();
				adapter.notifyDataSetChanged();
				Intent intent1=new Intent();
				intent1.setClass(getActivity(), PlanMessageActivity.class);
				intent1.putExtra("usertoken", token);
				intent1.putExtra("planid", decorateID);
				intent1.putExtra("messageid", 1);
				startActivity(intent1);
				isopen=false;
				break;
			case 2:
				isshow();
				adapter.notifyDataSetChanged();
				Intent intent2=new Intent();
				intent2.setClass(getActivity(), PlanMessageActivity.class);
				intent2.putExtra("usertoken", token);
				intent2.putExtra("planid", decorateID);
				intent2.putExtra("messageid", 0);
				startActivity(intent2);
				isopen=false;
				break;
			case 3:
				isshow();
				adapter.notifyDataSetChanged();
				// Type 3 opens the plan itself unless the item's content equals this exact text.
				// In that case it opens the plan message screen with messageid 2. inf was set from
				// the tapped item in jumpByType.
				if(!inf.equals("用户修改了您的方案设计")){
					Intent intent3=new Intent();
					intent3.setClass(getActivity(), PlanSingleActivity.class);
					intent3.putExtra("planid", decorateID);
					startActivity(intent3);
				}else{
					Intent intent3=new Intent();
					intent3.setClass(getActivity(), PlanMessageActivity.class);
					intent3.putExtra("usertoken", token);
					intent3.putExtra("planid", decorateID);
					intent3.putExtra("messageid", 2);
					startActivity(intent3);
				}
				isopen=false;
				break;
			// Type 4 opens nothing and only refreshes the state.
			case 4:
				isshow();
				adapter.notifyDataSetChanged();
				isopen=false;
				break;
			case DELETE_SUCCESS:
				// Removal is by object, not by position, so the chosen entry is removed even if
				// rows shifted after the long press.
				allInfLists.remove(msg.obj);
				if (allInfLists.size()==0) {
					have_inf=false;
					isshow();
					noinf.setVisibility(View.VISIBLE);
					pull_information_lv.setPullLoadEnabled(true);
					pull_information_lv.setScrollLoadEnabled(false);
				}
				infdelete.dismiss();
				longclick=0;
				adapter.notifyDataSetChanged();
			default:
				break;

			}
		}
	};

	/**
	 * Renders allInfLists directly because it holds that same list object. The handler's changes
	 * therefore appear after notifyDataSetChanged.
	 */
	class InformationAdapter extends BaseAdapter {

		private Context context;
		private List<UserInf> lists = new ArrayList<UserInf>();
		private LayoutInflater mInflater;

		public InformationAdapter(Context ctx, List<UserInf> lists1) {
			context = ctx;
			lists = lists1;
			mInflater = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {

			return lists.size();
		}

		@Override
		public Object getItem(int position) {
			Object obj = new Object();

			obj = lists.get(position);

			return obj;
		}

		@Override
		public long getItemId(int position) {

			// The row position doubles as the item id.
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ListView lv;

			// Reuses rows through a holder. Inside this adapter, ListView means the holder class
			// below, not the widget, and it caches the row's views in the tag.
			if (convertView == null) {
				lv = new ListView();
				convertView = mInflater.inflate(R.layout.information_item, null);
				lv.image = (ImageView) convertView.findViewById(R.id.new_image);
				lv.tv1 = (TextView) convertView.findViewById(R.id.tv1);
				lv.tv2 = (TextView) convertView.findViewById(R.id.tv2);
				lv.tv3=(TextView)convertView.findViewById(R.id.tv_inf_time);
				convertView.setTag(lv);
			} else {
				lv = (ListView) convertView.getTag();
			}

			try {

				// Types 1 and 4 show no sender name. Other names longer than 6 characters are cut,
				// so an 8-character name shows its first 6 characters followed by "...".
				if (lists.get(position).getMessageType() != 1&&lists.get(position).getMessageType()!=4) {

					if (lists.get(position).getName().length() > 6) {
						lv.tv1.setText(lists.get(position).getName().substring(0, 6)+ "...");
					} else {
						lv.tv1.setText(lists.get(position).getName());
					}

					lv.tv1.setTextColor(getResources().getColor(R.color.plan_search_text));


				} else {
					lv.tv1.setText("");
				}
				lv.tv2.setText(lists.get(position).getContent());

				String s1=lists.get(position).getPostDate();
				String s2=getTime(s1);

				lv.tv3.setText(s2);

				// Unread items get blue text and the new-message icon, and read items get the
				// muted color with the icon hidden. An exception from a malformed item is logged,
				// and the row keeps whatever was set before the failure.
				Boolean f = lists.get(position).getRead();

				if (!f) {
					lv.tv2.setTextColor(getResources().getColor(R.color.blue));
					lv.tv3.setTextColor(getResources().getColor(R.color.blue));
					lv.image.setVisibility(View.VISIBLE);
					lv.image.setImageResource(R.drawable.inf_new);
				} else {
					lv.tv2.setTextColor(getResources().getColor(R.color.designer_timer));
					lv.tv3.setTextColor(getResources().getColor(R.color.designer_timer));
					lv.image.setVisibility(View.GONE);

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;

		}

		public final class ListView {

			public ImageView image;
			public TextView tv1;
			public TextView tv2;
			public TextView tv3;

		}
		/**
		 * Turns a "yyyy-MM-dd HH:mm:ss" post date into an age label, rounding down to whole units.
		 * For example, 90 seconds is 90000 ms, which is past the 60000 limit, so 90000/1000/60
		 * gives 1 minute. Ten days gives 10/7 = 1 week. If parsing fails the method returns null.
		 */
		public String getTime(String stringTime){

			String s=null;

			try{
				Log.i(TAG, "time="+stringTime);
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date nowDate = new Date(System.currentTimeMillis());
			Date postDate = formatter.parse(stringTime);

			long postlong=nowDate.getTime() - postDate.getTime();
			Log.i(TAG, "timeLong="+postlong);
			if(postlong<60*1000){
				s=(postlong/1000)+"秒前";
			}else if(postlong<60*60*1000){
				long postlong1=postlong/1000/60;
				s=postlong1+"分钟前";
			}else if(postlong<24*60*60*1000){
				long postlong2=postlong/60/60/1000;
				s=postlong2+"小时前";
			}else if(postlong<7*24*60*60*1000){
				long postlong3=postlong/1000/60/60/24;
				s=postlong3+"天前";
			}else {
				long  postlong4=postlong/1000/60/60/24/7;
				s=postlong4+"周前";
			}
			}catch (Exception e) {}
			return s;
		}

	}

	/**
	 * The delete button starts the server call. The cancel button closes the window and lets taps
	 * through again.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_inf_delete:
				deleteinf();
				break;
			case R.id.btn_inf_cancel:
				longclick=0;
				infdelete.dismiss();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Removes the chosen item only after the server reports success. The handler
	 * then dismisses the window and clears longclick.
	 */
	private void deleteinf() {
		// The entry is captured now, so the later removal by object targets exactly this one. If
		// the reply is missing or success is not 1, no message is sent, and the window stays open
		// with longclick still 1.
		final UserInf target=allInfLists.get(deleteid);
		new Thread(new Runnable() {
			int success=0;
			@Override
			public void run() {

				try {

					JSONObject json= msgFuctions.Message_deleteMessage(token,target.getMessageID());
					success=json.getInt("success");

				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (success==1) {
					handler.obtainMessage(DELETE_SUCCESS, target).sendToTarget();
				}
			}

		}).start();
	}

	/**
	 * For an unread item, a background thread reports the read, marks the item read locally and
	 * refreshes havenew from a new unread count, then sends the type. An item that is already read
	 * sends its type immediately.
	 */
	private void jumpByType(final int position) {
		boolean isread=allInfLists.get(position).getRead();
		inf = allInfLists.get(position).getContent();

		if (!isread) {
			new Thread(new Runnable() {

				int success=0;
				@Override
				public void run() {

					boolean sent=false;
					try {
						JSONObject json= msgFuctions.Message_readMessage(token,allInfLists.get(position).getMessageID());
						try {
							success=json.getInt("success");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (success==1) {
							allInfLists.get(position).setRead(true);
							JSONObject json2=msgFuctions.Message_getUnReadCount(token);
							if (json2!=null) {
								success=json2.getInt("success");
								if (success==1) {
									JSONObject json3=json2.getJSONObject("data");
									count=json3.getInt("count");
									Log.i("aaaaaaaab", ""+count);
									if (count==0) {
										havenew=false;
									}else {
										havenew=true;
									}
								}
							}
							handler.sendEmptyMessage(type);
							sent=true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Every failure path leaves sent false, so isopen is reset on the main thread
					// and the list accepts taps again.
					if (!sent) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								isopen=false;
							}
						});
					}
				}

			}).start();
		} else {
			handler.sendEmptyMessage(type);

		}
	}

	/**
	 * getMsg returns at once because it starts its own thread, so the 2-second sleep only holds
	 * the refresh indicator. onPostExecute then applies hasNextPage as it stands at that moment.
	 */
	public class GetDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			try {

				getMsg(pageNum);
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			pull_information_lv.onPullDownRefreshComplete();
			pull_information_lv.onPullUpRefreshComplete();
			pull_information_lv.setHasMoreData(hasNextPage);
			setLastUpdateTime();

			super.onPostExecute(result);
		}
	}

	/**
	 * Works like GetDataTask. It differs only in the pageNum that the pull-up listener set before
	 * starting it.
	 */
	public class GetMoreDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			try {
				getMsg(pageNum);
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			pull_information_lv.onPullDownRefreshComplete();
			pull_information_lv.onPullUpRefreshComplete();
			pull_information_lv.setHasMoreData(hasNextPage);
			setLastUpdateTime();

			super.onPostExecute(result);
		}
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		pull_information_lv.setLastUpdatedLabel(text);
	}

	/**
	 * A time of zero gives an empty label. Any other time is shown as month-day hour:minute.
	 */
	private String formatDateTime(long time) {
		if (0 == time) {

			return "";

		}

		SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		return mDateFormat.format(new Date(time));
	}

	private void getUserToken() {

		dbuser = new DBUserManager(getActivity());

		token = dbuser.getUserToken();
	}

	/**
	 * Fetches page num and the unread count. Nothing happens unless both replies exist and the
	 * page reply has success 1. On success it broadcasts a non-zero unread count and parses each
	 * entry into infLists. It then passes a copy to the handler with num in arg1 and empties
	 * infLists, so the next page starts empty. JSON errors are only logged.
	 */
	private void getMsg(final int num) {
		msgFuctions = new MessageFuctions();
		new Thread(new Runnable() {
			int success = 0;
			int success1=0;

			@SuppressWarnings("deprecation")
			@Override
			public void run() {

				JSONObject msgjson = msgFuctions.Message_getUserMessage(token,
						num, pageSize);
				JSONObject msgjson1=msgFuctions.Message_getUnReadCount(token);

				Log.i(TAG, "msgjson="+msgjson);
				try {
					if (msgjson!=null&&msgjson1!=null) {
						success = msgjson.getInt("success");
						success1=msgjson1.getInt("success");
						if (success == 1) {

							JSONObject data = msgjson.getJSONObject("data");
							JSONObject data1 = data.getJSONObject("pager");
							hasNextPage = data1.getBoolean("hasNextPage");

							synchronized (infLists) {
							list = data1.getJSONArray("list");
							Log.i("aaaaaaaa", ""+list);
							if (success1==1) {
								JSONObject json2=msgjson1.getJSONObject("data");
								if (json2!=null) {
									count=json2.getInt("count");
									Log.i("aaaaaaaa", ""+count);
									if (count!=0) {
										havenew=true;
										// setAction replaces the action given to the constructor,
										// so receivers see "have_new_inf".
										Intent intent=new Intent(action);
										intent.setAction("have_new_inf");
										intent.putExtra("havenew", "true");
										intent.putExtra("count", count);
										localBroadcastManager.sendBroadcast(intent);
									}
								}
							}

							for (int i = 0; i < list.length(); i++) {

								UserInf u = new UserInf();

								getinf(u, i);

							}
							List<UserInf> items = new ArrayList<UserInf>(infLists);
							infLists.clear();
							handler.obtainMessage(MSG_INF_SUCCESS, num, 0, items).sendToTarget();
							}
						}
					}
				} catch (JSONException e) {

					e.printStackTrace();
				}

			}
		}).start();

	}

	/**
	 * Copies one entry's fields, including the poster's id and name, into u. Because add comes
	 * last, an entry missing any field throws before it is added and is skipped.
	 */
	private void getinf(UserInf u,int i ) {
		try {
			u.setContent(list.getJSONObject(i).getString("content"));
			u.setMessageID(list.getJSONObject(i).getInt("messageID"));
			u.setPostDate(list.getJSONObject(i).getString("postDate"));
			u.setMessageType(list.getJSONObject(i).getInt("messageType"));
			u.setDecorateID(list.getJSONObject(i).getInt("decorateID"));
			u.setRead(list.getJSONObject(i).getBoolean("read"));
			u.setId(list.getJSONObject(i).getJSONObject("poster").getInt("id"));
			u.setName(list.getJSONObject(i).getJSONObject("poster").getString("name"));
			infLists.add(u);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Broadcasts the unread state: "havenew" is the string "false", or "true" together with count.
	 * As in getMsg, setAction overrides the constructor's action.
	 */
	private void isshow() {
		if (!havenew) {
			Intent intent=new Intent(action);
			intent.setAction("have_new_inf");
			intent.putExtra("havenew", "false");
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
		}else {
			Intent intent=new Intent(action);
			intent.setAction("have_new_inf");
			intent.putExtra("havenew", "true");
			intent.putExtra("count", count);
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
		}
	}

}
