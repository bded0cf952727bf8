/*
 * Tests GestureSensivitySetting, where the typed sensitivity is checked against the seek bar's
 * maximum and saved under "key_sensitivity_saved_value" when the Set button is pressed. The field
 * starts at 20 and the bar's maximum is 50. A refused value leaves the stored number unchanged and
 * shows a toast naming the limit.
 */
package jp.co.velbemex.android.filemanager.setting;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import jp.co.velbemex.android.filemanager.R;

@RunWith(RobolectricTestRunner.class)
public class GestureSensivitySettingTest {

	@Test
	public void savesAValueInRangeAndRefusesOnePastTheMax() {
		GestureSensivitySetting activity = Robolectric.buildActivity(GestureSensivitySetting.class).setup().get();
		EditText edit = (EditText) activity.findViewById(R.id.edit_sensitivity);
		assertEquals("20", edit.getText().toString());
		// The bar's maximum of 50 is the upper bound the save checks against.
		assertEquals(50, ((SeekBar) activity.findViewById(R.id.seek_sensitivity)).getMax());

		edit.setText("35");
		activity.findViewById(R.id.set_btn_sensitivity).performClick();
		assertEquals(35, PreferenceManager.getDefaultSharedPreferences(activity).getInt("key_sensitivity_saved_value", -1));
		assertEquals(activity.getString(R.string.setting_sensitivity_msg_save_success), ShadowToast.getTextOfLatestToast());

		// 51 is one past the maximum, so it is refused and 35 stays stored.
		edit.setText("51");
		activity.findViewById(R.id.set_btn_sensitivity).performClick();
		assertEquals(35, PreferenceManager.getDefaultSharedPreferences(activity).getInt("key_sensitivity_saved_value", -1));
		assertEquals(activity.getString(R.string.setting_sensitivity_msg_err_input_lqt_max, "50"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refusesANumberTooLongForAnInt() {
		GestureSensivitySetting activity = Robolectric.buildActivity(GestureSensivitySetting.class).setup().get();
		((EditText) activity.findViewById(R.id.edit_sensitivity)).setText("99999999999");
		activity.findViewById(R.id.set_btn_sensitivity).performClick();
		assertEquals(-1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("key_sensitivity_saved_value", -1));
		assertEquals(activity.getString(R.string.setting_sensitivity_msg_err_input_lqt_max, "50"), ShadowToast.getTextOfLatestToast());
	}
}
