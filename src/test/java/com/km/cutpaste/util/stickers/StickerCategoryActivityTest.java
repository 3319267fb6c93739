/*
 * Robolectric tests walk the sticker flow across screens. The paste screen (StickerActivity)
 * starts StickerCategoryActivity, whose grid fills from the network. Picking a category starts
 * StickerSelectionActivity with the category's name and JSON address. Its checked sticker URLs
 * come back as the "StickerpathList" extra, which the category screen passes on to the paste
 * screen, where the sticker is added and drawn. The other tests press Done before any download has
 * run, and open the categories with no network.
 */
package com.km.cutpaste.util.stickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ToggleButton;

import com.collagepro.cutpaste.photoeditor.R;
import com.km.cutpaste.util.StickerActivity;
import com.km.cutpaste.util.StickerView;
import com.km.cutpaste.util.freecollage.beans.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Needs the stand-in server (stubs/server/StandInServer.java) running. */
@RunWith(RobolectricTestRunner.class)
public class StickerCategoryActivityTest {

	@Before
	public void forgetDownloadedLists() {
		// Static fields in Constant outlive a single test in the same JVM, so they are cleared so
		// that one test's lists cannot carry into the next.
		Constant.mStickerCategoryList = null;
		Constant.subCategoryValue.clear();
	}

	/**
	 * Tries at most 500 times: each pass runs the main looper's pending tasks, so posted download
	 * results get delivered, then sleeps 20 ms, about 10 s in all. On timeout it returns quietly
	 * and the assertions that follow report the failure.
	 */
	static void waitUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@Test
	public void chosenStickersComeBackToThePasteScreenAsAListAndAppearThere() throws Exception {
		// A 200x200 white PNG on external storage is the photo the paste screen opens through its
		// "url" extra.
		File photo = new File(Environment.getExternalStorageDirectory(), "photo.png");
		Bitmap white = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		white.eraseColor(Color.WHITE);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			white.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Activity paste = Robolectric.buildActivity(StickerActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), StickerActivity.class).putExtra("url", photo.getPath()))
				.setup().get();
		StickerView pasteView = paste.findViewById(R.id.sticker);
		waitUntil(() -> pasteView.getBitmap() != null);
		paste.findViewById(R.id.imageViewSticker).performClick();
		// This intent is kept to use again as the request when the final result is handed back to
		// the paste screen.
		Intent toCategories = shadowOf(paste).getNextStartedActivity();
		Activity categories = Robolectric.buildActivity(StickerCategoryActivity.class, toCategories).setup().get();
		GridView categoryGrid = categories.findViewById(R.id.gridStickersCategory);
		// Two children means both category cells have been laid out, not merely that the adapter
		// is set.
		waitUntil(() -> categoryGrid.getAdapter() != null && categoryGrid.getChildCount() == 2);
		categoryGrid.performItemClick(categoryGrid.getChildAt(0), 0, 0);

		Intent started = shadowOf(categories).getNextStartedActivity();
		assertEquals("Animals", started.getStringExtra("filename"));
		// The JSON address is the catalogue's base joined with the category's own file name.
		assertEquals("https://stickers.example/v1/Animals.json", started.getStringExtra("jsonPath"));
		Activity selection = Robolectric.buildActivity(StickerSelectionActivity.class, started).setup().get();
		GridView stickerGrid = selection.findViewById(R.id.gridStickersCategory);
		waitUntil(() -> stickerGrid.getAdapter() != null && stickerGrid.getChildCount() == 2);

		// Done with nothing checked asks for a choice and stays.
		selection.findViewById(R.id.imageViewDone).performClick();
		assertEquals("Please select Stickers", ShadowToast.getTextOfLatestToast());
		assertFalse(selection.isFinishing());

		// The second sticker cell; the result asserted below shows its URL is dog.png.
		ToggleButton dogCheck = stickerGrid.getChildAt(1).findViewById(R.id.toggleButton1);
		dogCheck.performClick();
		assertTrue(dogCheck.isChecked());
		selection.findViewById(R.id.imageViewDone).performClick();
		assertTrue(selection.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(selection).getResultCode());
		Intent chosen = shadowOf(selection).getResultIntent();
		assertEquals(Arrays.asList("https://stickers.example/v1/Animals/dog.png"),
				chosen.getStringArrayListExtra("StickerpathList"));

		// Hands the selection's result to the category screen as if the started activity had
		// returned.
		shadowOf(categories).receiveResult(started, Activity.RESULT_OK, chosen);
		assertTrue(categories.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(categories).getResultCode());
		ArrayList<String> relayed = shadowOf(categories).getResultIntent().getStringArrayListExtra("StickerpathList");
		assertEquals(Arrays.asList("https://stickers.example/v1/Animals/dog.png"), relayed);

		int before = pasteView.getImages().size();
		shadowOf(paste).receiveResult(toCategories, Activity.RESULT_OK, shadowOf(categories).getResultIntent());
		assertEquals(before + 1, pasteView.getImages().size());
		Bitmap screen = Bitmap.createBitmap(pasteView.getWidth(), pasteView.getHeight(), Bitmap.Config.ARGB_8888);
		pasteView.draw(new Canvas(screen));
		boolean dogShown = false;
		// Samples every fourth pixel in each direction, one in sixteen, and stops at the first
		// exact match.
		for (int y = 0; y < screen.getHeight() && !dogShown; y += 4) {
			for (int x = 0; x < screen.getWidth() && !dogShown; x += 4) {
				dogShown = screen.getPixel(x, y) == 0xff795548;
			}
		}
		assertTrue(dogShown);
	}

	@Test
	public void doneWhileTheStickersAreStillDownloadingAsksForAChoice() {
		// An executor that drops every task, so no AsyncTask download ever runs and Done is
		// pressed on an empty grid.
		ShadowPausedAsyncTask.overrideExecutor(download -> { });
		Activity selection = Robolectric.buildActivity(StickerSelectionActivity.class, new Intent()
				.putExtra("filename", "Animals").putExtra("jsonPath", "https://stickers.example/v1/Animals.json")).setup().get();
		selection.findViewById(R.id.imageViewDone).performClick();
		assertEquals("Please select Stickers", ShadowToast.getTextOfLatestToast());
		assertFalse(selection.isFinishing());
	}

	@Test
	public void withTheNetworkOffTheScreenSaysSoAndCloses() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info the device reports no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity categories = Robolectric.buildActivity(StickerCategoryActivity.class).setup().get();
		assertEquals(categories.getString(R.string.check_ntwrk), ShadowToast.getTextOfLatestToast());
		assertTrue(categories.isFinishing());
	}
}
