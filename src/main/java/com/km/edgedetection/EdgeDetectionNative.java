package com.km.edgedetection;

/**
 * The segmentation steps BrUtil hands to the "native side", written in Java: no native library
 * exists for them.
 */
public class EdgeDetectionNative {

	/**
	 * Reads the mask drawn by BrUtil.drawFloodFillOutput into one label a pixel: green (inside) gives
	 * 1, red (outside) gives -1, and the yellow band, where red and green are both set, gives 0, the
	 * unknown that BrUtil.separate fills from its neighbours.
	 */
	public static float[] createSideArrFromRG(int[] argb) {
		float[] side = new float[argb.length];
		for (int i = 0; i < argb.length; i++) {
			// A channel counts as set above 127, half of 0-255. Alpha is not read.
			boolean red = ((argb[i] >> 16) & 0xFF) > 127;
			boolean green = ((argb[i] >> 8) & 0xFF) > 127;
			if (green && !red) {
				side[i] = 1f;
			} else if (red && !green) {
				side[i] = -1f;
			} else {
				// Pixels with neither channel set, such as black or fully transparent ones, also
				// get the unknown label 0.
				side[i] = 0f;
			}
		}
		return side;
	}

	/**
	 * Turns the spread labels into mask pixels: the foreground opaque, everything else transparent.
	 */
	public static int[] getMask(float[] labels) {
		int[] mask = new int[labels.length];
		for (int i = 0; i < labels.length; i++) {
			// Only strictly positive labels become opaque white. Both 0 and negative labels become
			// fully transparent.
			mask[i] = labels[i] > 0 ? 0xFFFFFFFF : 0x00000000;
		}
		return mask;
	}
}
