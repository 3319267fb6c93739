package com.km.cutpaste.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.km.cutpaste.util.freecollage.beans.CustomTouch;
import com.km.cutpaste.util.freecollage.beans.Image;
import com.km.cutpaste.util.freecollage.beans.ImageObject;
import com.km.cutpaste.util.freecollage.beans.TextObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Canvas view that draws a base bitmap with the objects in mImages stacked over it. Touch gestures
 * arrive through CustomTouch, which calls back into the CommonListener methods below.
 */
public class BlendView extends View implements CustomTouch.CommonListener {
	public static interface ActionListener {
		void onCutActionListener(RectF smallRect, Path path,
				List<Point> pointList);

		void onDoubleTapListener(Object img,
				CustomTouch.PointInfo touchPointPrevious);
	}

	public Rect dest;
	/**
	 * Holds all images that are to be rendered.
	 */
	private ArrayList<Object> mImages = new ArrayList<Object>();

	private static final int UI_MODE_ROTATE = 1,
			UI_MODE_ANISOTROPIC_SCALE = 2;

	private Paint paintCut;

	private CustomTouch multiTouchController = new CustomTouch(this);

	private CustomTouch.PointInfo currTouchPoint = new CustomTouch.PointInfo();

	private boolean mShowDebugInfo = true;

	/**
	 * Initial Mode is Rotate.
	 */
	private int mUIMode = UI_MODE_ROTATE;

	private Paint mPaint = new Paint();

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param defStyle
	 */
	public BlendView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public BlendView(Context context) {
		this(context, null);
		setBackgroundColor(Color.BLACK);
		init();

	}

