package com.baidu.location;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Baidu location's client (the device's position can't be had here). start() gives
 * one fix, on the main looper, to every listener registered by then (unless stopped first), at
 * the position the system properties say: "location.latitude" (default 31.2304),
 * "location.longitude" (default 121.4737), "location.radius" in metres (default 30), taken as
 * already in the requested coordinate type.
 */
public class LocationClient {

	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	public void stop() {
		main.removeCallbacksAndMessages(null);
	}

	public void start() {
		main.post(new Runnable() {
			public void run() {
				BDLocation fix = new BDLocation(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()),
						Double.parseDouble(System.getProperty("location.latitude", "31.2304")),
						Double.parseDouble(System.getProperty("location.longitude", "121.4737")),
						Float.parseFloat(System.getProperty("location.radius", "30")));
				List<BDLocationListener> now;
				synchronized (listeners) {
					now = new ArrayList<BDLocationListener>(listeners);
				}
				for (BDLocationListener l : now) {
					l.onReceiveLocation(fix);
				}
			}
		});
	}
}
