// Stand-in for the script engine's toolkit: script paths, image decoding with Android's own
// decoders, and dip. fs:// stands for the folder in fsRoot, widget:// for the app's assets/widget/.
package com.uzmap.pkg.uzkit;

import android.app.ActivityThread;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.uzmap.pkg.uzcore.UZWidgetInfo;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class UZUtility {
	private static final String ASSET = "file:///android_asset/";
	/** The folder fs:// stands for, with a trailing '/'; whoever plays the engine sets it. */
	public static String fsRoot = System.getProperty("java.io.tmpdir") + "/fs/";

	/** Other paths, and an empty one, are returned as they are. */
	public static String makeRealPath(String path, UZWidgetInfo widgetInfo) {
		if (path == null) {
			return null;
		}
		if (path.startsWith("fs://")) {
			return fsRoot + path.substring(5);
		}
		if (path.startsWith("widget://")) {
			return ASSET + "widget/" + path.substring(9);
		}
		return path;
	}

	/** Opens an asset, a file:// URL or a plain file path; fs:// and widget:// are resolved first. */
	public static InputStream guessInputStream(String path) throws IOException {
		String real = makeRealPath(path, null);
		if (real.startsWith(ASSET)) {
			return ActivityThread.currentApplication().getAssets().open(real.substring(ASSET.length()));
		}
		return new FileInputStream(real.startsWith("file://") ? real.substring(7) : real);
	}

	/** The image, shrunk by powers of two to at most maxPixels pixels; null when it can't be read. */
	public static Bitmap makeBitmap(String path, int maxPixels) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(path, options);
		if (options.outWidth <= 0) {
			return null;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		while ((long) (options.outWidth / options.inSampleSize) * (options.outHeight / options.inSampleSize) > maxPixels) {
			options.inSampleSize *= 2;
		}
		return decode(path, options);
	}

	public static Bitmap getLocalImage(String path) {
		return decode(path, new BitmapFactory.Options());
	}

	private static Bitmap decode(String path, BitmapFactory.Options options) {
		try (InputStream in = guessInputStream(path)) {
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			return null;
		}
	}

	public static int dipToPix(int dip) {
		return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}
}
