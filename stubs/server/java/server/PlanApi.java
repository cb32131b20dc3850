/*
 * Part of the replacement server (see ReplacementServer): area decorate (plans: lists, search,
 * praise, collect, comments, forks, publishing a DIY plan, filter tables) and the furniture
 * catalogue of the AR editor (area furniture).
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class PlanApi {
	private static final String[] POSE = { "scale", "translationX", "translationY", "translationZ", "rotationX", "rotationY", "rotationZ" };

	static JSONObject call(String route, Req q) throws Fail {
		JSONObject me;
		JSONObject p;
		List<JSONObject> list = new ArrayList<JSONObject>();
		switch (route) {
		case "decorate/getALLStyle":
			return Store.data("space", Store.styles);
		case "decorate/getALLSpace":
			return Store.data("space", Store.spaces);
		case "decorate/getALLBrand":
			return Store.data("brand", Store.brands);
		case "decorate/getSysDecorate":
			me = q.meOpt();
			for (JSONObject x : Store.plans.values()) {
				if (x.getBooleanValue("sys") && x.getIntValue("regionID") == q.i("id", 4)) {
					list.add(x);
				}
			}
			return planPage(list, 0, q, me);
		case "decorate/getDiyDesigned":
			me = q.meOpt();
			for (JSONObject x : Store.plans.values()) {
				if (!x.getBooleanValue("sys")) {
					list.add(x);
				}
			}
			return planPage(list, 0, q, me);
		case "decorate/getFocusDesigned":
			me = q.meOpt();
			for (JSONObject x : Store.plans.values()) {
				if (me != null && Store.follows(me.getIntValue("id"), x.getIntValue("uid"))) {
					list.add(x);
				}
			}
			return planPage(list, 0, q, me);
		case "decorate/searchDecorate": {
			me = q.meOpt();
			int type = q.i("type");
			String key = q.s("keyWord").trim();
			for (JSONObject x : Store.plans.values()) {
				boolean sys = x.getBooleanValue("sys");
				boolean kind = x.getIntValue("regionID") == q.i("regionID", 4) && (type == 0 ? sys
						: type == 1 ? !sys : me != null && Store.follows(me.getIntValue("id"), x.getIntValue("uid")));
				if (kind && (q.i("space") == 0 || q.i("space") == x.getIntValue("spaceID"))
						&& (q.i("style") == 0 || q.i("style") == x.getIntValue("styleID"))
						&& (key.isEmpty() || (x.getString("name") + x.getString("info")).contains(key))) {
					list.add(x);
				}
			}
			return planPage(list, q.i("comprehensive"), q, me);
		}
		case "decorate/getUserSysDecorate":
		case "decorate/getUserDiyDecorate":
		case "decorate/userDesigned":
			me = q.me();
			for (JSONObject x : Store.plans.values()) {
				boolean fromSys = x.getBooleanValue("fromSys");
				if (x.getIntValue("uid") == me.getIntValue("id") && (route.endsWith("userDesigned") || fromSys == route.endsWith("SysDecorate"))) {
					list.add(x);
				}
			}
			return planPage(list, 0, q, me);
		case "decorate/othersDesigned":
			me = q.meOpt();
			for (JSONObject x : Store.plans.values()) {
				if (x.getIntValue("uid") == q.i("id")) {
					list.add(x);
				}
			}
			return planPage(list, 0, q, me);
		case "decorate/getUserCollection":
		case "decorate/getPraiseDesigned":
		case "decorate/othersPraised": {
			me = route.startsWith("decorate/others") ? q.meOpt() : q.me();
			int uid = route.startsWith("decorate/others") ? q.i("id") : me.getIntValue("id");
			for (String pair : route.endsWith("Collection") ? Store.collects : Store.praises) {
				String[] ab = pair.split(":");
				if (Integer.parseInt(ab[0]) == uid && Store.plans.containsKey(Integer.parseInt(ab[1]))) {
					list.add(0, Store.plans.get(Integer.parseInt(ab[1])));
				}
			}
			return Store.data("page", Store.page(Store.planViews(list, me), q, false));
		}
		case "decorate/userCollectionDesigned":
		case "decorate/userPraiseDesigned": {
			me = q.me();
			p = Store.plan(q.i("id"));
			String pair = me.getIntValue("id") + ":" + p.getIntValue("id");
			boolean praise = route.endsWith("PraiseDesigned");
			if (!(praise ? Store.praises : Store.collects).remove(pair)) {
				(praise ? Store.praises : Store.collects).add(pair);
				if (praise) {
					Store.message(p.getIntValue("uid"), me.getIntValue("id"), 2, p.getIntValue("id"), Store.name(me) + "赞了你的方案");
				}
			}
			return new JSONObject();
		}
		case "decorate/delDecorate": {
			me = q.me();
			p = Store.plan(q.i("id"));
			if (p.getIntValue("uid") != me.getIntValue("id")) {
				throw new Fail("只能删除自己的方案");
			}
			final String tail = ":" + p.getIntValue("id");
			final int id = p.getIntValue("id");
			Store.plans.remove(id);
			Store.praises.removeIf(x -> x.endsWith(tail));
			Store.collects.removeIf(x -> x.endsWith(tail));
			Store.comments.removeIf(c -> c.getIntValue("planId") == id);
			return new JSONObject();
		}
		case "decorate/commentDesigned": {
			me = q.me();
			p = Store.plan(q.i("decorateID"));
			String content = q.need("content", "评论内容不能为空");
			if (content.length() > 200) {
				throw new Fail("评论不能超过200字");
			}
			JSONObject to = null;
			for (JSONObject c : Store.comments) {
				if (q.i("pid") != 0 && c.getIntValue("cid") == q.i("pid") && c.getIntValue("planId") == p.getIntValue("id")) {
					to = c;
				}
			}
			if (q.i("pid") != 0 && to == null) {
				throw new Fail("回复的评论不存在");
			}
			int uid = me.getIntValue("id");
			Store.comments.add(Store.data("cid", Store.nextId(), "planId", p.getIntValue("id"), "uid", uid, "content", content,
					"pid", q.i("pid"), "replyUid", to == null ? 0 : to.getIntValue("uid"), "createDate", Store.now()));
			Store.message(p.getIntValue("uid"), uid, 1, p.getIntValue("id"), content);
			if (to != null && to.getIntValue("uid") != p.getIntValue("uid")) {
				Store.message(to.getIntValue("uid"), uid, 1, p.getIntValue("id"), content);
			}
			return new JSONObject();
		}
		case "decorate/designedComments":
			me = q.meOpt();
			p = Store.plan(q.i("id"));
			for (JSONObject c : Store.comments) {
				if (c.getIntValue("planId") == p.getIntValue("id")) {
					JSONObject u = Store.users.get(c.getIntValue("uid"));
					JSONObject o = Store.data("cid", c.getIntValue("cid"), "uid", u.getIntValue("id"), "userName", Store.name(u),
							"icon", Store.img(u.getString("icon")), "content", c.getString("content"), "createDate", c.getString("createDate"),
							"pid", c.getIntValue("pid"), "replyUName", c.getIntValue("replyUid") == 0 ? "" : Store.name(Store.users.get(c.getIntValue("replyUid"))),
							"self", me != null && me == u, "focus", me != null && Store.follows(me.getIntValue("id"), u.getIntValue("id")));
					list.add(0, o);
				}
			}
			return Store.data("page", Store.page(list, q, false));
		case "decorate/deleteComment": {
			me = q.me();
			for (JSONObject c : Store.comments) {
				if (c.getIntValue("cid") == q.i("cid")) {
					JSONObject owner = Store.users.get(Store.plan(c.getIntValue("planId")).getIntValue("uid"));
					if (c.getIntValue("uid") != me.getIntValue("id") && owner != me) {
						throw new Fail("只能删除自己的评论");
					}
					Store.comments.remove(c);
					return new JSONObject();
				}
			}
			throw new Fail("评论不存在");
		}
		case "decorate/getDesignedPraise": {
			me = q.meOpt();
			p = Store.plan(q.i("id"));
			List<JSONObject> us = Store.related(Store.praises, p.getIntValue("id"), false);
			return Store.data("praise", me != null && us.contains(me), "page", Store.page(Store.zans(us, me), q, false));
		}
		case "decorate/getModifyDesigned": {
			me = q.meOpt();
			p = Store.plan(q.i("id"));
			List<JSONObject> anc = new ArrayList<JSONObject>();
			for (JSONObject a : Store.shownParents(p)) {
				anc.add(fix(a, me));
			}
			for (JSONObject c : Store.children(p.getIntValue("id"))) {
				list.add(fix(c, me));
			}
			return Store.data("ancestors", anc, "page", Store.page(list, q, false));
		}
		case "decorate/getRecommendDesigned": {
			me = q.meOpt();
			List<JSONObject> designers = new ArrayList<JSONObject>();
			for (JSONObject u : Store.users.values()) {
				JSONObject best = null;
				for (JSONObject x : Store.plans.values()) {
					if (x.getIntValue("uid") == u.getIntValue("id") && (best == null
							|| Store.count(Store.praises, x.getIntValue("id"), false) > Store.count(Store.praises, best.getIntValue("id"), false))) {
						best = x;
					}
				}
				if (best != null && u != me && (me == null || !Store.follows(me.getIntValue("id"), u.getIntValue("id")))) {
					designers.add(Store.data("id", best.getIntValue("id"), "thumb", Store.img(best.getString("thumb")), "user", Store.brief(u),
							"fans", Store.count(Store.follows, u.getIntValue("id"), false)));
				}
			}
			designers.sort(Comparator.comparingInt((JSONObject d) -> -d.getIntValue("fans")));
			return Store.data("page", Store.page(designers, q, false));
		}
		case "decorate/getDecorateFurniture": {
			me = q.meOpt();
			p = Store.plan(q.i("id"));
			for (Object g : p.getJSONArray("goods")) {
				JSONObject x = Store.goods.get((Integer) g);
				if (x != null) {
					JSONObject brief = MallApi.goodsBrief(x);
					brief.put("collect", me != null && MallApi.inCart(me.getIntValue("id"), x.getIntValue("id")));
					list.add(brief);
				}
			}
			return Store.data("goods", list);
		}
		case "decorate/getDecorateInfo": {
			me = q.meOpt();
			p = Store.plan(q.i("id"));
			JSONObject d = Store.planView(p, me);
			d.putAll(models(p));
			for (String k : POSE) {
				d.put(k, p.getString(k) == null ? "" : p.getString(k));
			}
			d.put("goods", p.getJSONArray("goods"));
			return Store.data("decorate", d);
		}
		case "decorate/getDecorateTitles": {
			p = Store.plan(q.i("id"));
			JSONArray titles = new JSONArray();
			titles.add(Store.data("type", "style", "id", p.getIntValue("styleID"), "name", named(Store.styles, p.getIntValue("styleID"))));
			titles.add(Store.data("type", "space", "id", p.getIntValue("spaceID"), "name", named(Store.spaces, p.getIntValue("spaceID"))));
			return Store.data("titles", titles);
		}
		case "decorate/getSysDecorateModels":
		case "decorate/getDiyDecorateModels":
			return models(Store.plan(q.i("id")));
		case "decorate/postDiyDecorate":
			return post(q);
		case "furniture/getFurnitureByCondition":
			for (JSONObject f : Store.furniture.values()) {
				String key = q.s("keyWord").trim();
				if ((q.i("recommend") != 1 || f.getBooleanValue("recommend"))
						&& (!q.has("brand") || q.i("brand") == f.getIntValue("brandID"))
						&& (!q.has("style") || q.i("style") == f.getIntValue("styleID"))
						&& (!q.has("space") || q.i("space") == f.getIntValue("spaceID"))
						&& (!q.has("category") || q.i("category") == f.getIntValue("categoryID"))
						&& (key.isEmpty() || (f.getString("name") + named(Store.brands, f.getIntValue("brandID")) + f.getString("category")).contains(key))) {
					JSONObject g = Store.goods.get(f.getIntValue("goodsID"));
					list.add(Store.data("id", f.getIntValue("id"), "modelID", f.getIntValue("modelID"), "name", f.getString("name"),
							"brand", named(Store.brands, f.getIntValue("brandID")), "thumb", Store.img(f.getString("thumb")),
							"price", g.getDoubleValue("price"), "categoryID", f.getIntValue("categoryID"), "category", f.getString("category"),
							"goodsUrl", Store.goodsUrl(g.getIntValue("id"))));
				}
			}
			return Store.data("page", Store.page(list, q, true));
		case "furniture/getFurnitureInfo":
		case "furniture/getMoreModeltInfo":
		case "furniture/getModeltInfo":
		case "furniture/getModelthumb": {
			boolean byModel = !route.endsWith("FurnitureInfo");
			List<Integer> ids = q.ids(route.endsWith("FurnitureInfo") ? "fids" : route.endsWith("MoreModeltInfo") ? "mids"
					: route.endsWith("Modelthumb") ? "ids" : "modelID");
			for (int id : ids) {
				for (JSONObject f : Store.furniture.values()) {
					if ((byModel ? f.getIntValue("modelID") : f.getIntValue("id")) == id) {
						list.add(route.endsWith("Modelthumb") ? Store.data("modelID", id, "thumb", Store.img(f.getString("thumb"))) : furniture(f));
					}
				}
			}
			if (list.isEmpty()) {
				throw new Fail("家具不存在");
			}
			return Store.data(route.endsWith("Modelthumb") ? "thumbs" : "furniture", list);
		}
		default:
			return null;
		}
	}

	/** A plan list page, newest first, or by praise (1) or comment (2) counts. */
	private static JSONObject planPage(List<JSONObject> list, final int order, Req q, JSONObject me) {
		list.sort(new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				int ia = a.getIntValue("id");
				int ib = b.getIntValue("id");
				if (order == 1 && Store.count(Store.praises, ia, false) != Store.count(Store.praises, ib, false)) {
					return Store.count(Store.praises, ib, false) - Store.count(Store.praises, ia, false);
				}
				if (order == 2 && Store.comments(ia) != Store.comments(ib)) {
					return Store.comments(ib) - Store.comments(ia);
				}
				int t = b.getString("createDate").compareTo(a.getString("createDate"));
				return t != 0 ? t : ib - ia;
			}
		});
		return Store.data("page", Store.page(Store.planViews(list, me), q, false));
	}

	private static JSONObject fix(JSONObject p, JSONObject me) {
		JSONObject u = Store.users.get(p.getIntValue("uid"));
		int id = p.getIntValue("id");
		return Store.data("decorateID", id, "thumb", Store.img(p.getString("thumb")), "icon", Store.img(u.getString("icon")),
				"userName", Store.name(u), "userID", u.getIntValue("id"),
				"praise", me != null && Store.praises.contains(me.getIntValue("id") + ":" + id), "praiseCount", Store.count(Store.praises, id, false));
	}

	static String named(List<JSONObject> table, int id) {
		for (JSONObject o : table) {
			if (o.getIntValue("id") == id) {
				return o.getString("name");
			}
		}
		return "";
	}

	/** One furniture with its model file, texture photos and goods (getFurnitureInfo item). */
	static JSONObject furniture(JSONObject f) {
		JSONObject g = Store.goods.get(f.getIntValue("goodsID"));
		JSONObject o = Store.data("id", f.getIntValue("id"), "modelID", f.getIntValue("modelID"), "name", f.getString("name"),
				"modelDownloadUrl", Store.IMG + "model/" + f.getIntValue("modelID") + ".zip", "thumb", Store.img(f.getString("thumb")),
				"categoryID", f.getIntValue("categoryID"), "category", f.getString("category"),
				"brand", named(Store.brands, f.getIntValue("brandID")), "price", g.getDoubleValue("price"),
				"goodsUrl", Store.goodsUrl(g.getIntValue("id")));
		for (String k : new String[] { "scale", "height", "width", "length" }) {
			o.put(k, f.getString(k));
		}
		JSONArray photos = new JSONArray();
		for (Object ph : f.getJSONArray("photos")) {
			photos.add(Store.data("id", ((JSONObject) ph).getIntValue("id"), "url", Store.img(((JSONObject) ph).getString("key"))));
		}
		o.put("modelPhotos", photos);
		return o;
	}

	/** The models placed in a plan (entity.UsedModel keys), its background and layer package. */
	private static JSONObject models(JSONObject p) {
		JSONArray out = new JSONArray();
		JSONArray ms = p.getJSONArray("models");
		for (int i = 0; ms != null && i < ms.size(); i++) {
			JSONObject m = ms.getJSONObject(i);
			for (JSONObject f : Store.furniture.values()) {
				if (f.getIntValue("modelID") == m.getIntValue("modelID")) {
					JSONObject o = Store.data("id", f.getIntValue("id"), "modelID", f.getIntValue("modelID"), "category", f.getString("category"),
							"categoryID", f.getIntValue("categoryID"), "modelURL", Store.IMG + "model/" + f.getIntValue("modelID") + ".zip",
							"currentModelPhotoID", m.getIntValue("currentModelPhotoID"));
					for (String k : POSE) {
						o.put(k, m.getString(k) == null ? "" : m.getString(k));
					}
					out.add(o);
				}
			}
		}
		JSONArray layers = p.getJSONArray("layers");
		return Store.data("models", out, "background", Store.img(p.getString("background")),
				"packageUrl", layers == null || layers.isEmpty() ? "" : Store.IMG + "plan/" + p.getIntValue("id") + ".zip");
	}

	/** decorate/postDiyDecorate: a new plan of the user, a fork when pid names a plan. */
	private static JSONObject post(Req q) throws Fail {
		JSONObject me = q.me();
		JSONObject diy;
		try {
			diy = JSON.parseObject(q.need("jsons", "方案内容为空"));
		} catch (RuntimeException e) {
			throw new Fail("方案内容有误");
		}
		int uid = me.getIntValue("id");
		JSONObject parent = Store.plans.get(diy.getIntValue("pid"));
		if (diy.getIntValue("pid") != 0 && parent == null) {
			throw new Fail("原方案不存在或已删除");
		}
		if (parent != null && parent.getIntValue("uid") != uid && (parent.getIntValue("editable") == 3
				|| parent.getIntValue("editable") == 2 && !Store.follows(parent.getIntValue("uid"), uid))) {
			throw new Fail("该方案不允许修改");
		}
		String thumb = diy.getString("thumb");
		if (thumb == null || thumb.isEmpty()) {
			throw new Fail("方案缩略图为空");
		}
		int id = Store.nextId();
		JSONObject p = Store.data("id", id, "uid", uid, "sys", false, "pid", parent == null ? 0 : parent.getIntValue("id"),
				"fromSys", parent != null && (parent.getBooleanValue("sys") || parent.getBooleanValue("fromSys")),
				"name", diy.getString("name") == null ? "" : diy.getString("name"), "info", diy.getString("info") == null ? "" : diy.getString("info"),
				"thumb", thumb, "background", diy.getString("background") == null ? thumb : diy.getString("background"),
				"createDate", Store.now(), "editable", diy.getIntValue("editable") == 0 ? 1 : diy.getIntValue("editable"),
				"regionID", parent == null ? 4 : parent.getIntValue("regionID"));
		for (String k : new String[] { "spaceID", "styleID", "size" }) {
			p.put(k, diy.getIntValue(k) == 0 && parent != null ? parent.getIntValue(k) : diy.getIntValue(k));
		}
		for (String k : POSE) {
			p.put(k, diy.getString(k) == null ? "" : diy.getString(k));
		}
		JSONArray models = diy.getJSONArray("models") == null ? new JSONArray() : diy.getJSONArray("models");
		JSONArray goods = new JSONArray();
		for (int i = 0; i < models.size(); i++) {
			for (JSONObject f : Store.furniture.values()) {
				if (f.getIntValue("modelID") == models.getJSONObject(i).getIntValue("modelID") && !goods.contains(f.getIntValue("goodsID"))) {
					goods.add(f.getIntValue("goodsID"));
				}
			}
		}
		JSONArray layer = diy.getJSONArray("layer");
		for (int i = 0; layer != null && i < layer.size(); i++) {
			if (Store.goods.containsKey(layer.getIntValue(i)) && !goods.contains(layer.getIntValue(i))) {
				goods.add(layer.getIntValue(i));
			}
		}
		p.put("models", models);
		p.put("goods", goods);
		Store.plans.put(id, p);
		if (parent != null) {
			// opens the modifications tab of the parent, where the new plan is listed
			Store.message(parent.getIntValue("uid"), uid, 3, parent.getIntValue("id"), "用户修改了您的方案设计");
		}
		JSONArray remind = diy.getJSONArray("remind");
		for (int i = 0; remind != null && i < remind.size(); i++) {
			Store.message(remind.getIntValue(i), uid, 3, id, Store.name(me) + "在方案中提到了你");
		}
		return Store.data("id", id);
	}
}
