/*
 * Saves a bitmap as a PNG in external storage on a background thread and reports the outcome with
 * a toast. The constructor stores the activity and bitmap. doInBackground calls saveImage, which
 * trims transparent borders, writes the file under a timestamped name, recycles the bitmap and
 * returns whether the write succeeded. onPostExecute runs after doInBackground has stored that
 * result in isSaved, dismisses the progress dialog and uses the flag to choose the message.
 */
package com.km.cutpaste.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.collagepro.cutpaste.photoeditor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SaveTask extends AsyncTask<Void, Void, Void> {
	private Activity mContext;
	private Bitmap mViewBitmap;
	private boolean isSaved;
	private ProcessProgressDialog dialog;
	public SaveTask(Activity mContext,Bitmap bitmap)
	{
		this.mContext =mContext;
		this.mViewBitmap = bitmap;
	}
	@Override
	protected void onPreExecute() {
		dialog = new ProcessProgressDialog(mContext);
        dialog.setMessage("Saving...");
		super.onPreExecute();
		
	}

	@Override
	protected Void doInBackground(Void... params) {
		// isSaved is the only value passed from the worker thread to onPostExecute.
		isSaved = saveImage(); 
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {

		if (dialog != null) {
			dialog.dismissDialog();
		}
		if (isSaved) {
			Toast.makeText(mContext, "Saved Successfully",Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, "Saving Failed.", Toast.LENGTH_SHORT).show();
			}
		super.onPostExecute(result);
	}
	public static String getCurrentImageName() {
		DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = new Date();
		// The name is a 14-digit yyyyMMddHHmmss timestamp plus .png, so two saves within the same
		// second get the same name and the second overwrites the first.
		return dateFormat.format(date) + ".png";
	}
	
	private boolean saveImage() {

		boolean result=false;
		mViewBitmap = cropTransparentArea(mViewBitmap);
		// The path joins the external storage root, the image_path string resource and the file
		// name with no separators added here, so the resource must supply them.
		String path = Environment.getExternalStorageDirectory().toString()+ mContext.getString(R.string.image_path)+ getCurrentImageName();
		File file = new File(path);
		// The mkdirs result is ignored; if the folder cannot be made, FileOutputStream throws
		// below and the catch returns false.
		file.getParentFile().mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// PNG is lossless, so the quality value 90 has no effect on the output.
			boolean compressed = mViewBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();

			// Reached only if every step above returned without throwing; true only if compress
			// wrote the image.
			result =compressed;
			
			

		} catch (Exception e) {
			result =false;
			e.printStackTrace();
		} finally {
			// The stream is closed again here so that it is also released when an exception skips
			// the close above.
			Util.closeSilently(out);
		}
		
		if(mViewBitmap !=null)
		{
			// Once recycled, the bitmap can no longer be drawn; when the crop was skipped this is
			// the bitmap passed to the constructor.
			mViewBitmap.recycle();
			mViewBitmap =null;
			System.gc();
		}
		
		
		return result;
	}
	private static Bitmap cropTransparentArea(Bitmap bitmap) {
        // Scans every pixel and keeps the smallest and largest x and y of any pixel whose colour
        // int is not 0, so a transparent pixel with other colour bits still counts as content. The
        // minimums start at width and height and the maximums at 0, so with no such pixel width
        // becomes 0 - W + 1 <= 0 and the original is returned. Example: only (3,5) non-zero gives
        // a 1x1 crop at (3,5).
        int minX = bitmap.getWidth();
        int minY = bitmap.getHeight();
        int maxX = 0;
        int maxY = 0;
        for (int i = 0; i < bitmap.getWidth(); i++) {
            for (int j = 0; j < bitmap.getHeight(); j++) {
                int pixel = bitmap.getPixel(i, j);
                if (pixel != 0) {
                    if (minY > j) {
                        minY = j;
                    }
                    if (maxY < j) {
                        maxY = j;
                    }
                    if (minX > i) {
                        minX = i;
                    }
                    if (maxX < i) {
                        maxX = i;
                    }
                }

            }
        }

        // Bounds are inclusive, so the last opaque column and row count too
        int width = maxX - minX + 1;
        int height = maxY - minY + 1;
        if (width > 0 && height > 0) {
            return Bitmap.createBitmap(bitmap, minX, minY, width,
                    height);
        } else {
            return bitmap;
        }

    }
}
