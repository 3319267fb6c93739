/*
 * Exercises the cut screen's modes on a generated 300x400 photo: a freehand smart cut around the
 * disc, an exact cut along a drawn loop, a circle cut and a square cut, plus the warning for an
 * empty or tiny selection. Each test opens the screen with the photo's path and waits until the
 * cut view has loaded its bitmap. It draws one frame so the view's dest rectangle is known, then
 * strokes at view points derived from dest. Saving writes a trimmed cut under CUT and cropped and
 * original images under ADVANCE_CUT; the tests decode these and check pixels. They wait for
 * IS_ALL_IMAGES_SAVED because the screen starts finishing before all three files are written.
 */
package com.km.cutpaste.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.collagepro.cutpaste.photoeditor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/**
 * The four cuts on a photo of a red disc (radius 80 at 150,200) on white, 300x400, shown on a
 * 480 px wide view at 1.6x.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class CutActivityTest {

	/**
	 * The disc colour; assertOpaque compares only its RGB part.
	 */
	private static final int RED = Color.rgb(200, 0, 0);
	private String photo;
	private CutActivity activity;
	private CutView cutView;

	@Before
	public void writePhoto() throws Exception {
		// the cut folders are fixed when Constants loads, so they outlive a test
		for (String dir : new String[] { Constants.CUT, Constants.ADVANCE_CUT }) {
			File[] files = new File(dir).listFiles();
			for (int i = 0; files != null && i < files.length; i++)
				files[i].delete();
		}
		Bitmap bmp = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		c.drawColor(Color.WHITE);
		Paint p = new Paint();
		p.setColor(RED);
		c.drawCircle(150, 200, 80, p);
		// The photo sits in external storage, and only its path travels in the url extra.
		photo = new File(Environment.getExternalStorageDirectory(), "photo.png").getPath();
		FileOutputStream out = new FileOutputStream(photo);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	private void open(boolean resultReturn) throws Exception {
		Intent intent = new Intent().putExtra("url", photo);
		if (resultReturn)
			intent.putExtra(CutActivity.EXTRA_RESULT_RETURN, true);
		activity = Robolectric.buildActivity(CutActivity.class, intent).setup().get();
		cutView = (CutView) activity.findViewById(R.id.sticker);
		// The bitmap loads off the main thread, so the test polls for it.
		waitUntil(() -> cutView.getBitmap() != null);
		// Robolectric draws no frames by itself; the cut view learns where the photo sits on its first
		View screen = activity.getWindow().getDecorView();
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	private static void waitUntil(BooleanSupplier done) throws InterruptedException {
		// Up to 3000 rounds, each idling the main looper and then sleeping 10 ms, about 30 s of
		// real time. The final assert fails if the condition is still false.
		for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	/** Photo x, y to view coordinates. */
	private float vx(float x) {
		// dest is where the photo is drawn; a photo x scales by dest.width / 300, so x=150 at 1.6x
		// lands at dest.left + 240.
		return cutView.dest.left + x * cutView.dest.width() / 300f;
	}

	private float vy(float y) {
		return cutView.dest.top + y * cutView.dest.height() / 400f;
	}

	/** One finger stroke through the given view points. */
	private void stroke(float... xy) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < xy.length; i += 2) {
			// The first point is DOWN, the last UP and the rest MOVE. Event times grow with the
			// pair index. A single pair sends only a DOWN.
			int action = i == 0 ? MotionEvent.ACTION_DOWN
					: i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			cutView.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, xy[i], xy[i + 1], 0));
		}
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	private Dialog confirmation() throws InterruptedException {
		// Waits for a showing dialog that has the done button, so a dialog without it, like the
		// one the last test checks, is not taken.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.button_done) != null);
		return ShadowDialog.getLatestDialog();
	}

	private static File only(String dir, String suffix) {
		File[] files = new File(dir).listFiles((d, name) -> name.endsWith(suffix));
		assertEquals(1, files.length);
		return files[0];
	}

	private static Bitmap saved(String dir, String suffix) {
		return BitmapFactory.decodeFile(only(dir, suffix).getPath());
	}

	private static void assertOpaque(int color, int pixel) {
		// Forcing alpha to FF compares only the colour. The second check needs alpha above 240, so
		// a mostly opaque pixel on the softened edge still passes.
		assertEquals(Integer.toHexString(pixel), color, pixel | 0xFF000000);
		assertTrue(Integer.toHexString(pixel), Color.alpha(pixel) > 240);
	}

	private void assertOpensSavedCut() throws InterruptedException {
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(AdvancedImageDisplayScreen.class.getName(), next.getComponent().getClassName());
		assertEquals(only(Constants.CUT, "_trimmed.png").getPath(), next.getStringExtra("imgPath"));
		assertTrue(activity.isFinishing());
		AdvancedImageDisplayScreen screen = Robolectric.buildActivity(AdvancedImageDisplayScreen.class, next).setup().get();
		ImageView shown = (ImageView) screen.findViewById(R.id.imageview_showimage);
		waitUntil(() -> shown.getDrawable() != null);
	}

	@Test
	public void smartCutSplitsThePaintedBandAtTheDiscEdge() throws Exception {
		open(false);
		// 37 points in 10° steps bring the ring back to its start. Radius 88 puts the stroke 8
		// photo px outside the disc's radius of 80.
		float[] ring = new float[2 * 37];
		for (int i = 0; i <= 36; i++) {
			double a = Math.toRadians(i * 10);
			ring[2 * i] = vx(150 + 88 * (float) Math.cos(a));
			ring[2 * i + 1] = vy(200 + 88 * (float) Math.sin(a));
		}
		stroke(ring);
		click(R.id.imageButtonIcSave);
		// the next screen opens once the trimmed cut is written; the other two follow it
		waitUntil(() -> activity.isFinishing() && CutActivity.IS_ALL_IMAGES_SAVED);

		assertOpensSavedCut();
		assertTrue(new File(Constants.ADVANCE_CUT, ".nomedia").exists());
		Bitmap trimmed = saved(Constants.CUT, "_trimmed.png");
		// the disc, 256 px across at 1.6x, with the faint rim of the softened edge
		assertTrue(trimmed.getWidth() + "", trimmed.getWidth() >= 256 && trimmed.getWidth() <= 296);
		assertOpaque(RED, trimmed.getPixel(trimmed.getWidth() / 2, trimmed.getHeight() / 2));
		assertEquals(0, Color.alpha(trimmed.getPixel(0, 0)));
		Bitmap cropped = saved(Constants.ADVANCE_CUT, "_cropped.png");
		// The cropped image keeps the photo at view scale, so the disc centre (150,200) sits at
		// (240,320).
		assertEquals(cutView.dest.width(), cropped.getWidth());
		assertOpaque(RED, cropped.getPixel((int) (150 * 1.6f), (int) (200 * 1.6f)));
		assertEquals(0, Color.alpha(cropped.getPixel(5, 5)));
		assertNotNull(saved(Constants.ADVANCE_CUT, "_original.png"));
	}

	@Test
	public void exactCutKeepsThePhotoInsideTheLoopAndDoneCopiesIt() throws Exception {
		open(false);
		click(R.id.imageButtonIcExactCut);
		// A closed square loop over photo (100,100)..(250,300), 150x200 px, which is 240x320 at
		// 1.6x, matching the trimmed size checked below.
		stroke(vx(100), vy(100), vx(250), vy(100), vx(250), vy(300), vx(100), vy(300), vx(100), vy(100));
		click(R.id.imageButtonIcSave);
		Dialog dialog = confirmation();
		assertNotNull(((ImageView) dialog.findViewById(R.id.imageView_cropped)).getDrawable());
		dialog.findViewById(R.id.button_done).performClick();
		waitUntil(() -> activity.isFinishing() && CutActivity.IS_ALL_IMAGES_SAVED);

		// Done in normal mode starts no activity; it shows a toast and finishes.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Cut Photo Copied Successfully"));
		Bitmap trimmed = saved(Constants.CUT, "_trimmed.png");
		assertTrue(trimmed.getWidth() + "", Math.abs(trimmed.getWidth() - 240) <= 2);
		assertTrue(trimmed.getHeight() + "", Math.abs(trimmed.getHeight() - 320) <= 2);
		// The loop's corner is outside the disc, so it is white. Trimmed (120,160) maps back to
		// photo (175,200), 25 px from the disc centre, so it is red.
		assertOpaque(Color.WHITE, trimmed.getPixel(3, 3));
		assertOpaque(RED, trimmed.getPixel(120, 160));
		Bitmap cropped = saved(Constants.ADVANCE_CUT, "_cropped.png");
		// Photo x=90 lies left of the loop, so it is transparent in the cropped image; (105,105)
		// is just inside the loop's corner, where the photo is white.
		assertEquals(0, Color.alpha(cropped.getPixel((int) vx(90), (int) vy(200))));
		assertOpaque(Color.WHITE, cropped.getPixel((int) vx(105), (int) vy(105)));
	}

	@Test
	public void circleCutMovedOntoTheDiscOpensTheSavedCutOnAdvanced() throws Exception {
		open(false);
		click(R.id.imageButtonIcCircleCut);
		// the circle starts in the box 100,300 - 400,600; drag it by its middle onto the disc
		stroke(250, 450, 245, 420, vx(150), vy(200), vx(150), vy(200));
		click(R.id.imageButtonIcSave);
		confirmation().findViewById(R.id.button_adavanced).performClick();
		waitUntil(() -> activity.isFinishing() && CutActivity.IS_ALL_IMAGES_SAVED);

		assertOpensSavedCut();
		Bitmap trimmed = saved(Constants.CUT, "_trimmed.png");
		// The circle's box is 300 view px across. Its centre is red, and its top edge at (150,4)
		// is 146 px from the centre, beyond the disc's 128, so it is white. The corner lies
		// outside the circle and is transparent.
		assertTrue(trimmed.getWidth() + "", Math.abs(trimmed.getWidth() - 300) <= 2);
		assertOpaque(RED, trimmed.getPixel(150, 150));
		assertOpaque(Color.WHITE, trimmed.getPixel(150, 4));
		assertEquals(0, Color.alpha(trimmed.getPixel(4, 4)));
	}

	@Test
	public void squareCutInResultModeHandsTheTrimmedCutBack() throws Exception {
		open(true);
		// With no stroke, the square cut keeps its starting box as the selection.
		click(R.id.imageButtonIcSquareCut);
		click(R.id.imageButtonIcSave);
		confirmation().findViewById(R.id.button_done).performClick();
		waitUntil(() -> activity.isFinishing());

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		// A default of true makes the check fail unless the extra is present and false.
		assertFalse(result.getBooleanExtra(CutActivity.EXTRA_OPEN_ADVANCE_EDIT, true));
		assertEquals(only(Constants.CUT, "_trimmed.png").getPath(), result.getStringExtra("path"));
		// the box 100,300 - 400,600 cut, both as trimmed and at full view size
		Bitmap trimmed = saved(Constants.CUT, "_trimmed.png");
		assertEquals(300, trimmed.getWidth(), 2);
		// Subtracting the box's top-left corner from a view point gives its place in the trimmed
		// cut.
		assertOpaque(RED, trimmed.getPixel((int) vx(150) - 100, (int) vy(200) - 300));
		Bitmap cropped = saved(Constants.ADVANCE_CUT, "_cropped.png");
		// The cropped image is full view width: (50,350) lies left of the box and is transparent,
		// and (105,305) is just inside its corner, over the photo's white.
		assertEquals(cutView.getWidth(), cropped.getWidth());
		assertEquals(0, Color.alpha(cropped.getPixel(50, 350)));
		assertOpaque(Color.WHITE, cropped.getPixel(105, 305));
	}

	@Test
	public void tooSmallOrNoSelectionAsksForSomeArea() throws Exception {
		open(false);
		String msg = activity.getString(R.string.msg_select_some_Area);
		// With no selection at all, Save only shows the warning toast.
		click(R.id.imageButtonIcSave);
		assertEquals(msg, ShadowToast.getTextOfLatestToast());
		click(R.id.imageButtonIcExactCut);
		// A loop only 6 by 8 view px across is expected to count as too small; the reset makes
		// sure the next toast comes from this save.
		stroke(200, 300, 206, 304, 203, 308, 200, 300);
		ShadowToast.reset();
		click(R.id.imageButtonIcSave);
		assertEquals(msg, ShadowToast.getTextOfLatestToast());
		// Whatever dialog shows has no done button, and the screen stays open.
		assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.button_done));
		assertFalse(activity.isFinishing());
	}
}
