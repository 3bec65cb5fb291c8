package com.zalrizo.filesmaster.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileUtils {

	/**
	 * A file path for a shared Uri: a file Uri gives its own path; a content Uri's bytes are copied
	 * to the app's cache under the provider's display name, and that copy's path is returned.
	 */
	public static String getFileURIPath(Context context, Uri uri) throws IOException {
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		ContentResolver resolver = context.getContentResolver();
		// The last path segment is the name to use when the provider gives no display name.
		String name = uri.getLastPathSegment();
		Cursor cursor = resolver.query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
		if (cursor != null) {
			try {
				int column = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
				if (cursor.moveToFirst() && column >= 0) {
					name = cursor.getString(column);
				}
			} finally {
				cursor.close();
			}
		}
		// Only the last part of the name is kept, so a name holding slashes still lands directly
		// in the cache directory.
		File file = new File(context.getCacheDir(), new File(name).getName());
		try (InputStream in = resolver.openInputStream(uri)) {
			if (in == null) {
				throw new IOException("Cannot open " + uri);
			}
			// A later share with the same name replaces the earlier copy.
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return file.getPath();
	}
}
