/*
 * Each test gets a fresh temporary folder holding both the shared files and the watch's folder,
 * plus a new service and watch. Helpers write and read UTF-8 files, share Uris, collect toast
 * texts, drain the main looper and wait for watch messages.
 */
package com.zalrizo.filesmaster;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.samsung.android.sdk.accessory.SAPeerAgent;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the service as the accessory framework does and connects a stand-in watch that asks for
 * the connection; shares go through SharingActivity as a share sheet starts it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WatchTestBase {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	GearAccessoryProviderService service;
	SAPeerAgent watch;

	@Before
	public void startServiceAndConnectWatch() throws IOException {
		// create() runs the service's onCreate and nothing further.
		service = Robolectric.buildService(GearAccessoryProviderService.class).create().get();
		watch = new SAPeerAgent("watch-1", "Filesmaster", folder.newFolder("watch"));
		// Tests expect this request to leave the watch connected before they start.
		watch.requestServiceConnection(service);
	}

	File file(String name, String content) throws IOException {
		File file = new File(folder.getRoot(), name);
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	static void share(String type, Uri... uris) {
		Intent share;
		// One Uri goes as ACTION_SEND with a single EXTRA_STREAM; any other count, zero included,
		// goes as ACTION_SEND_MULTIPLE with a list, and a null type is set as null.
		if (uris.length == 1) {
			share = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris[0]);
		} else {
			ArrayList<Uri> list = new ArrayList<>();
			for (Uri uri : uris) {
				list.add(uri);
			}
			share = new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, list);
		}
		// Only create() runs; all of the activity's work is in onCreate.
		Robolectric.buildActivity(SharingActivity.class, share.setType(type)).create();
	}

	static void share(File... files) {
		Uri[] uris = new Uri[files.length];
		for (int i = 0; i < files.length; i++) {
			uris[i] = Uri.fromFile(files[i]);
		}
		share("*/*", uris);
	}

	/** The texts of the toasts shown so far, in order. */
	static List<String> toasts() {
		List<String> texts = new ArrayList<>();
		for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			// The text is read by reflection from the shadow's text field.
			texts.add(ReflectionHelpers.getField(Shadow.extract(toast), "text"));
		}
		return texts;
	}

	static void idle() {
		// Runs everything queued on the main looper, including the transfers that SAFileTransfer
		// posts there.
		shadowOf(getMainLooper()).idle();
	}

	/** The next message that reaches a watch: the service sends each on a thread of its own. */
	static String nextMessage(SAPeerAgent peer) throws InterruptedException {
		// Null means no message arrived within five seconds.
		return peer.getMessages().poll(5, TimeUnit.SECONDS);
	}
}
