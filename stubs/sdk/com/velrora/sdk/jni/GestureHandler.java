// Plain stand-in for the velrora AR SDK (a renderer, which is not rebuilt): only the members the app calls.
package com.velrora.sdk.jni;

/** Gesture bits that are OR-ed into the mask given to GestureHandlerAndroid. */
public class GestureHandler {
	public static final int GESTURE_DRAG = 1;
	public static final int GESTURE_ROTATE = 2;
}
