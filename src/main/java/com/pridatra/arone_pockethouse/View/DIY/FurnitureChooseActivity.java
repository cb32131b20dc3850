/*
 * Lets the user browse furniture models in a two-column pull-to-refresh grid, filtered through an
 * expandable list of groups: recommended, space, style, brand and downloaded, or the same without
 * space when the launching intent carries a modeltype. On creation a background thread fetches the
 * style, space and brand names from the server into the generals arrays, then messages the handler
 * to rebuild the group list. Group and child clicks update the per-group pos states and the filter
 * ids. GetData then queries one page on a worker thread, and ParseJson posts the rows to the
 * handler tagged with a load number, so only the newest load reaches the grid. Pull-down reloads
 * page one through GetDataTask, which reads the local model database instead when the downloaded
 * group is active; pull-up appends the next page through GetMoreDataTask. On first use a guide
 * image covers the screen and most controls stop taking input.
 */
package com.pridatra.arone_pockethouse.View.DIY;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pridatra.arone_pockethouse.Const.ApplicationConst;
import com.pridatra.arone_pockethouse.Const.Const;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.adapter.ExpandableListViewAdapter;
import com.pridatra.arone_pockethouse.adapter.FurnitureGridAdapter;
import com.pridatra.arone_pockethouse.db.DBModelManager;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.entity.MyModel;
import com.pridatra.arone_pockethouse.utils.ImageUtils;
import com.pridatra.arone_pockethouse.utils.UserFunctions;
import com.pridatra.arone_pockethouse.utils.pullrefresh.PullToRefreshBase;
import com.pridatra.arone_pockethouse.utils.pullrefresh.PullToRefreshGridView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FurnitureChooseActivity extends Activity {

	public static final String TAG = "FurnitureChooseActivity";

	// 各分组的状态: 0 未选, 1 已选子项, 2 展开/选中
	public static int[] pos;
	/**
	 * Index of the group last clicked. GetDataTask compares it with the downloaded group's index
	 * to choose the local database over the server. It is static, so it outlives this instance;
	 * onDestroy resets it to 0.
	 */
	public static int getPosition = 0;
	public static int group_Position;
	
	/**
	 * Name of the child last clicked; it also becomes its group's header text.
	 */
	private String getPositionString;
	
	public ImageView lastView_bg = null;
	public TextView lastView_text = null;

	// UI Object
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private PullToRefreshGridView mPullGridView;
	private GridView plan_fix_gridview;
	
	private ImageButton furniture_choose_btn_back_bg;
	private ImageButton furniture_choose_btn_back;
	private EditText furniture_choose_search;
	private ImageView furniture_choose_search_icon;
	public static ExpandableListView furniture_choose_list;
	private ImageView div_intro5;
	// Object
	private FurnitureGridAdapter adapter;
	private ExpandableListViewAdapter selAdapter;
	private UserFunctions userFunctions;
	private DBUserManager dbUserManager;
	private DBModelManager dbModelManager;
	private Intent intent;
	// userData
	private String token;

	// Const Var
	private int pageSize = 4;
	/**
	 * Page of the current listing last requested. It is raised before each pull-up load and reset
	 * to 1 by the handler whenever a first page arrives.
	 */
	private int pageNum = 1;
	/**
	 * Recommend flag sent when filters are active; it stays 0 here, while the plain recommended
	 * listing passes 1 literally.
	 */
	private int recommend = 0;
	/**
	 * Server ids of the chosen brand, style and space child, null while that filter is off; every
	 * query sends all three, so filters from different groups combine.
	 */
	private String brandId = null;
	private String styleId = null;
	private String spaceId = null;

	/**
	 * Holds the raw item array of the last parsed page.
	 */
	private JSONArray children;
	/**
	 * Raw JSON text of each style and space entry, in the same order as the names in the generals
	 * arrays, so a child position finds the entry whose id becomes the filter. They stay null
	 * until the loading thread creates them, and are empty while that thread's request is pending.
	 */
	private ArrayList<String> list_style, list_space;
	private ArrayList<MyModel> myModel=new ArrayList<MyModel>();
	/**
	 * Raw JSON of each brand entry, index-aligned with the brand children in the same way.
	 */
	private ArrayList<String> list_brand;
	/**
	 * Backing list of the grid adapter; only the handler changes it, on the UI thread.
	 */
	private ArrayList<String> furnitures_list;
	/** Counts the loads started; only the latest one's rows reach the grid. */
	private final AtomicInteger loads = new AtomicInteger();
	/**
	 * Set from each parsed page; pull-up and both tasks use it to tell the grid whether more pages
	 * exist.
	 */
	private boolean isLastPage;

	/**
	 * One map per group whose "parend" key holds the header text: the group name, or the chosen
	 * child's name once one is picked.
	 */
	private ArrayList<Map<String, String>> parentData = new ArrayList<Map<String, String>>();
	/**
	 * Per group, one map per child under the "child" key; index-aligned with parentData.
	 */
	private ArrayList<ArrayList<Map<String, String>>> childData = new ArrayList<ArrayList<Map<String, String>>>();
	/**
	 * Snapshot of the headers taken by onLoadFinished and read back by onParentLoaderReset; it
	 * holds the same map objects as parentData did.
	 */
	ArrayList<Map<String, String>> LastparentData = new ArrayList<Map<String, String>>();

	/**
	 * Group names without a modeltype: recommended 0, space 1, style 2, brand 3, downloaded 4.
	 */
	public String[] generalsTypes = new String[] {"推荐", "空间", "风格", "品牌",
			"已下载"};
	/**
	 * With a modeltype the space group is absent, so style is 1, brand 2 and downloaded 3. Every
	 * index test in the listeners branches on modeltype for this reason.
	 */
	public String[] generalsTypes1 = new String[] { "推荐", "风格", "品牌", "已下载" };
	/**
	 * Child names per group. The space, style and brand rows start with these fixed names and are
	 * replaced by server names in the loading thread of initData.
	 */
	private String[][] generals = new String[][] { new String[] {}, // 推荐
			new String[] { "卧室", "餐厅", "书房", "客厅" }, // 空间
			new String[] { "地中海", "田园", "欧式", "现代" }, // 风格
			new String[] {}, // 品牌
			new String[] {} // 已下载
	};
	/**
	 * Child names for the four-group layout, replaced from the server in the same way.
	 */
	private String[][] generals1 = new String[][] { new String[] {}, // 推荐
		new String[] { "地中海", "田园", "欧式", "现代" }, // 风格
		new String[] {}, // 品牌
		new String[] {} // 已下载
};

	/**
	 * Search text sent with each query, null while the search box is blank.
	 */
	private String keyword = null;
	private String[] posString;
	private SharedPreferences isfirst_use;
	/**
	 * Category from the launching intent's "modeltype" extra. A non-null value switches to the
	 * four-group layout, is sent with server queries and to the grid adapter, and selects models
	 * of that category from the local database.
	 */
	private String modeltype=null;
	// 0: 推荐列表, 1: 已下载列表
	private int loaderindex = 0;

	/**
	 * Runs on the UI thread: what 0 replaces the grid rows with the freshly parsed page, what 1
	 * appends them as a further page, and what 2 rebuilds the group and child lists once the
	 * server names have been filled in. Worker threads send their rows as the message object,
	 * so adapters are touched only here.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Rows from a load older than the newest one started are dropped, so a slow
				// earlier request cannot overwrite the result of a later filter or search.
				if (msg.arg1 != loads.get()) break;
				// A fresh first page restarts paging, so the next pull-up asks for page 2.
				pageNum = 1;
				furnitures_list.clear();
				furnitures_list.addAll((ArrayList<String>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			case 1:
				if (msg.arg1 != loads.get()) break;
				furnitures_list.addAll((ArrayList<String>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
				
			case 2:
				// getData appends, so both lists are cleared first; otherwise every group would
				// appear twice, and the lists would lose their index alignment.
				childData.clear();
				parentData.clear();
				getData();
				selAdapter.notifyDataSetChanged();		
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);// must add,before setContentView
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_furniture_choose);
		// initData needs the content view for its findViewById calls, and setListeners needs the
		// views initData looked up, so this order must hold.
		initData();
		setListeners();
		isfirst_use = getSharedPreferences("Isfirst", Activity.MODE_PRIVATE);  //获取isfirst_use 对象
		Const.IS_FIRST = isfirst_use.getInt("Isfirst", 0);  //默认为0表示第一次打开
	}
	
	
	
	/**
	 * Reads the intent extra, the user token and the database helpers, starts the filter-name
	 * fetch, then builds the group list and the grid and sets the first update label.
	 */
	private void initData() {
			
			ApplicationConst.getInstance().addActivity(this);
		   intent = getIntent();
		   if(intent!=null)
		   {	
			   modeltype=intent.getStringExtra("modeltype");
			   Log.i("aaaaaaaa1", modeltype+"");
		   }
		
			userFunctions = new UserFunctions();
			dbUserManager = new DBUserManager(this);
			token = dbUserManager.getUserToken();
			dbModelManager = new DBModelManager(this);	
			/* 下拉更新 */
			mPullGridView = (PullToRefreshGridView) findViewById(R.id.furniture_grid);
			// Starts the first pull-down refresh right away; pull-up loading is enabled and
			// scroll-triggered loading is not.
			mPullGridView.doPullRefreshing(true, 0);
			mPullGridView.setPullLoadEnabled(true);
			mPullGridView.setScrollLoadEnabled(false);
		
			// Fetches the style, space and brand lists off the UI thread. Each entry's raw JSON
			// goes into a list_ field, and its name goes into the generals array at the index the
			// child list will use; then message 2 rebuilds the groups.
			new Thread(new Runnable() {	
				private JSONObject json;
				private JSONObject json_data;
				private JSONArray json_style;

				public void run() {
					// Created before the request, so it is empty while the request runs, which the
					// group click listener reports as still loading.
					list_style = new ArrayList<String>();

					json = userFunctions.GetALLStyle(token);
					try {
							if (json != null && json.getInt("success") == 1) {
								json_data = (JSONObject) json.get("data");
								json_style = (JSONArray) json_data.get("space");
								// The child array is resized to the server's count; for example,
								// six entries give six children in place of the four fixed names.
								if(modeltype!=null)
								{
									generals1[1]=new String[json_style.length()];	
								}else
								{generals[2] = new String[json_style.length()];
								}
								
								for (int i = 0; i < json_style.length(); i++) {
									list_style.add(json_style.get(i).toString());
									if(modeltype!=null)
									{
										generals1[1][i] = ((JSONObject) json_style.get(i)).getString("name");
									}else
									   	{generals[2][i] = ((JSONObject) json_style.get(i)).getString("name");
									}
								}
							}
				
										
						// Space names are fetched only without a modeltype, since that layout has
						// no space group; list_space then stays null.
						if(modeltype==null)
						{
							list_space = new ArrayList<String>();
							json = userFunctions.GetALLSpace(token);
							try {
								if (json != null && json.getInt("success") == 1) {
									json_data = (JSONObject) json.get("data");
									json_style = (JSONArray) json_data.get("space");
									generals[1] = new String[json_style.length()];
									for(int i=0;i<json_style.length();i++)
									{
										list_space.add(json_style.get(i).toString());
										generals[1][i] = ((JSONObject) json_style.get(i))
												.getString("name");
									}
								}
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
						}
						
						list_brand = new ArrayList<String>();
						json = userFunctions.GetALLBrand(token);
						try {
							if (json != null && json.getInt("success") == 1) {
								json_data = (JSONObject) json.get("data");
								json_style = (JSONArray) json_data.get("brand");
								if(modeltype!=null){
									generals1[2]=new String[json_style.length()];
								}else
								{generals[3] = new String[json_style.length()];
								}
								
								for(int i=0;i<json_style.length();i++)
								{
									list_brand.add(json_style.get(i).toString());
									if(modeltype!=null){
										generals1[2][i] = ((JSONObject) json_style.get(i))
												.getString("name");
									}else{
									generals[3][i] = ((JSONObject) json_style.get(i))
									.getString("name");
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
										
						
						// Sent once, after all three requests, so the group list is rebuilt with
						// every name. A JSONException in the style part jumps past the space and
						// brand requests and this message.
						handler.sendEmptyMessage(2);								
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}).start();

			furniture_choose_btn_back_bg = (ImageButton) findViewById(R.id.furniture_choose_btn_back_bg);
			furniture_choose_btn_back = (ImageButton) findViewById(R.id.furniture_choose_btn_back);
			furniture_choose_list = (ExpandableListView) findViewById(R.id.furniture_choose_list);

		
			// The state arrays are sized to the group count, 4 or 5, and the adapter is told which
			// layout applies.
			if(modeltype!=null)
			{
				pos= new int[generalsTypes1.length];
				posString = new String[generalsTypes1.length];
				selAdapter = new ExpandableListViewAdapter(
						FurnitureChooseActivity.this, parentData, childData,true);
			}else
			{
				pos= new int[generalsTypes.length];
				posString = new String[generalsTypes.length];
				selAdapter = new ExpandableListViewAdapter(
						FurnitureChooseActivity.this, parentData, childData,false);
			}
			
			// The recommended group starts active.
			pos[0] = 2;
			furniture_choose_list.setAdapter(selAdapter);
			furniture_choose_list.setGroupIndicator(null);
 
			// Fills the groups with the fixed names for now; server names replace them when
			// message 2 arrives.
			getData();
			
			furniture_choose_search_icon = (ImageView) findViewById(R.id.furniture_choose_search_icon);
			furniture_choose_search = (EditText) findViewById(R.id.furniture_choose_search);
			
			 div_intro5 = (ImageView) findViewById(R.id.div_intro5);
		

			// GridView
			plan_fix_gridview = mPullGridView.getRefreshableView();
			plan_fix_gridview.setSelector(R.color.clear);//点击后设置成透明颜色
			plan_fix_gridview.setNumColumns(2);// 显示两列
			plan_fix_gridview.setHorizontalSpacing(20);// 设置横向间距
			plan_fix_gridview.setVerticalSpacing(20);// 设置纵向间距

			// Created once and never replaced; the handler clears and refills this same instance,
			// so the adapter always sees the current rows.
			furnitures_list = new ArrayList<String>();
			adapter = new FurnitureGridAdapter(
					FurnitureChooseActivity.this, furnitures_list, token,modeltype);
			plan_fix_gridview.setAdapter(adapter);
			plan_fix_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> adapterView,// 相应Grid中每个item点击事件
						View view, int position, long id) {
					// Tapping another item selects it; tapping the selected item again clears the
					// selection to -1.
					if (adapter.clickTemp == -1|| adapter.clickTemp != position) {
						adapter.setSeclection(position);
						adapter.notifyDataSetChanged();
					} else {
						adapter.setSeclection(-1);
						adapter.notifyDataSetChanged();
					}
				}
			});

			setLastUpdateTime();
	}
	
	 /**
	  * For the guide, the downloaded group (the last: index 4, or 3 with a modeltype) is made the
	  * active one, since there is no list to load on first use.
	  */
	 private void initFirstGuide() {
			 //取消推荐的选中状态
				pos[0] = 0;
				//因为第一次打开无列表可加载，所以这里直接让其中的一个变为选中状态
				pos[pos.length - 1] = 2;			
				//同时将该列表标记为被打开的
				getPosition = pos.length - 1;	//最后一个列表打开可以正常下载模板
				 
	}



	/**
	 * 监听动作定义
	 */
	private void setListeners() {
		/**
		 * 折叠列表的点击事件
		 */
		furniture_choose_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			// Kept across clicks: it is set only when a group is expanded. Once an expand happens
			// while names are loading, later clicks skip the adapter notify until an expand finds
			// the lists filled.
			private Boolean isLoading = false;

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Recorded first, so GetDataTask can tell whether the downloaded group was chosen.
				getPosition = groupPosition;
				// Recommended and downloaded are exclusive modes: one click on either activates
				// it, resets every other group and clears all three filter ids.
				if (groupPosition == 0
						|| (groupPosition == 4&&modeltype==null) || (modeltype!=null&&groupPosition==3)) {
					// The condition parses as (no modeltype and i < 5) or (modeltype and i < 4),
					// so it visits each group once.
					for (int i = 0; modeltype==null&&i < 5||((modeltype!=null)&&i<4); i++) {
						if (pos[i] == 2) {
							furniture_choose_list.collapseGroup(i);
						}
						if (groupPosition == i) {
							brandId = null;
							styleId = null;
							spaceId = null;
							loaderindex = 0;
							// Recommended loads only if it was not already active, so tapping it
							// again does nothing; it sends the recommend flag 1.
							if (pos[i] != 2 && groupPosition == 0) {		
								GetData(pageSize, 1, token, 1, brandId, styleId,
										spaceId, keyword,modeltype);
							}
							// The downloaded group loads through GetDataTask, which checks
							// getPosition and reads the local database. loaderindex 1 marks
							// downloaded mode for the later collapse handling.
							if ((groupPosition == 4&&modeltype==null)||(modeltype!=null && groupPosition==3)) {
								loaderindex=1;
								new GetDataTask().execute();
								adapter.setSeclection(-1);
								adapter.notifyDataSetChanged();
							}
							pos[i] = 2;
						} else {
							// Every other group loses its chosen child: its state goes to 0 and
							// its header back to the group name.
							pos[i] = 0;
							if(modeltype==null){
								parentData.get(i).put("parend", generalsTypes[i]);
							}
							else
							{
								parentData.get(i).put("parend", generalsTypes1[i]);
							}
						}
					}
				} else {
					// A filter group was clicked, so the recommended and downloaded modes are
					// switched off first.
					pos[0] = 0;
					if(modeltype==null){
						pos[4] = 0;
					}
					else
					{
						pos[3] = 0;
					}
					// State 1 means a child is chosen; clicking the group again drops that filter.
					// The group-to-filter mapping is style 1 and brand 2 with a modeltype, and
					// space 1, style 2 and brand 3 without one.
					if (pos[groupPosition] == 1) {
						if(modeltype!=null)
						{
							if(groupPosition==1)
							{
								styleId=null;
							}else if(groupPosition==2)
							{
								brandId=null;
							}
							parentData.get(groupPosition).put("parend", generalsTypes1[groupPosition]);
						}else
						{
							switch (groupPosition) {
							case 1:
								spaceId = null;
								break;
							case 2:
								styleId = null;
								break;
							case 3:
								brandId = null;
								break;
							}
							parentData.get(groupPosition).put("parend", generalsTypes[groupPosition]);
						}
						pos[groupPosition] = 0;
						// If no filter group (1 to 3, or 1 to 2 with a modeltype) is still lit,
						// the listing falls back to recommended with flag 1; otherwise it reloads
						// with the remaining filters.
						boolean flag = true;
						//判断列表的点开点击状态,如果全部都没有被点亮
						for (int i = 1; modeltype==null&&i < 4||modeltype!=null&&i<3; i++) {
							if (pos[i] != 0) {
								//只要有一个被点亮,将flag置为false
								flag = false;
							}
						}
						//如果全部为灰，说明没有点上
						if (flag) {
							//回到推荐状态
							pos[0] = 2;
							GetData(pageSize, 1, token, 1, brandId, styleId,
									spaceId, keyword,modeltype);
						} else {
							GetData(pageSize, 1, token, recommend, brandId,
									styleId, spaceId, keyword,modeltype);
						}

					} else if (pos[groupPosition] == 2) {
						pos[groupPosition] = 0;
						furniture_choose_list.collapseGroup(groupPosition);
						// 列表没有点亮的flag
						boolean flag = true;
						for (int i = 1; modeltype==null&&i < 4||modeltype!=null&&i<3; i++) {
							if (pos[i] != 0) {
								flag = false;
							}
						}
						// With no filter group left lit, the mode active before is lit again:
						// recommended when loaderindex is 0, downloaded otherwise.
						if (flag) {
							if(loaderindex==0){
								pos[0] = 2;
							}else
							{
								if(modeltype==null){
									pos[4] = 2;
								}else
								{
									pos[3] = 2;
								}
								
							}
						}
					} else {
						// State 0: the group is expanded. If any name list exists but is still
						// empty, its request is pending, so a toast says the list is loading.
						pos[groupPosition] = 2;	
						if ((list_brand != null && list_brand.size() == 0)// 判断列表是否正在加载中
								|| (list_space != null && list_space.size() == 0)
								|| (list_style != null && list_style.size() == 0)) {
							Toast.makeText(getApplicationContext(),"列表正在加载中", Toast.LENGTH_SHORT).show();
							isLoading = true;
						} else {
							isLoading = false;
						}					
						furniture_choose_list.expandGroup(groupPosition);
					}
				}
				if (!isLoading) {
					selAdapter.notifyDataSetChanged();
				}
				// Returning true stops the list view from expanding or collapsing the group
				// itself, since this listener does that.
				return true;
			}
		});
		
		/**
		 * 展开一级目录列表时的单击事件
		 */
		furniture_choose_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				Log.i("bbbbbbbbb", "bbbbbbbb");
				// The chosen name becomes the group's header and the group's state becomes 1;
				// posString keeps the name per group.
				getPositionString=childData.get(groupPosition).get(childPosition).get("child");
				parentData.get(groupPosition).put("parend", getPositionString);
				pos[groupPosition] = 1;
				posString[groupPosition]=getPositionString;;
				selAdapter.notifyDataSetChanged();
				furniture_choose_list.collapseGroup(groupPosition);
				// The group position picks which id to set. For example, the third child of the
				// no-modeltype style group reads list_style.get(2) and takes its "id" as styleId.
				switch (groupPosition) {
				case 1:
					try {
						if(modeltype!=null)
						{
							if (list_style != null&&list_style.size()>childPosition)
							{								 
								 styleId = (new JSONObject(list_style.get(childPosition))).get("id").toString();
							}
							
						}else
						{
							if (list_space != null&&list_space.size()>childPosition){
								spaceId = (new JSONObject(list_space.get(childPosition)))
								.get("id").toString();
							}
							
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mPullGridView.doPullRefreshing(true, 0);
					break;
				case 2:
					try {
						if(modeltype!=null)
						{
							if (list_brand != null){
								brandId = (new JSONObject(list_brand.get(childPosition)))
								.get("id").toString();
							}						
						}else
						{
							if (list_style != null){
								styleId = (new JSONObject(list_style.get(childPosition)))
								.get("id").toString();
							}
							
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mPullGridView.doPullRefreshing(true, 0);
					break;
				case 3:
					try {
						if (list_brand != null&&modeltype==null){
							brandId = (new JSONObject(list_brand.get(childPosition)))
							.get("id").toString();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mPullGridView.doPullRefreshing(true, 0);
					break;
				}
				// Loads page 1 with all three current ids, so a new choice combines with filters
				// chosen in other groups.
				GetData(pageSize, 1, token, recommend, brandId, styleId,
						spaceId, keyword, modeltype);
				// Returning false leaves the click to the list view's default handling.
				return false;
			}
		});
		/**
		 * 返回按键点击事件
		 */
		furniture_choose_btn_back_bg
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						onBackPressed();
					}

				});

		furniture_choose_btn_back
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						onBackPressed();
					}

				});
		/*
		 * 下拉更新
		 */
		mPullGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// Pull-down reloads page one through GetDataTask and clears the grid
						// selection, since the rows change.
						new GetDataTask().execute();

						adapter.setSeclection(-1);
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// Pull-up asks for another page only while the last parsed page was not
						// the last. pageNum is raised first because GetMoreDataTask reads the
						// field, not a parameter.
						mPullGridView.setHasMoreData(!isLastPage);
						adapter.setSeclection(-1);
						adapter.notifyDataSetChanged();
						if (!isLastPage) {
							pageNum++;

							new GetMoreDataTask().execute();

						}
						mPullGridView.setHasMoreData(isLastPage ? false : true);
					}

				});

		furniture_choose_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Log.d("TTTTTTTTTTCharSequence", s.toString().trim().equals("")
						+ "," + start + "," + before + "," + count);
				// Clearing the box drops the keyword to null and reloads the listing without a
				// search.
				if (s.toString().trim().equals("")) {
					keyword = null;
					GetData(pageSize, 1, token, recommend, brandId,
							styleId, spaceId, keyword,modeltype);
					mPullGridView.doPullRefreshing(true, 0);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every non-empty edit reloads with the text as keyword; the load counter lets
				// only the newest query's rows show.
				keyword = furniture_choose_search.getText().toString();
				Log.d("TTTTTTTTTkeyword", keyword);
				if (!keyword.equals("")) {
					GetData(pageSize, 1, token, recommend, brandId,styleId, spaceId, keyword,modeltype);
					mPullGridView.doPullRefreshing(true, 0);
				}
			}
		});

		furniture_choose_search_icon.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Runs the same search on demand, and asks for a keyword with a toast when
						// the box is blank.
						keyword = furniture_choose_search.getText().toString();
						if (!keyword.equals("")) {
							GetData(pageSize, 1, token, recommend,brandId, styleId, spaceId,keyword,modeltype);
							mPullGridView.doPullRefreshing(true, 0);
						} else {
							Toast.makeText(
									FurnitureChooseActivity.this,
									"请输入搜索关键字", 0).show();
						}
					}
				});
	}

	/**
	 * Labels the grid with the current time in the MM-dd HH:mm pattern of mDateFormat.
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullGridView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A time of zero gives an empty label rather than a formatted epoch.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

	
	
	/**
	 * Starts one server query on a new thread. The load number is taken on the calling thread
	 * before the request, so a later call always gets a higher number. ParseJson tags the rows
	 * with it, and the handler drops rows from an older load. Only a response whose success is 1
	 * is parsed; a null response or another value leaves the grid as it is.
	 */
	private void GetData(final int pageSize, final int pageNum,
			final String token, final int recommend, final String brandId,
			final String styleId, final String spaceId, final String keyword,final String modelType) {
		final int load = loads.incrementAndGet();
		new Thread(new Runnable() {

			int success;
			private JSONObject json;

			public void run() {
				
				json = userFunctions.getFurnitureByCondition(pageSize, pageNum,
						token, recommend, brandId, styleId, spaceId, keyword,modeltype);
				Log.i(TAG, "json=" + json);
				if (json != null) {
					try {
						success = json.getInt("success");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (success == 1) {
						ParseJson(json, pageNum, load);
					}
				}
			}
		}).start();
	}
	/**
	 * Runs on the worker thread. Rows go into a new list carried by the message with the number of
	 * their load, so a page never mixes with other rows and a superseded load is not shown; page 1
	 * replaces the grid (message 0), any later page appends (message 1).
	 */
	private void ParseJson(JSONObject json, int pagenum, int load) {
		JSONObject ob;
		try {
			ArrayList<String> rows = new ArrayList<String>();
			ob = json.getJSONObject("data").getJSONObject("page");
			isLastPage = ob.getBoolean("isLastPage");
			Log.i(TAG, "isLastPage=" + isLastPage);
			JSONArray items = ob.getJSONArray("list");
			children = items;
			for (int i = 0; i < items.length(); i++) {
				rows.add(items.getJSONObject(i)
						.toString());
			}
			if (pagenum == 1) {
				handler.obtainMessage(0, load, 0, rows).sendToTarget();
			} else {
				handler.obtainMessage(1, load, 0, rows).sendToTarget();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pull-down work. For the downloaded group it serializes the local models with fastjson and
	 * posts them as a replacing page. Otherwise it starts GetData for page 1, with recommend flag
	 * 1 while the recommended group is active.
	 */
	public class GetDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				
				
				if((modeltype==null&&getPosition == 4)||(modeltype!=null&&getPosition==3)){
					if(modeltype!=null)
					{
						myModel=dbModelManager.getModelByCategoryID(modeltype);
					}else
					{
						myModel = dbModelManager.getModel();
					}
												
					Log.i("gggggggggg",myModel+"");
					ArrayList<String> rows = new ArrayList<String>();
					for(int i=0;i<myModel.size();i++){
					rows.add(JSON.toJSONString(myModel.get(i)));
					}
					// A fresh load number makes any server load still in flight stale, so its rows
					// cannot replace the local list.
					handler.obtainMessage(0, loads.incrementAndGet(), 0, rows).sendToTarget();
				}else
				{
				if (pos[0] == 2) {
					GetData(pageSize, 1, token, 1, brandId, styleId, spaceId,keyword,modeltype);
				} else {
					GetData(pageSize, 1, token, recommend, brandId, styleId,
							spaceId, keyword,modeltype);
				}
				}
				// GetData returns at once and finishes on its own thread, so the sleep only holds
				// the refresh indicator for a second before onPostExecute closes it; rows may
				// arrive before or after that.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		
			mPullGridView.onPullDownRefreshComplete();
			mPullGridView.onPullUpRefreshComplete();
			mPullGridView.setHasMoreData(!isLastPage);
			setLastUpdateTime();
			super.onPostExecute(result);
		}
	}

	/**
	 * Pull-up work: requests page pageNum with the current filters; ParseJson sees a page above 1
	 * and has the handler append it.
	 */
	public class GetMoreDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				if (pos[0] == 2) {
					GetData(pageSize, pageNum, token, 1, brandId, styleId,
							spaceId,keyword,modeltype);
				} else {
					GetData(pageSize, pageNum, token, recommend, brandId,
							styleId, spaceId, keyword,modeltype);
				}
				// The indicator is held for two seconds; the page itself arrives through the
				// handler.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mPullGridView.onPullDownRefreshComplete();
			mPullGridView.onPullUpRefreshComplete();
			mPullGridView.setHasMoreData(!isLastPage);
			setLastUpdateTime();
			super.onPostExecute(result);
		}
	}

	
	/**
	 * Back opens DIYMainActivity, bringing an existing instance to the front through
	 * REORDER_TO_FRONT, but only once the first-use guide is done (IS_FIRST non-zero); during the
	 * guide, back does nothing.
	 */
	@Override
	public void onBackPressed() {
		if(Const.IS_FIRST!=0){
		Intent intent = new Intent();
		intent.setClass(this,DIYMainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		}
	}

	/**
	 * Appends one header map and one child list per group from the active name arrays; callers
	 * clear both lists first.
	 */
	public void getData() {
		
		
		if(modeltype!=null){
			
			for (int i = 0; i < generalsTypes1.length; i++) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("parend", generalsTypes1[i]);
				parentData.add(map);
			}
			for (int i = 0; i < generals1.length; i++) {
				ArrayList<Map<String, String>> child = new ArrayList<Map<String, String>>();
				for (int j = 0; j < generals1[i].length; j++) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("child", generals1[i][j]);
					child.add(map);
				}
				childData.add(child);
			}
			
		}else
		{
			for (int i = 0; i < generalsTypes.length; i++) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("parend", generalsTypes[i]);
				parentData.add(map);
			}
			for (int i = 0; i < generals.length; i++) {
				ArrayList<Map<String, String>> child = new ArrayList<Map<String, String>>();
				for (int j = 0; j < generals[i].length; j++) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("child", generals[i][j]);
					child.add(map);
				}
				childData.add(child);
			}			
		}
		
		
	}
	
	/**
	 * Appends only the group at position and its children, so after a clear the list shows that
	 * single group.
	 */
	public void getData(int position) {
		if(modeltype!=null)
		{
			Map<String, String> map = new HashMap<String, String>();
			map.put("parend", generalsTypes1[position]);
			parentData.add(map);
			ArrayList<Map<String, String>> child = new ArrayList<Map<String, String>>();
			for (int j = 0; j < generals1[position].length; j++) {
				Map<String, String> map2 = new HashMap<String, String>();
				map2.put("child", generals1[position][j]);
				child.add(map2);
			}
			childData.add(child);
		}else
		{
			Map<String, String> map = new HashMap<String, String>();
			map.put("parend", generalsTypes[position]);
			parentData.add(map);
			ArrayList<Map<String, String>> child = new ArrayList<Map<String, String>>();
			for (int j = 0; j < generals[position].length; j++) {
				Map<String, String> map2 = new HashMap<String, String>();
				map2.put("child", generals[position][j]);
				child.add(map2);
			}
			childData.add(child);
		}
		
	}
	
	/**
	 * Saves the current headers into LastparentData, then shows only the group at position.
	 */
	public void onLoadFinished(int position) {

		LastparentData.clear();
		for (int t = 0; t < parentData.size(); t++) {
			LastparentData.add(parentData.get(t));
		}
		childData.clear();
		parentData.clear();
		getData(position);
		selAdapter.notifyDataSetChanged();

	}

	/**
	 * Restores every group with its plain name and its current children.
	 */
	public void onLoaderReset() {

		childData.clear();
		parentData.clear();
		getData();
		selAdapter.notifyDataSetChanged();

	}

	/**
	 * Rebuilds the headers from the snapshot, resetting only groupPosition to its plain name, then
	 * rebuilds the children of every group.
	 */
	private void onParentLoaderReset(int groupPosition) {

		childData.clear();
		parentData.clear();
		for (int t = 0; t < LastparentData.size(); t++) {
			if (t != groupPosition) {
				parentData.add(LastparentData.get(t));
			} else {
				if(modeltype!=null){
					Map<String, String> map = new HashMap<String, String>();
					map.put("parend", generalsTypes1[t]);
					parentData.add(map);	
				}else{
					Map<String, String> map = new HashMap<String, String>();
					map.put("parend", generalsTypes[t]);
					parentData.add(map);
				}
				
			}
		}
		getChildData();
		selAdapter.notifyDataSetChanged();

	}

	/**
	 * Builds the child lists the same way getData does, without touching the headers.
	 */
	private void getChildData() {
		if(modeltype!=null){
			for (int i = 0; i < generals1.length; i++) {
				ArrayList<Map<String, String>> child = new ArrayList<Map<String, String>>();
				for (int j = 0; j < generals1[i].length; j++) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("child", generals1[i][j]);
					child.add(map);
				}
				childData.add(child);
			}		
		}else
		{
			for (int i = 0; i < generals.length; i++) {
				ArrayList<Map<String, String>> child = new ArrayList<Map<String, String>>();
				for (int j = 0; j < generals[i].length; j++) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("child", generals[i][j]);
					child.add(map);
				}
				childData.add(child);
			}			
		}
	}
	
	@Override
	protected void onDestroy() {
		// getPosition is static, so it is reset here; otherwise the next instance would start
		// believing the downloaded group was clicked.
		getPosition=0;
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Ends the analytics page session that onResume started.
		MobclickAgent.onPageEnd("FurnitureChooseActivity"); // 页面名称
		MobclickAgent.onPause(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts the analytics page session that onPause ends.
		MobclickAgent.onPageStart("FurnitureChooseActivity"); // 统计页面
		MobclickAgent.onResume(this);
		
		// During first use the guide image is shown, and the back buttons, search and group list
		// stop taking input; initFirstGuide then makes the downloaded group the active one.
		if(Const.IS_FIRST==0){
			div_intro5.setVisibility(View.VISIBLE);
			div_intro5.setImageBitmap(ImageUtils.setdraw(this, R.drawable.div_5));
			furniture_choose_btn_back_bg.setClickable(false);		
			furniture_choose_btn_back.setClickable(false);
			furniture_choose_search.setEnabled(false);
			furniture_choose_search_icon.setClickable(false);
			furniture_choose_list.setClickable(false);
		

			initFirstGuide();
		
		}
		
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if(div_intro5!=null){
			// Releases the guide image while the activity is hidden; onResume sets it again if the
			// guide still applies.
			div_intro5.setImageResource(0);
		}
		
		System.gc();
	}
}
