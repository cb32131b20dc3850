package com.baidu.location;

/**
 * Stand-in for Baidu location's fix (made by LocationClient from settings). Location type 1
 * means "a position given by the settings".
 */
public class BDLocation {

	private final String time;
	private final double latitude;
	private final double longitude;
	private final float radius;

	BDLocation(String time, double latitude, double longitude, float radius) {
		this.time = time;
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
	}

	public String getTime() {
		return time;
	}

	public int getLocType() {
		return 1;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}
}
