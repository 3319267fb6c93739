/*
 * Splits a source image and its region mask into four equal quadrants, runs BrUtil.convert on each
 * quadrant in a fixed pool of four threads, and stitches the four returned pixel arrays back into
 * one mask bitmap. The image size and the per-quadrant results live in static fields, so calls
 * that overlap share them. Each task writes only its own result array, and getShape reads the
 * arrays only after invokeAll has returned.
 */
package com.km.edgedetection;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ParallelProcessor {

    private static final int EXECUTOR_THREADS = 4;
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(EXECUTOR_THREADS);
    /**
     * Top-left quadrant result; fields 2, 3 and 4 hold top-right, bottom-left and bottom-right.
     */
    private static int[] mainMaskData1;
    private static int[] mainMaskData2;
    private static int[] mainMaskData3;
    private static int[] mainMaskData4;
    private static int w;
    private static int h;

    public static Bitmap convertParallel(Bitmap src, Bitmap shape){

        ArrayList<NativeTask> sections = new ArrayList<NativeTask>(EXECUTOR_THREADS);

        for (int i = 1; i<=EXECUTOR_THREADS; i++){
            sections.add(new NativeTask(src, shape, i));
        }

        // The size is set after the tasks are built but before they run, because each task reads w
        // and h when it crops.
        w = src.getWidth();
        h = src.getHeight();

        try {
            // invokeAll blocks until all four quadrants finish. If interrupted, some arrays may be
            // unset or from an earlier call. A quadrant that threw fails the whole call.
            for (Future<Void> section : EXECUTOR.invokeAll(sections)) {
                section.get();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            throw new RuntimeException(e.getCause());
        }

        return getShape();
    }

    /*
     *Parallel Processing for 4 cores
     */
    private static class NativeTask implements Callable<Void>{
        private final Bitmap _bitmapSrc;
        private final Bitmap _bitmapShape;
        private final int _coreIndex;


        /**
         * All four tasks hold the same src and shape and read them at the same time, each cropping
         * its own quadrant.
         */
        public NativeTask(Bitmap src, Bitmap shape, int coreIndex){
            _bitmapSrc = src;
            _bitmapShape = shape;
            _coreIndex = coreIndex;
        }

        @Override
        public Void call() throws Exception {
            convert(_bitmapSrc, _bitmapShape, _coreIndex);
            return null;
        }

    }

    /**
     * Each quadrant is w/2 by h/2 pixels, so each array must hold at least that many. For w=101
     * the quadrants sit at x=0 and x=50, each 50 wide, so column 100 stays transparent.
     */
    private static Bitmap getShape(){
        Bitmap shape = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shape);
        canvas.drawBitmap(Bitmap.createBitmap(mainMaskData1, w/2, h/2, Bitmap.Config.ARGB_8888), 0, 0, null);
        canvas.drawBitmap(Bitmap.createBitmap(mainMaskData2, w/2, h/2, Bitmap.Config.ARGB_8888), w/2, 0, null);
        canvas.drawBitmap(Bitmap.createBitmap(mainMaskData3, w/2, h/2, Bitmap.Config.ARGB_8888), 0, h/2, null);
        canvas.drawBitmap(Bitmap.createBitmap(mainMaskData4, w/2, h/2, Bitmap.Config.ARGB_8888), w/2, h/2, null);
        return shape;
    }

    /**
     * Both crops use the same rectangle, so the image pixels line up with the mask pixels. Index
     * values other than 1 to 4 do nothing.
     */
    public static void convert(Bitmap src, Bitmap shape, int coreIndex){
        switch (coreIndex){
            case 1:
                mainMaskData1 = BrUtil.convert(Bitmap.createBitmap(src, 0, 0, w/2, h/2), Bitmap.createBitmap(shape, 0, 0, w/2, h/2));
                break;

            case 2:
                mainMaskData2 = BrUtil.convert(Bitmap.createBitmap(src, w/2, 0, w/2, h/2), Bitmap.createBitmap(shape, w/2, 0, w/2, h/2));
                break;

            case 3:
                mainMaskData3 = BrUtil.convert(Bitmap.createBitmap(src, 0, h/2, w/2, h/2), Bitmap.createBitmap(shape, 0, h/2, w/2, h/2));
                break;

            case 4:
                mainMaskData4 = BrUtil.convert(Bitmap.createBitmap(src, w/2, h/2, w/2, h/2), Bitmap.createBitmap(shape, w/2, h/2, w/2, h/2));
                break;
        }
    }
}
