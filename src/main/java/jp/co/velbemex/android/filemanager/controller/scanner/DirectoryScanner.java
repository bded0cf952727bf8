/*
 * Base for background folder scans run as an AsyncTask. doInBackground calls the subclass's onRun,
 * which fills mListDir and mListFile with FileInfo items. Unless cancelled, it then strips entries
 * under the app's data-store folders and posts copies of both lists to the handler as a
 * DirectoryContents message with code mWhat. Static helpers format times and sizes for display.
 */
package jp.co.velbemex.android.filemanager.controller.scanner;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.velbemex.android.filemanager.controller.commons.FileUtils;
import jp.co.velbemex.android.filemanager.data.BaseFile;
import jp.co.velbemex.android.filemanager.data.Def;
import jp.co.velbemex.android.filemanager.data.DirectoryContents;
import jp.co.velbemex.android.filemanager.data.FileInfo;
import jp.co.velbemex.android.filemanager.data.IconManagement;

abstract public class DirectoryScanner extends AsyncTask<Boolean, Integer, Integer> {
	
	protected Context mContext;
	/**
	 * Minimum time in milliseconds that SDCardDirectoryScanner's onRun waits before returning; set
	 * through setRunTime.
	 */
	protected int mRunTime = 0;
	protected Object mStopFlag = new Object();
	/**
	 * Sort type passed to every FileInfo the scanners create; setSortType must be called before
	 * the task runs to take effect.
	 */
	protected int miSortType = Def.SORT_NONE;
	
	public DirectoryScanner(IconManagement aIconManage, BaseFile aFolder, Handler aHandler, int aWhat) {
		mIconManage = aIconManage;
		mCurrentFolder = aFolder;
		mHandler = aHandler;
		mWhat = aWhat;
		miSortType = Def.SORT_NONE;
	}
	
	public void setRunTime(int msec) {
		mRunTime = msec;
	}
	
	protected IconManagement mIconManage = null;
	/**
	 * Package-private so subclasses here can fill and sort them directly; SDCardDirectoryScanner
	 * may replace mListDir with a cached list.
	 */
	List<FileInfo> mListDir = new ArrayList<FileInfo>();
	List<FileInfo> mListFile = new ArrayList<FileInfo>();
	protected BaseFile mCurrentFolder;
	protected Handler mHandler;
	protected int mWhat;
	
	protected abstract void onRun();
	
	/**
	 * Wraps a file in a FileInfo with its icon and puts it in the directory or file list according
	 * to isDirectory.
	 */
	protected void addItem(BaseFile aFile) {
        FileInfo lFileInf = new FileInfo(mContext, aFile, null, miSortType);
	  		Drawable icon = mIconManage.getFileIcon(mContext, lFileInf);
     	lFileInf.setIcon(icon);
		if (aFile.isDirectory()) {
			mListDir.add(lFileInf);
		} else {
			mListFile.add(lFileInf);
		}
	}
	
	public void setSortType(int style) {
		miSortType = style;
	}
	
    /**
     * Copies both lists into a new DirectoryContents so the handler's thread gets lists the
     * scanner no longer adds to. Nothing is sent once the task is cancelled.
     */
    synchronized protected void sendBackMessage() {
        DirectoryContents dirContents = new DirectoryContents();
        dirContents.listDir.addAll(mListDir);
        dirContents.listFile.addAll(mListFile);

        if (!isCancelled()) {
        		Message msg = mHandler.obtainMessage(mWhat);
	        msg.obj     = dirContents;
	        msg.sendToTarget();
        }
    }
	

	@Override
	protected Integer doInBackground(Boolean... params) {
		onRun();
		// Cancellation during onRun skips both filtering and posting; the inner check covers
		// cancellation during filtering.
		if (isCancelled() == false) {
			hideHiddenFileFolder();

			if (isCancelled() == false) {
				sendBackMessage();
			}
		}
		return null;
	}

    /**
     * Stays null if the reflective lookup in the static initialiser fails.
     */
    static Method mFormatSizeMethod;
    static {
        initializeCupcakeInterface();
    }
    
    /**
     * Shared by every caller of formatTime; formats with Def.DATE_FORMAT in the Japanese locale.
     */
    static SimpleDateFormat mTimeFormat = new SimpleDateFormat(Def.DATE_FORMAT,Locale.JAPAN);
    
    public static String formatTime(long aTime) {
    	String lstrTime = mTimeFormat.format(new Date(aTime));
    	return lstrTime;
    }
    
    /**
     * aContext is not used; the text comes from FileUtils.formatSize.
     */
    public static String formatFileLength(Context aContext, long aLength) {
        String size;

        size = FileUtils.formatSize(aLength);

        return size;
    }

    /**
     * Looks up Formatter.formatFileSize by reflection.
     */
    private static void initializeCupcakeInterface() {
        try {
            mFormatSizeMethod = Class.forName(
                "android.text.format.Formatter").getMethod(
                    "formatFileSize", Context.class, long.class);
        } catch (Exception e) {
            // ignore
        }
    }
    
    /**
     * Entries whose path contains "/.recyclebin/" are always kept. Other files are removed when
     * named Def.FOLDER_TYPE_FILE or when isHidden accepts their path; other directories are
     * removed only by isHidden.
     */
    private void hideHiddenFileFolder() {
    	String RECYLE_BIN = "/.recyclebin/";
		int size =  mListFile.size();
 
	    for(int i = 0; i < size; i++) {
	    		if (mListFile.get(i).getFullName().contains(RECYLE_BIN) == false) {
	    			if (mListFile.get(i).getName().equals(Def.FOLDER_TYPE_FILE)
	    					|| isHidden(mListFile.get(i).getFullName())) {
	    				mListFile.remove(i);
	    				// After a removal the next entry shifts into slot i, so i and size step
	    				// back to recheck it. With [a, b, c] and b removed, the loop next reads c
	    				// at index 1.
	    				i--;
	    				size--;        		
	    			}
	    		}
	    }
 
	    size =  mListDir.size();
	    for(int i = 0; i < size; i++) {
	    		if (mListDir.get(i).getFullName().contains(RECYLE_BIN) == false) {
	    			if (isHidden(mListDir.get(i).getFullName())) {
	    				mListDir.remove(i);
	    				i--;
	    				size--;        		
	    			}
	    		}
	    }

    }
    
    /**
     * Null counts as hidden. A path is hidden when it equals either data-store path or lies
     * beneath one. The "/" check after the prefix makes the store path plus "/x" match but the
     * store path plus "2" not.
     */
    protected boolean isHidden(String fullName) {
    	
    		if (fullName == null) {
    			return true;
    		}
    		if  (fullName.equals(Def.PATH_FE_STORE_DATA) == true
    				|| fullName.equals(Def.OLD_PATH_FE_STORE_DATA) == true) {
    			return true; 
    		}

    		if (fullName.startsWith(Def.PATH_FE_STORE_DATA) == true 
    				&& fullName.startsWith("/", Def.PATH_FE_STORE_DATA.length()) == true) {
    				return true;
    		}

    		if (fullName.startsWith(Def.OLD_PATH_FE_STORE_DATA) == true 
    				&& fullName.startsWith("/", Def.OLD_PATH_FE_STORE_DATA.length()) == true) {
    				return true;
    		}

    		return false;
    }
}
