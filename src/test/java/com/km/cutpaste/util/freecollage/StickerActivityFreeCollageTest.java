/*
 * Robolectric tests of the free collage screen. Photos, cuts, stickers and text art are supplied
 * by answering the activities the screen starts for a result. Loaded images join
 * StickerViewFreeCollage only once the main looper runs, so idleUntil() alternates looper idling
 * with short sleeps. The first test builds a collage with a texture, a photo, a cut, a sticker,
 * text and a freehand line, saves it and checks pixels of the written file. The others cover that
 * hand-off to the main thread, point mapping, and leaving an empty collage.
 */
package com.km.cutpaste.util.freecollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.collagepro.cutpaste.photoeditor.R;
import com.km.cutpaste.util.Constants;
import com.km.cutpaste.util.CutActivity;
import com.km.cutpaste.util.freecollage.beans.Constant;
import com.km.cutpaste.util.stickers.StickerCategoryActivity;
import com.km.cutpaste.util.tabswipenew.MainActivityTab;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StickerActivityFreeCollageTest {

	/** Writes a w x h PNG whose left opaqueWidth columns are colour, the rest transparent. */
	private static String png(String name, int w, int h, int colour, int opaqueWidth) throws Exception {
		// Pixels from column opaqueWidth onward are set to 0, fully transparent, so the 160-wide
		// cut with 80 opaque columns draws only its left half.
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(colour);
		for (int x = opaqueWidth; x < w; x++) {
			for (int y = 0; y < h; y++) {
				b.setPixel(x, y, 0);
			}
		}
		// Files are written to the root of external storage, and the absolute path is what the
		// screen receives.
		File f = new File(Environment.getExternalStorageDirectory(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f.getAbsolutePath();
	}

	/** Runs the main looper until the background task has done its part. */
	private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
		// Allows at most 200 rounds of 50 ms, about 10 s, before the final assertion fails the
		// test.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// One more idle after the condition holds, so any follow-up work posted to the main thread
		// also runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.getAsBoolean());
	}

	private static void drag(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		// Sends seven events 20 ms apart with a shared down time: DOWN at the start, five MOVE
		// steps that reach the end point at i=5, then UP at the end point.
		for (int i = 0; i <= 6; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			float f = Math.min(i, 5) / 5f;
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, x0 + (x1 - x0) * f, y0 + (y1 - y0) * f, 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	/** Answers the screen the collage started last, which must be of the expected class. */
	private static void answer(Activity a, Class<?> expected, Intent data) {
		ShadowActivity s = shadowOf(a);
		// Takes the next for-result start, so answers must be given in the same order the screen
		// started the activities.
		ShadowActivity.IntentForResult started = s.getNextStartedActivityForResult();
		assertEquals(expected.getName(), started.intent.getComponent().getClassName());
		s.receiveResult(started.intent, Activity.RESULT_OK, data);
		// Idles so that work posted by the result handler runs before the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Bitmap render(View v) {
		// The bitmap takes the view's laid-out size; a view with width or height 0 would make
		// createBitmap throw.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	@Test
	public void collageWithEveryKindOfPieceSavesThemAll() throws Exception {
		final StickerActivityFreeCollage a = Robolectric.buildActivity(StickerActivityFreeCollage.class,
				new Intent().putExtra("titleKey", "Create collage")).setup().get();
		final StickerViewFreeCollage view = (StickerViewFreeCollage) a.findViewById(R.id.sticker);
		// Opens the tools, picks texture 2 and confirms; that index matches
		// Constant.textures_resources[2], which is read back below.
		a.findViewById(R.id.imageViewShowToolSDialog).performClick();
		a.findViewById(R.id.imageViewTexture).performClick();
		((ViewGroup) a.findViewById(R.id.containerTextures)).getChildAt(2).performClick();
		a.findViewById(R.id.imageViewTextureDone).performClick();

		// A 2:1 photo fits the 320 x 470 view at y 155..315; the cut (yellow left half) at y 195..275.
		a.findViewById(R.id.imageViewOpenImage).performClick();
		answer(a, MainActivityTab.class, new Intent().putExtra("path", png("photo.png", 200, 100, 0xffff0000, 200)));
		idleUntil(() -> view.getImages().size() == 1);
		a.findViewById(R.id.imageViewAddCut).performClick();
		// Adding a cut needs two answers in order: the photo picker first, then CutActivity
		// returning the cut PNG.
		answer(a, MainActivityTab.class, new Intent().putExtra("path", png("photo2.png", 200, 100, 0xff00ffff, 200)));
		String cut = png("cut.png", 160, 40, 0xffffff00, 80);
		answer(a, CutActivity.class, new Intent().putExtra("path", cut));
		idleUntil(() -> view.getImages().size() == 2);
		// The cut's path is kept as the tag of the first thumbnail in the cut strip.
		assertEquals(cut, ((ViewGroup) a.findViewById(R.id.linear_layout_cut_photos)).getChildAt(0).getTag());

		// The sticker and the text art come in at the centre; each is dragged to the top.
		a.findViewById(R.id.imageViewSticker).performClick();
		ArrayList<String> stickers = new ArrayList<String>();
		stickers.add("file://" + png("sticker.png", 40, 40, 0xff00ff00, 40));
		answer(a, StickerCategoryActivity.class, new Intent().putStringArrayListExtra("StickerpathList", stickers));
		// (160,235) is the view centre, where new pieces land; each piece is dragged up so it
		// stays clear of the photo pixels checked later.
		drag(view, 160, 235, 40, 80);
		a.findViewById(R.id.imageViewAddText).performClick();
		answer(a, TextArtActivity_New.class, new Intent().putExtra("textimgurl", png("text.png", 60, 30, 0xff0000ff, 60)));
		drag(view, 160, 235, 260, 80);

		a.findViewById(R.id.imageViewShowToolSDialog).performClick();
		a.findViewById(R.id.imageViewDrawFreehand).performClick();
		// A freehand stroke across y 420, below the photo. After undo, the pixel under it must not
		// be white; redo restores the stroke before Done.
		drag(view, 20, 420, 300, 420);
		a.findViewById(R.id.imageViewUndoClick).performClick();
		assertNotEquals(0xffffffff, render(view).getPixel(160, 420));
		a.findViewById(R.id.imageViewRedoClick).performClick();
		a.findViewById(R.id.imageViewDoneClick).performClick();

		a.findViewById(R.id.imageViewShowToolSDialog).performClick();
		a.findViewById(R.id.imageViewSave).performClick();
		// The saved file goes in the parent folder of the configured image path under external
		// storage; the wait expects exactly one file there, and it must decode.
		final File dir = new File(Environment.getExternalStorageDirectory() + a.getString(R.string.image_path))
				.getParentFile();
		idleUntil(() -> dir.list() != null && dir.list().length == 1
				&& BitmapFactory.decodeFile(dir.listFiles()[0].getPath()) != null);
		Bitmap out = BitmapFactory.decodeFile(dir.listFiles()[0].getPath());
		// the texture fills the view, so the trim keeps all of it
		assertEquals(view.getWidth(), out.getWidth());
		assertEquals(view.getHeight(), out.getHeight());
		Bitmap tile = BitmapFactory.decodeResource(a.getResources(), Constant.textures_resources[2]);
		// The texture is tiled from the view origin, so output pixel (5,120) equals the tile pixel
		// at those coordinates wrapped by the tile's size.
		assertEquals(tile.getPixel(5 % tile.getWidth(), 120 % tile.getHeight()), out.getPixel(5, 120));
		// The photo fills x 0..320 at y 155..315, and the cut, scaled by 2 to 320x80, fills y
		// 195..275 with its opaque half at x 0..160. So (300,170) and (240,235) show the red photo
		// and (80,235) shows the cut.
		assertEquals(0xffff0000, out.getPixel(300, 170));
		assertEquals(0xffffff00, out.getPixel(80, 235));
		assertEquals(0xffff0000, out.getPixel(240, 235));
		assertEquals(0xff00ff00, out.getPixel(40, 80));
		assertEquals(0xff0000ff, out.getPixel(260, 80));
		// The restored stroke is white in the saved image.
		assertEquals(0xffffffff, out.getPixel(160, 420));
	}

	@Test
	public void aPhotoJoinsTheViewOnTheMainThreadOnly() throws Exception {
		StickerActivityFreeCollage a = Robolectric.buildActivity(StickerActivityFreeCollage.class).setup().get();
		final StickerViewFreeCollage view = (StickerViewFreeCollage) a.findViewById(R.id.sticker);
		a.findViewById(R.id.imageViewOpenImage).performClick();
		ShadowActivity s = shadowOf(a);
		s.receiveResult(s.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("path", png("photo.png", 200, 100, 0xffff0000, 200)));
		// the decode is done long before this; the view's list waits for the main looper
		Thread.sleep(1000);
		assertEquals(0, view.getImages().size());
		idleUntil(() -> view.getImages().size() == 1);
	}

	@Test
	public void aBitmapPointMapsBelowTheTopGap() {
		StickerActivityFreeCollage a = Robolectric.buildActivity(StickerActivityFreeCollage.class).setup().get();
		StickerViewFreeCollage view = (StickerViewFreeCollage) a.findViewById(R.id.sticker);
		// A 200 x 100 bitmap fits the 320 x 470 view at y 155..315.
		view.setBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
		// gapRect gets top and bottom both 155, the bitmap's top offset within the view.
		view.gapRect.set(0, 155, 0, 155);
		// The bitmap centre (100,50) scales by 320/200 = 1.6 to (160,80); adding the 155 px top
		// gap gives (160,235), the view centre.
		PointF centre = view.mapPoints(new Point(320, 470), 100, 50);
		assertEquals(160, centre.x, 0.5f);
		assertEquals(235, centre.y, 0.5f);
	}

	@Test
	public void emptyCollageIsNotSavedAndLeavingDeletesOnlyItsOwnFolder() throws Exception {
		StickerActivityFreeCollage a = Robolectric.buildActivity(StickerActivityFreeCollage.class).setup().get();
		// Saving with nothing added only shows a toast.
		a.findViewById(R.id.imageViewSave).performClick();
		assertEquals(a.getString(R.string.toast_msg_save_clicked), ShadowToast.getTextOfLatestToast());

		// Constant.CUT and Constants.CUT must be different folders: leaving removes the whole
		// Constant.CUT folder but keeps the file in Constants.CUT.
		File work = new File(Constant.CUT, "work.png");
		File userCut = new File(Constants.CUT, "cut.png");
		work.getParentFile().mkdirs();
		userCut.getParentFile().mkdirs();
		assertTrue(work.createNewFile() && userCut.createNewFile());
		a.onBackPressed();
		assertFalse(new File(Constant.CUT).exists());
		assertTrue(userCut.exists());
		assertTrue(a.isFinishing());
	}
}
