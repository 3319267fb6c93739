/*
 * Shows a grid of remote background thumbnails for one category and passes a picked full-size
 * image to SetImagePath as a saved file path. refreshNetwork stores the key and starts a
 * background task. The task maps the key to a JSON list URL, parses the reply into an
 * ImageResponse, and then, on the UI thread, either fills the grid or shows a message. The
 * adapter's constructor stores the response base in mBase, and the click handler joins mBase with
 * the tapped entry's image name, so a click depends on the latest successful fetch. The chosen
 * image is downloaded by ImageLoader, written as a PNG to one fixed file on external storage, and
 * that path is passed on.
 */
package com.km.cutpaste.util.webimages;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.collagepro.cutpaste.photoeditor.R;
import com.km.cutpaste.util.customgallery.SetImagePath;
import com.km.cutpaste.util.jsonparse.ServiceHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemotePhotosView {

	private Context mContext;
	private GridView mGridViewWebImages;
	private TextView mTextViewMsg;
	private ArrayList<WebPictures> mWebPicture = new ArrayList<WebPictures>();
	private String mBase;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	private RelativeLayout mView;
	private SetImagePath mSetImagePath;
	/**
	 * A modal dialog that cannot be cancelled, shown while a full image downloads; each loader
	 * callback dismisses it.
	 */
	private ProgressDialog mProgressLoading;
	private String mKey;

	public RemotePhotosView(Context context, RelativeLayout view, SetImagePath setImagePath) {
		this.mContext = context;
		this.mSetImagePath = setImagePath;
		this.mView = view;

		mProgressLoading = new ProgressDialog(mContext);
		mProgressLoading.setMessage("Loading Image...");
		mProgressLoading.setCancelable(false);

		// Thumbnail options: a loader drawable while loading or for an empty URI, with results
		// cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loader)
				.showImageForEmptyUri(R.drawable.loader).cacheInMemory(true)
				.cacheOnDisk(true).build();

		mImageLoader = ImageLoader.getInstance();

		mGridViewWebImages = (GridView) mView
				.findViewById(R.id.gridview_web_images);
		mTextViewMsg = (TextView) mView.findViewById(R.id.textview_msg);

		mGridViewWebImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes mWebPicture, which onPostExecute set to the same list the
				// adapter shows.
				if (isNetworkAvailable()) {
					String completeURL = mBase
							+ mWebPicture.get(position).image;
					loadBitmap(completeURL);
				} else {
					Toast.makeText(mContext,
							mContext.getString(R.string.lable_check_internet),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Starts the first fetch during construction, so the grid and message views must already
		// exist in the given layout.
		refreshNetwork("forest");
	}

	/**
	 * Downloads with no target view. The dialog appears on start and is dismissed on failure,
	 * cancel or completion.
	 */
	protected void loadBitmap(String url) {
		mImageLoader.loadImage(url, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				mProgressLoading.show();
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				mProgressLoading.dismiss();
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				String mPath;
				if (loadedImage != null) {

					// The file name never changes, so each pick overwrites the previous download.
					mPath = Environment.getExternalStorageDirectory()
							.toString()
							+ "/fbsource"
							+ ".png";
					FileOutputStream fOut = null;
					File file = new File(mPath);
					file.getParentFile().mkdirs();
					try {
						fOut = new FileOutputStream(file);
						// PNG is lossless, so the quality value 90 has no effect.
						loadedImage.compress(Bitmap.CompressFormat.PNG, 90, fOut);
						fOut.close();

					} catch (IOException e) {
						e.printStackTrace();
						// Nothing was written, so no photo is picked.
						mPath = null;
					}
					mSetImagePath.setPath(mPath);
				} else {
					// A null bitmap means nothing was decoded, so no path is passed on.
					Toast.makeText(
							mContext,
							"Photo format not supported. Please select another Photo.",
							Toast.LENGTH_LONG).show();
				}

				mProgressLoading.dismiss();
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				mProgressLoading.dismiss();
			}
		});
	}

	/**
	 * The task reads the key on its worker thread. A key that matches no category leaves the
	 * result null, and the message view is shown.
	 */
	public void refreshNetwork(String key) {
		mKey = key;
		new ReadImageFromServerTask().execute();
	}

	/**
	 * Expects {"base": ..., "images": [{"image": ..., "thumbnail": ...}]} and returns null when
	 * the call yields no text. On malformed JSON or a missing key, the exception is caught and
	 * whatever was filled before it is returned, with images still null, which onPostExecute
	 * treats as a failed fetch.
	 */
	private ImageResponse getImagesFromServer(String query) {
		ServiceHandler sh = new ServiceHandler();

		String jsonStr = sh.makeServiceCall(query, 1);

		ArrayList<WebPictures> webPictures = new ArrayList<WebPictures>();

		Log.d("Response: ", "> " + jsonStr);
		ImageResponse imgResponse = null;

		if (jsonStr != null) {
			try {
				JSONObject jsonObj = new JSONObject(jsonStr);
				String base;
				imgResponse = new ImageResponse();

				base = jsonObj.getString("base");
				imgResponse.base = base;

				JSONArray images = jsonObj.getJSONArray("images");

				// A missing image or thumbnail field in any one entry aborts the whole list.
				for (int i = 0; i < images.length(); i++) {
					JSONObject c = images.getJSONObject(i);
					String image = c.getString("image");
					String thumbnail = c.getString("thumbnail");

					WebPictures webPicture = new WebPictures();

					webPicture.image = image;
					webPicture.thumbnail = thumbnail;

					webPictures.add(webPicture);

				}

				imgResponse.images = webPictures;

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Log.e("ServiceHandler", "Couldn't get any data from the url");
		}

		return imgResponse;
	}

	private class ReadImageFromServerTask extends
			AsyncTask<Void, Void, ImageResponse> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ImageResponse doInBackground(Void... params) {

			String url = null;
			ImageResponse imageResponse = null;
			// Returns null without a request when offline, when the key matches none of the four
			// categories, or when any exception is thrown. Keys compare case-insensitively, so
			// "Nature" selects the nature list.
			if (NetworkUtils.isConnected(mContext)
					&& NetworkUtils.connectionReachable()) {
				try {
					if (mKey.equalsIgnoreCase("forest")) {
						url = "http://backgrounds.example/topbackgrounds/forests.json";
						imageResponse = getImagesFromServer(url);
					}

					else if (mKey.equalsIgnoreCase("nature")) {
						url = "http://backgrounds.example/topbackgrounds/nature.json";
						imageResponse = getImagesFromServer(url);

					} else if (mKey.equalsIgnoreCase("taj")) {
						url = "http://backgrounds.example/topbackgrounds/tajmahal.json";
						imageResponse = getImagesFromServer(url);

					} else if (mKey.equalsIgnoreCase("waterfall")) {
						url = "http://backgrounds.example/topbackgrounds/waterfall.json";
						imageResponse = getImagesFromServer(url);

					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			return imageResponse;
		}

		@Override
		protected void onPostExecute(ImageResponse result) {

			// Succeeds only with a base and at least one entry. Otherwise the grid is hidden and
			// the message shows the fetching text when online or the check-internet text when
			// offline.
			if ((result != null && result.base != null && result.images != null)
					&& result.images.size() > 0) {
				String base = result.base;

				// Replacing the list before building the adapter keeps click positions in step
				// with what the grid shows; the adapter constructor also sets mBase.
				mWebPicture = result.images;
				WebImageAdapter adapter = new WebImageAdapter(mContext, base,
						mWebPicture);

				mGridViewWebImages.setVisibility(View.VISIBLE);
				mTextViewMsg.setVisibility(View.GONE);

				mGridViewWebImages.setAdapter(adapter);

			} else {
				if (isNetworkAvailable()) {
					mTextViewMsg.setText(mContext
							.getString(R.string.lable_fetching_image));
				} else {
					mTextViewMsg.setText(mContext
							.getString(R.string.lable_check_internet));
				}
				mTextViewMsg.setVisibility(View.VISIBLE);
				mGridViewWebImages.setVisibility(View.GONE);
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * Grid adapter over one response list. Its constructor writes the outer mBase, which both
	 * thumbnails and clicks use, and its own mContext hides the outer one.
	 */
	public class WebImageAdapter extends BaseAdapter {

		ArrayList<WebPictures> mList = null;
		Context mContext = null;
		LayoutInflater mInflater;

		public WebImageAdapter(Context context, String base,
				ArrayList<WebPictures> list) {
			this.mContext = context;
			this.mInflater = LayoutInflater.from(mContext);
			this.mList = list;
			RemotePhotosView.this.mBase = base;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public WebPictures getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a cell only when no recycled one is given; the image view is looked up on
			// every call.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_web_image, null);
			}
			final ImageView imageView = (ImageView) convertView
					.findViewById(R.id.imageview_web_image);

			// The thumbnail URL is the base plus the entry's thumbnail name; the cell fades in
			// once the thumbnail has loaded.
			mImageLoader.displayImage(mBase + mList.get(position).thumbnail,
					imageView, options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							Animation anim = AnimationUtils.loadAnimation(
									view.getContext(), R.anim.thumbnail_fade_in);
							imageView.setAnimation(anim);
							anim.start();
						}
					});

			return convertView;
		}
	}

	public void setCutImageUrl(String displayName) {

	}

	/*
	 * Gets the state of Network Connectivity
	 */
	public boolean isNetworkAvailable() {
		// getActiveNetworkInfo returns null when no network is active, and that counts as
		// unavailable.
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Shows or hides the whole container passed to the constructor, not just the grid.
	 */
	public void setVisibility(boolean checkWebImagesView) {
		if (checkWebImagesView)
			mView.setVisibility(View.VISIBLE);
		else
			mView.setVisibility(View.GONE);
	}
}
