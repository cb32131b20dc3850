/*
 * Shows plan search results as a swipeable pager of fragments, with a header row of tabs above
 * three drop-down filters for order, space and style. The pager holds two pages, or three with the
 * attention tab when DBUserManager returns a user. Tabs, swipes and underline bars stay in step
 * through changeView. Each filter choice or reset updates OrderId, SpaceId or StyleId, then
 * OpenInterface passes all three to every SearchInterface added through setInterface. The order
 * list is built here; the space and style lists are filled later by a worker thread and shared
 * with their popup adapters.
 */
package com.pridatra.arone_pockethouse.View.PersonalSpace.fragment.plan.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pridatra.arone_pockethouse.Const.ApplicationConst;
import com.pridatra.arone_pockethouse.Interface.SearchInterface;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.entity.SearchItem;
import com.pridatra.arone_pockethouse.entity.User;
import com.pridatra.arone_pockethouse.utils.PlanFunctions;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlanSearchMainActivity extends FragmentActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {
	/**
	 * Used as the log tag and as the Umeng page name, so onPageStart and onPageEnd report the same
	 * page.
	 */
	public static final String TAG = "PlanSearchMainActivity";

	private TextView tv_recommend;
	private TextView tv_diy;
	private TextView tv_attention;
	private RelativeLayout btn_recommend;
	private RelativeLayout btn_diy;
	private RelativeLayout btn_attention;
	private RelativeLayout btn_city;
	private RelativeLayout btn_back;

	// 搜索Layout
	private TextView SearchText;
	private LinearLayout SearchLayout;

	// 下划线
	private ImageView line1;
	private ImageView line2;
	private ImageView line3;

	// Fragment部分
	private PlanSearchRecommendFragment recommendFragment;
	private PlanSearchDiyFragment diyFragment;
	private PlanSearchAttentionFragment attentionFragment;
	private List<Fragment> fragmentlists;
	private ViewPager mViewPager;

	// 对话框部分
	private TextView btn_cancel;

	// PopAddress
	private TextView tv_city;
	private String City;
	private int CityId;

	// PopWindow
	private TextView btn_pop_order;
	private TextView btn_pop_space;
	private TextView btn_pop_style;

	private TextView btn_order;
	private TextView btn_space;
	private TextView btn_style;

	ListView lv_order = null;
	ListView lv_space = null;
	ListView lv_style = null;

	private PopupWindow pop_order;
	private PopupWindow pop_space;
	private PopupWindow pop_style;
	private PopWindowAdapter adapter_order;
	private PopWindowAdapter adapter_space;
	private PopWindowAdapter adapter_style;
	private List<SearchItem> list_order;
	private List<SearchItem> list_space;
	private List<SearchItem> list_style;
	/**
	 * True while a real entry, not the header, is chosen for that filter; the next tap on the
	 * button then clears the filter instead of opening its popup.
	 */
	private boolean Isclick_order = false;
	private boolean Isclick_space = false;
	private boolean Isclick_style = false;

	// 接收到的关键字
	private String keyword;
	private String keys;

	// Interface
	private List<SearchInterface> searchInterface;
	private PlanFunctions planfunctions;

	// 数据传递
	private int OrderId = 0;
	private int SpaceId = 0;
	private int StyleId = 0;

	private DBUserManager usermanager;
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since Android rejects window features requested after
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.plan_search_fragment);
		ApplicationConst.getInstance().addActivity(this);
		init();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super so the exit animation applies to this activity as it leaves.
		overridePendingTransition(R.anim.lefttoright, R.anim.righttoleft);
		finish();
	}

	private void init() {
		usermanager = new DBUserManager(this);
		user = usermanager.getUser();
		searchInterface = new ArrayList<SearchInterface>();
		// May be null when the caller set no "keys" extra; it is only shown in SearchText, and
		// tapping that text leaves the screen.
		keys = getIntent().getStringExtra("keys");
		Log.i(TAG, "keys=" + keys);
		planfunctions = new PlanFunctions();
		btn_recommend = (RelativeLayout) findViewById(R.id.plan_search_recommend);
		btn_diy = (RelativeLayout) findViewById(R.id.plan_search_DIY);
		btn_attention = (RelativeLayout) findViewById(R.id.plan_search_attention);
		SearchLayout = (LinearLayout) findViewById(R.id.plan_search_layout);
		SearchText = (TextView) findViewById(R.id.plan_search_text);
		btn_back = (RelativeLayout) findViewById(R.id.plan_search_back);
		// ----S----监听
		btn_recommend.setOnClickListener(this);
		btn_diy.setOnClickListener(this);
		btn_attention.setOnClickListener(this);
		SearchLayout.setOnClickListener(this);
		SearchText.setOnClickListener(this);
		SearchText.setText(keys);
		btn_back.setOnClickListener(this);
		// ----E----监听
		tv_recommend = (TextView) findViewById(R.id.tv_search_recommend);
		tv_diy = (TextView) findViewById(R.id.tv_search_diy);
		tv_attention = (TextView) findViewById(R.id.tv_search_attention);

		line1 = (ImageView) findViewById(R.id.search_line1);
		line2 = (ImageView) findViewById(R.id.search_line2);
		line3 = (ImageView) findViewById(R.id.search_line3);

		recommendFragment = new PlanSearchRecommendFragment();
		diyFragment = new PlanSearchDiyFragment();
		fragmentlists = new ArrayList<Fragment>();
		// Without a user the attention tab is hidden and the pager has only two pages, so indexes
		// stay 0 and 1; with a user, index 2 is the attention page.
		if (user == null) {

			fragmentlists.add(recommendFragment);
			fragmentlists.add(diyFragment);
			btn_attention.setVisibility(View.GONE);

		} else {
			attentionFragment = new PlanSearchAttentionFragment();
			btn_attention.setVisibility(View.VISIBLE);
			fragmentlists.add(recommendFragment);
			fragmentlists.add(diyFragment);
			fragmentlists.add(attentionFragment);

		}

		mViewPager = (ViewPager) findViewById(R.id.plan_search_viewpager);
		mViewPager.setAdapter(new MyFragmentPagerAdapter(
				getSupportFragmentManager()));
		mViewPager.setOnPageChangeListener(this);
		// A limit of 3 keeps every page, at most three, alive while swiping, so a fragment's state
		// is not torn down between tabs.
		mViewPager.setOffscreenPageLimit(3);

		btn_cancel = (TextView) findViewById(R.id.plan_search_dialog_cancle);
		btn_cancel.setOnClickListener(this);

		btn_pop_order = (TextView) findViewById(R.id.plan_search_recommend_blank1);
		btn_pop_space = (TextView) findViewById(R.id.plan_search_recommend_blank2);
		btn_pop_style = (TextView) findViewById(R.id.plan_search_recommend_blank3);

		btn_order = (TextView) findViewById(R.id.plan_search_dialog_btn1);
		btn_space = (TextView) findViewById(R.id.plan_search_dialog_btn2);
		btn_style = (TextView) findViewById(R.id.plan_search_dialog_btn3);
		btn_order.setOnClickListener(this);
		btn_space.setOnClickListener(this);
		btn_style.setOnClickListener(this);

		// 初始化Order数据
		list_order = new ArrayList<SearchItem>();
		SearchItem search;
		search = new SearchItem();
		search.setName("综合排序");
		list_order.add(search);
		search = new SearchItem();
		search.setId(0);
		search.setName("最新发布");
		list_order.add(search);
		search = new SearchItem();
		search.setId(1);
		search.setName("最多赞");
		list_order.add(search);
		search = new SearchItem();
		search.setId(2);
		search.setName("最多评论");
		list_order.add(search);
		// 初始化其它数据
		list_space = new ArrayList<SearchItem>();
		list_style = new ArrayList<SearchItem>();
		// Runs asynchronously, so list_space and list_style stay empty until the reply arrives on
		// the UI thread.
		GetList();
	}

	/**
	 * Fetches the spaces and styles on a worker thread and fills list_space and list_style in place
	 * on the UI thread, so the adapters built from these same lists see the result and never see
	 * them change while drawn. Nothing is filled unless both responses are non-null.
	 * Each list is rebuilt only when its own "success" is 1: it is cleared, then the header is put
	 * back at index 0 ahead of the parsed items. A JSONException stops the parsing at that point,
	 * and both responses are still logged.
	 */
	private void GetList() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				final JSONObject o_space = planfunctions.Plan_GetALLSpace();
				final JSONObject o_style = planfunctions.Plan_GetALLStyle();
				runOnUiThread(new Runnable() {
					public void run() {
						if (o_space != null && o_style != null) {
							try {
								if (o_space.getInt("success") == 1) {
									JSONArray a_space = o_space.getJSONObject("data")
											.getJSONArray("space");
									list_space.clear();
									SearchItem it1 = new SearchItem();
									it1.setName("空间");
									list_space.add(0, it1);
									for (int i = 0; i < a_space.length(); i++) {
										SearchItem item = (SearchItem) JSON.parseObject(
												a_space.getJSONObject(i).toString(),
												SearchItem.class);
										list_space.add(item);
									}
								}
								if (o_style.getInt("success") == 1) {
									// The style reply is read from data.space, the same key as the
									// space reply.
									JSONArray a_style = o_style.getJSONObject("data")
											.getJSONArray("space");
									list_style.clear();
									SearchItem it1 = new SearchItem();
									it1.setName("风格");
									list_style.add(0, it1);
									for (int i = 0; i < a_style.length(); i++) {
										SearchItem item = (SearchItem) JSON.parseObject(
												a_style.getJSONObject(i).toString(),
												SearchItem.class);
										list_style.add(item);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// A popup opened before the reply shows the new rows at once.
							if (adapter_space != null) {
								adapter_space.notifyDataSetChanged();
							}
							if (adapter_style != null) {
								adapter_style.notifyDataSetChanged();
							}
							Log.i(TAG, "o_space=" + o_space);
							Log.i(TAG, "o_style=" + o_style);
						}
					}
				});
			}
		}).start();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * Called for swipes as well as tab taps; changeView's setCurrentItem to the page already shown
	 * does not move the pager.
	 */
	@Override
	public void onPageSelected(int arg0) {
		changeView(arg0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.plan_search_text:
			onBackPressed();
			break;
		case R.id.plan_search_back:
			onBackPressed();
			break;
		case R.id.plan_search_recommend:
			changeView(0);
			break;
		case R.id.plan_search_DIY:
			changeView(1);
			break;
		case R.id.plan_search_attention:
			changeView(2);
			break;
		case R.id.plan_search_layout:
			onBackPressed();
			break;
		case R.id.plan_search_dialog_cancle:
			onBackPressed();
			break;
		// 筛选
		case R.id.plan_search_dialog_btn1:
			// A second tap on a chosen filter acts as reset: white background, header label, id 0,
			// and a new search with the other two ids unchanged.
			if (Isclick_order) {
				btn_order.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
				btn_order.setText("综合排序");
				OrderId = 0;
				Isclick_order = false;
				OpenInterface();
			} else {
				// The popup, list and adapter are made once and reused; the width is read from
				// btn_pop_order at that first tap, so the view must already be laid out or
				// getWidth returns 0.
				if (pop_order == null) {
					lv_order = new ListView(this);
					lv_order.setDividerHeight(0);
					lv_order.setCacheColorHint(0);
					adapter_order = new PopWindowAdapter(this, list_order);
					// A focusable popup takes key input, so back closes the popup before it
					// reaches onBackPressed.
					pop_order = new PopupWindow(lv_order,
							btn_pop_order.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT,
							true);
				}
				lv_order.setAdapter(adapter_order);
				// A background drawable is set on every open, which lets a tap outside the popup
				// dismiss it on older Android releases.
				pop_order.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
				pop_order.showAsDropDown(btn_pop_order, 0, 0);
				// The listener is replaced on each open; it reads list_order by position, the same
				// list the adapter draws.
				lv_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Position 0 is the header, so tapping it only closes the popup; e.g.
						// position 2 sets "最多赞" with OrderId 1 and starts a search.
						if (position > 0) {
							btn_order
									.setBackgroundResource(R.drawable.plan_search_item_clicked);
							btn_order.setText(list_order.get(position)
									.getName());
							OrderId = list_order.get(position).getId();
							Isclick_order = true;
							OpenInterface();
						}
						pop_order.dismiss();
					}
				});
			}
			break;
		case R.id.plan_search_dialog_btn2:
			if (Isclick_space) {
				btn_space.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
				btn_space.setText("空间");
				Isclick_space = false;
				SpaceId = 0;
				OpenInterface();
			} else {
				// Same lazy setup as the order popup; adapter_space wraps list_space itself, so
				// GetList can refresh it later through notifyDataSetChanged.
				if (pop_space == null) {
					lv_space = new ListView(this);
					lv_space.setDividerHeight(0);
					lv_space.setCacheColorHint(0);
					adapter_space = new PopWindowAdapter(this, list_space);
					pop_space = new PopupWindow(lv_space,
							btn_pop_space.getWidth(),
							ViewGroup.LayoutParams.WRAP_CONTENT, true);
				}
				lv_space.setAdapter(adapter_space);
				pop_space.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
				pop_space.showAsDropDown(btn_pop_space, 0, 0);
				lv_space.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Ids come from the server items parsed in GetList; the header at position
						// 0 is skipped as in the order filter.
						if (position > 0) {
							btn_space
									.setBackgroundResource(R.drawable.plan_search_item_clicked);
							btn_space.setText(list_space.get(position)
									.getName());
							SpaceId = list_space.get(position).getId();
							Isclick_space = true;
							OpenInterface();
						}
						pop_space.dismiss();
					}
				});
			}
			break;
		case R.id.plan_search_dialog_btn3:
			if (Isclick_style) {
				btn_style.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
				btn_style.setText("风格");
				StyleId = 0;
				Isclick_style = false;
				OpenInterface();
			} else {
				// Same pattern as the space popup, using list_style and adapter_style.
				if (pop_style == null) {
					lv_style = new ListView(this);
					lv_style.setDividerHeight(0);
					lv_style.setCacheColorHint(0);
					adapter_style = new PopWindowAdapter(this, list_style);
					pop_style = new PopupWindow(lv_style,
							btn_pop_style.getWidth(),
							ViewGroup.LayoutParams.WRAP_CONTENT, true);
				}
				lv_style.setAdapter(adapter_style);
				pop_style.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
				pop_style.showAsDropDown(btn_pop_style, 0, 0);
				lv_style.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Selecting a style marks the button as chosen, so its next tap resets
						// StyleId to 0 instead of reopening the list.
						if (position > 0) {
							btn_style
									.setBackgroundResource(R.drawable.plan_search_item_clicked);
							btn_style.setText(list_style.get(position)
									.getName());
							StyleId = list_style.get(position).getId();
							Isclick_style = true;
							OpenInterface();
						}
						pop_style.dismiss();
					}
				});
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result with request code 0 and result code 1 carries "cityname" and "cityid". Any
		// other result is ignored. The search layout has no city text, so tv_city stays null.
		if (requestCode == 0 && resultCode == 1) {
			Bundle bundle = data.getExtras();
			City = bundle.getString("cityname");
			CityId = bundle.getInt("cityid");
			if (tv_city != null)
				tv_city.setText(City);
			// CityId is stored but not passed on; listeners get the current order, space and style
			// ids only.
			OpenInterface();
		}
	}

	/**
	 * desTab picks which header turns white and which underline shows; all others get the
	 * unselected colour and an invisible line. The pager then scrolls smoothly to that page.
	 */
	private void changeView(int desTab) {
		tv_recommend
				.setTextColor(desTab == 0 ? getResources().getColor(
						R.color.white) : getResources().getColor(
						R.color.plan_head_unselect));
		tv_diy.setTextColor(desTab == 1 ? getResources().getColor(R.color.white)
				: getResources().getColor(R.color.plan_head_unselect));
		tv_attention.setTextColor(desTab == 2 ? getResources().getColor(
				R.color.white) : getResources().getColor(
				R.color.plan_head_unselect));
		line1.setVisibility(desTab == 0 ? View.VISIBLE : View.INVISIBLE);
		line2.setVisibility(desTab == 1 ? View.VISIBLE : View.INVISIBLE);
		line3.setVisibility(desTab == 2 ? View.VISIBLE : View.INVISIBLE);
		mViewPager.setCurrentItem(desTab, true);
	}

	/**
	 * Serves pages straight from fragmentlists, so the page count and order are those fixed in
	 * init.
	 */
	class MyFragmentPagerAdapter extends FragmentPagerAdapter {

		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			return fragmentlists.get(arg0);
		}

		@Override
		public int getCount() {
			return fragmentlists.size();
		}

	}

	/**
	 * Draws one row per SearchItem, using the list it was given and not a copy, so changes made to
	 * that list appear after notifyDataSetChanged.
	 */
	public class PopWindowAdapter extends BaseAdapter {
		private List<SearchItem> lists = new ArrayList<SearchItem>();
		private Context context;
		private LayoutInflater layoutInflater;
		private TextView tv;

		public PopWindowAdapter(Context context, List<SearchItem> lists) {
			this.context = context;
			// Replaces the empty list from the field initializer with the caller's list.
			this.lists = lists;
			layoutInflater = LayoutInflater.from(context);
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
			// Uses the position as the id; click handlers look items up by position rather than by
			// this id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A recycled row is reused as is; only a new one is inflated.
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.plan_list_item_center, null);
			}
			tv = (TextView) convertView
					.findViewById(R.id.plan_list_item_center_tv);
			tv.setText(lists.get(position).getName());
			// Row 0 is the header label and is drawn in search_blue to set it apart from the
			// choices.
			if (position == 0) {
				tv.setTextColor(getResources().getColor(R.color.search_blue));
			}
			return convertView;
		}

	}

	/**
	 * Adds a listener for filter changes; nothing removes it, so listeners live as long as this
	 * activity.
	 */
	public void setInterface(SearchInterface oneinterface) {
		Log.i(TAG, "执行1次");
		searchInterface.add(oneinterface);
	}

	/**
	 * Logs the listener count, then calls each listener in the order added with the current ids;
	 * with no listeners nothing searches.
	 */
	private void OpenInterface() {
		Log.i(TAG, new StringBuilder(String.valueOf(searchInterface.size()))
				.toString());
		for (int i = 0; i < searchInterface.size(); i++) {
			searchInterface.get(i).StartSearch(OrderId, SpaceId, StyleId);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd and onPause below, so Umeng sees a matching start and end for each
		// visible period.
		MobclickAgent.onPageStart(TAG); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}
}
