/*
 * Runs as the startup screen: it asks once for agreement to the terms, queries a separate license
 * app, and then opens the file browser. Control flows from onCreate to showAgreementDialog,
 * through agreement dialog 1002 to checkLicense, then from the license activity's result or its
 * absence to switchtoGUI and gotoBrowserScreen. The agreement flag, the license flag and the day
 * of the last free-version notice all live in the default shared preferences. So the agreement is
 * asked until accepted, and free-version dialog 1001 appears at most once per day when unlicensed.
 * gotoBrowserScreen also copies the default gesture set to storage and picks the command-line or
 * graphical browser from the saved view kind.
 */
package jp.co.velbemex.android.filemanager.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.gesture.GestureStore;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;

import jp.co.velbemex.android.filemanager.DefaultBrowser;
import jp.co.velbemex.android.filemanager.R;
import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.cui.CUIActivity;
import jp.co.velbemex.android.filemanager.data.Def;
import jp.co.velbemex.android.filemanager.data.EModeView;
import jp.co.velbemex.android.filemanager.operation.CustomizeConfirmDialog;

public class InitialApp extends Activity {

	/**
	 * The license check is an intent for this action limited to this package; if nothing handles
	 * it, the user continues as unlicensed.
	 */
	private static final String LICENSE_PACKAGE = "jp.co.velbemex.android.filemanager.license";
	private static final String ACTION_LICENSE = "jp.co.velbemex.android.filemanager.license.ACTION_LICENSE";

	private static final String LICENSE_PARA = "key";
	private static final String LICENSE_KEY = "LICENSE_KEY_PLACEHOLDER";
	/**
	 * Request code matched in onActivityResult to recognise the license activity's answer.
	 */
	private static final int LICENSE_REQUEST = 1;
	public static final String LICENSE_PREFERENCE = "license";
	/**
	 * Preference key for the day the free-version dialog was last answered, in the form built by
	 * getCurrentDateTime.
	 */
	public static final String DATETIME_INFO = "DateTimeInfo";
	public static final String AGREED = "agree";
	private static final String fe_url = "https://market.android.com/details?id=jp.co.velbemex.android.filemanager.license";
	
	private final String TAG = "InitialApp";
	
	/**
	 * Set by gotoBrowserScreen; switchtoGUI does nothing once it is true, so the browser is
	 * launched at most once per instance.
	 */
	public boolean mIsGuiSwitched = false;
	private AlertDialog mAgreementDialog;
	
	/**
	 * Current showed view.
	 */
	private EModeView mViewKind;

	// more free edition dialog
	private CustomizeConfirmDialog mConfirmFreeVersionDialog;

	/* List of browser's modes constant */
	/** A browser is displayed by list */
	public static final int LIST = 0;

	/** A browser is displayed by grid */
	public static final int GRID = 1;
	
	public static final int THUMB_LEFT = 2;
	public static final int THUMB_RIGHT = 3;

	public static final int BROWSE_SCREEN = 4;
	
