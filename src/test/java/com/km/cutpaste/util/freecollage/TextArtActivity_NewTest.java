/*
 * Tests the text art screen. start() opens it with a texture and no list selection, types the text
 * and idles the looper; save() taps Save and decodes the PNG returned as "textimgurl". Colour and
 * shade choices are checked by counting exact pixel values in that PNG, while a second value is
 * required to be absent. A failed write must leave no result and keep the screen open.
 */
package com.km.cutpaste.util.freecollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.collagepro.cutpaste.photoeditor.R;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TextArtActivity_NewTest {

	private TextArtActivity_New start(String text) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextArtActivity_New.class)
				.putExtra("IS_LIST_ITEM_SELECTED", false)
				.putExtra("selectedTextureResId", R.drawable.collage_default_background);
		TextArtActivity_New activity = Robolectric.buildActivity(TextArtActivity_New.class, intent)
				.setup().get();
		((EditText) activity.findViewById(R.id.editText)).setText(text);
		// Runs the work the text change posted to the main looper before the caller inspects the
		// screen.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Taps Save and returns the pixels of the PNG handed back as "textimgurl". */
	private int[] save(TextArtActivity_New activity) throws IOException {
		activity.findViewById(R.id.buttonTextArtSave).performClick();
		ShadowActivity shadow = shadowOf(activity);
		// Only a successful save passes these checks: a result of RESULT_OK, a path under TextArt,
		// and a finishing activity.
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		String path = shadow.getResultIntent().getStringExtra("textimgurl");
		// Output goes under a TextArt folder on external storage; the failed-write test blocks
		// that folder to force the write to fail.
		assertTrue(path.startsWith(Environment.getExternalStorageDirectory() + "/TextArt/"));
		byte[] data = Files.readAllBytes(new File(path).toPath());
		Bitmap png = BitmapFactory.decodeByteArray(data, 0, data.length);
		int[] pixels = new int[png.getWidth() * png.getHeight()];
		png.getPixels(pixels, 0, png.getWidth(), 0, 0, png.getWidth(), png.getHeight());
		assertTrue(activity.isFinishing());
		return pixels;
	}

	/**
	 * Counts exact ARGB matches only, so blended edge pixels are not counted, which is why the
	 * checks ask only for more than 20.
	 */
	private static int count(int[] pixels, int colour) {
		int n = 0;
		for (int p : pixels) {
			if (p == colour) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void saveWithoutTextAsksForText() {
		// A text of only spaces counts as no text.
		TextArtActivity_New activity = start("   ");
		activity.findViewById(R.id.buttonTextArtSave).performClick();
		assertEquals(activity.getString(R.string.msg_enter_some_txt), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void savesTheTextInTheChosenFontAndColour() throws IOException {
		TextArtActivity_New activity = start("Hi");
		assertNotNull(((ImageView) activity.findViewById(R.id.imageview_photo)).getDrawable());
		TextView preview = (TextView) activity.findViewById(R.id.txtPreview);
		ListView fonts = (ListView) activity.findViewById(R.id.lstFonts);
		// The first font row reads "Alex Brush", and clicking its name applies the matching asset
		// font to the preview.
		TextView name = (TextView) fonts.getChildAt(0).findViewById(R.id.textViewFont);
		assertEquals("Alex Brush", name.getText().toString());
		name.performClick();
		// assertSame requires the preview to hold the very Typeface instance that createFromAsset
		// returns here.
		assertSame(Typeface.createFromAsset(activity.getAssets(), "fonts/AlexBrush-Regular.ttf"), preview.getTypeface());

		activity.findViewById(R.id.btnColor).performClick();
		GridView colours = (GridView) activity.findViewById(R.id.gridview_color);
		// Grid position 3 selects the colour counted below; a null view and id 0 are enough to
		// trigger the click listener.
		colours.performItemClick(null, 3, 0);
		int[] pixels = save(activity);
		assertTrue(count(pixels, 0xff3e50b4) > 20);
		assertEquals(0, count(pixels, 0xfff44236));
	}

	@Test
	public void anEditKeepsTheChosenColour() throws IOException {
		TextArtActivity_New activity = start("Hi");
		((GridView) activity.findViewById(R.id.gridview_color)).performItemClick(null, 3, 0);
		((EditText) activity.findViewById(R.id.editText)).append("!");
		// Appending text after the colour is chosen must not reset it, so the counts match the
		// previous test.
		int[] pixels = save(activity);
		assertTrue(count(pixels, 0xff3e50b4) > 20);
		assertEquals(0, count(pixels, 0xfff44236));
	}

	@Test
	public void aFailedWriteReturnsNoResult() throws IOException {
		// A file where the TextArt folder should be makes the write fail.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "TextArt").createNewFile());
		TextArtActivity_New activity = start("Hi");
		activity.findViewById(R.id.buttonTextArtSave).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertNull(shadowOf(activity).getResultIntent());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void aCandyShadeFillsTheText() throws IOException {
		TextArtActivity_New activity = start("Hi");
		// The shade grid is read only after idling, once the panel the button opens has been
		// filled.
		activity.findViewById(R.id.btnShader).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		GridView shades = (GridView) activity.findViewById(R.id.gridShader);
		// Shade 0 leaves pixels of exactly 0xffe91d62 in the saved text.
		shades.performItemClick(null, 0, 0);
		int[] pixels = save(activity);
		assertTrue(count(pixels, 0xffe91d62) > 20);
		assertEquals(0, count(pixels, 0xfff44236));
	}
}
