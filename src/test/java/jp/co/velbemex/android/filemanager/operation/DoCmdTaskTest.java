/*
 * Runs shell scripts through DoCmdTask and reads the toast that reports how each one ended.
 */
package jp.co.velbemex.android.filemanager.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import jp.co.velbemex.android.filemanager.R;

@RunWith(RobolectricTestRunner.class)
public class DoCmdTaskTest {
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	private String run(Activity activity, String body) throws Exception {
		File script = mFolder.newFile();
		FileWriter writer = new FileWriter(script);
		writer.write(body);
		writer.close();
		// get() waits for the background run. Idling the main looper then lets the task's
		// completion post its toast.
		new DoCmdTask(activity).execute(script.getAbsolutePath()).get();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void runsTheScriptInItsFolderAndReportsHowItEnded() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		// made.txt appears in the temporary folder, which is the script's own folder, so the
		// script runs there.
		assertEquals(activity.getString(R.string.ges_exec_msg_success), run(activity, "echo done > made.txt\n"));
		assertTrue(new File(mFolder.getRoot(), "made.txt").exists());

		// A non-zero exit status (3 here) gives the fail message.
		assertEquals(activity.getString(R.string.ges_exec_msg_fail), run(activity, "exit 3\n"));
	}
}
