/*
 * Start screen for the cut flow. onCut opens MainActivityTab for a result with isCutSelected true
 * and the cut title. onActivityResult then passes the returned path to CutActivity as its url,
 * with iscut true, iscollage false and isGallery true. The screen finishes after any result,
 * whether or not an image came back.
 */
package com.km.cutpaste.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.collagepro.cutpaste.photoeditor.R;
import com.km.cutpaste.util.tabswipenew.MainActivityTab;

public class StartScreen extends Activity {
	
	private boolean isCutSelected;
	private String mTitleString;
	private static final int REQUEST_IMAGE_GALLERY = 200;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result=false;
        // result is false when tested, so finish is never reached from here and every key uses the
        // superclass handler.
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

	public void onCut(View button) {
		isCutSelected = true;
		mTitleString = getString(R.string.cut_title);
		sendImageIntent();
	}

	public void sendImageIntent() {
		Intent i = new Intent(StartScreen.this, MainActivityTab.class);
		i.putExtra("isCutSelected", isCutSelected);
		i.putExtra("titleKey", mTitleString);
		// onActivityResult does not check the request code, so any result returned to this
		// activity is handled as the picker's.
		startActivityForResult(i, REQUEST_IMAGE_GALLERY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		  try {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					String path = data.getStringExtra("path");

					boolean iscut = true;
					boolean iscollage = false;

					Intent intent = new Intent();
					intent.setClass(this,CutActivity.class);
					intent.putExtra("url", path);
					intent.putExtra("iscut", iscut);
				
					intent.putExtra("iscollage", iscollage);
					intent.putExtra("isGallery", true);

					startActivity(intent);

				}
			} else {
				// On a cancelled or failed pick, this screen reports a cancelled result to
				// whatever started it, and still finishes.
				setResult(RESULT_CANCELED);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finish();
    }
}
