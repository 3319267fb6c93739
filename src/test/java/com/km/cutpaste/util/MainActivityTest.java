/*
 * Robolectric tests for the home screen's buttons, clicked by their visible labels through HomeUi.
 * Before each test the cut folder is emptied and MainActivity is started; tap returns the intent
 * the click started, or null. picked answers the photo picker with a fixed path and licence, then
 * returns the intent the home screen starts next. The tests check where each button leads with and
 * without saved cuts and creations, and when the folders cannot be listed.
 */
package com.km.cutpaste.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;

import com.collagepro.cutpaste.photoeditor.R;
import com.km.cutpaste.blend.SmartBlendActivity;
import com.km.cutpaste.helpview.HelpCutActivity;
import com.km.cutpaste.util.freecollage.StickerActivityFreeCollage;
import com.km.cutpaste.util.tabswipenew.MainActivityTab;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private Activity home;

	@Before
	public void open() {
		// Emptied before the activity starts, so no cut from another test is seen.
		HomeUi.noCuts();
		home = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void withoutCutsOrCreationsButtonsLeadToTheStartScreens() {
		assertEquals(StartScreen2.class.getName(), tap("My creations").getComponent().getClassName());
		assertEquals(StartScreen.class.getName(), tap("Paste").getComponent().getClassName());
		assertEquals(StartScreen.class.getName(), tap("Advanced edit").getComponent().getClassName());
		// With no cuts these two buttons start nothing at all.
		assertNull(tap("Crazy mirror"));
		assertNull(tap("Blend"));
	}

	@Test
	public void foldersThatCannotBeListedCountAsEmpty() throws Exception {
		// A file name is appended straight after image_path, so its parent is the creations
		// folder.
		File creations = new File(Environment.getExternalStorageDirectory() + home.getString(R.string.image_path)).getParentFile();
		File cuts = new File(Constants.CUT);
		// delete works only on an empty folder, which the @Before step ensured.
		cuts.delete();
		creations.getParentFile().mkdirs();
		cuts.getParentFile().mkdirs();
		try {
			// Plain files where the two folders belong: listing them gives null.
			assertTrue(creations.createNewFile() && cuts.createNewFile());
			// Reuses the no-content checks, so a null listing must behave like an empty one.
			withoutCutsOrCreationsButtonsLeadToTheStartScreens();
		} finally {
			// Removes the plain files so that later tests can make the folders again.
			creations.delete();
			cuts.delete();
		}
	}

	@Test
	public void withSavedCutsAndCreationsButtonsOpenTheirScreens() throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		// One cut and one creation are enough to switch the buttons to their own screens.
		HomeUi.png(new File(Constants.CUT, "1.png"), bitmap);
		HomeUi.png(new File(Environment.getExternalStorageDirectory() + home.getString(R.string.image_path)
				+ "20240101120000.png"), bitmap);
		assertEquals(ImageListActivity.class.getName(), tap("My creations").getComponent().getClassName());
		assertEquals(EditGalleryActivity.class.getName(), tap("Advanced edit").getComponent().getClassName());
		// Blend leads on with the isBlend flag set.
		assertTrue(tap("Blend").getBooleanExtra("isBlend", false));
		Intent picker = tap("Paste");
		// The default true is given so that false shows the extra really was set to false.
		assertEquals(false, picker.getBooleanExtra("isCutSelected", true));
		Intent picked = picked(picker);
		assertEquals(StickerActivity.class.getName(), picked.getComponent().getClassName());
		assertEquals(false, picked.getBooleanExtra("iscut", true));
	}

	@Test
	public void cutAndSmartBlendPickAPhotoFirst() {
		Intent picker = tap("Cut");
		assertTrue(picker.getBooleanExtra("isCutSelected", false));
		Intent cut = picked(picker);
		assertEquals(CutActivity.class.getName(), cut.getComponent().getClassName());
		// The path the picker returned is passed on as "url".
		assertEquals("/photo.jpg", cut.getStringExtra("url"));
		assertTrue(cut.getBooleanExtra("iscut", false));

		Intent blend = picked(tap("Smart blend"));
		assertEquals(SmartBlendActivity.class.getName(), blend.getComponent().getClassName());
		// The licence returned by the picker is forwarded to smart blend.
		assertEquals("CC BY", blend.getStringExtra("licence"));
	}

	@Test
	public void directButtons() {
		Intent collage = tap("Create collage");
		assertEquals(StickerActivityFreeCollage.class.getName(), collage.getComponent().getClassName());
		assertEquals(home.getString(R.string.create_collage_title), collage.getStringExtra("titleKey"));
		assertEquals(SettingScreen.class.getName(), tap("Settings").getComponent().getClassName());
		assertEquals(HelpCutActivity.class.getName(), tap("Help").getComponent().getClassName());
		Intent store = tap("More apps 1");
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().startsWith("market://details?id=com.km.photo.mixer"));
	}

	private Intent tap(String label) {
		HomeUi.click(home.getWindow().getDecorView(), label);
		// getNextStartedActivity consumes the intent, so each tap sees only what its own click
		// started.
		return shadowOf(home).getNextStartedActivity();
	}

	/** Answers the picker the home screen started with a photo (and a licence) and returns what it opens next. */
	private Intent picked(Intent picker) {
		assertEquals(MainActivityTab.class.getName(), picker.getComponent().getClassName());
		// Takes the pending for-result request and delivers RESULT_OK with the photo to the home
		// screen's result handling.
		ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
		shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK,
				new Intent().putExtra("path", "/photo.jpg").putExtra("licence", "CC BY"));
		return shadowOf(home).getNextStartedActivity();
	}
}
