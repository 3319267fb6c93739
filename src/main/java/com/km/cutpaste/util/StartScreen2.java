/*
 * Second start screen, offering collage or paste. onCreateCollage opens the free-collage screen
 * directly and closes this one. onPaste checks the saved-cuts folder: if it holds cuts, it opens
 * MainActivityTab for a result and later hands the returned path to StickerActivity; if not, it
 * sends the user to StartScreen to cut first. Every result that reaches onActivityResult ends with
 * this screen finishing.
 */
package com.km.cutpaste.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.collagepro.cutpaste.photoeditor.R;
import com.km.cutpaste.util.freecollage.StickerActivityFreeCollage;
import com.km.cutpaste.util.tabswipenew.MainActivityTab;

import java.io.File;

public class StartScreen2 extends Activity {
	
	private boolean isCutSelected;
	private boolean isCollage;
	private boolean iscut = false;
	private String mTitleString;
	private static final int REQUEST_IMAGE_GALLERY = 200;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start2);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result=false;
        // The finish branch is never taken because result is false when tested, so every key goes
        // to the superclass.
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
	public void onCreateCollage(View button) {
		isCollage = true;
		iscut = false;
		mTitleString = getString(R.string.create_collage_title);

		Intent intent = new Intent();
		intent.setClass(StartScreen2.this, StickerActivityFreeCollage.class);
		// The collage screen gets an empty url, with iscut false and iscollage true.
		intent.putExtra("url", "");
		intent.putExtra("titleKey", mTitleString);
		intent.putExtra("iscut", iscut);
		intent.putExtra("iscollage", isCollage);

		startActivity(intent);
		// Finishing here removes this screen from the back stack; the StartScreen branch of
		// onPaste leaves it open beneath.
		finish();
	}

	public void onPaste(View button) {
		File dir = new File(Constants.CUT);
		// listFiles returns null when the path cannot be listed, which counts as no saved cuts;
		// with no saved cuts the cut screen opens instead.
		File[] listed = dir.listFiles();
		if(dir.exists() && listed != null && listed.length>0)
		{
		//open screen to paste
		iscut = false;
		isCollage = false;
		isCutSelected = false;
		mTitleString = getString(R.string.paste_title);
		sendImageIntent();
		}
		else
		{
			//cut
			Intent intent = new Intent(StartScreen2.this,StartScreen.class);	
			startActivity(intent);
		}
	}
	public void sendImageIntent() {
		Intent i = new Intent(StartScreen2.this, MainActivityTab.class);
		// isCutSelected is false on this path, unlike StartScreen, which sends true.
		i.putExtra("isCutSelected", isCutSelected);
		i.putExtra("titleKey", mTitleString);
		startActivityForResult(i, REQUEST_IMAGE_GALLERY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		  try {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					String path = data.getStringExtra("path");

					boolean iscut = false;
					boolean iscollage = false;

					Intent intent = new Intent();
					// Unlike StartScreen, the picked path goes to StickerActivity with iscut
					// false.
					intent.setClass(this,StickerActivity.class);
					intent.putExtra("url", path);
					intent.putExtra("iscut", iscut);					
					intent.putExtra("iscollage", iscollage);
					intent.putExtra("isGallery", true);

					startActivity(intent);

				}
			} else {
				setResult(RESULT_CANCELED);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finish();
    }
}
