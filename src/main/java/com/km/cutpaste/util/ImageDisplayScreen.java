/*
 * Shows one saved image full screen and lets the user share it, move it into the device gallery or
 * delete it. The path arrives as the "imgPath" intent extra, which ImageListActivity sets from the
 * tapped grid item, and every action builds its File from it. Move and delete each ask for
 * confirmation in a dialog and act on the file. Both then finish the screen whether or not the
 * file operation worked, so control returns to the list, which reloads itself on resume.
 */
package com.km.cutpaste.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.collagepro.cutpaste.photoeditor.R;

import java.io.File;

public class ImageDisplayScreen extends Activity {

	/**
	 * Absolute file path, read once in onCreate and used by the share, move and delete handlers.
	 */
	String imagePath;

	private static final String TAG = "KM";
	private ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_display_screen);
		imageView = (ImageView) findViewById(R.id.imageview_showimage);
		imagePath = getIntent().getStringExtra("imgPath");
		// The file is decoded at full size on the main thread; decodeFile yields null for a path
		// it cannot decode, which leaves the view empty.
		imageView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
		imageView.invalidate();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && flag) {
			finish();
			return flag;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onShare(View v) {
		try {
			// Sends the file as a file URI with a PNG type through the system chooser; any
			// exception thrown while building or starting the share is caught and reported by a
			// toast.
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/png");
			share.putExtra(Intent.EXTRA_STREAM,
					Uri.fromFile(new File(imagePath)));
			startActivity(Intent.createChooser(share, "My Photo"));
		} catch (Exception e) {
			Log.v(TAG, "Error sharing photo");
			Toast.makeText(this, "Unable to share the photo.", Toast.LENGTH_SHORT).show();
		}
	}

	public void onMoveGallery(View view) {
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Move File ?")
				.setMessage(
						"Are you sure you want to move the Photo to Gallery?. You will not be able see your photo in \"View Creations\" anymore.")
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								File file = new File(imagePath);
								File newFile = new File(getCameraDirectory(),
										file.getName());
								// renameTo returns false instead of throwing when the move fails;
								// the file then stays where it was and no scan or toast happens.
								boolean moved = file.renameTo(newFile);
								if (moved) {
									// The scan broadcast asks the media scanner to index the new
									// location so the gallery can list the photo.
									Intent mediaScanIntent = new Intent(
											Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
									Uri contentUri = Uri.fromFile(newFile);
									mediaScanIntent.setData(contentUri);
									ImageDisplayScreen.this
											.sendBroadcast(mediaScanIntent);

									Toast.makeText(
											ImageDisplayScreen.this,
											"Your Photo moved to Gallery. You can view it in your Camera Gallery in few minutes.",
											Toast.LENGTH_SHORT).show();

								}
								finish();
							}
						}).setNegativeButton("No", null).show();
	}

	public File getCameraDirectory() {
		File file = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		File tempFile = new File(file, "Camera");
		// Chooses the target folder in three steps: DCIM/Camera if it is an existing directory,
		// else the DCIM subfolder with the most entries while skipping the two names below, else
		// the public Pictures folder. The test is strictly greater and count starts at 0, so empty
		// folders never win and on a tie the first listed folder is kept. Example: with A holding
		// 3 entries, .thumbnails 9 and B 5, the skipped folder leaves count at 3, so B is
		// returned.
		if (!(tempFile.exists() && tempFile.isDirectory())) {
			// No Camera folder: use the DCIM sub folder holding the most files
			File[] listFiles = file.listFiles();
			int count = 0;
			File relFile = null;
			if (listFiles != null && listFiles.length > 0) {
				for (File CurFile : listFiles) {
					// Check total file under this directory
					File[] curFiles = CurFile.listFiles();
					if (CurFile.isDirectory() && curFiles != null
							&& curFiles.length > count) {
						if (!CurFile.getName().equalsIgnoreCase(".thumbnails")
								&& !CurFile.getName().equalsIgnoreCase(
										"Facebook")) {
							count = curFiles.length;

							relFile = CurFile;
						}
					}
				}

			}
			if (relFile != null) {
				tempFile = relFile;
			} else {
				file = Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
				tempFile = file;
			}
		}
		return tempFile;
	}

	public void onDelete(View v) {
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Delete File ?")
				.setMessage(
						"Are you sure you want to delete Your Creation?. You will lose it permanently.")
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								File file = new File(imagePath);
								// delete returns false on failure; the toast is then skipped but
								// the screen still closes.
								boolean deleted = file.delete();
								if (deleted) {
									Toast.makeText(ImageDisplayScreen.this,
											"Creation deleted.",
											Toast.LENGTH_SHORT).show();
								}
								finish();
							}
						}).setNegativeButton("No", null).show();
	}
}
