package com.km.cutpaste.util.textart;

import android.content.Context;
import android.graphics.Typeface;

import com.km.cutpaste.util.Util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;

/**
 * Lists the fonts in the device's font folders under the full name written inside each font
 * file, and loads a typeface from a font file or from an asset path.
 */
public class FontManager {

	/**
	 * Searched in this order. Folders that cannot be read are skipped.
	 */
	private static final String[] FONT_DIRS = { "/system/fonts", "/system/font", "/data/fonts" };

	/**
	 * Returns a new map of font full name to font file path. A name found in more than one file
	 * keeps the first file.
	 */
	public static HashMap<String, String> enumerateFonts() {
		HashMap<String, String> fonts = new HashMap<String, String>();
		for (String dir : FONT_DIRS) {
			File[] files = new File(dir).listFiles();
			if (files == null) {
				continue;
			}
			for (File file : files) {
				String lower = file.getName().toLowerCase();
				if (!lower.endsWith(".ttf") && !lower.endsWith(".otf")) {
					continue;
				}
				String name = getFontName(file);
				// The first file with a name wins.
				if (name != null && !fonts.containsKey(name)) {
					fonts.put(name, file.getAbsolutePath());
				}
			}
		}
		return fonts;
	}

	/**
	 * Loads the typeface at path: a font file when the path names one, else an asset such as
	 * fonts/X.ttf. Returns null for a null path or a font that cannot be loaded.
	 */
	public static Typeface getTypeFace(Context context, String path) {
		if (path == null) {
			return null;
		}
		try {
			// An existing file wins over an asset with the same path.
			if (new File(path).isFile()) {
				return Typeface.createFromFile(path);
			}
			return Typeface.createFromAsset(context.getAssets(), path);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * Reads the full font name (name id 4) from the name table of a TrueType or OpenType file.
	 * Windows names are UTF-16BE, Macintosh names single-byte. Returns null when there is none.
	 */
	private static String getFontName(File file) {
		RandomAccessFile in = null;
		try {
			in = new RandomAccessFile(file, "r");
			// numTables sits after the 4-byte version.
			in.seek(4);
			int numTables = in.readUnsignedShort();
			for (int i = 0; i < numTables; i++) {
				// Table records start at 12 and are 16 bytes each: tag, checksum, offset, length.
				in.seek(12 + i * 16);
				byte[] tag = new byte[4];
				in.readFully(tag);
				if (!"name".equals(new String(tag, "US-ASCII"))) {
					continue;
				}
				in.skipBytes(4);
				// Read as unsigned 32-bit, so large offsets stay positive.
				long table = in.readInt() & 0xffffffffL;
				// This skips the format field. The next fields are the record count and the string
				// storage offset, which counts from the table start.
				in.seek(table + 2);
				int count = in.readUnsignedShort();
				long strings = table + in.readUnsignedShort();
				for (int j = 0; j < count; j++) {
					// Name records start at 6 and are 12 bytes each.
					in.seek(table + 6 + j * 12);
					int platform = in.readUnsignedShort();
					// This skips the encoding and language IDs.
					in.skipBytes(4);
					int nameId = in.readUnsignedShort();
					int length = in.readUnsignedShort();
					int offset = in.readUnsignedShort();
					// The first matching record wins, whatever its language.
					if (nameId == 4 && (platform == 1 || platform == 3)) {
						byte[] name = new byte[length];
						in.seek(strings + offset);
						in.readFully(name);
						return new String(name, platform == 3 ? "UTF-16BE" : "ISO-8859-1");
					}
				}
			}
		} catch (IOException e) {
		} finally {
			Util.closeSilently(in);
		}
		return null;
	}
}
