/*
 * Holds shared constants and static state for the cut-and-paste screens: limits, folder paths on
 * external storage, effect icons with their display names, file-name suffixes and line widths. The
 * static bitmaps and STYLE are plain mutable fields, so a write from any class changes what every
 * other reader sees.
 */
package com.km.cutpaste.util;

import android.graphics.Bitmap;
import android.os.Environment;

import com.collagepro.cutpaste.photoeditor.R;

import java.io.File;

public class Constants {
		public static final  int FILM_STRIP=111;

		public static   int STYLE=FILM_STRIP;
		public static final int MAXUNDOLIMIT=10;
		public static final int MAXPASTELISTLIMIT=50;

		/**
		 * These paths are built once, when the class is first loaded, from the external storage
		 * directory at that moment.
		 */
		public static final String CUT=Environment.getExternalStorageDirectory()+File.separator+"acmeapps"+File.separator+"PhotoCutPaste"+File.separator+"Cut";
		public static final String CUT_HELP=Environment.getExternalStorageDirectory()+File.separator+"acmeapps"+File.separator+"PhotoCutPaste_Help"+File.separator+"Cut";
		public static final String ADVANCE_CUT=Environment.getExternalStorageDirectory()+File.separator+"acmeapps"+File.separator+"PhotoCutPaste"+File.separator+"AdvanceCut";
		public static final String ADVANCE_CUT_HELP=Environment.getExternalStorageDirectory()+File.separator+"acmeapps"+File.separator+"PhotoCutPaste_HELP"+File.separator+"AdvanceCut";
		public static final String OUTPUT=Environment.getExternalStorageDirectory()+File.separator+"acmeapps"+File.separator+"PhotoCutPaste"+File.separator+"Output";

		public static final String EXTRA_ORIGINAL_IMAGE_PATH = "original_image_path";


		/**
		 * Index i here pairs with index i of EFFECT_NAME, so both arrays must keep six entries in
		 * the same order.
		 */
		public static final  int[] EFFECT_ARRAY=
			{
			R.drawable.effect_flipvertical_normal,
			R.drawable.effect_fliphorizontal_normal,
			R.drawable.effect_blackandwhite_normal,
			R.drawable.effect_oldphoto_normal,
			R.drawable.effect_sepia_normal,
			R.drawable.effect_orignal_normal
			};

		
		public static String [] EFFECT_NAME={
				
				"Flip Vertical","Flip Horizontal","Black and White","Old Photo","Sepia","Original"
			};
		
		/**
		 * Shared by reference between screens; each stays null until some caller assigns one.
		 */
		public static Bitmap ORIGINAL_BITMAP=null;
		public static Bitmap TEMP_BITMAP=null;
		
		public static String CROPPED="_cropped";
		public static String TRIMMED="_trimmed";
		public static String ORIGINAL="_original";
		public static int CUT_LINE_WIDTH=30;

	
		public static final int CUT_LINE_STROKE_WIDTH=30;
		public static final int CUT_LINE_FREE_FORM=5;
		public static final int CUT_LINE_SHAPES=5;

}
