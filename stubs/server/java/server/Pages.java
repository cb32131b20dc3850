/*
 * Part of the replacement server (see ReplacementServer): the shop's plain web pages on
 * https://shop.example/apiv2/eshop/... (mall, goodsDetail, shopDetail, couponCenter, promotion,
 * agreement, weibo), made from the same state as the API. Their cart buttons call the app's JS bridge
 * Interface.JavaScriptinterface / JavaScriptinterface2, registered under the name "android":
 * android.addCart(goodsId).
 */
package server;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

class Pages {
	static boolean has(String name) {
		return name.matches("mall|goodsDetail|shopDetail|couponCenter|promotion|agreement|weibo");
	}

	static String page(String name, Map<String, String> q) {
		int id;
		try {
			id = Integer.parseInt(q.getOrDefault(name.equals("mall") ? "cityID" : "id", "4").trim());
		} catch (NumberFormatException e) {
			return null;
		}
		StringBuilder b = new StringBuilder();
		switch (name) {
		case "mall": {
			JSONObject city = Store.cities.get(id);
			if (city == null) {
				return null;
			}
			b.append("<h1>口袋家居商城 · ").append(esc(city.getString("name"))).append("</h1>")
					.append("<p><a href=\"couponCenter\">领券中心</a>");
			for (JSONObject p : Store.promotions) {
				b.append(" | <a href=\"promotion?id=").append(p.getIntValue("id")).append("\">").append(esc(p.getString("title"))).append("</a>");
			}
			b.append("</p>");
			int shops = 0;
			for (JSONObject s : Store.shops.values()) {
				if (s.getIntValue("regionID") == id) {
					shops++;
					b.append("<h2><a href=\"shopDetail?id=").append(s.getIntValue("id")).append("\">").append(esc(s.getString("name"))).append("</a></h2>");
					goods(b, s.getIntValue("id"), null);
				}
			}
			if (shops == 0) {
				b.append("<p>本城市暂无入驻商家</p>");
			}
			return html("商城", b);
		}
		case "goodsDetail": {
			JSONObject g = Store.goods.get(id);
			if (g == null) {
				return null;
			}
			JSONObject s = Store.shops.get(g.getIntValue("shopID"));
			b.append("<h1>").append(esc(g.getString("name"))).append("</h1><img width=\"160\" src=\"").append(Store.img(g.getString("thumb")))
					.append("\"><p class=\"price\">¥ ").append(g.getDoubleValue("price")).append("</p><p>").append(esc(g.getString("info")))
					.append("</p><p>运费 ¥ ").append(g.getDoubleValue("express")).append(" · 库存 ").append(g.getIntValue("stock")).append("</p>");
			if (g.getJSONArray("children") != null && !g.getJSONArray("children").isEmpty()) {
				b.append("<p>规格：");
				for (Object c : g.getJSONArray("children")) {
					b.append("<span class=\"tag\">").append(esc(((JSONObject) c).getString("name"))).append("</span> ");
				}
				b.append("</p>");
			}
			b.append(button(g)).append("<p>店铺：<a href=\"shopDetail?id=").append(s.getIntValue("id")).append("\">")
					.append(esc(s.getString("name"))).append("</a></p><h2>评价</h2>");
			int n = 0;
			for (JSONObject r : Store.reviews) {
				if (r.getIntValue("goodsID") == id) {
					n++;
					b.append("<p>").append(r.getIntValue("anony") == 1 ? "匿名用户" : esc(Store.name(Store.users.get(r.getIntValue("uid")))))
							.append("：").append(esc(r.getString("content"))).append("</p>");
				}
			}
			if (n == 0) {
				b.append("<p>暂无评价</p>");
			}
			return html(g.getString("name"), b);
		}
		case "shopDetail": {
			JSONObject s = Store.shops.get(id);
			if (s == null) {
				return null;
			}
			b.append("<h1>").append(esc(s.getString("name"))).append("</h1><img width=\"160\" src=\"").append(Store.img(s.getString("thumb")))
					.append("\"><p>地址：").append(esc(s.getString("address"))).append("</p><p>电话：").append(esc(s.getString("phone"))).append("</p>");
			coupons(b, id);
			goods(b, id, null);
			return html(s.getString("name"), b);
		}
		case "couponCenter":
			b.append("<h1>领券中心</h1>");
			coupons(b, 0);
			return html("领券中心", b);
		case "promotion":
			for (JSONObject p : Store.promotions) {
				if (p.getIntValue("id") == id) {
					b.append("<h1>").append(esc(p.getString("title"))).append("</h1><p>").append(esc(p.getString("info"))).append("</p>");
					goods(b, 0, p.getJSONArray("goods").toJavaList(Integer.class));
					return html(p.getString("title"), b);
				}
			}
			return null;
		case "weibo":
			// The official Weibo (DIYInfWebViewActivity flag 4): the current promotions as posts.
			b.append("<h1>口袋家居官方微博</h1>");
			for (JSONObject p : Store.promotions) {
				b.append("<p><a href=\"promotion?id=").append(p.getIntValue("id")).append("\">").append(esc(p.getString("title"))).append("</a>：")
						.append(esc(p.getString("info"))).append("</p>");
			}
			return html("官方微博", b);
		default:
			b.append("<h1>用户协议</h1>");
			for (String para : Store.agreement) {
				b.append("<p>").append(esc(para)).append("</p>");
			}
			return html("用户协议", b);
		}
	}

	private static void goods(StringBuilder b, int shopID, java.util.List<Integer> only) {
		b.append("<ul>");
		for (JSONObject g : Store.goods.values()) {
			if (only == null ? g.getIntValue("shopID") == shopID : only.contains(g.getIntValue("id"))) {
				b.append("<li><a href=\"goodsDetail?id=").append(g.getIntValue("id")).append("\">").append(esc(g.getString("name")))
						.append("</a> <span class=\"price\">¥ ").append(g.getDoubleValue("price")).append("</span> ").append(button(g)).append("</li>");
			}
		}
		b.append("</ul>");
	}

	private static String button(JSONObject g) {
		if (g.getIntValue("saleing") != 1 || g.getIntValue("stock") <= 0) {
			return "<button disabled>宝贝已不能购买</button>";
		}
		return "<button onclick=\"window.android && android.addCart(" + g.getIntValue("id") + ")\">加入购物车</button>";
	}

	private static void coupons(StringBuilder b, int shopID) {
		b.append("<ul>");
		for (JSONObject c : Store.coupons.values()) {
			boolean current = Store.time(c.getString("endDate")) > System.currentTimeMillis();
			if (current && (shopID == 0 || c.getIntValue("couponType") == 1 && c.getIntValue("shopOrMallID") == shopID)) {
				b.append("<li class=\"coupon\">").append(esc(c.getString("shopOrMallName"))).append("：满").append(esc(c.getString("couponCondition")))
						.append("减").append(esc(c.getString("couponValue"))).append("（至 ").append(c.getString("endDate").split(" ")[0]).append("）</li>");
			}
		}
		b.append("</ul>");
	}

	private static String html(String title, StringBuilder body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title)
				+ "</title><style>body{font-family:sans-serif;color:#222;background:#fff}.price{color:#c0392b}"
				+ "button{background:#e67e22;color:#fff;border:0;padding:4px 10px}button[disabled]{background:#aaa}"
				+ ".coupon{color:#8e44ad}.tag{border:1px solid #999;padding:0 4px}</style></head><body>" + body + "</body></html>";
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
