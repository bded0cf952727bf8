/*
 * Plain JUnit tests of SDCardFile on real temporary files, with no Robolectric runner. They cover
 * recursive delete around a symbolic link, listings, parents and hidden names.
 */
package jp.co.velbemex.android.filemanager.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

public class SDCardFileTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void deletingAFolderRemovesItsContentsButNotALinkedFolder() throws Exception {
		File dir = tmp.newFolder("dir");
		new File(dir, "sub/.deep").mkdirs();
		new File(dir, "sub/a.txt").createNewFile();
		File outside = tmp.newFolder("outside");
		new File(outside, "keep.txt").createNewFile();
		// A link inside dir points at a folder outside it.
		Files.createSymbolicLink(new File(dir, "link").toPath(), outside.toPath());

		assertTrue(new SDCardFile(new File(dir, "link").getPath()).isSymlink());
		// Delete removes the whole tree, hidden entries included, but does not follow the link:
		// keep.txt outside survives.
		assertTrue(new SDCardFile(dir.getPath()).delete());
		assertFalse(dir.exists());
		assertTrue(new File(outside, "keep.txt").exists());
	}

	@Test
	public void listingsShowDotFilesAndNeverNullFolderLists() throws Exception {
		File dir = tmp.newFolder("dir");
		new File(dir, ".FE").mkdir();
		new File(dir, "a.txt").createNewFile();
		SDCardFile folder = new SDCardFile(dir.getPath());

		// listFiles counts dot entries, so 2. listPathFolders gives folders only, as absolute
		// paths, and an empty array for a file or a missing path.
		assertEquals(2, folder.listFiles().length);
		assertArrayEquals(new String[] { new File(dir, ".FE").getAbsolutePath() }, folder.listPathFolders());
		assertEquals(0, new SDCardFile(new File(dir, "a.txt").getPath()).listPathFolders().length);
		assertEquals(0, new SDCardFile(new File(dir, "none").getPath()).listPathFolders().length);
		// A child whose name starts with a dot counts as hidden.
		assertTrue(folder.getFile(folder, ".FE").isHidden());
	}

	@Test
	public void onlyTheRootHasNoParent() {
		// "/" has no parent, while "/sdcard" has "/".
		assertNull(new SDCardFile("/").getParentFolder());
		assertEquals("/", new SDCardFile("/sdcard").getParentFolder().getAbsolutePath());
	}
}
