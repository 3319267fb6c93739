/*
 * Home screen that routes each button to a feature screen. Cut and Paste first open
 * MainActivityTab for a result after setting the mode fields iscut, isCollage, isCutSelected and
 * mTitleString. onActivityResult then combines those fields with the returned "path" and optional
 * "licence" extras to start CutActivity or StickerActivity, while the blend request codes start
 * the blend screens. Several handlers open an editor only when the Constants.CUT folder has
 * entries, and View Creations checks the saved-images folder, derived the same way
 * ImageListActivity derives it.
 */
package com.km.cutpaste.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.View;

import com.collagepro.cutpaste.photoeditor.R;
import com.km.cutpaste.blend.BlendActivity;
import com.km.cutpaste.blend.SmartBlendActivity;
import com.km.cutpaste.helpview.HelpCutActivity;
import com.km.cutpaste.util.freecollage.StickerActivityFreeCollage;
import com.km.cutpaste.util.tabswipenew.MainActivityTab;

import java.io.File;

public class MainActivity extends Activity {

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; each value
	 * must stay distinct.
	 */
	private static final int REQUEST_SELECT_SINGLE_IMAGE = 100;
	private static final int REQUEST_IMAGE_GALLERY = 200;
	private static final int REQUEST_IMAGE_GALLERY_SMART_BLEND = 400;
	private static final int REQUEST_IMAGE_GALLERY_BLEND = 500;
	private static final int REQUEST_IMAGE_HELP = 300;

	private boolean iscut = false;
	private boolean isCollage;
	private String mTitleString;
	private boolean isCutSelected;
	String galleryImageFilePath;
	long startAdTime = 0;
	private String mLicence;
	Uri currImageURI = null;
	/**
	 * Screen size read from the default display in onCreate and kept in static fields.
	 */
	static int width = 0;
	static int height = 0;

	private boolean mIsSmartBlend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		startAdTime = System.currentTimeMillis();

