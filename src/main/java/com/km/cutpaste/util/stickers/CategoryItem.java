/*
 * Holds one sticker category read from the index JSON: its display name, icon and JSON file names,
 * and the base path that callers prepend to both to build full addresses.
 */
package com.km.cutpaste.util.stickers;

public class CategoryItem {
	/**
	 * Package-private and null until set; the parser sets name, icon and JSON file only when the
	 * entry has that key.
	 */
	String CategoryName, JsonFileName, BasePath, IconImageName;

	public String getCategoryName() {
		return CategoryName;
	}

	public void setCategoryName(String categoryName) {
		this.CategoryName = categoryName;
	}

	public String getJsonFileName() {
		return JsonFileName;
	}

	public void setJsonFileName(String jsonFileName) {
		this.JsonFileName = jsonFileName;
	}
	
	public String getBasePath() {
		return BasePath;
	}

	public void setBasePath(String basePath) {
		this.BasePath = basePath;
	}

	public String getIconImageName() {
		return IconImageName;
	}

	public void setIconImageName(String iconImageName) {
		this.IconImageName = iconImageName;
	}
}
