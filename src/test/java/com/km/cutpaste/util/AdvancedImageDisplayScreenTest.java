/*
 * Tests the screen that shows one saved cut. open writes the cut and its cropped and original
 * companions, then starts the screen with the cut's path in imgPath. Buttons are pressed by their
 * label text, and confirmation dialogs are answered through the latest shadow alert dialog. Each
 * test then checks the intent started, the files moved or deleted and whether the screen finishes.
 * Share, move and delete sit in the options panel, so those tests tap the tools button first.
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
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.collagepro.cutpaste.photoeditor.R;
import com.km.cutpaste.util.tabswipenew.MainActivityTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AdvancedImageDisplayScreenTest {

	/**
	 * Set by open, so each test can check afterwards what became of all three files.
	 */
	private File cut, cropped, original;

	/**
	 * Writes a 4x4 transparent PNG at path, creating missing parent folders, so the screen has
	 * real files to show, move or delete.
	 */
	private static File write(String path) throws Exception {
		File file = new File(path);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	// a cut as the cut screen saves it, with its two companions
	private AdvancedImageDisplayScreen open() throws Exception {
		// The cut goes under CUT and both companions under ADVANCE_CUT, all with the prefix 5, the
		// layout the delete test expects to clear.
		cut = write(Constants.CUT + "/5_trimmed.png");
		cropped = write(Constants.ADVANCE_CUT + "/5_cropped.png");
		original = write(Constants.ADVANCE_CUT + "/5_original.png");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdvancedImageDisplayScreen.class)
				.putExtra("imgPath", cut.getAbsolutePath());
		return Robolectric.buildActivity(AdvancedImageDisplayScreen.class, intent).setup().get();
	}

	// taps the button with that label
	private static void tap(Activity activity, int label) {
		// Fails when no button carries that label's text, so a renamed or missing button shows up
		// here rather than as a null intent later.
		assertTrue(tap(activity.getWindow().getDecorView(), activity.getString(label)));
	}

	/**
	 * Depth-first search that clicks the first Button whose text equals label and stops there. A
	 * view that is not a ViewGroup ends the loop at once, because the instanceof check is part of
	 * the loop condition.
	 */
	private static boolean tap(View view, String label) {
		if (view instanceof Button && label.equals(((Button) view).getText().toString()))
			return view.performClick();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			if (tap(((ViewGroup) view).getChildAt(i), label))
				return true;
		return false;
	}

	private static void yes() {
		// Presses the positive button of the most recent dialog, then idles the main looper so
		// that work posted by the click runs before the assertions.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void editOpensTheEditorOnThisCut() throws Exception {
		AdvancedImageDisplayScreen activity = open();
		// no cut is being saved, as the home screen records when it starts
		CutActivity.IS_ALL_IMAGES_SAVED = true;
		tap(activity, R.string.cut_edit);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(EditActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(cut.getAbsolutePath(), next.getStringExtra("editimagepath"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void toolsShowAndHideTheOptions() throws Exception {
		AdvancedImageDisplayScreen activity = open();
		View options = activity.findViewById(R.id.popupLayoutOption);
		// The options panel starts hidden, and each tap on the tools button toggles it.
		assertEquals(View.GONE, options.getVisibility());
		tap(activity, R.string.cut_more);
		assertEquals(View.VISIBLE, options.getVisibility());
		tap(activity, R.string.cut_more);
		assertEquals(View.GONE, options.getVisibility());
	}

	@Test
	public void setBackgroundPastesTheCutOnThePickedPhoto() throws Exception {
		AdvancedImageDisplayScreen activity = open();
		tap(activity, R.string.cut_paste_on_photo);
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivityTab.class.getName(), pick.getComponent().getClassName());
		// receiveResult then feeds the screen a picked photo path and licence, as the picker would
		// return them.
		assertEquals(activity.getString(R.string.paste_title), pick.getStringExtra("titleKey"));
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra("path", "/photo.jpg").putExtra("licence", "L"));
		Intent paste = shadowOf(activity).getNextStartedActivity();
		assertEquals(StickerActivity.class.getName(), paste.getComponent().getClassName());
		assertEquals("/photo.jpg", paste.getStringExtra("url"));
		assertEquals(cut.getAbsolutePath(), paste.getStringExtra("cutPath"));
		assertEquals("L", paste.getStringExtra("licence"));
		// A default of true makes each check fail unless the extra is present and false.
		assertFalse(paste.getBooleanExtra("iscut", true));
		assertFalse(paste.getBooleanExtra("iscollage", true));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void shareSendsThePng() throws Exception {
		AdvancedImageDisplayScreen activity = open();
		tap(activity, R.string.cut_more);
		tap(activity, R.string.cut_share);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/png", send.getType());
		// The stream is a file URI of the cut itself.
		assertEquals(Uri.fromFile(cut), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void moveToGalleryMovesTheFileToTheCameraFolder() throws Exception {
		AdvancedImageDisplayScreen activity = open();
		// Created before the move so that the screen finds a DCIM/Camera folder to move into.
		File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		camera.mkdirs();
		tap(activity, R.string.cut_more);
		tap(activity, R.string.cut_move_to_gallery);
		yes();
		assertFalse(cut.exists());
		// The file keeps its name in the new folder, and a media scan broadcast follows the move.
		assertTrue(new File(camera, "5_trimmed.png").exists());
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void deleteRemovesTheCutAndItsCompanions() throws Exception {
		AdvancedImageDisplayScreen activity = open();
		tap(activity, R.string.cut_more);
		tap(activity, R.string.cut_delete);
		yes();
		// Deleting the cut also removes both companions that open wrote.
		assertFalse(cut.exists());
		assertFalse(cropped.exists());
		assertFalse(original.exists());
		assertTrue(activity.isFinishing());
	}
}
