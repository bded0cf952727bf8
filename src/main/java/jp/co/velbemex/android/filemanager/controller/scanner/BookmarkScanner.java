/*
 * Builds the bookmark list. Each stored bookmark path is resolved to a file, and bookmarks whose
 * file no longer exists are removed from storage. The rest become BookmarkFileInfo items carrying
 * their alias, split into directories and files, sorted and posted to the handler.
 */
package jp.co.velbemex.android.filemanager.controller.scanner;

import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.util.Collections;

import jp.co.velbemex.android.filemanager.bookmark.BookmarkControl;
import jp.co.velbemex.android.filemanager.bookmark.BookmarkItem;
import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.data.BaseFile;
import jp.co.velbemex.android.filemanager.data.BookmarkFileInfo;
import jp.co.velbemex.android.filemanager.data.IconManagement;

public class BookmarkScanner extends DirectoryScanner {

    private static String TAG	= "[FE] BookmarkScanner";

    public BookmarkScanner(IconManagement aIconManage, BaseFile aFolder, Handler aHandler, int aWhat) {
        super(aIconManage, aFolder, aHandler, aWhat);
    }

    @Override
    protected void onRun() {
    		LogUtils.d(TAG, "-- Start --");

    		// An exception stops the loop; bookmarks handled before it are still sorted and sent.
    		try {
			for (BookmarkItem item: BookmarkControl.getAllBookmark()) {
		        // Each bookmark holds an absolute path; the current folder is only used to turn it
		        // into a BaseFile, and nothing is listed.
		        BaseFile aFile = mCurrentFolder.getFile(item.getAbsolutePath());
		        // A missing target is dropped from the bookmark store and skipped, so stale
		        // bookmarks are pruned as a side effect of scanning.
		        if(!aFile.exists()) {
		        		BookmarkControl.removeBookmark(mContext, aFile);
		        		continue;
		        }

	            BookmarkFileInfo lFileInf = new BookmarkFileInfo(mContext, aFile, null, miSortType);
    	  		Drawable icon = mIconManage.getFileIcon(mContext, lFileInf);
           	lFileInf.setIcon(icon);
           	lFileInf.setAlias(item.getAlias());

    			if (aFile.isDirectory()) {
    				mListDir.add(lFileInf);
    			} else {
    				mListFile.add(lFileInf);
    			}
			}
    		} catch (Exception e) {
    		}

        Collections.sort(mListDir);
        Collections.sort(mListFile);
        sendBackMessage();
        LogUtils.d(TAG, "-- End --");
    }
}
