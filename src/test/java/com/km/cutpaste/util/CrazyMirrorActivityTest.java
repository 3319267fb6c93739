/*
 * Reaches the crazy mirror screen the way a user does: from the home screen, through the edit
 * gallery, to a saved cut. It then checks the picture the screen composes and saves. The cut is
 * opaque red on its left half and transparent on its right, so pixel probes can tell the cut from
 * its mirror. The second test runs every effect against every background.
 */
package com.km.cutpaste.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;

import com.collagepro.cutpaste.photoeditor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CrazyMirrorActivityTest {

	/**
	 * The effect and background buttons under test. BG_COLORS is index-matched to BACKGROUNDS and
	 * gives the colour each background is expected to paint.
	 */
	private static final int[] EFFECTS = { R.id.effect1, R.id.effect2, R.id.effect3 };
	private static final int[] BACKGROUNDS = { R.id.bg1, R.id.bg2, R.id.bg3, R.id.bg4 };
	private static final int[] BG_COLORS = { 0xFF90CAF9, 0xFFA5D6A7, 0xFFFFE082, 0xFFCE93D8 };

	private Activity activity;

	/** A 100x200 cut: opaque red on its left half, transparent on the right. */
	@Before
	public void openCut() throws Exception {
		Bitmap cut = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
		Paint red = new Paint();
		red.setColor(Color.RED);
		new Canvas(cut).drawRect(0, 0, 50, 200, red);
		// Old cuts are cleared before this one is written, so grid item 0 is this cut, as the path
		// check below confirms.
		HomeUi.noCuts();
		File file = HomeUi.png(new File(Constants.CUT, "1.png"), cut);
		HomeUi.inlineTasks();
		// Home -> Crazy mirror -> the saved cut.
		Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		HomeUi.click(home.getWindow().getDecorView(), "Crazy mirror");
		Activity gallery = Robolectric.buildActivity(EditGalleryActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		((GridView) gallery.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
		Intent mirror = shadowOf(gallery).getNextStartedActivity();
		assertEquals(file.getPath(), mirror.getStringExtra("path"));
		activity = Robolectric.buildActivity(CrazyMirrorActivity.class, mirror).setup().get();
		HomeUi.idle();
	}

	@Test
	public void savesTheCutAndItsMirrorOnTheChosenBackground() {
		HomeUi.click(activity.getWindow().getDecorView(), "Backgrounds");
		activity.findViewById(R.id.bg3).performClick();
		HomeUi.idle();
		HomeUi.click(activity.getWindow().getDecorView(), "Save");

		String name = activity.getString(R.string.image_path);
		// Drops the last six characters of image_path; what remains names the folder the screen
		// saves into.
		File folder = new File(Environment.getExternalStorageDirectory() + name.substring(0, name.length() - 6));
		File[] saved = folder.listFiles();
		// Exactly one file must be there, so the folder must hold no earlier creations.
		assertEquals(1, saved.length);
		Bitmap png = BitmapFactory.decodeFile(saved[0].getPath());
		// mirror1 on bg3: the cut scaled to 170x340 at (70,40), its mirror right-aligned at x=530.
		assertEquals(600, png.getWidth());
		// Probes along y=200: the cut spans x 70..240 with its red half at 70..155, so x=100 is
		// red and x=200 is background. The mirror spans 360..530 with its red half at 445..530, so
		// x=400 is background and x=500 is red.
		assertEquals(0xFFFFE082, png.getPixel(10, 10));
		assertEquals(Color.RED, png.getPixel(100, 200));
		assertEquals(0xFFFFE082, png.getPixel(200, 200));
		assertEquals(0xFFFFE082, png.getPixel(400, 200));
		assertEquals(Color.RED, png.getPixel(500, 200));
	}

	@Test
	public void everyEffectHasATemplateForEveryBackground() {
		// A choice without a template leaves the previous picture on screen.
		Bitmap previous = shown();
		for (int effect : EFFECTS) {
			for (int i = 0; i < BACKGROUNDS.length; i++) {
				activity.findViewById(effect).performClick();
				HomeUi.idle();
				activity.findViewById(BACKGROUNDS[i]).performClick();
				HomeUi.idle();
				Bitmap shown = shown();
				assertNotSame(previous, shown);
				// The top-right corner (599,0) is expected to show the background colour under
				// every effect.
				assertEquals(BG_COLORS[i], shown.getPixel(599, 0));
				previous = shown;
			}
		}
	}

	private Bitmap shown() {
		ImageView view = activity.findViewById(R.id.imageview_crazymirror);
		// The cast fails if the view holds anything other than a BitmapDrawable.
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}
}
