/*
 * Draws a background bitmap scaled to fit the view, then draws a stack of Image stickers clipped
 * to that bitmap's area. Touches go to a CustomTouch controller, which calls back through the
 * CommonListener methods here to find the sticker under a finger, raise it to the top, read its
 * position and scale, and write new values, each accepted write redrawing the view. The background
 * lives in a static field, so every instance shares it. Stickers are added with init(Image) and
 * then loaded with loadImages, which loads only the most recently added one.
 */
package com.km.cutpaste.util.textart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Use: First init StickerView with Bitmap that depict original image
 * 
 */
public class StickerView extends View implements CustomTouch.CommonListener {
	public interface ActionListener {
		public void onCutActionListener(RectF rect, Path cp, List<Point> pl);

		public void onDoubleTapListener(Image image, CustomTouch.PointInfo touchPoint);
	}

	/**
	 * Bit flags combined in mUIMode. getPositionAndScale tests them with bitwise AND, so rotation
	 * and anisotropic scale could be enabled together as 3.
	 */
	private static final int UI_MODE_ROTATE = 1;
	private static final int UI_MODE_ANISOTROPIC_SCALE = 2;
	/**
	 * Static, so one background serves every StickerView; onDraw fits it to the view and destroy
	 * recycles it.
	 */
	public static Bitmap mbitmap;
	private ActionListener mListener;
	/**
	 * Index 0 is drawn first and the last element ends up on top; hit testing walks the list
	 * backwards to match.
	 */
	private ArrayList<Image> mImages = new ArrayList<Image>();
	private CustomTouch multiTouchController = new CustomTouch(this);
	private CustomTouch.PointInfo currTouchPoint = new CustomTouch.PointInfo();
	private boolean mShowDebugInfo = true;
	private int mUIMode = UI_MODE_ROTATE;
	private Paint mPaint = new Paint();
	/**
	 * Area the background occupies in view pixels, rebuilt on each onDraw. It stays null until a
	 * bitmap has been drawn, and stickers are clipped to it.
	 */
	public Rect dest;
	/**
	 * Holds the margins around the fitted image, not a rectangle. Either top and bottom both hold
	 * the vertical gap, or left and right both hold the horizontal gap, and the other pair is
	 * zero.
	 */
	public RectF gapRect = new RectF();
	private int x1;
	private int y1;

