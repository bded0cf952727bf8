/*
 * Reads the app's settings from the default SharedPreferences and falls back to a default when a
 * key was never stored. Most keys are the entry name of a string resource, and most defaults are
 * string resources or Def constants. The eight per-direction flick getters feed
 * getFlickCustomizeSetting, which builds a FlickViewInfo holding one circle and eight leaves. It
 * maps each stored operation value to a display name through the parallel arrays
 * flick_operation_values and flick_operation_names. The other methods read gesture sensitivity
 * bounds, WebDAV account fields and the home path, write the WebDAV folder and home path with a
 * synchronous commit, and recycle bitmap lists.
 */
package jp.co.velbemex.android.filemanager.controller.commons;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import jp.co.velbemex.android.filemanager.R;
import jp.co.velbemex.android.filemanager.data.Def;
import jp.co.velbemex.android.filemanager.flick.FlickCircleInfo;
import jp.co.velbemex.android.filemanager.flick.FlickLeafInfo;
import jp.co.velbemex.android.filemanager.flick.FlickViewInfo;

/**
 * 設定情報Controller
 * 
 */
public class SettingController {

	/**
	 * 文字列リソースからキー文字列を取得
	 * 
	 * @param res
	 * @param context
	 * @return キー文字列
	 */
	public static String getKeyFromRes(int res, Context context) {
		// getResourceEntryName returns only the resource's name, without package or type. For
		// example, R.string.setting_key_status_flick yields "setting_key_status_flick". The
		// preference key is therefore the resource name, not the text the string resource holds.
		String key = context.getResources().getResourceEntryName(res);
		return key;
	}

	/**
	 * フリックの状態を取得する
	 * 
	 * @param context
	 * @return true：フリックが有効に設定されている/false：フリックは無効に設定されている
	 */
	public static boolean getFlickStatusSetting(Context context) {
		// The preferences object is fetched again on every call, and this class caches no
		// instance, so each getter sees the latest stored values.
		SharedPreferences _sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		String key = getKeyFromRes(R.string.setting_key_status_flick, context);
		// A key that was never written reads as false, so flick handling stays off until the
		// setting is saved as true.
		boolean status = _sharedPreferences.getBoolean(key, false);
		return status;
	}
	/**
	 * 周期ごとの削除有効チェック取得する
	 * 
	 * @param context
	 * @return true：有効/false：無効
	 */
	public static boolean getRecyclePeriodCheck(Context context) {
		// The recycle period and size checks use the same false-by-default rule, so both kinds of
		// deletion start disabled.
		SharedPreferences _sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		String key = getKeyFromRes(R.string.recycle_setting_at_period, context);
		boolean status = _sharedPreferences.getBoolean(key, false);
		return status;
	}
	/**
	 * サイズごとの削除有効チェック取得する
	 * 
	 * @param context
	 * @return true：有効/false：無効
	 */
	public static boolean getRecycleSizeCheck(Context context) {
		SharedPreferences _sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		String key = getKeyFromRes(R.string.recycle_setting_at_size, context);
		return _sharedPreferences.getBoolean(key, false);
	}
	/**
	 * 削除設定取得する
	 * 
	 * @param context
	 * @return 周期
	 */
	public static int getRecyclePeriod(Context context) {
		// Java evaluates the default argument before getInt runs, so Integer.parseInt on the
		// default resource throws NumberFormatException if that resource isn't numeric, even when
		// a value is stored. A stored value of a type other than int makes getInt throw
		// ClassCastException.
		SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
		String key = context.getResources().getResourceEntryName(R.string.recycle_setting_period);
		// Reads the key the same way getKeyFromRes does.
		return pre.getInt(key, Integer.parseInt(context.getString(R.string.recycle_setting_period_default_value)));
	}
	/**
	 * ジェスチャーの状態を取得する
	 * 
	 * @param context
	 * @return true：ジェスチャーが有効に設定されている/false：ジェスチャーは無効に設定されている
	 */
	public static boolean getGestureStatusSetting(Context context) {
		// Gesture handling also reads as disabled when its key has never been saved.
		SharedPreferences _sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		String key = getKeyFromRes(R.string.setting_key_status_gesture, context);
		boolean status = _sharedPreferences.getBoolean(key, false);
		return status;
	}

