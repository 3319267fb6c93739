/*
 * Displays a base bitmap fitted inside the view and lets the user outline a cut region over it,
 * either freehand or as a heart, star, circle or square that can be moved and resized. It also
 * draws a list of movable pictures, stickers and text on top. With cut mode on, every touch goes
 * to the cut logic. With it off, touches go to a CustomTouch controller, which calls back through
 * the CommonListener methods here to find, select and reposition entries of mImages. A freehand
 * trace is built by touch_start, touch_move and touch_up, and its bounds, path and points go to
 * the ActionListener when the finger lifts. While tracing, a magnifier shows a zoomed circle of
 * the bitmap around the finger, with the trace drawn in it. Collage mode draws a tiled texture in
 * place of the bitmap.
 */
package com.km.cutpaste.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.collagepro.cutpaste.photoeditor.R;
import com.km.cutpaste.util.freecollage.beans.CustomTouch;
import com.km.cutpaste.util.freecollage.beans.Image;
import com.km.cutpaste.util.freecollage.beans.ImageObject;
import com.km.cutpaste.util.freecollage.beans.TextObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements CustomTouch.CommonListener so that multiTouchController can ask this view which
 * object lies under a touch. It can also read and write that object's position, scale and angle,
 * and report taps.
 */
public class StickerView extends View implements CustomTouch.CommonListener{
    
	 /**
	  * Callbacks to the host: a finished freehand cut with its bounds, path and sampled points,
	  * and a double tap forwarded from the touch controller with the tapped object.
	  */
	 public interface ActionListener {
	        public void onCutActionListener(RectF rect,Path path,List<Point> points);
	        public void onDoubleTapListener(Object obj,CustomTouch.PointInfo touchPoint);
	    };
	    /**
	     * Offscreen bitmap the size of rectDest; mCanvasClip composes the magnifier into it before
	     * it is copied to the screen.
	     */
	    private Bitmap bitmapMagnifier;
		private Paint mPaintCircle;
		private Paint mPaintClip;
		/**
		 * Glass overlay decoded from a resource in init and drawn over the zoomed content.
		 */
		private Bitmap mBitmapMagnify;
		private Bitmap mBmpCutNormal;
		private Bitmap mBmpCloseNormal;
		/**
		 * Last touch position in view pixels, updated on every touch event and read by the
		 * magnifier placement and getExactTouchPoint.
		 */
		private int touchX;
		private int touchY;
		private static final int MAGNIFIER_ZOOM_IN_FACTOR = 4;
		private Paint mPaintZoom;
		/**
		 * Chosen anew in customMagnifyView from where the lens sits; it decides which corner the
		 * lens jumps to when the finger lands on it.
		 */
		private boolean isTopCircle=true;

	    /**
	     * Mixed list of Image, ImageObject and TextObject entries. Order sets both drawing order
	     * within each kind and hit-test priority, and selecting an entry moves it to the end.
	     */
	    private ArrayList<Object>mImages = new ArrayList<Object>();
	    private CustomTouch multiTouchController = new CustomTouch(this);
	    /**
	     * Copy of the latest touch state from the controller, used only by printOnScreen.
	     */
	    private CustomTouch.PointInfo currTouchPoint = new CustomTouch.PointInfo();
	    private boolean mShowDebugInfo = true;

	    /**
	     * Bit flags read by getPositionAndScale: bit 1 allows rotation and bit 2 allows separate x
	     * and y scaling. trackballClicked cycles mUIMode through 2, 0, 1.
	     */
	    private static final int UI_MODE_ROTATE = 1;
	    private static final int UI_MODE_ANISOTROPIC_SCALE = 2;
	    private int mUIMode = UI_MODE_ROTATE;
		private Paint mPaint = new Paint(); 
		/**
		 * Edge flags that getHit ORs together. GROW_NONE is bit 0 and is the starting value, so an
		 * edge hit gives a code such as 1|2 = 3, not a pure edge bit.
		 */
		public static final int GROW_NONE    = 1;
		public static final int GROW_LEFT_EDGE   = (1 << 1);
		public static final int GROW_RIGHT_EDGE   = (1 << 2);
		public static final int GROW_TOP_EDGE   = (1 << 3);
		public static final int GROW_BOTTOM_EDGE   = (1 << 4);
		public static final int MOVE    = (1 << 5);

		public enum ModifyMode {
			None,
			Move,
			Grow
		};
		/**
		 * Current shape drag state as a ModifyMode; it starts as null and is compared by
		 * reference. Handles are drawn only while it is Move or Grow.
		 */
		private Object mode;
	    /**
	     * Hit code from getHit captured on ACTION_DOWN and reused for every ACTION_MOVE of the
	     * same drag.
	     */
	    private int mMotionEdge;
	    private boolean mMaintainAspectRatio;
	    /**
	     * Set to 1 in init, so a locked shape grows by equal amounts in x and y.
	     */
	    private float mInitialAspectRatio;
		private int mScreenHeight;
		private int mScreenWidth;
		/**
		 * Touch position converted to bitmap pixels by getExactTouchPoint; ratio is bitmap pixels
		 * per view pixel across dest.
		 */
		private float bitmapTouchX;
		private float bitmapTouchY;
		private float ratio;
		private Canvas mCanvasClip;
		/**
		 * rectSrc is the bitmap area sampled by the magnifier. rectDest is the lens position on
		 * screen. mRectDestClip is the same size placed at the origin of bitmapMagnifier.
		 */
		private Rect rectSrc;
		private Rect rectDest;
		private Rect mRectDestClip;
		/**
		 * Previous pointer position during a shape drag, so handleMotion receives per-event
		 * deltas.
		 */
		private float mLastX;
		private float mLastY;
		private Drawable mResizeDrawableWidth;
		private Drawable mResizeDrawableHeight;
		private Drawable mMoveDrawableCenter;
		private Bitmap mbitmap;
		/**
		 * Points of the current freehand trace in view pixels, passed to the listener on
		 * ACTION_UP.
		 */
		private List<Point> mPoints = new ArrayList<Point>() ;
		/**
		 * Dashed stroke used to draw mPath on screen; its colour is refreshed from dashLineColor
		 * at each touch_start.
		 */
		private Paint mDrawPaint=new Paint();
	    /**
	     * Where the bitmap was last drawn in view pixels. onDraw recomputes it each frame, clips
	     * objects to it, and getExactTouchPoint maps touches through it.
	     */
	    public Rect dest;
		private ActionListener mListener;
		/**
		 * start is the first point of the trace and closes the loop in touch_up; last keeps the
		 * final sampled point.
		 */
		PointF last=new PointF();
		PointF start=new PointF();
		/**
		 * Stroke width in view pixels; the magnifier multiplies it by its zoom so the line looks
		 * as thick in the lens as on screen.
		 */
		private float mLineWidth=8;
		/**
		 * When false, lifting the finger after a freehand trace does not call the listener.
		 */
		private boolean isCutEnable=true;
		private int dashLineColor=Color.WHITE;
		private static final int MAGNIFY_GLASS_BG_COLOR=Color.parseColor("#37343b");
		/**
		 * Tiled texture that setBackgroundTexture creates; it is drawn instead of the bitmap once
		 * isCollageMode is set.
		 */
		private BitmapDrawable drawable;
		/**
		 * True from ACTION_DOWN to ACTION_UP of a freehand trace, and only when magnification is
		 * enabled in preferences.
		 */
		private boolean isZooming;
		private boolean isCollageMode;
	
