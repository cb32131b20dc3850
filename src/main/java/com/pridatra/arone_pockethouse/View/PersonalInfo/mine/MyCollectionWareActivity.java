/*
 * Shows the signed-in user's collected wares in a pull-to-refresh swipe list and lets them delete
 * wares one at a time by swiping, or in batches after selecting them. Pages of five are fetched
 * through PlanFunctions on a plain thread or an AsyncTask. getData parses each page and posts it
 * to CollectionHandler, which is the only code that replaces, appends to or removes from
 * shop_lists and updates the count label. Deletes also run off the main thread and report back
 * through the same handler with message codes. ShopAdapter reads shop_lists and the shared
 * isHaveSelected id list, and isSelecting decides whether a row tap toggles selection or opens the
 * ware's page.
 */
package com.pridatra.arone_pockethouse.View.PersonalInfo.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridatra.arone_pockethouse.Const.ApplicationConst;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.View.DIY.DIYInfWebViewActivity;
import com.pridatra.arone_pockethouse.View.PersonalSpace.PersonalHomePageActivity;
import com.pridatra.arone_pockethouse.adapter.SwipeAdapter;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.entity.User;
import com.pridatra.arone_pockethouse.entity.Wares;
import com.pridatra.arone_pockethouse.utils.PlanFunctions;
import com.pridatra.arone_pockethouse.utils.pullrefresh.PullToRefreshBase;
import com.pridatra.arone_pockethouse.utils.pullrefresh.PullToRefreshSwipeListView;
import com.pridatra.arone_pockethouse.widgets.SwipeListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both the header back button and the system back key start PersonalHomePageActivity with typeid 4
 * and finish this activity.
 */
public class MyCollectionWareActivity extends Activity implements View.OnClickListener
{

	public static final String TAG = "MyCollectionWareActivity";

	private ApplicationConst applicationConst;

	private ImageView btn_back;
	private LinearLayout btn_delete;
	private LinearLayout btn_select;
	private ImageView img_allselect;
	private LinearLayout allselect_layout;

	private RelativeLayout footer;

	private TextView tv_select;
	private TextView WareNum;

	private PullToRefreshSwipeListView mPullListView;
	private SwipeListView lv;
	private ShopAdapter adapter;
	private List<Wares> shop_lists;
	private DBUserManager usermanager;
	private PlanFunctions planFunction;
	/**
	 * Set to shop_lists.size() each time CollectionHandler loads or removes wares.
	 */
	private int ware_list_num;

	private String userToken;

	/**
	 * Ids of ticked wares, not positions. getView draws check images from it, and the batch delete
	 * sends a copy of it.
	 */
	private List<Integer> isHaveSelected;

	/**
	 * True while selection mode is on. The select button toggles it, and each row's tap handler
	 * checks it.
	 */
	private boolean isSelecting;

	/**
	 * the page num to refresh
	 */
	private int pageNum;

	private int pageSize;

