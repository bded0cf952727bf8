/*
 * Settings screen that loads its preference layout from XML and then wires each entry to a
 * sub-screen, a checkbox state or a dialog. Some entries are only wired when the version string
 * equals the version11 string. The WebDAV entries first check a boolean "license" flag in the
 * default shared preferences, and offer a store dialog when it is unset. The home path entry opens
 * a confirm dialog whose dropdown-styled text view opens a folder picker. The picker's list is
 * built from the folders under mCurrentDirectory. An SD card mount listener is registered in
 * onCreate and unregistered in onDestroy.
 */
package jp.co.velbemex.android.filemanager.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.velbemex.android.filemanager.R;
import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.controller.commons.SDCardListener;
import jp.co.velbemex.android.filemanager.controller.commons.SDCardUtil;
import jp.co.velbemex.android.filemanager.controller.commons.SettingController;
import jp.co.velbemex.android.filemanager.data.BaseFile;
import jp.co.velbemex.android.filemanager.data.Def;
import jp.co.velbemex.android.filemanager.data.SDCardFile;
import jp.co.velbemex.android.filemanager.operation.CustomizeConfirmDialog;
import jp.co.velbemex.android.filemanager.operation.SubFolderDialog;
import jp.co.velbemex.android.filemanager.webdav.Utility;
import jp.co.velbemex.android.filemanager.webdav.WebdavServer;

public class ApplicationSetting extends PreferenceActivity {

    private static final String TAG = "[FE] ApplicationSetting";
    /**
     * Created in onCreate and released in onDestroy; the null check there covers a destroy that
     * comes before it was assigned.
     */
    private SDCardUtil mSDCardUtil;
    public static final int WD_ACC = 111;
    public static final int WD_PORT = 112;
    public static final int WD_FOLDER = 113;
    /**
     * Shared folder picker, built once in onCreate and refilled by loadSubDirectory each time it
     * opens.
     */
    private SubFolderDialog mSubFolderDialog;
    /**
     * Root the folder picker lists from; set to "/" in onCreate and not changed later in this
     * class.
     */
    private BaseFile mCurrentDirectory;
    /**
     * Store page opened by gotoMarket with an ACTION_VIEW intent.
     */
    private static final String market = "https://market.android.com/details?id=jp.co.velbemex.android.filemanager.license";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Preferences are inflated and bound before the other fields are set. This works because
        // mSubFolderDialog, mCurrentDirectory and the Utility context are only used from click
        // handlers, which can only run after onCreate returns.
        super.onCreate(savedInstanceState);
        setTitle(R.string.app_setting_title);
        // load the preferences from XML
        addPreferencesFromResource(R.xml.applicationsetting_preferences);

