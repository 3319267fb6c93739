package com.km.cutpaste.util;

import android.content.Context;

import com.km.cutpaste.util.freecollage.util.RoundedImageView;

/**
 * A colour swatch of the settings palette: an ImageView clipped to the largest circle that fits,
 * as the collage's RoundedImageView.
 */
public class CircularImageView extends RoundedImageView {

	/**
	 * Only the code constructor exists, so this view can't be inflated from XML.
	 */
	public CircularImageView(Context context) {
		super(context);
	}
}