	/**
	 * Written by getData from the server's page object. It stays false until the first load
	 * answers, so a pull-up before then fetches nothing.
	 */
	private boolean hasNextPage;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_homepage_mycollection);
		ApplicationConst.getInstance().addActivity(this);
		init();
	}

	private void init()
	{
		// The cast requires the application object to be an ApplicationConst, otherwise it throws
		// ClassCastException.
		applicationConst = (ApplicationConst) getApplicationContext();
		isHaveSelected = new ArrayList<Integer>();
		isSelecting = false;
		// 图片
		imageLoader = ImageLoader.getInstance();
		// Images are cached in memory and on disk, and R.drawable.clear is shown while each one
		// loads.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true).showStubImage(R.drawable.clear)
		.cacheOnDisc(true).build();
		// Holds an empty string when no user is stored, and that value is still sent with every
		// request.
		userToken = GetUserToken();
		planFunction = new PlanFunctions();
		btn_back = (ImageView) findViewById(R.id.homepage_mycollection_back);
		btn_delete = (LinearLayout) findViewById(R.id.homepage_mycollection_deleteall);
		allselect_layout = (LinearLayout) findViewById(R.id.homepage_mycollection_allselect);
		img_allselect = (ImageView) findViewById(R.id.homepage_mycollection_allselectimg);
		
		WareNum = (TextView) findViewById(R.id.homepage_mycollection_num);
		
		mPullListView = (PullToRefreshSwipeListView) findViewById(R.id.homepage_mycollection_listview);

		btn_select = (LinearLayout) findViewById(R.id.homepage_mycollection_select);
		tv_select = (TextView) findViewById(R.id.homepage_mycollection_select_text);
		footer = (RelativeLayout) findViewById(R.id.homepage_mycollection_footer);
		btn_select.setOnClickListener(this);
		allselect_layout.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		
		mPullListView.setPullLoadEnabled(false);

		mPullListView.setScrollLoadEnabled(true);
		
		lv = mPullListView.getRefreshableView();
		lv.setSelector(R.color.clear);
		shop_lists = new ArrayList<Wares>();
		// The adapter wraps this same shop_lists instance, so the handler's changes show after
		// notifyDataSetChanged. The swipe list's right view width is passed as the delete button
		// width.
		adapter = new ShopAdapter(shop_lists, this, lv.getRightViewWidth());

		lv.setAdapter(adapter);
		//刷新
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SwipeListView>()
			{// 刷新
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<SwipeListView> refreshView)
				{
					// A pull-down restarts at page 1 and assumes more pages until the server says
					// otherwise. GetDataTask always asks for page 1.
					pageNum = 1;
					hasNextPage = true;
					new GetDataTask().execute();
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<SwipeListView> refreshView)
				{
					// pageNum is advanced before the task starts so GetMoreDataTask reads the new
					// value. After page 1, the first pull-up asks for page 2.
					if (hasNextPage)
					{
						pageNum++;
						new GetMoreDataTask().execute();
					}
					// This reports the value known now; the task reports it again after its load
					// finishes.
					mPullListView.setHasMoreData(hasNextPage);
				}
			});
		// 设置更新时间
        setLastUpdateTime();
		
		adapter.setOnRightItemClickListener(new SwipeAdapter.onRightItemClickListener()
		{
			@Override
			public void onRightItemClick(View v, int position)
			{
				// The adapter position is offset by the first visible position to find the child
				// view. For example, position 7 with first visible 5 gives child index 2.
				// DeleteWare reads the id at that position while the ware is still in shop_lists,
				// because removal waits for handler message 4.
				lv.deleteItem(lv.getChildAt(position - lv.getFirstVisiblePosition()));
				DeleteWare(position);
				adapter.notifyDataSetChanged();
			}
		});
		// The first load runs on a plain thread for page 1 with size 5. Its result arrives as
		// message 0 without any refresh indicator.
		pageNum = 1;
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				getData(pageNum, 5, userToken);
			}
		}).start();
	}
	
	/**
	 * delete the collection ware
	 * @param position
	 */
	private void DeleteWare(final int position)
	{
		// The id is read here on the calling thread, before the worker thread starts.
		final int wareId = shop_lists.get(position).getId();
		new Thread(new Runnable()
		{
			JSONObject Deletejson;
			int success;
			// success starts at 0, so a null response or a missing "success" key ends in message
			// 3.
			@Override
			public void run()
			{
				Deletejson = planFunction.Plan_DeleteWare(wareId, userToken);
				Log.i(TAG, "id=" + wareId);
				Log.i(TAG, "deletejson=" + Deletejson);
				if (Deletejson != null)
				{
					try
					{
						success = Deletejson.getInt("success");
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				if (success == 1)
				{
					Message msg = new Message();
					msg.what = 4;
					Bundle data = new Bundle();
					data.putInt("id", wareId);
					msg.setData(data);
					CollectionHandler.sendMessage(msg);
				}
				else
				{
					CollectionHandler.sendEmptyMessage(3);
				}
			}
			
		}).start();
	}

	/**
	 * Called only from a plain thread and from the two AsyncTasks' doInBackground. It posts a
	 * fresh list per call rather than touching shop_lists.
	 */
	private void getData(int pagenum, int pagesize, String usertoken)
	{
		JSONObject CollectShopData = planFunction.Plan_GetMyCollection(pagenum, pagesize, usertoken);
		Log.i(TAG, "pagenum=" + pagenum);
		Log.i(TAG, "pagesize=" + pagesize);
		Log.i(TAG, "json=" + CollectShopData);
		if (CollectShopData != null)
		{
			try
			{
				// getInt throws JSONException when the key is missing. That is caught below,
				// nothing is posted, and the list stays as it was.
				if (CollectShopData.getInt("success") == 1)
				{
					JSONObject ob = CollectShopData.getJSONObject("data")
					.getJSONObject("page");
					// Written on the worker thread and read later by the pull-up listener and
					// onPostExecute.
					hasNextPage = ob.getBoolean("hasNextPage");
					JSONArray array = ob.getJSONArray("list");
					Log.i(TAG, "array.length()=" + array.length());
					List<Wares> pageWares = new ArrayList<Wares>();
					for (int i = 0; i < array.length(); i++)
					{
						Wares ware = JSON.parseObject(array.getJSONObject(i).toString(), Wares.class);
                        // Parsed wares are collected here on the worker thread, one list per
                        // load. CollectionHandler copies them into shop_lists on the main thread,
                        // so the list the adapter reads changes only there.
                        pageWares.add(ware);
					}

					// Page 1 sends message 0, which replaces the list; any other page sends
					// message 1, which appends. For example, page 1 with 5 wares shows "5", then
					// page 2 with 3 wares shows "8".
					if (pagenum == 1)
					{
						CollectionHandler.obtainMessage(0, pageWares).sendToTarget();
					}
					else
					{
						CollectionHandler.obtainMessage(1, pageWares).sendToTarget();
					}
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

	}

	// 获取用户token
	private String GetUserToken()
	{
		usermanager = new DBUserManager(this);
		User user = new User();
		String usertoken = "";
		user = usermanager.getUser();
		// A null user leaves the token as the empty string.
		if (user != null)
		{
			usertoken = user.getUserToken();
		}
		return usertoken;
	}
	
	/**
	  * 设置上次刷新的文本
	*/
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private void setLastUpdateTime()
	{
		String text = formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time)
	{
		// A zero time yields an empty label instead of a formatted month-day hour:minute string.
		if (0 == time)
		{
			return "";
		}
		return mDateFormat.format(new Date(time));
	}
	
	/**
	 * Message codes: 0 means page 1 loaded, 1 means a later page loaded, 2 means batch delete
	 * succeeded, 3 means a delete failed, and 4 means a single delete succeeded, with its ware id in
	 * the "id" extra.
	 */
	public Handler CollectionHandler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			// Every case runs on the thread that created this handler, the one that constructed
			// the activity, so list changes and adapter notifications stay together.
			switch (msg.what)
			{
			case 0:
				shop_lists.clear();
				shop_lists.addAll((List<Wares>) msg.obj);
				adapter.notifyDataSetChanged();
				ware_list_num = shop_lists.size();
				WareNum.setText(shop_lists.size()+"");
				break;
			case 1:
				shop_lists.addAll((List<Wares>) msg.obj);
				adapter.notifyDataSetChanged();
				ware_list_num = shop_lists.size();
				WareNum.setText(shop_lists.size()+"");
				break;
			case 2:
				Toast.makeText(MyCollectionWareActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
				// walk backwards so removals do not skip the following item
				for(int i=shop_lists.size()-1; i>=0; i--)
				{
					// Each ware is checked against every selected id and removed at most once,
					// thanks to the break. For example, ids [7,8,9] with selection [7,9] leave
					// [8].
					for(int j=0; j<isHaveSelected.size(); j++)
					{
						if(isHaveSelected.get(j).intValue() == shop_lists.get(i).getId())
						{
							shop_lists.remove(i);
							break;
						}
					}
				}
				adapter.notifyDataSetChanged();
				// After the removal, the selection is emptied and the select-all icon is reset so
				// they match the shorter list.
				isHaveSelected.clear();
				img_allselect.setImageResource(R.drawable.attention_user_unselect);
				ware_list_num = shop_lists.size();
				WareNum.setText(ware_list_num+"");
				break;
			case 3:
				Toast.makeText(MyCollectionWareActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(MyCollectionWareActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
				// The ware is matched by id, since rows may have shifted since the swipe button was clicked.
				int wid = msg.getData().getInt("id");
				// Walking backwards keeps unvisited indexes stable when one is removed, and every
				// entry with that id is dropped.
				for (int k = shop_lists.size() - 1; k >= 0; k--)
				{
					if (shop_lists.get(k).getId() == wid)
					{
						shop_lists.remove(k);
					}
				}
				adapter.notifyDataSetChanged();
				// The count mirrors shop_lists.size(), as after a page load.
				ware_list_num = shop_lists.size();
				WareNum.setText(ware_list_num+"");
			// case 4 has no break and reaches default, which only breaks.
			default:
				break;
			}
		};
	};

	/**
	 * delete all selected 
	 */
	private void DeleteWares()
	{
		planFunction = new PlanFunctions();
		// The snapshot keeps ticks made during the request out of the ids sent. Case 2 later
		// removes wares using the live isHaveSelected.
		final List<Integer> selectedIds = new ArrayList<Integer>(isHaveSelected);
		new Thread(new Runnable()
		{
			int success;
			@Override
			public void run()
			{
				JSONObject json = planFunction.Plan_DeleteWares(selectedIds, userToken);
				Log.i(TAG, "deletejson=" + json);
				// A null response posts nothing, so no toast appears and the list is unchanged.
				if(json != null)
				{
					try
					{
						success = json.getInt("success");
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
					// With no readable "success" the field stays 0, giving message 3.
					if(success == 1)CollectionHandler.sendEmptyMessage(2);
					else CollectionHandler.sendEmptyMessage(3);
				}
			}
			
		}).start();
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.homepage_mycollection_back:
			Intent i = new Intent();
			i.setClass(this, PersonalHomePageActivity.class);
			i.putExtra("typeid", 4);
			startActivity(i);
			overridePendingTransition(R.anim.lefttoright, R.anim.righttoleft);
			finish();
			break;
		// Each press resets the select-all icon. The select flag set on every ware drives
		// getView's selectlayout visibility. isHaveSelected is not cleared here.
		case R.id.homepage_mycollection_select:
			img_allselect.setImageResource(R.drawable.attention_user_unselect);
			if (isSelecting)
			{
				//在点击选择后的状态执行
				tv_select.setText("选择");
				footer.setVisibility(View.GONE);
				for (int i1 = 0; i1 < shop_lists.size(); i1++)
				{
					shop_lists.get(i1).setSelect(false);
				}
			} else
			{
				//在未点击选择后的状态执行
				footer.setVisibility(View.VISIBLE);
				tv_select.setText("完成");
				for (int i1 = 0; i1 < shop_lists.size(); i1++)
				{
					shop_lists.get(i1).setSelect(true);
				}
			}
			adapter.notifyDataSetChanged();
			isSelecting = !isSelecting;
			break;
		case R.id.homepage_mycollection_allselect:
			Log.i(TAG, " lv.getChildCount()=" + lv.getChildCount());
			// Only the counts are compared. For example, 5 ids for 5 wares clears the selection,
			// while 3 of 5 selects every id.
			if (isHaveSelected.size() == shop_lists.size())
			{
				// Rows already laid out get their icon set directly, stopping one before the last
				// child. Rows bound later take their icon from isHaveSelected in getView.
				for (int i1 = 0; i1 < lv.getChildCount() - 1; i1++)
				{
					View child = lv.getChildAt(i1);
					CollectionHolder holder = (CollectionHolder) child.getTag();
					holder.selectimg.setImageResource(R.drawable.attention_user_unselect);
				}
				img_allselect.setImageResource(R.drawable.attention_user_unselect);
				isHaveSelected.clear();
			} else
			{

				for (int i1 = 0; i1 < lv.getChildCount() - 1; i1++)
				{
					View child = lv.getChildAt(i1);
					CollectionHolder holder = (CollectionHolder) child.getTag();
					holder.selectimg.setImageResource(R.drawable.attention_user_selected);
				}
				img_allselect.setImageResource(R.drawable.attention_user_selected);
				// The list is cleared before refilling so no id appears twice.
				isHaveSelected.clear();
				for (int i1 = 0; i1 < shop_lists.size(); i1++)
				{
					isHaveSelected.add(shop_lists.get(i1).getId());
				}
			}

			break;
		case R.id.homepage_mycollection_deleteall:
			DeleteWares();
			break;
		}
	}

	@Override
	public void onBackPressed()
	{
		// After the default back handling, this opens the personal home page with typeid 4, as the
		// header back button does.
		super.onBackPressed();
		Intent i = new Intent();
		i.setClass(this, PersonalHomePageActivity.class);
		i.putExtra("typeid", 4);
		startActivity(i);
		overridePendingTransition(R.anim.lefttoright, R.anim.righttoleft);
		finish();
	}

	// ListView的Adapter
	public class ShopAdapter extends BaseAdapter
	{

		/**
		 * The same list object passed in by the activity, so it reflects shop_lists directly.
		 */
		private List<Wares> lists;
		private Context context;
		private LayoutInflater inflater;

		public ShopAdapter(List<Wares> l, Context c, int Rwidth)
		{
			lists = l;
			context = c;
			mRightWidth = Rwidth;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			return lists.size();
		}

		@Override
		public Object getItem(int position)
		{
			return lists.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			final CollectionHolder holder;

			// A new row is inflated only when there is no recycled view, and its views are cached
			// in a CollectionHolder kept as the tag.
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.activity_homepage_mycollection_item, null);
				holder = new CollectionHolder();
				holder.item_left = (RelativeLayout) convertView.findViewById(R.id.item_ware_left);
				holder.item_right = (RelativeLayout) convertView.findViewById(R.id.item_ware_right);
				holder.item_right_txt = (TextView) convertView.findViewById(R.id.item_ware_right_txt);
				
				holder.selectimg = (ImageView) convertView.findViewById(R.id.mycollection_item_selectimg);
				holder.img = (ImageView) convertView.findViewById(R.id.mycollection_item_img);
				holder.name = (TextView) convertView.findViewById(R.id.mycollection_item_name);
				holder.info = (TextView) convertView.findViewById(R.id.mycollection_item_address);
				holder.price = (TextView) convertView.findViewById(R.id.mycollection_item_price);
				holder.selectlayout = (RelativeLayout) convertView.findViewById(R.id.mycollection_item_select);

				holder.layout = (LinearLayout) convertView.findViewById(R.id.mycollection_item_layout);
				convertView.setTag(holder);
			} else
			{
				holder = (CollectionHolder) convertView.getTag();
			}
			// The select area is visible only while the ware's select flag is set, which the
			// select button sets for every ware.
			if (lists.get(position).isSelect())
			{
				holder.selectlayout.setVisibility(View.VISIBLE);
			} else
			{
				holder.selectlayout.setVisibility(View.GONE);
			}
			
			imageLoader.displayImage(lists.get(position).getGoThumb(), holder.img, options);
			// Rebinding a recycled row sets its check image and toggle state from isHaveSelected, so
			// a row's checked look is kept once it is rebound.
			boolean checked = isHaveSelected.contains(lists.get(position).getId());
			holder.selectimg.setImageResource(checked ? R.drawable.attention_user_selected : R.drawable.attention_user_unselect);
			// isFirstClick true means the next tap in selection mode will select the row.
			holder.isFirstClick = !checked;
			holder.name.setText(lists.get(position).getGoName());
			holder.info.setText(context.getResources().getString(R.string.address)+lists.get(position).getInfo());

			holder.layout.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					if (isSelecting)
					{
						// Deselecting removes the matching id from isHaveSelected and flips the
						// holder back.
						if (!holder.isFirstClick)
						{
							holder.selectimg.setImageResource(R.drawable.attention_user_unselect);
							for (int i = 0; i < isHaveSelected.size(); i++)
							{
								if (isHaveSelected.get(i).intValue() == lists.get(position).getId())
								{
									isHaveSelected.remove(i);
								}
							}
							holder.isFirstClick = true;
						} else
						{
							holder.selectimg.setImageResource(R.drawable.attention_user_selected);
							isHaveSelected.add(lists.get(position).getId());
							holder.isFirstClick = false;
						}
						// After each toggle, the select-all icon is recomputed from the counts.
						isAllSelected();

					} else
					{
						Log.i(TAG, "you click " + position);
						Intent i = new Intent();
						i.setClass(MyCollectionWareActivity.this, DIYInfWebViewActivity.class);
						String url = lists.get(position).getGoodsUrl();
						// The text after the last '=' in goodsUrl becomes the id; a url ending in
						// "=42" gives 42. A non-numeric tail makes parseInt throw
						// NumberFormatException.
						int id = Integer.parseInt(url.substring(url.lastIndexOf("=") + 1, url.length()));
						i.putExtra("id", id);
						i.putExtra("flag", "1");
						startActivity(i);
					}
				}
			});

			holder.layout.setOnLongClickListener(new View.OnLongClickListener()
			{

				@Override
				public boolean onLongClick(View v)
				{
					// Returning false leaves the long click unconsumed.
					return false;
				}
			});

			// 设置item中左右的宽度
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			holder.item_left.setLayoutParams(lp1);

			// The left part fills the row, and the right delete part gets mRightWidth pixels.
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			holder.item_right.setLayoutParams(lp2);

			
			holder.item_right.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// position is the one captured when the row was last bound.
					if (mListener != null)
					{
						mListener.onRightItemClick(v, position);
					}
				}
			});
			
			return convertView;
		}

		private void isAllSelected()
		{
			// Only sizes are compared. For example, 4 ids against 4 wares shows the all-selected
			// icon.
			if(lists.size() == isHaveSelected.size())
			{
				img_allselect.setImageResource(R.drawable.attention_user_selected);
			}
			else
			{
				img_allselect.setImageResource(R.drawable.attention_user_unselect);
			}
		}
		public void setOnRightItemClickListener(SwipeAdapter.onRightItemClickListener listener)
		{
			mListener = listener;
		}

		/**
		 * 单击事件监听器
		 */
		private SwipeAdapter.onRightItemClickListener mListener = null;

		/**
		 * 删除按钮的宽度
		 */
		private int mRightWidth = 0;
	}

	/**
	 * One holder per inflated row, stored as its tag. It caches view lookups and the row's toggle
	 * state.
	 */
	public class CollectionHolder
	{
		public RelativeLayout item_left;
		public RelativeLayout item_right;

		public TextView item_right_txt;
		
		public LinearLayout layout;
        public ImageView selectimg,img;
        public RelativeLayout selectlayout;
        public TextView name,info,price;
        /**
         * True when the next tap in selection mode should select the row; getView resets it from
         * isHaveSelected.
         */
        public boolean isFirstClick;
	}

	/**
	 * Always reloads page 1. The data message is posted before the 2-second sleep, so the list
	 * updates first and the refresh indicator stops about 2 seconds later. An interrupt is
	 * ignored.
	 */
	public class GetDataTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				getData(1, 5, userToken);
				Thread.sleep(2000);
			} catch (InterruptedException e)
			{
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// Both directions are completed because either gesture may have started the task.
			// setHasMoreData then takes the value getData wrote.
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();
			mPullListView.setHasMoreData(hasNextPage);
			setLastUpdateTime();
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Reads pageNum when doInBackground runs, after the pull-up listener has incremented it.
	 */
	public class GetMoreDataTask extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				getData(pageNum, 5, userToken);
				Thread.sleep(2000);
			} catch (InterruptedException e)
			{
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();
			mPullListView.setHasMoreData(hasNextPage);
			setLastUpdateTime();
			super.onPostExecute(result);
		}
	}
}