	    public StickerView(
		    Context context,
		    AttributeSet attrs,
		    int defStyle) {
		super(context, attrs, defStyle);
		
		 // mContext must be assigned before init, which reads it for the screen size and
		 // resources.
		 mContext=context;
	        init();
	    }

	    public StickerView(Context context) {
	        this(context,  null);
	        // A view built in code gets a black background; inflated views keep whatever their
	        // attributes give.
	        setBackgroundColor(Color.BLACK);
	        mContext=context;
	     
	        init();
	    }

	    public StickerView(Context context, AttributeSet attrs) {
	        this(context, attrs, 0);
	        mContext=context;
	        init();
	    }
	  /**
	   * Reads the screen size and loads the drawables. It prepares the paints and builds the
	   * magnifier's offscreen bitmap and canvas, whose size is fixed from the screen width.
	   */
	  @SuppressLint("NewApi")
	void init(){
	    	mScreenWidth =mContext.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
			mScreenHeight =mContext.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
			mPaintCircle = new Paint();
			
			mPaintClip = new Paint();
			mPaintClip.setStyle(Paint.Style.FILL);
			mPaintClip.setColor(Color.BLACK);
			mBitmapMagnify = BitmapFactory.decodeResource(getResources(), R.drawable.glass);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
			rectSrc = new Rect();
			// The lens is a square of half the screen width; on a 1080 px wide screen it is 540 by
			// 540.
			rectDest = new Rect(0, 0, mScreenWidth / 2, mScreenWidth / 2);
			mRectDestClip = new Rect(0, 0, rectDest.width(), rectDest.height());
			bitmapMagnifier = Bitmap.createBitmap(
					rectDest.width(),
					rectDest.height(),
					Bitmap.Config.ARGB_8888);						
			mCanvasClip = new Canvas(bitmapMagnifier);
			 Resources resources = mContext.getResources();
		     mResizeDrawableWidth = resources.getDrawable(R.drawable.camera_crop_width);
		     mResizeDrawableHeight = resources.getDrawable(R.drawable.camera_crop_height);
		     mMoveDrawableCenter = resources.getDrawable(R.drawable.move_icon);
		     mInitialAspectRatio = 1;
		     mMaintainAspectRatio = false;
		     current_cut_mode =StickerActivity.CUTMODE.FREE_FORM;
			 mPath = new Path();
			 mPath2Magnifier = new Path();
		 mDrawPaint.setStrokeWidth(mLineWidth);
		 mDrawPaint.setColor(Color.WHITE);
		 mDrawPaint.setStyle(Paint.Style.STROKE);
		 // Dashes are 20 px on and 35 px off.
		 mDrawPaint.setPathEffect(new DashPathEffect(new float[]{20,35}, 0));
		 mPaintZoom = new Paint();
		 mPaintZoom.setXfermode(new PorterDuffXfermode(
					PorterDuff.Mode.SRC_IN));
	     // The trace colour comes from stored preferences, so it persists between sessions.
	     dashLineColor=PreferenceUtil.getColor(mContext);
	    }
	    /**
	     * Appends an object; a following loadImages call loads this last entry, so the two are
	     * called in that order.
	     */
	    public void init(Object obj) {
	    	mImages.add(obj);
	    }
	    
	    /**
	     * Loads only the last entry and needs a non-empty list. With a null rect only an Image is
	     * loaded. With a rect, any entry that is not an Image is cast to TextObject.
	     */
	    public void loadImages(Context context,RectF rectF) {
	        Resources res = context.getResources();
	        int n = mImages.size();
	        if(rectF == null){
		        if(mImages.get(n - 1) instanceof Image)
		        ((Image)mImages.get(n - 1)).load(res);
	        }
	        else{
	        	if(mImages.get(n - 1) instanceof Image)
	        	((Image)mImages.get(n - 1)).load(res,rectF);
	        	else
	        		((TextObject)mImages.get(n - 1)).load(res,rectF);
	        }
	    }
	    
	    /**
	     * In sticker mode it loads the last entry at position when it is an ImageObject. Otherwise
	     * it finds the first entry that is a sticker, or the last entry, and loads the entry just
	     * before it. At index 0 it loads that entry itself.
	     */
	    public void loadImages(Context context,boolean isSticker,int[]position) {
	        Resources res = context.getResources();
	        int n = mImages.size();
	        if(isSticker){
	        	if(mImages.get(n - 1) instanceof ImageObject)
	        		((ImageObject)mImages.get(n - 1)).load(res,position);
	        }
	        else{
	        	// Example: for [picture A, sticker text T], index 0 is neither a sticker nor last.
	        	// Index 1 is a sticker, so A at index 0 gets the position.
	        	for(int i=0;i<mImages.size();i++){
	        		if(mImages.get(i) instanceof ImageObject){
	        			if(((ImageObject)mImages.get(i)).isSticker()||mImages.size() == i+1){
	        				// a text entry there takes no position and is left as it is
	        				if(mImages.get(i!=0?i-1:i) instanceof ImageObject)
		            		((ImageObject)mImages.get(i!=0?i-1:i)).load(res,position);
		            		break;
		            	}
	        		}
	        		else{
	        		// Entries that are not ImageObject are cast to TextObject here.
	        		if(((TextObject)mImages.get(i)).isSticker()||mImages.size() == i+1){
	        			if(mImages.get(i!=0?i-1:i) instanceof ImageObject)
	            		((ImageObject)mImages.get(i!=0?i-1:i)).load(res,position);
	            		break;
	            	}
	        		}
	        	}
	        }
	    }
	  
	    
	    public void setOnActionListener(ActionListener listener){
	    	this.mListener=listener;
	    }
	    
