/*
 * The inner curve tries its own items first when a finger goes down; when none is hit it hands the
 * whole gesture to the upper list, shifting the coordinates into that list's frame. The back
 * control is looked up in the parent lazily, once the view has one, and its clicks go through the
 * normal item click path.
 */
package jp.co.velbemex.android.filemanager.thumb;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import jp.co.velbemex.android.filemanager.R;

/**
 * Inner curve of thumb mode, holding the current folder's listing. It lies over the upper list
 * and routes the touches that miss its own items to it. The back control beside it in the layout
 * clicks as position -1.
 */
public class CurveListViewDown extends CurveListView {
	private CurveListViewUp mFriend;
	/**
	 * Whether the current gesture belongs to the upper list; decided on ACTION_DOWN and kept until
	 * the next one.
	 */
	private boolean mRouting;
	private View mBackButton;

	public CurveListViewDown(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewFriend(CurveListViewUp friend) {
		mFriend = friend;
	}

	public void showFirstView() {
		showEnd(false);
	}

	public void showLastView() {
		showEnd(true);
	}

	public void setVisibleBackButton(boolean visible) {
		View button = getBackButton();
		if (button != null) {
			button.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		View button = getBackButton();
		if (button != null) {
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Position and id -1 let the item click listener tell the back control from a
					// real item.
					performItemClick(v, -1, -1);
				}
			});
		}
	}

	private View getBackButton() {
		// Looked up only once a parent exists and cached after it is found; before that this
		// returns null.
		if (mBackButton == null && getParent() instanceof View) {
			mBackButton = ((View) getParent()).findViewById(R.id.btn_thumb_back);
		}
		return mBackButton;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mRouting = false;
			if (super.onTouchEvent(ev)) {
				return true;
			}
			mRouting = routeToFriend(ev);
			return mRouting;
		}
		// Moves and the final lift follow whichever list took the down, so a drag that started on
		// the upper list stays there.
		return mRouting ? routeToFriend(ev) : super.onTouchEvent(ev);
	}

	private boolean routeToFriend(MotionEvent ev) {
		if (mFriend == null || mFriend.getVisibility() != View.VISIBLE) {
			return false;
		}
		MotionEvent event = MotionEvent.obtain(ev);
		// Holds when both lists share a parent: the difference in their positions turns this
		// view's local coordinates into the friend's.
		event.offsetLocation(getLeft() - mFriend.getLeft(), getTop() - mFriend.getTop());
		boolean handled = mFriend.onTouchEvent(event);
		// The copy came from the event pool through obtain, so it is handed back once the friend
		// is done with it.
		event.recycle();
		return handled;
	}
}