	public static final String MODE_VIEW = "MODE_VIEW";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Handler argument is not read by showAgreementDialog.
		showAgreementDialog(null);
	}
	
	/**
	 * Show agreement dialog
	 * @param handler
	 */
	private void showAgreementDialog(Handler handler) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		boolean result = preferences.getBoolean(AGREED, false);
		
		// Once AGREED is stored, later launches skip the dialog and go straight to the license
		// check.
		if (!result) {
			// agreement dialog
			showDialog(1002);
		} else {
			checkLicense();
		}
	}
	
	/**
	 * Check license 
	 */
	private void checkLicense() {
		// The flag is cleared before asking, so it is true only after the current check returns
		// RESULT_OK; a missing license app or a cancelled check leaves it false.
		saveLicense(false);
		Bundle bundle = new Bundle();
		bundle.putString(LICENSE_PARA, LICENSE_KEY);
		Intent intent = new Intent(ACTION_LICENSE);
		intent.setPackage(LICENSE_PACKAGE);
		intent.putExtras(bundle);
		try {
			startActivityForResult(intent, LICENSE_REQUEST);
		} catch (ActivityNotFoundException e) {
			// No license app can handle the intent, so startup continues unlicensed.
			switchtoGUI();
		}
	}

	/**
	 * get current date yyyyMMdd
	 * @return
	 */
	private String getCurrentDateTime() {
		String strDate = "";
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0; the string only has to match on the same day and differ on
		// another, since checkNewDate compares it for equality alone.
		int month = cal.get(Calendar.MONTH);
		int date = cal.get(Calendar.DATE);

		strDate += year;
		// Pads to two digits: month 3 and day 7 give the year followed by "0307".
		strDate += month < 10 ? "0" : "";
		strDate += month;
		strDate += date < 10 ? "0" : "";
		strDate += date;
		return strDate;
	}

	/**
	 * save date check to preference
	 * @param dateString
	 */
	private void saveDate(String dateString) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(DATETIME_INFO, dateString);
		editor.commit();
	}

	/**
	 * check new date.
	 * @return
	 */
	private boolean checkNewDate() {
		String nowDate = getCurrentDateTime();

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String oldDate = preferences.getString(DATETIME_INFO, "");
		// A missing entry reads as the empty string, which never equals today's string, so the
		// first run counts as a new day.
		if (oldDate == "" || (!oldDate.equals(nowDate))) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == LICENSE_REQUEST) {
			if (resultCode == RESULT_OK) {
				// Any other result code keeps the false written by checkLicense.
				saveLicense(true);
			} 
			// Runs for every result of this request, so a refused or cancelled check still reaches
			// the browser.
			switchtoGUI();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void saveLicense(boolean licended) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(LICENSE_PREFERENCE, licended);
		editor.commit();
	}

	private void switchtoGUI() {
		if (!mIsGuiSwitched) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			boolean licensed = preferences.getBoolean(LICENSE_PREFERENCE, false);
			// Unlicensed use shows the free-version dialog once per day; later the same day it
			// goes straight to the browser.
			if (!licensed) {
				if (checkNewDate()) {
					// confirm free version dialog
					showDialog(1001);
				} else {
					gotoBrowserScreen();
				}
			} else {
				gotoBrowserScreen();
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;
		switch (id) {
			case 1001:
				LayoutInflater inflaterConfirmFreeVersion = LayoutInflater.from(InitialApp.this);
				View layoutFreeVersion = inflaterConfirmFreeVersion.inflate(R.layout.dialog_view_confirm_free_version, null);

				mConfirmFreeVersionDialog = new CustomizeConfirmDialog(InitialApp.this);

				mConfirmFreeVersionDialog.setTitle(R.string.confirm_free_title);
				mConfirmFreeVersionDialog.setIcon(R.drawable.fe_dialog);
				mConfirmFreeVersionDialog.setContent(layoutFreeVersion);

				mConfirmFreeVersionDialog.setPositiveButton(R.string.btn_ok_go_market, new View.OnClickListener() {

					public void onClick(View v) {
						mConfirmFreeVersionDialog.dismiss();
						// The date is stored before leaving, whichever button is pressed, so the
						// dialog is not shown again the same day.
						saveDate(getCurrentDateTime());
						gotoBrowserScreen();
						// The store page is started after gotoBrowserScreen has already started
						// the browser and called finish on this activity.
						gotoMarket();
					}
				});

				mConfirmFreeVersionDialog.setNegativeButton(R.string.btn_cancel_go_screen, new View.OnClickListener() {

					public void onClick(View v) {
						saveDate(getCurrentDateTime());
						gotoBrowserScreen();
						mConfirmFreeVersionDialog.dismiss();
					}
				});
				mConfirmFreeVersionDialog.show();
				dialog = mConfirmFreeVersionDialog;
				return dialog;

			case 1002:
				AlertDialog.Builder adb = new AlertDialog.Builder(this);
				// Accepting stores AGREED and continues to the license check; declining finishes
				// this activity without storing anything, so the dialog returns on the next
				// launch.
				adb.setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						SharedPreferences.Editor editor = preferences.edit();
						editor.putBoolean(AGREED, true);
						editor.commit();
	
						checkLicense();
					}
				}).setNegativeButton(R.string.disagree, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						InitialApp.this.finish();
					}
				}).setCancelable(false);
				LayoutInflater inflater = (LayoutInflater) this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				View dialogView = inflater.inflate(R.layout.dialog_agreement, null);
				adb.setView(dialogView);
				mAgreementDialog = adb.create();
				mAgreementDialog.setOwnerActivity(this);
				mAgreementDialog.show();
				dialog = mAgreementDialog;
				break;
			default:
				dialog = mConfirmFreeVersionDialog;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
	
		switch(id) {
		case 1001:
			mConfirmFreeVersionDialog.show();
			break;
		
		case 1002:
			mAgreementDialog.show();
			break;
		
		default:
			break;
		}
		
		super.onPrepareDialog(id, dialog);
	}

	public void gotoMarket() {
		Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(fe_url));
		startActivity(marketIntent);
	}
	
	protected void gotoBrowserScreen() {
		// guiswitched
		mIsGuiSwitched = true;
		/* Initialize LogUtils */
		LogUtils.getConfig(this);
		/* Save default gesture to sdcard */
		saveDefaultGesture();
		
		Intent intent = new Intent();

		mViewKind = getViewSetting();
		// Only CUI picks a different activity; every other view kind opens DefaultBrowser.
		if(mViewKind == EModeView.CUI){
			intent.setClass(this, CUIActivity.class);
		} else {
			intent.setClass(this, DefaultBrowser.class);
		}
		startActivity(intent);
		// Finishing takes this startup screen off the back stack, so going back from the browser
		// does not return here.
		finish();
	}

	/**
	 * get view setting
	 * @return
	 */
	private EModeView getViewSetting() {
		EModeView pMode = null;
		SharedPreferences pre=  PreferenceManager.getDefaultSharedPreferences(this);
		// A missing setting falls back to the right-thumb kind.
		int type = pre.getInt(Def.KEY_VIEW_KIND, Def.VIEW_KIND_THUMB_RIGHT);
		switch (type) {
		case Def.VIEW_KIND_LIST:
			pMode = EModeView.LIST;
			break;
		case Def.VIEW_KIND_GRID:
			pMode = EModeView.GRID;
			break;
		case Def.VIEW_KIND_SMALL_LIST:
			pMode = EModeView.SMALL_LIST;
			break;
		case Def.VIEW_KIND_THUMB_LEFT:
		case Def.VIEW_KIND_THUMB_RIGHT:
			// Both thumb kinds read a second key for the side; any value there other than
			// VIEW_KIND_THUMB_LEFT gives THUMB_RIGHT.
			int thumbType = pre.getInt(Def.KEY_THUMB_VIEW_KIND, Def.VIEW_KIND_THUMB_RIGHT);
			if (thumbType == Def.VIEW_KIND_THUMB_LEFT) {
				pMode = EModeView.THUMB_LEFT;
			} else {
				pMode = EModeView.THUMB_RIGHT;
			}
			break;
		case Def.VIEW_KIND_CUI:
			pMode = EModeView.CUI;
			break;
		// Unknown stored numbers fall back to LIST.
		default:
			pMode = EModeView.LIST;
			break;
	}
	return pMode;
}

	/**
	 * Copy default gesture to sdcard if this gesture file isn't exist.
	 */
	private void saveDefaultGesture() {
		OutputStream out = null;
		try {
			File storeFile = new File(Def.PATH_GESTURE_STORE, Def.GESTURE_FILE_NAME);
			// An existing gesture file is never overwritten; only a missing one is created and
			// filled from the bundled raw resource.
			if(!storeFile.exists()) {// Create new gesture folder
				File gesFolder = new File(Def.PATH_GESTURE_STORE);
				if(!gesFolder.exists()) {
					gesFolder.mkdirs();
				}
				storeFile.createNewFile();
				out = new BufferedOutputStream(new FileOutputStream(storeFile));
				GestureStore gestureStore = new GestureStore();
				if(gestureStore != null) {
					// Loads the bundled gestures from the raw resource, then writes them out to
					// the new file with GestureStore.save.
					gestureStore.load(new BufferedInputStream(getResources().openRawResource(R.raw.gestures_default)), true);
				}
				gestureStore.save(out);
			}
		}catch(IOException ex) {
			// Any failure is only logged, and startup goes on even if the gesture file was not
			// filled.
			LogUtils.d(TAG, ex.toString());
		} catch(Exception ex) {
			LogUtils.d(TAG, ex.toString());
		} finally {
			// The output stream is closed whether or not the copy succeeded.
			if(out != null) {
				try {
					out.close();
				} catch (IOException e) {
					LogUtils.d(TAG, e.toString());
				}
			}
		}
	}
	
}
