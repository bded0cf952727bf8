/*
 * Exercises RecycleBinControl together with the bin tasks: moving files and folders into the bin,
 * listing it with RecycleBinScanner, restoring, emptying by hand and by the timed schedule, and
 * dropping media rows. Before each test, deleting the bin folder and its record file is attempted,
 * and initBin runs again with a fresh TaskRunner and a home folder at the temporary root.
 * moveToBin registers records before FileMoveToBinTask moves the files. restoreFromBin restores
 * one entry in a separate runner, so its prompts and toast stay apart from those of r.
 */
package jp.co.velbemex.android.filemanager.recyclebin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import jp.co.velbemex.android.filemanager.R;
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

	/**
	 * Runner shared by setup, moveToBin and the scans within a test.
	 */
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

	/**
	 * Records are added first so each item has its id, which names its file in the bin folder and
	 * lets tests find it.
	 */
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

	/** Restores the bin's one entry, as the bin screen's Restore does. */
	private TaskRunner restoreFromBin(TaskRunner.Answer answer) throws Exception {
		DirectoryContents bin = r.scan(new RecycleBinScanner(r.icons(), home, r.handler, 500));
		// A folder is taken before a file when the bin holds both.
		FileInfo item = bin.listDir.isEmpty() ? bin.listFile.get(0) : bin.listDir.get(0);
		TaskRunner restore = new TaskRunner();
		restore.run(new RestoreTask(restore.activity, new RecycleBinFileInfo[] { (RecycleBinFileInfo) item }, "restore",
				restore.handler, 503, null, null), answer);
		return restore;
	}

	@Test
	public void moveToBinListAndRestore() throws Exception {
		File docs = tmp.newFolder("docs");
		File a = FileTasksTest.write(new File(docs, "a.txt"), "aaa");
		FileTasksTest.write(new File(docs, "dir/b.txt"), "bbb");

		RecycleBinFileInfo[] items = moveToBin(a, new File(docs, "dir"));
		assertEquals(0, docs.list().length);
		// The two items get distinct ids, and a.txt's content is stored under items[0]'s id in the
		// bin folder.
		assertNotEquals(items[0].getId(), items[1].getId());
		assertEquals("aaa", FileTasksTest.read(new File(Def.RECYCLE_BIN_FOLDER, items[0].getId())));

		// initBin runs again so the listing comes from the bin records rather than from state left
		// by the move.
		RecycleBinControl.initBin(r.activity, home);
		DirectoryContents bin = r.scan(new RecycleBinScanner(r.icons(), home, r.handler, 500));
		assertEquals("a.txt", bin.listFile.get(0).getName());
		// The listing keeps each item's original name and parent folder.
		assertEquals(docs.getPath(), bin.listFile.get(0).getParentPath());
		assertEquals("dir", bin.listDir.get(0).getName());

		TaskRunner restore = new TaskRunner();
		restore.run(new RestoreTask(restore.activity, new RecycleBinFileInfo[] { (RecycleBinFileInfo) bin.listFile.get(0) },
				"restore", restore.handler, 503, null, null), TaskRunner.OK);
		assertEquals("aaa", FileTasksTest.read(a));
		assertEquals(1, RecycleBinControl.getAllBinItem().size());
		// Restoring a.txt removes only its record. The folder entry remains, with alias "dir".
		assertEquals("dir", RecycleBinControl.getAllBinItem().get(0).getAlias());

		restoreFromBin(TaskRunner.OK);
		assertEquals("bbb", FileTasksTest.read(new File(docs, "dir/b.txt")));
		assertTrue(RecycleBinControl.getAllBinItem().isEmpty());
	}

	@Test
	public void cancelWhileRestoringASubfolderKeepsTheFolderInTheBin() throws Exception {
		File dir = new File(tmp.getRoot(), "dir");
		FileTasksTest.write(new File(dir, "sub/b.txt"), "bbb");
		RecycleBinFileInfo[] items = moveToBin(dir);
		// An empty folder now stands at the original place, so the restore stops at a prompt.
		dir.mkdir();

		// Cancel on the progress dialog, then OK to restore beside the folder now there.
		TaskRunner restore = restoreFromBin(d -> {
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				if (dialog instanceof ProgressDialog && dialog.isShowing()) {
					((ProgressDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
			TaskRunner.OK.answer(d);
		});
		// After the cancel, the folder's contents stay under its id in the bin, and the toast
		// reports the cancel.
		assertEquals("bbb", FileTasksTest.read(new File(Def.RECYCLE_BIN_FOLDER, items[0].getId() + "/sub/b.txt")));
		assertEquals(restore.activity.getString(R.string.task_cancel), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFailedRestoreKeepsTheSameNamedFileThere() throws Exception {
		// The copy name would pass 254 characters, so the restore fails.
		File mine = FileTasksTest.write(new File(tmp.getRoot(), "x".repeat(250)), "binned");
		moveToBin(mine);
		// A new file with the same 250-character name takes the original place before the restore.
		FileTasksTest.write(mine, "mine");

		restoreFromBin(TaskRunner.OK);
		// The failed restore leaves the newer file's text in place.
		assertEquals("mine", FileTasksTest.read(mine));
	}

	@Test
	public void aFailedFolderRestoreKeepsTheFolderInTheBin() throws Exception {
		File dir = FileTasksTest.write(new File(tmp.getRoot(), "dir/b.txt"), "bbb").getParentFile();
		File binned = new File(Def.RECYCLE_BIN_FOLDER, moveToBin(dir)[0].getId());
		// A link whose target is gone cannot be opened, so its copy fails.
		Files.createSymbolicLink(new File(binned, "gone").toPath(), new File(tmp.getRoot(), "missing").toPath());

		restoreFromBin(TaskRunner.OK);
		// The folder's contents are still in the bin after the failed restore.
		assertEquals("bbb", FileTasksTest.read(new File(binned, "b.txt")));
	}

	/** Stands for the media store: one table of paths for images, audio and video. */
	public static class MediaRows extends ContentProvider {
		/**
		 * In-memory SQLite database. delete passes the where clause and arguments straight to the
		 * one table, and the other calls do nothing.
		 */
		final SQLiteDatabase db = SQLiteDatabase.create(null);
		public boolean onCreate() { db.execSQL("create table media (_data text)"); return true; }
		public int delete(Uri uri, String where, String[] args) { return db.delete("media", where, args); }
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void binningAFolderDropsOnlyItsOwnMediaRows() throws Exception {
		// The provider is registered under the authority "media".
		MediaRows media = Robolectric.buildContentProvider(MediaRows.class).create("media").get();
		File dir = FileTasksTest.write(new File(tmp.getRoot(), "a/x.jpg"), "x").getParentFile();
		for (String name : new String[] { "a", "a/x.jpg", "ab.jpg" }) {
			media.db.execSQL("insert into media values (?)", new Object[] { new File(tmp.getRoot(), name).getPath() });
		}

		moveToBin(dir);
		// Of the rows a, a/x.jpg and ab.jpg, only ab.jpg survives. Rows for the folder and its
		// contents are dropped, while a path that merely starts with the same letter is kept.
		assertEquals(1, DatabaseUtils.queryNumEntries(media.db, "media"));
	}

	@Test
	public void emptyingTheBinDropsItsRecords() throws Exception {
		moveToBin(FileTasksTest.write(tmp.newFile("a.txt"), "a"), FileTasksTest.write(tmp.newFile("b.txt"), "b"));
		assertEquals(2, RecycleBinControl.getAllBinItem().size());

		r.run(new EmptyRecycleBinTask(r.activity, RecycleBinControl.getBinFolder(), "empty", r.handler, 503, true),
				TaskRunner.OK);

		assertEquals(0, RecycleBinControl.getBinFolder().listFiles().length);
		// After initBin reloads, no record is left, so emptying dropped the records as well as the
		// files.
		RecycleBinControl.initBin(r.activity, home);
		assertTrue(RecycleBinControl.getAllBinItem().isEmpty());
	}

	@Test
	public void overdueAutoEmptyRunsBesideOtherTasksUntilStopped() throws Exception {
		moveToBin(FileTasksTest.write(tmp.newFile("a.txt"), "a"));
		// With a period value of 1 and the last empty two days back, the bin is overdue.
		long twoDaysAgo = System.currentTimeMillis() - 2 * 24 * 3600 * 1000L;
		PreferenceManager.getDefaultSharedPreferences(r.activity).edit()
				.putBoolean(Def.KEY_RECYCLE_BIN_CHECK_PERIOD, true).putInt(Def.KEY_RECYCLE_BIN_PERIOD_VALUE, 1)
				.putLong(Def.KEY_RECYCLE_BIN_LAST_TIME_EMPTY, twoDaysAgo).commit();

		RecycleBinControl.startRecycleBinEmptySchedule(r.activity);
		try {
			// A directory scan runs while the schedule is active, and the emptying still happens.
			r.scan(new SDCardDirectoryScanner(r.icons(), home, r.handler, 0));
			// Polls up to 400 times at 10 ms, about 4 seconds, for the bin folder to empty.
			for (int i = 0; i < 400 && RecycleBinControl.getBinFolder().listFiles().length > 0; i++) {
				Thread.sleep(10);
			}
			assertEquals(0, RecycleBinControl.getBinFolder().listFiles().length);
			// The stored last-empty time moves past the old value once emptying has run.
			assertTrue(RecycleBinControl.getLastTimeEmptyRecycleBin(r.activity) > twoDaysAgo);
		} finally {
			// The schedule is stopped even when an assertion fails, so it cannot touch later
			// tests' bins.
			RecycleBinControl.stopRecycleBinSchedule();
		}
	}

	@Test
	public void autoEmptyNotYetDueKeepsTheBinAndItsLastEmptyTime() throws Exception {
		moveToBin(FileTasksTest.write(tmp.newFile("b.txt"), "b"));
		// Twelve hours back with the same period value of 1 is not yet due.
		long halfADayAgo = System.currentTimeMillis() - 12 * 3600 * 1000L;
		PreferenceManager.getDefaultSharedPreferences(r.activity).edit()
				.putBoolean(Def.KEY_RECYCLE_BIN_CHECK_PERIOD, true).putInt(Def.KEY_RECYCLE_BIN_PERIOD_VALUE, 1)
				.putLong(Def.KEY_RECYCLE_BIN_LAST_TIME_EMPTY, halfADayAgo).commit();

		RecycleBinControl.startRecycleBinEmptySchedule(r.activity);
		try {
			// The 1.5 second sleep gives the schedule time to act, yet neither the file nor the
			// stored time may change.
			Thread.sleep(1500);
			assertEquals(1, RecycleBinControl.getBinFolder().listFiles().length);
			assertEquals(halfADayAgo, RecycleBinControl.getLastTimeEmptyRecycleBin(r.activity));
		} finally {
			RecycleBinControl.stopRecycleBinSchedule();
		}
	}
}
