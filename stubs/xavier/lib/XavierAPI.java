package xavier.lib;

import android.content.Context;

/**
 * Stand-in for the Xavier SDK, an outside ad/analytics service that can't be had here: the app
 * initialises and starts it at launch, and it does nothing.
 */
public class XavierAPI {

	public static void init(Context context) {
	}

	public static void start(Context context) {
	}
}
