package com.km.cutpaste.util.customgallery;

/**
 * Callback that hands a chosen image path back to the editor that opened the gallery.
 */
public interface SetImagePath {

	/**
	 * This method used to set selected Image path in photo editor
	 * 
	 * @param path
	 *            - selected image path
	 */
	public void setPath(String path);
}
