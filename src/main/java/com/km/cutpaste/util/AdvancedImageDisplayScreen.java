/*
 * Shows one saved cut-out image full screen and offers actions on it: edit it, place it as a
 * sticker over a chosen background, move it into the device gallery, share it or delete it. The
 * path arrives in the "imgPath" extra and is kept in imagePath, which every action reads. The
 * image is decoded through ImageLoader, which gets the display size that updateScreenDimension
 * reads in onCreate, so that call must come before the loader is built. Editing, pasting, moving
 * and deleting start another activity or change the file and then finish this screen.
 */
package com.km.cutpaste.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.collagepro.cutpaste.photoeditor.R;
import com.km.cutpaste.util.lazyimageloader.ImageLoader;
import com.km.cutpaste.util.tabswipenew.MainActivityTab;

import java.io.File;

public class AdvancedImageDisplayScreen extends Activity {

	private static final String TAG = "KM";
	private static final int REQUEST_IMAGE_GALLERY = 200;
	private int screenWidth;
	private int screenHeight;
	String imagePath;
	private ImageView imageView;
	private ProcessProgressDialog processDialog;
	private String mLicence;
	ImageLoader imageLoader;
	LinearLayout mLinearPopupLayoutOption;
	/**
	 * Any message posted here calls onEdit again on the main thread, so onEdit polls the save flag
	 * by posting to this handler until the flag turns true.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			onEdit(null);
			return true;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advancedimagescreen);
		updateScreenDimension();
		imageView = (ImageView) findViewById(R.id.imageview_showimage);
		mLinearPopupLayoutOption = (LinearLayout) findViewById(R.id.popupLayoutOption);
		// The tools popup starts hidden, and onClickTools toggles it between hidden and visible.
		mLinearPopupLayoutOption.setVisibility(View.GONE);
		imagePath = getIntent().getStringExtra("imgPath");
		Log.e(TAG, "image path :  " + imagePath);
		// Built after updateScreenDimension, so the width and height passed here are already set
		// rather than zero.
		imageLoader = new ImageLoader(this, screenWidth, screenHeight);
		imageLoader.DisplayImage(imagePath, imageView);

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && result) {
			finish();
			return result;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Updates the screen dimension.
	 */
	private void updateScreenDimension() {
		// Reads the default display in pixels; for example, a 1080 by 1920 portrait screen gives
		// screenWidth 1080 and screenHeight 1920.
		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
	}

	@Override
	protected void onDestroy() {

		// Releases the view's drawing cache and the loader's cache before the activity goes, so
		// the decoded bitmaps can be collected.
		if (imageView != null) {
			imageView.destroyDrawingCache();
			imageView = null;
		}
		if (imageLoader != null) {
			imageLoader.clearCache();
		}
		System.gc();
		super.onDestroy();
	}

	/**
	 * Opens EditActivity with the shown path only once CutActivity reports that all images are
	 * saved; until then it shows a "Preparing..." dialog and retries through the handler. On
	 * success, any dialog shown during the retries is dismissed and this screen finishes, so going
	 * back from the editor does not return here.
	 */
	public void onEdit(View v) {
		if (CutActivity.IS_ALL_IMAGES_SAVED) {

			Intent intent = new Intent(this, EditActivity.class);
			intent.putExtra("editimagepath", imagePath);
			startActivity(intent);

			if (processDialog != null) {
				processDialog.dismissDialog();
				processDialog = null;
			}
			finish();
		} else {
			processDialog = new ProcessProgressDialog(this);
			processDialog.setMessage("Preparing...");
			// Re-check through the handler until all images are saved
			handler.sendEmptyMessage(50);
		}
	}

