/*
 * Tests GesturingCustomize: registering a stroke for a built-in operation, and adding a user
 * gesture with a name and a picked script, then deleting it. Strokes are saved to a GestureLibrary
 * file at Def.PATH_GESTURE_STORE. A user gesture also gets a row in GestureDatabaseAdapter whose
 * entry column is its key in that library. draw sends synthetic touch events to the overlay, and
 * drawAndRegister does this in the latest dialog and presses register. Dialog-driven deletion
 * posts work, so the main looper is idled before asserting.
 */
package jp.co.velbemex.android.filemanager.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.EditText;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.velbemex.android.filemanager.GetFileBrowser;
import jp.co.velbemex.android.filemanager.R;
import jp.co.velbemex.android.filemanager.data.Def;

@RunWith(RobolectricTestRunner.class)
public class GesturingCustomizeTest {

	/**
	 * Draws one stroke through three points, ten moves a segment.
	 */
	public static void draw(GestureOverlayView overlay, float... p) {
		// All events share the down time t; event times advance in 10 ms steps, giving a 210 ms
		// stroke.
		long t = SystemClock.uptimeMillis();
		overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
		// Moves 1 to 10 run from the first point to the second and moves 11 to 20 from the second
		// to the third; for i = 15, s = 2 and f = (15 - 10) / 10 = 0.5, halfway along the second
		// segment, and i = 10 gives f = 1.0, exactly on the middle point.
		for (int i = 1; i <= 20; i++) {
			int s = i <= 10 ? 0 : 2;
			float f = (i - s * 5) / 10f;
			overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
					p[s] + (p[s + 2] - p[s]) * f, p[s + 1] + (p[s + 3] - p[s + 1]) * f, 0));
		}
		// The up event lands on the third point, 10 ms after the last move at t + 200.
		overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 210, MotionEvent.ACTION_UP, p[4], p[5], 0));
	}

	/**
	 * The latest dialog must be the drawing dialog; its register button has to be disabled until a
	 * stroke is drawn.
	 */
	public static void drawAndRegister(float... p) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertFalse(dialog.findViewById(R.id.btn_register).isEnabled());
		draw((GestureOverlayView) dialog.findViewById(R.id.gestures_overlay), p);
		dialog.findViewById(R.id.btn_register).performClick();
	}

	/**
	 * Loads the library from its file on every call, so the asserts see what was written to disk.
	 */
	private static GestureLibrary library() {
		GestureLibrary library = GestureLibraries.fromFile(new File(Def.PATH_GESTURE_STORE, Def.GESTURE_FILE_NAME));
		library.load();
		return library;
	}

	@Test
	public void registersTheGestureOfABuiltInOperation() {
		GesturingCustomize activity = Robolectric.buildActivity(GesturingCustomize.class).setup().get();
		// Row 1 is the built-in operation whose stroke is stored under Def.GESTURE_BACK.
		shadowOf(activity.getListView()).performItemClick(1);
		// A V-shaped stroke: down to the bottom middle and back up to the right.
		drawAndRegister(20, 20, 150, 300, 280, 20);

		assertEquals(activity.getString(R.string.reg_gesture_success), ShadowToast.getTextOfLatestToast());
		assertEquals(1, library().getGestures(Def.GESTURE_BACK).size());
	}

	@Test
	public void addsAUserGestureWithAPickedScriptAndDeletesIt() {
		final GesturingCustomize activity = Robolectric.buildActivity(GesturingCustomize.class).setup().get();
		activity.findViewById(R.id.ges_add).performClick();
		AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();

		// Validation order: empty name first, then missing script, then a name that matches a
		// built-in gesture.
		add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(activity.getString(R.string.ges_add_err_empty_name), ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.add_ges_name_edit)).setText(activity.getString(R.string.ges_back));
		add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(activity.getString(R.string.ges_add_err_empty_script), ShadowToast.getTextOfLatestToast());

		add.findViewById(R.id.add_ges_script_spiner).performClick();
		// Tapping the script field must start GetFileBrowser for a result; the reply is delivered
		// with result code 2 and the path in EXTRA_SCRIPT_FILE.
		ShadowActivity.IntentForResult browse = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(GetFileBrowser.class.getName(), browse.intent.getComponent().getClassName());
		assertEquals(Def.REQ_CODE_BROWSE_FILE_SCRIPT, browse.requestCode);
		shadowOf(activity).receiveResult(browse.intent, 2, new Intent().putExtra(Def.EXTRA_SCRIPT_FILE, "/x/run.sh"));
		add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(activity.getString(R.string.ges_add_err_identical_ges), ShadowToast.getTextOfLatestToast());

		((EditText) add.findViewById(R.id.add_ges_name_edit)).setText("Run");
		add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A valid name closes the add dialog and hands over to the drawing dialog.
		assertFalse(add.isShowing());
		drawAndRegister(20, 20, 150, 300, 280, 20);
		assertEquals(activity.getString(R.string.ges_add_msg_success), ShadowToast.getTextOfLatestToast());

		GestureDatabaseAdapter db = new GestureDatabaseAdapter(activity).open();
		Cursor cursor = db.getAllGestures();
		assertTrue(cursor.moveToFirst());
		// The entry key is generated by the screen, so it is read from the database and then used
		// as the library key.
		String entry = cursor.getString(1);
		assertEquals("Run", cursor.getString(2));
		assertEquals("/x/run.sh", cursor.getString(3));
		cursor.close();
		assertEquals(1, library().getGestures(entry).size());

		// The new gesture is the last row of the list.
		final int position = activity.getListAdapter().getCount() - 1;
		// Item id 1 selects delete here; getMenuInfo is overridden to supply the row position a
		// long press would give.
		activity.onContextItemSelected(new RoboMenuItem(1) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, 0);
			}
		});
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the posted deletion and its toast before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.ges_del_msg_success), ShadowToast.getTextOfLatestToast());
		cursor = db.getGesture(entry);
		assertEquals(0, cursor.getCount());
		cursor.close();
		db.close();
		// The library returns null for an entry with no strokes left.
		assertNull(library().getGestures(entry));
		// The list is one row shorter than before the delete.
		assertEquals(position, activity.getListAdapter().getCount());
	}
}
