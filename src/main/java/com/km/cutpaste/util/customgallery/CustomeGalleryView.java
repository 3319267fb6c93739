/*
 * The constructor builds a three-column grid, attaches it to the container, wires the tap listener
 * and starts FindPhotosTask. The task walks storage recursively in the background and sorts what
 * it finds. Back on the UI thread it copies the results into mPhotos and attaches the adapter.
 * mPhotos is the state they share: the adapter shows it and the tap listener indexes into it.
 */
package com.km.cutpaste.util.customgallery;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.collagepro.cutpaste.photoeditor.R;
import com.km.cutpaste.util.GridViewAdapter;
import com.km.cutpaste.util.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Fills the given layout with a grid of the photos on the device's storage, newest first, and
 * hands a tapped photo's file path to the listener. The storage is searched on a worker thread;
 * hidden folders are skipped.
 */
public class CustomeGalleryView {

	private Context mContext;
	private SetImagePath mSetImagePath;
	private GridView mGridView;
	/**
	 * Stays empty until the search ends, and it is filled only in onPostExecute on the UI thread.
	 */
	private ArrayList<ImageItem> mPhotos = new ArrayList<ImageItem>();

	public CustomeGalleryView(Context context, LinearLayout container,
			SetImagePath setImagePath) {
		mContext = context;
		mSetImagePath = setImagePath;

		mGridView = new GridView(context);
		mGridView.setNumColumns(3);
		container.addView(mGridView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes mPhotos, the same list the adapter was given.
				mSetImagePath.setPath(mPhotos.get(position).getImagePath());
			}
		});
		// Started after the grid and listener exist, so onPostExecute has a grid to fill.
		new FindPhotosTask().execute();
	}

	/**
	 * Depth-first walk that adds matching files to photos. A folder holding .nomedia is skipped
	 * together with all its subfolders. A null from listFiles, as for a folder that cannot be
	 * read, ends that branch.
	 */
	private static void findPhotos(File dir, ArrayList<File> photos) {
		File[] files = dir.listFiles();
		if (files == null || new File(dir, ".nomedia").exists()) {
			return;
		}
		for (File file : files) {
			// Lower-casing makes the extension test ignore case, so IMG.JPG counts.
			String name = file.getName().toLowerCase();
			if (name.startsWith(".")) {
				continue;
			}
			if (file.isDirectory()) {
				findPhotos(file, photos);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg")
					|| name.endsWith(".png")) {
				photos.add(file);
			}
		}
	}

	private class FindPhotosTask extends AsyncTask<Void, Void, ArrayList<File>> {

		@Override
		protected ArrayList<File> doInBackground(Void... params) {
			ArrayList<File> photos = new ArrayList<File>();
			findPhotos(Environment.getExternalStorageDirectory(), photos);
			// Comparing b before a gives descending order: files modified at 200 and 100 sort as
			// 200, 100.
			Collections.sort(photos, new Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					return Long.compare(b.lastModified(), a.lastModified());
				}
			});
			return photos;
		}

		@Override
		protected void onPostExecute(ArrayList<File> photos) {
			for (File photo : photos) {
				mPhotos.add(new ImageItem(photo.getName(), photo.getAbsolutePath()));
			}
			mGridView.setAdapter(new GridViewAdapter(mContext, R.layout.row_grid, mPhotos));
		}
	}
}
