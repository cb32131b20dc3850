package com.pridatra.arone_pockethouse.Const;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import android.app.Activity;
import android.app.Application;

import com.pridatra.arone_pockethouse.entity.RefreshPlan;

/**
 * The application: keeps the open activities so that the app can be left in one step, and the
 * values the screens share (screen width, main image height, city, the plan counts changed on a
 * plan's message screens, the goods page's origin).
 */
public class ApplicationConst extends Application {
	private static ApplicationConst instance;
	public static List<Activity> activityList = new LinkedList<Activity>();
	public List<RefreshPlan> planlists = new ArrayList<RefreshPlan>();
	private int width;
	private int imgheight;
	private int cityid = 4;
	private int typewareurl;
	private int warelistid;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static ApplicationConst getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/** Finishes every listed activity, which leaves the app. */
	public void exit() {
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			activity.finish();
		}
		activityList.clear();
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getImgheight() {
		return imgheight;
	}

	public void setImgheight(int imgheight) {
		this.imgheight = imgheight;
	}

	public int getCityid() {
		return cityid;
	}

	public void setCityid(int cityid) {
		this.cityid = cityid;
	}

	public int getTypewareurl() {
		return typewareurl;
	}

	public void setTypewareurl(int typewareurl) {
		this.typewareurl = typewareurl;
	}

	public int getWarelistid() {
		return warelistid;
	}

	public void setWarelistid(int warelistid) {
		this.warelistid = warelistid;
	}
}
