package com.km.cutpaste.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Small shared helpers.
 */
public class Util {

	/**
	 * Closes the stream, ignoring a null stream and any IOException.
	 */
	public static void closeSilently(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			// Close errors are dropped, which suits finally blocks.
			c.close();
		} catch (IOException e) {
			// ignored
		}
	}
}
