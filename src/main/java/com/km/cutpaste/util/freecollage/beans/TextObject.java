package com.km.cutpaste.util.freecollage.beans;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

/**
 * A line of text drawn with its paint, placed by centre, scale and angle like the pictures.
 */
public class TextObject extends Piece {
	public String text;
	public int color;
	private String font;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean isSticker;
	private boolean isText;

	/**
	 * font is an asset path (e.g. fonts/X.ttf); a font that cannot be had leaves the default
	 * typeface. size is the text size in pixels.
	 */
	public TextObject(String text, String font, int size, int color, String hexColor, Resources res,
			Context context) {
		super(res);
		this.text = text;
		this.font = font;
		this.color = color;
		paint.setColor(color);
		paint.setTextSize(size);
		if (font != null) {
			try {
				// createFromAsset throws for a missing or bad asset.
				paint.setTypeface(Typeface.createFromAsset(context.getAssets(), font));
			} catch (RuntimeException e) {
				paint.setTypeface(Typeface.DEFAULT);
			}
		}
		Paint.FontMetrics metrics = paint.getFontMetrics();
		// At least 1, so fit never divides by zero, even for empty text. Height runs from ascent
		// to descent.
		width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
		height = Math.max(1, (int) Math.ceil(metrics.descent - metrics.ascent));
	}

	/** Centred in dst, as large as fits. */
	public void load(Resources res, RectF dst) {
		fit(dst);
	}

	/** Text holds no bitmap, so there is nothing to let go. */
	public void unload() {
	}

	public void draw(Canvas canvas) {
		canvas.save();
		canvas.rotate((float) Math.toDegrees(angle), centerX, centerY);
		// Moved to the top-left corner and then scaled, so the text is drawn at its natural size.
		canvas.translate(minX, minY);
		canvas.scale(scaleX, scaleY);
		// ascent is negative, so the baseline at -ascent puts the top of the text at 0.
		canvas.drawText(text, 0, -paint.getFontMetrics().ascent, paint);
		canvas.restore();
	}

	/** The current place, as setPos takes it back. */
	public Image.PositionAndScale getPos() {
		Image.PositionAndScale pos = new Image.PositionAndScale();
		// Only the per-axis flag is set, so setPos restores both scales exactly.
		pos.set(centerX, centerY, false, scaleX, true, scaleX, scaleY, true, angle);
		return pos;
	}

	public void setSticker(boolean isSticker) {
		this.isSticker = isSticker;
	}

	public boolean isSticker() {
		return isSticker;
	}

	public void setText(boolean isText) {
		this.isText = isText;
	}

	public int getColor() {
		return color;
	}

	public String getFont() {
		return font;
	}

	public String getCurrentText() {
		return text;
	}

	public float getFontSize() {
		return paint.getTextSize();
	}

	public Paint getPaint() {
		return paint;
	}
}