        // stop the text from blinking.
        getListView().setCacheColorHint(Color.TRANSPARENT);
        // bind each preference to its key and handlers
        initListPre();
        mSDCardUtil = new SDCardUtil(this);
        mSDCardUtil.registryMediaReceiver(new SDCardListener() {

            @Override
            public void onSDCardUnMounted() {
                doSDCardUnmounted();

            }

            @Override
            public void onSDCardMounted() {
                doSDCardMounted();

            }
        });
        Utility.setContext(this.getApplicationContext());
        mSubFolderDialog = new SubFolderDialog(this);
        mCurrentDirectory = new SDCardFile("/");

    }

    private void doSDCardUnmounted() {

    }

    private void doSDCardMounted() {

    }

    /**
     * Turns a resource id into its entry name, so the preference keys used below are the resource
     * names themselves, not the translated string values.
     */
    private String getKeyFromRes(int resId) {
        return getResources().getResourceEntryName(resId);
    }

    /**
     * Binds every preference in a fixed order. findPreference returns null when a key is not in
     * the XML, and each init method then dereferences it directly, so every key here must exist in
     * applicationsetting_preferences.
     */
    private void initListPre() {
        String key;
        key = getKeyFromRes(R.string.setting_key_status_flick);
        initDisplayFlickCheck(key);

        key = getKeyFromRes(R.string.customize_flick);
        initDisplayFlickCustomize(key);

        key = getKeyFromRes(R.string.setting_key_status_gesture);
        initDisplayGestureCheck(key);

        key = getKeyFromRes(R.string.customize_gesture);
        initDisplayGestureCustomize(key);
        
        key = getKeyFromRes(R.string.setting_sensitivity_open_gesture);
        initDisplayGestureSensitivitySetting(key);

        // The recycle bin screen needs both conditions: the version string equals version11, and
        // isDelete is false.
        if (getString(R.string.version).equals(getString(R.string.version11)) && !isDelete()) {
            key = getKeyFromRes(R.string.customize_recyclebin);
            initDisplayRecyclebinCustomize(key);
        }
        if (getString(R.string.version).equals(getString(R.string.version11))) {
            key=getKeyFromRes(R.string.title_webdav_on);
            initWebdavServerOnOff(key);
        }
        if (getString(R.string.version).equals(getString(R.string.version11))) {
            key = getKeyFromRes(R.string.title_webdav_setting);
            final Preference pref = getPreferenceScreen().findPreference(key);
            // Returning true tells the framework the click was handled when only the store dialog
            // is shown. Returning false after starting the WebDAV setting screen lets normal
            // preference handling go on.
            pref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if (!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("license", false)) {
                        showMarketDialog(ApplicationSetting.this);
                        return true;
                    } else {
                        Intent intent = new Intent(ApplicationSetting.this, WebdavServerSetting.class);
                        startActivity(intent);
                    }
                    return false;
                }
            });

        }
        key = getKeyFromRes(R.string.home_path);
        initDisplayEnvironmentPathSetting(key);

    }

    /**
     * True only when the delete resource string is exactly "true"; any other text, including
     * "TRUE", gives false.
     */
    protected boolean isDelete() {
        return (getString(R.string.delete).equals("true"));

    }

    private void initDisplayEnvironmentPathSetting(String key) {
        Preference pre = getPreferenceScreen().findPreference(key);
        // Fills the summary with the stored home path at start-up. The OK handler of the path
        // dialog refreshes it again after a successful save.
        refreshSummaryHomePath(pre);
        pre.setOnPreferenceClickListener(new OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                openInputDialogForEnvironmentPath(key, pre);
                return false;
            }
        });

    }

    /**
     * Fills the picker with the root folder and its direct subfolders. It checks and selects row 0
     * first, and that row is always the mCurrentDirectory entry added by getListDir.
     */
    private void loadSubDirectory() {
        List<String> arrDir = new ArrayList<String>();
        if (arrDir != null) {
            arrDir.addAll(getListDir(mCurrentDirectory.getFile("/")));
            mSubFolderDialog.getListView().setItemChecked(0, true);
            mSubFolderDialog.setSelectedItem(0);
            mSubFolderDialog.setArrDir(arrDir);
            mSubFolderDialog.setCurrDir(mCurrentDirectory.getFile("/"));
        }

    }

    /**
     * Returns the absolute path of mCurrentDirectory first, then the absolute path of each direct
     * child of dir that is a folder. If dir is not a folder, the list is empty. If listFiles
     * returns null, the list holds only the first entry. For example, a root with folders a and b
     * and one file gives three entries: the root, a and b.
     */
    private List<String> getListDir(BaseFile dir) {
        List<String> result = new ArrayList<String>();
        if (dir.isDirectory()) {
            BaseFile[] files = dir.listFiles();
            result.add(mCurrentDirectory.getAbsolutePath());
            if (files != null) {
                for (BaseFile folder : files) {
                    if (folder.isDirectory()) {
                        result.add(folder.getAbsolutePath());
                    }
                }
                return result;
            }

        }
        return result;
    }

    /**
     * The text view works as a dropdown: tapping it opens the folder picker, and the chosen path
     * becomes its text. It starts with the stored home path, so pressing OK without picking
     * re-saves the current value.
     */
    private void openInputDialogForEnvironmentPath(final String key, final Preference pre) {
        final CustomizeConfirmDialog alertDialog;
        alertDialog = new CustomizeConfirmDialog(this);
        alertDialog.setTitle(getString(R.string.home_path_setting));
        alertDialog.setContent(getString(R.string.msg_home_path_setting));
        final TextView txtSpinnerDir;
        txtSpinnerDir = new TextView(this);
        // The platform dropdown drawable gives the plain TextView a spinner look, without the
        // behaviour of a real Spinner.
        txtSpinnerDir.setBackgroundResource(android.R.drawable.btn_dropdown);
        txtSpinnerDir.setTextColor(Color.BLACK);
        txtSpinnerDir.setGravity(Gravity.CENTER_VERTICAL);
        txtSpinnerDir.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                openSubFolderDialog(txtSpinnerDir);

            }
        });
        String valuedefault = SettingController.getHomePathSetting(getApplicationContext());

        txtSpinnerDir.setText(valuedefault);
        alertDialog.setContent(txtSpinnerDir);
        alertDialog.setPositiveButton(android.R.string.ok, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The path is saved only if it exists and SettingController reports success. On an
                // invalid path or a failed save, a toast explains why and the dialog stays up, so
                // the user can pick again.
                String value = txtSpinnerDir.getText().toString();
                if (isPathValid(value)) {
                    if (SettingController.setHomePathSetting(ApplicationSetting.this, value)) {
                        refreshSummaryHomePath(pre);
                        showToastToConfirm(R.string.toast_confirm_save_homepath_successful);
                        alertDialog.dismiss();
                    } else {
                        showToastToConfirm(R.string.toast_confirm_save_homepath_unsuccessful);
                        alertDialog.show();
                    }
                } else {
                    showToastToConfirm(R.string.toast_confirm_save_homepath_invalid);
                    alertDialog.show();
                }

            }

        });
        alertDialog.setNegativeButton(R.string.btn_cancel, new OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

            }
        });
        alertDialog.show();

    }

    /**
     * Reads the stored value again instead of taking the typed text, so the summary shows exactly
     * what SettingController kept.
     */
    protected void refreshSummaryHomePath(Preference pre) {
        pre.setSummary(SettingController.getHomePathSetting(getApplicationContext()));

    }

    private void openSubFolderDialog(final TextView txtSpinnerDir) {
        loadSubDirectory();
        // The item listener is set after show, on every call. Each opening replaces the listener
        // with one bound to the current text view.
        mSubFolderDialog.show();

        mSubFolderDialog.setOnItemClick(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The text is only copied when the adapter exists. The picker is dismissed on
                // every tap either way.
                if (mSubFolderDialog.getAdapter() != null) {
                    mSubFolderDialog.setSelectedItem(position);
                    txtSpinnerDir.setText(mSubFolderDialog.getAdapter().getItem(position));
                }

                mSubFolderDialog.dismiss();

            }
        });

    }

    private void showToastToConfirm(int id) {
        Toast.makeText(this, getString(id), Toast.LENGTH_SHORT).show();

    }

    /**
     * Only tests that the path exists. An existing file passes the same as a folder, and null is
     * rejected before a File is built.
     */
    private boolean isPathValid(String value) {
        if (value == null)
            return false;
        File file = new File(value);
        return file.exists();

    }

    private void initWebdavServerOnOff(final String key) {
        // The cast needs the on/off entry in the XML to be a WDSettingOnPreference. Its button,
        // not a normal preference click, starts the server.
        WDSettingOnPreference pref = (WDSettingOnPreference) getPreferenceScreen().findPreference(key);
        pref.setOnClickBtn(btnServerClick);
    }
    /**
     * Server button handler. Without the license flag it only shows the store dialog. With the
     * flag it validates the WebDAV settings first. When they are valid it starts the server screen
     * and finishes this one. Otherwise it lists the problems in a dialog whose positive button
     * opens the WebDAV setting screen.
     */
    private OnClickListener btnServerClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("license", false)) {
                showMarketDialog(ApplicationSetting.this);
            } else {
                String errString = checkSettingWebdav();
                if (errString == null) {
                    Intent intent = new Intent(ApplicationSetting.this, WebdavServer.class);
                    ApplicationSetting.this.startActivity(intent);
                    ApplicationSetting.this.finish();
                }else{
                    final TextView layout = (TextView) LayoutInflater.from(ApplicationSetting.this).inflate(R.layout.dialog_view_err_setting_wd, null);
                    // errString holds one dotted line per problem and ends in a newline, and it is
                    // placed into the wd_msg_err_dlg_setting format.
                    layout.setText(getString(R.string.wd_msg_err_dlg_setting,errString));
                    final CustomizeConfirmDialog confirmSettingDialog=new CustomizeConfirmDialog(ApplicationSetting.this);
                    confirmSettingDialog.setTitle(R.string.wd_title_err_dlg_setting);
                    confirmSettingDialog.setIcon(R.drawable.fe_dialog);
                    
                    confirmSettingDialog.setContent(layout);
                    confirmSettingDialog.setPositiveButton(R.string.wd_btn_setting, new OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            // This dialog does not finish the settings screen, so returning from
                            // WebDAV setting lands back here with the dialog closed.
                            Intent intent = new Intent(ApplicationSetting.this, WebdavServerSetting.class);
                            ApplicationSetting.this.startActivity(intent);
                            confirmSettingDialog.dismiss();
                            
                        }
                    });
                    confirmSettingDialog.setNegativeButton(R.string.btn_cancel, new OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            confirmSettingDialog.dismiss();
                            
                        }
                    });
                    confirmSettingDialog.show();
                }
            }

        }
    };



    private void initDisplayGestureSensitivitySetting(String key) {
        Preference pre = getPreferenceScreen().findPreference(key);
        pre.setOnPreferenceClickListener(new OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(ApplicationSetting.this, GestureSensivitySetting.class);
                startActivity(intent);
                return false;
            }
        });
        
    }

    private void initDisplayGestureCustomize(String key) {
        Preference pre = getPreferenceScreen().findPreference(key);
        pre.setOnPreferenceClickListener(new OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(ApplicationSetting.this, GesturingCustomize.class);
                startActivity(intent);
                return false;
            }
        });

    }

    private void initDisplayRecyclebinCustomize(String key) {
        Preference pre = getPreferenceScreen().findPreference(key);
        pre.setOnPreferenceClickListener(new OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(ApplicationSetting.this, RecyclebinCustomize.class);
                startActivity(intent);
                return false;
            }
        });
    }

    private void initDisplayGestureCheck(String key) {
        CheckBoxPreference checkPre = (CheckBoxPreference) getPreferenceScreen().findPreference(key);
        // Shows the stored boolean for this key, and false when nothing is stored yet.
        checkPre.setChecked(getCheckedValueFromSharePre(key));
    }

    private void initDisplayFlickCustomize(String key) {

        PreferenceScreen pre = (PreferenceScreen) getPreferenceScreen().findPreference(key);
        pre.setOnPreferenceClickListener(new OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(ApplicationSetting.this, FlickCustomize.class);
                startActivity(intent);
                LogUtils.d(TAG, "onClickFlick");
                return false;
            }
        });
        // Returning false from a change listener makes the framework reject the new value, so this
        // entry never persists a change. It only logs the attempt.
        pre.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                LogUtils.d(TAG, "onChangeFlick");
                return false;
            }
        });

    }

    private void initDisplayFlickCheck(String key) {
        CheckBoxPreference checkPre = (CheckBoxPreference) getPreferenceScreen().findPreference(key);
        checkPre.setChecked(getCheckedValueFromSharePre(key));
    }

    /**
     * Reads from the default shared preferences, the same store the CheckBoxPreference entries
     * write to under their resource-name keys.
     */
    private boolean getCheckedValueFromSharePre(String key) {

        return PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean(key, false);
    }

    /**
     * Static so that other screens can show the same purchase prompt with their own Context. The
     * OK button dismisses the dialog before opening the store page.
     */
    public static void showMarketDialog(final Context context) {
        final CustomizeConfirmDialog marketDialog = new CustomizeConfirmDialog(context);
        marketDialog.setTitle(R.string.pay_dialog_title);
        marketDialog.setContent(context.getString(R.string.pay_dialog_mess));
        marketDialog.setPositiveButton(R.string.pay_dialog_ok_btn, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                marketDialog.dismiss();
                gotoMarket(context);

            }
        });
        marketDialog.setNegativeButton(R.string.btn_cancel, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                marketDialog.dismiss();
            }
        });
        marketDialog.show();
    }

    /**
     * Starts the activity from whatever context is passed in. A non-activity context without
     * FLAG_ACTIVITY_NEW_TASK would make startActivity throw on Android.
     */
    public static void gotoMarket(Context context) {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(market));
        context.startActivity(marketIntent);
    }

    @Override
    protected void onDestroy() {
        if (mSDCardUtil != null) {
            // Undoes the registration made in onCreate, so the media receiver does not outlive the
            // activity.
            mSDCardUtil.unRegistryMediaReceiver();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and then still passes the event to the superclass, which
        // handles back as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogUtils.d(TAG, "back");
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Collects one line per missing or bad WebDAV setting and returns null when there are none,
     * which the server button treats as valid. For example, an empty port and an empty root folder
     * give two lines: port, then folder. The existence check is skipped because the folder is
     * empty.
     */
    private String checkSettingWebdav() {
        String errString = "";
        // An empty user name or an empty password adds the same single account line.
        if (Utility.getUserLogin().equals("") || Utility.getPassLogin().equals("")) {
            errString += Def.DOT + getString(R.string.wd_msg_err_acc) + "\n";
        }
        if (Utility.getPortServer().equals("")) {
            errString += Def.DOT + getString(R.string.wd_msg_err_port) + "\n";
        }
        if (Utility.getRootFolderServer().equals("")) {

            errString += Def.DOT + getString(R.string.wd_msg_err_folder) + "\n";
        }

        // The existence check only runs for a non-empty folder, so an empty one reports just the
        // missing folder line. A path that does not exist, or is a file, adds the folder-exist
        // line.
        if (!Utility.getRootFolderServer().equals("")) {
            try {
                String path = Utility.getRootFolderServer();
                File file = new File(path);
                if (!file.exists() || !file.isDirectory()) {
                    errString += Def.DOT + getString(R.string.wd_msg_err_folder_exist) + "\n";
                }
            } catch (Exception e) {
                LogUtils.d(TAG, e.toString());
                errString += Def.DOT + getString(R.string.wd_msg_err_folder_exist) + "\n";
            }
        }
        // An empty result is turned into null so callers can tell "no problems" apart from a
        // message.
        if (errString.equals("")) {
            errString = null;
        }
        return errString;
    }

}
