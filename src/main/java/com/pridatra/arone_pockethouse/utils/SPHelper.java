/*
 * Wraps the private SharedPreferences file "DeviceInfo" to store and read four strings for a DIY
 * image: its path, its original background path, a creation time and a model key. Each store
 * method commits synchronously, and each getter returns an empty string when nothing was stored.
 */
package com.pridatra.arone_pockethouse.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPHelper {
	Context context;
	SharedPreferences sp;
	private static final String SP_DIY_IMAGE_PATH = "diy_image_path";
	private static final String SP_DIY_BG_IMAGE_PATH = "diy_bg_image_path";//搭配原始图片
	/**
	 * These keys contain a space and must stay exactly as written, or values saved earlier can no
	 * longer be read.
	 */
	private static final String SP_DIY_CREATE_TIME = "diy_ createTime";
	private static final String SP_DIY_MODEL_KEY = "diy_ modelkey";
	public SPHelper(Context context) {
		this.context=context;
		sp = this.context.getSharedPreferences("DeviceInfo", Context.MODE_PRIVATE);
	}
	public void storeDiyImagePath(String imagePath){
		SharedPreferences.Editor e = sp.edit();
		e.putString(SP_DIY_IMAGE_PATH, imagePath);
		e.commit();
	}
	public String getDiyImagePath(){
		return sp.getString(SP_DIY_IMAGE_PATH, "");
	}
	public void storeDiyBgImagePath(String imagePath){
		SharedPreferences.Editor e = sp.edit();
		e.putString(SP_DIY_BG_IMAGE_PATH, imagePath);
		e.commit();
	}
	public String getDiyBgImagePath(){
		return sp.getString(SP_DIY_BG_IMAGE_PATH, "");
	}
	public void storeDiyCreateTime(String createTime){
		SharedPreferences.Editor e = sp.edit();
		e.putString(SP_DIY_CREATE_TIME, createTime);
		e.commit();
	}
	public String getDiyCreateTime(){
		return sp.getString(SP_DIY_CREATE_TIME, "");
	}
	public void storeDiyModelKey(String modelKey){
		SharedPreferences.Editor e = sp.edit();
		e.putString(SP_DIY_MODEL_KEY, modelKey);
		e.commit();
	}
	public String getDiyModelKey(){
		return sp.getString(SP_DIY_MODEL_KEY, "");
	}
}
