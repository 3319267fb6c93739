package com.km.cutpaste.util;

import android.graphics.Bitmap;

/**
 * Bitmap scaling for the crazy mirror.
 */
public class BitmapUtil {

	/**
	 * Returns a filtered copy of src that is height pixels tall and keeps its aspect ratio; src is
	 * left as it is.
	 */
	public static Bitmap scaleToFitHeight(Bitmap src, int height) {
		// The width follows the source's ratio. For example, 400x300 at height 600 gives 800 wide.
		int width = Math.round((float) src.getWidth() * height / src.getHeight());
		return Bitmap.createScaledBitmap(src, width, height, true);
	}
}
