/*
 * Robolectric tests for the gallery of saved cuts. Before each test the cut folder is emptied. cut
 * writes a 4x4 PNG and sets its modification time. open starts the activity with an optional
 * boolean mode extra, and tap clicks a grid cell and returns the intent that was started. The
 * tests check the newest-first order, the title and target screen of the plain, mirror and blend
 * modes, and the fall back to the start screen when there is nothing to list.
 */
package com.km.cutpaste.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.GridView;
import android.widget.TextView;

import com.collagepro.cutpaste.photoeditor.R;
import com.km.cutpaste.blend.BlendActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class EditGalleryActivityTest {

	@Before
	public void noCuts() {
		// The cut folder persists between tests, so leftover cuts would change the counts;
		// listFiles gives null when the folder is missing, which the loop allows for.
		File[] files = new File(Constants.CUT).listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			files[i].delete();
	}

	private static String cut(String name, long modified) throws Exception {
		File file = new File(Constants.CUT, name);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Set after the write, since closing the stream would otherwise leave the time at now.
		file.setLastModified(modified);
		return file.getAbsolutePath();
	}

	private static EditGalleryActivity open(String mode) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditGalleryActivity.class);
		// mode is used as the extra's key with the value true; null opens the plain advanced-edit
		// mode.
		if (mode != null)
			intent.putExtra(mode, true);
		return Robolectric.buildActivity(EditGalleryActivity.class, intent).setup().get();
	}

	private static Intent tap(EditGalleryActivity activity, int position) {
		GridView grid = (GridView) activity.findViewById(R.id.gridView);
		// Clicks with a null view and uses the position as the id, then takes the intent this
		// click started.
		grid.performItemClick(null, position, position);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void listsSavedCutsNewestFirstAndOpensTheTappedOne() throws Exception {
		// The writes go out of name order, so only the modification times can give the order
		// newest, middle, old.
		String old = cut("1_trimmed.png", 1000000000000L);
		String newest = cut("3_trimmed.png", 1300000000000L);
		String middle = cut("2_trimmed.png", 1200000000000L);
		// A non-PNG file that must not show up: the count stays 3.
		new File(Constants.CUT, "notes.txt").createNewFile();
		EditGalleryActivity activity = open(null);
		assertEquals(activity.getString(R.string.select_advanced_edit),
				((TextView) activity.findViewById(R.id.text)).getText().toString());
		GridView grid = (GridView) activity.findViewById(R.id.gridView);
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals(newest, ((ImageItem) grid.getAdapter().getItem(0)).getImagePath());
		assertEquals(middle, ((ImageItem) grid.getAdapter().getItem(1)).getImagePath());
		assertEquals(old, ((ImageItem) grid.getAdapter().getItem(2)).getImagePath());

		// Position 1 holds the middle cut.
		Intent next = tap(activity, 1);
		assertEquals(AdvancedImageDisplayScreen.class.getName(), next.getComponent().getClassName());
		assertEquals(middle, next.getStringExtra("imgPath"));
	}

	@Test
	public void mirrorAndBlendModesRetitleAndOpenTheirScreens() throws Exception {
		String path = cut("1_trimmed.png", 1000000000000L);
		EditGalleryActivity mirror = open("isMirror");
		assertEquals(mirror.getString(R.string.select_mirror),
				((TextView) mirror.findViewById(R.id.text)).getText().toString());
		Intent next = tap(mirror, 0);
		assertEquals(CrazyMirrorActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(path, next.getStringExtra("path"));
		// Mirror mode closes the gallery after opening its screen; blend mode, below, keeps it
		// open.
		assertTrue(mirror.isFinishing());

		EditGalleryActivity blend = open("isBlend");
		assertEquals(blend.getString(R.string.select_image_for_blend),
				((TextView) blend.findViewById(R.id.text)).getText().toString());
		next = tap(blend, 0);
		assertEquals(BlendActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(path, next.getStringExtra("imgPath"));
		assertFalse(blend.isFinishing());
	}

	@Test
	public void withNoCutsItOpensTheStartScreen() {
		// With the folder emptied there are no cuts, so the gallery hands over to the start screen
		// and closes.
		EditGalleryActivity activity = open(null);
		assertEquals(StartScreen.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aCutFolderThatCannotBeListedCountsAsNoCuts() throws Exception {
		File cuts = new File(Constants.CUT);
		// delete succeeds only on an empty folder, which @Before ensured.
		cuts.delete();
		// A plain file where the folder belongs: listing it gives null.
		assertTrue(cuts.createNewFile());
		try {
			withNoCutsItOpensTheStartScreen();
		} finally {
			// Removes the plain file so that later tests can make the folder again.
			cuts.delete();
		}
	}
}