	public StickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public StickerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		init();
	}

	public StickerView(Context context) {
		this(context, null);
		this.setBackgroundColor(Color.BLACK);
		init();
	}

	@SuppressLint("NewApi")
	void init() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	/**
	 * Puts the sticker on top of the stack without loading it; call loadImages afterwards.
	 */
	public void init(Image img) {
		mImages.add(img);
	}

	/**
	 * Loads only the last added sticker, passing the margins when they are given. The list must
	 * not be empty, or get(size) is called with index -1 and throws.
	 */
	public void loadImages(Context context, RectF gapRect) {
		Resources res = context.getResources();
		int size = mImages.size() - 1;
		if (gapRect == null) {
			if (mImages.get(size) instanceof Image) {
				mImages.get(size).load(res);
			}
		} else {
			if (mImages.get(size) instanceof Image) {
				mImages.get(size).load(res, gapRect);
			}
		}
	}

	public void setOnActionListener(ActionListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mbitmap != null) {
			// First fits the bitmap to the full view width. For an 800x600 bitmap in a 1080x1920
			// view: ratio 1.333, height 810, top gap (1920-810)/2 = 555, dest (0,555,1080,1365).
			float imageMatRatio = (mbitmap.getWidth() * 1.0f)
					/ mbitmap.getHeight() * 1.0f;
			float tempHeight = (getWidth() * 1.0f / imageMatRatio);
			float tempWidth = getWidth();
			gapRect.top = (getHeight() - tempHeight) / 2;
			gapRect.bottom = (getHeight() - tempHeight) / 2;
			gapRect.left = 0;
			gapRect.right = 0;
			// Too tall at full width, so fit to full height instead. For the same bitmap in a
			// 1080x600 view: 810 exceeds 600, so the width becomes 800, the side gap is
			// (1080-800)/2 = 140, and dest is (140,0,940,600).
			if (tempHeight > getHeight() * 1.0f) {
				tempHeight = getHeight();
				tempWidth = (getHeight() * 1.0f * imageMatRatio);

				gapRect.left = (getWidth() - tempWidth) / 2;
				gapRect.right = (getWidth() - tempWidth) / 2;
				gapRect.top = 0;
				gapRect.bottom = 0;
				Log.e("View", getHeight() + " height : newHeight" + tempHeight);
			}
			dest = new Rect((int) (gapRect.left), (int) (gapRect.top),
					(int) (gapRect.left + tempWidth),
					(int) (gapRect.top + tempHeight));
			canvas.drawBitmap(mbitmap, null, dest, null);
			mPaint.setColor(Color.BLUE);

		}

		final int n = mImages.size();
		// Saving and restoring keeps the clip from limiting the debug overlay drawn afterwards.
		canvas.save();
		// Clips only once a background wider than 10 pixels has been drawn; before that, stickers
		// draw across the whole view.
		if (dest != null && dest.width() > 10) {
			canvas.clipRect(dest);
		}

		for (int i = 0; i < n; i++) {
			mImages.get(i).draw(canvas);
		}
		canvas.restore();

		if (mShowDebugInfo) {
			printOnScreen(canvas);
		}
	}

	/**
	 * Draws a circle for each of up to two touch points, with a radius of 40 times the pressure
	 * (pressure 0.5 gives 20 px), and draws a line between them when two fingers are down.
	 */
	private void printOnScreen(Canvas canvas) {

		// Show positions of all points (for debugging).
		if (currTouchPoint.isDown()) {
			mPaint.setColor(Color.GREEN);
			mPaint.setStrokeWidth(1.0f);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setAntiAlias(true);

			float[] xs = currTouchPoint.getXs();
			float[] ys = currTouchPoint.getYs();
			float[] pressures = currTouchPoint.getPressures();
			int numPoints = Math.min(currTouchPoint.getNumTouchPoints(), 2);
			for (int i = 0; i < numPoints; i++) {
				canvas.drawCircle(xs[i], ys[i], 20 * pressures[i] * 2, mPaint);
			}
			if (numPoints == 2) {
				mPaint.setStrokeWidth(2.0f);
				canvas.drawLine(xs[0], ys[0], xs[1], ys[1], mPaint);
			}
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		x1 = (int) event.getX();
		y1 = (int) event.getY();
		return multiTouchController.onTouchEvent(event);
	}

	@Override
	public Image getDraggableObjectAtPoint(CustomTouch.PointInfo pt) {
		float x = pt.getX();
		float y = pt.getY();
		int n = mImages.size();
		// Walks from the top of the stack so the uppermost sticker wins. A fixed sticker on top
		// returns null, so the touch does not reach the stickers beneath it.
		for (int i = n - 1; i >= 0; i--) {
			Image im = mImages.get(i);
			if (im.containsPoint(x, y)) {
				if (im.isFixed())
					return null;
				return im;
			}
		}
		return null;
	}

	@Override
	public void selectObject(Image img, CustomTouch.PointInfo touchPoint) {
		// The touch point is stored even when img is null, so the debug overlay still shows the
		// fingers.
		currTouchPoint.set(touchPoint);
		if (img != null) {
			// Move image to the top of the stack when selected
			mImages.remove(img);
			mImages.add(img);
		}

		invalidate();
	}

	@Override
	public void getPositionAndScale(Image img,
			Image.PositionAndScale objPosAndScaleOut) {

		// Uses uniform scale unless the anisotropic bit is set. In the default rotate-only mode
		// the reported scale is the average of both axes, so scaleX 1.2 and scaleY 0.8 report 1.0,
		// and rotation is enabled.
		objPosAndScaleOut.set(img.getCenterX(), img.getCenterY(),
				(mUIMode & UI_MODE_ANISOTROPIC_SCALE) == 0,
				(img.getScaleX() + img.getScaleY()) / 2,
				(mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0, img.getScaleX(),
				img.getScaleY(), (mUIMode & UI_MODE_ROTATE) != 0,
				img.getAngle());

	}

	@Override
	public boolean setPositionAndScale(Image img,
			Image.PositionAndScale newImgPosAndScale, CustomTouch.PointInfo touchPoint) {
		currTouchPoint.set(touchPoint);
		// The image decides whether it accepts the new values. The view redraws only when it does,
		// and the result goes back to the controller.
		boolean ok = img.setPos(newImgPosAndScale);
		if (ok) {
			invalidate();

		}
		return ok;
	}

	public boolean isStickerAdded() {
		return mImages != null && mImages.size() > 0;
	}

	public Bitmap getBitmap() {
		return mbitmap;

	}

	/** return => 0 - landscape, 1 - portrait **/
	public int setBitmap(Bitmap bitmap) {
		// Returns 0 when the bitmap is wider than tall and 1 otherwise, so a square counts as
		// portrait. Either way it replaces the shared background.
		int orientFlag = 1;
		if (bitmap.getWidth() > bitmap.getHeight()) {
			mbitmap = bitmap;
			orientFlag = 0;

		} else {
			mbitmap = bitmap;
			orientFlag = 1;
		}
		return orientFlag;

	}

	public ArrayList<Image> getImages() {
		return mImages;
	}

	@Override
	public void onDoubleTap(Image image, CustomTouch.PointInfo touchPoint) {
		// Calls the listener directly, so setOnActionListener must run before any double tap can
		// arrive.
		mListener.onDoubleTapListener(image, touchPoint);
	}

	/**
	 * Removes the given image from the view
	 */
	public void delete(Image currentObject) {
		mImages.remove(currentObject);
		invalidate();

	}

	/**
	 * Renders the whole view into a new bitmap of the view's size: background, fitted bitmap,
	 * stickers and, while a touch is down, the debug overlay. The view must be laid out first,
	 * because createBitmap throws on a zero width or height.
	 */
	public Bitmap getTextureBitmap() {
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		draw(c);

		return bitmap;
	}

	public void destroy() {
		// Recycles the bitmap shared by every instance. Afterwards onDraw skips the background but
		// keeps the last dest for clipping.
		if (mbitmap != null) {
			mbitmap.recycle();
			mbitmap = null;
		}

	}

}
