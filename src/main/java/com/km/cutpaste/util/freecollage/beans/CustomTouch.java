package com.km.cutpaste.util.freecollage.beans;

import android.view.MotionEvent;

/**
 * Turns touch events into moves of the object under the first finger: one finger drags it, two
 * fingers scale it by their distance and turn it by the angle of the line between them. Two
 * quick taps on the same spot are reported as a double tap. The listener finds, selects and
 * places the objects; T is the type of object it hands out (views that implement the listener
 * raw deal in Object).
 */
public class CustomTouch<T> {

	public interface CommonListener<T> {
		/** The object under the touch point, or null. */
		T getDraggableObjectAtPoint(PointInfo touchPoint);

		void getPositionAndScale(T obj, Image.PositionAndScale objPosAndScaleOut);

		/** Returns false when the object does not take the new position. */
		boolean setPositionAndScale(T obj, Image.PositionAndScale newObjPosAndScale, PointInfo touchPoint);

		/** Called with the grabbed object on the first finger down, with null on the last finger up. */
		void selectObject(T obj, PointInfo touchPoint);

		/** obj is null when the second tap hit no object. */
		void onDoubleTap(T obj, PointInfo touchPoint);
	}

	/**
	 * The fingers of one touch event. getX and getY give the first finger, or the middle of the
	 * first two when two or more are down.
	 */
	public static class PointInfo {
		/**
		 * Fingers beyond the twentieth are dropped.
		 */
		private static final int MAX_TOUCH_POINTS = 20;
		private float[] xs = new float[MAX_TOUCH_POINTS];
		private float[] ys = new float[MAX_TOUCH_POINTS];
		private float[] pressures = new float[MAX_TOUCH_POINTS];
		private int numPoints;
		private float x, y;
		private boolean isDown;

		void set(MotionEvent event) {
			int action = event.getActionMasked();
			// A finger being lifted is still in the event; it is left out.
			int lifted = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
			numPoints = 0;
			// The loop stops at the array size, whatever the pointer count.
			for (int i = 0; i < event.getPointerCount() && numPoints < MAX_TOUCH_POINTS; i++) {
				if (i == lifted)
					continue;
				xs[numPoints] = event.getX(i);
				ys[numPoints] = event.getY(i);
				pressures[numPoints] = event.getPressure(i);
				numPoints++;
			}
			// Up and cancel mark the gesture as over.
			isDown = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
			// With fingers at (100,200) and (300,400), the point is (200,300). On an up event the
			// one remaining finger is kept, so xs[0] always holds a finger.
			x = numPoints > 1 ? (xs[0] + xs[1]) / 2 : xs[0];
			y = numPoints > 1 ? (ys[0] + ys[1]) / 2 : ys[0];
		}

		public void set(PointInfo other) {
			// All slots are copied, so the two PointInfos never share arrays.
			System.arraycopy(other.xs, 0, xs, 0, MAX_TOUCH_POINTS);
			System.arraycopy(other.ys, 0, ys, 0, MAX_TOUCH_POINTS);
			System.arraycopy(other.pressures, 0, pressures, 0, MAX_TOUCH_POINTS);
			numPoints = other.numPoints;
			x = other.x;
			y = other.y;
			isDown = other.isDown;
		}

		public boolean isDown() {
			return isDown;
		}

		public float[] getXs() {
			return xs;
		}

		public float[] getYs() {
			return ys;
		}

		public float[] getPressures() {
			return pressures;
		}

		public int getNumTouchPoints() {
			return numPoints;
		}

		public float getX() {
			return x;
		}

		public float getY() {
			return y;
		}

		/**
		 * Meaningful only when two or more fingers are down.
		 */
		float getSpanX() {
			return Math.abs(xs[1] - xs[0]);
		}

		float getSpanY() {
			return Math.abs(ys[1] - ys[0]);
		}

		float getSpan() {
			return (float) Math.hypot(xs[1] - xs[0], ys[1] - ys[0]);
		}

		/** Angle in radians of the line from the first finger to the second. */
		float getAngle() {
			// atan2 gives -π..π. A change across ±π comes out near 2π, which draws the same turn.
			return (float) Math.atan2(ys[1] - ys[0], xs[1] - xs[0]);
		}
	}

