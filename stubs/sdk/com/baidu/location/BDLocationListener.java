package com.baidu.location;

/**
 * Stand-in for Baidu location's listener: receives each fix.
 */
public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
