package com.km.cutpaste.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * A path bundled with the paint used to draw it.
 */
public class Drawing {
	// the Path representing the drawing
	private Path path;

	// the paint
	private Paint paint;

	// the variables for the Path
	private int strokeWidth;
	private int color;

	public Paint getPaint() {
		return this.paint;
	}

	public void setPaint(Paint paint) {
		this.paint=paint;
	}

	// constructors
	public Drawing(Path p, int strokeWidth, int color,Paint paintDrawing) {
		// save the path and a copy of the paint
		paint = new Paint(paintDrawing);

		this.path = p;

		// set the width and color
		this.strokeWidth = strokeWidth;
		// Width and colour are stored only; draw() uses the paint alone, so changing them has no
		// effect on output.
		setColor(color);
	}

	// the path for the drawing
	public Path getPath() {
		return this.path;
	}

	public void setPath(Path p) {
		this.path = p;
	}

	// the stroke width for the drawing
	public int getStrokeWidth() {
		return this.strokeWidth;
	}

	public void setStrokeWidth(int strokeWidth) {
		this.strokeWidth = strokeWidth;
	}

	// the stroke color for the drawing
	public int getColor() {
		return this.color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void draw(Canvas canvas) {
		// draw the drawing on the canvas
		canvas.drawPath(path, paint);
	}

}
