/*
 * Composites a person bitmap several times over a background bitmap to build mirror-style
 * collages. Each createCrazyMirror method draws the background into a new ARGB_8888 bitmap of the
 * same size. It then draws the person into computed rectangles or through matrices and returns
 * that bitmap. getHMirror supplies a horizontally flipped copy for right-hand placements. Every
 * createCrazyMirror method recycles both bitmaps it is given, so callers must not touch them
 * afterwards. The data-driven createCrazyMirror reads its placements from a CrazyMirror's blocks,
 * parsing each position string with parseRect.
 */
package com.km.cutpaste.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.km.cutpaste.template.CrazyMirror;
import com.km.cutpaste.template.Picblock;

import java.util.Iterator;
import java.util.StringTokenizer;

public class CrazyMirrorUtil {

	/**
	 * Draws five copies: a small one centred horizontally, a middle pair centred at 30% and 70% of
	 * the width, and a large pair at 15% and 85%, with the right-hand pair mirrored. Heights are
	 * 30%, 50% and 70% of the background's height, and widths keep the person's aspect ratio. For
	 * a 1000x800 background and a 200x400 person the sizes are 120x240, 200x400 and 280x560;
	 * leftLarge lands at (10, 240, 290, 800) and the small copy at (440, 400, 560, 640).
	 */
	public static Bitmap createCrazyMirror2(Bitmap backgroundBitmap, Bitmap personBitmap){
		/* specify the location of each input image */
	    Rect temp = new Rect(0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
	    Rect input = new Rect(0, 0, personBitmap.getWidth(), personBitmap.getHeight());

	    float inpaspectRatio = ((float) input.width()) / input.height();
	    float inHeightSmall = temp.height() * 0.3f;
	    float inHeightMiddle = temp.height() * 0.5f;
	    float inHeightLarge = temp.height() * 0.7f;
	    float inWidthSmall = inHeightSmall * inpaspectRatio;
	    float inWidthMiddle = inHeightMiddle * inpaspectRatio;
	    float inWidthLarge = inHeightLarge * inpaspectRatio;

	    //center
	    Rect center = new Rect(0, 0, (int) inWidthSmall, (int) inHeightSmall);
	    //left
	    Rect leftMiddle = new Rect(0, 0, (int) inWidthMiddle, (int) inHeightMiddle);
	    Rect leftLarge = new Rect(0, 0, (int) inWidthLarge, (int) inHeightLarge);
	    //right
	    Rect rightMiddle = new Rect(0, 0, (int) inWidthMiddle, (int) inHeightMiddle);
	    Rect rightLarge = new Rect(0, 0, (int) inWidthLarge, (int) inHeightLarge);

	    // Each rect is still at the origin here, so centerX() is half its width and subtracting it
	    // centres the rect on the target x; the large pair sits on the bottom edge.
	    leftLarge.offsetTo((int) (temp.width()*0.15f)-leftLarge.centerX(), temp.height()-leftLarge.height());
	    rightLarge.offsetTo((int) (temp.width()*0.85f)-rightLarge.centerX(), temp.height()-rightLarge.height());
	    // The small and middle copies centre vertically on leftLarge, so leftLarge must be
	    // positioned before these lines.
	    center.offsetTo(temp.centerX()-center.centerX(), leftLarge.centerY()-center.centerY());
	    leftMiddle.offsetTo((int) (temp.width()*0.3f)-leftMiddle.centerX(), leftLarge.centerY()-leftMiddle.centerY());
	    rightMiddle.offsetTo((int) (temp.width()*0.7f)-rightMiddle.centerX(), leftLarge.centerY()-rightMiddle.centerY());

	    /*prepare result bitmap onto which individual input images will be stitched*/
	    Bitmap result = Bitmap.createBitmap(temp.width(), temp.height(),Bitmap.Config.ARGB_8888 );

	    /*create canvas and stitch the individual input images onto result bitmap*/
	    Canvas canvas = new Canvas(result);

	    canvas.drawBitmap(backgroundBitmap, 0, 0, null);
	    backgroundBitmap.recycle();
	    Bitmap flippedAdjustedPerson = getHMirror(personBitmap);

	    // Later draws cover earlier ones, so the large pair ends up in front of the middle and
	    // small copies.
	    canvas.drawBitmap(personBitmap, null, center, null);
	    canvas.drawBitmap(personBitmap, null, leftMiddle, null);
	    canvas.drawBitmap(flippedAdjustedPerson, null, rightMiddle, null);
	    canvas.drawBitmap(personBitmap, null, leftLarge, null);
	    canvas.drawBitmap(flippedAdjustedPerson, null, rightLarge, null);

	    personBitmap.recycle();
	    flippedAdjustedPerson.recycle();

	    return result;
	}
	
	/**
	 * Places six unmirrored copies into fixed pixel rectangles, three on the left and three on the
	 * right; the rectangles do not scale with the background size. ScaleToFit.END scales the
	 * person uniformly to fit inside each rectangle and aligns it to the rectangle's right and
	 * bottom edges. A 200x400 person in in2 (96x373) gets scale min(0.48, 0.9325) = 0.48, becomes
	 * 96x192 and occupies (19, 258, 115, 450).
	 */
	public static Bitmap createCrazyMirror1(Bitmap backgroundBitmap, Bitmap personBitmap){
	    Rect temp = new Rect(0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
	    RectF input = new RectF(0, 0, personBitmap.getWidth(), personBitmap.getHeight());

	    //rectangles
	    RectF in2 = new RectF(19, 77, 115, 450);
	    RectF in3 = new RectF(118, 111, 200, 427);
	    RectF in4 = new RectF(199, 141, 266, 404);
	    RectF in6 = new RectF(580, 141, 646, 404);
	    RectF in7 = new RectF(650, 111, 732, 427);
	    RectF in8 = new RectF(733, 77, 830, 450);

	    Matrix m2 = new Matrix();
	    m2.setRectToRect(input, in2, Matrix.ScaleToFit.END);

	    Matrix m3 = new Matrix();
	    m3.setRectToRect(input, in3, Matrix.ScaleToFit.END);

	    Matrix m4 = new Matrix();
	    m4.setRectToRect(input, in4, Matrix.ScaleToFit.END);

	    Matrix m6 = new Matrix();
	    m6.setRectToRect(input, in6, Matrix.ScaleToFit.END);

	    Matrix m7 = new Matrix();
	    m7.setRectToRect(input, in7, Matrix.ScaleToFit.END);

	    Matrix m8 = new Matrix();
	    m8.setRectToRect(input, in8, Matrix.ScaleToFit.END);

	    RectF out2 = new RectF(in2);
	    RectF out3 = new RectF(in3);
	    RectF out4 = new RectF(in4);
	    RectF out6 = new RectF(in6);
	    RectF out7 = new RectF(in7);
	    RectF out8 = new RectF(in8);

	    m2.mapRect(out2);
	    m3.mapRect(out3);
	    m4.mapRect(out4);
	    m6.mapRect(out6);
	    m7.mapRect(out7);
	    m8.mapRect(out8);
	    //prepare result bitmap onto which individual input images will be stitched
	    Bitmap result = Bitmap.createBitmap(temp.width(), temp.height(),Bitmap.Config.ARGB_8888 );

	    //create canvas and stitch the individual input images onto result bitmap
	    Canvas canvas = new Canvas(result);

	    canvas.drawBitmap(backgroundBitmap, 0, 0, null);
	    backgroundBitmap.recycle();
	    Bitmap flippedInputPerson = getHMirror(personBitmap); 

	    // Each matrix maps person pixel coordinates straight onto the canvas, so no intermediate
	    // scaled bitmap is created.
	    canvas.drawBitmap(personBitmap, m2, null);
	    canvas.drawBitmap(personBitmap, m3, null);
	    canvas.drawBitmap(personBitmap, m4, null);
	    canvas.drawBitmap(personBitmap, m6, null);
	    canvas.drawBitmap(personBitmap, m7, null);
	    canvas.drawBitmap(personBitmap, m8, null);
	    personBitmap.recycle();
	    flippedInputPerson.recycle();

	    return result;

	}
	
	/**
	 * Draws six unmirrored copies whose heights fall from 80% to 30% of the background's height,
	 * centred at 10%, 25%, 35%, 45%, 55% and 65% of its width. For a 1000x800 background and a
	 * 200x400 person, in1 is 320x640 at (-60, 160), so its left part falls outside the canvas and
	 * is clipped.
	 */
	public static Bitmap createCrazyMirror3(Bitmap backgroundBitmap, Bitmap personBitmap){
		Rect temp = new Rect(0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
	    Rect input = new Rect(0, 0, personBitmap.getWidth(), personBitmap.getHeight());

	    float inpaspectRatio = ((float) input.width()) / input.height();
	    float inHeight1 = temp.height() * 0.8f;
	    float inHeight2 = temp.height() * 0.7f;
	    float inHeight3 = temp.height() * 0.6f;
	    float inHeight4 = temp.height() * 0.5f;
	    float inHeight5 = temp.height() * 0.4f;
	    float inHeight6 = temp.height() * 0.3f;
	    float inWidth1 = inHeight1 * inpaspectRatio;
	    float inWidth2 = inHeight2 * inpaspectRatio;
	    float inWidth3 = inHeight3 * inpaspectRatio;
	    float inWidth4 = inHeight4 * inpaspectRatio;
	    float inWidth5 = inHeight5 * inpaspectRatio;
	    float inWidth6 = inHeight6 * inpaspectRatio;

	    Rect in1 = new Rect(0, 0, (int) inWidth1, (int) inHeight1);
	    Rect in2 = new Rect(0, 0, (int) inWidth2, (int) inHeight2);
	    Rect in3 = new Rect(0, 0, (int) inWidth3, (int) inHeight3);
	    Rect in4 = new Rect(0, 0, (int) inWidth4, (int) inHeight4);
	    Rect in5 = new Rect(0, 0, (int) inWidth5, (int) inHeight5);
	    Rect in6 = new Rect(0, 0, (int) inWidth6, (int) inHeight6);

	    in1.offsetTo((int) (temp.width()*0.1f)-in1.centerX(), temp.height()-in1.height());
	    // in2 to in6 centre vertically on in1, which must be positioned first.
	    in2.offsetTo((int) (temp.width()*0.25f)-in2.centerX(), in1.centerY()-in2.centerY());
	    in3.offsetTo((int) (temp.width()*0.35f)-in3.centerX(), in1.centerY()-in3.centerY());
	    in4.offsetTo((int) (temp.width()*0.45f)-in4.centerX(), in1.centerY()-in4.centerY());
	    in5.offsetTo((int) (temp.width()*0.55f)-in5.centerX(), in1.centerY()-in5.centerY());
	    in6.offsetTo((int) (temp.width()*0.65f)-in6.centerX(), in1.centerY()-in6.centerY());

	    Bitmap result = Bitmap.createBitmap(temp.width(), temp.height(),Bitmap.Config.ARGB_8888 );

	    Canvas canvas = new Canvas(result);

	    canvas.drawBitmap(backgroundBitmap, 0, 0, null);
	    backgroundBitmap.recycle();
	    Bitmap flippedInputPerson = getHMirror(personBitmap);

	    // Drawn smallest first so the largest copy, in1, ends up on top.
	    canvas.drawBitmap(personBitmap, null, in6, null);
	    canvas.drawBitmap(personBitmap, null, in5, null);
	    canvas.drawBitmap(personBitmap, null, in4, null);
	    canvas.drawBitmap(personBitmap, null, in3, null);
	    canvas.drawBitmap(personBitmap, null, in2, null);
	    canvas.drawBitmap(personBitmap, null, in1, null);

	    personBitmap.recycle();
	    flippedInputPerson.recycle();
	    
	    return result;
	}
	
	/**
	 * Returns a new bitmap of the same size, flipped left to right by the negative x scale. The
	 * caller owns this copy and must recycle it. filter is false, so no bilinear filtering is
	 * applied.
	 */
	public static Bitmap getHMirror(Bitmap orgImage) {
		Matrix matrix = new Matrix();
		matrix.preScale(-1, 1);
		return Bitmap.createBitmap(orgImage, 0, 0,
				orgImage.getWidth(), orgImage.getHeight(), matrix, false);
	  }
	
	// expects "left right top bottom"
	private static RectF parseRect(String rectAsStr){
		RectF r = new RectF();
		StringTokenizer st = new StringTokenizer(rectAsStr," ");
		// A string without exactly four space-separated tokens yields a RectF with every side
		// zero. A token that is not an integer, such as "12.5", makes Integer.valueOf throw
		// NumberFormatException. "10 110 20 220" yields left 10, top 20, right 110, bottom 220.
		if(st.countTokens()==4){
			r.left = Integer.valueOf(st.nextToken());
			r.right = Integer.valueOf(st.nextToken());
			r.top = Integer.valueOf(st.nextToken());
			r.bottom = Integer.valueOf(st.nextToken());
		}
		return r;
	}
	
	/**
	 * Draws one copy per block in list order, so later blocks cover earlier ones; blocks whose
	 * type is neither "left" nor "right" are skipped. For a 200x400 person and position "10 110 20
	 * 220", r is (10, 20, 110, 220), ratio is 200/400 = 0.5 and out becomes (10, 20, 60, 220).
	 * scaleToFitHeight is then asked for height 200.
	 */
	public static Bitmap createCrazyMirror(CrazyMirror crazyMirror, Bitmap imgTemp, Bitmap imgPerson){
	    Rect temp = new Rect(0, 0, imgTemp.getWidth(), imgTemp.getHeight());
	    RectF input = new RectF(0, 0, imgPerson.getWidth(), imgPerson.getHeight());
	   
	    /*prepare result bitmap onto which individual input images will be stitched*/
	    Bitmap result = Bitmap.createBitmap(temp.width(), temp.height(),Bitmap.Config.ARGB_8888 );

	    /*create canvas and stitch the individual input images onto result bitmap*/
	    Canvas canvas = new Canvas(result);

	    canvas.drawBitmap(imgTemp, 0, 0, null);
	    imgTemp.recycle();
	    Bitmap flippedInputPerson = getHMirror(imgPerson);
	    imgTemp = null;
	    Iterator<Picblock> iterator = crazyMirror.blocks.iterator();
	    while(iterator.hasNext()){
	    	Picblock pblock = iterator.next();
	    	// The comparison is case-sensitive, and a block with a null type throws
	    	// NullPointerException.
	    	if(pblock.type.equals("left")){
	    		RectF r = parseRect(pblock.position);
	    		RectF out = new RectF(input);
	    		float ratio = r.height()/out.height();
	    		out.set(r.left, r.top, r.left + r.width()*ratio, r.bottom);
	    		// Each scaled copy is recycled once drawn, unless the scaling handed back the
	    		// person itself (same height), which is recycled at the end.
	    		imgTemp = BitmapUtil.scaleToFitHeight(imgPerson, (int)out.height());
	    		Matrix m = new Matrix();
	 	    	m.setRectToRect(out, r, Matrix.ScaleToFit.CENTER);
	    	    // A left copy is anchored by its top-left corner at out's top-left, which equals
	    	    // r's top-left.
	    	    canvas.drawBitmap(imgTemp, out.left, out.top, null);
	    	    if (imgTemp != imgPerson)
	    	    	imgTemp.recycle();
	    	}else if(pblock.type.equals("right")){
	    		RectF r = parseRect(pblock.position);
	    		RectF out = new RectF(input);
	    		float ratio = r.height()/out.height();
	    		out.set(r.right - r.width()*ratio, r.top, r.right, r.bottom);
	    		imgTemp = BitmapUtil.scaleToFitHeight(flippedInputPerson, (int)out.height());
	    		Matrix m = new Matrix();
	 	    	m.setRectToRect(out, r, Matrix.ScaleToFit.CENTER);
	 	    	// A right copy uses the mirrored person and is anchored so its right edge lands on
	 	    	// r.right, whatever width the scaled bitmap has.
	 	    	canvas.drawBitmap(imgTemp, out.right - imgTemp.getWidth(), out.top, null);
	 	    	if (imgTemp != flippedInputPerson)
	 	    		imgTemp.recycle();
	    	}
	    }
	    // Both are released only after the loop, since every block draws from one of them.
	    imgPerson.recycle();
	    flippedInputPerson.recycle();
	    // imgTemp stays null when no left or right block was drawn; recycling a copy already
	    // recycled above does nothing.
	    if (imgTemp != null)
	    	imgTemp.recycle();
	    
	    return result;
	}
}
