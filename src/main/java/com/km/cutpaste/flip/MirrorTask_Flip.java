/*
 * Reads the shared AppUtils_Flip.mBmpImage on a worker thread, replaces it with a mirrored copy
 * and returns that copy. onPostExecute then hands it on the main thread to
 * EraseView.setEffectBitmap, which copies it and records an undo state.
 */
package com.km.cutpaste.flip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;

import com.km.cutpaste.util.EraseView;

/**
 * Mirrors AppUtils_Flip.mBmpImage in the background (LEFT: left to right, TOP: upside down), keeps
 * the result there and shows it in the view.
 */
public class MirrorTask_Flip extends AsyncTask<Void, Void, Bitmap> {

	private EraseView mView;
	private MirrorEffect_Flip mEffect;

	public MirrorTask_Flip(EraseView view, Context context, MirrorEffect_Flip effect) {
		mView = view;
		mEffect = effect;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		Bitmap src = AppUtils_Flip.mBmpImage;
		if (src == null || src.isRecycled()) {
			return null;
		}
		// Any effect other than LEFT or TOP leaves the matrix as identity, so the image is not
		// mirrored.
		Matrix matrix = new Matrix();
		if (mEffect == MirrorEffect_Flip.LEFT) {
			matrix.setScale(-1, 1);
		} else if (mEffect == MirrorEffect_Flip.TOP) {
			matrix.setScale(1, -1);
		}
		// The result is stored back in the shared field, so runs build on each other: two LEFT
		// runs give the first orientation again.
		AppUtils_Flip.mBmpImage = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, false);
		return AppUtils_Flip.mBmpImage;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if (result != null) {
			mView.setEffectBitmap(result);
		}
	}
}
