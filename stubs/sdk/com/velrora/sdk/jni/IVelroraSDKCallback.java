// Plain stand-in for the velrora AR SDK (a renderer, which is not rebuilt): only the members the app calls.
package com.velrora.sdk.jni;

import java.io.File;

/**
 * Events from the SDK; the app overrides the ones it needs. The SDK delivers them on the main
 * looper, and stops once delete() has been called.
 */
public class IVelroraSDKCallback {
	boolean deleted;

	public IVelroraSDKCallback() {
	}

	public void onSDKReady() {
	}

	public void onAnimationEnd(IGeometry geometry, String animationName) {
	}

	public void onNewCameraFrame(ImageStruct cameraFrame) {
	}

	public void onCameraImageSaved(File filepath) {
	}

	public void onScreenshotImage(ImageStruct image) {
	}

	public void onScreenshotSaved(File filepath) {
	}

	public void onTrackingEvent(TrackingValuesVector trackingValues) {
	}

	public void delete() {
		deleted = true;
	}
}
