/*
 * Sends WebDAV server messages to LogUtils under one fixed tag, with one overload per level and
 * argument shape. The two-argument forms join message and detail with a single space, so a null
 * detail shows up as the text null.
 */
package jp.co.velbemex.android.filemanager.webdav;

import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;

/**
 * Logger used by the WebDAV server, forwarding to LogUtils.
 */
public class Logger {
    /**
     * Tag passed to LogUtils by the level methods below.
     */
    private String TAG = "WEB_DAV";

    public void warn(String message) {
    	LogUtils.w(TAG, message);
    }

    public void warn(String message, String detail) {
    	// For example, warn("lock", "x") logs "lock x" under WEB_DAV.
    	LogUtils.w(TAG, message + " " + detail);
    }

    public void warn(String message, Object detail) {
    	LogUtils.w(TAG, message + " " + detail);
    }

    public void debug(String message) {
    	LogUtils.d(TAG, message);
    }

    public void debug(String message, String detail) {
    	LogUtils.d(TAG, message + " " + detail);
    }

    public void debug(String message, Object detail) {
    	LogUtils.d(TAG, message + " " + detail);
    }

    public void error(String message) {
    	LogUtils.e(TAG, message);
    }

    public void error(String message, String detail) {
    	LogUtils.e(TAG, message + " " + detail);
    }

    public void error(String message, Object detail) {
    }

    public void info(String message) {
    	LogUtils.i(TAG, message);
    }

    public void info(String message, String detail) {
    	LogUtils.i(TAG, message + " " + detail);
    }

    public void info(String message, Object detail) {
    	LogUtils.i(TAG, message + " " + detail);
    }

	/**
	 * @return the debugEnabled
	 */
	public boolean isDebugEnabled() {
			// Returns true regardless of any setting.
			return true;
	}
	
}
