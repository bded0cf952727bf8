/*
 * Checks BookmarkControl's bookmark list, which lives in static state and is loaded by
 * initBookmark from a file under Def.PATH_FE_STORE_DATA. The test adds two folders, renames one
 * and deletes the other. It then lists bookmarks through BookmarkScanner, run by TaskRunner, and
 * calls initBookmark again to show what was written back to the file.
 */
package jp.co.velbemex.android.filemanager.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import jp.co.velbemex.android.filemanager.controller.scanner.BookmarkScanner;
import jp.co.velbemex.android.filemanager.data.BaseFile;
import jp.co.velbemex.android.filemanager.data.Def;
import jp.co.velbemex.android.filemanager.data.DirectoryContents;
import jp.co.velbemex.android.filemanager.data.FileInfo;
import jp.co.velbemex.android.filemanager.data.SDCardFile;
import jp.co.velbemex.android.filemanager.operation.TaskRunner;

@RunWith(RobolectricTestRunner.class)
public class BookmarkControlTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void addRenameListAndDropAGoneTarget() throws Exception {
		TaskRunner r = new TaskRunner();
		Activity activity = r.activity;
		BaseFile home = new SDCardFile(tmp.getRoot().getPath());
		// Removing the stored file first makes initBookmark start from an empty list; initBookmark
		// has to run before the other static calls.
		new File(Def.PATH_FE_STORE_DATA, Def.BOOKMARK_FILE_NAME).delete();
		BookmarkControl.initBookmark(activity, home);
		assertTrue(BookmarkControl.getAllBookmark().isEmpty());

		File music = tmp.newFolder("music");
		File gone = tmp.newFolder("gone");
		List<FileInfo> picked = Arrays.asList(new FileInfo(activity, home.getFile(music.getPath()), null, 0),
				new FileInfo(activity, home.getFile(gone.getPath()), null, 0));
		assertTrue(BookmarkControl.addBookmark(activity, picked));
		// Adding the same two folders again still returns true but creates no duplicates, so the
		// count stays 2.
		assertTrue(BookmarkControl.addBookmark(activity, picked));
		assertEquals(2, BookmarkControl.getAllBookmark().size());
		BookmarkControl.renameBookmark(activity, home.getFile(music.getPath()), "Songs");
		gone.delete();

		// Scanning after "gone" was deleted lists only the renamed folder, and "gone" also stops
		// being a bookmark, so the scan drops entries whose target is missing.
		DirectoryContents contents = r.scan(new BookmarkScanner(r.icons(), home, r.handler, 500));
		assertEquals(1, contents.listDir.size());
		assertEquals("Songs", contents.listDir.get(0).getName());
		assertFalse(BookmarkControl.isBookmark(null, home.getFile(gone.getPath())));

		// Reloading from storage still gives one entry, aliased "Songs", so both the rename and
		// the removal were saved.
		BookmarkControl.initBookmark(activity, home);
		assertEquals(1, BookmarkControl.getAllBookmark().size());
		assertEquals("Songs", BookmarkControl.getAllBookmark().get(0).getAlias());
		assertTrue(BookmarkControl.isBookmark(null, home.getFile(music.getPath())));
	}
}
