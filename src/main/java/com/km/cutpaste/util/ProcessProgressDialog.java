/*
 * Full-screen busy dialog with a frame animation; it is shown as soon as it is constructed and
 * closed by dismissDialog, and setMessage changes its text while it is up.
 */
package com.km.cutpaste.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.collagepro.cutpaste.photoeditor.R;

public class ProcessProgressDialog {

	private Dialog dialog;
	private Activity mContext;
	AnimationDrawable frameAnimation;

	public ProcessProgressDialog(Activity context) {
		mContext = context;
		initDialog();
	}

	private void initDialog() {
		dialog = new Dialog(mContext,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View v = mContext.getLayoutInflater().inflate(R.layout.process_dialog,
				null);
		dialog.setContentView(v);
		// Not cancelable, so the back key cannot close it; only dismissDialog does.
		dialog.setCancelable(false);

		ImageView imageViewProcess = (ImageView) dialog
				.findViewById(R.id.imageViewProcess);
		// The image in process_dialog must hold an AnimationDrawable or this cast throws; the
		// callback and setVisible let the frames redraw the view.
		frameAnimation = (AnimationDrawable) imageViewProcess.getDrawable();
		frameAnimation.setCallback(imageViewProcess);
		frameAnimation.setVisible(true, true);
		frameAnimation.start();

		dialog.show();
	}

	public void dismissDialog() {
		if (frameAnimation != null) {
			frameAnimation.stop();
		}
		dialog.dismiss();
	}

	public void setMessage(String string) {
		TextView textViewMsg = (TextView) dialog.findViewById(R.id.textViewMsg);
		textViewMsg.setText(string);
	}

}
