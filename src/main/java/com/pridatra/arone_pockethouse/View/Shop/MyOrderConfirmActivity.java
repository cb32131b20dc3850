/*
 * Builds an order-confirmation screen from the shop, goods, price, quantity, size and express-fee
 * data passed in the "info" bundle extra, and submits the order to the server. onCreate runs
 * initData, which parses the bundle and sums express fees, then initAddress, whose worker thread
 * fetches the best coupon combination and the default shipping address, then setListener. The
 * worker thread posts ADDRESS_INIT to the main-thread handler, which attaches the adapter and
 * shows goods total plus express minus coupon savings. The confirm button builds per-shop and
 * coupon JSON, calls ProduceOrder on another thread, and either opens ChoosePaymentActivity with
 * the new order IDs or shows a failure toast through message 2. Several public static fields
 * (address, coupons, uncoupons, noteList, expressChooseLists) are shared state that outlives a
 * single instance.
 */
package com.pridatra.arone_pockethouse.View.Shop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pridatra.arone_pockethouse.Const.ApplicationConst;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.View.PersonalInfo.mine.ChangeAddressActivity;
import com.pridatra.arone_pockethouse.adapter.OrderConfirmListViewAdapter;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.entity.Coupon;
import com.pridatra.arone_pockethouse.entity.Jsons;
import com.pridatra.arone_pockethouse.entity.Jsons2;
import com.pridatra.arone_pockethouse.entity.OrderAddress;
import com.pridatra.arone_pockethouse.entity.PostCoupon;
import com.pridatra.arone_pockethouse.entity.ShipAddress;
import com.pridatra.arone_pockethouse.entity.shGoods;
import com.pridatra.arone_pockethouse.entity.shGoods2;
import com.pridatra.arone_pockethouse.utils.DateUtil;
import com.pridatra.arone_pockethouse.utils.OrderFuctions;
import com.pridatra.arone_pockethouse.utils.UserFunctions;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderConfirmActivity extends Activity {

	/**
	 * Holds the default address found by initAddress. The onResume callback reads it 600 ms after
	 * each resume to update addressid and the adapter.
	 */
	public static ShipAddress address = null;

	private String token;
	private String totalPrice;
	/**
	 * A value of -1 means no shipping address is known. The confirm button then offers to open
	 * ChangeAddressActivity instead of submitting.
	 */
	private int addressid = -1;

	/**
	 * Message code for the worker thread's completion. Code 2 is used for a failed submission.
	 */
	public static final int ADDRESS_INIT = 100;

	/**
	 * Raw JSON strings from the bundle, parsed into shopList and goodList in initData.
	 */
	private ArrayList<String> shopList_get;
	private HashMap<Integer, String> goodList_get;

	/**
	 * Index 0 is a sentinel {"id":-1}, the shops follow in reversed order, and the last index is a
	 * sentinel {"id":-2}. goodList maps each sentinel id to null, so every loop over real shops
	 * runs from 1 to size()-2.
	 */
	private ArrayList<JSONObject> shopList;
	private HashMap<Integer, JSONArray> goodList;

	private JSONArray goodjson_arr;

	private UserFunctions userFunctions;

	private RelativeLayout order;
	private ExpandableListView order_confirm_list;
	private TextView order_confirm_total_price;
	private TextView order_confirm_express_price;
	private ImageButton order_confirm_back_btn;
	private ProgressBar order_confirm_loading_pb;
	private Button order_confirm;

	private OrderConfirmListViewAdapter confirm_Adapter;

	private Bundle bundle;
	private Intent intent;

	private DBUserManager dbUserManager;

	private Iterator<Integer> iter;

	/**
	 * Sum of couponValue over the recommended coupons. The worker thread writes it and the handler
	 * copies it into the adapter.
	 */
	private float optimalSolutionValue;

	private double expressprice;
	// 快递价钱
	private ArrayList<Double> expressPrice;
	// 每家店铺快递价格的集合
	private HashMap<Integer, ArrayList<Double>> expressPriceList;

	/**
	 * Per shop id, one delivery code per item: size 1 becomes code 2 and size 2 becomes code 1.
	 * Submission sets smalldelivery from code 1 and bigdelivery from code 2 or 3. The field is
	 * public static, so code outside this method can change it before submission.
	 */
	public static HashMap<Integer, ArrayList<Integer>> expressChooseLists;

	private HashMap<Integer, ArrayList<Integer>> numList;

	private HashMap<Integer, ArrayList<Double>> priceList;

	private HashMap<Integer, ArrayList<Integer>> sizeList;

	/**
	 * Per-shop note sent with the order. It is reset to empty in initData, so a shop without an
	 * entry sends a null note.
	 */
	public static HashMap<Integer, String> noteList;

	private ArrayList<Integer> sizelist;

	// 数量集合
	private ArrayList<Integer> numlist;

	// 商品快递清单
	ArrayList<Integer> expressChooseList;

	/**
	 * Recommended coupons, replaced by the worker thread. Submission sends each one's ID and
	 * shopIDs; uncoupons are only stored.
	 */
	public static ArrayList<Coupon> coupons;
	public static ArrayList<Coupon> uncoupons;

	private Integer id;

	private OrderFuctions orderFunctions;

	private OrderAddress orderaddress = new OrderAddress();;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so this call comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myorderconfirm);
		ApplicationConst.getInstance().addActivity(this);

		// The order matters: initAddress's thread reads shopList, goodList and confirm_Adapter,
		// and setListener uses views that initData looks up.
		initData();

		initAddress();

		setListener();
	}

	@SuppressLint("UseSparseArrays")
	private void initData() {

		dbUserManager = new DBUserManager(this);

		orderFunctions = new OrderFuctions();

		userFunctions = new UserFunctions();

		intent = getIntent();

		optimalSolutionValue = 0;

		shopList = new ArrayList<JSONObject>();

		goodList = new HashMap<Integer, JSONArray>();

		noteList = new HashMap<Integer, String>();

		coupons = new ArrayList<Coupon>();
		uncoupons = new ArrayList<Coupon>();
		expressChooseLists = new HashMap<Integer, ArrayList<Integer>>();

		token = dbUserManager.getUserToken();

		try {
			// Leading sentinel group, paired with the trailing one added after the real shops.
			shopList.add(new JSONObject("{\"id\":-1}"));
			goodList.put(-1, null);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// Everything after this point dereferences the bundle values without null checks, so an
		// "info" bundle carrying every key is required.
		if (intent != null) {
			bundle = intent.getBundleExtra("info");
			if (bundle != null) {
				shopList_get = (ArrayList<String>) bundle
						.getSerializable("shopList");
				goodList_get = (HashMap<Integer, String>) bundle
						.getSerializable("goodList");
				priceList = (HashMap<Integer, ArrayList<Double>>) bundle
						.getSerializable("priceList");
				numList = (HashMap<Integer, ArrayList<Integer>>) bundle
						.getSerializable("numList");
				// Parsed later by taking the text after the yen sign and trimming it, e.g. "¥
				// 128.50" gives 128.50.
				totalPrice = bundle.getString("totalPrice", "¥ 0");
				sizeList = (HashMap<Integer, ArrayList<Integer>>) bundle
						.getSerializable("sizeList");
				expressPriceList = (HashMap<Integer, ArrayList<Double>>) bundle
						.getSerializable("expressPriceList");
			}
		}

		try {

			// Walks backwards, so shopList_get [A, B] yields shopList [{-1}, B, A, {-2}].
			for (int i = shopList_get.size() - 1; i >= 0; i--) {
				shopList.add(new JSONObject(shopList_get.get(i)));
			}

			iter = goodList_get.keySet().iterator();
			while (iter.hasNext()) {
				id = iter.next();
				// Each value is a JSON array string of goods. Later code reads id, mount, price,
				// goName and hasChildren from its objects.
				goodjson_arr = new JSONArray(goodList_get.get(id));
				goodList.put(id, goodjson_arr);
			}

			iter = sizeList.keySet().iterator();
			while (iter.hasNext()) {

				id = iter.next();
				expressChooseList = new ArrayList<Integer>();
				sizelist = sizeList.get(id);

				// Example: sizes [1, 2, 1] give codes [2, 1, 2]. Any other size adds no code, so
				// the list can be shorter than the shop's goods.
				for (int i = 0; i < sizelist.size(); i++) {

					if (sizelist.get(i) == 1) {
						expressChooseList.add(2);
					} else if (sizelist.get(i) == 2) {
						expressChooseList.add(1);
					}
				}

				expressChooseLists.put(id, expressChooseList);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			// Trailing sentinel. It must be added after the real shops so they stay at indexes
			// 1..size()-2.
			shopList.add(new JSONObject("{\"id\":-2}"));
			goodList.put(-2, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The adapter receives optimalSolutionValue while it is still 0; ADDRESS_INIT gives it the sum.
		order = (RelativeLayout) findViewById(R.id.order);
		confirm_Adapter = new OrderConfirmListViewAdapter(this, shopList,
				goodList, numList, priceList, order, expressPriceList,
				sizeList,optimalSolutionValue);

		order_confirm_list = (ExpandableListView) findViewById(R.id.order_confirm_list);
		order_confirm_total_price = (TextView) findViewById(R.id.order_confirm_total_price);
		order_confirm_express_price = (TextView) findViewById(R.id.order_confirm_express_price);
		order_confirm_back_btn = (ImageButton) findViewById(R.id.order_confirm_back_btn);
		order_confirm_loading_pb = (ProgressBar) findViewById(R.id.order_confirm_loading_pb);
		order_confirm = (Button) findViewById(R.id.order_confirm);

		// Removes the default expand/collapse arrow from the groups.
		order_confirm_list.setGroupIndicator(null);

		// Express total is the sum over shops of fee[i] * quantity[i]. For example, fees [5.0,
		// 8.0] with quantities [2, 1] give 18.0. numList needs an entry for every key, with at
		// least as many items.
		iter = expressPriceList.keySet().iterator();
		expressprice = 0;
		while (iter.hasNext()) {
			id = iter.next();
			expressPrice = expressPriceList.get(id);
			numlist = numList.get(id);
			for (int i = 0; i < expressPrice.size(); i++) {
				expressprice += expressPrice.get(i) * numlist.get(i);
			}
		}
		order_confirm_express_price.setText("¥ " + expressprice);

	}

	public void initAddress() {

		// Both server requests run here. Results reach the views only through the handler message
		// sent at the end.
		new Thread(new Runnable() {

			private JSONObject recommendList;
			private JSONArray recommendLists;

			private JSONObject unrecommendList;
			private JSONArray unrecommendLists;

			private JSONObject couponInfo;
			private JSONObject uncouponInfo;
			private Coupon coupon;
			private Coupon uncoupon;

			private JSONObject json, json_data, getOptimalSolutionJson;

			private Jsons2 jsons;
			private ArrayList<String> Jsons;
			private ArrayList<shGoods2> shGoods;
			private shGoods2 shGood;

			private StringBuffer toJson;

			private int shop_id;

			int success;

			@Override
			public void run() {
				Jsons = new ArrayList<String>();
				toJson = new StringBuffer();

				// Skips both sentinels. For each real shop it builds a Jsons2 holding the shop id
				// and each good's id, mount and price.
				for (int i = 1; i < shopList.size() - 1; i++) {
					jsons = new Jsons2();
					shGoods = new ArrayList<shGoods2>();
					try {
						shop_id = shopList.get(i).getInt("id");
						jsons.setId(shop_id);

						// A JSONException stops collecting this shop's goods early. The shop is
						// still added with the goods read so far.
						for (int j = 0; j < goodList.get(shop_id).length(); j++) {
							shGood = new shGoods2();
							json = goodList.get(shop_id).getJSONObject(j);
							shGood.setId(json.getInt("id"));
							shGood.setMount(json.getInt("mount"));
							shGood.setPrice((json.getDouble("price")));
							shGoods.add(shGood);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					jsons.setShGoods(shGoods);
					Jsons.add(JSON.toJSONString(jsons));
				}

				// Joins the serialized shops by hand: ["a","b","c"] becomes "[a,b,c]", and a
				// single element becomes "[a]".
				for (int i = 0; i < Jsons.size(); i++) {

					if (i == 0 && !(i == Jsons.size() - 1)) {
						toJson = toJson.append("[").append(Jsons.get(i))
								.append(",");
					} else if (i == 0 && i == Jsons.size() - 1) {
						toJson = toJson.append("[").append(Jsons.get(i))
								.append("]");
					} else {
						if (i == Jsons.size() - 1 && !(i == 0)) {
							toJson = toJson.append(Jsons.get(i)).append("]");
						} else if (!(i == 0) && i < Jsons.size() - 1) {
							toJson = toJson.append(Jsons.get(i)).append(",");
						}

					}

				}

				getOptimalSolutionJson = orderFunctions
						.getOptimalSolutionOfCoupons(
								dbUserManager.getUserToken(),
								toJson.toString());

				// Reset before summing, so the value reflects only this response.
				optimalSolutionValue = 0;

				if (getOptimalSolutionJson != null) {

					try {
						if (getOptimalSolutionJson.getInt("success") == 1) {

							json_data = getOptimalSolutionJson
									.getJSONObject("data");

							recommendLists = json_data
									.getJSONArray("recommendList");

							coupons = new ArrayList<Coupon>();

							// getJSONArray throws when the key is absent, which jumps to the outer
							// catch. The address lookup below still runs.
							if (recommendLists != null) {

								for (int i = 0; i < recommendLists.length(); i++) {
									coupon = new Coupon();

									recommendList = recommendLists
											.getJSONObject(i);

									coupon.setCouponID(recommendList
											.getInt("couponID"));
									coupon.setCouponType(recommendList
											.getInt("couponType"));
									coupon.setShopIDs(recommendList
											.getString("shopIDs"));

									couponInfo = recommendList
											.getJSONObject("couponInfo");

									// A failure part-way leaves the remaining fields of this
									// coupon unset. The coupon is still counted and added.
									try {
										coupon.setBeginDate(DateUtil
												.ConverToDate(couponInfo
														.getString("beginDate")));

										coupon.setCreateDate(DateUtil
												.ConverToDate(couponInfo
														.getString("createDate")));
										coupon.setEndDate(DateUtil
												.ConverToDate(couponInfo
														.getString("endDate")));

										coupon.setCouponCondition(couponInfo
												.getString("couponCondition"));
										coupon.setCouponValue(couponInfo
												.getString("couponValue"));
										coupon.setNickName(couponInfo
												.getString("nickName"));
										coupon.setShopOrMallID(couponInfo
												.getInt("shopOrMallID"));
										coupon.setShopOrMallName(couponInfo
												.getString("shopOrMallName"));
									} catch (Exception e) {
										e.printStackTrace();
									}

									// Adds each value as a float; a null value adds 0. For
									// example, "5" and "10.5" give 15.5. A non-numeric value
									// throws NumberFormatException, which none of these catches
									// handle.
									optimalSolutionValue += coupon.getCouponValue() == null ? 0 : Float
											.parseFloat(coupon.getCouponValue());

									coupons.add(coupon);
								}
							}

							unrecommendLists = json_data
									.getJSONArray("unRecommendList");

							// Not recommended coupons are kept for display only and never added to
							// optimalSolutionValue.
							uncoupons = new ArrayList<Coupon>();

							if (unrecommendLists != null) {

								for (int i = 0; i < unrecommendLists.length(); i++) {
									uncoupon = new Coupon();

									unrecommendList = unrecommendLists
											.getJSONObject(i);

									uncoupon.setCouponID(unrecommendList
											.getInt("couponID"));
									uncoupon.setCouponType(unrecommendList
											.getInt("couponType"));
									uncoupon.setShopIDs(unrecommendList
											.getString("shopIDs"));

									uncouponInfo = unrecommendList
											.getJSONObject("couponInfo");

									try {
										uncoupon.setBeginDate(DateUtil
												.ConverToDate(uncouponInfo
														.getString("beginDate")));

										uncoupon.setCreateDate(DateUtil
												.ConverToDate(uncouponInfo
														.getString("createDate")));
										uncoupon.setEndDate(DateUtil
												.ConverToDate(uncouponInfo
														.getString("endDate")));

										uncoupon.setCouponCondition(uncouponInfo
												.getString("couponCondition"));
										uncoupon.setCouponValue(uncouponInfo
												.getString("couponValue"));
										uncoupon.setNickName(uncouponInfo
												.getString("nickName"));
										uncoupon.setShopOrMallID(uncouponInfo
												.getInt("shopOrMallID"));
										uncoupon.setShopOrMallName(uncouponInfo
												.getString("shopOrMallName"));
									} catch (Exception e) {
										e.printStackTrace();
									}

									uncoupons.add(uncoupon);
								}
							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				// Looks for the first address whose defau is 1; setting i to the length ends the
				// loop there.
				JSONObject json = userFunctions.GetShipingAddress(token);

				if (json != null) {
					try {
						success = json.getInt("success");

						if (success == 1) {

							JSONArray address1 = json.getJSONObject("data")
									.getJSONArray("address");

							if (address1.length() != 0) {

								for (int i = 0; i < address1.length(); i++) {

									if (address1.getJSONObject(i)
											.getInt("defau") == 1) {

										// The adapter is not attached to the list until
										// ADDRESS_INIT, so it reads this value only after the
										// handler runs.
										confirm_Adapter.address = JSON.parseObject(
												address1.getJSONObject(i)
														.toString(),
												ShipAddress.class);

										address = confirm_Adapter.address;

										addressid = confirm_Adapter.address
												.getCaid();

										i = address1.length();
									}

								}
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Sent on every path, even when both requests failed, so the list is always shown
				// and the loading bar hidden.
				handler.sendEmptyMessage(ADDRESS_INIT);
			}
		}).start();
	}

	/**
	 * A Handler built without a Looper binds to the thread that creates the activity, so
	 * handleMessage runs on the main thread.
	 */
	private Handler handler = new Handler() {

		private String price;

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case ADDRESS_INIT:

				// Must be set before setAdapter so the first rendering shows the coupon savings.
				confirm_Adapter.optimalSolutionValue = optimalSolutionValue;
				order_confirm_list.setAdapter(confirm_Adapter);

				// Expands every group, including the two sentinels.
				for (int i = 0; i < confirm_Adapter.getGroupCount(); i++) {
					order_confirm_list.expandGroup(i);
				}

				// For example, totalPrice "¥ 100", express 18.0 and coupons 15.5 give 102.50,
				// formatted to two decimals by "#0.00".
				price = new DecimalFormat("#0.00").format(Double
						.parseDouble(totalPrice.substring(
								totalPrice.indexOf("¥") + 1,
								totalPrice.length()).trim())
						+ expressprice - optimalSolutionValue);
				order_confirm_total_price.setText("¥ " + price);

				order_confirm_loading_pb.setVisibility(View.GONE);
				break;
			// Posted by the submission thread when the response is missing, unsuccessful or
			// unparsable.
			case 2:

				Toast.makeText(MyOrderConfirmActivity.this, "提交订单失败",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Goes back by starting MyOrderCartActivity and finishing this one, rather than popping the
	 * back stack.
	 */
	@Override
	public void onBackPressed() {

		Intent intent = new Intent();
		intent.setClass(MyOrderConfirmActivity.this, MyOrderCartActivity.class);
		startActivity(intent);
		finish();
	}

	private void setListener() {

		order_confirm_back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		order_confirm.setOnClickListener(new View.OnClickListener() {

			private ProgressDialog progressDialog;

			ArrayList<shGoods> shGoods;
			shGoods shGood;

			@Override
			public void onClick(View v) {

				// -1 remains when no default address was found and onResume has not found one
				// either.
				if (addressid == -1) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							MyOrderConfirmActivity.this);
					builder.setTitle("提示");
					builder.setMessage("您尚未填写收货地址，是否前往填写收货地址？");
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									Intent intent = new Intent();
									// Extras read by ChangeAddressActivity. After returning,
									// onResume picks up the static address.
									intent.putExtra("haveaddress", false);
									intent.putExtra("isadd", 2);
									intent.setClass(
											MyOrderConfirmActivity.this,
											ChangeAddressActivity.class);
									startActivity(intent);
								}
							});
					builder.create().show();
				} else {
					// Each outcome of the thread below dismisses this dialog.
					progressDialog = ProgressDialog.show(
							MyOrderConfirmActivity.this, "提示", "正在提交订单");

					new Thread(new Runnable() {

						private int shop_id;

						private JSONObject json, json_produceOrder;

						private ArrayList<String> Jsons, Jsons2;
						private Double price;
						private StringBuffer toJson, couponJsons;

						private Jsons jsons;

						private PostCoupon postCoupon;

						@Override
						public void run() {

							toJson = new StringBuffer();

							Jsons = new ArrayList<String>();
							Jsons2 = new ArrayList<String>();

							couponJsons = new StringBuffer();

							price = 0.0;

							try {
								// Uses the same sentinel-skipping range as initAddress, so shops
								// are sent in the reversed order.
								for (int i = 1; i < shopList.size() - 1; i++) {
									jsons = new Jsons();
									shGoods = new ArrayList<shGoods>();

									shop_id = shopList.get(i).getInt("id");

									jsons.setId(shop_id);

									// Each shop entry carries the express total summed over all
									// shops in initData.
									jsons.setExpressCharge(expressprice);

									if (expressChooseLists.get(shop_id)
											.contains(1)) {
										jsons.setSmalldelivery(1);
									} else {
										jsons.setSmalldelivery(0);
									}

									// Goods total plus express, with no coupon deduction. Every
									// shop gets the same value, and the value from the last shop
									// is passed on as totalprice.
									price = Double.parseDouble(totalPrice
											.substring(
													totalPrice.indexOf("¥") + 1,
													totalPrice.length()).trim())
											+ expressprice;

									jsons.setDistance(price);

									// Code 2 takes precedence over 3, and neither gives 0. For
									// sizes [1, 2], the codes [2, 1] give smalldelivery 1 and
									// bigdelivery 2. A shop missing from expressChooseLists throws
									// NullPointerException here.
									if (expressChooseLists.get(shop_id)
											.contains(2)) {
										jsons.setBigdelivery(2);
									} else if (expressChooseLists
											.get(shop_id).contains(3)) {
										jsons.setBigdelivery(3);
									} else if (!expressChooseLists
											.get(shop_id).contains(2)
											&& !expressChooseLists.get(shop_id)
													.contains(3)) {
										jsons.setBigdelivery(0);
									}

									jsons.setNote(noteList.get(shop_id));

									for (int j = 0; j < goodList.get(shop_id)
											.length(); j++) {
										shGood = new shGoods();
										json = goodList.get(shop_id)
												.getJSONObject(j);
										// Quantities are matched to goods by position, so
										// numList's list must follow the goods array order.
										shGood.setFid(numList.get(shop_id).get(
												j));
										shGood.setGoName(json
												.getString("goName"));
										shGood.setId(json.getInt("id"));
										shGood.setHasChildren(json
												.getInt("hasChildren"));
										shGoods.add(shGood);
									}
									jsons.setShGoods(shGoods);

									Jsons.add(JSON.toJSONString(jsons));
								}

								Log.i("aaaaaaaacv", addressid + "");

								for (int i = 0; i < Jsons.size(); i++) {

									if (i == 0 && !(i == Jsons.size() - 1)) {
										toJson = toJson.append("[")
												.append(Jsons.get(i))
												.append(",");
									} else if (i == 0
											&& i == Jsons.size() - 1) {
										toJson = toJson.append("[")
												.append(Jsons.get(i))
												.append("]");
									} else {
										if (i == Jsons.size() - 1 && !(i == 0)) {
											toJson = toJson
													.append(Jsons.get(i))
													.append("]");
										} else if (!(i == 0)
												&& i < Jsons.size() - 1) {
											toJson = toJson
													.append(Jsons.get(i))
													.append(",");
										}

									}

								}

								// Only recommended coupons are submitted, serialized as id plus
								// shopIDs and joined the same way as the shops.
								for (int i = 0; i < coupons.size(); i++) {

									postCoupon = new PostCoupon();

									postCoupon.setId(coupons.get(i)
											.getCouponID());
									postCoupon.setShopIDs(coupons.get(i)
											.getShopIDs());

									Jsons2.add(JSON.toJSONString(postCoupon));
								}

								for (int i = 0; i < Jsons2.size(); i++) {

									if (i == 0 && !(i == Jsons2.size() - 1)) {
										couponJsons = couponJsons.append("[")
												.append(Jsons2.get(i))
												.append(",");
									} else if (i == 0
											&& i == Jsons2.size() - 1) {
										couponJsons = couponJsons.append("[")
												.append(Jsons2.get(i))
												.append("]");
									} else {
										if (i == Jsons2.size() - 1 && !(i == 0)) {
											couponJsons = couponJsons.append(
													Jsons2.get(i)).append("]");
										} else if (!(i == 0)
												&& i < Jsons2.size() - 1) {
											couponJsons = couponJsons.append(
													Jsons2.get(i)).append(",");
										}
									}
								}

								if (couponJsons != null) {
									json_produceOrder = userFunctions
											.ProduceOrder(token, addressid,
													toJson.toString(), price,
													couponJsons.toString());
								} else {
									json_produceOrder = userFunctions
											.ProduceOrder(token, addressid,
													toJson.toString(), price,
													null);
								}

								// Success requires a non-null response with success 1. Any other
								// result dismisses the dialog and posts message 2, so the toast
								// shows on the main thread.
								if (json_produceOrder != null
										&& json_produceOrder.getInt("success") == 1) {
									JSONArray orders = json_produceOrder
											.getJSONObject("data")
											.getJSONArray("orders");

									String orderIDs = "";

									// comma-separated list of all order IDs
									for (int i = 0; i < orders.length(); i++) {

										// For example, orders 11, 12 and 13 give "11,12,13" with
										// no trailing comma.
										if (i == orders.length() - 1) {
											orderIDs += orders
													.getJSONObject(i)
													.getString("orderID");
										} else {
											orderIDs += orders
													.getJSONObject(i)
													.getString("orderID")
													+ ",";
										}

									}

									// If there are no real shops, the loop never runs and
									// totalprice stays 0.0.
									Intent intent = new Intent();
									intent.putExtra("orderIDS", orderIDs);
									intent.putExtra("totalprice", price);

									intent.setClass(
											MyOrderConfirmActivity.this,
											ChoosePaymentActivity.class);
									startActivity(intent);

									progressDialog.dismiss();

									finish();

								} else {
									progressDialog.dismiss();
									handler.sendEmptyMessage(2);
								}

							} catch (JSONException e) {
								e.printStackTrace();
								progressDialog.dismiss();
								handler.sendEmptyMessage(2);
							}
						}
					}).start();
				}
			}
		});
	}

	/**
	 * Shows the loading bar, then after 600 ms syncs addressid and the adapter from the static
	 * address. address is never reset in initData, so on the first resume it may still hold an
	 * earlier instance's value until initAddress replaces it.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		order_confirm_loading_pb.setVisibility(View.VISIBLE);
		order_confirm_loading_pb.setProgress(0);
		order_confirm_loading_pb.bringToFront();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				if (address != null) {
					addressid = address.getCaid();
					confirm_Adapter.address = address;
					confirm_Adapter.notifyDataSetChanged();
				} else {
					addressid = -1;
					confirm_Adapter.address = null;
					confirm_Adapter.notifyDataSetChanged();
				}

				// Hidden on both branches, whether or not an address exists.
				order_confirm_loading_pb.setVisibility(View.GONE);
			}
		}, 600);
	}
}
