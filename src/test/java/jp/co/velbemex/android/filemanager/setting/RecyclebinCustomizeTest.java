package jp.co.velbemex.android.filemanager.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.velbemex.android.filemanager.data.Def;

@RunWith(RobolectricTestRunner.class)
public class RecyclebinCustomizeTest {

    @Test
    public void periodIsOffAndAWeekUntilSet() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(RecyclebinCustomize.getCheckPeriod(context));
        assertEquals(7, RecyclebinCustomize.getDayPeriod(context));
    }

    @Test
    public void periodTurnedOnWithOneDayIsStoredAsDays() {
        RecyclebinCustomize activity = Robolectric.buildActivity(RecyclebinCustomize.class).setup().get();
        CheckBoxPreference check = (CheckBoxPreference) activity.findPreference(Def.KEY_RECYCLE_BIN_CHECK_PERIOD);
        ListPreference period = (ListPreference) activity.findPreference(Def.KEY_RECYCLE_BIN_PERIOD_VALUE);
        assertEquals("1 week", period.getSummary());

        check.setChecked(true);
        assertTrue(period.getOnPreferenceChangeListener().onPreferenceChange(period, "1"));
        period.setValue("1");

        assertTrue(RecyclebinCustomize.getCheckPeriod(activity));
        assertEquals(1, RecyclebinCustomize.getDayPeriod(activity));
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt(Def.KEY_RECYCLE_BIN_PERIOD_VALUE, 0));
        assertEquals("1 day", period.getSummary());
    }
}
