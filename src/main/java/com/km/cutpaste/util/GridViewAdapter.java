package com.km.cutpaste.util;

import android.content.Context;

import java.util.ArrayList;

/**
 * Grid cells for saved creations and the device's photos: the same cells as the saved-cut grid (a
 * thumbnail of the image file and its label).
 */
public class GridViewAdapter extends EditGridViewAdapter {

	/**
	 * The same row rules as EditGridViewAdapter: R.id.text and R.id.image.
	 */
	public GridViewAdapter(Context context, int layoutResourceId, ArrayList<ImageItem> data) {
		super(context, layoutResourceId, data);
	}
}
