/*
 * Runs the activity that browses the SD card. It picks a start folder, sets up bookmarks and, when
 * isVer11 holds and isDelete is false, the recycle bin. It then lists folders through background
 * directory scanners that report to a shared handler. Mount and unmount events rebuild or tear
 * down that state, and searches open the search screen for a result. A gesture setting switches
 * the gesture overlay and the accelerometer listener together. The recycle bin schedule starts on
 * creation and is stopped in both finish and onDestroy under the same checks.
 */
package jp.co.velbemex.android.filemanager;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import jp.co.velbemex.android.filemanager.bookmark.BookmarkControl;
import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.controller.commons.SettingController;
import jp.co.velbemex.android.filemanager.controller.commons.ToastUtils;
import jp.co.velbemex.android.filemanager.controller.scanner.SDCardDirectoryScanner;
import jp.co.velbemex.android.filemanager.data.BaseFile;
import jp.co.velbemex.android.filemanager.data.Def;
import jp.co.velbemex.android.filemanager.data.SDCardFile;
import jp.co.velbemex.android.filemanager.recyclebin.RecycleBinControl;

/**
 * Default browser<br>
 * Using to browse SDCard
 */
public class DefaultBrowser extends BaseBrowser {

    /** TAG debug */
    private static String TAG = "[FE] DefaultBrowser";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates the layout first so the view setup below has views to work with.
        setContentView(R.layout.default_browser_view);
        // Add AD Mob
        addAdMod();
        setupView();

