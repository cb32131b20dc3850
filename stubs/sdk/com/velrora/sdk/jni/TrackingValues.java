// Plain stand-in for the velrora AR SDK (a renderer, which is not rebuilt): only the members the app calls.
package com.velrora.sdk.jni;

/** The pose and tracking state of one coordinate system. */
public class TrackingValues {
	ETRACKING_STATE state = ETRACKING_STATE.ETS_LOST;
	private Vector3d translation = new Vector3d(0, 0, 0);
	private Rotation rotation = new Rotation(0, 0, 0);

	public TrackingValues() {
	}

	public ETRACKING_STATE getState() {
		return state;
	}

	public Vector3d getTranslation() {
		return translation;
	}

	public Rotation getRotation() {
		return rotation;
	}

	public void setTranslation(Vector3d translation) {
		this.translation = translation;
	}

	public void setRotation(Rotation rotation) {
		this.rotation = rotation;
	}
}
