/*
 * Writes a message at error level, tagged with the simple name of the given class; null messages
 * are skipped.
 */
package com.km.cutpaste.util.webimages;

import android.util.Log;

public class Logger {
	
	public static final boolean LOGGING = true;

	public static void writeLog(Class<?> c, String message) 
	{	
		String TAG = c.getSimpleName();
		if(TAG!=null)
			if(message!=null)
				Log.e(TAG, message);
	}
}
