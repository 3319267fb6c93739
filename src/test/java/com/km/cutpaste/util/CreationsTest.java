/*
 * Tests the creations list and the screen that shows one creation. Setup saves two 20x20 PNGs in
 * the creations folder, giving them different modification times. The tests check the grid's order
 * and caption, opening a tapped item and closing on an empty folder. They also check the share,
 * move and delete actions, with confirm answering each dialog's positive button.
 */
package com.km.cutpaste.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;
import android.widget.TextView;

import com.collagepro.cutpaste.photoeditor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CreationsTest {

	private File older, newer;

	@Before
	public void saveCreations() throws Exception {
		String path = Environment.getExternalStorageDirectory()
				+ RuntimeEnvironment.getApplication().getString(R.string.image_path);
		Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		// Both the name and the lastModified value put newer after older, so newer comes first
		// whichever of the two the grid sorts by.
		older = HomeUi.png(new File(path + "20240105093000.png"), bitmap);
		newer = HomeUi.png(new File(path + "20240301150000.png"), bitmap);
		older.setLastModified(1000000000000L);
		newer.setLastModified(1100000000000L);
		HomeUi.inlineTasks();
	}

	@Test
	public void gridListsNewestFirstAndOpensTheTappedCreation() {
		Activity list = Robolectric.buildActivity(ImageListActivity.class).setup().get();
		HomeUi.idle();
		GridView grid = list.findViewById(R.id.gridView);
		assertEquals(2, grid.getAdapter().getCount());
		// Item 0 is newer, and its caption is expected to read as shown.
		assertEquals("Mar 01 03:00 PM", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.text)).getText());

		// Position 1 is older, so the intent's imgPath must name that file.
		grid.performItemClick(null, 1, 1);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(ImageDisplayScreen.class.getName(), open.getComponent().getClassName());
		assertEquals(older.getPath(), open.getStringExtra("imgPath"));
	}

	@Test
	public void gridClosesWhenThereAreNoCreations() {
		// With both files removed the folder holds no creations, and the list screen is expected
		// to finish itself.
		older.delete();
		newer.delete();
		Activity list = Robolectric.buildActivity(ImageListActivity.class).setup().get();
		HomeUi.idle();
		assertTrue(list.isFinishing());
	}

	@Test
	public void shareSendsTheFile() {
		Activity screen = open(newer);
		HomeUi.click(screen.getWindow().getDecorView(), "Share");
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(newer), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void moveGoesToTheCameraFolder() {
		File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		camera.mkdirs();
		// A DCIM/Camera folder exists, so it is the move target, and the file keeps its name
		// there.
		Activity screen = confirm(open(newer), "Move to gallery");
		assertTrue(new File(camera, newer.getName()).exists());
		assertFalse(newer.exists());
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void withoutCameraMoveGoesToTheFullestDcimFolderElsePictures() throws Exception {
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		// There is no Camera folder here. B holds two images against A's one, so the move picks B.
		// The .thumbnails folder holds three but is expected to be skipped.
		HomeUi.png(new File(dcim, "A/1.png"), bitmap);
		HomeUi.png(new File(dcim, "B/1.png"), bitmap);
		HomeUi.png(new File(dcim, "B/2.png"), bitmap);
		for (int i = 0; i < 3; i++) {
			HomeUi.png(new File(dcim, ".thumbnails/" + i + ".png"), bitmap);
		}
		confirm(open(newer), "Move to gallery");
		assertTrue(new File(dcim, "B/" + newer.getName()).exists());

		// Emptying every DCIM folder leaves no candidate, so the second move falls back to the
		// public Pictures folder.
		for (File folder : new File[] { new File(dcim, "A"), new File(dcim, "B"), new File(dcim, ".thumbnails") }) {
			for (File f : folder.listFiles()) {
				f.delete();
			}
		}
		confirm(open(older), "Move to gallery");
		assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				older.getName()).exists());
	}

	@Test
	public void deleteRemovesTheCreation() {
		Activity screen = confirm(open(newer), "Delete");
		assertFalse(newer.exists());
		assertTrue(screen.isFinishing());
	}

	/**
	 * Starts the display screen directly from an intent that names the file, without going through
	 * the grid.
	 */
	private Activity open(File file) {
		return Robolectric.buildActivity(ImageDisplayScreen.class, new Intent().putExtra("imgPath", file.getPath()))
				.setup().get();
	}

	/** Taps the button, then Yes in the dialog it asks. */
	private Activity confirm(Activity screen, String button) {
		// Clicks the labelled button, presses the positive button of the latest dialog, then idles
		// so the action finishes before the assertions.
		HomeUi.click(screen.getWindow().getDecorView(), button);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		HomeUi.idle();
		return screen;
	}
}
