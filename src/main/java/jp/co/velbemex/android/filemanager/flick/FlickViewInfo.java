/*
 * A plain holder that FlickView reads: a centre circle, which may be null, and the leaves, each
 * placed by its own degree.
 */
package jp.co.velbemex.android.filemanager.flick;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

/**
 * フリックメニューの内容: 中央の円と、リストの順に0-7の葉
 * 
 */
public class FlickViewInfo {
	public FlickCircleInfo mCircle;
	public List<FlickLeafInfo> mLsLeafInfo = new ArrayList<FlickLeafInfo>();

	public FlickViewInfo(Context context) {
	}
}
