/*
 * Backs an image grid with a list of ImageItem. getView reuses a recycled row or inflates the
 * given layout. It then sets the row's text view to the item's title and passes the item's path
 * and image view to the one ImageLoader built for this adapter.
 */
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
 * Grid cells of saved cuts: a thumbnail loaded in the background and the date label.
 */
public class EditGridViewAdapter extends ArrayAdapter<ImageItem> {

	private int layoutResourceId;
	ImageLoader imageLoader;

	public EditGridViewAdapter(Context context, int layoutResourceId, ArrayList<ImageItem> data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		imageLoader = new ImageLoader(context, 150, 150);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// A row is inflated only when no recycled one is offered; attachToRoot false lets the grid
		// add the row itself.
		if (row == null) {
			row = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
		}
		ImageItem item = getItem(position);
		((TextView) row.findViewById(R.id.text)).setText(item.getTitle());
		imageLoader.DisplayImage(item.getImagePath(), (ImageView) row.findViewById(R.id.image));
		return row;
	}
}
