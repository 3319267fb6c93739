/*
 * Runs a free-form collage editor: a StickerViewFreeCollage canvas that photos, cut-outs,
 * stickers, text images and freehand strokes are placed on, over a tiled texture background.
 * Toolbar clicks either toggle panels or launch other activities with request codes, and
 * onActivityResult routes each returned path either straight into view.init plus view.loadImages
 * or into imagePaths for BackgroundTask to decode off the UI thread. The display size in point is
 * measured in onCreate before the cut-photo strip and the first texture are built, because
 * thumbnails, textures and text placement all read it. Saving renders the view into a bitmap on
 * the UI thread, then SaveOutputAsynchTask crops the transparent margin and writes a PNG in the
 * background. Leaving with no panel open deletes the Constant.CUT folder and finishes.
 */
package com.km.cutpaste.util.freecollage;

import afzkl.development.colorpickerview.dialog.ColorPickerDialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.collagepro.cutpaste.photoeditor.R;
import com.km.cutpaste.util.Constants;
import com.km.cutpaste.util.CutActivity;
import com.km.cutpaste.util.EditActivity;
import com.km.cutpaste.util.Paste;
import com.km.cutpaste.util.SortComparator;
import com.km.cutpaste.util.ThumbnailLoader;
import com.km.cutpaste.util.Util;
import com.km.cutpaste.util.freecollage.beans.Constant;
import com.km.cutpaste.util.freecollage.beans.CustomTouch;
import com.km.cutpaste.util.freecollage.beans.Drawing;
import com.km.cutpaste.util.freecollage.beans.EffectSelectListener;
import com.km.cutpaste.util.freecollage.beans.Image;
import com.km.cutpaste.util.freecollage.beans.ImageObject;
import com.km.cutpaste.util.freecollage.beans.TextObject;
import com.km.cutpaste.util.freecollage.util.FontUtils;
import com.km.cutpaste.util.freecollage.util.RoundedImageView;
import com.km.cutpaste.util.lazyimageloader.ImageLoader;
import com.km.cutpaste.util.stickers.StickerCategoryActivity;
import com.km.cutpaste.util.tabswipenew.MainActivityTab;
import com.km.cutpaste.util.textart.PreferenceUtil;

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
import java.util.Random;

/**
 * Acts as the click listener for the toolbar ids, as the view's tap listener for double-tap
 * deletion, and as an EffectSelectListener for stickers given as drawable resources.
 */
public class StickerActivityFreeCollage extends Activity implements View.OnClickListener, StickerViewFreeCollage.TapListener, EffectSelectListener{
    /**
     * The canvas that holds every added picture, text object and freehand drawing; each addition
     * in this activity calls view.init and then one of the view.loadImages overloads, and that
     * pair of calls is used the same way for every kind of item.
     */
    private StickerViewFreeCollage view;
    private Context mContext;
    /**
     * Static, set in onCreate to the Constant.EFFECTS folder, which is created on the spot when it
     * is missing.
     */
    private static File mFolder;
    /**
     * Shown while SaveOutputAsynchTask writes the output; pd below is the separate dialog shown
     * while BackgroundTask decodes photos.
     */
    private ProgressDialog mProgressDialog;
    private String mTitleString;
    private RelativeLayout relativeLayoutActivityStickerInfo;
    /**
     * Filled in onCreate from the textart_font_names string array.
     */
    private ArrayList<String> mListFont = new ArrayList<String>();
    private ImageView imageViewShowToolSDialog;
    private ProgressDialog pd = null;
    /**
     * Read by BackgroundTask from the field itself when its doInBackground runs, so each result
     * handler assigns it before calling execute.
     */
    ArrayList<String> imagePaths;
    /**
     * EXIF rotation in degrees of the image most recently decoded by decodeUri: 0, 90, 180 or 270.
     */
    private int angle;
    private LinearLayout mHorizontalScrollLayout;
    private LinearLayout mLayoutTools;

    private View layoutTextures;
    private LinearLayout containerTextures;
    private View layouttopBarFreeHand;
    // Freehand
    private int mBrushSize;
    private SeekBar seekbarBrushSize;
    private LinearLayout mSeekbar_layout;
    /**
     * Chooses which preference key and target the color picker uses: true means key color_2 and
     * the last text object, false means key color_1 and the freehand brush.
     */
    private boolean isTextColorClicked;

    /**
     * Request codes that onActivityResult switches on; together with REQUEST_ADD_TEXT (1100) and
     * REQUEST_ADD_STICKER (1001) declared further down, all six values are distinct, which the
     * switch needs.
     */
    protected static final int REQUEST_CUT_PHOTO = 10;
    protected static final int REQUEST_CUT_PHOTO_ONE = 20;
    private static final int REQUEST_ADVANCE_EDIT = 30;
    private static final int REQUEST_IMAGE_GALLERY = 100;

    public  ImageLoader imageLoader;
    /**
     * Display size in pixels, measured once in onCreate; it sizes full-resolution loads of cut
     * photos, the tiled textures, the blank bitmap in getStickers and the random text position.
     */
    private Point point;

