/*
 * Shows sticker categories in a grid and hands the sticker paths the user picks back to the
 * caller. Categories come from Constant.mStickerCategoryList when it is already filled; otherwise
 * the index JSON is downloaded through StickerDownloader, whose callbacks either cache and show
 * the list or show the network toast and close. Tapping a category opens StickerSelectionActivity
 * with the category name and the address of its JSON, and a RESULT_OK reply carrying
 * "StickerpathList" is passed on as this activity's result.
 */
package com.km.cutpaste.util.stickers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.collagepro.cutpaste.photoeditor.R;
import com.km.cutpaste.util.freecollage.beans.Constant;
import com.km.cutpaste.util.stickers.StickerDownloader.DownloadListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class StickerCategoryActivity extends Activity implements DownloadListener {

	private GridView mGridStickersCategory;
	protected ImageLoader imageLoader;
	private DisplayImageOptions options;
	private StickerDownloader mStickerDownloader;
	private GridStickersCategoryAdapter mGridStickersCategoryAdapter;
	/**
	 * One toast shared by every failure path and by onStop.
	 */
	private Toast nwToast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sticker_category);

		nwToast = getNwToast();
		mStickerDownloader = new StickerDownloader();
		// Runs after setContentView because fillCategory looks up the grid in this layout.
		getCategoryData();
	}

	public void onBackPress(View v) {
		finish();
	}

	private void getCategoryData() {
		// A list cached by an earlier visit skips the network entirely.
		if (Constant.mStickerCategoryList != null && Constant.mStickerCategoryList.size() > 0)
			fillCategory();
		else {
			// With no connection the screen closes at once; otherwise the download starts under
			// the name "Index", which makes StickerDownloader.readJson parse the reply as the
			// category list.
			if(!isNetworkAvailable()){
				nwToast.show();
				finish();
			}else
				mStickerDownloader.DownloadJson(this, this, "Index", "https://stickers.example/v1/index.json");
		}
	}

	@SuppressLint("ShowToast")
	private Toast getNwToast() {
		// One toast is built up front so onStop can cancel it if it is still showing, unless the
		// screen is closing after showing it.
		Toast nw = Toast.makeText(this, getString(R.string.check_ntwrk), Toast.LENGTH_LONG);
		nw.setGravity(Gravity.CENTER, 0, 0);
		return nw;
	}
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager 
              = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// True only when an active network exists and reports itself connected.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	@Override
	protected void onStop() {
		if (!isFinishing())
			nwToast.cancel();
		super.onStop();
	}
	@Override
	public void onDownloadProgressUpdate(int progress) {
	}

	@Override
	public void onCategoryDownloaded(ArrayList<CategoryItem> stickerCategoryList) {
		// Caching the list here makes later visits take the cached branch in getCategoryData.
		Constant.mStickerCategoryList = stickerCategoryList;
		fillCategory();
	}

	/**
	 * This screen only requests the index, so sub-category results are not used.
	 */
	@Override
	public void onSubCategoryDownloaded(String categoryName,
			ArrayList<SubCategoryItem> stickerSubCategoryList) {
	}

	private void fillCategory() {
		mGridStickersCategory = (GridView) findViewById(R.id.gridStickersCategory);
		imageLoader = ImageLoader.getInstance();
		// Shows ic_loading while an icon loads or when its address is empty, and keeps loaded
		// icons in the disk cache.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_loading)
				.showImageForEmptyUri(R.drawable.ic_loading).cacheOnDisk(true)
				.build();
		mGridStickersCategoryAdapter = new GridStickersCategoryAdapter(this,
				Constant.mStickerCategoryList);
		mGridStickersCategory.setAdapter(mGridStickersCategoryAdapter);
		mGridStickersCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String filename = Constant.mStickerCategoryList.get(position).getCategoryName();
				String jsonPath = Constant.mStickerCategoryList.get(position).getBasePath() + Constant.mStickerCategoryList.get(position).getJsonFileName();
				Intent intent = new Intent(StickerCategoryActivity.this, StickerSelectionActivity.class);
				intent.putExtra("filename", filename);
				intent.putExtra("jsonPath", jsonPath);
				// Request code 1001 is the one onActivityResult checks for.
				startActivityForResult(intent, 1001);
			}
		});
	}

	/**
	 * Reads the list reference it was given, so getCount follows that list's current size; getItem
	 * returns null, and callers look items up by position in the list instead.
	 */
	public class GridStickersCategoryAdapter extends BaseAdapter {

		Context mContext;
		LayoutInflater mInflater;
		ArrayList<CategoryItem> mCategoryItemList;

		public GridStickersCategoryAdapter(Context context,
				ArrayList<CategoryItem> imageList) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			mCategoryItemList = new ArrayList<CategoryItem>();
			mCategoryItemList = imageList;

		}

		@Override
		public int getCount() {
			return mCategoryItemList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Row views are reused when offered, but their children are looked up on every call.
			if (convertView == null)
				convertView = mInflater.inflate(R.layout.sticker_row_category_item, null);

			ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView1);
			TextView textviewStickername = (TextView) convertView.findViewById(R.id.textviewStickername);
			textviewStickername.setText(mCategoryItemList.get(position).getCategoryName());

			// The icon address is built the same way as the JSON address: base path plus icon
			// name.
			imageLoader.displayImage(
					mCategoryItemList.get(position).getBasePath() + mCategoryItemList.get(position).getIconImageName(), imageView, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
						}
					});

			return convertView;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Other request codes and non-OK results leave this screen open.
			if (resultCode == RESULT_OK && requestCode == 1001) {
				ArrayList<String> stickerPath = data.getStringArrayListExtra("StickerpathList");
				if(stickerPath != null){
					Intent intent = new Intent();
					intent.putExtra("StickerpathList",stickerPath);
					setResult(RESULT_OK,intent);
					finish();
				}else{
					nwToast.show();
					finish();
				}
			}
		} catch (Exception ex) {

		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// result is still false when tested, so every key, Back included, goes to the default
		// handler.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && result) {
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}
	
	@Override
	public void onDownloadFailed() {
		nwToast.show();
		finish();
	}
	@Override
	public void onNetworkProblem() {
		// Connectivity is checked again; if a connection is found, nothing happens and the screen
		// stays as it is.
		if(!isNetworkAvailable()){
			nwToast.show();
			finish();
		}
	}
}
