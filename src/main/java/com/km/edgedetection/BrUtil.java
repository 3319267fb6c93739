package com.km.edgedetection;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.Log;

import com.km.cutpaste.util.Constants;

import java.util.Arrays;

public class BrUtil {

	public static Bitmap mImage;
	static Path path = new Path();

	private static int skipStrength;
	private static int applyStrength;
	
	/*
	 * Convert Image at Client Level
	 * Parallel Processing Approach
	 */	
	public static Bitmap _convertImage_Client(Bitmap src, Path edgePath, Rect clipRect) {
		long startTime = System.currentTimeMillis();
			if (src == null)
				return null;

			int w = src.getWidth();
			int h = src.getHeight();

			// The traced path is rasterised into a mask at full source size, so mask pixel indices
			// line up with source pixel indices.
			mImage = BrUtil.drawFloodFillOutput(edgePath, w, h);
			/*
			 * Highlight & Alpha Applied Image
			 */
			mImage = BrUtil.makeFinalBitmap(src, ParallelProcessor.convertParallel(src, mImage),	w, h);
			// The crop happens last, so clipRect is in full-image coordinates and must lie inside
			// w by h.
			mImage =  Bitmap.createBitmap(mImage,  clipRect.left, clipRect.top, 
					clipRect.width(), clipRect.height());
        long endTime = System.currentTimeMillis();
        Log.i("time taken by method _convertImage_Client: ", String.valueOf(endTime-startTime));
			return mImage;
		}
	
	/*
	 * Supplies the segmentation data to the native side
	 */	
	public static int[] convert(Bitmap imageData, Bitmap fgBgMaskImgData){
        long startTime = System.currentTimeMillis();

		//Default algorithm values
		skipStrength = 1;
		applyStrength = 1;
		
		int w = fgBgMaskImgData.getWidth();
		int h = fgBgMaskImgData.getHeight();
		// There is one entry per mask pixel, row-major, so d[j*w+i] is the pixel at column i, row
		// j.
		int[]d = new int[w*h];
		
		//convert to int[] from Bitmap
		fgBgMaskImgData.getPixels(d, 0, w, 0, 0, w, h);
		
		//Recycle Mask, its not needed beyond this point
		if(fgBgMaskImgData != null && !fgBgMaskImgData.isRecycled()) 
		{
			fgBgMaskImgData.recycle();
			System.gc();
		}
		
		//Create Side Array
		float[] sideArr = EdgeDetectionNative.createSideArrFromRG(d);
		// Labels spread one pixel per pass (dis = 1), with at most 100 passes, so a seed reaches
		// no further than 100 pixels.
		float[] arr = separate(imageData, sideArr, 1,  100);
        long endTime = System.currentTimeMillis();
        Log.i("convert: ", String.valueOf(endTime-startTime));
        		return EdgeDetectionNative.getMask(arr);
	}

	/*
	 * Flood Fill Output while Edge Creation
	 */
	public static Bitmap drawFloodFillOutput(Path edgePath, int w, int h){
		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

		// The edge stroke is yellow, which has both red and green set. The filled interior is
		// green and everything else is red; the side array is built from these channels.
		int edgeColor = Color.argb(255, 255, 255, 0);
		int fgColor = Color.argb(255, 0, 255, 0);
		int bgColor = Color.argb(255, 255, 0, 0);

		/*Edge*/
		Paint edgepaint = new Paint();
		edgepaint.setStyle(Paint.Style.STROKE);
		edgepaint.setColor(edgeColor);
		edgepaint.setStrokeWidth(Constants.CUT_LINE_WIDTH);

		/*Background*/
		Paint bgpaint = new Paint();
		bgpaint.setStyle(Paint.Style.FILL);
		bgpaint.setColor(bgColor);

		/*Foreground*/
		Paint fgpaint = new Paint();
		fgpaint.setStyle(Paint.Style.FILL_AND_STROKE);
		fgpaint.setColor(fgColor);
		// The fill stroke is a third of the edge stroke width, so the yellow band covers the green
		// fill's outline.
		fgpaint.setStrokeWidth(Constants.CUT_LINE_WIDTH/3);
		
		Canvas c = new Canvas(output);
		// The order matters. Red background first, then the filled green interior, then the wider
		// yellow stroke on top, so the boundary band stays yellow.
		c.drawColor(bgColor);
		c.drawPath(edgePath, fgpaint);
		c.drawPath(edgePath, edgepaint);
		return output;
	}
	
