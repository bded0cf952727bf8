/*
 * Drives FlickGestureFilter with made-up MotionEvents and checks which leaves are shown, run or
 * closed, through a listener that records each callback as a string. setUp places the menu centre
 * at (CX, CY), switches off long press, uses a FlickPositionManager built with 30 and 50, and
 * marks the filter running, so each test starts as if the menu were already open. Moves go
 * straight to onTouchEvent. Lifting goes through up(), which repeats the browser's follow-up call
 * to handleScrollFinished.
 */
package jp.co.velbemex.android.filemanager.flick;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

@RunWith(RobolectricTestRunner.class)
public class FlickGestureFilterTest {
	private static final float CX = 200;
	private static final float CY = 300;

	/**
	 * Callback log in call order. Tests compare its toString, so a missing, extra or reordered
	 * callback fails the assertion.
	 */
	private final List<String> mCalls = new ArrayList<String>();
	private Activity mActivity;
	private FlickGestureFilter mFilter;

	private final FlickGestureListener mListener = new FlickGestureListener() {
		public void onSwipe(int direction) {
			mCalls.add("swipe " + direction);
		}

		public void onOperation(int numLeaf) {
			mCalls.add("operation " + numLeaf);
		}

		public void onShow(int numLeaf) {
			mCalls.add("show " + numLeaf);
		}

		public void onSetCenterXY(float centerX, float centerY) {
			mCalls.add("center");
		}

		public void onClosed() {
			mCalls.add("closed");
		}
	};

	@Before
	public void setUp() {
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		mFilter = new FlickGestureFilter(mActivity, mListener);
		mFilter.setIsLongpressEnabled(false);
		mFilter.setPositionManager(new FlickPositionManager(30, 50));
		mFilter.setCenterX(CX);
		mFilter.setCenterY(CY);
		mFilter.setIsRunning(true);
	}

	/**
	 * Down time and event time are both now, and meta state is 0. Coordinates are in the same
	 * space as the centre set in setUp.
	 */
	private static MotionEvent event(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, x, y, 0);
	}

	/** What BaseBrowser does on ACTION_UP after handing the event to the filter. */
	private void up(float x, float y) {
		// handleScrollFinished is called only while the filter is both running and scrolling, and
		// isScrolling is cleared before it, as the browser does after passing ACTION_UP on.
		mFilter.onTouchEvent(event(MotionEvent.ACTION_UP, x, y));
		if (mFilter.isIsRunning() && mFilter.isIsScrolling()) {
			mFilter.setIsScrolling(false);
			mFilter.handleScrollFinished();
		}
	}

	@Test
	public void slidingOntoALeafShowsItAndLiftingRunsIt() {
		// A show callback fires only when the position changes. (+10, -5) stays inside the centre
		// circle; (0, -70) gives leaf 2; (+5, -90) is still leaf 2, so nothing is logged; (+70,
		// -70) gives leaf 3, which the lift then runs.
		mFilter.onTouchEvent(event(MotionEvent.ACTION_MOVE, CX + 10, CY - 5));
		mFilter.onTouchEvent(event(MotionEvent.ACTION_MOVE, CX, CY - 70));
		mFilter.onTouchEvent(event(MotionEvent.ACTION_MOVE, CX + 5, CY - 90));
		mFilter.onTouchEvent(event(MotionEvent.ACTION_MOVE, CX + 70, CY - 70));
		up(CX + 70, CY - 70);
		assertEquals("[show 2, show 3, operation 3]", mCalls.toString());
	}

	@Test
	public void slidingBackToTheCentreOrOutOfTheMenu() {
		// Leaf 0 at (-80, 0), then back at the centre gives show 8, and lifting there runs
		// operation 8.
		mFilter.onTouchEvent(event(MotionEvent.ACTION_MOVE, CX - 80, CY));
		mFilter.onTouchEvent(event(MotionEvent.ACTION_MOVE, CX, CY));
		up(CX, CY);
		assertEquals("[show 0, show 8, operation 8]", mCalls.toString());

		mCalls.clear();
		// The previous lift ended the run, so running is switched on again before the next
		// gesture.
		mFilter.setIsRunning(true);
		mFilter.onTouchEvent(event(MotionEvent.ACTION_DOWN, CX, CY));
		mFilter.onTouchEvent(event(MotionEvent.ACTION_MOVE, CX, CY + 80));
		// At 200 pixels from the centre the position is -1, past the 140 limit, and lifting there
		// gives closed instead of an operation.
		mFilter.onTouchEvent(event(MotionEvent.ACTION_MOVE, CX, CY + 200));
		up(CX, CY + 200);
		assertEquals("[show 6, show -1, closed]", mCalls.toString());
	}

	@Test
	public void aMenuOpenedNearTheEdgeIsMovedInside() {
		int[] content = new int[2];
		mActivity.findViewById(android.R.id.content).getLocationInWindow(content);
		// A centre 10 pixels below the top of the content view is moved down. Positions are then
		// judged around content top + 110, where 80 pixels above gives leaf 2 and 80 below gives
		// leaf 6.
		mFilter.setCenterY(content[1] + 10);
		float shownY = content[1] + 110;
		mFilter.onTouchEvent(event(MotionEvent.ACTION_MOVE, CX, shownY - 80));
		mFilter.onTouchEvent(event(MotionEvent.ACTION_MOVE, CX, shownY + 80));
		assertEquals("[show 2, show 6]", mCalls.toString());
	}

	@Test
	public void nothingHappensWhileNotRunning() {
		// With running off, neither the move nor the scroll-finish step in up() reaches the
		// listener.
		mFilter.setIsRunning(false);
		mFilter.onTouchEvent(event(MotionEvent.ACTION_MOVE, CX, CY - 80));
		up(CX, CY - 80);
		assertEquals("[]", mCalls.toString());
	}

	@Test
	public void tappingALeafOfTheShownViewRunsItOnce() {
		// The top padding of 100 moves the view's window location away from (0, 0), so the
		// conversion x - loc[0], y - loc[1] into view coordinates is really exercised.
		FrameLayout frame = new FrameLayout(mActivity);
		frame.setPadding(0, 100, 0, 0);
		View view = new View(mActivity);
		frame.addView(view);
		mActivity.setContentView(frame);
		view.setOnTouchListener(mFilter.getOnTouchListener());
		int[] loc = new int[2];
		view.getLocationInWindow(loc);

		float x = CX + 80;
		float y = CY;
		mFilter.onTouchEvent(event(MotionEvent.ACTION_DOWN, x, y));
		// The same tap reaches both the filter and the view's touch listener, yet operation 4 is
		// logged only once.
		view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x - loc[0], y - loc[1]));
		up(x, y);
		view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x - loc[0], y - loc[1]));
		assertEquals("[operation 4]", mCalls.toString());

		mCalls.clear();
		// With running off, the view's listener still runs the leaf under the tap.
		mFilter.setIsRunning(false);
		view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x - loc[0], y - loc[1]));
		view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x - loc[0], y - loc[1]));
		assertEquals("[operation 4]", mCalls.toString());

		mCalls.clear();
		// (5, 5) in view coordinates lies on no leaf, so the tap closes the menu.
		view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 5, 5));
		view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 5, 5));
		assertEquals("[closed]", mCalls.toString());
	}
}
