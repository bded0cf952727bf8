/*
 * Drives a DefaultBrowser activity under Robolectric over a small folder tree on emulated external
 * storage, checking listing, navigation, view modes, sorting, selection, file operations, the
 * recycle bin, archives, search, bookmarks and settings set from menus. Each test acts through the
 * activity's own callbacks: item long-presses an entry and picks a context-menu id, option picks
 * an options-menu id, click taps a row, and ok presses a dialog's positive button or okButton.
 * These helpers only idle the main looper, so any background work they start is awaited with
 * settle or waitFor before its outcome is checked. setUp rebuilds the tree, the preferences and an
 * empty bin before every test.
 */
package jp.co.velbemex.android.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import jp.co.velbemex.android.filemanager.bookmark.BookmarkBrowser;
import jp.co.velbemex.android.filemanager.bookmark.BookmarkControl;
import jp.co.velbemex.android.filemanager.controller.commons.SettingController;
import jp.co.velbemex.android.filemanager.data.Def;
import jp.co.velbemex.android.filemanager.data.FileInfo;
import jp.co.velbemex.android.filemanager.operation.PropertyDialog;
import jp.co.velbemex.android.filemanager.recyclebin.RecycleBinBrowser;
import jp.co.velbemex.android.filemanager.recyclebin.RecycleBinControl;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrowserJobsTest {

	/**
	 * Root of the test tree, also stored as the home path preference, so the browser opens here
	 * and actions that go home come back here.
	 */
	private File mHome;
	private BaseBrowser mBrowser;

	@Before
	public void setUp() throws Exception {
		// Storage must read as mounted before the activity is built; the unmount test later flips
		// this to removed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mHome = new File(Environment.getExternalStorageDirectory(), "home");
		// mkdirs makes both a and a/sub in one call, giving the tree a/{sub, inner.txt}, b.txt (6
		// bytes) and c.apk (1 byte).
		new File(mHome, "a/sub").mkdirs();
		write(new File(mHome, "a/inner.txt"), "inner");
		write(new File(mHome, "b.txt"), "bbbbbb");
		write(new File(mHome, "c.apk"), "c");
		// Gives b.txt a modification time well before that of the files just written, so sorting
		// by time can order it apart from c.apk.
		new File(mHome, "b.txt").setLastModified(1000000000000L);
		// Committed before the activity is built so the first listing already starts at mHome; 3
		// is the view_kind the view-switch test expects back.
		PreferenceManager.getDefaultSharedPreferences(context()).edit().putInt("view_kind", 3)
				.putString("KEY_HOME_PATH_SETTING", mHome.getAbsolutePath()).commit();
		// The bin folder is shared with the tests run before, as RecycleBinControlTest empties it.
		RecycleBinControl.getBinFolder().delete();
		// Also drops the bin file under Def.FE_FOLDER_PATH, so no entry from an earlier test is
		// listed in the bin.
		new File(Def.FE_FOLDER_PATH, Def.RECYCLE_BIN_FILE_NAME).delete();
		// setup runs the activity through create, start and resume; settle then waits for the
		// first directory scan to finish.
		mBrowser = Robolectric.buildActivity(DefaultBrowser.class).setup().get();
		settle(mBrowser);
	}

	@Test
	public void listsHomeAndNavigatesBackForwardBackTwoAndHome() throws Exception {
		assertEquals(mHome.getAbsolutePath(), mBrowser.mCurrentDirectory.getAbsolutePath());
		// The folder a comes first, ahead of the two files.
		assertEquals(list("a", "b.txt", "c.apk"), names(mBrowser));

		click(mBrowser, "a");
		// Inside a, the folder sub again lists before inner.txt.
		assertEquals(list("sub", "inner.txt"), names(mBrowser));
		click(mBrowser, "sub");
		mBrowser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		settle(mBrowser);
		assertEquals("a", mBrowser.mCurrentDirectory.getName());
		mBrowser.gestureAction("gesture_forward");
		settle(mBrowser);
		assertEquals("sub", mBrowser.mCurrentDirectory.getName());
		// From sub the two-level back gesture passes a and lands in home.
		mBrowser.gestureAction("gesture_backtwo");
		settle(mBrowser);
		assertEquals(mHome.getAbsolutePath(), mBrowser.mCurrentDirectory.getAbsolutePath());

		click(mBrowser, "a");
		// Context item 15 picked on an entry inside a must bring the browser back to mHome.
		item(mBrowser, "inner.txt", 15);
		settle(mBrowser);
		assertEquals(mHome.getAbsolutePath(), mBrowser.mCurrentDirectory.getAbsolutePath());

		ListView list = (ListView) mBrowser.findViewById(R.id.list);
		mBrowser.gestureAction("gesture_select_bottomfile");
		// Home holds three entries, so the bottom gesture selects position 2 and the top gesture
		// position 0.
		assertEquals(2, list.getSelectedItemPosition());
		mBrowser.gestureAction("gesture_select_topfile");
		assertEquals(0, list.getSelectedItemPosition());
	}

	@Test
	public void switchesListGridAndSmallList() throws Exception {
		option(mBrowser, 1);
		// After options item 1, the chosen view mode arrives through onContextItemSelected, so the
		// test feeds the item ids in directly.
		mBrowser.onContextItemSelected(new RoboMenuItem(113));
		assertTrue(mBrowser.mMainView instanceof GridView);
		assertEquals(View.VISIBLE, mBrowser.mMainView.getVisibility());
		option(mBrowser, 1);
		mBrowser.onContextItemSelected(new RoboMenuItem(1040));
		assertTrue(mBrowser.mMainView instanceof ListView);
		// The mode picked with 1040 is stored as view_kind 5; picking 112 stores 3 again, and the
		// adapter still shows all three entries.
		assertEquals(5, PreferenceManager.getDefaultSharedPreferences(context()).getInt("view_kind", 0));
		option(mBrowser, 1);
		mBrowser.onContextItemSelected(new RoboMenuItem(112));
		assertEquals(3, PreferenceManager.getDefaultSharedPreferences(context()).getInt("view_kind", 0));
		assertEquals(3, mBrowser.mMainView.getAdapter().getCount());
	}

	@Test
	public void sortsByEachOrderWithFoldersFirst() throws Exception {
		// Expected listing for each of the six sort choices; a stays first in every one and only
		// the file pair swaps.
		String[][] orders = { { "a", "b.txt", "c.apk" }, { "a", "c.apk", "b.txt" }, { "a", "c.apk", "b.txt" },
				{ "a", "b.txt", "c.apk" }, { "a", "b.txt", "c.apk" }, { "a", "c.apk", "b.txt" } };
		for (int i = 0; i < orders.length; i++) {
			option(mBrowser, 2);
			AlertDialog sort = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(6, sort.getListView().getAdapter().getCount());
			shadowOf(sort).clickOnItem(i);
			// names reads the adapter in its shown order, so each assert sees the listing
			// re-sorted by the click just made.
			assertEquals("order " + i, list(orders[i]), names(mBrowser));
		}
	}

	@Test
	public void aLongPressAfterSortOpensTheItemMenu() throws Exception {
		option(mBrowser, 2);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// item finds b.txt by its position in the re-sorted list, so the dialog opening on b.txt
		// shows the long press uses the new order.
		item(mBrowser, "b.txt", 6);
		assertEquals("b.txt", text(ShadowDialog.getLatestDialog(), R.id.foldername));
	}

	@Test
	public void multiSelectSelectAllAndDeselect() throws Exception {
		option(mBrowser, 3);
		assertTrue(mBrowser.mIsMultiSelect);
		// In multi-select mode a tap selects the row instead of opening it.
		click(mBrowser, "b.txt");
		assertEquals(1, mBrowser.mMainAdapter.countSelectedItem());
		option(mBrowser, 105);
		assertEquals(0, mBrowser.mMainAdapter.countSelectedItem());
		option(mBrowser, 4);
		assertEquals(3, mBrowser.mMainAdapter.countSelectedItem());
		option(mBrowser, 105);
		assertEquals(0, mBrowser.mMainAdapter.countSelectedItem());
		// The second clear also leaves multi-select mode.
		assertFalse(mBrowser.mIsMultiSelect);
	}

	@Test
	public void copyCutAndPasteKeepsBothOnAClash() throws Exception {
		// Context item 2 on b.txt, then item 4 on an entry inside a, must put a copy in a and
		// leave the source in place.
		item(mBrowser, "b.txt", 2);
		click(mBrowser, "a");
		item(mBrowser, "inner.txt", 4);
		settle(mBrowser);
		assertTrue(new File(mHome, "a/b.txt").exists());
		assertTrue(new File(mHome, "b.txt").exists());

		mBrowser.gestureAction("gesture_back");
		settle(mBrowser);
		item(mBrowser, "b.txt", 2);
		click(mBrowser, "a");
		item(mBrowser, "inner.txt", 4);
		// The second paste meets the existing a/b.txt, so a dialog with an okButton must appear
		// before the paste goes on.
		waitFor(mBrowser, new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
						&& ShadowDialog.getLatestDialog().findViewById(R.id.okButton) != null;
			}
		});
		ok(ShadowDialog.getLatestDialog());
		settle(mBrowser);
		// Four entries in a: sub, inner.txt, b.txt and the kept-both b - Copy.txt.
		assertEquals(4, new File(mHome, "a").list().length);
		assertTrue(new File(mHome, "a/b - Copy.txt").exists());

		mBrowser.gestureAction("gesture_back");
		settle(mBrowser);
		// Item 3 followed by the same paste moves c.apk: it appears in a and is gone from home.
		item(mBrowser, "c.apk", 3);
		click(mBrowser, "a");
		item(mBrowser, "inner.txt", 4);
		settle(mBrowser);
		assertTrue(new File(mHome, "a/c.apk").exists());
		assertFalse(new File(mHome, "c.apk").exists());
	}

	@Test
	public void deleteMovesToTheBinAndTheBinRestoresDeletesAndEmpties() throws Exception {
		item(mBrowser, "b.txt", 5);
		Dialog confirm = ShadowDialog.getLatestDialog();
		// The confirmation names the file before anything is deleted.
		assertTrue(((TextView) confirm.findViewById(R.id.contentTxtview)).getText().toString().contains("b.txt"));
		ok(confirm);
		settle(mBrowser);
		assertFalse(new File(mHome, "b.txt").exists());
		// The deleted file is moved into the bin folder rather than gone for good.
		assertEquals(1, new File(RecycleBinControl.getBinFolder().getAbsolutePath()).list().length);

		mBrowser.onContextItemSelected(new RoboMenuItem(11));
		// Context item 11 starts the bin screen for a result; the test builds RecycleBinBrowser
		// from that same intent.
		Intent toBin = shadowOf(mBrowser).getNextStartedActivityForResult().intent;
		RecycleBinBrowser bin = Robolectric.buildActivity(RecycleBinBrowser.class, toBin).setup().get();
		settle(bin);
		assertEquals(list("b.txt"), names(bin));
		// Item 401 in the bin returns b.txt to where it was deleted from.
		item(bin, "b.txt", 401);
		settle(bin);
		assertTrue(new File(mHome, "b.txt").exists());

		item(mBrowser, "c.apk", 5);
		ok(ShadowDialog.getLatestDialog());
		settle(mBrowser);
		((BaseBrowser) bin).refreshList();
		settle(bin);
		// Item 400 with a confirmation removes c.apk from the bin, leaving the bin list empty.
		item(bin, "c.apk", 400);
		ok(ShadowDialog.getLatestDialog());
		settle(bin);
		assertEquals(0, names(bin).size());

		item(mBrowser, "b.txt", 5);
		ok(ShadowDialog.getLatestDialog());
		settle(mBrowser);
		((BaseBrowser) bin).refreshList();
		settle(bin);
		// Item 402 with a confirmation empties the bin; b.txt, deleted just before, must not come
		// back to home.
		item(bin, "b.txt", 402);
		ok(ShadowDialog.getLatestDialog());
		// The empty task is not the screen's mTask, so settle does not wait for it.
		waitFor(bin, () -> names(bin).isEmpty() && ((BaseBrowser) bin).mDirectoryScanner == null);
		assertFalse(new File(mHome, "b.txt").exists());
	}

	@Test
	public void aFolderWhoseCopyFailsStaysOutOfTheBin() throws Exception {
		write(new File(mHome, "a/sub/x.txt"), "x");
		// A link whose target is gone cannot be opened, so its copy fails.
		Files.createSymbolicLink(new File(mHome, "a/sub/gone").toPath(), new File(mHome, "missing").toPath());
		item(mBrowser, "a", 5);
		ok(ShadowDialog.getLatestDialog());
		settle(mBrowser);
		// Both the folder's nested file and its own file still exist, so the failed delete left a
		// wholly in place.
		assertTrue(new File(mHome, "a/sub/x.txt").exists());
		assertTrue(new File(mHome, "a/inner.txt").exists());
	}

	@Test
	public void renameRefusesAnEmptyName() throws Exception {
		item(mBrowser, "b.txt", 6);
		Dialog rename = ShadowDialog.getLatestDialog();
		EditText name = (EditText) rename.findViewById(R.id.foldername);
		// The rename field starts filled with the current name.
		assertEquals("b.txt", name.getText().toString());
		name.setText("  ");
		// A name of spaces only keeps the okButton disabled.
		assertFalse(rename.findViewById(R.id.okButton).isEnabled());
		name.setText("r.txt");
		ok(rename);
		settle(mBrowser);
		assertTrue(new File(mHome, "r.txt").exists());
		// r.txt now sorts after c.apk, so the listing was rescanned.
		assertEquals(list("a", "c.apk", "r.txt"), names(mBrowser));
	}

	@Test
	public void aBlankNameShowsTheMessage() throws Exception {
		item(mBrowser, "b.txt", 8);
		// Context items 8 and 6, and context item 117, each open a name dialog that must show the
		// blank-name message.
		blank(ShadowDialog.getLatestDialog(), R.id.foldername);
		item(mBrowser, "b.txt", 6);
		blank(ShadowDialog.getLatestDialog(), R.id.foldername);
		mBrowser.onContextItemSelected(new RoboMenuItem(117));
		blank(ShadowDialog.getLatestDialog(), R.id.foldername);
	}

	@Test
	public void newFolder() throws Exception {
		item(mBrowser, "b.txt", 8);
		Dialog create = ShadowDialog.getLatestDialog();
		((EditText) create.findViewById(R.id.foldername)).setText("made");
		ok(create);
		settle(mBrowser);
		assertTrue(new File(mHome, "made").isDirectory());
		assertTrue(names(mBrowser).contains("made"));
	}

	@Test
	public void propertiesOfAFileAndAFolder() throws Exception {
		item(mBrowser, "b.txt", 7);
		Dialog file = properties();
		assertTrue(text(file, R.id.prop_name).contains("b.txt"));
		// The MIME type is given from the .txt extension.
		assertTrue(text(file, R.id.prop_mimetype).contains("text/plain"));
		file.findViewById(R.id.cancelButton).performClick();
		settle(mBrowser);

		item(mBrowser, "a", 7);
		final Dialog folder = properties();
		try {
			waitFor(mBrowser, new Callable<Boolean>() {
				public Boolean call() {
					// Folder counts fill in after the dialog shows; a holds one file, inner.txt,
					// and one folder, sub.
					return text(folder, R.id.prop_num_file).contains("1");
				}
			});
			assertEquals(View.VISIBLE, folder.findViewById(R.id.prop_num_folder).getVisibility());
		} finally {
			// Closing in finally lets the dialog's task end even when an assert fails, so settle
			// returns.
			folder.findViewById(R.id.cancelButton).performClick();
			settle(mBrowser);
		}
	}

	/**
	 * Waits until the latest dialog is a PropertyDialog that is showing and has filled in its
	 * name, then returns it.
	 */
	private Dialog properties() throws Exception {
		waitFor(mBrowser, new Callable<Boolean>() {
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				return dialog instanceof PropertyDialog && dialog.isShowing() && text(dialog, R.id.prop_name).length() > 0;
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void opensAFileWithItsTypeAndAsksBeforeInstallingAnApk() throws Exception {
		click(mBrowser, "b.txt");
		Intent view = shadowOf(mBrowser).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("text/plain", view.getType());

		click(mBrowser, "c.apk");
		// Tapping the apk starts nothing until its dialog is confirmed.
		assertEquals(null, shadowOf(mBrowser).getNextStartedActivity());
		ok(ShadowDialog.getLatestDialog());
		assertEquals("application/vnd.android.package-archive", shadowOf(mBrowser).getNextStartedActivity().getType());
	}

	@Test
	public void sharesAFileAndCopiesItsPath() throws Exception {
		item(mBrowser, "b.txt", 14);
		Intent chooser = shadowOf(mBrowser).getNextStartedActivity();
		// Context item 14 starts a chooser wrapping an ACTION_SEND_MULTIPLE intent whose stream
		// list holds the file's Uri.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(Uri.fromFile(new File(mHome, "b.txt")), streams.get(0));

		item(mBrowser, "b.txt", 13);
		ClipboardManager clipboard = (ClipboardManager) mBrowser.getSystemService(Context.CLIPBOARD_SERVICE);
		// Context item 13 puts the file's absolute path on the clipboard.
		assertEquals(new File(mHome, "b.txt").getAbsolutePath(), clipboard.getText().toString());
	}

	@Test
	public void folderTypeChangesTheIcon() throws Exception {
		FileInfo folder = find(mBrowser, "a");
		Object before = folder.getIcon().getConstantState();
		item(mBrowser, "a", 12);
		mBrowser.onContextItemSelected(new RoboMenuItem(201));
		assertEquals(201, folder.getFolderType());
		// The drawable states are compared by reference, so any new icon passes.
		assertTrue(before != folder.getIcon().getConstantState());
	}

	@Test
	public void extractsAPasswordZipAndATar() throws Exception {
		File content = new File(mHome, "a/inner.txt");
		ZipParameters parameters = new ZipParameters();
		parameters.setEncryptFiles(true);
		parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
		parameters.setPassword("pw");
		// zip4j standard encryption with password pw, so extracting has to ask for it.
		new ZipFile(new File(mHome, "z.zip")).addFile(content, parameters);
		TarArchiveOutputStream tar = new TarArchiveOutputStream(new FileOutputStream(new File(mHome, "t.tar")));
		TarArchiveEntry entry = new TarArchiveEntry("fromtar.txt");
		// The entry size must match the 2 bytes of ok written next, or the tar stream refuses to
		// close the entry.
		entry.setSize(2);
		tar.putArchiveEntry(entry);
		tar.write("ok".getBytes());
		tar.closeArchiveEntry();
		tar.close();
		// The archives were written behind the browser's back, so it is told to rescan.
		mBrowser.refreshList();
		settle(mBrowser);

		click(mBrowser, "z.zip");
		ok(ShadowDialog.getLatestDialog());
		waitFor(mBrowser, new Callable<Boolean>() {
			public Boolean call() {
				// The password dialog comes up after the confirmation, hence the wait for its
				// textpass field.
				return ShadowDialog.getLatestDialog().findViewById(R.id.textpass) != null;
			}
		});
		Dialog password = ShadowDialog.getLatestDialog();
		blank(password, R.id.textpass);
		((EditText) password.findViewById(R.id.textpass)).setText("pw");
		ok(password);
		settle(mBrowser);
		// The archive's content is extracted into home, the folder holding z.zip.
		assertTrue(new File(mHome, "inner.txt").exists());

		click(mBrowser, "t.tar");
		ok(ShadowDialog.getLatestDialog());
		settle(mBrowser);
		assertTrue(new File(mHome, "fromtar.txt").exists());
	}

	@Test
	public void basicAndDetailSearchOpenAFoundFolder() throws Exception {
		// Context item 117 opens the basic search; the name fragment b. matches only b.txt.
		mBrowser.onContextItemSelected(new RoboMenuItem(117));
		Dialog basic = ShadowDialog.getLatestDialog();
		((EditText) basic.findViewById(R.id.foldername)).setText("b.");
		ok(basic);
		// The search runs in a separate SearchResult activity built from the intent the browser
		// started for a result.
		Intent found = shadowOf(mBrowser).getNextStartedActivityForResult().intent;
		SearchResult result = Robolectric.buildActivity(SearchResult.class, found).setup().get();
		settle(result);
		assertEquals(list("b.txt"), names(result));

		mBrowser.onContextItemSelected(new RoboMenuItem(118));
		Dialog detail = ShadowDialog.getLatestDialog();
		((EditText) detail.findViewById(R.id.search_edit_searchname)).setText("a");
		((EditText) detail.findViewById(R.id.search_txt_filetype)).setText("*");
		ok(detail);
		Intent detailIntent = shadowOf(mBrowser).getNextStartedActivityForResult().intent;
		assertEquals("jp.co.velbemex.android.filemanager.SearchResult.DETAIL", detailIntent.getAction());
		result = Robolectric.buildActivity(SearchResult.class, detailIntent).setup().get();
		settle(result);
		assertTrue(names(result).contains("a"));
		click(result, "a");
		// Tapping a found folder finishes the result screen; feeding its result back to the
		// browser must open that folder.
		assertTrue(result.isFinishing());
		shadowOf(mBrowser).receiveResult(detailIntent, shadowOf(result).getResultCode(), shadowOf(result).getResultIntent());
		settle(mBrowser);
		assertEquals(new File(mHome, "a").getAbsolutePath(), mBrowser.mCurrentDirectory.getAbsolutePath());
	}

	@Test
	public void bookmarksAddListOpenRenameDelete() throws Exception {
		item(mBrowser, "a", 9);
		// Context item 9 on a marks it as a bookmark.
		assertTrue(BookmarkControl.isBookmark(mBrowser, find(mBrowser, "a").getBaseFile()));

		// Context item 10 opens the bookmark list from any entry, here b.txt.
		item(mBrowser, "b.txt", 10);
		Intent toBookmarks = shadowOf(mBrowser).getNextStartedActivityForResult().intent;
		BookmarkBrowser bookmarks = Robolectric.buildActivity(BookmarkBrowser.class, toBookmarks).setup().get();
		settle(bookmarks);
		assertEquals(list("a"), names(bookmarks));

		// Item 301 renames the bookmark; the list shows the new label while it still points at a.
		item(bookmarks, "a", 301);
		Dialog rename = ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.foldername)).setText("fav");
		ok(rename);
		settle(bookmarks);
		assertEquals(list("fav"), names(bookmarks));

		click(bookmarks, "fav");
		// The bookmark screen's result, passed back to the browser, opens the bookmarked folder.
		shadowOf(mBrowser).receiveResult(toBookmarks, shadowOf(bookmarks).getResultCode(), shadowOf(bookmarks).getResultIntent());
		settle(mBrowser);
		assertEquals(new File(mHome, "a").getAbsolutePath(), mBrowser.mCurrentDirectory.getAbsolutePath());

		// The earlier bookmark screen finished on the tap, so a fresh one is built from the same
		// intent.
		bookmarks = Robolectric.buildActivity(BookmarkBrowser.class, toBookmarks).setup().get();
		settle(bookmarks);
		// Item 300 removes the bookmark, leaving the list empty.
		item(bookmarks, "fav", 300);
		settle(bookmarks);
		assertEquals(0, names(bookmarks).size());
	}

	@Test
	public void setsWebdavRootAndHomePathFromTheMenu() throws Exception {
		item(mBrowser, "a", 16);
		// Context items 16 and 17 store the chosen folder's absolute path as the WebDAV folder and
		// the home path.
		assertEquals(new File(mHome, "a").getAbsolutePath(), SettingController.getWebdavFolderSetting(mBrowser));
		item(mBrowser, "a", 17);
		assertEquals(new File(mHome, "a").getAbsolutePath(), SettingController.getHomePathSetting(mBrowser));
	}

	@Test
	public void aboutShowsTheVersionAndHelpAsksBeforeOpeningThePage() throws Exception {
		mBrowser.onContextItemSelected(new RoboMenuItem(124));
		assertEquals("ver 1.1", text(ShadowDialog.getLatestDialog(), R.id.about_version));

		mBrowser.onContextItemSelected(new RoboMenuItem(125));
		// Item 125 starts nothing until its alert dialog is confirmed, and then opens an http
		// page.
		assertEquals(null, shadowOf(mBrowser).getNextStartedActivity());
		ok(ShadowAlertDialog.getLatestAlertDialog());
		Intent page = shadowOf(mBrowser).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertTrue(page.getDataString().startsWith("http"));
	}

	@Test
	public void unlicensedShowsTheStaticBanner() throws Exception {
		// The banner area and its background view both show, the background with a drawable set.
		assertEquals(View.VISIBLE, mBrowser.findViewById(R.id.admod_list_base).getVisibility());
		assertEquals(View.VISIBLE, mBrowser.findViewById(R.id.admod_background).getVisibility());
		assertNotNull(mBrowser.findViewById(R.id.admod_background).getBackground());
	}

	@Test
	public void unmountGoesToRootAndMountReloads() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		mBrowser.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.fromFile(mHome)));
		settle(mBrowser);
		// With storage removed, the eject broadcast sends the browser to the file-system root.
		assertEquals("/", mBrowser.mCurrentDirectory.getAbsolutePath());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The adapter is cleared first so the next asserts prove the mount broadcast built a new
		// listing.
		mBrowser.mMainView.setAdapter(null);
		mBrowser.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(mHome)));
		settle(mBrowser);
		assertNotNull(mBrowser.mMainView.getAdapter());
		assertTrue(names(mBrowser).size() > 0);
	}

	private static Context context() {
		return org.robolectric.RuntimeEnvironment.getApplication();
	}

	private static void write(File file, String text) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes());
		out.close();
	}

	private static List<String> list(String... names) {
		List<String> list = new ArrayList<String>();
		for (String name : names) {
			list.add(name);
		}
		return list;
	}

	/**
	 * Returns the names in the adapter's shown order, or an empty list when no adapter is set yet.
	 */
	private static List<String> names(BaseBrowser browser) {
		List<String> names = new ArrayList<String>();
		if (browser.mMainAdapter != null) {
			for (FileInfo info : browser.mMainAdapter.getAllItems()) {
				names.add(info.getName());
			}
		}
		return names;
	}

	private static FileInfo find(BaseBrowser browser, String name) {
		for (FileInfo info : browser.mMainAdapter.getAllItems()) {
			if (info.getName().equals(name)) {
				return info;
			}
		}
		// Fails with the current listing so a missing entry is easy to see.
		throw new AssertionError(name + " not listed in " + names(browser));
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** Clears the dialog's name field, which must show the blank-name message. */
	private static void blank(Dialog dialog, int id) {
		// Reset first so an earlier toast cannot satisfy the check; the message must come from the
		// text change alone.
		ShadowToast.reset();
		((EditText) dialog.findViewById(id)).setText(" ");
		assertEquals(context().getString(R.string.invalid_input_text_length), ShadowToast.getTextOfLatestToast());
	}

	private static void click(BaseBrowser browser, String name) throws Exception {
		int position = names(browser).indexOf(name);
		AdapterView<?> view = browser.mMainView;
		// performItemClick needs the row's child view, which is counted from the first visible
		// row; with all rows on screen the offset is 0.
		view.performItemClick(view.getChildAt(position - view.getFirstVisiblePosition()), position, position);
		settle(browser);
	}

	/** Long-presses the entry, then picks the given item of the context menu it builds. */
	private static void item(BaseBrowser browser, String name, int id) throws Exception {
		int position = names(browser).indexOf(name);
		ContextMenuBuilder menu = new ContextMenuBuilder(browser);
		// Builds the menu the browser would show on a long press at that position, then asserts
		// the id exists and is enabled before selecting it.
		browser.onCreateContextMenu(menu, browser.mMainView,
				new AdapterView.AdapterContextMenuInfo(browser.mMainView, position, position));
		MenuItem item = menu.findItem(id);
		assertNotNull("menu item " + id, item);
		assertTrue("menu item " + id + " enabled", item.isEnabled());
		browser.onContextItemSelected(item);
		// Only idles the looper; any task the item starts is awaited by the caller.
		idle();
	}

	private static void option(BaseBrowser browser, int id) {
		RoboMenu menu = new RoboMenu(browser);
		// The menu is filled by onPrepareOptionsMenu alone, so the id must be added there to be
		// found.
		browser.onPrepareOptionsMenu(menu);
		MenuItem item = menu.findItem(id);
		assertNotNull("option " + id, item);
		browser.onOptionsItemSelected(item);
		idle();
	}

	private static void ok(Dialog dialog) {
		// Platform alert dialogs use their positive button; the app's own dialogs use a view with
		// id okButton.
		if (dialog instanceof AlertDialog) {
			((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		} else {
			dialog.findViewById(R.id.okButton).performClick();
		}
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the screen has no scan or task running. */
	private static void settle(final BaseBrowser browser) throws Exception {
		// A finished task still held in mTask counts as settled.
		waitFor(browser, new Callable<Boolean>() {
			public Boolean call() {
				return browser.mDirectoryScanner == null
						&& (browser.mTask == null || browser.mTask.getStatus() == AsyncTask.Status.FINISHED);
			}
		});
	}

	private static void waitFor(Activity activity, Callable<Boolean> done) throws Exception {
		// Up to 1000 rounds with a 20 ms sleep each, about 20 seconds plus looper time, before
		// failing with the activity's class name.
		for (int i = 0; i < 1000; i++) {
			idle();
			if (done.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out on " + activity.getClass().getSimpleName());
	}
}
