package com.km.cutpaste.util.freecollage.beans;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * The free collage's name for com.km.cutpaste.util.Drawing, a stroke with its paint.
 */
public class Drawing extends com.km.cutpaste.util.Drawing {

	public Drawing(Path p, int strokeWidth, int color, Paint paintDrawing) {
		// All four arguments go to the parent unchanged.
		super(p, strokeWidth, color, paintDrawing);
	}
}
