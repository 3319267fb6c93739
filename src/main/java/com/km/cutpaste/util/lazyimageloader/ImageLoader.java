package com.km.cutpaste.util.lazyimageloader;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * Shows local image files in ImageViews, decoded in the background at the size given here; the
 * work is done by Universal Image Loader, which ApplicationController configures.
 */
public class ImageLoader {

	private ImageSize size;
	private DisplayImageOptions options;

	public ImageLoader(Context context, int reqWidth, int reqHeight) {
		// Decoded at this size, not at full size, to save memory.
		size = new ImageSize(reqWidth, reqHeight);
		// EXIF orientation is honoured, so photos appear upright.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).considerExifParams(true).build();
	}

	public void DisplayImage(String filePath, ImageView imageView) {
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("file://" + filePath,
				new ImageViewAware(imageView), options, size, null, null);
	}

	public void clearCache() {
		// This clears the memory cache of the shared loader, which every user of it shares.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearMemoryCache();
	}
}
