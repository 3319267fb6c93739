/*
 * Checks where the two start screens send the user. A photo is picked through MainActivityTab,
 * answered as a "path" result, and then passed on to the next activity while the start screen
 * finishes. pick() chains tap(), the result answer and a read of the next started intent, so each
 * call takes the screen's started activities in order.
 */
package com.km.cutpaste.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.km.cutpaste.util.freecollage.StickerActivityFreeCollage;
import com.km.cutpaste.util.tabswipenew.MainActivityTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

	@Test
	public void startCutsAPickedPhotoAndCloses() {
		Activity start = Robolectric.buildActivity(StartScreen.class).setup().get();
		// Cut forwards the picked path to CutActivity as its "url" extra.
		Intent cut = pick(start, "Cut");
		assertEquals(CutActivity.class.getName(), cut.getComponent().getClassName());
		assertEquals("/photo.jpg", cut.getStringExtra("url"));
		assertTrue(start.isFinishing());
	}

	@Test
	public void start2MakesACollageOrPastesOnlyWithSavedCuts() throws Exception {
		// With no saved cuts, Paste opens StartScreen instead of the photo picker.
		HomeUi.noCuts();
		Activity start2 = Robolectric.buildActivity(StartScreen2.class).setup().get();
		assertEquals(StartScreen.class.getName(), tap(start2, "Paste").getComponent().getClassName());

		// One saved cut file is enough to make Paste go to the picker.
		HomeUi.png(new File(Constants.CUT, "1.png"), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		Intent paste = pick(start2, "Paste");
		assertEquals(StickerActivity.class.getName(), paste.getComponent().getClassName());
		assertTrue(start2.isFinishing());

		// A fresh StartScreen2 is needed because the first one is already finishing.
		Activity again = Robolectric.buildActivity(StartScreen2.class).setup().get();
		assertEquals(StickerActivityFreeCollage.class.getName(), tap(again, "Create collage").getComponent().getClassName());
		assertTrue(again.isFinishing());
	}

	/**
	 * Clicks the view with the given label through HomeUi and returns the next intent the screen
	 * started with startActivity.
	 */
	private Intent tap(Activity screen, String label) {
		HomeUi.click(screen.getWindow().getDecorView(), label);
		return shadowOf(screen).getNextStartedActivity();
	}

	private Intent pick(Activity screen, String label) {
		assertEquals(MainActivityTab.class.getName(), tap(screen, label).getComponent().getClassName());
		// The picker was started for a result; answering it with RESULT_OK and a path makes the
		// screen start its next activity.
		ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("path", "/photo.jpg"));
		return shadowOf(screen).getNextStartedActivity();
	}
}
