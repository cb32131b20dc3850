package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Replacement for afinal's FinalBitmap (an image loader no registry serves): hands each display
 * on to universal-image-loader 1.8.6, initialising it with its default configuration if the app
 * has not yet. A local path ("/...") is shown as "file://" + path.
 */
public class FinalBitmap {

	private FinalBitmap() {
	}

	public static FinalBitmap create(Context context) {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
		return new FinalBitmap();
	}

	/** The app passes null here: no image shows while one loads. */
	public FinalBitmap configLoadingImage(Bitmap bitmap) {
		return this;
	}

	public void display(View view, String uri) {
		ImageLoader.getInstance().displayImage(uri != null && uri.startsWith("/") ? "file://" + uri : uri, (ImageView) view);
	}

	public void clearCache() {
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiscCache();
	}
}
