/*
 * Finds entries whose names contain a keyword and collects them as FileInfo items, split into
 * directory and file lists. onRun passes each direct child of the folder to search, which filters
 * and adds it. DetailSearchScanner instead gets the folder itself and walks it. The lists are then
 * sorted and posted to the handler.
 */
package jp.co.velbemex.android.filemanager.controller.scanner;

import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.util.Collections;

import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.data.BaseFile;
import jp.co.velbemex.android.filemanager.data.FileInfo;
import jp.co.velbemex.android.filemanager.data.IconManagement;

public class BasicSearchScanner extends DirectoryScanner {

    private static String TAG	= "[FE] BasicSearchScanner";
    protected String mSearchKeyWord = "";
    protected Boolean mSearchMatch = false;

    public BasicSearchScanner(IconManagement aIconManage, BaseFile aFolder, Handler aHandler, int aWhat,
											String keyword, boolean match) {
        super(aIconManage, aFolder, aHandler, aWhat);
        mSearchMatch 	= match;
        mSearchKeyWord 	= keyword;
        // If the search is not case-sensitive, the keyword is lowercased once here and each name
        // is lowercased in search. So "Rep" becomes "rep" and matches "Report.PDF" as
        // "report.pdf".
        if(!mSearchMatch) {
        		mSearchKeyWord  = mSearchKeyWord.toLowerCase();
        }
    }

    @Override
    protected void onRun() {
    		LogUtils.d(TAG, "-- Start --");

    		// Any exception ends the search quietly; whatever was collected is still sorted and
    		// sent.
    		try {
    			// DetailSearchScanner's search walks from a folder on its own, so it is given the
    			// folder once rather than each child.
    			if (this instanceof DetailSearchScanner)  {
    				search(mCurrentFolder);
    			} else {
		        BaseFile files[] = mCurrentFolder.listFiles();
		        if(files != null) {
		            for (int i = 0; i < files.length; i++) {
		                search(files[i]);
		            }
		        }
    			}

    		} catch (Exception e) {
    		}

        Collections.sort(mListDir);
        Collections.sort(mListFile);
        // These lists have not yet been through hideHiddenFileFolder; doInBackground filters them
        // and posts again after onRun returns.
        sendBackMessage();
        LogUtils.d(TAG, "-- End --");
    }

    protected void search(BaseFile aFile) {
        String fileName;

        // After cancellation, each call adds nothing. Hidden entries are skipped before their name
        // is checked.
        if (!isCancelled()) {
            if (aFile.isHidden()) {
            		return;
            }
            fileName = aFile.getName();
            if (!mSearchMatch) {
            		fileName = fileName.toLowerCase();
            }

            if (fileName.contains(mSearchKeyWord)) {
                FileInfo lFileInf = new FileInfo(mContext, aFile, null, miSortType);
                Drawable icon = mIconManage.getFileIcon(mContext, lFileInf);
                lFileInf.setIcon(icon);
                if (aFile.isDirectory()) {
                    mListDir.add(lFileInf);
                } else {
                    mListFile.add(lFileInf);
                }
            }

        }
    }
}
