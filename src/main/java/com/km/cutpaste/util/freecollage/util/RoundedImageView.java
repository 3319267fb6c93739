/*
 * onDraw rebuilds the circle from the current size on every draw, so the clip follows size
 * changes. save and restore keep the clip from affecting later drawing on the same canvas.
 */
package com.km.cutpaste.util.freecollage.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its picture clipped to the largest circle that fits in it.
 */
public class RoundedImageView extends ImageView {

	private final Path mCircle = new Path();

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mCircle.reset();
		// The radius is half the shorter side: a 200x100 view gets radius 50, centred at (100,
		// 50).
		mCircle.addCircle(getWidth() / 2f, getHeight() / 2f,
				Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(mCircle);
		super.onDraw(canvas);
		canvas.restore();
	}
}
