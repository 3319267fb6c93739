/*
 * Callback taking the file path of a selected image.
 */
package com.km.cutpaste.util;

public interface GalleryImageSelectedListener {
	public void onImageSelected(String filePath);
}
