package com.zalrizo.filesmaster.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

import com.zalrizo.filesmaster.Const;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class Tools {

	/**
	 * The lists are tried in the order image, video, audio, document, and no extension is in two
	 * of them.
	 */
	private static final List<String> IMAGE = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic");
	private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "mkv", "avi", "mov", "webm");
	private static final List<String> AUDIO = Arrays.asList("mp3", "wav", "ogg", "m4a", "aac", "flac", "amr");
	private static final List<String> DOCUMENT = Arrays.asList("pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx",
			"odt", "ods", "odp", "rtf", "txt", "csv");

	/**
	 * The kind of a file by its extension, in any case; no extension or an unknown one is
	 * FILE_TYPE_UNKNOWN.
	 */
	public static Const.FileType getFileType(String path) {
		// Only the file name is searched for a dot, so "/a.b/README" has no extension.
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		if (dot < 0) {
			return Const.FileType.FILE_TYPE_UNKNOWN;
		}
		// Locale.ROOT keeps the lowercasing the same whatever the device's locale is.
		String extension = name.substring(dot + 1).toLowerCase(Locale.ROOT);
		if (IMAGE.contains(extension)) {
			return Const.FileType.FILE_TYPE_IMAGE;
		}
		if (VIDEO.contains(extension)) {
			return Const.FileType.FILE_TYPE_VIDEO;
		}
		if (AUDIO.contains(extension)) {
			return Const.FileType.FILE_TYPE_AUDIO;
		}
		if (DOCUMENT.contains(extension)) {
			return Const.FileType.FILE_TYPE_DOCUMENT;
		}
		return Const.FileType.FILE_TYPE_UNKNOWN;
	}

	/**
	 * Has the media scanner scan the file, so that it shows in the gallery and players.
	 */
	public static void startMediaScanner(Context context, String path) {
		// The scan runs in the background. Null MIME types let the scanner go by the extension,
		// and the null callback drops the result.
		MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
	}
}
