package jp.co.velbemex.android.filemanager.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.velbemex.android.filemanager.R;

@RunWith(RobolectricTestRunner.class)
public class WebdavServerSettingTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private WebdavServerSetting activity;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putBoolean("license", true).commit();
        activity = Robolectric.buildActivity(WebdavServerSetting.class).setup().get();
    }

    private AlertDialog open(String key) {
        Preference pref = activity.getPreferenceScreen().findPreference(key);
        pref.getOnPreferenceClickListener().onPreferenceClick(pref);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void type(AlertDialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private String toast(int id) {
        return activity.getString(id);
    }

    @Test
    public void savesLoginPortAndFolder() throws Exception {
        AlertDialog dialog = open("title_login_account");
        type(dialog, R.id.username_edit, "user");
        type(dialog, R.id.password_edit, "secret");
        ok(dialog);
        assertFalse(dialog.isShowing());

        dialog = open("title_port");
        type(dialog, R.id.port_edit, "8123");
        ok(dialog);

        String folder = tmp.newFolder("share").getPath();
        dialog = open("title_standar_folder");
        type(dialog, R.id.folder_edit, folder);
        ok(dialog);
        assertEquals(toast(R.string.wd_msg_sucess_save_folder), ShadowToast.getTextOfLatestToast());

        assertEquals("user", prefs.getString("WD_ACC_USER", null));
        assertEquals("secret", prefs.getString("WD_ACC_PASS", null));
        assertEquals("8123", prefs.getString("WD_ACC_PORT", null));
        assertEquals(folder, prefs.getString("WD_ACC_FOLDER", null));
        assertEquals("8123", activity.getPreferenceScreen().findPreference("title_port").getSummary());
    }

    @Test
    public void refusesEmptyPasswordBadPortAndMissingFolder() {
        AlertDialog dialog = open("title_login_account");
        type(dialog, R.id.username_edit, "user");
        type(dialog, R.id.password_edit, "");
        ok(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(toast(R.string.wd_msg_err_us_pss_not_empty), ShadowToast.getTextOfLatestToast());

        dialog = open("title_port");
        type(dialog, R.id.port_edit, "abc");
        ok(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(toast(R.string.wd_msg_err_not_number_port), ShadowToast.getTextOfLatestToast());
        type(dialog, R.id.port_edit, "");
        ok(dialog);
        assertEquals(toast(R.string.wd_msg_err_port_not_empty), ShadowToast.getTextOfLatestToast());

        dialog = open("title_standar_folder");
        type(dialog, R.id.folder_edit, tmp.getRoot().getPath() + "/missing");
        ok(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(toast(R.string.wd_msg_err_folder_exist), ShadowToast.getTextOfLatestToast());

        assertFalse(prefs.contains("WD_ACC_USER"));
        assertFalse(prefs.contains("WD_ACC_PASS"));
        assertFalse(prefs.contains("WD_ACC_PORT"));
        assertFalse(prefs.contains("WD_ACC_FOLDER"));
    }
}
