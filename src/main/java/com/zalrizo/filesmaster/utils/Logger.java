package com.zalrizo.filesmaster.utils;

import android.util.Log;

/**
 * Writes the app's log lines to the Android log.
 */
public class Logger {

	/**
	 * Each method passes tag and message unchanged to android.util.Log.
	 */
	public static void d(String tag, String message) {
		Log.d(tag, message);
	}

	public static void i(String tag, String message) {
		Log.i(tag, message);
	}

	public static void e(String tag, String message) {
		Log.e(tag, message);
	}
}
