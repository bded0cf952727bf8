/*
 * Callbacks a flick menu sends: a swipe, the leaf under the finger, the leaf chosen, the menu
 * centre, and closing.
 */
package jp.co.velbemex.android.filemanager.flick;

/**
 * フリックメニューの操作を受け取るリスナー
 * 
 */
public interface FlickGestureListener {

	void onSwipe(int direction);

	/**
	 * 葉(0-7)または中央の円(8)が選ばれた
	 */
	void onOperation(int numLeaf);

	/**
	 * 指が葉(0-7)、中央の円(8)、またはメニューの外(-1)の上にある
	 */
	void onShow(int numLeaf);

	void onSetCenterXY(float centerX, float centerY);

	void onClosed();
}
