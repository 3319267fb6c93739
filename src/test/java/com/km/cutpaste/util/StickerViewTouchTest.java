/*
 * Feeds hand-built MotionEvents to a laid-out 320x400 StickerView holding one piece, then checks
 * the piece's centre, scale and angle along with pixels from a full redraw. Each gesture starts
 * from where the last one left the piece, so the pinch begins at the dragged position and the turn
 * begins at double size. Event times are passed explicitly, which lets the double-tap test control
 * the gap between taps.
 */
package com.km.cutpaste.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.km.cutpaste.util.freecollage.beans.CustomTouch;
import com.km.cutpaste.util.freecollage.beans.ImageObject;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Drives StickerView with real touch events: a 100x50 red piece, top-left at (60,100), so its
 * centre is (110,125).
 */
@RunWith(RobolectricTestRunner.class)
public class StickerViewTouchTest {
	private StickerView view;
	private ImageObject piece;
	/**
	 * Set by the listener to the object the view reports for a double tap; it stays null until one
	 * is recognised.
	 */
	private Object doubleTapped;

	@Before
	public void setUp() {
		Context context = RuntimeEnvironment.getApplication();
		view = new StickerView(context);
		// The view is measured and laid out by hand because it is never attached to a window.
		view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 320, 400);
		Bitmap red = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		piece = new ImageObject(red, context.getResources());
		view.init(piece);
		view.loadImages(context, true, new int[] { 60, 100 });
		view.setOnActionListener(new StickerView.ActionListener() {
			// Cut callbacks are ignored; only double taps are recorded.
			public void onCutActionListener(RectF rect, Path path, List<Point> points) {
			}

			public void onDoubleTapListener(Object obj, CustomTouch.PointInfo touchPoint) {
				doubleTapped = obj;
			}
		});
	}

	@Test
	public void dragMovesPinchScalesAndTwoFingerTurnRotates() {
		// The finger moves from (100,120) to (140,170), a shift of +40,+50, so the centre goes
		// from (110,125) to (150,175) and the piece now spans x 100..200 and y 150..200.
		touch(MotionEvent.ACTION_DOWN, 0, 100, 120);
		touch(MotionEvent.ACTION_MOVE, 20, 120, 150);
		touch(MotionEvent.ACTION_MOVE, 40, 140, 170);
		touch(MotionEvent.ACTION_UP, 60, 140, 170);
		assertEquals(150, piece.getCenterX(), 0.01);
		assertEquals(175, piece.getCenterY(), 0.01);
		assertEquals(1, piece.getScaleX(), 0.001);
		// (195,195) lies inside the moved piece, while (65,105) was covered only before the drag
		// and now reads black.
		assertEquals(Color.RED, pixel(195, 195));
		assertEquals(Color.BLACK, pixel(65, 105));

		// Fingers 60 px apart spread to 120 px: twice the size, same centre and angle.
		touch(MotionEvent.ACTION_DOWN, 1000, 120, 175);
		// The second finger has pointer index 1, which is packed into the action's pointer-index
		// bits.
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 1010, 120, 175, 180, 175);
		touch(MotionEvent.ACTION_MOVE, 1030, 90, 175, 210, 175);
		touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 1040, 90, 175, 210, 175);
		touch(MotionEvent.ACTION_UP, 1050, 90, 175);
		// The gap between the fingers grows from 60 to 120 px, which doubles both scales; the
		// midpoint stays at (150,175), so the centre does not move.
		assertEquals(2, piece.getScaleX(), 0.001);
		assertEquals(2, piece.getScaleY(), 0.001);
		assertEquals(150, piece.getCenterX(), 0.01);
		assertEquals(175, piece.getCenterY(), 0.01);
		assertEquals(0, piece.getAngle(), 0.001);
		// At double size the piece spans x 50..250, so (55,130) is now red.
		assertEquals(Color.RED, pixel(55, 130));

		// The line between the fingers turns from across to down: a quarter turn about the middle.
		touch(MotionEvent.ACTION_DOWN, 2000, 110, 175);
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2010, 110, 175, 190, 175);
		touch(MotionEvent.ACTION_MOVE, 2030, 150, 135, 150, 215);
		touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2040, 150, 135, 150, 215);
		touch(MotionEvent.ACTION_UP, 2050, 150, 135);
		// The fingers start at (110,175) and (190,175) and end at (150,135) and (150,215). The
		// line between them turns from angle 0 to pi/2 at the same 80 px length, so the scale
		// stays 2 and the midpoint stays (150,175).
		assertEquals(Math.PI / 2, piece.getAngle(), 0.001);
		assertEquals(2, piece.getScaleX(), 0.001);
		assertEquals(150, piece.getCenterX(), 0.01);
		assertEquals(175, piece.getCenterY(), 0.01);
		// 200x100 stood upright: 100 wide, 200 high.
		assertEquals(Color.RED, pixel(150, 85));
		assertEquals(Color.BLACK, pixel(60, 175));
	}

	@Test
	public void doubleTapReachesTheListenerOnlyWhenQuick() {
		// Two taps 500 ms apart must not count as a double tap.
		touch(MotionEvent.ACTION_DOWN, 0, 110, 125);
		touch(MotionEvent.ACTION_UP, 50, 110, 125);
		touch(MotionEvent.ACTION_DOWN, 500, 110, 125);
		touch(MotionEvent.ACTION_UP, 550, 110, 125);
		assertNull(doubleTapped);

		// This tap comes 100 ms after the last up and 2 px away, which the view accepts; the taps
		// also leave the piece where it was.
		touch(MotionEvent.ACTION_DOWN, 650, 112, 127);
		touch(MotionEvent.ACTION_UP, 700, 112, 127);
		assertSame(piece, doubleTapped);
		assertEquals(110, piece.getCenterX(), 0.01);
	}

	@Test
	public void wideBitmapAfterATallOneFillsTheWidth() {
		Bitmap tall = Bitmap.createBitmap(100, 400, Bitmap.Config.ARGB_8888);
		tall.eraseColor(Color.BLUE);
		view.setBitmap(tall);
		// Fitted to the height, with gaps at the sides.
		assertEquals(Color.BLACK, pixel(2, 200));
		Bitmap wide = Bitmap.createBitmap(320, 160, Bitmap.Config.ARGB_8888);
		wide.eraseColor(Color.GREEN);
		view.setBitmap(wide);
		// Fitted to the width: 320 x 160 from y 120, no gap at the sides.
		assertEquals(Color.GREEN, pixel(2, 200));
		assertEquals(Color.GREEN, pixel(317, 200));
	}

	/** One event with fingers at x0,y0, x1,y1, ... sent through the view. */
	private void touch(int action, long time, float... xy) {
		// Pairs the xy values into n fingers; an odd trailing value is ignored.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			// Pointer ids equal their indexes, so the same finger keeps its id from one event to
			// the next.
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		// Every event has down time 0 and the caller's event time; the trailing arguments set x
		// and y precision to 1 and the source to the touchscreen.
		MotionEvent event = MotionEvent.obtain(0, time, action, n, properties, coords, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private int pixel(int x, int y) {
		// Draws the whole view into a new 320x400 bitmap on each call, so every read reflects the
		// piece's current state.
		Bitmap bitmap = Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap.getPixel(x, y);
	}
}
