/*
 * Robolectric tests that run paste (StickerActivity), smart blend and blend end to end. The inputs
 * are a 300x200 blue photo and a 100x100 cut holding a red disc. setUp runs AsyncTasks inline,
 * empties the cut folder and writes both fixtures; idle then delivers their results. The tests tap
 * cut thumbnails, double-tap pieces, pick colours and save, then read the single output file. They
 * also cover photos or cuts that fail to decode, folders that cannot be listed, and saves that
 * cannot write.
 */
package com.km.cutpaste.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import afzkl.development.colorpickerview.dialog.ColorPickerDialog;

import com.collagepro.cutpaste.photoeditor.R;
import com.km.cutpaste.blend.BlendActivity;
import com.km.cutpaste.blend.SmartBlendActivity;
import com.km.cutpaste.util.freecollage.beans.ImageObject;
import com.km.cutpaste.util.freecollage.beans.TextObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Paste, smart blend and blend, run as a user would on a made photo and cut. */
@RunWith(RobolectricTestRunner.class)
public class PasteAndBlendTest {

	/**
	 * Paths of the fixtures; some tests reassign them before opening an activity.
	 */
	private String photo;
	private String cut;

	@Before
	public void setUp() throws Exception {
		// AsyncTasks run their background part at once, their result on the next idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// listFiles gives null when the folder is missing, which the loop allows for.
		File[] old = new File(Constants.CUT).listFiles();
		for (int i = 0; old != null && i < old.length; i++)
			old[i].delete();
		// The photo is plain blue with no disc; the cut is transparent around a red disc.
		photo = png(new File(Environment.getExternalStorageDirectory(), "photo.png"), 300, 200, Color.BLUE, 0);
		cut = png(new File(Constants.CUT, "1.png"), 100, 100, Color.TRANSPARENT, Color.RED);
	}

	/** A w x h picture of colour bg with, unless fg is 0, a disc of colour fg filling it. */
	private static String png(File f, int w, int h, int bg, int fg) throws Exception {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(bg);
		// 0 means no disc, so fully transparent black can never be drawn as a disc.
		if (fg != 0) {
			Paint p = new Paint();
			p.setColor(fg);
			// With radius min(w, h) / 2 the disc touches the shorter sides, and the corners stay
			// bg.
			new Canvas(b).drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, p);
		}
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f.getAbsolutePath();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The one creation saved under external storage + image_path. */
	private static Bitmap saved() {
		File[] files = new File(Environment.getExternalStorageDirectory(), "acmeapps/PhotoCutPaste/Output").listFiles();
		// A missing folder yields null and fails with "nothing saved"; more than one file also
		// fails.
		assertNotNull("nothing saved", files);
		assertEquals(1, files.length);
		return BitmapFactory.decodeFile(files[0].getAbsolutePath());
	}

	/** One touch event of one finger at x, y. */
	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	private static void doubleTap(View v, float x, float y) {
		// Two down/up pairs at one point with no pause between them.
		for (int i = 0; i < 2; i++) {
			touch(v, MotionEvent.ACTION_DOWN, x, y);
			touch(v, MotionEvent.ACTION_UP, x, y);
		}
	}

