/*
 * Lets the user style a piece of text over a background image, save it as a cropped PNG and return
 * the file path to the calling activity. onCreate reads a texture resource ID or an image path
 * from the intent extras. It shows either a display-sized tiled texture or a downsampled,
 * EXIF-rotated photo, both through StickerView. It wires three panels (font list, color grid and
 * shade textures) that all restyle one preview TextView. Edits in the EditText are copied into
 * quotes and pushed to the preview by changePreviewText, while the color field, the checked_pos
 * array and the preview paint's shader carry the current style between panels. saveArt renders the
 * preview to a bitmap, trims fully transparent borders and finishes with the written path.
 */
package com.km.cutpaste.util.freecollage;

import afzkl.development.colorpickerview.dialog.ColorPickerDialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.collagepro.cutpaste.photoeditor.R;
import com.km.cutpaste.util.Util;
import com.km.cutpaste.util.textart.FontManager;
import com.km.cutpaste.util.textart.PreferenceUtil;
import com.km.cutpaste.util.textart.StickerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

public class TextArtActivity_New extends Activity {

	/** String Extra EXTRA_TEXT. */
	public static final String EXTRA_TEXT = "text";
	public static final String EXTRA_TEXT_COLOR = "text color";
	public static final String EXTRA_TEXT_SHADER = "text shadder";
	public static final String EXTRA_TEXT_SIZE = "text size";
	public static final String EXTRA_TEXT_TYPE_FACE = "type face";

	/**
	 * Recreated whenever a texture or photo bitmap is loaded; the image on screen is taken from
	 * the static StickerView.mbitmap, not read from this instance.
	 */
	StickerView mStickerView;
	private Context mContext;
	public TextView mTxtPreview;
	private InputMethodManager imanager;

	private Button mBtnColor;
	private Button mBtnShades;
	private Button mBtnFont;
	private ListView mListFontFace;
	private LinearLayout mLayoutShades;
	private SeekBar mSeekbar;
	/**
	 * Path of the PNG written by saveImageInBitmap; saveArt returns it under the textimgurl extra.
	 */
	private String mFilePath;

	/**
	 * Eight palette colors for the color grid. Index 0 is drawn as the picker icon and opens the
	 * color dialog, so its color is only reached as the default that changePreviewText applies.
	 */
	private String[] mTextColor = new String[] { "#f44236", "#e91d62",
			"#9b27b0", "#3e50b4", "#2095f2", "#019587", "#4baf4f", "#fdc006", };

	private EditText edtText;
	public static final String Extra_TEXT = "text";
	public static final String Extra_Paint = "paint";
	private ArrayList<String> mListFontFaceName;
	/**
	 * Current solid text color; 0 means none chosen yet, and changePreviewText replaces it with
	 * mTextColor[0].
	 */
	private int color = 0;
	private View container;
	private TextView candyTab;
	private TextView hotMetalTab;
	private TextView textTab;
	private View shaderView;
	private GridView shaderGridView;
	/**
	 * Exactly one of these three flags is true and names the shade category loaded in the grid;
	 * candy starts true because initialiseTabHost first loads category 1.
	 */
	private boolean candyTabSelected = true;
	private boolean hotMetalTabSelected = false;
	private boolean textTabSelected = false;
	/**
	 * Drawable resource IDs of the current shade category, rebuilt by populateShadesData and read
	 * by position in the grid click handler.
	 */
	private ArrayList<Integer> mListShades;
	private CustomShadesAdapter fontShadesAdapter;

	/**
	 * Latest text from the edit box; while it is still null the preview is given null and shows no
	 * text.
	 */
	String quotes;
	private int initialValue;
	/**
	 * Texture drawable ID from the intent; a value above 0 selects the tiled texture, otherwise
	 * url names an image file to decode.
	 */
	int bgResID;
	/**
	 * Echoed back in the result intent by onClickBack when true.
	 */
	boolean isListItemSelected;
	/**
	 * Font display name to font path; every name in mListFontFaceName is a key here.
	 */
	private HashMap<String, String> mFontPaths;
	private String[] customFontName;
	private String[] customFontPath;
	private String url;
	private GridView gridViewColor;
	/**
	 * One flag per entry of mListFontFaceName, in the same sorted order; exactly one is true, set
	 * first from the saved position and then by row taps.
	 */
	private boolean[] checked_pos;

