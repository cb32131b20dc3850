/*
 * Part of the replacement server (see ReplacementServer): areas authority (accounts, codes,
 * profile, follow graph), file (upload token, model key) and message (notifications,
 * broadcasts, start pages).
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

class UserApi {
	static JSONObject call(String route, Req q) throws Fail {
		JSONObject me;
		JSONObject u;
		String phone = q.s("phone").trim();
		switch (route) {
		case "authority/accountLogin":
			u = Store.byPhone(phone);
			if (u == null || !u.getString("password").equals(q.s("password").trim()) || u.getString("password").isEmpty()) {
				throw new Fail("账号或密码错误");
			}
			return login(u);
		case "authority/thirdLogin": {
			String acct = q.need("thirdAccount", "第三方账号为空");
			int type = q.i("thirdType");
			u = byThird(acct, type);
			boolean first = u == null;
			if (first) {
				u = Store.user(Store.data("id", Store.nextId(), "icon", q.s("thirdIcon"), "sex", "1"));
				String name = q.s("thirdName").trim();
				u.put("name", !name.isEmpty() && taken(name, 0) ? name + u.getIntValue("id") : name);
				u.getJSONArray("thirds").add(Store.data("thirdAccount", acct, "thirdType", type));
				Store.users.put(u.getIntValue("id"), u);
			}
			JSONObject d = login(u);
			d.put("first", first);
			return d;
		}
		case "authority/userInfo": {
			me = q.me();
			JSONObject user = Store.data("account", me.getString("phone").isEmpty() ? "u" + me.getIntValue("id") : me.getString("phone"));
			for (String k : new String[] { "address", "age", "birthDate", "email", "loginDate", "name", "phone", "profession", "sex" }) {
				user.put(k, me.getString(k));
			}
			user.put("icon", Store.img(me.getString("icon")));
			user.put("id", me.getIntValue("id"));
			user.put("thirds", me.getJSONArray("thirds"));
			return Store.data("user", user, "fansCnt", Store.count(Store.follows, me.getIntValue("id"), false),
					"followsCnt", Store.count(Store.follows, me.getIntValue("id"), true));
		}
		case "authority/getRegisterPhoneCode":
			if (Store.byPhone(phone) != null) {
				throw new Fail("该手机号已注册");
			}
			Store.sendCode(phone, "register");
			return new JSONObject();
		case "authority/register": {
			if (Store.byPhone(phone) != null) {
				throw new Fail("该手机号已注册");
			}
			String pw = password(q.s("password"));
			Store.checkCode(phone, q.s("code"));
			u = Store.user(Store.data("id", Store.nextId(), "phone", phone, "password", pw, "sex", "1"));
			Store.users.put(u.getIntValue("id"), u);
			return login(u);
		}
		case "authority/getRetrievePhoneCode":
		case "authority/getUpdatePhoneCode":
			if (Store.byPhone(phone) == null) {
				throw new Fail("该手机号未注册");
			}
			Store.sendCode(phone, route.endsWith("RetrievePhoneCode") ? "retrieve" : "update-old");
			return new JSONObject();
		case "authority/retrievePassword": {
			u = registered(phone);
			String pw = password(q.s("password"));
			Store.checkCode(phone, q.s("code"));
			u.put("password", pw);
			return new JSONObject();
		}
		case "authority/updatePassword": {
			u = registered(phone);
			if (!u.getString("password").equals(q.s("password").trim())) {
				throw new Fail("原密码错误");
			}
			u.put("password", password(q.s("newPassword")));
			return new JSONObject();
		}
		case "authority/checkUpdatePhone":
			u = registered(phone);
			Store.checkCode(phone, q.s("code"));
			u.put("oldPhoneChecked", true);
			return new JSONObject();
		case "authority/updatePhone":
			me = q.me();
			if (!me.getString("phone").isEmpty() && !me.getBooleanValue("oldPhoneChecked")) {
				throw new Fail("请先验证原手机号");
			}
			if (Store.byPhone(phone) != null) {
				throw new Fail("该手机号已注册");
			}
			Store.checkCode(phone, q.s("code"));
			me.put("phone", phone);
			me.remove("oldPhoneChecked");
			return new JSONObject();
		case "authority/phoneCode": {
			boolean registered = Store.byPhone(phone) != null;
			Store.sendCode(phone, "bind");
			return Store.data("registered", registered);
		}
		case "authority/bindPhone":
			me = q.me();
			if (Store.byPhone(phone) != null) {
				throw new Fail("该手机号已注册");
			}
			String pw = password(q.s("password"));
			Store.checkCode(phone, q.s("code"));
			me.put("phone", phone);
			me.put("password", pw);
			return new JSONObject();
		case "authority/bindRegisterPhone": {
			me = q.me();
			u = registered(phone);
			Store.checkCode(phone, q.s("code"));
			if (u != me) {
				// the third-party logins join the account that owns the number
				u.getJSONArray("thirds").addAll(me.getJSONArray("thirds"));
				me.put("thirds", new JSONArray());
				for (java.util.Map.Entry<String, Integer> t : Store.tokens.entrySet()) {
					if (t.getValue() == me.getIntValue("id")) {
						t.setValue(u.getIntValue("id"));
					}
				}
			}
			return new JSONObject();
		}
		case "authority/bindThird": {
			me = q.me();
			String acct = q.need("thirdAccount", "第三方账号为空");
			u = byThird(acct, q.i("thirdType"));
			if (u != null && u != me) {
				throw new Fail("该账号已绑定其他用户");
			}
			if (u == null) {
				me.getJSONArray("thirds").add(Store.data("thirdAccount", acct, "thirdType", q.i("thirdType")));
			}
			return new JSONObject();
		}
		case "authority/unBindThird": {
			me = q.me();
			JSONArray th = me.getJSONArray("thirds");
			JSONObject found = null;
			for (int i = 0; i < th.size(); i++) {
				if (th.getJSONObject(i).getString("thirdAccount").equals(q.s("thirdAccount")) && th.getJSONObject(i).getIntValue("thirdType") == q.i("thirdType")) {
					found = th.getJSONObject(i);
				}
			}
			if (found == null) {
				throw new Fail("未绑定该账号");
			}
			if (th.size() == 1 && me.getString("phone").isEmpty()) {
				throw new Fail("至少保留一种登录方式");
			}
			th.remove(found);
			return new JSONObject();
		}
		case "authority/isExsistName": {
			if (!q.has("name")) {
				me = q.me();
				return Store.data("flag", Store.follows(me.getIntValue("id"), q.i("uid")));
			}
			boolean taken = taken(q.s("name").trim(), 0);
			q.note = taken ? "该昵称已被使用" : "";
			return Store.data("flag", taken);
		}
		case "authority/updateUser":
			me = q.me();
			if (q.has("name")) {
				String name = q.need("name", "昵称不能为空");
				if (name.length() > 20) {
					throw new Fail("昵称太长");
				}
				if (taken(name, me.getIntValue("id"))) {
					throw new Fail("该昵称已被使用");
				}
				me.put("name", name);
			}
			if (q.has("sex")) {
				if (!q.s("sex").matches("[01]")) {
					throw new Fail("性别有误");
				}
				me.put("sex", q.s("sex"));
			}
			if (q.has("birthDate")) {
				if (!q.s("birthDate").matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
					throw new Fail("日期格式有误");
				}
				me.put("birthDate", q.s("birthDate"));
			}
			if (q.has("age")) {
				me.put("age", String.valueOf(q.i("age")));
			}
			if (q.has("icon")) {
				me.put("icon", q.need("icon", "头像为空"));
			}
			return new JSONObject();
		case "authority/tokenIsValid":
			return Store.data("valid", Store.byToken(q.s("token")) != null);
		case "authority/addDevice":
			Store.devices.put(q.need("xingeToken", "设备号为空"), q.s("deviceType"));
			return new JSONObject();
		case "authority/addUserXinGe":
			q.me().put("xingeToken", q.s("xingeToken"));
			return new JSONObject();
		case "authority/addGPS":
			me = q.me();
			if (!Double.isNaN(q.d("longtitude", Double.NaN)) && !Double.isNaN(q.d("latitude", Double.NaN))) {
				me.put("longtitude", q.d("longtitude", 0));
				me.put("latitude", q.d("latitude", 0));
			}
			return new JSONObject();
		case "authority/userFocusList":
			me = q.me();
			return Store.data("page", Store.page(Store.zans(Store.related(Store.follows, me.getIntValue("id"), true), me), q, false));
		case "authority/userFansList":
			me = q.me();
			return Store.data("page", Store.page(Store.zans(Store.related(Store.follows, me.getIntValue("id"), false), me), q, false));
		case "authority/otherFocusList":
		case "authority/otherFansList":
			me = q.meOpt();
			other(q.i("id"));
			return Store.data("page", Store.page(Store.zans(Store.related(Store.follows, q.i("id"), route.endsWith("FocusList")), me), q, false));
		case "authority/searchUser": {
			me = q.me();
			String key = q.s("key").trim();
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject x : Store.users.values()) {
				if (x != me && !key.isEmpty() && (Store.name(x).contains(key) || key.equals(x.getString("phone")))) {
					found.add(x);
				}
			}
			JSONArray page = new JSONArray();
			page.add(Store.page(Store.zans(found, me), q, false));
			return Store.data("page", page);
		}
		case "authority/userFocus": {
			int id = me(q, other(q.i("id")));
			String pair = id + ":" + q.i("id");
			if (!Store.follows.remove(pair)) {
				Store.follows.add(pair);
				Store.message(q.i("id"), id, 0, 0, Store.name(Store.users.get(id)) + "关注了你");
			}
			return new JSONObject();
		}
		case "authority/userFocusMore": {
			me = q.me();
			List<Integer> ids = q.ids("uids");
			if (ids.isEmpty()) {
				throw new Fail("请选择要关注的人");
			}
			for (int id : ids) {
				other(id);
				if (id != me.getIntValue("id") && Store.follows.add(me.getIntValue("id") + ":" + id)) {
					Store.message(id, me.getIntValue("id"), 0, 0, Store.name(me) + "关注了你");
				}
			}
			return new JSONObject();
		}
		case "authority/getOthersInfo": {
			me = q.meOpt();
			u = other(q.i("id"));
			JSONObject user = Store.zan(u, me);
			user.put("sex", "0".equals(u.getString("sex")) ? 0 : 1);
			return Store.data("user", user, "fansCnt", Store.count(Store.follows, u.getIntValue("id"), false),
					"followsCnt", Store.count(Store.follows, u.getIntValue("id"), true));
		}
		case "file/getQINIUToken": {
			String bucket = q.s("bucket");
			if (!bucket.matches("tocpic|tocdesign|tocmodel")) {
				throw new Fail("存储空间不存在");
			}
			String t = bucket + ":" + Long.toHexString(Store.RND.nextLong());
			Store.uploadTokens.add(t);
			return Store.data("uploadToken", t);
		}
		case "file/getDecryptKey":
			return Store.data("key", Store.decryptKey);
		case "message/getUserMessage": {
			me = q.me();
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject m : Store.messages) {
				if (m.getIntValue("uid") == me.getIntValue("id")) {
					JSONObject poster = Store.users.get(m.getIntValue("poster"));
					JSONObject o = Store.data("messageID", m.getIntValue("messageID"), "content", m.getString("content"),
							"postDate", m.getString("postDate"), "messageType", m.getIntValue("messageType"),
							"decorateID", m.getIntValue("decorateID"), "read", m.getBooleanValue("read"),
							"poster", poster == null ? Store.data("id", 0, "name", "系统消息", "icon", "") : Store.brief(poster));
					list.add(0, o);
				}
			}
			return Store.data("pager", Store.page(list, q, false));
		}
		case "message/getUnReadCount": {
			me = q.me();
			int n = 0;
			for (JSONObject m : Store.messages) {
				n += m.getIntValue("uid") == me.getIntValue("id") && !m.getBooleanValue("read") ? 1 : 0;
			}
			return Store.data("count", n);
		}
		case "message/readMessage":
		case "message/deleteMessage": {
			me = q.me();
			int id = q.i("messageID");
			boolean read = route.endsWith("readMessage");
			for (JSONObject m : Store.messages) {
				if (m.getIntValue("messageID") == id && m.getIntValue("uid") == me.getIntValue("id")) {
					if (read) {
						m.put("read", true);
					} else {
						Store.messages.remove(m);
					}
					return new JSONObject();
				}
			}
			for (JSONObject b : Store.broadcasts) {
				if (b.getIntValue("messageID") == id && !Store.bcDeleted.contains(me.getIntValue("id") + ":" + id)) {
					(read ? Store.bcRead : Store.bcDeleted).add(me.getIntValue("id") + ":" + id);
					return new JSONObject();
				}
			}
			throw new Fail("消息不存在");
		}
		case "message/clearAllMessage": {
			final int id = q.meId();
			Store.messages.removeIf(m -> m.getIntValue("uid") == id);
			return new JSONObject();
		}
		case "message/getUserBroadCast": {
			me = q.me();
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject b : Store.broadcasts) {
				String key = me.getIntValue("id") + ":" + b.getIntValue("messageID");
				if (!Store.bcDeleted.contains(key)) {
					JSONObject o = Store.data("read", Store.bcRead.contains(key), "messageIcon", Store.img(b.getString("messageIcon")));
					for (String k : new String[] { "messageID", "title", "info", "postDate", "url", "jumpType", "jumpID" }) {
						o.put(k, b.get(k));
					}
					list.add(0, o);
				}
			}
			return Store.data("pager", Store.page(list, q, false));
		}
		case "message/getDisPlayPage": {
			JSONArray page = new JSONArray();
			for (JSONObject s : Store.startPages) {
				page.add(Store.data("sid", s.getIntValue("sid"), "modifyDate", s.getString("modifyDate"), "startDate", s.getString("startDate"),
						"endDate", s.getString("endDate"), "url", Store.img(s.getString("url")), "location", s.getString("location")));
			}
			return Store.data("page", page);
		}
		default:
			return null;
		}
	}

	private static JSONObject login(JSONObject u) {
		u.put("loginDate", Store.now());
		return Store.data("token", Store.token(u.getIntValue("id")));
	}

	private static int me(Req q, JSONObject target) throws Fail {
		int id = q.meId();
		if (id == target.getIntValue("id")) {
			throw new Fail("不能关注自己");
		}
		return id;
	}

	private static JSONObject other(int id) throws Fail {
		JSONObject u = Store.users.get(id);
		if (u == null) {
			throw new Fail("用户不存在");
		}
		return u;
	}

	private static JSONObject registered(String phone) throws Fail {
		JSONObject u = Store.byPhone(phone);
		if (u == null) {
			throw new Fail("该手机号未注册");
		}
		return u;
	}

	private static String password(String pw) throws Fail {
		pw = pw.trim();
		if (pw.length() < 6 || pw.length() > 20) {
			throw new Fail("密码长度为6-20位");
		}
		return pw;
	}

	private static boolean taken(String name, int except) {
		for (JSONObject u : Store.users.values()) {
			if (u.getIntValue("id") != except && name.equals(u.getString("name"))) {
				return true;
			}
		}
		return false;
	}

	private static JSONObject byThird(String acct, int type) {
		for (JSONObject u : Store.users.values()) {
			for (Object t : u.getJSONArray("thirds")) {
				if (acct.equals(((JSONObject) t).getString("thirdAccount")) && ((JSONObject) t).getIntValue("thirdType") == type) {
					return u;
				}
			}
		}
		return null;
	}
}
