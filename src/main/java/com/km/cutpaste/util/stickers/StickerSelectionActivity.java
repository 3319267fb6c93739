/*
 * Shows a grid of stickers for the category named by the intent's "filename" extra, lets the user
 * toggle several of them, and returns the chosen image paths to the caller. The list is first
 * looked up in the process-wide Constant.subCategoryValue cache. If it is not there,
 * StickerDownloader fetches it using the "jsonPath" extra, and the result is added to that cache.
 * fillGallery binds the list to GridAdapter, whose SparseBooleanArray records which positions are
 * checked. onDoneClick reads those positions back, keeps the paths whose image ImageLoader can
 * load, and sets them as the "StickerpathList" result. A missing or empty list, a network problem
 * or a failed download closes the activity.
 */
package com.km.cutpaste.util.stickers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.collagepro.cutpaste.photoeditor.R;
import com.km.cutpaste.util.freecollage.beans.Constant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

public class StickerSelectionActivity extends Activity {

	/**
	 * Built once in onCreate so the download callback can show the network message without
	 * building it again.
	 */
	private Toast nwToast;
	private GridAdapter gridAdapter;
	private DisplayImageOptions options;
	protected ImageLoader imageLoader;

	private GridView mGridView;
	/**
	 * Stickers of the current category, filled from the cache or from a download and read by
	 * fillGallery.
	 */
	ArrayList<SubCategoryItem> mCurrentSubcategoryList;
	String filename,jsonPath;
	StickerDownloader mSubCategoryDownloader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sticker_selection_list);
		
		nwToast = getNwToast();
		
		// The category key is used both to search the cache and as the name given to the
		// downloader; jsonPath goes only to the downloader.
		filename=getIntent().getStringExtra("filename");
		jsonPath=getIntent().getStringExtra("jsonPath");
		mGridView = (GridView) findViewById(R.id.gridStickersCategory);
		
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.ic_loading)
		.showImageForEmptyUri(
				R.drawable.ic_loading)
				.cacheOnDisk(true).build();
		
		mSubCategoryDownloader = new StickerDownloader();
		
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});

		// This must run after mGridView and options are set, because on a cache hit fillGallery
		// runs right away and binds the grid.
		loadSubCategoryItemFirstTime(filename,jsonPath);
	}
	
	/**
	 * Takes a View so it can serve as a click handler; it finishes without setting a result, so
	 * the caller receives RESULT_CANCELED.
	 */
	public void onBackPress(View v) {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && flag) {
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Walks the cached maps in order and takes the first one that contains categoryName. For
	 * example, with [{A:..},{B:..}] and "B", the match is at i = 1. A null or empty cache, or no
	 * match, falls through to a download.
	 */
	private void loadSubCategoryItemFirstTime(String categoryName,
			String jsonPath) {
		boolean isDataAvailable = false;
		if (Constant.subCategoryValue != null
				&& Constant.subCategoryValue.size() > 0) {

			for (int i = 0; i < Constant.subCategoryValue.size(); i++) {
				HashMap<String, ArrayList<SubCategoryItem>> mDataMap = Constant.subCategoryValue
						.get(i);
				if (mDataMap.containsKey(categoryName)) {
					mCurrentSubcategoryList = mDataMap.get(categoryName);
					isDataAvailable = true;
					break;
				}
			}

			if (isDataAvailable) {

				fillGallery();

			} else {

				getSubCategoryItem(categoryName,
						jsonPath);

			}

		} else {
			getSubCategoryItem(categoryName,
					jsonPath);
		}
	}

	/**
	 * The toast is created here but not shown, so it can be shown later; the annotation silences
	 * the lint check for a toast that is made but never shown.
	 */
	@SuppressLint("ShowToast") private Toast getNwToast() {
		Toast nw = Toast.makeText(this, getString(R.string.check_ntwrk),
				Toast.LENGTH_LONG);
		nw.setGravity(Gravity.CENTER, 0, 0);
		return nw;
	}
	
	/**
	 * fileName is passed to DownloadJson as the category name, and the results arrive through the
	 * listener callbacks below.
	 */
	private void getSubCategoryItem(String fileName,
			String jsonPath) {
		
		mSubCategoryDownloader.DownloadJson(this, new StickerDownloader.DownloadListener() {

			@Override
			public void onSubCategoryDownloaded(
					String categoryName,
					ArrayList<SubCategoryItem> stickerSubCategoryList) {
				// Caches the list under the category name the downloader reports, so opening the
				// same category again is served from Constant.subCategoryValue without a download.
				mCurrentSubcategoryList = stickerSubCategoryList;
				HashMap<String, ArrayList<SubCategoryItem>> mDataMap = new HashMap<String, ArrayList<SubCategoryItem>>();
				mDataMap.put(categoryName, stickerSubCategoryList);
				Constant.subCategoryValue.add(mDataMap);

				fillGallery();

			}

			@Override
			public void onNetworkProblem() {
				// Shows the network message and then closes without a result, so the caller sees
				// RESULT_CANCELED.
				nwToast.show();
				finish();
			}

			@Override
			public void onDownloadProgressUpdate(int progress) {
				
			}

			@Override
			public void onDownloadFailed() {
				finish();
				
			}

			@Override
			public void onCategoryDownloaded(
					ArrayList<CategoryItem> mStickerCategoryList) {
				
			}
		},fileName,jsonPath);
	}
	
	/**
	 * Only a non-empty list gets an adapter. A null or empty list hides the grid and finishes, and
	 * in that case gridAdapter stays null.
	 */
	private void fillGallery() {
		mGridView.setVisibility(View.VISIBLE);
		if (mCurrentSubcategoryList != null
				&& mCurrentSubcategoryList.size() > 0) {
			gridAdapter = new GridAdapter(this, mCurrentSubcategoryList);
			mGridView.setAdapter(gridAdapter);
		}

		if (mCurrentSubcategoryList == null || mCurrentSubcategoryList.size() <= 0) {
			mGridView.setVisibility(View.INVISIBLE);
			finish();
		}
	}
	
	/**
	 * Before fillGallery has set an adapter nothing counts as selected. Only paths whose image
	 * loads synchronously are returned, which blocks the calling thread per item.
	 */
	public void onDoneClick(View v) {
		// With no adapter, the empty list sends control to the "Please select Stickers" toast
		// below.
		ArrayList<SubCategoryItem> selectedItems = gridAdapter != null ? gridAdapter.getCheckedItems() : new ArrayList<SubCategoryItem>();
		
		ArrayList<String> stickerPath = new ArrayList<String>();
		if(selectedItems.size()>0) {
			for(int i=0; i<selectedItems.size(); i++) {
				// Each checked item costs one load. For example, three checked items where one
				// image fails give two paths.
				if(imageLoader.loadImageSync(selectedItems.get(i).getImagePath())!=null) {
					stickerPath.add(selectedItems.get(i).getImagePath());
				}
			}
			
			// When no image loaded, the extra is null rather than an empty list, so the caller has
			// to handle null.
			if(stickerPath.size()<1) {
				stickerPath.clear();
				stickerPath = null;
			}
			
			Intent intent = new Intent();
			// ArrayList<String> is Serializable, which lets putExtra store it under the
			// "StickerpathList" key.
			intent.putExtra("StickerpathList", stickerPath);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			Toast.makeText(StickerSelectionActivity.this, "Please select Stickers", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Keeps the selection by position in mSparseBooleanArray rather than on the views, so recycled
	 * cells show the right checked state.
	 */
	public class GridAdapter extends BaseAdapter {

		Context mContext;
		LayoutInflater mInflater;

		SparseBooleanArray mSparseBooleanArray;// Variable to store selected
												// Images

		ArrayList<SubCategoryItem> mList = new ArrayList<SubCategoryItem>();

		public GridAdapter(Context c, ArrayList<SubCategoryItem> imageList) {
			// Initialize
			mContext = c;
			mInflater = LayoutInflater.from(mContext);
			mSparseBooleanArray = new SparseBooleanArray();

			// Stores the list by reference; the positions in the sparse array index into it.
			mList = imageList;
		}

		/**
		 * Visits every position and keeps those marked true; SparseBooleanArray.get returns false
		 * for positions never set. For example, with 4 items and positions 0 and 2 checked, it
		 * returns items 0 and 2 in that order.
		 */
		public ArrayList<SubCategoryItem> getCheckedItems() {

			ArrayList<SubCategoryItem> checkedItems = new ArrayList<SubCategoryItem>();

			for (int i = 0; i < mList.size(); i++) {
				if (mSparseBooleanArray.get(i)) {
					checkedItems.add(mList.get(i));
				}
			}

			return checkedItems;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			// Reuses a recycled cell when there is one; otherwise it inflates a new one without a
			// parent.
			if (view == null) {
				view = mInflater.inflate(R.layout.sticker_row_multiphoto_item,
						null);
			}

			ToggleButton mButton = (ToggleButton) view
					.findViewById(R.id.toggleButton1);
			ImageView imageView = (ImageView) view.findViewById(R.id.imageView1);
			
			imageLoader.displayImage(mList.get(position).getImagePath(), imageView, options, new SimpleImageLoadingListener() {

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					
				}
			});
			

			// The tag is set before setChecked, so if a listener left on a recycled cell fires, it
			// writes the value just read back to the same position and leaves the state unchanged.
			mButton.setTag(position);
			mButton.setChecked(mSparseBooleanArray.get(position));
			mButton.setOnCheckedChangeListener(mCheckedChangeListener);

			return view;
		}

		/**
		 * A single listener is shared by every cell; it records each toggle under the position
		 * stored in that button's tag.
		 */
		CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				mSparseBooleanArray.put((Integer) buttonView.getTag(),
						isChecked);
			}
		};

	}
}