	    /**
	     * Releases every entry but keeps them in the list; an entry that is not an Image is cast
	     * to TextObject.
	     */
	    public void unloadImages() {
	        int n = mImages.size();
	        for(int i = 0; i < n; i++)
	        {
	        	if(mImages.get(i) instanceof Image)
	        	((Image)mImages.get(i)).unload();
	        	else
	        		((TextObject)mImages.get(i)).unload();
	        }
	    }
	    /**
	     * Drops the last entry without unloading it; on an empty list it does nothing.
	     */
	    public void unloadImage() {
	    int n = mImages.size();
	        	if(n>0)
	        	mImages.remove(n-1);
	    }
	    public void setBackground(){ 
	     }
	    /**
	     * Bounds of the cut region in view pixels. For freehand it is computed in touch_up. For
	     * shapes setCutMode sets a starting rectangle, and moveBy and growBy change it in place.
	     */
	    private RectF bounds=new RectF();
		/**
		 * All zero; the star size subtracts them from the shape bounds.
		 */
		private int paddingLeft=0;
		private int paddingRight=0;
		private int paddingTop=0;
		private int paddingBottom=0;
		/**
		 * The trace in bitmap pixels scaled to lens size, kept apart from mPath so the magnifier
		 * can shift it freely.
		 */
		private Path mPath2Magnifier;
	    @Override
	    protected void onDraw(Canvas canvas) {
	        super.onDraw(canvas);
	        if(isCollageMode){
	        	if(drawable!=null){
	        		drawable.setBounds(new Rect(0,0,canvas.getWidth(),canvas.getHeight()));
	        		drawable.draw(canvas);
	        	}
	        }
	        else{
	        	
	        // Without a bitmap nothing is fitted and dest keeps its previous value, which may be
	        // null.
	        if (mbitmap!=null){
	        	// fit the bitmap into the view, keeping its aspect ratio
	        	float aspectRatio=mbitmap.getWidth()*1f/mbitmap.getHeight();
	        	  // Width-fit first: a 2000x1000 bitmap in a 1080x1920 view gives aspect 2 and
	        	  // height 540, leaving (1920 - 540) / 2 = 690 px above and below.
	        	  float newHeight=getWidth()*1f/aspectRatio;
	        	  float newWidth=getWidth();
	        	gapRect.top=(getHeight()-newHeight)/2;
	        	gapRect.bottom=(getHeight()-newHeight)/2;
	        	gapRect.left=0;
	        	gapRect.right=0;
	        	// The width-fit is too tall, so fit by height and centre horizontally: a 1000x2000
	        	// bitmap in that view gives width 960 and 60 px side gaps.
	        	if(newHeight>getHeight()*1f){
	        		newHeight=getHeight();
	        		newWidth=(getHeight()*1f)*aspectRatio;
	        		gapRect.left=(getWidth()-newWidth)/2;
	        		gapRect.right=(getWidth()-newWidth)/2;
	        		gapRect.top=0;
	        		gapRect.bottom=0;
	        		Log.e("View", getHeight()+" height : newHeight"+newHeight);
	        	}
	        	 // Only the left and top gaps are needed, since width and height come from the
	        	 // fitted size.
	        	 dest=new Rect((int)gapRect.left,(int)gapRect.top,(int)(gapRect.left+newWidth),(int)(gapRect.top+newHeight));
	              canvas.drawBitmap(mbitmap, null,dest, null);
	              mPaint.setColor(Color.BLUE);
	              
	        }
	        if(isCutMode()){
	        	if(isZooming){
	        		// Must run before customMagnifyView because it sets ratio and bitmapTouchX/Y.
	        		// It needs both mbitmap and dest.
	        		getExactTouchPoint();
					customMagnifyView(canvas);
	        	}
	        	
	        	// For shape modes this rebuilds mPath from bounds every frame, so moving or
	        	// resizing bounds reshapes the outline at once. A freehand path is left untouched.
	        	drawShapes();
        	   
	        	canvas.drawPath(mPath, mDrawPaint);
	           if(null!=bounds&&null!=mBmpCutNormal){
					if(!bounds.isEmpty()){
						
					}
				}
				if(null!=bounds&&null!=mBmpCloseNormal){
					if(!bounds.isEmpty()){
						
					}
				}
	            // The handles sit at the midpoints of the four edges of bounds and appear only
	            // during a drag. The small pixel offsets shift their centres slightly.
	            if (mode == ModifyMode.Grow || mode == ModifyMode.Move) {
	            final int left = (int) (bounds.left +1);
	            final int right = (int) (bounds.right + 1);
	            final int top = (int) (bounds.top + 4);
	            final int bottom = (int) (bounds.bottom + 3);
	            // Half sizes of the handle drawables, used to centre each handle on its anchor
	            // point.
	            final int widthWidth = mResizeDrawableWidth.getIntrinsicWidth() / 2;
	            final int widthHeight = mResizeDrawableWidth.getIntrinsicHeight() / 2;
	            final int heightHeight = mResizeDrawableHeight.getIntrinsicHeight() / 2;
	            final int heightWidth = mResizeDrawableHeight.getIntrinsicWidth() / 2;
	            final int xMiddle = (int) (bounds.left + (bounds.right - bounds.left)/2);
	            final int yMiddle = (int) (bounds.top + (bounds.bottom - bounds.top)/2);

	            if (mode == ModifyMode.Move) {
	                mMoveDrawableCenter.setBounds
	                (xMiddle - widthWidth,
	                 yMiddle - widthHeight,
	                 xMiddle + widthWidth,
	                 yMiddle + widthHeight);
	                mMoveDrawableCenter.draw(canvas);
	            }
	            mResizeDrawableWidth.setBounds
	            (left - widthWidth,
	             yMiddle - widthHeight,
	             left + widthWidth,
	             yMiddle + widthHeight);
	            mResizeDrawableWidth.draw(canvas);

	            mResizeDrawableWidth.setBounds
	            (right - widthWidth,
	             yMiddle - widthHeight,
	             right + widthWidth,
	             yMiddle + widthHeight);
	            mResizeDrawableWidth.draw(canvas);

	            mResizeDrawableHeight.setBounds
	            (xMiddle - heightWidth,
	             top - heightHeight,
	             xMiddle + heightWidth,
	             top + heightHeight);
	            mResizeDrawableHeight.draw(canvas);

	            mResizeDrawableHeight.setBounds
	            (xMiddle - heightWidth,
	             bottom - heightHeight,
	             xMiddle + heightWidth,
	             bottom + heightHeight);
	            mResizeDrawableHeight.draw(canvas);
			
	            }  
		   }
	           
	        }
	        // Objects are clipped to the drawn bitmap only when dest exists and is wider than 10
	        // px; in collage mode without a bitmap they are unclipped.
	        int n = mImages.size();
	        canvas.save();
	        if(dest!=null)
	        if(dest.width()>10){
	        canvas.clipRect(dest);
	        }
	        // First pass: every Image entry, so they lie beneath the entries of the second pass. A
	        // failing draw is logged and skipped so the others still appear.
	        for(int i = 0; i < n; i++) { 
	        	try{
	        	 if(mImages.get(i) instanceof Image)
	        	((Image)mImages.get(i)).draw(canvas);
	        	
	        	}
	        	catch(Exception e){
	        		Log.v("KM","Error drawing");
	        	}
	        }
	        for(int i = 0; i < n; i++){
	        	if(mImages.get(i) instanceof TextObject)
		        ((TextObject)mImages.get(i)).draw(canvas);
	        	else if(mImages.get(i) instanceof ImageObject)
	        	((ImageObject)mImages.get(i)).draw(canvas);
	        }
	        // Removes the clip so the debug marks can reach the whole view.
	        canvas.restore();
	        if(mShowDebugInfo) 
	            printOnScreen(canvas);
	    }

