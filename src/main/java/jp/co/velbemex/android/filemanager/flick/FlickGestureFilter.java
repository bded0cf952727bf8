/*
 * Turns touch events into flick menu actions for a FlickGestureListener. While the menu is
 * running, moves show the leaf under the finger, and lifts or taps run that leaf or close the
 * menu. All positions are window coordinates, measured from a center that FlickPositionManager.fit
 * moves to keep the menu inside the content area. setPositionManager and a center are needed
 * before any position can be read; the center comes from the setters or from the first touch on
 * the view.
 */
package jp.co.velbemex.android.filemanager.flick;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import jp.co.velbemex.android.filemanager.data.Def;

/**
 * フリックメニューのタッチ処理。
 * onTouchEvent はアクティビティの全イベント(ウィンドウ座標)を受け、メニュー表示中の
 * ACTION_MOVE で指の下の葉を追う。指を離したときは handleScrollFinished で決める。
 * FlickView の OnTouchListener は表示中のメニューを叩いたときに決める。
 * 
 */
public class FlickGestureFilter extends GestureDetector.SimpleOnGestureListener {
	private Activity mActivity;
	private FlickGestureListener mListener;
	private GestureDetector mDetector;
	private FlickPositionManager mPositionManager;
	private boolean mIsRunning = false;
	private boolean mIsScrolling = false;
	private float mCenterX = -1;
	private float mCenterY = -1;
	private int mCurrentLeaf = -1;
	private int[] mLocation = new int[2];
	private int[] mContentLocation = new int[2];

	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			// The view's events are local to it, so they are shifted by its window location to
			// match the activity-level events and the stored center; the shifted copy is recycled
			// and the original is left untouched.
			v.getLocationInWindow(mLocation);
			// A negative value means unset, and the first touch then centers the menu on this
			// view.
			if (mCenterX < 0 || mCenterY < 0) {
				mCenterX = mLocation[0] + v.getWidth() / 2f;
				mCenterY = mLocation[1] + v.getHeight() / 2f;
			}
			MotionEvent inWindow = MotionEvent.obtain(event);
			inWindow.offsetLocation(mLocation[0], mLocation[1]);
			mDetector.onTouchEvent(inWindow);
			inWindow.recycle();
			return true;
		}
	};

	public FlickGestureFilter(Activity context, FlickGestureListener listener) {
		mActivity = context;
		mListener = listener;
		mDetector = new GestureDetector(context, this);
	}

	public void setIsLongpressEnabled(boolean isLongpressEnabled) {
		mDetector.setIsLongpressEnabled(isLongpressEnabled);
	}

	public void setPositionManager(FlickPositionManager positionManager) {
		mPositionManager = positionManager;
	}

	public View.OnTouchListener getOnTouchListener() {
		return mOnTouchListener;
	}

	public boolean isIsRunning() {
		return mIsRunning;
	}

	public void setIsRunning(boolean isRunning) {
		mIsRunning = isRunning;
		// Clearing the leaf keeps a previous run's choice from being executed by
		// handleScrollFinished.
		mCurrentLeaf = -1;
	}

	public boolean isIsScrolling() {
		return mIsScrolling;
	}

	public void setIsScrolling(boolean isScrolling) {
		mIsScrolling = isScrolling;
	}

	public void setCenterX(float centerX) {
		mCenterX = centerX;
	}

	public void setCenterY(float centerY) {
		mCenterY = centerY;
	}

	public boolean onTouchEvent(MotionEvent event) {
		// Returns false until the menu is running with a known center, so the activity can handle
		// the event itself.
		if (!mIsRunning || mCenterX < 0 || mCenterY < 0) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mIsScrolling = false;
			mCurrentLeaf = -1;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			int leaf = getPosition(event);
			// A move that stays on position Def.FLICK_CIRCLE_NUM does not start scrolling. Once
			// any other position is reached, scrolling stays on until the next ACTION_DOWN, and
			// onShow fires only when the leaf changes.
			if (leaf != Def.FLICK_CIRCLE_NUM) {
				mIsScrolling = true;
			}
			if (mIsScrolling && leaf != mCurrentLeaf) {
				mCurrentLeaf = leaf;
				mListener.onShow(leaf);
			}
		}
		return true;
	}

	/**
	 * 指を離した位置の葉を実行する。メニューの外ならメニューを閉じる。
	 */
	public void handleScrollFinished() {
		int leaf = mCurrentLeaf;
		// The leaf is cleared first, so a repeated call closes the menu instead of running the
		// leaf twice.
		mCurrentLeaf = -1;
		if (leaf < 0) {
			mListener.onClosed();
		} else {
			mListener.onOperation(leaf);
		}
	}

	/**
	 * メニューが表示されている間の叩き。長押しの指を離したときの項目クリックで
	 * 実行中でなくなっていても、表示中の葉を叩けば実行する。
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (!mIsScrolling) {
			int leaf = getPosition(e);
			if (leaf < 0) {
				mListener.onClosed();
			} else {
				mListener.onOperation(leaf);
			}
		}
		return true;
	}

	/**
	 * FlickView と同じく、内容領域からはみ出さないようにずらした中心からの位置
	 */
	private int getPosition(MotionEvent event) {
		View content = mActivity.findViewById(android.R.id.content);
		content.getLocationInWindow(mContentLocation);
		float radius = mPositionManager.getRadius();
		float cx = FlickPositionManager.fit(mCenterX, mContentLocation[0], content.getWidth(), radius);
		float cy = FlickPositionManager.fit(mCenterY, mContentLocation[1], content.getHeight(), radius);
		return mPositionManager.getPosition(event.getX() - cx, event.getY() - cy);
	}
}