	/**
	 * Order matters here: populateFontFaceData allocates checked_pos before initFontFaceSpinner
	 * indexes it, and changePreviewText runs last so the first visible color is the palette
	 * default rather than the saved one.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_text_art_2);
		mContext = this;

		/**
		 * Get the initial quote from the edit text.
		 * */
		edtText = (EditText) findViewById(R.id.editText);
		// Text already in the layout was set before this watcher existed, so it is copied into
		// quotes directly just below; later edits go through the watcher.
		addTextWatcher();
		String text = edtText.getText().toString();
		if (text != null && text.length() > 0) {
			quotes = text;
		}
		// A missing selectedTextureResId reads as 0, which sends the setup to the url branch.
		Bundle bundle = getIntent().getExtras();
		bgResID = bundle.getInt("selectedTextureResId");
		url = bundle.getString("url");

		// The decode runs on a background task and finishes after onCreate returns;
		// setSelectedPhoto below only shows what StickerView.mbitmap holds at this moment.
		if (bgResID <= 0 && url != null) // texture not selected
		{
			loadBitmap(url);
		}

		isListItemSelected = bundle.getBoolean("IS_LIST_ITEM_SELECTED");

		/**
		 * Get input method manager.
		 * */

		imanager = (InputMethodManager) getBaseContext()
				.getSystemService(INPUT_METHOD_SERVICE);

		/**
		 * Initialize buttons, list views,and text preview.
		 * */
		mBtnFont = (Button) findViewById(R.id.btnFonts);
		mBtnShades = (Button) findViewById(R.id.btnShader);
		mBtnColor = (Button) findViewById(R.id.btnColor);
		mListFontFace = (ListView) findViewById(R.id.lstFonts);
		mLayoutShades = (LinearLayout) findViewById(R.id.tabhost);
		mTxtPreview = (TextView) findViewById(R.id.txtPreview);
		gridViewColor = (GridView) findViewById(R.id.gridview_color);

		/**
		 * Set default font and text color for text preview.
		 * */
		String fontPath = "fonts/AlexBrush-Regular.ttf";
		Typeface tf = Typeface.createFromAsset(getAssets(), fontPath);
		mTxtPreview.setTypeface(tf);
		// The text starts in the last color picked, but changePreviewText at the end of onCreate
		// replaces it with the first palette color while no color has been chosen.
		initialValue = PreferenceUtil.getColor(mContext);
		mTxtPreview.setTextColor(initialValue);
		initListeners();

		populateFontFaceData();
		initFontFaceSpinner();

		// The font panel starts as the selected tab, so these colors and backgrounds match what
		// the font button's own click handler sets.
		mBtnFont.setTextColor(getResources().getColor(android.R.color.white));
		mBtnShades.setTextColor(Color.GRAY);
		mBtnColor.setTextColor(Color.GRAY);
		mBtnFont.setBackgroundResource(R.drawable.btn_tab_selected);
		mBtnShades.setBackgroundResource(R.drawable.btn_tab_unselected);
		mBtnColor.setBackgroundResource(R.drawable.btn_tab_unselected);

		/**
		 * Seekbars listener. To set text size of text to the preview
		 * textviews.
		 * */
		mSeekbar = (SeekBar) findViewById(R.id.seekBartxtsize);

