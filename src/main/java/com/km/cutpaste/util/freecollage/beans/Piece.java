package com.km.cutpaste.util.freecollage.beans;

import android.content.res.Resources;
import android.graphics.RectF;
import android.util.DisplayMetrics;

/**
 * What Image, ImageObject and TextObject share: a piece of natural size width x height placed by
 * its centre, its x and y scale and its angle (radians, turned about the centre). minX..maxY are
 * its bounds before the turn.
 */
abstract class Piece {
	protected int width, height;
	protected float centerX, centerY, scaleX, scaleY, angle;
	protected float minX, maxX, minY, maxY;
	protected int displayWidth, displayHeight;

	Piece(Resources res) {
		// Screen size is read once. setPos refuses centres outside it.
		DisplayMetrics metrics = res.getDisplayMetrics();
		displayWidth = metrics.widthPixels;
		displayHeight = metrics.heightPixels;
	}

	protected void setPos(float centerX, float centerY, float scaleX, float scaleY, float angle) {
		this.centerX = centerX;
		this.centerY = centerY;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.angle = angle;
		// For width 200 at scale 1.5 centred at x 500, half is 150, so minX is 350 and maxX is
		// 650.
		float halfWidth = width * scaleX / 2;
		float halfHeight = height * scaleY / 2;
		minX = centerX - halfWidth;
		maxX = centerX + halfWidth;
		minY = centerY - halfHeight;
		maxY = centerY + halfHeight;
	}

	/** Centres the piece in dst, as large as fits, unturned. */
	protected void fit(RectF dst) {
		// 400x300 into 800x800 gives min(2, 2.67) = 2, so it becomes 800x600. width and height
		// must not be 0.
		float scale = Math.min(dst.width() / width, dst.height() / height);
		setPos(dst.centerX(), dst.centerY(), scale, scale, 0);
	}

	/**
	 * Takes the centre and, as the flags say, the scale (uniform or per axis) and the angle. A
	 * centre off the screen is refused, so that a piece can always be grabbed again.
	 */
	public boolean setPos(Image.PositionAndScale pos) {
		float x = pos.getXOff();
		float y = pos.getYOff();
		// A refused centre leaves the piece unchanged.
		if (x < 0 || y < 0 || x > displayWidth || y > displayHeight)
			return false;
		float newScaleX = scaleX, newScaleY = scaleY;
		// Per-axis scales win when both flags are set.
		if (pos.isUpdateScaleXY()) {
			newScaleX = pos.getScaleX();
			newScaleY = pos.getScaleY();
		} else if (pos.isUpdateScale()) {
			newScaleX = newScaleY = pos.getScale();
		}
		setPos(x, y, newScaleX, newScaleY, pos.isUpdateAngle() ? pos.getAngle() : angle);
		return true;
	}

	/** Turns the point back about the centre and tests it against the unturned bounds. */
	public boolean containsPoint(float x, float y) {
		// The point is turned by -angle, undoing the piece's turn.
		double cos = Math.cos(-angle), sin = Math.sin(-angle);
		float dx = x - centerX, dy = y - centerY;
		// A standard 2D rotation about the centre.
		float px = centerX + (float) (dx * cos - dy * sin);
		float py = centerY + (float) (dx * sin + dy * cos);
		return px >= minX && px <= maxX && py >= minY && py <= maxY;
	}

	public float getCenterX() {
		return centerX;
	}

	public float getCenterY() {
		return centerY;
	}

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public float getAngle() {
		return angle;
	}

	public float getMinX() {
		return minX;
	}

	public float getMaxX() {
		return maxX;
	}

	public float getMinY() {
		return minY;
	}

	public float getMaxY() {
		return maxY;
	}
}
