/*
 * Checks SDCardDirectoryScanner, run through TaskRunner. Folders and files come back in separate
 * lists, and the app's data folder and folder-type marker file are left out. A listing stored with
 * ScannerCache replaces exactly one disk scan.
 */
package jp.co.velbemex.android.filemanager.controller.scanner;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.velbemex.android.filemanager.data.BaseFile;
import jp.co.velbemex.android.filemanager.data.Def;
import jp.co.velbemex.android.filemanager.data.DirectoryContents;
import jp.co.velbemex.android.filemanager.data.FileInfo;
import jp.co.velbemex.android.filemanager.data.IconManagement;
import jp.co.velbemex.android.filemanager.data.SDCardFile;
import jp.co.velbemex.android.filemanager.operation.TaskRunner;

@RunWith(RobolectricTestRunner.class)
public class SDCardDirectoryScannerTest {

	/**
	 * Keeps list order, so assertions also check sorting.
	 */
	private static List<String> names(List<FileInfo> list) {
		List<String> names = new ArrayList<String>();
		for (FileInfo info : list) {
			names.add(info.getName());
		}
		return names;
	}

	@Test
	public void listingHidesTheAppDataAndUsesACachedListingOnce() throws Exception {
		TaskRunner r = new TaskRunner();
		IconManagement icons = r.icons();
		// Scanning the parent of the app's data folder puts that folder among the entries, and the
		// expected result shows it hidden.
		File root = new File(Def.PATH_FE_STORE_DATA).getParentFile();
		new File(Def.PATH_FE_STORE_DATA).mkdirs();
		new File(root, "b").mkdirs();
		new File(root, "A").mkdirs();
		new File(root, "c.txt").createNewFile();
		// The Def.FOLDER_TYPE_FILE marker is also absent from the file list.
		new File(root, Def.FOLDER_TYPE_FILE).createNewFile();
		BaseFile folder = new SDCardFile(root.getPath());

		DirectoryContents contents = r.scan(new SDCardDirectoryScanner(icons, folder, r.handler, 500));
		assertEquals(Arrays.asList("A", "b"), names(contents.listDir));
		assertEquals(Arrays.asList("c.txt"), names(contents.listFile));

		// After caching, the next scan still shows the deleted "b" from the cache, and the one
		// after that shows only "A": the cached listing is used once, then the disk is read again.
		ScannerCache.cache(contents.listDir, root.getPath());
		new File(root, "b").delete();
		assertEquals(Arrays.asList("A", "b"),
				names(r.scan(new SDCardDirectoryScanner(icons, folder, r.handler, 500)).listDir));
		assertEquals(Arrays.asList("A"),
				names(r.scan(new SDCardDirectoryScanner(icons, folder, r.handler, 500)).listDir));
	}
}