	    /**
	     * Lens placement starts at the top-right corner with a 20 px margin. It moves to the other
	     * right-hand corner when the finger enters it, then samples around the touch and composes
	     * a circular zoomed view with the trace.
	     */
	    public void customMagnifyView(Canvas canvas) {
			if(rectDest.left==0)
				rectDest.offsetTo(canvas.getWidth()-(rectDest.width()+20),20);
			// When the lens reaches below the view's middle it counts as a bottom lens and a hit
			// sends it to the top. Otherwise a hit sends it to the bottom-right corner.
			if(getHeight()/2<rectDest.bottom)
	    		isTopCircle=true;
	    	else if(getHeight()/2>rectDest.top)
	    		isTopCircle=false;
			
			// keep the magnifier away from the finger
			if(rectDest.contains(touchX, touchY)&&!isTopCircle){
				rectDest.offsetTo(canvas.getWidth()-(rectDest.width()+20),canvas.getHeight()-(rectDest.height()+20));
			}
			if(rectDest.contains(touchX, touchY)&&isTopCircle){
				rectDest.offsetTo(canvas.getWidth()-(rectDest.width()+20),20);
			}

			// Half-size of the sampled square in bitmap pixels. With a 540 px lens and ratio 2 it
			// is 67 * 2 = 134, so 268 bitmap px (134 view px) fill 540 px, about four times the
			// on-screen size.
			int nSrcRadius = (int) (((rectDest.width() / 8)*ratio));
			rectSrc = new Rect(
					((int) bitmapTouchX - nSrcRadius),
					((int) bitmapTouchY - nSrcRadius),
					((int) bitmapTouchX + nSrcRadius),
					((int) bitmapTouchY + nSrcRadius));

			float ratioBetweenSourceAndDest = rectDest.width()/(float)rectSrc.width();

			
			Paint paint = new	Paint();
         
			paint.setAntiAlias(true);
			// Clears the offscreen bitmap and paints an opaque disc. SRC_IN then keeps the bitmap
			// only inside that disc, giving a round lens.
			mCanvasClip.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			mCanvasClip.drawCircle(mRectDestClip.centerX(),
					mRectDestClip.centerY(),
					mRectDestClip.width() / 2,
					paint);
			
			paint.setXfermode(new PorterDuffXfermode(
					PorterDuff.Mode.SRC_IN));
		
			mCanvasClip.drawBitmap((mbitmap), rectSrc, mRectDestClip, paint);
		

			Paint paintMagnifierPath = new	Paint();
        
			// The width and dashes are converted from view pixels to bitmap pixels and then to
			// lens pixels. With ratio 2 and about 2.01 lens pixels per source pixel, the 8 px line
			// becomes about 32 px wide.
			paintMagnifierPath.setStrokeWidth(mLineWidth*ratio*ratioBetweenSourceAndDest);
			paintMagnifierPath.setColor(dashLineColor);
			paintMagnifierPath.setStyle(Paint.Style.STROKE);
			paintMagnifierPath.setPathEffect(new DashPathEffect(new float[]{20*ratio*ratioBetweenSourceAndDest,35*ratio*ratioBetweenSourceAndDest}, 0));
			paintMagnifierPath.setXfermode(new PorterDuffXfermode(
					PorterDuff.Mode.SRC_IN));
			// The current touch in the same scaled space as the stored path, so shifting by -x, -y
			// puts the finger at the lens centre.
			float x=bitmapTouchX*ratioBetweenSourceAndDest;

			float y=bitmapTouchY*ratioBetweenSourceAndDest;
			
			// The path is reset at touch_start and touch_up, so the first point of each trace
			// starts a new contour.
			if(mPath2Magnifier.isEmpty())
				mPath2Magnifier.moveTo(x, y);
			else
			mPath2Magnifier.lineTo(x, y);
			
			// center the path on the magnifier, draw it, then move it back
			mPath2Magnifier.offset(-x, -y);
			mPath2Magnifier.offset((rectDest.width()/2),(rectDest.width()/2));
			mCanvasClip.drawPath(mPath2Magnifier, paintMagnifierPath);
			mPath2Magnifier.offset(-(rectDest.width()/2),-(rectDest.width()/2));
			mPath2Magnifier.offset(x,y);
			
			// Drawn with a null paint, so the glass overlay sits over the masked content.
			mCanvasClip.drawBitmap(mBitmapMagnify, null,mRectDestClip, null);
			paint.setXfermode(null);
			paint.setColor(MAGNIFY_GLASS_BG_COLOR);
			// The lens disc is filled with the background colour first, so transparent parts of
			// the composition show that colour, not the photo beneath.
			canvas.drawCircle(rectDest.centerX(), rectDest.centerY(), rectDest.width()/2, paint);
			canvas.drawBitmap(bitmapMagnifier, null,rectDest, null);
		}
	    /**
	     * Maps the view touch into bitmap pixels. For a 2000 px wide bitmap drawn 1080 wide at top
	     * 690, ratio is about 1.85. A touch at (540, 960) becomes about (1000, 500), the bitmap
	     * centre.
	     */
	    private void getExactTouchPoint() {
	      ratio=mbitmap.getWidth()*1f/dest.width();
	      bitmapTouchX=(touchX-dest.left);
	      bitmapTouchY=(touchY-dest.top);
	      bitmapTouchX=bitmapTouchX*ratio;
	      bitmapTouchY=bitmapTouchY*ratio;
		}


