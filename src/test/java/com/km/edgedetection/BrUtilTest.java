package com.km.edgedetection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.km.cutpaste.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The smart cut under CutActivity: a 30 px band painted loosely over a disc's edge is split at the
 * edge itself, and the photo comes back cut out and cropped to the clipping rectangle.
 */
@RunWith(RobolectricTestRunner.class)
public class BrUtilTest {

	@Test
	public void smartCutFollowsTheEdgeInsideThePaintedBand() {
		Constants.CUT_LINE_WIDTH = 30;
		Bitmap photo = Bitmap.createBitmap(200, 240, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(photo);
		c.drawColor(Color.WHITE);
		Paint disc = new Paint();
		disc.setColor(Color.rgb(200, 0, 0));
		c.drawCircle(100, 120, 50, disc);
		// the stroke runs 8 px outside the disc's edge, so the band covers r 43..73
		Path stroke = new Path();
		stroke.addCircle(100, 120, 58, Path.Direction.CW);

		Bitmap cut = BrUtil._convertImage_Client(photo, stroke, new Rect(0, 20, 200, 220));

		assertEquals(200, cut.getWidth());
		assertEquals(200, cut.getHeight());
		// cut coordinates are the photo's moved up by 20
		assertDisc(cut.getPixel(100, 100));
		assertDisc(cut.getPixel(100 + 35, 100));
		assertDisc(cut.getPixel(100, 100 - 40));
		// band pixels outside the disc and everything beyond the band are transparent
		assertTrue(Color.alpha(cut.getPixel(100 + 66, 100)) < 10);
		assertTrue(Color.alpha(cut.getPixel(100, 100 + 66)) < 10);
		assertEquals(0, Color.alpha(cut.getPixel(5, 5)));
		assertEquals(0, Color.alpha(cut.getPixel(195, 195)));
	}

	/** The blurred mask leaves the inside all but opaque. */
	private static void assertDisc(int pixel) {
		assertEquals(Color.rgb(200, 0, 0), pixel | 0xFF000000);
		assertTrue(Color.alpha(pixel) > 240);
	}
}
