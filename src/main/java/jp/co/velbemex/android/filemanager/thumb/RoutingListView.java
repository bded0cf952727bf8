/*
 * Lays out only the adapter items near the visible part of the route, caching their views by
 * position and centring each on its route point. A single offset, kept between 0 and getMaxOffset,
 * says how far the items have moved; drags, setSelection and showEnd change it and request a
 * layout, where it is clamped and applied. The subclass gives the route through getRoutePoint and
 * getRouteLength. A touch found on an item becomes a click, a long click with a context menu, or a
 * drag, and an item touch listener hears when a finger is on an item and leaves it.
 */
package jp.co.velbemex.android.filemanager.thumb;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import jp.co.velbemex.android.filemanager.R;

/**
 * List whose items sit one step apart along a route that the subclass gives, and move along it
 * when dragged. A place on the route is its distance in pixels from the route's start.
 */
public abstract class RoutingListView extends AdapterView<ListAdapter> {

	/**
	 * Told when a finger goes down on an item and when it leaves it again, by lifting, dragging
	 * or cancelling.
	 */
	public interface OnItemTouchListener {
		void onItemTouchDown(AdapterView<?> parent, View view, int index);

		void onItemTouchUp(AdapterView<?> parent, View view, int index);
	}

	/**
	 * When true the drag follows the finger's y movement, otherwise its x movement.
	 */
	private final boolean mVerticalScroller;
	/**
	 * When false, moving the finger toward larger coordinates lowers the offset.
	 */
	private final boolean mPositiveDirection;
	/**
	 * Distance along the route between neighbouring items; a subclass may replace it in its
	 * constructor.
	 */
	protected float mStepWidth;
	private final float mSbLength;
	private final Paint mSbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Margin kept at both ends of the route: item 0 sits this far from the start when the offset
	 * is 0.
	 */
	private final float mBoundaryExt;
	private final int mTouchSlop;

	private ListAdapter mAdapter;
	/**
	 * Item views kept by position across layouts; only views near the visible route stay, and a
	 * data change empties it.
	 */
	private final SparseArray<View> mItemViews = new SparseArray<View>();
	/**
	 * How far the items have moved back along the route, from 0 to getMaxOffset.
	 */
	private float mOffset;
	/**
	 * Position to centre on the next layout, or -1 for none; it is used once and then cleared.
	 */
	private int mPendingPosition = -1;
	private int mSelectedPosition = -1;
	private OnItemTouchListener mOnItemTouchListener;

