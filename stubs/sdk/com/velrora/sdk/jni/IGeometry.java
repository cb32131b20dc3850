// Plain stand-in for the velrora AR SDK (a renderer, which is not rebuilt): only the members the app calls.
package com.velrora.sdk.jni;

import java.io.File;
import java.util.ArrayList;

/**
 * One model loaded into the scene. It keeps what the app sets (pose, scale, texture, animation
 * state) and gives it back; nothing is drawn. Models are not parsed, so a geometry has no
 * animations.
 */
public class IGeometry {
	private static final long ANIMATION_MS = 2000;

	private final IVelroraSDKAndroid sdk;
	private final String path;
	private Vector3d translation = new Vector3d(0, 0, 0);
	private Rotation rotation = new Rotation(0, 0, 0);
	private Vector3d scale = new Vector3d(1, 1, 1);
	private String texture;
	private final ArrayList<String> animations = new ArrayList<String>();
	private String playing;
	/** Bumped by every start or pause, so a pending end of an older run is dropped. */
	private int animationRun;

	IGeometry(IVelroraSDKAndroid sdk, String path) {
		this.sdk = sdk;
		this.path = path;
	}

	public void setTranslation(Vector3d t) {
		translation = t;
	}

	public Vector3d getTranslation() {
		return translation;
	}

	public void setRotation(Rotation r) {
		rotation = r;
	}

	public Rotation getRotation() {
		return rotation;
	}

	public void setScale(float s) {
		scale = new Vector3d(s, s, s);
	}

	public Vector3d getScale() {
		return scale;
	}

	/** Takes the texture only when its image file exists, as a renderer could not load it else. */
	public boolean setTexture(String texturePath) {
		if (texturePath == null || !new File(texturePath).isFile()) {
			return false;
		}
		texture = texturePath;
		return true;
	}

	public StringVector getAnimationNames() {
		return new StringVector(animations);
	}

	/** Plays a known animation; it ends (onAnimationEnd) after a fixed time unless paused. */
	public void startAnimation(final String name) {
		if (!animations.contains(name)) {
			return;
		}
		playing = name;
		final int run = ++animationRun;
		sdk.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (run == animationRun && name.equals(playing)) {
					playing = null;
					sdk.animationEnded(IGeometry.this, name);
				}
			}
		}, ANIMATION_MS);
	}

	public void pauseAnimation() {
		animationRun++;
		playing = null;
	}

	/** Frees the geometry: it leaves the scene and stops animating. */
	public void delete() {
		pauseAnimation();
		sdk.unloadGeometry(this);
	}

	@Override
	public String toString() {
		return "IGeometry[" + path + ", texture " + texture + "]";
	}
}
