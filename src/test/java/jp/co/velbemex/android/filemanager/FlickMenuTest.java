/*
 * Drives the flick menu of a DefaultBrowser under Robolectric by sending raw touch events: a long
 * press on the first row opens a FlickView around the finger, and a slide or tap on one of its
 * leaves runs that leaf's operation. setUp turns the flick setting on, sets home and builds the
 * activity; longPressFirstItem must run before leafPoint or slideAndLift, as it records the press
 * point in mX and mY that both use. content reads the browser's leaf setup by reflection so tests
 * can check each leaf's operation and whether it is accessible.
 */
package jp.co.velbemex.android.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ListView;
import jp.co.velbemex.android.filemanager.data.SDCardFile;
import jp.co.velbemex.android.filemanager.flick.FlickPositionManager;
import jp.co.velbemex.android.filemanager.flick.FlickView;
import jp.co.velbemex.android.filemanager.flick.FlickViewInfo;
import jp.co.velbemex.android.filemanager.operation.PropertyDialog;
import jp.co.velbemex.android.filemanager.recyclebin.RecycleBinBrowser;

@RunWith(RobolectricTestRunner.class)
public class FlickMenuTest {
	/**
	 * Leaf indices, each both an index into mLsLeafInfo and a multiple of 45 degrees in leafPoint:
	 * 0 is left, 2 up, 4 right and 6 down.
	 */
	private static final int LEFT = 0;
	private static final int UP = 2;
	private static final int RIGHT = 4;
	private static final int DOWN = 6;

