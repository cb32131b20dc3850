/*
 * Reports whether the device currently has a usable network connection, using ConnectivityManager.
 */
package com.pridatra.arone_pockethouse.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class SysUtils {
	public final static String TAG = "SysUtils";
	private Context context;
	
	public SysUtils(Context context) {
		this.context = context; 
	}
	
	/**
	 * 判断当前网络是否有效
	 * @return
	 */
	public boolean isNetWork(){
		ConnectivityManager cmanager =(ConnectivityManager) this.context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netWorkInfo = cmanager.getActiveNetworkInfo();
		Log.i(TAG, netWorkInfo + "");
		// True only when an active network exists and reports itself available; with no active
		// network the log above prints "null" and the result is false.
		return (cmanager !=null && netWorkInfo != null && netWorkInfo.isAvailable());
	}

}