	private View mTouchView;
	private int mTouchPosition = -1;
	private float mDownX;
	private float mDownY;
	private float mLastX;
	private float mLastY;
	private boolean mDragging;
	private boolean mLongPressed;
	private AdapterContextMenuInfo mContextMenuInfo;
	private final PointF mPoint = new PointF();
	private final Rect mHitRect = new Rect();

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Cached views may show old data, so all are dropped and rebuilt from the adapter on
			// the next layout.
			clearItemViews();
		}

		@Override
		public void onInvalidated() {
			clearItemViews();
		}
	};

	private final Runnable mLongPress = new Runnable() {
		public void run() {
			// Acts only while a finger still holds an item; marking the long press keeps the lift
			// from also clicking.
			if (mTouchPosition >= 0 && mAdapter != null) {
				mLongPressed = true;
				mContextMenuInfo = new AdapterContextMenuInfo(mTouchView, mTouchPosition,
						mAdapter.getItemId(mTouchPosition));
				performLongClick();
			}
		}
	};

	public RoutingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoutingListView);
		mVerticalScroller = a.getBoolean(R.styleable.RoutingListView_is_vertical_scroller, true);
		mPositiveDirection = a.getBoolean(R.styleable.RoutingListView_is_positive_directory, false);
		mStepWidth = a.getDimension(R.styleable.RoutingListView_step_width, 64 * density);
		mSbLength = a.getDimension(R.styleable.RoutingListView_sb_length, 40 * density);
		mSbPaint.setColor(a.getColor(R.styleable.RoutingListView_sb_color, Color.LTGRAY));
		mSbPaint.setStrokeWidth(a.getDimension(R.styleable.RoutingListView_sb_stroke_width, 4 * density));
		mBoundaryExt = a.getDimension(R.styleable.RoutingListView_min_boudary_ext, 24 * density);
		a.recycle();
		mSbPaint.setStyle(Paint.Style.STROKE);
		mSbPaint.setStrokeCap(Paint.Cap.ROUND);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** Puts into out the route's point at distance s from its start, moved by side across it. */
	protected abstract void getRoutePoint(float s, float side, PointF out);

	/** Length of the route inside the view. */
	protected abstract float getRouteLength();

	public void setOnItemTouchListener(OnItemTouchListener listener) {
		mOnItemTouchListener = listener;
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		// A pending long press or touch from the old adapter would point at positions that may no
		// longer exist, so touch state, offset and selection all start over.
		removeCallbacks(mLongPress);
		mTouchView = null;
		mTouchPosition = -1;
		mOffset = 0;
		mPendingPosition = -1;
		mSelectedPosition = -1;
		clearItemViews();
	}

	/** Unlike AdapterView, keeps the list shown while it has no items. */
	@Override
	public void setEmptyView(View emptyView) {
		int visibility = getVisibility();
		super.setEmptyView(emptyView);
		setVisibility(visibility);
	}

	@Override
	public View getSelectedView() {
		return mItemViews.get(mSelectedPosition);
	}

	/** Brings the item at position to the middle of the route. */
	@Override
	public void setSelection(int position) {
		// The offset is clamped in layout, so items near either end stop short of the middle.
		mSelectedPosition = position;
		mPendingPosition = position;
		requestLayout();
	}

	protected void showEnd(boolean last) {
		mPendingPosition = -1;
		// Float.MAX_VALUE is clamped to getMaxOffset in onLayout, so this reaches the last items
		// whatever the count.
		mOffset = last ? Float.MAX_VALUE : 0;
		requestLayout();
	}

	@Override
	protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
		return mContextMenuInfo;
	}

	private void clearItemViews() {
		mItemViews.clear();
		// Also detaches the views, so the next layout builds every visible item anew.
		removeAllViewsInLayout();
		requestLayout();
		invalidate();
	}

	private float getMaxOffset() {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		// Largest offset that still keeps the last item inside the end margin, e.g. 10 items, step
		// 64, route 314 and margin 24 give 9 * 64 - (314 - 48) = 310; it is 0 when all items fit.
		return Math.max(0, (count - 1) * mStepWidth - (getRouteLength() - 2 * mBoundaryExt));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Every layout detaches all children and adds back only those in range, so children are
		// always in rising position order.
		removeAllViewsInLayout();
		if (mAdapter == null) {
			return;
		}
		float length = getRouteLength();
		if (mPendingPosition >= 0) {
			// Puts the item at the route's middle: its place ext + pos * step - offset becomes
			// length / 2.
			mOffset = mPendingPosition * mStepWidth - (length - 2 * mBoundaryExt) / 2;
			mPendingPosition = -1;
		}
		mOffset = Math.max(0, Math.min(mOffset, getMaxOffset()));
		// Items up to one step past either end are laid out too, so they slide in without a gap;
		// with offset 0, step 64, margin 24 and length 314 this gives items 0 to 5.
		int first = Math.max(0, (int) Math.ceil((mOffset - mBoundaryExt - mStepWidth) / mStepWidth));
		int last = Math.min(mAdapter.getCount() - 1,
				(int) Math.floor((mOffset - mBoundaryExt + length + mStepWidth) / mStepWidth));
		// Walks backward because removeAt shifts the later entries.
		for (int i = mItemViews.size() - 1; i >= 0; i--) {
			int position = mItemViews.keyAt(i);
			if (position < first || position > last) {
				mItemViews.removeAt(i);
			}
		}
		// Children may be no larger than this view, but choose their own size within that.
		int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST);
		int heightSpec = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST);
		for (int i = first; i <= last; i++) {
			View child = mItemViews.get(i);
			if (child == null) {
				// No view is reused for another position; getView always gets null as its
				// convertView.
				child = mAdapter.getView(i, null, this);
				mItemViews.put(i, child);
			}
			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = generateDefaultLayoutParams();
			}
			addViewInLayout(child, -1, params, true);
			child.measure(widthSpec, heightSpec);
			// Centres the child on the route point for item i at its current place.
			getRoutePoint(mBoundaryExt + i * mStepWidth - mOffset, 0, mPoint);
			int x = Math.round(mPoint.x - child.getMeasuredWidth() / 2f);
			int y = Math.round(mPoint.y - child.getMeasuredHeight() / 2f);
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		float max = getMaxOffset();
		// No scroll bar when every item fits.
		if (max <= 0) {
			return;
		}
		// The bar moves from the start margin to length - margin - bar length in step with offset
		// / max; e.g. route 314, margin 24, bar 40 and the offset halfway give 24 + 226 / 2 = 137.
		float start = mBoundaryExt + (getRouteLength() - 2 * mBoundaryExt - mSbLength) * mOffset / max;
		// Drawn half a step across the route on its negative side, so it runs beside the items
		// rather than through them.
		float side = -mStepWidth / 2;
		Path path = new Path();
		// Eight short segments along the route, so the bar bends with it.
		for (int i = 0; i <= 8; i++) {
			getRoutePoint(start + mSbLength * i / 8, side, mPoint);
			if (i == 0) {
				path.moveTo(mPoint.x, mPoint.y);
			} else {
				path.lineTo(mPoint.x, mPoint.y);
			}
		}
		canvas.drawPath(path, mSbPaint);
	}

	private int findItemAt(float x, float y) {
		// Each child's hit area grows by a quarter step on every side, so small items are easier
		// to hit.
		int slop = Math.round(mStepWidth / 4);
		// Tries the last added child first; children are added by rising position, so a later item
		// wins where areas overlap.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			getChildAt(i).getHitRect(mHitRect);
			mHitRect.inset(-slop, -slop);
			if (mHitRect.contains((int) x, (int) y)) {
				return mItemViews.keyAt(mItemViews.indexOfValue(getChildAt(i)));
			}
		}
		return -1;
	}

	/** Claims only a touch that starts on an item; others go to the views beneath. */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			int position = isEnabled() ? findItemAt(x, y) : -1;
			// A disabled list claims no touch at all.
			if (position < 0) {
				return false;
			}
			mTouchPosition = position;
			mTouchView = mItemViews.get(position);
			mDownX = mLastX = x;
			mDownY = mLastY = y;
			mDragging = false;
			mLongPressed = false;
			if (mOnItemTouchListener != null) {
				mOnItemTouchListener.onItemTouchDown(this, mTouchView, position);
			}
			if (isLongClickable()) {
				postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			// Once past the touch slop the gesture is a drag for good: the long press is cancelled
			// and the item is released.
			if (!mDragging && Math.hypot(x - mDownX, y - mDownY) > mTouchSlop) {
				mDragging = true;
				removeCallbacks(mLongPress);
				releaseTouch();
			}
			if (mDragging) {
				float delta = mVerticalScroller ? y - mLastY : x - mLastX;
				// Moves the offset by the finger's travel since the last event, kept in range;
				// e.g. a 10 px drag down, vertical and with positive direction off, lowers it by
				// 10.
				mOffset = Math.max(0, Math.min(mOffset + (mPositiveDirection ? delta : -delta), getMaxOffset()));
				requestLayout();
				invalidate();
			}
			mLastX = x;
			mLastY = y;
			return true;
		case MotionEvent.ACTION_UP:
			removeCallbacks(mLongPress);
			if (!mDragging && !mLongPressed && mTouchPosition >= 0 && mAdapter != null) {
				View view = mTouchView;
				int clicked = mTouchPosition;
				// Released first so the touch-up callback arrives before the click.
				releaseTouch();
				performItemClick(view, clicked, mAdapter.getItemId(clicked));
			} else {
				releaseTouch();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(mLongPress);
			releaseTouch();
			return true;
		}
		return true;
	}

	private void releaseTouch() {
		// The up callback fires at most once per touch, since the position is cleared before
		// calling it.
		if (mTouchPosition >= 0) {
			View view = mTouchView;
			int position = mTouchPosition;
			mTouchView = null;
			mTouchPosition = -1;
			if (mOnItemTouchListener != null) {
				mOnItemTouchListener.onItemTouchUp(this, view, position);
			}
		}
	}
}
