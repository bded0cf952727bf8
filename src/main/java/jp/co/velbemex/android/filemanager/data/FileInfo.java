/*
 * Wraps one BaseFile as a list entry that carries its icon, its sort order, UI flags (selected,
 * touched, focused) and a per-folder type. The constructor reads the folder type from a marker
 * file inside the directory, and setFolderType writes it back to that same file, so both sides
 * share a one-byte format. Child counts are worked out lazily from listFiles and cached in two
 * fields. compareTo switches on this entry's own mSortType, so entries in one list should share a
 * sort type to get a consistent order.
 */
package jp.co.velbemex.android.filemanager.data;

import android.content.Context;
import android.graphics.drawable.Drawable;

import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.controller.scanner.DirectoryScanner;

public class FileInfo implements Comparable<FileInfo> {

	private static final String TAG = "[FE] FileInfo";

	/**
	 * Cached child counts. Both being zero means "not counted yet", so an empty directory is
	 * recounted on every call.
	 */
	private int mNumFolder = 0;
	private int mNumFile = 0;
	/**
	 * Stays at MENU_CHANGE_FOLDER_DEFAULT for plain files, and when the marker file is missing or
	 * cannot be read.
	 */
	protected int mFolderType = Def.MENU_CHANGE_FOLDER_DEFAULT;

	private boolean mIsSelected = false;
	private boolean mIsTouch = false;
	private boolean mIsFocus = false;

	private int mSortType = Def.SORT_NONE;

	private BaseFile mFile = null;

	/** Context */
	private Context mContext = null;

	private Drawable mIcon;

	/**
	 * ファイル情報クラス
	 * 
	 * @param context
	 *            コンテキスト
	 * @param file
	 *            ファイル情報
	 * @param bullet
	 *            アイコン
	 * @param sortType
	 *            ソートタイプ
	 */
	public FileInfo(Context context, BaseFile file, Drawable bullet,
			int sortType) {
		mContext = context;
		mIcon = bullet;
		mFile = file;
		mSortType = sortType;
		// Reading the folder type here means getFolderType never touches the disk.
		updateFolderType();
	}

	public void setFocus(boolean isFocus) {
		this.mIsFocus = isFocus;
	}

	public boolean isFocus() {
		return this.mIsFocus;
	}

	private void updateNumberFileAndFolderInside() {
		BaseFile tmpFile = null;
		// Reset first so a recount does not add to the previous totals; a null listing leaves both
		// at zero.
		mNumFile = 0;
		mNumFolder = 0;
		BaseFile[] listFile = mFile.listFiles();
		if (listFile != null) {

			for (int i = 0, len = listFile.length; i < len; i++) {
				tmpFile = listFile[i];
				// Anything that is not a plain file, directories included, is counted as a folder.
				if (tmpFile.isFile()) {
					mNumFile++;
				} else {
					mNumFolder++;
				}
			}

		}
	}

	/**
	 * Get number of file
	 * 
	 * @return
	 */
	public int getNumberFile() {
		int number = 0;
		if (mFile.isFile()) {
			number = 0;
		} else {
			// The cache is used only when something was counted before. For example, a folder with
			// 0 files and 2 subfolders returns 0 here without listing again.
			if (mNumFile > 0 || mNumFolder > 0) {
				number = mNumFile;
			} else {
				updateNumberFileAndFolderInside();
				number = mNumFile;
			}

		}
		return number;
	}

	/**
	 * Get number of folder
	 * 
	 * @return
	 */
	public int getNumberFolder() {
		int number = 0;
		if (mFile.isFile()) {
			number = 0;
		} else {
			if (mNumFile > 0 || mNumFolder > 0) {
				number = mNumFolder;
			} else {
				updateNumberFileAndFolderInside();
				number = mNumFolder;
			}

		}
		return number;
	}

	private void updateFolderType() {
		if (isDirectory()) {

			// The marker file lives inside the directory itself, under the name
			// Def.FOLDER_TYPE_FILE.
			BaseFile folderTypeFile = mFile.getFile(mFile,
					Def.FOLDER_TYPE_FILE);
			if (folderTypeFile.exists()) {
				try {
					FileInputStreamEx inStream = new FileInputStreamEx(
							folderTypeFile);
					try {
						// Only one byte is read, so the value is 0–255, or -1 when the marker file
						// is empty.
						mFolderType = inStream.readInt();
					} finally {
						inStream.close();
					}
				} catch (Exception e) {
					LogUtils.e(TAG, "Open folder file type error");
				}
			}
		}
	}

	public BaseFile getBaseFile() {
		return mFile;
	}

	public boolean isFile() {
		return !mFile.isDirectory();
	}

