package com.km.cutpaste.util.textart;

/**
 * The free collage's touch controller, dealing in this package's Image.
 */
public class CustomTouch extends com.km.cutpaste.util.freecollage.beans.CustomTouch<Image> {

	/**
	 * Lets listeners implement this without naming the type argument.
	 */
	public interface CommonListener extends com.km.cutpaste.util.freecollage.beans.CustomTouch.CommonListener<Image> {
	}

	public CustomTouch(CommonListener listener) {
		super(listener);
	}
}