	/**
	 * ジェスチャーの設定を取得する（左）
	 * 
	 * @param context
	 * @return ジェスチャーの設定（左）
	 */
	public static String getFlickLeftDirection(Context context) {
		SharedPreferences _sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		String key = getKeyFromRes(R.string.flick_direction_left, context);
		// The default is the text of a companion "_default" string resource and is used only when
		// the key is absent. getFlickCustomizeSetting compares the returned value with
		// flick_operation_un_selected and looks it up in flick_operation_values.
		String value = _sharedPreferences
				.getString(key, context.getString(R.string.flick_direction_left_default));
		return value;
	}

	/**
	 * ジェスチャーの設定(左上)
	 * 
	 * @param context
	 * @return ジェスチャーの設定（左上）
	 */
	public static String getFlickLeftUperDirection(Context context) {
		SharedPreferences _sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Each direction getter follows the same pattern: the key comes from a direction resource
		// name, and the fallback comes from its matching "_default" resource.
		String key = getKeyFromRes(R.string.flick_direction_left_uper, context);
		String value = _sharedPreferences.getString(key,
				context.getString(R.string.flick_direction_left_uper_default));
		return value;
	}

	/**
	 * ジェスチャ（上）
	 * 
	 * @param context
	 * @return ジェスチャー(上)
	 */
	public static String getFlickUperDirection(Context context) {
		SharedPreferences _sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		String key = getKeyFromRes(R.string.flick_direction_uper, context);
		String value = _sharedPreferences.getString(key,
				context.getString(R.string.flick_direction_uper_default));
		return value;
	}

	/**
	 * ジェスチャ（右上）
	 * 
	 * @param context
	 * @return ジェスチャー(右上)
	 */
	public static String getFlickUperRightDirection(Context context) {
		SharedPreferences _sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		String key = getKeyFromRes(R.string.flick_direction_uper_right, context);
		String value = _sharedPreferences.getString(key,
				context.getString(R.string.flick_direction_uper_right_default));
		return value;
	}

	/**
	 * ジェスチャ（右）
	 * 
	 * @param context
	 * @return ジェスチャー(右)
	 */
	public static String getFlickRightDirection(Context context) {
		SharedPreferences _sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		String key = getKeyFromRes(R.string.flick_direction_right, context);
		String value = _sharedPreferences.getString(key,
				context.getString(R.string.flick_direction_right_default));
		return value;
	}

	/**
	 * ジェスチャ（右下）
	 * 
	 * @param context
	 * @return ジェスチャー(右下)
	 */
	public static String getFlickRightLowerDirection(Context context) {
		SharedPreferences _sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		String key = getKeyFromRes(R.string.flick_direction_right_lower, context);
		String value = _sharedPreferences.getString(key,
				context.getString(R.string.flick_direction_right_lower_default));
		return value;
	}

	/**
	 * ジェスチャ（下）
	 * 
	 * @param context
	 * @return ジェスチャー(下)
	 */
	public static String getFlickLowerDirection(Context context) {
		SharedPreferences _sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		String key = getKeyFromRes(R.string.flick_direction_lower, context);
		String value = _sharedPreferences.getString(key,
				context.getString(R.string.flick_direction_lower_default));
		return value;
	}

	/**
	 * ジェスチャ（右下）
	 * 
	 * @param context
	 * @return ジェスチャー(右下)
	 */
	public static String getFlickLowerRightDirection(Context context) {
		SharedPreferences _sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		String key = getKeyFromRes(R.string.flick_direction_lower_right, context);
		String value = _sharedPreferences.getString(key,
				context.getString(R.string.flick_direction_lower_right_default));
		return value;
	}

