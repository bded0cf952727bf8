package jp.co.velbemex.android.filemanager.controller.commons;

import android.content.Context;
import android.util.Log;

import jp.co.velbemex.android.filemanager.R;

/**
 * LogUtils, that wraps the android Log class in order to control log display
 */
public class LogUtils {

    /**
     * Process-wide switch, checked on every call, so changing it affects all later logging at
     * once.
     */
    public static boolean ON = true;

    public static void getConfig (Context context) {

        // Taken from a string resource, so logging can be switched by build resources without code
        // changes.
        final String cf= context.getResources().getString(R.string.log_config).toLowerCase();

        // Only "true" or "false", in any case, change the switch. Any other value leaves the
        // current setting.
        if (cf.equalsIgnoreCase("false")) {

            ON = false;

        } else if (cf.equalsIgnoreCase("true")) {

            ON = true;
        }
    }
    /**
     * Logging DEBUG message
     *
     * @param TAG
     * @param msg
     */
    public static void d(final String TAG, final String msg) {
        // When off the message is dropped. Callers still pay for building the string.
        if (ON) {
            Log.d(TAG, msg);
        }
    }

    /**
     * Logging DEBUG message with throwable exception
     *
     * @param TAG
     * @param msg
     * @param tr
     */
    public static void d(final String TAG, final String msg, final Throwable tr) {
        if (ON) {
            Log.d(TAG, msg, tr);
        }
    }

    /**
     * Logging INFO message
     *
     * @param TAG
     * @param msg
     */
    public static void i(final String TAG, final String msg) {
        if (ON) {
            Log.i(TAG, msg);
        }
    }

    /**
     * Logging INFO message with throwable exception
     *
     * @param TAG
     * @param msg
     * @param tr
     */
    public static void i(final String TAG, final String msg, final Throwable tr) {
        if (ON) {
            Log.i(TAG, msg, tr);
        }
    }

    /**
     * Logging ERROR message
     *
     * @param TAG
     * @param msg
     */
    public static void e(final String TAG, final String msg) {
        if (ON) {
            Log.e(TAG, msg);
        }
    }

    /**
     * Logging ERROR message with throwable exception
     *
     * @param TAG
     * @param msg
     * @param tr
     */
    public static void e(final String TAG, final String msg, final Throwable tr) {
        if (ON) {
            Log.e(TAG, msg, tr);
        }
    }

    /**
     * Logging VERBOSE message
     *
     * @param TAG
     * @param msg
     */
    public static void v(final String TAG, final String msg) {
        if (ON) {
            Log.v(TAG, msg);
        }
    }

    /**
     * Logging VERBOSE message with throwable exception
     *
     * @param TAG
     * @param msg
     * @param tr
     */
    public static void v(final String TAG, final String msg, final Throwable tr) {
        if (ON) {
            Log.v(TAG, msg, tr);
        }
    }

    /**
     * Logging WARNING message
     *
     * @param TAG
     * @param msg
     */
    public static void w(final String TAG, final String msg) {
        if (ON) {
            Log.w(TAG, msg);
        }
    }

    /**
     * Logging WARNING message with throwable exception
     *
     * @param TAG
     * @param msg
     * @param tr
     */
    public static void w(final String TAG, final String msg, final Throwable tr) {
        if (ON) {
            Log.w(TAG, msg, tr);
        }
    }

}
