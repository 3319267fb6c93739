/*
 * Settings screen for two magnifier toggles and a background colour, all stored through
 * PreferenceUtil. onCreate shows the stored values in populateViews, then builds a row of colour
 * swatches in loadColors. Swatch taps, the colour picker dialog and onClickImageView write the
 * preferences and update the matching ImageViews straight away. A colour of 0 means no background
 * and is shown with a fixed drawable rather than a fill. layoutColor is the palette container:
 * tapping the current-colour view shows it, and the close view or back hides it.
 */
package com.km.cutpaste.util;

import afzkl.development.colorpickerview.dialog.ColorPickerDialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.collagepro.cutpaste.photoeditor.R;

public class SettingScreen extends Activity {

	/**
	 * Holds the last colour chosen on this screen; it is written to preferences immediately, and
	 * the preview always reads the preference, not this field.
	 */
	private int bgcolor;
	private LinearLayout layoutColor;
	
	/**
	 * Palette for swatches 2 onwards; swatch i uses entry i - 2.
	 */
	private String[] mTextColor = { "#f44236", "#e91d62", "#9b27b0",
			"#3e50b4", "#2095f2", "#019587", "#4baf4f", "#fdc006"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_screen);
		
		populateViews();
		// Must be set here, before any tap or back press reaches onClickImageView or
		// onBackPressed, which both use it.
		layoutColor = (LinearLayout) findViewById(R.id.linearLayout_color_container);
		loadColors();
	}
	private void loadColors() {
		int color_size = (int) getResources().getDimension(R.dimen.color_view_size);
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout_color);
		if (linearLayout != null) {
			linearLayout.removeAllViewsInLayout();
		}
		// Two fixed swatches come before the palette: index 0 opens the picker and index 1 clears
		// the colour. With eight palette entries this loop adds ten views.
		for (int i = 0; i < mTextColor.length + 2; i++) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(color_size,
					color_size);
			// These margins are in pixels, not dp.
			layoutParams.setMargins(5, 5, 5, 5);

			CircularImageView colorView = new CircularImageView(this);
			colorView.setLayoutParams(layoutParams);
			if (i == 0) {
				colorView.setImageResource(R.drawable.ic_color);
			} else if (i == 1) {
				colorView.setImageResource(R.drawable.ic_trans);
			} else {
				colorView.setImageResource(R.drawable.ic_trans);
				colorView.setColorFilter(Color.parseColor(mTextColor[i - 2]));
			}

			// The view id is the loop index, which is how the shared click handler tells swatches
			// apart; ids run from 0 to mTextColor.length + 1.
			colorView.setId(i);
			colorView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int clickedId = v.getId();
					if(clickedId == 0)
					{
						openColorPickerDialog();
					}
					else if(clickedId == 1)
					{
						bgcolor = 0;
						PreferenceUtil.setBGColor(getBaseContext(), bgcolor);
						ImageView imageviewCurrentColor=(ImageView)findViewById(R.id.imageview_current_color);
						imageviewCurrentColor.setBackgroundResource(R.drawable.abc_ic_menu_cut_mtrl_alpha);
					}
					else{
						// Example: swatch id 4 reads mTextColor[2]. The value is stored and then
						// read back, so the preview shows what preferences actually hold.
						bgcolor = Color.parseColor(mTextColor[clickedId - 2]);
						PreferenceUtil.setBGColor(getBaseContext(), bgcolor);
						setCurrentColorOnImageview(PreferenceUtil.getBGColor(getApplicationContext()));
					}
					
				}
			});
			linearLayout.addView(colorView);
		}

	}
	@Override
	public void onBackPressed() {
		// Back first closes an open palette, and only leaves the screen once the palette is
		// hidden.
		if(layoutColor.getVisibility() == View.VISIBLE)
		{
			layoutColor.setVisibility(View.GONE);
		}
		else{
			super.onBackPressed();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result=false;
        // result is still false here, so this branch is never taken and every key, back included,
        // goes to the superclass handler.
        if (keyCode == KeyEvent.KEYCODE_BACK && result) {
           finish();
           result =true;
        }
        else
        {
        	result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
	private void populateViews() {
		// Each checkbox icon mirrors its stored flag: btn_on when enabled, btn_off otherwise.
		if(PreferenceUtil.isMagnifyEnableOnCut(this))
		{
			ImageView imageViewCheckbox=(ImageView)findViewById(R.id.imageview_checkbox_mgnify_cut);
			imageViewCheckbox.setImageResource(R.drawable.btn_on);
		}
		else
		{
			ImageView imageViewCheckbox=(ImageView)findViewById(R.id.imageview_checkbox_mgnify_cut);
			imageViewCheckbox.setImageResource(R.drawable.btn_off);
		}
		if(PreferenceUtil.isMagnifyEnableOnAdvanceEdit(this))
		{
			ImageView imageViewCheckbox=(ImageView)findViewById(R.id.imageview_checkbox_mgnify_adv_edit);
			imageViewCheckbox.setImageResource(R.drawable.btn_on);
		}
		else
		{
			ImageView imageViewCheckbox=(ImageView)findViewById(R.id.imageview_checkbox_mgnify_adv_edit);
			imageViewCheckbox.setImageResource(R.drawable.btn_off);
		}
		// 0 is the value that swatch 1 stores, so it gets the same drawable here instead of a
		// fully transparent fill.
		if(PreferenceUtil.getBGColor(getApplicationContext())== 0)
		{
			ImageView imageviewCurrentColor=(ImageView)findViewById(R.id.imageview_current_color);
			imageviewCurrentColor.setBackgroundResource(R.drawable.abc_ic_menu_cut_mtrl_alpha);
		}
		else{
			setCurrentColorOnImageview(PreferenceUtil.getBGColor(getApplicationContext()));
		}
	}

	public void onClickImageView(View view)
	{
		// Receives the tapped view; ids not listed reach default and do nothing. Each toggle reads
		// the current flag, stores its opposite and swaps the icon to match.
		switch (view.getId()) {
		case R.id.imageview_checkbox_mgnify_cut:
		{
			if(PreferenceUtil.isMagnifyEnableOnCut(this))
			{
				PreferenceUtil.setEnableMagnifyOnCut(this, false);
				ImageView imageViewCheckbox=(ImageView)findViewById(R.id.imageview_checkbox_mgnify_cut);
				imageViewCheckbox.setImageResource(R.drawable.btn_off);
			}
			else
			{
				PreferenceUtil.setEnableMagnifyOnCut(this, true);
				ImageView imageViewCheckbox=(ImageView)findViewById(R.id.imageview_checkbox_mgnify_cut);
				imageViewCheckbox.setImageResource(R.drawable.btn_on);
			}
			break;
		}
		
		case R.id.imageview_checkbox_mgnify_adv_edit:
		{
			if(PreferenceUtil.isMagnifyEnableOnAdvanceEdit(this))
			{
				PreferenceUtil.setEnableMagnifyOnAdvanceEdit(this, false);
				ImageView imageViewCheckbox=(ImageView)findViewById(R.id.imageview_checkbox_mgnify_adv_edit);
				imageViewCheckbox.setImageResource(R.drawable.btn_off);
			}
			else
			{
				PreferenceUtil.setEnableMagnifyOnAdvanceEdit(this, true);
				ImageView imageViewCheckbox=(ImageView)findViewById(R.id.imageview_checkbox_mgnify_adv_edit);
				imageViewCheckbox.setImageResource(R.drawable.btn_on);
			}
			break;
		}
		
		case R.id.imageview_current_color:
		{
			layoutColor.setVisibility(View.VISIBLE);
			break;
		}
		case R.id.close_color_pallete:
		{
			layoutColor.setVisibility(View.GONE);
			break;
		}
		default:
			break;
		}
	}
	
	public void openColorPickerDialog()
	{
		int bgColor = PreferenceUtil.getBGColor(getBaseContext());
		// Opens on the stored background colour, and OK stores the choice through setBGColor.
		final ColorPickerDialog colorDialog = new ColorPickerDialog(SettingScreen.this, bgColor);  
		colorDialog.setTitle("Pick a Color!");  
		colorDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {  
		    @Override  
		    public void onClick(DialogInterface dialog, int which) {  
		    	// The picked colour is stored first and then read back for the preview, the same
		    	// order swatch taps use.
		    	PreferenceUtil.setBGColor(SettingScreen.this, colorDialog.getColor());
				setCurrentColorOnImageview(PreferenceUtil.getBGColor(getApplicationContext()));
		    }  
		});  
		colorDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {  
		    @Override  
		    public void onClick(DialogInterface dialog, int which) {  
		       //cancelled... do nothing  
			}  
		});  
		  
		colorDialog.show(); 
	}
	private void setCurrentColorOnImageview(int bgColor)
	{
		ImageView imageviewCurrentColor=(ImageView)findViewById(R.id.imageview_current_color);
		// Clearing the background first removes the drawable left by the colour-0 case before the
		// plain fill is applied.
		imageviewCurrentColor.setBackground(null);
		imageviewCurrentColor.setBackgroundColor(bgColor);
	}
}
