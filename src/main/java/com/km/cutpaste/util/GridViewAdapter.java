package com.km.cutpaste.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.collagepro.cutpaste.photoeditor.R;
import com.km.cutpaste.util.lazyimageloader.ImageLoader;

import java.util.ArrayList;

/**
 * Grid cells for saved creations: a thumbnail of the image file and its date label, inflated from
 * the given row layout.
 */
public class GridViewAdapter extends ArrayAdapter<ImageItem> {

	private int layoutResourceId;
	private ImageLoader imageLoader;

	public GridViewAdapter(Context context, int layoutResourceId, ArrayList<ImageItem> data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		int size = context.getResources().getDisplayMetrics().widthPixels / 3;
		imageLoader = new ImageLoader(context, size, size);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
		}
		ImageItem item = getItem(position);
		((TextView) row.findViewById(R.id.text)).setText(item.getTitle());
		imageLoader.DisplayImage(item.getImagePath(), (ImageView) row.findViewById(R.id.image));
		return row;
	}
}
