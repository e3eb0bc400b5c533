package com.app.childspring.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class PicConvertUtil {

	/** The image file decoded and scaled to fit w x h, keeping its proportions; null if it can't be read. */
	public static Bitmap convertToBitmap(String path, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the image's size and decodes no pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// A missing or undecodable file leaves the size at zero or below.
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		float scale = Math.min((float) w / opts.outWidth, (float) h / opts.outHeight);
		int width = Math.max(1, Math.round(opts.outWidth * scale));
		int height = Math.max(1, Math.round(opts.outHeight * scale));
		opts.inJustDecodeBounds = false;
		// A 180x120 file fitted to 90x90 gives scale 0.5, a 90x60 result and sample size 2. When
		// the scale is above 1, the sample size stays 1.
		opts.inSampleSize = Math.max(1, (int) (1 / scale));
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null) {
			return null;
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
