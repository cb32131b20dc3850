/*
 * Part of the replacement server (see ReplacementServer): areas eshop (cities, collected shops
 * and goods), personalmall (cart, addresses, orders, coupons, reviews, returns) and the
 * collected-goods calls of area furniture. The server has no seller: orders later than "waiting to
 * send" come from the seed.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each route in call reads its arguments through Req and works in place on Store's shared lists
 * and maps, so a change is seen by every later request. A refusal is a thrown Fail with a message
 * for the user, and a route not listed here gives null.
 */
class MallApi {
	/**
	 * 30 minutes (1,800,000 ms). create gives each new order this long to be paid, after which
	 * tick closes it.
	 */
	static final long PAY_TIME = 30 * 60000L;
	/**
	 * 10 days (864,000,000 ms). seedOrder uses it as the automatic-confirm deadline of a seeded
	 * status 3 order.
	 */
	static final long CONFIRM_TIME = 10 * 24 * 3600000L;

	/**
	 * One list is shared by the cases. Each case that returns a list fills it from empty, because
	 * every call returns before another case could run.
	 */
	static JSONObject call(String route, Req q) throws Fail {
		JSONObject me;
		JSONObject o;
		List<JSONObject> list = new ArrayList<JSONObject>();
		switch (route) {
		// Lists every city in Store.cities' iteration order, with only its id and name.
		case "eshop/regionList":
			for (JSONObject c : Store.cities.values()) {
				list.add(Store.data("id", c.getIntValue("id"), "name", c.getString("name")));
			}
			return Store.data("region", list);
		case "eshop/getCityByGPS": {
			// The request key is spelled "longtitude" and must stay that way. A missing coordinate
			// reads as NaN, and NaN in either coordinate refuses the call.
			double lon = q.d("longtitude", Double.NaN);
			double lat = q.d("latitude", Double.NaN);
			if (Double.isNaN(lon) || Double.isNaN(lat)) {
				throw new Fail("定位失败");
			}
			// A linear search for the city nearest the given point by great-circle distance.
			// metres is worked out again for the current best on each comparison.
			JSONObject best = null;
			for (JSONObject c : Store.cities.values()) {
				if (best == null || metres(c, lon, lat) < metres(best, lon, lat)) {
					best = c;
				}
			}
			return Store.data("region", Store.data("id", best.getIntValue("id"), "name", best.getString("name")));
		}
		// The user's collected shops, newest first (see shops). The distance is rounded to whole
		// metres, or 0 when the caller sent no usable position.
		case "eshop/getCollectionShop": {
			me = q.me();
			double lon = q.d("longtitude", Double.NaN);
			double lat = q.d("latitude", Double.NaN);
			for (JSONObject s : shops(me)) {
				list.add(Store.data("id", s.getIntValue("id"), "name", s.getString("name"), "spThumb", Store.img(s.getString("thumb")),
						"address", s.getString("address"), "spPhone", s.getString("phone"), "shopUrl", Store.shopUrl(s.getIntValue("id")),
						"distance", Double.isNaN(lon) || Double.isNaN(lat) ? 0 : Math.round(metres(s, lon, lat))));
			}
			return Store.data("page", Store.page(list, q, false));
		}
		case "eshop/unCollection":
			// shopCollects holds "uid:shopID" strings, for example "12:5". A false from remove
			// means the pair was never collected.
			if (!Store.shopCollects.remove(q.meId() + ":" + q.i("id"))) {
				throw new Fail("未收藏该店铺");
			}
			return new JSONObject();
		case "eshop/isCollectionMall":
			// meOpt accepts a guest. Without a user the answer is simply false rather than a
			// refusal.
			me = q.meOpt();
			return Store.data("collect", me != null && Store.shopCollects.contains(me.getIntValue("id") + ":" + q.i("id")));
		case "eshop/isCollectionGoods":
			me = q.meOpt();
			// Collected goods and cart rows are the same rows in Store.cart, so "collected" here
			// means the user has this goods in the cart in any variant.
			return Store.data("collect", me != null && inCart(me.getIntValue("id"), q.i("id")));
		case "eshop/goodsInfo": {
			// A goods item's variants (entity.GoodsChild keys), price and stock, for ChooesCatePopupWindow.
			JSONObject g = goods(q.i("id"));
			JSONArray ch = g.getJSONArray("children");
			// children may be absent, which gives an empty goodsChild list. Each variant carries
			// the parent goods' thumb, stock and price, because variants have no values of their
			// own.
			for (int i = 0; ch != null && i < ch.size(); i++) {
				list.add(Store.data("goodsID", g.getIntValue("id"), "goodsChildID", ch.getJSONObject(i).getIntValue("id"),
						"goodsChildName", ch.getJSONObject(i).getString("name"), "goodsChildPicUrl", Store.img(g.getString("thumb")),
						"goodsChildStock", g.getIntValue("stock"), "goodsChildPrice", g.getDoubleValue("price")));
			}
			return Store.data("goods", Store.data("id", g.getIntValue("id"), "thumb", Store.img(g.getString("thumb")),
					"price", g.getDoubleValue("price"), "stock", g.getIntValue("stock"), "goodsChild", list));
		}
		case "furniture/userCollectionFurniture": {
			me = q.me();
			JSONObject g = goods(q.i("id"));
			// Refuses goods that are off sale (saleing not 1) or out of stock, before anything is
			// added.
			if (g.getIntValue("saleing") != 1 || g.getIntValue("stock") <= 0) {
				throw new Fail("该商品已不能购买");
			}
			// Adds at most one row per user and goods. The row gets the first variant, or 0 when
			// the goods has none, and a quantity of 1.
			if (!inCart(me.getIntValue("id"), g.getIntValue("id"))) {
				JSONArray ch = g.getJSONArray("children");
				Store.cart.add(Store.data("fid", Store.nextId(), "uid", me.getIntValue("id"), "goodsID", g.getIntValue("id"),
						"childID", ch == null || ch.isEmpty() ? 0 : ch.getJSONObject(0).getIntValue("id"), "mount", 1));
			}
			// The cart row's fid, for a following updateCartNum (the web pages' choose-variant-and-quantity popup).
			o = new JSONObject();
			// The loop keeps the last matching row. At least one row exists here, since one was
			// just added if there was none.
			for (JSONObject c : Store.cart) {
				if (c.getIntValue("uid") == me.getIntValue("id") && c.getIntValue("goodsID") == g.getIntValue("id")) {
					o = Store.data("fid", c.getIntValue("fid"));
				}
			}
			return o;
		}
		case "eshop/unCollectionGoods":
		case "eshop/unMoreCollectionGoodsWithCartID": {
			// Both routes remove the user's rows whose fid is in collectGoodsIDs or whose goodsID
			// is in the second list. That list is "gids" for the CartID route and "id" for the
			// other. The call is refused only when nothing at all was removed.
			final int uid = q.meId();
			final List<Integer> fids = q.ids("collectGoodsIDs");
			final List<Integer> gids = route.endsWith("CartID") ? q.ids("gids") : q.ids("id");
			if (!Store.cart.removeIf(c -> c.getIntValue("uid") == uid && (fids.contains(c.getIntValue("fid")) || gids.contains(c.getIntValue("goodsID"))))) {
				throw new Fail("商品不在收藏中");
			}
			return new JSONObject();
		}
		case "furniture/getUserCollection":
			me = q.me();
			// Each goods the user has in the cart appears once, however many variant rows it has.
			// add(0, ...) reverses the cart order, so the goods whose first row came last is
			// listed first.
			for (JSONObject c : Store.cart) {
				JSONObject g = Store.goods.get(c.getIntValue("goodsID"));
				if (c.getIntValue("uid") == me.getIntValue("id") && !list.contains(g)) {
					list.add(0, g);
				}
			}
			List<JSONObject> wares = new ArrayList<JSONObject>();
			for (JSONObject g : list) {
				// For collected goods, "info" holds the goods' shop address, not the goods' own
				// info text.
				wares.add(Store.data("id", g.getIntValue("id"), "goName", g.getString("name"), "goThumb", Store.img(g.getString("thumb")),
						"info", Store.shops.get(g.getIntValue("shopID")).getString("address"), "goodsUrl", Store.goodsUrl(g.getIntValue("id"))));
			}
			return Store.data("page", Store.page(wares, q, false));
		case "personalmall/getPersonCart": {
			me = q.me();
			// Groups the user's cart rows by shop, with shops in the order their first row appears
			// in the cart.
			Map<Integer, JSONObject> byShop = new LinkedHashMap<Integer, JSONObject>();
			for (JSONObject c : Store.cart) {
				if (c.getIntValue("uid") != me.getIntValue("id")) {
					continue;
				}
				JSONObject g = Store.goods.get(c.getIntValue("goodsID"));
				JSONObject s = Store.shops.get(g.getIntValue("shopID"));
				if (!byShop.containsKey(s.getIntValue("id"))) {
					byShop.put(s.getIntValue("id"), Store.data("id", s.getIntValue("id"), "name", s.getString("name"),
							"shopUrl", Store.shopUrl(s.getIntValue("id")), "shGoods", new JSONArray()));
				}
				// hasChildren carries the row's variant id (0 for none), and goodsChildName is ""
				// when that id names no variant. goodsBrief's keys do not overlap these, so putAll
				// only adds fields.
				JSONObject row = Store.data("fid", c.getIntValue("fid"), "mount", c.getIntValue("mount"), "hasChildren", c.getIntValue("childID"),
						"goodsChildName", variant(g, c.getIntValue("childID")), "express", g.getDoubleValue("express"),
						"stock", g.getIntValue("stock"), "saleing", g.getIntValue("saleing"), "size", g.getIntValue("size"));
				row.putAll(goodsBrief(g));
				byShop.get(s.getIntValue("id")).getJSONArray("shGoods").add(row);
			}
			return Store.data("shop", new ArrayList<JSONObject>(byShop.values()));
		}
		case "personalmall/updateCartNum": {
			me = q.me();
			// "id" is the cart row's fid. An unknown fid, or one that belongs to another user,
			// fails before the quantity checks run.
			JSONObject c = cartRow(me, q.i("id"));
			JSONObject g = Store.goods.get(c.getIntValue("goodsID"));
			// The quantity must lie between 1 and the goods' current stock. For example, with
			// stock 5 a mount of 6 is refused with 库存不足.
			if (q.i("mount") < 1) {
				throw new Fail("数量至少为1");
			}
			if (q.i("mount") > g.getIntValue("stock")) {
				throw new Fail("库存不足");
			}
			// goodsChildID 0 means no variant. Any other id must name one of the goods' children,
			// because variant returns "" when none matches.
			if (q.i("goodsChildID") != 0 && variant(g, q.i("goodsChildID")).isEmpty()) {
				throw new Fail("商品规格不存在");
			}
			c.put("mount", q.i("mount"));
			c.put("childID", q.i("goodsChildID"));
			return new JSONObject();
		}
		case "personalmall/getShipingAddress":
			me = q.me();
			// Only this user's addresses, in the order they were stored.
			for (JSONObject a : Store.addresses) {
				if (a.getIntValue("uid") == me.getIntValue("id")) {
					list.add(Store.data("caid", a.getIntValue("caid"), "caddress", a.getString("caddress"), "defau", a.getIntValue("defau"),
							"shipPhone", a.getString("shipPhone"), "shipName", a.getString("shipName")));
				}
			}
			return Store.data("address", list);
		case "personalmall/addConAddress":
		case "personalmall/updateShippingaddress": {
			me = q.me();
			// addConAddress makes a new row with a fresh caid. The update route edits the user's
			// existing row and fails for a caid that is not theirs.
			JSONObject a = route.endsWith("addConAddress") ? Store.data("caid", Store.nextId(), "uid", me.getIntValue("id")) : address(me, q.i("caid"));
			a.put("caddress", q.need("caddress", "请填写收货地址"));
			a.put("shipName", q.need("shipName", "请填写收货人"));
			// The trimmed phone must be "1" followed by exactly 10 digits, for example
			// 13800000000.
			if (!q.s("shipPhone").trim().matches("1\\d{10}")) {
				throw new Fail("请填写正确的手机号");
			}
			a.put("shipPhone", q.s("shipPhone").trim());
			boolean none = true;
			// none stays true only when the user has no address other than this one. This is
			// computed before a new row is added, which is why x == a is excluded.
			for (JSONObject x : Store.addresses) {
				none &= x.getIntValue("uid") != me.getIntValue("id") || x == a;
			}
			if (!Store.addresses.contains(a)) {
				Store.addresses.add(a);
			}
			// The first address of a user always becomes the default. Otherwise defau=1 in the
			// request makes it the default, and a new row that did not ask for it gets 0.
			a.put("defau", none || q.i("defau") == 1 ? 1 : a.getIntValue("defau"));
			// Keeps at most one default per user by clearing the flag on all of the user's other
			// rows.
			if (a.getIntValue("defau") == 1) {
				for (JSONObject x : Store.addresses) {
					if (x.getIntValue("uid") == me.getIntValue("id") && x != a) {
						x.put("defau", 0);
					}
				}
			}
			return Store.data("caid", a.getIntValue("caid"));
		}
		case "personalmall/delConAddress": {
			me = q.me();
			JSONObject a = address(me, q.i("caid"));
			Store.addresses.remove(a);
			// If the deleted address was the default, the user's first remaining address takes the
			// default. If it was not, nothing changes.
			for (JSONObject x : Store.addresses) {
				if (a.getIntValue("defau") == 1 && x.getIntValue("uid") == me.getIntValue("id")) {
					x.put("defau", 1);
					break;
				}
			}
			return new JSONObject();
		}
		case "personalmall/produceOrder":
			return produce(q);
		case "personalmall/payOrder": {
			me = q.me();
			double amount = 0;
			// Every listed id must be this user's order, still in status 1 after tick. One bad id
			// refuses the whole call before any payment is asked for. For example, orders of 30
			// and 45.5 ask for 75.5 in a single charge.
			for (String id : q.need("orderIDS", "订单为空").split(",")) {
				o = order(me, id.trim());
				if (o.getIntValue("status") != 1) {
					throw new Fail("订单不是待付款状态");
				}
				list.add(o);
				amount += o.getDoubleValue("amount");
			}
			// The untrimmed orderIDS text is passed on as it came. The orders change only after
			// the provider answers "paid".
			if (!charged(q.s("orderIDS"), amount, q.s("channel"))) {
				throw new Fail("支付未完成，订单未支付");
			}
			for (JSONObject x : list) {
				x.put("status", 2);
				x.put("payDate", Store.now());
				// deadlineAt 0 takes the order out of tick's automatic closing.
				x.put("deadlineAt", 0);
			}
			return new JSONObject();
		}
		case "personalmall/getUserCouponsCounts": {
			me = q.me();
			// Indexed by state's result 1 to 3. Slot 0 stays unused.
			int[] n = new int[4];
			for (JSONObject uc : Store.userCoupons) {
				if (uc.getIntValue("uid") == me.getIntValue("id")) {
					n[state(uc)]++;
				}
			}
			return Store.data("notUsed", n[1], "alreadyUsed", n[2], "hasExpired", n[3]);
		}
		case "personalmall/getUserCoupons": {
			me = q.me();
			for (JSONObject uc : Store.userCoupons) {
				// usingState defaults to 1 (usable). Matches are listed newest first, and the
				// single page is wrapped in a one-element array.
				if (uc.getIntValue("uid") == me.getIntValue("id") && state(uc) == q.i("usingState", 1)) {
					list.add(0, Store.data("id", uc.getIntValue("id"), "usingState", state(uc), "couponInfo", couponInfo(Store.coupons.get(uc.getIntValue("couponID")), me)));
				}
			}
			JSONArray page = new JSONArray();
			page.add(Store.page(list, q, false));
			return Store.data("page", page);
		}
		case "personalmall/getShopCoupons":
			me = q.meOpt();
			for (JSONObject c : Store.coupons.values()) {
				// Offers every mall coupon (any couponType other than 1) plus this shop's shop
				// coupons, as long as they have not ended. Coupons that have not yet begun are
				// included.
				if ((c.getIntValue("couponType") != 1 || c.getIntValue("shopOrMallID") == q.i("shopID")) && Store.time(c.getString("endDate")) > System.currentTimeMillis()) {
					JSONObject x = couponInfo(c, me);
					// Here usingState 1 means the user has already claimed the coupon. It is 0
					// when they have not, or when there is no user.
					x.put("usingState", me != null && claimed(me, c.getIntValue("couponID")) != null ? 1 : 0);
					list.add(x);
				}
			}
			return Store.data("shopCoupons", list);
		case "personalmall/receiveShopCoupons": {
			me = q.me();
			JSONObject c = Store.coupons.get(q.i("couponID"));
			// The couponType sent must match the stored coupon. A mismatch is treated the same as
			// an unknown coupon.
			if (c == null || c.getIntValue("couponType") != q.i("couponType")) {
				throw new Fail("优惠券不存在");
			}
			if (Store.time(c.getString("endDate")) < System.currentTimeMillis()) {
				throw new Fail("优惠券已过期");
			}
			// A user can claim a given coupon only once. The claim starts as usingState 1.
			if (claimed(me, c.getIntValue("couponID")) != null) {
				throw new Fail("已领取过该优惠券");
			}
			Store.userCoupons.add(Store.data("id", Store.nextId(), "uid", me.getIntValue("id"), "couponID", c.getIntValue("couponID"), "usingState", 1));
			return new JSONObject();
		}
		case "personalmall/getOptimalSolutionOfCoupons":
			return optimal(q.me(), q.s("jsons"));
		case "personalmall/getOrder":
			me = q.me();
			for (JSONObject x : Store.orders.values()) {
				// tick runs on every order, other users' too, so timed-out orders are closed or
				// confirmed before the filter reads their status.
				int st = tick(x);
				int want = q.i("status", 0);
				// A status of 0 (or none sent) lists every order. 5 stands for the whole refund
				// range 5 to 7, and any other value must match exactly.
				if (x.getIntValue("uid") == me.getIntValue("id") && (want == 0 || st == want || want == 5 && st >= 5 && st <= 7)) {
					list.add(view(x));
				}
			}
			// Sorted by comparing the orderDate strings, in descending order.
			list.sort((a, b) -> b.getString("orderDate").compareTo(a.getString("orderDate")));
			return Store.data("page", Store.page(list, q, false));
		case "personalmall/orderDetail":
			return Store.data("order", view(order(q.me(), q.s("orderID"))));
		case "personalmall/cancelOrder":
			o = order(q.me(), q.s("orderID"));
			// Only an unpaid order (status 1) can be cancelled. close gives back its stock and
			// coupons, and a blank message becomes the default reason.
			need(o, 1);
			close(o, q.s("message").trim().isEmpty() ? "买家取消订单" : q.s("message").trim());
			return new JSONObject();
		case "personalmall/deleteOrder":
			o = order(q.me(), q.s("orderID"));
			// Deletion is allowed only in statuses 4, 7, 8 and 10, and removes the order from the
			// store entirely.
			if (!List.of(4, 7, 8, 10).contains(o.getIntValue("status"))) {
				throw new Fail("该订单当前不能删除");
			}
			Store.orders.remove(o.getString("orderID"));
			return new JSONObject();
		case "personalmall/remindDelivery":
			o = order(q.me(), q.s("orderID"));
			// Only a paid order waiting to be sent (status 2) can be reminded. The call only
			// stamps remindDate.
			need(o, 2);
			o.put("remindDate", Store.now());
			return new JSONObject();
		case "personalmall/delayConfirm":
			o = order(q.me(), q.s("orderID"));
			// Allowed once per order, in status 3. It adds 3 days (259,200,000 ms) to the
			// automatic-confirm deadline.
			need(o, 3);
			if (o.getBooleanValue("delayed")) {
				throw new Fail("已延长过收货时间");
			}
			o.put("delayed", true);
			o.put("deadlineAt", o.getLongValue("deadlineAt") + 3 * 24 * 3600000L);
			return new JSONObject();
		case "personalmall/confirmGoods":
			o = order(q.me(), q.s("orderID"));
			// confirm sets the order to 4 and every item to 3, which is the item status
			// commentGoods requires.
			need(o, 3);
			confirm(o);
			return new JSONObject();
		case "personalmall/commentGoods": {
			me = q.me();
			o = order(me, q.s("orderID"));
			JSONObject item = item(o, q.i("orderDetailID"));
			// The item found by orderDetailID must also be of the given goodsID and still in item
			// status 3. A reviewed item (status 4) cannot be reviewed again.
			if (item.getIntValue("id") != q.i("goodsID") || item.getIntValue("status") != 3) {
				throw new Fail("该商品不能评价");
			}
			Store.reviews.add(Store.data("goodsID", item.getIntValue("id"), "uid", me.getIntValue("id"), "content", q.need("content", "请填写评价内容"),
					"commentType", q.i("commentType"), "img", q.s("img"), "anony", q.i("anony"), "createDate", Store.now()));
			item.put("status", 4);
			boolean all = true;
			// Once every item of the order has been reviewed, the order moves to 8. flag tells the
			// app whether that happened.
			for (Object x : o.getJSONArray("items")) {
				all &= ((JSONObject) x).getIntValue("status") == 4;
			}
			if (all) {
				o.put("status", 8);
			}
			return Store.data("flag", all);
		}
		case "personalmall/returnGoodsMoney":
		case "personalmall/returnGoodsOnSend": {
			me = q.me();
			o = null;
			// Searches the user's orders for the item with this fid. The last order that matches
			// wins.
			for (JSONObject x : Store.orders.values()) {
				for (Object it : x.getJSONArray("items")) {
					if (((JSONObject) it).getIntValue("fid") == q.i("orderDetailID") && x.getIntValue("uid") == me.getIntValue("id")) {
						o = x;
					}
				}
			}
			if (o == null) {
				throw new Fail("订单不存在");
			}
			JSONObject item = item(o, q.i("orderDetailID"));
			int st = tick(o);
			// Read as: OnSend ? st != 2 : (st != 4 && st != 8). A refund before sending needs
			// status 2, and a return needs status 4 or 8.
			if (route.endsWith("OnSend") ? st != 2 : st != 4 && st != 8) {
				throw new Fail("该订单当前不能申请退款");
			}
			double amount = q.d("amount", 0);
			// The refund must be above 0 and at most the item's price × mount. 0.001 of slack
			// absorbs rounding; for example, price 19.9 and mount 3 allow up to 59.7.
			if (amount <= 0 || amount > item.getDoubleValue("price") * item.getIntValue("mount") + 0.001) {
				throw new Fail("退款金额有误");
			}
			// An order keeps one return record. A later request replaces the earlier one, and the
			// order moves to 5.
			o.put("return", Store.data("fid", item.getIntValue("fid"), "m", q.need("m", "请选择退款原因"), "info", q.s("info"), "amount", amount, "imgs", q.s("imgs")));
			o.put("returnAmount", amount);
			o.put("status", 5);
			return new JSONObject();
		}
		default:
			return null;
		}
	}

