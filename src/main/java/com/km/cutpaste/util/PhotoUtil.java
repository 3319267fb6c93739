/*
 * Each effect builds a ColorMatrix and passes it to filter, which draws the source once through
 * that matrix onto a blank bitmap of the same size.
 */
package com.km.cutpaste.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * Colour effects. Each returns a new bitmap with the source's transparency and leaves the source as
 * it is.
 */
public class PhotoUtil {

	public static Bitmap toGray(Bitmap src) {
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		return filter(src, cm);
	}

	// faded and yellowed: grey with less contrast, warmed
	public static Bitmap changeToOld(Bitmap src) {
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		// Applied after the grey step: a grey of 100 becomes (130, 110, 65), so the picture turns
		// brown-yellow.
		cm.postConcat(new ColorMatrix(new float[] {
				0.7f, 0, 0, 0, 60,
				0, 0.65f, 0, 0, 45,
				0, 0, 0.45f, 0, 20,
				0, 0, 0, 1, 0 }));
		return filter(src, cm);
	}

	public static Bitmap toSepia(Bitmap src) {
		return filter(src, new ColorMatrix(new float[] {
				0.393f, 0.769f, 0.189f, 0, 0,
				0.349f, 0.686f, 0.168f, 0, 0,
				0.272f, 0.534f, 0.131f, 0, 0,
				0, 0, 0, 1, 0 }));
	}

	public static Bitmap toGreen(Bitmap src) {
		ColorMatrix cm = new ColorMatrix();
		// Halves red and blue only: (200, 200, 200) becomes (100, 200, 100).
		cm.setScale(0.5f, 1, 0.5f, 1);
		return filter(src, cm);
	}

	private static Bitmap filter(Bitmap src, ColorMatrix cm) {
		Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		// The source is drawn at the origin onto a fully transparent bitmap of equal size, so each
		// result pixel is the filtered source pixel.
		new Canvas(result).drawBitmap(src, 0, 0, paint);
		return result;
	}
}