	/*
	 * Highlighting Image
	 */
	 public static Bitmap highlightImage(Bitmap src) {
		    long startTime = System.currentTimeMillis();

		    // create new bitmap, which will be painted and becomes result image
		    Bitmap bmOut = Bitmap.createBitmap(src.getWidth()+96, src.getHeight()+96, Bitmap.Config.ARGB_8888);
		    // setup canvas for painting
		    Canvas canvas = new Canvas(bmOut);
		    // setup default color
		    canvas.drawColor(0, PorterDuff.Mode.CLEAR);

		    // create a blur paint for capturing alpha
		    Paint ptBlur = new Paint();
		    ptBlur.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL));
		    int[] offsetXY = new int[2];
		    // capture alpha into a bitmap
		    Bitmap bmAlpha = src.extractAlpha(ptBlur, offsetXY);
		    //recycle original bitmap. It is not necessary anymore
		    if(src != null && !src.isRecycled()) 
			{
				// src is recycled here, so callers must not use the bitmap they passed in after
				// this returns.
				src.recycle();
				System.gc();
			}
		    // create a color paint
		    Paint ptAlphaColor = new Paint();
		    ptAlphaColor.setAntiAlias(true);
		    ptAlphaColor.setColor(0xFFFF00FF);
		    // paint color for captured alpha regions
		    canvas.drawBitmap(bmAlpha, offsetXY[0], offsetXY[1], ptAlphaColor);
		    //recycle alpha bitmap. It is not necessary
		    if(bmAlpha != null && !bmAlpha.isRecycled()) 
			{
		    	bmAlpha.recycle();
		    	System.gc();
			}
		    canvas.drawBitmap(bmOut, 0, 0, ptAlphaColor);

		    long endTime = System.currentTimeMillis();
		    Log.i("time taken by method highlightImage: ", String.valueOf(endTime-startTime));
		
		    return bmOut;
		  }

	 /*
	  * Make Cut Shape_Client
	  */	
	private static Bitmap makeFinalBitmap(Bitmap src, final Bitmap shape, int w, int h){
		long startTime = System.currentTimeMillis();
		// The result is w by h, so the 96 pixel margin from highlightImage falls outside it and is
		// cut off.
		mImage = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		 Bitmap bitmapShape = shape;

		 	bitmapShape =  highlightImage(bitmapShape);
		 

		//SRC_ATOP draws the source only where the shape is already drawn
		Paint paint = new Paint();
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
		
		Paint myPaint = new Paint();
		myPaint.setStyle(Paint.Style.FILL);
		   myPaint.setColor(0xffff00ff);     // pink
		    myPaint.setAlpha(0xff);           // opaque
		    
		Canvas c = new Canvas(mImage);
		
		c.drawBitmap(bitmapShape, 0, 0, myPaint);
		// Under SRC_ATOP the source shows only where the highlighted shape has alpha, so pixels
		// outside the blurred shape stay transparent.
		c.drawBitmap(src, 0, 0, paint);
		if(bitmapShape != null && !bitmapShape.isRecycled()) 
		{
			bitmapShape.recycle();
			System.gc();
		}
		// Both inputs are recycled, including the caller's source bitmap.
		if(src != null && !src.isRecycled()) 
		{
			src.recycle();
			System.gc();
		}
		    long endTime = System.currentTimeMillis();
				Log.i("time taken by method makeFinalBitmap: ", String.valueOf(endTime-startTime));
		return mImage;
	}


	/**
	 * Labels spread from pixels with a nonzero state to their neighbours. The spread is weakened
	 * by luminance difference and stops when a pass changes nothing or maxIteration passes have
	 * run. stateArr must have exactly width*height entries.
	 */
	public static float[] separate (Bitmap img, float[] stateArr, int dis, int maxIteration){
	    long startTime = System.currentTimeMillis();
	    long mycounter = 0;
	    int len = stateArr.length;
	    float[] strengthArr = new float[len];
	    float[] imgDataF = new float[len]; //stores luminance values. 0-1.
	    float[] stateNextArr;
	    float[] strengthNextArr;
	    int changes = 1;
	    int n = 0;
	    
	    //Get Pixel Data
	    int width = img.getWidth();
	    int height = img.getHeight();
	    int[] imgData = new int[width*height];
	    img.getPixels(imgData, 0, width, 0, 0, width, height);
	    
	    //Data Initialisation. Fills luminance and initial strengths
	    for (int i = 0; i < len; i++){
	        //luminance calculation
	    	int r = Color.red(imgData[i]);
	    	int g = Color.green(imgData[i]);
	    	int b = Color.blue(imgData[i]);
	        // Rec. 709 luma weights scaled to 0..1. For example, white gives 1.0 and pure red
	        // gives 0.2126.
	        imgDataF[i] = (.2126f*r + .7152f*g + .0722f*b)/255f;

	        //initial strengths
	        if (stateArr[i] != 0){
	            // Seeded pixels start at full strength 1 and unlabelled pixels at 0.
	            strengthArr[i] = 1f;
	        }else{
	            strengthArr[i] = 0f;
	        }
	    }

	    stateNextArr = Arrays.copyOf(stateArr, len);
	    strengthNextArr = Arrays.copyOf(strengthArr, len);

	    //Spread states
	    while (changes > 0 && n < maxIteration){
	        changes = 0;
	        n++;
	        
	        /*
	         * Iterating pixel by pixel. p is the pixel under observation
	         * q is the neighbouring pixel
	         */	     
	        for (int i = 0; i < width; i++){
	        	// The neighbourhood window is clamped to the image, so border pixels have fewer
	        	// neighbours.
	        	int minLimit = Math.max(0, i - dis);
	            int maxLimit = Math.min(i + dis + 1, width);
	            
	            for (int j = 0; j < height; j++){
	                float Strength_p = strengthArr[j*width+i];
	                mycounter++;
	                //skip if you can't exceed it
	                if (skipStrength < 0 || Strength_p != 1){
	                    float C_p = imgDataF[j*width+i];
	                    
	                    int minRowLimit = Math.max(0,  j - dis);
	                    int maxRowLimit = Math.min(j + dis + 1, height);
	                    
	                    for (int x = minLimit; x < maxLimit; x++){
	                        for (int y = minRowLimit; y < maxRowLimit; y++){
	                            float C_q = imgDataF[y*width+x];
	                            float S_q = stateArr[y*width+x];
	                            float Strength_q = strengthArr[y*width+x];
	                            float absDiffCpCq = Math.abs(C_q - C_p);

	                            float oneMinusC_pC_q = (1f - absDiffCpCq);
	                            // A neighbour with strength 1 and a luminance difference of 0.2
	                            // offers 0.8. It wins only if 0.8 exceeds p's current strength.
	                            if (oneMinusC_pC_q * Strength_q > Strength_p){
	                                if (applyStrength > 0){
	                                    // With applyStrength > 0, later neighbours in the same
	                                    // window must beat the new, higher value.
	                                    Strength_p = oneMinusC_pC_q * Strength_q;
	                                }
	                                stateNextArr[j*width+i] = S_q;
	                                strengthNextArr[j*width+i] = oneMinusC_pC_q * Strength_q;
	                                changes++;
	                            }
	                        }
	                    }
	                }
	            }
	        }
	        // Copies, so the next pass reads this pass's result while it writes its own.
	        stateArr = Arrays.copyOf(stateNextArr, len);
	        strengthArr = Arrays.copyOf(strengthNextArr, len);
	    }
	    long endTime = System.currentTimeMillis();
        Log.i("time taken by method separate: ", String.valueOf(endTime-startTime));
        Log.i("mycounter value : ", String.valueOf(mycounter));
	    return stateArr;
	}
}
