/*
 * A ScrollView that forwards each scroll change to one optional listener after the normal
 * scrolling work.
 */
package jp.co.velbemex.android.filemanager.cui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * Console scroll view that passes its scroll offset to the listener, which draws only the visible lines.
 */
public class ScrollViewConsole extends ScrollView {

	public interface ScrollViewListener {
		void onViewScroll(int x, int y, int oldx, int oldy);
	}

	private ScrollViewListener mScrollViewListener;

	public ScrollViewConsole(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener l) {
		mScrollViewListener = l;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// With no listener set, scrolling behaves like a plain ScrollView.
		if (mScrollViewListener != null) {
			mScrollViewListener.onViewScroll(l, t, oldl, oldt);
			// When the listener is itself a View, it is invalidated so it redraws for the offset
			// it was just given.
			if (mScrollViewListener instanceof View) {
				((View) mScrollViewListener).invalidate();
			}
		}
	}
}
