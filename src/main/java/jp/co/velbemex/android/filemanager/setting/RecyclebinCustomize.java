package jp.co.velbemex.android.filemanager.setting;

import android.content.Context;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import jp.co.velbemex.android.filemanager.R;
import jp.co.velbemex.android.filemanager.data.Def;

/**
 * The recycle bin settings screen.
 */
public class RecyclebinCustomize extends PreferenceActivity {

    private static int mPreservedPeriodDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.recycle_setting_dialog_title);
        addPreferencesFromResource(R.xml.recyclebin_preferences);

        final ListPreference period = (ListPreference) findPreference(Def.KEY_RECYCLE_BIN_PERIOD_VALUE);
        period.setValue(String.valueOf(getDayPeriod(this)));
        period.setSummary(period.getEntry());
        period.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                PreferenceManager.getDefaultSharedPreferences(RecyclebinCustomize.this).edit()
                        .putInt(Def.KEY_RECYCLE_BIN_PERIOD_VALUE, Integer.parseInt((String) newValue)).commit();
                period.setSummary(period.getEntries()[period.findIndexOfValue((String) newValue)]);
                return true;
            }
        });
    }

    public static boolean getCheckPeriod(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(Def.KEY_RECYCLE_BIN_CHECK_PERIOD, false);
    }

    /**
     * @return the period in days
     */
    public static int getDayPeriod(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(Def.KEY_RECYCLE_BIN_PERIOD_VALUE,
                Integer.parseInt(context.getString(R.string.recycle_setting_period_default_value)));
    }

    public static void preservePeriodDay(int day) {
        mPreservedPeriodDay = day;
    }
}
