package com.km.cutpaste.util.freecollage.beans;

import com.km.cutpaste.util.stickers.CategoryItem;
import com.km.cutpaste.util.stickers.SubCategoryItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Values kept for the whole process: the sticker categories and each category's stickers, once
 * downloaded.
 */
public class Constant {

	public static ArrayList<CategoryItem> mStickerCategoryList;

	public static ArrayList<HashMap<String, ArrayList<SubCategoryItem>>> subCategoryValue = new ArrayList<HashMap<String, ArrayList<SubCategoryItem>>>();
}