	public void onClickTools(View view) {
		if (mLinearPopupLayoutOption.getVisibility() == View.VISIBLE) {
			mLinearPopupLayoutOption.setVisibility(View.GONE);
		} else {
			mLinearPopupLayoutOption.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The picker's result comes back to onActivityResult under REQUEST_IMAGE_GALLERY.
	 */
	public void onClickSetBackground(View view) {

		Intent intent = new Intent(this, MainActivityTab.class);
		intent.putExtra("titleKey", getString(R.string.paste_title));
		startActivityForResult(intent, REQUEST_IMAGE_GALLERY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Cleared on every result, so a licence from an earlier pick is never passed on with a
			// later one.
			mLicence = null;
			if (resultCode == Activity.RESULT_OK) {
				Log.e("Result", "Ok");
				switch (requestCode) {

					case REQUEST_IMAGE_GALLERY:
						if (data != null) {
							if (data.getStringExtra("licence") != null) {
								mLicence = data.getStringExtra("licence");
							}

							// The picked background path becomes the "url" for StickerActivity and
							// this cut-out becomes its "cutPath", with iscut and iscollage both
							// false; finishing afterwards removes this screen from the back stack.
							Intent intent = new Intent();
							intent.setClass(this, StickerActivity.class);
							intent.putExtra("url", data.getStringExtra("path"));
							intent.putExtra("iscut", false);
							intent.putExtra("licence", mLicence);
							intent.putExtra("iscollage", false);
							intent.putExtra("cutPath", imagePath);
							startActivity(intent);
							finish();
						} else {
							setResult(RESULT_CANCELED);
						}
						break;

					default:
						break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Moves the photo into the camera folder after confirmation.
	 * @param view
	 */
	public void onMoveGallery(View view) {

		// Nothing changes unless the user taps "Yes"; "No" only closes the dialog.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Move to Gallery ?")
				.setMessage("Are you sure you want to move the Photo to Gallery?. You will not be able see your photo in Cut Photos anymore.")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Move selected file
						File file = new File(imagePath);
						File newFile = new File(getCameraDirectory(), file.getName());
						// renameTo returns false instead of throwing when the move fails; in that
						// case no scan or toast happens, but the screen still finishes.
						boolean moved = file.renameTo(newFile);
						if (moved) {
							// The media scanner broadcast registers the file at its new location
							// so gallery apps can list it.
							Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
							Uri contentUri = Uri.fromFile(newFile);
							mediaScanIntent.setData(contentUri);
							sendBroadcast(mediaScanIntent);
							Toast.makeText(AdvancedImageDisplayScreen.this,
											"Your Photo moved to Gallery. You can view it in your Camera Gallery in few minutes.", Toast.LENGTH_SHORT).show();
						}
						finish();
					}
				}).setNegativeButton("No", null);
		dialog.show();

	}

	/**
	 * get camera directory
	 * @return
	 */
	public File getCameraDirectory() {
		// Prefers DCIM/Camera. If it is missing, the method picks the DCIM subfolder with the most
		// entries, skipping ".thumbnails" and "Facebook" in any letter case, and falls back to the
		// public Pictures folder when no subfolder qualifies. For example, if DCIM holds 100ANDRO
		// with 12 entries and Screenshots with 30, the method returns Screenshots.
		File dir_fav = null;
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		File dir_camera = new File(dir, "Camera");

		if (dir_camera.exists() && dir_camera.isDirectory()) {
			dir_fav = dir_camera;
		} else {
			int maxCount = 0;
			File[] files = dir.listFiles();
			if (files != null && files.length > 0) {
				for (File CurFile : files) {
					if ((CurFile.isDirectory())) {
						// listFiles returns null for an unreadable folder, which is skipped.
						File[] curFiles = CurFile.listFiles();
						// The comparison is strictly greater, so on a tie the folder listed first
						// is kept; excluded folders never raise maxCount.
						if (curFiles != null && curFiles.length > maxCount) {
							if (!(CurFile.getName().equalsIgnoreCase(".thumbnails")
									|| CurFile.getName().equalsIgnoreCase("Facebook"))) {
								maxCount = curFiles.length;
								dir_fav = CurFile;
							}
						}
					}
				}
			}

			if (dir_fav == null) {
				dir_fav = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			}
		}
		return dir_fav;
	}

	public void onShare(View v) {
		try {
			Intent share = new Intent(Intent.ACTION_SEND);
			// The type is always PNG, whatever the file's real format.
			share.setType("image/png");

			share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));

			startActivity(Intent.createChooser(share, "My Photo"));
		} catch (Exception e) {
			Log.v(TAG, "Error sharing photo");
		}
	}

	/**
	 * After the user confirms, the method deletes the shown file and any CROPPED and ORIGINAL
	 * companions that exist. The toast reports only whether the main file was deleted, and the
	 * screen finishes either way.
	 */
	public void onDelete(View v) {

		AlertDialog.Builder dialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Delete File ?")
				.setMessage("Are you sure you want to delete the file? You will lose it permanently.")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Delete selected file
						File file = new File(imagePath);

						boolean fileDeleted = file.delete();

						File cropped = null;
						File original = null;
						// Strips the extension and the TRIMMED marker to get the base name shared
						// by the CROPPED and ORIGINAL companions in ADVANCE_CUT, which are removed
						// with the shown file.
						String imageName = file.getName().substring(0, file.getName().lastIndexOf("."));
						imageName = imageName.replace(Constants.TRIMMED, "");

						cropped = new File(Constants.ADVANCE_CUT + File.separatorChar + imageName + Constants.CROPPED
								+ ".png");
						original = new File(Constants.ADVANCE_CUT + File.separatorChar + imageName + Constants.ORIGINAL
								+ ".png");

						if (cropped.exists()) {
							cropped.delete();
						}
						if (original.exists()) {
							original.delete();
						}
						if (fileDeleted) {
							Toast.makeText(AdvancedImageDisplayScreen.this, "Previously Cut Photo Deleted",
									Toast.LENGTH_SHORT).show();
						}
						finish();
					}
				}).setNegativeButton("No", null);
		dialog.show();
	}
}
