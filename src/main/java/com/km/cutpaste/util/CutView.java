package com.km.cutpaste.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.collagepro.cutpaste.photoeditor.R;
import com.km.cutpaste.util.freecollage.beans.CustomTouch;
import com.km.cutpaste.util.freecollage.beans.ImageObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The cut screen's view: shows the photo fitted to the view and lets the user mark the part to cut,
 * as a thick smart-cut stroke over its edge, a free-form loop, or a circle or square box. Save
 * (onPathDone) hands the closed outline, in view coordinates, to the ActionListener.
 */
public class CutView extends View {

	/**
	 * The rect, path and point list passed on Save are this view's own live objects, not copies.
	 * The point list is empty for circle and square cuts.
	 */
	public interface ActionListener {
		void onCutActionListener(RectF rect, Path path, List<Point> points);

		void onDoubleTapListener(Object obj, CustomTouch.PointInfo touchPoint);
	}

	/**
	 * getHit starts from GROW_NONE and ORs in edge bits, so an edge hit keeps bit 1 set as well. A
	 * corner sets two edge bits. MOVE replaces the value outright.
	 */
	public static final int GROW_NONE = 1;
	public static final int GROW_LEFT_EDGE = (1 << 1);
	public static final int GROW_RIGHT_EDGE = (1 << 2);
	public static final int GROW_TOP_EDGE = (1 << 3);
	public static final int GROW_BOTTOM_EDGE = (1 << 4);
	public static final int MOVE = (1 << 5);

	public enum ModifyMode {
		None, Move, Grow
	};

	/**
	 * A finger move of under 4 pixels on both axes adds no segment and no point.
	 */
	private static final float TOUCH_TOLERANCE = 4;
	/**
	 * How far, in pixels, a press may be from a box edge and still grab it.
	 */
	private static final int GROW_MARGIN = 20;
	private static final int MAGNIFIER_ZOOM_IN_FACTOR = 2;
	private static final int MAGNIFY_GLASS_BG_COLOR = Color.parseColor("#37343b");

	private Bitmap mbitmap;
	/** The fitted image on screen and the letterbox gaps around it, both set by fitImage. */
	public Rect dest;
	public RectF gapRect = new RectF();

	private ActionListener mListener;
	private boolean iscut;
	private CutActivity.CUTMODE current_cut_mode;

	private Path mPath;
	private List<Point> mPoints = new ArrayList<Point>();
	private RectF bounds = new RectF();
	private PointF start = new PointF();
	private float mX, mY;
	private Paint mDrawPaint = new Paint();
	/** The smart-cut brush width, 30 dp; BrUtil draws the unknown band as wide. */
	private float mLineWidth;

	private Object mode = ModifyMode.None;
	private int mMotionEdge;
	private float mLastX;
	private float mLastY;
	private boolean mMaintainAspectRatio;
	private Drawable mResizeDrawableWidth;
	private Drawable mResizeDrawableHeight;
	private Drawable mMoveDrawableCenter;

	private boolean isZooming;
	private int touchX;
	private int touchY;
	private Bitmap mBitmapMagnify;
	private Bitmap bitmapMagnifier;
	private Canvas mCanvasClip;
	private Rect rectDest;
	private Rect mRectDestClip;

	private ArrayList<Object> mImages = new ArrayList<Object>();

