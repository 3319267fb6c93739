/*
 * Shows a full-screen, non-cancelable translucent dialog playing a frame animation as soon as it
 * is constructed, and stops both in dismissDialog. The constructor does all the work, so it needs
 * an Activity and must run on the UI thread; StickerDownloader creates one before a download
 * starts and dismisses it when the download ends.
 */
package com.km.cutpaste.util.stickers;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.collagepro.cutpaste.photoeditor.R;

public class ProcessProgressDialog {

	AnimationDrawable frameAnimation;
	private Dialog dialog;
	private Activity mContext;

	public ProcessProgressDialog(Activity context) {
		mContext = context;
		initDialog();
	}

	private void initDialog() {
		dialog = new Dialog(mContext,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View v = mContext.getLayoutInflater().inflate(
				R.layout.process_dialog, null);
		dialog.setContentView(v);
		// Back cannot close it, so dismissDialog is the only way it goes away.
		dialog.setCancelable(false);

		ImageView imageViewProcess = (ImageView) dialog
				.findViewById(R.id.imageViewProcess);

		// The layout's image must be an AnimationDrawable, or this cast throws.
		frameAnimation = (AnimationDrawable) imageViewProcess
				.getDrawable();
		frameAnimation.setCallback(imageViewProcess);
		// Passing restart as true sets the animation back to its first frame before it starts.
		frameAnimation.setVisible(true, true);

		frameAnimation.start();

		dialog.show();
	}

	public void dismissDialog() {
		if(frameAnimation!=null)
			frameAnimation.stop();
		dialog.dismiss();
	}

}
