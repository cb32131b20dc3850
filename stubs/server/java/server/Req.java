/* Part of the replacement server (see ReplacementServer): one API request's form fields. */
package server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Req {
	static final String RELOGIN = "登录已失效，请重新登录";
	final Map<String, String> p;
	/** errormes of a successful reply (isExsistName shows it when the name is taken). */
	String note = "";

	Req(Map<String, String> p) {
		this.p = p;
	}

	boolean has(String k) {
		return p.containsKey(k);
	}

	String s(String k) {
		String v = p.get(k);
		return v == null ? "" : v;
	}

	/** An int field; "200.0" counts as 200; missing or bad text gives def. */
	int i(String k, int def) {
		try {
			return (int) Double.parseDouble(s(k).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	int i(String k) {
		return i(k, 0);
	}

	double d(String k, double def) {
		try {
			return Double.parseDouble(s(k).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** A comma list of ints; bad entries are skipped. */
	List<Integer> ids(String k) {
		List<Integer> out = new ArrayList<Integer>();
		for (String x : s(k).split(",")) {
			try {
				out.add(Integer.parseInt(x.trim()));
			} catch (NumberFormatException e) {
				// not an id
			}
		}
		return out;
	}

	String need(String k, String what) throws Fail {
		String v = s(k).trim();
		if (v.isEmpty()) {
			throw new Fail(what);
		}
		return v;
	}

	/** The user the token belongs to; an empty or unknown token is refused. */
	JSONObject me() throws Fail {
		JSONObject u = Store.byToken(s("token"));
		if (u == null) {
			throw new Fail(RELOGIN);
		}
		return u;
	}

	/** As me(), but nobody logged in (empty token) gives null. */
	JSONObject meOpt() throws Fail {
		return s("token").isEmpty() || "null".equals(s("token")) ? null : me();
	}

	int meId() throws Fail {
		return me().getIntValue("id");
	}
}
