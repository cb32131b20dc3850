// Plain stand-in for the velrora AR SDK (a renderer, which is not rebuilt): only the members the app calls.
package com.velrora.sdk.jni;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * One model loaded into the scene. It keeps what the app sets (pose, scale, texture, animation
 * state) and gives it back; nothing is drawn. The model's meshes are not read; its animations are
 * the names listed, one a line, in ANIMATIONS, an entry of the model's zip (or a file in its folder).
 */
public class IGeometry {
	private static final long ANIMATION_MS = 2000;
	private static final String ANIMATIONS = "animations.txt";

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
		readAnimations(new File(path));
	}

	private void readAnimations(File model) {
		ZipFile zip = null;
		try {
			InputStream in;
			if (model.isDirectory()) {
				File f = new File(model, ANIMATIONS);
				if (!f.isFile()) {
					return;
				}
				in = new FileInputStream(f);
			} else {
				zip = new ZipFile(model);
				ZipEntry e = zip.getEntry(ANIMATIONS);
				if (e == null) {
					return;
				}
				in = zip.getInputStream(e);
			}
			BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			try {
				String line;
				while ((line = r.readLine()) != null) {
					if (line.trim().length() > 0) {
						animations.add(line.trim());
					}
				}
			} finally {
				r.close();
			}
		} catch (IOException e) {
			// not a model archive: no animations
		} finally {
			if (zip != null) {
				try {
					zip.close();
				} catch (IOException e) {
					// nothing to do
				}
			}
		}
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
