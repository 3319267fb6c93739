/*
 * Static helpers that read and write settings in one private SharedPreferences file, named by the
 * app_name string. The settings are two magnify toggles, a colour, a system-font flag and a font
 * spinner position. Setters commit right away. Getters fall back to defaults when a key was never
 * written: magnify true, colour white, system font false and spinner position 0. A setter and its
 * getter are linked only by the shared key constant.
 */
package com.km.cutpaste.util.textart;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.collagepro.cutpaste.photoeditor.R;

public class PreferenceUtil {
	
	
	/**
	 * These key strings are what is stored on disk, so changing one makes values saved under the
	 * old key unreachable.
	 */
	private static final String EXTRA_ENABLE_MAGNIFY_ON_CUT = "cut magnify enable";
	private static final String EXTRA_ENABLE_MAGNIFY_ON_ADVANCE_EDIT = "advance edit magnify enable";
	
	/**
	 * Key for the colour int written by setColor and read by getColor.
	 */
	private static final String EXTRA_ENABLE_SET_COLOR = "setColor";

	

	// Used for FontFace Parameters
	public static final String IS_SYSTEM_FONT_FACE = "IS_SYSTEM_FONT_FACE";
	public static final String FONT_FACE_SPINNER_POSITION = "FONT_FACE_SPINNER_POSITION";
	public static final String FONT_FACE_NAME = "FONT_FACE_NAME";
	public static final String FONT_FACE_PATH = "FONT_FACE_PATH";
	public static final String FONT_SIZE_SPINNER_POSITION = "FONT_SIZE_SPINNER_POSITION";
	
	
	
	public static void setEnableMagnifyOnCut(Context context, boolean isEnable) {
		// Every method opens the same file by name in private mode, so all callers in the app
		// share these values.
		SharedPreferences mPreferences = context.getSharedPreferences(
				context.getString(R.string.app_name), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean(EXTRA_ENABLE_MAGNIFY_ON_CUT, isEnable);
		// commit writes to disk before it returns, on the calling thread.
		editor.commit();
	}
	
	public static void setEnableMagnifyOnAdvanceEdit(Context context, boolean isEnable) {
		SharedPreferences mPreferences = context.getSharedPreferences(
				context.getString(R.string.app_name), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean(EXTRA_ENABLE_MAGNIFY_ON_ADVANCE_EDIT, isEnable);
		editor.commit();
	}
	
	public static boolean isMagnifyEnableOnCut(Context context) {
		SharedPreferences mPreferences = context.getSharedPreferences(
				context.getString(R.string.app_name), Context.MODE_PRIVATE);
		// Defaults to true, so magnify stays on until the user turns it off.
		return mPreferences.getBoolean(EXTRA_ENABLE_MAGNIFY_ON_CUT, true);
				
	}
	
	public static boolean isMagnifyEnableOnAdvanceEdit(Context context) {
		SharedPreferences mPreferences = context.getSharedPreferences(
				context.getString(R.string.app_name), Context.MODE_PRIVATE);
		return mPreferences.getBoolean(EXTRA_ENABLE_MAGNIFY_ON_ADVANCE_EDIT, true);
				
	}
	
	
	public static void setColor(Context context, int color) {
		SharedPreferences mPreferences = context.getSharedPreferences(
				context.getString(R.string.app_name), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putInt(EXTRA_ENABLE_SET_COLOR, color);
		editor.commit();
	}
	
	public static int getColor(Context context) {
		SharedPreferences mPreferences = context.getSharedPreferences(
				context.getString(R.string.app_name), Context.MODE_PRIVATE);
		// An unset colour reads as Color.WHITE.
		return mPreferences.getInt(EXTRA_ENABLE_SET_COLOR, Color.WHITE);
	}
	
	
	
	public static boolean isSystemFont(Context ct) {
		SharedPreferences mPreferences = ct.getSharedPreferences(
				ct.getString(R.string.app_name), Context.MODE_PRIVATE);
		// Defaults to false when the flag was never stored.
		return mPreferences.getBoolean(IS_SYSTEM_FONT_FACE, false);
	}	
	
	/**
	 * Used For Store Saved Spinner Position
	 */
	public static void setFontFaceSpinnerPosition(Context ct, int position) {
		SharedPreferences mPreferences = ct.getSharedPreferences(
				ct.getString(R.string.app_name), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putInt(FONT_FACE_SPINNER_POSITION, position);
		editor.commit();
	}
	
	/**
	 * Used For Getting Saved Spinner FontFace Position
	 */
	public static int getFontFaceSpinnerPosition(Context ct) {
		SharedPreferences mPreferences = ct.getSharedPreferences(
				ct.getString(R.string.app_name), Context.MODE_PRIVATE);
		// Defaults to 0, the first spinner entry.
		return mPreferences.getInt(FONT_FACE_SPINNER_POSITION, 0);
	}
}