	public BlendView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		init();
	}

	@SuppressLint("NewApi")
	void init() {
		// A software layer is needed so that the PorterDuff transfer modes below act on this
		// view's own pixels.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		paintCut = new Paint();
		paintCut.setAntiAlias(true);
		paintCut.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		mBackgroundColor = Color.BLACK;
		mPaintRect = new Paint();
		mPaintRect.setAntiAlias(true);
		mPaintRect.setDither(true);
		mPaintBackground = new Paint();
		mPaintBackground.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}

	/**
	 * Adds the given object to the list of images to be rendered.
	 * 
	 * @param img
	 */
	public void init(Object img) {
		mImages.add(img);
	}

	public void loadImages(Context context, RectF dstRect) {
		Resources res = context.getResources();
		// Only the most recently added object is loaded. An empty list throws an
		// IndexOutOfBoundsException here.
		int n = mImages.size();
		if (dstRect == null) {
			if (mImages.get(n - 1) instanceof Image) {
				((Image) mImages.get(n - 1)).load(res);
			}

		} else {
			if (mImages.get(n - 1) instanceof Image) {
				((Image) mImages.get(n - 1)).load(res, dstRect);
			} else {
				((TextObject) mImages.get(n - 1)).load(res, dstRect);
			}
		}
	}

	
	public void loadImages(Context context, boolean isSticker, int[] destRect) {
		Resources res = context.getResources();
		int n = mImages.size();
		if (isSticker) {
			if (mImages.get(n - 1) instanceof ImageObject) {
				((ImageObject) mImages.get(n - 1)).load(res, destRect);
			}

		} else {
			// Stops at the first sticker, or at the last entry, and loads the entry before it.
			// Index 0 loads itself. A text entry there takes no position and is left as it is.
			for (int i = 0; i < mImages.size(); i++) {
				if (mImages.get(i) instanceof ImageObject) {
					if (((ImageObject) mImages.get(i)).isSticker()
							|| (mImages.size() == i + 1)) {
						if (mImages.get(i != 0 ? i - 1 : i) instanceof ImageObject)
							((ImageObject) mImages.get(i != 0 ? i - 1
									: i)).load(res, destRect);
						return;
					}
				}
				else{

					if (((TextObject) mImages.get(i)).isSticker()
							|| (mImages.size() == i + 1)) {
						if (mImages.get(i != 0 ? i - 1 : i) instanceof ImageObject)
							((ImageObject) mImages.get(i != 0 ? i - 1
									: i)).load(res, destRect);
						return;
					}
				
				}
			}
		}
	}
	public void setOnActionListener(ActionListener listener) {
		mListener = listener;
	}

	public void unloadImages() {
		int n = mImages.size();
		for (int i = 0; i < n; i++) {
			if (mImages.get(i) instanceof Image) {
				((Image) mImages.get(i)).unload();
			} else {
				((TextObject) mImages.get(i)).unload();
			}
		}
	}

	public void unloadImage() {
		int n = mImages.size();
		if (n > 0) {
			mImages.remove(n - 1);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(mBackgroundColor);
		canvas.drawBitmap(getBlendBitmap(), 0, 0, null);
		if (mShowDebugInfo) {
			printOnScreen(canvas);
		}
	}

	/**
	 * Handler for trackball click event. Switch between three states of UI.
	 */
	public void trackballClicked() {
		// Cycles through 0, 1 and 2. These are read as bit flags, so mode 0 allows neither
		// rotation nor anisotropic scaling.
		mUIMode = (mUIMode + 1) % 3;
		invalidate();
	}

	/**
	 * Print all debug information on the screen.
	 * 
	 * @param canvas
	 */
	private void printOnScreen(Canvas canvas) {
		if (currTouchPoint.isDown()) {
			mPaint.setColor(Color.GREEN);
			mPaint.setStrokeWidth(1);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setAntiAlias(true);

			float[] xs = currTouchPoint.getXs();
			float[] ys = currTouchPoint.getYs();
			float[] pressures = currTouchPoint.getPressures();
			// At most two touch points are drawn. The circle radius grows with pressure, 40 px at
			// pressure 1.
			int numPoints = Math.min(currTouchPoint.getNumTouchPoints(), 2);
			for (int i = 0; i < numPoints; i++) {
				canvas.drawCircle(xs[i], ys[i], 20 * pressures[i] * 2, mPaint);
			}
			if (numPoints == 2) {
				mPaint.setStrokeWidth(2);
				canvas.drawLine(xs[0], ys[0], xs[1], ys[1], mPaint);
			}
		}

	}

	/**
	 * Pass touch events to the MT controller
	 */
	public boolean onTouchEvent(MotionEvent event) {
		return multiTouchController.onTouchEvent(event);
	}

	/**
	 * Find and return an image (if any) under the touch point
	 * 
	 * @param touchPoint
	 * @return image under touch point or null if none
	 */
	public Object getDraggableObjectAtPoint(CustomTouch.PointInfo touchPoint) {
		float x = touchPoint.getX();
		float y = touchPoint.getY();
		int n = mImages.size();
		// Text and sticker objects are hit-tested before plain Images, each pass working from the
		// topmost entry down. An overlapping sticker therefore wins even if an Image was drawn
		// above it.
		for (int i = n - 1; i >= 0; i--) {
			Object im = mImages.get(i);
			boolean hit = false;
			if (im instanceof TextObject) {
				hit = ((TextObject) im).containsPoint(x, y);
			} else if (im instanceof ImageObject) {
				hit = ((ImageObject) im).containsPoint(x, y);
			}
			if (hit) {
				return im;
			}
		}
		for (int i = n - 1; i >= 0; i--) {
			Object im = mImages.get(i);
			if (im instanceof Image && ((Image) im).containsPoint(x, y)) {
				return im;
			}
		}
		return null;
	}

	/**
	 * This method is a API function which is used to select passed image to
	 * select. If pass image is null then just redraw.
	 * 
	 * @param img
	 * @param touchPoint
	 */
	public void selectObject(Image img, CustomTouch.PointInfo touchPoint) {
		currTouchPoint.set(touchPoint);

		// Move image to the end of list so it will be drawn last
		if (img != null) {
			mImages.remove(img);
			mImages.add(img);
		}

		invalidate();
	}

	/**
	 * Return the current state of the image's position and scale parameters
	 * 
	 * @return state described above
	 */
	public void getPositionAndScale(Image img,
			Image.PositionAndScale objPosAndScaleOut) {

		// The flags are set from mUIMode's bits: uniform scaling is used unless the anisotropic
		// bit is set, and rotation is allowed only with the rotate bit.
		objPosAndScaleOut.set(img.getCenterX(), img.getCenterY(),
				(mUIMode & UI_MODE_ANISOTROPIC_SCALE) == 0,
				(img.getScaleX() + img.getScaleY()) / 2,
				(mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0, img.getScaleX(),
				img.getScaleY(), (mUIMode & UI_MODE_ROTATE) != 0,
				img.getAngle());
	}

	/**
	 * Set the position and scale of the dragged/stretched image
	 * 
	 * @param newImgPosAndScale
	 *            Details of new position and scale; may be clamped per current
	 *            policy
	 * @return true if the position/scale were legal (they may be clamped if
	 *         necessary)
	 */
	@Override
	public boolean setPositionAndScale(Object img,
			Image.PositionAndScale newImgPosAndScale,
			CustomTouch.PointInfo touchPoint) {
		currTouchPoint.set(touchPoint);
		boolean ok = false;
		if (img instanceof ImageObject) {
			ok = ((ImageObject) img).setPos(newImgPosAndScale);
		} else if (img instanceof Image) {
			ok = ((Image) img).setPos(newImgPosAndScale);
		} else {
			ok = ((TextObject) img).setPos(newImgPosAndScale);
		}
		if (ok)
			invalidate();
		return ok;
	}

	/**
	 * True as soon as any object is in the list, whether it is a sticker or not.
	 */
	public boolean isStickerAdded() {
		return mImages != null && mImages.size() > 0;
	}

	public Bitmap getBitmap() {
		return mbitmap;
	}

	private Bitmap mbitmap;
	public RectF gapRect = new RectF();

	/**
	 * Scales the bitmap to the view's width. If the height then overflows, it scales to the view's
	 * height instead, centring the image along the other axis. For example, a 400x200 bitmap in a
	 * 1000x1000 view gives an aspect ratio of 2 and H=500, so dest is (0,250,1000,750).
	 */
	public int setBitmap(Bitmap bitmap) {
		// The view must already be laid out, because getWidth() and getHeight() are used here. A
		// zero-height bitmap would make the aspect ratio infinite.
		float aspectRatio = 1.0f * bitmap.getWidth() / bitmap.getHeight();
		float H = getWidth() / aspectRatio;
		float W = getWidth();

		gapRect.top = (getHeight() - H) / 2;
		gapRect.bottom = (getHeight() - H) / 2;
		gapRect.left = 0;
		gapRect.right = 0;
		if (H > getHeight()) {

			H = getHeight();
			W = getHeight() * aspectRatio;
			gapRect.left = (getWidth() - W) / 2;
			gapRect.right = (getWidth() - W) / 2;
			gapRect.top = 0;
			gapRect.bottom = 0;
			Log.e("View",
					"" + getHeight() + " height : newHeight" + H);
		}
		dest = new Rect((int) (gapRect.left), (int) (gapRect.top),
				(int) (gapRect.left + W), (int) (gapRect.top + H));
		// Returns 0 for a landscape bitmap and 1 for one that is square or portrait.
		if (bitmap.getWidth() > bitmap.getHeight()) {
			this.mbitmap = bitmap;
			return 0;
		} else {
			this.mbitmap = bitmap;
			return 1;
		}
	}

	public ArrayList<Object> getImages() {
		return mImages;
	}

	private ActionListener mListener;

	@Override
	public void onDoubleTap(Object img, CustomTouch.PointInfo touchPoint) {
		// Only a listener set through setOnActionListener hears the double tap; BlendActivity sets none.
		if (mListener != null)
			mListener.onDoubleTapListener(img, touchPoint);
	}

	public void delete(Object currentObject) {
		mImages.remove(currentObject);
		invalidate();
	}

	@Override
	public void getPositionAndScale(Object img,
			Image.PositionAndScale objPosAndScaleOut) {
		if (img instanceof TextObject) {
			TextObject obj = (TextObject) img;
			objPosAndScaleOut.set(obj.getCenterX(), obj.getCenterY(),
					(mUIMode & UI_MODE_ANISOTROPIC_SCALE) == 0,
					(obj.getScaleX() + obj.getScaleY()) / 2,
					(mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0,
					obj.getScaleX(), obj.getScaleY(),
					(mUIMode & UI_MODE_ROTATE) != 0, obj.getAngle());
		} else if (img instanceof ImageObject) {
			ImageObject obj = (ImageObject) img;
			objPosAndScaleOut.set(obj.getCenterX(), obj.getCenterY(),
					(mUIMode & UI_MODE_ANISOTROPIC_SCALE) == 0,
					(obj.getScaleX() + obj.getScaleY()) / 2,
					(mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0,
					obj.getScaleX(), obj.getScaleY(),
					(mUIMode & UI_MODE_ROTATE) != 0, obj.getAngle());
		} else {
			Image obj = (Image) img;
			objPosAndScaleOut.set(obj.getCenterX(), obj.getCenterY(),
					(mUIMode & UI_MODE_ANISOTROPIC_SCALE) == 0,
					(obj.getScaleX() + obj.getScaleY()) / 2,
					(mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0,
					obj.getScaleX(), obj.getScaleY(),
					(mUIMode & UI_MODE_ROTATE) != 0, obj.getAngle());

		}
	}

	@Override
	public void selectObject(Object img, CustomTouch.PointInfo touchPoint) {
		currTouchPoint.set(touchPoint);
		if (img != null) {
			mImages.remove(img);
			mImages.add(img);
		}
		invalidate();
	}

	public void clearImageList() {
		mImages.clear();
	}

	public void loadImages(Context context, boolean isSticker, RectF dstRect) {
		Resources res = context.getResources();
		int n = mImages.size();
		if (isSticker) {
			if (mImages.get(n - 1) instanceof ImageObject) {
				((ImageObject) mImages.get(n - 1)).load(res, dstRect);
			}
		} else {
			if (mImages.get(n - 1) instanceof ImageObject) {
				((ImageObject) mImages.get(n - 1)).load(res, dstRect);
			}
		}
	}

	Bitmap bmp;

	private Bitmap getBlendBitmap() {
		if (bmp != null) {
			bmp.recycle();
			bmp = null;
		}
		// A new full-view ARGB_8888 bitmap is allocated on every draw, after the previous one is
		// recycled. This means any Bitmap returned by an earlier call must not be used once the
		// next frame is drawn.
		bmp = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		// This is the same aspect-fit as in setBitmap, repeated so that dest follows the view if
		// its size has changed since then.
		if (mbitmap != null) {
			float aspectRatio = 1.0f * mbitmap.getWidth() / mbitmap.getHeight();
			float H = getWidth() / aspectRatio;
			float W = getWidth();

			gapRect.top = (getHeight() - H) / 2;
			gapRect.bottom = (getHeight() - H) / 2;
			gapRect.left = 0;
			gapRect.right = 0;
			if (H > getHeight()) {

				H = getHeight();
				W = getHeight() * aspectRatio;
				gapRect.left = (getWidth() - W) / 2;
				gapRect.right = (getWidth() - W) / 2;
				gapRect.top = 0;
				gapRect.bottom = 0;

			}
			dest = new Rect((int) (gapRect.left), (int) (gapRect.top),
					(int) (gapRect.left + W), (int) (gapRect.top + H));
		}
		if (mbitmap != null) {
			// The opaque rectangle is drawn first because mPaintBackground uses DST_IN, which
			// keeps only the pixels already on the canvas where the base bitmap has alpha.
			canvas.drawRect(dest, mPaintRect);
			canvas.drawBitmap(mbitmap, null, dest, mPaintBackground);
		}
		int n = mImages.size();
		// Objects are drawn in list order, so the last entry ends up on top. The select methods
		// move the touched object to the end of the list for this reason.
		for (int i = 0; i < n; i++) {
			if (mImages.get(i) instanceof TextObject) {
				((TextObject) mImages.get(i)).draw(canvas);
			} else if (mImages.get(i) instanceof ImageObject) {
				// Without a base bitmap the cut objects are drawn plainly. With one, SRC_IN keeps
				// them only where earlier layers left pixels.
				if (mbitmap == null) {
					paintCut.setXfermode(null);
					((ImageObject) mImages.get(i)).setPaint(paintCut);
				} else {
					paintCut.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
					((ImageObject) mImages.get(i)).setPaint(paintCut);
				}
				((ImageObject) mImages.get(i)).draw(canvas);
			}
		}
		return bmp;
	}


	private int mBackgroundColor;
	private Paint mPaintRect;
	private Paint mPaintBackground;

	public void setColor(int argb_color) {
		mBackgroundColor = argb_color;
		invalidate();
	}

	public Rect getDestRect() {
		return dest;
	}

}
