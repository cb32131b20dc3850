/*
 * Adds a goods item to the cart from a web page in three steps. First a worker thread fetches the
 * goods' specs, price and stock. Then the UI thread shows a popup for choosing a spec and a
 * quantity. Confirming runs two requests in turn on another worker thread: join the cart, then set
 * the count and spec. The caller's handler gets message 9 only when every step succeeds. ok()
 * checks each reply, so any failure shows a toast and ends the chain there.
 */
package com.pridatra.arone_pockethouse.Interface;

import java.util.List;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.entity.GoodsChild;
import com.pridatra.arone_pockethouse.utils.NavigationFunctions;
import com.pridatra.arone_pockethouse.utils.OrderFuctions;
import com.pridatra.arone_pockethouse.utils.UserFunctions;
import com.pridatra.arone_pockethouse.widgets.ChooesCatePopupWindow;

import org.json.JSONObject;

/**
 * 网页“加入购物车”的后半段：JavaScriptinterface / JavaScriptinterface2 收到消息16(商品id)后调用。
 * 取商品的规格、价格和库存，弹出ChooesCatePopupWindow选规格和数量；点“加入购物车”后把商品加入购物车
 * (OrderFuctions.JoinCart)，再设好数量和规格(UserFunctions.UpdateCartNum)，然后给桥的handler发消息9
 * (提示成功并打开购物车)。失败时提示服务器的errormes或网络不可用。
 */
public class AddCartChooser {

	/**
	 * Must be given an Activity that stays alive until the replies come in. Its runOnUiThread and
	 * window are used from the worker threads.
	 */
	public static void show(final Activity activity, final String token, final int goodsId, final Handler bridge) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject json = new NavigationFunctions().getGoodsInfo(goodsId);
				if (!ok(activity, json)) {
					return;
				}
				final JSONObject goods = json.optJSONObject("data").optJSONObject("goods");
				// The goods' goodsChild array becomes the list of specs that the popup offers.
				final List<GoodsChild> children = JSON.parseArray(goods.optJSONArray("goodsChild").toString(), GoodsChild.class);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						final ChooesCatePopupWindow popup = new ChooesCatePopupWindow(activity, children,
								goods.optString("thumb"), goods.optString("price"), goods.optInt("stock"), 1);
						// The popup's buttons and its chosen values are reached through static
						// fields of ChooesCatePopupWindow. The listeners are set right after this
						// popup is built.
						ChooesCatePopupWindow.cate_cancle.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								popup.dismiss();
							}
						});
						ChooesCatePopupWindow.cate_button.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								popup.dismiss();
								// The count and spec id are read when the button is clicked, so
								// they hold the last choice made in the popup.
								join(activity, token, goodsId, ChooesCatePopupWindow.num, ChooesCatePopupWindow.categoryid, bridge);
							}
						});
						popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
					}
				});
			}
		}).start();
	}

	/**
	 * JoinCart runs first and its data.fid names the new cart entry for UpdateCartNum. The && runs
	 * the second request only after the first one succeeds.
	 */
	private static void join(final Activity activity, final String token, final int goodsId, final int num, final int childId,
			final Handler bridge) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject json = new OrderFuctions().JoinCart(token, goodsId);
				if (ok(activity, json) && ok(activity, new UserFunctions().UpdateCartNum(token,
						json.optJSONObject("data").optInt("fid"), num, childId))) {
					// The message is handled on the handler's own thread, not on this worker.
					bridge.sendEmptyMessage(9);
				}
			}
		}).start();
	}

	/** True for a reply with success 1; otherwise shows why on the UI thread. */
	private static boolean ok(final Activity activity, final JSONObject json) {
		// optInt gives 0 when success is missing, so such a reply counts as a failure.
		if (json != null && json.optInt("success") == 1) {
			return true;
		}
		// This is called from worker threads, so the toast is posted to the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (json == null) {
					Toast.makeText(activity, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(activity, json.optString("errormes"), Toast.LENGTH_SHORT).show();
				}
			}
		});
		return false;
	}
}
