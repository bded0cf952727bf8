/*
 * Shows the recycle bin settings: a list for the keep period, whose choice is saved as an int
 * under the list's own key, and an action row that asks for confirmation before emptying the bin.
 * The period flag is read when the screen opens, and the period is compared with a value kept in a
 * static field. On close, a change in either restarts the auto-empty schedule through
 * RecycleBinControl. Other code can set that static value with preservePeriodDay.
 */
package jp.co.velbemex.android.filemanager.setting;

import android.content.Context;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;

import jp.co.velbemex.android.filemanager.R;
import jp.co.velbemex.android.filemanager.controller.commons.SettingController;
import jp.co.velbemex.android.filemanager.data.Def;
import jp.co.velbemex.android.filemanager.operation.CustomizeConfirmDialog;
import jp.co.velbemex.android.filemanager.operation.EmptyRecycleBinTask;
import jp.co.velbemex.android.filemanager.recyclebin.RecycleBinControl;

/**
 * The recycle bin settings screen.
 */
public class RecyclebinCustomize extends PreferenceActivity {

    /**
     * Shared by all instances and 0 until preservePeriodDay sets it, so a first close with any
     * nonzero period counts as a change.
     */
    private static int sPreservedPeriodDay;
    /**
     * The flag as it stood when this screen was created, compared again in onDestroy.
     */
    private boolean mCheckPeriod;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.recycle_setting_dialog_title);
        addPreferencesFromResource(R.xml.recyclebin_preferences);
        mCheckPeriod = getCheckPeriod(this);

        final ListPreference period = (ListPreference) findPreference(Def.KEY_RECYCLE_BIN_PERIOD_VALUE);
        // The list works on strings, so the stored int is turned into one to select the matching
        // entry; the summary then shows that entry's label.
        period.setValue(String.valueOf(getDayPeriod(this)));
        period.setSummary(period.getEntry());
        period.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Stores the choice as an int parsed from the entry value, e.g. "30" becomes 30; a
                // value that is not a number makes parseInt throw.
                PreferenceManager.getDefaultSharedPreferences(RecyclebinCustomize.this).edit()
                        .putInt(Def.KEY_RECYCLE_BIN_PERIOD_VALUE, Integer.parseInt((String) newValue)).commit();
                // getEntry() still reflects the old value during this callback, so the label is
                // looked up from the index of newValue instead.
                period.setSummary(period.getEntries()[period.findIndexOfValue((String) newValue)]);
                return true;
            }
        });
        // The row's key is the entry name of this string resource, so the key in the preference
        // XML must equal that name.
        findPreference(getResources().getResourceEntryName(R.string.recycle_setting_empty_now))
                .setOnPreferenceClickListener(new OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        showEmptyConfirmDialog();
                        return true;
                    }
                });
    }

    private void showEmptyConfirmDialog() {
        final CustomizeConfirmDialog dialog = new CustomizeConfirmDialog(this);
        dialog.setTitle(R.string.recycle_empty_confirm_title);
        dialog.setIcon(R.drawable.fe_dialog);
        dialog.setContent(getString(R.string.recycle_empty_confirm_mess));
        dialog.setPositiveButton(R.string.btn_ok, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Dismisses first, then starts the emptying task on the bin folder with this
                // title.
                new EmptyRecycleBinTask(RecyclebinCustomize.this, RecycleBinControl.getBinFolder(),
                        getString(R.string.recycle_empty_tast_title), null, 0, true).execute();
            }
        });
        dialog.setNegativeButton(R.string.btn_cancel, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * A changed period restarts the auto-empty schedule.
     */
    @Override
    protected void onDestroy() {
        // Restarts only when something differs, and then records the new period so that a later
        // close with no change does not restart it again.
        if (getCheckPeriod(this) != mCheckPeriod || getDayPeriod(this) != sPreservedPeriodDay) {
            RecycleBinControl.startRecycleBinEmptySchedule(this);
            sPreservedPeriodDay = getDayPeriod(this);
        }
        super.onDestroy();
    }

    public static boolean getCheckPeriod(Context context) {
        return SettingController.getRecyclePeriodCheck(context);
    }

    /**
     * @return the period in days
     */
    public static int getDayPeriod(Context context) {
        return SettingController.getRecyclePeriod(context);
    }

    public static void preservePeriodDay(int day) {
        sPreservedPeriodDay = day;
    }
}