	/**
	 * 各方向のフリックの設定を取得する
	 */
	public static FlickViewInfo getFlickCustomizeSetting(Context context) {
		// The two arrays are read as parallel: index i of the values array pairs with index i of
		// the names array. searchNameIndex relies on this, and nameArr must be at least as long as
		// valueArr, or a match near the end indexes past it.
		String[] valueArr = context.getResources().getStringArray(R.array.flick_operation_values);
		String[] nameArr = context.getResources().getStringArray(R.array.flick_operation_names);
		FlickViewInfo flickContent = new FlickViewInfo(context);

		List<FlickLeafInfo> lsLeaf = new ArrayList<FlickLeafInfo>();
		// Only one circle is created, and it is attached to flickContent before any leaf is built.
		FlickCircleInfo circle = new FlickCircleInfo(context,
				context.getString(R.string.flick_circle_operation), true);

		flickContent.mCircle = circle;

		// Each direction repeats the same steps on a new FlickLeafInfo: read the stored operation,
		// look up its name, disable the leaf if the value equals flick_operation_un_selected, set
		// its Def angle and icons, and append it. The list order is left, left-upper, upper,
		// upper-right, right, right-lower, lower, lower-right.
		FlickLeafInfo leaf = new FlickLeafInfo(context);

		String operationVal = SettingController.getFlickLeftDirection(context);
		// The name is null when the stored value matches no array entry, for example a value later
		// removed from the array resource. That null is passed on to setText.
		String operationName = searchNameIndex(valueArr, operationVal, nameArr);

		// value check
		if (operationVal.equals(context.getString(R.string.flick_operation_un_selected))) {
			leaf.setEnable(false);
		} else {
			leaf.setEnable(true);
		}

		// set info

		leaf.setDegree(Def.FLICK_LEFT_DIRECTION_DEGREE);
		// The raw stored value is kept as the operation, and the looked-up display name becomes
		// the leaf's text.
		leaf.setOperation(operationVal);
		leaf.setText(operationName);
		// Every leaf uses the same pair of normal and decided icons; only the angle, operation,
		// text and enable state differ between directions.
		leaf.setIconNormal(R.drawable.flick_ctr_normal);
		leaf.setIconDecided(R.drawable.flick_ctr_decided);

		lsLeaf.add(leaf);

		// A new instance is required for each direction. Reusing the previous leaf would put the
		// same object into the list several times, and the last direction's values would overwrite
		// the earlier ones.
		leaf = new FlickLeafInfo(context);

		operationVal = SettingController.getFlickLeftUperDirection(context);
		operationName = searchNameIndex(valueArr, operationVal, nameArr);

		// value check
		if (operationVal.equals(context.getString(R.string.flick_operation_un_selected))) {
			leaf.setEnable(false);
		} else {
			leaf.setEnable(true);
		}

		// set info
		leaf.setDegree(Def.FLICK_LEFT_UPER_DIRECTION_DEGREE);
		leaf.setOperation(operationVal);
		leaf.setText(operationName);
		leaf.setIconNormal(R.drawable.flick_ctr_normal);
		leaf.setIconDecided(R.drawable.flick_ctr_decided);
		lsLeaf.add(leaf);

		leaf = new FlickLeafInfo(context);
		operationVal = SettingController.getFlickUperDirection(context);
		operationName = searchNameIndex(valueArr, operationVal, nameArr);
		// value check
		if (operationVal.equals(context.getString(R.string.flick_operation_un_selected))) {
			leaf.setEnable(false);
		} else {
			leaf.setEnable(true);
		}

		// set info
		leaf.setDegree(Def.FLICK_UPER_DIRECTION_DEGREE);
		leaf.setOperation(operationVal);
		leaf.setText(operationName);
		leaf.setIconNormal(R.drawable.flick_ctr_normal);
		leaf.setIconDecided(R.drawable.flick_ctr_decided);
		lsLeaf.add(leaf);

		leaf = new FlickLeafInfo(context);

		operationVal = SettingController.getFlickUperRightDirection(context);
		operationName = searchNameIndex(valueArr, operationVal, nameArr);

		// value check
		if (operationVal.equals(context.getString(R.string.flick_operation_un_selected))) {
			leaf.setEnable(false);
		} else {
			leaf.setEnable(true);
		}

		// set info
		leaf.setDegree(Def.FLICK_UPER_RIGHT_DIRECTION_DEGREE);
		leaf.setOperation(operationVal);
		leaf.setText(operationName);
		leaf.setIconNormal(R.drawable.flick_ctr_normal);
		leaf.setIconDecided(R.drawable.flick_ctr_decided);
		lsLeaf.add(leaf);

		leaf = new FlickLeafInfo(context);

		operationVal = SettingController.getFlickRightDirection(context);
		operationName = searchNameIndex(valueArr, operationVal, nameArr);

		// value check
		if (operationVal.equals(context.getString(R.string.flick_operation_un_selected))) {
			leaf.setEnable(false);
		} else {
			leaf.setEnable(true);
		}

		// set info
		leaf.setDegree(Def.FLICK_RIGHT_DIRECTION_DEGREE);
		leaf.setOperation(operationVal);
		leaf.setText(operationName);
		leaf.setIconNormal(R.drawable.flick_ctr_normal);
		leaf.setIconDecided(R.drawable.flick_ctr_decided);
		lsLeaf.add(leaf);

		leaf = new FlickLeafInfo(context);

		operationVal = SettingController.getFlickRightLowerDirection(context);
		operationName = searchNameIndex(valueArr, operationVal, nameArr);

		// value check
		if (operationVal.equals(context.getString(R.string.flick_operation_un_selected))) {
			leaf.setEnable(false);
		} else {
			leaf.setEnable(true);
		}

		// set info
		leaf.setDegree(Def.FLICK_RIGHT_LOWER_DIRECTION_DEGREE);
		leaf.setOperation(operationVal);
		leaf.setText(operationName);
		leaf.setIconNormal(R.drawable.flick_ctr_normal);
		leaf.setIconDecided(R.drawable.flick_ctr_decided);
		lsLeaf.add(leaf);

		leaf = new FlickLeafInfo(context);

		operationVal = SettingController.getFlickLowerDirection(context);
		operationName = searchNameIndex(valueArr, operationVal, nameArr);

		// value check
		if (operationVal.equals(context.getString(R.string.flick_operation_un_selected))) {
			leaf.setEnable(false);
		} else {
			leaf.setEnable(true);
		}

		// set info
		leaf.setDegree(Def.FLICK_LOWER_DIRECTION_DEGREE);
		leaf.setOperation(operationVal);
		leaf.setText(operationName);
		leaf.setIconNormal(R.drawable.flick_ctr_normal);
		leaf.setIconDecided(R.drawable.flick_ctr_decided);

		lsLeaf.add(leaf);

		leaf = new FlickLeafInfo(context);

		operationVal = SettingController.getFlickLowerRightDirection(context);
		operationName = searchNameIndex(valueArr, operationVal, nameArr);

		// value check
		if (operationVal.equals(context.getString(R.string.flick_operation_un_selected))) {
			leaf.setEnable(false);
		} else {
			leaf.setEnable(true);
		}

		// set info
		leaf.setDegree(Def.FLICK_LOWER_RIGHT_DIRECTION_DEGREE);
		leaf.setOperation(operationVal);
		leaf.setText(operationName);
		leaf.setIconNormal(R.drawable.flick_ctr_normal);
		leaf.setIconDecided(R.drawable.flick_ctr_decided);

		lsLeaf.add(leaf);

		// The finished list replaces mLsLeafInfo as a whole. It always has eight entries, disabled
		// ones included, in the fixed direction order.
		flickContent.mLsLeafInfo = lsLeaf;
		return flickContent;
	}

