/*
 * Loads a photo from a file path, lets the user outline part of it in a CutView, and saves the
 * outlined part as a transparent PNG. The photo is decoded off the UI thread, downscaled to the
 * screen and turned upright using its EXIF orientation, then handed to CutView. CutView reports
 * each finished outline through onCutActionListener. Smart cut runs edge detection with BrUtil and
 * saves at once. The other modes decode the matching region of the full-size file, clip it to the
 * outline and show a preview dialog. Saving writes cropped, trimmed and original PNGs under one
 * timestamp, then either returns the trimmed path to the caller or opens the advanced editor, and
 * finishes.
 */
package com.km.cutpaste.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.collagepro.cutpaste.photoeditor.R;
import com.km.cutpaste.util.flicker.PhotoLicenseActivity;
import com.km.cutpaste.util.freecollage.beans.CustomTouch;
import com.km.cutpaste.util.freecollage.beans.ImageObject;
import com.km.cutpaste.util.lazyimageloader.ImageLoader;
import com.km.edgedetection.BrUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * CutView reports finished outlines to this activity through onCutActionListener, after initViews
 * registers it with setOnActionListener.
 */
@SuppressLint("NewApi")
public class CutActivity extends Activity implements
		CutView.ActionListener, OnClickListener {

	/**
	 * Drawing surface that holds the loaded bitmap and the cut mode. Its dest and gapRect
	 * rectangles are used here to map view coordinates back to image pixels.
	 */
	private CutView mCutView;

	/**
	 * File paths that BackgroundTask decodes and adds to mCutView one by one. When it is null the
	 * task does nothing and reports success.
	 */
	private ArrayList<String> demo;
	private RelativeLayout relativeLayoutActivityStickerInfo;
	private ImageView mImageShowLicence;
	private TextView textViewActivityStickerInfoSticker;
	/**
	 * Cut result that saveAllImages writes. EdgeDetectTask sets it for smart cut, and cutAndSave
	 * sets it when called with isdone true.
	 */
	private Bitmap mCutBitmap;
	
	/**
	 * Progress dialog shared by SaveTask and BackgroundTask. Each creates it only when it is null,
	 * so two overlapping tasks share one dialog.
	 */
	public ProgressDialog pd;

	/**
	 * Source image file path from the "url" extra. decodeUri reads it for display and cutAndSave
	 * reads it again at full size.
	 */
	private String url;
	
	/**
	 * Progress shown while a cut is processed or saved. launchNextActivity, SaveImageTaskTrimmed
	 * and a failed EdgeDetectTask dismiss it and set it back to null.
	 */
	private ProcessProgressDialog processDialog;
	
	public ImageLoader imageLoader;
	
	/**
	 * Value of the "licence" extra. When it is non-null the licence icon is shown, and tapping the
	 * icon opens PhotoLicenseActivity with this value as "license".
	 */
	private String mLicence;
	
	/**
	 * Result extra that tells the caller whether the user chose advanced edit.
	 */
	public static final String EXTRA_OPEN_ADVANCE_EDIT = "open advance edit";
	
	/**
	 * When the launching intent sets this to true, the activity returns the trimmed path as its
	 * result instead of opening the next screen.
	 */
	public static final String EXTRA_RESULT_RETURN = "result return";

	/**
	 * Set to 1 by cutAndSave after a successful cut and to 0 when the area is too small or the cut
	 * fails. showConfirmationDialog shows its dialog only when it is non-zero.
	 */
	private int mImagesize;

	enum CUTMODE {
		FREE_FORM, SQUARE, CIRCLE, HEART, STAR, SMART_CUT
	}

	/**
	 * drawShapes picks its shape from this static field, not from the mode held by mCutView.
	 */
	public static CUTMODE current_cut_mode = CUTMODE.SMART_CUT;
	/** the star pentagon is inscribed in a circle 360/5 = 72 */
	private static final int STAR_OPP_ANGLE = 72;
	/** 72 / 4 = 18 deg. */
	private static final int STAR_ANGLE_HALF = STAR_OPP_ANGLE / 4;

	/**
	 * Display size in pixels, captured once in initViews. convertToImageCoordinate uses it as the
	 * size of the view that holds the image.
	 */
	private Point screen;
	boolean isCutSelectedImageAllowed = true;

	/**
	 * Full-resolution preview built by cutAndSave and shown in the confirmation dialog. Each
	 * dialog button recycles it and sets it to null.
	 */
	private Bitmap mCroppedBitmap;
	/**
	 * mTrimmedPath, mCroppedPath and mOriginalPath are always set together by saveAllImages or
	 * saveAllImagesExact and share one millisecond timestamp.
	 */
	private String mTrimmedPath;
	private String mCroppedPath;
	private String mOriginalPath;
	/**
	 * Scratch path that saveOutput and saveNoMediaFile overwrite each time they run.
	 */
	private String filePath;
	/**
	 * Decides in launchNextActivity whether the advanced editor is opened or a result flag is set.
	 * The advanced and done buttons set it, and smart cut sets it to true.
	 */
	private boolean openAdvancedEdit;
	/**
	 * Counts finished SaveImageTask runs. In result-return mode the third completion calls
	 * launchNextActivity.
	 */
	int mCount = 0;
	/**
	 * Stops the confirmation dialog from being shown again while it is open. The close button
	 * clears it.
	 */
	private boolean isAlreadyOpened;
	/**
	 * EXIF rotation in degrees (0, 90, 180 or 270) set by decodeUri. cutAndSave uses it to map the
	 * outline back onto the stored, unrotated pixels.
	 */
	private int angle;
	private ImageView imageBtnSmartCut;
	private ImageView imageBtnExactCut;
	private ImageView imageBtnCircleCut;
	private ImageView imageBtnSquareCut;
	private LinearLayout mLinearCutStyleOptions;
	/**
	 * Set to false while a save that opens the next screen is still writing. SaveImageTaskOriginal
	 * sets it to true once the original file is written.
	 */
	public static boolean IS_ALL_IMAGES_SAVED=true;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before initViews, because initViews looks up its views with
		// findViewById.
		setContentView(R.layout.activity_cut);
		initViews();

		Intent intent = getIntent();

		if (intent != null) {
			try {
				url = intent.getStringExtra("url");
				mLicence = intent.getStringExtra("licence");
				if(mLicence!=null){
					mImageShowLicence.setVisibility(View.VISIBLE);
				}
				else{
					mImageShowLicence.setVisibility(View.GONE);
				}
				mCutView.setMode(true);
				// loadBitmap returns at once and decodes in the background. A decode failure is
				// reported by its onPostExecute, so this catch only sees exceptions thrown on the
				// UI thread.
				loadBitmap(url);
			} catch (Exception e) {

				Toast.makeText(this, "Unable to load photo.",
						Toast.LENGTH_LONG).show();
				this.finish();
				return;
			}
		}

		setViewVisibleHide();
	}

	public void onClickMagnifyingSetting(View v) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;

		if (keyCode == KeyEvent.KEYCODE_BACK && flag) {
			finish();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	/**
	 * This method is used to initialize all the view which are needed in this
	 * activity.
	 */
	private void initViews() {

		// The screen size is read once here. convertToImageCoordinate keeps using this value.
		screen = getDisplaySize(this);

		imageLoader = new ImageLoader(this, 150,150);
		mCutView = (CutView) findViewById(R.id.sticker);
		// The view starts in smart cut, which matches the smart cut button being drawn as selected
		// below.
		mCutView.setCutMode(CUTMODE.SMART_CUT);
		mImageShowLicence = (ImageView)findViewById(R.id.imgShowLicence);
		mCutView.setOnActionListener(this);
		relativeLayoutActivityStickerInfo = (RelativeLayout) findViewById(R.id.relativeLayoutActivityStickerInfo);
		textViewActivityStickerInfoSticker = (TextView) findViewById(R.id.textViewActivityStickerInfoSticker);
		mImageShowLicence.setVisibility(View.GONE);
		
		imageBtnSmartCut = (ImageView) findViewById(R.id.imageButtonIcSmartCut);
		imageBtnExactCut = (ImageView) findViewById(R.id.imageButtonIcExactCut);
		imageBtnCircleCut = (ImageView) findViewById(R.id.imageButtonIcCircleCut);
		imageBtnSquareCut = (ImageView) findViewById(R.id.imageButtonIcSquareCut);
		
		imageBtnSmartCut.setImageResource(R.drawable.btn_smartcut_selected);
		
		mLinearCutStyleOptions = (LinearLayout) findViewById(R.id.cutstyleOptions);
	}


	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.imageButtonActivityStickerCloseNotification:

			relativeLayoutActivityStickerInfo.setVisibility(View.INVISIBLE);
			break;
		case R.id.imageButtonIcSave:
			
			// Asks mCutView to finish the current outline.
			mCutView.onPathDone();
			break;
		case R.id.imgShowLicence:
			if(mLicence!=null){
                Intent browserIntent = new Intent (this, PhotoLicenseActivity.class);
                browserIntent.putExtra("license", mLicence);
                startActivity(browserIntent);
			}
		// The licence case has no break, so it falls into default, which does nothing more.
		default:
			break;

		}

	}

	/**
	 * Loads a bitmap from an image file path in the background.
	 * 
	 * @param url
	 */
	private void loadBitmap(String url) {
		// A loading spinner is shown on the UI thread while decodeUri reads and scales the file on
		// a worker thread.
		AsyncTask<String, Integer, Bitmap> mBitmapLoader = new AsyncTask<String, Integer, Bitmap>() {

			/** The progress dialog. */
			ProgressDialog progressDialog;

			@Override
			protected void onPreExecute() {
				progressDialog = new ProgressDialog(CutActivity.this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage("Loading...");
				progressDialog.show();
			}

			@Override
			protected Bitmap doInBackground(String... params) {
				Bitmap bitmap = null;
				try {
					// Any exception, including a missing file or a failed rotation, leaves bitmap
					// null.
					bitmap = decodeUri(params[0]);
				} catch (Exception e) {
					// the bitmap stays null and onPostExecute reports the failure
				}
				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				progressDialog.dismiss();
				// A null result shows a message and closes the activity, because there is nothing
				// to cut.
				if (result != null) {
					mCutView.setBitmap(result);
					mCutView.invalidate();
				} else {
					Toast.makeText(CutActivity.this,
							"Unable to load the Photo. Please try another photo.", Toast.LENGTH_LONG).show();
					CutActivity.this.finish();
				}
			}

		};
		mBitmapLoader.execute(url);

	}


	/**
	 * This method is used to set the text of the info message view.
	 */
	private void setViewVisibleHide() {

		textViewActivityStickerInfoSticker
				.setText(getString(R.string.label_screen_1_cut_message));
	}

	private Bitmap decodeUri(String selectedImage) throws FileNotFoundException {
		DisplayMetrics display = getResources().getDisplayMetrics();
		// The target size is the shorter screen side, so the decoded image is at least that large
		// on both sides where the source allows.
		int width = display.widthPixels;
		int height = display.heightPixels;
		// if image greater then required then down scale
		File f = new File(selectedImage);

		BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
		boundsOptions.inJustDecodeBounds = true;
		// This pass reads only the stored width and height into boundsOptions; no pixels are decoded.
		FileInputStream in = new FileInputStream(f);
		BitmapFactory.decodeStream(in, null, boundsOptions);
		Util.closeSilently(in);
		// angle is reset here so that a rotation from an earlier image never carries over into
		// cutAndSave.
		angle = 0;
		try {
			ExifInterface exif = new ExifInterface(selectedImage);
			// EXIF orientation 6, 3 and 8 map to 90, 180 and 270 degrees. Any other value,
			// including mirrored ones, leaves angle at 0.
			int orientation = exif.getAttributeInt("Orientation", 1);
			if (orientation == 6) {
				angle = 90;
			} else if (orientation == 3) {
				angle = 180;
			} else if (orientation == 8) {
				angle = 270;
			}
		} catch (IOException e) {
		}

		final int REQUIRED_SIZE;
		if (width < height) {
			REQUIRED_SIZE = width;
		} else {
			REQUIRED_SIZE = height;
		}

		int width_tmp = boundsOptions.outWidth;
		int height_tmp = boundsOptions.outHeight;
		int scale = 1;

		// Halves the size while both halved sides stay at or above REQUIRED_SIZE, so scale stays a
		// power of two. Example: a 4000x3000 file on a 1080x1920 screen gives REQUIRED_SIZE 1080.
		// 2000 and 1500 both pass, so scale becomes 2. The next halving gives 1000, which is below
		// 1080, so decoding is at scale 2, about 2000x1500.
		while (true) {
			if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
				break;
			}
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}

		BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		decodeOptions.inSampleSize = scale;
		in = new FileInputStream(f);
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, decodeOptions);
		Util.closeSilently(in);

		// Rotation makes a new upright bitmap and recycles the decoded one. If decoding returned
		// null here, getWidth throws, and loadBitmap's task treats that as a failure.
		if (angle != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(angle);
			Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			bitmap.recycle();
			return bmp;
		}
		return bitmap;

	}

	/**
	 * It used to get the size of the window.
	 * 
	 * @param context
	 * @return {@link Point}
	 */
	private static Point getDisplaySize(final Context context) {
		final DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new Point(dm.widthPixels, dm.heightPixels);
	}

	/**
	 * CutView gives the outline bounds and path in view coordinates, together with the touch
	 * points. The points list is changed in place: corners may be added and every point is
	 * converted to image coordinates.
	 */
	@Override
	public void onCutActionListener(RectF bounds, Path mPath, List<Point> mPoint) {

		int i;
		Path path = new Path();

		// Non-free-form modes add the bounds' top-left and bottom-right corners as points so they
		// are converted along with the rest.
		if (mCutView.getCutMode() != CUTMODE.FREE_FORM) {
			mPoint.add(new Point((int) bounds.left, (int) bounds.top));
			mPoint.add(new Point((int) bounds.right, (int) bounds.bottom));
		}
		convertToImageCoordinate(mPoint);

		// Smooths the points: each inner step uses the previous point as the control point and
		// ends at the midpoint between it and the current point, and the last step draws a line.
		// Example with points A, B and C: moveTo A, quadTo(A, midpoint of A and B), lineTo B.
		if (mCutView.getCutMode() == CUTMODE.SMART_CUT) {
			for (i = 0; i < mPoint.size(); i++) {
				if (i == 0) {
					path.moveTo(mPoint.get(i).x, mPoint.get(i).y);
				} else if (i == mPoint.size() - 1) {
					path.lineTo(mPoint.get(i - 1).x, mPoint.get(i - 1).y);
				} else {

					path.quadTo(mPoint.get(i - 1).x, mPoint.get(i - 1).y,
							(mPoint.get(i - 1).x + mPoint.get(i).x) / 2,
							(mPoint.get(i - 1).y + mPoint.get(i).y) / 2);

				}
			}
			
			// Smart cut hands off to EdgeDetectTask, which takes its outline from
			// mCutView.getEdgePath rather than the local path.
			new EdgeDetectTask().execute();

		} else if (mCutView.getCutMode() == CUTMODE.FREE_FORM) {
			for (i = 0; i < mPoint.size(); i++) {
				if (i == 0) {
					path.moveTo(mPoint.get(i).x, mPoint.get(i).y);
				} else if (i == mPoint.size() - 1) {
					path.lineTo(mPoint.get(i - 1).x, mPoint.get(i - 1).y);
				} else {

					path.quadTo(mPoint.get(i - 1).x, mPoint.get(i - 1).y,
							(mPoint.get(i - 1).x + mPoint.get(i).x) / 2,
							(mPoint.get(i - 1).y + mPoint.get(i).y) / 2);

				}
			}
		} else {
			// Shape modes take the first two points as the converted corners of the shape box.
			RectF imageBound = new RectF(mPoint.get(0).x, mPoint.get(0).y,
					mPoint.get(1).x, mPoint.get(1).y);
			path = drawShapes(imageBound);

		}

		// Non-smart modes cut with the original view-space bounds and mPath, not with the
		// converted points.
		try {
			if (mCutView.getCutMode() != CUTMODE.SMART_CUT) {
				showConfirmationDialog(bounds, mPath);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Runs cutAndSave with isdone false in the background to build the full-resolution preview in
	 * mCroppedBitmap. It then shows a dialog whose done, close and advanced buttons decide what
	 * happens to the cut.
	 */
	private void showConfirmationDialog(final RectF bounds, final Path mPath) throws IOException {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// The dialog cannot be cancelled, so the user has to leave it through one of its three
		// buttons.
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.layout_dialog_confirmation);
		final ImageView done=(ImageView)dialog.findViewById(R.id.button_done);
		final ImageView close=(ImageView)dialog.findViewById(R.id.button_close);
		final ImageView croppedimage=(ImageView)dialog.findViewById(R.id.imageView_cropped);
		final ImageView advanced=(ImageView)dialog.findViewById(R.id.button_adavanced);

		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("processing...");
		progressDialog.setCancelable(false);
		new AsyncTask<String, Integer, String>(){


			@Override
			protected String doInBackground(String... params) {
					
					try {
						cutAndSave(bounds,mPath,false);
					} catch (IOException e) {
						// no preview: an earlier cut's size flag must not show the dialog
						mImagesize = 0;
						e.printStackTrace();
					}
					return null;
			}

			@Override
			protected void onPostExecute(String result) {
				progressDialog.dismiss();
				// The dialog opens only when the cut produced a result and no dialog is already
				// open.
				if(mImagesize!=0){
				if(!isAlreadyOpened){
				dialog.show();
				isAlreadyOpened=true;
				}
				}
				croppedimage.setImageBitmap(mCroppedBitmap);
				super.onPostExecute(result);
				done.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Done saves the view-sized cut from getViewSizeCroppedImage, not the
						// full-resolution preview, which is recycled first.
						processDialog=new ProcessProgressDialog(CutActivity.this);
						
						if(mCroppedBitmap!=null){
							mCroppedBitmap.recycle();
							mCroppedBitmap=null;
						}
						openAdvancedEdit = false;
						saveAllImagesExact(mCutView.getViewSizeCroppedImage());
					}
				});

				close.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(mCroppedBitmap!=null){
							mCroppedBitmap.recycle();
							mCroppedBitmap=null;
						}
						
						// Free-form cuts clear their outline. Shape modes set the same mode again
						// on mCutView.
						if(mCutView.getCutMode()==CUTMODE.FREE_FORM){
							mCutView.clearPath();
						}
						else
							mCutView.setCutMode(mCutView.getCutMode());
						dialog.dismiss();
						isAlreadyOpened=false;
					}
				});
				advanced.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						processDialog=new ProcessProgressDialog(CutActivity.this);
						if(mCroppedBitmap!=null){
							mCroppedBitmap.recycle();
							mCroppedBitmap=null;
						}
					// Same as done, but launchNextActivity will open the advanced editor or flag
					// it in the result.
					openAdvancedEdit = true;
					saveAllImagesExact(mCutView.getViewSizeCroppedImage());
					}
				});
			}

			@Override
			protected void onPreExecute() {
				progressDialog.show();
				super.onPreExecute();
			}

		}.execute();
	}

	/**
	 * Maps view points to bitmap pixels, assuming the bitmap fills the screen less the gapRect
	 * margin on each side. Example: screen 1080x1920, gapRect left 40 and top 100, bitmap
	 * 2000x860. The area is 1000x1720, wRatio is 2.0 and hRatio is 0.5, so the point (540, 960)
	 * becomes (1000, 430).
	 */
	private void convertToImageCoordinate(List<Point> mPoint) {
		for (Point point : mPoint) {
			Bitmap bitmap = mCutView.getBitmap();
			float w = screen.x;
			float h = screen.y;
			int intrinsicHeight = bitmap.getHeight();
			int intrinsicWidth = bitmap.getWidth();
			int height = (int) (h - 2 * mCutView.gapRect.top);
			int width = (int) (w - 2 * mCutView.gapRect.left);
			float hRatio = (intrinsicHeight * 1.0f / height * 1.0f);
			float wRatio = (intrinsicWidth * 1.0f / width * 1.0f);
			
			point.x = (int)(wRatio *(point.x - mCutView.gapRect.left));
			point.y = (int)(hRatio *(point.y - mCutView.gapRect.top));
		}

	}

	/**
	 * Decodes only the outlined region of the full-size file instead of the whole image, then
	 * clips it to the outline on a transparent bitmap.
	 */
	private void cutAndSave(RectF bounds, Path mPath,boolean isdone) throws IOException {
		File f = new File(url);

		BitmapFactory.Options options = new BitmapFactory.Options();
		// This pass reads only the stored size into options, which is used below for scaling and
		// for clamping.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(url, options);

		FileInputStream in = new FileInputStream(f);
		BitmapRegionDecoder decoder;
		try {
			decoder = BitmapRegionDecoder.newInstance(in, false);
		} finally {
			Util.closeSilently(in);
		}
		RectF rectF = new RectF(bounds);
		// rectF becomes relative to the displayed image, and cutPath becomes relative to the cut
		// bounds, so cutPath lines up with the top left of the decoded region.
		rectF.offset(-mCutView.dest.left, -mCutView.dest.top);
		Path cutPath = new Path(mPath);
		cutPath.offset(-bounds.left, -bounds.top);
		// scaleFactor is stored pixels per displayed pixel. For 90 or 270 degrees the stored width
		// lies along the displayed height. Example: a 4000x3000 file turned 90 degrees and shown
		// in a 600x800 dest gives 4000/800 = 5.
		float scaleFactor = 0.0f;
		/**
		 * If at 90 or 270 switch height/width
		 */
		boolean rotated = angle == 270 || angle == 90;
		if (rotated) {
			scaleFactor = (float) options.outWidth / (mCutView.dest.height());
		} else {
			scaleFactor = (float) options.outWidth / (mCutView.dest.width());
		}
		// Turns the displayed rect back into the unrotated frame that the file's pixels are stored
		// in.
		rectF = getRotatedRect(rectF, angle, mCutView.dest.width(),
				mCutView.dest.height());
		

		Matrix matrix = new Matrix();
		matrix.postScale(scaleFactor, scaleFactor);

		RectF dst = new RectF();
		RectF src = new RectF(rectF);
		matrix.mapRect(dst, src);
		
		Rect region = new Rect();
		dst.roundOut(region);
		
		// Clamps the region to the stored image so that an outline reaching past the image edge
		// still decodes.
		region.set(region.left >0 ? region.left :0, region.top>0?region.top:0, region.right<=options.outWidth ? region.right:options.outWidth, region.bottom<=options.outHeight? region.bottom:options.outHeight);
		
		if(region.width()>0 && region.height()>0){
		options.inJustDecodeBounds = false;
		float differ=1;
		// Files with either side of 2000 or more are decoded at half resolution, and differ halves
		// the path scale to match. With scaleFactor 5 the path is then scaled by 2.5.
		if(options.outWidth >= 2000 || options.outHeight >= 2000){
			options.inSampleSize = 2;
			differ=2;
		}
		
		Bitmap bitmap = decoder.decodeRegion(region, options);
		decoder.recycle();
		
		matrix.reset();
		matrix.postRotate(angle);
		
		if(bitmap==null||bitmap.getWidth()<=0 ||bitmap.getHeight()<=0)
			return;
		// The region is decoded unrotated and then turned by angle, so it matches the upright
		// orientation that cutPath was drawn in.
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		
		// A fresh ARGB_8888 bitmap starts fully transparent and has the same size as the rotated
		// region.
		Bitmap scaleBmp = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Matrix scaleMatrix = new Matrix();
			scaleMatrix.setScale(scaleFactor/differ, scaleFactor/differ);
			// Scales cutPath from display units into the pixels of the decoded region.
			cutPath.transform(scaleMatrix);

		Canvas c = new Canvas(scaleBmp);

		Paint mPaint = new Paint();

		c.save();
		// Only pixels inside cutPath are copied. Everything else in the ARGB_8888 bitmap stays
		// transparent.
		c.clipPath(cutPath);
		c.drawBitmap(bitmap, 0, 0, mPaint);
		c.restore();
		// mImagesize 1 tells showConfirmationDialog that there is a result to preview. isdone true
		// saves straight away through saveAllImages with mCutBitmap set to the result.
		mImagesize = 1;
		mCroppedBitmap = scaleBmp;
		if(isdone){
		mCutBitmap = scaleBmp;
		saveAllImages();
		}
		}
		else{
			decoder.recycle();
			mCroppedBitmap =null;
			mImagesize=0;
			
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(CutActivity.this, "Too small area to Cut. Please Draw a loop over larger area to cut.", Toast.LENGTH_LONG).show();
					
				}
			});
			
		}
	}
	
	/**
	 * Builds a name from the current time to the second plus ".png", so two calls within one
	 * second give the same name.
	 */
	public static String getCurrentImageName(){
		  DateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
		    return (fmt.format(new Date()) + ".png");
		 }

	/**
	 * Saves the bitmap as a PNG in the cut folder.
	 * 
	 * @param mBitmap
	 *            the bitmap to save
	 */
	private void saveOutput(Bitmap mBitmap) {
		// Writes the bitmap as a PNG named by the current millisecond into Constants.CUT, creating
		// the folder first. A write error is swallowed and returns without a file.
		filePath = "";
			filePath = Constants.CUT;
	
			File file = new File(filePath);  
			file.mkdirs();//create folders where write files
			
			filePath = filePath+File.separator+
					System.currentTimeMillis()+".png";
				

		Uri tempSaveUri = Uri.fromFile(new File(filePath));
		if (tempSaveUri != null) {
			OutputStream outputStream = null;
			try {
				outputStream = getContentResolver().openOutputStream(
						tempSaveUri);
				if (outputStream != null) {
					mBitmap.compress(Bitmap.CompressFormat.PNG, 100,
							outputStream);
				}
			} catch (IOException exception) {
				return;
			} finally {
				Util.closeSilently(outputStream);
			}
		}
	}

	/*
	 * Gets the final bitmap.
	 * @return the final bitmap
	 */
	private Bitmap getFinalBitmap() {
		// Draws mCutView's current contents into a new bitmap of the view's size. The view must
		// already be laid out, since createBitmap rejects a zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(mCutView.getWidth(), mCutView.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		mCutView.draw(c);
		return bitmap;
	}

	@Override
	protected void onDestroy() {
		// Releases the thumbnail cache held by imageLoader.
		if(imageLoader!=null)
			imageLoader.clearCache();
		super.onDestroy();
	}

	/**
	 * Builds the path of the current cut shape inside the given bounds.
	 * 
	 * @param bounds
	 *            the shape bounds
	 */
	private Path drawShapes(final RectF bounds) {

		// Builds a closed path for the shape in current_cut_mode inside the given box. Any mode
		// without a branch returns an empty path.
		Path mPath = new Path();
		final Rect mDrawRect;
		mDrawRect = new Rect((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
		// The heart is drawn on a 130x120 grid and stretched to the box. Example: a 260x240 box
		// gives wScale and hScale of 2, so the path starts at (left + 130, top + 40).
		if (current_cut_mode == CUTMODE.HEART) {
			int width = mDrawRect.width();
			int height = mDrawRect.height();
			float W = 130, H = 120;
			// Graceful resize
			float wScale = (width * 1.0f) / W * 1.0f;
			float hScale = (height * 1.0f) / H * 1.0f;
			float x = mDrawRect.left + 65 * wScale;
			float y = mDrawRect.top + 20 * hScale;
			mPath.moveTo(x, y);

			float x1 = mDrawRect.left + 65 * wScale;
			float y1 = mDrawRect.top + 17 * hScale;
			float x2 = mDrawRect.left + 60 * wScale;
			float y2 = mDrawRect.top + 5 * hScale;
			float x3 = mDrawRect.left + 45 * wScale;
			float y3 = mDrawRect.top + 5 * hScale;

			mPath.cubicTo(x1, y1, x2, y2, x3, y3);

			x1 = mDrawRect.left + 0 * wScale;
			y1 = mDrawRect.top + 5 * hScale;
			x2 = mDrawRect.left + 0 * wScale;
			y2 = mDrawRect.top + 42.5f * hScale;
			x3 = mDrawRect.left + 0 * wScale;
			y3 = mDrawRect.top + 42.5f * hScale;

			mPath.cubicTo(x1, y1, x2, y2, x3, y3);

			x1 = mDrawRect.left + 0 * wScale;
			y1 = mDrawRect.top + 80 * hScale;
			x2 = mDrawRect.left + 20 * wScale;
			y2 = mDrawRect.top + 102 * hScale;
			x3 = mDrawRect.left + 65 * wScale;
			y3 = mDrawRect.top + 120 * hScale;

			mPath.cubicTo(x1, y1, x2, y2, x3, y3);

			x1 = mDrawRect.left + 110 * wScale;
			y1 = mDrawRect.top + 102 * hScale;
			x2 = mDrawRect.left + 130 * wScale;
			y2 = mDrawRect.top + 80 * hScale;
			x3 = mDrawRect.left + 130 * wScale;
			y3 = mDrawRect.top + 42.5f * hScale;

			mPath.cubicTo(x1, y1, x2, y2, x3, y3);

			x1 = mDrawRect.left + 130 * wScale;
			y1 = mDrawRect.top + 42.5f * hScale;
			x2 = mDrawRect.left + 130 * wScale;
			y2 = mDrawRect.top + 5 * hScale;
			x3 = mDrawRect.left + 90 * wScale;
			y3 = mDrawRect.top + 5 * hScale;

			mPath.cubicTo(x1, y1, x2, y2, x3, y3);

			x1 = mDrawRect.left + 75 * wScale;
			y1 = mDrawRect.top + 5 * hScale;
			x2 = mDrawRect.left + 65 * wScale;
			y2 = mDrawRect.top + 17 * hScale;
			x3 = mDrawRect.left + 65 * wScale;
			y3 = mDrawRect.top + 20 * hScale;

			mPath.cubicTo(x1, y1, x2, y2, x3, y3);
			mPath.close();

		} else if (current_cut_mode == CUTMODE.STAR) {

			// The star uses the shorter side. Its apex sits at the top center, and the two lower
			// points lie minDim below it and bigA to each side. With minDim 100, bigA is 100 × tan
			// 18°, about 32.5. The two inner points are littleB below the apex.
			int width = mDrawRect.width();
			int height = mDrawRect.height();
			int minDim = Math.min(width, height);

			double bigHypot = minDim / Math.cos(Math.toRadians(STAR_ANGLE_HALF));
			double bigB = minDim;
			double bigA = bigB * Math.tan(Math.toRadians(STAR_ANGLE_HALF));

			double littleHypot = bigHypot / (2 + (2 * Math.cos(Math.toRadians(STAR_OPP_ANGLE))));
			double littleA = littleHypot * Math.cos(Math.toRadians(STAR_OPP_ANGLE));
			double littleB = littleHypot * Math.sin(Math.toRadians(STAR_OPP_ANGLE));

			int topXPoint = mDrawRect.left + (width / 2);
			int topYPoint = mDrawRect.top;
			mPath.moveTo(topXPoint, topYPoint);
			mPath.lineTo((int) (topXPoint + bigA), (int) (topYPoint + bigB));
			mPath.lineTo((int) (topXPoint - littleA - littleB), (int) (topYPoint + littleB));
			mPath.lineTo((int) (topXPoint + littleA + littleB), (int) (topYPoint + littleB));
			mPath.lineTo((int) (topXPoint - bigA), (int) (topYPoint + bigB));
			mPath.lineTo(topXPoint, topYPoint);
			mPath.close();
		} else if (current_cut_mode == CUTMODE.CIRCLE) {
			// The radius is half the box width, so a box taller than it is wide gives a circle
			// that does not reach the top and bottom.
			float width = mDrawRect.width();
			float height = mDrawRect.height();
			mPath.addCircle(mDrawRect.left + (width / 2.0f), mDrawRect.top + (height / 2.0f), width / 2.0f,
					Path.Direction.CW);

		} else if (current_cut_mode == CUTMODE.SQUARE) {
			// The box is used as is, so a box that is not square gives a rectangle.
			mPath.addRect(new RectF(mDrawRect),Path.Direction.CW);
		}
		
		return mPath;
		

	}

	/**
	 * Maps a rect from the rotated display back into the unrotated frame of size baseWidth by
	 * baseHeight. Example: base width 600, rect (100, 50, 200, 150) at 90 degrees gives (50, 400,
	 * 150, 500). Angles other than 90, 180 and 270 leave the rect unchanged.
	 */
	private RectF getRotatedRect(RectF rectF, int rotation, int baseWidth,
			int baseHeight) {
		if (rotation == 0) {
			return rectF;
		} else if (rotation == 90) {
			return new RectF(rectF.top, baseWidth - rectF.right, rectF.top
					+ rectF.height(), baseWidth - rectF.right + rectF.width());
		} else if (rotation == 180) {
			return new RectF(baseWidth - rectF.right, baseHeight
					- rectF.bottom, baseWidth - rectF.left, baseHeight
					- rectF.top);
		} else if (rotation == 270) {
			return new RectF(baseHeight - rectF.bottom, rectF.left, baseHeight
					- rectF.top, rectF.right);
		}
		return rectF;
	}
	@Override
	public void onDoubleTapListener(Object img, CustomTouch.PointInfo pointInfo) {
		
	}
	

	/**
	 * Writes the cut image mCutBitmap in two forms and the view-sized original under a shared millisecond
	 * timestamp. The three paths differ only by the Constants suffix. The cropped and original
	 * files go in ADVANCE_CUT, which saveNoMediaFile hides from the media scanner, and the trimmed
	 * file goes in CUT.
	 */
	private void saveAllImages() {
		// The cropped and original paths go into ADVANCE_CUT and the trimmed path into CUT, all
		// with the same time value.
		String path=Constants.ADVANCE_CUT;
		File file = new File(path);  
		file.mkdirs();//create folders where write files
		long time=System.currentTimeMillis();
		mCroppedPath = path+File.separator+time+Constants.CROPPED+".png";
		mOriginalPath = path+File.separator+time+Constants.ORIGINAL+".png";
		path=Constants.CUT;
		File file1 = new File(path);  
		file1.mkdirs();//create folders where write files
		mTrimmedPath = path+File.separator+time+Constants.TRIMMED+".png";
		saveNoMediaFile();
		Bitmap trimmed = cropTransparentArea(mCutBitmap);
		if(!mCutBitmap.isRecycled() && mCutBitmap!=null){

			// In result-return mode the three saves run in parallel, and mCount starts the next
			// step after all three finish.
			if (getIntent().getBooleanExtra(EXTRA_RESULT_RETURN, false)) {
				SaveImageTask trimmedTask = new SaveImageTask(trimmed, mTrimmedPath);
				SaveImageTask croppedTask = new SaveImageTask(mCutBitmap, mCroppedPath);
				SaveImageTask originalTask = new SaveImageTask(mCutView.getViewSizeImage(), mOriginalPath);
				StartAsyncTaskInParallel(croppedTask);
				StartAsyncTaskInParallel(trimmedTask);
				StartAsyncTaskInParallel(originalTask);
			} 
			else{
				// execute() queues these on AsyncTask's serial executor, so the trimmed file is
				// written first and its completion opens the next screen. The cropped and original
				// saves can still be pending, which is why the flag stays false until the original
				// is written.
				IS_ALL_IMAGES_SAVED=false;
				SaveImageTaskTrimmed trimmedTask = new SaveImageTaskTrimmed(trimmed, mTrimmedPath);
				trimmedTask.execute();
				SaveImageTask croppedTask = new SaveImageTask(mCutBitmap, mCroppedPath);
				croppedTask.execute();
				SaveImageTaskOriginal originalTask = new SaveImageTaskOriginal(mCutView.getViewSizeImage(), mOriginalPath);
				originalTask.execute();
			}
		}
	}
	
	/**
	 * Does the same as saveAllImages for a bitmap passed in rather than held in mCutBitmap.
	 */
	private void saveAllImagesExact(Bitmap b) {
		String path=Constants.ADVANCE_CUT;
		File file = new File(path);  
		file.mkdirs();//create folders where write files
		long time=System.currentTimeMillis();
		mCroppedPath = path+File.separator+time+Constants.CROPPED+".png";
		mOriginalPath = path+File.separator+time+Constants.ORIGINAL+".png";
		path=Constants.CUT;
		File file1 = new File(path);  
		file1.mkdirs();//create folders where write files
		mTrimmedPath = path+File.separator+time+Constants.TRIMMED+".png";
		saveNoMediaFile();
		Bitmap trimmed = cropTransparentArea(b);
		if(!b.isRecycled() && b!=null){

			// Both branches match saveAllImages, using b in place of mCutBitmap.
			if (getIntent().getBooleanExtra(EXTRA_RESULT_RETURN, false)) {
				SaveImageTask trimmedTask = new SaveImageTask(trimmed, mTrimmedPath);
				SaveImageTask croppedTask = new SaveImageTask(b, mCroppedPath);
				SaveImageTask originalTask = new SaveImageTask(mCutView.getViewSizeImage(), mOriginalPath);
				StartAsyncTaskInParallel(croppedTask);
				StartAsyncTaskInParallel(trimmedTask);
				StartAsyncTaskInParallel(originalTask);
			} 
			else{
				IS_ALL_IMAGES_SAVED=false;
				SaveImageTaskTrimmed trimmedTask = new SaveImageTaskTrimmed(trimmed, mTrimmedPath);
				trimmedTask.execute();
				SaveImageTask croppedTask = new SaveImageTask(b, mCroppedPath);
				croppedTask.execute();
				SaveImageTaskOriginal originalTask = new SaveImageTaskOriginal(mCutView.getViewSizeImage(), mOriginalPath);
				originalTask.execute();
			}
		}
	}
	
	
	/**
	 * Writes its bitmap and then recycles it, so the bitmap passed in must not be used after the
	 * task runs.
	 */
	class SaveImageTask extends AsyncTask<Void, Void, Void>
	{
		Bitmap mSavebmp;
		String mSavePath;
		
		public SaveImageTask(Bitmap bmp,String path) {
			mSavebmp=bmp;
			mSavePath=path;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			saveCutBitmap(mSavebmp,mSavePath);
			mSavebmp.recycle();
			mSavebmp=null;
			System.gc();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			mCount++;
			// Only in result-return mode does the third completion finish the activity. In the
			// other mode SaveImageTaskTrimmed does that.
			if(mCount == 3 && getIntent().getBooleanExtra(EXTRA_RESULT_RETURN,false)){
				launchNextActivity();
			}
			
		}
	}
	
	class SaveImageTaskOriginal extends AsyncTask<Void, Void, Void>
	{
		Bitmap mSavebmp;
		String mSavePath;
		
		public SaveImageTaskOriginal(Bitmap bmp,String path) {
			mSavebmp=bmp;
			mSavePath=path;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			saveCutBitmap(mSavebmp,mSavePath);
			mSavebmp.recycle();
			mSavebmp=null;
			System.gc();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Marks the end of the non-result save, since this task is queued last.
			IS_ALL_IMAGES_SAVED=true;
			
		}
	}
	
	/**
	 * Unlike the other save tasks, this one does not recycle its bitmap.
	 */
	class SaveImageTaskTrimmed extends AsyncTask<Void, Void, Void>
	{
		Bitmap mSavebmp;
		String mSavePath;
		
		public SaveImageTaskTrimmed(Bitmap bmp,String path) {
			mSavebmp=bmp;
			mSavePath=path;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			saveCutBitmap(mSavebmp,mSavePath);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// launchNextActivity dismisses processDialog too. This dismissal clears it first.
			if(processDialog!=null){
				processDialog.dismissDialog();
				processDialog = null;
			}
			
			launchNextActivity();
			
		}
	}
	
	/**
	 * Renders the whole view through getFinalBitmap and saves it with saveOutput. A progress
	 * dialog is shown only if none is already open.
	 */
	class SaveTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			if (pd == null) {
				pd = new ProgressDialog(CutActivity.this);
				pd.setCancelable(false);
				pd.setTitle("Please Wait");
				pd.setMessage("Save process in progress....");
				pd.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			Bitmap original = getFinalBitmap();
			saveOutput(original);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (pd != null) {
				pd.dismiss();
				pd = null;
			}
		}
	}
	
	/**
	 * Writes a PNG straight through a FileOutputStream. PNG is lossless, so the quality value of
	 * 100 has no effect. An error is printed and can leave a partial file behind.
	 */
	private void saveCutBitmap(Bitmap bitmap,String path) {
		Uri tempSaveUri = Uri.fromFile(new File(path));
		if (tempSaveUri != null) {
			OutputStream outputStream = null;
			try {
				outputStream = new FileOutputStream(path);
				if (outputStream != null) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100,
							outputStream);
				}
			} catch (IOException exception) {
				exception.printStackTrace();
			} finally {
				Util.closeSilently(outputStream);
			}

		}
	}
	
	
	/**
	 * Returns a new bitmap of the smallest box that holds every non-transparent pixel, found by
	 * scanning each pixel with getPixel. This is slow on large bitmaps. A wholly transparent
	 * bitmap gives no box and is returned as a copy.
	 */
	private Bitmap cropTransparentArea(Bitmap bitmap) {

		// Starts the bounds inverted so that the first non-transparent pixel sets all four.
		// Example: a 10x10 bitmap with content only at (2,3) and (5,7) gives x 2..5 and y 3..7, a
		// 4x5 result.
		int minX = bitmap.getWidth();
		int minY = bitmap.getHeight();
		int maxX = 0;
		int maxY = 0;
		for(int x=0; x<bitmap.getWidth(); x++) {
		for(int y=0; y<bitmap.getHeight(); y++) {
		int color = bitmap.getPixel(x, y);
		// Color.TRANSPARENT is 0, so only pixels that are entirely zero count as empty. A pixel
		// with zero alpha but non-zero color bits counts as content.
		if(color!=Color.TRANSPARENT) {
		if(minY>y) minY=y;
		if(maxY<y) maxY=y;
		if(minX>x) minX=x;
		if(maxX<x) maxX=x;
		}
		}
		}
		final int diffX = maxX - minX + 1;
		final int diffY = maxY - minY + 1;
		if(diffX>0 && diffY>0)
			return Bitmap.createBitmap(bitmap, minX, minY, diffX, diffY);
		return Bitmap.createBitmap(bitmap);
	}
	
	/**
	 * Makes sure a .nomedia file exists in ADVANCE_CUT so the media scanner skips that folder. An
	 * existing file is left as it is.
	 */
	private void saveNoMediaFile(){
		
		filePath = "";
	
			filePath = Constants.ADVANCE_CUT;

			File file = new File(filePath);  
			file.mkdirs();//create folders where write files
			
			filePath = filePath+File.separator+
					".nomedia";
				
			File file1 = new File(filePath);
			if(!file1.exists()){
				try {
					file1.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
	}
	
	/**
	 * From Honeycomb on, the thread pool lets the three save tasks run at the same time instead of
	 * queuing on the serial executor.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void StartAsyncTaskInParallel(SaveImageTask task) {
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	    else
	        task.execute();
	}
	
	/**
	 * Decodes each path in demo, wraps it in an ImageObject and adds it to mCutView centered in
	 * the view. Any exception returns 0, which shows a message and closes the activity.
	 */
	class BackgroundTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {

			if (pd == null) {

				pd = new ProgressDialog(CutActivity.this);

				pd.setCancelable(false);

				pd.setTitle("Please Wait");
				pd.show();
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {
			if (demo != null) {
				try {

					for (int i = 0; i < demo.size(); i++) {
						
						Bitmap bmp = null;
						if (i < demo.size()) {
							bmp = decodeUri(demo.get(i));
						}
						ImageObject imgObject = new ImageObject(bmp,getResources());
						mCutView.init(imgObject);
						// Offsets that center the decoded bitmap in mCutView.
						int[] cord = {mCutView.getWidth() / 2 - bmp.getWidth() / 2,
								mCutView.getHeight() / 2 - bmp.getHeight() / 2 };
						mCutView.loadImages(CutActivity.this, true,
								cord);
					}
					return 1;
				} catch (Exception e) {
					return 0;

				}
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (pd != null)
				pd.dismiss();
			if (result == 0) {
				Toast.makeText(CutActivity.this, "Unable to create collage",
						Toast.LENGTH_SHORT).show();
				CutActivity.this.finish();
			} else
				mCutView.invalidate();
		}

	}
	
	/**
	 * Runs the smart-cut edge detection on the view-sized image. A null result closes the progress
	 * and shows the failure, and the cut can be saved again.
	 */
	private class EdgeDetectTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			// The progress is created before edge detection and stays up until the save completes
			// or the detection fails.
			processDialog=new ProcessProgressDialog(CutActivity.this);
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				Path path = mCutView.getEdgePath();
					// The edge path and clipping rect from mCutView are applied to the view-sized
					// image, and the result is stored in mCutBitmap for saveAllImages.
					mCutBitmap = BrUtil._convertImage_Client(mCutView.getViewSizeImage(), path,
							mCutView.getClippingRect());
					
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if (mCutBitmap != null) {
				// A successful smart cut always ends in the advanced edit branch of
				// launchNextActivity.
				openAdvancedEdit = true;
				saveAllImages();
			} else {
				if(processDialog!=null){
					processDialog.dismissDialog();
					processDialog = null;
				}
				Toast.makeText(CutActivity.this, getString(R.string.msg_unable_to_save), Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Dismisses any progress dialog, then either returns the trimmed path with the advanced edit
	 * flag or opens the next screen. It always finishes the activity afterwards.
	 */
	private void launchNextActivity() {
		if(processDialog!=null){
			processDialog.dismissDialog();
			processDialog = null;
		}
		
		if (getIntent().getBooleanExtra(EXTRA_RESULT_RETURN, false)) {
			if (openAdvancedEdit) {
				Intent intent = new Intent();
				intent.putExtra("path", mTrimmedPath);
				intent.putExtra(EXTRA_OPEN_ADVANCE_EDIT, true);
				setResult(RESULT_OK, intent);
			} else {
				Intent intent = new Intent();
				intent.putExtra("path", mTrimmedPath);
				intent.putExtra(EXTRA_OPEN_ADVANCE_EDIT, false);
				setResult(RESULT_OK, intent);
			}
		} else {
			if(openAdvancedEdit) {
				// The advanced screen receives all three paths, with the trimmed path passed both
				// as "imgPath" and under its own extra.
				Intent intent = new Intent(this, AdvancedImageDisplayScreen.class);
				intent.putExtra("imgPath",mTrimmedPath);
				intent.putExtra(EditActivity.EXTRA_CROPPED_IMAGE_PATH,mCroppedPath);
				intent.putExtra(EditActivity.EXTRA_ORIGINAL_IMAGE_PATH,mOriginalPath);
				intent.putExtra(EditActivity.EXTRA_TRIMMED_IMAGE_PATH,mTrimmedPath);
				startActivity(intent);
			} else{
				Toast.makeText(CutActivity.this, "Cut Photo Copied Successfully. You can edit it in Advanced Edit or Paste it on another photo using Paste Tool. ", Toast.LENGTH_LONG).show();
			}
		}
		finish();
	}
		
		/**
		 * Marks the chosen cut style button as selected, resets the other three, and switches
		 * mCutView to the matching mode.
		 */
		public void onCutStyleClick(View v) {
			switch (v.getId()) {
			case R.id.imageButtonIcSmartCut:
				imageBtnSmartCut.setImageResource(R.drawable.btn_smartcut_selected);
				imageBtnExactCut.setImageResource(R.drawable.btn_exactcut_normal);
				imageBtnCircleCut.setImageResource(R.drawable.btn_circularcut_normal);
				imageBtnSquareCut.setImageResource(R.drawable.btn_squarecut_normal);
				mCutView.setCutMode(CUTMODE.SMART_CUT);
				break;
			case R.id.imageButtonIcExactCut:
				imageBtnSmartCut.setImageResource(R.drawable.btn_smartcut_normal);
				imageBtnExactCut.setImageResource(R.drawable.btn_exactcut_selected);
				imageBtnCircleCut.setImageResource(R.drawable.btn_circularcut_normal);
				imageBtnSquareCut.setImageResource(R.drawable.btn_squarecut_normal);
				mCutView.setCutMode(CUTMODE.FREE_FORM);
				break;
			case R.id.imageButtonIcCircleCut:
				imageBtnSmartCut.setImageResource(R.drawable.btn_smartcut_normal);
				imageBtnExactCut.setImageResource(R.drawable.btn_exactcut_normal);
				imageBtnCircleCut.setImageResource(R.drawable.btn_circularcut_selected);
				imageBtnSquareCut.setImageResource(R.drawable.btn_squarecut_normal);
				mCutView.setCutMode(CUTMODE.CIRCLE);
				break;
			case R.id.imageButtonIcSquareCut:
				imageBtnSmartCut.setImageResource(R.drawable.btn_smartcut_normal);
				imageBtnExactCut.setImageResource(R.drawable.btn_exactcut_normal);
				imageBtnCircleCut.setImageResource(R.drawable.btn_circularcut_normal);
				imageBtnSquareCut.setImageResource(R.drawable.btn_squarecut_selected);
				mCutView.setCutMode(CUTMODE.SQUARE);
				break;

			default:
				break;
			}
		}

		/**
		 * Shows or hides the cut style options. INVISIBLE keeps the options' layout space when
		 * they are hidden.
		 */
		public void cutStyle(View view) {
			if (mLinearCutStyleOptions.getVisibility() == View.VISIBLE) {
				mLinearCutStyleOptions.setVisibility(View.INVISIBLE);
			} else {
				mLinearCutStyleOptions.setVisibility(View.VISIBLE);
			}
		}
	
}
