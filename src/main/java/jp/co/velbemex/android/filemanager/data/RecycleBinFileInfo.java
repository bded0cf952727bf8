/*
 * Describes an entry in the recycle bin. The file on disk is the stored copy, while the displayed
 * name, the id and the original parent path come from the RecycleBinItem. Because
 * FileInfo.compareTo calls getName, sorting by name orders these entries by alias rather than by
 * the stored file's name.
 */
package jp.co.velbemex.android.filemanager.data;

import android.content.Context;
import android.graphics.drawable.Drawable;

import jp.co.velbemex.android.filemanager.recyclebin.RecycleBinItem;

public class RecycleBinFileInfo extends FileInfo {
	private String mParentPath = "";
	private String mId = "";
	private String mAlias = "";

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
	 * @param deleteItem
	 *            ゴミ箱項目
	 */
	public RecycleBinFileInfo(Context context, BaseFile file, Drawable bullet,
			int sortType, RecycleBinItem deleteItem) {
		// The base constructor runs first, so the folder type is read from the stored copy, not
		// from the original location.
		super(context, file, bullet, sortType);
		mParentPath = deleteItem.getParentPath();
		mId = deleteItem.getId();
		mAlias = deleteItem.getAlias();
	}

	@Override
	public String getName() {
		return mAlias;
	}

	public String getId() {
		return mId;
	}

	@Override
	public String getParentPath() {
		return mParentPath;
	}
}
