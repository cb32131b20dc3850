// Plain stand-in for the velrora AR SDK (a renderer, which is not rebuilt): only the members the app calls.
package com.velrora.sdk.jni;

/** State of a coordinate system's tracking. */
public enum ETRACKING_STATE {
	ETS_INITIALIZED, ETS_LOST, ETS_FOUND
}
