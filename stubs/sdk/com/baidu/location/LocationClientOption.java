package com.baidu.location;

/**
 * Stand-in for Baidu location's options. The fix comes from settings (see LocationClient), so
 * the mode and the coordinate type change nothing.
 */
public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}
}
