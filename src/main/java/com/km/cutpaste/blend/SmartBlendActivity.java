/*
 * Lets the user place a cut-out picture as a semi-transparent sticker over a background photo and
 * save the blended result as a PNG. onCreate decodes the background from the "url" extra in a
 * background task, records the rectangle the photo fills inside the sticker view, and lists saved
 * cut-outs from the cut folder as a paste list. Picking a cut-out, either from that list or
 * through the gallery, cut and edit screens chained via onActivityResult, fits it into that
 * rectangle and makes it the current sticker. The opacity seek bar drives the sticker alpha, and
 * SaveTask renders the view, trims transparent borders and writes the file off the UI thread.
 */
package com.km.cutpaste.blend;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Matrix.ScaleToFit;
import android.graphics.Point;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import com.collagepro.cutpaste.photoeditor.R;
import com.km.cutpaste.util.Constants;
import com.km.cutpaste.util.CutActivity;
import com.km.cutpaste.util.EditActivity;
import com.km.cutpaste.util.Paste;
import com.km.cutpaste.util.ProcessProgressDialog;
import com.km.cutpaste.util.SortComparator;
import com.km.cutpaste.util.StickerView;
import com.km.cutpaste.util.ThumbnailLoader;
import com.km.cutpaste.util.Util;
import com.km.cutpaste.util.flicker.PhotoLicenseActivity;
import com.km.cutpaste.util.freecollage.beans.ImageObject;
import com.km.cutpaste.util.lazyimageloader.ImageLoader;
import com.km.cutpaste.util.tabswipenew.MainActivityTab;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class SmartBlendActivity extends Activity implements OnClickListener {

	/**
	 * Canvas view holding the background bitmap and the current sticker; every placement and the
	 * bitmap that gets saved go through it.
	 */
	private StickerView mView;

	/**
	 * The sticker currently shown, null until the first placement. Its alpha follows the seek bar,
	 * and each new placement deletes it from the view before replacing it.
	 */
	private ImageObject mImgObject = null;

	/**
	 * Request codes tell apart the three results onActivityResult handles: 100 from the gallery,
	 * 20 from the cut screen and 30 from the edit screen.
	 */
	protected static final int REQUEST_CUT_PHOTO_ONE = 20;

	LinearLayout mBottomBar;
	private LinearLayout layoutBottom;
	RelativeLayout mLayoutPaste;
	private ImageView mImgBtnPaste;
	private LinearLayout savepastelayout;
	private boolean isPasteListShown = false;
	private LinearLayout mcontainerCutImages;
	/**
	 * Progress dialog shared by BackgroundTask and SaveTask; each task creates its own in
	 * onPreExecute and dismisses it when it finishes.
	 */
	public ProcessProgressDialog pd;
	private String mLicence;
	private ImageView mImageShowLicence;
	private LinearLayout layout_seekbar;
	private SeekBar mSeekBarAlphaValue;
	private ImageButton mImgBtnSave;
	/**
	 * From the "iscollage" extra; when set, SaveTask saves the view's texture bitmap instead of
	 * drawing the whole view.
	 */
	private boolean isCollage;
	private String url;
	/**
	 * From the "iscut" extra; hides the bottom controls and makes saveOutput write into the cut
	 * folder instead of the image folder.
	 */
	private boolean iscut;
	/**
	 * Path of the last file written by the cut-mode branch of saveOutput; empty after a save in
	 * the other mode.
	 */
	private String filePath;
	private static final int REQUEST_IMAGE_GALLERY = 100;
	/**
	 * Rotation in degrees read from the EXIF tag by the latest decodeUri call: 0, 90, 180 or 270.
	 */
	private int angle;
	public static final String EXTRA_RESULT_RETURN = "result return";
	/**
	 * Paths BackgroundTask decodes; onActivityResult rebuilds it before each task is started.
	 */
	ArrayList<String> imagePaths;
	public static final String EXTRA_OPEN_ADVANCE_EDIT = "open advance edit";
	private static final int REQUEST_ADVANCE_EDIT = 30;

	/**
	 * Area, in view pixels, that the background photo occupies after aspect fitting; set when the
	 * background finishes loading and used as the target box for every new sticker.
	 */
	private RectF selectedBitmapRect = new RectF();
	/**
	 * Source bounds of the latest sticker bitmap; stickerDestRect holds the same bounds after
	 * fitting into selectedBitmapRect.
	 */
	private RectF stickerRect = new RectF();
	private RectF stickerDestRect;
	/**
	 * Chooses what a gallery result does: true sends the picked photo to the cut screen first,
	 * false uses it directly as the sticker.
	 */
	boolean isCutSelectedImageAllowed = true;
	/**
	 * Loads the 150 by 150 thumbnails for the paste list; its cache is cleared in onDestroy.
	 */
	public ImageLoader imageLoader;
	/**
	 * Display size, passed to the ThumbnailLoader that loads a paste-list entry when it is
	 * clicked.
	 */
	private Point screen;
	enum CUTMODE {
		FREE_FORM, SQUARE, CIRCLE, HEART, STAR;
	}

	public static CUTMODE current_cut_mode = CUTMODE.FREE_FORM;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smart_blend);
		// initViews must run first, because loadBitmap and the licence check below use the views
		// it looks up.
		initViews();
		Intent extras = getIntent();
		if (extras != null) {
			// Exceptions thrown while reading extras or starting the load end the screen here; a
			// decode failure is handled later in loadBitmap's onPostExecute.
			try {
				url = extras.getStringExtra("url");
				iscut = extras.getBooleanExtra("iscut", false);
				isCollage = extras.getBooleanExtra("iscollage", false);
				mLicence = extras.getStringExtra("licence");
				if (mLicence != null) {
					mImageShowLicence.setVisibility(View.VISIBLE);
				} else {
					mImageShowLicence.setVisibility(View.GONE);
				}
				loadBitmap(url);
			} catch (Exception ex) {
				Toast.makeText(this, "Unable to load photo.", Toast.LENGTH_LONG)
						.show();
				finish();
				return;
			}
		}

		layout_seekbar = (LinearLayout) findViewById(R.id.layout_seekbar);

		// Runs once here with isPasteListShown false, so outside cut mode the paste list starts
		// visible.
		setViewVisibleHide();
		fetchAndSortPasteResources();

		mSeekBarAlphaValue = (SeekBar) findViewById(R.id.seekBarOpacity);
		// Progress is used directly as the sticker alpha, 0 to 255; it starts at 100, so a sticker
		// begins at about 39 percent opacity.
		mSeekBarAlphaValue.setMax(255);
		mSeekBarAlphaValue.setProgress(100);
		mSeekBarAlphaValue
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Before any sticker is placed the bar only moves; the value is read when
						// the next sticker is created.
						if (mImgObject != null) {
							mImgObject.setAlpha(progress);
							mView.invalidate();
						}
					}
				});
	}

	public void onClickMagnifyingSetting(View v) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && result) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initViews() {
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
  	    Display display = wm.getDefaultDisplay();
  	    screen = getDisplaySize(display);
  	    
  	    
		imageLoader=new ImageLoader(this,150,150);
		mView = (StickerView) findViewById(R.id.sticker);

		mImageShowLicence = (ImageView) findViewById(R.id.imgShowLicence);
		mBottomBar = (LinearLayout) findViewById(R.id.bottombar);
		savepastelayout = (LinearLayout) findViewById(R.id.savepastelayout);
		layoutBottom = (LinearLayout) findViewById(R.id.layoutBottom);
		mImgBtnSave = (ImageButton) findViewById(R.id.imageButtonIcSave);
		mImgBtnPaste = (ImageView) findViewById(R.id.imageButtonIcPaste);
		mLayoutPaste = (RelativeLayout) findViewById(R.id.layoutPasteList);
		mcontainerCutImages = (LinearLayout) findViewById(R.id.containerCutImages);
		// Hidden by default; onCreate shows it again when a licence extra is present.
		mImageShowLicence.setVisibility(View.GONE);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Opens the licence screen only when a licence string came with the photo.
		case R.id.imgShowLicence:
			if (mLicence != null) {
				Intent browserIntent = new Intent(SmartBlendActivity.this,
						PhotoLicenseActivity.class);
				browserIntent.putExtra("license", mLicence);
				startActivity(browserIntent);
			}
			break;

		case R.id.imageButtonIcDone:
			finish();
			break;
		// Saving is refused with a toast until a sticker has been added; otherwise SaveTask
		// renders and writes the image.
		case R.id.imageButtonIcSave:
			mLayoutPaste.setVisibility(View.GONE);
			isPasteListShown = false;
			if (isCollage) {
				if (mView.isStickerAdded()) {
					new SaveTask().execute();
				} else {
					Toast.makeText(this,
							getString(R.string.msg_pls_add_sticker),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				if (mView.isStickerAdded()) {
					new SaveTask().execute();
				} else {
					Toast.makeText(this,
							getString(R.string.msg_pls_add_sticker),
							Toast.LENGTH_SHORT).show();
				}
			}

			break;
		// Add-cut path: the gallery result goes to the cut screen before it becomes a sticker.
		case R.id.imageViewAddCut:
			isCutSelectedImageAllowed = true;
			Intent galleryIntent = new Intent(SmartBlendActivity.this,
					MainActivityTab.class);
			galleryIntent.putExtra("isCutSelected", true);
			startActivityForResult(galleryIntent, REQUEST_IMAGE_GALLERY);
			break;
		case R.id.imageButtonIcPaste:
			if (mLayoutPaste.getVisibility() == (View.VISIBLE)) {
				mLayoutPaste.setVisibility(View.GONE);
				isPasteListShown = false;
			} else {
				mLayoutPaste.setVisibility(View.VISIBLE);
				isPasteListShown = true;
			}
			break;
		case R.id.imgViewBlend:
			// isShown is also false when a parent is hidden; INVISIBLE keeps the bar's space in
			// the layout.
			if (layout_seekbar.isShown()) {
				layout_seekbar.setVisibility(View.INVISIBLE);
			} else {
				layout_seekbar.setVisibility(View.VISIBLE);
			}
			break;
		// Open-image path: the gallery result is placed directly, skipping the cut screen.
		case R.id.imageViewOpenImage:
			mLayoutPaste.setVisibility(View.GONE);
			isPasteListShown = false;
			isCutSelectedImageAllowed = false;
			Intent intent = new Intent(SmartBlendActivity.this,
					MainActivityTab.class);
			intent.putExtra("isCutSelected", true);
			startActivityForResult(intent, REQUEST_IMAGE_GALLERY);
			break;
		default:
			break;
		}
	}

	/**
	 * Decodes the background off the UI thread and, on success, sets it in the view and computes
	 * selectedBitmapRect by fitting the photo's aspect ratio into the view's current size.
	 */
	private void loadBitmap(final String url) {
		new AsyncTask<String, Integer, Bitmap>() {

			private ProgressDialog progressDialog;

			@Override
			protected void onPreExecute() {
				progressDialog = new ProgressDialog(SmartBlendActivity.this);
				progressDialog
						.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage("Loading...");
				progressDialog.show();
			}

			@Override
			protected Bitmap doInBackground(String... params) {
				Bitmap bitmap = null;
				try {
					bitmap = decodeUri(params[0]);
				} catch (Exception e) {
					e.printStackTrace();

				}
				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				progressDialog.dismiss();
				float actualHeight, actualWidth;
				if (bitmap != null) {
					mView.setBitmap(bitmap);
					mView.invalidate();
					// Fit to width first; if that is too tall, fit to height and center
					// horizontally. View 1080 by 1500 with a 2000 by 1000 photo: ratio 2, height
					// 540, top gap 480, rect (0, 480, 1080, 1020). A 1000 by 2000 photo gives
					// height 2160 > 1500, so width becomes 750, left gap 165, rect (165, 0, 915,
					// 1500).
					float aspectRatio = 1.0f*bitmap.getWidth()/(1.0f*bitmap.getHeight());
					actualHeight = 1.0f*mView.getWidth()/aspectRatio;
					actualWidth = mView.getWidth();
					RectF gap = new RectF();
					gap.top = (mView.getHeight() - actualHeight)/2;
					gap.bottom = (mView.getHeight() - actualHeight)/2;
					if (actualHeight > (1.0f*mView.getHeight())) {
						actualHeight = mView.getHeight();
						actualWidth = mView.getHeight()*aspectRatio;
						gap.left = (mView.getWidth() - actualWidth)/2;
						gap.right = (mView.getWidth() - actualWidth)/2;	
						gap.top = 0.0f;
						gap.bottom = 0.0f;
					}
					// Only the left and top of gap feed the rectangle; left stays 0 in the
					// width-fit case.
					selectedBitmapRect.set(gap.left, gap.top, gap.left+actualWidth, gap.top+actualHeight);
				} else {
					// A null bitmap, from any exception in decodeUri, closes the screen.
					Toast.makeText(SmartBlendActivity.this,
							"Unable to load the Photo. Please try another photo.",
							Toast.LENGTH_LONG).show();
					finish();
					return;
				}
			}
		}.execute(url);
	}

	private void setViewVisibleHide() {
		if (iscut) {
			layoutBottom.setVisibility(View.GONE);
			savepastelayout.setVisibility(View.GONE);
		} else {
			mImgBtnPaste.setVisibility(View.VISIBLE);
			mImgBtnSave.setVisibility(View.VISIBLE);
			// Flips the current paste-list state, so a second call would hide the list again.
			if (isPasteListShown) {
				mLayoutPaste.setVisibility(View.GONE);
				isPasteListShown = false;
			} else {
				mLayoutPaste.setVisibility(View.VISIBLE);
				isPasteListShown = true;
			}
		}
	}

	/**
	 * Decodes the chosen paths, builds an ImageObject at the seek-bar alpha, fits it into
	 * selectedBitmapRect and, on the UI thread, makes it the sticker. Any exception, such as a
	 * failed decode leaving bmp null, returns 0, which shows a toast and finishes the screen.
	 */
	class BackgroundTask extends AsyncTask<Void, Void, Integer> {
		ImageObject tempImgObject;

		@Override
		protected void onPreExecute() {
			pd = new ProcessProgressDialog(SmartBlendActivity.this);
			pd.setMessage("Please Wait");
		}

		@Override
		protected Integer doInBackground(Void... params) {

			if (imagePaths != null) {
				try {

					Bitmap bmp = null;
					int i = 0;
					Resources res = getResources();
					// Each pass replaces tempImgObject with the current image, so with several paths
					// only the last one is put in the view by onPostExecute. The inner bounds
					// check always holds because of the loop condition.
					while (i < imagePaths.size()) {
						bmp = null;
						if (i < imagePaths.size()) {
							bmp = decodeUri(imagePaths.get(i));
						}

						tempImgObject = new ImageObject(bmp, getResources());
						tempImgObject.setAlpha(mSeekBarAlphaValue
								.getProgress());
						// Same fitting as a paste-list click: a 500 by 500 sticker into a 1080 by
						// 540 rect scales by min(2.16, 1.08) = 1.08 to 540 by 540, centered at
						// (270, 480, 810, 1020).
						stickerRect = new RectF(0, 0, bmp.getWidth(), bmp.getHeight());
	                    Matrix mMatrix = new Matrix();
						mMatrix.setRectToRect(stickerRect, selectedBitmapRect,
	                            ScaleToFit.CENTER);
						stickerDestRect = new RectF(stickerRect);
						mMatrix.mapRect(stickerDestRect);
						tempImgObject.load(res, stickerDestRect);
						i++;

					}

				} catch (Exception e) {
					Log.v("ERROR", e.toString());
					return 0;
				}
			}

			// A null imagePaths list also counts as success, so onPostExecute goes on to use
			// tempImgObject.
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (pd != null) {
				pd.dismissDialog();
			}
			if (result == 0) {
				Toast.makeText(SmartBlendActivity.this,
						"Unable to create collage", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				mView.clearImageList();
				mView.init(tempImgObject);
				mView.delete(mImgObject);
				// The new object becomes mImgObject, and its alpha is set again from the seek bar
				// as it stands when the task ends.
				mImgObject = tempImgObject;
				mImgObject.setAlpha(mSeekBarAlphaValue.getProgress());
				mView.invalidate();
			}

		}
	}

	/**
	 * Decodes a file path in two passes, bounds only and then with a power-of-two sample size that
	 * keeps both sides at or above the smaller screen dimension, and then applies the EXIF
	 * rotation. Sets the angle field as a side effect.
	 */
	private Bitmap decodeUri(String selectedImage) throws FileNotFoundException {
		// Decode image size
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth(), height = display.getHeight();
		File f = new File(selectedImage);
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		FileInputStream in = new FileInputStream(f);
		BitmapFactory.decodeStream(in, null, o);
		Util.closeSilently(in);
		int orientation = 0;
		angle = 0;
		try {
			ExifInterface ei = new ExifInterface(selectedImage);
			orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);

			// Other orientation values, including mirrored ones, leave angle at 0, as does an
			// unreadable EXIF block.
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
				angle = 90;
			else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
				angle = 180;
			else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
				angle = 270;

		} catch (IOException e) {
		}

		// The new size we want to scale to
		final int REQUIRED_SIZE;
		if (width < height) {
			REQUIRED_SIZE = width;
		} else {
			REQUIRED_SIZE = height;
		}

		// Find the correct scale value. It should be the power of 2.
		int width_tmp = o.outWidth, height_tmp = o.outHeight;
		int scale = 1;
		// Halves while both halves stay at least REQUIRED_SIZE. A 1080 by 1920 screen gives 1080;
		// a 4000 by 3000 photo halves once to 2000 by 1500 (scale 2) and stops because 1000 <
		// 1080. An image already smaller than the screen keeps scale 1.
		while (true) {
			if (width_tmp / 2 < REQUIRED_SIZE
					|| height_tmp / 2 < REQUIRED_SIZE) {
				break;
			}
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}

		// Decode with inSampleSize
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;

		in = new FileInputStream(f);
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, o2);
		Util.closeSilently(in);

		if (angle != 0) {
			// create a matrix object
			Matrix matrix = new Matrix();
			matrix.postRotate(angle);

			// create a new bitmap from the original using the matrix to
			// transform the result
			Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			bitmap.recycle();
			bitmap = newBitmap;

		}
		return bitmap;
	}

	/**
	 * Display.getSize exists from API level 13; on older systems the call throws NoSuchMethodError
	 * and the width and height getters are used instead.
	 */
	@SuppressLint("NewApi")
    @Deprecated
	private static Point getDisplaySize(final Display display) {
	    final Point point = new Point();
	    try {
	        display.getSize(point);
	    } catch (java.lang.NoSuchMethodError ignore) { // Older device
	        point.x = display.getWidth();
	        point.y = display.getHeight();
	    }
	    return point;
	}
	/**
	 * Writes to the external storage root plus the image_path string plus a timestamp name,
	 * creating parent folders first. Returns null when the bitmap is already recycled; errors on
	 * flush or close are only logged.
	 */
	private File saveFile(Bitmap bmp) throws FileNotFoundException {
		final String pathImages = Environment.getExternalStorageDirectory()
				.toString() + getString(R.string.image_path) + getCurrentImageName();
		/* Getting folder if not present then create it */
		File file = new File(pathImages);
		file.getParentFile().mkdirs();
		FileOutputStream outstream = new FileOutputStream(file);
		if (bmp.isRecycled()) {
			file = null;
		} else {
			// PNG is lossless, so the quality value 90 has no effect.
			bmp.compress(Bitmap.CompressFormat.PNG, 90, outstream);

			try {
				outstream.flush();
				outstream.close();

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	/**
	 * 
	 * @return Return the current time Stamp in the String format
	 */
	public static String getCurrentImageName() {
		// The name is 14 digits with second resolution, so two saves within the same second get
		// the same name and the later one overwrites the earlier.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String strTimeStamp = sdf.format(new Date());
		strTimeStamp += ".png";
		return strTimeStamp;
	}

	/**
	 * Runs on SaveTask's worker thread, which is why failures post their toast through
	 * runOnUiThread. The transparent border is trimmed first in both modes.
	 */
	private void saveOutput(Bitmap bitmap) {

		Bitmap croppedBitmap = cropTransparentArea(bitmap);
		filePath = "";
		if (iscut) {
			// Cut mode writes into the same folder that fetchAndSortPasteResources lists, named by
			// millisecond timestamp.
			filePath = Constants.CUT;
			File dir = new File(filePath);
			dir.mkdirs();
			filePath += File.separator + System.currentTimeMillis() + ".png";
			Uri saveUri = Uri.fromFile(new File(filePath));
			if (saveUri != null) {
				OutputStream outputStream = null;
				try {
					outputStream = getContentResolver().openOutputStream(
							saveUri);
					if (outputStream != null) {
						croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100,
								outputStream);
					}
				} catch (IOException ex) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(SmartBlendActivity.this, getString(R.string.msg_unable_to_save), Toast.LENGTH_SHORT).show();
						}
					});
				} finally {
					Util.closeSilently(outputStream);
				}
			}
		} else {
			try {
				saveFile(croppedBitmap);
			} catch (FileNotFoundException e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(SmartBlendActivity.this, getString(R.string.msg_unable_to_save), Toast.LENGTH_SHORT).show();
					}
				});
			}

		}

	}

	/**
	 * Captures the bitmap on the UI thread, writes it in the background, then dismisses the
	 * dialog; success shows no message.
	 */
	class SaveTask extends AsyncTask<Void, Void, Void> {
		Bitmap original;

		@Override
		protected void onPreExecute() {
			// Collage mode saves the view's texture bitmap. Otherwise the whole view is drawn into
			// a bitmap at its current size. Either way the view is drawn here, on the UI thread.
			if (isCollage) {
				original = mView.getTextureBitmap();
				
			} else {
				original = getFinalBitmap();
			}
			pd = new ProcessProgressDialog(SmartBlendActivity.this);
			pd.setMessage("Saving....");
		}

		@Override
		protected Void doInBackground(Void... params) {
			saveOutput(original);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (pd != null) {
				pd.dismissDialog();
				pd = null;
			}

			
		}
	}

	/**
	 * Drives the add-cut chain: a gallery result goes to the cut screen when
	 * isCutSelectedImageAllowed, a cut result either opens the editor or places the sticker, and
	 * an editor result places it. A "path" extra gives one image; without it the "image_list"
	 * extra is used, and if that is also missing nothing is placed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CUT_PHOTO_ONE:
				try {
					// imagePaths is replaced before the branch runs, so a list from an earlier request
					// is never reused.
					imagePaths = new ArrayList<String>();
					String resultPath = data.getStringExtra("path");
					// A single path also triggers a rescan of the paste list so the new cut-out
					// can appear there.
					if (resultPath != null) {
						boolean isEdit = data.getBooleanExtra(
								EXTRA_OPEN_ADVANCE_EDIT, false);
						// The editor is started for a result, so its output comes back as
						// REQUEST_ADVANCE_EDIT.
						if (isEdit) {
							Intent it = new Intent(this, EditActivity.class);
							it.putExtra("editimagepath", resultPath);
							it.putExtra(EXTRA_RESULT_RETURN, true);
							startActivityForResult(it, REQUEST_ADVANCE_EDIT);
						} else {
							addItemOnPasteList(resultPath);
							imagePaths.add(resultPath);
							if (imagePaths != null) {
								new BackgroundTask().execute();
							}
						}

					} else {
						imagePaths = data.getStringArrayListExtra("image_list");
						if (imagePaths != null) {
							new BackgroundTask().execute();
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case REQUEST_ADVANCE_EDIT:
				try {
					imagePaths = new ArrayList<String>();
					String resultPath = data.getStringExtra("path");
					if (resultPath != null) {
						addItemOnPasteList(resultPath);
						imagePaths.add(resultPath);
						if (imagePaths != null) {
							new BackgroundTask().execute();
						}
					} else {
						imagePaths = data.getStringArrayListExtra("image_list");
						if (imagePaths != null) {

							new BackgroundTask().execute();
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case REQUEST_IMAGE_GALLERY:
				try {

					imagePaths = new ArrayList<String>();
					if (resultCode == RESULT_OK && null != data) {
						String path = data.getStringExtra("path");
						if (isCutSelectedImageAllowed) {
							Intent myintent = new Intent(
									SmartBlendActivity.this,
									CutActivity.class);
							myintent.putExtra(EXTRA_RESULT_RETURN, true);
							myintent.putExtra("iscut", true);
							myintent.putExtra("url", path);
							// The licence of the picked photo is passed on to the cut screen when
							// present.
							if (data.getStringExtra("licence") != null) {
								String licence = data.getStringExtra("licence");
								myintent.putExtra("licence", licence);
							}
							startActivityForResult(myintent,
									REQUEST_CUT_PHOTO_ONE);
						} else {
							imagePaths.add(path);
							if (imagePaths != null) {
								new BackgroundTask().execute();
							}
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		} else {
			try {
				// Any cancelled or failed result marks this screen's own result as cancelled,
				// whichever request it answered.
				setResult(RESULT_CANCELED);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Draws the whole view, background and sticker, into a new ARGB_8888 bitmap at the view's
	 * current pixel size; a view with zero width or height makes createBitmap throw.
	 */
	private Bitmap getFinalBitmap() {
		int width = mView.getWidth();
		int height = mView.getHeight();
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		mView.draw(c);

		return bitmap;
	}

	@Override
	protected void onDestroy() {
		if(imageLoader!=null){
			// Frees the thumbnail cache held by the paste-list loader.
			imageLoader.clearCache();
		}
		super.onDestroy();
	}

	

	/**
	 * Inflates one item per Paste in list order, tags it with its file path and shows its
	 * thumbnail through imageLoader.
	 */
	private void populatePasteList(ArrayList<Paste> mList) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < mList.size(); i++) {
			RelativeLayout icon = (RelativeLayout) inflater.inflate(
					R.layout.layout_paste_item, null);
			// Ids are list indexes, so they start again at 0 on each rebuild.
			icon.setId(i);
			icon.setTag(mList.get(i).getUrl());
			icon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ThumbnailLoader mloader = new ThumbnailLoader(SmartBlendActivity.this, screen.x, screen.y);
			
					mLayoutPaste.setVisibility(View.GONE);
					isPasteListShown = false;

					String url = (String) v.getTag();

					if (!TextUtils.isEmpty(url)) {

						// The full bitmap is loaded on the UI thread at click time; a null result
						// leaves the current sticker in place.
						Bitmap bitmap = mloader.getBitmap(url, true);

						if (bitmap != null) {
							if (mImgObject != null) {
								// The old sticker is removed before the new one is set up, so the
								// view keeps a single sticker.
								mView.delete(mImgObject);
							}
							mView.clearImageList();
							mImgObject = new ImageObject(bitmap, getResources());
							mImgObject.setAlpha(mSeekBarAlphaValue.getProgress());
							mView.init(mImgObject);
							stickerRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		                    Matrix mMatrix = new Matrix();
							mMatrix.setRectToRect(stickerRect, selectedBitmapRect,
		                            ScaleToFit.CENTER);
							stickerDestRect = new RectF(stickerRect);
							mMatrix.mapRect(stickerDestRect);
							// Unlike BackgroundTask, which calls load on the object itself, this
							// path hands the fitted rectangle to the view.
							mView.loadImages(getBaseContext(), false,stickerDestRect);
							mView.invalidate();
						}

					}
				}
			});

			ImageView imgIcon = (ImageView) icon
					.findViewById(R.id.imageViewCategoryIcon);
			imageLoader.DisplayImage(mList.get(i).getUrl(), imgIcon);
			mcontainerCutImages.addView(icon);
		}
	}

	private void addItemOnPasteList(String url) {
		// The list is emptied and rebuilt from a fresh scan of the cut folder rather than having
		// one item appended.
		mcontainerCutImages.removeAllViews();
		fetchAndSortPasteResources();

	}

		/**
		 * Lists regular files in the cut folder as Paste entries with path and modification time,
		 * sorts them with SortComparator and fills the paste list on the UI thread. The dialog
		 * cannot be cancelled, so input waits until the scan ends.
		 */
		private void fetchAndSortPasteResources() {
		new AsyncTask<String, Integer, ArrayList<Paste>>() {
			private ProgressDialog progressDialog;

			@Override
			protected void onPreExecute() {
				progressDialog = new ProgressDialog(SmartBlendActivity.this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setCancelable(false);
				progressDialog.setMessage("Loading...");
				progressDialog.show();
			}

			@Override
			protected ArrayList<Paste> doInBackground(String... params) {
				ArrayList<Paste> mList = new ArrayList<Paste>();
				// A missing folder gives an empty list, so no items are added.
				File f = new File(Constants.CUT);
				if (f.exists()) {
					// listFiles returns null if the path is not a readable directory, which then
					// lists nothing. Only regular files are listed.
					File[] files = f.listFiles();
					for (int i = 0; files != null && i < files.length; i++) {
						if (files[i].isFile()) {
							Paste p = new Paste();
							p.setModifiedDate(files[i].lastModified());
							p.setUrl(files[i].getAbsolutePath());
							mList.add(p);
						}

					}
				}
				Collections.sort(mList, new SortComparator());
				return mList;
			}

			@Override
			protected void onPostExecute(ArrayList<Paste> result) {

				if (result != null) {
					populatePasteList(result);

				}
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				super.onPostExecute(result);
			}
		}.execute();
	}

	/**
	 * Scans every pixel with getPixel and keeps the bounding box of those not equal to
	 * Color.TRANSPARENT, which is 0, so a pixel with zero alpha but non-zero colour bits still
	 * counts. The cost grows with width times height.
	 */
	private Bitmap cropTransparentArea(Bitmap bmp) {
		int imgHeight = bmp.getHeight();
		int imgWidth = bmp.getWidth();
		// Minimums start at the far edge and maximums at 0, so the first kept pixel sets all four
		// bounds.
		int smallX = imgWidth, largeX = 0, smallY = imgHeight, largeY = 0;
		int bmpWidth, bmpHeight;
		for (int i = 0; i < imgWidth; i++) {
			for (int j = 0; j < imgHeight; j++) {
				if (bmp.getPixel(i, j) != Color.TRANSPARENT) {
					// set max min
					if (smallY > j) {
						smallY = j;
					}
					if (largeY < j) {
						largeY = j;
					}
					if (smallX > i) {
						smallX = i;
					}
					if (largeX < i) {
						largeX = i;
					}
				}
			}

		}
		// Largest and smallest are both inclusive, so the +1 keeps the last opaque row and column.
		// Pixels at x 10 through 20 give a width of 11.
		bmpHeight = largeY - smallY + 1;
		bmpWidth = largeX - smallX + 1;

		// When no pixel is opaque the difference is zero or negative and the bitmap is returned
		// uncropped.
		return bmpWidth > 0 && bmpHeight > 0 ? Bitmap.createBitmap(bmp, smallX,
				smallY, bmpWidth, bmpHeight) : bmp;

	}

	@Override
	public void onBackPressed() {
		// Back first closes an open paste list; only when the list is hidden does the screen
		// close.
		if (mLayoutPaste.getVisibility() == View.VISIBLE) {
			mLayoutPaste.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}
}
