/*
 * Shows a photo fitted inside the view and replays a scripted free-form cut over it, and also
 * supports shape cuts (heart, star, circle, square), movable overlay objects and a magnifying
 * loupe. Once onDraw has laid out the photo rectangle dest, it starts a Handler task that feeds
 * fixed points through touch_start and touch_move and finally calls onPathDone, which closes mPath
 * and passes its bounds, the path and the raw points to the ActionListener. Overlay entries in
 * mImages are picked, moved and raised through the CustomTouch listener callbacks and drawn over
 * the photo, clipped to dest. Shape modes rebuild mPath from the bounds rectangle on every draw,
 * while getHit, handleMotion, moveBy and growBy edit that rectangle. init must run before drawing
 * or cutting, since it creates the paths, paints, loupe buffers and photo.
 */
package com.km.cutpaste.helpview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.collagepro.cutpaste.photoeditor.R;
import com.km.cutpaste.helpview.HelpCutActivity.CUTMODE;
import com.km.cutpaste.util.Constants;
import com.km.cutpaste.util.freecollage.beans.CustomTouch;
import com.km.cutpaste.util.freecollage.beans.Image;
import com.km.cutpaste.util.freecollage.beans.ImageObject;
import com.km.cutpaste.util.freecollage.beans.TextObject;
import com.km.cutpaste.util.textart.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the CustomTouch listener callbacks (getDraggableObjectAtPoint, getPositionAndScale,
 * setPositionAndScale, selectObject, onDoubleTap) through which entries of mImages are found,
 * read, repositioned and brought to the top.
 */
public class HelpCutView extends View implements CustomTouch.CommonListener {
	/**
	 * Offscreen buffer the size of rectDest in which customMagnifyView composes the round loupe
	 * before copying it onto the view.
	 */
	private Bitmap bitmapMagnifier;
	/**
	 * Glass frame image drawn over the loupe contents.
	 */
	private Bitmap mBitmapMagnify;

	/**
	 * The traced line in loupe scale: each customMagnifyView call appends the current point
	 * multiplied by the source-to-loupe ratio, and touch_start and onPathDone reset it.
	 */
	private Path mPath2Magnifier;
	/**
	 * Last point accepted into mPath, in view coordinates; touch_move measures TOUCH_TOLERANCE
	 * against it.
	 */
	private float mY;
	private float mX;

	private Drawable mResizeDrawableHeight;

	private Canvas mCanvasClip;
	private Rect mRectDestClip;
	private Paint mPaintClip;
	private Paint mPaintCircle;

	private Drawable mResizeDrawableWidth;

	private float mInitialAspectRatio;
	private Drawable mMoveDrawableCenter;
	/**
	 * Hit flags returned by getHit and read by handleMotion. They are separate bits so edges can
	 * combine; GROW_NONE stays set alongside edge bits, while MOVE replaces the whole value.
	 */
	public static final int GROW_NONE = 1;
	public static final int GROW_LEFT_EDGE = (1 << 1);
	public static final int GROW_RIGHT_EDGE = (1 << 2);
	public static final int GROW_TOP_EDGE = (1 << 3);
	public static final int GROW_BOTTOM_EDGE = (1 << 4);
	public static final int MOVE = (1 << 5);

	/**
	 * Compared against the mode field in onDraw: Grow or Move shows the edge resize handles, and
	 * Move also shows the centre icon.
	 */
	public enum ModifyMode {
		None, Move, Grow
	};

	private Object mode;

	private boolean mMaintainAspectRatio;

	private Bitmap mbitmap;

	/**
	 * Rectangle the photo occupies in view coordinates, recomputed by onDraw and getViewSizeImage.
	 * Cut points are mapped into it and the overlays are clipped to it; it is null until one of
	 * them runs with a photo.
	 */
	public Rect dest;

	private BitmapDrawable drawable;

	private int paddingTop = 0;
	private int paddingBottom = 0;
	private int paddingLeft = 0;
	private int paddingRight = 0;
	/**
	 * Angles in degrees for the star in drawShapes: 18 is half the 36-degree point angle of a
	 * regular five-pointed star, and 72 is its complement.
	 */
	private static final int STAR_ANGLE_HALF = 18;
	private static final int STAR_OPP_ANGLE = 72;

	private boolean isTopCircle = true;

	/**
	 * Last raw touch position from onTouchEvent; customMagnifyView moves the loupe away when this
	 * point falls inside it.
	 */
	private int touchX;
	private int touchY;
	private float ratio;
	private float newX1;
	private float newY1;
	private Bitmap edgeImage;

	/**
	 * Created without a Looper argument, so it posts to the thread that built the view, and
	 * timedTask runs there.
	 */
	private Handler handler = new Handler();