		// Range 0 to 150, applied as the text size in scaled pixels. The listener is attached
		// after setProgress(50), so the preview keeps its layout text size until the bar is moved.
		mSeekbar.setMax(150);
		mSeekbar.setProgress(50);
		mSeekbar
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
						mTxtPreview.setTextSize(progress);
						mTxtPreview.invalidate();
					}
				});

		initialiseTabHost();
		setSelectedPhoto();
		initColors();
		changePreviewText();
	}

	private void addTextWatcher() {
		edtText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				String text = edtText.getText().toString();
				if (text != null) {
					quotes = text;
				}
				// Reapplies the text and the current color; a shade shader already on the paint is
				// left in place and keeps drawing the glyphs.
				changePreviewText();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private void initColors() {
		CustomColorGridAdapter customColorGridAdapter = new CustomColorGridAdapter(
				this);
		gridViewColor.setAdapter(customColorGridAdapter);
		gridViewColor.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The first cell opens the color picker
				if (position == 0) {
					openColorPickerDialog();
				} else {
					// Clearing the shader is needed because a shader, while set, paints the glyphs
					// in place of the text color. Example: tapping cell 3 gives #3e50b4. Unlike
					// the picker, a palette choice is not saved to PreferenceUtil.
					color = Color.parseColor(mTextColor[position]);
					mTxtPreview.getPaint().setShader(null);
					mTxtPreview.setTextColor(color);
					mTxtPreview.invalidate();
				}
			}
		});

	}

	/**
	 * With a texture ID, builds a display-sized tiled bitmap and hands it to a new StickerView. In
	 * both branches the ImageView is filled from the static StickerView.mbitmap, and the url path
	 * fills it again when loadBitmap completes.
	 */
	private void setSelectedPhoto() {

		if (bgResID > 0) {

			Bitmap texture = createTiledTexture(bgResID);
			mStickerView = new StickerView(mContext);
			mStickerView.setBitmap(texture);
			mStickerView.invalidate();
		}
		if (StickerView.mbitmap != null) {
			ImageView imageView = (ImageView) findViewById(R.id.imageview_photo);
			imageView.setImageBitmap(StickerView.mbitmap);
		}

	}

	/**
	 * Draws the resource drawable with repeat tiling in both directions into a bitmap the size of
	 * the default display. On a 1080 by 1920 display the ARGB_8888 bitmap takes 1080 × 1920 × 4 =
	 * 8,294,400 bytes.
	 */
	protected Bitmap createTiledTexture(int bgResID) {
		Display display;
		Canvas tiledCanvas;
		Bitmap tiledBitmap;
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();
		Point displaySize = getDisplaySize(display);
		int width = displaySize.x;
		int height = displaySize.y;
		Rect mImageBounds = new Rect(0, 0, width, height);
		// The resource must resolve to a BitmapDrawable, or this cast throws ClassCastException.
		BitmapDrawable tile = (BitmapDrawable) getResources().getDrawable(
				bgResID);
		tile.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

		tiledBitmap = Bitmap.createBitmap(mImageBounds.width(),
				mImageBounds.height(), Bitmap.Config.ARGB_8888);
		tiledCanvas = new Canvas(tiledBitmap);
		tile.setBounds(mImageBounds);
		tile.draw(tiledCanvas);
		return tiledBitmap;

	}

	/**
	 * Uses Display.getSize and falls back to getWidth and getHeight only when the runtime lacks
	 * getSize, which shows up as NoSuchMethodError.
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
	 * Initialize listeners for the buttons.
	 * */
	private void initListeners() {
		// Each of the three buttons shows its own panel, hides the other two, gives itself the
		// selected text color and background, resets the other two, and dismisses the soft
		// keyboard.
		mBtnColor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gridViewColor.setVisibility(View.VISIBLE);
				mListFontFace.setVisibility(View.GONE);
				mLayoutShades.setVisibility(View.GONE);
				mBtnFont.setTextColor(Color.GRAY);
				mBtnShades.setTextColor(Color.GRAY);
				mBtnColor.setTextColor(getResources().getColor(
						android.R.color.white));

				mBtnColor.setBackgroundResource(R.drawable.btn_tab_selected);
				mBtnFont.setBackgroundResource(R.drawable.btn_tab_unselected);
				mBtnShades.setBackgroundResource(R.drawable.btn_tab_unselected);

				imanager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});

		mBtnFont.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gridViewColor.setVisibility(View.GONE);
				mListFontFace.setVisibility(View.VISIBLE);
				mLayoutShades.setVisibility(View.GONE);
				mBtnFont.setTextColor(getResources().getColor(
						android.R.color.white));
				mBtnShades.setTextColor(Color.GRAY);
				mBtnColor.setTextColor(Color.GRAY);

				mBtnColor.setBackgroundResource(R.drawable.btn_tab_unselected);
				mBtnFont.setBackgroundResource(R.drawable.btn_tab_selected);
				mBtnShades.setBackgroundResource(R.drawable.btn_tab_unselected);
				imanager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});

		mBtnShades.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gridViewColor.setVisibility(View.GONE);
				mListFontFace.setVisibility(View.GONE);
				mLayoutShades.setVisibility(View.VISIBLE);
				mBtnFont.setTextColor(Color.GRAY);
				mBtnShades.setTextColor(getResources().getColor(
						android.R.color.white));
				mBtnColor.setTextColor(Color.GRAY);

				mBtnColor.setBackgroundResource(R.drawable.btn_tab_unselected);
				mBtnFont.setBackgroundResource(R.drawable.btn_tab_unselected);
				mBtnShades.setBackgroundResource(R.drawable.btn_tab_selected);
				imanager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});

	}

	/**
	 * Builds the sorted font names from FontManager's name-to-path map, adding the asset fonts
	 * from resources only when the device language is English. The two resource arrays are paired
	 * by index, so the path array needs at least as many entries as the name array, and a custom
	 * name equal to an enumerated one replaces its path.
	 */
	private void populateFontFaceData() {

		mListFontFaceName = new ArrayList<String>();

		/**
		 * Get and Store Fonts and file path of fonts from FontManager
		 */
		mFontPaths = FontManager.enumerateFonts();
		if (Locale.getDefault().getLanguage().equals("en")) {
			customFontName = mContext.getResources().getStringArray(
					R.array.textart_font_names);
			customFontPath = mContext.getResources().getStringArray(
					R.array.textart_font_paths);

			for (int i = 0; i < customFontName.length; i++) {
				mFontPaths.put(customFontName[i], customFontPath[i]);
			}
		}
		Set<String> keySet = mFontPaths.keySet();
		for (String key : keySet) {

			String value = mFontPaths.get(key);
			// These five names are left out, compared ignoring case, and so is any font whose path
			// is empty or missing.
			if (!key.equalsIgnoreCase("3Dumb")
					&& !key.equalsIgnoreCase("AndroidClock-Large Regular")
					&& !key.equalsIgnoreCase("MIUI EX Bold")
					&& !key.equalsIgnoreCase("MIUI EX Light")
					&& !key.equalsIgnoreCase("MIUI EX Normal")) {
				if (!TextUtils.isEmpty(value)) {
					mListFontFaceName.add(key);
				}
			}
		}

		// Natural String order is case-sensitive, so "Zeta" sorts before "alpha".
		Collections.sort(mListFontFaceName);

		// Sized after sorting so index i tracks the i-th name shown in the list.
		checked_pos = new boolean[mListFontFaceName.size()];

	}

	/**
	 * Method to set values for Font Face spinner.
	 */
	private void initFontFaceSpinner() {

		// The saved position must lie between 0 and the list size minus 1; it indexes checked_pos
		// directly and also scrolls the list to that row.
		checked_pos[PreferenceUtil.getFontFaceSpinnerPosition(mContext)] = true;

		CustomAdapter fontFaceAdapter = new CustomAdapter(mContext,
				R.layout.spinner_row, mListFontFaceName, true, mFontPaths);
		mListFontFace.setAdapter(fontFaceAdapter);
		mListFontFace.setSelection(PreferenceUtil
				.getFontFaceSpinnerPosition(mContext));

	}

	static class ViewHolder {
		TextView fontName;
		CheckBox checkBox;
	}

	/**
	 * Font list rows: each row shows its name in its own typeface and highlights the row whose
	 * checked_pos flag is set. Tapping a name applies that font to the preview and moves the
	 * single check there.
	 */
	public class CustomAdapter extends ArrayAdapter<String> {

		private Activity activity;
		private ArrayList<String> data;
		LayoutInflater inflater;
		/**
		 * Reassigned on every getCustomView call; only its use within a single call matters.
		 */
		ViewHolder holder;
		boolean isFont;

		public CustomAdapter(Context context, int textViewResourceId,
				ArrayList<String> objects, boolean isFont, String[] array_paths) {
			super(context, textViewResourceId, objects);

			activity = (Activity) context;
			this.data = objects;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.isFont = isFont;
		}

		public CustomAdapter(Context context, int textViewResourceId,
				ArrayList<String> objects, boolean isFont,
				HashMap<String, String> fontPaths) {
			super(context, textViewResourceId, objects);
			activity = (Activity) context;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.data = objects;
			this.isFont = isFont;

		}

		public CustomAdapter(Context context, int textViewResourceId,
				ArrayList<String> listFontFaceName, boolean isFont) {
			super(context, textViewResourceId, listFontFaceName);
			activity = (Activity) context;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.data = listFontFaceName;
			this.isFont = isFont;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {

			return getCustomView(position, convertView, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		public View getCustomView(int position, View convertView,
				ViewGroup parent) {

			// A given convertView is reused with its ViewHolder tag, so the checked state and
			// checkbox are set again below for every position.
			View row = convertView;
			Typeface tf = null;
			holder = new ViewHolder();
			final int pos = position;
			final String fontname = data.get(position);

			if (row == null) {
				row = inflater.inflate(R.layout.spinner_row, null);
				holder.fontName = (TextView) row.findViewById(R.id.textViewFont);
				holder.checkBox = (CheckBox) row.findViewById(R.id.fontcheckbox);
				row.setTag(holder);
			} else {
				holder = (ViewHolder) row.getTag();
			}
			// The click handler below captures pos directly and does not read these tags.
			holder.fontName.setTag(pos);
			holder.checkBox.setTag(pos);

			// Both branches use white text; only the background and the checkbox visibility mark
			// the selected row.
			if (checked_pos[pos]) {
				row.setBackgroundResource(R.drawable.listview_selected);
				holder.fontName.setTextColor(getResources().getColor(
						android.R.color.white));
				holder.checkBox.setVisibility(View.VISIBLE);
			} else {
				row.setBackgroundResource(R.drawable.listview_normal);
				holder.fontName.setTextColor(getResources().getColor(
						android.R.color.white));
				holder.checkBox.setVisibility(View.GONE);
			}
			holder.checkBox.setChecked(checked_pos[pos]);
			holder.fontName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Falls back to the path stored under 2Dumb when the name has no entry; if
					// that key is absent too, a null path is passed on.
					String fontpath = mFontPaths.get(fontname);
					if (fontpath == null) {
						fontpath = mFontPaths.get("2Dumb");
					}

					Typeface tf = FontManager.getTypeFace(mContext, fontpath);
					if (tf != null) {
						mTxtPreview.setTypeface(tf);
					}
					// Keeps the selection single: tapping row 2 of five leaves false, false, true,
					// false, false, and notifyDataSetChanged redraws the highlight.
					for (int i = 0; i < checked_pos.length; i++) {
						if (i == pos) {
							checked_pos[i] = true;
						} else {
							checked_pos[i] = false;
						}
					}
					notifyDataSetChanged();
				}
			});

			// Each bind reloads the typeface from assets; a failure is swallowed, tf stays null
			// and the name shows in the view's default typeface.
			if (isFont) {
				String fontPath = mFontPaths.get(fontname);
				try {
					tf = Typeface.createFromAsset(getAssets(), fontPath);
				} catch (RuntimeException e) {
				}
				holder.fontName.setTypeface(tf);
				holder.fontName.setText(fontname.trim());
			}

			return row;
		}
	}

	/**
	 * One swatch cell per mTextColor entry; getItem returns the hex string, while the click
	 * handler in initColors reads mTextColor itself.
	 */
	private class CustomColorGridAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public CustomColorGridAdapter(Context context) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public int getCount() {
			return mTextColor.length;
		}

		@Override
		public Object getItem(int position) {
			return mTextColor[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		class ViewHolder {

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null) {
				row = inflater.inflate(R.layout.grid_item, null);

			}
			ImageView image = (ImageView) row
					.findViewById(R.id.imageViewColor);
			// Position 0 always shows the palette icon; any other cell clears an icon a
			// recycled view may still hold and shows its plain color.
			if (position == 0) {
				image.setImageResource(R.drawable.selector_color_pallete);
			} else {
				image.setImageDrawable(null);
				image.setBackgroundColor(Color
						.parseColor(mTextColor[position]));
			}

			return row;
		}

	}

	/**
	 * This method is responsible to change the text in preview text view.
	 */
	private void changePreviewText() {
		mTxtPreview.setText(quotes);
		// Until a color is chosen from the palette or the picker, the text is in the first
		// palette entry; an edit keeps the chosen color.
		if (color == 0) {
			color = Color.parseColor(mTextColor[0]);
		}
		mTxtPreview.setTextColor(color);
		mTxtPreview.invalidate();

	}

	/**
	 * If the user has entered some text, saves the preview as an image to the
	 * external storage and returns its path to the caller.
	 * */
	public void saveArt(View view) {
		// Whitespace-only text counts as empty and shows the prompt toast. Otherwise the view is
		// drawn into a new bitmap of its current size; pixels it leaves untouched stay fully
		// transparent, which is what cropTransparentArea trims.
		if (mTxtPreview.getText() != null
				&& mTxtPreview.getText().toString().trim().length() > 0) {
			Bitmap bmp = Bitmap.createBitmap(mTxtPreview.getWidth(),
					mTxtPreview.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp);
			mTxtPreview.draw(canvas);
			// A failed write has shown its message, and the screen stays open with no result.
			if (!saveImageInBitmap(bmp)) {
				return;
			}

			Intent intent = new Intent();
			// The caller reads the saved file path from the textimgurl extra.
			intent.putExtra("textimgurl", mFilePath);
			setResult(RESULT_OK, intent);
			finish();

		} else {
			Toast.makeText(TextArtActivity_New.this,
					getString(R.string.msg_enter_some_txt), Toast.LENGTH_SHORT)
					.show();
		}

	}

	/**
	 * Writes into a TextArt folder at the root of external storage, under a name made of MyArt_
	 * and the current time in milliseconds. If the folder cannot be made, opening the stream
	 * throws and the catch below reports it.
	 */
	private boolean saveImageInBitmap(Bitmap bitmap) {
		Bitmap cropped = cropTransparentArea(bitmap);
		String root = Environment.getExternalStorageDirectory().toString();
		File myDir = new File(root + "/TextArt/");
		myDir.mkdirs();
		String fname = "MyArt_" + System.currentTimeMillis() + ".png";
		File file = new File(myDir, fname);
		if (file.exists())
			file.delete();
		try {
			FileOutputStream out = new FileOutputStream(file);
			// The quality value 90 has no effect on PNG output.
			cropped.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
			// mFilePath is set only after a successful write. On failure a toast shows the message
			// and false is returned, so saveArt returns no path to the caller.
			mFilePath = file.getPath();
			return true;

		} catch (Exception e) {
			Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}

	/**
	 * Crop the transparent pixels from the final bitmap.
	 * 
	 * @param source
	 *            Final bitmap to be saved on storage.
	 * @return Cropped bitmap from transparent pixels.
	 */
	private static Bitmap cropTransparentArea(Bitmap source) {
		// Starting min at the full size and max at 0 leaves the bounds inverted when no pixel
		// qualifies.
		int minX = source.getWidth();
		int maxX = 0;
		int minY = source.getHeight();
		int maxY = 0;
		// Find the bounds of all non-transparent pixels
		for (int x = 0; x < source.getWidth(); x++) {
			for (int y = 0; y < source.getHeight(); y++) {
				int color = source.getPixel(x, y);
				// Any ARGB value other than 0 counts as content, including a pixel with alpha 0
				// but nonzero color bits. The scan calls getPixel once per pixel, column by
				// column, so a 1000 by 300 preview costs 300,000 calls.
				if (color != 0) {
					if (minY > y) {
						minY = y;
					}
					if (maxY < y) {
						maxY = y;
					}
					if (minX > x) {
						minX = x;
					}
					if (maxX < x) {
						maxX = x;
					}
				}
			}
		}
		// Width and height must be greater than 0, otherwise
		// Bitmap.createBitmap throws an IllegalArgumentException
		int width = maxX - minX + 1;
		int height = maxY - minY + 1;
		// Example: in a 400 by 100 bitmap whose text covers x 20 to 379 and y 10 to 89, width is
		// 379 − 20 + 1 = 360 and height is 89 − 10 + 1 = 80. With no content, width is 0 − 400 + 1
		// = −399 and the source comes back uncropped.
		return width > 0 && height > 0 ? Bitmap.createBitmap(source, minX,
				minY, width, height) : source;
	}

	/**
	 * When the caller had a list item selected, finishes with RESULT_CANCELED and echoes the flag;
	 * otherwise finishes without setting a result, which the caller receives as RESULT_CANCELED
	 * with no data. The view is not read, so onBackPressed passes null.
	 */
	public void onClickBack(View view) {
		if (isListItemSelected == true) {
			Intent intent = new Intent();
			intent.putExtra("IS_LIST_ITEM_SELECTED", isListItemSelected);
			setResult(RESULT_CANCELED, intent);
			finish();
		} else {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		onClickBack(null);
	}

	public void openColorPickerDialog() {

		// Opens at the last saved color. OK stores the choice in color and in PreferenceUtil, so
		// the next opening starts from it, and clears any shade shader; Cancel changes nothing.
		final ColorPickerDialog colorDialog = new ColorPickerDialog(
				TextArtActivity_New.this, PreferenceUtil.getColor(mContext));
		colorDialog.setTitle("Pick a Color!");
		colorDialog.setButton(DialogInterface.BUTTON_POSITIVE,
				getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						color = colorDialog.getColor();
						PreferenceUtil.setColor(mContext, color);

						mTxtPreview.getPaint().setShader(null);
						mTxtPreview.setTextColor(color);
						mTxtPreview.invalidate();
					}
				});
		colorDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				getString(android.R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		colorDialog.show();

	}

	/**
	 * Initializing the tab host.
	 * */
	private void initialiseTabHost() {
		candyTab = (TextView) findViewById(R.id.candyTab);
		hotMetalTab = (TextView) findViewById(R.id.hotMetalTab);
		textTab = (TextView) findViewById(R.id.textTab);

		// The shade page is inflated and inserted at index 0 of the container only once, with the
		// candy category loaded. Each tab listener then reloads its category only when that tab is
		// not already current, so repeat taps do nothing.
		if (shaderView == null) {
			shaderView = ((LayoutInflater) getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.page, null);
			shaderGridView = (GridView) shaderView.findViewById(R.id.gridShader);
			candyTab
					.setBackgroundResource(R.drawable.tab_selectbackground_selected);
			populateShadesData(1);
			initFontShades();
			container = findViewById(R.id.container);
			((ViewGroup) container).addView(shaderView, 0,
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
		}
		candyTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!candyTabSelected) {
					candyTabSelected = true;
					hotMetalTabSelected = false;
					textTabSelected = false;

					candyTab
							.setBackgroundResource(R.drawable.tab_selectbackground_selected);
					hotMetalTab.setBackgroundColor(getResources().getColor(
							R.color.transparent));
					textTab.setBackgroundColor(getResources().getColor(
							R.color.transparent));

					populateShadesData(1);
					initFontShades();
				}
			}
		});

		hotMetalTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!hotMetalTabSelected) {
					candyTabSelected = false;
					hotMetalTabSelected = true;
					textTabSelected = false;

					hotMetalTab
							.setBackgroundResource(R.drawable.tab_selectbackground_selected);
					candyTab.setBackgroundColor(getResources().getColor(
							R.color.transparent));
					textTab.setBackgroundColor(getResources().getColor(
							R.color.transparent));

					populateShadesData(2);
					initFontShades();

				}

			}
		});

		textTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!textTabSelected) {
					candyTabSelected = false;
					hotMetalTabSelected = false;
					textTabSelected = true;

					textTab
							.setBackgroundResource(R.drawable.tab_selectbackground_selected);
					candyTab.setBackgroundColor(getResources().getColor(
							R.color.transparent));
					hotMetalTab.setBackgroundColor(getResources().getColor(
							R.color.transparent));

					populateShadesData(3);
					initFontShades();
				}
			}
		});

	}

	private void populateShadesData(int category) {

		mListShades = new ArrayList<Integer>();

		TypedArray imgs;
		switch (category) {
		case 1:
			imgs = getResources().obtainTypedArray(
					R.array.textart_candy_shades);
			break;
		case 2:
			imgs = getResources().obtainTypedArray(
					R.array.textart_hot_metal_shades);
			break;
		case 3:
			imgs = getResources().obtainTypedArray(
					R.array.textart_text_shades);
			break;

		default:
			imgs = getResources().obtainTypedArray(
					R.array.textart_candy_shades);
			break;
		}

		int n = imgs.length();
		for (int i = 0; i < n; i++) {
			// An entry that is not a resource reference yields R.drawable.candy1 instead.
			mListShades.add(imgs.getResourceId(i, R.drawable.candy1));
		}

		// Sorting by integer ID makes the grid follow the resource ID values, not the order
		// written in the array.
		Collections.sort(mListShades);

		// The typed array is recycled once the IDs are copied out; only the list is kept.
		imgs.recycle();

	}

	/**
	 * Populate the shaders gridview.
	 * */
	private void initFontShades() {

		// A new adapter and listener are installed on each category change. The listener reads
		// mListShades at click time, so it uses the category currently shown.
		fontShadesAdapter = new CustomShadesAdapter(TextArtActivity_New.this,
				mListShades);
		shaderGridView.setAdapter(fontShadesAdapter);

		shaderGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {

				// Decodes a new bitmap on every tap and sets it on the preview paint as a
				// mirror-tiled shader. The shader stays through text edits until a palette or
				// picker color clears it.
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						mListShades.get(position));
				Shader shader = new BitmapShader(bitmap, Shader.TileMode.MIRROR,
						Shader.TileMode.MIRROR);
				mTxtPreview.getPaint().setShader(shader);
				mTxtPreview.invalidate();

			}
		});
	}

	/**
	 * Custom adapter for fonts shaders.
	 * */
	public class CustomShadesAdapter extends BaseAdapter {

		private Activity activity;
		private ArrayList<Integer> data;

		public CustomShadesAdapter(Context context,
				ArrayList<Integer> shadeDrawableID) {
			activity = (Activity) context;
			data = shadeDrawableID;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView mImageview;
			if (convertView == null) {

				mImageview = new ImageView(activity);

				// Cells are 185 by 185 with 5 of padding, all in raw pixels that are not scaled
				// for screen density, and the image is centre-cropped.
				AbsListView.LayoutParams param = new AbsListView.LayoutParams(185, 185);

				mImageview.setLayoutParams(param);
				mImageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
				mImageview.setPadding(5, 5, 5, 5);

			} else {
				mImageview = (ImageView) convertView;
			}

			mImageview.setImageResource(data.get(position));

			return mImageview;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
	}

	private void loadBitmap(String url) {
		// Decodes the file off the main thread behind a spinner dialog. A failed decode is logged
		// and yields null; then no StickerView is made and the view shows whatever
		// StickerView.mbitmap already holds.
		new AsyncTask<String, Integer, android.graphics.Bitmap>() {

			ProgressDialog progressDialog;

			@Override
			protected void onPreExecute() {
				progressDialog = new ProgressDialog(TextArtActivity_New.this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage("Loading...");
				progressDialog.show();
			}

			@Override
			protected android.graphics.Bitmap doInBackground(String... paths) {
				Bitmap bitmap = null;
				try {
					bitmap = decodeUri(paths[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				progressDialog.dismiss();
				if (result != null) {
					mStickerView = new StickerView(mContext);
					mStickerView.setBitmap(result);
					mStickerView.invalidate();
				}
				if (StickerView.mbitmap != null) {
					ImageView imageView = (ImageView) findViewById(R.id.imageview_photo);
					imageView.setImageBitmap(StickerView.mbitmap);
				}
			}

		}.execute(url);
	}

	/**
	 * Decodes the file at a power-of-two sample size, then applies the EXIF rotation. A missing
	 * file throws FileNotFoundException from the first stream, and loadBitmap catches it.
	 */
	private Bitmap decodeUri(String selectedImage) throws FileNotFoundException {
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		File f = new File(selectedImage);

		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		// Bounds-only pass: fills bounds.outWidth and bounds.outHeight without allocating pixels, so the
		// sample size can be chosen before the real decode.
		FileInputStream in = new FileInputStream(f);
		BitmapFactory.decodeStream(in, null, bounds);
		Util.closeSilently(in);
		int angle = 0;
		try {
			ExifInterface exif = new ExifInterface(selectedImage);

			int orientation = exif
					.getAttributeInt(ExifInterface.TAG_ORIENTATION,
							ExifInterface.ORIENTATION_NORMAL);

			// Only the three pure rotations are handled; other orientation values, such as
			// mirrored ones, keep angle 0, and an unreadable EXIF block is ignored the same way.
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
				angle = 90;
			else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
				angle = 180;
			else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
				angle = 270;
		} catch (IOException e) {
		}
		// The new size we want to scale to
		final int REQUIRED_SIZE = width < height ? width : height;

		// Find the correct scale value. It should be the power of 2.
		int sampledWidth = bounds.outWidth, sampledHeight = bounds.outHeight;
		// Halves only while both halved sides stay at or above the smaller screen side. Example:
		// on a 1080 by 1920 display, a 4000 by 3000 photo halves once (2000 and 1500 both reach
		// 1080) and then stops at 1000, so scale is 2. An image already below that size keeps
		// scale 1.
		int scale = 1;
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
		decodeOptions.inSampleSize = scale;
		in = new FileInputStream(f);
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, decodeOptions);
		Util.closeSilently(in);
		// Rotation makes a filtered copy and then recycles the sampled bitmap, so only the rotated
		// one is kept; a 90 or 270 degree turn swaps width and height.
		if (angle != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(angle);
			Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
			bitmap.recycle();
			bitmap = bmp;
		}
		return bitmap;

	}

}