	private File mHome;
	private File mOther;
	private DefaultBrowser mBrowser;
	/**
	 * Press point in window coordinates, set by longPressFirstItem.
	 */
	private float mX;
	private float mY;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File sd = Environment.getExternalStorageDirectory();
		mHome = new File(sd, "home");
		mOther = new File(sd, "other");
		mHome.mkdirs();
		mOther.mkdirs();
		write(new File(mHome, "note.txt"));
		write(new File(mOther, "keep.txt"));
		// The flick setting must be on before the activity is built; the direction settings that
		// tests change later are read when the menu opens.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("setting_key_status_flick", true).putInt("view_kind", 3)
				.putString("KEY_HOME_PATH_SETTING", mHome.getAbsolutePath()).commit();
		mBrowser = Robolectric.buildActivity(DefaultBrowser.class).setup().get();
		waitForListing();
	}

	private static void write(File file) throws Exception {
		FileWriter writer = new FileWriter(file);
		writer.write("hello");
		writer.close();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void waitFor(String what, java.util.concurrent.Callable<Boolean> done) throws Exception {
		// Deadline of 20 seconds of wall time, idling the looper between 20 ms sleeps.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (done.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	private void waitForListing() throws Exception {
		final ListView list = (ListView) mBrowser.findViewById(R.id.list);
		// Waits for laid-out child rows too, since the long press needs row 0's position on
		// screen.
		waitFor("the listing", () -> list.getAdapter() != null && list.getCount() > 0
				&& list.getChildCount() > 0);
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are equal; the events go through the activity so its touch
		// handling sees them as a real finger would.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		mBrowser.dispatchTouchEvent(event);
		idle();
	}

	/** Presses the first row until the flick menu opens around the finger. */
	private void longPressFirstItem() {
		View row = ((ListView) mBrowser.findViewById(R.id.list)).getChildAt(0);
		int[] loc = new int[2];
		row.getLocationInWindow(loc);
		// Centre of row 0, so the press lands inside the row.
		mX = loc[0] + row.getWidth() / 2f;
		mY = loc[1] + row.getHeight() / 2f;
		touch(MotionEvent.ACTION_DOWN, mX, mY);
		// Advances the looper clock past twice the long-press timeout so the long-press callback
		// fires.
		shadowOf(Looper.getMainLooper()).idleFor(ViewConfiguration.getLongPressTimeout() * 2,
				java.util.concurrent.TimeUnit.MILLISECONDS);
		assertNotNull("flick menu open", flickView());
	}

	/** Where the leaf is drawn: around the press, moved inside the view near its edges. */
	private float[] leafPoint(int leaf) {
		FlickView view = flickView();
		int[] loc = new int[2];
		view.getLocationInWindow(loc);
		// The fit margin covers the circle plus a whole leaf, while the leaf centre sits at circle
		// radius plus leaf radius from the centre.
		float radius = view.getRCircle() + 2 * view.getRLeaf();
		float cx = FlickPositionManager.fit(mX, loc[0], view.getWidth(), radius);
		float cy = FlickPositionManager.fit(mY, loc[1], view.getHeight(), radius);
		double distance = view.getRCircle() + view.getRLeaf();
		double rad = Math.toRadians(leaf * 45);
		// Subtracting both terms flips the angle: for leaf 2, cos is 0 and sin is 1, so the point
		// is distance above the centre; leaf 6 gives sin of -1 and a point below.
		return new float[] { cx - (float) (distance * Math.cos(rad)), cy - (float) (distance * Math.sin(rad)) };
	}

	/** Slides from the press onto a leaf and lifts the finger there. */
	private void slideAndLift(int leaf) {
		float[] p = leafPoint(leaf);
		// The finger passes the midpoint before reaching the leaf, so the move arrives in two
		// steps.
		touch(MotionEvent.ACTION_MOVE, (mX + p[0]) / 2, (mY + p[1]) / 2);
		touch(MotionEvent.ACTION_MOVE, p[0], p[1]);
		touch(MotionEvent.ACTION_UP, p[0], p[1]);
	}

	private FlickView flickView() {
		FrameLayout frame = (FrameLayout) mBrowser.findViewById(R.id.frameLayout1);
		for (int i = 0; i < frame.getChildCount(); i++) {
			if (frame.getChildAt(i) instanceof FlickView) {
				return (FlickView) frame.getChildAt(i);
			}
		}
		return null;
	}

	private FlickViewInfo content() {
		// mFlickContent is private, so it is read by reflection.
		return ReflectionHelpers.getField(mBrowser, "mFlickContent");
	}

	@Test
	public void copyByFlickThenPasteByFlickInAnotherFolder() throws Exception {
		longPressFirstItem();
		// With nothing copied the left leaf holds copy; lifting on it fills mCopyList and closes
		// the menu.
		assertEquals("copy", content().mLsLeafInfo.get(LEFT).getOperation());
		slideAndLift(LEFT);
		assertNull("flick menu closed", flickView());
		assertNotNull(mBrowser.mCopyList);

		mBrowser.browseTo(new SDCardFile(mOther.getAbsolutePath()));
		waitForListing();
		longPressFirstItem();
		assertEquals("paste", content().mLsLeafInfo.get(UP).getOperation());
		// Once a copy exists, the up leaf holds paste and is accessible.
		assertTrue(content().mLsLeafInfo.get(UP).isAccessible());
		slideAndLift(UP);
		final File pasted = new File(mOther, "note.txt");
		// note.txt holds the 5 bytes of hello, so a length of 5 means the copy finished.
		waitFor("the copy", () -> pasted.exists() && pasted.length() == 5);
		assertTrue(new File(mHome, "note.txt").exists());
	}

	@Test
	public void pasteWithNothingCopiedIsInaccessibleAndDoesNothing() {
		longPressFirstItem();
		// With nothing copied the paste leaf is inaccessible while copy is not.
		assertFalse(content().mLsLeafInfo.get(UP).isAccessible());
		assertTrue(content().mLsLeafInfo.get(LEFT).isAccessible());
		slideAndLift(UP);
		assertNull(flickView());
		// Lifting on the inaccessible leaf starts no task and home still holds just note.txt.
		assertNull(mBrowser.mTask);
		assertEquals(1, mHome.list().length);
	}

	@Test
	public void leafCustomisedToPropertyOpensTheProperties() throws Exception {
		// Written after the activity is built, yet the right leaf still runs the property
		// operation, so the setting is read when the menu opens.
		PreferenceManager.getDefaultSharedPreferences(mBrowser).edit()
				.putString("flick_direction_right", "property").commit();
		longPressFirstItem();
		slideAndLift(RIGHT);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof PropertyDialog);
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.cancelButton).performClick();
		// The finished task's completion message drops it from the browser.
		waitFor("the property task", () -> mBrowser.mTask == null);
	}

	@Test
	public void tappingTheRecycleBinLeafOpensTheRecycleBin() {
		PreferenceManager.getDefaultSharedPreferences(mBrowser).edit()
				.putString("flick_direction_lower", "recycle_bin").commit();
		longPressFirstItem();
		touch(MotionEvent.ACTION_UP, mX, mY);
		// A release without a slide keeps the menu open, so a leaf can then be tapped.
		assertNotNull("menu stays open after a press without a slide", flickView());
		float[] p = leafPoint(DOWN);
		touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
		touch(MotionEvent.ACTION_UP, p[0], p[1]);
		assertNull(flickView());
		Intent started = shadowOf(mBrowser).getNextStartedActivity();
		// The lower leaf, set to recycle_bin, starts RecycleBinBrowser.
		assertEquals(RecycleBinBrowser.class.getName(), started.getComponent().getClassName());
	}
}
