/*
 * Outer curve whose only addition is bringing a given item to the middle of its route.
 */
package jp.co.velbemex.android.filemanager.thumb;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Outer curve of thumb mode, holding the parent folder's listing.
 */
public class CurveListViewUp extends CurveListView {

	public CurveListViewUp(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void showViewAt(int index) {
		setSelection(index);
	}
}
