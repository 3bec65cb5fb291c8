/*
 * Checks the application under Robolectric: one shared AppSettings object reading two separate
 * stores, and the version, label and user agent the app reports.
 */
package com.zalrizo.filesmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

	@Test
	public void startsAndKeepsSettingsInTwoStores() {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		AppSettings settings = MyApplication.getAppSettings();
		assertSame(settings, AppSettings.getInstance());

		assertTrue(settings.putSharedPref("name", "watch"));
		assertTrue(settings.putSharedPref("count", 7));
		assertTrue(settings.putSharedPref("on", true));
		assertEquals("watch", settings.getSharedPrefs("name", ""));
		assertEquals(7, settings.getSharedPrefs("count", 0));
		assertTrue(settings.getSharedPrefs("on", false));
		// Values written with putSharedPref are not expected in the default preferences that the
		// getPreferences methods read.
		assertNull(settings.getPreferencesString("name", null));

		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("size", "12").putString("bad", "x").putBoolean("flag", true).commit();
		// Default-preference integers are kept as strings; one that won't parse falls back to the
		// default.
		assertEquals(12, settings.getPreferencesInteger("size", 3));
		assertEquals(3, settings.getPreferencesInteger("bad", 3));
		assertTrue(settings.getPreferencesBoolean("flag", false));
		// Nor is a default-preference flag expected to show through getSharedPrefs.
		assertFalse(settings.getSharedPrefs("flag", false));
	}

	@Test
	public void tellsItsFacts() {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		assertEquals("1.0", app.getSoftwareVersion());
		assertEquals("Filesmaster", MyApplication.getResText(R.string.app_name));
		assertFalse(app.getUserAgent().isEmpty());
	}
}
