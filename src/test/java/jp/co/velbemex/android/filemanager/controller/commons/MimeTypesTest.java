/*
 * Checks the MIME table built by MimeTypeParser from R.xml.mimetypes, plus FileUtils' extension
 * and size formatting. Lookup works on the last extension of a name or path, whatever its case.
 */
package jp.co.velbemex.android.filemanager.controller.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.velbemex.android.filemanager.R;

@RunWith(RobolectricTestRunner.class)
public class MimeTypesTest {

	@Test
	public void tableFromResourcesSendsEachKindWhereTheBrowserExpects() throws Exception {
		MimeTypes types = new MimeTypeParser()
				.fromXmlResource(RuntimeEnvironment.getApplication().getResources().getXml(R.xml.mimetypes));

		assertEquals("application/vnd.android.package-archive", types.getMimeType("app.apk"));
		// Upper-case extensions and leading folders still match.
		assertTrue(types.getMimeType("/sdcard/x/a.ZIP").contains("zip"));
		assertTrue(types.getMimeType("a.tar").contains("tar"));
		assertEquals("java-archive", types.getMimeType("lib.jar").replace("application/", ""));
		assertTrue(types.getMimeType("photo.JPG").startsWith("image/"));
		assertTrue(types.getMimeType("song.mp3").startsWith("audio/"));
		assertTrue(types.getMimeType("clip.mp4").startsWith("video/"));
		// Only the final extension counts, so ".gz" alone finds nothing. A name with no extension
		// gives null, and so does a dot in a folder name, as in "dir.v2/README".
		assertNull(types.getMimeType("a.tar.gz"));
		assertNull(types.getMimeType("README"));
		assertNull(types.getMimeType("/sdcard/dir.v2/README"));
	}

	@Test
	public void extensionKeepsItsDotAndIsEmptyWhenThereIsNone() {
		// The extension runs from the last dot, dot included; a name whose only dot is its first
		// character has none, and dots in folder names are ignored.
		assertEquals(".txt", FileUtils.getExtension("a.b.txt"));
		assertEquals("", FileUtils.getExtension("README"));
		assertEquals("", FileUtils.getExtension(".profile"));
		assertEquals("", FileUtils.getExtension("/sdcard/dir.v2/README"));
	}

	@Test
	public void sizeIsShownInTheLargestWholeUnit() {
		// Sizes below 1024 stay in bytes; 1.5 × 1024 × 1024 = 1572864 is shown as 1.5 MB with two
		// decimals, and the expected text is built with String.format so that it uses the same
		// decimal mark.
		assertEquals("0 B", FileUtils.formatSize(0.0));
		assertEquals("1023 B", FileUtils.formatSize(1023));
		assertEquals(String.format("%.2f MB", 1.5), FileUtils.formatSize(1.5 * 1024 * 1024));
	}
}