	public HelpCutView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.context = context;
	}

	private Path mPath;

	private Context context;

	/**
	 * Mixed list of Image, ImageObject and TextObject entries. List order is draw order, with
	 * later entries on top, and hit testing walks it from the end.
	 */
	private ArrayList<Object> mImages = new ArrayList<Object>();
	private CustomTouch multiTouchController = new CustomTouch(this);
	private CustomTouch.PointInfo currTouchPoint = new CustomTouch.PointInfo();

	private boolean mShowDebugInfo = true;

	/**
	 * Bit set read by getPositionAndScale: bit 1 allows rotation and bit 2 allows separate x and y
	 * scaling. trackballClicked cycles it through 0, 1 and 2, so both bits are never set together.
	 */
	private int mUIMode = 1;

	private Paint mPaint = new Paint();

	/**
	 * Letterbox margins around the fitted photo. right and bottom hold the same sizes as left and
	 * top; they are margin sizes, not coordinates.
	 */
	public RectF gapRect = new RectF();

	// drawing path
	/**
	 * The Constant TOUCH_TOLERANCE
	 */
	private static final float TOUCH_TOLERANCE = 4;

	/**
	 * Cut line thickness converted from dp to pixels and truncated to whole pixels; init also
	 * copies it into Constants.CUT_LINE_WIDTH.
	 */
	public float mLineWidth = (int) TypedValue.applyDimension(
			TypedValue.COMPLEX_UNIT_DIP, Constants.CUT_LINE_STROKE_WIDTH, getResources().getDisplayMetrics());
	/**
	 * Translucent stroke colours; edgeColor is yellow at about 60% opacity and becomes drawColor
	 * in init.
	 */
	public final int edgeColor = Color.argb(153, 255, 255, 0);
	public final int fgColor = Color.argb(178, 0, 200, 0);
	public final int bgColor = Color.argb(178, 200, 0, 0);
	/**
	 * Colour of the loupe stroke, read on every customMagnifyView call. mDrawPaint copies it only
	 * once in init, so a later setDrawColor changes the loupe line but not the main path.
	 */
	private int drawColor = 0;
	private Rect rectSrc;
	private Rect rectDest;

	/**
	 * Cut points in the unmapped coordinates passed to touch_start and touch_move, whereas mPath
	 * holds view coordinates; onPathDone hands this list to the listener.
	 */
	private List<Point> mPoints = new ArrayList<Point>();

	private Paint mDrawPaint = new Paint();

	/**
	 * The last.
	 */
	PointF last = new PointF();

	/**
	 * The start.
	 */
	PointF start = new PointF();

	/**
	 * The bounds.
	 */
	private RectF bounds = new RectF();

	/**
	 * When true, onDraw rebuilds and strokes the cut path and its handles; setMode changes it.
	 */
	private boolean iscut = true;

	/**
	 * Only FREE_FORM keeps a hand-traced path; every other mode makes drawShapes regenerate mPath
	 * from bounds.
	 */
	private HelpCutActivity.CUTMODE current_cut_mode = CUTMODE.FREE_FORM;

	private boolean isCollageMode;

	private boolean isFirst = true;
	/**
	 * Scale from a 480-unit reference width to the width of dest, applied to every point
	 * touch_start and touch_move receive. It stays 0 until the first onDraw that has a photo
	 * rectangle.
	 */
	private float mScaleFactor = 0;

	private boolean isCutEnable = true;

	/**
	 * When true, onDraw shows only edgeImage. setEdgeImg turns it on, clearEdgeImage turns it off
	 * and setDebugMode toggles it.
	 */
	private boolean mDebugMode = false;

	private Paint mPaintZoom;

	private static final int MAGNIFY_GLASS_BG_COLOR = Color
			.parseColor("#37343b");
	private static final int MAGNIFIER_ZOOM_IN_FACTOR = 2;

	/**
	 * The current_position.
	 */
	private int mPosition = -1;

	public CUTMODE getCutMode() {
		return current_cut_mode;
	}

	/**
	 * onCutActionListener receives the bounds, mPath and mPoints objects this view keeps using,
	 * not copies, so a later clearPath empties what the listener holds.
	 */
	public interface ActionListener {
		void onDoubleTapListener(Object qrObject, CustomTouch.PointInfo pointInfo);

		void onCutActionListener(final RectF rectF, final Path p,
				final List<Point> myTouchEvents);
	}

	/**
	 * Flag values tested against mUIMode.
	 */
	private static final int UI_MODE_ROTATE = 1;
	private static final int UI_MODE_ANISOTROPIC_SCALE = 2;

	private ActionListener mListener;

	/**
	 * Chains to the three-argument constructor; only this form sets a black background.
	 */
	public HelpCutView(Context context) {
		this(context, null);

		setBackgroundColor(Color.BLACK);
		this.context = context;
	}

	public HelpCutView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

		this.context = context;
	}

	public void init() {
		// Runs only while mbitmap is null, so repeated calls keep the loaded photo and buffers.
		// Once onDestroy clears mbitmap, a new call builds everything again.
		if (mbitmap == null) {
			Constants.CUT_LINE_WIDTH = (int) mLineWidth;
			drawColor = edgeColor;
			mScreenWidth = context.getApplicationContext().getResources()
					.getDisplayMetrics().widthPixels;
			mScreenHeight = context.getApplicationContext().getResources()
					.getDisplayMetrics().heightPixels;
			mPaintCircle = new Paint();
			mPaintClip = new Paint();
			mPaintClip.setStyle(Paint.Style.FILL);
			mPaintClip.setColor(Color.BLACK);
			mBitmapMagnify = BitmapFactory.decodeResource(getResources(),
					R.drawable.glass);
			// Loads a sample photo from resources as the image to cut; setBitmap can replace it.
			mbitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.model2);

			// Forces a software layer on API 11 and later, so all drawing in this view, including
			// the loupe's Porter-Duff modes, is rendered in software.
			if (Build.VERSION.SDK_INT >= 11)
				this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

			rectSrc = new Rect();
			// The loupe is a square whose side is two thirds of the screen width, e.g. 480 px on a
			// 720 px screen. mRectDestClip is the same square at the origin, used for drawing into
			// bitmapMagnifier.
			rectDest = new Rect(0, 0, (int) (mScreenWidth / 1.5f),
					(int) (mScreenWidth / 1.5f));
			mRectDestClip = new Rect(0, 0, rectDest.width(), rectDest.height());

			bitmapMagnifier = Bitmap.createBitmap(rectDest.width(),
					rectDest.height(), Config.ARGB_8888);

			mCanvasClip = new Canvas(bitmapMagnifier);
			Resources resources = context.getResources();
			mResizeDrawableWidth = resources
					.getDrawable(R.drawable.camera_crop_width);
			mResizeDrawableHeight = resources
					.getDrawable(R.drawable.camera_crop_height);
			mMoveDrawableCenter = resources.getDrawable(R.drawable.move_icon);
			// Integer division gives 1, so keeping the aspect ratio in growBy means growing
			// equally in both directions.
			mInitialAspectRatio = (1) / (1);
			mMaintainAspectRatio = false;
			current_cut_mode = CUTMODE.FREE_FORM;
			mPath = new Path();
			mPath2Magnifier = new Path();

			mDrawPaint.setStrokeWidth(mLineWidth);

			mDrawPaint.setStyle(Paint.Style.STROKE);
			mDrawPaint.setAntiAlias(true);
			mDrawPaint.setDither(true);
			mDrawPaint.setStrokeJoin(Paint.Join.ROUND);
			mDrawPaint.setStrokeCap(Paint.Cap.ROUND);
			mDrawPaint.setColor(drawColor);

			mPaintZoom = new Paint();
			mPaintZoom.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
			invalidate();
		}
	}

	/**
	 * Appends an object at the top of the draw order; one of the loadImages overloads loads it
	 * afterwards.
	 */
	public void init(Object img) {
		mImages.add(img);
	}

	public void loadImages(Context context, final RectF finalFrameRect) {
		Resources res = context.getResources();
		// Loads only the last entry, so the list must be non-empty or get(n - 1) throws. With no
		// frame only an Image entry is loaded; with a frame, any entry that is not an Image is
		// cast to TextObject.
		int n = mImages.size();

		if (finalFrameRect == null) {
			if (mImages.get(n - 1) instanceof Image)
				((Image) mImages.get(n - 1)).load(res);
		} else {

			if (mImages.get(n - 1) instanceof Image)
				((Image) mImages.get(n - 1)).load(res, finalFrameRect);
			else
				((TextObject) mImages.get(n - 1)).load(res, finalFrameRect);
		}

	}

	public void loadImages(Context context,
			final boolean setOnLastSticker, int[] cornersPoints) {
		Resources res = context.getResources();
		int n = mImages.size();

		// With setOnLastSticker the last entry is loaded if it is an ImageObject. Otherwise the
		// scan stops at the first entry that is a sticker or is the last one, and loads the entry
		// just before it (or itself at index 0) as an ImageObject. E.g. with a non-sticker
		// ImageObject followed by a sticker, the scan stops at index 1 and loads index 0.
		if (setOnLastSticker) {
			if (mImages.get(n - 1) instanceof ImageObject)
				((ImageObject) mImages.get(n - 1)).load(res, cornersPoints);
		} else {
			for (int i = 0; i < mImages.size(); i++) {

					if (mImages.get(i) instanceof ImageObject) {
						if (((ImageObject) mImages.get(i)).isSticker()
								|| mImages.size() == i + 1) {
							((ImageObject) mImages.get(i != 0 ? i - 1 : i))
									.load(res, cornersPoints);

							break;
						}
					} else if (((TextObject) mImages.get(i)).isSticker()
							|| mImages.size() == i + 1) {
							((ImageObject) mImages.get(i != 0 ? i - 1 : i))
									.load(res, cornersPoints);
							break;
						}

			}
		}
	}

	public void setOnActionListener(ActionListener listener) {
		mListener = listener;
	}

	/**
	 * Calls unload on every entry, treating any entry that is not an Image as a TextObject; the
	 * entries stay in the list.
	 */
	public void unloadImages() {
		int n = mImages.size();

		for (int i = 0; i < n; i++) {
			if (mImages.get(i) instanceof Image)
				((Image) mImages.get(i)).unload();
			else
				((TextObject) mImages.get(i)).unload();
		}
	}

	/**
	 * Removes the newest entry; an empty list is left as is.
	 */
	public void unloadImage() {
		int n = mImages.size();
		if (n > 0) {
			mImages.remove(n - 1);
		}

	}

	public void setBackground() {

	}

	/**
	 * Draws in three layers: the photo or the tiled texture, then the cut path and its handles,
	 * then the overlay objects clipped to the photo. Debug mode replaces all of this with
	 * edgeImage.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (!mDebugMode) {
			// Collage mode tiles the texture over the whole canvas and skips the photo and the cut
			// path, so dest keeps its last value.
			if (isCollageMode) {
				if (drawable != null) {
					drawable.setBounds(new Rect(0, 0, canvas.getWidth(),
							canvas.getHeight()));
					drawable.draw(canvas);
				}

			} else {

				if (mbitmap != null) {
					// Fits the photo to the view width, or to the height when that would be too
					// tall, and centres it. E.g. a 1000x500 photo in a 720x1280 view gives height
					// 360, a top gap of 460 and dest (0, 460, 720, 820); a 500x1000 photo gives
					// height 1440, which is too tall, so width becomes 640, the left gap 40 and
					// dest (40, 0, 680, 1280).
					float r = mbitmap.getWidth() * 1.0f
							/ mbitmap.getHeight() * 1.0f;
					float newHeight = (getWidth() * 1.0f) / r;

					float newWidth = getWidth();
					gapRect.left = 0;
					gapRect.right = 0;
					gapRect.top = (getHeight() - newHeight) / 2.0f;
					gapRect.bottom = (getHeight() - newHeight) / 2.0f;

					if (newHeight > getHeight() * 1.0f) {
						newHeight = getHeight();
						newWidth = (getHeight() * 1.0f) * r;
						gapRect.left = (getWidth() - newWidth) / 2.0f;
						gapRect.right = (getWidth() - newWidth) / 2.0f;
						gapRect.top = 0;
						gapRect.bottom = 0;
						Log.e("View",
								new StringBuilder().append(getHeight())
										.append(" height : newHeight")
										.append(newHeight).toString());
					}
					dest = new Rect((int) (gapRect.left), (int) (gapRect.top),
							(int) (gapRect.left + newWidth),
							(int) (gapRect.top + newHeight));
					canvas.drawBitmap(mbitmap, null, dest, null);
					mPaint.setColor(Color.BLUE);
				}

				// In shape modes drawShapes regenerates mPath from bounds before it is stroked; in
				// free form the traced path is drawn as it is.
				if (isCutMode()) {
					drawShapes();
					canvas.drawPath(mPath, mDrawPaint);

					if (bounds != null && mBmpCutNormal != null)
						if (!bounds.isEmpty()) {
						}
					if (bounds != null && mBmpCloseNormal != null) {
						if (!bounds.isEmpty()) {
						}
					}

					// Handles are centred on the midpoints of the four edges of bounds. The move
					// icon, sized from mResizeDrawableWidth, sits at the centre and appears only
					// in Move mode.
					if (mode == ModifyMode.Grow || mode == ModifyMode.Move) {

						int left = (int) (bounds.left + 1);
						int right = (int) (bounds.right + 1);
						int top = (int) (bounds.top + 4);
						int bottom = (int) (bounds.bottom + 3);

						int widthWidth = mResizeDrawableWidth
								.getIntrinsicWidth() / 2;
						int widthHeight = mResizeDrawableWidth
								.getIntrinsicHeight() / 2;
						int heightHeight = mResizeDrawableHeight
								.getIntrinsicHeight() / 2;
						int heightWidth = mResizeDrawableHeight
								.getIntrinsicWidth() / 2;

						int xMiddle = (int) (bounds.left + (bounds.right - bounds.left) / 2);
						int yMiddle = (int) (bounds.top + (bounds.bottom - bounds.top) / 2);

						if (mode == ModifyMode.Move) {
							mMoveDrawableCenter.setBounds(xMiddle - widthWidth,
									yMiddle - widthHeight, xMiddle + widthWidth,
									yMiddle + widthHeight);
							mMoveDrawableCenter.draw(canvas);
						}

						mResizeDrawableWidth.setBounds(left - widthWidth,
								yMiddle - widthHeight, left + widthWidth,
								yMiddle + widthHeight);
						mResizeDrawableWidth.draw(canvas);

						mResizeDrawableWidth.setBounds(right - widthWidth,
								yMiddle - widthHeight, right + widthWidth,
								yMiddle + widthHeight);
						mResizeDrawableWidth.draw(canvas);

						mResizeDrawableHeight.setBounds(xMiddle - heightWidth,
								top - heightHeight, xMiddle + heightWidth, top
										+ heightHeight);
						mResizeDrawableHeight.draw(canvas);

						mResizeDrawableHeight.setBounds(xMiddle - heightWidth,
								bottom - heightHeight, xMiddle + heightWidth,
								bottom + heightHeight);
						mResizeDrawableHeight.draw(canvas);
					}

				}

			}
			int n = mImages.size();

			// Saved so that the clip to dest affects only the overlays and is gone before the
			// touch debug circles. A dest 10 px wide or less counts as unset, and nothing is
			// clipped.
			canvas.save();

			if (dest != null && dest.width() > 10)
				canvas.clipRect(dest);

			// Plain Image entries are drawn first, each inside its own try so one failure does not
			// stop the rest; the second loop then draws TextObject and ImageObject entries above
			// them.
			for (int i = 0; i < n; i++) {
				try {
					if (mImages.get(i) instanceof Image)
						((Image) mImages.get(i)).draw(canvas);
				} catch (Exception e) {
					Log.v("KM", "Error drawing");
				}

			}

			for (int i = 0; i < n; i++) {
				if (mImages.get(i) instanceof TextObject) {
					((TextObject) mImages.get(i)).draw(canvas);
				} else if (mImages.get(i) instanceof ImageObject) {
					((ImageObject) mImages.get(i)).draw(canvas);
				}
			}

			canvas.restore();

			if (mShowDebugInfo) {
				printOnScreen(canvas);
			}
		} else {
			// Debug mode expects edgeImage to be present; setEdgeImg sets both together.
			canvas.drawBitmap(edgeImage, 0, 0, new Paint());
		}
		// The first draw that has a photo rectangle fixes mScaleFactor and starts the scripted
		// cut, and isFirst keeps it from starting twice. E.g. a dest width of 720 gives a factor
		// of 1.5.
		if (isFirst && dest != null) {
			mScaleFactor = dest.width() / 480f;
			handler.post(timedTask);

			isFirst = false;
		}
	}

	/**
	 * Composes the round loupe: it picks a corner away from the finger, copies a square of the
	 * photo around (newX1, newY1) into a circle in bitmapMagnifier, overlays the traced line and
	 * the glass frame, then draws the result at rectDest.
	 */
	public void customMagnifyView(Canvas canvas) {
		// rectDest starts at the origin, so the first call parks it 20 px from the top-right
		// corner.
		if (rectDest.left == 0)
			rectDest.offsetTo(
					canvas.getWidth() - (rectDest.width() + 20),
					20);

		// Custom Magnify View
		if (getHeight() / 2 < rectDest.bottom)
			isTopCircle = true;
		else if (getHeight() / 2 > rectDest.top)
			isTopCircle = false;

		// isTopCircle is true when the loupe reaches below mid-height, so a finger entering the
		// loupe sends it to the opposite corner: from the top right to the bottom right, or from
		// below back to the top right, each 20 px from the edges.
		if (rectDest.contains(touchX, touchY) && !isTopCircle)
			rectDest.offsetTo(
					canvas.getWidth() - (rectDest.width() + 20),
					canvas.getHeight() - (rectDest.height() + 20));

		if (rectDest.contains(touchX, touchY) && isTopCircle)
			rectDest.offsetTo(
					canvas.getWidth() - (rectDest.width() + 20),
					20);

		// The integer division happens before the ratio is applied. E.g. a 480 px loupe and ratio
		// 1 give a 240 px source square, so ratioBetweenSourceAndDest is 2 and photo pixels appear
		// twice as large.
		int srcRectRadius = (int) (rectDest.width() / 4 * ratio);
		rectSrc = new Rect((int) newX1 - srcRectRadius, (int) newY1
				- srcRectRadius, (int) newX1 + srcRectRadius, (int) newY1
				+ srcRectRadius);
		float ratioBetweenSourceAndDest = rectDest.width()
				/ (float) rectSrc.width();

		Paint paint = new Paint();
		paint.setAntiAlias(true);

		// clear bitmapMagnifier
		mCanvasClip.drawColor(0, PorterDuff.Mode.CLEAR);
		// The opaque circle acts as a mask: drawing the photo with SRC_IN keeps it only where the
		// circle was drawn, which makes the loupe round.
		mCanvasClip.drawCircle(mRectDestClip.centerX(),
				mRectDestClip.centerY(), mRectDestClip.width() / 2, paint);
		paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
		mCanvasClip.drawBitmap(mbitmap, rectSrc, mRectDestClip, paint);

		// Draw path
		Paint paintMagnifierPath = new Paint();
		// The stroke width is scaled by the same factors as the photo. Alpha 127 keeps it half
		// transparent, and SRC_IN keeps it inside the circle.
		paintMagnifierPath.setStrokeWidth((mLineWidth * ratio)
				* ratioBetweenSourceAndDest);
		paintMagnifierPath.setColor(drawColor);
		paintMagnifierPath.setDither(true);
		paintMagnifierPath.setAntiAlias(true);
		paintMagnifierPath.setStyle(Paint.Style.STROKE);
		paintMagnifierPath.setStrokeJoin(Paint.Join.ROUND);
		paintMagnifierPath.setStrokeCap(Paint.Cap.ROUND);
		paintMagnifierPath.setAlpha(127);
		paintMagnifierPath.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));

		// The path is stored in loupe scale. It is shifted so the current point lands at the loupe
		// centre, drawn, then shifted back, because offset changes the path itself; the width
		// serves for both axes since rectDest is square.
		float scaleX = newX1 * ratioBetweenSourceAndDest;
		float scaleY = newY1 * ratioBetweenSourceAndDest;

		if (mPath2Magnifier.isEmpty())
			mPath2Magnifier.moveTo(scaleX, scaleY);
		else {
			mPath2Magnifier.lineTo(scaleX, scaleY);
		}
		mPath2Magnifier.offset(-scaleX, -scaleY);
		mPath2Magnifier.offset(rectDest.width() / 2, rectDest.width() / 2);
		mCanvasClip.drawPath(mPath2Magnifier, paintMagnifierPath);
		mPath2Magnifier.offset(-(rectDest.width() / 2),
				-(rectDest.width() / 2));
		mPath2Magnifier.offset(scaleX, scaleY);

		// Draw glass icon magnifier
		mCanvasClip.drawBitmap(mBitmapMagnify, null, mRectDestClip, null);
		// On the view canvas a dark disc goes behind the loupe and shows through where the buffer
		// is transparent, then the buffer is drawn over it.
		paint.setXfermode(null);
		paint.setColor(MAGNIFY_GLASS_BG_COLOR);
		canvas.drawCircle(rectDest.centerX(), rectDest.centerY(),
				rectDest.width() / 2, paint);

		canvas.drawBitmap(bitmapMagnifier, null, rectDest, null);

	}

	/**
	 * Draw shapes.
	 */
	private void drawShapes() {
		// Shape modes throw away the traced path and rebuild it from bounds on every draw; free
		// form leaves mPath untouched.
		if (current_cut_mode != CUTMODE.FREE_FORM) {
			mPath.reset();
		}

		Rect mDrawRect = new Rect((int) bounds.left, (int) bounds.top,
				(int) bounds.right, (int) bounds.bottom);

		if (current_cut_mode == CUTMODE.HEART) {
			int width = mDrawRect.width();
			int height = mDrawRect.height();

			// The heart outline is defined on a 130 x 120 design grid scaled to the rectangle.
			// E.g. the (100, 300, 400, 600) bounds from setCutMode give wScale 300/130 ≈ 2.31 and
			// hScale 2.5, so the start point (65, 20) maps to about (250, 350).
			float W = 130.0f;
			float H = 120.0f;

			float wScale = width * 1.0f / W * 1.0f;
			float hScale = height * 1.0f / H * 1.0f;

			float x = mDrawRect.left + (65.0f * wScale);
			float y = mDrawRect.top + (20.0f * hScale);

			// Six cubic curves run from the top notch over the left lobe down to the bottom tip at
			// (65, 120), then up over the right lobe and back to the notch.
			mPath.moveTo(x, y);

			float x1 = mDrawRect.left + (65.0f * wScale);
			float y1 = mDrawRect.top + (17.0f * hScale);

			float x2 = mDrawRect.left + (60.0f * wScale);
			float y2 = mDrawRect.top + (5.0f * hScale);

			float x3 = mDrawRect.left + (45.0f * wScale);
			float y3 = mDrawRect.top + (5.0f * hScale);
			mPath.cubicTo(x1, y1, x2, y2, x3, y3);

			x1 = mDrawRect.left + (0.0f * wScale);
			y1 = mDrawRect.top + (5.0f * hScale);

			x2 = mDrawRect.left + (0.0f * wScale);
			y2 = mDrawRect.top + (42.5f * hScale);

			x3 = mDrawRect.left + (0.0f * wScale);
			y3 = mDrawRect.top + (42.5f * hScale);
			mPath.cubicTo(x1, y1, x2, y2, x3, y3);

			x1 = mDrawRect.left + (0.0f * wScale);
			y1 = mDrawRect.top + (80.0f * hScale);

			x2 = mDrawRect.left + (20.0f * wScale);
			y2 = mDrawRect.top + (102.0f * hScale);

			x3 = mDrawRect.left + (65.0f * wScale);
			y3 = mDrawRect.top + (120.0f * hScale);
			mPath.cubicTo(x1, y1, x2, y2, x3, y3);

			x1 = mDrawRect.left + (110.0f * wScale);
			y1 = mDrawRect.top + (102.0f * hScale);

			x2 = mDrawRect.left + (130.0f * wScale);
			y2 = mDrawRect.top + (80.0f * hScale);

			x3 = mDrawRect.left + (130.0f * wScale);
			y3 = mDrawRect.top + (42.5f * hScale);

			mPath.cubicTo(x1, y1, x2, y2, x3, y3);

			x1 = mDrawRect.left + (130.0f * wScale);
			y1 = mDrawRect.top + (42.5f * hScale);

			x2 = mDrawRect.left + (130.0f * wScale);
			y2 = mDrawRect.top + (5.0f * hScale);

			x3 = mDrawRect.left + (90.0f * wScale);
			y3 = mDrawRect.top + (5.0f * hScale);

			mPath.cubicTo(x1, y1, x2, y2, x3, y3);

			x1 = mDrawRect.left + (75.0f * wScale);
			y1 = mDrawRect.top + (5.0f * hScale);

			x2 = mDrawRect.left + (65.0f * wScale);
			y2 = mDrawRect.top + (17.0f * hScale);

			x3 = mDrawRect.left + (65.0f * wScale);
			y3 = mDrawRect.top + (20.0f * hScale);

			mPath.cubicTo(x1, y1, x2, y2, x3, y3);
			mPath.close();
		} else if (current_cut_mode == CUTMODE.STAR) {
			// draw star in width [paddingLeft, width - paddingRight ] and height
			// [(paddingTop, height-paddingBottom]]
			int w = mDrawRect.width();
			int h = mDrawRect.height();
			
			// All padding is 0, so this is the shorter side of the rectangle, which is also the
			// height of the star.
			int startWidth = Math.min(w - paddingLeft - paddingRight, h
					- paddingTop - paddingBottom);
			// a1 is the horizontal reach of the two bottom points, and lxc + lyc is the reach of
			// the arms at depth lyc. E.g. startWidth 300 gives a1 ≈ 97.5, b2 ≈ 120.5, lxc ≈ 37.2
			// and lyc ≈ 114.6.
			double b1 = startWidth / (Math.cos(Math.toRadians(STAR_ANGLE_HALF)));
			double a1 = startWidth * (Math.tan(Math.toRadians(STAR_ANGLE_HALF)));
			double b2 = b1
					/ (2 + Math.cos(Math.toRadians(STAR_OPP_ANGLE))
							+ Math.cos(Math.toRadians(STAR_OPP_ANGLE)));
			double lxc = b2 * Math.cos(Math.toRadians(STAR_OPP_ANGLE));
			double lyc = b2 * Math.sin(Math.toRadians(STAR_OPP_ANGLE));

			int x = mDrawRect.left + w / 2;
			int y = mDrawRect.top;
			mPath.moveTo(x, y);
			// The outline is drawn as one stroke: apex, bottom right, left arm, right arm, bottom
			// left, apex. With bounds (100, 300, 400, 600) the points are (250, 300), (347, 600),
			// (98, 414), (401, 414) and (152, 600).
			mPath.lineTo((int) (x + a1), (int) (y + startWidth));
			mPath.lineTo((int) (x - lxc - lyc), (int) (y + lyc));
			mPath.lineTo((int) (x + lxc + lyc), (int) (y + lyc));
			mPath.lineTo((int) (x - a1), (int) (y + startWidth));
			mPath.lineTo(x, y);
			mPath.close();

		} else if (current_cut_mode == CUTMODE.CIRCLE) {
			// draw circle centered in the rect, radius = half its width
			float w = mDrawRect.width();
			float h = mDrawRect.height();
			// The radius is half the width whatever the height; the 300 x 300 bounds from
			// setCutMode and the kept aspect ratio in growBy keep the two equal.
			mPath.addCircle(mDrawRect.left + w / 2f, mDrawRect.top + h / 2f, w
					/ 2f, Direction.CW);
		} else if (current_cut_mode == CUTMODE.SQUARE) {
			// SQUARE uses bounds as it is, and growBy lets its two sides change independently.
			mPath.addRect(new RectF(mDrawRect), Direction.CW);

		} else if (current_cut_mode == CUTMODE.FREE_FORM) {

		}
	}

	public void trackballClicked() {
		// Cycles 1, 2, 0: rotation only, then separate x and y scaling only, then neither.
		mUIMode = (mUIMode + 1) % 3;
		invalidate();
	}

	/**
	 * Shows up to two touch points as circles of radius pressure × 40, joined by a line when two
	 * are down.
	 */
	private void printOnScreen(Canvas canvas) {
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
				canvas.drawCircle(xs[i], ys[i], pressures[i] * 20.0f * 2.0f,
						mPaint);
			}
			if (numPoints == 2) {
				mPaint.setStrokeWidth(2.0f);
				canvas.drawLine(xs[0], ys[0], xs[1], ys[1], mPaint);
			}
		}
	}

	/**
	 * Clear path.
	 */
	public void clearPath() {
		// Empties bounds, the path and the points in place, so objects already handed to the
		// listener are emptied as well.
		bounds.setEmpty();
		mPath.reset();
		mPoints.clear();
		invalidate();
	}

	/**
	 * Sets the cut enable.
	 * 
	 * @param value
	 *            the new cut enable
	 */
	public void setCutEnable(boolean value) {
		// When false, onPathDone still closes the path and computes bounds, but it neither
		// notifies the listener nor shows a message.
		this.isCutEnable = value;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only records the position for the loupe. Returning false declines the gesture, so the
		// view receives no further events of it after the down event.
		touchX = (int) event.getX();
		touchY = (int) event.getY();
		return false;
	}

	/**
	 * On path done.
	 */
	public void onPathDone() {
		// Closes the trace back to start and measures it. A cut needs bounds over 10 px in both
		// directions; otherwise the user sees the select-some-area message, as for an empty path.
		// mListener must be set before this runs with cutting enabled.
		if (mPath != null && !mPath.isEmpty()) {
			{
				mPath.lineTo(start.x, start.y);
				mPath.close();
			}
			/**
			 * Computes the bounds for path.
			 */
			mPath.computeBounds(bounds, false);
			// Reset so that the next trace begins a new loupe line.
			mPath2Magnifier.reset();

			if (isCutEnable) {
				if (bounds.width() > 10 && bounds.height() > 10)
					mListener.onCutActionListener(bounds, mPath, mPoints);
				else
					Toast.makeText(
							getContext(),
							getContext().getString(R.string.msg_select_some_Area),
							Toast.LENGTH_SHORT).show();
			}

		} else {
			Toast.makeText(
					getContext(),
					getContext().getString(R.string.msg_select_some_Area),
					Toast.LENGTH_SHORT).show();
		}
	}

	private Bitmap mBmpCloseNormal;
	private Bitmap mBmpCloseSelected;
	private Bitmap mBmpCutSelected;
	private Bitmap mBmpCutNormal;

	private int mScreenWidth;
	private int mScreenHeight;

	/**
	 * Touch_start.
	 * 
	 * @param x
	 *            the x
	 * @param y
	 *            the y
	 */
	private void touch_start(float x, float y) {
		// A call while a path already exists continues that path instead of starting over;
		// clearPath is what allows a fresh start. dest must be set, because points are mapped as
		// mScaleFactor * value + dest.left or dest.top.
		PreferenceUtil.isMagnifyEnableOnCut(getContext());

		if (!mPath.isEmpty()) {
			touch_move(x, y);
		} else {

			mPoints.clear();
			mPoints.add(new Point((int) x, (int) y));

			mPath.reset();
			mPath.moveTo(mScaleFactor * x + dest.left, mScaleFactor * y
					+ dest.top);

			mX = mScaleFactor * x + dest.left;
			mY = mScaleFactor * y + dest.top;
			// start keeps the first mapped point; onPathDone draws back to it to close the
			// outline.
			start.x = mX;
			start.y = mY;
			this.mPath2Magnifier.reset();

		}

	}

	public void setDrawColor(int color) {
		drawColor = color;
	}

	public int getDrawColor() {
		return drawColor;
	}

	/**
	 * Touch_move.
	 * 
	 * @param x
	 *            the x
	 * @param y
	 *            the y
	 */
	private void touch_move(float x, float y) {
		// mX and mY hold view-space values, so x and y are mapped the same way before the
		// tolerance check.
		float dx = Math.abs(mScaleFactor * x + dest.left - mX);
		float dy = Math.abs(mScaleFactor * y + dest.top - mY);

		// Points closer than 4 px to the last accepted one on both axes are dropped from both
		// mPath and mPoints. E.g. steps 5 and 6 of the script pass the same point, so step 6 adds
		// nothing.
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			mPath.lineTo(mScaleFactor * x + dest.left, mScaleFactor * y
					+ dest.top);

			mX = mScaleFactor * x + dest.left;
			mY = mScaleFactor * y + dest.top;
			mPoints.add(new Point((int) x, (int) y));
		}
	}

	@Override
	public Object getDraggableObjectAtPoint(CustomTouch.PointInfo pt) {
		float x = pt.getX(), y = pt.getY();
		int n = mImages.size();
		// Topmost first: TextObject and ImageObject entries are tested from the end of the list
		// before any plain Image, matching onDraw, which draws them above Images. Returns null
		// when no entry contains the point.
		for (int i = n - 1; i >= 0; i--) {
			Object im = mImages.get(i);
			if (im instanceof TextObject) {
				if (((TextObject) im).containsPoint(x, y)) {
					return im;
				}
			} else if (im instanceof ImageObject) {
				if (((ImageObject) im).containsPoint(x, y)) {
					return im;
				}
			}
		}
		for (int i = n - 1; i >= 0; i--) {
			Object im = mImages.get(i);
			if (im instanceof Image) {
				if (((Image) im).containsPoint(x, y)) {
					return im;
				}
			}
		}
		return null;
	}

	/**
	 * Moving the entry to the end puts it on top for drawing and first for hit testing; a null img
	 * only records the touch point.
	 */
	public void selectObject(Image img, CustomTouch.PointInfo touchPoint) {
		currTouchPoint.set(touchPoint);
		if (img != null) {
			mImages.remove(img);
			mImages.add(img);
		}
		invalidate();
	}

	public void getPositionAndScale(Image img,
			Image.PositionAndScale objPosAndScaleOut) {
		// Packs the centre, a uniform-scale flag with the mean of the x and y scales, an
		// anisotropic flag with both scales, and a rotate flag with the angle, the flags coming
		// from mUIMode. With the default mode 1, rotation is on and scaling is uniform.
		objPosAndScaleOut.set(img.getCenterX(), img.getCenterY(),
				(mUIMode & UI_MODE_ANISOTROPIC_SCALE) == 0,
				(img.getScaleX() + img.getScaleY()) / 2,
				(mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0, img.getScaleX(),
				img.getScaleY(), (mUIMode & UI_MODE_ROTATE) != 0,
				img.getAngle());
	}

	@Override
	public boolean setPositionAndScale(Object img,
			Image.PositionAndScale newImgPosAndScale,
			CustomTouch.PointInfo touchPoint) {
		currTouchPoint.set(touchPoint);
		boolean ok;

		// ImageObject is tested before Image, so an object that is both takes the ImageObject
		// path. Anything else is cast to TextObject, and other types throw ClassCastException;
		// only an accepted change triggers a redraw.
		if (img instanceof ImageObject)
			ok = ((ImageObject) img).setPos(newImgPosAndScale);
		else if (img instanceof Image)
			ok = ((Image) img).setPos(newImgPosAndScale);
		else
			ok = ((TextObject) img).setPos(newImgPosAndScale);
		if (ok) {
			invalidate();
		}
		return ok;
	}

	public boolean isStickerAdded() {
		return mImages != null && mImages.size() > 0;
	}

	public Bitmap getBitmap() {
		return (mbitmap);
	}

	/**
	 * Does not recycle the bitmap it replaces; onDestroy recycles whichever photo is set at that
	 * time.
	 */
	public int setBitmap(Bitmap bmp) {

		this.mbitmap = bmp;
		invalidate();
		return (1);

	}

	/**
	 * Returns the list itself, not a copy.
	 */
	public ArrayList<Object> getImages() {
		return mImages;
	}

	@Override
	public void onDoubleTap(Object img, CustomTouch.PointInfo touchPoint) {
		// mListener must already be set.
		mListener.onDoubleTapListener(img, touchPoint);
	}

	public void delete(Object currentObject) {
		mImages.remove(currentObject);
		invalidate();
	}

	public void setMode(boolean iscut) {
		this.iscut = iscut;
	}

	public boolean isCutMode() {
		return iscut;

	}

	public void setCutMode(HelpCutActivity.CUTMODE current_cut_mode) {
		this.current_cut_mode = current_cut_mode;
		// Switching modes discards any traced path. Circle, heart and star keep their aspect ratio
		// while resizing, and every mode except free form starts from the fixed rectangle (100,
		// 300, 400, 600).
		mPath.reset();
		if (current_cut_mode == CUTMODE.FREE_FORM) {
			bounds.setEmpty();
		}

		if (current_cut_mode == CUTMODE.CIRCLE
				|| current_cut_mode == CUTMODE.HEART
				|| current_cut_mode == CUTMODE.STAR)
			mMaintainAspectRatio = true;
		else
			mMaintainAspectRatio = false;

		if (current_cut_mode != CUTMODE.FREE_FORM) {
			bounds = new RectF(100, 300, 400, 600);
		}

		invalidate();

	}

	/**
	 * An edge counts as hit within 20 px, and only when the touch is also within 20 px of the
	 * rectangle's span on the other axis. E.g. with bounds (100, 300, 400, 600), (110, 450) gives
	 * GROW_NONE | GROW_LEFT_EDGE = 3, (105, 305) adds GROW_TOP_EDGE for 11, (250, 450) gives MOVE
	 * and (50, 50) stays GROW_NONE.
	 */
	public int getHit(float x, float y) {
		RectF r = bounds;
		int buff = 20;

		boolean yCheck = (y < r.top - buff) ? false
				: (y < r.bottom + buff) ? true : false;
		boolean xCheck = (x < r.left - buff) ? false
				: (x < r.right + buff) ? true : false;

		int retval = GROW_NONE;
		if (Math.abs(r.left - x) < buff && yCheck)
			retval |= GROW_LEFT_EDGE;
		if (Math.abs(r.right - x) < buff && yCheck)
			retval |= GROW_RIGHT_EDGE;
		if (Math.abs(r.top - y) < buff && xCheck)
			retval |= GROW_TOP_EDGE;
		if (Math.abs(r.bottom - y) < buff && xCheck)
			retval |= GROW_BOTTOM_EDGE;
		if (retval == GROW_NONE && r.contains((int) x, (int) y))
			retval = MOVE;
		return retval;
	}

	/**
	 * Handle motion.
	 * 
	 * @param edge
	 *            the edge
	 * @param dx
	 *            the dx
	 * @param dy
	 *            the dy
	 */
	public void handleMotion(int edge, float dx, float dy) {

		// Only a bare GROW_NONE returns here; a value such as 3 still carries edge bits and goes
		// on to growBy.
		if (edge == GROW_NONE) {
			return;
		} else if (edge == MOVE) {
			moveBy(dx, dy);
		} else {
			// Motion along an axis with no grabbed edge is ignored, and left or top drags are
			// negated so that pulling an edge outward is always positive. E.g. dragging the left
			// edge by dx = -10 gives xDiff = 10.
			if (((edge & GROW_LEFT_EDGE) | (edge & GROW_RIGHT_EDGE)) == 0) {
				dx = 0;
			}
			if (((edge & GROW_TOP_EDGE) | (edge & GROW_BOTTOM_EDGE)) == 0) {
				dy = 0;
			}

			float xDiff = ((edge & GROW_LEFT_EDGE) != 0) ? -dx : dx;
			float yDiff = ((edge & GROW_TOP_EDGE) != 0) ? -dy : dy;
			growBy(xDiff, yDiff);
		}
	}

	/**
	 * Move by.
	 * 
	 * @param dx
	 *            the dx
	 * @param dy
	 *            the dy
	 */
	void moveBy(float dx, float dy) {

		// Shifts the rectangle; in shape modes drawShapes rebuilds the outline at the new place on
		// the next draw.
		bounds.offset(dx, dy);
		invalidate();

	}

	/**
	 * Grow by.
	 * 
	 * @param dx
	 *            the dx
	 * @param dy
	 *            the dy
	 */
	void growBy(float dx, float dy) {
		// With a kept ratio, the horizontal change drives the vertical one; as the ratio is 1, dy
		// = dx.
		if (mMaintainAspectRatio) {
			if (dx != 0) {
				dy = dx / mInitialAspectRatio;
			} else if (dy != 0) {
				dx = dy * mInitialAspectRatio;
			}
		}

		RectF r = bounds;
		// inset with negative values pushes out both opposite sides, so xDiff = 10 widens bounds
		// by 20 and keeps it centred.
		r.inset(-dx, -dy);

		float widthCap = 25;
		// A rectangle smaller than 25 px along an axis is pushed back out symmetrically to 25.
		// E.g. width 15 gets inset(-5, 0).
		if (r.width() < widthCap) {
			r.inset(-(widthCap - r.width()) / 2, 0);
		}

		float heightCap = mMaintainAspectRatio ? (widthCap / mInitialAspectRatio)
				: widthCap;
		if (r.height() < heightCap) {
			r.inset(0, -(heightCap - r.height()) / 2);
		}
		invalidate();
	}

	/**
	 * Sets the background texture.
	 * 
	 * @param drawableId
	 *            the drawable id
	 */
	public void setBackgroundTexture(int drawableId) {
		// Switches to collage mode, and nothing here switches back: onDraw then shows the tiled
		// texture instead of the photo and the cut path.
		isCollageMode = true;
		drawable = new BitmapDrawable(context.getResources(),
				BitmapFactory.decodeResource(getResources(), drawableId));
		drawable.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
		invalidate();
	}

	public Bitmap getTextureBitmap() {
		// Renders the whole view, background and overlays included, into a new view-sized bitmap
		// that the caller owns.
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(),
				Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		this.draw(c);
		return bitmap;
	}

	@Override
	public void getPositionAndScale(Object img,
			Image.PositionAndScale objPosAndScaleOut) {

		if (img instanceof TextObject) {
			TextObject obj = ((TextObject) img);
			objPosAndScaleOut.set(obj.getCenterX(), obj.getCenterY(),
					(mUIMode & UI_MODE_ANISOTROPIC_SCALE) == 0,
					(obj.getScaleX() + obj.getScaleY()) / 2,
					(mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0,
					obj.getScaleX(), obj.getScaleY(),
					(mUIMode & UI_MODE_ROTATE) != 0, obj.getAngle());
		} else if (img instanceof ImageObject) {
			ImageObject obj = ((ImageObject) img);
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

	public Bitmap getViewSizeImage() {
		// Lays out the photo as onDraw does, updating dest and gapRect as a side effect, and draws
		// only the photo into a view-sized ARGB_4444 bitmap. Without a photo the bitmap stays
		// blank.
		Bitmap imgData = Bitmap.createBitmap(getWidth(), getHeight(),
				Config.ARGB_4444);
		Canvas c = new Canvas(imgData);
		if (mbitmap != null) {
			float r = mbitmap.getWidth() * 1.0f / mbitmap.getHeight() * 1.0f;
			float newHeight = (getWidth() * 1.0f) / r;

			float newWidth = getWidth();
			gapRect.left = 0;
			gapRect.right = 0;
			gapRect.top = (getHeight() - newHeight) / 2.0f;
			gapRect.bottom = (getHeight() - newHeight) / 2.0f;

			if (newHeight > getHeight() * 1.0f) {
				newHeight = getHeight();
				newWidth = (getHeight() * 1.0f) * r;
				gapRect.left = (getWidth() - newWidth) / 2.0f;
				gapRect.right = (getWidth() - newWidth) / 2.0f;
				gapRect.top = 0;
				gapRect.bottom = 0;

			}
			dest = new Rect((int) (gapRect.left), (int) (gapRect.top),
					(int) (gapRect.left + newWidth),
					(int) (gapRect.top + newHeight));
			c.clipRect(dest);
			c.drawBitmap(mbitmap, null, dest, null);

		}

		return imgData;

	}

	public Rect getClippingRect() {
		return this.dest;
	}

	public void setEdgeImg(Bitmap bmp) {
		this.edgeImage = bmp;
		mDebugMode = true;
		invalidate();
	}

	public void clearEdgeImage() {

		// When no live edge image is held, nothing changes, including the debug mode.
		if (edgeImage != null && !edgeImage.isRecycled()) {
			edgeImage.recycle();
			edgeImage = null;
			// With the edge image gone, onDraw goes back to the photo and the cut.
			mDebugMode = false;
			System.gc();
		}
	}

	public Path getEdgePath() {
		// Returns the path this view keeps drawing into, in view coordinates.
		return this.mPath;
	}

	public void setDebugMode() {
		mDebugMode = !mDebugMode;
		invalidate();
	}

	// advances the demo cut one step every 100 ms
	private Runnable timedTask = new Runnable() {
		@Override
		public void run() {

			// mPosition starts at -1, so the first run is step 0. The task keeps reposting itself
			// until stopAnimation removes it, and after step 52 each run only redraws.
			mPosition = mPosition + 1;

			getPreviewCanvasBitmap();

			handler.postDelayed(timedTask, 100);

		}

	};

	public void getPreviewCanvasBitmap() {

		// Step 0 starts the trace, steps 1 to 51 extend it and step 52 closes it through
		// onPathDone; later positions match no case. touch_start and touch_move map every step's
		// point into dest.
		switch (mPosition) {

		case 0: {
			Coordinates point = new Coordinates(211, 56, 12, 8);
			touch_start(point.getMx(), point.getMy());
		}
			break;

		case 1: {
			Coordinates point = new Coordinates(198, 83, 12, 8);
			touch_move(point.getMx(), point.getMy());
		}
			break;

		case 2: {
			Coordinates point = new Coordinates(200, 102, 12, 8);
			touch_move(point.getMx(), point.getMy());
		}
			break;

		case 3: {
			Coordinates point = new Coordinates(204, 126, 12, 8);
			touch_move(point.getMx(), point.getMy());
		}
			break;

		case 4: {
			Coordinates point = new Coordinates(198, 141, 12, 8);
			touch_move(point.getMx(), point.getMy());
		}
			break;

		case 5: {
			Coordinates point = new Coordinates(180, 138, 12, 8);
			touch_move(point.getMx(), point.getMy());
		}
			break;

		case 6: {
			Coordinates point = new Coordinates(180, 138, 12, 8);
			touch_move(point.getMx(), point.getMy());
		}
			break;

		case 7: {
			Coordinates point = new Coordinates(162, 142, 12, 8);
			touch_move(point.getMx(), point.getMy());
		}
			break;

		case 8: {
			Coordinates point = new Coordinates(145, 171, 12, 8);
			touch_move(point.getMx(), point.getMy());
		}

			break;

		case 9: {
			Coordinates point = new Coordinates(138, 208, 12, 8);
			touch_move(point.getMx(), point.getMy());
			break;
		}

		case 10: {
			Coordinates point = new Coordinates(132, 271, 12, 8);
			touch_move(point.getMx(), point.getMy());
		}

			break;

		case 11: {
			Coordinates point = new Coordinates(132, 288, 12, 8);
			touch_move(point.getMx(), point.getMy());
		}

			break;

		case 12: {
			Coordinates point = new Coordinates(157, 338, 12, 8);
			touch_move(point.getMx(), point.getMy());
		}

			break;

		case 13: {
			Coordinates point = new Coordinates(142, 371, 12, 8);
			touch_move(point.getMx(), point.getMy());
		}

			break;

		case 14: {
			Coordinates point = new Coordinates(144, 402, 12, 8);
			touch_move(point.getMx(), point.getMy());
		}

			break;

		case 15: {
			Coordinates point = new Coordinates(152, 438, 12, 8);
			touch_move(point.getMx(), point.getMy());
		}

			break;

		case 16: {
			Coordinates point = new Coordinates(168, 475, 12, 8);
			touch_move(point.getMx(), point.getMy());
		}

			break;

		case 17: {
			Coordinates point = new Coordinates(190, 506, 12, 8);
			touch_move(point.getMx(), point.getMy());
		}
			break;

		case 18: {
			Coordinates point = new Coordinates(205, 543, 12, 8);
			touch_move(point.getMx(), point.getMy());
		}
			break;

		case 19: {
			Coordinates point = new Coordinates(201, 566, 12, 8);
			touch_move(point.getMx(), point.getMy());
		}
			break;

		case 20: {
			Coordinates point = new Coordinates(200, 608, 12, 8);
			touch_move(point.getMx(), point.getMy());
		}
			break;

		case 21: {
			Coordinates point = new Coordinates(205, 658, 12, 8);
			touch_move(point.getMx(), point.getMy());
		}
			break;

		case 22: {
			Coordinates point = new Coordinates(211, 709, 12, 8);
			touch_move(point.getMx(), point.getMy());
		}
			break;

		case 23: {
			Coordinates point = new Coordinates(195, 745, 12, 8);
			touch_move(point.getMx(), point.getMy());
		}

			break;

		case 24: {
			Coordinates point = new Coordinates(190, 766, 12, 8);
			touch_move(point.getMx(), point.getMy());
		}
			break;

		case 25: {
			Coordinates point = new Coordinates(187, 775, 12, 8);
			touch_move(point.getMx(), point.getMy());
		}
			break;

		case 26: {
			Coordinates point = new Coordinates(202, 811, 12, 8);
			touch_move(point.getMx(), point.getMy());
		}
			break;

		case 27: {
			Coordinates point = new Coordinates(207, 819, 12, 8);
			touch_move(point.getMx(), point.getMy());
		}

			break;

		case 28: {
			Coordinates point = new Coordinates(204, 843, 12, 8);
			touch_move(point.getMx(), point.getMy());
		}
			break;

		case 29: {
			Coordinates point = new Coordinates(251, 839, 12, 8);
			touch_move(point.getMx(), point.getMy());
		}
			break;

		case 30: {
			Coordinates point = new Coordinates(260, 775, 12, 8);
			touch_move(point.getMx(), point.getMy());
		}
			break;

		case 31: {
			Coordinates point = new Coordinates(272, 711, 12, 8);
			touch_move(point.getMx(), point.getMy());
		}
			break;

		case 32: {
			Coordinates point = new Coordinates(291, 645, 12, 8);
			touch_move(point.getMx(), point.getMy());
		}
			break;

		case 33: {
			Coordinates point = new Coordinates(291, 588, 12, 8);
			touch_move(point.getMx(), point.getMy());
		}
			break;

		case 34: {
			Coordinates point = new Coordinates(291, 536, 12, 8);
			touch_move(point.getMx(), point.getMy());
		}
			break;

		case 35: {
			Coordinates point = new Coordinates(307, 482, 12, 8);
			touch_move(point.getMx(), point.getMy());
		}

			break;

		case 36: {
			Coordinates point = new Coordinates(320, 422, 12, 8);
			touch_move(point.getMx(), point.getMy());
		}
			break;

		case 37: {
			Coordinates point = new Coordinates(311, 382, 12, 8);
			touch_move(point.getMx(), point.getMy());
		}
			break;

		case 38: {
			Coordinates point = new Coordinates(317, 323, 12, 8);
			touch_move(point.getMx(), point.getMy());
		}
			break;

		case 39: {
			Coordinates point = new Coordinates(322, 242, 12, 8);
			touch_move(point.getMx(), point.getMy());
		}
			break;

		case 40: {
			Coordinates point = new Coordinates(330, 208, 12, 8);
			touch_move(point.getMx(), point.getMy());
		}
			break;

		case 41: {
			Coordinates point = new Coordinates(322, 192, 12, 8);
			touch_move(point.getMx(), point.getMy());
		}
			break;

		case 42: {
			Coordinates point = new Coordinates(312, 172, 12, 8);
			touch_move(point.getMx(), point.getMy());
		}
			break;

		case 43: {
			Coordinates point = new Coordinates(304, 156, 12, 8);
			touch_move(point.getMx(), point.getMy());
		}
			break;

		case 44: {
			Coordinates point = new Coordinates(300, 132, 12, 8);
			touch_move(point.getMx(), point.getMy());
		}
			break;

		case 45: {
			Coordinates point = new Coordinates(307, 103, 12, 8);
			touch_move(point.getMx(), point.getMy());
		}

			break;

		case 46: {
			Coordinates point = new Coordinates(305, 89, 12, 8);
			touch_move(point.getMx(), point.getMy());
		}
			break;

		case 47: {
			Coordinates point = new Coordinates(292, 56, 12, 8);
			touch_move(point.getMx(), point.getMy());
		}
			break;

		case 48: {
			Coordinates point = new Coordinates(272, 32, 12, 8);
			touch_move(point.getMx(), point.getMy());
		}

			break;

		case 49: {
			Coordinates point = new Coordinates(242, 25, 12, 8);
			touch_move(point.getMx(), point.getMy());
		}
			break;

		case 50: {
			Coordinates point = new Coordinates(227, 33, 12, 8);
			touch_move(point.getMx(), point.getMy());
		}

			break;

		case 51: {
			Coordinates point = new Coordinates(210, 63, 12, 8);
			touch_move(point.getMx(), point.getMy());
		}
			break;

		case 52: {
			// The script ends near its first point, and onPathDone draws the last segment back to
			// it.
			onPathDone();
		}
			break;

		}
		// Redraws after every step, including positions past the end of the script.
		invalidate();

	}

	public void onDestroy() {

		// Recycles the photo, the icon bitmaps and the loupe buffer and clears their fields; the
		// timed task is stopped separately through stopAnimation.
		if (mbitmap != null && !mbitmap.isRecycled()) {
			mbitmap.recycle();
			mbitmap = null;
		}
		if (mBmpCloseNormal != null && !mBmpCloseNormal.isRecycled()) {
			mBmpCloseNormal.recycle();
			mBmpCloseNormal = null;
		}
		if (mBmpCloseSelected != null && !mBmpCloseSelected.isRecycled()) {
			mBmpCloseSelected.recycle();
			mBmpCloseSelected = null;
		}
		if (mBmpCutNormal != null && !mBmpCutNormal.isRecycled()) {
			mBmpCutNormal.recycle();
			mBmpCutNormal = null;
		}
		if (mBmpCutSelected != null && !mBmpCutSelected.isRecycled()) {
			mBmpCutSelected.recycle();
			mBmpCutSelected = null;
		}
		if (bitmapMagnifier != null && !bitmapMagnifier.isRecycled()) {
			bitmapMagnifier.recycle();
			bitmapMagnifier = null;
		}
	}

	public void stopAnimation() {
		// Removes pending runs of timedTask; mPosition keeps its value.
		handler.removeCallbacks(timedTask);

	}
}
