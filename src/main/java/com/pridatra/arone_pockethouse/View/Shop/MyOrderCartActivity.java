/*
 * Shows the signed-in user's cart grouped by shop, and lets the user tick goods, switch shops into
 * edit mode, delete ticked goods and send the ticked ones to MyOrderConfirmActivity. getCartInf
 * fetches the cart with the stored token on a worker thread, refills the per-shop maps keyed by
 * shop id, and posts message 1 so the handler builds a new ExpandableCartListViewAdapter over
 * them. The adapter and other callers reach back through the public methods and the static maps.
 * Each public method only posts a numbered message, and the handler makes every view and total
 * change on the main thread. Within one shop, index i in num_lists, priceMap, choose_lists,
 * size_lists and goodList refers to the same good.
 */
package com.pridatra.arone_pockethouse.View.Shop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridatra.arone_pockethouse.Const.ApplicationConst;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.adapter.ExpandableCartListViewAdapter;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.utils.PlanFunctions;
import com.pridatra.arone_pockethouse.utils.UserFunctions;
import com.pridatra.arone_pockethouse.utils.pullrefresh.PullToRefreshBase;
import com.pridatra.arone_pockethouse.utils.pullrefresh.PullToRefreshExpandableListView;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 购物车视图：管理购物车视图，去结算 
 * Important Function： 
 * 		public void reloadCart() 重新刷新购物车
		public void changeNum() 实时修改价钱和数量
		public void refreshCart() 刷新勾选后的显示信息
		public void Toast(int flag) 统一提示
 */
public class MyOrderCartActivity extends Activity {

	// 购物车控件
	private RelativeLayout cart_select_btn;
	private ImageView cart_select_img;
	private Button cart_count;
	private ProgressDialog progressDialog;
	private Button cart_top_btn;
	private ImageButton cart_back_btn;
	private ImageButton cart_delete_btn;
	private ImageView cart_delete_view;
	private TextView cart_all_price_text;
	private TextView cart_total_price;
	private ProgressBar cart_loading_pb;
	private TextView cart_title;
	private TextView cart_total_price_info;

	// 用户存储
	private HashMap<Integer, ArrayList<Double>> priceMap;
	/**
	 * Keyed by shop id like priceMap, holding one shipping fee per good in server order; only the
	 * checkout button reads it, copying the ticked entries.
	 */
	private HashMap<Integer, ArrayList<Double>> express_priceMap;
	/**
	 * Public and handed to the adapter; holds true for each good whose server field saleing equals
	 * 1.
	 */
	public HashMap<Integer, ArrayList<Boolean>> shop_good_isaling_list;
	private HashMap<Integer, ArrayList<String>> goodsUrlList;
	/**
	 * Filled by the delete button with shop id mapped to the fid values of the ticked goods. Shops
	 * with no ticked good are left out, so an empty map makes message 5 show a toast instead of
	 * the dialog.
	 */
	private HashMap<Integer, ArrayList<Integer>> deleteGoodList;
	private PullToRefreshExpandableListView exList;
	private ExpandableListView groupCartList;
	private ImageView shopping_cart_none;
	/**
	 * Mirrors the select-all icon; message 1 resets it to false and message 4 recomputes it from
	 * shop_choose_lists.
	 */
	private boolean isAllChoose = false;
	public static boolean isclick = false;
	// 变量
	private ArrayList<JSONObject> shopList;
	private HashMap<Integer, ArrayList<JSONObject>> goodList;
	private ArrayList<String> shopsUrlList;
	private ArrayList<Double> price_list, express_price_list;
	private ArrayList<Integer> num_list, size_list;
	private ArrayList<Boolean> choose_list;
	/**
	 * Static so the adapter can read and change quantities, sizes and ticks directly; each reload
	 * assigns new maps rather than clearing these, so a reference kept from an earlier load keeps
	 * the old data.
	 */
	public static HashMap<Integer, ArrayList<Integer>> num_lists, size_lists;
	public static HashMap<Integer, ArrayList<Boolean>> choose_lists;
	private ExpandableCartListViewAdapter cartAdapter;
	/**
	 * Per-shop edit mode; every shop starts false on each load, and the top button or loadAEditor
	 * changes it.
	 */
	public static HashMap<Integer, Boolean> isEditor_list;
	private Handler handler;

