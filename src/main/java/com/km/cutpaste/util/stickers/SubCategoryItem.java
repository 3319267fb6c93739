/*
 * Holds one sticker's image path, which the sticker grid displays and returns.
 */
package com.km.cutpaste.util.stickers;

public class SubCategoryItem {

	String imagePath;
	
	String parentCategory;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}


}
