/*
 * Covers the copy, move, delete, rename and new-folder tasks on real files under a temporary
 * folder. Each task runs through TaskRunner, so confirm dialogs get a fixed answer and handler
 * messages are kept. The static helpers write, read and f are shared with other tests in this
 * package and with the recycle bin tests. Each test builds its source tree, runs one task, then
 * checks the disk, the handler's message codes, the recorded prompts or the latest toast.
 */
package jp.co.velbemex.android.filemanager.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jp.co.velbemex.android.filemanager.R;
import jp.co.velbemex.android.filemanager.data.BaseFile;
import jp.co.velbemex.android.filemanager.data.FileInfo;
import jp.co.velbemex.android.filemanager.data.SDCardFile;

@RunWith(RobolectricTestRunner.class)
public class FileTasksTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Creates the parent folders first, so a nested path such as dir/sub/b.txt can be written in
	 * one call. Returns the same file for chaining.
	 */
	public static File write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes(StandardCharsets.UTF_8));
		out.close();
		return file;
	}

	public static String read(File file) throws Exception {
		// Reads the whole file as UTF-8, matching write.
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	public static BaseFile f(File file) {
		// Wraps a java.io.File as an SDCardFile on its absolute path, the BaseFile type the tasks
		// take.
		return new SDCardFile(file.getAbsolutePath());
	}

	@Test
	public void copyPastesFilesAndFolders() throws Exception {
		File src = tmp.newFolder("src");
		write(new File(src, "a.txt"), "aaa");
		write(new File(src, "dir/sub/b.txt"), "bbb");
		File to = tmp.newFolder("to");
		TaskRunner r = new TaskRunner();

		// A file and a folder are pasted together, and the folder's nested file must arrive at the
		// same relative path.
		r.run(new FileCopyTask(r.activity, f(to), new BaseFile[] { f(new File(src, "a.txt")), f(new File(src, "dir")) },
				"copy", r.handler, 503, null, null), TaskRunner.OK);

		assertEquals("aaa", read(new File(to, "a.txt")));
		assertEquals("bbb", read(new File(to, "dir/sub/b.txt")));
		// Copy keeps the source. 503, the code given to the task, is the first message the handler
		// gets, and nothing was asked because no name clashed.
		assertTrue(new File(src, "dir/sub/b.txt").exists());
		assertEquals(503, (int) r.messages.get(0));
		assertTrue(r.prompts.isEmpty());
	}

	@Test
	public void pasteOverAnExistingNameAsksAndOkKeepsBoth() throws Exception {
		File src = write(new File(tmp.getRoot(), "src/a.txt"), "new");
		File to = tmp.newFolder("to");
		write(new File(to, "a.txt"), "old");
		TaskRunner r = new TaskRunner();

		r.run(new FileCopyTask(r.activity, f(to), new BaseFile[] { f(src) }, "copy", r.handler, 503, null, null),
				TaskRunner.OK);

		assertEquals(1, r.prompts.size());
		// The prompt names the clashing file.
		assertTrue(r.prompts.get(0).contains("a.txt"));
		// OK keeps both: the old a.txt is untouched, and the copy gets a second .txt name beside
		// it.
		assertEquals("old", read(new File(to, "a.txt")));
		assertEquals(2, to.list().length);
		for (File file : to.listFiles()) {
			assertTrue(file.getName().endsWith(".txt"));
		}
	}

	@Test
	public void pasteOverAnExistingNameCancelledLeavesIt() throws Exception {
		File src = write(new File(tmp.getRoot(), "src/a.txt"), "new");
		File to = tmp.newFolder("to");
		write(new File(to, "a.txt"), "old");
		TaskRunner r = new TaskRunner();

		// CANCEL on the clash prompt moves nothing: the target still holds only the old file, and
		// the source stays.
		r.run(new FileMoveTask(r.activity, f(to), new BaseFile[] { f(src) }, "move", r.handler, 503, null, null),
				TaskRunner.CANCEL);

		assertEquals("old", read(new File(to, "a.txt")));
		assertEquals(1, to.list().length);
		assertTrue(src.exists());
	}

	@Test
	public void cutPasteMovesAFolderWithItsContents() throws Exception {
		File src = tmp.newFolder("src");
		write(new File(src, "dir/sub/b.txt"), "bbb");
		File to = tmp.newFolder("to");
		TaskRunner r = new TaskRunner();

		r.run(new FileMoveTask(r.activity, f(to), new BaseFile[] { f(new File(src, "dir")) }, "move", r.handler,
				503, null, null), TaskRunner.OK);

		assertEquals("bbb", read(new File(to, "dir/sub/b.txt")));
		// A move removes the source folder once its contents are in place.
		assertFalse(new File(src, "dir").exists());
	}

	@Test
	public void cancelInsideASubfolderCopyIsReported() throws Exception {
		File src = tmp.newFolder("src");
		write(new File(src, "dir/sub/b.txt"), "bbb");
		File to = tmp.newFolder("to");
		// An existing to/dir makes the folder copy stop at a prompt, so cancel can be pressed
		// while the task is waiting inside the folder.
		new File(to, "dir").mkdir();
		TaskRunner r = new TaskRunner();
		final FileCopyTask task = new FileCopyTask(r.activity, f(to), new BaseFile[] { f(new File(src, "dir")) },
				"copy", r.handler, 503, null, null);

		// Cancel is pressed on the progress dialog before the overwrite prompt is answered.
		r.run(task, d -> {
			task.mProgressDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// The prompt is still answered after cancelling so the task can go on and finish, and
			// the result is still the cancel toast.
			TaskRunner.OK.answer(d);
		});

		assertEquals(r.activity.getString(R.string.task_cancel), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFailedCopyInASubfolderKeepsTheMovedFolder() throws Exception {
		File src = tmp.newFolder("src");
		write(new File(src, "dir/sub/b.txt"), "bbb");
		// A link whose target is gone cannot be opened, so its copy fails.
		Files.createSymbolicLink(new File(src, "dir/sub/gone").toPath(), new File(src, "missing").toPath());
		// A subfolder moved before a failing file of the same folder keeps its source too.
		for (int i = 0; i < 4; i++) {
			write(new File(src, "dir/s" + i + "/c.txt"), "c" + i);
		}
		Files.createSymbolicLink(new File(src, "dir/gone").toPath(), new File(src, "missing").toPath());
		File to = tmp.newFolder("to");
		TaskRunner r = new TaskRunner();

		r.run(new FileMoveTask(r.activity, f(to), new BaseFile[] { f(new File(src, "dir")) }, "move", r.handler,
				503, null, null), TaskRunner.OK);

		// All sources stay, including the four folders s0 to s3 with their c.txt, not only the
		// subfolder holding the broken link.
		assertEquals("bbb", read(new File(src, "dir/sub/b.txt")));
		for (int i = 0; i < 4; i++) {
			assertEquals("c" + i, read(new File(src, "dir/s" + i + "/c.txt")));
		}
		// The failure is reported through a confirm dialog with the folder-moving error text.
		assertTrue(r.prompts.contains(r.activity.getString(R.string.error_moving_folder)));
	}

	@Test
	public void deleteRemovesAFolderWithItsContents() throws Exception {
		File dir = tmp.newFolder("dir");
		// A hidden file inside a nested folder must not stop the folder from being deleted.
		write(new File(dir, "sub/.hidden"), "x");
		File file = write(new File(tmp.getRoot(), "a.txt"), "a");
		TaskRunner r = new TaskRunner();

		// Each target is wrapped in a FileInfo, and a folder and a plain file are deleted in one
		// task.
		r.run(new FileDeleteTask(r.activity, new FileInfo[] { new FileInfo(r.activity, f(dir), null, 0),
				new FileInfo(r.activity, f(file), null, 0) }, "delete", r.handler, 503, null), TaskRunner.OK);

		assertFalse(dir.exists());
		assertFalse(file.exists());
	}

	@Test
	public void renameMovesTheEntryToItsNewName() throws Exception {
		File file = write(new File(tmp.getRoot(), "a.txt"), "a");
		TaskRunner r = new TaskRunner();

		r.run(new RenameTask(r.activity, f(file), f(new File(tmp.getRoot(), "b.txt")), "rename", r.handler, 503,
				null), TaskRunner.OK);

		assertFalse(file.exists());
		assertEquals("a", read(new File(tmp.getRoot(), "b.txt")));
		// The rename is confirmed by the file_renamed toast.
		assertEquals(r.activity.getString(R.string.file_renamed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newFolderIsMadeOnceAndAnExistingOrEmptyNameIsRefused() throws Exception {
		BaseFile parent = f(tmp.getRoot());
		TaskRunner r = new TaskRunner();

		// getFile(parent, name) gives the child path that the task then creates.
		r.run(new CreateNewFolderTask(r.activity, parent.getFile(parent, "new"), "new", r.handler, 503, null),
				TaskRunner.OK);
		assertTrue(new File(tmp.getRoot(), "new").isDirectory());
		assertEquals(r.activity.getString(R.string.folder_created), ShadowToast.getTextOfLatestToast());

		// A second "new" and an empty name are both refused. The handler still gets 503, and the
		// single prompt is the folder-exists error.
		for (String name : new String[] { "new", "" }) {
			TaskRunner again = new TaskRunner();
			again.run(new CreateNewFolderTask(again.activity, parent.getFile(parent, name), "new", again.handler,
					503, null), TaskRunner.OK);
			assertEquals(503, (int) again.messages.get(0));
			// The prompt text doubles as the failure message, so a mismatch shows what was
			// actually asked.
			assertTrue(again.prompts.get(0), again.prompts.get(0)
					.equals(r.activity.getString(R.string.error_creating_new_folder_exist)));
		}
	}
}
