/*
 * Checks getFileType on bare names and full paths, an upper-case extension, an unlisted one, and a
 * dot that sits only in a folder name, which must not count as an extension.
 */
package com.zalrizo.filesmaster;

import static org.junit.Assert.assertEquals;

import com.zalrizo.filesmaster.Const.FileType;
import com.zalrizo.filesmaster.utils.Tools;

import org.junit.Test;

public class ToolsTest {

	@Test
	public void fileTypeFollowsTheExtensionInAnyCase() {
		assertEquals(FileType.FILE_TYPE_IMAGE, Tools.getFileType("/sdcard/DCIM/photo.jpg"));
		assertEquals(FileType.FILE_TYPE_VIDEO, Tools.getFileType("clip.mp4"));
		assertEquals(FileType.FILE_TYPE_AUDIO, Tools.getFileType("song.MP3"));
		assertEquals(FileType.FILE_TYPE_DOCUMENT, Tools.getFileType("/a.b/report.pdf"));
		assertEquals(FileType.FILE_TYPE_UNKNOWN, Tools.getFileType("archive.zip"));
		assertEquals(FileType.FILE_TYPE_UNKNOWN, Tools.getFileType("/a.b/README"));
	}
}