	/**
	 * 検索
	 * 
	 * @param valueArr
	 * @param value
	 * @param nameArr
	 * @return
	 */
	private static String searchNameIndex(String[] valueArr, String value, String[] nameArr) {
		// Linear scan that returns the name at the first index whose value matches exactly. For
		// example, values {"a","b"} with names {"A","B"} and value "b" return "B". The result is
		// null when value is null, when valueArr is empty, or when nothing matches.
		String ret = null;
		for (int i = 0; i < valueArr.length; i++) {
			if (value != null && value.contentEquals(valueArr[i])) {
				ret = nameArr[i];
				break;
			}
		}
		return ret;
	}

	/**
	 * ジェスチャー感度の初期値
	 * 
	 * @param context
	 * @return 初期値
	 */
	public static int getDefaultValueSensitivity(Context context) {
		// The default, maximum and minimum sensitivities are parsed from string resources on each
		// call, and a non-numeric resource throws NumberFormatException.
		return Integer.parseInt(context.getString(R.string.gesture_sensitivity_default));
	}

	/**
	 * ジェスチャー感度の最大値
	 * 
	 * @param context
	 * @return 最大値
	 */
	public static int getMaxValueSensitivity(Context context) {
		return Integer.parseInt(context.getString(R.string.gesture_sensitivity_max));
	}

