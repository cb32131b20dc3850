/*
 * Shows one shop order, loaded from the server by the id passed in the intent. It sets the header,
 * action buttons and date rows from the order's numeric status, and fills in the address, goods
 * list, total and shipping. onCreate runs init to read extras, the stored user and the views, then
 * runs getOrderInfo, whose background task fills the shared order field; only on success are
 * initUIByType and then initUI run. Clicks dispatch on ordertype, which initUIByType sets, to
 * dialogs and server calls through OrderFuctions on AsyncTasks that report by toast and sometimes
 * open the order list. Back either finishes (flag 1) or opens the order list on the tab that
 * matches the status.
 */
package com.pridatra.arone_pockethouse.View.Shop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pridatra.arone_pockethouse.Const.ApplicationConst;
import com.pridatra.arone_pockethouse.Const.Const;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.View.DIY.DIYInfWebViewActivity;
import com.pridatra.arone_pockethouse.View.HX.HXLoginActivity;
import com.pridatra.arone_pockethouse.adapter.MyorderItemAdapter;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.entity.Order;
import com.pridatra.arone_pockethouse.entity.OrderAddress;
import com.pridatra.arone_pockethouse.entity.OrderGood;
import com.pridatra.arone_pockethouse.entity.User;
import com.pridatra.arone_pockethouse.utils.NavigationFunctions;
import com.pridatra.arone_pockethouse.utils.OrderFuctions;
import com.pridatra.arone_pockethouse.widgets.ItemListview;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are filled by init on the UI thread and by the fetch task; order and ordertype are read
 * by every click handler, so handlers behave as if nothing were loaded until the fetch succeeds.
 */
public class OrderDetailActivity extends Activity implements View.OnClickListener {

	public static final String TAG="OrderDetailActivity";

	//订单头部
	private RelativeLayout btn_back,order_logistics_layout,footlayout;
	private TextView order_status,order_status_time,shop_contace,orderbtn1,orderbtn2,orderbtn3,tv_hidefoot;
	/**
	 * Intent id used for the detail, extend and confirm requests; remind, delete and cancel use
	 * order.getOrderID() from the server data instead.
	 */
	private String orderid;


	private TextView tv_name,tv_address,tv_phone,tv_shopname,tv_totalprice,callphone,order_detail_express_price,order_detail_express_title;
	private ItemListview goodListview;
	private Double totalprice;
	private MyorderItemAdapter goodadapter;
	private LinearLayout shop_layout;
	/**
	 * ordertype copies order.getStatus() in initUIByType and stays 0 until the detail loads, so
	 * buttons 1-3 do nothing before then; flag comes from the intent, and 1 means back simply
	 * finishes.
	 */
	private int ordertype,flag;
	/**
	 * Set in initUI and null until the detail loads, which the btn2 review branch checks before
	 * iterating.
	 */
	private List<OrderGood> shGoodsList;
	/**
	 * Counts of goods with size 1 and size 2, used only to pick the shipping label in initUI.
	 */
	private int bigcount,smallcount;

	//订单详情
	private TextView tv_ordernumber,tv_createnumber,tv_paynumber,tv_sendnumber,tv_comfirmnumber;
	private LinearLayout layout_ordernumber,layout_createnumber,layout_paynumber,layout_sendnumber,layout_comfirmnumber;

