/*
 * Builds a mirror-effect picture from a person photo and lets the user change the effect or
 * background and save the result. The photo path comes from the "path" intent extra and the
 * templates from the mirror.txt asset. Each choice in onClick stores an effect view id or a
 * background drawable id, then starts a CrazyMirrorCreator that rebuilds bitmapFinal off the main
 * thread. onPostExecute shows that shared field, and onClickSave hands its current value to
 * SaveTask.
 */
package com.km.cutpaste.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.collagepro.cutpaste.photoeditor.R;
import com.km.cutpaste.template.CrazyMirror;
import com.km.cutpaste.template.ResponseParser;

import java.util.ArrayList;

public class CrazyMirrorActivity extends Activity {

	private View layoutMirrorEffect, layoutBackgrounds;
	private ImageView imageView;
	private Bitmap bitmapFinal;
	private ArrayList<CrazyMirror> mirrors;
	/**
	 * Set once in onCreate; every creator run decodes this file again.
	 */
	String personPath;

	/**
	 * Defaults, so the first run started from onCreate uses the first effect and the first
	 * background.
	 */
	int bgId = R.drawable.mirror_bg1,
			mirrorId = R.id.effect1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crazy_mirror);

		layoutMirrorEffect = findViewById(R.id.layout_mirror_effect);
		layoutBackgrounds = findViewById(R.id.layout_mirror_backgrounds);

		imageView = (ImageView) findViewById(R.id.imageview_crazymirror);

		personPath = getIntent().getStringExtra("path");
		mirrors = ResponseParser.getAssetTemplateList(this, "mirror.txt");
		new CrazyMirrorCreator().execute();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isBackPressed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && isBackPressed) {
			finish();
			isBackPressed = true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onClickBackgrounds(View view) {
		layoutMirrorEffect.setVisibility(View.GONE);
		layoutBackgrounds.setVisibility(View.VISIBLE);
	}

	public void onClickMirrors(View view) {
		layoutMirrorEffect.setVisibility(View.VISIBLE);
		layoutBackgrounds.setVisibility(View.GONE);
	}

	public void onClickSave(View view) {
		new SaveTask(this, bitmapFinal).execute();
	}

	/**
	 * A first back press only closes whichever option panel is open; the activity leaves only when
	 * both panels are already hidden.
	 */
	@Override
	public void onBackPressed() {
		if (layoutBackgrounds.getVisibility() == View.VISIBLE
				|| layoutMirrorEffect.getVisibility() == View.VISIBLE) {
			layoutMirrorEffect.setVisibility(View.GONE);
			layoutBackgrounds.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.effect1:
			mirrorId = R.id.effect1;
			break;

		case R.id.effect2:
			mirrorId = R.id.effect2;
			break;

		case R.id.effect3:
			mirrorId = R.id.effect3;
			break;

		case R.id.bg1:
			bgId = R.drawable.mirror_bg1;
			break;

		case R.id.bg2:
			bgId = R.drawable.mirror_bg2;
			break;

		case R.id.bg3:
			bgId = R.drawable.mirror_bg3;
			break;

		case R.id.bg4:
			bgId = R.drawable.mirror_bg4;
			break;
		}

		layoutMirrorEffect.setVisibility(View.GONE);
		layoutBackgrounds.setVisibility(View.GONE);

		new CrazyMirrorCreator().execute();
	}

	private class CrazyMirrorCreator extends AsyncTask<String, Integer, Bitmap> {
		ProcessProgressDialog pd;

		@Override
		protected void onPreExecute() {
			pd = new ProcessProgressDialog(CrazyMirrorActivity.this);
			pd.setMessage("creating crazy mirror");
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			// Maps the selected effect view id to a template type string; the loop below then
			// takes the first template with that type whose background name resolves to the same
			// drawable id as bgId.
			String mirrorType = "";
			switch (mirrorId) {
			case R.id.effect1:
				mirrorType = "mirror1";
				break;
			case R.id.effect2:
				mirrorType = "mirror2";
				break;
			case R.id.effect3:
				mirrorType = "mirror3";
				break;
			}

			for (CrazyMirror mirror : mirrors) {
				if (mirror.mirrorType.equals(mirrorType)) {
					// getIdentifier gives 0 for an unknown name, so such a template never matches
					// a real drawable id.
					if (getIdByResName(mirror.background) == bgId) {
						bitmapFinal = CrazyMirrorUtil.createCrazyMirror(mirror,
								BitmapFactory.decodeResource(getResources(),
										bgId),
								BitmapFactory.decodeFile(personPath));
						break;
					}
				}
			}

			// The picture goes into bitmapFinal instead of being returned; if no template matched,
			// the field keeps the previous picture.
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			pd.dismissDialog();
			if (bitmapFinal != null)
				imageView.setImageBitmap(bitmapFinal);
			super.onPostExecute(result);
		}

	}

	/**
	 * Looks the name up among this package's drawables, so a name such as "mirror_bg1" gives the
	 * same id as R.drawable.mirror_bg1.
	 */
	private int getIdByResName(String res) {
		return getResources().getIdentifier(res, "drawable", getPackageName());
	}
}
