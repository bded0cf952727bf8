/*
 * Drives the ApplicationSetting preference screen the way a user would, by tapping rows through
 * PreferenceClicks.click. Each test then reads the outcome back through SettingController, shared
 * preferences, the latest dialog, the latest toast or the next started intent. setUp swaps the
 * async task executor for one that drops every command, so no background task the screen starts
 * ever runs. Dialog tests follow one chain: tap a row, take ShadowDialog.getLatestDialog, press a
 * button, then assert on saved state. Paid entries are reached by writing the "license" flag
 * directly; the last test leaves it unset to reach the purchase dialog.
 */
package jp.co.velbemex.android.filemanager.setting;

import static jp.co.velbemex.android.filemanager.setting.PreferenceClicks.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import jp.co.velbemex.android.filemanager.R;
import jp.co.velbemex.android.filemanager.controller.commons.SettingController;
import jp.co.velbemex.android.filemanager.data.Def;
import jp.co.velbemex.android.filemanager.operation.CustomizeConfirmDialog;
import jp.co.velbemex.android.filemanager.operation.SubFolderDialog;

@RunWith(RobolectricTestRunner.class)
public class ApplicationSettingTest {

    /**
     * Screen under test, built fresh for every test by setUp.
     */
    private ApplicationSetting mActivity;

    @Before
    public void setUp() {
        // the folder picker's deep scan of every folder stays unstarted
        ShadowPausedAsyncTask.overrideExecutor(command -> { });
        // setup() runs create, start and resume, so the preference list and its root adapter exist
        // before click searches them.
        mActivity = Robolectric.buildActivity(ApplicationSetting.class).setup().get();
    }

    @Test
    public void flickAndGestureSwitchesPersist() {
        // Both boxes start unchecked, so one tap each turns them on; the asserts check that the
        // tap reached the stored value.
        click(mActivity, "setting_key_status_flick");
        click(mActivity, "setting_key_status_gesture");
        assertTrue(SettingController.getFlickStatusSetting(mActivity));
        assertTrue(SettingController.getGestureStatusSetting(mActivity));

        // A second activity built on the same preferences must show both boxes checked, which
        // proves the state comes from storage rather than from mActivity.
        ApplicationSetting again = Robolectric.buildActivity(ApplicationSetting.class).setup().get();
        assertTrue(((CheckBoxPreference) again.findPreference("setting_key_status_flick")).isChecked());
        assertTrue(((CheckBoxPreference) again.findPreference("setting_key_status_gesture")).isChecked());
        click(again, "setting_key_status_flick");
        // Reading through mActivity after tapping in `again` shows that both screens share one
        // store.
        assertFalse(SettingController.getFlickStatusSetting(mActivity));
    }

