/*
 * Abstract file handle, so callers can list, create, delete, rename and inspect files without
 * knowing how a subclass stores them. Subclasses supply every abstract operation; the four
 * concrete methods give defaults of not a symlink, not hidden, not read-only, and a canonical path
 * equal to the absolute path.
 */
package jp.co.velbemex.android.filemanager.data;

import java.util.List;

public abstract class BaseFile {

    public abstract Object getFile();
    public abstract String getAbsolutePath() ;
    public abstract String getName() ;
    public abstract boolean delete();
    public abstract boolean createFile() ;
    public abstract BaseFile getParentFolder();
    public abstract boolean exists();
    public abstract boolean canRead();
    public abstract boolean isFile();
    public abstract boolean isDirectory();
    public abstract long length();
    public abstract boolean mkdirs();
    public abstract BaseFile[] listFiles();
    public abstract BaseFile[] listAllFiles();
    public abstract List<String> listFilePaths();
    public abstract String[] listPathFolders();
    public abstract BaseFile getFile(String folderName);
    public abstract BaseFile getFile(BaseFile parent, String folderName);
    public abstract BaseFile getFile(BaseFile folder);
    public abstract BaseFile createNewFile(String folderPath, String name);
    public abstract long lastModified();
    public abstract boolean renameTo(BaseFile file);
    public abstract String toString();
    public abstract void changeMod(int mod);
    public abstract String getParent();
    
    public boolean isSymlink() {
        return false;
    }

    public boolean isHidden() {
        return false;
    }

    public boolean isReadOnly() {
        return false;
    }
    
    /**
     * Returns the absolute path unchanged, so no link or relative-segment resolution happens
     * unless a subclass overrides this.
     */
    public String getCanonicalPath() {
        return getAbsolutePath();
    }
}
