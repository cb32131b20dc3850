// Plain stand-in for the velrora AR SDK (a renderer, which is not rebuilt): only the members the app calls.
package com.velrora.sdk.jni;

import java.util.ArrayList;
import java.util.List;

/** A list of strings (animation names). */
public class StringVector {
	private final List<String> items = new ArrayList<String>();

	StringVector(List<String> items) {
		this.items.addAll(items);
	}

	public int size() {
		return items.size();
	}

	public String get(int i) {
		return items.get(i);
	}
}
