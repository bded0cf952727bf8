/*
 * Two public lists, folders in listDir and files in listFile, both empty until a scanner fills
 * them.
 */
package jp.co.velbemex.android.filemanager.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The folders and files of one scan, as a scanner sends them to the browser.
 */
public class DirectoryContents {
	public List<FileInfo> listDir = new ArrayList<FileInfo>();
	public List<FileInfo> listFile = new ArrayList<FileInfo>();
}
