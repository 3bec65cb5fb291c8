/*
 * Shares files through SharingActivity to the connected watch from WatchTestBase, checking what
 * lands in the watch's folder and which toasts appear.
 */
package com.zalrizo.filesmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SharingActivityTest extends WatchTestBase {

	@Test
	public void oneSharedFileReachesTheWatch() throws Exception {
		File photo = file("photo.jpg", "jpeg bytes");
		share(photo);
		idle();

		assertEquals("jpeg bytes", read(new File(watch.getFolder(), "photo.jpg")));
		assertEquals("Filesmaster: file " + photo.getPath() + " sent OK", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void severalSharedFilesReachTheWatchInOrder() throws Exception {
		File first = file("1.txt", "one");
		File second = file("2.txt", "two");
		File third = file("3.txt", "three");
		// Three files should go one at a time, in the given order, each with its own sent-OK
		// toast; a later share still works.
		share(first, second, third);
		idle();

		List<String> toasts = toasts();
		assertEquals(Arrays.asList("Filesmaster: file " + first.getPath() + " sent OK",
				"Filesmaster: file " + second.getPath() + " sent OK",
				"Filesmaster: file " + third.getPath() + " sent OK"),
				toasts.subList(toasts.size() - 3, toasts.size()));
		assertEquals("three", read(new File(watch.getFolder(), "3.txt")));

		share(file("4.txt", "four"));
		idle();
		assertEquals("four", read(new File(watch.getFolder(), "4.txt")));
	}

	@Test
	public void refusesWhenBusyUnreadableOrNotConnected() throws Exception {
		File first = file("first.txt", "1");
		share(first);
		// This one is shared before idle(), while the first is still underway, so it should be
		// refused as busy.
		share(file("second.txt", "2"));
		idle();
		assertTrue(ShadowToast.showedToast("Filesmaster is busy now"));
		assertFalse(new File(watch.getFolder(), "second.txt").exists());

		// An unreadable file heading a batch should stop it with an error toast, so the third file
		// is never sent.
		share(new File(folder.getRoot(), "missing.txt"), file("third.txt", "3"));
		idle();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("FILE SENDING ERROR"));
		assertFalse(new File(watch.getFolder(), "third.txt").exists());

		int shown = ShadowToast.shownToastCount();
		// A share with no type should be ignored without any toast.
		share(null, Uri.fromFile(first));
		idle();
		assertEquals(shown, ShadowToast.shownToastCount());

		watch.dropConnection(512);
		share(first);
		idle();
		assertEquals("Filesmaster NOT connected to smartwatch", ShadowToast.getTextOfLatestToast());
	}
}
