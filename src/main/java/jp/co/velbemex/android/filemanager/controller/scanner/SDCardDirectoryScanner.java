/*
 * Lists one folder's direct children, or reuses a cached directory list for its path. It then
 * keeps the task running until at least mRunTime milliseconds have passed. Unlike the search
 * scanners it posts nothing itself; doInBackground filters and posts after onRun returns.
 */
package jp.co.velbemex.android.filemanager.controller.scanner;

import android.os.Handler;

import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.data.BaseFile;
import jp.co.velbemex.android.filemanager.data.FileInfo;
import jp.co.velbemex.android.filemanager.data.IconManagement;

public class SDCardDirectoryScanner extends DirectoryScanner {
	
    private static String TAG	= "[FE] SDCardDirectoryScanner";
	
	public SDCardDirectoryScanner(IconManagement aIconManage, BaseFile aFolder, Handler aHandler, int aWhat) {
		super(aIconManage, aFolder, aHandler, aWhat);
		LogUtils.d(TAG, "- NEW --");
	}
	
	protected void onRun() {

		Timer timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				mRunTime = 0;
			}
		};
		// The timer clears mRunTime after the delay, which ends the wait loop below. A delay of 0
		// ends it at once, and a negative value makes Timer.schedule throw.
		timer.schedule(timerTask, mRunTime);
		
		if (mCurrentFolder != null) {
			List<FileInfo> cache = ScannerCache.getCache(mCurrentFolder.getAbsolutePath());
			if (cache != null) {
				// A cache hit replaces mListDir with the cached list and skips the scan, leaving
				// mListFile empty.
				mListDir = cache;
				LogUtils.d(TAG, "Get cache from " + mCurrentFolder.getAbsolutePath());
			} else {
			    LogUtils.d(TAG, "-- Start --");
			    doSdcardScan();
			    LogUtils.d(TAG, "-- End --");
			}
		}

		// Polls every 5 ms; on cancellation it returns at once without waiting out the rest.
		while (mRunTime != 0) {
			if (isCancelled() == true) {
				return;
			}

			try {
				Thread.sleep(5);
				if (mCurrentFolder != null) {
					LogUtils.d(TAG, "WAIT " + mCurrentFolder.getAbsolutePath());
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private void doSdcardScan() {
	    // Every child is added, hidden ones included. Cancellation is checked between items and
	    // before each sort, so an abandoned scan stops early.
	    BaseFile files[] = mCurrentFolder.listFiles();
        if(files != null) {
    	    for (int i = 0; i < files.length; i++) {
    	        if (isCancelled() == true) {
    	            return;
    	        }
    	        addItem(files[i]);
            }
        }
        if (isCancelled() == true) {
            return;
        }
        Collections.sort(mListDir);
        if (isCancelled() == true) {
            return;
        }
        Collections.sort(mListFile);
	}
}
