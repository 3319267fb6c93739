/*
 * Robolectric tests that drive the advanced erase screen as a user would. Each test writes a
 * 100x80 cut of four quarters, and sometimes a cropped copy and a solid photo beside it. It then
 * starts EditActivity on that cut and waits until the EraseView has an erased bitmap. After that
 * it sends touch strokes and button clicks and checks pixels, either in the view's bitmap or in
 * the saved PNG. open sets the activity and view fields that every other helper reads, so each
 * test calls it first. Background work is brought to an end by idling the main looper inside
 * waitFor.
 */
package com.km.cutpaste.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.collagepro.cutpaste.photoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

	/**
	 * Opaque, distinct colours for the three filled quarters and for the photo, so one pixel read
	 * shows which source a pixel came from.
	 */
	private static final int TL = 0xFFC86432, TR = 0xFF1428DC, BL = 0xFF28C83C, PHOTO = 0xFF0000FF;

	/**
	 * Set by open and read by touch, swipe, pixel and screen; they must not be used before open.
	 */
	private EditActivity activity;
	private EraseView view;

	// a 100x80 cut: three coloured quarters, the bottom right one transparent
	private static Bitmap cut() {
		// x < 50 picks the left half and y < 40 the top half, so (75, 60) is transparent and (25,
		// 40) is the first row of BL.
		Bitmap b = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 100; x++)
			for (int y = 0; y < 80; y++)
				b.setPixel(x, y, x < 50 ? (y < 40 ? TL : BL) : (y < 40 ? TR : Color.TRANSPARENT));
		return b;
	}

	/**
	 * Parent folders are made first because the cut folders may not exist yet; PNG is lossless, so
	 * alpha and colours read back exactly.
	 */
	private static void write(Bitmap b, String path) throws Exception {
		new File(path).getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(path);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/**
	 * The plain route, which passes only editimagepath.
	 */
	private String open(boolean withPhoto) throws Exception {
		return open(withPhoto, false);
	}

	/**
	 * Saves a cut as the cut screen does and opens it in advanced edit; withPhoto adds its companions.
	 * fromCut names the cut in the cropped-path, original and trimmed extras instead of editimagepath;
	 * that route too finds the companions by the cut's name.
	 */
	private String open(boolean withPhoto, boolean fromCut) throws Exception {
		// The companion files share the "1_" prefix of this name.
		String path = Constants.CUT + "/1_trimmed.png";
		write(cut(), path);
		if (withPhoto) {
			write(cut(), Constants.ADVANCE_CUT + "/1_cropped.png");
			Bitmap photo = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
			photo.eraseColor(PHOTO);
			write(photo, Constants.ADVANCE_CUT + "/1_original.png");
		} else {
			// Leftover companions from another test would otherwise be found by name and make
			// restoring available.
			new File(Constants.ADVANCE_CUT + "/1_cropped.png").delete();
			new File(Constants.ADVANCE_CUT + "/1_original.png").delete();
		}
		// The done tests read the result intent's "path" extra that comes back on this request.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
				.putExtra("result return", true);
		if (fromCut)
			intent.putExtra(EditActivity.EXTRA_CROPPED_IMAGE_PATH, path)
					.putExtra(EditActivity.EXTRA_ORIGINAL_IMAGE_PATH, Constants.ADVANCE_CUT + "/1_original.png")
					.putExtra(EditActivity.EXTRA_TRIMMED_IMAGE_PATH, path);
		else
			intent.putExtra("editimagepath", path);
		// setup runs create, start and resume, but the bitmap is decoded later, so the test waits
		// for it.
		activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
		view = (EraseView) activity.findViewById(R.id.sticker);
		waitFor(() -> view.getErasedBitmap() != null);
		return path;
	}

	/**
	 * Polls up to 500 times, 10 ms apart, which is about five seconds, and idles the main looper
	 * each round so that posted results get delivered. The final assert fails the test if the
	 * condition never held.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * One pointer, with down time and event time both set to now and meta state 0;
	 * dispatchTouchEvent routes it through the view's own touch handling.
	 */
	private void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	// a finger stroke across the whole width, through the middle of the view (and of the cut)
	private void swipe() {
		float y = view.getHeight() / 2f;
		touch(MotionEvent.ACTION_DOWN, 1, y);
		// A move every 10 px keeps the points close, so the stroke is one continuous line rather
		// than separate dots.
		for (int x = 10; x < view.getWidth(); x += 10)
			touch(MotionEvent.ACTION_MOVE, x, y);
		touch(MotionEvent.ACTION_UP, view.getWidth() - 1, y);
	}

	/**
	 * Coordinates are in the cut's own 100x80 bitmap, not on the screen.
	 */
	private int pixel(int x, int y) {
		return view.getErasedBitmap().getPixel(x, y);
	}

	@Test
	public void eraseStrokeClearsPixelsAndDoneSavesOverTheFile() throws Exception {
		String path = open(false);
		swipe();
		// (25, 40) lies on the stroke in BL and (75, 38) on it in TR; both lose all alpha. (25, 5)
		// lies far above the stroke and keeps TL.
		assertEquals(0, Color.alpha(pixel(25, 40)));
		assertEquals(0, Color.alpha(pixel(75, 38)));
		assertEquals(TL, pixel(25, 5));

		activity.findViewById(R.id.imageButtonIcDone).performClick();
		// Done saves and then finishes, so finishing marks that the save is over.
		waitFor(() -> activity.isFinishing());
		// The returned path is the opened file, so the edit overwrites it.
		assertEquals(path, shadowOf(activity).getResultIntent().getStringExtra("path"));
		Bitmap saved = BitmapFactory.decodeFile(path);
		// the stroke left the cut's edges, so the trimmed save keeps its whole size
		assertEquals(100, saved.getWidth());
		assertEquals(80, saved.getHeight());
		assertEquals(0, Color.alpha(saved.getPixel(25, 40)));
		assertEquals(TL, saved.getPixel(25, 5));
		assertEquals(BL, saved.getPixel(25, 75));
	}

	@Test
	public void doneOnTheCutScreensPathsSavesTheCutAndItsCroppedCopy() throws Exception {
		// The cut-screen route with companions present, so a cropped copy exists to be updated.
		String path = open(true, true);
		swipe();
		activity.findViewById(R.id.imageButtonIcDone).performClick();
		waitFor(() -> activity.isFinishing());
		assertEquals(path, shadowOf(activity).getResultIntent().getStringExtra("path"));
		assertEquals(0, Color.alpha(BitmapFactory.decodeFile(path).getPixel(25, 40)));
		// The cropped copy gets the same stroke and keeps its unerased pixels.
		Bitmap cropped = BitmapFactory.decodeFile(Constants.ADVANCE_CUT + "/1_cropped.png");
		assertEquals(0, Color.alpha(cropped.getPixel(25, 40)));
		assertEquals(TL, cropped.getPixel(25, 5));
	}

	@Test
	public void doneWhoseSaveFailsReturnsNoPathAndSaysSo() throws Exception {
		String path = open(false);
		swipe();
		// the cut folder goes while the cut is edited, so there is nowhere to write it
		for (File file : new File(Constants.CUT).listFiles())
			file.delete();
		// The folder can only be deleted once it is empty, hence the loop just above.
		new File(Constants.CUT).delete();
		activity.findViewById(R.id.imageButtonIcDone).performClick();
		waitFor(() -> activity.isFinishing());
		// With no result intent, the caller receives no path.
		assertNull(shadowOf(activity).getResultIntent());
		assertEquals(activity.getString(R.string.msg_unable_to_save), ShadowToast.getTextOfLatestToast());
		// The failed save does not recreate the file.
		assertTrue(!new File(path).exists());
	}

	@Test
	public void undoAndRedoStepThroughStrokes() throws Exception {
		open(false);
		swipe();
		activity.findViewById(R.id.imageView_undo).performClick();
		// Undo brings the stroke's pixel back to BL, and redo clears it again.
		assertEquals(BL, pixel(25, 40));
		activity.findViewById(R.id.imageView_redo).performClick();
		assertEquals(0, Color.alpha(pixel(25, 40)));
	}

	@Test
	public void undoStatesPastTheLastFourAndDiscardedRedosLeaveNoFiles() throws Exception {
		open(false);
		// Five strokes make more undo states than four.
		for (int i = 0; i < 5; i++)
			swipe();
		activity.findViewById(R.id.imageView_undo).performClick();
		// A new stroke after an undo discards the redo state, which must not leave its file behind
		// either.
		swipe();
		// the states are PNGs named by the time, in the storage root
		String[] states = Environment.getExternalStorageDirectory().list((dir, name) -> name.matches("\\d+\\.png"));
		// However many strokes were made, at most four state files remain.
		assertEquals(4, states.length);
	}

	@Test
	public void brushSizeSetsTheStrokeWidth() throws Exception {
		open(false);
		// The size button shows the brush-size bar.
		activity.findViewById(R.id.imageView_size).performClick();
		SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekBarBrushSize);
		assertEquals(View.VISIBLE, seekBar.getVisibility());
		// At full width the stroke reaches (25, 25), 15 rows above its centre line.
		seekBar.setProgress(100);
		swipe();
		assertEquals(0, Color.alpha(pixel(25, 25)));
		// Undo removes the wide stroke so that it does not hide what the thin stroke leaves.
		activity.findViewById(R.id.imageView_undo).performClick();
		// below 6 the width stays 5: a thin line
		seekBar.setProgress(0);
		swipe();
		assertEquals(0, Color.alpha(pixel(25, 40)));
		// The thin line clears row 40 but not row 43 below it, nor row 25 above it.
		assertEquals(BL, pixel(25, 43));
		assertEquals(TL, pixel(25, 25));
	}

	@Test
	public void adderPaintsTheOriginalPhotoBack() throws Exception {
		// With the cropped and original companions written, the restore button is visible.
		open(true);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.textView_adder).getVisibility());
		swipe();
		// the transparent quarter gets the photo too: restore paints back what the cut left out
		activity.findViewById(R.id.textView_adder).performClick();
		swipe();
		// The erased stroke is painted from the photo.
		assertEquals(PHOTO, pixel(25, 40));
		// (75, 42) lies in the transparent quarter, where the cut had nothing, and now shows the
		// photo.
		assertEquals(PHOTO, pixel(75, 42));
		assertEquals(TL, pixel(25, 5));
		// (90, 75) is away from the stroke and stays transparent.
		assertEquals(0, Color.alpha(pixel(90, 75)));
	}

	@Test
	public void zoomModePansTheCutWithoutErasing() throws Exception {
		open(false);
		activity.findViewById(R.id.textView_zoom).performClick();
		Bitmap before = screen();
		float y = view.getHeight() / 2f;
		touch(MotionEvent.ACTION_DOWN, 100, y);
		touch(MotionEvent.ACTION_MOVE, 130, y);
		touch(MotionEvent.ACTION_UP, 130, y);
		// Dragging in zoom mode leaves the bitmap unerased.
		assertEquals(BL, pixel(25, 40));
		Bitmap after = screen();
		int x = view.getWidth() / 4;
		// The rendered picture moved right by the 30 px drag, so row 10 at x matches row 10 at x +
		// 30.
		assertEquals(before.getPixel(x, 10), after.getPixel(x + 30, 10));
	}

	/**
	 * Renders the whole view, including anything drawn over the cut, into a bitmap of its size.
	 */
	private Bitmap screen() {
		Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(b));
		return b;
	}

	@Test
	public void magnifierShowsWhileDrawingOnlyWhenTheSettingIsOn() throws Exception {
		open(false);
		// The finger goes near the bottom left, away from the sampled point near the top right.
		float y = view.getHeight() - 5;
		// The setting is changed before each touch down, so it applies to that touch.
		PreferenceUtil.setEnableMagnifyOnAdvanceEdit(activity, false);
		touch(MotionEvent.ACTION_DOWN, 5, y);
		int off = screen().getPixel(view.getWidth() - 40, 40);
		touch(MotionEvent.ACTION_UP, 5, y);
		PreferenceUtil.setEnableMagnifyOnAdvanceEdit(activity, true);
		touch(MotionEvent.ACTION_DOWN, 5, y);
		int on = screen().getPixel(view.getWidth() - 40, 40);
		touch(MotionEvent.ACTION_UP, 5, y);
		// The two renders differ at the same point, so the setting changes what is drawn while a
		// finger is down.
		assertNotEquals(off, on);
	}

	/**
	 * The effect buttons are looked up with drawable ids used as view ids; waitFor covers effects
	 * that finish later.
	 */
	private void effect(int id, BooleanSupplier done) throws InterruptedException {
		activity.findViewById(R.id.textView_effect).performClick();
		activity.findViewById(id).performClick();
		waitFor(done);
	}

	/**
	 * Equal red, green and blue.
	 */
	private boolean isGray(int c) {
		return Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c);
	}

	/**
	 * Strictly red above green above blue.
	 */
	private boolean isWarm(int c) {
		return Color.red(c) > Color.green(c) && Color.green(c) > Color.blue(c);
	}

	@Test
	public void effectsChangePixelsAsNamed() throws Exception {
		open(true);
		// This stroke clears (25, 40) before any effect, so the later checks show whether effects
		// keep the erasing.
		swipe();
		activity.findViewById(R.id.textView_effect).performClick();
		activity.findViewById(R.drawable.effect_fliphorizontal_normal).performClick();
		// an effect turns off restoring, so it asks first
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.buttonDialogYes).performClick();
		// A horizontal flip puts the TR quarter at the left, so (5, 5) turns TR.
		waitFor(() -> pixel(5, 5) == TR);
		// The transparent quarter moves to the bottom left.
		assertEquals(0, Color.alpha(pixel(5, 75)));
		// After the effect is confirmed, restoring is hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.textView_adder).getVisibility());

		// Going back to the original undoes the flip but keeps the erased stroke.
		effect(R.drawable.effect_orignal_normal, () -> pixel(5, 5) == TL);
		assertEquals(0, Color.alpha(pixel(25, 40)));
		// A vertical flip brings BL to the top.
		effect(R.drawable.effect_flipvertical_normal, () -> pixel(5, 5) == BL);
		effect(R.drawable.effect_orignal_normal, () -> pixel(5, 5) == TL);

		effect(R.drawable.effect_blackandwhite_normal, () -> isGray(pixel(5, 5)));
		// Black and white keeps the transparent quarter transparent.
		assertEquals(0, Color.alpha(pixel(90, 75)));
		effect(R.drawable.effect_sepia_normal, () -> isWarm(pixel(5, 5)));
		int sepia = pixel(5, 5);
		// Old photo gives a colour different from sepia, yet still warm.
		effect(R.drawable.effect_oldphoto_normal, () -> pixel(5, 5) != sepia);
		assertTrue(isWarm(pixel(5, 5)));
		effect(R.drawable.effect_orignal_normal, () -> pixel(5, 5) == TL);
	}
}
