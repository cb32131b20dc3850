/*
 * Binds a list of orders to list rows, one shop per order with a nested list of its goods, and
 * turns each order's status code into a status text and up to three action buttons. Button taps
 * open confirmation dialogs. Confirmed actions call OrderFuctions requests on an AsyncTask, using
 * the user token read once in the constructor, and show a toast based on the reply's "success"
 * field. A successful cancel or delete removes the order from the caller's list by id and
 * refreshes the rows, while a confirmed receipt opens MyShopOrderActivity at status 4. The fields
 * ordertype and cancelid are shared by every row rather than kept per order.
 */
package com.pridatra.arone_pockethouse.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridatra.arone_pockethouse.Const.Const;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.View.DIY.DIYInfWebViewActivity;
import com.pridatra.arone_pockethouse.View.Shop.ChoosePaymentActivity;
import com.pridatra.arone_pockethouse.View.Shop.MyAssessActivity;
import com.pridatra.arone_pockethouse.View.Shop.MyShopOrderActivity;
import com.pridatra.arone_pockethouse.View.Shop.OrderDetailActivity;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.entity.Order;
import com.pridatra.arone_pockethouse.entity.User;
import com.pridatra.arone_pockethouse.utils.NavigationFunctions;
import com.pridatra.arone_pockethouse.utils.OrderFuctions;
import com.pridatra.arone_pockethouse.widgets.ItemListview;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The caller's list, held by reference; removeOrderById removes entries from it in place, so
	 * the caller sees the removal too.
	 */
	private List<Order> lists;
	private LayoutInflater inflater;;
	/**
	 * Overwritten at the start of each getView for the row being bound; the click listeners read
	 * the status from the list again instead of using this field.
	 */
	private int ordertype;
	/**
	 * Passed unchanged as the "flag" extra to OrderDetailActivity when a goods row is tapped.
	 */
	private int flag;
	/**
	 * Index into Const.cancel_order_items chosen in the cancel dialog. It is set to 0 when that
	 * dialog opens, on its negative button and after every cancel or delete request finishes, so
	 * cancelOrder sends whichever index was last chosen.
	 */
	private int cancelid;// 取消订单
	private OrderFuctions orderFuctions;// 订单类
	private DBUserManager userManager;
	/**
	 * Assigned only in the constructor, so every request made by this adapter uses the token
	 * stored at construction time.
	 */
	private String usertoken;
	/**
	 * Reassigned on every getView call, so it refers only to the goods adapter of the most
	 * recently bound row.
	 */
	private MyorderItemAdapter itemAdapter;
	private float totalprice;
	public static final String TAG="MyOrderAdapter";

	public MyOrderAdapter(Context context, List<Order> lists, int flag) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.lists = lists;
		this.flag = flag;
		orderFuctions = new OrderFuctions();
		userManager = new DBUserManager(context);
		// GetUserToken creates its own DBUserManager and replaces the one made on the line above.
		usertoken = GetUserToken();
	}

	public int getCount() {
		return lists.size();
	}

	public Object getItem(int position) {
		return lists.get(position);
	}

	/**
	 * The id is just the row position, so ids shift when an order is removed from the list.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final OrderHolder holder;
		// Rows are inflated and their child views looked up only when no recycled view is offered;
		// a recycled row reuses the holder stored with setTag.
		if (convertView == null) {
			holder = new OrderHolder();
			convertView = inflater.inflate(R.layout.myorder_item, null);
			holder.orderinfo = (TextView) convertView
					.findViewById(R.id.myorder_item_orderinfo);
			holder.orderbtn1 = (TextView) convertView
					.findViewById(R.id.myorder_item_btn1);
			holder.orderbtn2 = (TextView) convertView
					.findViewById(R.id.myorder_item_btn2);
			holder.orderbtn3 = (TextView) convertView
					.findViewById(R.id.myorder_item_btn3);
			holder.shopname = (TextView) convertView
					.findViewById(R.id.myorder_item_shop_name);
			holder.shopcount = (TextView) convertView
					.findViewById(R.id.myorder_item_shop_count);
			holder.goodname = (TextView) convertView
					.findViewById(R.id.myorder_item_good_name);
			holder.goodcount = (TextView) convertView
					.findViewById(R.id.myorder_item_good_count);
			holder.listview = (ItemListview) convertView
					.findViewById(R.id.myorder_item_good_listview);
			holder.shoptotalprice = (TextView) convertView
					.findViewById(R.id.myorder_item_shop_totalprice);
			holder.shoplayout = (LinearLayout) convertView
					.findViewById(R.id.myorder_item_shop_layout);
			holder.btn_layout = (RelativeLayout) convertView
					.findViewById(R.id.myorder_item_btn_layout);
			
			holder.order_express_charge = (TextView) convertView
					.findViewById(R.id.order_express_charge);
			
			convertView.setTag(holder);
		} else {
			holder = (OrderHolder) convertView.getTag();
		}

		// Because rows are recycled, every status branch sets the visibility of each button it
		// uses, or hides the whole button bar. Status 1 shows buttons 2 and 3 (cancel, pay), 2
		// shows button 1 (remind), 3 shows all three, and 4, 7, 8 and 10 show button 1 (delete).
		ordertype = lists.get(position).getStatus();
		if (ordertype == 1) {// 待付款

			holder.btn_layout.setVisibility(View.VISIBLE);

			holder.orderinfo.setText(R.string.myorder_waitpay_info);
			holder.orderbtn2.setText(R.string.myorder_waitpay_btn2);
			holder.orderbtn3.setText(R.string.myorder_waitpay_btn3);
			holder.orderbtn2.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.myorder_btn_background_gray));
			holder.orderbtn3.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.myorder_btn_background_orange));
			holder.orderbtn1.setVisibility(View.GONE);
			holder.orderbtn2.setVisibility(View.VISIBLE);
			holder.orderbtn3.setVisibility(View.VISIBLE);
		} else if (ordertype == 2) {// 待发货

			holder.btn_layout.setVisibility(View.VISIBLE);

			holder.orderinfo.setText(R.string.myorder_waitsend_info);
			holder.orderbtn1.setText(R.string.myorder_waitsend_btn1);
			holder.orderbtn1.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.myorder_btn_background_gray));
			holder.orderbtn1.setVisibility(View.VISIBLE);
			holder.orderbtn2.setVisibility(View.GONE);
			holder.orderbtn3.setVisibility(View.GONE);
		} else if (ordertype == 3) {// 待收货

			holder.btn_layout.setVisibility(View.VISIBLE);

			holder.orderinfo.setText(R.string.myorder_waitreceive_info);
			holder.orderbtn1.setText(R.string.myorder_waitreceive_btn1);
			// The orderbtn2 listener acts only at status 1, so tapping this button at status 3
			// triggers no request.
			holder.orderbtn2.setText(R.string.myorder_waitreceive_btn2);
			holder.orderbtn3.setText(R.string.myorder_waitreceive_btn3);
			holder.orderbtn1.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.myorder_btn_background_gray));
			holder.orderbtn2.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.myorder_btn_background_gray));
			holder.orderbtn3.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.myorder_btn_background_orange));
			holder.orderbtn1.setVisibility(View.VISIBLE);
			holder.orderbtn2.setVisibility(View.VISIBLE);
			holder.orderbtn3.setVisibility(View.VISIBLE);
		} else if (ordertype == 4) {// 待评价

			holder.btn_layout.setVisibility(View.VISIBLE);

			holder.orderinfo.setText(R.string.myorder_waitevaluate_info);
			holder.orderbtn1.setText(R.string.myorder_waitevaluate_btn1);
			holder.orderbtn1.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.myorder_btn_background_gray));
			holder.orderbtn1.setVisibility(View.VISIBLE);
			holder.orderbtn2.setVisibility(View.GONE);
			holder.orderbtn3.setVisibility(View.GONE);
		} else if (ordertype == 5) {// 待退货申请

			// Statuses 5 and 6 show only the status text; their buttons keep whatever text they
			// had, but the bar holding them is hidden.
			holder.orderinfo.setText(R.string.myorder_waitreturngoods_apply_info);
			holder.btn_layout.setVisibility(View.GONE);

		} else if (ordertype == 6) {// 退货中

			holder.orderinfo.setText(R.string.myorder_waitreturngoodsing_info);
			holder.btn_layout.setVisibility(View.GONE);

		} else if (ordertype == 7) {// 退货成功

			holder.btn_layout.setVisibility(View.VISIBLE);

			holder.orderinfo
					.setText(R.string.myorder_waitreturngoodssuccess_info);
			// Uses the same label as status 4. For statuses 4, 7, 8 and 10 this button deletes the
			// order (see the orderbtn1 listener).
			holder.orderbtn1.setText(R.string.myorder_waitevaluate_btn1);
			holder.orderbtn1.setVisibility(View.VISIBLE);
			holder.orderbtn2.setVisibility(View.GONE);
			holder.orderbtn3.setVisibility(View.GONE);

		} else if (ordertype == 8) {

			holder.btn_layout.setVisibility(View.VISIBLE);

			holder.orderinfo.setText(R.string.myorder_waitevaluate_info);
			holder.orderbtn1.setText(R.string.myorder_waitevaluate_btn1);
			holder.orderbtn1.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.myorder_btn_background_gray));
			holder.orderbtn1.setVisibility(View.VISIBLE);
			holder.orderbtn2.setVisibility(View.GONE);
			holder.orderbtn3.setVisibility(View.GONE);
		}
		else if(ordertype == 10){//已关闭的订单 
			
			holder.btn_layout.setVisibility(View.VISIBLE);

			holder.orderinfo.setText(R.string.order_detail_close_status);
			holder.orderbtn1.setText(R.string.myorder_waitevaluate_btn1);
			holder.orderbtn1.setVisibility(View.VISIBLE);
			holder.orderbtn2.setVisibility(View.GONE);
			holder.orderbtn3.setVisibility(View.GONE);
		}
		
		Log.i(TAG, "name="+lists.get(position).getOshop().getName());
		Log.i(TAG, "size="+lists.get(position).getOshop().getShGoods().size());
		
		holder.shopname.setText(lists.get(position).getOshop().getName());
		// Shows the number of goods in the order's shop, so a shop with 3 goods shows "3".
		holder.shopcount.setText(new StringBuilder(String.valueOf(lists
				.get(position).getOshop().getShGoods().size())).toString());

		// A fresh goods adapter is built for each bind with the goods list, the constant 0, the
		// order status and the order id.
		itemAdapter = new MyorderItemAdapter(context, lists.get(position)
				.getOshop().getShGoods(), 0, lists.get(position).getStatus(),
				lists.get(position).getOrderID());
		holder.listview.setAdapter(itemAdapter);

		// Text is the currency sign resource, a space, then getAmount(); the express charge below
		// uses the same format.
		holder.shoptotalprice.setText(context.getResources().getText(
				R.string.sign_money)
				+ " " + lists.get(position).getAmount());
		
		holder.order_express_charge.setText(context.getResources().getText(R.string.sign_money)+" "+lists.get(position).getExpressCharge());
		
		// Captured as final so the goods-row listener can open the detail view for this order.
		final String orderid = lists.get(position).getOrderID();

		// 查看订单详情
		holder.listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Tapping any goods row opens the whole order's detail; the inner position
						// parameter hides the outer one and is not used.
						Intent i = new Intent();
						i.setClass(context, OrderDetailActivity.class);
						i.putExtra("flag", flag);
						i.putExtra("orderid", orderid);
						context.startActivity(i);
					}
				});

		// 删除订单、提醒发货、延时收货
		holder.orderbtn1.setOnClickListener(new View.OnClickListener() {

			// The status is read again at click time. Status 10, 4, 7 or 8 deletes after a
			// confirmation, 2 sends a shipping reminder, 3 asks to extend receipt, and any other
			// status does nothing.
			@Override
			public void onClick(View v) {
				
				//已关闭的订单,作为删除订单
				if(lists.get(position).getStatus()==10){
					// The status 10 branch and the status 4/7/8 branch build the same dialog, and
					// the order is deleted only from its positive button.
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle(R.string.tip);
					builder.setMessage(R.string.order_detail_delete_dialog_title);
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The order id is read from the list again at confirm time, not when
							// the dialog was shown.
							deleteOrder(lists.get(position).getOrderID(),position);
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}else if (lists.get(position).getStatus() == 4 || lists.get(position).getStatus() == 7 || lists.get(position).getStatus() == 8) {//删除订单
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle(R.string.tip);
					builder.setMessage(R.string.order_detail_delete_dialog_title);
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							deleteOrder(lists.get(position).getOrderID(),position);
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
				else if(lists.get(position).getStatus()==2){//提醒发货
					// Reminders are sent right away, with no confirmation dialog.
					RemindSendGoods(lists.get(position).getOrderID());
				}
				else if(lists.get(position).getStatus()==3){//延时收货
					ExtendReceiveGoodsDialog(lists.get(position).getOrderID());
				}

			}
		});

		// 取消订单
		holder.orderbtn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 1未付款
				if (lists.get(position).getStatus() == 1) {
					// Only status 1 opens the cancel dialog; taps at any other status do nothing.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					builder.setTitle(R.string.order_detail_cancel_dialog_title);
					// Resetting to 0 matches the item checked by default below, so confirming
					// without touching the list cancels with the first reason.
					cancelid = 0;
					builder.setSingleChoiceItems(Const.cancel_order_items, 0,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Log.i(TAG, "items[which]="
											+ Const.cancel_order_items[which]);
									// Stores only the index; the reason text itself is looked up
									// when the request runs.
									cancelid = which;
								}
							});
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// cancelOrder reads cancelid later, on its background thread,
									// so it uses whatever index this dialog left there.
									cancelOrder(lists.get(position)
											.getOrderID(), position);
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									cancelid = 0;
								}
							});
					builder.create().show();
				}
			}
		});

		// 评价、付款、确认收货
		holder.orderbtn3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 待评价,跳转到评价页面
				if (lists.get(position).getStatus() == 4) {
					// Opens the review screen with no extras, so nothing identifies which order is
					// being reviewed.
					Intent i = new Intent();
					i.setClass(context, MyAssessActivity.class);
					context.startActivity(i);
				}
				// 1待付款
				if (lists.get(position).getStatus() == 1) {
					// This check is a separate if rather than an else-if, but status values
					// exclude each other, so at most one of the three actions runs.
					Intent i = new Intent();
					i.setClass(context, ChoosePaymentActivity.class);

					// The "orderIDS" extra carries this single order's id, and "totalprice"
					// carries getAmount().
					i.putExtra("orderIDS", lists.get(position).getOrderID());
					i.putExtra("totalprice", lists.get(position).getAmount());// 订单的总金额
					Log.i(TAG, "totalprice=" + totalprice);
					context.startActivity(i);
				} 
				//确认收货
				else if(lists.get(position).getStatus() == 3){
					SureReceiveGoodsDialog(lists.get(position).getOrderID());
				}

			}
		});

		// 查看商店
		holder.shoplayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// On a background thread, the shop id is parsed from the shop URL and the server
				// is asked whether the user has collected that shop. If it answers,
				// DIYInfWebViewActivity opens with the id, flag "2" and the collect value. The
				// returned Boolean is not used, since no onPostExecute is defined.
				new AsyncTask<Void, Void, Boolean>() {

					@Override
					protected Boolean doInBackground(Void... arg0) {

						String url = lists.get(position).getOshop().getShopUrl();

						// The id is the text after the last '=', so a URL ending in "?id=42" gives
						// 42.
						int id = Integer.parseInt(url.substring(url
								.lastIndexOf("=") + 1, url.length()));
						// A new DBUserManager is read here instead of using usertoken, so the shop
						// check uses the token stored at tap time.
						DBUserManager dbuser = new DBUserManager(context);
						String token = dbuser.getUserToken();
						NavigationFunctions navigationFunction = new NavigationFunctions();

						// 判断店铺是否已收藏
						JSONObject obj = navigationFunction
								.Navigation_isCollectionMall(token, id);
						// A null reply, or a JSONException from a missing "data" or "collect" key,
						// means no screen opens.
						if (obj != null) {
							try {
								String str = obj.getJSONObject("data")
										.getString("collect");
								Intent intent = new Intent(context,
										DIYInfWebViewActivity.class);

								intent.putExtra("id", id);
								intent.putExtra("flag", "2");//2：店铺
								intent.putExtra("iscol", str);

								context.startActivity(intent);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						return true;
					}

				}.execute();

			}
		});

		return convertView;
	}

	/**
	 * Confirms with the user, then extends receipt for this order through ExtendReceiveGoods.
	 */
	private void ExtendReceiveGoodsDialog(final String orderID) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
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
	 * Like the other request methods here, doInBackground returns true only when the reply is
	 * non-null and its "success" field equals 1. onPostExecute then shows the matching toast on
	 * the UI thread.
	 */
	private void ExtendReceiveGoods(final String orderID) {
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				// Stays 0 when "success" is missing or not an int, so the call is treated as
				// failed.
				int success = 0;
				JSONObject o = orderFuctions.ExtendReceive(usertoken, orderID);
				Log.i(TAG, "orderID=" + orderID);
				Log.i(TAG, "o=" + o);

				if (o == null) {
					return false;
				}

				try {
					success = o.getInt("success");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (success == 1) {
					return true;
				} else {
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);

				if (result) {
					Toast.makeText(context, R.string.order_detail_extendreceive_success, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, R.string.order_detail_extendreceive_fail, Toast.LENGTH_SHORT).show();
				}
			}

		}.execute();
	}

	/**
	 * Confirms receipt with the user, then sends it through SureReceiveGoods.
	 */
	private void SureReceiveGoodsDialog(final String orderID) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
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
	 * On success, the list is not changed here; instead the order screen is opened at status 4.
	 */
	private void SureReceiveGoods(final String orderID) {
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				int success = 0;
				JSONObject o = orderFuctions.SureReceive(usertoken, orderID);
				Log.i(TAG, "orderID=" + orderID);
				Log.i(TAG, "o=" + o);

				if (o == null) {
					return false;
				}

				try {
					success = o.getInt("success");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (success == 1) {
					return true;
				} else {
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);

				if (result) {
					Toast.makeText(context, R.string.order_detail_surereceive_success, Toast.LENGTH_SHORT).show();
					
					//跳转到待评价页面
					Intent i = new Intent();
					// The "ordertypeid" extra 4 selects the awaiting-review tab of
					// MyShopOrderActivity.
					i.putExtra("ordertypeid", 4);
					i.setClass(context, MyShopOrderActivity.class);
					context.startActivity(i);
				} else {
					Toast.makeText(context, R.string.order_detail_surereceive_fail, Toast.LENGTH_SHORT).show();
				}
			}

		}.execute();
	}

	/**
	 * 提醒发货
	 */
	private void RemindSendGoods(final String orderID) {
		// A null reply or any "success" value other than 1 shows the failure toast.
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {

				int success = 0;
				JSONObject o = orderFuctions.RemindSend(usertoken, orderID);
				Log.i(TAG, "orderID=" + orderID);
				Log.i(TAG, "o=" + o);

				if (o == null) {
					return false;
				}

				try {
					success = o.getInt("success");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (success == 1) {
					return true;
				} else {
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);

				if (result) {
					Toast.makeText(context, R.string.order_detail_remind_success, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, R.string.order_detail_remind_fail, Toast.LENGTH_SHORT).show();
				}
			}

		}.execute();

	}

	// 取消订单
	private void cancelOrder(final String orderID, final int position) {
		// Sends the cancel request with the reason text at index cancelid. On success, the order
		// is removed by id rather than by index, so the right row goes even if the list shifted
		// while the request ran.
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				int success = 0;
				JSONObject o = orderFuctions.CancelOrder(usertoken, orderID,
						Const.cancel_order_items[cancelid]);
				Log.i(TAG, "orderID=" + orderID);
				Log.i(TAG, "message=" + Const.cancel_order_items[cancelid]);
				Log.i(TAG, "o=" + o);

				if (o == null) {
					return false;
				}

				try {
					success = o.getInt("success");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (success == 1) {
					return true;
				} else {
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// Reset whether or not the request succeeded, so the next cancel dialog starts
				// from the default reason.
				cancelid = 0;
				if (result) {
					Toast.makeText(context, R.string.order_detail_cancel_success, Toast.LENGTH_SHORT).show();
					// Removes the row holding this order's id. This changes the
					// list passed in by the caller, not a copy.
					removeOrderById(orderID);
					notifyDataSetChanged();
				} else {
					Toast.makeText(context, R.string.order_detail_cancel_fail, Toast.LENGTH_SHORT).show();
				}
			}

		}.execute();
	}

	// 删除订单
	private void deleteOrder(final String orderID, final int position) {
		// Same flow as cancelOrder but sends no reason; on success the order is removed by id and
		// the rows are refreshed.
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				int success = 0;
				JSONObject o = orderFuctions.DeleteOrder(usertoken, orderID);
				Log.i(TAG, "orderID=" + orderID);
				Log.i(TAG, "o=" + o);

				if (o == null) {
					return false;
				}

				try {
					success = o.getInt("success");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (success == 1) {
					return true;
				} else {
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// Also resets cancelid, even though deletion never reads it.
				cancelid = 0;
				if (result) {
					Toast.makeText(context, R.string.order_detail_delete_success, Toast.LENGTH_SHORT).show();
					removeOrderById(orderID);
					notifyDataSetChanged();
				} else {
					Toast.makeText(context, R.string.order_detail_delete_fail, Toast.LENGTH_SHORT).show();
				}
			}

		}.execute();
	}

	/**
	 * Scans the list in order and removes the first order whose id equals orderID, then stops.
	 * Orders with a null id are skipped, a later duplicate id stays in the list, and no match
	 * leaves the list unchanged.
	 */
	private void removeOrderById(String orderID) {
		for (int i = 0; i < lists.size(); i++) {
			String id = lists.get(i).getOrderID();
			if (id != null && id.equals(orderID)) {
				lists.remove(i);
				return;
			}
		}
	}

	/**
	 * Replaces the userManager field with a new DBUserManager and returns the stored user's token,
	 * or an empty string when no user is stored.
	 */
	private String GetUserToken() {
		userManager = new DBUserManager(context);
		User user = userManager.getUser();
		if (user != null) {
			return user.getUserToken();
		}
		return "";
	}

	/**
	 * Child views of one row, looked up once when the row is inflated and stored on it with
	 * setTag.
	 */
	public static class OrderHolder {
		// 订单状态信息
		public TextView orderinfo;
		public TextView orderbtn1;
		public TextView orderbtn2;
		public TextView orderbtn3;
		// 购物信息
		public TextView shopname;
		public TextView shopcount;
		public TextView goodname;
		public TextView goodcount;
		public ItemListview listview;
		public TextView shoptotalprice, order_express_charge;
		public LinearLayout shoplayout;// 整个商店信息
		// 订单信息
		public LinearLayout mainlayout;
		public RelativeLayout btn_layout;
	}

}
