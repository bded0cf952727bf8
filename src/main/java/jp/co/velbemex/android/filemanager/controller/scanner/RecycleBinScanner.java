/*
 * Lists the recycle bin from its stored item records. Each item's id names an entry in the bin
 * folder, and records whose entry is missing are removed. The rest become RecycleBinFileInfo items
 * linked to their record, split into directories and files, sorted and posted to the handler.
 */
package jp.co.velbemex.android.filemanager.controller.scanner;

import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.io.File;
import java.util.Collections;

import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.data.BaseFile;
import jp.co.velbemex.android.filemanager.data.Def;
import jp.co.velbemex.android.filemanager.data.IconManagement;
import jp.co.velbemex.android.filemanager.data.RecycleBinFileInfo;
import jp.co.velbemex.android.filemanager.recyclebin.RecycleBinControl;
import jp.co.velbemex.android.filemanager.recyclebin.RecycleBinItem;

public class RecycleBinScanner extends DirectoryScanner {
	
    private static String TAG	= "[FE] RecycleBinScanner";
	
	public RecycleBinScanner(IconManagement aIconManage, BaseFile aFolder, Handler aHandler, int aWhat) {
		super(aIconManage, aFolder, aHandler, aWhat);
	}
	
	protected void onRun() {
		LogUtils.d(TAG, "-- Start --");
    		// An exception ends the loop quietly; items already collected are still sorted and
    		// sent.
    		try {
			for (RecycleBinItem item: RecycleBinControl.getAllBinItem()) {
		        // The entry on disk is found by joining Def.RECYCLE_BIN_FOLDER and the item's id.
		        BaseFile aFile = mCurrentFolder.getFile(Def.RECYCLE_BIN_FOLDER + File.separator + item.getId());
		        if(!aFile.exists()) {
		        		// Dropping the record keeps the stored bin list in step with the folder
		        		// when an entry has vanished.
		        		RecycleBinControl.removeBinItem(mContext, aFile, item.getId());
		        		continue;
		        }
	
	            RecycleBinFileInfo lFileInf = new RecycleBinFileInfo(mContext, aFile, null, miSortType, item);
    	  		Drawable icon = mIconManage.getFileIcon(mContext, lFileInf);
           	lFileInf.setIcon(icon);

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
