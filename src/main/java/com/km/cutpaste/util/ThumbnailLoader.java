package com.km.cutpaste.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes a local image file, sampled down by powers of two until it fits the given size; keeps
 * the alpha of transparent cut-outs.
 */
public class ThumbnailLoader {

	private int maxWidth;
	private int maxHeight;

	public ThumbnailLoader(Context context, int maxWidth, int maxHeight) {
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
	}

	/**
	 * @param scaled true samples the file down to fit the size given to the constructor
	 * @return the bitmap, or null when the path is null or the file can't be decoded
	 */
	public Bitmap getBitmap(String filePath, boolean scaled) {
		if (filePath == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size and decodes no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int sampleSize = 1;
		// This doubles the sample until both sides fit. For 4000x3000 into 1024x1024 it tries 2
		// (2000x1500), then stops at 4 (1000x750). An unreadable file reports width -1, so the
		// sample stays 1.
		while (scaled && (options.outWidth / sampleSize > maxWidth || options.outHeight / sampleSize > maxHeight)) {
			sampleSize *= 2;
		}
		// Fresh options, so inJustDecodeBounds from the first pass is not carried into the real
		// decode.
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return BitmapFactory.decodeFile(filePath, options);
	}
}