	/**
	 * Asks the payment provider (no part of this server; nothing listens there unless a test starts
	 * one) at http://<server address>:8077/charge: only a 200 reply "paid" means paid.
	 */
	private static boolean charged(String orderIDS, double amount, String channel) {
		try {
			// setDoOutput(true) makes HttpURLConnection send a POST. The body is form-encoded, and
			// the amount is written with Double's toString, for example 75.5.
			HttpURLConnection c = (HttpURLConnection) new URL("http://" + ReplacementServer.address() + ":8077/charge").openConnection();
			c.setConnectTimeout(3000);
			c.setReadTimeout(10000);
			c.setDoOutput(true);
			c.getOutputStream().write(("orderIDS=" + URLEncoder.encode(orderIDS, StandardCharsets.UTF_8) + "&amount=" + amount
					+ "&channel=" + URLEncoder.encode(channel, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
			return c.getResponseCode() == 200 && "paid".equals(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			// Any I/O failure, including nothing listening or a timeout (3 s to connect, 10 s to
			// read), counts as not paid.
			return false;
		}
	}

	/**
	 * True if the user has a row for this goods with any variant.
	 */
	static boolean inCart(int uid, int goodsID) {
		for (JSONObject c : Store.cart) {
			if (c.getIntValue("uid") == uid && c.getIntValue("goodsID") == goodsID) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Turns the user's "uid:shopID" entries into shop objects. Shops missing from Store.shops are
	 * skipped, and add(0, ...) reverses the set's iteration order.
	 */
	private static List<JSONObject> shops(JSONObject me) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (String p : Store.shopCollects) {
			String[] ab = p.split(":");
			if (Integer.parseInt(ab[0]) == me.getIntValue("id") && Store.shops.containsKey(Integer.parseInt(ab[1]))) {
				out.add(0, Store.shops.get(Integer.parseInt(ab[1])));
			}
		}
		return out;
	}

	/**
	 * The haversine distance in metres on a sphere of radius 6,371,000 m, with lat and lon in
	 * degrees. For example, two points 1° of latitude apart come out at about 111,195 m.
	 */
	private static double metres(JSONObject place, double lon, double lat) {
		double r = Math.PI / 180;
		double a = Math.pow(Math.sin((lat - place.getDoubleValue("lat")) * r / 2), 2) + Math.cos(lat * r) * Math.cos(place.getDoubleValue("lat") * r)
				* Math.pow(Math.sin((lon - place.getDoubleValue("lon")) * r / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	/**
	 * An unknown goods id refuses the call with 商品不存在.
	 */
	private static JSONObject goods(int id) throws Fail {
		JSONObject g = Store.goods.get(id);
		if (g == null) {
			throw new Fail("商品不存在");
		}
		return g;
	}

	/**
	 * The goods fields shared by cart rows and order items. price here is the unit price.
	 */
	static JSONObject goodsBrief(JSONObject g) {
		return Store.data("id", g.getIntValue("id"), "goName", g.getString("name"), "goThumb", Store.img(g.getString("thumb")),
				"info", g.getString("info"), "price", g.getDoubleValue("price"), "goodsUrl", Store.goodsUrl(g.getIntValue("id")));
	}

	/**
	 * Gives "" both when the goods has no children and when no child has this id. Callers treat ""
	 * as "no such variant".
	 */
	static String variant(JSONObject g, int childID) {
		JSONArray ch = g.getJSONArray("children");
		for (int i = 0; ch != null && i < ch.size(); i++) {
			if (ch.getJSONObject(i).getIntValue("id") == childID) {
				return ch.getJSONObject(i).getString("name");
			}
		}
		return "";
	}

	/**
	 * Only the user's own rows match. Another user's fid is refused the same way as a missing one.
	 */
	private static JSONObject cartRow(JSONObject me, int fid) throws Fail {
		for (JSONObject c : Store.cart) {
			if (c.getIntValue("fid") == fid && c.getIntValue("uid") == me.getIntValue("id")) {
				return c;
			}
		}
		throw new Fail("购物车中没有该商品");
	}

	/**
	 * Same ownership rule as cartRow: another user's caid is reported as missing.
	 */
	private static JSONObject address(JSONObject me, int caid) throws Fail {
		for (JSONObject a : Store.addresses) {
			if (a.getIntValue("caid") == caid && a.getIntValue("uid") == me.getIntValue("id")) {
				return a;
			}
		}
		throw new Fail("收货地址不存在");
	}

	// ---- coupons ----

	/** 1 usable, 2 used, 3 expired. */
	private static int state(JSONObject uc) {
		// A used coupon stays 2 even after its end date. An unused one is 3 once endDate has
		// passed, otherwise 1.
		if (uc.getIntValue("usingState") == 2) {
			return 2;
		}
		return Store.time(Store.coupons.get(uc.getIntValue("couponID")).getString("endDate")) < System.currentTimeMillis() ? 3 : 1;
	}

	/**
	 * Gives the user's first claim of the coupon, or null if they have none.
	 */
	private static JSONObject claimed(JSONObject me, int couponID) {
		for (JSONObject uc : Store.userCoupons) {
			if (uc.getIntValue("uid") == me.getIntValue("id") && uc.getIntValue("couponID") == couponID) {
				return uc;
			}
		}
		return null;
	}

	private static JSONObject couponInfo(JSONObject c, JSONObject me) {
		// createDate repeats beginDate, and nickName is "" for a guest.
		JSONObject o = Store.data("couponID", c.getIntValue("couponID"), "couponType", c.getIntValue("couponType"),
				"couponValue", c.getString("couponValue"), "couponCondition", c.getString("couponCondition"),
				"shopOrMallID", c.getIntValue("shopOrMallID"), "shopOrMallName", c.getString("shopOrMallName"),
				"beginDate", c.getString("beginDate"), "endDate", c.getString("endDate"), "createDate", c.getString("beginDate"),
				"nickName", me == null ? "" : Store.name(me));
		return o;
	}

	/** Per shop the best usable shop coupon its goods reach, and the best mall coupon the whole reaches. */
	private static JSONObject optimal(JSONObject me, String jsons) throws Fail {
		// totals maps each shop id to the sum of price × mount over its goods. Blank jsons leaves
		// totals empty, so no shop coupon has a base and the mall base is 0, which no coupon fits.
		Map<Integer, Double> totals = new LinkedHashMap<Integer, Double>();
		if (!jsons.trim().isEmpty()) {
			try {
				JSONArray shops = JSON.parseArray(jsons);
				for (int i = 0; i < shops.size(); i++) {
					double t = 0;
					JSONArray gs = shops.getJSONObject(i).getJSONArray("shGoods");
					for (int j = 0; gs != null && j < gs.size(); j++) {
						t += gs.getJSONObject(j).getDoubleValue("price") * gs.getJSONObject(j).getIntValue("mount");
					}
					totals.put(shops.getJSONObject(i).getIntValue("id"), t);
				}
			} catch (RuntimeException e) {
				throw new Fail("商品信息有误");
			}
		}
		return choose(me, totals);
	}

	private static JSONObject choose(JSONObject me, Map<Integer, Double> totals) {
		// all is the whole purchase and ids lists the shop ids in order, for example "3,8". A mall
		// coupon's shopIDs is this list.
		double all = 0;
		StringBuilder ids = new StringBuilder();
		for (Map.Entry<Integer, Double> e : totals.entrySet()) {
			all += e.getValue();
			ids.append(ids.length() == 0 ? "" : ",").append(e.getKey());
		}
		List<JSONObject> rec = new ArrayList<JSONObject>();
		List<JSONObject> unrec = new ArrayList<JSONObject>();
		Map<Integer, JSONObject> best = new LinkedHashMap<Integer, JSONObject>();
		for (JSONObject uc : Store.userCoupons) {
			JSONObject c = Store.coupons.get(uc.getIntValue("couponID"));
			// Considers only the user's coupons that are usable (state 1) and have already begun.
			if (uc.getIntValue("uid") != me.getIntValue("id") || state(uc) != 1 || Store.time(c.getString("beginDate")) > System.currentTimeMillis()) {
				continue;
			}
			boolean shop = c.getIntValue("couponType") == 1;
			// The (Double) cast keeps the conditional boxed. Without it, a null from totals.get,
			// for a shop not in this purchase, would be unboxed and throw.
			Double base = shop ? totals.get(c.getIntValue("shopOrMallID")) : (Double) all;
			// Shop coupons compete within their own shop's slot. Mall coupons all compete in slot
			// 0.
			int slot = shop ? c.getIntValue("shopOrMallID") : 0;
			// A coupon fits when its base is above 0 and at least couponCondition. For example, a
			// total of 120 fits a condition of 100.
			boolean fits = base != null && base > 0 && base >= Double.parseDouble(c.getString("couponCondition"));
			JSONObject item = Store.data("couponID", c.getIntValue("couponID"), "couponType", c.getIntValue("couponType"),
					"shopIDs", shop ? String.valueOf(slot) : ids.toString(), "usable", fits, "couponInfo", couponInfo(c, me));
			// The highest couponValue per slot is recommended, and the first one wins a tie. With
			// A (value 10) and B (value 15) both fitting shop 7, B is recommended and A goes to
			// unRecommendList, whichever comes first.
			if (fits && (!best.containsKey(slot) || value(best.get(slot)) < value(item))) {
				if (best.containsKey(slot)) {
					unrec.add(best.get(slot));
				}
				best.put(slot, item);
			} else {
				unrec.add(item);
			}
		}
		rec.addAll(best.values());
		return Store.data("recommendList", rec, "unRecommendList", unrec);
	}

	private static double value(JSONObject item) {
		// couponValue is stored as text and parsed on each comparison.
		return Double.parseDouble(item.getJSONObject("couponInfo").getString("couponValue"));
	}

	// ---- orders ----

	private static JSONObject order(JSONObject me, String id) throws Fail {
		JSONObject o = Store.orders.get(id);
		// A missing order and another user's order give the same refusal. The tick that follows
		// makes the returned status current.
		if (o == null || o.getIntValue("uid") != me.getIntValue("id")) {
			throw new Fail("订单不存在");
		}
		tick(o);
		return o;
	}

	private static JSONObject item(JSONObject o, int fid) throws Fail {
		// Finds an item by its own fid, which create gives each item.
		for (Object x : o.getJSONArray("items")) {
			if (((JSONObject) x).getIntValue("fid") == fid) {
				return (JSONObject) x;
			}
		}
		throw new Fail("订单中没有该商品");
	}

	private static void need(JSONObject o, int status) throws Fail {
		// Refuses when the order, after any timeout has been applied, is not in the expected
		// status.
		if (tick(o) != status) {
			throw new Fail("订单状态已改变，请刷新");
		}
	}

	/** Applies the time limits: unpaid orders close, received-by-default orders confirm. */
	private static int tick(JSONObject o) {
		// Paid, sent and later orders carry deadlineAt 0, so left is negative for them too. Only
		// the status checks keep them from changing.
		long left = o.getLongValue("deadlineAt") - System.currentTimeMillis();
		if (o.getIntValue("status") == 1 && left < 0) {
			close(o, "超时未付款，订单已自动关闭");
		} else if (o.getIntValue("status") == 3 && left < 0) {
			confirm(o);
		}
		return o.getIntValue("status");
	}

	private static void close(JSONObject o, String why) {
		// Status 10, with the reason stored in message.
		o.put("status", 10);
		o.put("message", why);
		// Gives each item's quantity back to its goods' stock.
		for (Object x : o.getJSONArray("items")) {
			JSONObject g = Store.goods.get(((JSONObject) x).getIntValue("id"));
			g.put("stock", g.getIntValue("stock") + ((JSONObject) x).getIntValue("mount"));
		}
		// Frees the coupons this order used, but only the order owner's claims of them, by setting
		// usingState back to 1.
		for (JSONObject uc : Store.userCoupons) {
			if (o.getJSONArray("coupons").contains(uc.getIntValue("couponID")) && uc.getIntValue("uid") == o.getIntValue("uid")) {
				uc.put("usingState", 1);
			}
		}
	}

	private static void confirm(JSONObject o) {
		// Order status 4 with a confirm date. Every item goes to status 3, so it can be reviewed.
		o.put("status", 4);
		o.put("confirmDate", Store.now());
		for (Object x : o.getJSONArray("items")) {
			((JSONObject) x).put("status", 3);
		}
	}

	/** entity.Order as the order screens read it. */
	private static JSONObject view(JSONObject o) {
		int st = o.getIntValue("status");
		// deadLine is the number of whole seconds left, and only for status 1 (pay) and 3
		// (confirm), never below 0. For example, 90,500 ms left shows as 90.
		JSONObject v = Store.data("deadLine", st != 1 && st != 3 ? 0 : Math.max(0, (o.getLongValue("deadlineAt") - System.currentTimeMillis()) / 1000));
		for (String k : new String[] { "orderID", "status", "amount", "expressCharge", "serialNumber", "orderDate", "payDate", "sendDate",
				"confirmDate", "shipName", "shipPhone", "address", "returnAmount", "message", "discount", "note", "bigdelivery" }) {
			// Keys the order lacks are put with a null value.
			v.put(k, o.get(k));
		}
		JSONObject s = Store.shops.get(o.getIntValue("shopID"));
		v.put("oshop", Store.data("id", s.getIntValue("id"), "name", s.getString("name"), "spPhone", s.getString("phone"),
				"shopUrl", Store.shopUrl(s.getIntValue("id")), "shGoods", o.getJSONArray("items")));
		return v;
	}

	/**
	 * A new order of one shop in state 1 (or as the seed says). rows: {goodsID, childID, mount};
	 * stock is taken; the discount is already worked out.
	 */
	private static JSONObject create(int uid, int shopID, JSONObject addr, List<JSONObject> rows, String note, double discount, JSONArray coupons) {
		// The order id and each item's fid all come from Store.nextId.
		int id = Store.nextId();
		long now = System.currentTimeMillis();
		double total = 0;
		double express = 0;
		JSONArray items = new JSONArray();
		for (JSONObject r : rows) {
			JSONObject g = Store.goods.get(r.getIntValue("goodsID"));
			int n = r.getIntValue("mount");
			total += g.getDoubleValue("price") * n;
			express += g.getDoubleValue("express") * n;
			// Stock is lowered without any check. Callers must have checked it first, as produce
			// does.
			g.put("stock", g.getIntValue("stock") - n);
			JSONObject it = goodsBrief(g);
			it.putAll(Store.data("fid", Store.nextId(), "mount", n, "hasChildren", r.getIntValue("childID"),
					"goodsChildName", variant(g, r.getIntValue("childID")), "size", g.getIntValue("size"), "status", 1));
			items.add(it);
		}
		// The serial is the creation time as yyyyMMddHHmmss followed by the id. amount is goods +
		// express − discount, floored at 0. For example, 2 × 50 with express 5 each and discount
		// 10 gives 100.
		JSONObject o = Store.data("orderID", String.valueOf(id), "uid", uid, "shopID", shopID, "status", 1,
				"serialNumber", new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date(now)) + id,
				"amount", Math.max(0, total + express - discount), "expressCharge", express, "discount", discount,
				"orderDate", Store.date(now), "payDate", "", "sendDate", "", "confirmDate", "", "deadlineAt", now + PAY_TIME,
				"shipName", addr.getString("shipName"), "shipPhone", addr.getString("shipPhone"), "address", addr.getString("caddress"),
				"returnAmount", 0, "message", "", "note", note == null ? "" : note, "items", items, "coupons", coupons);
		Store.orders.put(o.getString("orderID"), o);
		return o;
	}

	private static JSONObject produce(Req q) throws Fail {
		JSONObject me = q.me();
		final int uid = me.getIntValue("id");
		// The address is checked first, so an unknown addressID fails before jsons is read.
		JSONObject addr = address(me, q.i("addressID"));
		JSONArray shops;
		JSONArray used;
		try {
			// A missing jsons is refused with its own message. Unparsable jsons or couponJsons
			// gives 订单信息有误.
			shops = JSON.parseArray(q.need("jsons", "没有要购买的商品"));
			used = q.s("couponJsons").trim().isEmpty() ? new JSONArray() : JSON.parseArray(q.s("couponJsons"));
		} catch (RuntimeException e) {
			throw new Fail("订单信息有误");
		}
		Map<Integer, List<JSONObject>> rows = new LinkedHashMap<Integer, List<JSONObject>>();
		Map<Integer, Double> totals = new LinkedHashMap<Integer, Double>();
		Map<Integer, Integer> wanted = new LinkedHashMap<Integer, Integer>();
		for (int i = 0; i < shops.size(); i++) {
			JSONObject s = shops.getJSONObject(i);
			JSONArray gs = s.getJSONArray("shGoods");
			List<JSONObject> mine = new ArrayList<JSONObject>();
			double t = 0;
			for (int j = 0; gs != null && j < gs.size(); j++) {
				// the app sends the quantity as fid and the variant as hasChildren
				JSONObject g = goods(gs.getJSONObject(j).getIntValue("id"));
				int n = gs.getJSONObject(j).getIntValue("fid");
				// Each goods must belong to the shop entry that lists it, must be on sale, and
				// must have a quantity of at least 1.
				if (g.getIntValue("shopID") != s.getIntValue("id") || g.getIntValue("saleing") != 1 || n < 1) {
					throw new Fail(g.getString("name") + " 已不能购买");
				}
				// wanted adds up one goods across every row and shop. Two rows of 3 against a
				// stock of 5 are refused on the second row.
				wanted.merge(g.getIntValue("id"), n, Integer::sum);
				if (wanted.get(g.getIntValue("id")) > g.getIntValue("stock")) {
					throw new Fail(g.getString("name") + " 库存不足");
				}
				mine.add(Store.data("goodsID", g.getIntValue("id"), "childID", gs.getJSONObject(j).getIntValue("hasChildren"), "mount", n));
				t += g.getDoubleValue("price") * n;
			}
			// A shop entry with no goods refuses the whole order.
			if (mine.isEmpty()) {
				throw new Fail("没有要购买的商品");
			}
			rows.put(s.getIntValue("id"), mine);
			totals.put(s.getIntValue("id"), t);
		}
		// each coupon sent must be the user's, usable and reached by these goods; one per shop and one for the mall
		JSONObject choice = choose(me, totals);
		List<Object> usable = new ArrayList<Object>(choice.getJSONArray("recommendList"));
		usable.addAll(choice.getJSONArray("unRecommendList"));
		Map<Integer, Double> discount = new LinkedHashMap<Integer, Double>();
		Map<Integer, JSONArray> couponsOf = new LinkedHashMap<Integer, JSONArray>();
		List<Integer> usedIds = new ArrayList<Integer>();
		List<Integer> slots = new ArrayList<Integer>();
		// Each coupon sent as {id} must match a usable entry of choose's lists, and the last match
		// wins. A second coupon for the same shop slot, or a second mall coupon in slot 0, is
		// refused.
		for (int i = 0; i < used.size(); i++) {
			JSONObject hit = null;
			for (Object r : usable) {
				if (((JSONObject) r).getIntValue("couponID") == used.getJSONObject(i).getIntValue("id") && ((JSONObject) r).getBooleanValue("usable")) {
					hit = (JSONObject) r;
				}
			}
			int slot = hit == null || hit.getIntValue("couponType") != 1 ? 0 : Integer.parseInt(hit.getString("shopIDs"));
			if (hit == null || slots.contains(slot)) {
				throw new Fail("优惠券不可用");
			}
			slots.add(slot);
			// A shop coupon's discount goes to its own shop's order. A mall coupon's goes to the
			// first shop of the purchase. For example, with shops 3 and 8 a mall coupon worth 20
			// lowers shop 3's order by 20.
			int shop = Integer.parseInt(hit.getString("shopIDs").split(",")[0]);
			discount.merge(shop, value(hit), Double::sum);
			couponsOf.computeIfAbsent(shop, k -> new JSONArray()).add(hit.getIntValue("couponID"));
			usedIds.add(hit.getIntValue("couponID"));
		}
		// Every refusal has already happened above, so from here on orders, stock, cart and
		// coupons all change together.
		JSONArray out = new JSONArray();
		for (Map.Entry<Integer, List<JSONObject>> e : rows.entrySet()) {
			String note = null;
			int delivery = 0;
			// The note and bigdelivery come from the last shop entry with this id.
			for (int i = 0; i < shops.size(); i++) {
				if (shops.getJSONObject(i).getIntValue("id") == e.getKey()) {
					note = shops.getJSONObject(i).getString("note");
					delivery = shops.getJSONObject(i).getIntValue("bigdelivery");
				}
			}
			JSONObject o = create(uid, e.getKey(), addr, e.getValue(), note, discount.getOrDefault(e.getKey(), 0.0),
					couponsOf.getOrDefault(e.getKey(), new JSONArray()));
			// the delivery of the shop's big items: 2 pick-up at a logistics point, 3 to the door
			o.put("bigdelivery", delivery);
			out.add(Store.data("orderID", o.getString("orderID")));
			for (final JSONObject r : e.getValue()) {
				// Removes the user's cart rows that have the same goods and the same variant.
				// Other variants of the goods stay in the cart.
				Store.cart.removeIf(c -> c.getIntValue("uid") == uid && c.getIntValue("goodsID") == r.getIntValue("goodsID")
						&& c.getIntValue("childID") == r.getIntValue("childID"));
			}
		}
		for (JSONObject uc : Store.userCoupons) {
			if (uc.getIntValue("uid") == uid && usedIds.contains(uc.getIntValue("couponID"))) {
				// Marks the applied coupons as used (2). close sets them back to 1 if the order is
				// closed.
				uc.put("usingState", 2);
			}
		}
		return Store.data("orders", out);
	}

	/** A seed order: {orderID, uid, shopID, caid, status, hoursAgo, [payMinutes,] items:[{goodsID, childID, mount}]}. */
	static void seedOrder(JSONObject s) {
		JSONObject addr = null;
		for (JSONObject a : Store.addresses) {
			// Picks the address with the seed's caid, whoever owns it. The last one wins, and none
			// found leaves null.
			addr = a.getIntValue("caid") == s.getIntValue("caid") ? a : addr;
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Object r : s.getJSONArray("items")) {
			rows.add((JSONObject) r);
		}
		JSONObject o = create(s.getIntValue("uid"), s.getIntValue("shopID"), addr, rows, "", 0, new JSONArray());
		// create filed the order under a generated id. It is taken out here and filed again under
		// the seed's orderID at the end.
		Store.orders.remove(o.getString("orderID"));
		long at = System.currentTimeMillis() - s.getLongValue("hoursAgo") * 3600000L;
		int st = s.getIntValue("status");
		o.put("orderID", s.getString("orderID"));
		o.put("orderDate", Store.date(at));
		o.put("status", st);
		// Dates are placed relative to the order time: paid 1 minute later and sent 1 hour later.
		// A closed order (10) has neither date.
		o.put("payDate", st >= 2 && st != 10 ? Store.date(at + 60000L) : "");
		o.put("sendDate", st >= 3 && st != 10 ? Store.date(at + 3600000L) : "");
		// payMinutes (optional): a longer time to pay, so an unpaid seed order outlives a long run
		long pay = s.containsKey("payMinutes") ? s.getLongValue("payMinutes") * 60000L : PAY_TIME;
		// Only status 3 (the confirm deadline) and status 1 (the pay deadline) get a future
		// deadline. Every other status gets 0, which tick ignores.
		o.put("deadlineAt", st == 3 ? System.currentTimeMillis() + CONFIRM_TIME : st == 1 ? System.currentTimeMillis() + pay : 0);
		if (st >= 4 && st != 10) {
			// confirm marks the items reviewable. The seed status is then put back, and the
			// confirm date is set 2 hours after the order. For example, hoursAgo 5 gives a confirm
			// 3 hours ago.
			confirm(o);
			o.put("status", st);
			o.put("confirmDate", Store.date(at + 2 * 3600000L));
		}
		Store.orders.put(o.getString("orderID"), o);
	}
}