	/**
	 * Read once in init from the local user database; empty string and 0 when no user is stored.
	 */
	private String usertoken;
	private int userid;
	private OrderFuctions orderFuctions;
	private Order order;
	private DBUserManager userManager;
	/**
	 * Index into Const.cancel_order_items picked in the cancel dialog; reset to 0 whenever a
	 * dialog opens, is dismissed with the negative button, or a cancel request finishes.
	 */
	private int cancelid;
	private String deadLine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_orderdetail);

		ApplicationConst.getInstance().addActivity(this);


		// init must run first because the fetch reads usertoken and orderid that it sets.
		init();
		getOrderInfo();

	}

	private void init(){

		// Placeholder so order is never null before the fetch finishes; the shop handlers check
		// getOshop() for null instead.
		order = new Order();

		Intent intent = getIntent();
		orderid = intent.getStringExtra("orderid");
		// Defaults to 0 when the extra is missing, which sends back navigation to the order list.
		flag = intent.getIntExtra("flag", 0);

		orderFuctions = new OrderFuctions();
		usertoken = GetUserToken();
		userid = GetUserId();

		btn_back = (RelativeLayout) findViewById(R.id.orderdetail_btn_back);
		order_status = (TextView) findViewById(R.id.orderdetail_order_status);
		order_status_time = (TextView) findViewById(R.id.orderdetail_order_status_time);
		order_logistics_layout = (RelativeLayout) findViewById(R.id.orderdetail_logistics_layout);
		shop_contace = (TextView) findViewById(R.id.orderdetail_shop_contact);
		orderbtn1 = (TextView) findViewById(R.id.orderdetail_btn1);
		orderbtn2 = (TextView) findViewById(R.id.orderdetail_btn2);
		orderbtn3 = (TextView) findViewById(R.id.orderdetail_btn3);
		footlayout= (RelativeLayout) findViewById(R.id.orderdetail_foot_layout);

		tv_name = (TextView) findViewById(R.id.orderdetail_man_text);
		tv_address = (TextView) findViewById(R.id.orderdetail_address_text);
		tv_phone = (TextView) findViewById(R.id.orderdetail_phone_text);
		tv_shopname = (TextView) findViewById(R.id.orderdetail_shop_name_text);
		goodListview = (ItemListview) findViewById(R.id.orderdetail_goods_listview);
		callphone = (TextView) findViewById(R.id.orderdetail_shop_phonecall);
		tv_totalprice = (TextView) findViewById(R.id.orderdetail_shop_totalprices);
		order_detail_express_price=(TextView) findViewById(R.id.order_detail_express_price);
		order_detail_express_title=(TextView) findViewById(R.id.order_detail_express_title);

		tv_ordernumber = (TextView) findViewById(R.id.orderdetail_number_order);
		tv_createnumber = (TextView) findViewById(R.id.orderdetail_number_create);
		tv_paynumber = (TextView) findViewById(R.id.orderdetail_number_pay);
		tv_sendnumber = (TextView) findViewById(R.id.orderdetail_number_send);
		tv_comfirmnumber = (TextView) findViewById(R.id.orderdetail_number_comfirm);
		tv_hidefoot=(TextView) findViewById(R.id.orderdetail_foot_hide_tv);

		layout_ordernumber=(LinearLayout) findViewById(R.id.orderdetail_number_order_layout);
		layout_createnumber=(LinearLayout) findViewById(R.id.orderdetail_number_create_layout);
		layout_paynumber=(LinearLayout) findViewById(R.id.orderdetail_number_pay_layout);
		layout_sendnumber=(LinearLayout) findViewById(R.id.orderdetail_number_send_layout);
		layout_comfirmnumber=(LinearLayout) findViewById(R.id.orderdetail_number_comfirm_layout);
		shop_layout=(LinearLayout) findViewById(R.id.shop_layout);

		// One listener for all clickable views; onClick tells them apart by view id.
		shop_layout.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		orderbtn1.setOnClickListener(this);
		orderbtn2.setOnClickListener(this);
		orderbtn3.setOnClickListener(this);
		callphone.setOnClickListener(this);
		shop_contace.setOnClickListener(this);
		order_logistics_layout.setOnClickListener(this);

	}

	//通过订单编号获取订单详情
	private void getOrderInfo(){
		// The network call runs in doInBackground; order is replaced there and read in
		// onPostExecute on the UI thread, after the assignment.
		new AsyncTask<Void, Void, Boolean>(){
			@Override
			protected Boolean doInBackground(Void... params) {
				JSONObject o = orderFuctions.GetOrderDetail(usertoken, orderid);
				Boolean b;
				if (o == null) {
					b=false;
				}else{

					Log.i(TAG, "orderid="+orderid);
					Log.i(TAG, "orderdetail="+o);

					try {
						// Only success == 1 counts; any other value gives false, and a missing key
						// throws JSONException, which is caught as failure.
						if (o.getInt("success") == 1) {
							JSONObject data = o.getJSONObject("data");
							String orderstring = data.getJSONObject("order").toString();
							Log.i(TAG, "orderstring="+orderstring);
							order = JSON.parseObject(orderstring, Order.class);
							b=true;
						}
						else {
							b=false;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						b=false;
					}
				}
				return b;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// On failure the views keep their layout defaults and ordertype stays 0.
				if(!result){
					Toast.makeText(OrderDetailActivity.this, R.string.getdata_fail, Toast.LENGTH_SHORT).show();
				}else{
					// initUIByType runs before initUI; both read the order just parsed.
					initUIByType();
					initUI();
				}
			}
		}.execute();
	}

	//得到字符串的截止时间
	private String GetDeadLineString(int time){
		// Treats time as seconds. Example: 90061 gives day 1, hour (90061 % 86400) / 3600 = 1,
		// minute (90061 % 3600) / 60 = 1, so the day branch returns "1天1小时"; 5400 gives 0 days and
		// returns "1小时30分钟".
		int day = time/60/60/24;
		int hour = (time%(24*3600))/3600;
		int minute = (time%3600)/60;
		String timestring;
		// Once a whole day remains, minutes are dropped from the text.
		if (day>0) {
			timestring=day+"天"+hour+"小时";
		}else{
			timestring=hour+"小时"+minute+"分钟";
		}
		return timestring;
	}

	/**
	 * Maps the status to header text, button labels and which date rows show; it only ever sets
	 * views VISIBLE, except where it hides them, so a second call after a status change adds to
	 * the earlier state instead of resetting it. A status not listed here (for example 9) leaves
	 * header and buttons at layout defaults, but the date texts are still filled.
	 */
	private void initUIByType() {

		ordertype = order.getStatus();
		// Formatted for every status, but shown only for 1 and 3.
		deadLine = GetDeadLineString(order.getDeadLine());
		// Awaiting payment: btn2 cancels and btn3 pays, per onClick.
		if (ordertype == 1) {
			order_status.setText(R.string.order_detail_waitpay_status);
			order_status_time.setText("剩 "+deadLine+"自动关闭");
			order_logistics_layout.setVisibility(View.GONE);
			orderbtn2.setText(R.string.order_detail_waitpay_btn1);
			orderbtn3.setText(R.string.order_detail_waitpay_btn2);
			orderbtn2.setVisibility(View.VISIBLE);
			orderbtn3.setVisibility(View.VISIBLE);
			layout_ordernumber.setVisibility(View.VISIBLE);
			layout_createnumber.setVisibility(View.VISIBLE);
		}else if (ordertype == 2) {
			order_status.setText(R.string.order_detail_waitsend_status);
			order_status_time.setVisibility(View.GONE);
			orderbtn2.setText(R.string.order_detail_waitsend_btn1);
			orderbtn2.setVisibility(View.VISIBLE);
			layout_ordernumber.setVisibility(View.VISIBLE);
			layout_createnumber.setVisibility(View.VISIBLE);
			layout_paynumber.setVisibility(View.VISIBLE);
		}else if (ordertype == 3) {
			order_status.setText(R.string.order_detail_waitreceive_status);
			order_status_time.setText("剩  "+deadLine+"自动确认");
			orderbtn1.setText(R.string.order_detail_waitreceive_btn1);
			orderbtn2.setText(R.string.order_detail_waitreceive_btn2);
			orderbtn3.setText(R.string.order_detail_waitreceive_btn3);
			orderbtn1.setVisibility(View.VISIBLE);
			orderbtn2.setVisibility(View.VISIBLE);
			orderbtn3.setVisibility(View.VISIBLE);
			layout_ordernumber.setVisibility(View.VISIBLE);
			layout_createnumber.setVisibility(View.VISIBLE);
			layout_paynumber.setVisibility(View.VISIBLE);
			layout_sendnumber.setVisibility(View.VISIBLE);
		}else if (ordertype == 4) {
			order_status.setText(R.string.order_detail_waitevaluate_status);
			order_status_time.setVisibility(View.GONE);
			orderbtn1.setText(R.string.order_detail_waitevaluate_btn1);
			orderbtn2.setText(R.string.order_detail_waitevaluate_btn2);
			orderbtn1.setVisibility(View.VISIBLE);
			orderbtn2.setVisibility(View.VISIBLE);
			layout_ordernumber.setVisibility(View.VISIBLE);
			layout_createnumber.setVisibility(View.VISIBLE);
			layout_paynumber.setVisibility(View.VISIBLE);
			layout_sendnumber.setVisibility(View.VISIBLE);
			layout_comfirmnumber.setVisibility(View.VISIBLE);
		}else if (ordertype == 8) {
			order_status.setText(R.string.order_detail_waitevaluate_status);
			order_status_time.setVisibility(View.GONE);
			orderbtn1.setText(R.string.order_detail_waitevaluate_btn1);
			orderbtn2.setText(R.string.order_detail_waitevaluate_btn2);
			orderbtn1.setVisibility(View.VISIBLE);
			orderbtn2.setVisibility(View.VISIBLE);
			layout_ordernumber.setVisibility(View.VISIBLE);
			layout_createnumber.setVisibility(View.VISIBLE);
			layout_paynumber.setVisibility(View.VISIBLE);
			layout_sendnumber.setVisibility(View.VISIBLE);
			layout_comfirmnumber.setVisibility(View.VISIBLE);
		}else if (ordertype == 5) {
			order_status.setText(R.string.order_detail_returngoodsing_status);
			order_status_time.setVisibility(View.GONE);
			footlayout.setVisibility(View.GONE);
			tv_hidefoot.setVisibility(View.GONE);
			layout_ordernumber.setVisibility(View.VISIBLE);
			layout_createnumber.setVisibility(View.VISIBLE);
			layout_paynumber.setVisibility(View.VISIBLE);
			layout_sendnumber.setVisibility(View.VISIBLE);
			layout_comfirmnumber.setVisibility(View.VISIBLE);
		}else if (ordertype == 6) {
			order_status.setText(R.string.order_detail_returngoods_ing_status);
			order_status_time.setVisibility(View.GONE);
			footlayout.setVisibility(View.GONE);
			tv_hidefoot.setVisibility(View.GONE);
			layout_ordernumber.setVisibility(View.VISIBLE);
			layout_createnumber.setVisibility(View.VISIBLE);
			layout_paynumber.setVisibility(View.VISIBLE);
			layout_sendnumber.setVisibility(View.VISIBLE);
			layout_comfirmnumber.setVisibility(View.VISIBLE);
		}else if (ordertype == 7) {
			order_status.setText(R.string.order_detail_returngoods_status);
			// Appends the order's return amount and a currency unit to a string resource.
			order_status_time.setText(getResources().getString(R.string.order_detail_returngoods_status_time)+order.getReturnAmount()+"元");
			orderbtn2.setText(R.string.order_detail_waitevaluate_btn1);
			orderbtn2.setVisibility(View.VISIBLE);
			layout_ordernumber.setVisibility(View.VISIBLE);
			layout_createnumber.setVisibility(View.VISIBLE);
			layout_paynumber.setVisibility(View.VISIBLE);
			layout_sendnumber.setVisibility(View.VISIBLE);
			layout_comfirmnumber.setVisibility(View.VISIBLE);
		}else if (ordertype == 10) {
			order_status.setText(R.string.order_detail_close_status);
			order_status_time.setText(order.getMessage());
			orderbtn3.setVisibility(View.GONE);
			orderbtn2.setText(R.string.order_detail_waitevaluate_btn1);
			orderbtn2.setVisibility(View.VISIBLE);
			layout_ordernumber.setVisibility(View.VISIBLE);
			layout_createnumber.setVisibility(View.VISIBLE);
		}
		// Dates are written for every status; rows that were never made visible stay hidden.
		tv_ordernumber.setText(order.getSerialNumber());
		tv_createnumber.setText(order.getOrderDate());
		tv_paynumber.setText(order.getPayDate());
		tv_sendnumber.setText(order.getSendDate());
		tv_comfirmnumber.setText(order.getConfirmDate());
	}

	/**
	 * Needs order.getOshop() and order.getAddress() non-null; it runs only after a successful
	 * fetch.
	 */
	private void initUI(){

		tv_shopname.setText(order.getOshop().getName());
		tv_name.setText(order.getShipName());
		tv_address.setText(order.getAddress().trim());
		// Appending "" passes a String, so the CharSequence overload of setText is used whatever
		// type the phone getter returns.
		tv_phone.setText(order.getShipPhone()+"");
		goodadapter = new MyorderItemAdapter(OrderDetailActivity.this, order.getOshop().getShGoods(), 1,order.getStatus(),order.getOrderID());
		goodListview.setAdapter(goodadapter);
		// The leading "" makes + a String concatenation, since getText returns a CharSequence.
		tv_totalprice.setText(""+getResources().getText(R.string.sign_money)+order.getAmount());
		order_detail_express_price.setText(getResources().getText(R.string.sign_money)+order.getExpressCharge());

		shGoodsList = order.getOshop().getShGoods();

		bigcount = 0;
		smallcount = 0;

		// Goods of any size other than 1 or 2 count toward neither total.
		for (int i=0; i<shGoodsList.size(); i++) {
			if (shGoodsList.get(i).getSize() == 1) {
				bigcount++;
			}else if (shGoodsList.get(i).getSize() == 2) {
				smallcount++;
			}
		}

		// Example: sizes [1, 2, 2] give bigcount 1 and smallcount 2, so the combined label is
		// shown; an empty list leaves the title at its layout text.
		if (bigcount==0 && smallcount!=0) {
			order_detail_express_title.setText("运费(小件)");
		}else if (bigcount!=0 && smallcount==0) {
			order_detail_express_title.setText("运费(大件)");
		}else if (bigcount!=0 && smallcount!=0) {
			order_detail_express_title.setText("运费(大件+小件)");
		}

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.orderdetail_btn_back:
			// flag 1 returns to whatever started this screen; otherwise the order list is opened
			// on the status tab and this screen finishes.
			if(flag==1){
				finish();
			}else{
				Intent intent = new Intent();
				intent.setClass(OrderDetailActivity.this, MyShopOrderActivity.class);
				// Each status maps to the tab of the same number; 8, any unlisted value, and 0
				// before loading all give tab 0.
				if (ordertype == 1) {
					intent.putExtra("ordertypeid", 1);
				}else if (ordertype == 2) {
					intent.putExtra("ordertypeid", 2);
				}else if (ordertype == 3) {
					intent.putExtra("ordertypeid", 3);
				}else if (ordertype == 4) {
					intent.putExtra("ordertypeid", 4);
				}else if (ordertype == 5) {
					intent.putExtra("ordertypeid", 5);
				}else if (ordertype == 6) {
					intent.putExtra("ordertypeid", 6);
				}else if (ordertype == 7) {
					intent.putExtra("ordertypeid", 7);
				}else if (ordertype == 10) {
					intent.putExtra("ordertypeid", 10);
				}else{
					intent.putExtra("ordertypeid", 0);
				}
				startActivity(intent);
				finish();
			}
			break;
		case R.id.shop_layout://店铺详情
			if (order.getOshop() == null) {
				break;
			}
			order.getOshop().getId();
			// Asks the server whether the shop is collected, then starts DIYInfWebViewActivity
			// from doInBackground with the shop id, flag "2" and the collect value; when the
			// response is null or lacks the key, nothing opens, and the returned true is not used.
			new AsyncTask<Void,Void,Boolean>(){

				@Override
				protected Boolean doInBackground(Void... params) {
					int id=order.getOshop().getId();

					NavigationFunctions navigationFunction=new NavigationFunctions();
					JSONObject obj=navigationFunction.Navigation_isCollectionMall(usertoken, id);

					if (obj!=null) {
						try {
							String collect=obj.getJSONObject("data").getString("collect");

							Intent intent=new Intent(getApplicationContext(),DIYInfWebViewActivity.class);
							intent.putExtra("id", id);
							intent.putExtra("flag", "2");
							intent.putExtra("iscol", collect);
							startActivity(intent);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					return true;
				}

			}.execute();
			break;
		case R.id.orderdetail_logistics_layout://物流信息
			// Opens the logistics screen with no extras.
			startActivity(new Intent(OrderDetailActivity.this, MyLogisticActivity.class));
			break;
		case R.id.orderdetail_shop_contact://联系客服
			Intent intent = new Intent(OrderDetailActivity.this,HXLoginActivity.class);
			// Sends the user id as a string; it is "0" when no user is stored.
			intent.putExtra("uid", userid+"");
			startActivity(intent);
			break;
		case R.id.orderdetail_shop_phonecall://拨打商家电话
			if (order.getOshop() == null) {
				break;
			}
			// ACTION_DIAL only opens the dialer with the number filled in; the user still places
			// the call.
			Intent i = new Intent("android.intent.action.DIAL");
			Uri data = Uri.parse("tel:" + order.getOshop().getSpPhone());
			i.setData(data);
			startActivity(i);
			break;
		// Button roles depend on status. btn1 deletes for 4, 7 and 8 and extends receipt for 3.
		case R.id.orderdetail_btn1:
			if (ordertype == 4 || ordertype==7 || ordertype == 8) {
				DeleteOrderDialog();
			}else if (ordertype == 3) {//待确认收货-延长收货
				ExtendReceiveGoodsDialog(orderid);
			}
			break;
		// btn2 cancels for 1, reminds shipping for 2, deletes for 7 and 10, and opens a review for 4 and 8.
		case R.id.orderdetail_btn2:
			if (ordertype == 1) {//代付款-取消订单
				CancelOrderDialog();
			}else if(ordertype == 2){
				RemindSendGoods();
			}else if (ordertype == 10 || ordertype == 7) {
				DeleteOrderDialog();//订单关闭-删除订单
			}else if ((ordertype == 4 || ordertype == 8) && shGoodsList != null) {//去评价
				// Opens the review of the first goods still to be reviewed, as its row's button does.
				for (OrderGood good : shGoodsList) {
					if (good.getStatus() == 3) {
						Intent i3 = new Intent(OrderDetailActivity.this, MyAssessActivity.class);
						i3.putExtra("uitype", 1);
						i3.putExtra("ordergood", (Serializable) good);
						i3.putExtra("orderid", orderid);
						i3.putExtra("ordertype", ordertype);
						startActivity(i3);
						break;
					}
				}
			}
			break;
		case R.id.orderdetail_btn3:
			// Opens MyAssessActivity with no extras.
			if (ordertype == 4) {//去评价
				Intent i1 = new Intent();
				i1.setClass(OrderDetailActivity.this, MyAssessActivity.class);
				startActivity(i1);
			}else if (ordertype == 1) {//代付款-支付
				Intent i2 = new Intent();
				i2.setClass(OrderDetailActivity.this, ChoosePaymentActivity.class);
				// Passes the order id and amount, plus an OrderAddress built from the order's
				// shipping fields.
				i2.putExtra("orderIDS", order.getOrderID());
				i2.putExtra("totalprice", order.getAmount());
				OrderAddress add=new OrderAddress();
				add.setCaddress(order.getAddress());
				add.setShipName(order.getShipName());
				add.setShipPhone(order.getShipPhone());
				i2.putExtra("orderaddress", add);
				startActivity(i2);
			}else if(ordertype == 3){
				SureReceiveGoodsDialog(orderid);
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Mirrors the back button in onClick; super is not called, so the activity finishes itself
		// in both branches.
		if(flag==1){
			finish();
		}else{
			Intent intent = new Intent();
			intent.setClass(OrderDetailActivity.this, MyShopOrderActivity.class);
			if (ordertype == 1) {
				intent.putExtra("ordertypeid", 1);
			}else if (ordertype == 2) {
				intent.putExtra("ordertypeid", 2);
			}else if (ordertype == 3) {
				intent.putExtra("ordertypeid", 3);
			}else if (ordertype == 4) {
				intent.putExtra("ordertypeid", 4);
			}else if (ordertype == 5) {
				intent.putExtra("ordertypeid", 5);
			}else if (ordertype == 6) {
				intent.putExtra("ordertypeid", 6);
			}else if (ordertype == 7) {
				intent.putExtra("ordertypeid", 7);
			}else if (ordertype == 10) {
				intent.putExtra("ordertypeid", 10);
			}else{
				intent.putExtra("ordertypeid", 0);
			}
			startActivity(intent);
			finish();
		}
	}

	//延长收货
	private void ExtendReceiveGoodsDialog(final String orderID){
		// Only the positive button sends the request; both buttons dismiss the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("确认延长收货时间？\n每笔订单只能延长一次哦");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				ExtendReceiveGoods(orderID);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Like the other request tasks here, a null response, a success value other than 1, or a
	 * JSONException all count as failure and show the failure toast.
	 */
	private void ExtendReceiveGoods(final String orderID){
		new AsyncTask<Void, Void, Boolean>(){
			@Override
			protected Boolean doInBackground(Void... params) {
				JSONObject o = orderFuctions.ExtendReceive(usertoken, orderID);
				Log.i(TAG, "orderID="+orderID);
				Log.i(TAG, "o="+o);
				Boolean b;
				if (o == null) {
					b = false;
				}else{
					try {
						if (o.getInt("success") == 1) {
							b = true;
						}else{
							b = false;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						b = false;
					}
				}
				return b;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result) {
					Toast.makeText(OrderDetailActivity.this, R.string.order_detail_extendreceive_success, Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(OrderDetailActivity.this, R.string.order_detail_extendreceive_fail, Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

	//确认收货
	private void SureReceiveGoodsDialog(final String orderID){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("是否确认收货？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				SureReceiveGoods(orderID);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * On success opens the order list on tab 4 and finishes, so this screen is not refreshed in
	 * place.
	 */
	private void SureReceiveGoods(final String orderID){
		new AsyncTask<Void, Void, Boolean>(){
			@Override
			protected Boolean doInBackground(Void... params) {
				JSONObject o = orderFuctions.SureReceive(usertoken, orderID);
				Log.i(TAG, "orderID="+orderID);
				Log.i(TAG, "o="+o);
				Boolean b;
				if (o == null) {
					b = false;
				}else{
					try {
						if (o.getInt("success") == 1) {
							b = true;
						}else{
							b = false;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						b = false;
					}
				}
				return b;
			}
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result) {
					Toast.makeText(OrderDetailActivity.this, R.string.order_detail_surereceive_success, Toast.LENGTH_SHORT).show();
					Intent i=new Intent();
					i.putExtra("ordertypeid", 4);
					i.setClass(OrderDetailActivity.this, MyShopOrderActivity.class);
					startActivity(i);
					finish();
				}else{
					Toast.makeText(OrderDetailActivity.this, R.string.order_detail_surereceive_fail, Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

	//提醒发货
	private void RemindSendGoods(){
		new AsyncTask<Void, Void, Boolean>(){
			@Override
			protected Boolean doInBackground(Void... params) {
				// Uses the server's order id rather than the intent's orderid.
				JSONObject o = orderFuctions.RemindSend(usertoken, order.getOrderID());
				Log.i(TAG, "orderID="+order.getOrderID());
				Log.i(TAG, "o="+o);
				Boolean b;
				if (o == null) {
					b = false;
				}else{
					try {
						if (o.getInt("success") == 1) {
							b = true;
						}else{
							b = false;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						b = false;
					}
				}
				return b;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result) {
					Toast.makeText(OrderDetailActivity.this, R.string.order_detail_remind_success, Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(OrderDetailActivity.this, R.string.order_detail_remind_fail, Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

	//删除订单
	private void DeleteOrderDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.tip);
		builder.setMessage(R.string.order_detail_delete_dialog_title);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Deletes by the server's order id; on success the order list opens with no
				// ordertypeid extra and this screen finishes.
				deleteOrder(order.getOrderID());
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	//取消订单
	private void CancelOrderDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.order_detail_cancel_dialog_title);
		// Reset before showing so the stored index matches the item checked by default (0).
		cancelid = 0;
		builder.setSingleChoiceItems(Const.cancel_order_items, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.i(TAG, "items[which]="+Const.cancel_order_items[which]);
				// Only records the index; the request is sent from the positive button, which
				// reads cancelid.
				cancelid = which;
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				cancelOrder(order.getOrderID());
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Resets the choice; AlertDialog dismisses itself after a button click.
				cancelid = 0;
			}
		});
		builder.create().show();
	}


	private void deleteOrder(final String orderID){
		new AsyncTask<Void, Void, Boolean>(){
			@Override
			protected Boolean doInBackground(Void... params) {

				JSONObject o = orderFuctions.DeleteOrder(usertoken, orderID);
				Log.i(TAG, "orderID="+orderID);
				Log.i(TAG, "o="+o);

				Boolean b;
				if (o == null) {
					b = false;
				}else{
					try {
						if (o.getInt("success") == 1) {
							b = true;
						}else{
							b = false;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						b = false;
					}
				}
				return b;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result) {
					Toast.makeText(OrderDetailActivity.this, R.string.order_detail_delete_success, Toast.LENGTH_SHORT).show();
					Intent i = new Intent();
					i.setClass(OrderDetailActivity.this, MyShopOrderActivity.class);
					startActivity(i);
					finish();
				}else{
					Toast.makeText(OrderDetailActivity.this, R.string.order_detail_delete_fail, Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

	//通过订单ID取消订单
	private void cancelOrder(final String orderID){
		new AsyncTask<Void, Void, Boolean>(){

			@Override
			protected Boolean doInBackground(Void... params) {
				// Sends the text of the chosen reason, read from cancelid on the background thread
				// after the dialog has closed.
				JSONObject o = orderFuctions.CancelOrder(usertoken, orderID, Const.cancel_order_items[cancelid]);
				Log.i(TAG, "orderID="+orderID);
				Log.i(TAG, "message="+Const.cancel_order_items[cancelid]);
				Log.i(TAG, "o="+o);
				Boolean b;
				if (o == null) {
					b = false;
				}else{
					try {
						if (o.getInt("success") == 1) {
							b = true;
						}else{
							b = false;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						b = false;
					}
				}
				return b;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// Reset so the next cancel dialog starts from the first reason.
				cancelid = 0;
				if (result) {
					Toast.makeText(OrderDetailActivity.this, R.string.order_detail_cancel_success, Toast.LENGTH_SHORT).show();
					// Updates the local status to 10 and redraws without refetching; initUIByType
					// sets ordertype to 10, so btn2 now deletes and btn3 is hidden.
					order.setStatus(10);
					initUIByType();
				}else{
					Toast.makeText(OrderDetailActivity.this, R.string.order_detail_cancel_fail, Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

	/**
	 * Each getter creates its own DBUserManager and reads the stored user, falling back to "" or 0
	 * when none exists.
	 */
	private String GetUserToken(){
		userManager = new DBUserManager(this);
		User user = userManager.getUser();

		return user!=null?user.getUserToken():"";
	}
	private int GetUserId(){
		userManager = new DBUserManager(this);
		User user = userManager.getUser();

		return user!=null?user.getUserId():0;
	}

}
