/*
 * A FileInfo whose shown name can be replaced by an alias; everything else comes from FileInfo.
 */
package jp.co.velbemex.android.filemanager.data;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * FileInfo for a bookmark entry. Once an alias is set, it is the name shown and sorted on.
 */
public class BookmarkFileInfo extends FileInfo {
	private String mAlias = null;

	public BookmarkFileInfo(Context context, BaseFile file, Drawable bullet, int sortType) {
		super(context, file, bullet, sortType);
	}

	public void setAlias(String alias) {
		mAlias = alias;
	}

	@Override
	public String getName() {
		// An empty alias counts as none, so setting "" or null brings back the file's own name.
		if (mAlias == null || mAlias.length() == 0) {
			return super.getName();
		}
		return mAlias;
	}
}
