/*
 * Drives a photo editor screen built around a StickerView, which runs either in cut mode or in
 * paste mode. In cut mode the view reports a traced region through onCutActionListener. cutAndSave
 * then maps that region from view space back into the source file using the view's dest rect, the
 * EXIF angle and a scaling factor, decodes only that region, clips it to the path, and shows it
 * for confirmation before writing it under Constants.CUT. In paste mode, saved cuts, gallery
 * photos, stickers and text images each become an ImageObject fitted inside selectedBitmapRect.
 * The fields angle, filePath, mCroppedBitmap and mImagesize are shared state between decodeUri,
 * cutAndSave, saveOutput and the dialog callbacks.
 */
package com.km.cutpaste.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Matrix.ScaleToFit;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.collagepro.cutpaste.photoeditor.R;
import com.km.cutpaste.util.flicker.PhotoLicenseActivity;
import com.km.cutpaste.util.freecollage.TextArtActivity_New;
import com.km.cutpaste.util.freecollage.beans.CustomTouch;
import com.km.cutpaste.util.freecollage.beans.ImageObject;
import com.km.cutpaste.util.lazyimageloader.ImageLoader;
import com.km.cutpaste.util.stickers.StickerCategoryActivity;
import com.km.cutpaste.util.tabswipenew.MainActivityTab;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Lets the user cut a region out of a photo with a free-form or shape path
 * (square, circle, heart, star) and paste cut photos, stickers and text onto
 * a photo or collage.
 */
