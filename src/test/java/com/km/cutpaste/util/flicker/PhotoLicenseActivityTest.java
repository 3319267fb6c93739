/*
 * Opens the licence screen with a page address in the "license" extra. It checks that the WebView
 * loads exactly that address with JavaScript enabled, and that the close image finishes the
 * activity.
 */
package com.km.cutpaste.util.flicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.collagepro.cutpaste.photoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhotoLicenseActivityTest {

	@Test
	public void showsThePhotosLicencePageUntilClosed() {
		// Any address would do; it is only compared with the last URL the shadow WebView recorded.
		String page = "https://www.flickr.com/photos/10000001@N00/2/";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoLicenseActivity.class)
				.putExtra("license", page);
		Activity activity = Robolectric.buildActivity(PhotoLicenseActivity.class, intent).setup().get();
		WebView webView = activity.findViewById(R.id.webview_license);
		assertEquals(page, shadowOf(webView).getLastLoadedUrl());
		assertTrue(webView.getSettings().getJavaScriptEnabled());

		// The close view finishes the activity; no result code is checked.
		activity.findViewById(R.id.imageViewClose).performClick();
		assertTrue(activity.isFinishing());
	}
}
