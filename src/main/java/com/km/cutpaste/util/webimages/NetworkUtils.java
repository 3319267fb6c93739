package com.km.cutpaste.util.webimages;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Network checks for the background images.
 */
public class NetworkUtils {

	/*
	 * Gets the state of Network Connectivity
	 */
	public static boolean isConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// No active network gives null and so false; an active network that is still connecting
		// also reports false.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Whether the backgrounds host answers a connection within a few seconds. It blocks, so it is
	 * called off the UI thread.
	 */
	public static boolean connectionReachable() {
		try {
			Socket socket = new Socket();
			// The 5000 ms timeout bounds only the connect. Any exception, an unknown host
			// included, counts as unreachable.
			socket.connect(new InetSocketAddress("backgrounds.example", 80), 5000);
			socket.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
