package com.km.cutpaste.util.webimages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.collagepro.cutpaste.photoeditor.R;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The top backgrounds tab's view, hosted as MainActivityTab hosts it (activity_bg, the activity
 * as context and path listener). Needs the stand-in server running.
 */
@RunWith(RobolectricTestRunner.class)
public class RemotePhotosViewTest {

	static void waitUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	static int centre(Drawable d) {
		if (!(d instanceof BitmapDrawable)) {
			return 0;
		}
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	@Test
	public void eachCategoryListsItsBackgroundsAndATapReturnsTheSavedFile() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		host.setContentView(R.layout.activity_bg);
		String[] picked = new String[1];
		RemotePhotosView view = new RemotePhotosView(host,
				(RelativeLayout) host.findViewById(R.id.layout_remote_photo), path -> picked[0] = path);
		GridView grid = host.findViewById(R.id.gridview_web_images);
		String[][] categories = { { "forest", "ff2e7d32" }, { "nature", "ff8bc34a" },
				{ "taj", "ffeeeeee" }, { "waterfall", "ff4fc3f7" } };
		for (String[] category : categories) {
			int colour = (int) Long.parseLong(category[1], 16);
			if (!category[0].equals("forest")) {
				view.refreshNetwork(category[0]);
			}
			// Thumbnails fade in once loaded.
			waitUntil(() -> grid.getChildCount() == 2
					&& centre(((ImageView) grid.getChildAt(0).findViewById(R.id.imageview_web_image)).getDrawable()) == colour);
			picked[0] = null;
			grid.performItemClick(grid.getChildAt(0), 0, 0);
			waitUntil(() -> picked[0] != null);
			assertEquals(new File(Environment.getExternalStorageDirectory(), "fbsource.png").getPath(), picked[0]);
			byte[] png = Files.readAllBytes(new File(picked[0]).toPath());
			Bitmap saved = BitmapFactory.decodeByteArray(png, 0, png.length);
			assertEquals(category[0], colour, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
		}
	}

	@Test
	public void withTheNetworkOffItAsksToCheckTheConnection() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) Robolectric.buildActivity(Activity.class).get()
				.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		host.setContentView(R.layout.activity_bg);
		new RemotePhotosView(host, (RelativeLayout) host.findViewById(R.id.layout_remote_photo), path -> {
		});
		TextView message = host.findViewById(R.id.textview_msg);
		waitUntil(() -> message.getVisibility() == View.VISIBLE);
		assertEquals(host.getString(R.string.lable_check_internet), message.getText().toString());
		assertEquals(View.GONE, host.findViewById(R.id.gridview_web_images).getVisibility());
	}
}
