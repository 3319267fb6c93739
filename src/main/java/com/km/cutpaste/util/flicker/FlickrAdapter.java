/*
 * getView reuses a recycled cell when one is offered, else it inflates layoutResourceId. It sets
 * the title and asks the Universal Image Loader singleton to fetch the thumbnail into the cell's
 * ImageView. The loader drawable shows while the thumbnail loads or when its address is empty.
 * Fetched images are cached in memory and on disk.
 */
package com.km.cutpaste.util.flicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.collagepro.cutpaste.photoeditor.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * One cell per search result, in list order, showing its thumbnail and title. A null list (the
 * search reply could not be parsed) shows no cells.
 */
public class FlickrAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private int layoutResourceId;
	private ArrayList<FlickrImageItem> data;
	private DisplayImageOptions options;

	public FlickrAdapter(Context context, int layoutResourceId,
			ArrayList<FlickrImageItem> data) {
		this.mInflater = LayoutInflater.from(context);
		this.layoutResourceId = layoutResourceId;
		this.data = data;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loader)
				.showImageForEmptyUri(R.drawable.loader).cacheInMemory(true)
				.cacheOnDisk(true).build();
	}

	@Override
	public int getCount() {
		// getItem and getView do not check for null. With a null list the count is 0, so the list
		// view asks them for no position.
		return data == null ? 0 : data.size();
	}

	@Override
	public FlickrImageItem getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The layout must hold imageFlickr and textFlickrTitle, or findViewById gives null.
			convertView = mInflater.inflate(layoutResourceId, parent, false);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.imageFlickr);
		TextView textView = (TextView) convertView.findViewById(R.id.textFlickrTitle);
		textView.setText(data.get(position).getTitle());
		ImageLoader.getInstance().displayImage(data.get(position).getThumbnail(),
				imageView, options);
		return convertView;
	}
}
