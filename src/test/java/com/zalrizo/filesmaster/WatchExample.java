package com.zalrizo.filesmaster;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The start: the app as the manifest makes it, its service started as the accessory framework
 * starts it and a stand-in watch connected. Shares the files named in -Dshare (comma-separated)
 * through SharingActivity, has the watch offer the file named in -Doffer, and prints what the
 * app showed and what the watch got:
 * mvn -q test -Dtest=WatchExample -Dshare=FILE[,FILE...] -Doffer=FILE
 */
public class WatchExample extends WatchTestBase {

	@Test
	public void run() throws Exception {
		String share = System.getProperty("share");
		if (share != null) {
			String[] names = share.split(",");
			File[] files = new File[names.length];
			for (int i = 0; i < names.length; i++) {
				// Made absolute so that each file Uri carries a full path.
				files[i] = new File(names[i]).getAbsoluteFile();
			}
			share(files);
			idle();
		}
		String offer = System.getProperty("offer");
		if (offer != null) {
			watch.offerFile(new File(offer).getAbsolutePath());
			idle();
		}

		for (String toast : toasts()) {
			System.out.println("toast: " + toast);
		}
		String message;
		// The service sends each message on a thread of its own, so this waits; a second with no
		// message ends the loop.
		while ((message = watch.getMessages().poll(1, TimeUnit.SECONDS)) != null) {
			System.out.println("watch got message: " + message);
			JSONObject json = new JSONObject(message);
			// The param of this method is read as the path where the phone stored the offered
			// file.
			if (json.optString("method").equals(service.REQUEST_FILEPATH_LOCATION)) {
				File stored = new File(json.getString("param"));
				System.out.println("phone stored the offered file in: " + stored + " (" + stored.length() + " bytes)");
			}
		}
		// Everything sent to the watch lies in its folder, shares included.
		for (File file : watch.getFolder().listFiles()) {
			System.out.println("watch got file: " + file.getName() + " (" + file.length() + " bytes)");
		}
	}
}
