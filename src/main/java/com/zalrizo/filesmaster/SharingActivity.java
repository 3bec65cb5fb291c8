package com.zalrizo.filesmaster;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Started by another app's share sheet: hands the share to GearAccessoryProviderService in a
 * broadcast and finishes, with no screen of its own.
 */
public class SharingActivity extends Activity {

	public static final String BROADCAST_FILES_TO_SENT = "com.zalrizo.filesmaster.BROADCAST_FILES_TO_SENT";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent broadcast = new Intent(BROADCAST_FILES_TO_SENT);
		// setPackage limits the broadcast to this app, so only its own receiver gets the share.
		broadcast.setPackage(getPackageName());
		// The share intent goes whole, with its action, type and stream extras.
		broadcast.putExtra("intent", getIntent());
		sendBroadcast(broadcast);
		finish();
	}
}