	private StickerActivity paste() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), StickerActivity.class);
		i.putExtra("url", photo);
		i.putExtra("iscut", false);
		i.putExtra("iscollage", false);
		StickerActivity a = Robolectric.buildActivity(StickerActivity.class, i).setup().get();
		// Delivers the results of the inline AsyncTasks, such as the cut strip.
		idle();
		return a;
	}

	/**
	 * The strip's children are the cut thumbnails in list order; clicking one adds that cut.
	 */
	private static void tapCut(android.app.Activity a, int index) {
		((ViewGroup) a.findViewById(R.id.containerCutImages)).getChildAt(index).performClick();
	}

	@Test
	public void pastedCutIsSavedOverThePhoto() {
		StickerActivity a = paste();
		tapCut(a, 0);
		a.findViewById(R.id.imageButtonIcSave).performClick();
		idle();
		// The photo fills the width (320 x 213); the cut is fitted into its middle.
		Bitmap out = saved();
		// 320 wide is the photo fitted to the width.
		assertEquals(320, out.getWidth());
		assertEquals(Color.RED, out.getPixel(160, out.getHeight() / 2));
		assertEquals(Color.BLUE, out.getPixel(2, 2));
	}

	@Test
	public void pastedPieceIsDeletedAfterADoubleTapAndYes() {
		StickerActivity a = paste();
		tapCut(a, 0);
		StickerView v = (StickerView) a.findViewById(R.id.sticker);
		ImageObject piece = (ImageObject) v.getImages().get(0);
		// A double tap on the piece's centre opens the delete dialog; Yes removes it.
		doubleTap(v, piece.getCenterX(), piece.getCenterY());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.findViewById(R.id.buttonDialogYes).performClick();
		assertTrue(v.getImages().isEmpty());
	}

	@Test
	public void savingWithNothingPastedAsksForAPiece() {
		StickerActivity a = paste();
		a.findViewById(R.id.imageButtonIcSave).performClick();
		// Saving is refused with a toast while no piece has been added.
		assertEquals(a.getString(R.string.msg_pls_add_sticker), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pasteListShowsNewestCutFirst() throws Exception {
		String newer = png(new File(Constants.CUT, "2.png"), 10, 10, Color.GREEN, 0);
		// The times are set after writing; the green cut gets the later one.
		new File(cut).setLastModified(1000000000000L);
		new File(newer).setLastModified(1100000000000L);
		StickerActivity a = paste();
		ViewGroup strip = (ViewGroup) a.findViewById(R.id.containerCutImages);
		// Each thumbnail's tag is its file path, with the newest first.
		assertEquals(newer, strip.getChildAt(0).getTag());
		assertEquals(cut, strip.getChildAt(1).getTag());
	}

	@Test
	public void backClosesTheOpenPasteListFirst() {
		StickerActivity a = paste();
		View list = a.findViewById(R.id.layoutPasteList);
		assertEquals(View.VISIBLE, list.getVisibility());
		// The first Back hides the list without closing; the second Back, with the list already
		// gone, closes the screen.
		for (int i = 0; i < 2; i++) {
			assertFalse(a.isFinishing());
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertEquals(View.GONE, list.getVisibility());
		}
		assertTrue(a.isFinishing());
	}

	@Test
	public void unreadablePhotoClosesThePasteScreen() throws Exception {
		// The photo file does not exist, so the screen cannot load it.
		photo = new File(Environment.getExternalStorageDirectory(), "none.png").getAbsolutePath();
		StickerActivity a = paste();
		assertTrue(a.isFinishing());
	}

	@Test
	public void smartBlendSavesOneCutAtTheChosenOpacity() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SmartBlendActivity.class);
		i.putExtra("url", photo);
		SmartBlendActivity a = Robolectric.buildActivity(SmartBlendActivity.class, i).setup().get();
		idle();
		tapCut(a, 0);
		// A second tap still leaves one image: smart blend keeps a single cut.
		tapCut(a, 0);
		StickerView v = (StickerView) a.findViewById(R.id.sticker);
		assertEquals(1, v.getImages().size());
		// No listener is set here: a double tap does nothing.
		doubleTap(v, 160, v.getHeight() / 2);
		((SeekBar) a.findViewById(R.id.seekBarOpacity)).setProgress(128);
		a.findViewById(R.id.imageButtonIcSave).performClick();
		idle();
		Bitmap out = saved();
		assertEquals(320, out.getWidth());
		int c = out.getPixel(out.getWidth() / 2, out.getHeight() / 2);
		// Red at 128/255 over blue.
		assertEquals(128, Color.red(c), 2);
		assertEquals(127, Color.blue(c), 2);
		assertEquals(Color.BLUE, out.getPixel(2, 2));
	}

	private BlendActivity blend() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), BlendActivity.class);
		// Blend opens on a cut path alone.
		i.putExtra("imgPath", cut);
		BlendActivity a = Robolectric.buildActivity(BlendActivity.class, i).setup().get();
		idle();
		return a;
	}

	@Test
	public void blendShowsThePictureInsideTheCutAndTheColourOutside() {
		BlendActivity a = blend();
		a.findViewById(R.id.imageButtonSelectColor).performClick();
		idle();
		ColorPickerDialog picker = (ColorPickerDialog) ShadowAlertDialog.getLatestAlertDialog();
		View square = find(picker.getWindow().getDecorView());
		// Hue a third along the bar (green), then the top right of the square (full colour).
		touch(square, MotionEvent.ACTION_DOWN, square.getWidth() / 3f, square.getHeight() - 2);
		touch(square, MotionEvent.ACTION_DOWN, square.getWidth() - 1, 0);
		// Read before OK, so it is the colour that was confirmed.
		int colour = picker.getColor();
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		BlendView v = (BlendView) a.findViewById(R.id.sticker);
		// No listener is set here either.
		doubleTap(v, v.getDestRect().centerX(), v.getDestRect().centerY());
		a.findViewById(R.id.imageButtonIcSave).performClick();
		idle();
		Bitmap out = saved();
		android.graphics.Rect cutArea = v.getDestRect();
		// waterfall_background (1976D2) inside the cut's disc, the picked colour at its corners.
		assertEquals(0xFF1976D2, out.getPixel(cutArea.centerX(), cutArea.centerY()));
		// The disc is inscribed in the cut's square, so the square's corner (left + 2, top + 2)
		// lies outside it and shows the picked colour.
		assertEquals(colour, out.getPixel(cutArea.left + 2, cutArea.top + 2));
		assertEquals(colour, out.getPixel(2, 2));
	}

	@Test
	public void blendKeepsItsWorkWhenTheNewBackgroundFailsToDecode() throws Exception {
		BlendActivity a = blend();
		BlendView v = (BlendView) a.findViewById(R.id.sticker);
		// Kept so the identity check below shows that the failed load replaced nothing.
		Object background = v.getImages().get(0);
		a.findViewById(R.id.imageButtonAddBackground).performClick();
		// Answers the picker opened by Add background with a path to a file that holds no picture.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("path", notAPhoto()));
		idle();
		assertEquals("Unable to load the Photo. Please try another photo.", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertSame(background, v.getImages().get(0));
	}

	@Test
	public void blendOpensWhenTheCutFolderCannotBeListed() throws Exception {
		// A file where the cut folder should be: it exists, but lists nothing.
		File folder = new File(Constants.CUT);
		// The cut is moved out because the folder can be deleted only when it is empty.
		File moved = new File(Environment.getExternalStorageDirectory(), "cut.png");
		new File(cut).renameTo(moved);
		cut = moved.getAbsolutePath();
		folder.delete();
		folder.createNewFile();
		try {
			BlendActivity a = blend();
			// The strip is empty, and the screen still opens.
			assertEquals(0, ((ViewGroup) a.findViewById(R.id.containerCutImages)).getChildCount());
		} finally {
			folder.delete();
		}
	}

	@Test
	public void blendOpensOnACutThatFailsToDecodeAndTakesOneFromTheList() throws Exception {
		// The opening cut cannot be decoded, but 1.png stays in the cut folder for the strip.
		cut = notAPhoto();
		BlendActivity a = blend();
		BlendView v = (BlendView) a.findViewById(R.id.sticker);
		assertFalse(a.isFinishing());
		tapCut(a, 0);
		// Tapping the strip's cut sets the destination area.
		assertNotNull(v.getDestRect());
		assertEquals(1, v.getImages().size());
	}

	@Test
	public void blendSaveThatCannotWriteItsFileSaysSo() throws Exception {
		// A file where the output folder should be: the picture cannot be written.
		File output = new File(Environment.getExternalStorageDirectory(), "acmeapps/PhotoCutPaste/Output");
		// The parent is made so that createNewFile can put a file in the output folder's place.
		output.getParentFile().mkdirs();
		output.createNewFile();
		BlendActivity a = blend();
		a.findViewById(R.id.imageButtonIcSave).performClick();
		idle();
		assertEquals(a.getString(R.string.msg_unable_to_save), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void blendViewPlacingAtAPointLeavesATextAsItIs() {
		android.content.Context c = RuntimeEnvironment.getApplication();
		// A bare view with no activity around it.
		BlendView v = new BlendView(c);
		TextObject text = new TextObject("Hi", null, 20, Color.RED, null, c.getResources(), c);
		v.init(text);
		// Placing at the point (10, 20) does not move the text, whose centre stays 0.
		v.loadImages(c, false, new int[] { 10, 20 });
		assertEquals(0, text.getCenterX(), 0);
	}

	/** A file named like a picture that holds none. */
	private static String notAPhoto() throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), "notes.png");
		FileOutputStream out = new FileOutputStream(f);
		// Plain text bytes, which the bitmap decoder cannot read as a picture.
		out.write("not a picture".getBytes());
		out.close();
		return f.getAbsolutePath();
	}

	/** The colour picker's own view (ColorPickerDialog's PickerView). */
	private static View find(View v) {
		// Matched by class-name suffix; the search is depth-first and returns the first match.
		if (v.getClass().getName().endsWith("PickerView"))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i));
			if (found != null)
				return found;
		}
		return null;
	}
}
