package com.km.cutpaste.util.freecollage.beans;

import android.os.Environment;

import com.collagepro.cutpaste.photoeditor.R;
import com.km.cutpaste.util.stickers.CategoryItem;
import com.km.cutpaste.util.stickers.SubCategoryItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Storage folders and shared state of the free collage. The static lists live as long as the
 * process, so what one screen loads the next one reuses.
 */
public class Constant {
	/**
	 * Fixed once, when the class loads. Every folder below lies under it.
	 */
	private static final String FREE_COLLAGE = Environment.getExternalStorageDirectory() + File.separator + "acmeapps"
			+ File.separator + "PhotoCutPaste" + File.separator + "FreeCollage";
	public static final String EFFECTS = FREE_COLLAGE + File.separator + "Effects";
	/**
	 * The free collage's own working folder, deleted when the collage is left. It is not
	 * Constants.CUT, where the user's cuts are kept.
	 */
	public static final String CUT = FREE_COLLAGE + File.separator + "Cut";

	/** Tileable collage background textures. */
	public static int[] textures_resources = { R.drawable.texture_1, R.drawable.texture_2, R.drawable.texture_3,
			R.drawable.texture_4, R.drawable.texture_5, R.drawable.texture_6, R.drawable.texture_7,
			R.drawable.texture_8, R.drawable.texture_9, R.drawable.texture_10 };

	/** Sticker categories once downloaded, null before. */
	public static ArrayList<CategoryItem> mStickerCategoryList;
	/** Sticker lists of the categories opened so far, each keyed by its category. */
	public static ArrayList<HashMap<String, ArrayList<SubCategoryItem>>> subCategoryValue = new ArrayList<HashMap<String, ArrayList<SubCategoryItem>>>();
}
