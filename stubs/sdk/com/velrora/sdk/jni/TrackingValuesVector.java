// Plain stand-in for the velrora AR SDK (a renderer, which is not rebuilt): only the members the app calls.
package com.velrora.sdk.jni;

import java.util.ArrayList;
import java.util.List;

/** The tracking values reported in one tracking event. */
public class TrackingValuesVector {
	private final List<TrackingValues> items = new ArrayList<TrackingValues>();

	void add(TrackingValues tv) {
		items.add(tv);
	}

	public int size() {
		return items.size();
	}

	public TrackingValues get(int i) {
		return items.get(i);
	}
}
