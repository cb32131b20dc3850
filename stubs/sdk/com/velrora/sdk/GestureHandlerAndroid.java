// Plain stand-in for the velrora AR SDK (a renderer, which is not rebuilt): only the members the app calls.
package com.velrora.sdk;

import android.view.MotionEvent;
import android.view.View;

import com.velrora.sdk.jni.GestureHandler;
import com.velrora.sdk.jni.IGeometry;
import com.velrora.sdk.jni.IVelroraSDKAndroid;
import com.velrora.sdk.jni.Rotation;
import com.velrora.sdk.jni.Vector2d;
import com.velrora.sdk.jni.Vector3d;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Moves and turns the geometries it holds by touch: a touch that starts on one of them picks it;
 * one finger drags it over the floor (GESTURE_DRAG), two fingers turn it about the vertical axis
 * by the turn of the line between them (GESTURE_ROTATE).
 */
public class GestureHandlerAndroid extends GestureHandler {
	private final IVelroraSDKAndroid sdk;
	private final int mask;
	private final Map<IGeometry, Integer> objects = new LinkedHashMap<IGeometry, Integer>();
	private IGeometry picked;
	private float lastX, lastY;
	private double lastAngle;

	public GestureHandlerAndroid(IVelroraSDKAndroid sdk, int mask) {
		this.sdk = sdk;
		this.mask = mask;
	}

	public void addObject(IGeometry g, int id) {
		objects.put(g, id);
	}

	public void removeObject(IGeometry g) {
		objects.remove(g);
		if (g == picked) {
			picked = null;
		}
	}

	public void removeObjects() {
		objects.clear();
		picked = null;
	}

	public List<IGeometry> getAllObjects() {
		return new ArrayList<IGeometry>(objects.keySet());
	}

	public boolean onTouch(View v, MotionEvent e) {
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			IGeometry g = sdk.getGeometryAt(e.getX(), e.getY());
			picked = objects.containsKey(g) ? g : null;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (e.getPointerCount() == 2) {
				lastAngle = angle(e);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (picked == null) {
				break;
			}
			if (e.getPointerCount() >= 2 && (mask & GESTURE_ROTATE) != 0) {
				double a = angle(e);
				Vector3d r = picked.getRotation().getEulerAngleRadians();
				// Screen y points down, so a turn on screen is the opposite turn about world z.
				picked.setRotation(new Rotation(r.getX(), r.getY(), (float) (r.getZ() - (a - lastAngle))));
				lastAngle = a;
			} else if (e.getPointerCount() == 1 && (mask & GESTURE_DRAG) != 0) {
				Vector3d t = picked.getTranslation();
				Vector2d p = sdk.getViewportCoordinatesFrom3DPosition(1, t);
				Vector3d n = sdk.get3DPositionFromViewportCoordinates(1,
						new Vector2d(p.getX() + e.getX() - lastX, p.getY() + e.getY() - lastY));
				picked.setTranslation(new Vector3d(n.getX(), n.getY(), t.getZ()));
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Go on from the finger that stays.
			int stays = e.getActionIndex() == 0 ? 1 : 0;
			lastX = e.getX(stays);
			lastY = e.getY(stays);
			return picked != null;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			picked = null;
			break;
		}
		lastX = e.getX();
		lastY = e.getY();
		return picked != null;
	}

	private static double angle(MotionEvent e) {
		return Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0));
	}
}
