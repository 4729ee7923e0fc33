package sk.zalmezo.framework.helpers;

import android.util.Log;

public class Logger {
	public static final String TAG = "zalmezo";

	public static void log(String message) {
		Log.d(TAG, message);
	}
}
