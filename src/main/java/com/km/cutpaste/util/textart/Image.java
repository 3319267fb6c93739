package com.km.cutpaste.util.textart;

import android.content.res.Resources;
import android.graphics.Bitmap;

/**
 * The free collage's Image as the text art view uses it: one that is fixed cannot be dragged.
 */
public class Image extends com.km.cutpaste.util.freecollage.beans.Image {
	/**
	 * Never assigned in this class, so isFixed() returns false unless something else sets the
	 * field.
	 */
	private boolean isFixed;

	/**
	 * Built from a bitmap and resources, the same way as the free collage Image.
	 */
	public Image(Bitmap bitmap, Resources res) {
		super(bitmap, res);
	}

	public boolean isFixed() {
		return isFixed;
	}
}