		Display d = getWindowManager().getDefaultDisplay();
		width = d.getWidth();
		height = d.getHeight();

	}

	@Override
	protected void onResume() {
		// Sets the static flag on CutActivity back to true every time this screen returns to the
		// front, before the superclass resume runs.
		CutActivity.IS_ALL_IMAGES_SAVED = true;
		super.onResume();
	}

	public void onViewCreations(View v) {
		String filePath = Environment.getExternalStorageDirectory().toString()
				+ getString(R.string.image_path);
		// strip off the trailing file name part, keep only the folder path
		filePath = filePath.substring(0, filePath.length() - 6);

		File appFolder = new File(filePath);

		// Same six-character trim as ImageListActivity.getData, but any entry in the folder counts
		// here, while the list keeps only .png names and closes itself when it finds none. An
		// empty path goes to StartScreen, and an empty or missing folder goes to StartScreen2.
		if (filePath.length() > 0) {
			if (appFolder.exists()) {
				// listFiles returns null if the path is not a readable directory, which counts
				// as empty.
				File[] listed = appFolder.listFiles();
				if (listed != null && listed.length > 0) {
					startActivity(new Intent(MainActivity.this,
							ImageListActivity.class));
				} else {
					startActivity(new Intent(MainActivity.this,
							StartScreen2.class));
				}
			} else {
				startActivity(new Intent(MainActivity.this,
						StartScreen2.class));
			}

		} else {
			startActivity(new Intent(MainActivity.this, StartScreen.class));
		}

	}

	/**
	 * Setting iscut makes onActivityResult start CutActivity once MainActivityTab returns a path;
	 * isCutSelected is passed to MainActivityTab itself.
	 */
	public void onCut(View c) {
		iscut = true;
		isCollage = false;
		isCutSelected = true;
		mTitleString = getString(R.string.cut_title);

		sendImageIntent();
	}

	/**
	 * Collage skips the picker and opens the collage screen directly with an empty url, though it
	 * still updates the mode fields that a later result would read.
	 */
	public void onCreateCollage(View c) {
		isCollage = true;
		iscut = false;
		mTitleString = getString(R.string.create_collage_title);

		Intent intent = new Intent();
		intent.setClass(this, StickerActivityFreeCollage.class);
		intent.putExtra("url", "");
		intent.putExtra("titleKey", mTitleString);
		intent.putExtra("iscut", iscut);
		intent.putExtra("iscollage", isCollage);
		startActivity(intent);
	}

	public void onAdvanced(View c) {

		// Opens the edit gallery only when the Constants.CUT folder exists and lists at least one
		// entry; a null listFiles result counts as empty, and both failing cases fall back to
		// StartScreen.
		File editDir = new File(Constants.CUT);

		if (editDir.exists()) {
			File[] listed = editDir.listFiles();
			if (listed != null && listed.length > 0) {

				Intent intent = new Intent();
				intent.setClass(this, EditGalleryActivity.class);
				startActivity(intent);
			} else {
				startActivity(new Intent(MainActivity.this, StartScreen.class));
			}
		} else {
			startActivity(new Intent(MainActivity.this, StartScreen.class));
		}

	}

	public void onPaste(View c) {
		File editDir = new File(Constants.CUT);

		if (editDir.exists()) {
			File[] listed = editDir.listFiles();
			if (listed != null && listed.length > 0) {
				// Paste clears all three flags, so the picked image goes to StickerActivity rather
				// than CutActivity.
				iscut = false;
				isCollage = false;
				isCutSelected = false;
				mTitleString = getString(R.string.paste_title);

				sendImageIntent();
			} else {
				startActivity(new Intent(MainActivity.this, StartScreen.class));
			}
		} else {
			startActivity(new Intent(MainActivity.this, StartScreen.class));
		}
	}

	public void onClickGalleryBtn() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_PICK);
		// Asks pickers to offer only on-device images, on API level 11 and later.
		if (Build.VERSION.SDK_INT >= 11) {
			intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
		}
		startActivityForResult(
				Intent.createChooser(intent, "Select Picture"),
				REQUEST_SELECT_SINGLE_IMAGE);
	}

	/**
	 * The mode fields must already be set before this call, because onActivityResult reads them
	 * rather than the result to choose the next screen.
	 */
	public void sendImageIntent() {
		Intent intent = new Intent(this, MainActivityTab.class);
		intent.putExtra("isCutSelected", isCutSelected);
		intent.putExtra("titleKey", mTitleString);
		startActivityForResult(intent, REQUEST_IMAGE_GALLERY);
	}

	public void sendHelpIntent() {
		Intent intent = new Intent();
		intent.setClass(this, HelpCutActivity.class);
		intent.putExtra("url", galleryImageFilePath);
		intent.putExtra("iscut", iscut);
		intent.putExtra("licence", mLicence);
		intent.putExtra("iscollage", isCollage);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cleared first so a licence from an earlier result is never forwarded; it is set again
		// only when the new result carries one. Non-OK results start nothing, and a null data
		// intent only marks this screen's own result as cancelled.
		mLicence = null;
		if (resultCode == RESULT_OK) {
			try {
				Log.e("Result", "Ok");
				switch (requestCode) {

				case REQUEST_IMAGE_GALLERY:
					if (data != null) {
						galleryImageFilePath = data.getStringExtra("path");
						if (data.getStringExtra("licence") != null) {
							mLicence = data.getStringExtra("licence");
						}

						Intent intent = new Intent();
						// iscut reflects the button pressed before the picker opened: Cut sends
						// the image to CutActivity, Paste to StickerActivity.
						if (iscut == true) {
							intent.setClass(this, CutActivity.class);
						} else {
							intent.setClass(this, StickerActivity.class);
						}
						intent.putExtra("url", galleryImageFilePath);
						intent.putExtra("iscut", iscut);
						intent.putExtra("licence", mLicence);
						intent.putExtra("iscollage", isCollage);
						startActivity(intent);

					} else {
						setResult(RESULT_CANCELED);
					}
					break;

				case REQUEST_IMAGE_HELP:
					if (data != null) {
						galleryImageFilePath = data.getStringExtra("path");
						if (data.getStringExtra("licence") != null) {
							mLicence = data.getStringExtra("licence");
						}

						Intent intent = new Intent();
						// Same routing as the gallery case, except that cut mode opens
						// HelpCutActivity.
						if (iscut == true) {
							intent.setClass(this, HelpCutActivity.class);
						} else {
							intent.setClass(this, StickerActivity.class);
						}
						intent.putExtra("url", galleryImageFilePath);
						intent.putExtra("iscut", iscut);
						intent.putExtra("licence", mLicence);
						intent.putExtra("iscollage", isCollage);
						startActivity(intent);

					} else {
						setResult(RESULT_CANCELED);
					}
					break;

				case REQUEST_IMAGE_GALLERY_BLEND:
					if (data != null) {
						galleryImageFilePath = data.getStringExtra("path");
						if (data.getStringExtra("licence") != null) {
							mLicence = data.getStringExtra("licence");
						}

						// Plain blend forwards only the url, while smart blend below also forwards
						// the licence; neither passes the mode flags.
						Intent intent = new Intent();
						intent.putExtra("url", galleryImageFilePath);
						intent.setClass(this, BlendActivity.class);
						startActivity(intent);

					} else {
						setResult(RESULT_CANCELED);
					}
					break;

				case REQUEST_IMAGE_GALLERY_SMART_BLEND:
					if (data != null) {
						galleryImageFilePath = data.getStringExtra("path");
						if (data.getStringExtra("licence") != null) {
							mLicence = data.getStringExtra("licence");
						}

						Intent intent = new Intent();
						intent.putExtra("url", galleryImageFilePath);
						intent.putExtra("licence", mLicence);
						intent.setClass(this, SmartBlendActivity.class);
						startActivity(intent);

					} else {
						setResult(RESULT_CANCELED);
					}
					break;

				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	public void onClickSetting(View v) {
		Intent intent = new Intent(MainActivity.this, SettingScreen.class);
		startActivity(intent);
	}

	/**
	 * Forces cut mode and opens help directly with galleryImageFilePath, which stays null until a
	 * picker result has arrived.
	 */
	public void onClickHelp(View view) {
		iscut = true;
		isCollage = false;
		isCutSelected = true;
		sendHelpIntent();
	}

	public void onClickSmartBlend(View v) {
		Intent intent = new Intent(this, MainActivityTab.class);
		// isCutSelected is whatever the last Cut, Paste or Help action left, or false if none has
		// run yet.
		intent.putExtra("isCutSelected", isCutSelected);
		intent.putExtra("titleKey", "Select image to blend on");
		startActivityForResult(intent, REQUEST_IMAGE_GALLERY_SMART_BLEND);
	}

	/**
	 * Mirror and blend open the edit gallery with their own flag only when Constants.CUT has
	 * entries; otherwise the tap does nothing, unlike onAdvanced, which falls back to StartScreen.
	 */
	public void mirrorPhoto(View view) {
		File editDir = new File(Constants.CUT);

		if (editDir.exists()) {
			File[] listed = editDir.listFiles();
			if (listed != null && listed.length > 0) {
				Intent intent = new Intent();
				intent.putExtra("isMirror", true);
				intent.setClass(this, EditGalleryActivity.class);
				startActivity(intent);
			}
		}
	}

	public void onClickBlend(View v) {
		File editDir = new File(Constants.CUT);

		if (editDir.exists()) {
			File[] listed = editDir.listFiles();
			if (listed != null && listed.length > 0) {
				Intent intent = new Intent();
				intent.putExtra("isBlend", true);
				intent.setClass(this, EditGalleryActivity.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * This handler and the five below each open a store listing through a market URI, started as a
	 * new task.
	 */
	public void onAd1(View v) {
		Intent intent = new Intent(
				Intent.ACTION_VIEW,
				Uri.parse("market://details?id=com.km.photo.mixer&referrer=utm_source%3Dcrosspromotion%26utm_medium%3Dstartpage%26utm_campaign%3Dcom.km.cutpaste.util"));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);

	}

	public void onAd2(View v) {
		Intent intent = new Intent(
				Intent.ACTION_VIEW,
				Uri.parse("market://details?id=com.km.draw.photoeffects&referrer=utm_source%3Dcrosspromotion%26utm_medium%3Dstartpage%26utm_campaign%3Dcom.km.cutpaste.util"));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);

	}

	public void onAd3(View v) {
		Intent intent = new Intent(
				Intent.ACTION_VIEW,
				Uri.parse("market://details?id=com.km.multiphoto.camera&referrer=utm_source%3Dcrosspromotion%26utm_medium%3Dstartpage%26utm_campaign%3Dcom.km.cutpaste.util"));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);

	}

	public void onAd4(View v) {
		Intent intent = new Intent(
				Intent.ACTION_VIEW,
				Uri.parse("market://details?id=com.km.waterfallframes&referrer=utm_source%3Dcrosspromotion%26utm_medium%3Dstartpage%26utm_campaign%3Dcom.km.cutpaste.util"));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);

	}

	public void onAd5(View v) {
		Intent intent = new Intent(
				Intent.ACTION_VIEW,
				Uri.parse("market://details?id=com.km.facemakeup&referrer=utm_source%3Dcrosspromotion%26utm_medium%3Dstartpage%26utm_campaign%3Dcom.km.cutpaste.util"));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);

	}

	public void onAd6(View v) {
		Intent intent = new Intent(
				Intent.ACTION_VIEW,
				Uri.parse("market://details?id=com.km.photogridbuilder&referrer=utm_source%3Dcrosspromotion%26utm_medium%3Dstartpage%26utm_campaign%3Dcom.km.cutpaste.util"));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);

	}

}