	public CutView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mLineWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				Constants.CUT_LINE_STROKE_WIDTH, getResources().getDisplayMetrics());
		// Also published through Constants, truncated to whole pixels.
		Constants.CUT_LINE_WIDTH = (int) mLineWidth;
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		Resources resources = getResources();
		mBitmapMagnify = BitmapFactory.decodeResource(resources, R.drawable.glass);
		int screenWidth = resources.getDisplayMetrics().widthPixels;
		// The magnifier is a square half the screen width. For example, a 1080-pixel screen gives
		// 540x540.
		rectDest = new Rect(0, 0, screenWidth / 2, screenWidth / 2);
		mRectDestClip = new Rect(0, 0, rectDest.width(), rectDest.height());
		// Offscreen bitmap the magnifier is built in on each frame before it is drawn to the view.
		bitmapMagnifier = Bitmap.createBitmap(rectDest.width(), rectDest.height(), Bitmap.Config.ARGB_8888);
		mCanvasClip = new Canvas(bitmapMagnifier);
		mResizeDrawableWidth = resources.getDrawable(R.drawable.camera_crop_width);
		mResizeDrawableHeight = resources.getDrawable(R.drawable.camera_crop_height);
		mMoveDrawableCenter = resources.getDrawable(R.drawable.move_icon);
		mPath = new Path();
		mDrawPaint.setStyle(Paint.Style.STROKE);
		mDrawPaint.setAntiAlias(true);
		mDrawPaint.setStrokeJoin(Paint.Join.ROUND);
		mDrawPaint.setStrokeCap(Paint.Cap.ROUND);
		setCutMode(CutActivity.CUTMODE.SMART_CUT);
	}

	public void setOnActionListener(ActionListener listener) {
		mListener = listener;
	}

	public void setMode(boolean iscut) {
		this.iscut = iscut;
	}

	public Bitmap getBitmap() {
		return mbitmap;
	}

	public void setBitmap(Bitmap bmp) {
		mbitmap = bmp;
		invalidate();
	}

	/**
	 * Starts a new cut in the given mode. The smart cut paints a thick half-transparent yellow band,
	 * free form a thin line; circle and square start as a 300x300 box at (100, 300), the circle
	 * keeping its box square while it grows.
	 */
	public void setCutMode(CutActivity.CUTMODE cutMode) {
		current_cut_mode = cutMode;
		mPath.reset();
		mPoints.clear();
		if (cutMode == CutActivity.CUTMODE.SMART_CUT) {
			mDrawPaint.setStrokeWidth(mLineWidth);
			mDrawPaint.setColor(Color.argb(153, 255, 255, 0));
		} else {
			mDrawPaint.setStrokeWidth(cutMode == CutActivity.CUTMODE.FREE_FORM ? Constants.CUT_LINE_FREE_FORM
					: Constants.CUT_LINE_SHAPES);
			mDrawPaint.setColor(PreferenceUtil.getColor(getContext()));
		}
		// Only the circle is held square; a square cut may be stretched into any rectangle.
		mMaintainAspectRatio = cutMode == CutActivity.CUTMODE.CIRCLE;
		if (isShape()) {
			// The box is in view pixels and is not scaled to the screen or the photo.
			bounds = new RectF(100, 300, 400, 600);
		} else {
			bounds.setEmpty();
		}
		invalidate();
	}

	public CutActivity.CUTMODE getCutMode() {
		return current_cut_mode;
	}

	private boolean isShape() {
		return current_cut_mode == CutActivity.CUTMODE.CIRCLE || current_cut_mode == CutActivity.CUTMODE.SQUARE;
	}

	public void clearPath() {
		bounds.setEmpty();
		mPath.reset();
		mPoints.clear();
		invalidate();
	}

	public Path getEdgePath() {
		return mPath;
	}

	public Rect getClippingRect() {
		return dest;
	}

	/** Only used by CutActivity's collage loader: adds an object drawn over the photo. */
	public void init(Object obj) {
		mImages.add(obj);
	}

	/**
	 * Loads only the last object added, and only if it is an ImageObject. isSticker is not read.
	 */
	public void loadImages(Context context, boolean isSticker, int[] position) {
		int n = mImages.size();
		if (n > 0 && mImages.get(n - 1) instanceof ImageObject)
			((ImageObject) mImages.get(n - 1)).load(context.getResources(), position);
	}

	/**
	 * Fits the bitmap into the view keeping its aspect ratio, centred, and sets gapRect and dest.
	 */
	private void fitImage() {
		// For example, a 2000x1000 photo in a 1080x1920 view becomes 1080x540, with 690-pixel gaps
		// above and below.
		float r = mbitmap.getWidth() * 1f / mbitmap.getHeight();
		float newWidth = getWidth();
		float newHeight = getWidth() / r;
		// Fit to the width first. If that is too tall, fit to the height instead, and the gaps
		// move to the sides.
		gapRect.set(0, (getHeight() - newHeight) / 2f, 0, (getHeight() - newHeight) / 2f);
		if (newHeight > getHeight()) {
			newHeight = getHeight();
			newWidth = getHeight() * r;
			gapRect.set((getWidth() - newWidth) / 2f, 0, (getWidth() - newWidth) / 2f, 0);
		}
		dest = new Rect((int) gapRect.left, (int) gapRect.top, (int) (gapRect.left + newWidth),
				(int) (gapRect.top + newHeight));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mbitmap == null)
			return;
		// Recomputed on every frame, so dest and gapRect always match the current view size.
		fitImage();
		canvas.drawBitmap(mbitmap, null, dest, null);
		if (iscut) {
			drawShapes();
			canvas.drawPath(mPath, mDrawPaint);
			if (mode == ModifyMode.Grow || mode == ModifyMode.Move)
				drawHandles(canvas);
			if (isZooming)
				drawMagnifier(canvas);
		}
		// Objects added through init(Object) are drawn over the photo and clipped to it, in every
		// mode.
		canvas.save();
		canvas.clipRect(dest);
		for (Object img : mImages) {
			if (img instanceof ImageObject)
				((ImageObject) img).draw(canvas);
		}
		canvas.restore();
	}

	/** Rebuilds the circle or square outline from its box; the drawn paths are kept as they are. */
	private void drawShapes() {
		if (!isShape())
			return;
		// Resets the path, so in circle or square mode nothing drawn by finger survives.
		mPath.reset();
		// The box is truncated to whole pixels before the outline is built. The circle's radius
		// comes from the width alone.
		RectF r = new RectF(new Rect((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom));
		if (current_cut_mode == CutActivity.CUTMODE.CIRCLE)
			mPath.addCircle(r.centerX(), r.centerY(), r.width() / 2f, Path.Direction.CW);
		else
			mPath.addRect(r, Path.Direction.CW);
	}

	private void drawHandles(Canvas canvas) {
		int xMiddle = (int) bounds.centerX();
		int yMiddle = (int) bounds.centerY();
		// Resize handles sit at the middle of each edge. The move icon is drawn only in Move mode.
		int ww = mResizeDrawableWidth.getIntrinsicWidth() / 2;
		int wh = mResizeDrawableWidth.getIntrinsicHeight() / 2;
		int hw = mResizeDrawableHeight.getIntrinsicWidth() / 2;
		int hh = mResizeDrawableHeight.getIntrinsicHeight() / 2;
		if (mode == ModifyMode.Move) {
			mMoveDrawableCenter.setBounds(xMiddle - ww, yMiddle - wh, xMiddle + ww, yMiddle + wh);
			mMoveDrawableCenter.draw(canvas);
		}
		mResizeDrawableWidth.setBounds((int) bounds.left - ww, yMiddle - wh, (int) bounds.left + ww, yMiddle + wh);
		mResizeDrawableWidth.draw(canvas);
		mResizeDrawableWidth.setBounds((int) bounds.right - ww, yMiddle - wh, (int) bounds.right + ww, yMiddle + wh);
		mResizeDrawableWidth.draw(canvas);
		mResizeDrawableHeight.setBounds(xMiddle - hw, (int) bounds.top - hh, xMiddle + hw, (int) bounds.top + hh);
		mResizeDrawableHeight.draw(canvas);
		mResizeDrawableHeight.setBounds(xMiddle - hw, (int) bounds.bottom - hh, xMiddle + hw, (int) bounds.bottom + hh);
		mResizeDrawableHeight.draw(canvas);
	}

	/**
	 * Draws the photo and the cut line around the finger, enlarged, in a round glass in the top
	 * right corner, or the bottom right one while the finger is under the top one.
	 */
	private void drawMagnifier(Canvas canvas) {
		int margin = 20;
		// rectDest is moved in place on each frame, first to the top right, 20 pixels in from the
		// edges.
		rectDest.offsetTo(getWidth() - (rectDest.width() + margin), margin);
		if (rectDest.contains(touchX, touchY))
			rectDest.offsetTo(getWidth() - (rectDest.width() + margin), getHeight() - (rectDest.height() + margin));
		// Cleared to transparent first, so the corners outside the circle let the view show
		// through.
		mCanvasClip.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		mCanvasClip.save();
		Path circle = new Path();
		circle.addCircle(mRectDestClip.centerX(), mRectDestClip.centerY(), mRectDestClip.width() / 2f,
				Path.Direction.CW);
		mCanvasClip.clipPath(circle);
		mCanvasClip.drawColor(MAGNIFY_GLASS_BG_COLOR);
		Matrix zoom = new Matrix();
		// Brings the touch point to the glass centre, then scales 2x about that centre. A
		// 540-pixel glass therefore shows a 270-pixel square around the finger.
		zoom.setTranslate(mRectDestClip.centerX() - touchX, mRectDestClip.centerY() - touchY);
		zoom.postScale(MAGNIFIER_ZOOM_IN_FACTOR, MAGNIFIER_ZOOM_IN_FACTOR, mRectDestClip.centerX(),
				mRectDestClip.centerY());
		mCanvasClip.concat(zoom);
		mCanvasClip.drawBitmap(mbitmap, null, dest, null);
		mCanvasClip.drawPath(mPath, mDrawPaint);
		mCanvasClip.restore();
		// The frame is drawn after restore, so it is neither clipped nor zoomed.
		mCanvasClip.drawBitmap(mBitmapMagnify, null, mRectDestClip, null);
		canvas.drawBitmap(bitmapMagnifier, null, rectDest, null);
	}

	/**
	 * Smart cut: every press continues the one stroke until Save or a new mode. Free form: each press
	 * starts a new loop, closed back to its start when the finger lifts. Circle and square: a press
	 * on an edge grows the box, inside it moves the box.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Outside cut mode, touches get the default View handling.
		if (!iscut)
			return super.onTouchEvent(event);
		touchX = (int) event.getX();
		touchY = (int) event.getY();
		if (isShape()) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				int edge = getHit(event.getX(), event.getY());
				// A press away from the box and its margin starts no drag.
				if (edge != GROW_NONE) {
					mMotionEdge = edge;
					mLastX = event.getX();
					mLastY = event.getY();
					mode = (edge == MOVE) ? ModifyMode.Move : ModifyMode.Grow;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode != ModifyMode.None) {
					// Deltas are taken from the previous event, not the press, so each move
					// applies only the new part.
					handleMotion(mMotionEdge, event.getX() - mLastX, event.getY() - mLastY);
					mLastX = event.getX();
					mLastY = event.getY();
				}
				break;
			case MotionEvent.ACTION_UP:
				mode = ModifyMode.None;
				break;
			}
		} else if (mbitmap != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The magnifier setting is read again on each press.
				isZooming = PreferenceUtil.isMagnifyEnableOnCut(getContext());
				// The new press is joined to the old stroke by a straight segment, or by none if
				// it is within 4 pixels of where the stroke ended.
				if (current_cut_mode == CutActivity.CUTMODE.SMART_CUT && !mPath.isEmpty())
					touch_move(touchX, touchY);
				else
					touch_start(touchX, touchY);
				break;
			case MotionEvent.ACTION_MOVE:
				touch_move(touchX, touchY);
				break;
			case MotionEvent.ACTION_UP:
				isZooming = false;
				if (current_cut_mode == CutActivity.CUTMODE.FREE_FORM) {
					// The release point goes into the path but not into mPoints.
					mPath.lineTo(touchX, touchY);
					mPath.lineTo(start.x, start.y);
				}
				break;
			}
		}
		invalidate();
		return true;
	}

	private void touch_start(float x, float y) {
		mPoints.clear();
		mPoints.add(new Point((int) x, (int) y));
		mPath.reset();
		mPath.moveTo(x, y);
		mX = x;
		mY = y;
		start.set(x, y);
	}

	private void touch_move(float x, float y) {
		if (Math.abs(x - mX) >= TOUCH_TOLERANCE || Math.abs(y - mY) >= TOUCH_TOLERANCE) {
			mPath.lineTo(x, y);
			mX = x;
			mY = y;
			// mPoints holds only the points kept in the path, at whole-pixel precision.
			mPoints.add(new Point((int) x, (int) y));
		}
	}

	/**
	 * Save: closes the drawn outline (a box's outline is closed already) and hands it on if its
	 * bounds are over 10 pixels each way; otherwise asks for a larger area.
	 */
	public void onPathDone() {
		// For a box, the outline is rebuilt from bounds before it is measured.
		drawShapes();
		if (!mPath.isEmpty()) {
			if (!isShape()) {
				mPath.lineTo(start.x, start.y);
				mPath.close();
			}
			// bounds is overwritten with the outline's own bounds, and that is the rect the
			// listener gets.
			mPath.computeBounds(bounds, false);
			// For example, a 10x200 stroke is refused; it must be over 10 pixels both ways.
			if (bounds.width() > 10 && bounds.height() > 10) {
				mListener.onCutActionListener(bounds, mPath, mPoints);
				return;
			}
		}
		Toast.makeText(getContext(), getContext().getString(R.string.msg_select_some_Area), Toast.LENGTH_SHORT).show();
	}

	public int getHit(float x, float y) {
		RectF r = bounds;
		int retval = GROW_NONE;
		// A press within 20 pixels of an edge's line grabs it only if it also lies within the box
		// widened by 20.
		boolean verticalCheck = (y >= (r.top - GROW_MARGIN)) && (y < (r.bottom + GROW_MARGIN));
		boolean horizCheck = (x >= (r.left - GROW_MARGIN)) && (x < (r.right + GROW_MARGIN));
		if ((Math.abs(r.left - x) < GROW_MARGIN) && verticalCheck)
			retval |= GROW_LEFT_EDGE;
		if ((Math.abs(r.right - x) < GROW_MARGIN) && verticalCheck)
			retval |= GROW_RIGHT_EDGE;
		if ((Math.abs(r.top - y) < GROW_MARGIN) && horizCheck)
			retval |= GROW_TOP_EDGE;
		if ((Math.abs(r.bottom - y) < GROW_MARGIN) && horizCheck)
			retval |= GROW_BOTTOM_EDGE;
		// MOVE only when no edge was hit and the press is inside the box, truncated to whole
		// pixels.
		if (retval == GROW_NONE && r.contains((int) x, (int) y))
			retval = MOVE;
		return retval;
	}

	public void handleMotion(int motionEdge, float dx, float dy) {
		if (motionEdge == GROW_NONE) {
			return;
		} else if (motionEdge == MOVE) {
			bounds.offset(dx, dy);
		} else {
			// Motion along an axis whose edge isn't held is dropped. For example, a top-edge grab
			// changes only the height.
			if (((GROW_LEFT_EDGE | GROW_RIGHT_EDGE) & motionEdge) == 0)
				dx = 0;
			if (((GROW_TOP_EDGE | GROW_BOTTOM_EDGE) & motionEdge) == 0)
				dy = 0;
			// Left and top grow when dragged toward negative, so their delta is negated. For
			// example, the left edge dragged -10 gives growBy(10).
			int xSign = (motionEdge & GROW_LEFT_EDGE) != 0 ? -1 : 1;
			int ySign = (motionEdge & GROW_TOP_EDGE) != 0 ? -1 : 1;
			growBy(xSign * dx, ySign * dy);
		}
	}

	/** Grows the box around its centre by dx and dy on each side, never below 25 pixels. */
	void growBy(float dx, float dy) {
		// Circle: one delta serves both axes, and a corner drag uses dx.
		if (mMaintainAspectRatio) {
			if (dx != 0)
				dy = dx;
			else
				dx = dy;
		}
		// For example, a 300-wide box with dx 10 becomes 320 wide.
		bounds.inset(-dx, -dy);
		// Shrinking below 25 pixels is undone equally on both sides, so the centre stays put.
		if (bounds.width() < 25)
			bounds.inset(-(25 - bounds.width()) / 2f, 0);
		if (bounds.height() < 25)
			bounds.inset(0, -(25 - bounds.height()) / 2f);
	}

	/**
	 * The photo as shown, in a new view-sized bitmap (the callers recycle it); transparent in the
	 * letterbox gaps.
	 */
	public Bitmap getViewSizeImage() {
		Bitmap imgData = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(imgData);
		if (mbitmap != null) {
			fitImage();
			c.drawBitmap(mbitmap, null, dest, null);
		}
		return imgData;
	}

	/**
	 * The photo as shown, clipped to the closed cut outline, in a new view-sized bitmap: transparent
	 * everywhere outside the cut.
	 */
	public Bitmap getViewSizeCroppedImage() {
		Bitmap imgData = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(imgData);
		fitImage();
		drawShapes();
		// clipPath uses the path's filled area: open contours are closed implicitly and the stroke
		// width is ignored.
		c.clipPath(mPath);
		c.drawBitmap(mbitmap, null, dest, null);
		return imgData;
	}
}
