/*
 * Checks the two search scanners against a fixed tree that has dot-named files and a dot-named
 * folder. BasicSearchScanner looks only in the given folder, while DetailSearchScanner walks
 * subfolders and can filter by extension. Results are read folders first, then files.
 */
package jp.co.velbemex.android.filemanager.controller.scanner;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.velbemex.android.filemanager.data.BaseFile;
import jp.co.velbemex.android.filemanager.data.DirectoryContents;
import jp.co.velbemex.android.filemanager.data.FileInfo;
import jp.co.velbemex.android.filemanager.data.SDCardFile;
import jp.co.velbemex.android.filemanager.operation.TaskRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchScannerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private TaskRunner r;
	private BaseFile root;

	@Before
	public void files() throws Exception {
		r = new TaskRunner();
		root = new SDCardFile(tmp.getRoot().getPath());
		// Tree: root holds Report.TXT, report.doc and .report.txt; sub/report2.txt;
		// sub/deeper/old-report.txt; and .hidden/hidden-report.txt.
		new File(tmp.getRoot(), "sub/deeper").mkdirs();
		new File(tmp.getRoot(), ".hidden").mkdirs();
		for (String name : new String[] { "Report.TXT", "report.doc", ".report.txt", "sub/report2.txt",
				"sub/deeper/old-report.txt", ".hidden/hidden-report.txt" }) {
			new File(tmp.getRoot(), name).createNewFile();
		}
	}

	/**
	 * Folders come before files, each in the scanner's own order.
	 */
	private static List<String> names(DirectoryContents contents) {
		List<String> names = new ArrayList<String>();
		for (FileInfo info : contents.listDir) {
			names.add(info.getName());
		}
		for (FileInfo info : contents.listFile) {
			names.add(info.getName());
		}
		return names;
	}

	@Test
	public void basicSearchLooksAtTheFolderItselfIgnoringCase() throws Exception {
		// The match ignores case and skips the dot file and subfolders. "report.doc" comes before
		// "Report.TXT", which only a case-insensitive sort gives ("d" < "t"); a plain sort would
		// put "R" first.
		assertEquals(Arrays.asList("report.doc", "Report.TXT"),
				names(r.scan(new BasicSearchScanner(r.icons(), root, r.handler, 500, "REPORT", false))));
	}

	@Test
	public void detailSearchWalksSubfoldersButNotHiddenOnesAndFiltersTheExtension() throws Exception {
		// Matching is by substring, so "old-report.txt" is found two levels down. Files inside
		// ".hidden" and the dot file are skipped, and an empty extension does not filter the
		// second search.
		assertEquals(Arrays.asList("old-report.txt", "Report.TXT", "report2.txt"),
				names(r.scan(new DetailSearchScanner(r.icons(), root, r.handler, 500, "report", "txt", true, false))));
		assertEquals(Arrays.asList("report2.txt"),
				names(r.scan(new DetailSearchScanner(r.icons(), root, r.handler, 500, "report2", "", true, true))));
	}
}
