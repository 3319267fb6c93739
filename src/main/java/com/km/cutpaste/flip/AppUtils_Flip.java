package com.km.cutpaste.flip;

import android.graphics.Bitmap;

/**
 * Shared state of the flip effects.
 */
public class AppUtils_Flip {
	/**
	 * The input of MirrorTask_Flip, and after it has run, the flipped result.
	 */
	public static Bitmap mBmpImage;
}
