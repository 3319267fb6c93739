/*
 * Robolectric tests of the settings screen. Each test builds a fresh SettingScreen through open(),
 * clicks its views, and checks both what PreferenceUtil reads back and what the views show. The
 * magnifier toggles and the colour palette store values that a rebuilt screen, or a later
 * EditActivity, shows again. Icons are compared by the drawable resource id that the shadow
 * records, and colours by the ColorDrawable set as a background.
 */
package com.km.cutpaste.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import afzkl.development.colorpickerview.dialog.ColorPickerDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.collagepro.cutpaste.photoeditor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingScreenTest {

	/**
	 * The activity under test; each call to open() replaces it, including the call halfway through
	 * the first test.
	 */
	private Activity screen;

	@Before
	public void open() {
		// setup() takes the activity through create, start and resume, so its views exist and
		// their click listeners are attached.
		screen = Robolectric.buildActivity(SettingScreen.class).setup().get();
	}

	@Test
	public void togglesStoreTheMagnifierSettings() {
		// The cut magnifier starts on, and one click turns it off without touching the
		// advanced-edit setting.
		assertEquals(R.drawable.btn_on, icon(R.id.imageview_checkbox_mgnify_cut));
		screen.findViewById(R.id.imageview_checkbox_mgnify_cut).performClick();
		assertFalse(PreferenceUtil.isMagnifyEnableOnCut(screen));
		assertEquals(R.drawable.btn_off, icon(R.id.imageview_checkbox_mgnify_cut));
		assertTrue(PreferenceUtil.isMagnifyEnableOnAdvanceEdit(screen));

		// After these clicks, cut is back on after two clicks and advanced edit is off after one,
		// which the reopened screen must mirror.
		screen.findViewById(R.id.imageview_checkbox_mgnify_adv_edit).performClick();
		assertFalse(PreferenceUtil.isMagnifyEnableOnAdvanceEdit(screen));
		screen.findViewById(R.id.imageview_checkbox_mgnify_cut).performClick();
		assertTrue(PreferenceUtil.isMagnifyEnableOnCut(screen));

		// A new screen shows what is stored.
		open();
		assertEquals(R.drawable.btn_on, icon(R.id.imageview_checkbox_mgnify_cut));
		assertEquals(R.drawable.btn_off, icon(R.id.imageview_checkbox_mgnify_adv_edit));
	}

	@Test
	public void paletteStoresTheBackgroundColour() {
		View palette = screen.findViewById(R.id.linearLayout_color_container);
		LinearLayout swatches = screen.findViewById(R.id.linearLayout_color);
		ImageView current = screen.findViewById(R.id.imageview_current_color);
		// With no colour chosen, the current-colour view shows a resource drawable rather than a
		// ColorDrawable.
		assertEquals(R.drawable.abc_ic_menu_cut_mtrl_alpha, shadowOf(current.getBackground()).getCreatedFromResId());

		current.performClick();
		assertEquals(View.VISIBLE, palette.getVisibility());
		// Index 0 opens the picker, index 1 stores 0, and indexes 2 and 3 store fixed colours.
		assertEquals(10, swatches.getChildCount());
		swatches.getChildAt(3).performClick();
		assertEquals(Color.parseColor("#e91d62"), PreferenceUtil.getBGColor(screen));
		assertEquals(Color.parseColor("#e91d62"), ((ColorDrawable) current.getBackground()).getColor());

		swatches.getChildAt(1).performClick();
		// A stored 0 brings back the same resource drawable the view showed at the start, not a
		// transparent ColorDrawable.
		assertEquals(0, PreferenceUtil.getBGColor(screen));
		assertEquals(R.drawable.abc_ic_menu_cut_mtrl_alpha, shadowOf(current.getBackground()).getCreatedFromResId());

		// The picker: hue 0 at the left of its hue bar, then the square's top right corner is pure red.
		swatches.getChildAt(0).performClick();
		HomeUi.idle();
		// The latest AlertDialog is the picker, and the first child of its custom content is the
		// area touched below.
		ColorPickerDialog picker = (ColorPickerDialog) ShadowAlertDialog.getLatestAlertDialog();
		View square = ((ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0);
		// Two separate ACTION_DOWN events, the first setting the hue and the second the colour; no
		// move or up events are sent.
		touch(square, 0, square.getHeight() - 1);
		touch(square, square.getWidth(), 0);
		// The positive button stores the picked colour as the background preference.
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		HomeUi.idle();
		assertEquals(Color.RED, PreferenceUtil.getBGColor(screen));

		// Back closes the palette before it leaves the screen; so does its close button.
		screen.onBackPressed();
		assertEquals(View.GONE, palette.getVisibility());
		assertFalse(screen.isFinishing());
		// Reopen the palette so the close button has something to hide.
		current.performClick();
		screen.findViewById(R.id.close_color_pallete).performClick();
		assertEquals(View.GONE, palette.getVisibility());
	}

	@Test
	public void advancedEditShowsTheChosenBackground() throws Exception {
		// EditActivity receives the path of a real 40x40 PNG under Constants.CUT, and HomeUi.png
		// returns the file it wrote.
		String cut = HomeUi.png(new File(Constants.CUT, "1.png"), Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)).getPath();
		// Swatch 2 is stored before EditActivity is built, so the new activity finds it when it is
		// created.
		screen.findViewById(R.id.imageview_current_color).performClick();
		((LinearLayout) screen.findViewById(R.id.linearLayout_color)).getChildAt(2).performClick();
		View edit = Robolectric.buildActivity(EditActivity.class, new Intent().putExtra("editimagepath", cut)).setup().get()
				.getWindow().getDecorView();
		// The stored colour appears as the background of the edit window's decor view.
		assertEquals(Color.parseColor("#f44236"), ((ColorDrawable) edit.getBackground()).getColor());
	}

	/**
	 * Sends one ACTION_DOWN at (x, y) with both times 0, then recycles the event, because obtain()
	 * takes events from a shared pool.
	 */
	private static void touch(View v, float x, float y) {
		MotionEvent e = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * Returns the resource id that the ImageView's current drawable was created from, so on and
	 * off states compare as btn_on or btn_off.
	 */
	private int icon(int id) {
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
