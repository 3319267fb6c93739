package com.km.cutpaste.util.tabswipenew;

/**
 * Callback that passes on the chosen image's path together with a bitmap name.
 */
public interface SelectImageListener {

	/* 
	 * for getting selected image path
	 * arguments (1) selected image path 
	 *           (2) bitmap name
	 */
	
	public void selectedImagePath(String selectedPath, String bitmapName);
	
}
