/*
 * Drives the service as the watch and the phone would. Each test starts from the connected watch
 * that WatchTestBase sets up. It then calls peer-agent and socket callbacks, shares files or has
 * the watch offer one, and drains the main looper. Finally it checks toasts, log lines, files and
 * the JSON the watch received. Checks on a transfer's outcome always follow idle().
 */
package com.zalrizo.filesmaster;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.samsung.android.sdk.accessory.SAPeerAgent;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

public class GearAccessoryProviderServiceTest extends WatchTestBase {

	@Test
	public void startsInTheForegroundAndBinds() {
		// Setup is expected to have posted a foreground notification and logged under the tag that
		// SA.initialize writes to.
		assertNotNull(shadowOf(service).getLastForegroundNotification());
		assertTrue(ShadowLog.getLogsForTag("SA").size() > 0);
		GearAccessoryProviderService.LocalBinder binder =
				(GearAccessoryProviderService.LocalBinder) service.onBind(new Intent());
		assertSame(service, binder.getService());
	}

	@Test
	public void connectsToAWatchThatAsksOrIsFound() throws Exception {
		assertTrue(ShadowToast.showedToast("Filesmaster connected to smartwatch"));

		SAPeerAgent first = new SAPeerAgent("watch-2", "Filesmaster", folder.newFolder("2"));
		SAPeerAgent second = new SAPeerAgent("watch-3", "Filesmaster", folder.newFolder("3"));
		int shown = ShadowToast.shownToastCount();
		// Two peers found at once are expected to toast once each, and the next message is
		// expected to reach the second, last peer.
		service.onFindPeerAgentsResponse(new SAPeerAgent[] { first, second }, 0);
		assertEquals(shown + 2, ShadowToast.shownToastCount());
		service.sendMessageToGear(new JSONObject(), "ping", null);
		assertEquals("{\"method\":\"ping\"}", nextMessage(second));

		// A nonzero result with no socket is expected to close the connection, so the next share
		// is refused.
		service.onServiceConnectionResponse(first, null, 1);
		assertEquals("Connection for Filesmaster closed", ShadowToast.getTextOfLatestToast());
		share(file("a.txt", "a"));
		idle();
		assertEquals("Filesmaster NOT connected to smartwatch", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void storesWhatTheWatchOffersByKind() throws Exception {
		// Each offer should land in the public folder its extension picks, with upper-case JPG
		// still an image. It should then be media-scanned, toasted and reported to the watch with
		// its stored path.
		String[][] offers = { { "photo.JPG", Environment.DIRECTORY_PICTURES }, { "song.mp3", Environment.DIRECTORY_MUSIC },
				{ "paper.pdf", Environment.DIRECTORY_DOCUMENTS } };
		for (String[] offer : offers) {
			File sent = file(offer[0], "bytes of " + offer[0]);
			watch.offerFile(sent.getPath());
			idle();
			File kept = new File(Environment.getExternalStoragePublicDirectory(offer[1]), offer[0]);
			assertEquals("bytes of " + offer[0], read(kept));
			assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(kept.getPath()));
			assertEquals("File was received successffuly and stored in: " + kept.getPath(), ShadowToast.getTextOfLatestToast());
			assertEquals(new JSONObject().put("method", "fileSendingFullPath").put("param", kept.getPath()).toString(),
					nextMessage(watch));
		}

		File gone = file("gone.png", "x");
		watch.offerFile(gone.getPath());
		// The file is deleted after the offer but before idle(), so it can't be copied and the
		// receiving-error toast is expected.
		assertTrue(gone.delete());
		idle();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Filesmaster: receiving file ERROR"));
	}

	@Test
	public void watchMessagesCancelTheBatchOrChangeNothing() throws Exception {
		Handler main = new Handler(getMainLooper());
		share(file("1.txt", "1"), file("2.txt", "2"));
		// Posted through the main looper, the message runs in queue order with the share's work;
		// text that isn't JSON should leave the batch alone.
		main.post(() -> watch.sendMessage(GearAccessoryProviderService.GEARACCESSORY_CHANNEL_ID, "not json"));
		idle();
		assertEquals(2, watch.getFolder().list().length);

		share(file("3.txt", "3"), file("4.txt", "4"));
		main.post(() -> watch.sendMessage(GearAccessoryProviderService.GEARACCESSORY_CHANNEL_ID,
				"{\"method\":\"cancelSendingAllFiles\"}"));
		idle();
		// The cancel should stop the whole second batch and leave nothing sending.
		assertEquals(2, watch.getFolder().list().length);
		assertFalse(service.isSendingFileProcessed());
	}

	@Test
	public void lostConnectionAndSocketErrors() throws Exception {
		int initialized = ShadowLog.getLogsForTag("SA").size();
		// An error on the current connection's socket is expected to add exactly one line under
		// the SA tag.
		service.mConnectionsMap.get(service.mConnectionId).onError(GearAccessoryProviderService.GEARACCESSORY_CHANNEL_ID, "error", 2049);
		assertEquals(initialized + 1, ShadowLog.getLogsForTag("SA").size());

		watch.dropConnection(521);
		share(file("a.txt", "a"));
		idle();
		assertEquals("Filesmaster NOT connected to smartwatch", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void watchNotTakingAFileEndsTheBatch() throws Exception {
		// This peer's folder doesn't exist, so the copy into it fails with error code 4; the share
		// is expected to go to this peer.
		SAPeerAgent full = new SAPeerAgent("watch-4", "Filesmaster", new File(folder.getRoot(), "no folder"));
		full.requestServiceConnection(service);
		File first = file("1.txt", "1");
		share(first, file("2.txt", "2"));
		idle();

		assertEquals("Filesmaster: sending file ERROR: 4", ShadowToast.getTextOfLatestToast());
		assertEquals(new JSONObject().put("method", "acceptReceivedFileTimeout").put("param", first.getPath()).toString(),
				nextMessage(full));
		// After the first file fails, the second should never be sent.
		assertFalse(service.isSendingFileProcessed());
	}

	@Test
	public void sharedContentUrisGiveAReadablePath() throws Exception {
		Robolectric.setupContentProvider(Provider.class, "files");
		// Both authorities serve the same file; only media answers with a _data column.
		Robolectric.setupContentProvider(Provider.class, "media").withData = true;
		File note = file("note.txt", "note bytes");

		// With _data the path should come back unchanged; with only a display name, it should be a
		// path to a copy holding the same bytes.
		assertEquals(note.getPath(), service.getRealPathFromURI(Uri.parse("content://media" + note.getPath())));
		String copy = service.getRealPathFromURI(Uri.parse("content://files" + note.getPath()));
		assertEquals("note bytes", read(new File(copy)));

		// A shared content Uri should reach the watch under the provider's display name.
		share("text/plain", Uri.parse("content://files" + note.getPath()));
		idle();
		assertEquals("note bytes", read(new File(watch.getFolder(), "note.txt")));
	}

	/** A provider that serves the file at the Uri's path, with a _data column or, as a FileProvider, without. */
	public static class Provider extends ContentProvider {
		boolean withData;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// Whatever the projection, one row comes back: the whole Uri path under _data, or its
			// last segment as the display name.
			String column = withData ? MediaStore.MediaColumns.DATA : OpenableColumns.DISPLAY_NAME;
			MatrixCursor cursor = new MatrixCursor(new String[] { column });
			cursor.addRow(new Object[] { withData ? uri.getPath() : uri.getLastPathSegment() });
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}
