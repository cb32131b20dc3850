// Plain stand-in for the velrora AR SDK (a renderer, which is not rebuilt): only the members the app calls.
package com.velrora.sdk.jni;

/** A rotation given as Euler angles in radians. */
public class Rotation {
	private final Vector3d euler;

	public Rotation(float x, float y, float z) {
		euler = new Vector3d(x, y, z);
	}

	public Vector3d getEulerAngleRadians() {
		return euler;
	}
}