    @Test
    public void eachCustomiseEntryOpensItsScreen() {
        // Without the license flag the webdav entry opens a purchase dialog instead of its screen,
        // so the flag is written first.
        PreferenceManager.getDefaultSharedPreferences(mActivity).edit().putBoolean("license", true).commit();
        // Parallel arrays: keys[i] must open screens[i], e.g. index 3 pairs "customize_recyclebin"
        // with RecyclebinCustomize.
        String[] keys = { "customize_flick", "customize_gesture", "setting_sensitivity_open_gesture",
                "customize_recyclebin", "title_webdav_setting" };
        Class<?>[] screens = { FlickCustomize.class, GesturingCustomize.class, GestureSensivitySetting.class,
                RecyclebinCustomize.class, WebdavServerSetting.class };
        for (int i = 0; i < keys.length; i++) {
            click(mActivity, keys[i]);
            // getNextStartedActivity removes the intent from the queue, so each pass sees only the
            // intent its own click started.
            Intent started = shadowOf(mActivity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void homePathPickedFromTheFolderListIsSaved() {
        click(mActivity, "home_path");
        CustomizeConfirmDialog dialog = (CustomizeConfirmDialog) ShadowDialog.getLatestDialog();
        // The path field that opens the folder list is found by position, as the last child of the
        // dialog content.
        TextView spinner = spinnerOf(dialog);
        spinner.performClick();

        SubFolderDialog folders = (SubFolderDialog) ShadowDialog.getLatestDialog();
        ListView list = folders.getListView();
        // Row 0 is the root "/"; row 1 must be a folder that really exists on disk.
        assertEquals("/", folders.getAdapter().getItem(0));
        String picked = folders.getAdapter().getItem(1);
        assertTrue(new File(picked).isDirectory());
        // Tapping a row must close the folder list and copy its path into the field.
        list.performItemClick(null, 1, 1);
        assertFalse(folders.isShowing());
        assertEquals(picked, spinner.getText().toString());

        // The positive button saves the path, updates the row summary, shows the success toast and
        // closes the dialog.
        dialog.getPositiveButton().performClick();
        assertEquals(picked, SettingController.getHomePathSetting(mActivity));
        assertEquals(picked, mActivity.findPreference("home_path").getSummary());
        assertEquals(mActivity.getString(R.string.toast_confirm_save_homepath_successful), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void missingHomePathIsRefused() {
        // The folder is never created under the cache dir, so the path names nothing on disk.
        String missing = new File(mActivity.getCacheDir(), "no_such_folder").getPath();
        // Storing the missing path before the tap makes the dialog open with it already in the
        // field.
        SettingController.setHomePathSetting(mActivity, missing);
        click(mActivity, "home_path");
        CustomizeConfirmDialog dialog = (CustomizeConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals(missing, spinnerOf(dialog).getText().toString());
        // The stored value is switched to "/" while the dialog is open, so after a refused save it
        // must still read "/", proving nothing was written.
        SettingController.setHomePathSetting(mActivity, "/");

        dialog.getPositiveButton().performClick();
        assertEquals("/", SettingController.getHomePathSetting(mActivity));
        assertEquals(mActivity.getString(R.string.toast_confirm_save_homepath_invalid), ShadowToast.getTextOfLatestToast());
        // On refusal the dialog stays open so the user can pick again.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void serverOnWithBadWebdavSettingsListsTheErrorsAndLeadsToTheirScreen() {
        // The empty port and the missing folder each add one line to the error list.
        PreferenceManager.getDefaultSharedPreferences(mActivity).edit().putBoolean("license", true)
                .putString("WD_ACC_PORT", "").putString("WD_ACC_FOLDER", "/no_such_folder").commit();
        WDSettingOnPreference serverOn = (WDSettingOnPreference) mActivity.findPreference("title_webdav_on");
        // The button lives inside the preference's own row view, so that view is built with
        // getView and its button is clicked directly.
        serverOn.getView(null, mActivity.getListView()).findViewById(R.id.btn_webdav_setting).performClick();

        CustomizeConfirmDialog dialog = (CustomizeConfirmDialog) ShadowDialog.getLatestDialog();
        TextView message = (TextView) dialog.findViewById(R.id.msg_err_setting_wd);
        // Expected text: each error is Def.DOT, its message and a newline, port before folder, and
        // the joined list fills the wd_msg_err_dlg_setting template.
        assertEquals(mActivity.getString(R.string.wd_msg_err_dlg_setting, Def.DOT + mActivity.getString(R.string.wd_msg_err_port)
                + "\n" + Def.DOT + mActivity.getString(R.string.wd_msg_err_folder_exist) + "\n"), message.getText().toString());
        // Reporting the errors must leave the settings screen open.
        assertFalse(mActivity.isFinishing());

        dialog.getPositiveButton().performClick();
        // The positive button leads to WebdavServerSetting, where the bad values can be corrected.
        assertEquals(WebdavServerSetting.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unlicensedWebdavEntriesShowThePurchaseDialog() {
        // No license is written in this test, so tapping the webdav settings row shows the
        // purchase dialog.
        click(mActivity, "title_webdav_setting");
        CustomizeConfirmDialog settings = (CustomizeConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals(mActivity.getString(R.string.pay_dialog_title), ((TextView) settings.findViewById(R.id.title)).getText().toString());
        settings.dismiss();
        WDSettingOnPreference serverOn = (WDSettingOnPreference) mActivity.findPreference("title_webdav_on");
        serverOn.getView(null, mActivity.getListView()).findViewById(R.id.btn_webdav_setting).performClick();
        CustomizeConfirmDialog server = (CustomizeConfirmDialog) ShadowDialog.getLatestDialog();
        // The first dialog was dismissed, so the server-on button must raise a new purchase dialog
        // of its own.
        assertTrue(server != settings && server.isShowing());
        assertEquals(mActivity.getString(R.string.pay_dialog_title), ((TextView) server.findViewById(R.id.title)).getText().toString());
        // Neither path may start an activity while unlicensed.
        assertEquals(null, shadowOf(mActivity).getNextStartedActivity());
        assertFalse(mActivity.isFinishing());
    }

    /**
     * Returns the last child of the dialog's contentView, the field that shows the chosen path and
     * opens the folder list when tapped.
     */
    private static TextView spinnerOf(CustomizeConfirmDialog dialog) {
        LinearLayout content = (LinearLayout) dialog.findViewById(R.id.contentView);
        return (TextView) content.getChildAt(content.getChildCount() - 1);
    }
}
