/*
 * Lets the user pick an image from one of three tabs: the device gallery, a Flickr public-photo
 * search, and a set of background categories, which is skipped when cut mode is requested. Each
 * tab's view is inflated on its first visit and inserted into the shared container; after that,
 * switching tabs only toggles visibility, and three flags record which tab is current. Every
 * selection ends in selectedImagePath. When another app started the activity with an image MIME
 * type, the image goes through CutActivity and optionally EditActivity, and a MediaStore content
 * URI is returned. Otherwise the path and any licence URL are returned at once.
 */
package com.km.cutpaste.util.tabswipenew;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.collagepro.cutpaste.photoeditor.R;
import com.km.cutpaste.util.CutActivity;
import com.km.cutpaste.util.EditActivity;
import com.km.cutpaste.util.customgallery.CustomeGalleryView;
import com.km.cutpaste.util.customgallery.SetImagePath;
import com.km.cutpaste.util.flicker.FlickrAdapter;
import com.km.cutpaste.util.flicker.FlickrImageItem;
import com.km.cutpaste.util.webimages.RemotePhotosView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both callback interfaces, so gallery picks arriving through setPath and downloaded
 * web images end up in the same selectedImagePath logic.
 */
public class MainActivityTab extends Activity implements
		SelectImageListener, SetImagePath {

	private ImageView mButton;
	private Button mButtonNature, mButtonTaj, mButtonForest, mButtonWaterFall;
	private CustomeGalleryView mGalleryPhoto;
	private RemotePhotosView mRemotePhoto;
	private EditText editText;
	private GridView gridView;
	private FlickrAdapter flickrAdapter;
	private static final String TAG = "KM";
	private TextView warn, textWarn2;
	/**
	 * When true, the background tab is neither shown nor wired. initialiseTab reads it before
	 * onCreate's image-intent check can set it, so setting it there does not change the tabs.
	 */
	private boolean isCutSelected = false;
	private ProgressDialog mSpinner;
	private View galleryView,webSearchView,topBGView;
	private View container;
	private TextView mTextTitle;
	private LinearLayout mLinearLayoutGalleryPhotos;
	private RelativeLayout mRelativeLayoutRemotePhotos;
	private TextView mGalleryTab, mWebSearchTab, mBackgroundTab;
	private String licenseUrl;
	
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult to tell the
	 * cut result from the advance edit result.
	 */
	protected static final int REQUEST_CUT_PHOTO_ONE = 20;
	private static final int REQUEST_CUT_IMAGE_GALLERY = 300;
	private static final int REQUEST_ADVANCE_EDIT = 30;
	String galleryImageFilePath;

	private String intentTitle;
	private boolean iscut = false;
	/**
	 * Points at this activity; gallery and download callbacks call through this field rather than
	 * calling the method directly.
	 */
	private SelectImageListener mSelectedImageListener = this;
	/**
	 * Set only when the launching intent carries an image MIME type; it decides whether a
	 * selection is sent to cutting or returned immediately.
	 */
	private boolean isAppCalled = false;
	/**
	 * After any tab click exactly one of these is true; a click on the tab that is already
	 * selected does nothing.
	 */
	private boolean galleryTabSelected = true,searchTabSelected=false,topBgTabSelected=false;
	/**
	 * Holds the latest search results; the grid click handler indexes it by position, so it must
	 * be the same list the adapter shows.
	 */
	private ArrayList<FlickrImageItem> imageItems = new ArrayList<FlickrImageItem>();
	/**
	 * strSearch is read by the search task when it runs, not when it is created; mKey is the
	 * background category currently loaded.
	 */
	String strSearch = null,mKey;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_tab_swipe_2);
		// Must be read before initialiseTab, which uses it to decide whether the background tab
		// exists.
		isCutSelected = getIntent().getBooleanExtra("isCutSelected", false);
		mTextTitle = (TextView) findViewById(R.id.txtTitle);
		initialiseTab();
		
		Intent intent = getIntent();
		if (intent != null) {
			intentTitle = intent.getStringExtra("titleKey");
			mTextTitle.setText(intentTitle);
		}
		
		Log.e("Inside", "onCreate()");
		// Any type containing "image/", for example "image/jpeg", switches the activity into the
		// called-by-another-app mode.
		if (intent != null && intent.getType() != null
				&& intent.getType().indexOf("image/") != -1) {

			Log.e("Image", "Intent");
			iscut = true;
			isAppCalled = true;
			isCutSelected = true;
			mTextTitle.setText(getString(R.string.choose_image));

		}
	}
	
	
	
	/**
	 * Wires the tab headers. It also opens the gallery tab, so the gallery is visible before the
	 * user touches anything.
	 */
	private void initialiseTab() {
		mGalleryTab = (TextView) findViewById(R.id.galleryTab);
		mWebSearchTab = (TextView) findViewById(R.id.webSearchTab);
		mBackgroundTab = (TextView) findViewById(R.id.topBackgroundTab);

		
		
		// The highlight matches the default galleryTabSelected value of true.
		mGalleryTab.setBackgroundResource(R.drawable.tab_selectbackground_selected);
		
		onGalleryTabClick();
		
		mGalleryTab.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if(!galleryTabSelected){
					galleryTabSelected=true;
					searchTabSelected=false;
					topBgTabSelected=false;
					
					mGalleryTab.setBackgroundResource(R.drawable.tab_selectbackground_selected);
					mWebSearchTab.setBackgroundColor(getResources().getColor(
							R.color.transparent));
					mBackgroundTab.setBackgroundColor(getResources().getColor(
							R.color.transparent));
					onGalleryTabClick();
				}
			}
		});

		mWebSearchTab.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if(!searchTabSelected){
					galleryTabSelected=false;
					searchTabSelected=true;
					topBgTabSelected=false;
					mWebSearchTab.setBackgroundResource(R.drawable.tab_selectbackground_selected);
					mGalleryTab.setBackgroundColor(getResources().getColor(
							R.color.transparent));
					mBackgroundTab.setBackgroundColor(getResources().getColor(
							R.color.transparent));
					onWebSearchTabClick();
				}
			}
		});

		
		// In cut mode the background tab keeps its layout-defined visibility and gets no listener.
		if (!isCutSelected) {
			mBackgroundTab.setVisibility(View.VISIBLE);
			mBackgroundTab.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					if(!topBgTabSelected){
						galleryTabSelected=false;
						searchTabSelected=false;
						topBgTabSelected=true;
						mBackgroundTab
								.setBackgroundResource(R.drawable.tab_selectbackground_selected);
						mGalleryTab.setBackgroundColor(getResources().getColor(
								R.color.transparent));
						mWebSearchTab.setBackgroundColor(getResources().getColor(
								R.color.transparent));
						onTopBgTabClick();
					}
				}
			});

		}

	}

	
	/**
	 * On the first call, inflates the gallery layout and builds a CustomeGalleryView that reports
	 * picks back through setPath. Later calls only unhide that view. Either way, the other tab
	 * views are hidden if they exist.
	 */
	private void onGalleryTabClick() {

		if(galleryView==null){
			LayoutInflater inflater = (LayoutInflater) getApplicationContext()
					.getSystemService(LAYOUT_INFLATER_SERVICE);
				galleryView=inflater.inflate(R.layout.gallery, null);
			
				mLinearLayoutGalleryPhotos = (LinearLayout) galleryView
						.findViewById(R.id.layoutGalleryPhoto);
				mGalleryPhoto = new CustomeGalleryView(getBaseContext(),
						mLinearLayoutGalleryPhotos, this);
			
				container = findViewById(R.id.container);
				((ViewGroup)container).addView(galleryView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			
		}else{
			galleryView.setVisibility(View.VISIBLE);
		}
		if(webSearchView!=null){
			webSearchView.setVisibility(View.GONE);
		}
		if(topBGView!=null){
			topBGView.setVisibility(View.GONE);
		}
		

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only successful results are handled; a cancelled child result leaves this activity open.
		// An exception in any branch, such as a null data intent, is caught and printed.
		if (resultCode == RESULT_OK) {
			try {
				Log.e("Inside", "Set Result OK");
				Log.e("Result", "Ok");
				switch (requestCode) {
				
				case REQUEST_CUT_PHOTO_ONE:
					Log.e("Gallery path", "Inside");
					String cutResultPath = data.getStringExtra("path");

					Log.e("Path", "hello" + cutResultPath);

					// The cut is answered at once unless it goes on to the advance edit screen,
					// whose result answers instead.
					Log.e("Gallery path", cutResultPath);
					if (cutResultPath != null) {

						// The cut screen's "open advance edit" flag decides between editing
						// further and answering now.
						boolean bIsAdvance = data.getBooleanExtra(
								"open advance edit", false);
						if (bIsAdvance) {

							Intent advanceEditIntent = new Intent(this,
									EditActivity.class);
							advanceEditIntent.putExtra("editimagepath",
									cutResultPath);
							// "result return" asks EditActivity to send its path back, so it
							// arrives here under REQUEST_ADVANCE_EDIT.
							advanceEditIntent.putExtra("result return",
									true);
							startActivityForResult(advanceEditIntent,
									REQUEST_ADVANCE_EDIT);

						} else {
							setFinalPath(cutResultPath);
						}
					} else {
						Log.e("Path", "Received");
					}
					break;
				case REQUEST_ADVANCE_EDIT:
					Log.e("Gallery path", "Inside");
					// A null path from the advance edit screen answers nothing.
					String editResultPath = data.getStringExtra("path");
					if (editResultPath != null) {
						Log.e("Advanced Path", "Received");
						setFinalPath(editResultPath);
					}

					break;

				case REQUEST_CUT_IMAGE_GALLERY:
					if (data != null) {
						String cutPath = data.getStringExtra("path");
						Log.e("Cut Path", "" + Uri.fromFile(new File(cutPath)));
						Intent intent = new Intent();

						intent.setData(Uri.fromFile(new File(cutPath)));
						setResult(RESULT_OK);
					}
					break;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * This sets RESULT_OK with a content URI for the file, then finishes.
	 */
	private void setFinalPath(String path) {

		Intent intent = new Intent();
		// The content URI can be null when the file is neither indexed nor present on disk; the
		// result then carries no data.
		intent.setData(getImageContentUri(this, new File(
				path)));
		setResult(RESULT_OK, intent);

		finish();
	}

	/**
	 * Looks up the MediaStore image row whose DATA column equals the absolute path. If one exists,
	 * the URI is built by appending its id, for example id 42 gives EXTERNAL_CONTENT_URI + "/42".
	 * If not, and the file exists, a new row holding just the path is inserted and its URI
	 * returned. If neither holds, the result is null.
	 */
	public static Uri getImageContentUri(Context context, File imageFile) {
		String filePath = imageFile.getAbsolutePath();
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID },
				MediaStore.Images.Media.DATA + "=? ",
				new String[] { filePath }, null);
		Uri uri = null;
		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor
					.getColumnIndex(MediaStore.MediaColumns._ID));
			uri = Uri.withAppendedPath(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
		} else if (imageFile.exists()) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, filePath);
			uri = context.getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		}
		// Closed after both branches, because the insert path also runs with a cursor that may be
		// open.
		if (cursor != null)
			cursor.close();
		return uri;
	}

	/**
	 * Receives every selection: gallery picks with a null licence, downloaded search images with
	 * their licence page URL, and whatever RemotePhotosView reports through this activity.
	 */
	@Override
	public void selectedImagePath(String path, String licence) {
		Log.e("Tab", "Rached");
		Log.e("Path", "" + path);

		// In app-called mode, the chosen image is sent to CutActivity with "result return" set, so
		// the cut result comes back as REQUEST_CUT_PHOTO_ONE.
		if (isAppCalled) {
			if (path != null) {
				Log.e("Inside", "Outside App");
				galleryImageFilePath = path;
				Log.e("GalleryImagePath", "" + galleryImageFilePath);
				Intent i = new Intent();
				i.setClass(MainActivityTab.this, CutActivity.class);
				i.putExtra("url", galleryImageFilePath);
				i.putExtra("iscut", iscut);
				i.putExtra("result return", true);
				startActivityForResult(i, REQUEST_CUT_PHOTO_ONE);
			} else {
				// The cancelled result is only recorded; the activity stays open for another pick.
				setResult(RESULT_CANCELED);
			}
		} else if (path != null) {
			Intent intent = new Intent();
			intent.putExtra("path", path);
			if(licence != null){
				intent.putExtra("licence", licence);
			}
			setResult(RESULT_OK, intent);
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	

	}

	@Override
	public void setPath(String path) {
		// Gallery images carry no licence, so null is passed.
		mSelectedImageListener.selectedImagePath(path, null);

	}

	
	
	/**
	 * Same lazy pattern as the gallery tab: the first call inflates the search grid and wires the
	 * search button and keyboard action; later calls only unhide it.
	 */
	private void onWebSearchTabClick() {

		if(webSearchView==null){
			LayoutInflater inflater = (LayoutInflater) getApplicationContext()
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			webSearchView = inflater.inflate(R.layout.flickrgrid,
					null);
			gridView = (GridView) webSearchView.findViewById(R.id.gridView);
			warn = (TextView) webSearchView.findViewById(R.id.textWarn);
			textWarn2 = (TextView) webSearchView.findViewById(R.id.textWarn2);
			editText = (EditText) webSearchView.findViewById(R.id.txtViewSearch);
			mButton = (ImageView) webSearchView.findViewById(R.id.btnSearch);
			mButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					{
						strSearch = editText.getText().toString().trim();
						Log.v(TAG, "Search Text: " + strSearch);
						// Text that is empty after trimming is rejected. Connectivity is checked
						// before a task starts, so the background fetch is not attempted offline.
						if (strSearch != null && strSearch.length() > 0) {
							if (isNetworkAvailable()) {
								new getImagesTask(MainActivityTab.this).execute();
							} else {
								Toast.makeText(getBaseContext(),
										"Please check internet connection.",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(getBaseContext(),
									"Please enter some text to search.",
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
			editText.setOnEditorActionListener(new OnEditorActionListener() {
	
				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					// Only the keyboard's GO action starts a search. Returning false leaves the
					// event to default editor handling.
					if (actionId == EditorInfo.IME_ACTION_GO) {
						strSearch = editText.getText().toString().trim();
						Log.v(TAG, "Search Text: " + strSearch);
						if (isNetworkAvailable()) {
							new getImagesTask(MainActivityTab.this).execute();
						} else {
							Toast.makeText(getBaseContext(),
									"Please check internet connection.",
									Toast.LENGTH_SHORT).show();
						}
	
					}
					return false;
				}
			});
			container = findViewById(R.id.container);
			((ViewGroup)container).addView(webSearchView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}else{
			webSearchView.setVisibility(View.VISIBLE);
		}
		
		if(galleryView!=null){
			galleryView.setVisibility(View.GONE);
		}
		if(topBGView!=null){
			topBGView.setVisibility(View.GONE);
		}
	
	}

	/**
	 * Runs the same checks as the search button. It depends on the search tab having been built,
	 * since editText is only assigned there.
	 */
	public void searchPerform() {
		{
			strSearch = editText.getText().toString().trim();
			Log.v(TAG, "Search Text: " + strSearch);
			if (strSearch != null && strSearch.length() > 0) {
				if (isNetworkAvailable()) {
					new getImagesTask(MainActivityTab.this).execute();
				} else {
					Toast.makeText(getBaseContext(),
							"Please check internet connection.",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getBaseContext(),
						"Please enter some text to search.",
						Toast.LENGTH_SHORT).show();
			}
		}
	
	}
	
	public ArrayList<FlickrImageItem> getImageList(JSONArray resultArray) {

		ArrayList<FlickrImageItem> listImages = new ArrayList<FlickrImageItem>();

		try {

			for (int i = 0; i < resultArray.length(); i++) {
				JSONObject obj = resultArray.getJSONObject(i);

				String thumb = "https://farm" + obj.getString("farm")
						+ ".staticflickr.com/" + obj.getString("server") + "/"
						+ obj.getString("id") + "_" + obj.getString("secret")
						+ "_q.jpg";
				String photoURL = "https://farm" + obj.getString("farm")
						+ ".staticflickr.com/" + obj.getString("server") + "/"
						+ obj.getString("id") + "_" + obj.getString("secret")
						+ "_c.jpg";
				String photoId = obj.getString("id");
				String ownerId=obj.getString("owner");
				FlickrImageItem bean = new FlickrImageItem(obj.getString("title"),
						thumb, photoURL);
				bean.setPhotoId(photoId);
				bean.setPhotoOwnerId(ownerId);
				listImages.add(bean);

			}

			return listImages;

		} catch (JSONException e) {
			// A single missing field throws, so the whole partial list is dropped and null is
			// returned.
			Log.v(TAG, "Error with Photo Parse ", e);
		}

		return null;

	}
	
	/**
	 * Replaces the adapter on each search; gridView exists only after the search tab has been
	 * built.
	 */
	public void setGridViewAdapter(ArrayList<FlickrImageItem> images) {
		flickrAdapter = new FlickrAdapter(MainActivityTab.this,
				R.layout.flickrrow, images);
		gridView.setAdapter(flickrAdapter);
	}
	
	/**
	 * onPreExecute shows a dialog on the UI thread, doInBackground downloads the response into the
	 * json field, and onPostExecute parses it and fills the grid. The query text comes from
	 * strSearch at run time.
	 */
	public class getImagesTask extends AsyncTask<Void, Void, Void> {

		JSONObject json;
		ProgressDialog dialog;
		Context mContext;

		public getImagesTask(Context context) {

			mContext = context;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(mContext, "",
					"Searching Flickr for Public Images ..");
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				// The query is URL-encoded, and nojsoncallback makes the body a plain JSON object
				// that JSONObject can parse directly.
				URL url = new URL(
						"https://api.flickr.com/services/rest/?method=flickr.photos.search&api_key=YOUR_FLICKR_API_KEY&text="
								+ URLEncoder.encode(strSearch)
								+ "&safe_search=1"
								+ "&format=json&nojsoncallback=1&license=4%2C5%2C8");
				URLConnection connection = url.openConnection();

				String line;
				StringBuilder builder = new StringBuilder();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(connection.getInputStream()));
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
				reader.close();
				System.out.println("Builder string => " + builder.toString());
				json = new JSONObject(builder.toString());
			} catch (Exception e) {
				Log.v(TAG, "Error parsing data doInBackground ", e);

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			JSONArray resultArray;
			if (dialog.isShowing())
				dialog.dismiss();
			try {
				// With no response, the grid, warnings and click handler keep their previous
				// state.
				if (json != null) {
					resultArray = this.json.getJSONObject("photos")
							.getJSONArray("photo");
					// imageItems is replaced before the click handler is installed, so positions
					// index the results now on screen.
					imageItems = getImageList(resultArray);
					setGridViewAdapter(imageItems);
					System.out.println("Result array length => "
							+ resultArray.length());
					// An empty photo array shows the no-results text; a non-empty one hides it.
					if (resultArray.length() == 0) {

						textWarn2.setVisibility(View.VISIBLE);
					} else {
						textWarn2.setVisibility(View.GONE);
					}
					gridView.setOnItemClickListener(new OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View v,
								int position, long id) {

							Log.v(TAG, "selected :" + position);

							// Each click opens a new spinner that ImageDownloader dismisses when
							// it finishes.
							mSpinner = new ProgressDialog(mContext);
							mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
							mSpinner.setMessage("Downloading  photo from Flickr.");
							mSpinner.show();
							ImageDownloader task = new ImageDownloader();

							licenseUrl = "https://www.flickr.com/photos/"+imageItems.get(position).getPhotoOwnerId()+"/"+imageItems.get(position).getPhotoId()+"/";
							
							task.execute(imageItems.get(position).getPhotoURL());

						}
					});
					gridView.setVisibility(View.VISIBLE);
					warn.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				Log.v(TAG, "Error parsing data. onPostExecute ", e);
			}
		}

	}
	
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getBaseContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// True only when an active network exists and reports itself connected.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	
	/**
	 * Fetches the chosen photo, decodes it and saves it as a PNG. On the UI thread it then
	 * dismisses the spinner and hands the saved path and licenseUrl to the listener.
	 */
	private class ImageDownloader extends AsyncTask<String, Void, String> {
		
		boolean isLandScape;
		@Override
		protected String doInBackground(String... uri) {

			try {
				URL url = new URL(uri[0]);
				Bitmap bmpLocal = BitmapFactory.decodeStream((InputStream) url
						.getContent());
				// An undecodable stream gives a null bitmap, so nothing is saved and filePath
				// stays null.
				if (bmpLocal != null) {
					isLandScape = bmpLocal.getWidth() > bmpLocal.getHeight();
					saveOutput(bmpLocal);
				}

			} catch (Exception e) {
				Log.d("KM", "unable to download facebook Image",
						e);
				filePath = null;
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			if (mSpinner != null)
				mSpinner.dismiss();
			
			// filePath is null when the download, decode or save failed. The listener then treats
			// it as no selection.
			mSelectedImageListener.selectedImagePath(filePath,licenseUrl );

			
		}

		/**
		 * Set only by saveOutput, and reset to null when any step of the download throws.
		 */
		String filePath = null;

		private void saveOutput(Bitmap image) throws Exception {

			// Every download writes the same file, "fbsource.png", at the external storage root,
			// replacing the previous one. The quality value 90 has no effect, because PNG
			// compression is lossless.
			filePath = Environment.getExternalStorageDirectory().toString()
					+ "/fbsource.png";
			File file = new File(filePath);
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			image.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.close();
		}

	};
	
	/**
	 * On the first call, inflates the category layout, wires the four category buttons and loads
	 * "forest" through RemotePhotosView. Later calls only unhide the view. The click handlers use
	 * mRemotePhoto, which is created before any click can run.
	 */
	private void onTopBgTabClick() {
		
		if(topBGView==null){
			LayoutInflater inflater = (LayoutInflater) getApplicationContext()
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			topBGView = inflater.inflate(R.layout.activity_bg, null);
	
			mRelativeLayoutRemotePhotos = (RelativeLayout) topBGView
					.findViewById(R.id.layout_remote_photo);
	
			mButtonNature = (Button) topBGView.findViewById(R.id.imageButtonNature);
			mButtonForest = (Button) topBGView.findViewById(R.id.imageButtonForest);
			mButtonTaj = (Button) topBGView.findViewById(R.id.imageButtonTaj);
			mButtonWaterFall = (Button) topBGView.findViewById(R.id.imageButtonWaterFall);
	
			// Highlights forest to match the first category loaded below.
			setInitialBackground();
			mButtonNature.setOnClickListener(new OnClickListener() {
	
				@Override
				public void onClick(View v) {
	
					mKey = "nature";
					mRemotePhoto.refreshNetwork(mKey);
					refreshBottomButtonSelection(v.getId());
	
				}
			});
	
			mButtonForest.setOnClickListener(new OnClickListener() {
	
				@Override
				public void onClick(View v) {
					mKey = "forest";
					mRemotePhoto.refreshNetwork(mKey);
					refreshBottomButtonSelection(v.getId());
	
					
				}
			});
	
			mButtonTaj.setOnClickListener(new OnClickListener() {
	
				@Override
				public void onClick(View v) {
					mKey = "taj";
					mRemotePhoto.refreshNetwork(mKey);
					refreshBottomButtonSelection(v.getId());
	
				}
			});
	
			mButtonWaterFall.setOnClickListener(new OnClickListener() {
	
				@Override
				public void onClick(View v) {
					mKey = "waterfall";
					mRemotePhoto.refreshNetwork(mKey);
					refreshBottomButtonSelection(v.getId());
	
				}
			});
	
			// Created with this activity as its callback, so a chosen background also reaches
			// selectedImagePath.
			mRemotePhoto = new RemotePhotosView(this, mRelativeLayoutRemotePhotos, this);
	
			mKey = "forest";
			mRemotePhoto.refreshNetwork(mKey);
			container = findViewById(R.id.container);
			((ViewGroup)container).addView(topBGView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}else{
			topBGView.setVisibility(View.VISIBLE);
		}
		if(galleryView!=null){
			galleryView.setVisibility(View.GONE);
		}
		if(webSearchView!=null){
			webSearchView.setVisibility(View.GONE);
		}
	}
	

	/**
	 * Forest gets the selected drawable and the other three buttons are cleared; every button's
	 * text is black.
	 */
	private void setInitialBackground() {
		mButtonForest.setBackgroundResource(R.drawable.button_category_selected);
		mButtonNature.setBackgroundColor(getResources().getColor(
				R.color.transparent));
		mButtonTaj.setBackgroundColor(getResources()
				.getColor(R.color.transparent));
		mButtonWaterFall.setBackgroundColor(getResources().getColor(
				R.color.transparent));

		mButtonForest.setTextColor(getResources().getColor(
				R.color.black_color));
		mButtonNature
				.setTextColor(getResources().getColor(R.color.black_color));
		mButtonTaj
				.setTextColor(getResources().getColor(R.color.black_color));
		mButtonWaterFall.setTextColor(getResources().getColor(
				R.color.black_color));

	}

	/**
	 * Clears all four buttons, then highlights the one whose id matches; an unknown id leaves none
	 * highlighted. Text stays black in every case.
	 */
	private void refreshBottomButtonSelection(int id) {

		mButtonForest.setBackgroundColor(getResources().getColor(
				R.color.transparent));
		mButtonNature.setBackgroundColor(getResources().getColor(
				R.color.transparent));
		mButtonTaj.setBackgroundColor(getResources().getColor(
				R.color.transparent));
		mButtonWaterFall.setBackgroundColor(getResources().getColor(
				R.color.transparent));

		mButtonForest.setTextColor(getResources().getColor(
				R.color.black_color));
		mButtonNature
				.setTextColor(getResources().getColor(R.color.black_color));
		mButtonTaj
				.setTextColor(getResources().getColor(R.color.black_color));
		mButtonWaterFall.setTextColor(getResources().getColor(
				R.color.black_color));

		switch (id) {
		case R.id.imageButtonNature:
			mButtonNature.setBackgroundResource(R.drawable.button_category_selected);
			mButtonNature
					.setTextColor(getResources().getColor(R.color.black_color));
			break;

		case R.id.imageButtonForest:
			mButtonForest.setBackgroundResource(R.drawable.button_category_selected);
			mButtonForest.setTextColor(getResources()
					.getColor(R.color.black_color));
			Log.e("lp", "forest");
			break;

		case R.id.imageButtonTaj:
			mButtonTaj.setBackgroundResource(R.drawable.button_category_selected);
			mButtonTaj.setTextColor(getResources().getColor(R.color.black_color));
			break;

		case R.id.imageButtonWaterFall:
			mButtonWaterFall.setBackgroundResource(R.drawable.button_category_selected);
			mButtonWaterFall.setTextColor(getResources().getColor(
					R.color.black_color));
			break;

		default:
			break;
		}
	}
	
	
}
