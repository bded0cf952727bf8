/*
 * Shows the flick preference screen from flick_customize. PreferenceActivity writes each choice to
 * default shared preferences as the user changes it.
 */
package jp.co.velbemex.android.filemanager.setting;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import jp.co.velbemex.android.filemanager.R;

/**
 * フリックの各方向に操作を割り当てる画面。
 * 値は方向ごとのキー(flick_direction_*)で保存され、SettingController が読む。
 */
public class FlickCustomize extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.customize_flick);
        addPreferencesFromResource(R.xml.flick_customize);
    }
}
