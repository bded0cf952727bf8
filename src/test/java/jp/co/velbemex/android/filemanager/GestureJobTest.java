/*
 * Runs the gesture feature end to end across several screens. InitialApp's first launch creates an
 * empty gesture store. GesturingCustomize then registers a go-back stroke and a second stroke tied
 * to a shell script, which is picked through GetFileBrowser. Finally DefaultBrowser shows its
 * gesture pad only after an accelerometer shake, and acts on a stroke it recognises. The screens
 * share the default shared preferences, the gesture store file under Def.PATH_GESTURE_STORE and
 * the emulated external storage. Listings load asynchronously, so every navigation step is
 * followed by waitFor.
 */
package jp.co.velbemex.android.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import jp.co.velbemex.android.filemanager.data.Def;
import jp.co.velbemex.android.filemanager.data.FileInfo;
import jp.co.velbemex.android.filemanager.data.SDCardFile;
import jp.co.velbemex.android.filemanager.setting.GesturingCustomize;
import jp.co.velbemex.android.filemanager.setting.GesturingCustomizeTest;
import jp.co.velbemex.android.filemanager.setting.InitialApp;

@RunWith(RobolectricTestRunner.class)
public class GestureJobTest {
	/**
	 * Coordinate lists handed to GesturingCustomizeTest's draw helpers; BACK and USER are
	 * registered below, while UNKNOWN never is, so it checks that a stroke matching nothing
	 * changes nothing.
	 */
	private static final float[] BACK = { 300, 100, 160, 100, 20, 100 };
	private static final float[] USER = { 20, 20, 150, 300, 280, 20 };
	private static final float[] UNKNOWN = { 100, 20, 100, 160, 100, 300 };

	/**
	 * Polls up to 200 rounds of 20 ms (about 4 s), idling the main looper each round so posted
	 * results are delivered; it returns once no scanner is running, an adapter exists and the
	 * current folder's absolute path equals the target, otherwise it fails with AssertionError.
	 */
	private static void waitFor(BaseBrowser browser, File folder) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (browser.mDirectoryScanner == null && browser.mMainAdapter != null
					&& browser.mCurrentDirectory.getAbsolutePath().equals(folder.getAbsolutePath())) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no listing of " + folder);
	}

	@Test
	public void registeredGesturesGoBackOrRunTheirScriptAfterAShake() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File home = new File(Environment.getExternalStorageDirectory(), "home");
		File sub = new File(home, "sub");
		sub.mkdirs();
		// Written before any screen is built because the screens read these values when they
		// start; the home path makes DefaultBrowser open in home, which the first waitFor relies
		// on.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("setting_key_status_gesture", true)
				.putBoolean(InitialApp.AGREED, true).putInt("view_kind", 3)
				.putString("KEY_HOME_PATH_SETTING", home.getAbsolutePath()).commit();
		// Makes Robolectric reject starting an activity the manifest does not declare, so the
		// launch checks below would catch a missing declaration.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		File store = new File(Def.PATH_GESTURE_STORE, Def.GESTURE_FILE_NAME);
		// Deleting the store forces the first-launch path to create it; the next assertions expect
		// a library that loads and has no entries.
		store.delete();
		InitialApp start = Robolectric.buildActivity(InitialApp.class).setup().get();
		ShadowDialog.getLatestDialog().findViewById(R.id.cancelButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(DefaultBrowser.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		GestureLibrary library = GestureLibraries.fromFile(store);
		assertTrue(library.load());
		assertTrue(library.getGestureEntries().isEmpty());
		// The accelerometer is added before DefaultBrowser starts, so the browser's shake listener
		// has a sensor to attach to.
		ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(accelerometer);
		// The script writes made.txt relative to its working folder, and the final assertion looks
		// for it in home, so the script must run with home as its working folder.
		File script = new File(home, "make.sh");
		FileWriter writer = new FileWriter(script);
		writer.write("echo made > made.txt\n");
		writer.close();

		GesturingCustomize customize = Robolectric.buildActivity(GesturingCustomize.class).setup().get();
		// Clicking item 1 and then drawing BACK is what makes BACK the stroke that later moves the
		// browser up a folder.
		shadowOf(customize.getListView()).performItemClick(1);
		GesturingCustomizeTest.drawAndRegister(BACK);
		customize.findViewById(R.id.ges_add).performClick();
		AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) add.findViewById(R.id.add_ges_name_edit)).setText("Make");
		// The spinner click starts GetFileBrowser for a result; the test builds that activity from
		// the captured intent and hands its result back with receiveResult, because Robolectric
		// does not pass results between activities by itself.
		add.findViewById(R.id.add_ges_script_spiner).performClick();
		ShadowActivity.IntentForResult browse = shadowOf(customize).getNextStartedActivityForResult();
		GetFileBrowser picker = Robolectric.buildActivity(GetFileBrowser.class, browse.intent).setup().get();
		waitFor(picker, home);
		ListView list = (ListView) picker.findViewById(R.id.list);
		// The script is picked by full path rather than by position, since the listing order is
		// not fixed here.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((FileInfo) list.getAdapter().getItem(i)).getFullName().equals(script.getAbsolutePath())) {
				shadowOf(list).performItemClick(i);
			}
		}
		assertTrue(picker.isFinishing());
		shadowOf(customize).receiveResult(browse.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// Confirming the dialog saves "Make" with the chosen script; the stroke registered right
		// after it is the one bound to that script.
		add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		GesturingCustomizeTest.drawAndRegister(USER);

		DefaultBrowser browser = Robolectric.buildActivity(DefaultBrowser.class).setup().get();
		waitFor(browser, home);
		browser.browseTo(new SDCardFile(sub.getAbsolutePath()));
		waitFor(browser, sub);
		View pad = browser.findViewById(R.id.gesture_frame);
		// The pad starts hidden and is revealed only by a shake.
		assertEquals(View.GONE, pad.getVisibility());

		// A z value 40 above gravity counts as a shake; the later shake uses a new timestamp.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 0, 0, SensorManager.GRAVITY_EARTH + 40 }).setTimestamp(1).build());
		assertEquals(View.VISIBLE, pad.getVisibility());
		// An unknown stroke leaves the pad open and the browser still in sub.
		GesturingCustomizeTest.draw(browser.mGestureOverlayView, UNKNOWN);
		assertEquals(View.VISIBLE, pad.getVisibility());
		assertEquals(sub.getAbsolutePath(), browser.mCurrentDirectory.getAbsolutePath());

		GesturingCustomizeTest.draw(browser.mGestureOverlayView, BACK);
		// BACK moves the browser from sub up to home and hides the pad again.
		waitFor(browser, home);
		assertEquals(View.GONE, pad.getVisibility());

		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 0, 0, SensorManager.GRAVITY_EARTH + 40 }).setTimestamp(2).build());
		GesturingCustomizeTest.draw(browser.mGestureOverlayView, USER);
		File made = new File(home, "made.txt");
		// The script runs off the test thread, so the file is polled for up to about 4 s.
		for (int i = 0; i < 200 && !made.exists(); i++) {
			Thread.sleep(20);
		}
		assertTrue(made.exists());
	}
}
