package com.km.cutpaste.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.collagepro.cutpaste.photoeditor.R;
import com.km.cutpaste.flip.AppUtils_Flip;

/**
 * The advanced-edit canvas: shows a cut fitted in the view, erases it along the finger, paints the
 * original photo back in adder mode, pans and pinch-zooms in zoom mode, and keeps undo/redo states
 * through BitmapUndoRedoManager.
 */
public class EraseView extends View {

	private static final int MAGNIFY_GLASS_BG_COLOR = Color.parseColor("#37343b");
	private Context mContext;
	private OnViewLoadListener mLoadListener;
	private boolean isLoaded;
	// the bitmap being edited, and the photo the adder paints back from (may be null)
	private Bitmap mBitmap, mOriginalBmp;
	private Canvas mCanvas;
	// bitmap to view: fit-centre at first, then changed by zoom and pan
	private Matrix mMatrix = new Matrix();
	private Paint mErasePaint, mAdderPaint, mBitmapPaint;
	// the stroke in progress, in bitmap coordinates
	private float mX, mY, mTouchX, mTouchY, mLastDist;
	/**
	 * Brush width in screen pixels, converted to bitmap pixels on each press.
	 */
	private int mStrokeWidth = 50;
	private boolean isZoom, isEffectMode, isAdder, isMagnifying, isEffectApplied;
	private BitmapUndoRedoManager mUndoRedoManager;
	private Bitmap mBitmapMagnify;

