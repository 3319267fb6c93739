package com.km.cutpaste.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes undo states as PNG files and reads them back as bitmaps callers may draw on. Nothing is
 * kept in memory: BitmapUndoRedoManager drops states from its lists without always telling this
 * loader, so a memory copy of each would pile up.
 */
public class UndoRedoImageLoader {

	public UndoRedoImageLoader(Context context) {
	}

	public void saveImage(String path, Bitmap bitmap) {
		OutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(path);
			// PNG is lossless and keeps alpha, so a state reads back pixel for pixel. The quality
			// value does not matter for PNG.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
		} catch (IOException e) {
			// A failed write is only logged, and the caller is not told.
			e.printStackTrace();
		} finally {
			// The stream is closed on success and on failure alike.
			Util.closeSilently(outputStream);
		}
	}

	public Bitmap getSavedBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The bitmap is mutable, so callers can wrap it in a Canvas and draw on it.
		options.inMutable = true;
		return BitmapFactory.decodeFile(path, options);
	}

	/** Nothing is held in memory for a state. */
	public void clearMemoryFor(String path) {
	}

	/** Nothing is held in memory. */
	public void destroyCache() {
	}
}
