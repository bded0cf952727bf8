/*
 * Lets the user edit the WebDAV login, port and root folder. Each of the three rows opens a dialog
 * built from its own layout and filled in from Utility; the OK button runs save, which checks the
 * input, writes it to the default shared preferences and returns a message id. The dialog closes
 * and the row summaries refresh only when that id is one of the three success messages. Utility
 * must get a context before any summary or dialog reads from it.
 */
package jp.co.velbemex.android.filemanager.setting;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import java.io.File;

import jp.co.velbemex.android.filemanager.R;
import jp.co.velbemex.android.filemanager.controller.commons.ToastUtils;
import jp.co.velbemex.android.filemanager.data.Def;
import jp.co.velbemex.android.filemanager.webdav.Utility;

/**
 * Edits the WebDAV login, port and root folder, each in its own dialog.
 */
public class WebdavServerSetting extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_webdav_setting);
        addPreferencesFromResource(R.xml.webdav_server_setting);
        // Must come before showSummaries and any dialog, since every Utility getter reads the
        // settings through this context.
        Utility.setContext(getApplicationContext());
        bind(R.string.title_login_account, R.layout.dialog_view_acc);
        bind(R.string.title_port, R.layout.dialog_view_port);
        bind(R.string.title_standar_folder, R.layout.dialog_view_folder);
        showSummaries();
    }

    /**
     * Preference keys here are the entry names of the title string resources, so a row is found by
     * its title id.
     */
    private Preference findPreference(int titleId) {
        return getPreferenceScreen().findPreference(getResources().getResourceEntryName(titleId));
    }

    /**
     * The listener keeps titleId and layoutId, so a click opens the dialog for that row with its
     * matching layout.
     */
    private void bind(final int titleId, final int layoutId) {
        findPreference(titleId).setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showEditDialog(titleId, layoutId);
                return true;
            }
        });
    }

    private void showSummaries() {
        // Utility gives empty strings for unset values, so an unset setting shows as an empty
        // summary.
        findPreference(R.string.title_login_account).setSummary(Utility.getUserLogin());
        findPreference(R.string.title_port).setSummary(Utility.getPortServer());
        findPreference(R.string.title_standar_folder).setSummary(Utility.getRootFolderServer());
    }

    private void showEditDialog(final int titleId, int layoutId) {
        final View view = LayoutInflater.from(this).inflate(layoutId, null);
        // Any title other than login and port is treated as the folder row; the login dialog is
        // also filled in with the stored password.
        if (titleId == R.string.title_login_account) {
            ((EditText) view.findViewById(R.id.username_edit)).setText(Utility.getUserLogin());
            ((EditText) view.findViewById(R.id.password_edit)).setText(Utility.getPassLogin());
        } else if (titleId == R.string.title_port) {
            ((EditText) view.findViewById(R.id.port_edit)).setText(Utility.getPortServer());
        } else {
            ((EditText) view.findViewById(R.id.folder_edit)).setText(Utility.getRootFolderServer());
        }
        final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(titleId).setView(view)
                .setPositiveButton(R.string.btn_ok, null).setNegativeButton(R.string.btn_cancel, null).create();
        // show() must come first, because the dialog's buttons exist only after it is shown and
        // getButton returns null before that.
        dialog.show();
        // The dialog stays open while the input is refused.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every message, error or success, is shown as a toast; e.g. an empty port gives
                // the not-empty error and the dialog stays open for another try.
                int msgId = save(titleId, view);
                ToastUtils.show(WebdavServerSetting.this, msgId);
                if (msgId == R.string.wd_msg_sucess_save_login || msgId == R.string.wd_msg_sucess_save_port
                        || msgId == R.string.wd_msg_sucess_save_folder) {
                    showSummaries();
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Saves the dialog's values when they pass, and returns the message to show.
     */
    private int save(int titleId, View view) {
        // One editor serves whichever row is being saved; nothing is written unless every check
        // for that row passes.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        if (titleId == R.string.title_login_account) {
            String user = text(view, R.id.username_edit);
            String pass = text(view, R.id.password_edit);
            if (user.equals("") || pass.equals("")) {
                return R.string.wd_msg_err_us_pss_not_empty;
            }
            // User and password are written together in one commit, only after both were found
            // non-empty.
            editor.putString(Def.WD_ACC_USER_KEY, user).putString(Def.WD_ACC_PASS_KEY, pass).commit();
            return R.string.wd_msg_sucess_save_login;
        }
        if (titleId == R.string.title_port) {
            String port = text(view, R.id.port_edit);
            if (port.equals("")) {
                return R.string.wd_msg_err_port_not_empty;
            }
            // Checked after the empty test so each failure has its own message; only digits pass,
            // e.g. "8080" is saved while "80a" or "-1" is refused.
            if (!port.matches("[0-9]+")) {
                return R.string.wd_msg_err_not_number_port;
            }
            editor.putString(Def.WD_ACC_PORT_KEY, port).commit();
            return R.string.wd_msg_sucess_save_port;
        }
        // Reached for every title other than login and port.
        String folder = text(view, R.id.folder_edit);
        if (folder.equals("")) {
            return R.string.wd_msg_err_folder_not_empty;
        }
        // The path must name a directory that exists on the device at save time; a file or a
        // missing path is refused.
        if (!new File(folder).isDirectory()) {
            return R.string.wd_msg_err_folder_exist;
        }
        editor.putString(Def.WD_ACC_FOLDER_KEY, folder).commit();
        return R.string.wd_msg_sucess_save_folder;
    }

    private static String text(View view, int id) {
        return ((EditText) view.findViewById(id)).getText().toString();
    }
}