	public EraseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// CLEAR needs a software layer to leave holes instead of black
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		mErasePaint = strokePaint();
		mErasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		mAdderPaint = strokePaint();
		// SRC puts back exactly the original's pixels, however often a spot is painted
		mAdderPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		mBitmapMagnify = BitmapFactory.decodeResource(getResources(), R.drawable.glass);
		mUndoRedoManager = new BitmapUndoRedoManager(context);
	}

	private static Paint strokePaint() {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		return paint;
	}

	public void setLoadListener(OnViewLoadListener listener) {
		mLoadListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitBitmap();
		// the bitmaps can only be placed once the view has a size
		if (!isLoaded && w > 0 && h > 0 && mLoadListener != null) {
			isLoaded = true;
			mLoadListener.onViewInflated();
		}
	}

	/**
	 * @param bitmap the cut to edit
	 * @param original the photo it was cut from, the same size with the cut centred in it, or null
	 */
	public void setPickedBitmap(Bitmap bitmap, Bitmap original) {
		// Edits go to a mutable copy; the bitmap passed in is kept as ORIGINAL_BITMAP.
		mBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		mCanvas = new Canvas(mBitmap);
		setOriginalBmp(original);
		// a new image: effects start from it, and nothing of an earlier one is kept
		Constants.ORIGINAL_BITMAP = bitmap;
		Constants.TEMP_BITMAP = null;
		AppUtils_Flip.mBmpImage = null;
		isEffectApplied = false;
		// The starting state is saved before any stroke.
		mUndoRedoManager.saveState(mBitmap);
		fitBitmap();
	}

	private void fitBitmap() {
		if (mBitmap != null && getWidth() > 0) {
			// Replaces any zoom and pan. For example, a 500x1000 bitmap in a 1080x1920 view scales
			// by 1.92 to 960x1920, with 60 pixels at each side.
			mMatrix.setRectToRect(new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		}
		invalidate();
	}

	public void setOriginalBmp(Bitmap original) {
		// The previous original is recycled unless the same one is passed again. Don't use it
		// after replacing it.
		if (mOriginalBmp != null && mOriginalBmp != original) {
			mOriginalBmp.recycle();
		}
		mOriginalBmp = original;
		if (original == null) {
			mAdderPaint.setShader(null);
			isAdder = false;
			return;
		}
		BitmapShader shader = new BitmapShader(original, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix matrix = new Matrix();
		// mBitmap must already be set. This centres the original under the cut; for example, 500
		// against 600 wide shifts it by -50.
		matrix.setTranslate((mBitmap.getWidth() - original.getWidth()) / 2f,
				(mBitmap.getHeight() - original.getHeight()) / 2f);
		shader.setLocalMatrix(matrix);
		mAdderPaint.setShader(shader);
	}

	public void resetAdderPath() {
		isAdder = false;
	}

	public void updateStrokeWidth(int width) {
		mStrokeWidth = width;
	}

	public void setZoom(boolean zoom) {
		isZoom = zoom;
	}

	public void setEffectMode(boolean effectMode) {
		isEffectMode = effectMode;
		// until an effect is applied, the effects start from the cut as erased so far
		if (effectMode && !isEffectApplied && mBitmap != null) {
			// A fresh immutable snapshot is taken each time effect mode is entered, until an
			// effect is applied.
			Constants.ORIGINAL_BITMAP = mBitmap.copy(Bitmap.Config.ARGB_8888, false);
		}
	}

	public void changeDrawingMode(boolean adder) {
		// Adder mode only when there is an original to paint from.
		isAdder = adder && mOriginalBmp != null;
	}

	public void setEffectBitmap(Bitmap bitmap) {
		isEffectApplied = true;
		// An effect result replaces the edited bitmap and becomes a new undo state.
		mBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		mCanvas = new Canvas(mBitmap);
		mUndoRedoManager.saveState(mBitmap);
		fitBitmap();
	}

	public Bitmap getErasedBitmap() {
		return mBitmap;
	}

	public void onClickUndo() {
		if (mBitmap != null && mUndoRedoManager.isUndo()) {
			setState(mUndoRedoManager.getUndo());
		}
	}

	public void onClickRedo() {
		if (mBitmap != null && mUndoRedoManager.isRedo()) {
			setState(mUndoRedoManager.getRedo());
		}
	}

	private void setState(Bitmap bitmap) {
		if (bitmap != null) {
			// The undo or redo bitmap is used directly and drawn on from then on.
			mBitmap = bitmap;
			mCanvas = new Canvas(mBitmap);
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are consumed without a bitmap or while effect mode is on.
		if (mBitmap == null || isEffectMode) {
			return true;
		}
		if (isZoom) {
			zoom(event);
			return true;
		}
		mTouchX = event.getX();
		mTouchY = event.getY();
		// Touch points are mapped through the inverse view matrix, so strokes land on bitmap
		// pixels whatever the zoom.
		float[] point = { mTouchX, mTouchY };
		Matrix inverse = new Matrix();
		mMatrix.invert(inverse);
		inverse.mapPoints(point);
		Paint paint = isAdder ? mAdderPaint : mErasePaint;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// the brush keeps its size on screen whatever the zoom
			paint.setStrokeWidth(mStrokeWidth / mMatrix.mapRadius(1f));
			mX = point[0];
			mY = point[1];
			isMagnifying = PreferenceUtil.isMagnifyEnableOnAdvanceEdit(mContext);
			// A tap without a move still marks a round dot.
			mCanvas.drawPoint(mX, mY, paint);
			break;
		case MotionEvent.ACTION_MOVE:
			mCanvas.drawLine(mX, mY, point[0], point[1], paint);
			mX = point[0];
			mY = point[1];
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isMagnifying = false;
			// One undo state per stroke, saved when it ends or is cancelled.
			mUndoRedoManager.saveState(mBitmap);
			break;
		}
		invalidate();
		return true;
	}

	// one finger pans, two fingers pinch-zoom about their middle
	private void zoom(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mX = event.getX();
			mY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mLastDist = spacing(event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// When one of two fingers lifts, panning continues from the other, so the image
			// doesn't jump.
			int index = event.getActionIndex() == 0 ? 1 : 0;
			mX = event.getX(index);
			mY = event.getY(index);
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() > 1) {
				float dist = spacing(event);
				// No scaling while the fingers were within 10 pixels, where small moves would give
				// huge ratios.
				if (mLastDist > 10f) {
					float scale = dist / mLastDist;
					mMatrix.postScale(scale, scale, (event.getX(0) + event.getX(1)) / 2,
							(event.getY(0) + event.getY(1)) / 2);
				}
				mLastDist = dist;
			} else {
				mMatrix.postTranslate(event.getX() - mX, event.getY() - mY);
				mX = event.getX();
				mY = event.getY();
			}
			invalidate();
			break;
		}
	}

	private static float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBitmap == null || mBitmap.isRecycled()) {
			return;
		}
		canvas.drawBitmap(mBitmap, mMatrix, mBitmapPaint);
		if (isMagnifying) {
			drawMagnifier(canvas);
		}
	}

	// a round close-up of the part under the finger, in the top corner away from it
	private void drawMagnifier(Canvas canvas) {
		int size = Math.min(getWidth(), getHeight()) / 3;
		// The glass goes to the side away from the finger: to the right while the touch is in the
		// left half.
		int left = mTouchX < getWidth() / 2 ? getWidth() - size - 20 : 20;
		Rect dest = new Rect(left, 20, left + size, 20 + size);
		// twice the on-screen size, centred on the touch point
		float radius = size / 4f / mMatrix.mapRadius(1f);
		RectF src = new RectF(mX - radius, mY - radius, mX + radius, mY + radius);
		Matrix matrix = new Matrix();
		matrix.setRectToRect(src, new RectF(dest), Matrix.ScaleToFit.FILL);
		Path circle = new Path();
		circle.addCircle(dest.centerX(), dest.centerY(), size / 2f, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(circle);
		canvas.drawColor(MAGNIFY_GLASS_BG_COLOR);
		canvas.drawBitmap(mBitmap, matrix, mBitmapPaint);
		canvas.restore();
		canvas.drawBitmap(mBitmapMagnify, null, dest, null);
	}

	public void destroyAllocations() {
		// Undo files are removed first; then both bitmaps are recycled and the view draws nothing.
		mUndoRedoManager.destroyTemporaryFolder(mContext);
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
		setOriginalBmp(null);
	}

	public void onDestroy() {
		destroyAllocations();
	}
}
