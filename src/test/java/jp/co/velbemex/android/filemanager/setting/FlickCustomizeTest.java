/*
 * Covers FlickCustomize, a list of eight flick directions in which tapping a row opens a dialog
 * listing operations. The chosen value is saved under a per-direction key and read back by
 * SettingController.getFlickCustomizeSetting as FlickLeafInfo entries. choose performs one pick
 * from start to finish and drains the main looper, so any posted work has run before the asserts.
 */
package jp.co.velbemex.android.filemanager.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import jp.co.velbemex.android.filemanager.R;
import jp.co.velbemex.android.filemanager.controller.commons.SettingController;
import jp.co.velbemex.android.filemanager.flick.FlickLeafInfo;
import jp.co.velbemex.android.filemanager.flick.FlickViewInfo;

@RunWith(RobolectricTestRunner.class)
public class FlickCustomizeTest {

	/**
	 * The value's index in flick_operation_values is the dialog row to click, so the value must
	 * appear in that array.
	 */
	private static void choose(ListView list, int direction, String value) {
		List<String> values = Arrays.asList(list.getResources().getStringArray(R.array.flick_operation_values));
		// The list position doubles as the direction index, the same index later used in
		// mLsLeafInfo.
		list.performItemClick(null, direction, direction);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getListView().performItemClick(null, values.indexOf(value), 0);
		// The click posts the dismiss to the dialog's window, which is never attached here.
		dialog.dismiss();
		// Running queued main-thread work here lets the pick finish before the caller checks the
		// stored setting.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void choosingAnOperationForADirectionSetsThatLeaf() {
		FlickCustomize activity = Robolectric.buildActivity(FlickCustomize.class).setup().get();
		ListView list = activity.getListView();
		// Row 4 is the right direction: the test expects the key flick_direction_right and a
		// degree of 180 for it.
		int right = 4;
		choose(list, right, "property");

		assertEquals("property", PreferenceManager.getDefaultSharedPreferences(activity)
				.getString("flick_direction_right", null));
		FlickLeafInfo leaf = SettingController.getFlickCustomizeSetting(activity).mLsLeafInfo.get(right);
		assertEquals(180f, leaf.getDegree(), 0);
		assertEquals("property", leaf.getOperation());
		// "Properties" is the display text for the value "property".
		assertEquals("Properties", leaf.getText());
		assertTrue(leaf.isEnable());

		// Picking the unselected entry keeps leaf 4 in the list but disables it.
		choose(list, right, activity.getString(R.string.flick_operation_un_selected));
		assertFalse(SettingController.getFlickCustomizeSetting(activity).mLsLeafInfo.get(right).isEnable());
	}

	@Test
	public void everyDefaultIsANamedOperation() {
		FlickCustomize activity = Robolectric.buildActivity(FlickCustomize.class).setup().get();
		FlickViewInfo info = SettingController.getFlickCustomizeSetting(activity);
		// One leaf per direction, eight in all.
		assertEquals(8, info.mLsLeafInfo.size());
		for (FlickLeafInfo leaf : info.mLsLeafInfo) {
			// The leaf's text is the failure message, so a null operation names the leaf it
			// belongs to.
			assertNotNull(leaf.getOperation(), leaf.getText());
			assertTrue(leaf.isEnable());
		}
		// The names and values arrays must have the same length so that every value has a name at
		// the same position.
		assertEquals(activity.getResources().getStringArray(R.array.flick_operation_names).length,
				activity.getResources().getStringArray(R.array.flick_operation_values).length);
	}
}
