/*
 * Lists the saved PNG images as a grid, newest first, and opens ImageDisplayScreen for a tapped
 * item. Each onResume runs an AsyncTask whose background step calls getData to rebuild imageItems
 * from the app folder. Its UI-thread step then builds a GridViewAdapter over that list, or shows
 * the warning and closes the screen when the list is empty. imageItems is the shared state:
 * written in the background, then read on the main thread by the adapter and the click handler.
 */
package com.km.cutpaste.util;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.collagepro.cutpaste.photoeditor.R;

import java.io.File;
import java.io.FilenameFilter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

/**
 * Gallery of saved images.
 */
public class ImageListActivity extends Activity {

	private static final String TAG = "KM";
	private GridView gridView;
	private GridViewAdapter customGridAdapter;
	private TextView warn;

	/**
	 * Replaced by a new list on each getData call rather than cleared.
	 */
	private ArrayList<ImageItem> imageItems = new ArrayList<ImageItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layoutgrid);
		gridView = (GridView) findViewById(R.id.gridView);
		warn = (TextView) findViewById(R.id.textWarn);
		warn.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && flag) {
			finish();
			return flag;
		}
		return super.onKeyDown(keyCode, event);
	}

	// Loads the saved PNG images, newest first
	private void getData() {
		imageItems = new ArrayList<ImageItem>();

		String filePath = Environment.getExternalStorageDirectory().toString()
				+ getString(R.string.image_path);
		// strip off the trailing file name part, keep only the folder path
		filePath = filePath.substring(0, filePath.length() - 6);

		Log.v(TAG, "filePath :" + filePath);
		File appFolder = new File(filePath);
		if (appFolder.exists()) {

			File[] photoList = appFolder.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File f, String s) {
					return s.toLowerCase().endsWith(".png");
				}
			});

			if (photoList != null) {

				// Descending by lastModified: f2 is compared to f1, so the newest file comes
				// first.
				Arrays.sort(photoList, new Comparator<File>() {

					@Override
					public int compare(File f1, File f2) {
						return Long.valueOf(f2.lastModified()).compareTo(
								f1.lastModified());
					}
				});

				// string pattern to extract time from file name
				String TIMESTAMP_PATTERN = "yyyyMMddHHmmss";

				for (int i = 0; i < photoList.length; i++) {
					SimpleDateFormat sdf = new SimpleDateFormat(
							"MMM dd hh:mm aaa");
					DateFormat df = new SimpleDateFormat(TIMESTAMP_PATTERN);
					// The label is the name from index 6 up to the last dot, parsed as a
					// yyyyMMddHHmmss stamp and reformatted as month, day and 12-hour time; when it
					// does not parse, the raw substring is shown. A name with fewer than six
					// characters before its last dot makes substring throw.
					String datestr = photoList[i].getName().substring(6,
							photoList[i].getName().lastIndexOf("."));
					try {
						Date date = df.parse(datestr);
						datestr = sdf.format(date);
					} catch (ParseException e) {
					}

					imageItems.add(new ImageItem(datestr, photoList[i]
							.getAbsolutePath()));
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Loading runs off the main thread; doInBackground returns null because the results travel
		// through the imageItems field instead.
		class GetAllImages extends AsyncTask<String, Integer, GridViewAdapter> {

			@Override
			protected GridViewAdapter doInBackground(String... urls) {
				// read the image list in the background
				getData();
				return null;
			}

			@Override
			protected void onPostExecute(GridViewAdapter result) {
				if (imageItems.size() > 0) {
					warn.setVisibility(View.GONE);
					customGridAdapter = new GridViewAdapter(
							ImageListActivity.this, R.layout.row_grid,
							imageItems);
					gridView.setAdapter(customGridAdapter);
					gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View v,
								int position, long id) {
							Intent intent = new Intent(ImageListActivity.this,
									ImageDisplayScreen.class);
							// position indexes the same imageItems list the adapter was built
							// from, and the path goes under the "imgPath" key that
							// ImageDisplayScreen reads.
							intent.putExtra("imgPath", imageItems
									.get(position).getImagePath());
							startActivity(intent);
						}
					});

				} else {
					gridView.setVisibility(View.GONE);
					warn.setVisibility(View.VISIBLE);
					// With no images the screen closes right after showing the warning, for
					// example after the last image was deleted in ImageDisplayScreen.
					finish();
				}
				super.onPostExecute(result);
			}
		}

		new GetAllImages().execute();

	}

}