public class StickerActivity extends Activity implements StickerView.ActionListener, View.OnClickListener,
		EffectSelectListener {

	/** Request code for requesting cut activity for result. */
	protected static final int REQUEST_CUT_PHOTO_ONE = 20;

	/** Name of extra telling whether the result should be returned to the caller. */
	public static final String EXTRA_RESULT_RETURN = "result return";

	/**
	 * Name of extra which specifies whether we should open advance edit - in
	 * case of sending intent.
	 */
	public static final String EXTRA_OPEN_ADVANCE_EDIT = "open advance edit";

	/**
	 * Angle in degrees, converted with Math.toRadians in drawShapes, between the star's vertical
	 * axis and each line running from the apex down to a bottom point; together with
	 * STAR_OPP_ANGLE it sums to 90.
	 */
	private static final int STAR_ANGLE_HALF = 18;

	/**
	 * Angle in degrees whose cosine and sine place the two side points of the star relative to the
	 * apex in drawShapes.
	 */
	private static final int STAR_OPP_ANGLE = 72;

	private RelativeLayout relativeLayoutActivityStickerInfo;

	private TextView textViewActivityStickerInfoSticker;

	/**
	 * Canvas that shows the photo and the pasted objects and reports cut and double-tap events
	 * back through the ActionListener callbacks.
	 */
	private StickerView mView;

	/**
	 * Path of the photo file; decodeUri uses it for the on-screen bitmap, and cutAndSave reopens
	 * the same file at full resolution to cut from it.
	 */
	private String url;

	private LinearLayout mTextureLayout;

	private View mViewTexture;

	private ImageView mImageShowLicence;

	/**
	 * Licence text passed in the intent; when it is non-null, the licence icon is shown and opens
	 * PhotoLicenseActivity.
	 */
	private String mLicence;

	/**
	 * Path of a cut image to paste as soon as the photo has loaded; when null, nothing is pasted
	 * automatically.
	 */
	private String cutPath = null;

	/**
	 * Chooses the screen mode: true shows cut instructions and hides the save and paste bars,
	 * false shows the paste tools.
	 */
	private boolean iscut;

	/**
	 * In collage mode no photo is decoded; a texture is drawn as the background, and SaveTask
	 * saves the view's texture bitmap instead of a screenshot.
	 */
	private boolean isCollage;

	/**
	 * Display size in pixels, captured once in initViews; convertToImageCoordinate treats it as
	 * the size of the area the photo is centred in.
	 */
	private Point screen;

	LinearLayout mBottomBar;

	private LinearLayout mcontainerCutImages;

	public ProcessProgressDialog pd;

	ArrayList<String> imagePaths;

	private LinearLayout layoutBottom;

	private LinearLayout savepastelayout;

	private ImageButton mImgBtnSave;

	private ImageView mImgBtnPaste;

	RelativeLayout mLayoutPaste;

	/**
	 * Mirrors the paste list's visibility so that setViewVisibleHide can toggle it.
	 */
	private boolean isPasteListShown = false;

	ImageView mChooseTexture;

	/**
	 * Area of the view, in view pixels, that the letterboxed photo occupies; every pasted object
	 * is scaled to fit inside it with ScaleToFit.CENTER.
	 */
	private RectF selectedBitmapRect = new RectF();

	/**
	 * Bounds of the most recent sticker bitmap in its own pixels, starting at 0,0; it is the
	 * source rect for the fit matrix.
	 */
	private RectF stickerRect = new RectF();

	/**
	 * Result of mapping stickerRect into selectedBitmapRect; it is passed to the view or the
	 * ImageObject as the object's starting placement.
	 */
	private RectF stickerDestRect;

	/**
	 * Thumbnail loader for the paste list, built with 150 by 150 as its size arguments; its cache
	 * is cleared in onDestroy.
	 */
	public ImageLoader imageLoader;

	/**
	 * Intent Return Code Request code for requesting gallery activity - in case
	 * of sending intent.
	 */
	private static final int REQUEST_IMAGE_GALLERY = 100;

	/**
	 * Set by whichever button opened the gallery: true sends the picked photo through CutActivity
	 * first, false pastes it directly.
	 */
	boolean isCutSelectedImageAllowed = true;

	/**
	 * Static, so the value outlives any single activity instance; drawShapes reads this field,
	 * while onCutActionListener asks mView for its cut mode.
	 */
	public static CUTMODE current_cut_mode = CUTMODE.FREE_FORM;

	/**
	 * These request codes differ from 20, 30 and 100, so onActivityResult can tell each returning
	 * screen apart.
	 */
	private final int REQUEST_ADD_TEXT = 1100, REQUEST_ADD_STICKER = 1001;

	/** Shape used to cut the photo. */
	enum CUTMODE {
		FREE_FORM, SQUARE, CIRCLE, HEART, STAR
	}
	/**
	 * Request code for EditActivity when it is opened after a cut with the advance-edit flag; its
	 * result path is pasted like a normal cut.
	 */
	private static final int REQUEST_ADVANCE_EDIT = 30;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initViews must run before the extras are read, because the branches below change the
		// visibility of views it looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sticker);
		initViews();
		Intent bundle = getIntent();
		if (bundle != null) {
			try {
				// Missing extras fall back to null or false, so a bare intent opens paste mode
				// with a null url.
				url = bundle.getStringExtra("url");
				cutPath = bundle.getStringExtra("cutPath");
				iscut = bundle.getBooleanExtra("iscut", false);
				isCollage = bundle.getBooleanExtra("iscollage", false);

				mLicence = bundle.getStringExtra("licence");
				if (mLicence != null) {
					mImageShowLicence.setVisibility(View.VISIBLE);
				} else {
					mImageShowLicence.setVisibility(View.GONE);
				}

				// Collage mode loads the texture menu and applies the first texture in the array
				// as the initial background.
				if (isCollage) {
					mBottomBar.setVisibility(View.VISIBLE);

					UtilUIEffectMenu.loadEffects(this, mTextureLayout,
							StickerActivity.this,
							ConstantPhotoLayerEffects.EFFECT_DRAWABLE_ARRAY);
					mView.setBackgroundTexture(ConstantPhotoLayerEffects.EFFECT_DRAWABLE_ARRAY[0]);

				} else {
					// The view's mode is set before the asynchronous load, so it is already in
					// place when the bitmap arrives.
					mView.setMode(iscut);
					loadBitmap(url);
				}

			} catch (Exception e) {
				// Any exception while reading the extras or starting the load closes the screen,
				// after showing a toast.
				Toast.makeText(this, "Unable to load photo.",
						Toast.LENGTH_LONG).show();
				finish();
				return;
			}

		}

		// Runs after the extras are read so that iscut picks the layout; the paste list is loaded
		// in both modes.
		setViewVisibleHide();
		fetchAndSortPasteResources();
		if (iscut) {
		}

		if (isCollage) {
		}

	}

	public void onClickMagnifyingSetting(View v) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean success = false;

		if (keyCode == KeyEvent.KEYCODE_BACK && false) {
			finish();
			success = true;
		} else
			success = super.onKeyDown(keyCode, event);

		return success;
	}

	@SuppressWarnings("deprecation")
	private void initViews() {

		// The display size is read once; later orientation changes are not reflected in screen.
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		screen = getDisplaySize(display);
		imageLoader = new ImageLoader(this, 150, 150);
		mView = (StickerView) StickerActivity.this
				.findViewById(R.id.sticker);
		mImageShowLicence = (ImageView) findViewById(R.id.imgShowLicence);
		mViewTexture = findViewById(R.id.textureMenuLayout);
		mTextureLayout = (LinearLayout) mViewTexture
				.findViewById(R.id.textureLayout);
		mBottomBar = (LinearLayout) findViewById(R.id.bottombar);
		savepastelayout = (LinearLayout) findViewById(R.id.savepastelayout);
		layoutBottom = (LinearLayout) findViewById(R.id.layoutBottom);

		// Registering the listener lets the view's cut and double-tap events reach
		// onCutActionListener and onDoubleTapListener.
		mView.setOnActionListener(this);
		mImgBtnSave = (ImageButton) findViewById(R.id.imageButtonIcSave);
		mImgBtnPaste = (ImageView) findViewById(R.id.imageButtonIcPaste);
		mLayoutPaste = (RelativeLayout) findViewById(R.id.layoutPasteList);
		mcontainerCutImages = (LinearLayout) findViewById(R.id.containerCutImages);
		relativeLayoutActivityStickerInfo = (RelativeLayout) findViewById(R.id.relativeLayoutActivityStickerInfo);
		textViewActivityStickerInfoSticker = (TextView) findViewById(R.id.textViewActivityStickerInfoSticker);
		// Starts hidden; onCreate shows it again only when a licence extra is present.
		mImageShowLicence.setVisibility(View.GONE);

	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id; each branch that opens another screen first closes the paste
		// list, where one applies.
		final int id = v.getId();
		switch (id) {
		case R.id.imgShowLicence:
			if (mLicence != null) {
				Intent browserIntent = new Intent(this,
						PhotoLicenseActivity.class);
				browserIntent.putExtra("license", mLicence);
				startActivity(browserIntent);
			}
			break;

		// In both branches a SaveTask starts only once the view reports at least one added
		// sticker; otherwise a toast asks for one.
		case R.id.imageButtonIcSave:
			mLayoutPaste.setVisibility(View.GONE);
			isPasteListShown = false;

			if (isCollage) {

				if (mView.isStickerAdded()) {
					new SaveTask().execute();
				} else {
					Toast.makeText(StickerActivity.this,
							getString(R.string.msg_pls_add_sticker),
							Toast.LENGTH_SHORT).show();
				}
			} else {

				if (mView.isStickerAdded()) {
					new SaveTask().execute();
				} else {
					Toast.makeText(StickerActivity.this,
							getString(R.string.msg_pls_add_sticker),
							Toast.LENGTH_SHORT).show();
				}
			}

			break;

		// Add-cut flow: the gallery result is routed to CutActivity and then back through
		// REQUEST_CUT_PHOTO_ONE.
		case R.id.imageViewAddCut:
			isCutSelectedImageAllowed = true;
			Intent intent = new Intent(StickerActivity.this,
					MainActivityTab.class);
			intent.putExtra("isCutSelected", true);
			startActivityForResult(intent, REQUEST_IMAGE_GALLERY);
			break;

		case R.id.imageButtonIcPaste:
			// Show list of cut photos(Bottom)
			if (mLayoutPaste.getVisibility() == View.VISIBLE) {
				mLayoutPaste.setVisibility(View.GONE);
				isPasteListShown = false;
			} else {
				mLayoutPaste.setVisibility(View.VISIBLE);
				isPasteListShown = true;
			}
			break;
		case R.id.imageButtonActivityStickerCloseNotification:
			relativeLayoutActivityStickerInfo.setVisibility(View.INVISIBLE);
			break;

		// Open-image flow: the same gallery screen is used, but the flag set here makes its result
		// paste directly.
		case R.id.imageViewOpenImage:
			mLayoutPaste.setVisibility(View.GONE);
			isPasteListShown = false;
			isCutSelectedImageAllowed = false;

			Intent i = new Intent(StickerActivity.this,
					MainActivityTab.class);
			i.putExtra("isCutSelected", true);
			startActivityForResult(i, REQUEST_IMAGE_GALLERY);

			break;

		case R.id.imageViewSticker:
			mLayoutPaste.setVisibility(View.GONE);
			isPasteListShown = false;
			Intent stickerintent = new Intent(StickerActivity.this,
					StickerCategoryActivity.class);
			startActivityForResult(stickerintent, REQUEST_ADD_STICKER);
			break;

		// Passes the current photo path on to the text screen; the returned text image comes back
		// under REQUEST_ADD_TEXT.
		case R.id.imageViewAddText:
			mLayoutPaste.setVisibility(View.GONE);
			isPasteListShown = false;
			Intent textintent = new Intent(StickerActivity.this,
					TextArtActivity_New.class);
			textintent.putExtra("IS_LIST_ITEM_SELECTED", false);
			textintent.putExtra("selectedTextureResId", 0);
			textintent.putExtra("url", url);
			startActivityForResult(textintent, REQUEST_ADD_TEXT);
			break;

		case R.id.imageButtonIcDone:
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * Loads bitmap into the image view.
	 * 
	 * @param url
	 *            Url of the image to be loaded.
	 */

	private void loadBitmap(final String url) {
		// Decodes on a background thread through decodeUri, then places the bitmap and works out
		// where it sits in the view.
		new AsyncTask<String, Integer, Bitmap>() {

			private ProgressDialog progressDialog;

			@Override
			protected void onPreExecute() {
				progressDialog = new ProgressDialog(StickerActivity.this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage("Loading...");
				progressDialog.show();
			}

			@Override
			protected Bitmap doInBackground(String... params) {
				Bitmap bmp = null;
				try {
					// Decode errors are swallowed here and become a null result, which
					// onPostExecute turns into a toast and finish().
					bmp = decodeUri(params[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}

				return bmp;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				progressDialog.dismiss();

				// if there is bitmap to show, show it.

				if (result != null) {
					mView.setBitmap(result);
					mView.invalidate();
					// Fits the bitmap to the view's width, then switches to fitting its height if
					// it would be too tall. For example, a 1440x1080 bitmap in a 1080x1920 view
					// has aspect 1.333 and target height 810, so the top gap is 555 and the rect
					// is 0,555 to 1080,1365. A 1080x2400 bitmap gives 2400 > 1920, so the height
					// becomes 1920, the width 864 and the left gap 108.
					float aspectRatio = (result.getWidth() * 1.0f / result
							.getHeight() * 1.0f);
					float targetHeight = (mView.getWidth() * 1.0f / aspectRatio);
					float targetWidth = mView.getWidth();
					RectF gapRect = new RectF();
					// gapRect's right and bottom hold the same gap widths as left and top rather
					// than edge coordinates.
					gapRect.top = (mView.getHeight() - targetHeight) / 2;
					gapRect.bottom = (mView.getHeight() - targetHeight) / 2;

					if (targetHeight > mView.getHeight() * 1.0f) {
						targetHeight = mView.getHeight();
						targetWidth = mView.getHeight() * 1.0f * aspectRatio;
						gapRect.left = (mView.getWidth() - targetWidth) / 2;
						gapRect.right = (mView.getWidth() - targetWidth) / 2;
						gapRect.top = 0;
						gapRect.bottom = 0;
					}
					selectedBitmapRect.set(gapRect.left, gapRect.top,
							gapRect.left + targetWidth, gapRect.top
									+ targetHeight);
					// A cut passed in the intent is pasted straight away, fitted into the photo
					// area. decodeUri also sets the shared angle field from this file's EXIF data.
					if (cutPath != null) {
						mLayoutPaste.setVisibility(View.GONE);
						try {
							Bitmap mStickerBitmap = decodeUri(cutPath);
							ImageObject mSticker = new ImageObject(
									mStickerBitmap, getResources());
							mView.init(mSticker);
							stickerRect = new RectF(0, 0, mStickerBitmap
									.getWidth(), mStickerBitmap.getHeight());
							Matrix mat = new Matrix();
							mat.setRectToRect(stickerRect, selectedBitmapRect,
									ScaleToFit.CENTER);
							stickerDestRect = new RectF(stickerRect);
							mat.mapRect(stickerDestRect);
							mView.loadImages(getBaseContext(), false,
									stickerDestRect);
							mView.invalidate();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}

					}
				} else {
					Toast.makeText(StickerActivity.this,
							"Unable to load the Photo. Please try another photo.",
							Toast.LENGTH_LONG).show();
					finish();
				}
			}
		}.execute(url);
	}

	/**
	 * Shows and hides views depending on whether the screen is in cut or
	 * paste mode.
	 */
	private void setViewVisibleHide() {

		// Cut mode hides both bottom bars. Paste mode toggles the paste list; because
		// isPasteListShown starts false, the first call shows it.
		if (iscut) {
			layoutBottom.setVisibility(View.GONE);
			savepastelayout.setVisibility(View.GONE);
			textViewActivityStickerInfoSticker
					.setText(getString(R.string.label_screen_1_cut_message));

		} else {
			textViewActivityStickerInfoSticker
					.setText(getString(R.string.label_screen_1_paste_message));
			mImgBtnPaste.setVisibility(View.VISIBLE);
			mImgBtnSave.setVisibility(View.VISIBLE);
			if (isPasteListShown) {
				mLayoutPaste.setVisibility(View.GONE);
				isPasteListShown = false;
			} else {
				mLayoutPaste.setVisibility(View.VISIBLE);
				isPasteListShown = true;
			}
		}

	}

	/************************
	 * Paste List related
	 ****************/
	private void fetchAndSortPasteResources() {

		// Lists the regular files in Constants.CUT with their paths and modification times on a
		// background thread, sorts them with SortComparator, and builds the paste list on the UI
		// thread.
		new AsyncTask<String, Integer, ArrayList<Paste>>() {

			ProgressDialog progressDialog;

			@Override
			protected void onPreExecute() {
				progressDialog = new ProgressDialog(StickerActivity.this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setCancelable(false);
				progressDialog.setMessage("Loading...");
				progressDialog.show();
			}

			@Override
			protected ArrayList<Paste> doInBackground(String... params) {

				ArrayList<Paste> mList = new ArrayList<Paste>();

				// A missing folder, or a null from listFiles, gives an empty list rather than an
				// error.
				File f = new File(Constants.CUT);
				if (f.exists()) {
					File[] files = f.listFiles();
					for (int i = 0; files != null && i < files.length; i++) {
						// add only file objects
						if (files[i].isFile()) {
							Paste p = new Paste();
							p.setModifiedDate(files[i].lastModified());
							p.setUrl(files[i].getAbsolutePath());
							mList.add(p);
						}
					}
				}

				// Sort the list
				Collections.sort(mList, new SortComparator());
				return mList;
			}

			@Override
			protected void onPostExecute(ArrayList<Paste> result) {

				// populate the list
				if (result != null) {
					// populatePasteList appends to the container, so callers that reload must
					// clear it first, as addItemOnPasteList does.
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
	 * Decodes in two passes: first only the bounds, then the pixels with a power-of-two
	 * inSampleSize, and finally rotates to match the EXIF orientation.
	 */
	private Bitmap decodeUri(String selectedImage)
			throws FileNotFoundException {

		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth(); // deprecated
		int height = display.getHeight(); // deprecated

		File f = new File(selectedImage);
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		FileInputStream in = new FileInputStream(f);
		BitmapFactory.decodeStream(in, null, o);
		Util.closeSilently(in);
		// angle is reset first so that a missing or unreadable EXIF tag, whose IOException is
		// ignored, leaves it at 0.
		angle=0;
		try {
			ExifInterface exif = new ExifInterface(selectedImage);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			    if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
			      angle=90;
			    }
			    else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
			      angle=180;
			    }
			    else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
			      angle=270;
			    }
			    else {
			      angle=0;
			    }
		} catch (IOException e) {
		}

		// The new size we want to scale to
		final int REQUIRED_SIZE = width < height ? width : height;
		// Find the correct scale value. It should be the power of 2.
		int width_tmp = o.outWidth;
		int height_tmp = o.outHeight;
		int scale = 1;
		// Halves until either half-size would drop below the shorter screen side. For example, a
		// 4000x3000 image on a 1080x1920 screen halves once to 2000x1500 with scale 2; the next
		// halving gives 1000, which is below 1080, so scale stays 2.
		while (true) {
			if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {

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
		Bitmap bitmap = BitmapFactory.decodeStream(in,
				null, o2);
		Util.closeSilently(in);
		 // Rotation makes a new bitmap and recycles the sampled one, so only the rotated copy is
		 // returned.
		 if(angle!=0){
		 Matrix matrix = new Matrix();
		 matrix.postRotate(angle);
		 Bitmap dstBitmap=Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(),matrix, true);
		     bitmap.recycle();
		     bitmap=dstBitmap;
		 }
		return bitmap;

	}
	
	/**
	 * Rotation in degrees (0, 90, 180 or 270) from the most recent decodeUri call; cutAndSave
	 * reads it to map between the display and the file.
	 */
	private int angle;

	/**
	 * Uses Display.getSize, falling back to the older width and height getters when that method is
	 * missing at run time.
	 */
	@Deprecated
	@SuppressLint("NewApi")
	private static Point getDisplaySize(final Display display) {
		final Point point = new Point();
		try {
			display.getSize(point);
		} catch (NoSuchMethodError ignore) {
			point.x = display.getWidth();
			point.y = display.getHeight();
		}
		return point;
	}

	@Override
	public void onCutActionListener(RectF bounds, Path mPath,
			List<Point> mPoint) {

		// For shape modes, the selection's top-left and bottom-right corners are appended as
		// points so they get converted along with the rest.
		if (mView.getCutMode() != CUTMODE.FREE_FORM) {
			mPoint.add(new Point((int) bounds.left, (int) bounds.top));
			mPoint.add(new Point((int) bounds.right, (int) bounds.bottom));
		}
		convertToImageCoordinate(mPoint);
		Path path = new Path();
		if (mView.getCutMode() == CUTMODE.FREE_FORM) {
			for (int index = 0; index < mPoint.size(); index++) {
				if (index == 0) {
					path.moveTo(mPoint.get(index).x, mPoint.get(index).y);
				} else if (index == mPoint.size() - 1) {
					path.lineTo(mPoint.get(index - 1).x,
							mPoint.get(index - 1).y);
				} else {
					path.quadTo(mPoint.get(index - 1).x,
							mPoint.get(index - 1).y,
							(mPoint.get(index - 1).x + mPoint.get(index).x) / 2,
							(mPoint.get(index - 1).y + mPoint.get(index).y) / 2);
				}
			}
		} else {
			RectF imageBound = new RectF(mPoint.get(0).x, mPoint.get(0).y,
					mPoint.get(1).x, mPoint.get(1).y);
			path = drawShapes(imageBound);
		}
		try {
			// The dialog receives the view-space bounds and the view's path; cutAndSave does the
			// mapping into file pixels itself.
			showConfirmationDialog(bounds, mPath);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public void onTextureChoose(View v) {

		// INVISIBLE, rather than GONE, keeps the menu's layout space when it is hidden.
		if (mViewTexture.getVisibility() == View.VISIBLE) {
			mViewTexture.setVisibility(View.INVISIBLE);
		} else {
			mViewTexture.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Runs a preview cut in the background with isdone false, so nothing is saved, then shows the
	 * cropped image with done, close and advanced buttons. Each button recycles the preview before
	 * acting.
	 */
	private void showConfirmationDialog(RectF bounds, Path path)
			throws IOException {
		final Dialog dialog = new Dialog(StickerActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.layout_dialog_confirmation);
		final ImageView done = (ImageView) dialog
				.findViewById(R.id.button_done);
		final ImageView close = (ImageView) dialog
				.findViewById(R.id.button_close);
		final ImageView croppedimage = (ImageView) dialog
				.findViewById(R.id.imageView_cropped);
		final ImageView advanced = (ImageView) dialog
				.findViewById(R.id.button_adavanced);

		final ProgressDialog progressDialog = new ProgressDialog(StickerActivity.this);
		progressDialog.setMessage("processing...");
		progressDialog.setCancelable(false);

		new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String... params) {
				try {
					cutAndSave(bounds, path, false);
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				progressDialog.dismiss();
				// The dialog opens only when the cut produced an image (mImagesize is 1) and no
				// other confirmation dialog is open.
				if (mImagesize != 0 && isAlreadyOpened == false) {
					dialog.show();
					isAlreadyOpened = true;
				}

				croppedimage.setImageBitmap(mCroppedBitmap);
				done.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mCroppedBitmap != null) {
							mCroppedBitmap.recycle();
							mCroppedBitmap = null;
						}

						final ProgressDialog saveProgressDialog = new ProgressDialog(
								StickerActivity.this);
						saveProgressDialog.setMessage("processing...");
						saveProgressDialog.setCancelable(false);
						new AsyncTask<String, Integer, String>() {

							@Override
							protected void onPreExecute() {
								dialog.dismiss();
								saveProgressDialog.show();
							}

							@Override
							protected String doInBackground(String... params) {
								try {
									// The cut is repeated with isdone true instead of reusing the
									// preview, since the preview bitmap was just recycled; this
									// pass also writes the file and sets filePath.
									cutAndSave(bounds, path, true);
								} catch (IOException e) {
									e.printStackTrace();
								}
								return null;
							}

							@Override
							protected void onPostExecute(String result) {
								saveProgressDialog.dismiss();
								isAlreadyOpened = false;
								if (getIntent().getBooleanExtra(
										EXTRA_RESULT_RETURN, false)) {
									// Passes the caller the path set by saveOutput during the cut,
									// marked as not opening advance edit.
									handleIntent(filePath, false);

								}
								finish();
							}
						}.execute();

					}
				});

				// button for close
				close.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mCroppedBitmap != null) {
							mCroppedBitmap.recycle();
							mCroppedBitmap = null;
						}
						// Dropping the traced path and clearing isAlreadyOpened lets the user draw
						// a new cut and get a new dialog.
						mView.clearPath();
						dialog.dismiss();
						isAlreadyOpened = false;
					}
				});

				/*
				 * If you want to edit cut image or apply any other image editing
				 * efects then click on advanced button which will invoke EditActivity
				 */
				advanced.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mCroppedBitmap != null) {
							mCroppedBitmap.recycle();
							mCroppedBitmap = null;
						}
						final ProgressDialog saveProgressDialog = new ProgressDialog(
								StickerActivity.this);
						saveProgressDialog.setMessage("processing...");
						saveProgressDialog.setCancelable(false);
						new AsyncTask<String, Integer, String>() {

							@Override
							protected void onPreExecute() {
								dialog.dismiss();
								saveProgressDialog.show();
							}

							@Override
							protected String doInBackground(String... params) {
								try {
									cutAndSave(bounds, path, true);
								} catch (IOException e) {
									e.printStackTrace();
								}
								return null;
							}

							@Override
							protected void onPostExecute(String result) {
								saveProgressDialog.dismiss();
								if (getIntent().getBooleanExtra(
										EXTRA_RESULT_RETURN, false)) {
									// When a caller waits for a result, the path goes back with
									// the advance-edit flag set; otherwise EditActivity is started
									// here on the saved file.
									handleIntent(filePath, true);
								} else {

									Intent intent = new Intent(
											StickerActivity.this,
											EditActivity.class);
									intent.putExtra("editimagepath", filePath);
									startActivity(intent);
								}
								finish();
							}
						}.execute();

					}
				});
				super.onPostExecute(result);
			}

			@Override
			protected void onPreExecute() {
				progressDialog.show();
				super.onPreExecute();

			}
		}.execute();
	}

	/**
	 * Sets RESULT_OK with the path and the advance-edit flag, but only when the launching intent
	 * asked for a result; finishing is left to the caller.
	 */
	private void handleIntent(String path, boolean openAdvance) {
		if (path != null && path != "") {
			if (getIntent().getBooleanExtra(EXTRA_RESULT_RETURN, false)) {
				Intent mIntent = new Intent();
				mIntent.putExtra("path", path);
				mIntent.putExtra(EXTRA_OPEN_ADVANCE_EDIT, openAdvance);

				setResult(RESULT_OK, mIntent);
			}
		}
	}

	/**
	 * Converts view coordinates into bitmap pixels in place, assuming the photo is centred within
	 * a screen-sized area with mView.gapRect margins. For example, on a 1080x1920 screen with top
	 * gap 555 and a 2000x1500 bitmap, the scaled area is 1080x810 and both ratios are about 1.85,
	 * so point 540,960 becomes 1000,750, the bitmap centre.
	 */
	private void convertToImageCoordinate(List<Point> mPoint) {
		for (Point point : mPoint) {
			Bitmap mbitmap = mView.getBitmap();
			float width = screen.x;
			float height = screen.y;
			int intrinsicHeight = mbitmap.getHeight();
			int intrinsicWidth = mbitmap.getWidth();
			int scaledHeight = (int) (height - 2 * mView.gapRect.top);
			int scaledWidth = (int) (width - 2 * mView.gapRect.left);
			float yRatio = intrinsicHeight * 1.0f / scaledHeight * 1.0f;
			float xRatio = intrinsicWidth * 1.0f / scaledWidth * 1.0f;
			float tempoffsetx = (point.x - mView.gapRect.left);
			float tempoffsety = (point.y - mView.gapRect.top);

			point.x = (int) (tempoffsetx * xRatio);
			point.y = (int) (tempoffsety * yRatio);
		}
	}

	/**
	 * Path of the last file written by saveOutput; the dialog callbacks read it after cutAndSave
	 * returns.
	 */
	private String filePath;

	/**
	 * Preview or result of the last cut; it stays null after a cut area that is too small.
	 */
	private Bitmap mCroppedBitmap;

	/**
	 * Set to 1 after a successful cut and 0 when the area is too small; the confirmation dialog
	 * opens only when it is non-zero.
	 */
	private int mImagesize;

	/**
	 * Cuts from the original file rather than the sampled on-screen bitmap. The selection is moved
	 * into the displayed image rect, rotated into file orientation and scaled to file pixels. Only
	 * that region is decoded and clipped to the path, which is scaled the same way, leaving
	 * transparent pixels outside the shape.
	 */
	private void cutAndSave(final RectF rectF, Path resultPath, boolean isdone)
			throws IOException {

		File f = new File(url);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(url, options);
		FileInputStream in = new FileInputStream(f);
		BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(
				in, false);
		// The decoder has read the whole stream, so it can be closed here.
		Util.closeSilently(in);

		// make rect according to the dest
		RectF rectF2 = new RectF(rectF);

		// mView.dest is the displayed image's rect in the view; the offset makes the selection
		// relative to the image's top-left corner.
		rectF2.offset(-mView.dest.left, -mView.dest.top);

		Path shapePath = new Path(resultPath);
		// The path is moved so that the selection's corner becomes 0,0, which matches the origin
		// of the decoded region.
		shapePath.offset(-rectF.left, -rectF.top);

		// now compute crop rect
		boolean swap=false;
		if(angle==270 || angle==90){swap=true;}
		float scalingFactor = 0;
		// Source pixels per displayed pixel. At 90 or 270 degrees the displayed height matches the
		// file's width, so the height is used. For example, a 4000-pixel-wide file shown 1080 wide
		// gives about 3.70, so a 100-pixel selection reads about 370 source pixels.
		if(swap){
			scalingFactor=options.outWidth / (float) mView.dest.height();
		}else{
			scalingFactor=options.outWidth / (float) mView.dest.width();
		}
		// rotate to match the image orientation
		rectF2 = getRotatedRect(rectF2, angle, mView.dest.width(),mView.dest.height());

		Matrix matrix = new Matrix();
		matrix.postScale(scalingFactor, scalingFactor);

		RectF dstRect = new RectF();
		RectF srcRect = new RectF(rectF2);
		matrix.mapRect(dstRect, srcRect);

		Rect mRect = new Rect();
		dstRect.roundOut(mRect);

		// make mRect we have to make sure we remove negative values
		mRect.set(mRect.left > 0 ? mRect.left : 0, mRect.top > 0 ? mRect.top
				: 0, mRect.right <= options.outWidth ? mRect.right
				: options.outWidth, mRect.bottom <= options.outHeight ? mRect.bottom
				: options.outHeight);

		// A region with no area after clamping recycles the decoder, clears the cut state and
		// tells the user to draw a larger loop.
		if (mRect.width() <= 0 || mRect.height() <= 0) {
			decoder.recycle();
			mCroppedBitmap = null;
			mImagesize = 0;
			StickerActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(StickerActivity.this,
							"Too small area to Cut. Please Draw a loop over larger area to cut.", Toast.LENGTH_LONG)
							.show();

				}
			});

			return;
		}
		options.inJustDecodeBounds = false;
		float zoomValueForPath = 1.0f;
		int size = 2000;
		// Files with a dimension of 2000 or more are decoded at half size, and the path scale is
		// halved to match. For example, with a factor of 3.70 the path is scaled by 1.85.
		if (options.outWidth >= size || options.outHeight >= size) {
			options.inSampleSize = 2;
			zoomValueForPath = 2.0f;
		}
		Bitmap bm = decoder.decodeRegion(mRect, options);
		decoder.recycle();
		matrix.reset();
		// Rotating the region by the EXIF angle turns it back into display orientation, the
		// orientation the path was drawn in.
		matrix.postRotate(angle);
		if (bm != null && bm.getWidth()>0 && bm.getHeight()>0) {
		bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),bm.getHeight(),matrix, true);
			
		Bitmap bitmap = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(),
				Bitmap.Config.ARGB_8888);

		matrix = new Matrix();

		matrix.setScale(scalingFactor / zoomValueForPath,
				scalingFactor / zoomValueForPath);
		shapePath.transform(matrix);
				
		Canvas canvas = new Canvas(bitmap);
		Paint p = new Paint();
		canvas.save();
		// Clipping before drawing keeps only the pixels inside the path; the rest of the ARGB_8888
		// bitmap stays transparent.
		canvas.clipPath(shapePath);

		canvas.drawBitmap(bm, 0, 0, p);
		canvas.restore();
		mImagesize = 1;
		mCroppedBitmap = bitmap;
		if (isdone) {
			saveOutput(bitmap);
			this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// An empty filePath means the cut could not be written.
					Toast.makeText(
							StickerActivity.this,
							filePath.length() == 0 ? getString(R.string.msg_unable_to_save) :
							"Cut Photo Copied Successfully. You can edit it in Advanced Edit or Paste it on another photo using Paste Tool. ",
							Toast.LENGTH_LONG)
							.show();

				}
			});

		}
		}

	}

	/**
	 * Writes a PNG under external storage at the image_path string plus a timestamp name, creating
	 * parent folders first. The quality argument has no effect on PNG. It returns null without
	 * writing when the bitmap has been recycled.
	 */
	private File saveFile(Bitmap bitmap) throws FileNotFoundException {

		// create a file to write bitmap data
		String filePath = Environment.getExternalStorageDirectory().toString()
				+ getString(R.string.image_path) + getCurrentImageName();
		File file = new File(filePath);
		File parentDir = new File(file.getParent());
		parentDir.mkdirs();

		// create a fileoutputstream to write into the file
		FileOutputStream out = new FileOutputStream(file);

		if (!bitmap.isRecycled()) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);

			try {
				out.flush();
				out.close();
			} catch (IOException e) {

				e.printStackTrace();
			}
		} else {
			file = null;
		}

		return file;
	}

	public static String getCurrentImageName() {
		// The name is a local time stamp with seconds resolution followed by .png.
		DateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
		return new StringBuilder(fmt.format(new Date())).append(".png")
				.toString();
	}

	/**
	 * Trims transparent margins, then writes under Constants.CUT with a millisecond-timestamp name
	 * when in cut mode, or to the public image folder otherwise. filePath is left as "" on the
	 * non-cut path and when the cut can't be written, and handleIntent ignores an empty path.
	 */
	private void saveOutput(Bitmap bitmap) {

		// crop transparency
		Bitmap filteredBitmap = cropTransparentArea(bitmap);

		// Reset on every call so that a path from an earlier save is never reported for this one.
		filePath = "";
		if (iscut) {
			filePath = Constants.CUT;
			File dir = new File(filePath);
			dir.mkdirs();
			// A millisecond timestamp gives each cut its own file name in the cut folder.
			filePath += (File.separator + System.currentTimeMillis() + ".png");
			// Save it to temp directory
			Uri tempSaveUri = Uri.fromFile(new File(filePath));

			if (tempSaveUri != null) {
				OutputStream outputStream = null;
				try {
					outputStream = getContentResolver().openOutputStream(
							tempSaveUri);
					if (outputStream != null) {
						filteredBitmap.compress(Bitmap.CompressFormat.PNG, 100,
								outputStream);
					}
				} catch (IOException e) {
					filePath = "";
				} finally {
					Util.closeSilently(outputStream);
				}
			}

		} else {
			// save bitmap to external storage
			try {
				saveFile(filteredBitmap);
			} catch (FileNotFoundException e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(StickerActivity.this, getString(R.string.msg_unable_to_save), Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}

	/**
	 * Creates and adds selected sticker in sticker view.
	 * 
	 * @param stickername
	 *            Path of the sticker image file.
	 */
	private void stickerSelect(String stickername) {

		// Decodes at full size with no sampling, unlike decodeUri; a path that fails to decode is
		// ignored.
		String path = stickername;
		Bitmap mStickerBitmap = BitmapFactory.decodeFile(path);

		if (mStickerBitmap != null) {
			ImageObject mSticker = new ImageObject(mStickerBitmap,
					getResources());
			// Fitted the same way as every other pasted object: scaled with ScaleToFit.CENTER into
			// the photo area.
			mView.init(mSticker);
			stickerRect = new RectF(0, 0, mStickerBitmap.getWidth(),
					mStickerBitmap.getHeight());
			Matrix mat = new Matrix();
			mat.setRectToRect(stickerRect, selectedBitmapRect,
					ScaleToFit.CENTER);
			stickerDestRect = new RectF(stickerRect);
			mat.mapRect(stickerDestRect);
			mView.loadImages(getBaseContext(), false, stickerDestRect);
			mView.invalidate();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Every branch runs inside one try block, so a failure in any result handler is printed
		// and the screen stays open.
		try {

			if (resultCode == RESULT_OK) {
				switch (requestCode) {
				// A single path from CutActivity is either forwarded to EditActivity, when advance
				// edit was chosen, or added to the paste list and pasted. Without a path, an
				// image_list extra is pasted instead.
				case REQUEST_CUT_PHOTO_ONE:
					imagePaths = new ArrayList<String>();
					String cutResultPath = data
							.getStringExtra("path");

					if (cutResultPath != null) {
						boolean isAdvanceEdit = data.getBooleanExtra(
								StickerActivity.EXTRA_OPEN_ADVANCE_EDIT, false);
						if (isAdvanceEdit) {

							Intent intent = new Intent(this, EditActivity.class);
							intent.putExtra("editimagepath", cutResultPath);
							// EditActivity is asked to return its result, which arrives under
							// REQUEST_ADVANCE_EDIT and is pasted there.
							intent.putExtra(EXTRA_RESULT_RETURN,true);

							startActivityForResult(intent,REQUEST_ADVANCE_EDIT);
							break;
						}
						// Rescans the cut folder so the new cut appears in the list, then pastes
						// it through BackgroundTask.
						addItemOnPasteList(cutResultPath);
						imagePaths.add(cutResultPath);
						if (imagePaths != null) {
							new BackgroundTask().execute();
						}
						break;
					}

					imagePaths = data.getStringArrayListExtra("image_list");
					if (imagePaths != null) {
						new BackgroundTask().execute();
					}

					break;

				case REQUEST_ADVANCE_EDIT:
					imagePaths = new ArrayList<String>();
					String editResultPath = data.getStringExtra("path");

					if (editResultPath != null) {
						addItemOnPasteList(editResultPath);
						imagePaths.add(editResultPath);
						if (imagePaths != null) {
							new BackgroundTask().execute();
						}
						break;
					}

					imagePaths = data.getStringArrayListExtra("image_list");
					if (imagePaths != null) {
						new BackgroundTask().execute();
					}

					break;

				// The gallery path is sent to CutActivity, with any licence, when the add-cut
				// button started the flow; otherwise it is pasted as it is.
				case REQUEST_IMAGE_GALLERY:
					imagePaths = new ArrayList<String>();
					if (resultCode == Activity.RESULT_OK) {

						if (data != null) {

							String path = data
									.getStringExtra("path");

							if (isCutSelectedImageAllowed) {
								Intent myintent = new Intent(
										StickerActivity.this, CutActivity.class);
								myintent.putExtra(EXTRA_RESULT_RETURN, true);
								myintent.putExtra("iscut", true);
								myintent.putExtra("url", path);

								if (data.getStringExtra("licence") != null) {

									String licence = data
											.getStringExtra("licence");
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
					}
					break;

				case REQUEST_ADD_TEXT:
					if (resultCode == Activity.RESULT_OK) {
						if (data != null) {
							String textpath = data
									.getStringExtra("textimgurl");
							if (textpath != null) {
								stickerSelect(textpath);
							}
						}
					}
					break;

				// Each sticker URI is loaded synchronously with Universal Image Loader, so this
				// step blocks until all are decoded. Each sticker is fitted into the photo area,
				// and the view is redrawn once at the end.
				case REQUEST_ADD_STICKER:
					ArrayList<String> stickerPathList = data
							.getStringArrayListExtra("StickerpathList");

					if (stickerPathList != null) {
						for (int i = 0; i < stickerPathList.size(); i++) {
							com.nostra13.universalimageloader.core.ImageLoader mImageLoader = com.nostra13.universalimageloader.core.ImageLoader
									.getInstance();
							Bitmap mStickerBitmap = mImageLoader
									.loadImageSync(stickerPathList.get(i));
							if (mStickerBitmap != null) {
								ImageObject mSticker = new ImageObject(
										mStickerBitmap, getResources());
								mView.init(mSticker);
								stickerRect = new RectF(0, 0,
										mStickerBitmap.getWidth(),
										mStickerBitmap.getHeight());
								Matrix mat = new Matrix();
								mat.setRectToRect(stickerRect,
										selectedBitmapRect, ScaleToFit.CENTER);
								stickerDestRect = new RectF(stickerRect);
								mat.mapRect(stickerDestRect);
								mView.loadImages(getBaseContext(), false,
										stickerDestRect);
							}
						}
						mView.invalidate();
					}
					break;

				}
			} else {
				// Reports a cancel whenever any child screen returns without RESULT_OK.
				setResult(RESULT_CANCELED);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Renders the whole view at its own size, so the saved image has the view's resolution, not
	 * the photo's. It must run on the UI thread.
	 */
	private Bitmap getFinalBitmap() {
		Bitmap bitmap = Bitmap.createBitmap(mView.getWidth(), mView.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		mView.draw(c);
		return bitmap;
	}

	@Override
	protected void onDestroy() {
		if (imageLoader != null)
			imageLoader.clearCache();

		super.onDestroy();
	}

	/**
	 * Builds the path for the current shape mode inside bounds; FREE_FORM falls through to an
	 * empty path.
	 */
	private Path drawShapes(RectF bounds) {
		Path p = new Path();
		Rect clipRect = new Rect((int) bounds.left, (int) bounds.top,
				(int) bounds.right, (int) bounds.bottom);
		// The heart is laid out on the 130x120 grid and scaled per axis. For example, a 260x240
		// rect gives both scales 2, so the path starts at left+130, top+40.
		if (current_cut_mode == CUTMODE.HEART) {

			int width = clipRect.width();
			int height = clipRect.height();

			// heart path is defined on a 130x120 grid and scaled to the rect
			int HEARTWIDTH = 130;
			int HEARTHEIGHT = 120;

			float wScale = ((width * 1.0f) / HEARTWIDTH) * 1.0f;
			float hScale = ((height * 1.0f) / HEARTHEIGHT) * 1.0f;

			p.moveTo(clipRect.left + 65 * (wScale), clipRect.top + 20
					* (hScale));
			p.cubicTo(clipRect.left + 65 * (wScale), clipRect.top + 17
					* (hScale), clipRect.left + 60 * (wScale), clipRect.top + 5
					* (hScale), clipRect.left + 45 * (wScale), clipRect.top + 5
					* (hScale));
			p.cubicTo(clipRect.left + 0 * (wScale), clipRect.top + 5
					* (hScale), clipRect.left + 0 * (wScale), clipRect.top
					+ 42.5f * (hScale), clipRect.left + 0 * (wScale),
					clipRect.top + 42.5f * (hScale));
			p.cubicTo(clipRect.left + 0 * (wScale), clipRect.top + 80
					* (hScale), clipRect.left + 20 * (wScale), clipRect.top
					+ 102 * (hScale), clipRect.left + 65 * (wScale), clipRect.top
					+ 120 * (hScale));

			p.cubicTo(clipRect.left + 110 * (wScale), clipRect.top + 102
					* (hScale), clipRect.left + 130 * (wScale), clipRect.top
					+ 80 * (hScale), clipRect.left + 130 * (wScale),
					clipRect.top + 42.5f * (hScale));

			p.cubicTo(clipRect.left + 130 * (wScale), clipRect.top + 42.5f
					* (hScale), clipRect.left + 130 * (wScale), clipRect.top + 5
					* (hScale), clipRect.left + 90 * (wScale), clipRect.top + 5
					* (hScale));
			p.cubicTo(clipRect.left + 75 * (wScale), clipRect.top + 5
					* (hScale), clipRect.left + 65 * (wScale), clipRect.top
					+ 17 * (hScale), clipRect.left + 65 * (wScale),
					clipRect.top + 20 * (hScale));
			p.close();
		} else if (current_cut_mode == CUTMODE.STAR) {
			// Draws a pentagram from the apex at the top centre, sized by the smaller side. For
			// minSize 100: x1 is about 32.5, smallLineSize about 40.2, x2 about 12.4 and y2 about
			// 38.2. The points are apex, +32,+100, -52.6,+38.2, +52.6,+38.2, -32,+100, and back to
			// the apex.
			int width = clipRect.width();
			int height = clipRect.height();
			int minSize = Math.min(width, height);
			double bigLineSize = minSize
					/ Math.cos(Math.toRadians(STAR_ANGLE_HALF));
			double x1 = minSize
					* Math.tan(Math.toRadians(STAR_ANGLE_HALF));
			double y1 = minSize;
			double smallLineSize = (bigLineSize / (2 + Math.cos(Math
					.toRadians(STAR_OPP_ANGLE)) + Math.cos(Math
					.toRadians(STAR_OPP_ANGLE))));
			double x2 = (smallLineSize * (Math.cos(Math
					.toRadians(STAR_OPP_ANGLE))));
			double y2 = (smallLineSize * (Math.sin(Math
					.toRadians(STAR_OPP_ANGLE))));
			int initialPointX = clipRect.left + width / 2;
			int initialPointY = clipRect.top;
			p.moveTo(initialPointX, initialPointY);
			p.lineTo((int) (initialPointX + x1), (int) (initialPointY + y1));
			p.lineTo((int) (initialPointX - x2 - smallLineSize), (int) (initialPointY + y2));
			p.lineTo((int) (initialPointX + x2 + smallLineSize), (int) (initialPointY + y2));
			p.lineTo((int) (initialPointX - x1), (int) (initialPointY + y1));
			p.lineTo(initialPointX, initialPointY);
			
			p.close();
		} else if (current_cut_mode == CUTMODE.CIRCLE) {
			float width = clipRect.width();
			float height = clipRect.height();
			// The radius is half the width, so for a rect that is not square the circle follows
			// the width, not the height.
			p.addCircle(clipRect.left + (width / 2), clipRect.top + (height / 2),
					width / 2, Path.Direction.CW);
		} else if (current_cut_mode == CUTMODE.SQUARE) {
			// Uses the selection rect as it is, so the cut can be any rectangle, not only a
			// square.
			p.addRect(new RectF(clipRect), Path.Direction.CW);
		}
		return p;
	}

	@Override
	public void onEffectSelect(int effectDrawableId) {
		// this is invoked when user select any texture. we can get texture
		// resource id here.
		// set it in graphics view
		mView.setBackgroundTexture(effectDrawableId);

	}

	/**
	 * Maps a rect from display orientation back to file orientation, using the displayed width and
	 * height. With base 1080x810 and rect 100,200,300,250: at 90 it gives 200,780,250,980; at 180,
	 * 780,560,980,610; at 270, 560,100,610,300. Any other angle returns the rect unchanged.
	 */
	private RectF getRotatedRect(RectF rectF, int rotation, int baseWidth,int baseHeight) {

		if (rotation == 0) {
			return rectF;
		}
		if (rotation == 90) {
			RectF rotatedRect = new RectF(rectF.top, baseWidth - rectF.right,
					rectF.top + rectF.height(), (baseWidth - rectF.right)
							+ rectF.width());
			return rotatedRect;
		}

		if (rotation == 180) {
			RectF rotatedRect = new RectF(baseWidth - rectF.right, baseHeight
					- rectF.bottom, baseWidth - rectF.left, baseHeight
					- rectF.top);
			return rotatedRect;
		}

		if (rotation == 270) {
			RectF rotatedRect = new RectF(baseHeight - rectF.bottom, rectF.left,
					baseHeight - rectF.top, rectF.right);
			return rotatedRect;
		}
		return rectF;
	}

	@Override
	public void onDoubleTapListener(Object img, CustomTouch.PointInfo touchPoint) {
		// A null object gets no dialog; otherwise the user is asked to confirm before the object
		// is deleted.
		if (img != null) {
			showDeleteConfirmationDialog(img, touchPoint);
		}
	}

	private void showDeleteConfirmationDialog(final Object img,
			final CustomTouch.PointInfo touchPoint) {
		 
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 
		final View viewDialog=getLayoutInflater().inflate(R.layout.layout_dialog, null,false);
		builder.setView(viewDialog);
		final Button btnYes=(Button) viewDialog.findViewById(R.id.buttonDialogYes);
		final Button btnNo=(Button) viewDialog.findViewById(R.id.buttonDialogNo);
		final AlertDialog dialog=builder.create();
		dialog.show();
		btnYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletion happens only on the yes button; the no button just closes the dialog.
				mView.delete(img);
				dialog.dismiss();
			}
		});
		
		btnNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}
	
	/**
	 * populate the bottom scrollable paste list
	 * 
	 * @param files
	 *            cut photos to show in the list
	 */
	private void populatePasteList(ArrayList<Paste> files) {

		// Adds one item per file, using the list index as the view id and the file path as the tag
		// that the click handler reads back.
		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		for (int i = 0; i < files.size(); i++) {

			RelativeLayout icon = (RelativeLayout) inflater.inflate(
					R.layout.layout_paste_item, null);
			icon.setId(i);
			icon.setTag(files.get(i).getUrl());
			icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// pick up bitmap from disk
					ThumbnailLoader mloader = new ThumbnailLoader(
							StickerActivity.this, screen.x, screen.y);

					mLayoutPaste.setVisibility(View.GONE);
					isPasteListShown = false;

					String url = (String) v.getTag();
					if (!TextUtils.isEmpty(url)) {
						Bitmap bitmap = mloader.getBitmap(url, true);
						if (bitmap != null) {

							ImageObject mSticker = new ImageObject(bitmap,
									getResources());
							mView.init(mSticker);
							stickerRect = new RectF(0, 0, bitmap.getWidth(),
									bitmap.getHeight());
							Matrix mat = new Matrix();
							mat.setRectToRect(stickerRect, selectedBitmapRect,
									ScaleToFit.CENTER);
							stickerDestRect = new RectF(stickerRect);
							mat.mapRect(stickerDestRect);
							mView.loadImages(getBaseContext(), false,
									stickerDestRect);
							mView.invalidate();
						}
					}
				}
			});

			ImageView imgIcon = (ImageView) icon
					.findViewById(R.id.imageViewCategoryIcon);
			imageLoader.DisplayImage(files.get(i).getUrl(), imgIcon);
			mcontainerCutImages.addView(icon);
		}
	}

	/**
	 * Decodes the paths in imagePaths off the UI thread and only builds ImageObjects there; they
	 * are added to the view in onPostExecute on the UI thread.
	 */
	class BackgroundTask extends AsyncTask<Void, Void, Integer> {
		/**
		 * ImageObjects built in doInBackground and added to the view in order in onPostExecute.
		 */
		ArrayList<ImageObject> stickers = new ArrayList<ImageObject>();

		@Override
		protected void onPreExecute() {
			pd = new ProcessProgressDialog(StickerActivity.this);

			pd.setMessage("Please Wait");
		}

		@Override
		protected Integer doInBackground(Void... params) {

			// Decodes each path in imagePaths and makes it a sticker fitted inside the displayed photo
			// area, which onPostExecute adds to the view. Any failure aborts the batch and returns
			// 0, which closes the screen.
			if (imagePaths != null) {
				try {
					Resources res = getResources();
					Bitmap bmp = null;
					for (int i = 0; i < imagePaths.size(); i++) {
						bmp = null;

						if (i < imagePaths.size()) {
							bmp = decodeUri(imagePaths.get(i));
						}

						ImageObject mSticker = new ImageObject(bmp,
								getResources());
						stickers.add(mSticker);
						stickerRect = new RectF(0, 0, bmp.getWidth(),
								bmp.getHeight());
						Matrix mat = new Matrix();
						mat.setRectToRect(stickerRect, selectedBitmapRect,
								ScaleToFit.CENTER);
						stickerDestRect = new RectF(stickerRect);
						mat.mapRect(stickerDestRect);
						mSticker.load(res, stickerDestRect);

					}
				} catch (Exception e) {
					Log.v("ERROR", e.toString());
					return 0;
				}
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (pd != null) {
				pd.dismissDialog();
			}

			// A result of 0 means the batch failed, so the user sees a toast and the screen
			// closes.
			if (result == 0) {
				Toast.makeText(StickerActivity.this, "Unable to create collage",
						Toast.LENGTH_SHORT).show();
				finish();
			} else {
				for (int i = 0; i < stickers.size(); i++) {
					mView.init(stickers.get(i));
				}
				mView.invalidate();
			}

		}
	}

	/**
	 * Reloads the paste list so that it includes the newly saved item.
	 * 
	 * @param url
	 *            Url of the item which has to be added to the PasteList
	 */
	private void addItemOnPasteList(String url) {
		// The container is cleared first because populatePasteList appends, so a rescan would
		// otherwise show every item twice.
		mcontainerCutImages.removeAllViews();
		fetchAndSortPasteResources();
	}

	/**
	 * Finds the bounding box of the pixels that are not exactly Color.TRANSPARENT by reading every
	 * pixel, then crops to it. Only a value of 0 counts as empty, so a pixel with zero alpha but
	 * colour bits set is kept.
	 */
	private Bitmap cropTransparentArea(Bitmap result) {
		int xMin = result.getWidth();
		int xMax = 0;
		int yMin = result.getHeight();
		int yMax = 0;
		for (int x = 0; x < result.getWidth(); x++) {
			for (int y = 0; y < result.getHeight(); y++) {
				int color = result.getPixel(x, y);
				if (color == Color.TRANSPARENT) {
					// do nothing
				} else {
					if (yMin > y)
						yMin = y;
					if (yMax < y)
						yMax = y;
					if (xMin > x)
						xMin = x;
					if (xMax < x)
						xMax = x;
				}
			}
		}
		// For a fully transparent bitmap, xMax stays 0 and xMin stays at the width, so the width
		// is 0 or less and the bitmap is returned unchanged.
		int cropWidth = xMax - xMin + 1;
		int cropHeight = yMax - yMin + 1;
		if (cropWidth > 0 && cropHeight > 0) {
			return Bitmap.createBitmap(result, xMin, yMin, cropWidth,
					cropHeight);
		} else {
			return result;
		}

	}
	
	@Override
	public void onBackPressed() {
		// The first back press closes an open paste list; only a later press leaves the screen.
		if (mLayoutPaste.getVisibility() == View.VISIBLE) {
			mLayoutPaste.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Captures the image to save on the UI thread, then writes it in the background through
	 * saveOutput, which takes the cut-folder or public-folder path depending on iscut.
	 */
	class SaveTask extends AsyncTask<Void, Void, Void> {
		Bitmap original;

		@Override
		protected void onPreExecute() {
			// The view is drawn here, on the UI thread; only the file is written in the background.
			if (isCollage) {

				// In collage mode the view's texture bitmap is saved instead of a screenshot of
				// the whole view.
				original = mView.getTextureBitmap();
			} else {
				original = getFinalBitmap();
			}
			pd = new ProcessProgressDialog(StickerActivity.this);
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
				pd=null;
			}
		}
	}
	/**
	 * Set while a confirmation dialog is showing; it blocks a second dialog and is cleared by the
	 * close and done handlers.
	 */
	private boolean isAlreadyOpened=false;

}
