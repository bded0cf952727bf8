package jp.co.velbemex.android.filemanager.webdav;

import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;

/**
 * Logger used by the WebDAV server, forwarding to LogUtils.
 */
public class Logger {
    /**
     * Every message goes out under this single tag.
     */
    private String TAG = "WEB_DAV";

    public void warn(String arg1) {
    	LogUtils.w(TAG, arg1);
    }

    public void warn(String arg1, String arg2) {
    	// Two-part messages are joined with one space, so ("start", "ok") logs "start ok".
    	LogUtils.w(TAG, arg1 + " " + arg2);
    }

    public void warn(String arg1, Object arg2) {
    	LogUtils.w(TAG, arg1 + " " + arg2);
    }

    public void debug(String arg1) {
    	LogUtils.d(TAG, arg1);
    }

    public void debug(String arg1, String arg2) {
    	LogUtils.d(TAG, arg1 + " " + arg2);
    }

    public void debug(String arg1, Object arg2) {
    	LogUtils.d(TAG, arg1 + " " + arg2);
    }

    public void error(String arg1) {
    	LogUtils.e(TAG, arg1);
    }

    public void error(String arg1, String arg2) {
    	LogUtils.e(TAG, arg1 + " " + arg2);
    }

    public void error(String arg1, Object arg2) {
    }

    public void info(String arg1) {
    	LogUtils.i(TAG, arg1);
    }

    public void info(String arg1, String arg2) {
    	LogUtils.i(TAG, arg1 + " " + arg2);
    }

    public void info(String arg1, Object arg2) {
    	LogUtils.i(TAG, arg1 + " " + arg2);
    }

	/**
	 * @return the debugEnabled
	 */
	public boolean isDebugEnabled() {
			// Always true, so callers never skip building debug messages.
			return true;
	}
	
}
