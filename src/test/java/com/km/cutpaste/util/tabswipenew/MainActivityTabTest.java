package com.km.cutpaste.util.tabswipenew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.collagepro.cutpaste.photoeditor.R;
import com.km.cutpaste.util.CutActivity;
import com.km.cutpaste.util.EditActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Needs the stand-in server (stubs/server/StandInServer.java) running. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTabTest {

	/**
	 * Unlike the sticker test's version, this fails on timeout, so a wait that never ends is
	 * reported here and not by a later assertion.
	 */
	static void waitUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/**
	 * A 40x30 PNG of one colour under external storage; mkdirs creates the nested folders the
	 * names contain.
	 */
	static File photo(String name, int colour) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colour);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/**
	 * Decodes the saved file and reads its middle pixel, which for these one-colour images is the
	 * fill colour.
	 */
	static int centre(String path) throws Exception {
		byte[] png = Files.readAllBytes(new File(path).toPath());
		Bitmap b = BitmapFactory.decodeByteArray(png, 0, png.length);
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	static Activity picker(Intent intent) {
		return Robolectric.buildActivity(MainActivityTab.class, intent).setup().get();
	}

	static Intent pickIntent() {
		return new Intent(RuntimeEnvironment.getApplication(), MainActivityTab.class).putExtra("titleKey", "Pick");
	}

	@Test
	public void galleryTabReturnsThePathOfATappedPhoto() throws Exception {
		File beach = photo("DCIM/Camera/beach.png", Color.BLUE);
		Activity activity = picker(pickIntent());
		assertEquals("Pick", ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString());
		// The gallery grid is the first child of the gallery layout, not a view with its own id.
		GridView grid = (GridView) ((ViewGroup) activity.findViewById(R.id.layoutGalleryPhoto)).getChildAt(0);
		waitUntil(() -> grid.getChildCount() == 1);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(beach.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("path"));
		// Only photos from the web search carry a licence; a gallery pick has none.
		assertFalse(shadowOf(activity).getResultIntent().hasExtra("licence"));
	}

	@Test
	public void galleryTabLeavesOutFoldersHiddenByANomediaFile() throws Exception {
		photo("DCIM/Camera/beach.png", Color.BLUE);
		File hidden = photo("acmeapps/PhotoCutPaste/AdvanceCut/1_cropped.png", Color.RED);
		// The .nomedia file hides its whole folder, so the adapter holds only the beach photo,
		// giving a count of 1.
		new File(hidden.getParentFile(), ".nomedia").createNewFile();
		GridView grid = (GridView) ((ViewGroup) picker(pickIntent()).findViewById(R.id.layoutGalleryPhoto)).getChildAt(0);
		waitUntil(() -> grid.getAdapter() != null);
		assertEquals(1, grid.getAdapter().getCount());
	}

	@Test
	public void searchTabFindsAPhotoByItsTitleAndReturnsItWithItsLicence() throws Exception {
		Activity activity = picker(pickIntent());
		activity.findViewById(R.id.webSearchTab).performClick();
		EditText text = activity.findViewById(R.id.txtViewSearch);
		GridView grid = activity.findViewById(R.id.gridView);
		TextView noResult = activity.findViewById(R.id.textWarn2);

		text.setText("zebra");
		activity.findViewById(R.id.btnSearch).performClick();
		waitUntil(() -> noResult.getVisibility() == View.VISIBLE);
		assertEquals(0, grid.getAdapter().getCount());

		text.setText("rose");
		activity.findViewById(R.id.btnSearch).performClick();
		waitUntil(() -> noResult.getVisibility() == View.GONE && grid.getChildCount() == 1);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// The full photo is downloaded before the screen finishes, so its end has to be awaited.
		waitUntil(() -> activity.isFinishing());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// Any picked web photo is saved as fbsource.png in the external storage root, and that
		// path is returned.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "fbsource.png").getPath(), result.getStringExtra("path"));
		assertEquals(0xffd32f2f, centre(result.getStringExtra("path")));
		assertEquals("https://www.flickr.com/photos/10000001@N00/2/", result.getStringExtra("licence"));
	}

	@Test
	public void topBackgroundsTabReturnsAPhotoOfEachCategory() throws Exception {
		// Each pair is a category button and the colour expected at the centre of that category's
		// first image.
		int[][] categories = { { R.id.imageButtonForest, 0xff2e7d32 }, { R.id.imageButtonNature, 0xff8bc34a },
				{ R.id.imageButtonTaj, 0xffeeeeee }, { R.id.imageButtonWaterFall, 0xff4fc3f7 } };
		for (int[] category : categories) {
			// A fresh picker for each category, so each result comes from one pick only.
			Activity activity = picker(pickIntent());
			activity.findViewById(R.id.topBackgroundTab).performClick();
			activity.findViewById(category[0]).performClick();
			GridView grid = activity.findViewById(R.id.gridview_web_images);
			// The category's list is in once its thumbnails (faded in) show its colour.
			waitUntil(() -> grid.getChildCount() == 2
					&& thumbnail((ImageView) grid.getChildAt(0).findViewById(R.id.imageview_web_image)) == category[1]);
			grid.performItemClick(grid.getChildAt(0), 0, 0);
			waitUntil(() -> activity.isFinishing());
			String path = shadowOf(activity).getResultIntent().getStringExtra("path");
			assertEquals(new File(Environment.getExternalStorageDirectory(), "fbsource.png").getPath(), path);
			// fbsource.png is overwritten on each pass; its centre colour shows it now holds this
			// category's image.
			assertEquals(category[1], centre(path));
		}
	}

	@Test
	public void aPhotoThatCannotBeSavedIsNotReturned() throws Exception {
		// A folder where the picked photo is written, so it cannot be opened for writing.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "fbsource.png").mkdirs());
		Activity activity = picker(pickIntent());
		activity.findViewById(R.id.topBackgroundTab).performClick();
		GridView backgrounds = activity.findViewById(R.id.gridview_web_images);
		waitUntil(() -> backgrounds.getChildCount() == 2);
		backgrounds.performItemClick(backgrounds.getChildAt(0), 0, 0);
		// Taken right after the click, this is the dialog that click opened; its closing marks the
		// failed save as over.
		Dialog loading = ShadowDialog.getLatestDialog();
		waitUntil(() -> !loading.isShowing());
		// A photo that failed to save must not finish the screen with a result.
		assertFalse(activity.isFinishing());

		activity.findViewById(R.id.webSearchTab).performClick();
		((EditText) activity.findViewById(R.id.txtViewSearch)).setText("rose");
		activity.findViewById(R.id.btnSearch).performClick();
		GridView found = activity.findViewById(R.id.gridView);
		waitUntil(() -> found.getChildCount() == 1);
		found.performItemClick(found.getChildAt(0), 0, 0);
		// Same check for the search tab, whose download goes to the same blocked path.
		Dialog downloading = ShadowDialog.getLatestDialog();
		waitUntil(() -> !downloading.isShowing());
		assertFalse(activity.isFinishing());
	}

	/**
	 * Gives 0 until a bitmap is set. That value never equals the category colours, which are all
	 * opaque, so waiting on it holds until the real thumbnail is in.
	 */
	static int thumbnail(ImageView view) {
		if (!(view.getDrawable() instanceof BitmapDrawable)) {
			return 0;
		}
		Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	@Test
	public void withTheNetworkOffSearchAndBackgroundsAskToCheckTheConnection() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Offline: the search answers with a toast, while the backgrounds tab shows a message in
		// place of its grid.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity activity = picker(pickIntent());
		activity.findViewById(R.id.webSearchTab).performClick();
		((EditText) activity.findViewById(R.id.txtViewSearch)).setText("rose");
		activity.findViewById(R.id.btnSearch).performClick();
		assertEquals("Please check internet connection.", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.findViewById(R.id.topBackgroundTab).performClick();
		TextView message = activity.findViewById(R.id.textview_msg);
		waitUntil(() -> message.getVisibility() == View.VISIBLE);
		assertEquals(activity.getString(R.string.lable_check_internet), message.getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.gridview_web_images).getVisibility());
	}

	/** Another app's pick of a gallery photo, up to the cut it starts. */
	static Activity anotherAppsPick() throws Exception {
		// ACTION_GET_CONTENT with an image type marks the pick as made for another app. The tapped
		// photo is then sent on to the cut screen rather than returned as a path.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
				.setClass(RuntimeEnvironment.getApplication(), MainActivityTab.class);
		Activity activity = picker(intent);
		GridView grid = (GridView) ((ViewGroup) activity.findViewById(R.id.layoutGalleryPhoto)).getChildAt(0);
		waitUntil(() -> grid.getChildCount() == 1);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		return activity;
	}

	/** The cut file is added to the media store and its row's content URI is the result. */
	static void assertAnsweredWith(Activity activity, File file) {
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Uri uri = shadowOf(activity).getResultIntent().getData();
		// The answer must be a row of the external images table: that URI followed by "/" and the
		// row's numeric id.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString(), uri.toString().replaceFirst("/\\d+$", ""));
		// get(0) reads the first insert this test's resolver recorded, which must be the cut file.
		ContentValues row = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
		assertEquals(file.getAbsolutePath(), row.getAsString(MediaStore.Images.Media.DATA));
	}

	@Test
	public void anotherAppsPickGoesThroughTheCutAndComesBackAsAUri() throws Exception {
		File beach = photo("DCIM/beach.png", Color.BLUE);
		Activity activity = anotherAppsPick();
		assertEquals(activity.getString(R.string.choose_image), ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString());
		Intent cut = shadowOf(activity).getNextStartedActivity();
		assertEquals(CutActivity.class.getName(), cut.getComponent().getClassName());
		assertEquals(beach.getAbsolutePath(), cut.getStringExtra("url"));
		assertTrue(cut.getBooleanExtra("iscut", false));
		// Stands for the cut screen's output; red keeps it apart from the blue source photo.
		File cutFile = photo("acmeapps/PhotoCutPaste/Cut/1_trimmed.png", Color.RED);
		shadowOf(activity).receiveResult(cut, Activity.RESULT_OK, new Intent().putExtra("path", cutFile.getAbsolutePath()));
		assertAnsweredWith(activity, cutFile);
	}

	@Test
	public void anotherAppsPickThatGoesOnToAdvancedEditAnswersWithTheEditedCut() throws Exception {
		photo("DCIM/beach.png", Color.BLUE);
		Activity activity = anotherAppsPick();
		Intent cut = shadowOf(activity).getNextStartedActivity();
		File cutFile = photo("acmeapps/PhotoCutPaste/Cut/1_trimmed.png", Color.RED);
		shadowOf(activity).receiveResult(cut, Activity.RESULT_OK,
				new Intent().putExtra("path", cutFile.getAbsolutePath()).putExtra("open advance edit", true));
		assertFalse(activity.isFinishing());
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(cutFile.getAbsolutePath(), edit.getStringExtra("editimagepath"));
		File edited = photo("acmeapps/PhotoCutPaste/Cut/2_trimmed.png", Color.GREEN);
		shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("path", edited.getAbsolutePath()));
		assertAnsweredWith(activity, edited);
	}
}
