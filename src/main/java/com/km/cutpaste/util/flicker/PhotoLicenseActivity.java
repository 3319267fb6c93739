/*
 * Shows one web page in a WebView with JavaScript on and no title bar, taking the address from the
 * launching intent's "license" string extra; onClickClose ends the activity.
 */
package com.km.cutpaste.util.flicker;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.collagepro.cutpaste.photoeditor.R;

public class PhotoLicenseActivity extends Activity {
	
	private WebView webViewLicense;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws when the feature
		// is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_photo_license);
		webViewLicense = (WebView)findViewById(R.id.webview_license);
        WebSettings webSettings = webViewLicense.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webViewLicense.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        String url = getIntent().getStringExtra("license");
        // With no "license" extra the WebView stays blank instead of failing.
        if(url!=null) {
        	webViewLicense.loadUrl(url);
        }
	}
	/**
	 * The single View parameter gives this the signature that a layout's onClick attribute needs.
	 */
	public void onClickClose(View v) {
		finish();
	}

}
