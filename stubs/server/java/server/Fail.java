/* Part of the replacement server (see ReplacementServer): a refused request, sent as success 0. */
package server;

import com.alibaba.fastjson.JSONObject;

class Fail extends Exception {
	private static final long serialVersionUID = 1L;
	final JSONObject data;

	Fail(String message) {
		this(message, null);
	}

	Fail(String message, JSONObject data) {
		super(message);
		this.data = data;
	}
}
