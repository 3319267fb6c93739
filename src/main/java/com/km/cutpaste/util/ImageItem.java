package com.km.cutpaste.util;

/**
 * One cell of an image grid: a label (the date) and the image file's path.
 */
public class ImageItem {

	private String title;
	private String imagePath;

	/**
	 * Both values are stored and returned as given.
	 */
	public ImageItem(String title, String imagePath) {
		this.title = title;
		this.imagePath = imagePath;
	}

	public String getTitle() {
		return title;
	}

	public String getImagePath() {
		return imagePath;
	}
}
