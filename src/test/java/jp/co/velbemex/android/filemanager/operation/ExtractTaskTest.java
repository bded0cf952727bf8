/*
 * Builds zip and tar archives in a temporary folder, extracts each with ExtractTask into the
 * folder holding it, and checks the files written and the final toast. The task runs through
 * TaskRunner, which answers every confirm dialog with the given Answer. The MIME table is parsed
 * from the app's mimetypes resource for each run.
 */
package jp.co.velbemex.android.filemanager.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;


import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.co.velbemex.android.filemanager.R;
import jp.co.velbemex.android.filemanager.controller.commons.MimeTypeParser;
import jp.co.velbemex.android.filemanager.controller.commons.MimeTypes;

@RunWith(RobolectricTestRunner.class)
public class ExtractTaskTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Five bytes of content used for every file entry.
	 */
	private static final byte[] TEXT = "hello".getBytes(StandardCharsets.UTF_8);

	private String extract(File archive) throws Exception {
		// OK accepts every prompt, including overwrite questions.
		return extract(archive, TaskRunner.OK);
	}

	private String extract(File archive, TaskRunner.Answer answer) throws Exception {
		MimeTypes mimeTypes = new MimeTypeParser()
				.fromXmlResource(RuntimeEnvironment.getApplication().getResources().getXml(R.xml.mimetypes));
		TaskRunner r = new TaskRunner();
		// The archive's parent folder is the destination, and 503 is the message code sent to the
		// runner's handler.
		r.run(new ExtractTask(r.activity, FileTasksTest.f(archive), FileTasksTest.f(archive.getParentFile()),
				"extract", r.handler, 503, null, mimeTypes), answer);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void zipIsExtractedBesideItAndAnEntryClimbingOutIsSkipped() throws Exception {
		File zip = new File(tmp.newFolder("box"), "a.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		// Entries whose names end in "/" are written empty and stand for folders.
		for (String name : new String[] { "dir/", "dir/b.txt", "../evil.txt" }) {
			out.putNextEntry(new ZipEntry(name));
			if (!name.endsWith("/")) {
				out.write(TEXT);
			}
			out.closeEntry();
		}
		out.close();

		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.extract_success_mess), extract(zip));
		assertEquals("hello", FileTasksTest.read(new File(zip.getParentFile(), "dir/b.txt")));
		// "../evil.txt" would resolve to the temporary root, one level above box. It is not there,
		// while the archive still counts as extracted.
		assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
	}

	@Test
	public void decliningToReplaceKeepsTheExistingFile() throws Exception {
		File box = tmp.newFolder("box");
		File zip = new File(box, "a.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("b.txt"));
		out.write(TEXT);
		out.closeEntry();
		out.close();
		FileTasksTest.write(new File(box, "b.txt"), "mine");

		// CANCEL on the overwrite prompt for b.txt ends with the cancel message, and the existing
		// file keeps its own text.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.extract_cancel_mess),
				extract(zip, TaskRunner.CANCEL));
		assertEquals("mine", FileTasksTest.read(new File(box, "b.txt")));
	}

	@Test
	public void tarIsExtractedBesideIt() throws Exception {
		File tar = new File(tmp.newFolder("box"), "a.tar");
		TarArchiveOutputStream out = new TarArchiveOutputStream(new FileOutputStream(tar));
		out.putArchiveEntry(new TarArchiveEntry("dir/"));
		out.closeArchiveEntry();
		TarArchiveEntry entry = new TarArchiveEntry("dir/b.txt");
		// A tar entry header carries its size, so the size is set before the bytes are written.
		entry.setSize(TEXT.length);
		out.putArchiveEntry(entry);
		out.write(TEXT);
		out.closeArchiveEntry();
		out.close();

		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.extract_success_mess), extract(tar));
		assertEquals("hello", FileTasksTest.read(new File(tar.getParentFile(), "dir/b.txt")));
	}

	@Test
	public void zipWithAPasswordAsksAgainUntilTheRightOne() throws Exception {
		File box = tmp.newFolder("box");
		File zip = new File(box, "secret.zip");
		// b.txt ("hello") under the password "right". The library checks no password byte, so a
		// wrong one shows only where the data fails to inflate: this archive is one where "wrong" does.
		Files.copy(getClass().getResourceAsStream("secret.zip"), zip.toPath());
		// Passwords are handed out in this order, one per password dialog.
		final List<String> passwords = new ArrayList<String>(Arrays.asList("wrong", "right"));
		final List<String> titles = new ArrayList<String>();

		// Each dialog is answered by logging its title, filling the password field if the dialog
		// has one, and pressing its positive button. The error dialog has no field, so no password
		// is used up there.
		String toast = extract(zip, d -> {
			titles.add(((TextView) d.findViewById(R.id.title)).getText().toString());
			EditText field = (EditText) d.findViewById(R.id.textpass);
			if (field != null) {
				field.setText(passwords.remove(0));
			}
			d.getPositiveButton().performClick();
		});

		Context app = RuntimeEnvironment.getApplication();
		// The password dialog comes first, then the error after "wrong", then a second password
		// dialog that takes "right".
		assertEquals(Arrays.asList(app.getString(R.string.pass_dialog_title), app.getString(R.string.error_title),
				app.getString(R.string.pass_dialog_title)), titles);
		assertEquals(app.getString(R.string.extract_success_mess), toast);
		assertEquals("hello", FileTasksTest.read(new File(box, "b.txt")));
	}
}
