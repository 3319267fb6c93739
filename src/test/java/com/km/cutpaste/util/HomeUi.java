package com.km.cutpaste.util;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

/** Test helpers: click a view by its label, run AsyncTasks inline, write a PNG. */
final class HomeUi {

	static void click(View root, String label) {
		View v = find(root, label);
		if (v == null) {
			throw new AssertionError("no view labelled " + label);
		}
		v.performClick();
		// Runs what the click queued so the next started activity is recorded.
		idle();
	}

	private static View find(View v, String label) {
		// Matches the exact text; the first match in depth-first order wins. contentEquals also
		// accepts styled text.
		if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Runs AsyncTasks inline (call before the activity starts), so idle() finishes them. */
	static void inlineTasks() {
		// The executor is static in the shadow, so it must be set before any task starts.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Constants.CUT is fixed when the class loads, in the storage of an earlier test: empty it. */
	static void noCuts() {
		File[] cuts = new File(Constants.CUT).listFiles();
		// listFiles gives null when the folder is missing or is a plain file.
		for (int i = 0; cuts != null && i < cuts.length; i++) {
			cuts[i].delete();
		}
	}

	static File png(File file, Bitmap bitmap) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
