/*
 * Downloads a sticker JSON document on a background thread, parses it either as the category index
 * or as one category's sticker list, and reports the result to a DownloadListener on the UI
 * thread. DownloadJson stores the category name and starts a JsonDownloader, which shows a
 * ProcessProgressDialog, reads the body, and then in onPostExecute dismisses the dialog and calls
 * readJson. The listener, category name and dialog are outer fields shared with the task, so one
 * downloader serves one request at a time; starting another before the first finishes overwrites
 * them.
 */
package com.km.cutpaste.util.stickers;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class StickerDownloader {
	/**
	 * Set by the JsonDownloader constructor and set again in readJson.
	 */
	private DownloadListener downloadListener;
	JsonDownloader mJsonDownloader;
	/**
	 * Decides which parser readJson uses.
	 */
	private String categoryName;
	private ProcessProgressDialog mProgressDialog;

	/**
	 * Needs an Activity context, because onPreExecute casts it to build the dialog, and must be
	 * called on the UI thread; each call creates a new task, since a task can run only once.
	 */
	public void DownloadJson(Context mContext, DownloadListener listener,
			String categoryName, String path) {
		mJsonDownloader = new JsonDownloader(mContext, listener);
		this.categoryName = categoryName;		
		mJsonDownloader.execute(path);
	}


	public void readJson(Context mContext, DownloadListener listener,
			String json) {
		this.downloadListener = listener;
		// The match ignores case, and categoryName must already have been set by DownloadJson.
		if (categoryName.equalsIgnoreCase("Index")) {
			Log.e("morgan", "readJson-----Category-->");

			ArrayList<CategoryItem> mStickerCategoryList = parseCategoryJsonData(json);

			// An empty parse result, as from a failed download, is reported as a failure.
			if (mStickerCategoryList != null
					&& mStickerCategoryList.size() > 0)
				downloadListener.onCategoryDownloaded(mStickerCategoryList);
			else
				downloadListener.onDownloadFailed();

		}else{
			// Any other name, such as a category name, is parsed as a sticker list and passed back
			// together with that name.
			Log.e("morgan", "readJson-----SubCategory-->");
			// Read json for SubCategory
			ArrayList<SubCategoryItem> mSubCategoryItem = parseSubCategoryJsonData(json);

			if (mSubCategoryItem != null && mSubCategoryItem.size() > 0)
				downloadListener.onSubCategoryDownloaded(categoryName,
						mSubCategoryItem);
			else
				downloadListener.onDownloadFailed();
		}
	}

	/**
	 * Returns an empty list for null or malformed JSON, a missing "base" or a missing
	 * "categories"; an entry that fails partway stops the loop but keeps the entries added before
	 * it. For example,
	 * {"base":"B/","categories":[{"name":"Animals","icon":"a.png","url":"a.json"}]} gives one item
	 * named Animals with base path B/, icon a.png and JSON file a.json.
	 */
	public static ArrayList<CategoryItem> parseCategoryJsonData(String jSONStr) {
		ArrayList<CategoryItem> StickerItemList = new ArrayList<CategoryItem>();

		try {

			JSONObject jsonObject = new JSONObject(jSONStr);
			if (jsonObject.has("base")) {

				JSONArray jsonArrayFrames = jsonObject
						.getJSONArray("categories");
				for (int i = 0; i < jsonArrayFrames.length(); i++) {
					JSONObject jsonObjectFrame = jsonArrayFrames
							.getJSONObject(i);

					CategoryItem stickerItem = new CategoryItem();
					if (jsonObjectFrame.has("icon")) {
						stickerItem.setIconImageName(jsonObjectFrame
								.getString("icon"));
					}
					if (jsonObjectFrame.has("name")) {
						stickerItem.setCategoryName(jsonObjectFrame
								.getString("name"));
					}
					if (jsonObjectFrame.has("url")) {
						stickerItem.setJsonFileName(jsonObjectFrame
								.getString("url"));
					}

					// Every item gets the same top-level base.
					stickerItem.setBasePath(jsonObject.getString("base"));

					StickerItemList.add(stickerItem);
				}
			}

		} catch (Exception e) {
			Log.e("test", "Exception" + e);
		}
		return StickerItemList;
	}

	/**
	 * Follows the same rules as the category parser; the image path is base plus url, e.g. "B/" +
	 * "s1.png" = "B/s1.png", and an entry without "url" is still added with no image path set.
	 */
	private ArrayList<SubCategoryItem> parseSubCategoryJsonData(String jSONStr) {
		ArrayList<SubCategoryItem> StickerItemList = new ArrayList<SubCategoryItem>();

		try {

			JSONObject jsonObject = new JSONObject(jSONStr);
			if (jsonObject.has("base")) {

				JSONArray jsonArrayFrames = jsonObject
						.getJSONArray("stickers");
				for (int i = 0; i < jsonArrayFrames.length(); i++) {
					JSONObject jsonObjectFrame = jsonArrayFrames
							.getJSONObject(i);

					SubCategoryItem stickerItem = new SubCategoryItem();

					if (jsonObjectFrame.has("url")) {

						stickerItem.setImagePath(jsonObject.getString("base") + jsonObjectFrame
								.getString("url"));
					}

					StickerItemList.add(stickerItem);
				}
			}

		} catch (Exception e) {
			Log.e("test", "Exception" + e);
		}
		return StickerItemList;
	}

	/**
	 * Deletes literal backslash-r-backslash-n text rather than real line breaks, unquotes objects
	 * that were embedded as strings by dropping a quote before "{" or after "}", and then removes
	 * every slash, including those inside values.
	 */
	public static String convertStandardJSONString(String data_json) {
		data_json = data_json.replaceAll("\\\\r\\\\n", "");
		data_json = data_json.replace("\"{", "{");
		data_json = data_json.replace("}\",", "},");
		data_json = data_json.replace("}\"", "}");
		data_json = data_json.replace("/", "");
		return data_json;
	}

	/**
	 * Callbacks are made from onPostExecute, on the UI thread.
	 */
	public interface DownloadListener {
		public void onDownloadProgressUpdate(int progress);

		public void onCategoryDownloaded(
				ArrayList<CategoryItem> stickerCategoryList);

		public void onSubCategoryDownloaded(String categoryName,
				ArrayList<SubCategoryItem> stickerSubCategoryList);
		public void onDownloadFailed();
		public void onNetworkProblem();
	}

	/**
	 * As an inner class it writes the outer downloadListener and mProgressDialog and reads
	 * categoryName through readJson.
	 */
	public class JsonDownloader extends AsyncTask<String, Integer, String> {

		private Context mContext;
		private boolean mNetworkProblem;

		public JsonDownloader(Context context, DownloadListener listener) {
			mContext = context;
			downloadListener = listener;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog appears as soon as it is constructed.
			mProgressDialog = new ProcessProgressDialog((Activity) mContext);

		}

		@Override
		protected String doInBackground(String... params) {
			
			// The connection is checked on the background thread; with none, mNetworkProblem is
			// set and nothing is fetched.
			if (isNetworkAvailable()) {

			try {

				URL url = new URL(params[0]);
				URLConnection connection = url.openConnection();
				connection.connect();

				InputStream input = new BufferedInputStream(connection.getInputStream(),
						8192);
				byte data[] = new byte[1024];
				long total = 0;
				int count;
				ByteArrayOutputStream sb = new ByteArrayOutputStream();
				try {
					while ((count = input.read(data)) != -1) {
						// Stop once more than 1 MB has been read
						if (total >= 1048576) {
							// Parsing the empty string fails and returns an empty list, so an
							// oversized reply ends in onDownloadFailed; for example, after 1024
							// full chunks total is 1048576, and any further byte lands here.
							return "";
						} else {
							total += count;
							// The bytes are decoded once all are read, so a multibyte character
							// split across reads stays whole.
							sb.write(data, 0, count);
						}
					}
				} finally {
					input.close();
				}

				// Decoded as UTF-8 whatever charset the response declares.
				return sb.toString("UTF-8");

			} catch (Exception exception) {
				exception.printStackTrace();
				// The failure reaches the listener from onPostExecute, on the UI thread.
				if (mProgressDialog != null)
					mProgressDialog.dismissDialog();
				if (mProgressDialog != null)
					mProgressDialog.dismissDialog();
			}
		}else{
			if(mProgressDialog!=null)
				mProgressDialog.dismissDialog();
			// onPostExecute reads this flag to call onNetworkProblem instead of parsing.
			mNetworkProblem = true;
		}
			// Returning null still reaches onPostExecute, which reports the network problem or
			// passes null to the parsers; they catch the exception and return an empty list.
			return null;
			
			
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed before the listener runs, since the listener may finish the
			// activity.
			if (mProgressDialog != null)
				mProgressDialog.dismissDialog();
			if (mNetworkProblem)
				downloadListener.onNetworkProblem();
			else
				readJson(mContext, downloadListener, result);
			super.onPostExecute(result);
		}
		/**
		 * Uses the task's context but makes the same check as the activity's isNetworkAvailable.
		 */
		private boolean isNetworkAvailable() {
			ConnectivityManager connectivityManager 
	                  = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			return activeNetworkInfo != null && activeNetworkInfo.isConnected();
		}
	}
}
