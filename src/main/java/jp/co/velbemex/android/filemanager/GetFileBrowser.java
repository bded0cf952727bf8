/*
 * Lets the user pick one file by browsing the SD card and returns that file's full name to the
 * calling activity. It opens at the home path in LIST mode with gestures disabled. Tapping a
 * directory browses into it. Tapping a file puts its name in the "script_file" extra and finishes
 * with an OK result. The Cancel menu item finishes with a canceled result. Listings come from
 * SDCardDirectoryScanner tasks that post to the activity's handler, and thumbnail views also scan
 * the parent folder. The search and gesture hooks are left empty.
 */
package jp.co.velbemex.android.filemanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.controller.commons.ToastUtils;
import jp.co.velbemex.android.filemanager.controller.scanner.SDCardDirectoryScanner;
import jp.co.velbemex.android.filemanager.data.Def;
import jp.co.velbemex.android.filemanager.data.EModeView;
import jp.co.velbemex.android.filemanager.data.FileInfo;
import jp.co.velbemex.android.filemanager.data.SDCardFile;

public class GetFileBrowser extends BaseBrowser {
	private static String TAG = "[FE] GetFileBrowser";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must be set before setupView, and mCurrentDirectory before browseTo.
		setContentView(R.layout.default_browser_view);

		mViewKind = EModeView.LIST;
		setupView();
		disableGesture();

		mCurrentDirectory = new SDCardFile(mHomePath);
		browseTo(mCurrentDirectory);
	}

	/**
	 * Left empty, so this class adds no context menu entries.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

	}

	public boolean onPrepareOptionsMenu(Menu menu) {

		// The menu is rebuilt each time it is shown and holds only Cancel.
		menu.clear();
		menu.add(0, Def.OPTION_MENU_CANCEL_ID, 0, R.string.btn_cancel);

		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case Def.OPTION_MENU_CANCEL_ID:

			// Returns the launching intent unchanged, with a canceled result.
			Intent getIntent = getIntent();
			setResult(Def.RESULT_CANCELED, getIntent);
			finish();

			break;

		default:
			break;
		}

		return false;
	}

	@Override
	protected void doSdcardMounted() {
		super.doSdcardMounted();
	}

	@Override
	protected void doSdcardUnMounted() {
		super.doSdcardUnMounted();

		// The current directory is on the removed SD card: go back to the root.
		if (mCurrentDirectory != null
				&& (mCurrentDirectory.getAbsolutePath().contains(Def.getSdcardPath())
						|| mCurrentDirectory.getAbsolutePath().contains("/sdcard"))) {
			goRoot();
			ToastUtils.show(this, R.string.error_sdcard);
		}
	}

	@Override
	protected void refreshList() {
		LogUtils.d(TAG, "refreshList");
		// Hides the empty text, clears the list and shows progress before scanning; results arrive
		// as handler messages.
		findViewById(R.id.empty_text).setVisibility(View.GONE);
		clearList();
		mProgressBar.setVisibility(View.VISIBLE);

		// In thumbnail views the parent folder is scanned too, with its own message code, unless
		// mPreventBrowseUpList is set. The flag is reset right after, so it skips only one
		// refresh.
		if (isThumbView()) {
			if (!mPreventBrowseUpList) {
				mParentDirectoryScanner = new SDCardDirectoryScanner(
						mIconManagement, mCurrentDirectory.getParentFolder(),
						mCurrentHandler, MESSAGE_SHOW_PARENT_DIRECTORY_CONTENTS);
				// When mBrowseState is 1, the parent scan gets 300 and the current scan 350;
				// otherwise the two values swap.
				if (mBrowseState == 1) {
					mParentDirectoryScanner.setRunTime(300);// 0.3s
				} else {
					mParentDirectoryScanner.setRunTime(350);
				}

				mParentDirectoryScanner.execute();
			}
			mPreventBrowseUpList = false;
		}

		mDirectoryScanner = new SDCardDirectoryScanner(mIconManagement, mCurrentDirectory, mCurrentHandler,
				MESSAGE_SHOW_DIRECTORY_CONTENTS);

		if (isThumbView()) {
			if (mBrowseState == 1) {
				mDirectoryScanner.setRunTime(350);// 0.35s
			} else {
				mDirectoryScanner.setRunTime(300);
			}
		}

		mDirectoryScanner.execute();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FileInfo fileInfo = (FileInfo) ((DefaultModeDataAdapter) parent.getAdapter()).getItem(position);
		if (fileInfo != null) {
			// Clicks are ignored while multi-select is on.
			if (!mIsMultiSelect) {
				mContextFile = fileInfo;
				if (mContextFile.isDirectory()) {
					browseTo(mContextFile.getBaseFile());
				} else {
					LogUtils.d(TAG, "Get file " + mContextFile.getFullName());
					Intent getIntent = getIntent();
					// The caller reads the chosen path from the "script_file" extra.
					getIntent.putExtra("script_file", mContextFile.getFullName());
					setResult(Def.RESULT_OK, getIntent);
					finish();
				}
			}
		}
	}

	@Override
	protected void basicSearch(String keyWord) {

	}

	@Override
	protected void detailSearch(String keyWord, String mimetype, String folder, boolean subdir, boolean ulc) {

	}

	@Override
	protected void onSetUpGesture() {

	}

	@Override
	protected void onPause() {
		// Each pause sets a canceled result with no data before the base pause runs.
		setResult(Def.RESULT_CANCELED, null);
		LogUtils.d(TAG, "Get file canceled");
		super.onPause();
	}

}
