/*
 * Six view modes whose ordinals follow declaration order, LIST first.
 */
package jp.co.velbemex.android.filemanager.data;

public enum EModeView {

	LIST,
	GRID,
	SMALL_LIST,
	CUI,
	THUMB_LEFT,
	THUMB_RIGHT,
}
