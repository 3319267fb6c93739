package com.km.cutpaste.util.tabswipenew;

/**
 * Callback that passes on the chosen image's path together with its licence page URL, if any.
 */
public interface SelectImageListener {

	/* 
	 * for getting selected image path
	 * arguments (1) selected image path 
	 *           (2) licence page URL, or null
	 */
	
	public void selectedImagePath(String selectedPath, String licence);
	
}
