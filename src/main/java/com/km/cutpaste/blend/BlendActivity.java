/*
 * Lets the user place a cut-out picture over a chosen background inside a BlendView and save the
 * rendered view as a PNG. Creating the activity reads an optional licence extra and loads the
 * files in Constants.CUT into a horizontal paste strip. After the first layout pass, it loads the
 * cut from the "imgPath" extra and a bundled background drawable. Pictures chosen in other screens
 * come back through onActivityResult, which either sends them through CutActivity and optionally
 * EditActivity or decodes them directly in BackgroundTask. Each load finishes in loadImageObject,
 * which rebuilds the scaled background object in mView; imagePaths, mBackgroundBitmap, mImgObject
 * and the shared progress dialog pd carry state between these steps.
 */
package com.km.cutpaste.blend;

import afzkl.development.colorpickerview.dialog.ColorPickerDialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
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
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.collagepro.cutpaste.photoeditor.R;
import com.km.cutpaste.util.BlendView;
import com.km.cutpaste.util.Constants;
import com.km.cutpaste.util.CutActivity;
import com.km.cutpaste.util.EditActivity;
import com.km.cutpaste.util.Paste;
import com.km.cutpaste.util.ProcessProgressDialog;
import com.km.cutpaste.util.SortComparator;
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
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class BlendActivity extends Activity implements OnClickListener {
	private BlendView mView;
	public static final String EXTRA_RESULT_RETURN = "result return";
	public static final String EXTRA_OPEN_ADVANCE_EDIT = "open advance edit";
	private ImageView mImageShowLicence;
	LinearLayout mBottomBar;
	private ImageButton mImgBtnSave;
	private ImageView mImgBtnPaste;
	RelativeLayout mLayoutPaste;
	/**
	 * The four request codes (100, 30, 20 and 500) must stay distinct, because onActivityResult
	 * routes each result only by this number.
	 */
	private static final int REQUEST_IMAGE_GALLERY = 100;
	private static final int REQUEST_ADVANCE_EDIT = 30;
	private String mLicence;
	private String mBackgroundPath;
	private Bitmap mBackgroundBitmap;
	/**
	 * Starts true so that the toggle in setViewVisibleHide, called once from onCreate, hides the
	 * paste strip and leaves this flag false.
	 */
	private boolean isPasteListShown = true;
	public ProcessProgressDialog pd;
	private LinearLayout mcontainerCutImages;
	public ImageLoader imageLoader;
	/**
	 * The background object currently held by mView, kept so loadImageObject can delete it before
	 * adding its replacement.
	 */
	private ImageObject mImgObject = null;
	private Point screen;
	private String url;
	protected static final int REQUEST_CUT_PHOTO_ONE = 20;
	ArrayList<String> imagePaths;
	/**
	 * Set by decodeUri from the EXIF orientation tag; it stays 0 when the tag is missing or
	 * unreadable.
	 */
	private int angle;
	/**
	 * Read in onActivityResult for REQUEST_IMAGE_GALLERY: true sends the picked picture to
	 * CutActivity first, false loads it into the view as is.
	 */
	boolean isCutSelectedImageAllowed = true;
	/**
	 * The last colour picked in the dialog, used as its starting colour the next time; it begins
	 * as white.
	 */
	private int color =  Color.WHITE;

	private final int REQUEST_IMAGE_GALLERY_BLEND = 500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blend);
		initViews();
		// A non-null "licence" extra shows the licence icon, whose click opens
		// PhotoLicenseActivity with that text.
		Intent intent = getIntent();
		if (intent != null) {
			try {
				mLicence = intent.getStringExtra("licence");
				if (mLicence != null) {
					mImageShowLicence.setVisibility(View.VISIBLE);
				} else {
					mImageShowLicence.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				Toast.makeText(this, "Unable to load photo.", Toast.LENGTH_LONG).show();
				finish();
				return;
			}
		}
		// The first call always hides the paste strip, because isPasteListShown starts true.
		setViewVisibleHide();
		fetchAndSortPasteResources();
		
	}
	public void onClickMagnifyingSetting(View v){
		//Need to implement
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK && false) {
			finish();
			result = true;
		} else
			result = super.onKeyDown(keyCode, event);
		return result;
	}

	private void initViews() {
		// The screen size stored here bounds every ThumbnailLoader decode in this activity.
		final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		final Display display = wm.getDefaultDisplay();
		screen = getDisplaySize(display);
		imageLoader = new ImageLoader(this, 150, 150);
		mView = (BlendView) findViewById(R.id.sticker);
		mImageShowLicence = (ImageView) findViewById(R.id.imgShowLicence);
		mBottomBar = (LinearLayout) findViewById(R.id.bottombar);
		mImgBtnSave = (ImageButton) findViewById(R.id.imageButtonIcSave);
		mImgBtnPaste = (ImageView) findViewById(R.id.imageButtonIcPaste);
		mLayoutPaste = (RelativeLayout) findViewById(R.id.layoutPasteList);
		mcontainerCutImages = (LinearLayout) findViewById(R.id.containerCutImages);
		mImageShowLicence.setVisibility(View.GONE);
		// Loading waits for the first layout pass, so that mView has its size before the cut and
		// background are placed.
		mView.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                	// Removing the listener first makes this block run once, not on every later
                	// layout.
                	mView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                	url = getIntent().getStringExtra("imgPath");
        			loadCutImage(url);
        			initBlendBackground();
                }
	     });
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		Intent browserIntent;
		switch (viewId) {
		case R.id.imgShowLicence:
			if (mLicence != null) {
				browserIntent = new Intent(this, PhotoLicenseActivity.class);
				browserIntent.putExtra("license", mLicence);
				startActivity(browserIntent);
			}

			break;
		case R.id.imageButtonIcSave:
			mLayoutPaste.setVisibility(View.GONE);
			isPasteListShown = false;
			// Saving runs only when mView reports a sticker; otherwise the user only sees a toast.
			if(mView.isStickerAdded()) {
				new SaveTask().execute();	
			} else {
				Toast.makeText(this, getString(R.string.msg_pls_add_sticker), Toast.LENGTH_SHORT).show();
			}
			break;
		// Marks the coming gallery result as one that must be cut in CutActivity before it is
		// shown.
		case R.id.imageViewAddCut: {
			isCutSelectedImageAllowed = true;
			Intent intent = new Intent(this, MainActivityTab.class);
			intent.putExtra("isCutSelected", true);
			startActivityForResult(intent, REQUEST_IMAGE_GALLERY);
			
		}
			break;
		case R.id.imageButtonIcPaste:
			if (mLayoutPaste.getVisibility() == View.VISIBLE) {
				mLayoutPaste.setVisibility(View.GONE);
				isPasteListShown = false;
			} else {
				mLayoutPaste.setVisibility(View.VISIBLE);
				isPasteListShown = true;
			}
			break;
		// The path returned under REQUEST_IMAGE_GALLERY_BLEND becomes the new background through
		// loadBackgroundBitmap.
		case R.id.imageButtonAddBackground:
			
			Intent intentAddBackground = new Intent(this, MainActivityTab.class);
			intentAddBackground.putExtra("isCutSelected", false);
			intentAddBackground.putExtra("titleKey", "Select image to blend on");
			startActivityForResult(intentAddBackground, REQUEST_IMAGE_GALLERY_BLEND);
			
			break;
		case R.id.imageButtonSelectColor: 
			openColorPickerDialog();
			
			
			break;
		// Same picker as imageViewAddCut, but the flag set below makes the result load straight
		// into the view without cutting.
		case R.id.imageViewOpenImage:
			mLayoutPaste.setVisibility(View.GONE);
			isPasteListShown = false;
			//for moving mode
			isCutSelectedImageAllowed = false;
			Intent intent = new Intent(this, MainActivityTab.class);
			intent.putExtra("isCutSelected", true);
			startActivityForResult(intent, REQUEST_IMAGE_GALLERY);
			break;
		case R.id.imageButtonIcDone:
			finish();
			break;
		}
	}
	
	/**
	 * Decodes the chosen background off the UI thread with decodeUri. On success it replaces
	 * mBackgroundBitmap and re-places it; on failure the old background stays and a toast is
	 * shown.
	 */
	private void loadBackgroundBitmap(final String url) {
		AsyncTask<String, Integer, Bitmap> task = new AsyncTask<String, Integer, Bitmap>() {
			ProgressDialog progressDialog;
			@Override
			protected void onPreExecute() {
				progressDialog = new ProgressDialog(BlendActivity.this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage("Loading...");
				progressDialog.show();
			}
			
			@Override
			protected Bitmap doInBackground(String...params) {
				Bitmap compositeImage = null;
				try {
					compositeImage = decodeUri(params[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return compositeImage;
			}
			
			@Override
			protected void onPostExecute(Bitmap result) {
				progressDialog.dismiss();
				if(result != null) {
					mBackgroundBitmap = result;
					loadImageObject();
				} else {
					Toast.makeText(BlendActivity.this, "Unable to load the Photo. Please try another photo.", Toast.LENGTH_LONG).show();
				}
			}
		};
		task.execute(new String[]{url});
	}

	/**
	 * Shows the save and paste buttons and flips the paste strip between shown and hidden, keeping
	 * isPasteListShown in step with it.
	 */
	private void setViewVisibleHide() {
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
	/**
	 * Lists the saved cuts in the background behind a dialog that cannot be cancelled, then builds
	 * the paste strip from them on the UI thread.
	 */
	private void fetchAndSortPasteResources() {
		AsyncTask<String, Integer, ArrayList<Paste>> backgroundTask = new AsyncTask<String, Integer, ArrayList<Paste>>() {
			ProgressDialog progressDialog;
			@Override
			protected void onPreExecute() {
				progressDialog = new ProgressDialog(BlendActivity.this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setCancelable(false);
				progressDialog.setMessage("Loading...");
				progressDialog.show();
			}

			@Override
			protected ArrayList<Paste> doInBackground(String... params) {
				ArrayList<Paste> mList = new ArrayList<Paste>();
	        		File f = new File(Constants.CUT);
	        		if(f.exists()) {
	        			File files[] = f.listFiles();

	        			for (int i = 0; files != null && i < files.length; i++) {
	        				// Only regular files are listed; subfolders are skipped.
	        				if(files[i].isFile()) {
	        					Paste p = new Paste();
	        					p.setModifiedDate(files[i].lastModified());
	        					p.setUrl(files[i].getAbsolutePath());
	        					mList.add(p);	

	        				}
	        			}	
	        		}

				// The strip shows the cuts in the order SortComparator gives, using the modified
				// time and path stored in each Paste.
				Collections.sort(mList, new SortComparator());

				return mList;
			}

			@Override
			protected void onPostExecute(ArrayList<Paste> result) {
				// The dialog is dismissed even when no list comes back.
				if(result != null) {
				populatePasteList(result);
				}
			if(progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
				super.onPostExecute(result);
			}

		};

		backgroundTask.execute();
	}
	/**
	 * Decodes a file scaled down toward the shorter screen side and rotated upright by its EXIF
	 * tag. Throws FileNotFoundException when the file cannot be opened.
	 */
	private Bitmap decodeUri(String selectedImage) throws FileNotFoundException {
		Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();

        
        File f = new File(selectedImage);
        // Decode image size only
        BitmapFactory.Options o = new BitmapFactory.Options();
        // This first pass reads only the image size into o.outWidth and o.outHeight; no pixels are
        // allocated.
        o.inJustDecodeBounds = true;
        FileInputStream in = new FileInputStream(f);
        BitmapFactory.decodeStream(in, null, o);
        Util.closeSilently(in);
        angle = 0;
		try {
			ExifInterface exif = new ExifInterface(selectedImage);
	        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
	        if(orientation == ExifInterface.ORIENTATION_ROTATE_90) {
	        	angle = 90;
	        } else if(orientation == ExifInterface.ORIENTATION_ROTATE_180) {
	        	angle = 180;
	        } else if(orientation == ExifInterface.ORIENTATION_ROTATE_270) {
	        	angle = 270;
	        }
		} catch (IOException  e) {
		}        
		// The sample size doubles while both halves stay at least the shorter screen side. For a
		// 1080x1920 screen and a 4000x3000 photo: 2000x1500 still fits, so scale becomes 2; 1000
		// is below 1080, so the loop stops and the photo decodes at about 2000x1500.
		int REQUIRED_SIZE = (width < height) ? width : height; 
		int width_tmp = o.outWidth, height_tmp = o.outHeight;
		int scale = 1;
		while (true) {
			if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
				break;
			}
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}
		BitmapFactory.Options optionsOne = new BitmapFactory.Options();
		optionsOne.inSampleSize = scale;
		in = new FileInputStream(f);
		Bitmap srcBitmap = BitmapFactory.decodeStream(in, null, optionsOne);
		Util.closeSilently(in);
		// Rotation makes a new bitmap and recycles the decoded one, so only the upright copy is
		// returned.
		if(angle != 0){
			Matrix matrix = new Matrix();
			matrix.postRotate(angle);
			Bitmap bmp = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);
			srcBitmap.recycle();
			srcBitmap = bmp;
		}
		return srcBitmap;
	}
	/**
	 * Uses Display.getSize where it exists and falls back to the older getWidth and getHeight when
	 * it throws NoSuchMethodError.
	 */
	@Deprecated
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
	 * Writes the bitmap under external storage at the folder in R.string.image_path, creating
	 * missing parent folders. It returns null without writing when the bitmap is already recycled.
	 */
	private File saveFile(Bitmap bitmap) throws FileNotFoundException {
		String path = Environment.getExternalStorageDirectory().toString() + getString(R.string.image_path)+getCurrentImageName();
		File file = new File(path);
		file.getParentFile().mkdirs();
		FileOutputStream fOut =  new FileOutputStream(file); 
		if(bitmap.isRecycled()){
			return null;
		}
		// PNG is lossless, so the quality value of 90 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut);
		
		try {
		    fOut.flush();
		    fOut.close();
		} catch (IOException e) {
		    e.printStackTrace();
		}

        return file;
	}

	/**
	 * The name is a 14-digit timestamp to the second plus ".png", so two saves in the same second
	 * resolve to the same path.
	 */
	public static String getCurrentImageName() {
		DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		String formattedDate = df.format(new Date());
		String FILE_NAME = formattedDate + ".png";
		return FILE_NAME;
	}

	/**
	 * Called from SaveTask.doInBackground, so the failure toast has to be posted with
	 * runOnUiThread.
	 */
	private void saveOutput(Bitmap mSaveBit) {
		try {
			saveFile(mSaveBit);
		} catch (FileNotFoundException e) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(BlendActivity.this, getString(R.string.msg_unable_to_save), Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Any non-OK result only sets RESULT_CANCELED on this activity; exceptions thrown
			// while handling a result are printed and swallowed.
			if (resultCode == RESULT_OK) {
				switch (requestCode) {
				case REQUEST_IMAGE_GALLERY: {
					imagePaths = new ArrayList<String>();
					if (resultCode == RESULT_OK) {
						if (data != null) {
							String path = data.getStringExtra("path");
							// The choice between cutting first and loading directly depends on
							// which button started the picker.
							if (isCutSelectedImageAllowed) {
								
								Intent myintent = new Intent(this, CutActivity.class);
								myintent.putExtra(EXTRA_RESULT_RETURN,true);
								myintent.putExtra("iscut", true);
								myintent.putExtra("url", path);
								if (data.getStringExtra("licence") != null) {
									String licence = data.getStringExtra("licence");
									myintent.putExtra("licence", licence);
								}
								startActivityForResult(myintent,REQUEST_CUT_PHOTO_ONE);	
								
							} else {
								imagePaths.add(path);
								if (imagePaths != null) {
									new BackgroundTask().execute();
								}	
							}
							
						}
					}
				}
					
					break;
				// The picked path replaces mBackgroundPath and is decoded asynchronously.
				case REQUEST_IMAGE_GALLERY_BLEND:
					mBackgroundPath = data.getStringExtra("path");
					loadBackgroundBitmap(mBackgroundPath);
					break;
					
				case REQUEST_CUT_PHOTO_ONE: {
					imagePaths = new ArrayList<String>();
					String resultPath = data.getStringExtra("path");
					if (resultPath != null) {
						// When the cut screen asks for advanced editing, the cut goes on to
						// EditActivity and its result comes back under REQUEST_ADVANCE_EDIT.
						boolean val = data.getBooleanExtra(EXTRA_OPEN_ADVANCE_EDIT, false);
						if(val) {
							Intent intent = new Intent(this, EditActivity.class);
							intent.putExtra("editimagepath", resultPath);						
							intent.putExtra(EXTRA_RESULT_RETURN, true);
							startActivityForResult(intent, REQUEST_ADVANCE_EDIT);
						} else {
							// Rebuilds the paste strip so the new cut appears in it, then decodes
							// that cut into the view.
							addItemOnPasteList(resultPath);
							imagePaths.add(resultPath);
							if (imagePaths != null) {
								new BackgroundTask().execute();
							}
						}
					} else {
						// Without a single "path" extra, the result may carry an "image_list";
						// BackgroundTask then decodes every entry.
						imagePaths = data.getStringArrayListExtra("image_list");
						if (imagePaths != null) {
							new BackgroundTask().execute();
						}
					}
				}
					break;

				// Handled the same way as a plain cut result: refresh the strip and load the
				// single path or the "image_list" paths.
				case REQUEST_ADVANCE_EDIT:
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
					break;
				}
			} else {	
				setResult(RESULT_CANCELED);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Renders mView at its current size into a new ARGB_8888 bitmap; this must run on the UI
	 * thread, which is why SaveTask calls it in onPreExecute.
	 */
	private Bitmap getFinalBitmap() {
		Bitmap destinationImage = Bitmap.createBitmap(mView.getWidth(), mView.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c= new Canvas(destinationImage);
		mView.draw(c);
		return destinationImage;
	}

	/**
	 * Clears the thumbnail cache used by the paste strip before the activity goes away.
	 */
	protected void onDestroy() {
		if (imageLoader != null) {
			imageLoader.clearCache();
		}
		super.onDestroy();
	}


	/**
	 * Inflates one strip item per cut and tags each with its absolute path. Items are only
	 * appended, so callers must clear the container first to avoid duplicates.
	 */
	private void populatePasteList(ArrayList<Paste> mList) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout icon;

		for (int i = 0; i < mList.size(); i++) {
			icon = (RelativeLayout) inflater.inflate(R.layout.layout_paste_item, null);
			// The view id is the list index, so ids restart from 0 on each rebuild.
			icon.setId(i);
			icon.setTag(mList.get(i).getUrl());
			icon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					mLayoutPaste.setVisibility(View.GONE);
					isPasteListShown = false;
					// A click hides the strip, decodes the tapped cut on the UI thread, and
					// re-places the background around it.
					String url = (String) v.getTag();
					if(!TextUtils.isEmpty(url)) {
						
						loadCutImage(url);
						loadImageObject();
					}
				}
			});

			ImageView imgIcon = (ImageView) icon
					.findViewById(R.id.imageViewCategoryIcon);
			imageLoader.DisplayImage(mList.get(i).getUrl(), imgIcon);
			mcontainerCutImages.addView(icon);
		}
	}

	/**
	 * Clears every strip item before refetching, because populatePasteList only adds views.
	 */
	private void addItemOnPasteList(String url) {
		mcontainerCutImages.removeAllViews();
			fetchAndSortPasteResources();
	}

	/**
	 * Finds the bounding box of every pixel that differs from colorToRemove by scanning column by
	 * column, and returns that region as a new bitmap.
	 */
	private Bitmap cropTransparentArea(Bitmap source, int colorToRemove) {
	    int imgHeight = source.getHeight();
	    int imgWidth  = source.getWidth();

	    int smallX=0, largeX=0, smallY=0, largeY=0;
	    boolean firstPixelNotFound = true;

	    for (int i = 0; i < imgWidth; i++) {
	        for (int j = 0; j < imgHeight; j++) {

	            // The first differing pixel found starts the box; later ones widen it.
	            if (firstPixelNotFound) {
	                if (source.getPixel(i, j) != colorToRemove) {
	                    smallX = i;
	                    largeX = i;
	                    smallY = j;
	                    largeY = j;
	                    firstPixelNotFound = false;
	                }
	            } else {
	                if (source.getPixel(i, j) != colorToRemove) {
	                    if(i<smallX) {
	                        smallX = i;
	                    } else if(i>largeX) {
	                        largeX = i;
	                    }

	                    if(j<smallY) {
	                        smallY = j;
	                    } else if(j>largeY) {
	                        largeY = j;
	                    }
	                }
	            }
	        }
	    }
	    int x = smallX;
	    int y = smallY;
	    // Width and height are differences of the extreme coordinates. Differing pixels from x 10
	    // to x 20 give width 10 starting at x 10; if no pixel differs, both are 0 and the source
	    // comes back unchanged.
	    int width = largeX-smallX;
	    int height = largeY-smallY;
	    if (width>0&&height>0) {
	        return Bitmap.createBitmap(source, x, y, width, height);
	    } else {
	        return source;
	    }
	}


	/**
	 * Decodes the paths in imagePaths at screen size off the UI thread, then shows the result in
	 * mView and re-places the background.
	 */
	class BackgroundTask extends AsyncTask<Void, Void, Integer> {
		Bitmap bitmap;

		@Override
		protected void onPreExecute() {
			// The dialog goes into the shared pd field, so a SaveTask started at the same time can
			// replace it before this task dismisses it.
			pd = new ProcessProgressDialog(BlendActivity.this);
			pd.setMessage("Please Wait");
		}

		@Override
		protected Integer doInBackground(Void... params) {
			if (imagePaths != null) {
				try {
					// Each path is decoded in order, so the last one that loads is what
					// onPostExecute puts in the view.
					for (int j = 0; j < imagePaths.size(); j++) {
						if (j < imagePaths.size()) {
							Log.e("BlendDebug","size " + imagePaths.size());
							Bitmap b = new ThumbnailLoader(BlendActivity.this, screen.x, screen.y).getBitmap(imagePaths.get(j), true);
							if (b != null)
								bitmap = b;
						}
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
			if (bitmap != null) {
				mView.setBitmap(bitmap);
				mView.invalidate();
			}
			// This runs even when nothing decoded, so the background is always re-placed against
			// the view's current destination area.
			loadImageObject();
		}
	}

	/**
	 * Snapshots the view, then writes the PNG on a worker thread behind a "Saving...." dialog.
	 */
	class SaveTask extends AsyncTask<Void, Void, Void> {
		Bitmap finalBitmap;

		@Override
		protected void onPreExecute() {
			// The view is drawn here, on the UI thread; only the file is written in the background.
			finalBitmap = getFinalBitmap();
			pd = new ProcessProgressDialog(BlendActivity.this);
			pd.setMessage("Saving....");
		}

		@Override
		protected Void doInBackground(Void... params) {
			saveOutput(finalBitmap);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (pd != null) {
				pd.dismissDialog();
				// Clearing pd stops a later onPostExecute from dismissing this dialog again.
				pd = null;
			}
		}
	}
	/**
	 * Back first closes an open paste strip; only a second press leaves the activity.
	 */
	@Override
	public void onBackPressed() {
		if(mLayoutPaste.getVisibility() == View.VISIBLE) {
			mLayoutPaste.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}


	public void openColorPickerDialog() {
		final ColorPickerDialog colorDialog = new ColorPickerDialog(this, color);
		colorDialog.setTitle("Pick a Color!");
		colorDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	// Only OK stores the colour and passes it to mView; Cancel leaves both unchanged.
            	BlendActivity.this.color = colorDialog.getColor();
            	mView.setColor(BlendActivity.this.color);
            }
        });
        colorDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        colorDialog.show();
	}
	/**
	 * Decodes synchronously on the calling thread, bounded by the screen size; a null decode
	 * leaves the view's current bitmap in place.
	 */
	private void loadCutImage(String cutImageUrl){
		ThumbnailLoader thumbnailLoader = new ThumbnailLoader(this, screen.x, screen.y);
		Bitmap bitmap = thumbnailLoader.getBitmap(cutImageUrl, true);
		if(bitmap != null){
			mView.setBitmap(bitmap);
			mView.invalidate();
		}
	}
	/**
	 * Uses the bundled drawable as the starting background; it is placed only once mView has a
	 * destination area.
	 */
	private void initBlendBackground() {
		mBackgroundBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.waterfall_background);
		loadImageObject();
	}
	/**
	 * Replaces the background object in mView with a fresh one made from mBackgroundBitmap, scaled
	 * uniformly so it fully covers the view's destination area.
	 */
	private void loadImageObject() {
		// Until a cut has loaded the view has no area to place the background in; it is placed
		// once one loads.
		if(mView.getDestRect() == null){
			return;
		}
		if(mImgObject != null){
			mView.delete(mImgObject);
		}
		mView.clearImageList();
		mImgObject = new ImageObject(mBackgroundBitmap, getResources());	
		Rect destRect = mView.getDestRect();
		RectF dest = new RectF(destRect.left,destRect.top,destRect.right,destRect.bottom); 
		// Scaling starts from the width ratio and switches to the height ratio if the scaled
		// height would fall short. For an 800x600 area and a 1000x200 picture: the ratio 0.8 gives
		// a height of 160, under 600, so the ratio becomes 3 and the picture spans 3000x600.
		float ratio = dest.width()/mBackgroundBitmap.getWidth();
		if(mBackgroundBitmap.getHeight() * ratio < dest.height()){
			ratio = dest.height()/mBackgroundBitmap.getHeight();
		}
		mImgObject.setScaleX(ratio);
		mImgObject.setScaleY(ratio);
		// The new object is initialised in mView and then laid out inside dest before the view is
		// redrawn.
		mView.init(mImgObject);
		mView.loadImages(getBaseContext(),false,dest);
		mView.invalidate();
	}

}
