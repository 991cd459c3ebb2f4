package adrt;

import android.content.Context;

/**
 * Stand-in for the log-cat bridge that an IDE injects into its debug builds. No registry serves
 * it; here it only lets the activities that call it start, and forwards no log.
 */
public class ADRTLogCatReader {
	public static void onContext(Context context, String ideId) {
	}
}