	/**
	 * ジェスチャー感度の最小値
	 * 
	 * @param context
	 * @return 最小値
	 */
	public static int getMinValueSensitivity(Context context) {
		return Integer.parseInt(context.getString(R.string.gesture_sensitivity_min));
	}

	/**
	 * 保存されたジェスチャー感度
	 * 
	 * @param context
	 * @return ジェスチャー感度
	 */
	public static int getSavedValueSensitivity(Context context) {
		SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
		// Unlike the resource-named keys above, this key is a Def constant. When nothing is
		// stored, the default sensitivity from resources is returned.
		return pre.getInt(Def.KEY_SENSITIVITY_SAVED_VALUE, getDefaultValueSensitivity(context));
	}

	/**
	 * recycle bitmap
	 * 
	 * @param bitmaps
	 */
	public static void recycleBitmaps(List<Bitmap> bitmaps) {
		// Null entries are skipped, and the list is cleared afterwards so it no longer holds the
		// recycled bitmaps. Any exception, such as calling clear on an unmodifiable list, is only
		// logged. In that case some bitmaps may already be recycled while the list is left
		// unchanged.
		try {
			if (bitmaps != null) {
				for (Bitmap bt : bitmaps) {
					if (bt != null) {
						LogUtils.d("recycle", "recycled");
						bt.recycle();
					}
				}
				bitmaps.clear();
			}
		} catch (Exception e) {
			LogUtils.d("recycle", "exception recycled : " + e.toString());
		}
	}

	/*
	 * get Webdav user setting
	 */
	public static String getWebdavUserSetting(Context context) {
		SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
		// The WebDAV getters use Def keys and Def defaults directly, and every field, including
		// the port, is stored and returned as a String.
		return pre.getString(Def.WD_ACC_USER_KEY, Def.DEFAULT_USER_WEBDAV);
	}

	/*
	 * get Webdav pass setting
	 */
	public static String getWebdavPassSetting(Context context) {
		SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
		return pre.getString(Def.WD_ACC_PASS_KEY, Def.DEFAULT_PASS_WEBDAV);
	}

	/*
	 * get Webdav port setting
	 */
	public static String getWebdavPortSetting(Context context) {
		SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
		return pre.getString(Def.WD_ACC_PORT_KEY, Def.DEFAULT_PORT_WEBDAV);
	}

	/*
	 * get Webdav folder setting
	 */
	public static String getWebdavFolderSetting(Context context) {
		SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
		return pre.getString(Def.WD_ACC_FOLDER_KEY, Def.DEFAULT_ROOT_WEBDAV);
	}

	/*
	 * set Webdav folder setting
	 */
	public static boolean setWebdavFolderSetting(Context context, String path) {
		// The folder value is written under the same Def key that getWebdavFolderSetting reads, so
		// the next read returns the new path.
		SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pre.edit();
		editor.putString(Def.WD_ACC_FOLDER_KEY, path);
		// commit writes synchronously and returns whether the write succeeded. That result goes
		// straight to the caller.
		return editor.commit();
	}
	
	/*
	 * get the path which will be used as the home path
	 */
	public static String getHomePathSetting(Context context) {
		SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
		// When no home path has been saved, Def.getSdcardPath() supplies the default. It is
		// evaluated on every call, before the lookup.
		return pre.getString(Def.KEY_HOME_PATH_SETTING, Def.getSdcardPath());
	}

	/*
	 * set home path setting
	 */
	public static boolean setHomePathSetting(Context context, String path) {
		SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pre.edit();
		editor.putString(Def.KEY_HOME_PATH_SETTING, path);
		return editor.commit();
	}

}
