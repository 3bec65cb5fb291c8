package com.zalrizo.filesmaster.utils;

import android.content.Context;

public class Apk {

	/**
	 * The application's label from the manifest.
	 */
	public static String getApplicationName(Context context) {
		// If no label is set, loadLabel gives the package name instead.
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}
}
