/*
 * Checks CUIUtils' name lookup and line splitting. The lookup sorts names into built-in (CUSTOM),
 * shell (LINUX) or INVALID.
 */
package jp.co.velbemex.android.filemanager.cui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.velbemex.android.filemanager.data.ECommandTypes;
import jp.co.velbemex.android.filemanager.data.ECustomizeCommandNames;

@RunWith(RobolectricTestRunner.class)
public class CUIUtilsTest {

	@Before
	public void setUp() {
		// CUIUtils keeps the application in static state, so each test sets it before any lookup.
		CUIUtils.setAppInst(RuntimeEnvironment.getApplication());
	}

	@Test
	public void builtInsAreCustomAndShellNamesAreLinux() {
		for (String name : new String[] {"cd", "pwd", "exit", "clear"}) {
			assertEquals(name, ECommandTypes.CUSTOM, CUIUtils.checkCommandType(name));
		}
		assertEquals(ECustomizeCommandNames.cd, CUIUtils.checkCustomCommandName("cd"));
		assertEquals(ECustomizeCommandNames.clear, CUIUtils.checkCustomCommandName("clear"));
		assertEquals(ECommandTypes.LINUX, CUIUtils.checkCommandType("ls"));
		assertEquals(ECommandTypes.LINUX, CUIUtils.checkCommandType("kill"));
		// Names are case-sensitive: "LS" and unknown words are INVALID.
		assertEquals(ECommandTypes.INVALID, CUIUtils.checkCommandType("LS"));
		assertEquals(ECommandTypes.INVALID, CUIUtils.checkCommandType("frobnicate"));
	}

	@Test
	public void splitKeepsArgumentsAfterFirstSpace() {
		// The split happens at the first space only, so "cp  a b" keeps " a b" with its leading
		// space. A line with no space has null arguments, and trimString removes surrounding tabs,
		// spaces and CR/LF.
		assertArrayEquals(new String[] {"cp", " a b"}, CUIUtils.splitNameAndArgsCmd("cp  a b"));
		assertArrayEquals(new String[] {"ls", null}, CUIUtils.splitNameAndArgsCmd("ls"));
		assertEquals("ls -l", CUIUtils.trimString(" \tls -l\r\n"));
	}
}
