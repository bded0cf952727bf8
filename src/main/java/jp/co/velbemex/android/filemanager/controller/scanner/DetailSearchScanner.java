/*
 * Adds an extension filter and an optional breadth-first walk into subfolders to the keyword
 * search. search keeps a queue of absolute paths and lists one folder per step. It hands every
 * child to doSearch and, when subfolder search is on, queues visible non-symlink subdirectories.
 * The walk ends when the queue empties, the task is cancelled, or more than 3000 results are held.
 */
package jp.co.velbemex.android.filemanager.controller.scanner;

import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.util.LinkedList;

import jp.co.velbemex.android.filemanager.controller.commons.FileUtils;
import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.data.BaseFile;
import jp.co.velbemex.android.filemanager.data.FileInfo;
import jp.co.velbemex.android.filemanager.data.IconManagement;

public class DetailSearchScanner extends BasicSearchScanner {

	protected String mExtension   	= "";
	protected Boolean mSearchSub	= false;
	private static final int MAX_QUEUE_SIZE = 10000;


    public DetailSearchScanner(IconManagement aIconManage, BaseFile aFolder, Handler aHandler, int aWhat,
    									String keyword, String extension, boolean sub, boolean match) {
        super(aIconManage, aFolder, aHandler, aWhat, keyword, match);
        mExtension = extension;
        mSearchSub = sub;

    }

    /**
     * Counts directory and file matches together. The check runs once per folder, so one folder
     * with many matches can push the total past 3000 before the walk stops. Below the limit, each
     * call logs the running count.
     */
    private boolean isLimited() {
    		int result = mListDir.size() + mListFile.size();

    		// stop searching once more than 3000 results are collected
    		if (result > 3000) {
    			return true;
    		} else {
    	    LogUtils.d("Detail Scanner", "result = " + result);
    			return false;
    		}
    }

    @Override
    protected void search(BaseFile aFile) {
    		LinkedList<String> queue = new LinkedList<String>();

    		// With subfolder search off nothing else is ever queued, so only the starting folder's
    		// direct children are examined.
    		queue.add(aFile.getAbsolutePath());

    		while(queue.size() > 0 && isCancelled() == false && isLimited() == false) {

    			String scanPath = queue.removeFirst();

    	        BaseFile dirFile = aFile.getFile(scanPath);

    	        BaseFile files[] = dirFile.listFiles();

    	        if (files != null) {
    	        for (int i = 0; i < files.length; i++) {
		        	doSearch(files[i]);
		        	// Symlinked directories are not followed, so a link loop cannot be walked
		        	// forever; hidden directories are not entered either.
		        	if (mSearchSub == true && files[i].isDirectory() && !files[i].isSymlink() && !files[i].isHidden() ) {
		        		// Once 10000 paths are pending, further subdirectories found are dropped,
		        		// not deferred.
		        		if (queue.size() < MAX_QUEUE_SIZE) {
		        			queue.add(files[i].getAbsolutePath());
		        		}
		    		}
				}
    	        }
    	        System.gc();
    		}
    }

    protected void doSearch(BaseFile aFile) {
        String fileName;

         // Hidden entries never match, whatever their name.
         if (aFile.isHidden()) {
         		return;
         }

         fileName = aFile.getName();
         if (!mSearchMatch) {
         		fileName = fileName.toLowerCase();
         }
         Boolean bSearch = false;
         // An empty extension accepts every keyword match. Otherwise the extension of the possibly
         // lowercased name must end with mExtension: a suffix test, not equality.
         if (fileName.contains(mSearchKeyWord)) {
        		 if (mExtension.equals("") == true) {
        			 bSearch = true;
        		 } else {
        			 String ext = FileUtils.getExtension(fileName);
        			 // When a filter is set, a name for which getExtension gives null is rejected.
        			 if (ext != null) {
        				 if (ext.endsWith(mExtension) == true) {
        					 bSearch = true;
        				 }
        			 }
        		 }
         }

         if (bSearch == true) {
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
