package jp.co.velbemex.android.filemanager.thumb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.velbemex.android.filemanager.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-mdpi")
public class CurveListViewTest {
	private final List<String> mEvents = new ArrayList<String>();
	private ViewGroup mRoot;
	private CurveListViewUp mUp;
	private CurveListViewDown mDown;
	private ArrayAdapter<String> mDownAdapter;

	private void show(boolean right, int downCount) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(right ? R.layout.d_thumb_right : R.layout.d_thumb_left);
		mRoot = (ViewGroup) activity.findViewById(android.R.id.content);
		mUp = (CurveListViewUp) activity.findViewById(right ? R.id.listview_up_right : R.id.listview_up_left);
		mDown = (CurveListViewDown) activity.findViewById(right ? R.id.listview_down_right
				: R.id.listview_down_left);
		mDown.setViewFriend(mUp);
		mUp.setAdapter(adapter(activity, right, "up", 10));
		mDownAdapter = adapter(activity, right, "down", downCount);
		mDown.setAdapter(mDownAdapter);
		AdapterView.OnItemClickListener click = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mEvents.add((parent == mUp ? "up" : "down") + " click " + position);
			}
		};
		mUp.setOnItemClickListener(click);
		mDown.setOnItemClickListener(click);
		mDown.setOnItemTouchListener(new RoutingListView.OnItemTouchListener() {
			public void onItemTouchDown(AdapterView<?> parent, View view, int index) {
				mEvents.add("touch down " + index);
			}

			public void onItemTouchUp(AdapterView<?> parent, View view, int index) {
				mEvents.add("touch up " + index);
			}
		});
		idle();
	}

	private static ArrayAdapter<String> adapter(Activity activity, boolean right, String name, int count) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, right ? R.layout.view_right
				: R.layout.view_left, R.id.title);
		for (int i = 0; i < count; i++) {
			adapter.add(name + i);
		}
		return adapter;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View item(RoutingListView list, String title) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			if (title.equals(((TextView) child.findViewById(R.id.title)).getText().toString())) {
				return child;
			}
		}
		return null;
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
		mRoot.dispatchTouchEvent(ev);
		ev.recycle();
	}

	private void tap(View view) {
		touch(MotionEvent.ACTION_DOWN, centerX(view), centerY(view));
		touch(MotionEvent.ACTION_UP, centerX(view), centerY(view));
	}

	private static float centerX(View v) {
		return (v.getLeft() + v.getRight()) / 2f;
	}

	private static float centerY(View v) {
		return (v.getTop() + v.getBottom()) / 2f;
	}

	@Test
	public void itemsLieAlongTheArcAroundTheThumbsCorner() {
		show(true, 4);
		int w = mDown.getWidth();
		int h = mDown.getHeight();
		float[][] right = new float[4][];
		for (int i = 0; i < 4; i++) {
			View v = item(mDown, "down" + i);
			right[i] = new float[] { centerX(v), centerY(v) };
			float dx = (w - right[i][0]) / 170f;
			float dy = (h - right[i][1]) / 230f;
			assertEquals(1, dx * dx + dy * dy, 0.03);
			if (i > 0) {
				assertTrue(right[i][0] < right[i - 1][0] && right[i][1] > right[i - 1][1]);
			}
		}
		View upFirst = item(mUp, "up0");
		float dx = (w - centerX(upFirst)) / 300f;
		float dy = (h - centerY(upFirst)) / 420f;
		assertEquals(1, dx * dx + dy * dy, 0.03);

		show(false, 4);
		for (int i = 0; i < 4; i++) {
			View v = item(mDown, "down" + i);
			assertEquals(w - right[i][0], centerX(v), 1);
			assertEquals(right[i][1], centerY(v), 1);
		}
	}

	@Test
	public void tapClicksTheItemAndTouchesReachTheListener() {
		show(true, 4);
		tap(item(mDown, "down2"));
		assertEquals("[touch down 2, touch up 2, down click 2]", mEvents.toString());

		mEvents.clear();
		tap(item(mUp, "up0"));
		assertEquals("[up click 0]", mEvents.toString());
	}

	@Test
	public void backControlClicksPositionMinusOneAndCanBeHidden() {
		show(false, 4);
		View back = mRoot.findViewById(R.id.btn_thumb_back);
		assertTrue(back.performClick());
		assertEquals("[down click -1]", mEvents.toString());

		mDown.setVisibleBackButton(false);
		assertEquals(View.GONE, back.getVisibility());
	}

	@Test
	public void longPressOpensTheContextMenuWithThePosition() {
		show(true, 4);
		final ContextMenu.ContextMenuInfo[] info = new ContextMenu.ContextMenuInfo[1];
		mDown.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				info[0] = menuInfo;
			}
		});
		View v = item(mDown, "down1");
		touch(MotionEvent.ACTION_DOWN, centerX(v), centerY(v));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(MotionEvent.ACTION_UP, centerX(v), centerY(v));
		assertNotNull(info[0]);
		assertEquals(1, ((AdapterView.AdapterContextMenuInfo) info[0]).position);
		assertEquals("[touch down 1, touch up 1]", mEvents.toString());
	}

	@Test
	public void dragScrollsWithoutClicking() {
		show(true, 30);
		View v = item(mDown, "down2");
		float x = centerX(v);
		float y = centerY(v);
		touch(MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 10; i++) {
			touch(MotionEvent.ACTION_MOVE, x, y - 20 * i);
			idle();
		}
		touch(MotionEvent.ACTION_UP, x, y - 200);
		idle();
		assertEquals("[touch down 2, touch up 2]", mEvents.toString());
		assertEquals(null, item(mDown, "down0"));
		assertNotNull(item(mDown, "down7"));

		mDown.showFirstView();
		idle();
		assertNotNull(item(mDown, "down0"));
		mDown.showLastView();
		idle();
		assertNotNull(item(mDown, "down29"));
	}

	@Test
	public void notifyDataSetChangedRedrawsAndNoAdapterKeepsTheListShown() {
		show(true, 4);
		mDownAdapter.remove("down0");
		mDownAdapter.insert("renamed", 0);
		idle();
		assertNotNull(item(mDown, "renamed"));

		View empty = new View(mRoot.getContext());
		mDown.setAdapter(null);
		mDown.setEmptyView(empty);
		idle();
		assertEquals(0, mDown.getChildCount());
		assertEquals(View.VISIBLE, mDown.getVisibility());
		assertEquals(View.VISIBLE, empty.getVisibility());
	}

	@Test
	public void showViewAtBringsTheItemToTheMiddleOfTheArc() {
		show(true, 4);
		ArrayAdapter<String> many = adapter((Activity) mRoot.getContext(), true, "up", 40);
		mUp.setAdapter(many);
		mUp.showViewAt(20);
		idle();
		View v = item(mUp, "up20");
		float dx = mUp.getWidth() - centerX(v);
		float dy = mUp.getHeight() - centerY(v);
		assertEquals(45, Math.toDegrees(Math.atan2(dx / 300, dy / 420)), 5);
	}
}
