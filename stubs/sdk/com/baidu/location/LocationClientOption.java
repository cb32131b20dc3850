package com.baidu.location;

/**
 * Stand-in for Baidu location's options. The fix comes from settings (see LocationClient), so
 * the mode and the coordinate type change nothing; they are kept as given.
 */
public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	LocationMode mode = LocationMode.Hight_Accuracy;
	String coorType = "gcj02";

	public void setLocationMode(LocationMode mode) {
		this.mode = mode;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}
}
