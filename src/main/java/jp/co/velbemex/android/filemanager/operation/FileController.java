package jp.co.velbemex.android.filemanager.operation;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;

import jp.co.velbemex.android.filemanager.R;
import jp.co.velbemex.android.filemanager.controller.commons.FileUtils;
import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.controller.commons.MimeTypes;
import jp.co.velbemex.android.filemanager.data.BaseFile;

public class FileController {

    private static final String TAG = "FileController";

    /**
     * Returns the first listing entry whose absolute path equals the source's, or null when none
     * matches or the list is null.
     */
    public static BaseFile getDuplicateFile(BaseFile[] aFileList, BaseFile aSrcFile) {
        BaseFile lblRst = null;
        String lstrSrcFile = aSrcFile.getAbsolutePath();
        if (aFileList == null || aSrcFile == null) {
            return null;
        }
        for (BaseFile lfile : aFileList) {
            if (lstrSrcFile.equals(lfile.getAbsolutePath())) {
                lblRst = lfile;
                break;
            }
        }
        return lblRst;
    }
    /**
     * A null folder gives null; otherwise the folder's current listing is searched.
     */
    public static BaseFile getDuplicateFile(BaseFile aFolder, BaseFile aSrcFile) {
        if (aFolder == null) {
            return null;
        }
        return getDuplicateFile(aFolder.listFiles(), aSrcFile);
    }
    /**
     * Builds a copy name next to the source by appending copied_file_name1 first, then
     * copied_file_name formatted with 2, 3 and so on. For a file, the extension string is cut from
     * the end and added back after the suffix. The first candidate that no sibling has is
     * returned.
     */
    public static BaseFile buildDuplicateFile(Context context,
    		BaseFile aSrcFile) throws IOException {
        BaseFile lblRst = null;
        if (aSrcFile != null) {
			// The folder is listed once, so every candidate is checked against the same snapshot.
			BaseFile[] srcList = aSrcFile.getParentFolder().listFiles();
			int i = 1;
			String lext = FileUtils.getExtension(aSrcFile.getName());
			String lsrcName = aSrcFile.getAbsolutePath();
			if (aSrcFile.isFile()) {
				lsrcName = lsrcName.substring(0, lsrcName.length() - lext.length());
			}
			String ldestName;
			while (true) {
				if (i == 1) {
					ldestName = lsrcName + context.getString(R.string.copied_file_name1);
				} else {
					ldestName = lsrcName + String.format(
								context.getString(R.string.copied_file_name), i);
				}
				if (aSrcFile.isFile() && lext.length() > 0) {
					ldestName += lext;
				}
				// A candidate longer than 254 characters ends the search with an IOException.
				if (ldestName.length() > 254) {
	                throw new IOException();
	            }
				lblRst = aSrcFile.getFile(ldestName);
				if (getDuplicateFile(srcList, lblRst) == null) {
					return lblRst;
				}
				i++;
			}
        }
        return lblRst;
    }

    /**
     * Delete file or Folder from Database
     *
     * @param context
     * @param aFile
     * @return
     */
    public static int deleteFileOrFolderDB(MimeTypes aMimeTypes, Context context, BaseFile aFile) {
        int result = 0;
        if (aFile != null) {
            // build where clause
            String where = MediaStore.MediaColumns.DATA + " = ? or "
                    + MediaStore.MediaColumns.DATA + " like ? escape '\\' ";
            // The row of this path itself, and the rows under it when it is a folder. The path's
            // own "%", "_" and backslash are escaped, so they match only themselves.
            String path = aFile.getAbsolutePath();
            // For "/s/a_b" the arguments are "/s/a_b" and "/s/a\_b/%", matching that path and
            // every path under it.
            String[] whereArgs = new String[] { path,
                    path.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "/%" };
            try {
                //IMAGE
                Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                // Adds up the rows deleted from the image, audio and video tables; an exception is
                // logged and the total so far is returned.
                result += context.getContentResolver().delete(uri, where, whereArgs);
                //AUDIO
                uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                result += context.getContentResolver().delete(uri, where, whereArgs);
                //VIDEO
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                result += context.getContentResolver().delete(uri, where, whereArgs);

            } catch (Exception e) {
                LogUtils.d(TAG, "Delete from database exception : " + e.toString());
            }
        }
        return result;
    }

    public static String createUrl( String domain, String user, String pass){

        String ret = "smb://";

        if( !"".equals( user ) ){

            ret += user;

            if( !"".equals( pass ) ) {
                ret += ":" + pass;
            }

            ret += "@";
        }

        if( !"".equals( domain ) ) {
            ret += domain;
        }

        if( !"".equals(user) || !"".equals(domain) ) {
            ret += "/";
        }

        return ret;
    }

    public static String[] parseUrl( String url ){

        String[] ret = new String[3];

        if( url!=null && url.startsWith("smb://") ){

            int top = 6;
            int index = url.indexOf('@', top);

            if( index != -1 ){
                String[] str = url.substring( top, index ).split( ":" );

                ret[1] = str[0];

                if( str.length == 2 ) {
                    ret[2] = str[1];
                }

                top = index + 1;
            }

            ret[0] = url.substring( top );

            if( !"".equals(ret[0]) && url.endsWith("/") ) {
                ret[0] = ret[0].substring(0, ret[0].length() - 1);
            }
        }

        return ret;
    }
}
