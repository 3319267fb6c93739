package com.km.cutpaste.util.freecollage.beans;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A photo layer: a bitmap placed by centre, scale and angle. The views draw all Images before
 * the stickers and text (ImageObject, TextObject), which are not Images.
 */
public class Image extends Piece {

	/**
	 * A position handed between CustomTouch and the objects: the centre (xOff, yOff), and a
	 * uniform scale, per-axis scales and an angle (radians), each used only when its flag is set.
	 */
	public static class PositionAndScale {
		private float xOff, yOff, scale, scaleX, scaleY, angle;
		private boolean updateScale, updateScaleXY, updateAngle;

		public void set(float xOff, float yOff, boolean updateScale, float scale, boolean updateScaleXY,
				float scaleX, float scaleY, boolean updateAngle, float angle) {
			this.xOff = xOff;
			this.yOff = yOff;
			this.updateScale = updateScale;
			this.scale = scale;
			this.updateScaleXY = updateScaleXY;
			this.scaleX = scaleX;
			this.scaleY = scaleY;
			this.updateAngle = updateAngle;
			this.angle = angle;
		}

		public float getXOff() {
			return xOff;
		}

		public float getYOff() {
			return yOff;
		}

		public float getScale() {
			return scale;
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

		public boolean isUpdateScale() {
			return updateScale;
		}

		public boolean isUpdateScaleXY() {
			return updateScaleXY;
		}

		public boolean isUpdateAngle() {
			return updateAngle;
		}
	}

	private Bitmap bitmap;
	/**
	 * Filtering smooths the bitmap when it is drawn scaled.
	 */
	private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private String url;
	private boolean isClipping;
	private RectF originalRect;
	private boolean isBorder;
	public int borderSize;

	public Image(Bitmap bitmap, Resources res) {
		super(res);
		this.bitmap = bitmap;
		// The natural size comes from the bitmap, so bitmap must not be null here.
		width = bitmap.getWidth();
		height = bitmap.getHeight();
	}

	/** Fits the image into the screen, centred. Touches no view, so it may run off the UI thread. */
	public void load(Resources res) {
		load(res, new RectF(0, 0, displayWidth, displayHeight));
	}

	/** Fits the image into dst, centred; dst is also the rect it is clipped to when clipping. */
	public void load(Resources res, RectF dst) {
		// A copy, so later changes to the caller's rect do not move the clip.
		originalRect = new RectF(dst);
		fit(dst);
	}

	public void unload() {
		// After this, draw does nothing. The place and size are kept.
		bitmap = null;
	}

	public void draw(Canvas canvas) {
		if (bitmap == null)
			return;
		// save and restore keep this piece's clip and turn off the pieces drawn after it.
		canvas.save();
		// The clip is set before the turn, so it stays an upright screen rect.
		if (isClipping)
			canvas.clipRect(originalRect);
		// The angle is kept in radians, but Canvas turns in degrees.
		canvas.rotate((float) Math.toDegrees(angle), centerX, centerY);
		// A null source takes the whole bitmap, stretched to the unturned bounds. The turn comes
		// from the canvas.
		canvas.drawBitmap(bitmap, null, new RectF(minX, minY, maxX, maxY), paint);
		canvas.restore();
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setClipping(boolean isClipping) {
		this.isClipping = isClipping;
	}

	public boolean isClipping() {
		return isClipping;
	}

	public RectF getOriginalRect() {
		return originalRect;
	}

	public Paint getPaint() {
		return paint;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public boolean isBorder() {
		return isBorder;
	}
}
