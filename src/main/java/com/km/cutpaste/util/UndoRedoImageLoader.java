package com.km.cutpaste.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Writes undo states as PNG files and reads them back, keeping copies in memory until told to drop
 * them. Callers get copies they may draw on.
 */
public class UndoRedoImageLoader {

	private HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();

	public UndoRedoImageLoader(Context context) {
	}

	public void saveImage(String path, Bitmap bitmap) {
		cache.put(path, bitmap.copy(Bitmap.Config.ARGB_8888, false));
		OutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			Util.closeSilently(outputStream);
		}
	}

	public Bitmap getSavedBitmap(String path) {
		Bitmap bitmap = cache.get(path);
		if (bitmap != null) {
			return bitmap.copy(Bitmap.Config.ARGB_8888, true);
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inMutable = true;
		return BitmapFactory.decodeFile(path, options);
	}

	public void clearMemoryFor(String path) {
		Bitmap bitmap = cache.remove(path);
		if (bitmap != null) {
			bitmap.recycle();
		}
	}

	public void destroyCache() {
		for (Bitmap bitmap : cache.values()) {
			bitmap.recycle();
		}
		cache.clear();
	}
}
