/*
 * Keeps a bounded undo and redo history of bitmaps. Each state is written as a PNG in external
 * storage, named by the current time in milliseconds, and the files are tracked in two lists.
 * saveState appends to the undo list and empties redo, getUndo moves the newest undo file onto
 * redo and returns the one beneath it, and getRedo moves a file back. Bitmaps are written and read
 * through UndoRedoImageLoader, and destroyTemporaryFolder deletes every tracked file and the
 * loader's cache.
 */
package com.km.cutpaste.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class BitmapUndoRedoManager {
	
	private List<File> bitmapsRedo = new ArrayList<File>();
	private List<File> bitmapsUndo = new ArrayList<File>();
	UndoRedoImageLoader imageLoader;
	
	public BitmapUndoRedoManager(Context context){
		imageLoader = new UndoRedoImageLoader(context);
	}

	public void saveState(Bitmap bitmap){
		String path = Environment.getExternalStorageDirectory().toString()+File.separatorChar+System.currentTimeMillis()+".png";
		// A new state discards redo history, as usual for linear undo, and the files with it.
		for (File file : bitmapsRedo) {
			file.delete();
		}
		bitmapsRedo.clear();
		// The oldest state is dropped once there are more than three, so at most four states are
		// kept; its file is deleted with it.
		if (bitmapsUndo.size() > 3) {
			// The cached copy is evicted before its file is deleted, so the loader cannot return a
			// state that was dropped.
			imageLoader.clearMemoryFor(bitmapsUndo.get(0).getPath());
			bitmapsUndo.remove(0).delete();
		}			
		imageLoader.saveImage(path, bitmap);

		bitmapsUndo.add(new File(path));
	}
	
	public Bitmap getUndo(){
		Bitmap bitmap;
		// With only one state left, undo returns that state again and moves nothing, so the first
		// saved state acts as the floor. For example, with A, B and C on the undo list, getUndo
		// moves C to redo and returns B.
		if(bitmapsUndo.size() > 1){
			bitmapsRedo.add(bitmapsUndo.get(bitmapsUndo.size()-1));
			bitmapsUndo.remove(bitmapsUndo.size()-1);
			bitmap = imageLoader.getSavedBitmap(bitmapsUndo.get(bitmapsUndo.size()-1).getPath());
		}else{
			bitmap = imageLoader.getSavedBitmap(bitmapsUndo.get(0).getPath());
		}
		return bitmap;	
	}
	
	public Bitmap getRedo(){
		Bitmap bitmap;
		// Continuing that example, redo holds C, so getRedo moves C back onto the undo list and
		// returns it. With nothing to redo, the current newest state is returned unchanged.
		if(bitmapsRedo.size() > 0){
			bitmapsUndo.add(bitmapsRedo.get(bitmapsRedo.size()-1));
			bitmapsRedo.remove(bitmapsRedo.size()-1);
			bitmap = imageLoader.getSavedBitmap(bitmapsUndo.get(bitmapsUndo.size()-1).getPath());
		}else{
			bitmap = imageLoader.getSavedBitmap(bitmapsUndo.get(bitmapsUndo.size()-1).getPath());
		}
		
		return bitmap;
	}
	
	public boolean isRedo(){
		return bitmapsRedo.size() > 0;
	}
	
	public boolean isUndo(){
		return bitmapsUndo.size() > 0;
	}

	/**
	 * Both lists keep their entries after their files are deleted, so the manager should not be
	 * used after this call.
	 */
	public void destroyTemporaryFolder(Context mContext){
			for (int i = 0; i < bitmapsRedo.size(); i++) {
				bitmapsRedo.get(i).delete();
			}
			for (int i = 0; i < bitmapsUndo.size(); i++) {
				bitmapsUndo.get(i).delete();
			}
			imageLoader.destroyCache();
	}
	
	
	private File saveBitmap(Bitmap croppedImage, String imageName) {
		final File myFile = new File(Environment.getExternalStorageDirectory(), imageName);

		OutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(myFile);
			if (outputStream != null) {
				croppedImage.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
				outputStream.flush();
			}
		}  catch (final IOException e) {
			return null;
		} finally {
			try {
				outputStream.close();
			} catch (final Exception e) {
			}
		}
		return myFile;
	}
}
