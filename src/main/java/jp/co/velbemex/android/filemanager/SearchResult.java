/*
 * Shows the results of a basic or detail file search, chosen by the intent action, starting from
 * the folder given in "search_folder". The title shows the keyword and the result count. Leaving
 * with back or the back gesture returns OK with the copy and move lists. Choosing a directory
 * returns its path in "browser_to", and goHome returns go_home set to true. Removing the SD card
 * finishes with an SD card error result.
 */
package jp.co.velbemex.android.filemanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.controller.commons.SettingController;
import jp.co.velbemex.android.filemanager.controller.scanner.BasicSearchScanner;
import jp.co.velbemex.android.filemanager.controller.scanner.DetailSearchScanner;
import jp.co.velbemex.android.filemanager.data.BaseFile;
import jp.co.velbemex.android.filemanager.data.Def;
import jp.co.velbemex.android.filemanager.data.DirectoryContents;
import jp.co.velbemex.android.filemanager.data.EModeView;
import jp.co.velbemex.android.filemanager.data.SDCardFile;

public class SearchResult extends BaseBrowser {
	private static String TAG = "[FE] SearchResult";

	/**
	 * The action selects the scanner type in refreshList; an unknown action finishes the activity.
	 */
	private String mAction = "";
	private String mKeyWord = "";
	/**
	 * Filled only for detail searches, from the "search_mime_type" extra.
	 */
	private String mExtension = "";
	private Boolean mSearchSub = false;
	private Boolean mSearchMatch = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.default_browser_view);

		mViewKind = EModeView.LIST;

		// A missing action ends the activity before any view is set up.
		Intent lIntent = getIntent();
		mAction = lIntent.getAction();
		if (mAction == null) {
			finish();
		} else {
			mKeyWord = lIntent.getStringExtra("search_key_word");
			String searchFolder = lIntent.getStringExtra("search_folder");
			// File type defaults to 1, which searches the given SD card folder. Type 2 leaves
			// mCurrentDirectory as inherited, and any other type finishes.
			int fileType = lIntent.getIntExtra("file_type", 1);
			if (fileType == 1) {
				mCurrentDirectory = new SDCardFile(searchFolder);
			} else if (fileType == 2) {

			} else {
				finish();
				return;
			}

			// A basic search needs only the keyword; a detail search also reads the mime type,
			// subfolder and match-case extras.
			if (mAction.equals("jp.co.velbemex.android.filemanager.SearchResult.BASIC")) {
			} else if (mAction.equals("jp.co.velbemex.android.filemanager.SearchResult.DETAIL")) {
				mExtension = lIntent.getStringExtra("search_mime_type");
				mSearchSub = lIntent.getBooleanExtra("search_sub", false);
				mSearchMatch = lIntent.getBooleanExtra("search_match_case", false);
			} else {
				finish();
				return;
			}
			setupView();
			setTitle(getString(R.string.search_result_dialog_title, mKeyWord));

			LogUtils.d(TAG, "Browse to start " + mKeyWord);
			// Calls refreshList directly, because browseTo is overridden here to return to the
			// caller.
			refreshList();
			onSetUpGesture();
		}
	}

	/**
	 * Empty, so back and forward history does nothing on this screen.
	 */
	@Override
	protected void browseBackForward(BaseFile aDirectory) {
	}

	@Override
	protected void onShowDirectoryContents(DirectoryContents contents) {
		super.onShowDirectoryContents(contents);

		// For keyword "cat" and 3 results, the title becomes "cat:" followed by the formatted
		// count message; an empty keyword leaves only the message.
		String mess;
		int count = 0;
		if (mMainAdapter != null) {
			count = mMainAdapter.getCount();
		}
		mess = getString(R.string.search_result_mess, count);

		if (!mKeyWord.equals("")) {
			mess = mKeyWord + ":" + mess;
		}

		setTitle(mess);
	}

	@Override
	protected void refreshList() {
		findViewById(R.id.empty_text).setVisibility(View.GONE);
		clearList();
		mProgressBar.setVisibility(View.VISIBLE);

		// Each scanner posts its results with the same message code, so onShowDirectoryContents
		// handles both kinds of search.
		if (mAction.equals("jp.co.velbemex.android.filemanager.SearchResult.BASIC")) {
			mDirectoryScanner = new BasicSearchScanner(mIconManagement,
					mCurrentDirectory, mCurrentHandler, MESSAGE_SHOW_DIRECTORY_CONTENTS,
					mKeyWord, false);
		} else if (mAction.equals("jp.co.velbemex.android.filemanager.SearchResult.DETAIL")) {
			mDirectoryScanner = new DetailSearchScanner(mIconManagement,
					mCurrentDirectory, mCurrentHandler, MESSAGE_SHOW_DIRECTORY_CONTENTS,
					mKeyWord, mExtension, mSearchSub, mSearchMatch);
		} else {
			finish();
			return;
		}

		mDirectoryScanner.execute();
	}

	/**
	 * Only the back gesture acts here, by exiting. Home, forward, paste, new folder and backtwo
	 * are caught but do nothing and leave the overlay open; any other gesture goes to the base
	 * class.
	 */
	protected void gestureAction(String action) {
		LogUtils.d(TAG, "action : " + action);
		boolean actionSuccess = false;

		if ("gesture_home".equals(action)) {
		} else if ("gesture_back".equals(action)) {
			exit();
			actionSuccess = true;
		} else if ("gesture_forward".equals(action)) {
		} else if ("gesture_paste".equals(action)) {
		} else if ("gesture_new_folder".equals(action)) {
		} else if ("gesture_backtwo".equals(action)) {
		} else {
			super.gestureAction(action);
		}

		if (actionSuccess) {
			LogUtils.d(TAG, "actionSuccess : " + actionSuccess);
			closeGestureOverlayView();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retval = false;
		// Back first closes an open gesture overlay, and only exits when no overlay is shown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mGestureOverlayView.isShown()) {
				closeGestureOverlayView();
			} else {
				exit();
			}
			retval = true;
		} else {
			retval = super.onKeyDown(keyCode, event);
		}
		return retval;
	}

	/**
	 * Stops the running scan, then returns the launching intent with OK and the pending copy and
	 * move lists.
	 */
	protected void exit() {
		stopDirScanner();
		Intent data = this.getIntent();
		setResultData(data);
		setResult(Def.RESULT_OK, data);

		finish();
	}

	private void setResultData(Intent data) {
		// The list extras are added only when non-empty. go_home is always false here, which lets
		// the caller tell this exit apart from goHome.
		String[] operationItem = baseFileToString(mCopyList);
		if(operationItem != null && 0 < operationItem.length){
			data.putExtra("copy_item", operationItem);
		}
		operationItem = baseFileToString(mMoveList);
		if(operationItem != null && 0 < operationItem.length){
			data.putExtra("move_item", operationItem);
		}
		data.putExtra("go_home", false);
	}

	@Override
	protected void browseTo(BaseFile aDirectory) {
		// Files are ignored. A directory ends this screen and hands its path back in "browser_to"
		// for the caller to browse.
		if (aDirectory != null && !aDirectory.isFile()) {
			Intent data = this.getIntent();
			data.putExtra("browser_to", aDirectory.getAbsolutePath());
			setResultData(data);
			setResult(Def.RESULT_OK, data);
			finish();
		}
	}

	@Override
	protected void basicSearch(String key){
	}

	@Override
	protected void detailSearch(String key, String mimetype, String folder, boolean subdir, boolean ulc){
	}

	@Override
	protected void doSdcardMounted(){
	}

	@Override
	protected void doSdcardUnMounted(){
		// Finishes with RESULT_SDCARD_ERROR and no data.
		setResult(Def.RESULT_SDCARD_ERROR);
		finish();
	}

	@Override
	protected void onSetUpGesture() {
		// With gestures off, the accelerometer is stopped and the overlay disabled. With gestures
		// on, the overlay is enabled, listening starts if supported, and the libraries are loaded.
		// This runs from both onCreate and onResume.
		if (!SettingController.getGestureStatusSetting(this)) {
			if (mAccelerometerManager.isSupported() && mAccelerometerManager.isListening()) {
				mAccelerometerManager.stopListening();
			}
			mGestureOverlayView.setEnabled(false);
		} else {
			mGestureOverlayView.setEnabled(true);
			if (mAccelerometerManager.isSupported() && !mAccelerometerManager.isListening()) {
				mAccelerometerManager.startListening();
			}
			loadGestureLibraries();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		onSetUpGesture();
	}

	@Override
	protected void goHome() {
		// Releases the scanner, accelerometer listener, adapter and list view, then requests GC
		// and sleeps 400 ms before returning OK with go_home set to true. An interrupted sleep is
		// ignored.
		stopDirScanner();
		if (mAccelerometerManager.isListening()) {
			mAccelerometerManager.stopListening();
		}
		if (mMainAdapter != null) {
			mMainAdapter.clearData();
			mMainAdapter = null;
		}
		if (mMainView != null) {
			mMainView.setAdapter(null);
			mMainView = null;
		}

		System.gc();
		try {
			Thread.sleep(400);
		} catch (InterruptedException e) {}

		Intent data = this.getIntent();
		data.putExtra("go_home", true);
		setResult(Def.RESULT_OK, data);

		finish();
	}
}
