/*
 * Holds two flags for the menu's center circle: whether it is enabled, which is fixed at
 * construction, and whether it has been decided, which stays false until a caller sets it.
 */
package jp.co.velbemex.android.filemanager.flick;

import android.content.Context;

/**
 * フリックメニュー中央の円
 * 
 */
public class FlickCircleInfo {
	private boolean mEnable;
	private boolean mDecided = false;

	public FlickCircleInfo(Context context, String operation, boolean enable) {
		mEnable = enable;
	}

	public boolean isEnable() {
		return mEnable;
	}

	public boolean isDecided() {
		return mDecided;
	}

	public void setDecided(boolean decided) {
		mDecided = decided;
	}
}
