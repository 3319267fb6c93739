package com.km.cutpaste.util.freecollage.util;

import android.content.Context;
import android.graphics.Typeface;

import com.km.cutpaste.util.textart.FontManager;

public class FontUtils {

	/**
	 * The typeface of a font file or asset path, or the default typeface when it cannot be
	 * loaded.
	 */
	public static Typeface getTypeface(Context context, String font) {
		Typeface tf = FontManager.getTypeFace(context, font);
		// Never null, so callers can hand it straight to setTypeface.
		return tf != null ? tf : Typeface.DEFAULT;
	}
}
