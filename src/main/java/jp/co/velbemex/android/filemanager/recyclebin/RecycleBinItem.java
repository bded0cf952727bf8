/*
 * Holds one recycle bin entry: the folder it was deleted from, its alias inside the bin folder,
 * and its deletion time, which also serves as its id.
 */
package jp.co.velbemex.android.filemanager.recyclebin;

import java.io.File;

import jp.co.velbemex.android.filemanager.controller.scanner.DirectoryScanner;
import jp.co.velbemex.android.filemanager.data.Def;

public class RecycleBinItem {

    private String mParentPath = "";

    private String mAlias = "";

    private String mId = "";
    
    private long mDeleteTime = 0l;
    
    /**
     * deleteTime must parse as a long, or NumberFormatException is thrown. The text is kept as the
     * id and the parsed number as the delete time.
     */
    public RecycleBinItem(String parentPath, String alias, String deleteTime){
        mParentPath = parentPath;
        mAlias = alias;
        mId = deleteTime;
        mDeleteTime = Long.parseLong(deleteTime);
    }
    
    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }
    
    public long getDeleteTime() {
        return mDeleteTime;
    }
    
    public String getDeleteTimeString() {
        return DirectoryScanner.formatTime(mDeleteTime);
    }

    /**
     * Changes only the numeric time; the id keeps the value given to the constructor or to setId.
     */
    public void setDeleteTime(long deleteTime) {
        this.mDeleteTime = deleteTime;
    }


    public String getParentPath() {
        return mParentPath;
    }
    
    
    /**
     * Example: alias "a1" gives Def.RECYCLE_BIN_FOLDER, then the platform separator ("/" on
     * Android), then "a1".
     */
    public String getBinAbsolutePath(){
        return Def.RECYCLE_BIN_FOLDER+File.separator + mAlias;
    }

    public void setParentPath(String parentPath) {
        this.mParentPath = parentPath;
    }

    public String getAlias() {
        return mAlias;
    }

    public void setAlias(String alias) {
        this.mAlias = alias;
    }
}