	/**
	 * Outlines the current shape mode inside bounds. Non-freehand modes reset mPath first, since
	 * this runs every frame and would otherwise stack copies.
	 */
	private void drawShapes() {
			if(current_cut_mode!=StickerActivity.CUTMODE.FREE_FORM)
				mPath.reset();
			Rect mDrawRect=new Rect((int)bounds.left,(int)bounds.top,(int)bounds.right,(int)bounds.bottom);
			
			// The heart is made of six cubic curves laid out in a 130x120 design box and scaled to
			// bounds. For 300x300 bounds, wScale is about 2.31 and hScale 2.5, so it starts at
			// (left + 150, top + 50).
			if(current_cut_mode==StickerActivity.CUTMODE.HEART){
				int w=mDrawRect.width();
				int h=mDrawRect.height();
				float W=130;
				float H=120;
				float wScale =w*1f/W*1f;
				float hScale =h*1f/H*1f;
				float x;
				float y;
				float x1;
				float y1;
				float x2;
				float y2;
				float x3;
				float y3;
				
				x= mDrawRect.left+65*wScale;
				y= mDrawRect.top+20*hScale;
				mPath.moveTo( x, y );
				x1= mDrawRect.left+65*wScale;
				y1= mDrawRect.top+17*hScale;
				x2= mDrawRect.left+60*wScale;
				y2= mDrawRect.top+5*hScale;
				x3= mDrawRect.left+45*wScale;
				y3= mDrawRect.top+5*hScale;
				mPath.cubicTo( x1, y1,x2, y2,x3, y3);
				 x1= mDrawRect.left+0*wScale;
				 y1= mDrawRect.top+5*hScale;
				 x2= mDrawRect.left+0*wScale;
				 y2= mDrawRect.top+42.5f*hScale;
				 x3= mDrawRect.left+0*wScale;
				 y3= mDrawRect.top+42.5f*hScale;
				mPath.cubicTo( x1, y1,x2, y2, x3, y3);
				 x1= mDrawRect.left+0*wScale;
				 y1= mDrawRect.top+80*hScale;
				 x2= mDrawRect.left+20*wScale;
				 y2= mDrawRect.top+102*hScale;
				 x3= mDrawRect.left+65*wScale;
				 y3= mDrawRect.top+120*hScale;
				mPath.cubicTo( x1, y1,x2, y2, x3, y3);
				x1= mDrawRect.left+110*wScale;
				y1= mDrawRect.top+102*hScale;
				x2= mDrawRect.left+130*wScale;
				y2= mDrawRect.top+80*hScale;
				x3= mDrawRect.left+130*wScale;
				y3= mDrawRect.top+42.5f*hScale;
				mPath.cubicTo( x1,y1,x2, y2,x3, y3);
				x1= mDrawRect.left+130*wScale;
				y1= mDrawRect.top+42.5f*hScale;
				
				x2= mDrawRect.left+130*wScale;
				y2= mDrawRect.top+5*hScale;
				x3= mDrawRect.left+90*wScale;
				y3= mDrawRect.top+5*hScale;
				mPath.cubicTo( x1, y1,  x2, y2, x3,  y3);
				x1= mDrawRect.left+75*wScale;
				y1= mDrawRect.top+5*hScale;
				x2= mDrawRect.left+65*wScale;
				y2= mDrawRect.top+17*hScale;
				x3= mDrawRect.left+65*wScale;
				y3= mDrawRect.top+20*hScale;
				mPath.cubicTo( x1, y1, x2, y2, x3, y3);
			mPath.close();
			
			}
			else if(current_cut_mode==StickerActivity.CUTMODE.STAR){
				int width = mDrawRect.width();
				int height = mDrawRect.height();
				// Sized from the shorter side of bounds so the star fits the smaller dimension.
				int mMinimumSize= Math.min(width - paddingLeft - paddingRight, height - paddingTop
						- paddingBottom);
			
				double big = mMinimumSize
						/ Math.cos(Math.toRadians(STAR_ANGLE_HALF));
				double small = big
						/ (2.0 + Math.cos(Math.toRadians(STAR_OPP_ANGLE))
								+ Math.cos(Math.toRadians(STAR_OPP_ANGLE)));

				// offsets of the star's outer and inner points from its top point
				double pentBigX = Math.tan(Math.toRadians(STAR_ANGLE_HALF)) * mMinimumSize;
				double pentBigY = mMinimumSize;
				double pentSmallX = Math.cos(Math.toRadians(STAR_OPP_ANGLE)) * small;
				double pentSmallY = Math.sin(Math.toRadians(STAR_OPP_ANGLE)) * small;
				
				float left=mDrawRect.left;
				float top=mDrawRect.top;
				int cx = (int) (left + width / 2);
				int cy = (int) top;
				
				float mCX=cx;
				float mCY=cy;
				mPath.moveTo(mCX, mCY);
				// A stroke pentagram starting at the top-centre point. For size 300: pentBigX is
				// about 97.5, small about 120.5, pentSmallX about 37.2 and pentSmallY about 114.6.
				// The side arms therefore sit about 157.7 px either side of centre, 114.6 px down.
				mPath.lineTo((int) (cx + pentBigX), (int) (cy + pentBigY));
				mPath.lineTo((int) (cx - pentSmallX - small), (int) (cy
							+ pentSmallY));
				mPath.lineTo((int) (cx + pentSmallX + small), (int) (cy
							+ pentSmallY));
				mPath.lineTo((int) (cx - pentBigX), (int) (cy + pentBigY));
				mPath.lineTo(mCX, mCY);
				mPath.close();
			}
			else if(current_cut_mode==StickerActivity.CUTMODE.CIRCLE){
					float w=mDrawRect.width();
					float h=mDrawRect.height();
					// The radius comes from the width only; with the aspect lock that circle and
					// heart use, the 300x300 start rectangle stays square.
					mPath.addCircle(mDrawRect.left+(w/2), mDrawRect.top+(h/2), w/2, Path.Direction.CW);
				}
			else if(current_cut_mode==StickerActivity.CUTMODE.SQUARE){
				// The square mode is not aspect-locked, so this becomes any rectangle the user
				// drags out.
				mPath.addRect(new RectF(mDrawRect), Path.Direction.CW);
			}
	}
	    /**
	     * Example: from 1 the next value is (1 + 1) % 3 = 2, then (2 + 1) % 3 = 0, then back to 1.
	     */
	    public void trackballClicked() {
	        mUIMode = (mUIMode + 1) % (UI_MODE_ANISOTROPIC_SCALE + 1);
	        invalidate();
	    }
	    /**
	     * While a pointer is down, rings up to two touches with radius 40 times pressure and joins
	     * two touches with a line.
	     */
	    private void printOnScreen(Canvas canvas) {
	        if(currTouchPoint.isDown()) {
	            mPaint.setColor(Color.GREEN);
	            mPaint.setStrokeWidth(1);
	            mPaint.setStyle(Paint.Style.STROKE);
	            mPaint.setAntiAlias(true);

	            float[] xs = currTouchPoint.getXs();
	            float[] ys = currTouchPoint.getYs();
	            float[] pressures = currTouchPoint.getPressures();
	            int numPoints = Math.min(currTouchPoint.getNumTouchPoints(), 2);
	            for(int i = 0; i < numPoints; i++) 
	                canvas.drawCircle(xs[i], ys[i], 20 * pressures[i] * 2, mPaint);
	            if(numPoints == 2) {
	                mPaint.setStrokeWidth(2);
	                canvas.drawLine(xs[0], ys[0], xs[1], ys[1], mPaint);
	            }
	        }
	    }
	    private Context mContext;
        private Path mPath;
		private StickerActivity.CUTMODE current_cut_mode;
		private boolean iscut;
		/**
		 * Degrees: 18 is half the 36 degree tip angle of a regular five-point star, and 72 is the
		 * turn between its points.
		 */
		private static final int STAR_ANGLE_HALF = 18;
		private static final int STAR_OPP_ANGLE = 72;
		/**
		 * Clears the trace, its points and the cut bounds, then redraws.
		 */
		public void clearPath() {
			
			bounds.setEmpty();
			mPath.reset();
			mPoints.clear();
			invalidate();
		}
		public void setCutEnable(boolean value){
			isCutEnable=value;
		}
		  
