/*
 * A preference row with its own layout, whose button gets the stored click listener each time the
 * row's view is bound.
 */
package jp.co.velbemex.android.filemanager.setting;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import jp.co.velbemex.android.filemanager.R;

/**
 * A settings row holding the button that turns the WebDAV server on.
 */
public class WDSettingOnPreference extends Preference {
    private View.OnClickListener mOnClickBtn;

    public WDSettingOnPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.webdav_on_layout);
    }

    public void setOnClickBtn(View.OnClickListener listener) {
        mOnClickBtn = listener;
        // Makes the list bind the row again, so a listener set after the view exists still reaches
        // the button; a null listener clears it.
        notifyChanged();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        view.findViewById(R.id.btn_webdav_setting).setOnClickListener(mOnClickBtn);
    }
}