        // Get path to display
        Intent intent = this.getIntent();
        if (intent != null) {
            // Only an intent with the fromCui action and a go_home extra overrides the home path;
            // any other launch keeps the mHomePath already set.
            if (intent.getAction() != null
                    && intent.getAction().equals(
                            "jp.co.velbemex.android.filemanager.DefaultBrowser.fromCui")) {
                if (intent.getExtras() != null) {
                    if (intent.getExtras().getString("go_home") != null) {
                        mHomePath = intent.getExtras().getString("go_home");
                        // Blanking the extras after reading them means a later getIntent call does
                        // not see the same home path again.
                        intent.putExtra("browser_to", (String) null);
                        intent.putExtra("go_home", (String) null);
                        // Remove data from intent after get
                        intent.getExtras().clear();
                    }
                }
            }
        }
        // Set up directory to display
        mCurrentDirectory = new SDCardFile(mHomePath);
        // Bookmarks and the recycle bin are set up for the start folder before the first listing.
        BookmarkControl.initBookmark(this, mCurrentDirectory);
        /*
         * Load recycle bin
         */
        if ((isVer11())) {
        	// The recycle bin and its empty schedule start only when isVer11 holds and isDelete is
        	// false; finish, onDestroy and doSdcardMounted test the same pair.
        	if (!isDelete()) {
        		RecycleBinControl.initBin(this, mCurrentDirectory);
        		RecycleBinControl.startRecycleBinEmptySchedule(this);
        	}
        }
        buildBackForwardStack();
        /*
         * browse to current directory
         */
        browseTo(mCurrentDirectory);
    }

    @Override
    protected void addAdMod() {
        super.addAdMod();
        // Ads show unless the license preference is true; a missing preference reads as false, so
        // ads show by default.
        if (!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(
                "license", false)) {
            showAdmod(true);
        } else {
            showAdmod(false);
        }
    }

    @Override
	protected void onResume() {
	    super.onResume();
	    // Rereads the gesture setting on every resume so a changed setting applies on return.
	    onSetUpGesture();
	}

    @Override
    public void finish() {
    	// The schedule is stopped here and again in onDestroy, so stopRecycleBinSchedule can run
    	// twice for one activity.
    	if(isVer11()){
        	if (!isDelete()) {
        		RecycleBinControl.stopRecycleBinSchedule();
        	}
        }
        super.finish();
    }

	@Override
	protected void onDestroy() {
		if(isVer11()){
        	if (!isDelete()) {
        		RecycleBinControl.stopRecycleBinSchedule();
        	}
        }
		super.onDestroy();
		// The accelerometer listener is stopped only if it is still running, after the superclass
		// has been destroyed.
		if(mAccelerometerManager.isListening()){
			mAccelerometerManager.stopListening();
		}
	}

    @Override
    protected void doSdcardMounted() {
        LogUtils.d(TAG, "Sdcard mounted");
        super.doSdcardMounted();
        // On remount, gesture, bookmark and recycle-bin state are restored before the list is
        // refreshed.
        this.onSetUpGesture();
        BookmarkControl.initBookmark(this, mCurrentDirectory);
        if (isVer11()) {
        	if (!isDelete()) {
        		RecycleBinControl.initBin(this, mCurrentDirectory);
        	}
        }
        refreshList();
    }

    @Override
    protected void doSdcardUnMounted() {
        LogUtils.d(TAG, "Sdcard unmounted");
        super.doSdcardUnMounted();
        // Stops scanning first, then leaves the folder if it lies on the card.
        stopDirScanner();
        // A folder counts as on the card if its path contains either the configured sdcard path or
        // the literal /sdcard; for example, /sdcard/DCIM matches the second test, and the browser
        // then goes to root and shows a warning.
        if (mCurrentDirectory != null
                && (mCurrentDirectory.getAbsolutePath().contains(Def.getSdcardPath()) || mCurrentDirectory
                        .getAbsolutePath().contains("/sdcard"))) {
            goRoot();
            ToastUtils.show(this, R.string.error_sdcard);
        }
         // only disable touch event, don't touch to other view
        mGestureOverlayView.setEnabled(false);
    }

    @Override
    protected void refreshList() {
        LogUtils.d(TAG, "refreshList");
        findViewById(R.id.empty_text).setVisibility(View.GONE);
        // Clear parent and child list
        this.clearList();
        mProgressBar.setVisibility(View.VISIBLE);
        // If current browse mode is thumb mode, then update parent folder
		if (isThumbView()) {
			if (!mPreventBrowseUpList) {
				mParentDirectoryScanner = new SDCardDirectoryScanner(
						mIconManagement,
						mCurrentDirectory.getParentFolder(),
						mCurrentHandler,
						MESSAGE_SHOW_PARENT_DIRECTORY_CONTENTS);
				// Parent and child scanners get swapped run times by browse state: state 1 gives
				// the parent 300 and the child 350, and any other state gives the parent 350 and
				// the child 300.
				if (mBrowseState == 1) {
					mParentDirectoryScanner.setRunTime(300);
				} else {
					mParentDirectoryScanner.setRunTime(350);
				}
				// Execute
				mParentDirectoryScanner.execute(new Boolean[0]);
			}
			// The flag works once: it suppresses a single parent scan and is cleared here.
			if (mPreventBrowseUpList) {
				mPreventBrowseUpList = false;
			}
		}
        // Scan child node
        mDirectoryScanner = new SDCardDirectoryScanner(mIconManagement, mCurrentDirectory,
        		mCurrentHandler, MESSAGE_SHOW_DIRECTORY_CONTENTS);
        // Outside thumb view the child scanner keeps its default run time.
        if (isThumbView()) {
			if (mBrowseState == 1) {
				mDirectoryScanner.setRunTime(350);
			} else {
				mDirectoryScanner.setRunTime(300);
			}
		}
        // Execute  scanner
        mDirectoryScanner.execute(new Boolean[0]);
    }

    @Override
    protected void basicSearch(String keyword) {
    	// only disable touch event, don't touch to other view
        mGestureOverlayView.setEnabled(false);
        // Basic search covers the current folder and sends file_type 1; the result comes back
        // under Def.REQ_CODE_SEARCH.
        Intent intent = new Intent(this, SearchResult.class);
        intent.setAction("jp.co.velbemex.android.filemanager.SearchResult.BASIC");
        intent.putExtra("search_key_word", keyword);
        intent.putExtra("file_type", 1);
        intent.putExtra("search_folder", mCurrentDirectory.getAbsolutePath());
        startActivityForResult(intent, Def.REQ_CODE_SEARCH);
    }

    @Override
    protected void detailSearch(String keyword, String mime, String folder,
            boolean isSearchChild, boolean match_case) {
        // only disable touch event, don't touch to other view
        mGestureOverlayView.setEnabled(false);
        // Detail search uses the caller's folder rather than the current one, and adds MIME type,
        // subfolder and case options.
        Intent intent = new Intent(this, SearchResult.class);
        intent.setAction("jp.co.velbemex.android.filemanager.SearchResult.DETAIL");
        intent.putExtra("search_key_word", keyword);
        intent.putExtra("search_mime_type", mime);
        intent.putExtra("search_folder", folder);
        intent.putExtra("search_sub", isSearchChild);
        intent.putExtra("search_match_case", match_case);
        intent.putExtra("file_type", 1);
        startActivityForResult(intent, Def.REQ_CODE_SEARCH);
    }

    /**
     * Get current directory.
     * 
     * @return BaseFile
     */
    public BaseFile getCurrentDirectory() {
        // Returns the field itself, so callers see the folder the browser is showing now.
        return mCurrentDirectory;
    }

	@Override
	protected void onSetUpGesture() {
		// With the setting off, the accelerometer stops if it is supported and running, and the
		// overlay is disabled. With it on, the overlay is enabled, listening starts if supported
		// and idle, and gesture libraries are loaded.
		if(!SettingController.getGestureStatusSetting(this)){
			if (mAccelerometerManager.isSupported()
					&& mAccelerometerManager.isListening()) {
				mAccelerometerManager.stopListening();
			}
			mGestureOverlayView.setEnabled(false);
		} else {
			mGestureOverlayView.setEnabled(true);
			if (mAccelerometerManager.isSupported()
					&& !mAccelerometerManager.isListening()) {
				mAccelerometerManager.startListening();
			}
			loadGestureLibraries();
		}
	}
}
