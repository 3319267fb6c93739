/*
 * Shows the PNG cut-outs saved in the Constants.CUT folder as a grid, newest first, and passes the
 * tapped image's path to another screen. onCreate reads the isMirror and isBlend extras and sets
 * the title. onResume rebuilds the list through getData each time, so newly saved cut-outs appear
 * on return. With no cut-outs it opens StartScreen and closes itself. The adapter's image loader
 * cache is cleared before each hand-off and in onDestroy.
 */
package com.km.cutpaste.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.collagepro.cutpaste.photoeditor.R;
import com.km.cutpaste.blend.BlendActivity;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

public class EditGalleryActivity extends Activity {
	private static final String TAG = "KM";
	private GridView gridView;
	private EditGridViewAdapter customGridAdapter;
	/**
	 * Shared by all instances; labels show the month abbreviation, day, 12-hour time and an AM/PM
	 * marker.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("MMM dd hh:mm aaa");
	private boolean isMirror = false;
	private boolean isBlend = false;
	private TextView mTextTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editgrid);
		// Mirror is checked before blend here and in the click handler, so if both extras are true
		// the mirror screen wins.
		this.isMirror = getIntent().getBooleanExtra("isMirror", false);
		this.isBlend = getIntent().getBooleanExtra("isBlend", false);
		mTextTitle = (TextView)findViewById(R.id.text);
		if(isMirror) {
			mTextTitle.setText(getString(R.string.select_mirror));
		}else if(isBlend){
			mTextTitle.setText(getString(R.string.select_image_for_blend));
		}else{
			mTextTitle.setText(getString(R.string.select_advanced_edit));
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && flag) {
			finish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	private ArrayList<ImageItem> imageItems = new ArrayList<ImageItem>();

	// collects the saved png cut-outs, newest first
	private void getData() {
		// A fresh list on each call leaves the previous adapter's list untouched; onResume then
		// builds a new adapter around it.
		imageItems = new ArrayList<ImageItem>();
		File cutFolder = new File(Constants.CUT);
		Log.v(TAG, "exist :" + cutFolder.exists());
		if (cutFolder.exists()) {
			// listFiles returns null when the directory cannot be read; the list then stays empty.
			File[] files = cutFolder.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					return name.toLowerCase().endsWith(".png");
				}
			});
			if (files == null)
				return;

			// Sorts by modification time, newest first: for f1 modified at 100 and f2 at 200, the
			// comparison is 200 against 100, which is positive, so f2 comes before f1.
			Arrays.sort(files, new Comparator<File>() {
				@Override
				public int compare(File f1, File f2) {
					return Long.valueOf(f2.lastModified()).compareTo(
							Long.valueOf(f1.lastModified()));

				}
			});

			for (int i = 0; i < files.length; i++) {
				long dateMillis = files[i].lastModified();
				String datestr = sdf.format(new Date(dateMillis));
				try{
					datestr= sdf.format(new Date(Long.parseLong(datestr)));
				}catch(Exception ex){
					Log.v(TAG,"error Formatting",ex);
				}
				imageItems.add(new ImageItem(datestr, files[i]
						.getAbsolutePath()));
			}

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		long startMillis = System.currentTimeMillis();
		getData();
		gridView = (GridView) findViewById(R.id.gridView);
		TextView textWarn = (TextView) findViewById(R.id.textWarn);
		Log.v(TAG, "Total Items = " + imageItems.size());
		if (imageItems.size() > 0) {
			textWarn.setVisibility(View.GONE);
			customGridAdapter = new EditGridViewAdapter(this, R.layout.row_grid,imageItems);
			
			gridView.setAdapter(customGridAdapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					Log.v(TAG, "selected :" + position);
					if(customGridAdapter.imageLoader!=null)
						customGridAdapter.imageLoader.clearCache();
					// The mirror screen receives the path under "path" and this activity finishes.
					// The blend and advanced screens receive "imgPath" and leave this grid on the
					// back stack, where onResume reloads it.
					if (isMirror) {
						Intent in = new Intent(EditGalleryActivity.this, CrazyMirrorActivity.class);
						in.putExtra("path", imageItems.get(position).getImagePath());
						startActivity(in);
						finish();
					} else if (isBlend) {
						Intent in = new Intent(EditGalleryActivity.this, BlendActivity.class);
						in.putExtra("imgPath", imageItems.get(position).getImagePath());
						startActivity(in);
						
					} else {
						Intent in = new Intent(EditGalleryActivity.this, AdvancedImageDisplayScreen.class);
						in.putExtra("imgPath", imageItems.get(position).getImagePath());
						startActivity(in);
					}

				}
			});
		} else {
			// The warning is shown, but this activity finishes straight after starting
			// StartScreen.
			gridView.setVisibility(View.GONE);
			textWarn.setVisibility(View.VISIBLE);
			startActivity(new Intent(this,StartScreen.class));
			finish();
		}

		Log.v(TAG, "Time Taken ms=" + (System.currentTimeMillis() - startMillis));

	}
	
	@Override
	protected void onDestroy() {
		if(customGridAdapter!=null&&customGridAdapter.imageLoader!=null)
			customGridAdapter.imageLoader.clearCache();
		super.onDestroy();
	}
}
