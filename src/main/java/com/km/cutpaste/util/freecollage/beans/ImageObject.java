package com.km.cutpaste.util.freecollage.beans;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A sticker, cut piece or text art picture: a bitmap placed by centre, scale and angle, drawn
 * over the Images.
 */
public class ImageObject extends Piece {
	private Bitmap bitmap;
	private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private boolean isSticker;
	private boolean isBorder;

	public ImageObject(Bitmap bitmap, Resources res) {
		super(res);
		this.bitmap = bitmap;
		width = bitmap.getWidth();
		height = bitmap.getHeight();
	}

	/** Natural size, top-left corner at (position[0], position[1]). */
	public void load(Resources res, int[] position) {
		// A 200x100 piece at (10,20) gets centre (110,70) at scale 1.
		setPos(position[0] + width / 2f, position[1] + height / 2f, 1, 1, 0);
	}

	/**
	 * Centred in dst. A scale set before (setScaleX/setScaleY) is kept; else the piece is as
	 * large as fits into dst.
	 */
	public void load(Resources res, RectF dst) {
		// Scales start at 0, so 0 means no scale has been set.
		if (scaleX == 0 || scaleY == 0)
			fit(dst);
		else
			setPos(dst.centerX(), dst.centerY(), scaleX, scaleY, 0);
	}

	public void draw(Canvas canvas) {
		canvas.save();
		canvas.rotate((float) Math.toDegrees(angle), centerX, centerY);
		// The bitmap is stretched to the unturned bounds, and the canvas does the turn.
		canvas.drawBitmap(bitmap, null, new RectF(minX, minY, maxX, maxY), paint);
		canvas.restore();
	}

	public boolean isSticker() {
		return isSticker;
	}

	public Paint getPaint() {
		return paint;
	}

	/** The paint draw uses, e.g. one carrying a transfer mode. */
	public void setPaint(Paint paint) {
		// setAlpha acts on whichever paint is set at the time.
		this.paint = paint;
	}

	/** 0 (clear) to 255 (opaque). */
	public void setAlpha(int alpha) {
		// Alpha is applied through the paint, so it lasts until the paint is replaced.
		paint.setAlpha(alpha);
	}

	public void setScaleX(float scaleX) {
		this.scaleX = scaleX;
	}

	public void setScaleY(float scaleY) {
		this.scaleY = scaleY;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public boolean isBorder() {
		return isBorder;
	}
}
