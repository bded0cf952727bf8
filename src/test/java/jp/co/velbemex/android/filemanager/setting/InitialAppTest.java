/*
 * Tests InitialApp at launch: the agreement dialog, the free-use notice shown to unlicensed users,
 * and routing to DefaultBrowser or CUIActivity. setUp makes Robolectric reject activities missing
 * from the manifest and reports external storage as mounted. Button handlers post their work to
 * the main looper, so idle() runs after every press before anything is checked.
 */
package jp.co.velbemex.android.filemanager.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import jp.co.velbemex.android.filemanager.DefaultBrowser;
import jp.co.velbemex.android.filemanager.R;
import jp.co.velbemex.android.filemanager.cui.CUIActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InitialAppTest {

	@Before
	public void setUp() {
		// With activity checking on, starting an activity the manifest does not declare throws, so
		// every started screen here must be declared.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// External storage is reported as mounted for the whole launch.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void disagreeClosesTheApp() {
		InitialApp app = Robolectric.buildActivity(InitialApp.class).setup().get();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(app.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void agreeWithoutLicenceShowsTheFreeNoticeOnceADayThenTheBrowser() {
		InitialApp app = Robolectric.buildActivity(InitialApp.class).setup().get();
		Dialog agreement = ShadowDialog.getLatestDialog();
		((AlertDialog) agreement).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice != agreement && notice.isShowing());
		// The getBoolean default is true, so reading false proves that agreeing without a license
		// wrote false.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(InitialApp.LICENSE_PREFERENCE, true));
		notice.findViewById(R.id.cancelButton).performClick();
		idle();
		assertEquals(DefaultBrowser.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// A second launch the same day shows no new notice: the latest dialog is still the first
		// one, and the app goes straight to the browser and finishes.
		InitialApp again = Robolectric.buildActivity(InitialApp.class).setup().get();
		idle();
		assertTrue(ShadowDialog.getLatestDialog() == notice);
		assertTrue(again.isFinishing());
		assertEquals(DefaultBrowser.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void savedConsoleModeOpensTheConsole() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(InitialApp.AGREED, true).putInt("view_kind", 6).commit();
		InitialApp app = Robolectric.buildActivity(InitialApp.class).setup().get();
		// With agreement skipped, the dialog shown is the free notice, and cancelling it moves on
		// to the saved mode.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancelButton).performClick();
		idle();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(CUIActivity.class.getName(), next.getComponent().getClassName());
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
