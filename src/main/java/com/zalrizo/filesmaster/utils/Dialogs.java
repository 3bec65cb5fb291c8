/*
 * Shows a text to the user as a long toast.
 */
package com.zalrizo.filesmaster.utils;

import android.content.Context;
import android.widget.Toast;

public class Dialogs {

	public static void showInfoToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
}
