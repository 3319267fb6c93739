package com.km.cutpaste.template;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads template files bundled in the app's assets.
 */
public class AssetUtils {

	/**
	 * Returns the text of assets/fileName, or null when it can't be read.
	 */
	public static String getTemplateData(Context context, String fileName) {
		try {
			InputStream in = context.getAssets().open(fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			// The whole file is decoded at once, so a multi-byte character split across two
			// 4096-byte reads stays intact.
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
