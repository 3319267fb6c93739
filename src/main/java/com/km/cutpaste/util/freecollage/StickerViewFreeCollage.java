/*
 * A view that keeps photos (Image), stickers (ImageObject) and text (TextObject) in one mixed
 * list, draws them, and lets the user drag, scale and rotate them through a CustomTouch controller
 * or paint freehand strokes with undo and redo. Callers add an object with init and then call a
 * loadImages overload, which loads the last-added entry. onDraw paints the texture, then every
 * Image, then stickers and text, then finished strokes and the stroke in progress, so list order
 * sets stacking only within each group. Touches go to the freehand handlers in draw mode;
 * otherwise they go to the controller, which calls getDraggableObjectAtPoint, selectObject and the
 * position methods.
 */
package com.km.cutpaste.util.freecollage;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.km.cutpaste.util.freecollage.beans.CustomTouch;
import com.km.cutpaste.util.freecollage.beans.Drawing;
import com.km.cutpaste.util.freecollage.beans.Image;
import com.km.cutpaste.util.freecollage.beans.ImageObject;
import com.km.cutpaste.util.freecollage.beans.TextObject;

import java.util.ArrayList;

public class StickerViewFreeCollage extends View implements
		CustomTouch.CommonListener {
	
	/**
	 * Bit flags tested against mUIMode; the default mode has the rotate bit set and the
	 * anisotropic bit clear, giving rotation with uniform scale.
	 */
	private static final int UI_MODE_ROTATE = 1;
	private static final int UI_MODE_ANISOTROPIC_SCALE = 2;
	public static int availableSpace;
	int height;
	
	/**
	 * Later entries draw over earlier ones of the same group and are hit-tested first.
	 */
	private ArrayList<Object> mImages = new ArrayList<Object>();
	private TapListener mListener;
	/**
	 * The controller is built with this view as its listener.
	 */
	private CustomTouch multiTouchController = new CustomTouch(this);
	/**
	 * Latest touch state copied from the controller, read by printOnScreen.
	 */
	private CustomTouch.PointInfo currTouchPoint = new CustomTouch.PointInfo();
	/**
	 * True by default, so touch circles are drawn whenever a finger is down.
	 */
	private boolean mShowDebugInfo = true;
	/**
	 * Specifies whether image should be rotated when dragged
	 */
	private int mUIMode = UI_MODE_ROTATE;
	private Paint mPaint = new Paint();
	Context mContext;
	private Bitmap mbitmap;
	/**
	 * Gaps around the fitted texture, written in onDraw and read by mapPoints.
	 */
	public RectF gapRect = new RectF();
	private Bitmap textureBitmap;
	private Bitmap mFrameBitmap;

	private boolean isFreeHandDrawMode;
	/**
	 * Previous point of the current stroke, used as the control point of the next curve.
	 */
	private float mOldX;
	private float mOldY;
	private int drawColor = Color.WHITE;
	private int strokeWidth = 10;
	public Paint drawPaint;
	public Path path;
	/**
	 * Each finished stroke keeps its own Paint copy, so later brush changes leave it as drawn.
	 */
	public ArrayList<Drawing> mDrawingList;
	private ArrayList<Drawing> undonePaths;
	public boolean isSaveClicked = false;

	boolean isFirst = false;

	/**
	 * Only this constructor builds the brush paint, path and stroke lists; the other two reach it
	 * through this(...).
	 */
	public StickerViewFreeCollage(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		drawPaint = new Paint();
		drawPaint.setStrokeWidth(strokeWidth);
		drawPaint.setAntiAlias(true);
		drawPaint.setDither(true);
		drawPaint.setStyle(Paint.Style.STROKE);
		drawPaint.setStrokeJoin(Paint.Join.ROUND);
		drawPaint.setStrokeCap(Paint.Cap.ROUND);
		drawPaint.setColor(drawColor);

		path = new Path();
		mDrawingList = new ArrayList<Drawing>();
		undonePaths = new ArrayList<Drawing>();
	}

	public StickerViewFreeCollage(Context context) {
		this(context, null);
		this.mContext = context;
	}

	public StickerViewFreeCollage(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.mContext = context;
	}

	/**
	 * Adds without loading; follow with a loadImages call, which acts on the last entry.
	 */
	public void init(Object img) {
		mImages.add(img);
	}

	/**
	 * With no rect only an Image is loaded; with a rect an Image gets load(res, rect) and any
	 * other entry is cast to TextObject. An empty list throws, since n - 1 is then -1.
	 */
	public void loadImages(Context context, RectF rect) {
		Resources res = context.getResources();
		int n = mImages.size();
		if (rect == null) {
			if(mImages.get(n - 1) instanceof Image){
				((Image) mImages.get(n - 1)).load(res);
			}
		} else {
			if(mImages.get(n - 1) instanceof Image){
				((Image) mImages.get(n - 1)).load(res, rect);
			}else{
				((TextObject) mImages.get(n - 1)).load(res, rect);
			}
		}

	}

	/**
	 * With isSticker, loads the last entry if it is an ImageObject. Otherwise it scans from the
	 * start for the first sticker or the last entry and loads the entry before it, or entry 0 when
	 * that is index 0. Example: [plain ImageObject a, sticker ImageObject b] passes a at i = 0,
	 * stops at i = 1 and loads a.
	 */
	public void loadImages(Context context, boolean isSticker, int position[]) {
		Resources res = context.getResources();
		int n = mImages.size();
		if(isSticker){
			if(mImages.get(n - 1) instanceof ImageObject){
				((ImageObject) mImages.get(n - 1)).load(res, position);
			}
		}else{
			for (int i = 0; i < mImages.size(); i++) {
				if(mImages.get(i) instanceof ImageObject){
					if(((ImageObject)mImages.get(i)).isSticker() || mImages.size() == i+1){
						((ImageObject) mImages.get(i != 0 ? i-1 : i)).load(res, position);
						break;
					}
				}else {
					if(((TextObject)mImages.get(i)).isSticker() || mImages.size() == i+1){
						((ImageObject) mImages.get(i != 0 ? i-1 : i)).load(res, position);
						break;
					}
				}
			}
		}
	}

	public void setOnTapListener(TapListener listener) {
		mListener = listener;
	}

	/**
	 * Entries that are not Image are cast to TextObject; all entries stay in the list.
	 */
	public void unloadImages() {
		int n = mImages.size();
		for (int i = 0; i < n; i++){
			if(mImages.get(i) instanceof Image){
				((Image)mImages.get(i)).unload();
			}else{
				((TextObject)mImages.get(i)).unload();
			}
		}
	}

	/**
	 * Drops the last entry without calling unload; does nothing on an empty list.
	 */
	public void unloadImage() {
		int n = mImages.size();
		if (n > 0) {
			mImages.remove(n - 1);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The texture is painted only while no base bitmap is set.
		if (mbitmap == null && textureBitmap != null) {
			float wid = textureBitmap.getWidth() * 1f;
			float hei = textureBitmap.getHeight() * 1f;
			float aspectRatio = wid / hei * 1f;
			// Fits the texture to the view width. Example: a 1000x500 texture in a 400x800 view
			// gives aspect 2, fitHeight 200 and top and bottom gaps of 300.
			float fitHeight = (getWidth() * 1f) / aspectRatio;
			float fitWidth = getWidth();
			gapRect.top = (getHeight() - fitHeight) / 2f;
			gapRect.bottom = (getHeight() - fitHeight) / 2f;
			// When the width fit is taller than the view, height is fitted instead and the
			// vertical gaps become 0.
			if (fitHeight > (getHeight() * 1f)) {
				fitHeight = getHeight();
				fitWidth = (getHeight() * 1f) * aspectRatio;
				gapRect.left = 0;
				gapRect.right = getWidth();
				gapRect.top = 0;
				gapRect.bottom = 0;
			}

			// The texture itself is stretched over the full view bounds; the fit above only feeds
			// gapRect.
			Rect dest = new Rect();
			dest.left = 0;
			dest.top = 0;
			dest.right = getWidth();
			dest.bottom = getHeight();
			canvas.drawBitmap(textureBitmap, null, dest, null);
		}

		// Two passes put every Image underneath, so stickers and text cover photos whatever their
		// list order.
		int n = mImages.size();
		for (int i = 0; i < n; i++) {
			// A failed draw is logged for that entry, and the remaining entries are still drawn.
			try {
				if(mImages.get(i) instanceof Image){
					((Image)mImages.get(i)).draw(canvas);
				}
			} catch (Exception e) {
				Log.v("KM", "Error drawing");
			}
		}
		for (int i = 0; i < n; i++) {
			try {
				if(mImages.get(i) instanceof ImageObject){
					((ImageObject)mImages.get(i)).draw(canvas);
				}else if(mImages.get(i) instanceof TextObject){
					((TextObject)mImages.get(i)).draw(canvas);
				}
			} catch (Exception e) {
				Log.v("KM", "Error drawing");
			}
		}

		// Finished strokes go over all objects, and the stroke in progress goes on top.
		for (Drawing d : mDrawingList) {
			Path p = d.getPath();
			Paint pp = d.getPaint();
			canvas.drawPath(p, pp);
		}
		canvas.drawPath(path, drawPaint);

		if (mShowDebugInfo) {
			printOnScreen(canvas);
		}

	}

	/**
	 * Draws a green circle for each of at most two touches with radius pressure times 40, so
	 * pressure 0.5 gives 20, and joins two touches with a line.
	 */
	private void printOnScreen(Canvas canvas) {
		final float radiusFactor = 20;
		if (currTouchPoint.isDown()) {
			mPaint.setColor(Color.GREEN);
			mPaint.setStrokeWidth(1);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setAntiAlias(true);

			float[] xs = currTouchPoint.getXs(), ys = currTouchPoint.getYs();
			float[] pressures = currTouchPoint.getPressures();
			int numPoints = Math.min(currTouchPoint.getNumTouchPoints(), 2);
			for (int i = 0; i < numPoints; i++) {
				float pressure = pressures[i];
				canvas.drawCircle(xs[i], ys[i],
						pressure * radiusFactor * 2.0f, mPaint);
			}
			// draw the line between the two points
			if (numPoints == 2) {
				mPaint.setStrokeWidth(2);
				canvas.drawLine(xs[0], ys[0], xs[1], ys[1], mPaint);
			}
		}
	}

	/**
	 * In draw mode every event is consumed and redraws, and other actions such as a second pointer
	 * fall through the switch; otherwise the controller's result is returned.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (isFreeHandDrawMode) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				onTouchDown(event);
				break;
			case MotionEvent.ACTION_MOVE:
				onTouchMove(event);
				break;
			case MotionEvent.ACTION_UP:
				onTouchUp(event);
				break;
			}
			invalidate();
			return true;
		} else {
			return multiTouchController.onTouchEvent(event);
		}
	}

	/**
	 * A fresh Path is needed because onTouchDown resets the path, which would wipe the stroke just
	 * stored.
	 */
	private void onTouchUp(MotionEvent event) {
		path.lineTo(mOldX, mOldY);
		mDrawingList
				.add(new Drawing(path, strokeWidth, drawColor, new Paint(
						drawPaint)));
		path = new Path();
	}

	/**
	 * Curves through the previous point to the midpoint of old and new to smooth the line.
	 * Example: old (0,0) and new (10,20) end the segment at (5,10).
	 */
	private void onTouchMove(MotionEvent event) {
		path.quadTo(mOldX, mOldY, (event.getX() + mOldX) / 2,
				(event.getY() + mOldY) / 2);
		mOldX = event.getX();
		mOldY = event.getY();
	}

	private void onTouchDown(MotionEvent event) {
		path.reset();
		path.moveTo(event.getX(), event.getY());
		mOldX = event.getX();
		mOldY = event.getY();
	}

	/**
	 * Searches from the list end down, stickers and text before photos, so an overlay wins over
	 * the photo beneath it; returns null when nothing contains the point.
	 */
	public Object getDraggableObjectAtPoint(CustomTouch.PointInfo pt) {
		float x = pt.getX(), y = pt.getY();
		int n = mImages.size();
		for (int i = n - 1; i >= 0; i--) {
			Object im = mImages.get(i);
			if(im instanceof TextObject){
				if(((TextObject)im).containsPoint(x, y)){
					return im;
				}
			}else if(im instanceof ImageObject){
				if(((ImageObject)im).containsPoint(x, y)){
					return im;
				}
			}
		}
		for (int i = n - 1; i >= 0; i--) {
			Object im = mImages.get(i);
			if(im instanceof Image){
				if(((Image)im).containsPoint(x, y)){
					return im;
				}
			}
		}
		return null;
	}

	/**
	 * Moving the object to the list end also makes it the first hit on later touches.
	 */
	public void selectObject(Object img, CustomTouch.PointInfo touchPoint) {
		currTouchPoint.set(touchPoint);
		if (img != null) {
			// bring the selected image to the front
			// this is inefficient but makes sure the selected image is at the
			// end of the list
			mImages.remove(img);
			mImages.add(img);
		}
		invalidate();
	}

	/**
	 * Fills the controller's out-parameter with centre, scales and angle, with the uniform scale
	 * taken as the mean of x and y scale; any object that is neither TextObject nor ImageObject is
	 * cast to Image.
	 */
	public void getPositionAndScale(Object img,
			Image.PositionAndScale objPosAndScaleOut) {
		if(img instanceof TextObject){
			TextObject obj = ((TextObject) img);
			objPosAndScaleOut.set(obj.getCenterX(), obj.getCenterY(),
					(mUIMode & UI_MODE_ANISOTROPIC_SCALE) == 0,
					(obj.getScaleX() + obj.getScaleY()) / 2,
					(mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0,
					obj.getScaleX(), obj.getScaleY(),
					(mUIMode & UI_MODE_ROTATE) != 0, obj.getAngle());
		} else if(img instanceof ImageObject){
			ImageObject obj = ((ImageObject) img);
			objPosAndScaleOut.set(obj.getCenterX(), obj.getCenterY(),
					(mUIMode & UI_MODE_ANISOTROPIC_SCALE) == 0,
					(obj.getScaleX() + obj.getScaleY()) / 2,
					(mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0,
					obj.getScaleX(), obj.getScaleY(),
					(mUIMode & UI_MODE_ROTATE) != 0, obj.getAngle());
		}else{
			Image obj = ((Image) img);
			objPosAndScaleOut.set(obj.getCenterX(), obj.getCenterY(),
					(mUIMode & UI_MODE_ANISOTROPIC_SCALE) == 0,
					(obj.getScaleX() + obj.getScaleY()) / 2,
					(mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0,
					obj.getScaleX(), obj.getScaleY(),
					(mUIMode & UI_MODE_ROTATE) != 0, obj.getAngle());
		}
	}

	/**
	 * Redraws only when the object accepts the new values, and returns that result to the
	 * controller.
	 */
	public boolean setPositionAndScale(Object img,
			Image.PositionAndScale newImgPosAndScale,
			CustomTouch.PointInfo touchPoint) {
		currTouchPoint.set(touchPoint);
		boolean ok;
		if(img instanceof ImageObject){
			ok = ((ImageObject)img).setPos(newImgPosAndScale);
		}else if(img instanceof Image){
			ok = ((Image)img).setPos(newImgPosAndScale);
		}else{
			ok = ((TextObject)img).setPos(newImgPosAndScale);
		}
		if (ok)
			invalidate();
		return ok;
	}

	public Bitmap getBitmap() {
		return mbitmap;
	}

	/**
	 * Always returns 0; any non-null bitmap stops onDraw from painting the texture.
	 */
	public int setBitmap(Bitmap bitmap) {
		mbitmap = bitmap;
		invalidate();
		return 0;

	}

	/**
	 * Needs a base bitmap set; converts bitmap coordinates to view coordinates. X is shifted by
	 * the left gap and y by the top gap.
	 */
	public PointF mapPoints(Point point, float x, float y) {
		PointF center = new PointF();
		Bitmap bitmap = getBitmap();
		float w = point.x;
		float h = point.y;

		int bitmapHeight = bitmap.getHeight();
		int bitmapWidth = bitmap.getWidth();

		// point gives the full width and height, and each gap is removed from both sides. Example:
		// 400x800 with top gap 100, left gap 0 and a 200x300 bitmap shows 400x600, scale 2 both
		// ways, so (50,50) maps to (100,200).
		int shownHeight = (int) (h - (2 * gapRect.top));
		int shownWidth = (int) (w - (2 * gapRect.left));

		float scaleY = (shownHeight * 1f / bitmapHeight * 1f);
		float scaleX = (shownWidth * 1f / bitmapWidth * 1f);

		float finalCenterY = (y * scaleY) + gapRect.top;
		float finalCenterX = (x * scaleX) + gapRect.left;
		center.x = finalCenterX;
		center.y = finalCenterY;
		return center;
	}

	public void setFrame(Bitmap frame) {
		this.mFrameBitmap = frame;
	}

	public Bitmap getFrame() {
		return mFrameBitmap;
	}

	public ArrayList<Object> getImages() {
		return mImages;
	}

	/**
	 * True when any photo or sticker is present; text alone does not count.
	 */
	public boolean isPhotoAdded() {
		for(Object obj : mImages){
			if(obj instanceof Image || obj instanceof ImageObject){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * To set texture bitmap in background for view 
	 * @param bitmap
	 */
	public void setTexture(Bitmap bitmap) {
		this.textureBitmap = bitmap;
	}
	
	/**
	 * To get texture bitmap in background for view 
	 * @return texture bitmap
	 */
	public Bitmap getTexture(){
		return textureBitmap;
	}
	public interface TapListener {
		public void onDoubleTapListener(Object obj, CustomTouch.PointInfo touchPoint);
	}

	/**
	 * Throws if no TapListener was set before a double tap arrives.
	 */
	@Override
	public void onDoubleTap(Object obj, CustomTouch.PointInfo touchPoint) {
		mListener.onDoubleTapListener(obj, touchPoint);
	}

	/**
	 * Removal is by equality; an object not in the list is ignored.
	 */
	public void delete(Object currentObject) {
		mImages.remove(currentObject);
		invalidate();
	}

	/**
	 * Takes effect from the next touch event.
	 */
	public void setFreeHandDrawMode(boolean b) {
		isFreeHandDrawMode = b;
	}

	/**
	 * Affects the stroke in progress and later strokes only.
	 */
	public void setBrushSize(int size) {
		strokeWidth = size;
		drawPaint.setStrokeWidth(strokeWidth);
		invalidate();
	}

	public void setDrawColor(int color) {
		drawColor = color;
		drawPaint.setColor(drawColor);
		invalidate();
	}

	/**
	 * Moves the newest stroke onto the redo list; does nothing when no stroke exists.
	 */
	public void onClickUndo() {
		if (mDrawingList.size() > 0) {
			undonePaths.add(mDrawingList.remove(mDrawingList.size() - 1));
			invalidate();
		}
	}

	/**
	 * Restores the most recently undone stroke to the top of the drawing.
	 */
	public void onClickRedo() {
		if (undonePaths.size() > 0) {
			mDrawingList.add(undonePaths.remove(undonePaths.size() - 1));
			invalidate();
		}
	}
}
