/*
 * Runs a script file with the shell in the background and toasts whether it succeeded. The first
 * parameter is the script path. The shell runs with the script's folder as its working directory,
 * and success means exit code 0.
 */
package jp.co.velbemex.android.filemanager.operation;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.File;
import java.io.InputStream;

import jp.co.velbemex.android.filemanager.R;
import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.controller.commons.ToastUtils;
import jp.co.velbemex.android.filemanager.data.Def;

/**
 * Runs a user's script with sh, in its own folder, and tells whether it ended well.
 */
public class DoCmdTask extends AsyncTask<String, Integer, Boolean> {
	private static final String TAG = "[FE] DoCmdTask";

	private Activity mActivity;

	public DoCmdTask(Activity activity) {
		mActivity = activity;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		try {
			File script = new File(params[0]);
			Process process = new ProcessBuilder(Def.COMMAND_SH, script.getAbsolutePath())
					.directory(script.getParentFile()).redirectErrorStream(true).start();
			// No input is sent. Closing stdin means a script that reads it gets end of input
			// instead of waiting.
			process.getOutputStream().close();
			InputStream out = process.getInputStream();
			// Output, with stderr merged in, is read and discarded until end of stream. This keeps
			// the process from blocking on a full pipe before waitFor.
			byte[] buffer = new byte[1024];
			while (out.read(buffer) != -1) {
			}
			out.close();
			return process.waitFor() == 0;
		} catch (Exception e) {
			// Any failure, including a missing parameter or an interrupted wait, counts as false.
			LogUtils.e(TAG, e.toString());
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		ToastUtils.show(mActivity, result ? R.string.ges_exec_msg_success : R.string.ges_exec_msg_fail);
	}
}
