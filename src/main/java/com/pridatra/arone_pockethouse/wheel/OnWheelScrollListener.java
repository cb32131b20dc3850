package com.pridatra.arone_pockethouse.wheel;

import com.pridatra.arone_pockethouse.widgets.WheelView;

/**
 * Wheel scrolled listener interface.
 * <p>
 * The onScrollingStarted() method is called when the wheel starts its scrolling.
 * <p>
 * The onScrollingFinished() method is called when the wheel has finished its scrolling.
 */
public interface OnWheelScrollListener {
	/**
	 * Callback method to be invoked when the wheel starts scrolling
	 * 
	 * @param wheel the wheel view
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 * Callback method to be invoked when the wheel has finished scrolling
	 * 
	 * @param wheel the wheel view
	 */
	void onScrollingFinished(WheelView wheel);
}
