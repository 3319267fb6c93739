/*
 * Loads a cut-out image, and optionally its cropped and original companion PNGs, into an
 * EraseView. The user can erase, use an adder mode, zoom, and layer color and flip effects, then
 * save. onCreate works out the paths from the intent extras and decodes the bitmaps. The view then
 * calls onViewInflated, which hands it the bitmaps and loads any that are missing in the
 * background. Effects run through onEffectSelect, applyEffect and getEffectBitmap, which chain
 * background tasks that share the static Constants.TEMP_BITMAP, Constants.ORIGINAL_BITMAP and
 * AppUtils_Flip.mBmpImage. Done crops away the transparent border and writes two files in
 * parallel; the second save to finish calls launchNextActivity, which tidies up, sets the result
 * and closes.
 */
package com.km.cutpaste.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.collagepro.cutpaste.photoeditor.R;
import com.km.cutpaste.flip.AppUtils_Flip;
import com.km.cutpaste.flip.MirrorEffect_Flip;
import com.km.cutpaste.flip.MirrorTask_Flip;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class EditActivity extends Activity implements OnViewLoadListener,
		View.OnClickListener, EffectSelectListener {
	/**
	 * Intent extra keys read in onCreate. When the cropped-path extra is present, the first
	 * loading route is taken. The trimmed-path extra becomes the file that the Done save
	 * overwrites.
	 */
	public static String EXTRA_ORIGINAL_IMAGE_PATH = "EXTRA_ORIGINAL_PATH";
	public static String EXTRA_CROPPED_IMAGE_PATH = "EXTRA_CROPPED_IMAGE_PATH";
	public static String EXTRA_TRIMMED_IMAGE_PATH = "EXTRA_TRIMMED_IMAGE_PATH";

	/**
	 * The single editing surface: mode flags, undo/redo, stroke width, effect bitmaps and the
	 * erased result all go through it.
	 */
	private EraseView mView;
	ImageView mImageViewUndo, mImageViewRedo, mImageViewBrushSize;
	ImageView mImageViewZoom1, mImageViewDelete1;
	SeekBar seekBarBrushSize;
	private TextView mTextViewEffect, mTextViewZoom, mTextViewDelete,
			mTextViewAdder;
	/**
	 * mBmp is the editable cut bitmap and mOriginalBmp the original companion; either may still be
	 * null when onViewInflated runs, which then tries to load it.
	 */
	Bitmap mBmp, mOriginalBmp;
	private String originalImagePath, croppedImagePath, pathTrimmed;

	/**
	 * Target of the trimmed save, and the value returned to the caller under "path".
	 */
	protected String currentImageUrl;
	private ImageButton mImgBtnDone;
	public ProgressDialog pd;
	private TextView textViewActivityStickerInfoSticker;
	private RelativeLayout relativeLayoutActivityStickerInfo;
	/**
	 * Starts true; onCreate reads it to choose between the cut message with the Done button and
	 * the paste message without it.
	 */
	private boolean iscut = true;
	/**
	 * Only one of the two kinds is marked as last applied after a step, so the next effect knows
	 * which earlier result to rebuild before applying itself.
	 */
	private boolean isFlipEffectApplied;
	private boolean isColorEffectApplied;
	/**
	 * Set by the first applied effect. After that, effects skip the confirmation dialog, the adder
	 * stays hidden, and a save removes the companion files.
	 */
	private boolean isEffected;
	/**
	 * Drawable ids of the last flip and last color effect, replayed when an effect of the other
	 * kind follows; -1 after the "original" effect.
	 */
	private int mLastFlipEffect;
	private int mLastColorEffect;
	/**
	 * Load paths used by onViewInflated when a bitmap is still missing; croppedPath is also where
	 * Done writes the full erased bitmap.
	 */
	private String croppedPath;
	private String originalPath;
	RelativeLayout mLayoutPaste;
	LinearLayout mLayoutTools;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sticker_advanced);
		mView = (EraseView) findViewById(R.id.sticker);
		mView.setLoadListener(this);
		mImgBtnDone = (ImageButton) findViewById(R.id.imageButtonIcDone);
		seekBarBrushSize = (SeekBar) findViewById(R.id.seekBarBrushSize);

		relativeLayoutActivityStickerInfo = (RelativeLayout) findViewById(R.id.relativeLayoutActivityStickerInfo);
		textViewActivityStickerInfoSticker = (TextView) findViewById(R.id.textViewActivityStickerInfoSticker);

		mTextViewDelete = (TextView) findViewById(R.id.textView_delete);
		mTextViewAdder = (TextView) findViewById(R.id.textView_adder);
		mTextViewZoom = (TextView) findViewById(R.id.textView_zoom);
		mTextViewEffect = (TextView) findViewById(R.id.textView_effect);

		mImageViewBrushSize = (ImageView) findViewById(R.id.imageView_size);
		mImageViewRedo = (ImageView) findViewById(R.id.imageView_redo);
		mImageViewUndo = (ImageView) findViewById(R.id.imageView_undo);
		mLayoutTools=(LinearLayout)findViewById(R.id.linearLayout_tools);
		
		final int[] effectArray = Constants.EFFECT_ARRAY;
		final String[] effectName = Constants.EFFECT_NAME;
		
		
		// With iscut true, the Done button stays visible; it is the only save trigger wired in
		// onClick.
		if (iscut) {
			mImgBtnDone.setVisibility(View.VISIBLE);
			textViewActivityStickerInfoSticker
					.setText(getString(R.string.label_screen_2_cut_message));
			
		} else {
			textViewActivityStickerInfoSticker
					.setText(getString(R.string.label_screen_1_paste_message));
			mImgBtnDone.setVisibility(View.GONE);
			

		}
		Intent intent = getIntent();
		if (intent != null
				&& intent.getStringExtra(EXTRA_CROPPED_IMAGE_PATH) != null) {
			// Companion files are always looked up in the ADVANCE_CUT directory, whatever
			// directory the incoming path is in.
			String dirpath = Constants.ADVANCE_CUT + File.separatorChar;
			String path = intent.getStringExtra(EXTRA_CROPPED_IMAGE_PATH);
			originalPath = intent.getStringExtra(EXTRA_ORIGINAL_IMAGE_PATH);
			pathTrimmed = intent.getStringExtra(EXTRA_TRIMMED_IMAGE_PATH);
			if (path != null) {
				// The extension is cut at the last dot, so the file name must contain one:
				// lastIndexOf gives -1 otherwise, and substring throws. The TRIMMED marker is then
				// removed, so for "pic" + TRIMMED + ".png" the cropped companion becomes "pic" +
				// CROPPED + ".png".
				String fileName = new File(path).getName();
				String name = fileName.substring(0,
						fileName.lastIndexOf(".")).replace(Constants.TRIMMED,
						"");
				croppedImagePath = dirpath + name + Constants.CROPPED + ".png";
				croppedPath = croppedImagePath;
				// decodeFile gives null if this companion is absent; onViewInflated then retries
				// from croppedPath, which is the same path.
				mBmp = getBitmapFromPath(croppedImagePath);
				// originalPath keeps the raw extra value, which is what onViewInflated reloads
				// from. originalImagePath is the rebuilt companion path; when it is non-null, the
				// effect confirmation dialog appears, and companions are deleted after a save with
				// effects.
				if (originalPath != null) {
					originalImagePath = dirpath + name + Constants.ORIGINAL
							+ ".png";
					mOriginalBmp = getBitmapFromPath(originalImagePath);
				} else {
					mTextViewAdder.setVisibility(View.GONE);
				}
			} else {
				mTextViewAdder.setVisibility(View.GONE);
			}
			// On this route, the trimmed extra, not the cropped path, is the file overwritten and
			// returned.
			currentImageUrl = pathTrimmed;
		} else if (intent != null
				&& intent.getStringExtra("editimagepath") != null) {
			String dirpath = Constants.ADVANCE_CUT + File.separatorChar;
			String path = intent.getStringExtra("editimagepath");
			if (path != null) {
				String fileName = new File(path).getName();
				String name = fileName.substring(0,
						fileName.lastIndexOf(".")).replace(Constants.TRIMMED,
						"");
				// On this route croppedPath and originalPath are the companions' names, whether or
				// not they exist; onViewInflated and the Done save use them.
				croppedPath = dirpath + name + Constants.CROPPED + ".png";
				originalPath = dirpath + name + Constants.ORIGINAL + ".png";
				// If either companion is missing, only the given image is edited; mOriginalBmp
				// stays null, originalImagePath stays null, and no confirmation dialog will
				// appear.
				if (new File(croppedPath).exists()
						&& new File(originalPath).exists()) {
					mBmp = getBitmapFromPath(croppedPath);
					mOriginalBmp = getBitmapFromPath(originalPath);
					if (mOriginalBmp != null) {
						mTextViewAdder.setVisibility(View.VISIBLE);
					} else {
						mTextViewAdder.setVisibility(View.GONE);
					}
					originalImagePath = originalPath;
					croppedImagePath = croppedPath;
				} else {
					mBmp = getBitmapFromPath(path);
					mTextViewAdder.setVisibility(View.GONE);
				}

			}

			currentImageUrl = path;
		}

		else {
			// finish() does not end onCreate, so the slider, dialog and menu setup below still run
			// before the activity closes.
			Toast.makeText(this,
					"No Cut Photo to Edit. Please select a Cut Photo.",
					Toast.LENGTH_LONG).show();
			finish();
		}
		// The progress is set before the listener is attached, so this initial 50 does not reach
		// the view through onProgressChanged.
		seekBarBrushSize.setProgress(50);
		seekBarBrushSize.setMax(100);
		seekBarBrushSize
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// The stroke width never goes below 5: progress 0 to 5 gives 5, and
						// progress 50 gives 50.
						if (progress < 6) {
							mView.updateStrokeWidth(5);
						} else {
							mView.updateStrokeWidth(progress);
						}

					}
				});
		// Shared dialog: ColorFilterTask and PreviousEffectBitmapTask show and dismiss it; the
		// save paths retitle it and show it.
		pd = new ProgressDialog(this);
		pd.setTitle("Please Wait!");
		pd.setCancelable(false);
		pd.setMessage("Applying effect!");

		// Builds the effect menu in textureLayout from the parallel id and name arrays, passing
		// this activity as the EffectSelectListener whose onEffectSelect handles a choice.
		UtilUIEffectMenu.loadEffects(this,
				(LinearLayout) findViewById(R.id.textureLayout), this,
				effectArray, effectName);

		// A stored color of 0 selects the drawable background instead of a solid color. Because
		// Color.TRANSPARENT is also 0, a fully transparent color cannot be chosen as a solid
		// background.
		if(PreferenceUtil.getBGColor(getApplicationContext())==0)
		{
			getWindow()
			.getDecorView()
			.setBackgroundResource(
					R.drawable.abc_ic_menu_cut_mtrl_alpha);
		}else
		{
			View view=getWindow().getDecorView();
			view.setBackground(null);
			view.setBackgroundColor(PreferenceUtil.getBGColor(getApplicationContext()));
		}
		
	
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The flag is still false when tested, so every key, back included, goes to the default
		// handling, and its result is returned.
		boolean stopPropagation = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && stopPropagation) {

			finish();
			stopPropagation = true;
		} else {
			stopPropagation = super.onKeyDown(keyCode, event);
		}
		return stopPropagation;
	}

	

	/**
	 * Decodes the file at full size; null comes back for a missing or undecodable file, and
	 * callers treat that as a failed load.
	 */
	public Bitmap getBitmapFromPath(String path) {

		return BitmapFactory.decodeFile(path);
	}

	@Deprecated
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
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
	 * Turns zoom off and hides the brush slider before the view undoes its last step; the undo and
	 * redo icons are set to opposite states.
	 */
	public void onUndoClick(View view) {
		mImageViewRedo.setImageResource(R.drawable.btn_redo_selected);
		mImageViewUndo.setImageResource(R.drawable.btn_undo_normal);
		mImageViewBrushSize
				.setImageResource(R.drawable.btn_size_normal);
		seekBarBrushSize.setVisibility(View.INVISIBLE);
		mView.setZoom(false);
		mView.onClickUndo();
	}

	public void onRedoClick(View view) {
		mImageViewRedo.setImageResource(R.drawable.btn_redo_normal);
		mImageViewUndo.setImageResource(R.drawable.btn_undo_selected);
		mImageViewBrushSize
				.setImageResource(R.drawable.btn_size_normal);
		seekBarBrushSize.setVisibility(View.INVISIBLE);
		mView.setZoom(false);
		mView.onClickRedo();
	}

	/**
	 * The four tab handlers (zoom, delete, effect, adder) each highlight their own icon, reset the
	 * other three and set the view's zoom, effect and drawing flags. Zoom turns zoom on with the
	 * tool row hidden; delete turns all three flags off with the tool row shown.
	 */
	public void onZoomClick(View view) {
		findViewById(R.id.textureMenuLayout).setVisibility(View.GONE);
		mLayoutTools.setVisibility(View.INVISIBLE);
		Drawable img = getResources().getDrawable(R.drawable.btn_adder_normal);
		mTextViewAdder.setCompoundDrawablesWithIntrinsicBounds(null, img, null,
				null);
		img = getResources().getDrawable(R.drawable.btn_erase_normal);
		mTextViewDelete.setCompoundDrawablesWithIntrinsicBounds(null, img,
				null, null);
		img = getResources().getDrawable(R.drawable.btn_zoom_selected);
		mTextViewZoom.setCompoundDrawablesWithIntrinsicBounds(null, img, null,
				null);
		img = getResources().getDrawable(R.drawable.btn_effects_normal);
		mTextViewEffect.setCompoundDrawablesWithIntrinsicBounds(null, img,
				null, null);
		mView.setZoom(true);
		mView.setEffectMode(false);
		mView.changeDrawingMode(false);
	}

	public void onDeleteClick(View view) {
		findViewById(R.id.textureMenuLayout).setVisibility(View.GONE);
		mLayoutTools.setVisibility(View.VISIBLE);
		Drawable img = getResources().getDrawable(R.drawable.btn_adder_normal);
		mTextViewAdder.setCompoundDrawablesWithIntrinsicBounds(null, img, null,
				null);
		img = getResources().getDrawable(R.drawable.btn_erase_selected);
		mTextViewDelete.setCompoundDrawablesWithIntrinsicBounds(null, img,
				null, null);
		img = getResources().getDrawable(R.drawable.btn_zoom_normal);
		mTextViewZoom.setCompoundDrawablesWithIntrinsicBounds(null, img, null,
				null);
		img = getResources().getDrawable(R.drawable.btn_effects_normal);
		mTextViewEffect.setCompoundDrawablesWithIntrinsicBounds(null, img,
				null, null);
		mView.setZoom(false);
		mView.setEffectMode(false);
		mView.changeDrawingMode(false);
	}

	/**
	 * Shows the effect menu and puts the view in effect mode; the undo/redo/size row is hidden
	 * while effects are chosen.
	 */
	public void onEffectClicked(View view) {
		findViewById(R.id.textureMenuLayout).setVisibility(View.VISIBLE);
		mLayoutTools.setVisibility(View.INVISIBLE);
		Drawable img = getResources().getDrawable(R.drawable.btn_adder_normal);
		mTextViewAdder.setCompoundDrawablesWithIntrinsicBounds(null, img, null,
				null);
		img = getResources().getDrawable(R.drawable.btn_erase_normal);
		mTextViewDelete.setCompoundDrawablesWithIntrinsicBounds(null, img,
				null, null);
		img = getResources().getDrawable(R.drawable.btn_zoom_normal);
		mTextViewZoom.setCompoundDrawablesWithIntrinsicBounds(null, img, null,
				null);
		img = getResources().getDrawable(R.drawable.btn_effects_selected);
		mTextViewEffect.setCompoundDrawablesWithIntrinsicBounds(null, img,
				null, null);
		mView.setEffectMode(true);
		mView.setZoom(false);
		mView.changeDrawingMode(false);
	}

	/**
	 * Only shows the slider; it stays visible until undo or redo hides it.
	 */
	public void onSizeClick(View view) {
		mImageViewRedo.setImageResource(R.drawable.btn_redo_selected);
		mImageViewBrushSize
				.setImageResource(R.drawable.btn_size_selected);
		mImageViewUndo.setImageResource(R.drawable.btn_undo_selected);
		mView.setZoom(false);
		seekBarBrushSize.setVisibility(View.VISIBLE);
	}

	/**
	 * The existing file is deleted first, so a smaller bitmap fully replaces it. If compress or
	 * the open fails, the old image is already gone, and false is returned. The bitmap is recycled
	 * after writing and must not be used afterwards.
	 */
	private boolean saveOutput(Bitmap bmp) {
		File file = new File(currentImageUrl);
		file.delete(); // delete previous file since bitmap is cropped

		boolean saved = false;
		Uri tempSaveUri = Uri.fromFile(file);
		if (tempSaveUri != null) {
			OutputStream outputStream = null;
			try {
				outputStream = getContentResolver().openOutputStream(
						tempSaveUri);
				if (outputStream != null) {
					saved = bmp.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
					outputStream.flush();
					bmp.recycle();
				}
			} catch (IOException ignored) {
				saved = false;
			} finally {
				Util.closeSilently(outputStream);
			}
		}
		return saved;
	}

	/**
	 * Finds the smallest box that holds every non-transparent pixel and returns that region as a
	 * new bitmap. It returns null when no pixel is set. The bounds are inclusive, so opaque pixels
	 * in columns 3..7 give a width of 5, starting at x = 3.
	 */
	private static Bitmap cropTransparentArea(Bitmap bm) {
		// The minimums start at the full size and the maximums at 0. For an empty 10x10 bitmap,
		// minx stays 10 and maxx stays 0, so the width test below fails and null is returned.
		int maxx = 0;
		int maxy = 0;
		int miny = bm.getHeight();
		int minx = bm.getWidth();
		Bitmap b = null;
		for (int x = 0; x < bm.getWidth(); x++) {
			for (int y = 0; y < bm.getHeight(); y++) {
				// Only a pixel whose value is exactly 0 counts as empty; a zero-alpha pixel with
				// any color bits set counts as content and widens the box.
				if (bm.getPixel(x, y) != Color.TRANSPARENT) {
					if (miny > y) {
						miny = y;
					}
					if (maxy < y) {
						maxy = y;
					}
					if (minx > x) {
						minx = x;
					}
					if (maxx < x) {
						maxx = x;
					}
				}
			}
		}
		if (maxx - minx >= 0 && maxy - miny >= 0)
			b = Bitmap.createBitmap(bm, minx, miny, maxx - minx + 1, maxy - miny + 1);
		return b;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Hides the info banner only; nothing else changes.
		case R.id.imageButtonActivityStickerCloseNotification:
			relativeLayoutActivityStickerInfo.setVisibility(View.INVISIBLE);
			break;
		case R.id.imageButtonIcDone:
			if (pd == null) {

				pd = new ProgressDialog(this);
			}
			pd.setCancelable(false);
			pd.setTitle("Please Wait");
			pd.setMessage("Save process in progress....");
			pd.show();
			// Both saves get the same erased bitmap: the full-size version goes to croppedPath, so
			// later edits keep the canvas size, and the trimmed version goes to currentImageUrl.
			// Each finished task adds one to mCount, and the second one calls launchNextActivity.
			Bitmap erasedBmp = mView.getErasedBitmap();
			Bitmap resultBmp = cropTransparentArea(erasedBmp);
			if (resultBmp != null) {
				SaveImageTaskParallel croppedTask = new SaveImageTaskParallel(
						erasedBmp, croppedPath);
				SaveImageTaskParallel trimmedTask = new SaveImageTaskParallel(
						resultBmp, currentImageUrl);
				StartAsyncTaskInParallel(croppedTask);
				StartAsyncTaskInParallel(trimmedTask);
			} else {
				// With no opaque pixel, nothing is written and the activity stays open for further
				// editing.
				pd.dismiss();
				Toast.makeText(this, "Empty image can not be saved!",
						Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		// The view releases its own resources first; only mBmp is recycled here, and System.gc is
		// just a request to the collector.
		mView.onDestroy();
		if (mBmp != null) {
			mBmp.recycle();
			mBmp = null;
			System.gc();
		}
		super.onDestroy();
	}

	@Override
	public void onViewInflated() {
		try {

			if (mBmp == null || mOriginalBmp == null) {
				new AsyncTask<Void, Void, Void>() {
					// This local dialog hides the pd field, so the effect and save dialog is left
					// untouched.
					ProcessProgressDialog pd;

					@Override
					protected void onPreExecute() {
						pd = new ProcessProgressDialog(EditActivity.this);
						pd.setMessage("Preparing ...");
					}

					@Override
					protected Void doInBackground(Void... params) {
						// Only missing bitmaps are decoded, off the main thread; one that onCreate
						// already decoded is kept.
						if (mBmp == null)
							mBmp = getBitmapFromPath(croppedPath);
						if (mOriginalBmp == null)
							mOriginalBmp = getBitmapFromPath(originalPath);
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						pd.dismissDialog();
						// A missing cut bitmap ends the activity, while a missing original only
						// hides the adder.
						if (mBmp != null) {

							mView.setPickedBitmap(mBmp, mOriginalBmp);
							if (mOriginalBmp != null) {
								mTextViewAdder.setVisibility(View.VISIBLE);
							} else {
								mTextViewAdder.setVisibility(View.GONE);
							}

						} else {

							finish();
							Toast.makeText(EditActivity.this, "Failed to load",
									Toast.LENGTH_SHORT).show();
						}

					}
				}.execute();

			} else {
				mView.setPickedBitmap(mBmp, mOriginalBmp);
			}

		} catch (java.lang.OutOfMemoryError e) {
			if (mBmp != null) {
				mBmp.recycle();
				mBmp = null;
				System.gc();
			}

			Toast.makeText(this, "Failed to load", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onEffectSelect(int currentEffect) {

		if (isEffected) {
			applyEffect(currentEffect);
		} else {
			if (originalImagePath != null) {
				showEffectPreConfirmationDialog(currentEffect);
			} else {

				applyEffect(currentEffect);

			}
		}
	}

	/**
	 * Color effects and flips combine by replaying the last effect of the other kind through
	 * getEffectBitmap(last, current). Two color effects in a row do not stack: sepia after gray
	 * starts again from ORIGINAL_BITMAP. The adder is hidden from the first effect on.
	 */
	private void applyEffect(int currentEffect) {
		isEffected = true;
		findViewById(R.id.textureMenuLayout).setVisibility(View.GONE);
		mTextViewAdder.setVisibility(View.GONE);

		switch (currentEffect) {
		case R.drawable.effect_blackandwhite_normal:
			// After a flip, the color effect is applied on top of the flip state through
			// PreviousEffectBitmapTask, rather than on the unflipped original.
			if (isFlipEffectApplied) {
				getEffectBitmap(mLastFlipEffect,
						R.drawable.effect_blackandwhite_normal);
			} else {
				// Resetting TEMP_BITMAP makes the filter start from the unedited image, not from
				// the previous color result.
				Constants.TEMP_BITMAP = Constants.ORIGINAL_BITMAP;
				getEffectBitmap(R.drawable.effect_blackandwhite_normal);
			}
			isColorEffectApplied = true;
			mLastColorEffect = R.drawable.effect_blackandwhite_normal;

			break;

		case R.drawable.effect_oldphoto_normal:
			if (isFlipEffectApplied) {
				getEffectBitmap(mLastFlipEffect, R.drawable.effect_oldphoto_normal);
			} else {
				Constants.TEMP_BITMAP = Constants.ORIGINAL_BITMAP;
				getEffectBitmap(R.drawable.effect_oldphoto_normal);
			}
			isColorEffectApplied = true;
			mLastColorEffect = R.drawable.effect_oldphoto_normal;
			break;
		case R.drawable.effect_sepia_normal:
			if (isFlipEffectApplied) {
				getEffectBitmap(mLastFlipEffect,
						R.drawable.effect_sepia_normal);
			} else {
				Constants.TEMP_BITMAP = Constants.ORIGINAL_BITMAP;
				getEffectBitmap(R.drawable.effect_sepia_normal);
			}
			isColorEffectApplied = true;
			mLastColorEffect = R.drawable.effect_sepia_normal;
			break;
		// Shows ORIGINAL_BITMAP and clears both flags and last ids, so the next effect starts from
		// scratch; TEMP_BITMAP itself is not reset here.
		case R.drawable.effect_orignal_normal:
			if (Constants.ORIGINAL_BITMAP != null) {

				mView.setEffectBitmap(Constants.ORIGINAL_BITMAP);
			}
			isFlipEffectApplied = false;
			isColorEffectApplied = false;
			mLastColorEffect = mLastFlipEffect = -1;
			break;
		case R.drawable.effect_fliphorizontal_normal:
			// After a color effect, that color is rebuilt first and this flip follows it. After an
			// earlier flip, the same flip id is passed as both last and current, so
			// PreviousEffectBitmapTask takes the current mBmpImage and the flip runs on it.
			if (isColorEffectApplied) {
				getEffectBitmap(mLastColorEffect, R.drawable.effect_fliphorizontal_normal);
			} else {
				if (isFlipEffectApplied) {
					Constants.TEMP_BITMAP = Constants.ORIGINAL_BITMAP;
					getEffectBitmap(R.drawable.effect_fliphorizontal_normal,
							R.drawable.effect_fliphorizontal_normal);
				} else {
					Constants.TEMP_BITMAP = Constants.ORIGINAL_BITMAP;
					getEffectBitmap(R.drawable.effect_fliphorizontal_normal);
				}
			}
			isColorEffectApplied = false;
			isFlipEffectApplied = true;
			mLastFlipEffect = R.drawable.effect_fliphorizontal_normal;
			break;
		case R.drawable.effect_flipvertical_normal:

			if (isColorEffectApplied) {
				getEffectBitmap(mLastColorEffect,
						R.drawable.effect_flipvertical_normal);
			} else {
				if (isFlipEffectApplied) {
					Constants.TEMP_BITMAP = Constants.ORIGINAL_BITMAP;
					getEffectBitmap(R.drawable.effect_flipvertical_normal,
							R.drawable.effect_flipvertical_normal);
				} else {
					Constants.TEMP_BITMAP = Constants.ORIGINAL_BITMAP;
					getEffectBitmap(R.drawable.effect_flipvertical_normal);
				}
			}
			isColorEffectApplied = false;
			isFlipEffectApplied = true;
			mLastFlipEffect = R.drawable.effect_flipvertical_normal;
			break;
		default:
			Toast.makeText(getBaseContext(), "Effect not Available!",
					Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * Adder is the only tab that turns the view's drawing mode on.
	 */
	public void onAdderClick(View view) {
		findViewById(R.id.textureMenuLayout).setVisibility(View.GONE);
		mLayoutTools.setVisibility(View.VISIBLE);
		Drawable img = getResources().getDrawable(R.drawable.btn_adder_selected);
		mTextViewAdder.setCompoundDrawablesWithIntrinsicBounds(null, img, null,
				null);
		img = getResources().getDrawable(R.drawable.btn_erase_normal);
		mTextViewDelete.setCompoundDrawablesWithIntrinsicBounds(null, img,
				null, null);
		img = getResources().getDrawable(R.drawable.btn_zoom_normal);
		mTextViewZoom.setCompoundDrawablesWithIntrinsicBounds(null, img, null,
				null);
		img = getResources().getDrawable(R.drawable.btn_effects_normal);
		mTextViewEffect.setCompoundDrawablesWithIntrinsicBounds(null, img,
				null, null);
		mView.setZoom(false);
		mView.setEffectMode(false);
		mView.changeDrawingMode(true);
	}

	/**
	 * Ok clears the adder path and the view's original bitmap, then applies the effect. Cancel
	 * only closes the dialog, so isEffected stays false and the next selection asks again.
	 */
	private void showEffectPreConfirmationDialog(final int currentEffect) {
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				this);
		final AlertDialog dialog;
		final View viewDialog = getLayoutInflater().inflate(
				R.layout.layout_dialog, null, false);
		alertDialogBuilder.setView(viewDialog);
		TextView textView = ((TextView) viewDialog.findViewById(R.id.textView1));
		textView.setText("Make sure if you applying any of the effects will disable Adding original content back. ");
		Button buttonYes = (Button) viewDialog
				.findViewById(R.id.buttonDialogYes);
		Button buttonNo = (Button) viewDialog.findViewById(R.id.buttonDialogNo);
		buttonYes.setText("Ok");
		buttonNo.setText("Cancel");
		dialog = alertDialogBuilder.create();
		dialog.show();
		buttonYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mView.resetAdderPath();
				mView.setOriginalBmp(null);
				applyEffect(currentEffect);
				dialog.dismiss();

			}
		});
		buttonNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();

			}
		});

	}

	/**
	 * Runs one color filter on TEMP_BITMAP off the main thread and replaces TEMP_BITMAP with the
	 * filtered copy. Choice 0, a null TEMP_BITMAP or an OutOfMemoryError gives null, and the view
	 * keeps its current bitmap; an unmatched choice returns TEMP_BITMAP unchanged.
	 */
	class ColorFilterTask extends AsyncTask<Integer, Void, Bitmap> {

		@Override
		protected void onPreExecute() {
			pd.show();
		}

		@Override
		protected Bitmap doInBackground(Integer... params) {
			int choice = params[0];
			Bitmap bmp = null;
			if (choice != 0) {
				if (Constants.TEMP_BITMAP != null) {
					switch (choice) {
					case R.drawable.effect_blackandwhite_normal:
						try {
							Constants.TEMP_BITMAP = PhotoUtil
									.toGray(Constants.TEMP_BITMAP);
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
							return null;
						}
						break;
					case R.drawable.effect_oldphoto_normal:
						try {
							Constants.TEMP_BITMAP = PhotoUtil
									.changeToOld(Constants.TEMP_BITMAP);
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
							return null;
						}
						break;
					case R.drawable.effect_sepia_normal:
						try {
							Constants.TEMP_BITMAP = PhotoUtil
									.toSepia(Constants.TEMP_BITMAP);
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
							return null;
						}
						break;
					case 4:
						try {
							Constants.TEMP_BITMAP = PhotoUtil
									.toGreen(Constants.TEMP_BITMAP);
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
							return null;
						}
						break;
					case 5:
						try {
							Constants.TEMP_BITMAP = PhotoUtil
									.toSepia(Constants.TEMP_BITMAP);
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
							return null;
						}
						break;
					}

				}
				bmp = Constants.TEMP_BITMAP;
			}
			return bmp;
		}

		@Override
		protected void onPostExecute(Bitmap bmp) {
			if (pd != null)
				pd.dismiss();
			if (bmp != null) {
				// Shows TEMP_BITMAP, which is the same object doInBackground returned.
				mView.setEffectBitmap(Constants.TEMP_BITMAP);

			}
		}

	}

	/**
	 * Single-effect dispatcher. Color ids start a ColorFilterTask. Flips put TEMP_BITMAP, or
	 * ORIGINAL_BITMAP if that is null or recycled, into AppUtils_Flip.mBmpImage, then start
	 * MirrorTask_Flip with the view, LEFT for horizontal and TOP for vertical.
	 */
	private void getEffectBitmap(int currentEffect) {
		switch (currentEffect) {
		case R.drawable.effect_blackandwhite_normal:
			new ColorFilterTask().execute(R.drawable.effect_blackandwhite_normal);
			break;

		case R.drawable.effect_oldphoto_normal:
			new ColorFilterTask().execute(R.drawable.effect_oldphoto_normal);
			break;
		case R.drawable.effect_sepia_normal:
			new ColorFilterTask().execute(R.drawable.effect_sepia_normal);
			break;
		case R.drawable.effect_orignal_normal:
			if (Constants.ORIGINAL_BITMAP != null) {

				mView.setEffectBitmap(Constants.ORIGINAL_BITMAP);
			}
			break;
		case R.drawable.effect_fliphorizontal_normal:
			if (Constants.TEMP_BITMAP != null
					&& !Constants.TEMP_BITMAP.isRecycled()) {
				AppUtils_Flip.mBmpImage = Constants.TEMP_BITMAP;
				new MirrorTask_Flip(mView, this, MirrorEffect_Flip.LEFT)
						.execute();
			} else {
				AppUtils_Flip.mBmpImage = Constants.ORIGINAL_BITMAP;
				new MirrorTask_Flip(mView, this, MirrorEffect_Flip.LEFT)
						.execute();
			}
			break;
		case R.drawable.effect_flipvertical_normal:

			if (Constants.TEMP_BITMAP != null
					&& !Constants.TEMP_BITMAP.isRecycled()) {
				AppUtils_Flip.mBmpImage = Constants.TEMP_BITMAP;
				new MirrorTask_Flip(mView, this, MirrorEffect_Flip.TOP)
						.execute();
			} else {
				AppUtils_Flip.mBmpImage = Constants.ORIGINAL_BITMAP;
				new MirrorTask_Flip(mView, this, MirrorEffect_Flip.TOP)
						.execute();
			}
			break;
		default:
			Toast.makeText(getBaseContext(), "Effect not Available!",
					Toast.LENGTH_SHORT).show();
			break;
		}

	}

	/**
	 * Only these five ids start a replay; any other last id starts no task, so the current effect
	 * is not applied either.
	 */
	private void getEffectBitmap(int lastEffect, int currentEffect) {
		switch (lastEffect) {
		case R.drawable.effect_blackandwhite_normal:
		case R.drawable.effect_oldphoto_normal:
		case R.drawable.effect_sepia_normal:
		case R.drawable.effect_fliphorizontal_normal:
		case R.drawable.effect_flipvertical_normal:
			new PreviousEffectBitmapTask(lastEffect, currentEffect).execute();
			break;
		}

	}

	/**
	 * Rebuilds TEMP_BITMAP from the last effect: a color id filters mBmpImage, or ORIGINAL_BITMAP
	 * if that is null, and a flip id just takes mBmpImage. Then it applies the current effect. The
	 * two steps chain in onPostExecute on the main thread.
	 */
	class PreviousEffectBitmapTask extends AsyncTask<Integer, Void, Bitmap> {

		int mLastEffect, mCurrentEffect;

		public PreviousEffectBitmapTask(int lastEffect, int currentEffect) {
			this.mLastEffect = lastEffect;
			this.mCurrentEffect = currentEffect;
		}

		@Override
		protected void onPreExecute() {
			pd.show();
		}

		@Override
		protected Bitmap doInBackground(Integer... params) {
			// With no ORIGINAL_BITMAP, TEMP_BITMAP is returned as it was.
			if (Constants.ORIGINAL_BITMAP != null) {
				switch (mLastEffect) {
				case R.drawable.effect_blackandwhite_normal:

					try {
						if (AppUtils_Flip.mBmpImage != null
								&& !AppUtils_Flip.mBmpImage.isRecycled()) {

							Constants.TEMP_BITMAP = PhotoUtil
									.toGray(AppUtils_Flip.mBmpImage);

						} else {
							Constants.TEMP_BITMAP = PhotoUtil
									.toGray(Constants.ORIGINAL_BITMAP);
						}
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
						return null;
					}
					break;
				case R.drawable.effect_oldphoto_normal:
					try {
						if (AppUtils_Flip.mBmpImage != null) {
							Constants.TEMP_BITMAP = PhotoUtil
									.changeToOld(AppUtils_Flip.mBmpImage);
						} else {
							Constants.TEMP_BITMAP = PhotoUtil
									.changeToOld(Constants.ORIGINAL_BITMAP);

						}
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
						return null;
					}
					break;
				case R.drawable.effect_sepia_normal:
					try {
						if (AppUtils_Flip.mBmpImage != null) {
							Constants.TEMP_BITMAP = PhotoUtil
									.toSepia(AppUtils_Flip.mBmpImage);

						} else {
							Constants.TEMP_BITMAP = PhotoUtil
									.toSepia(Constants.ORIGINAL_BITMAP);
						}
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
						return null;
					}
					break;
				case R.drawable.effect_fliphorizontal_normal:
					if (AppUtils_Flip.mBmpImage != null
							&& !AppUtils_Flip.mBmpImage.isRecycled()) {
						Constants.TEMP_BITMAP = AppUtils_Flip.mBmpImage;
					} else {
						Constants.TEMP_BITMAP = Constants.ORIGINAL_BITMAP;
					}
					break;
				case R.drawable.effect_flipvertical_normal:
					if (AppUtils_Flip.mBmpImage != null
							&& !AppUtils_Flip.mBmpImage.isRecycled()) {
						Constants.TEMP_BITMAP = AppUtils_Flip.mBmpImage;
					} else {
						Constants.TEMP_BITMAP = Constants.ORIGINAL_BITMAP;
					}
					break;

				}

			}

			return Constants.TEMP_BITMAP;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (Constants.TEMP_BITMAP != null
					&& !Constants.TEMP_BITMAP.isRecycled()) {
				// The rebuilt bitmap becomes the flip input, so a flip started by getEffectBitmap
				// below works on it.
				AppUtils_Flip.mBmpImage = Constants.TEMP_BITMAP;

			} else {
				AppUtils_Flip.mBmpImage = Constants.ORIGINAL_BITMAP;
			}
			// The current effect starts only when pd exists; onCreate always creates it, so in the
			// shown flow the chain continues.
			if (pd != null) {
				pd.dismiss();
				getEffectBitmap(mCurrentEffect);
			}
		}

	}

	/**
	 * Saves only the trimmed region over currentImageUrl. When an effect was applied and the save
	 * worked, it also deletes the companion original and cropped files, since they no longer match
	 * the saved image.
	 */
	class BackgroundTask extends AsyncTask<Void, Void, Void> {

		private boolean isSaved = false;

		@Override
		protected void onPreExecute() {
			// The flag is reset on each run, so a new save cannot report success left over from an
			// earlier one.
			isSaved = false;
			if (pd == null) {
				pd = new ProgressDialog(EditActivity.this);
			}
			pd.setCancelable(false);
			pd.setTitle("Please Wait");
			pd.setMessage("Save process in progress....");
			pd.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Same erase-and-trim as Done, but only the trimmed image is written, in a single
			// task, through saveOutput.
			Bitmap resultBmp = mView.getErasedBitmap();
			resultBmp = cropTransparentArea(resultBmp);
			if (resultBmp != null) {
				isSaved = saveOutput(resultBmp);
			} else {
				isSaved = false;
			}

			// Companion files are removed only after an effect and a save that worked.
			if (isSaved && isEffected && originalImagePath != null
					&& croppedImagePath != null) {
				File file = new File(originalImagePath);
				if (file.exists()) {
					file.delete();
				}
				File file2 = new File(croppedImagePath);
				if (file2.exists()) {
					file2.delete();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (pd != null) {
				pd.dismiss();
			}
			// The view's buffers are released and the activity finishes whether or not the save
			// worked.
			mView.destroyAllocations();
			mView.destroyDrawingCache();
			if (!isSaved) {
				Toast.makeText(EditActivity.this,
						getString(R.string.msg_unable_to_save),
						Toast.LENGTH_SHORT).show();
			}
			// The path is returned only after a save that worked, and only when the caller asked
			// for it with the "result return" extra. The != "" test compares references, not
			// contents.
			if (isSaved && currentImageUrl != null && currentImageUrl != ""
					&& getIntent().getBooleanExtra(CutActivity.EXTRA_RESULT_RETURN, false)) {

				Intent intent = new Intent();
				intent.putExtra("path", currentImageUrl);
				setResult(RESULT_OK, intent);
			}

			finish();

		}

	}

	/**
	 * Writes one bitmap to one path; Done starts two of these at once. onPostExecute runs on the
	 * main thread, so the mCount increments do not interleave.
	 */
	class SaveImageTaskParallel extends AsyncTask<Void, Void, Void> {

		Bitmap mSavebmp;
		String mSavePath;

		public SaveImageTaskParallel(Bitmap bmp, String path) {
			this.mSavebmp = bmp;
			this.mSavePath = path;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Only the trimmed image, the one handed back, makes the save fail; the cropped
			// companion is a working copy.
			if (!saveCutBitmap(mSavebmp, mSavePath) && mSavePath.equals(currentImageUrl))
				mSaveFailed = true;
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mCount++;
			if (mCount == 2) {
				if (pd != null)
					pd.dismiss();
				launchNextActivity();
			}
		}

	}

	/**
	 * mCount is the number of finished parallel saves; reaching 2 triggers launchNextActivity.
	 * mSaveFailed is set only when the trimmed image fails to write.
	 */
	int mCount = 0;
	boolean mSaveFailed;

	/**
	 * Any existing file is deleted before writing. Returns whether the image was written; an
	 * IOException is printed and gives false.
	 */
	private boolean saveCutBitmap(Bitmap bmp, String path) {
		File croppedFile = new File(path);
		if (croppedFile != null && croppedFile.exists()) {
			croppedFile.delete();
		}

		boolean saved = false;
		Uri tempSaveUri = Uri.fromFile(croppedFile);
		if (tempSaveUri != null) {
			OutputStream outputStream = null;
			try {
				// The constructor throws FileNotFoundException, an IOException, if the folder is
				// missing, and that gives false.
				outputStream = new FileOutputStream(path);
				if (outputStream != null) {
					saved = bmp.compress(Bitmap.CompressFormat.PNG, 100, outputStream);

				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				Util.closeSilently(outputStream);
			}
		}
		return saved;

	}

	/**
	 * From Honeycomb on, plain execute runs tasks one after another, so the thread pool executor
	 * is used to write both files at the same time; older versions fall back to execute.
	 */
	private void StartAsyncTaskInParallel(SaveImageTaskParallel task) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			task.execute();
	}

	/**
	 * Called only after both parallel saves have finished. Companion files are removed after an
	 * effect, for the same reason as in BackgroundTask, before the activity closes. A failed save
	 * keeps them, returns no path and says so.
	 */
	public void launchNextActivity() {

		// The view's buffers are released whether or not the save worked, since the activity
		// finishes below either way.
		mView.destroyAllocations();
		mView.destroyDrawingCache();
		if (!mSaveFailed && isEffected && originalImagePath != null && croppedImagePath != null) {
			File file = new File(originalImagePath);
			if (file.exists()) {
				file.delete();
			}
			File file2 = new File(croppedImagePath);
			if (file2.exists()) {
				file2.delete();
			}
		}
		if (!mSaveFailed && currentImageUrl != null && currentImageUrl != ""
				&& getIntent().getBooleanExtra(CutActivity.EXTRA_RESULT_RETURN, false)) {

			Intent intent = new Intent();
			intent.putExtra("path", currentImageUrl);
			setResult(RESULT_OK, intent);
		}
		if (mSaveFailed)
			Toast.makeText(this, getString(R.string.msg_unable_to_save),
					Toast.LENGTH_SHORT).show();

		finish();

	}
}