	public boolean isDirectory() {
		return mFile.isDirectory();
	}

	public String getFullName() {
		return mFile.getAbsolutePath();
	}

	public int getSortType() {
		return mSortType;
	}

	public void setSortType(int sortType) {
		this.mSortType = sortType;
	}

	public boolean isSelected() {
		return mIsSelected;
	}

	public void setSelected(boolean value) {
		mIsSelected = value;
	}

	public void setIsTouch(boolean value) {
		mIsTouch = value;
	}

	public boolean isTouch() {
		return mIsTouch;
	}

	public String getName() {
		return mFile.getName();
	}

	public String getSize() {
		String size = DirectoryScanner.formatFileLength(mContext, getLength());
		return size;
	}

	public String getTime() {
		String time = DirectoryScanner.formatTime(getLastModify());
		return time;
	}

	/**
	 * get file last modified time.
	 * 
	 * @return time long value
	 */
	public long getLastModify() {
		return mFile.lastModified();
	}

	/**
	 * get file length in long format
	 * 
	 * @return file size in long format
	 */
	public long getLength() {
		// Directories report 0, so size sorting treats all folders as equal in size.
		long fileSize = 0;
		if (mFile.isFile()) {
			fileSize = mFile.length();
		}

		return fileSize;
	}

	public void setIcon(Drawable value) {
		this.mIcon = value;
	}

	public Drawable getIcon() {
		return this.mIcon;
	}

	@Override
	public int compareTo(FileInfo other) {
		int liRst = 0;

		long tmpLong = 0;
		// A null argument throws IllegalArgumentException rather than being ordered.
		if (other != null) {
			switch (mSortType) {
			case Def.SORT_NAME_ASC:
				if (getName() != null) {
					// Names are lowercased before comparing, so "b.txt" and "B.TXT" compare as
					// equal.
					liRst = getName().toLowerCase().compareTo(
							other.getName().toLowerCase());
				}
				break;
			case Def.SORT_NAME_DSC:
				if (getName() != null) {
					liRst = -getName().toLowerCase().compareTo(
							other.getName().toLowerCase());
				}
				break;
			case Def.SORT_SIZE_ASC:
				// Long.signum turns the difference into -1, 0 or 1. For lengths 10 and 300 the
				// result is -1 here and 1 in the descending case.
				liRst = Long.signum(getLength() - other.getLength());
				break;
			case Def.SORT_SIZE_DSC:
				liRst = -Long.signum(getLength() - other.getLength());
				break;
			case Def.SORT_DATE_ASC:
				tmpLong = getLastModify() - other.getLastModify();
				if (tmpLong > 0) {
					liRst = 1;
				} else if (tmpLong < 0) {
					liRst = -1;
				} else {
					liRst = 0;
				}
				break;
			case Def.SORT_DATE_DSC:
				// Negating the difference reverses the order, so the newer file sorts first.
				tmpLong = -(getLastModify() - other.getLastModify());
				if (tmpLong > 0) {
					liRst = 1;
				} else if (tmpLong < 0) {
					liRst = -1;
				} else {
					liRst = 0;
				}
				break;
			default:
				// Any other sort type falls back to ascending, case-insensitive name order.
				liRst = getName().toLowerCase().compareTo(
						other.getName().toLowerCase());
				break;
			}
		} else {
			throw new IllegalArgumentException();
		}
		return liRst;

	}

	public String getParentPath() {
		return mFile.getParent();
	}

	public int getFolderType() {
		return mFolderType;
	}

	public boolean setFolderType(int folderType) {
		boolean rst = true;
		// Plain files cannot carry a folder type, so false is returned and nothing is written.
		if (isFile()) {
			rst = false;
		} else {
			BaseFile folderTypeFile = mFile.getFile(mFile,
					Def.FOLDER_TYPE_FILE);
			// A failed create sets false, but the write below is still tried if the file exists
			// after all.
			if (!folderTypeFile.exists() && !folderTypeFile.createFile()) {
				rst = false;
			}
			if (folderTypeFile.exists()) {
				try {
					FileOutputStreamEx outStream = new FileOutputStreamEx(
							folderTypeFile);
					try {
						// FileOutputStream.write keeps only the low eight bits, which matches the
						// one-byte read in updateFolderType.
						outStream.writeInt(folderType);
						outStream.flush();
					} finally {
						outStream.close();
					}
					// The cached type changes only after the write and close have succeeded.
					mFolderType = folderType;
					rst = true;
					LogUtils.d(TAG, "Set folder type sucess");
				} catch (Exception e) {
					rst = false;
					LogUtils.e(TAG, "Open folder file type error");
				}
			}
		}

		return rst;
	}
}
