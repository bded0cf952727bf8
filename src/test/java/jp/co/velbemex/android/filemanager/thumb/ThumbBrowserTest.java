package jp.co.velbemex.android.filemanager.thumb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import jp.co.velbemex.android.filemanager.DefaultBrowser;
import jp.co.velbemex.android.filemanager.DefaultModeDataAdapter;
import jp.co.velbemex.android.filemanager.R;
import jp.co.velbemex.android.filemanager.data.FileInfo;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-mdpi")
public class ThumbBrowserTest {
	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	private static void waitFor(RoutingListView list, String title) throws InterruptedException {
		for (int i = 0; i < 500 && item(list, title) == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(title, item(list, title));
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

	private static FileInfo focused(AdapterView<?> list) {
		for (FileInfo info : ((DefaultModeDataAdapter) list.getAdapter()).getAllItems()) {
			if (info.isFocus()) {
				return info;
			}
		}
		return null;
	}

	private static void press(View root, View item, long millis) {
		int[] at = new int[2];
		item.getLocationInWindow(at);
		float x = at[0] + item.getWidth() / 2f;
		float y = at[1] + item.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		root.dispatchTouchEvent(MotionEvent.obtain(now, now + millis, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void thumbModeBrowsesDownAndBackAndMirrorsToTheLeft() throws Exception {
		File home = mTmp.newFolder("home");
		new File(home, "docs").mkdir();
		new File(home, "music").mkdir();
		new File(home, "music/song.mp3").createNewFile();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("KEY_HOME_PATH_SETTING", home.getPath()).putInt("view_kind", 2)
				.putInt("thumb_view_kind", 2).commit();
		DefaultBrowser browser = Robolectric.buildActivity(DefaultBrowser.class).setup().get();
		View root = browser.getWindow().getDecorView();
		CurveListViewDown down = (CurveListViewDown) browser.findViewById(R.id.listview_down_right);
		CurveListViewUp up = (CurveListViewUp) browser.findViewById(R.id.listview_up_right);

		waitFor(down, "music");
		waitFor(up, "home");
		assertEquals("home", focused(up).getName());

		press(root, item(down, "music"), 50);
		waitFor(down, "song.mp3");
		waitFor(up, "docs");
		assertEquals("music", focused(up).getName());

		browser.findViewById(R.id.btn_thumb_back).performClick();
		waitFor(down, "music");
		waitFor(up, "home");

		press(root, item(down, "docs"), 1000);
		ListAdapter menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
		boolean copyEnabled = false;
		for (int i = 0; i < menu.getCount(); i++) {
			MenuItem menuItem = (MenuItem) menu.getItem(i);
			copyEnabled |= menuItem.getItemId() == 2 && menuItem.isEnabled();
		}
		assertTrue(copyEnabled);
		ShadowDialog.getLatestDialog().dismiss();

		browser.onContextItemSelected(new RoboMenuItem(122));
		CurveListViewDown left = (CurveListViewDown) browser.findViewById(R.id.listview_down_left);
		waitFor(left, "music");
		assertEquals(View.VISIBLE, browser.findViewById(R.id.thumb_left).getVisibility());
		assertEquals(View.GONE, browser.findViewById(R.id.thumb_right).getVisibility());
		assertTrue(item(left, "music").getLeft() < root.getWidth() / 2);

		browser.onContextItemSelected(new RoboMenuItem(112));
		ListView list = (ListView) browser.findViewById(R.id.list);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, browser.findViewById(R.id.thumb_left).getVisibility());
		assertEquals(2, list.getAdapter().getCount());
	}
}