	private UserFunctions functions;
	private String token;
	private DBUserManager dbUserManager;
	/**
	 * Per-shop tick state; message 4 counts the true entries and shows select-all as ticked only
	 * when the count equals the map size.
	 */
	public static HashMap<Integer, Boolean> shop_choose_lists;
	/**
	 * Sum of price times quantity over ticked goods, rebuilt from zero by messages 3 and 4.
	 */
	private double total_price;

	boolean firstLaunch = false;

	/**
	 * Always prints two decimals: 12.5 becomes "12.50" and 3 becomes "3.00".
	 */
	DecimalFormat df = new DecimalFormat("0.00");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before content is added, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myordercart);

		// Adding the Activity into Application
		ApplicationConst.getInstance().addActivity(this);

		// Views and the handler must exist before setListener, whose listeners use both; no cart
		// data is fetched here, because onResume starts the first fetch.
		initData();

		setListener();
	}

	@SuppressLint("UseSparseArrays")
	private void initData() {
		functions = new UserFunctions();
		dbUserManager = new DBUserManager(MyOrderCartActivity.this);
		// Read once and reused for every cart fetch and delete request made by this screen.
		token = dbUserManager.getUserToken();
		Log.d("TTTTTTTTTTgetUserId", dbUserManager.getUserId() + "");

		cart_select_img = (ImageView) findViewById(R.id.cart_select_img);
		cart_select_btn = (RelativeLayout) findViewById(R.id.cart_select_btn);
		cart_top_btn = (Button) findViewById(R.id.cart_top_btn);
		cart_all_price_text = (TextView) findViewById(R.id.cart_all_price_text);
		cart_total_price = (TextView) findViewById(R.id.cart_total_price);
		cart_count = (Button) findViewById(R.id.cart_count);
		cart_back_btn = (ImageButton) findViewById(R.id.cart_back_btn);
		cart_delete_btn = (ImageButton) findViewById(R.id.cart_delete_btn);
		cart_delete_view = (ImageView) findViewById(R.id.cart_delete_view);
		exList = (PullToRefreshExpandableListView) findViewById(R.id.groupCartList);
		cart_loading_pb = (ProgressBar) findViewById(R.id.cart_loading_pb);
		shopping_cart_none = (ImageView) findViewById(R.id.shopping_cart_none);
		cart_total_price_info = (TextView) findViewById(R.id.cart_total_price_info);
		shopping_cart_none.setVisibility(View.GONE);

		cart_title = (TextView) findViewById(R.id.cart_title);

		// 上拉设置
		exList.setPullLoadEnabled(false);
		// Only pull-down starts a reload; pull-up loading is disabled above and its callback below
		// is empty.
		exList.setScrollLoadEnabled(true);
		groupCartList = exList.getRefreshableView();
		// set ListView's style
		groupCartList.setSelector(R.color.clear);
		groupCartList.setDividerHeight(0);
		groupCartList.setGroupIndicator(null);

		// 显示最后刷新时间
		setLastUpdateTime();
		exList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				// GetDataTask starts getCartInf and then keeps the refresh header showing for two
				// seconds.
				new GetDataTask().execute(); // 下拉刷新数据
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
			}
		});

		// Built on the main thread in onCreate, so it runs there. Codes: 1 rebuild list, 2 redraw,
		// 3 totals after a quantity or select-all change, 4 totals after ticking, 5 delete dialog,
		// 6 delayed reload, 7 to 11 toasts.
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// A new adapter is made on each load because getCartInf assigned new maps; an
					// older adapter would still hold the previous ones.
					cartAdapter = new ExpandableCartListViewAdapter(MyOrderCartActivity.this,
							shopList, goodList, shop_good_isaling_list, goodsUrlList,
							shopsUrlList, token);
					exList.setVisibility(View.VISIBLE);
					groupCartList.setAdapter(cartAdapter);
					// Each load starts with every good unticked, so select-all, the total and the
					// bottom bar go back to their default state.
					cart_select_img.setBackgroundResource(R.drawable.mycollection_unselect);
					isAllChoose = false;
					// 默认展开
					for (int i = 0; i < cartAdapter.getGroupCount(); i++)
						groupCartList.expandGroup(i);
					String shopList_size = String.valueOf(shopList.size());
					Log.d("TTTTTTTshopList.size()", shopList_size + "");
					// An empty shop list shows the empty-cart image brought above the list.
					if (shopList.size() == 0) {
						shopping_cart_none.setVisibility(View.VISIBLE);
						shopping_cart_none.bringToFront();
					} else {
						shopping_cart_none.setVisibility(View.GONE);
					}
					cart_total_price.setText("¥ 0");
					cart_title.setText("购物车");
					cart_top_btn.setText(getResources().getString(R.string.editor_all));
					cart_all_price_text.setVisibility(View.VISIBLE);
					cart_total_price.setVisibility(View.VISIBLE);
					cart_count.setVisibility(View.VISIBLE);
					cart_delete_view.setVisibility(View.GONE);
					cart_delete_btn.setVisibility(View.GONE);
					// 显示购物车数量
					int total_num = 0;
					// The title counts quantities, not rows: two goods with mount 2 and 3 give
					// "购物车(5)".
					for (Iterator<Integer> iter = num_lists.keySet().iterator(); iter.hasNext();) {
						Integer key = iter.next();
						if (num_lists.containsKey(key)) {
							ArrayList<Integer> list = num_lists.get(key);
							for (int i = 0; i < list.size(); i++)
								total_num += list.get(i);
						}
					}
					Log.d("TTTTTTTTTTT num_lists", num_lists + "");
					cart_title.append("(" + total_num + ")");
					cart_loading_pb.setVisibility(View.GONE);
					break;
				case 2:
					cartAdapter.notifyDataSetChanged();
					break;
				case 3: // 加减数量
					// Only ticked goods add to the price, while the title counts every good.
					// Example: a ticked good at 12.5 with quantity 2 and an unticked good at 10
					// with quantity 1 give "¥ 25.00" and "购物车(3)".
					total_price = 0;
					total_num = 0;
					for (Iterator<Integer> iter = priceMap.keySet().iterator(); iter.hasNext();) {
						Integer key = iter.next();
						ArrayList<Double> list = priceMap.get(key);
						for (int i = 0; i < list.size(); i++) {
							if (choose_lists.containsKey(key)) {
								// These size checks skip an index missing from the tick list
								// instead of throwing.
								if (choose_lists.get(key).size() > i) {
									boolean choose = choose_lists.get(key).get(i);
									if (choose && num_lists.containsKey(key)) {
										if (list.size() > i)
											total_price += list.get(i)
													* num_lists.get(key).get(i);
									}
								}
							}
						}
					}
					for (Iterator<Integer> iter = num_lists.keySet().iterator(); iter.hasNext();) {
						Integer key = iter.next();
						if (num_lists.containsKey(key)) {
							ArrayList<Integer> list = num_lists.get(key);
							for (int i = 0; i < list.size(); i++) {
								total_num += list.get(i);
							}
						}
					}
					cart_total_price.setText("¥ " + df.format(total_price));
					cart_title.setText("购物车(" + total_num + ")");
					cartAdapter.notifyDataSetChanged();
					break;
				case 4: // 勾选后视图刷新
					cartAdapter.notifyDataSetChanged();
					// Counts shops whose tick is true, to decide the select-all icon below.
					int count = 0;
					for (Iterator<Integer> iter = shop_choose_lists.keySet().iterator(); iter
							.hasNext();) {
						Boolean key = shop_choose_lists.get(iter.next());
						if (key)
							count++;
					}
					total_price = 0;
					// This loop reads choose_lists, priceMap and num_lists by index without size
					// checks. It depends on getCartInf giving all three lists of a shop the same
					// length.
					for (Iterator<Integer> iter = priceMap.keySet().iterator(); iter.hasNext();) {
						Integer key = iter.next();
						ArrayList<Boolean> list = choose_lists.get(key);
						for (int i = 0; i < list.size(); i++) {
							boolean choose = list.get(i);
							if (choose) {
								ArrayList<Double> list_price = priceMap.get(key);
								total_price += list_price.get(i) * num_lists.get(key).get(i);
							}
						}
					}
					cart_total_price.setText("¥ " + df.format(total_price));
					// With no shops both numbers are 0, so select-all would show as ticked.
					if (count == shop_choose_lists.size()) {
						cart_select_img.setBackgroundResource(R.drawable.mycollection_selected);
						isAllChoose = true;
					} else {
						cart_select_img.setBackgroundResource(R.drawable.mycollection_unselect);
						isAllChoose = false;
					}
					break;
				case 5: // 确认删除
					// The map is null until the delete button has been pressed once.
					if (deleteGoodList != null && deleteGoodList.size() > 0) {
						AlertDialog.Builder builder = new AlertDialog.Builder(MyOrderCartActivity.this);
						builder.setTitle("是否清空购物车");
						builder.setMessage("确认清空吗？");
						builder.setPositiveButton("是",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(final DialogInterface dialog,
											int arg1) {
										// Shows a progress dialog and sends the delete request on
										// a new thread, so the network call never runs on the main
										// thread.
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												dialog.dismiss();
											    progressDialog = ProgressDialog.show(
												        MyOrderCartActivity.this,
												        "提示", "正在清空购物车");
												progressDialog.show();
												new Thread(new Runnable() {
													private JSONObject json;
													private PlanFunctions planFunctions;
													public void run() {
														planFunctions = new PlanFunctions();
														// Sends the shop-id-to-fid map built by the delete
														// button.
														json = planFunctions
																.Plan_DeleteWares(
																		deleteGoodList,
																		token);
														try {
															// Only a reply whose success is not 1 posts message
															// 10; a null reply takes the reload path.
															if (json != null
																	&& json.getInt("success") != 1) {
																MyOrderCartActivity.this.handler
																		.sendEmptyMessage(10);
															} else {
																// After the request, the cart is fetched again half
																// a second later, which rebuilds the list and clears
																// every tick.
																handler.postDelayed(new Runnable() {
																	public void run() {
																		getCartInf();
																	}
																}, 500);
															}
														} catch (JSONException e) {
															e.printStackTrace();
														}
													}
												}).start();
												// Reached as soon as the thread is started, without
												// waiting for the reply.
												if (progressDialog != null)
													progressDialog.dismiss();

											}
										});
									}
								});
						builder.setNegativeButton("否",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int arg1) {
										dialog.dismiss();
									}
								});
						builder.show();
					} else {
						// Message 5 with nothing ticked only shows this toast.
						Toast.makeText(MyOrderCartActivity.this, "请选择至少一个家具",
								Toast.LENGTH_SHORT).show();
					}
					break;
				case 6: // 重新加载购物车
					// Waits 500 ms before fetching again, then message 1 rebuilds the list.
					MyOrderCartActivity.this.handler.postDelayed(new Runnable() {
						public void run() {
							getCartInf();
						}
					}, 500);
					break;
				case 7:
					Toast.makeText(MyOrderCartActivity.this, "正在清空失效商品中...",
							Toast.LENGTH_SHORT).show();
					break;
				case 8:
					Toast.makeText(MyOrderCartActivity.this, "清空失效商品成功...",
							Toast.LENGTH_SHORT).show();
					break;
				case 9:
					Toast.makeText(MyOrderCartActivity.this, "清空失败...",
							Toast.LENGTH_SHORT).show();
					break;
				// Sent when a delete reply does not report success 1.
				case 10:
					Toast.makeText(MyOrderCartActivity.this,
							"删除商品失败...请检查您的网络连接，或者刷新购物车后重试", Toast.LENGTH_SHORT).show();
					break;
				// Hides the spinner and leaves the rows already shown in place.
				case 11: // 购物车获取失败
					cart_loading_pb.setVisibility(View.GONE);
					Toast.makeText(MyOrderCartActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
					break;
				}
				// Returning false lets the Handler also run its own handleMessage, which does
				// nothing on a plain Handler.
				return false;
			}
		});
	}

	/**
	 * Needs JSON with success equal to 1 and data.shop, an array of shops. Each shop has id,
	 * shopUrl and shGoods, and each good has price, express, mount, size, goodsUrl and saleing. A
	 * missing key throws JSONException, which posts message 11.
	 */
	private void getCartInf() {
		new Thread(new Runnable() {
			// Scratch fields of the runnable, reused for each shop while parsing.
			private JSONObject json;
			private JSONObject json_data;
			private JSONObject json_shop;
			private JSONArray json_shGoods;
			private JSONArray json_shops;
			private int shop_id, salingFlag;
			private String shop_url;
			
			private ArrayList<JSONObject> good;
			private ArrayList<String> goodUrlList;
			private ArrayList<Boolean> good_isSaling_list;
			
			@SuppressLint("UseSparseArrays")
			public void run() {
				json = functions.GetPersonCart(token);
				// The reply is read on the UI thread, so the maps that the screen and its adapter
				// read are never swapped or filled while they are drawn or tapped. A failed request
				// keeps the rows shown and only ends the spinner (message 11).
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							if (json != null && json.getInt("success") == 1) {
								// 初始化数据
								shopList = new ArrayList<JSONObject>();
								shopsUrlList = new ArrayList<String>();
								priceMap = new HashMap<Integer, ArrayList<Double>>();
								shop_choose_lists = new HashMap<Integer, Boolean>();
								shop_good_isaling_list = new HashMap<Integer, ArrayList<Boolean>>();
								goodsUrlList = new HashMap<Integer, ArrayList<String>>();
								goodList = new HashMap<Integer, ArrayList<JSONObject>>();
								num_lists = new HashMap<Integer, ArrayList<Integer>>();
								choose_lists = new HashMap<Integer, ArrayList<Boolean>>();
								isEditor_list = new HashMap<Integer, Boolean>();
								express_priceMap = new HashMap<Integer, ArrayList<Double>>();
								size_lists = new HashMap<Integer, ArrayList<Integer>>();
								json_data = json.getJSONObject("data");
								Log.d("TTTTTTTTTjson_data", json_data + "");
								json_shops = json_data.getJSONArray("shop");
								for (int i = 0; i < json_shops.length(); i++) {
									salingFlag = 0;
									// The activity-level lists are reassigned for each shop, so
									// each map entry gets its own list and the fields end up
									// pointing at the last shop's lists.
									num_list = new ArrayList<Integer>();
									size_list = new ArrayList<Integer>();
									express_price_list = new ArrayList<Double>();
									price_list = new ArrayList<Double>();
									choose_list = new ArrayList<Boolean>();
									good_isSaling_list = new ArrayList<Boolean>();
									goodUrlList = new ArrayList<String>();
									good = new ArrayList<JSONObject>();
							
									json_shop = json_shops.getJSONObject(i);
									// 店名
									shopList.add(json_shop);
									// Shop id keys every map. Two shops sharing an id would leave
									// one entry per map, from the later shop, while shopList keeps
									// both.
									shop_id = json_shop.getInt("id");
									shop_url = json_shop.getString("shopUrl");
									shopsUrlList.add(shop_url);
									shop_choose_lists.put(shop_id, false);
									// 初始化可编辑状态
									isEditor_list.put(shop_id, false);
									// shop下的good
									json_shGoods = json_shop.getJSONArray("shGoods");
									// Each good appends to every per-shop list in the same pass,
									// which keeps index j aligned across all of them.
									for (int j = 0; j < json_shGoods.length(); j++) {
										price_list.add(json_shGoods.getJSONObject(j).getDouble("price"));
										express_price_list.add(json_shGoods.getJSONObject(j).getDouble("express"));
										num_list.add(json_shGoods.getJSONObject(j).getInt("mount"));
										size_list.add(json_shGoods.getJSONObject(j).getInt("size"));
										goodUrlList.add(json_shGoods.getJSONObject(j).getString("goodsUrl"));
										// Every good starts unticked after each load.
										choose_list.add(false);
										if (json_shGoods.getJSONObject(j).getInt("saleing") == 1) {
											good_isSaling_list.add(true);
										} else {
											good_isSaling_list.add(false);
										}
										good.add(json_shGoods.getJSONObject(j));
									}
									shop_good_isaling_list.put(shop_id, good_isSaling_list);
									num_lists.put(shop_id, num_list);
									size_lists.put(shop_id, size_list);
									priceMap.put(shop_id, price_list);
									express_priceMap.put(shop_id, express_price_list);
									goodList.put(shop_id, good);
									goodsUrlList.put(shop_id, goodUrlList);
									choose_lists.put(shop_id, choose_list);
								}
								Log.d("TTTTTTTTgetCartInf", "getCartInf");
								// Message 1 rebuilds the list from the maps just filled.
								handler.sendEmptyMessage(1);
							} else {
								handler.sendEmptyMessage(11);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(11);
						}
					}
				});
			}
		}).start();
	}

	private void setListener() {
		cart_top_btn.setOnClickListener(new View.OnClickListener() {
			private Iterator<Integer> iter;
			@Override
			public void onClick(View arg0) {
				// With an empty cart the button only goes back to its editor_all label.
				if (shopList != null && shopList.size() > 0) {
					isclick = false;
					// The iterator is taken once, and the branch chosen below walks it to set
					// every shop's edit flag to the same value.
					iter = isEditor_list.keySet().iterator();
					// The label decides the mode: editor_all means view mode, so a tap enters
					// editing, hides price and checkout and shows the delete controls; any other
					// label switches back.
					if (cart_top_btn.getText().equals(
							getResources().getString(R.string.editor_all))) {
						cart_top_btn.setText(getResources().getString(R.string.finish));
						cart_all_price_text.setVisibility(View.GONE);
						cart_total_price.setVisibility(View.GONE);
						cart_total_price_info.setVisibility(View.GONE);
						cart_count.setVisibility(View.GONE);
						cart_delete_btn.setVisibility(View.VISIBLE);
						cart_delete_view.setVisibility(View.VISIBLE);

						while (iter.hasNext()) {
							Integer key = iter.next();
							isEditor_list.put(key, true);
						}
						cartAdapter.notifyDataSetChanged();
					} else {
						cart_top_btn.setText(getResources().getString(R.string.editor_all));
						cart_all_price_text.setVisibility(View.VISIBLE);
						cart_total_price.setVisibility(View.VISIBLE);
						cart_total_price_info.setVisibility(View.VISIBLE);
						cart_count.setVisibility(View.VISIBLE);
						cart_delete_view.setVisibility(View.GONE);
						cart_delete_btn.setVisibility(View.GONE);

						while (iter.hasNext()) {
							Integer key = iter.next();
							isEditor_list.put(key, false);
						}
						cartAdapter.notifyDataSetChanged();
					}
				} else {
					if (!cart_top_btn.getText().equals(
							getResources().getString(R.string.editor_all))) {
						cart_top_btn.setText(getResources().getString(R.string.editor_all));
					}
				}
			}
		});
		cart_back_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Goes through onBackPressed, which finishes this activity.
				MyOrderCartActivity.this.onBackPressed();
			}
		});

		// 批量删除
		cart_delete_btn.setOnClickListener(new View.OnClickListener() {
			private Iterator<Integer> iter;
			private Iterator<Integer> iter2;
			private int i;
			private JSONObject selecjson;
			private Integer id;
			private ArrayList<Integer> deleteGood;
			private ArrayList<Boolean> list;

			@SuppressLint("UseSparseArrays")
			public void onClick(View arg0) {
				// For each shop, collects the fid of every ticked good. A good whose JSON has no
				// fid is logged and skipped.
				iter = choose_lists.keySet().iterator();
				deleteGoodList = new HashMap<Integer, ArrayList<Integer>>();
				while (iter.hasNext()) {
					id = iter.next();
					deleteGood = new ArrayList<Integer>();
					list = choose_lists.get(id);
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i)) {
							try {
								deleteGood.add(goodList.get(id).get(i).getInt("fid"));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					if (deleteGood.size() > 0)
						deleteGoodList.put(id, deleteGood);
				}
				// The loop above has already run the iterator to its end, so once it finishes
				// message 5 is sent, and that message chooses between the dialog and a toast.
				if (!iter.hasNext()) {
					handler.sendEmptyMessage(5);
				}
			}
		});

		// 批量选择
		cart_select_btn.setOnClickListener(new View.OnClickListener() {
			private Iterator<Integer> iter;
			private Iterator<Integer> iter2;
			private ArrayList<Boolean> list;

			@Override
			public void onClick(View arg0) {
				// Select-all sets every shop flag and every good flag to the same value, then
				// changeNum posts message 3 to recompute the total and the title.
				if (shopList != null && shopList.size() > 0) {
					if (isAllChoose) {
						cart_select_img.setBackgroundResource(R.drawable.mycollection_unselect);
						isAllChoose = false;
						iter = shop_choose_lists.keySet().iterator();
						while (iter.hasNext()) {
							shop_choose_lists.put(iter.next(), false);
						}
						iter = choose_lists.keySet().iterator();
						while (iter.hasNext()) {
							Integer key = iter.next();
							list = choose_lists.get(key);
							for (int i = 0; i < list.size(); i++) {
								list.set(i, false);
							}
						}
						changeNum();
					} else {
						cart_select_img.setBackgroundResource(R.drawable.mycollection_selected);
						isAllChoose = true;
						iter = shop_choose_lists.keySet().iterator();
						while (iter.hasNext()) {
							shop_choose_lists.put(iter.next(), true);
						}
						iter = choose_lists.keySet().iterator();
						while (iter.hasNext()) {
							Integer key = iter.next();
							list = choose_lists.get(key);
							for (int i = 0; i < list.size(); i++) {
								list.set(i, true);
							}
						}
						changeNum();
					}
				}
			}
		});

		// 结算
		cart_count.setOnClickListener(new View.OnClickListener() {
			
			private HashMap<Integer, ArrayList<Double>> express_priceMap_confirm;
			private HashMap<Integer, ArrayList<Integer>> size_confirm;
			private HashMap<Integer, ArrayList<Double>> priceMap_confirm;
			private HashMap<Integer, ArrayList<Integer>> num_lists_confirm;
			private ArrayList<Double> price_list;
			private ArrayList<Double> express_pricelist;
			private ArrayList<Integer> num_list, sizelist;
			private JSONArray jsonArray;
			private ArrayList<String> shopList_confirm;
			private HashMap<Integer, String> goodList_confirm;
			private ArrayList<JSONObject> list;
			private Iterator<Integer> iter;
			private JSONObject selecjson;
			private Integer id;

			@SuppressLint("UseSparseArrays")
			public void onClick(View arg0) {
				// Builds per-shop copies of only the ticked goods and passes them to the confirm
				// screen in a Bundle.
				if (choose_lists != null && choose_lists.size() > 0) {
					shopList_confirm = new ArrayList<String>();
					goodList_confirm = new HashMap<Integer, String>();
					num_lists_confirm = new HashMap<Integer, ArrayList<Integer>>();
					priceMap_confirm = new HashMap<Integer, ArrayList<Double>>();
					express_priceMap_confirm = new HashMap<Integer, ArrayList<Double>>();
					size_confirm = new HashMap<Integer, ArrayList<Integer>>();
					iter = choose_lists.keySet().iterator();
					while (iter.hasNext()) {
						id = iter.next();
						list = new ArrayList<JSONObject>();
						num_list = new ArrayList<Integer>();
						price_list = new ArrayList<Double>();
						sizelist = new ArrayList<Integer>();
						express_pricelist = new ArrayList<Double>();
						// Copies ticked goods in list order into five parallel lists, so index j
						// still refers to the same good on the next screen.
						for (int i = 0; i < choose_lists.get(id).size(); i++) {
							// A new array is made on each pass, and only the one from the last
							// pass is filled below.
							jsonArray = new JSONArray();
							if (choose_lists.get(id).get(i)) {
								try {
									list.add(goodList.get(id).get(i));
									num_list.add(num_lists.get(id).get(i));
									price_list.add(priceMap.get(id).get(i));
									sizelist.add(size_lists.get(id).get(i));
									express_pricelist.add(express_priceMap.get(id).get(i));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						if (list != null && list.size() > 0) {
							for (int j = 0; j < list.size(); j++) {
								try {
									jsonArray.put(j, list.get(j));
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
							}
							goodList_confirm.put(id, jsonArray.toString());
							// Finds the shop JSON whose id matches, so that it can be sent as a
							// string.
							for (JSONObject jsonObject : shopList) {
								try {
									if (jsonObject.getInt("id") == id) {
										selecjson = jsonObject;
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							// The check on the string form keeps a shop from being listed twice.
							if (!shopList_confirm.contains(selecjson.toString()))
								shopList_confirm.add(selecjson.toString());
						}
						// These four maps get an entry for every shop, holding an empty list when
						// nothing in that shop is ticked.
						priceMap_confirm.put(id, price_list);
						num_lists_confirm.put(id, num_list);
						express_priceMap_confirm.put(id, express_pricelist);
						size_confirm.put(id, sizelist);
					}
					// A non-empty shop list means at least one good was ticked.
					if (shopList_confirm != null && shopList_confirm.size() > 0) {
						Intent intent = new Intent();
						intent.setClass(MyOrderCartActivity.this, MyOrderConfirmActivity.class);
						Bundle bundle = new Bundle();
						// The label text goes across as shown, for example "¥ 25.00", not as a
						// number.
						if (cart_total_price.getText() != null)
							bundle.putString("totalPrice", cart_total_price.getText().toString());
						bundle.putSerializable("shopList", shopList_confirm);
						bundle.putSerializable("goodList", goodList_confirm);
						bundle.putSerializable("numList", num_lists_confirm);
						bundle.putSerializable("priceList", priceMap_confirm);
						bundle.putSerializable("sizeList", size_confirm);
						bundle.putSerializable("expressPriceList", express_priceMap_confirm);
						intent.putExtra("info", bundle);
						startActivity(intent);
						// The cart closes after opening the confirm screen, and onResume reloads
						// it if the screen is opened again.
						MyOrderCartActivity.this.finish();
					} else {
						Toast.makeText(MyOrderCartActivity.this, "请至少选择一个商品后再结算",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(MyOrderCartActivity.this, "您还没有添加商品到购物车",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 传递数据
	 */
	public void loadAEditor(int id, boolean isEditor) {
		// The new flag is stored first, then message 2 makes the adapter redraw with it.
		isEditor_list.put(id, isEditor);
		handler.sendEmptyMessage(2);
	}

	/**
	 * 实时修改价钱和数量
	 */
	public void changeNum() {
		// Message 3 recomputes the ticked total and the quantity in the title.
		handler.sendEmptyMessage(3);
	}

	/**
	 * 刷新勾选后的显示信息
	 */
	public void refreshCart() {
		// Message 4 recomputes the total and the select-all state after ticking.
		handler.sendEmptyMessage(4);
	}

	/**
	 * 重新刷新购物车
	 */
	public void reloadCart() {
		// Message 6 fetches the cart again after 500 ms.
		handler.sendEmptyMessage(6);
	}

	/**
	 * 删除商品
	 */
	public void DeleteCart(int position, int id, int groupPosition,
			ProgressDialog progressDialog, JSONObject json) {
		// 更新UI
		if (progressDialog != null) {
			// runOnUiThread lets the dialog be closed even when this is called from a worker
			// thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressDialog.dismiss();
				}
			});
		}
		try {
			// Success 1 schedules a reload through message 6; any other reply posts message 10,
			// and a reply without success is only logged.
			if (json != null && json.getInt("success") == 1) {
				handler.sendEmptyMessage(6);
			} else {
				handler.sendEmptyMessage(10);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drives pull-down refresh: the cart fetch runs in the background, and the header is closed on
	 * the main thread.
	 */
	public class GetDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// 下拉刷新数据
				getCartInf();
				// getCartInf returns at once because it starts its own thread, so this sleep only
				// keeps the header visible and does not wait for the data.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Call onRefreshComplete when the list has been refreshed.
			exList.onPullDownRefreshComplete();
			// Both directions are closed, although only pull-down is enabled.
			exList.onPullUpRefreshComplete();
			setLastUpdateTime();
			super.onPostExecute(result);
		}
	}

	/**
	 * Puts the current time into the pull header label.
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		// 刷新时间显示
		exList.setLastUpdatedLabel(text);
	}

	/**
	 * A time of 0 gives an empty string; any other time gives two-digit month and day, then hour
	 * in 24-hour form and minute.
	 */
	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}
		SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		return mDateFormat.format(new Date(time));
	}

	/**
	 * 退出
	 */
	@Override
	public void onBackPressed() {
		// The activity is finished explicitly and then the default back handling runs.
		MyOrderCartActivity.this.finish();
		super.onBackPressed();
	}

	/**
	 * 删除json的下指定标的value
	 * 
	 * @param index
	 *            下标位置
	 * @param jsonArray
	 *            需要删除元素的json数组
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void jsonArrayRemove(int index, JSONArray jsonArray) throws Exception {

		// A negative index returns without change; an index past the end is caught after the list
		// is read, and otherwise the element is removed and later ones shift down by one.
		if (index < 0) {
			return;
		}

		// 利用反射机制，来获取JSONArray对象中的数据存储list集合对象
		Field valuesField = JSONArray.class.getDeclaredField("values");
		// Reads the private values list of Android's org.json JSONArray; if that field is absent,
		// getDeclaredField throws and the exception reaches the caller.
		valuesField.setAccessible(true);
		List valueList = (List) valuesField.get(jsonArray);

		// 下标超出集合长度时不做处理
		if (index >= valueList.size()) {
			return;
		}

		// 按照下标删除集合数据
		valueList.remove(index);
	}

	/**
	 * Runs on first start and on every return to this screen, so the cart is fetched each time and
	 * any earlier ticks are cleared.
	 */
	@Override
	protected void onResume() {
		// 重新获取数据
		cart_loading_pb.setVisibility(View.VISIBLE);
		// The spinner is shown and raised above the list until message 1 or 11 hides it.
		cart_loading_pb.setProgress(0);
		cart_loading_pb.bringToFront();
		// 延迟获取购物车数据
		handler.postDelayed(new Runnable() {
			public void run() {
				// The 800 ms delay lets the layout finish before the fetch thread starts.
				getCartInf();
			}
        }, 800);
		super.onResume();
	}

	/*
	 * 提示框
	 */
	public void Toast(int toast) {
		// Codes 1, 2 and 3 post messages 7, 8 and 9; any other value does nothing.
		if (toast == 1) {
			// 正在清空失效商品中
			handler.sendEmptyMessage(7);
		} else if (toast == 2) {
			// 清空失效商品成功
			handler.sendEmptyMessage(8);
		} else if (toast == 3) {
			// 清空失败
			handler.sendEmptyMessage(9);
		}
	}
}
