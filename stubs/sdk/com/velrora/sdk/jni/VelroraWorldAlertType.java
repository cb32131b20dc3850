// Plain stand-in for the velrora AR SDK (a renderer, which is not rebuilt): only the members the app calls.
package com.velrora.sdk.jni;

/** Kinds of alert a world POI can raise. */
public enum VelroraWorldAlertType {
	VelroraWorldAlertVibrate, VelroraWorldAlertClick
}
