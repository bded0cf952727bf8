/*
 * Drives CUIActivity through its input box. type() sets a line, submits it with the Done editor
 * action and waits for the prompt. The input is disabled while a command runs, which is what
 * waitForPrompt watches. console() reads the OutPutView's private textBufferList through
 * reflection, so assertions see the exact text, including the trailing "$ " prompt. Every test
 * starts inside a temporary folder that holds notes.txt and sub.
 */
package jp.co.velbemex.android.filemanager.cui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import jp.co.velbemex.android.filemanager.DefaultBrowser;
import jp.co.velbemex.android.filemanager.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1000dp-h800dp")
public class CUIActivityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private CUIActivity activity;
	private EditText input;
	private String root;

	@Before
	public void setUp() throws Exception {
		// pwd output is compared against this string, so the canonical form is used.
		root = tmp.getRoot().getCanonicalPath();
		FileWriter w = new FileWriter(new File(root, "notes.txt"));
		w.write("hello console\n");
		w.close();
		new File(root, "sub").mkdir();

		// Saved before launch; the browser-item test later expects it changed to 3.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.edit().putInt("view_kind", 6).commit();
		activity = Robolectric.buildActivity(CUIActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CUIActivity.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		input = (EditText) activity.findViewById(R.id.inputBox);
		type("cd " + root);
	}

	private void type(String line) throws Exception {
		input.setText(line);
		input.onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitForPrompt();
	}

	/**
	 * Polls up to 500 × 10 ms (about 5 s) for the input to be enabled again, then idles once more
	 * so the last output and prompt are drawn.
	 */
	private void waitForPrompt() throws Exception {
		for (int i = 0; i < 500 && !input.isEnabled(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	private String console() throws Exception {
		LinearLayout ll = (LinearLayout) activity.findViewById(R.id.verticalLayout);
		Field f = OutPutView.class.getDeclaredField("textBufferList");
		f.setAccessible(true);
		return String.join("\n", (List<String>) f.get(ll.getChildAt(0)));
	}

	@Test
	public void lsListsTheFolder() throws Exception {
		type("ls");
		assertTrue(console(), console().endsWith("$ ls\nnotes.txt\nsub\n$ "));
	}

	@Test
	public void cdAndPwdFollowTheFolder() throws Exception {
		type("cd sub");
		type("pwd");
		assertTrue(console(), console().endsWith("$ pwd\n" + root + "/sub\n$ "));
		type("cd ..");
		type("pwd");
		assertTrue(console(), console().endsWith("$ pwd\n" + root + "\n$ "));
		// "cd -" returns to the folder before the last change.
		type("cd -");
		type("pwd");
		assertTrue(console(), console().endsWith("$ pwd\n" + root + "/sub\n$ "));
	}

	@Test
	public void cdRefusesAFileAndAMissingFolder() throws Exception {
		type("cd notes.txt");
		assertTrue(console(), console().endsWith("$ cd notes.txt\ncd: notes.txt: cannot change directory\n$ "));
		// A failed cd leaves the folder unchanged, as the following pwd shows.
		type("cd nowhere");
		type("pwd");
		assertTrue(console(), console().endsWith("$ pwd\n" + root + "\n$ "));
	}

	@Test
	public void catShowsFileText() throws Exception {
		type("cat notes.txt");
		assertTrue(console(), console().endsWith("$ cat notes.txt\nhello console\n$ "));
	}

	@Test
	public void clearEmptiesTheConsole() throws Exception {
		type("ls");
		type("clear");
		// clear leaves only the prompt.
		assertEquals("$ ", console());
	}

	@Test
	public void unknownCommandIsNotFound() throws Exception {
		type("frobnicate now");
		assertTrue(console(), console().endsWith("$ frobnicate now\nfrobnicate: command not found\n$ "));
		assertTrue(input.isEnabled());
	}

	@Test
	public void backStopsARunningCommand() throws Exception {
		// cat with no arguments waits for input, so it keeps running. The loop waits until a child
		// process whose command ends in "/cat" exists (up to about 5 s), then pauses 100 ms more
		// before BACK.
		input.setText("cat");
		input.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// BACK is pressed once cat runs.
		for (int i = 0; i < 500 && ProcessHandle.current().children().noneMatch(p -> p.info().command()
				.orElse("").endsWith("/cat")); i++) {
			Thread.sleep(10);
		}
		Thread.sleep(100);
		// BACK stops the running command; nothing is printed and the prompt and input come back.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitForPrompt();
		assertTrue(console(), console().endsWith("$ cat\n$ "));
		assertTrue(input.isEnabled());
	}

	@Test
	public void exitClosesTheScreen() throws Exception {
		type("exit");
		assertTrue(activity.isFinishing());
	}

	@Test
	public void browserItemOpensTheBrowserInTheConsoleFolder() throws Exception {
		type("cd sub");
		// Selecting item 112 starts DefaultBrowser with the console's current folder in "go_home",
		// saves view_kind 3 and closes the console.
		activity.onContextItemSelected(new RoboMenuItem(112));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(DefaultBrowser.class.getName(), next.getComponent().getClassName());
		assertEquals(root + "/sub", next.getStringExtra("go_home"));
		assertEquals(3, PreferenceManager.getDefaultSharedPreferences(activity).getInt("view_kind", 0));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void prefixShowsSuggestions() throws Exception {
		// Typing alone, with no submit, shows suggestions for the prefix, in this order, ending
		// with a single-space entry.
		input.setText("c");
		GridView grid = (GridView) activity.findViewById(R.id.sugestion_grid);
		assertEquals(View.VISIBLE, grid.getVisibility());
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			items.add(grid.getAdapter().getItem(i));
		}
		assertEquals("[cd, clear, cat, cp, chmod, " + " " + "]", items.toString());
		// A prefix with no match hides the grid.
		input.setText("zz");
		assertEquals(View.GONE, grid.getVisibility());
	}
}
