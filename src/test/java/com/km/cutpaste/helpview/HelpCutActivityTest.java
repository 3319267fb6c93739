/*
 * Drives the help cut demo under Robolectric on the main looper's virtual clock. One test draws a
 * frame to start the scripted cut, advances time and checks that it hands over to the advanced
 * help screen and finishes. The other checks that clearing the edge image lets the view draw the
 * photo again.
 */
package com.km.cutpaste.helpview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;


import com.collagepro.cutpaste.photoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HelpCutActivityTest {

	@Test
	public void demoCutPlaysItsScriptAndOpensTheAdvancedHelp() {
		HelpCutActivity activity = Robolectric.buildActivity(HelpCutActivity.class).setup().get();
		// The shadow looper's clock is virtual, so idleFor runs the demo's posted steps at once,
		// with no real waiting.
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// the demo starts on the first frame; Robolectric draws none by itself
		View screen = activity.getWindow().getDecorView();
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
		// 52 points, one each 100 ms, then the cut is done
		looper.idleFor(Duration.ofMillis(5000));
		// At 5000 ms not all 52 points (52 × 100 ms = 5200 ms) have been played, so nothing has
		// started yet; the next 500 ms passes the end of the script.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		looper.idleFor(Duration.ofMillis(500));

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(AdvancedImageHelpScreen.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		AdvancedImageHelpScreen help = Robolectric.buildActivity(AdvancedImageHelpScreen.class, next).setup().get();
		View page = help.findViewById(android.R.id.content);
		assertTrue(page.isShown());
	}

	@Test
	public void clearedEdgeImageDrawsThePhotoAgain() {
		HelpCutActivity activity = Robolectric.buildActivity(HelpCutActivity.class).setup().get();
		HelpCutView cutView = (HelpCutView) activity.findViewById(R.id.sticker);
		// An edge image is set first so that clearEdgeImage has something to clear.
		cutView.setEdgeImg(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		cutView.clearEdgeImage();
		View screen = activity.getWindow().getDecorView();
		// The frame is drawn after the clear, so a dest set here shows that the photo branch of
		// drawing ran.
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
		// dest is set where the photo is drawn
		assertTrue(cutView.dest != null);
	}
}
