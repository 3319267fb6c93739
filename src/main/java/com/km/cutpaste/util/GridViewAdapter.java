package com.km.cutpaste.util;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Grid cells for saved creations: the same cells as the saved-cut grid (a thumbnail of the image
 * file and its date label).
 */
public class GridViewAdapter extends EditGridViewAdapter {

	public GridViewAdapter(Activity context, int layoutResourceId, ArrayList<ImageItem> data) {
		super(context, layoutResourceId, data);
	}
}
