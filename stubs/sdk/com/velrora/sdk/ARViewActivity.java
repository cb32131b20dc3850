// Plain stand-in for the velrora AR SDK (a renderer, which is not rebuilt): only the members the app calls.
package com.velrora.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.velrora.sdk.jni.IGeometry;
import com.velrora.sdk.jni.IVelroraSDKAndroid;
import com.velrora.sdk.jni.IVelroraSDKCallback;

/**
 * An activity showing the AR view with the app's GUI layout over it. onCreate builds the SDK and
 * the views (the GUI stays hidden until the app shows it on onSDKReady); then, on the main
 * looper, the "surface" comes up as a GL one would: onSurfaceCreated, onSurfaceChanged and a
 * first onDrawFrame, which reports onSDKReady and calls loadContents. A tap that ends on a
 * geometry is reported with onGeometryTouched.
 */
public abstract class ARViewActivity extends Activity implements View.OnTouchListener {
	protected View mGUIView;
	protected IVelroraSDKAndroid velroraSDK;
	protected RenderView mSurfaceView;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mSurfaceUp, mContentsLoaded;

	protected abstract int getGUILayout();

	protected abstract IVelroraSDKCallback getVelroraSDKCallbackHandler();

	protected abstract void loadContents();

	protected abstract void onGeometryTouched(IGeometry geometry);

	/** The view the scene would be drawn in. Events queued on it run on the main looper. */
	public class RenderView extends View {
		public RenderView(Context context) {
			super(context);
		}

		public void queueEvent(Runnable r) {
			mHandler.post(r);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			if (mSurfaceUp && w > 0 && h > 0) {
				onSurfaceChanged(w, h);
			}
		}
	}

	private final Runnable mSurfaceStart = new Runnable() {
		@Override
		public void run() {
			if (isFinishing()) {
				return;
			}
			mSurfaceUp = true;
			onSurfaceCreated();
			int w = mSurfaceView.getWidth(), h = mSurfaceView.getHeight();
			if (w == 0 || h == 0) {
				DisplayMetrics dm = getResources().getDisplayMetrics();
				w = dm.widthPixels;
				h = dm.heightPixels;
			}
			onSurfaceChanged(w, h);
			onDrawFrame();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		velroraSDK = new IVelroraSDKAndroid();
		FrameLayout root = new FrameLayout(this);
		mSurfaceView = new RenderView(this);
		mSurfaceView.setOnTouchListener(this);
		root.addView(mSurfaceView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		mGUIView = getLayoutInflater().inflate(getGUILayout(), root, false);
		mGUIView.setVisibility(View.INVISIBLE);
		root.addView(mGUIView);
		setContentView(root);
		mHandler.post(mSurfaceStart);
	}

	/** The SDK takes the app's callback and starts the camera. */
	public void onSurfaceCreated() {
		velroraSDK.registerCallback(getVelroraSDKCallbackHandler());
		velroraSDK.startCamera();
	}

	public void onSurfaceChanged(int width, int height) {
		velroraSDK.resizeRenderer(width, height);
	}

	/** Nothing is drawn; the first frame makes the SDK ready and has the app load its contents. */
	public void onDrawFrame() {
		if (!mContentsLoaded) {
			mContentsLoaded = true;
			IVelroraSDKCallback cb = getVelroraSDKCallbackHandler();
			if (cb != null) {
				cb.onSDKReady();
			}
			loadContents();
		}
	}

	/** Reports a tap or drag that ends on a geometry. */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			IGeometry g = velroraSDK.getGeometryAt(event.getX(), event.getY());
			if (g != null) {
				onGeometryTouched(g);
			}
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacks(mSurfaceStart);
		velroraSDK.stopCamera();
		velroraSDK.registerCallback(null);
		super.onDestroy();
	}
}
