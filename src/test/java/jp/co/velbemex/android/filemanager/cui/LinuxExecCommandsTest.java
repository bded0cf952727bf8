/*
 * Runs LinuxExecCommands as a real process in a temporary folder and checks the messages it posts.
 * The first message echoes the command, the middle ones carry output, and the last one reports the
 * end of the task. run() collects these through a main-looper Handler and returns the joined
 * output.
 */
package jp.co.velbemex.android.filemanager.cui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.velbemex.android.filemanager.data.ECUIMsgType;
import jp.co.velbemex.android.filemanager.data.ECommandTypes;
import jp.co.velbemex.android.filemanager.data.ECustomizeCommandNames;
import jp.co.velbemex.android.filemanager.data.SDCardFile;

@RunWith(RobolectricTestRunner.class)
public class LinuxExecCommandsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Handler runs on the main looper; each message is copied with Message.obtain, since the
	 * original can be recycled after dispatch.
	 */
	private final List<Message> messages = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message m) {
			messages.add(Message.obtain(m));
		}
	};

	@Before
	public void setUp() throws Exception {
		CUIUtils.setAppInst(RuntimeEnvironment.getApplication());
		FileWriter w = new FileWriter(new File(tmp.getRoot(), "notes.txt"));
		w.write("hello console\n");
		w.close();
		new File(tmp.getRoot(), "sub").mkdir();
	}

	/**
	 * Null arguments become "". get() blocks until the task ends, and the looper idle then
	 * delivers the queued messages. The test checks the order: UPDATE_STRING_COMMAND holding the
	 * line comes first, FINISH_TASK comes last, and every message between them must be
	 * UPDATE_STRING_RESULT, whose text is concatenated.
	 */
	private String run(String line) throws Exception {
		String[] nameArgs = CUIUtils.splitNameAndArgsCmd(line);
		LinuxExecCommands task = new LinuxExecCommands(handler, new SDCardFile(tmp.getRoot().getPath()));
		task.execute(new CmdInfo(line, nameArgs[0], nameArgs[1] == null ? "" : nameArgs[1],
				ECommandTypes.LINUX, ECustomizeCommandNames.cd));
		task.get();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(ECUIMsgType.UPDATE_STRING_COMMAND.ordinal(), messages.get(0).what);
		assertEquals(line, messages.get(0).obj);
		assertEquals(ECUIMsgType.FINISH_TASK.ordinal(), messages.get(messages.size() - 1).what);
		StringBuilder out = new StringBuilder();
		for (Message m : messages.subList(1, messages.size() - 1)) {
			assertEquals(ECUIMsgType.UPDATE_STRING_RESULT.ordinal(), m.what);
			out.append(m.obj);
		}
		return out.toString();
	}

	@Test
	public void catShowsFileTextWithQuotesStripped() throws Exception {
		// Double quotes around an argument are removed before the program sees it.
		assertEquals("hello console\n", run("cat \"notes.txt\""));
	}

	@Test
	public void stderrFollowsStdout() throws Exception {
		// stdout comes first and stderr after it.
		String out = run("ls notes.txt missing");
		assertTrue(out, out.startsWith("notes.txt\n"));
		assertTrue(out, out.contains("missing"));
	}

	@Test(timeout = 20000)
	public void muchErrorOutputStillFollowsStdout() throws Exception {
		// 20000 lines on stderr before "done" on stdout: "done" still comes first and every stderr
		// line follows. The timeout bounds the run should the output pipes block.
		String out = run("sh -c \"seq 20000 >&2; echo done\"");
		assertTrue(out.startsWith("done\n1\n2\n"));
		assertTrue(out.endsWith("\n20000\n"));
	}

	@Test
	public void programThatCannotStartEndsItsLine() throws Exception {
		// A program that cannot start produces one "command not found" line.
		assertEquals("nosuchprogram: command not found\n", run("nosuchprogram -x"));
	}

	@Test
	public void killRefusesNonNumericArgument() throws Exception {
		// kill with a non-numeric id yields a single error line.
		assertEquals("abc: invalid process id\n", run("kill abc"));
	}
}
