/*
 * Lets the user pick a gesture sensitivity with a seek bar and a text field that mirror each
 * other. The chosen number is stored in the default shared preferences under
 * Def.KEY_SENSITIVITY_SAVED_VALUE. Typing a number moves the seek bar and dragging the seek bar
 * rewrites the text, while flagTextChanged decides when a progress change may overwrite the text.
 * Nothing is stored until the set button or the default button is pressed, and both go through
 * saveValueToRefer, which updates both views once the write succeeds.
 */
package jp.co.velbemex.android.filemanager.setting;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;

import jp.co.velbemex.android.filemanager.R;
import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.controller.commons.SettingController;
import jp.co.velbemex.android.filemanager.controller.commons.ToastUtils;
import jp.co.velbemex.android.filemanager.data.Def;

public class GestureSensivitySetting extends Activity implements SeekBar.OnSeekBarChangeListener{
	private SeekBar mSeekBar;
	private EditText mEditSensitivity;
	private Button mButtonSetSensitivity;
	private Button mButtonDefaultSensitivity;

	/**
	 * The limits and the default come from string resources in onCreate; -1 only marks a field not
	 * yet loaded.
	 */
	private int mDefaultValue = -1;
	private int mMaxValue = -1;
	private int mSavedValue = -1;
	private int mMinValue = -1;
	
	private int mCurrentValue = -1;
	/**
	 * When true, onProgressChanged leaves the text field alone, so a value being typed or an
	 * out-of-range entry is not replaced by the seek bar's number. Starting a drag clears it and
	 * releasing the thumb sets it again.
	 */
	private boolean flagTextChanged = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gesture_sensivity_setting_layout);
		mDefaultValue = Integer.parseInt(getString(R.string.gesture_sensitivity_default));
		mMaxValue = Integer.parseInt(getString(R.string.gesture_sensitivity_max));
		// A result of -1 leaves both views as the layout defines them, because of the check at the
		// end of onCreate.
		mSavedValue = SettingController.getSavedValueSensitivity(this);
		mMinValue = Integer.parseInt(getString(R.string.gesture_sensitivity_min));
		
		mSeekBar = (SeekBar) findViewById(R.id.seek_sensitivity);
		mEditSensitivity = (EditText) findViewById(R.id.edit_sensitivity);
		mButtonSetSensitivity = (Button) findViewById(R.id.set_btn_sensitivity);
		mButtonDefaultSensitivity = (Button) findViewById(R.id.set_btn_default_sensitivity);
		mSeekBar.setOnSeekBarChangeListener(this);
		mButtonSetSensitivity.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Empty input is handled like a value below the minimum and gets the same toast.
				if(!mEditSensitivity.getText().toString().equals("") && mEditSensitivity.getText().toString().length() > 0) {
					int val;
					try {
						val = Integer.parseInt(mEditSensitivity.getText().toString());
					} catch(NumberFormatException ex) {
						// The field takes digits only, so a number an int cannot hold is past the max.
						val = mMaxValue + 1;
					}
					// Only values in [mMinValue, mMaxValue] are stored; with min 1 and max 10,
					// typing 12 shows the max toast and saves nothing.
					if(mMinValue <= val && val <= mMaxValue) {
						saveValueToRefer(val);
					} else if(val > mMaxValue) {
						ToastUtils.show(GestureSensivitySetting.this, getString(R.string.setting_sensitivity_msg_err_input_lqt_max, String.valueOf(mMaxValue)));
					} else if(val < mMinValue){
						ToastUtils.show(GestureSensivitySetting.this, getString(R.string.setting_sensitivity_msg_err_input_gqt_min, String.valueOf(mMinValue)));
					}
				} else {
					ToastUtils.show(GestureSensivitySetting.this, getString(R.string.setting_sensitivity_msg_err_input_gqt_min, String.valueOf(mMinValue)));
				}
			}
		});

		mButtonDefaultSensitivity.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				saveValueToRefer(mDefaultValue);
			}
		});

		mEditSensitivity.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				LogUtils.d("sensitivity", " s: " + s + " start : " + start + " before : " + before + " count: " +count);
				// Clearing the field sets flagTextChanged, so the seek bar does not refill the
				// text while the user retypes.
				if(s == null || s.equals("") || s.length() <= 0) {
					flagTextChanged = true;
					ToastUtils.show(GestureSensivitySetting.this, getString(R.string.setting_sensitivity_msg_err_input_gqt_min, String.valueOf(mMinValue)));
				} else {
					try {
						int val = Integer.parseInt(mEditSensitivity.getText().toString());
						// Moving the seek bar here calls onProgressChanged, which rewrites the
						// text unless flagTextChanged is set.
						if(mMinValue <= val && val <= mMaxValue) {
							mSeekBar.setProgress(val);
						} else if(val > mMaxValue) {
							flagTextChanged = true;
							ToastUtils.show(GestureSensivitySetting.this, getString(R.string.setting_sensitivity_msg_err_input_lqt_max, String.valueOf(mMaxValue)));
							mSeekBar.setProgress(mMaxValue);
						} else if(val < mMinValue){
							flagTextChanged = false;
							ToastUtils.show(GestureSensivitySetting.this, getString(R.string.setting_sensitivity_msg_err_input_gqt_min, String.valueOf(mMinValue)));
						}
					} catch(Exception ex) {
						
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			public void afterTextChanged(Editable s) {
				
			}
			
		});
		
		// Puts the stored value in the field; the seek bar then follows through the text watcher.
		if(mSavedValue != -1) {
			setSensitivityText(mSavedValue);
			mCurrentValue = mSavedValue;
		}
	}
	
	/*
	 * Save value to refer
	 */
	private boolean saveValueToRefer(int val) {
		// Returns true whenever no exception is thrown; the toast, not the return value, tells the
		// user whether commit succeeded.
		boolean result = false;
		try {
			SharedPreferences pre=  PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = pre.edit();
			editor.putInt(Def.KEY_SENSITIVITY_SAVED_VALUE, val);
			if(editor.commit()) {
				// The views and mCurrentValue change only after the preference write succeeds, so
				// they show what is stored.
				mCurrentValue = val;
				mSeekBar.setProgress(val);
				setSensitivityText(val);
				ToastUtils.show(GestureSensivitySetting.this, R.string.setting_sensitivity_msg_save_success);
			} else {
				ToastUtils.show(GestureSensivitySetting.this, R.string.setting_sensitivity_msg_save_error);
			}
			result = true;
		} catch(Exception ex) {
			ToastUtils.show(GestureSensivitySetting.this, R.string.setting_sensitivity_msg_save_error);
			result = false;
		}
		return result;
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// mCurrentValue follows every progress change, whether it comes from the user or from
		// code.
		mCurrentValue = progress;
		if(!flagTextChanged) {
			setSensitivityText(mCurrentValue);
		}
	}
	
	/*
	 * Set text
	 */
	protected void setSensitivityText(int val) {
		mEditSensitivity.setText(String.valueOf(val));
		// Puts the cursor after the last digit so further typing appends to the number.
		mEditSensitivity.setSelection(String.valueOf(val).length());
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
		flagTextChanged  = false;
	}
	
	public void onStopTrackingTouch(SeekBar seekBar) {
		flagTextChanged = true;
	}
}