    /**
     * Resource id of the current background texture, kept so it can be passed to the text art
     * activity.
     */
    private int selectedTextureResId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_free_collage);
        mContext = this;
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage("Saving Image...");
        mProgressDialog.setCancelable(false);
        // Hides the soft keyboard when some view already holds focus; with no focused view nothing
        // is done.
        View focusedView = getCurrentFocus();
        if (focusedView != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
        Intent intent = getIntent();
        if (intent != null) {
            // The title is only forwarded to MainActivityTab when a picture is requested.
            mTitleString = intent.getStringExtra("titleKey");
        }

        mFolder = new File(Constant.EFFECTS);
        if (!mFolder.exists()) {
            mFolder.mkdirs();
        }
        imageViewShowToolSDialog = (ImageView) findViewById(R.id.imageViewShowToolSDialog);
        imageViewShowToolSDialog.setVisibility(View.VISIBLE);
        relativeLayoutActivityStickerInfo = (RelativeLayout) findViewById(R.id.relativeLayoutActivityStickerInfo);
        view = (StickerViewFreeCollage) findViewById(R.id.sticker);
        view.setOnTapListener(this);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // On creation the flag still holds its default false, so the stored freehand color under
        // color_1 (white when unset) is applied to the view.
        if (isTextColorClicked) {
            int initialValue = prefs.getInt("color_2", Color.WHITE);
            updateTextObjectProperty(null, initialValue);
        } else {
            int initialValue = prefs.getInt("color_1", Color.WHITE);
            view.setDrawColor(initialValue);
        }
        // Freehand
        seekbarBrushSize = (SeekBar) findViewById(R.id.seekbar_brushsize);
        // Range 0..50 with the thumb at 10; because the listener is attached after setProgress,
        // this initial value does not reach the view until the user moves the bar.
        seekbarBrushSize.setMax(50);
        seekbarBrushSize.setProgress(10);
        seekbarBrushSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Values under 10 are raised to 10, so progress 4 gives a brush of 10 and progress
                // 25 gives 25; the maximum is 50.
                int size = 0;
                if (progress < 10) {
                    size = 10;
                } else {
                    size = progress;
                }
                mBrushSize = size;
                view.setBrushSize(mBrushSize);
            }
        });

        layoutTextures = findViewById(R.id.teture_option);
        containerTextures = (LinearLayout) findViewById(R.id.containerTextures);
        // Builds one icon per texture before the panel is hidden, so the panel only has to be made
        // visible later.
        addCategories();
        layoutTextures.setVisibility(View.GONE);

        mLayoutTools = (LinearLayout) findViewById(R.id.layoutBottomBar);

        layouttopBarFreeHand = findViewById(R.id.layouttopBarFreeHand);

        mSeekbar_layout = (LinearLayout) findViewById(R.id.seekbar_layout);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Must run before initCutPhotos and the texture creation below, since their code reads
        // point.
        point = getDisplaySize(display);
        initCutPhotos();
        // Each launch starts with a randomly chosen texture from Constant.textures_resources,
        // tiled to the screen size, and records its id for the text art screen.
        final int resource = getRandom(Constant.textures_resources);
        selectedTextureResId = resource;
        Bitmap texture = createTiledTexture(resource);
        view.setTexture(texture);
        view.invalidate();
        mListFont.clear();
        String[] array_names = getResources().getStringArray(R.array.textart_font_names);
        for (int i = 0; i < array_names.length; i++) {
            mListFont.add(array_names[i]);
        }
        // Dialog for BackgroundTask; it is not cancelable, so it stays until onPostExecute
        // dismisses it.
        pd = new ProgressDialog(this);
        pd.setTitle("Please Wait!");
        pd.setCancelable(false);
        pd.setMessage("Creating Collage");
    }

    /**
     * Creates the thumbnail loader at 150 by 150 before the scan, because populatePasteList uses
     * imageLoader for each entry.
     */
    private void initCutPhotos() {
        imageLoader = new ImageLoader(this, 150, 150);
        mHorizontalScrollLayout = (LinearLayout) findViewById(R.id.horizontalscrollLayout);
        fetchAndSortPasteResources();
    }

    private void fetchAndSortPasteResources() {
        // Lists the files (not subfolders) in Constants.CUT off the UI thread, keeps each path
        // with its modified time, sorts them with SortComparator and builds the thumbnail strip in
        // onPostExecute on the UI thread.
        new AsyncTask<String, Integer, ArrayList<Paste>>() {

            @Override
            protected ArrayList<Paste> doInBackground(String... params) {
                ArrayList<Paste> mList = new ArrayList<>();
                File f = new File(Constants.CUT);
                if (f.exists()) {
                    File[] files = f.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        if (files[i].isFile()) {
                            Paste p = new Paste();
                            // The modified time is stored so SortComparator can order the entries
                            // by it.
                            p.setModifiedDate(files[i].lastModified());
                            p.setUrl(files[i].getAbsolutePath());
                            mList.add(p);
                        }
                    }
                }
                // The order of the strip is whatever SortComparator defines; an empty or missing
                // folder yields an empty list and no thumbnails.
                Collections.sort(mList, new SortComparator());
                return mList;
            }

            @Override
            protected void onPostExecute(ArrayList<Paste> result) {
                if (result != null) {
                    populatePasteList(result);
                }
                super.onPostExecute(result);
            }

        }.execute();

    }

    /**
     * Inflates one thumbnail per cut file into linear_layout_cut_photos; a tap loads that file at
     * up to display size with ThumbnailLoader and adds it to the canvas as an unclipped Image,
     * then hides the strip.
     */
    private void populatePasteList(ArrayList<Paste> mList) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < mList.size(); i++) {
            RelativeLayout icon = (RelativeLayout) inflater.inflate(R.layout.layout_paste_item, null);
            // Ids are the list indexes 0..n-1; the path itself travels in the tag.
            icon.setId(i);
            icon.setTag(mList.get(i).getUrl());
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ThumbnailLoader mloader = new ThumbnailLoader(StickerActivityFreeCollage.this, point.x,
                            point.y);
                    mHorizontalScrollLayout.setVisibility(View.GONE);
                    imageViewShowToolSDialog.setVisibility(View.VISIBLE);
                    // The path is read back from the tag so the listener does not depend on the
                    // loop index; an empty tag or a bitmap that fails to load adds nothing.
                    String url = (String) v.getTag();
                    if (!TextUtils.isEmpty(url)) {
                        Bitmap bitmap = mloader.getBitmap(url, true);
                        Resources res = getResources();
                        if (bitmap != null) {
                            Image img = new Image(bitmap, res);
                            img.setUrl(url);
                            img.setClipping(false);
                            view.init(img);
                            // Passing null as the placement leaves positioning to the view.
                            view.loadImages(getBaseContext(), null);
                            view.invalidate();
                        }
                    }
                }
            });
            ImageView imgIcon = (ImageView)icon.findViewById(R.id.imageViewCategoryIcon);
            imageLoader.DisplayImage(mList.get(i).getUrl(), imgIcon);
            LinearLayout container = (LinearLayout) findViewById(R.id.linear_layout_cut_photos);
            container.addView(icon);
        }
    }

    /**
     * Adds one newly cut file at the front of the strip; unlike populatePasteList, a tap adds it
     * as an ImageObject positioned at the canvas centre.
     */
    private void addItemOnPasteList(String url) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout icon = (RelativeLayout) inflater.inflate(R.layout.layout_paste_item, null);
        // The id is the path's hash code, which can be any int including a negative one.
        icon.setId(url.hashCode());
        icon.setTag(url);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThumbnailLoader mloader = new ThumbnailLoader(StickerActivityFreeCollage.this, point.x,
                        point.y);
                mHorizontalScrollLayout.setVisibility(View.GONE);
                imageViewShowToolSDialog.setVisibility(View.VISIBLE);
                String url = (String) v.getTag();
                if (!TextUtils.isEmpty(url)) {
                    Bitmap bitmap = mloader.getBitmap(url, true);
                    Resources res = getResources();
                    if (bitmap != null) {
                        ImageObject imgObject = new ImageObject(bitmap, getResources());
                        view.init(imgObject);
                        // The centre of the view, with no offset for the bitmap size, unlike
                        // stickerSelect and the sticker result handler.
                        int cord[] = new int[] {
                            view.getWidth() / 2,
                            view.getHeight() / 2
                        };
                        view.loadImages(StickerActivityFreeCollage.this,
                            true,
                            cord);
                        view.invalidate();
                    }
                }
            }
        });
        ImageView imgIcon = (ImageView)icon.findViewById(R.id.imageViewCategoryIcon);
        imageLoader.DisplayImage(url, imgIcon);
        LinearLayout container = (LinearLayout) findViewById(R.id.linear_layout_cut_photos);
        // Index 0 places the newest cut before the entries loaded at start-up.
        container.addView(icon, 0);
    }

    /**
     * Toggles the bottom toolbar with a slide animation; isShown is false when the toolbar or any
     * ancestor is hidden, in which case the toolbar is shown.
     */
    public void onClickShowToolsDialog(View v) {
        if (mLayoutTools.isShown()) {
            mLayoutTools.setVisibility(View.GONE);
            mLayoutTools.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_bottom));
        } else {
            mLayoutTools.setVisibility(View.VISIBLE);
            mLayoutTools.startAnimation(AnimationUtils
                    .loadAnimation(getApplicationContext(), R.anim.slide_in_bottom));
        }
    }

    /**
     * Returns one element chosen uniformly; Random.nextInt throws IllegalArgumentException for an
     * empty array.
     */
    public static int getRandom(int[] array) {
        return array[new Random().nextInt(array.length)];
    }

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
     * Only starts the task; file errors are caught inside SaveOutputAsynchTask and reported by its
     * toast.
     */
    private void saveOutput(final Bitmap display) throws FileNotFoundException {
       new SaveOutputAsynchTask(display).execute();
    }
    /**
     * Writes the bitmap as PNG under external storage plus the image_path string, named with the
     * current time. For example, 20240101120000.png. The quality value 90 has no effect on PNG. If
     * the bitmap is already recycled, null is returned after the empty file has been created and
     * its stream left open. Null is also returned when flushing or closing the file fails.
     */
    private File saveFile(final Bitmap display) throws FileNotFoundException {
    // The three parts are joined with no separator added, so the image_path string resource has to
    // supply the slashes around the folder name.
    String filePath =
            new StringBuilder().append(Environment.getExternalStorageDirectory().toString())
                    .append(getString(R.string.image_path)).append(getCurrentImageName()).toString();
        Log.e("lp", "path save" + filePath);
        File file = new File(filePath);
        // Creates any missing folders on the path; its result is not checked, so a failure
        // surfaces as the FileNotFoundException from the stream below.
        file.getParentFile().mkdirs();
    FileOutputStream out = new FileOutputStream(file);
    if (display.isRecycled()) {
            return null;
    }
    display.compress(Bitmap.CompressFormat.PNG, 90, out);
        try {
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    return file;
    }
    /**
     * Time-stamped to the second, so two saves within the same second produce the same name and
     * the second write replaces the first file.
     */
    public static String getCurrentImageName() {
    DateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
    return new StringBuilder().append(fmt.format(new Date())).append(".png").toString();
    }
    private Bitmap decodeUri(String selectedImage) throws FileNotFoundException {
        Display display = getWindowManager().getDefaultDisplay();
        // The smaller screen side becomes the target, so the decoded image covers the screen in
        // either orientation.
        int width = display.getWidth();
        int height = display.getHeight();

        // Decode image size
        File f = new File(selectedImage);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // The first decode reads only the image size into bounds.outWidth and outHeight, so no
        // pixel memory is allocated. This stream and the one at the second decode are closed once
        // read.
        FileInputStream in = new FileInputStream(f);
        BitmapFactory.decodeStream(in, null, bounds);
        Util.closeSilently(in);
        // Reset before reading EXIF, so an image whose EXIF cannot be read keeps angle 0 and is
        // not rotated.
        angle = 0;
        try {
            ExifInterface exif = new ExifInterface(selectedImage);

            // Only the three plain rotations are handled; mirrored and other orientation values
            // leave angle at 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                angle = 90;
            }
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                angle = 180;
            }
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                angle = 270;
            }
            Log.v("KM", "Angle =" + angle);
        }
        catch (IOException e) {
        }

        // Smaller of the screen's width and height, for example 1080 on a 1080 by 1920 screen.
        final int REQUIRED_SIZE;
        if (width < height) {
            REQUIRED_SIZE = width;
        }
        else {
            REQUIRED_SIZE = height;
        }

        int sampledWidth = bounds.outWidth, sampledHeight = bounds.outHeight;
        int scale = 1;
        // Halves both sides while both halves stay at or above REQUIRED_SIZE, doubling scale each
        // time. A 4000 by 3000 photo with REQUIRED_SIZE 1080 halves once to 2000 by 1500 and stops
        // because 1000 is under 1080, giving scale 2; a photo already smaller than the target
        // keeps scale 1.
        while (true) {

            if (sampledWidth / 2 < REQUIRED_SIZE || sampledHeight / 2 < REQUIRED_SIZE) {
                break;
            }
            sampledWidth /= 2;
            sampledHeight /= 2;
            scale *= 2;
        }

        // Decode with inSampleSize
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        // The decoder subsamples by this power of two, so the returned bitmap is about bounds size
        // divided by scale on each side.
        decodeOptions.inSampleSize = scale;
        in = new FileInputStream(f);
        Bitmap b = BitmapFactory.decodeStream(in, null, decodeOptions);
        Util.closeSilently(in);
        if (angle != 0) {
            // correct original image orientation
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            // A rotated, filtered copy is made, and the unrotated bitmap is recycled straight
            // after so both do not stay in memory.
            Bitmap bmp = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
            b.recycle();
            b = bmp;
        }
        return b;
    }

    /**
     * Decodes a file at full size and adds it as an ImageObject whose top-left corner centres it;
     * a 400 by 200 bitmap on a 1080 by 1500 view gets (340, 650). An undecodable file adds
     * nothing.
     */
    private void stickerSelect(String fpath) {
        Bitmap mStickerBitmap = BitmapFactory.decodeFile(fpath);
        if (mStickerBitmap != null) {
            ImageObject imgObject = new ImageObject(mStickerBitmap, getResources());
            view.init(imgObject);
            int cord[] = new int[] {
                view.getWidth() / 2 - mStickerBitmap.getWidth() / 2,
                view.getHeight() / 2 - mStickerBitmap.getHeight() / 2
            };
            view.loadImages(StickerActivityFreeCollage.this, true, cord);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_ADD_TEXT:
                    try {
                        if (resultCode == Activity.RESULT_OK) {
                            if (data != null) {
                                // The text art activity returns the path of a rendered text image,
                                // which is placed on the canvas like any other sticker.
                                String textUrl = data.getStringExtra("textimgurl");
                                if (textUrl != null) {
                                    stickerSelect(textUrl);
                                }
                            }
                            imageViewShowToolSDialog.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case REQUEST_IMAGE_GALLERY:
                    try {
                        // A fresh list per result, so paths from an earlier result are never
                        // decoded again.
                        imagePaths = new ArrayList<String>();
                        if (resultCode == Activity.RESULT_OK) {

                            if (data != null) {
                                String path = data.getStringExtra("path");
                                // Set by the button that opened the picker: true (Add Cut) sends
                                // the picked image to CutActivity and its result returns as
                                // REQUEST_CUT_PHOTO_ONE, false (Open Image) decodes it straight
                                // onto the canvas.
                                if (isCutSelectedImageAllowed) {
                                    Intent myintent = new Intent(StickerActivityFreeCollage.this,
                                            CutActivity.class);
                                    myintent.putExtra("result return", true);
                                    myintent.putExtra("iscut", true);
                                    myintent.putExtra("url", path);

                                    // The licence extra is forwarded to CutActivity only when the
                                    // picker returned one.
                                    if (data.getStringExtra("licence") != null) {
                                        String licence = data.getStringExtra("licence");
                                        myintent.putExtra("licence", licence);
                                    }
                                    StickerActivityFreeCollage.this.startActivityForResult(myintent,
                                            REQUEST_CUT_PHOTO_ONE);
                                } else {
                                    imagePaths.add(path);
                                    if (imagePaths != null) {
                                        new BackgroundTask().execute();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case REQUEST_CUT_PHOTO:
                    try {
                        imagePaths = new ArrayList<String>();
                        // A single path is decoded when present; otherwise an image_list of paths
                        // is decoded, and when neither is present nothing happens.
                        String resultPath = data.getStringExtra("path");
                        if (resultPath != null) {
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
                case REQUEST_CUT_PHOTO_ONE:
                    try {
                        imagePaths = new ArrayList<String>();
                        String resultPath = data.getStringExtra("path");
                        if (resultPath != null) {
                            // The cut screen can ask for advanced editing; the edited file then
                            // comes back as REQUEST_ADVANCE_EDIT and is handled there instead of
                            // here.
                            if (data.getBooleanExtra("open advance edit", false)) {
                                Intent intent = new Intent(StickerActivityFreeCollage.this,
                                        EditActivity.class);
                                intent.putExtra("editimagepath", resultPath);
                                intent.putExtra("result return", true);
                                startActivityForResult(intent, REQUEST_ADVANCE_EDIT);
                            } else {
                                // The new cut is added to the strip first, so it can be placed
                                // again later, and is then decoded onto the canvas.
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
                            // Same handling as a plain cut: thumbnail at the front of the strip,
                            // then decode onto the canvas.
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
                case REQUEST_ADD_STICKER:
                    try {
                        // Universal Image Loader's singleton must already be initialised for
                        // loadImageSync, which loads each sticker synchronously; each loaded
                        // sticker is centred on the view by subtracting half its size.
                        ArrayList<String> stickerPath = data.getStringArrayListExtra("StickerpathList");
                        if (stickerPath != null) {

                            for (int i = 0; i < stickerPath.size(); i++) {
                                com.nostra13.universalimageloader.core.ImageLoader mImageLoader =
                                        com.nostra13.universalimageloader.core.ImageLoader.getInstance();
                                Bitmap mStickerBitmap = mImageLoader.loadImageSync(stickerPath.get(i));
                                if (mStickerBitmap != null) {
                                    ImageObject imgObject = new ImageObject(mStickerBitmap, getResources());
                                    view.init(imgObject);
                                    int cord[] = new int[] {
                                        view.getWidth() / 2 - mStickerBitmap.getWidth() / 2,
                                        view.getHeight() / 2 - mStickerBitmap.getHeight() / 2
                                    };
                                    view.loadImages(StickerActivityFreeCollage.this, true, cord);
                                }
                            }
                            // One redraw after all stickers are added instead of one per sticker.
                            view.invalidate();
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
                setResult(Activity.RESULT_CANCELED);

            } catch (Exception e) {
                e.printStackTrace();

            }

        }
    }

    /**
     * Shows the save dialog, crops and writes the bitmap in the background, then dismisses the
     * dialog, shows a toast when nothing was written and recycles the bitmap; the task owns the
     * bitmap once it is constructed.
     */
    public class SaveOutputAsynchTask extends AsyncTask<Void, Void, Void>{
    	/**
    	 * Written in doInBackground and read in onPostExecute; AsyncTask makes writes in
    	 * doInBackground visible to onPostExecute.
    	 */
    	boolean isSaved = false;
    	Bitmap display;
    	public SaveOutputAsynchTask(Bitmap bitmap){
    		display = bitmap;
    	}
    	@Override
    	protected void onPreExecute() {
    		mProgressDialog.show();
    	}
		@Override
		protected Void doInBackground(Void... params) {
			if (!display.isRecycled()) {
				// The field is replaced by the cropped result, so the bitmap written and later
				// recycled is the cropped one.
				display = cropTransparentArea(display);
				try {
					File file = saveFile(display);
					if (file != null) {
						isSaved = true;
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			 mProgressDialog.dismiss();
			if (!isSaved) {
				Toast.makeText(StickerActivityFreeCollage.this, "Unable to save Collage. Please Check Disk Space.", Toast.LENGTH_LONG).show();
			}
			// Recycled after the save, since getFinalBitmap created a screen-sized ARGB bitmap
			// just for this.
			if (display != null) {
				display.recycle();
				display = null;
			}
			super.onPostExecute(result);
		}
    }

    private static final int REQUEST_ADD_TEXT = 1100;
    private static final int REQUEST_ADD_STICKER = 1001;
    /**
     * Written by the two photo buttons in onClick just before the picker opens and read when
     * REQUEST_IMAGE_GALLERY returns.
     */
    boolean isCutSelectedImageAllowed = true;
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.imageViewOpenImage:
            {
                // False routes the picked image straight to BackgroundTask instead of through
                // CutActivity; both buttons start the same picker.
                isCutSelectedImageAllowed = false;
                imageViewShowToolSDialog.setVisibility(View.VISIBLE);
                mLayoutTools.setVisibility(View.GONE);
                Intent intent = new Intent(StickerActivityFreeCollage.this, MainActivityTab.class);
                intent.putExtra("isCutSelected", true);
                intent.putExtra("titleKey", mTitleString);
                startActivityForResult(intent, REQUEST_IMAGE_GALLERY);
            }
             break;
            case R.id.imageViewAddCut:
            {
                isCutSelectedImageAllowed = true;
                imageViewShowToolSDialog.setVisibility(View.VISIBLE);
                mLayoutTools.setVisibility(View.GONE);
                mHorizontalScrollLayout.setVisibility(View.GONE);
                Intent intent = new Intent(StickerActivityFreeCollage.this, MainActivityTab.class);
                intent.putExtra("isCutSelected", true);
                intent.putExtra("titleKey", mTitleString);
                startActivityForResult(intent, REQUEST_IMAGE_GALLERY);
            }
             break;
            case R.id.imageViewSave:
                mLayoutTools.setVisibility(View.GONE);
                imageViewShowToolSDialog.setVisibility(View.VISIBLE);
                layouttopBarFreeHand.setVisibility(View.GONE);
                mHorizontalScrollLayout.setVisibility(View.GONE);
                layoutTextures.setVisibility(View.GONE);
                // Saving is refused with a toast when no photo has been added to the canvas.
                if (!view.isPhotoAdded()) {
                    Toast.makeText(StickerActivityFreeCollage.this, getString(R.string.toast_msg_save_clicked),
                        Toast.LENGTH_LONG).show();
                    return;
                }
                // Freehand mode is turned off and isSaveClicked is raised only around the
                // synchronous render in getFinalBitmap, then lowered again before the background
                // save starts.
                view.setFreeHandDrawMode(false);
                view.isSaveClicked = true;
                // Rendered on the UI thread because it draws the live view; the bitmap is then
                // handed to the save task.
                Bitmap original = getFinalBitmap();
                view.isSaveClicked = false;
                try {
                    saveOutput(original);
                } catch (FileNotFoundException e1) {
                    Toast.makeText(StickerActivityFreeCollage.this, "Unable to save Collage. Please Check Disk Space.",
                        Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.imageViewSticker:
                mLayoutTools.setVisibility(View.GONE);
                imageViewShowToolSDialog.setVisibility(View.VISIBLE);
                view.setFreeHandDrawMode(false);
                layoutTextures.clearAnimation();
                layoutTextures.setVisibility(View.GONE);
                layouttopBarFreeHand.setVisibility(View.GONE);
                Intent intentSticker = new Intent(StickerActivityFreeCollage.this, StickerCategoryActivity.class);
                startActivityForResult(intentSticker, REQUEST_ADD_STICKER);
                break;
            case R.id.imageViewAddText:
                mLayoutTools.setVisibility(View.GONE);
                imageViewShowToolSDialog.setVisibility(View.GONE);
                layouttopBarFreeHand.setVisibility(View.GONE);
                mHorizontalScrollLayout.setVisibility(View.GONE);
                layoutTextures.setVisibility(View.GONE);
                view.setFreeHandDrawMode(false);
                // The tools toggle, hidden a few lines above, ends visible when the text screen is
                // opened.
                imageViewShowToolSDialog.setVisibility(View.VISIBLE);
                view.setFreeHandDrawMode(false);
                Intent textArtIntent = new Intent(StickerActivityFreeCollage.this, TextArtActivity_New.class);
                textArtIntent.putExtra("IS_LIST_ITEM_SELECTED", false);
                // The current texture id goes to the text art screen along with a flag saying no
                // list item was selected.
                textArtIntent.putExtra("selectedTextureResId", selectedTextureResId);
                startActivityForResult(textArtIntent, REQUEST_ADD_TEXT);
                break;
            case R.id.imageViewCutPhoto:
                mLayoutTools.setVisibility(View.GONE);
                imageViewShowToolSDialog.setVisibility(View.GONE);
                view.setFreeHandDrawMode(false);
                layoutTextures.clearAnimation();
                layoutTextures.setVisibility(View.GONE);
                layouttopBarFreeHand.setVisibility(View.GONE);
                // Shows the strip of saved cut photos; tapping one adds it through the listener
                // set in populatePasteList or addItemOnPasteList.
                mHorizontalScrollLayout.setVisibility(View.VISIBLE);
                mHorizontalScrollLayout.startAnimation(AnimationUtils
                        .loadAnimation(getApplicationContext(), R.anim.slide_in_bottom));
                mHorizontalScrollLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.imageViewDrawFreehand:
                mLayoutTools.setVisibility(View.GONE);
                imageViewShowToolSDialog.setVisibility(View.GONE);
                mHorizontalScrollLayout.setVisibility(View.GONE);
                layoutTextures.setVisibility(View.GONE);
                layouttopBarFreeHand.setVisibility(View.VISIBLE);
                layouttopBarFreeHand.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.slide_in_bottom));
                // Turns on freehand mode and shows the freehand bar with brush size, color, undo,
                // redo and done.
                view.setFreeHandDrawMode(true);
                break;
            case R.id.imageViewTexture:
                mLayoutTools.setVisibility(View.GONE);
                imageViewShowToolSDialog.setVisibility(View.GONE);
                view.setFreeHandDrawMode(false);
                mHorizontalScrollLayout.clearAnimation();
                mHorizontalScrollLayout.setVisibility(View.GONE);
                layouttopBarFreeHand.setVisibility(View.GONE);
                mHorizontalScrollLayout.setVisibility(View.GONE);
                layoutTextures.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.slide_in_bottom));
                // The animation starts before the panel is made visible, so it slides in from the
                // bottom.
                layoutTextures.setVisibility(View.VISIBLE);
                break;
            case R.id.imageViewBrushSize:
                view.setFreeHandDrawMode(true);
                if (mSeekbar_layout.isShown()) {
                    // INVISIBLE rather than GONE keeps the seek bar's space in the layout while
                    // toggling.
                    mSeekbar_layout.setVisibility(View.INVISIBLE);
                } else {
                    mSeekbar_layout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.imageViewColorbtn:
                view.setFreeHandDrawMode(true);
                mSeekbar_layout.setVisibility(View.INVISIBLE);
                // Tells the color picker to target the freehand brush and key color_1.
                isTextColorClicked = false;
                showColorPickerDialog();
                break;
            case R.id.imageViewUndoClick:
                view.setFreeHandDrawMode(true);
                // Undo and redo are delegated to the view, with freehand mode turned on first.
                view.onClickUndo();
                mSeekbar_layout.setVisibility(View.INVISIBLE);
                break;
            case R.id.imageViewRedoClick:
                view.setFreeHandDrawMode(true);
                view.onClickRedo();
                mSeekbar_layout.setVisibility(View.INVISIBLE);
                break;
            case R.id.imageViewDoneClick:
                imageViewShowToolSDialog.setVisibility(View.VISIBLE);
                view.setFreeHandDrawMode(false);
                mSeekbar_layout.setVisibility(View.INVISIBLE);
                if (layouttopBarFreeHand.isShown()) {
                    layouttopBarFreeHand.setVisibility(View.GONE);
                }
                break;
            // GONE is set only in onAnimationEnd so the slide-out is seen before the panel
            // disappears; when the panel is not showing the click does nothing.
            case R.id.imageViewTextureDone:
                if (layoutTextures.isShown()) {
                    Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                            R.anim.slide_out_bottom);
                    animation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            layoutTextures.setVisibility(View.GONE);
                        }
                    });
                    layoutTextures.startAnimation(animation);
                    imageViewShowToolSDialog.setVisibility(View.VISIBLE);
                    view.setFreeHandDrawMode(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Hides the hint overlay; INVISIBLE keeps its space in the layout.
     */
    public void onClickCloseHint(View v) {
        relativeLayoutActivityStickerInfo.setVisibility(View.INVISIBLE);
    }
    /**
     * Opens a color picker starting from PreferenceUtil.getColor; OK stores the chosen color under
     * color_2 and recolors the last text object when isTextColorClicked is true, otherwise stores
     * it under color_1 and sets the brush color. Cancel changes nothing.
     */
    public void showColorPickerDialog() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int initialValue = 0;
        if (isTextColorClicked) {
            initialValue = prefs.getInt("color_2", Color.WHITE);
        } else {
            initialValue = prefs.getInt("color_1", Color.WHITE);
        }

        final ColorPickerDialog colorDialog = new ColorPickerDialog(this,
                PreferenceUtil.getColor(mContext));
        colorDialog.setTitle("Pick a Color!");
        colorDialog.setButton(ColorPickerDialog.BUTTON_POSITIVE, getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int color = colorDialog.getColor();
                        if (isTextColorClicked) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("color_2", color);
                            // commit writes the preference synchronously before the new color is
                            // applied.
                            editor.commit();
                            updateTextObjectProperty(null, color);
                        } else {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("color_1", color);
                            editor.commit();
                            view.setDrawColor(color);
                        }
                    }
                });
        colorDialog.setButton(ColorPickerDialog.BUTTON_NEGATIVE, getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        colorDialog.show();
    }
    /**
     * Formats all 32 bits, alpha first, as 8 upper-case hex digits; opaque red 0xFFFF0000 becomes
     * #FFFF0000, and negative ints print as their unsigned hex.
     */
    private String colorToHexString(int color) {
        return String.format("#%08X", (color & 0xFFFFFFFF));
    }
    /**
     * Rebuilds the collage from the view's model rather than from its pixels: it starts from a
     * copy of the texture or a blank screen-sized bitmap, draws the frame and a default background
     * when there is no texture, then images and stickers, then texts, then freehand paths.
     */
    public Bitmap getStickers() {
        Bitmap bitmap = null;
        if (view.getTexture() != null) {
            bitmap = view.getTexture().copy(Bitmap.Config.ARGB_8888, true);
        } else {
            bitmap = Bitmap.createBitmap(point.x, point.y, Bitmap.Config.ARGB_8888);
        }
        // Text objects are collected so the second loop can paint them above all pictures whatever
        // their list order.
        ArrayList<Object> images = view.getImages();
        ArrayList<Object> texts = new ArrayList<>();
        for (int i = 0; i < images.size(); i++) {
            Object obj = images.get(i);
            if (obj instanceof Image) {
            } else if (obj instanceof TextObject) {
                texts.add(obj);
            } else if (obj instanceof ImageObject) {
            }
        }
        Canvas canvas = new Canvas(bitmap);
        float w = point.x;
        float h = point.y;

        int intrinsicHeight = bitmap.getHeight();
        int intrinsicWidth = bitmap.getWidth();

        // Maps view coordinates onto the output bitmap. With w 1080, gapRect.left 40 and a
        // 1080-wide bitmap, scaledWidth is 1000 and widthRatio 1.08, so an item at minX 140 lands
        // at (140 - 40) x 1.08 = 108.
        int scaledHeight = (int) (h - 2.0f * view.gapRect.top);
        int scaledWidth = (int) (w - 2.0f * view.gapRect.left);

        float heightRatio = 1.0f * intrinsicHeight * 1.0f / scaledHeight * 1.0f;
        float widthRatio = 1.0f * intrinsicWidth * 1.0f / scaledWidth * 1.0f;

        Bitmap frame = view.getFrame();
        Rect dstr = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        if (frame != null) {
            // The frame, when set, is stretched over the whole output bitmap.
            canvas.drawBitmap(frame, null, dstr, null);
        }
        if (view.getTexture() == null) {
            // Decoded at its native pixel size and stretched over the whole bitmap when there is
            // no texture.
            Bitmap bg = getBitmap(R.drawable.collage_default_background, false);
            canvas.drawBitmap(bg, null, dstr, null);
        }

        for (Object obj : images) {
            Paint paint = null;
            Bitmap stickerBitmap = null;

            // we need to put 4 different canvas property
            // 1. rect & original rect
            // 2. angle
            // 3. paint
            // 4. is border and color
            // also add text if text

            Float angle = 0.f;
            float minX = 0.f;
            float minY = 0.f;
            float maxX = 0.f;
            float maxY = 0.f;

            String text = "";

            boolean isBorder = false;
            boolean isClipping = false;

            RectF originalRect = null;

            int borderSize = 0;
            // image
            if (obj instanceof Image) {
                Image image = (Image) obj;
                paint = image.getPaint();
                stickerBitmap = image.getBitmap();
                isClipping = image.isClipping();
                originalRect = image.getOriginalRect();
                angle = image.getAngle();
                minX = image.getMinX();
                maxX = image.getMaxX();
                maxY = image.getMaxY();
                minY = image.getMinY();
                isBorder = image.isBorder();
                borderSize = image.borderSize;
            }
            // sticker
            if (obj instanceof TextObject) {
                // Text objects are skipped here and drawn by the loop over texts.
                continue;
            } else if (obj instanceof ImageObject) {
                ImageObject image = (ImageObject) obj;
                paint = image.getPaint();
                stickerBitmap = image.getBitmap();

                angle = image.getAngle();
                minX = image.getMinX();
                maxX = image.getMaxX();
                maxY = image.getMaxY();
                minY = image.getMinY();

                isBorder = image.isBorder();
            }

            float scaledImageOffsetXMin = (minX - view.gapRect.left);
            float scaledImageOffsetXMax = (maxX - view.gapRect.right);
            float scaledImageOffsetYMin = (minY - view.gapRect.top);
            float scaledImageOffsetYMax = (maxY - view.gapRect.bottom);
            // rect //
            float originalImageOffsetXMin = scaledImageOffsetXMin * widthRatio;
            float originalImageOffsetXMax = scaledImageOffsetXMax * widthRatio;
            float originalImageOffsetYMin = scaledImageOffsetYMin * heightRatio;
            float originalImageOffsetYMax = scaledImageOffsetYMax * heightRatio;

            RectF dst = new RectF(originalImageOffsetXMin, originalImageOffsetYMin,
                    originalImageOffsetXMax, originalImageOffsetYMax);

            // save and restore keep each item's clip and rotation from affecting the next item.
            canvas.save();
            float dx = (originalImageOffsetXMax + originalImageOffsetXMin) / 2.0f;
            float dy = (originalImageOffsetYMax + originalImageOffsetYMin) / 2.0f;
            if (isClipping) {
                canvas.clipRect(originalRect);
            }
            canvas.translate(dx, dy);
            // Angles are stored in radians and converted to degrees for Canvas.rotate, so pi/2
            // becomes 90; the rotation is about the centre of the destination rect.
            canvas.rotate(angle * 180.0f / (float) Math.PI);
            canvas.translate(-dx, -dy);

            // The border is a white rectangle grown by borderSize on every side and drawn before
            // the bitmap, so only the rim stays visible around it.
            if (isBorder) {
                paint.setColor(Color.WHITE);
                Rect border = new Rect((int) dst.left - borderSize, (int) dst.top - borderSize,
                        (int) dst.right + borderSize, (int) dst.bottom + borderSize);
                canvas.drawRect(border, paint);
            }
            if (stickerBitmap != null) {
                canvas.drawBitmap(stickerBitmap, null, dst, paint);
            } else {
                // Reached only when an item has no bitmap; text is still empty here, so nothing
                // visible is drawn.
                canvas.drawText(text, originalImageOffsetXMin, originalImageOffsetYMin, paint);
            }
            canvas.restore();
        }
        for (Object obj : texts) {

            Float angle = 0.f;
            float minX = 0.f;
            float minY = 0.f;
            float maxX = 0.f;
            float maxY = 0.f;
            String text = "";
            // text
            TextObject image = null;
            if (obj instanceof TextObject) {
                image = (TextObject) obj;
                angle = image.getAngle();
                minX = image.getMinX();
                maxX = image.getMaxX();
                maxY = image.getMaxY();
                minY = image.getMinY();
                text = image.text;
            }
            float scaledImageOffsetXMin = (minX - view.gapRect.left);
            float scaledImageOffsetXMax = (maxX - view.gapRect.right);
            float scaledImageOffsetYMin = (minY - view.gapRect.top);
            float scaledImageOffsetYMax = (maxY - view.gapRect.bottom);

            float originalImageOffsetXMin = scaledImageOffsetXMin * widthRatio;
            float originalImageOffsetXMax = scaledImageOffsetXMax * widthRatio;
            float originalImageOffsetYMin = scaledImageOffsetYMin * heightRatio;
            float originalImageOffsetYMax = scaledImageOffsetYMax * heightRatio;

            canvas.save();
            float dx = (originalImageOffsetXMax + originalImageOffsetXMin) / 2.0f;
            float dy = (originalImageOffsetYMax + originalImageOffsetYMin) / 2.0f;

            canvas.translate(dx, dy);
            canvas.rotate(angle * 180.0f / (float) Math.PI);
            canvas.translate(-dx, -dy);

            // A new paint per text: the object's color, its font's typeface, a third of its
            // paint's text size (90 becomes 30) and a small black shadow.
            Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setColor(image.color);
            mPaint.setTypeface(FontUtils.getTypeface(getBaseContext(), image.getFont()));
            mPaint.setTextSize(image.getPaint().getTextSize() / 3);
            mPaint.setShadowLayer(2.0f, 0.0f, 1.0f, Color.BLACK);
            // The baseline is the bottom edge of the mapped box, so the glyphs sit inside it.
            canvas.drawText(text, originalImageOffsetXMin, originalImageOffsetYMax, mPaint);
            canvas.restore();
        }

        // Freehand paths are drawn last and in view coordinates, without the ratio mapping applied
        // to the items.
        for (Drawing d : view.mDrawingList) {
            Path p = d.getPath();
            Paint paint = d.getPaint();
            canvas.drawPath(p, paint);
        }
        return bitmap;
    }
    /**
     * Draws the view as it looks now into a bitmap of the view's size; the view must already be
     * laid out, since Bitmap.createBitmap throws IllegalArgumentException for a zero width or
     * height.
     */
    private Bitmap getFinalBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        view.draw(c);
        return bitmap;
    }
    /**
     * Finds the bounding box of every pixel whose ARGB value is not 0 and returns that sub-bitmap;
     * the min bounds start at the size and the max bounds at 0 so the first hit replaces them.
     */
    private Bitmap cropTransparentArea(Bitmap source) {
        int minX = source.getWidth();
        int maxX = 0;
        int minY = source.getHeight();
        int maxY = 0;
        // Reads each pixel with getPixel, width times height calls, which is why it runs inside
        // the save task's background work.
        for (int x = 0; x < source.getWidth(); x++) {
            for (int y = 0; y < source.getHeight(); y++) {
                int color = source.getPixel(x, y);
                if (color != 0) {
                    if (minY > y)
                        minY = y;
                    if (maxY < y)
                        maxY = y;
                    if (minX > x)
                        minX = x;
                    if (maxX < x)
                        maxX = x;
                }
            }
        }
        // The bounds are inclusive, so the +1 keeps the last non-empty column and row. Content
        // spanning x 10..19 gives a width of 10.
        int width = maxX - minX + 1;
        int height = maxY - minY + 1;

        // With no non-zero pixel the width is 0 - W + 1, for example -99 for a 100-wide bitmap, so
        // the source is returned unchanged.
        return (width > 0 && height > 0) ? Bitmap.createBitmap(source, minX, minY, width, height)
                : source;
    }
    // Freehand
    private void addCategories() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < Constant.textures_resources.length; i++) {
            RelativeLayout icon = (RelativeLayout) inflater.inflate(
                    R.layout.free_collage_layout_category, null);
            icon.setId(i + 1000);
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int resource = Constant.textures_resources[v.getId() - 1000];
                    selectedTextureResId = resource;
                    // A click re-tiles the chosen texture to screen size, records its id and
                    // redraws the canvas.
                    Bitmap texture = createTiledTexture(resource);
                    view.setTexture(texture);
                    view.invalidate();
                }
            });
            RoundedImageView imgIcon = (RoundedImageView) icon
                    .findViewById(R.id.circularImageView);
            imgIcon.setImageResource(Constant.textures_resources[i]);
            containerTextures.addView(icon);
        }
    }

    /**
     * Recolors or re-fonts the last canvas item when it is a TextObject: it keeps the text, size
     * and position, uses the old color when newColor is 0 and the old font when newFontStyle is
     * null, removes the old object and adds a new one. When the list is empty or the last item is
     * not text, nothing changes.
     */
    private void updateTextObjectProperty(String newFontStyle, int newColor) {
        Random gen = new Random();
        int minX = (int) (point.x * 0.25);
        int minY = (int) (point.y * 0.25);
        int maxX = point.x;
        int maxY = point.y;
        // x falls in [25% of the width, width - 100); for a 1080 width that is 270 to 979.
        // Random.nextInt needs a positive bound, so each screen side must exceed about 134 pixels.
        int x = minX + gen.nextInt(maxX - minX - 100);
        int y = minY + gen.nextInt(maxY - minY - 100);

        Resources res = getResources();
        if (view.getImages().size() > 0) {
            Object tempTextObject = view.getImages().get(view.getImages().size() - 1);
            if (tempTextObject instanceof TextObject) {
                // 0 serves as the keep-old-color marker, so fully transparent black cannot be
                // chosen as a new text color.
                if (newColor == 0) {
                    newColor = ((TextObject) tempTextObject).getColor();
                }
                String font = (newFontStyle == null) ? ((TextObject) tempTextObject).getFont()
                        : newFontStyle;
                String text = ((TextObject) tempTextObject).getCurrentText();
                String hexColor = colorToHexString(newColor);
                int size = (int) ((TextObject) tempTextObject).getFontSize();
                Image.PositionAndScale pos = ((TextObject) tempTextObject).getPos();
                view.getImages().remove(tempTextObject);

                TextObject img = new TextObject(text, font, size, newColor, hexColor, res, getBaseContext());
                img.setSticker(true);
                img.setText(true);
                view.init(img);
                // A 100 by 50 box whose bottom-left corner is the random point.
                RectF rect = new RectF(x, y - 50, x + 100, y);
                view.loadImages(StickerActivityFreeCollage.this, rect);
                // The old object's position is applied after loadImages, replacing the placement
                // from the random box whenever the old object had one.
                if (pos != null) {
                    img.setPos(pos);
                }
                view.invalidate();
            }
        }
    }
    /**
     * Tiles the given drawable resource over a screen-sized bitmap.
     */
    protected Bitmap createTiledTexture(int resource) {
        int width = point.x;
        int height = point.y;
        Rect mImageBounds = new Rect(0, 0, width, height);
        // The cast requires the resource to be a bitmap image rather than another drawable type.
        BitmapDrawable tile = (BitmapDrawable) getResources().getDrawable(resource);
        // FOR TILE
        tile.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        Bitmap tiledBitmap = Bitmap.createBitmap(mImageBounds.width(), mImageBounds.height(),
                Bitmap.Config.ARGB_8888);
        Canvas tiledCanvas = new Canvas(tiledBitmap);
        tile.setBounds(mImageBounds);
        tile.draw(tiledCanvas);
        return tiledBitmap;
    }
    /**
     * Decodes a drawable as RGB_565, which has no alpha and uses half the memory of ARGB_8888;
     * scaled false keeps the file's pixel size instead of scaling for screen density. Decode
     * errors are logged and null is returned.
     */
    private Bitmap getBitmap(int resourceID, boolean scaled) {
        Bitmap bmp = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inDither = true;
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            if (scaled) {
                opts.inScaled = true;
            } else {
                opts.inScaled = false;
            }
            bmp = BitmapFactory.decodeResource(getResources(), resourceID, opts);
        } catch (Exception e) {
            Log.v("KM", "Error Getting Bitmap ", e);
        }
        return bmp;
    }
    @Override
    public void onDoubleTapListener(final Object img, CustomTouch.PointInfo pointInfo) {
        if (img != null) {
            showDeleteConfirmationDialog(img, pointInfo);
        }
    }

    /**
     * Builds the yes/no dialog from layout_dialog; Yes removes the tapped object through
     * view.delete, and both buttons close the dialog.
     */
    private void showDeleteConfirmationDialog(final Object img, CustomTouch.PointInfo pointInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(StickerActivityFreeCollage.this);
        View viewDialog = getLayoutInflater().inflate(R.layout.layout_dialog, null, false);
        builder.setView(viewDialog);
        Button btnYes = (Button) viewDialog.findViewById(R.id.buttonDialogYes);
        Button btnNo = (Button) viewDialog.findViewById(R.id.buttonDialogNo);
        final AlertDialog dialog = builder.create();
        dialog.show();
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.delete(img);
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
    @Override
    public void onStickerSelect(int effectDrawableId) {
        Bitmap mStickerBitmap = BitmapFactory.decodeResource(getResources() , effectDrawableId);
        if (mStickerBitmap != null) {
            ImageObject imgObject = new ImageObject(mStickerBitmap, getResources());
            view.init(imgObject);
            int cord[] = new int[] {
                    view.getWidth() / 2 - mStickerBitmap.getWidth() / 2,
                    view.getHeight() / 2 - mStickerBitmap.getHeight() / 2
            };
            view.loadImages(StickerActivityFreeCollage.this, true, cord);
            view.invalidate();
        }
    }
    @Override
    public void onBackPressed() {
        view.setFreeHandDrawMode(false);
        view.setFreeHandDrawMode(false);
        if (mHorizontalScrollLayout.isShown()) {
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.slide_out_bottom);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hidden only when the slide-out ends so the animation is visible.
                    mHorizontalScrollLayout.setVisibility(View.GONE);
                }
            });
            mHorizontalScrollLayout.startAnimation(animation);
            imageViewShowToolSDialog.setVisibility(View.VISIBLE);
        } else if (layouttopBarFreeHand.isShown()) {
            layouttopBarFreeHand.setVisibility(View.GONE);
            layouttopBarFreeHand.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.slide_out_bottom));
            imageViewShowToolSDialog.setVisibility(View.VISIBLE);
        } else if (layoutTextures.isShown()) {
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.slide_out_bottom);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    layoutTextures.setVisibility(View.GONE);
                }
            });
            layoutTextures.startAnimation(animation);
            imageViewShowToolSDialog.setVisibility(View.VISIBLE);
        } else if (mLayoutTools.isShown()) {
            mLayoutTools.setVisibility(View.GONE);
            mLayoutTools.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.slide_out_bottom));
            imageViewShowToolSDialog.setVisibility(View.VISIBLE);
        } else {
          // Removes the folder and everything in it, then finishes the activity.
          deleteRecursive(new File(Constant.CUT));
          finish();
        }
    }
    /**
     * Deletes children before their directory, because File.delete fails on a non-empty directory;
     * a failed delete returns false and is ignored.
     */
    void deleteRecursive(File fileOrDirectory) {

        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * Decodes every path in imagePaths off the UI thread, and adds each one to the view as an unclipped
     * image on the UI thread when done. Any failure sets status 0, and then the activity shows a
     * toast and finishes.
     */
    class BackgroundTask extends AsyncTask<Void, Void, Integer> {
        /**
         * Filled in the background and handed to the view only in onPostExecute on the UI thread.
         */
        private ArrayList<Image> images = new ArrayList<Image>();

        @Override
        protected void onPreExecute() {
            pd.show();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int status = 1;
            if (imagePaths != null) {
                try {
                    Resources res = getResources();
                    for (int j = 0; j < imagePaths.size(); j++) {
                        Bitmap bmp = null;
                        if (j < imagePaths.size()) {
                            bmp = decodeUri(imagePaths.get(j));
                        }
                        // Each decoded bitmap is wrapped with its path and clipping off so it can
                        // be placed freely.
                        Image img = new Image(bmp, res);
                        img.setUrl(imagePaths.get(j));
                        img.setClipping(false);
                        images.add(img);
                    }
                } catch (Exception e) {
                    Log.v("ERROR", e.toString());
                    status = 0;
                }
            }
            return status;
        }
        @Override
        protected void onPostExecute(Integer result) {
            if (pd != null) {
                pd.dismiss();
            }
            // Status 0 shows a toast and finishes the activity.
            if (result == 0) {
                Toast.makeText(StickerActivityFreeCollage.this, "Unable to create collage",
                        Toast.LENGTH_SHORT).show();
                finish();
            } else {
                for (Image img : images) {
                    // Each image is added with null placement, then the canvas is redrawn once.
                    view.init(img);
                    view.loadImages(getBaseContext(), null);
                }
                view.invalidate();
            }
        }
    }
}
