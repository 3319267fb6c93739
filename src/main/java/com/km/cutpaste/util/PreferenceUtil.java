/*
 * Static helpers that store and read four settings, two magnifier switches and two colour ints, in
 * a private SharedPreferences file named after the app_name string. Each setter commits
 * synchronously and ignores the returned success flag. Each getter supplies its own default when
 * the key has never been written.
 */
package com.km.cutpaste.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.collagepro.cutpaste.photoeditor.R;

public class PreferenceUtil {

	
	/**
	 * These key strings are what is stored on disk; renaming one makes earlier saved values
	 * unreachable, so the getters fall back to their defaults.
	 */
	private static final String EXTRA_ENABLE_MAGNIFY_ON_CUT = "cut magnify enable";
	private static final String EXTRA_ENABLE_MAGNIFY_ON_ADVANCE_EDIT = "advance edit magnify enable";
	private static final String EXTRA_SET_COLOR = "setColor";
	private static final String EXTRA_BG_COLOR = "setBGColor";

	
	public static void setEnableMagnifyOnCut(Context cnx,boolean isEnabled) {
		SharedPreferences prefs = cnx.getSharedPreferences(cnx.getString(R.string.app_name), Context.MODE_PRIVATE);
		prefs
				.edit()
				.putBoolean(EXTRA_ENABLE_MAGNIFY_ON_CUT, isEnabled)
				.commit();
	}
	
	public static void setEnableMagnifyOnAdvanceEdit(Context cnx,boolean isEnabled) {
		SharedPreferences prefs = cnx.getSharedPreferences(cnx.getString(R.string.app_name), Context.MODE_PRIVATE);
		prefs
				.edit()
				.putBoolean(EXTRA_ENABLE_MAGNIFY_ON_ADVANCE_EDIT, isEnabled)
				.commit();
	}
	
	public static boolean isMagnifyEnableOnCut(Context cnx) {
		SharedPreferences prefs = cnx.getSharedPreferences(cnx.getString(R.string.app_name), Context.MODE_PRIVATE);
		// Magnification counts as enabled until a setter has written false.
		return prefs.getBoolean(EXTRA_ENABLE_MAGNIFY_ON_CUT, true);
	}
	
	public static boolean isMagnifyEnableOnAdvanceEdit(Context cnx) {
		SharedPreferences prefs = cnx.getSharedPreferences(cnx.getString(R.string.app_name), Context.MODE_PRIVATE);
		return prefs.getBoolean(EXTRA_ENABLE_MAGNIFY_ON_ADVANCE_EDIT, true);
	}
	
	public static void setColor(final Context mContext,final int color) {
		SharedPreferences prefs = mContext.getSharedPreferences(mContext.getString(R.string.app_name), Context.MODE_PRIVATE);
		prefs
				.edit()
				.putInt(EXTRA_SET_COLOR, color)
				.commit();
	}
	
	public static int getColor(Context mContext) {
		SharedPreferences prefs =mContext.getSharedPreferences(mContext.getString(R.string.app_name), Context.MODE_PRIVATE);
		// Returns -1 when no colour has been saved yet.
		return prefs.getInt(EXTRA_SET_COLOR, -1);
	}
	
	public static void setBGColor(final Context mContext,final int color) {
		SharedPreferences prefs = mContext.getSharedPreferences(mContext.getString(R.string.app_name), Context.MODE_PRIVATE);
		prefs
				.edit()
				.putInt(EXTRA_BG_COLOR, color)
				.commit();
	}
	
	public static int getBGColor(Context mContext) {
		SharedPreferences prefs =mContext.getSharedPreferences(mContext.getString(R.string.app_name), Context.MODE_PRIVATE);
		// Returns 0 when no background colour has been saved, a different default from getColor.
		return prefs.getInt(EXTRA_BG_COLOR, 0);
	}
}