		/**
		 * Records the touch and then runs up to two handlers. Freehand tracing runs only in cut
		 * mode; the shape-drag switch checks only the shape mode. The return value makes cut mode
		 * consume every event; otherwise the controller decides.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			touchX = (int) event.getX();
			touchY = (int) event.getY();
			if(isCutMode())
			switch (event.getAction()&MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				
				
			}
			if(isCutMode()&&current_cut_mode==StickerActivity.CUTMODE.FREE_FORM)
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
					// The magnifier is shown only when its preference is on, and it is turned off
					// on ACTION_UP.
					if(PreferenceUtil.isMagnifyEnableOnCut(getContext()))
						isZooming=true;
				touch_start(touchX, touchY);
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				touch_move(touchX, touchY);
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				isZooming=false;
				touch_up(touchX, touchY);
				if(isCutEnable){
					// The listener is called without a null check, so setOnActionListener must run
					// before a freehand cut while cutting is enabled.
					mListener.onCutActionListener(bounds,mPath,mPoints);
				}
				invalidate();
				break;
			}
			
			if(current_cut_mode==StickerActivity.CUTMODE.CIRCLE||current_cut_mode==StickerActivity.CUTMODE.HEART||current_cut_mode==StickerActivity.CUTMODE.SQUARE||current_cut_mode==StickerActivity.CUTMODE.STAR)
				
			switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	                // A touch away from both handles and interior leaves mode as it was after the
	                // last ACTION_UP, so moves do nothing.
	                int edge = getHit(event.getX(),event.getY());
	                if (edge == GROW_NONE) {
	                   
	                } else {
	                    mMotionEdge = edge;
	                    mLastX = event.getX();
	                    mLastY = event.getY();
	                    mode = (edge == MOVE) ? ModifyMode.Move : ModifyMode.Grow;
	                }
	                break;
	                
	          case MotionEvent.ACTION_UP:
	                mode = ModifyMode.None;
	                
	                break;
	          case MotionEvent.ACTION_MOVE:
	                if (mode != ModifyMode.None) {
	                	
	                    handleMotion(mMotionEdge,
	                                 event.getX() - mLastX,
	                                 event.getY() - mLastY);
	                    mLastX = event.getX();
	                    mLastY = event.getY();
	                }
	                break;
	            }
			

			invalidate();
			return isCutMode()?true:multiTouchController.onTouchEvent(event);
		}

		
		/**
		 * mX and mY hold the last accepted trace point. A move must pass TOUCH_TOLERANCE (4 px) on
		 * at least one axis to be recorded.
		 */
		private float mX, mY;
		private static final float TOUCH_TOLERANCE = 4;
		

		/**
		 * Letterbox margins from onDraw: equal top and bottom gaps for a width-fit, equal side
		 * gaps for a height-fit.
		 */
		public RectF gapRect =  new RectF();
		/**
		 * Starts a new trace: clears the points and both paths and picks up the current dash
		 * colour.
		 */
		private void touch_start(int x, int y) {
			mPoints.clear();
			mPoints.add(new Point(x, y));
			mPath.reset();
			mPath.moveTo(x, y);
			mX = x;
			mY = y;
			start.x=mX;
			start.y=mY;
			mPath2Magnifier.reset();
			mDrawPaint.setColor(dashLineColor);

		}