	/**
	 * Milliseconds, compared against getEventTime.
	 */
	private static final long DOUBLE_TAP_TIME = 300;
	/**
	 * In pixels, between the two down points.
	 */
	private static final float DOUBLE_TAP_DISTANCE = 50;
	// Fingers closer than this give no scale on that axis: the ratio would jump.
	private static final float MIN_SPAN = 10;

	private CommonListener<T> listener;
	private PointInfo currPoint = new PointInfo();
	private T selectedObject;
	private Image.PositionAndScale startPos = new Image.PositionAndScale();
	private Image.PositionAndScale newPos = new Image.PositionAndScale();
	private int startNumPoints;
	private float startX, startY, startSpan, startSpanX, startSpanY, startAngle;
	/**
	 * -1 means no first tap is waiting for a second.
	 */
	private long lastDownTime = -1;
	private float lastDownX, lastDownY;

	public CustomTouch(CommonListener<T> listener) {
		this.listener = listener;
	}

	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		currPoint.set(event);
		if (action == MotionEvent.ACTION_DOWN) {
			selectedObject = listener.getDraggableObjectAtPoint(currPoint);
			// A second down within 300 ms and 50 px of the first is a double tap.
			if (lastDownTime >= 0 && event.getEventTime() - lastDownTime <= DOUBLE_TAP_TIME
					&& Math.hypot(currPoint.getX() - lastDownX, currPoint.getY() - lastDownY) <= DOUBLE_TAP_DISTANCE) {
				// Reset, so a third tap starts a new pair instead of giving another double tap.
				lastDownTime = -1;
				listener.onDoubleTap(selectedObject, currPoint);
			} else {
				lastDownTime = event.getEventTime();
				lastDownX = currPoint.getX();
				lastDownY = currPoint.getY();
			}
			// An object hit by a double tap is also selected, and a drag starts.
			if (selectedObject != null) {
				listener.selectObject(selectedObject, currPoint);
				anchor();
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// Up or cancel ends the gesture, and the listener is told with null.
			selectedObject = null;
			listener.selectObject(null, currPoint);
		} else if (selectedObject != null) {
			// Any change in finger count re-anchors, so the object does not jump.
			if (currPoint.getNumTouchPoints() != startNumPoints) {
				// A finger came or went: the gesture goes on from here.
				anchor();
			} else if (action == MotionEvent.ACTION_MOVE) {
				// A down or up of the same finger count does not move the object.
				move();
			}
		}
		return true;
	}

	/**
	 * Takes the object's position and the fingers as they are now as the start of the gesture.
	 */
	private void anchor() {
		// Re-anchoring on every finger change matters. When a second finger lands, the midpoint
		// shifts by half the gap; measuring from the old start would jump the object by that much.
		listener.getPositionAndScale(selectedObject, startPos);
		startNumPoints = currPoint.getNumTouchPoints();
		startX = currPoint.getX();
		startY = currPoint.getY();
		// Span and angle are only taken with two fingers, and move reads them under the same test.
		if (startNumPoints > 1) {
			startSpan = currPoint.getSpan();
			startSpanX = currPoint.getSpanX();
			startSpanY = currPoint.getSpanY();
			startAngle = currPoint.getAngle();
		}
	}

	private void move() {
		// Everything is measured from the anchor, not step by step, so rounding does not build up.
		// A span going from 100 to 150 gives the start scale × 1.5.
		float scale = startPos.getScale();
		float scaleX = startPos.getScaleX();
		float scaleY = startPos.getScaleY();
		float angle = startPos.getAngle();
		if (startNumPoints > 1) {
			if (startSpan > MIN_SPAN)
				scale *= currPoint.getSpan() / startSpan;
			if (startSpanX > MIN_SPAN)
				scaleX *= currPoint.getSpanX() / startSpanX;
			if (startSpanY > MIN_SPAN)
				scaleY *= currPoint.getSpanY() / startSpanY;
			angle += currPoint.getAngle() - startAngle;
		}
		// The new centre is the start centre plus how far the fingers travelled. The flags come
		// from startPos, so the object decides which parts apply.
		newPos.set(startPos.getXOff() + currPoint.getX() - startX, startPos.getYOff() + currPoint.getY() - startY,
				startPos.isUpdateScale(), scale, startPos.isUpdateScaleXY(), scaleX, scaleY,
				startPos.isUpdateAngle(), angle);
		// A refused move leaves the object where it is. The next move again starts from the
		// anchor.
		listener.setPositionAndScale(selectedObject, newPos, currPoint);
	}
}
