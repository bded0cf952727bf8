package jp.co.velbemex.android.filemanager.recyclebin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import jp.co.velbemex.android.filemanager.controller.scanner.RecycleBinScanner;
import jp.co.velbemex.android.filemanager.controller.scanner.SDCardDirectoryScanner;
import jp.co.velbemex.android.filemanager.data.BaseFile;
import jp.co.velbemex.android.filemanager.data.Def;
import jp.co.velbemex.android.filemanager.data.DirectoryContents;
import jp.co.velbemex.android.filemanager.data.FileInfo;
import jp.co.velbemex.android.filemanager.data.RecycleBinFileInfo;
import jp.co.velbemex.android.filemanager.data.SDCardFile;
import jp.co.velbemex.android.filemanager.operation.EmptyRecycleBinTask;
import jp.co.velbemex.android.filemanager.operation.FileMoveToBinTask;
import jp.co.velbemex.android.filemanager.operation.FileTasksTest;
import jp.co.velbemex.android.filemanager.operation.RestoreTask;
import jp.co.velbemex.android.filemanager.operation.TaskRunner;

@RunWith(RobolectricTestRunner.class)
public class RecycleBinControlTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private TaskRunner r;
	private BaseFile home;

	@Before
	public void emptyBin() {
		r = new TaskRunner();
		home = new SDCardFile(tmp.getRoot().getPath());
		RecycleBinControl.getBinFolder().delete();
		new File(Def.FE_FOLDER_PATH, Def.RECYCLE_BIN_FILE_NAME).delete();
		RecycleBinControl.initBin(r.activity, home);
	}

	private RecycleBinFileInfo[] moveToBin(File... files) throws Exception {
		FileInfo[] infos = new FileInfo[files.length];
		for (int i = 0; i < files.length; i++) {
			infos[i] = new FileInfo(r.activity, FileTasksTest.f(files[i]), null, 0);
		}
		RecycleBinFileInfo[] items = RecycleBinControl.addBinItemList(r.activity, infos);
		r.run(new FileMoveToBinTask(r.activity, RecycleBinControl.getBinFolder(), items, "bin", r.handler, 503,
				null, null), TaskRunner.OK);
		return items;
	}

	@Test
	public void moveToBinListAndRestore() throws Exception {
		File docs = tmp.newFolder("docs");
		File a = FileTasksTest.write(new File(docs, "a.txt"), "aaa");
		FileTasksTest.write(new File(docs, "dir/b.txt"), "bbb");

		RecycleBinFileInfo[] items = moveToBin(a, new File(docs, "dir"));
		assertEquals(0, docs.list().length);
		assertNotEquals(items[0].getId(), items[1].getId());
		assertEquals("aaa", FileTasksTest.read(new File(Def.RECYCLE_BIN_FOLDER, items[0].getId())));

		RecycleBinControl.initBin(r.activity, home);
		DirectoryContents bin = r.scan(new RecycleBinScanner(r.icons(), home, r.handler, 500));
		assertEquals("a.txt", bin.listFile.get(0).getName());
		assertEquals(docs.getPath(), bin.listFile.get(0).getParentPath());
		assertEquals("dir", bin.listDir.get(0).getName());

		TaskRunner restore = new TaskRunner();
		restore.run(new RestoreTask(restore.activity, new RecycleBinFileInfo[] { (RecycleBinFileInfo) bin.listFile.get(0) },
				"restore", restore.handler, 503, null, null), TaskRunner.OK);
		assertEquals("aaa", FileTasksTest.read(a));
		assertEquals(1, RecycleBinControl.getAllBinItem().size());
		assertEquals("dir", RecycleBinControl.getAllBinItem().get(0).getAlias());
	}

	@Test
	public void emptyingTheBinDropsItsRecords() throws Exception {
		moveToBin(FileTasksTest.write(tmp.newFile("a.txt"), "a"), FileTasksTest.write(tmp.newFile("b.txt"), "b"));
		assertEquals(2, RecycleBinControl.getAllBinItem().size());

		r.run(new EmptyRecycleBinTask(r.activity, RecycleBinControl.getBinFolder(), "empty", r.handler, 503, true),
				TaskRunner.OK);

		assertEquals(0, RecycleBinControl.getBinFolder().listFiles().length);
		RecycleBinControl.initBin(r.activity, home);
		assertTrue(RecycleBinControl.getAllBinItem().isEmpty());
	}

	@Test
	public void overdueAutoEmptyRunsBesideOtherTasksUntilStopped() throws Exception {
		moveToBin(FileTasksTest.write(tmp.newFile("a.txt"), "a"));
		long twoDaysAgo = System.currentTimeMillis() - 2 * 24 * 3600 * 1000L;
		PreferenceManager.getDefaultSharedPreferences(r.activity).edit()
				.putBoolean(Def.KEY_RECYCLE_BIN_CHECK_PERIOD, true).putInt(Def.KEY_RECYCLE_BIN_PERIOD_VALUE, 1)
				.putLong(Def.KEY_RECYCLE_BIN_LAST_TIME_EMPTY, twoDaysAgo).commit();

		RecycleBinControl.startRecycleBinEmptySchedule(r.activity);
		try {
			r.scan(new SDCardDirectoryScanner(r.icons(), home, r.handler, 0));
			for (int i = 0; i < 400 && RecycleBinControl.getBinFolder().listFiles().length > 0; i++) {
				Thread.sleep(10);
			}
			assertEquals(0, RecycleBinControl.getBinFolder().listFiles().length);
			assertTrue(RecycleBinControl.getLastTimeEmptyRecycleBin(r.activity) > twoDaysAgo);
		} finally {
			RecycleBinControl.stopRecycleBinSchedule();
		}
	}

	@Test
	public void autoEmptyNotYetDueKeepsTheBinAndItsLastEmptyTime() throws Exception {
		moveToBin(FileTasksTest.write(tmp.newFile("b.txt"), "b"));
		long halfADayAgo = System.currentTimeMillis() - 12 * 3600 * 1000L;
		PreferenceManager.getDefaultSharedPreferences(r.activity).edit()
				.putBoolean(Def.KEY_RECYCLE_BIN_CHECK_PERIOD, true).putInt(Def.KEY_RECYCLE_BIN_PERIOD_VALUE, 1)
				.putLong(Def.KEY_RECYCLE_BIN_LAST_TIME_EMPTY, halfADayAgo).commit();

		RecycleBinControl.startRecycleBinEmptySchedule(r.activity);
		try {
			Thread.sleep(1500);
			assertEquals(1, RecycleBinControl.getBinFolder().listFiles().length);
			assertEquals(halfADayAgo, RecycleBinControl.getLastTimeEmptyRecycleBin(r.activity));
		} finally {
			RecycleBinControl.stopRecycleBinSchedule();
		}
	}
}