		public void setDashLineColor(int color){
			this.dashLineColor=color;
		}
		public int getDashLineColor(){
			return this.dashLineColor;
		}
		private void touch_move(int x, int y) {
			
			// Example: from (100,100), a move to (102,103) is ignored, while (104,100) is kept
			// because dx reaches 4.
			float dx = Math.abs(x - mX);
			float dy = Math.abs(y - mY);
			if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
				mPath.lineTo(x, y);
				mX = x;
				mY = y;
				mPoints.add(new Point(x, y));
			}
			
		}

		/**
		 * Draws to the lift point and then back to the start so the outline closes. The bounds
		 * computed here are what the listener receives. The lift point itself is not added to
		 * mPoints.
		 */
		private void touch_up(float x, float y) {
		
			last.x=mX;
			last.y=mY;
			mPath.lineTo(x,y);
			mPath.lineTo(start.x, start.y);
			mPath.computeBounds(bounds, false);
			mPath2Magnifier.reset();
		}
		  /**
		   * Two passes from the end of the list: text and ImageObject entries first, then Image
		   * entries. A sticker or text under the finger wins even if an Image comes later in the
		   * list.
		   */
		  @Override
		  public Object getDraggableObjectAtPoint(CustomTouch.PointInfo touchPoint) {
		        float x = touchPoint.getX(), y = touchPoint.getY();
		        int n = mImages.size();
		        for(int i = n - 1; i >= 0; i--) {
		            Object im = mImages.get(i);
		            if(im instanceof TextObject) {
		                if(((TextObject)im).containsPoint(x, y))
		                    return im;
		            }
		            else
		            	if(im instanceof ImageObject) {
			                if(((ImageObject)im).containsPoint(x, y))
			                    return im;
			            }
		           
		        }
		        for(int i = n - 1; i >= 0; i--) {
		            Object im = mImages.get(i);
		            if(im instanceof Image){
		            if(((Image)im).containsPoint(x, y))
		                return im;
		            }
		        }
		        return null;
		    }

		    /**
		     * Moving the object to the end brings it forward in drawing and hit-testing. An object
		     * not in the list is simply appended.
		     */
		    public void selectObject(Image img, CustomTouch.PointInfo touchPoint) {
		        currTouchPoint.set(touchPoint);
		        if(img != null) {
		            mImages.remove(img);
		            mImages.add(img);
		        }
		        invalidate();
		    }

		    /**
		     * Uniform scaling is offered when the anisotropic bit is clear, using the mean of both
		     * scales; scales of 1.2 and 0.8 give 1.0. Rotation is offered only when the rotate bit
		     * is set.
		     */
		    public void getPositionAndScale(Image img, Image.PositionAndScale objPosAndScaleOut) {
		        objPosAndScaleOut.set(img.getCenterX(),
		                              img.getCenterY(),
		                              (mUIMode & UI_MODE_ANISOTROPIC_SCALE) == 0,
		                              (img.getScaleX() + img.getScaleY()) / 2,
		                              (mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0,
		                              img.getScaleX(),
		                              img.getScaleY(),
		                              (mUIMode & UI_MODE_ROTATE) != 0,
		                              img.getAngle());
		    }
		    @Override
		    public void getPositionAndScale(Object img, Image.PositionAndScale objPosAndScaleOut) {
		    	 // Any entry that is neither TextObject nor ImageObject is cast to Image in the
		    	 // last branch.
		    	 if(img instanceof TextObject){
		    		 TextObject obj=(TextObject)img;
		    		 objPosAndScaleOut.set(obj.getCenterX(),
		                     obj.getCenterY(),
		                     (mUIMode & UI_MODE_ANISOTROPIC_SCALE) == 0,
		                     (obj.getScaleX() + obj.getScaleY()) / 2,
		                     (mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0,
		                     obj.getScaleX(),
		                     obj.getScaleY(),
		                     (mUIMode & UI_MODE_ROTATE) != 0,
		                     obj.getAngle());
		    	 }
		    	 else if(img instanceof ImageObject){
		    		 ImageObject obj=(ImageObject)img;
		    		 objPosAndScaleOut.set(obj.getCenterX(),
		                     obj.getCenterY(),
		                     (mUIMode & UI_MODE_ANISOTROPIC_SCALE) == 0,
		                     (obj.getScaleX() + obj.getScaleY()) / 2,
		                     (mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0,
		                     obj.getScaleX(),
		                     obj.getScaleY(),
		                     (mUIMode & UI_MODE_ROTATE) != 0,
		                     obj.getAngle());
		    	 }
		    	 else{
		    		 Image obj=(Image)img;
		    		 objPosAndScaleOut.set(obj.getCenterX(),
		                     obj.getCenterY(),
		                     (mUIMode & UI_MODE_ANISOTROPIC_SCALE) == 0,
		                     (obj.getScaleX() + obj.getScaleY()) / 2,
		                     (mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0,
		                     obj.getScaleX(),
		                     obj.getScaleY(),
		                     (mUIMode & UI_MODE_ROTATE) != 0,
		                     obj.getAngle());
		    	 }
		    }
		    
		    @Override
		    public void selectObject(Object img, CustomTouch.PointInfo touchPoint) {
		        currTouchPoint.set(touchPoint);
		        if(img != null) {
		            mImages.remove(img);
		            mImages.add(img);
		        }
		        invalidate();
		    }

		    @Override
		    public boolean setPositionAndScale(Object img, Image.PositionAndScale newImgPosAndScale,
		                                       CustomTouch.PointInfo touchPoint) {
		    	boolean ok;
		        currTouchPoint.set(touchPoint);
                // ImageObject is tested before Image, so an ImageObject always reaches its own
                // setPos. Anything else that is not an Image is cast to TextObject.
                if(img instanceof ImageObject){
                	ok = ((ImageObject)img).setPos(newImgPosAndScale);
                }
                else if(img instanceof Image){
		        ok = ((Image)img).setPos(newImgPosAndScale);
                }
                else
                	ok = ((TextObject)img).setPos(newImgPosAndScale);
		        // The view redraws only when the object accepted the new values, and the result
		        // goes back to the controller.
		        if(ok)
		            invalidate();
		        return ok;
		    }
		  
		public boolean isStickerAdded() {
			return this.mImages!=null&&this.mImages.size()>0;
		}
		public Bitmap getBitmap() {
			return mbitmap;
		}
		/**
		 * Returns 0 for a landscape bitmap and 1 for portrait or square. It does not trigger a
		 * redraw.
		 */
		public int setBitmap(Bitmap bitmap) {
		   int orientation;
		     
			if(bitmap.getWidth()>bitmap.getHeight()){
				orientation=0;
				this.mbitmap = bitmap;
				
			}
			else{
				orientation=1;
				this.mbitmap = bitmap;
			}
			   return orientation;
		}
		public ArrayList<Object> getImages() {
			return mImages;
		}
		@Override
		public void onDoubleTap(Object img, CustomTouch.PointInfo touchPoint) {
			if(mListener!=null)
			mListener.onDoubleTapListener(img, touchPoint);
		}
		/**
		 * Removes the first matching entry, if any, and redraws.
		 */
		public void delete(Object currentObject) {
			this.mImages.remove(currentObject);
			invalidate();
		}
		/**
		 * Only stores the flag; the next onDraw and touch events follow it.
		 */
		public void setMode(boolean iscut) {
			this.iscut=iscut;
			
		}
		
		public boolean isCutMode() {
			return iscut;
		}
		/**
		 * Switching modes drops the current outline. Each shape mode starts from a 300x300
		 * rectangle at (100,300) in view pixels, while freehand starts with empty bounds. Circle,
		 * heart and star grow with a locked aspect ratio.
		 */
		public void setCutMode(StickerActivity.CUTMODE current_cut_mode) {

			this.current_cut_mode=current_cut_mode;
			mPath.reset();
			if(this.current_cut_mode==StickerActivity.CUTMODE.FREE_FORM)
			bounds.setEmpty();
		
			
			if(current_cut_mode==StickerActivity.CUTMODE.CIRCLE||current_cut_mode==StickerActivity.CUTMODE.HEART||current_cut_mode==StickerActivity.CUTMODE.STAR)
				this.mMaintainAspectRatio=true;
			else
			this.mMaintainAspectRatio=false;
			if(current_cut_mode!=StickerActivity.CUTMODE.FREE_FORM)
			bounds=new RectF(100,300,400,600);
			invalidate();
			
		}
		public StickerActivity.CUTMODE getCutMode(){
			return current_cut_mode;
		}
		private static final int GROW_MARGIN = 20;
		/**
		 * A touch within 20 px of an edge, and within the margin-widened span of the other axis,
		 * flags that edge. Example with bounds (100,300,400,600): (105,450) gives 1|2 = 3, the
		 * left edge. (110,310) gives 11, left and top. (250,450) gives MOVE.
		 */
		public int getHit(float x, float y) {
	         RectF r=bounds;
	          int retval = GROW_NONE;

	          boolean verticalCheck = (y >= (r.top - GROW_MARGIN))
	                  && (y < (r.bottom + GROW_MARGIN));
	          boolean horizCheck = (x >= (r.left - GROW_MARGIN))
	                  && (x < (r.right + GROW_MARGIN));

	          if ((Math.abs(r.left - x) < GROW_MARGIN) && verticalCheck) {
	              retval |= GROW_LEFT_EDGE;
	          }
	          if ((Math.abs(r.right - x) < GROW_MARGIN) && verticalCheck) {
	              retval |= GROW_RIGHT_EDGE;
	          }
	          if ((Math.abs(r.top - y) < GROW_MARGIN) && horizCheck) {
	              retval |= GROW_TOP_EDGE;
	          }
	          if ((Math.abs(r.bottom - y) < GROW_MARGIN) && horizCheck) {
	              retval |= GROW_BOTTOM_EDGE;
	          }
	          if (retval == GROW_NONE && r.contains((int) x, (int) y)) {
	              retval = MOVE;
	          }
	          return retval;
	     }
		  /**
		   * Left and top drags flip the sign so that dragging outward grows the rectangle.
		   * Example: a left-edge drag with dx = -10 becomes growBy(10, 0). Edges the hit code
		   * lacks have their delta zeroed.
		   */
		  public void handleMotion(int motionEdge, float dx, float dy) {
		        if (motionEdge == GROW_NONE) {
		            return;
		        } else if (motionEdge == MOVE) {
		            moveBy(dx, dy);
		        } else {
		            if (((GROW_LEFT_EDGE | GROW_RIGHT_EDGE) & motionEdge) == 0) {
		                dx = 0;
		            }
		            if (((GROW_TOP_EDGE | GROW_BOTTOM_EDGE) & motionEdge) == 0) {
		                dy = 0;
		            }

		            // grabbing the left or top edge grows the shape the other way
		            int xSign = (motionEdge & GROW_LEFT_EDGE) != 0 ? -1 : 1;
		            int ySign = (motionEdge & GROW_TOP_EDGE) != 0 ? -1 : 1;
		            growBy(xSign * dx, ySign * dy);
		        }
		    }

	      /**
	       * Shifts bounds by the drag delta; drawShapes rebuilds the outline from it on the next
	       * frame.
	       */
	      void moveBy(float dx, float dy) {
	            RectF r=bounds;
	        	r.offset(dx, dy);
	            invalidate();

	        }

	      /**
	       * Grows symmetrically about the centre, since inset with negative values widens both
	       * opposite sides. With the aspect lock and a ratio of 1, a dx of 10 forces dy to 10, so
	       * each side grows by 20.
	       */
	      void growBy(float dx, float dy) {
	          if (mMaintainAspectRatio) {
	              if (dx != 0) {
	                  dy = dx / mInitialAspectRatio;
	              } else if (dy != 0){
	                  dx = dy * mInitialAspectRatio;
	              }
	          }
	          // Don't let the cropping window shrink too small
	          RectF r=bounds;
	          r.inset(-dx, -dy);
	          float widthCap = 25;
	          // Restores the minimum width by widening both sides by half the shortfall; a width
	          // of 15 becomes exactly 25.
	          if (r.width() < widthCap) {
	              r.inset(-(widthCap - r.width()) / 2F, 0);
	          }
	          float heightCap = mMaintainAspectRatio ? (25 / mInitialAspectRatio)
	                  : 25;
	          if (r.height() < heightCap) {
	              r.inset(0, -(heightCap - r.height()) / 2F);
	          }

	          invalidate();
	      }

		/**
		 * Turns on collage mode and tiles the decoded resource across the whole view on every
		 * draw.
		 */
		public void setBackgroundTexture(int drawableId) {
			isCollageMode=true;
			  drawable = new BitmapDrawable(mContext.getResources(), BitmapFactory.decodeResource(getResources(),drawableId));
	    		drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			    invalidate();
		}
        /**
         * Renders everything this view draws, including overlays and objects, into a new bitmap of
         * the view's size. The view must be laid out, because Bitmap.createBitmap rejects a zero
         * width or height.
         */
        public Bitmap getTextureBitmap(){
        	
        	Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);  
        	Canvas c = new Canvas(bitmap);  
        	draw(c);
			return bitmap;
        }
		/**
		 * Empties the list without unloading entries or redrawing.
		 */
		public void clearImageList() {
			mImages.clear();
			
		}
		/**
		 * Loads the last entry with rectF when it is an ImageObject, whatever replaceImage is. The
		 * list must not be empty.
		 */
		public void loadImages(Context context, boolean replaceImage,RectF rectF) {
			Resources res = context.getResources();
	        int n = mImages.size();
	        if(replaceImage){
	        	if(mImages.get(n-1) instanceof ImageObject)
		        ((ImageObject)mImages.get(n - 1)).load(res,rectF);
	        }
	        else{
	        	if(mImages.get(n-1) instanceof ImageObject)
	        	((ImageObject)mImages.get(n - 1)).load(res,rectF);
	        }
			
		}
	}
