/*
 * Creates a folder in the background behind a spinner dialog, then shows a toast with the outcome
 * and sends message mWhat to the handler. doInBackground only picks the string id of the message.
 * onPreExecute and onPostExecute run on the UI thread around it, and they need mProgressDialog to
 * exist once super.onPreExecute returns.
 */
package jp.co.velbemex.android.filemanager.operation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

import jp.co.velbemex.android.filemanager.R;
import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.controller.commons.ToastUtils;
import jp.co.velbemex.android.filemanager.data.BaseFile;

import net.sf.microlog.core.Logger;

public class CreateNewFolderTask extends OperationTask {

	private static final String TAG = "[FE] CreateNewFolderTask ";

	private BaseFile	mFolder = null;

	public CreateNewFolderTask(Activity activity, BaseFile folder, String title, Handler handler, int what, Logger log){
		mActivity	 	= activity;
		mFolder			= folder;
		mTitle			= title;
		mCurrentHandler	= handler;
		mWhat			= what;
	}

	/**
	 * Returns the string resource id of the message to show.
	 */
	protected Integer doInBackground(Boolean... params) {
		// Kept when the folder is null or creation fails.
		int r = R.string.error_creating_new_folder;

		if (mFolder != null) {
			// An existing folder is reported on its own. A name longer than 254 characters fails
			// without touching the file system.
			if (mFolder.exists()) {
				r = R.string.error_creating_new_folder_exist;
			} else if (mFolder.getName().length() <= 254 && mFolder.mkdirs()) {
				r = R.string.folder_created;
				LogUtils.d(TAG, "Create success: " + mFolder.getAbsolutePath());
			} else {
				LogUtils.d(TAG, "Create fail: " + mFolder.getAbsolutePath());
			}
		}
		return r;
	}

	@Override
	protected void onPreExecute() {
		LogUtils.d(TAG, "start");
		super.onPreExecute();

		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		mProgressDialog.show();
	}

	@Override
	protected void onPostExecute(Integer result) {
		LogUtils.d(TAG, "end");
		mProgressDialog.dismiss();
		// Dropped after dismissal so this task no longer holds the dialog.
		mProgressDialog = null;
		ToastUtils.show(mActivity, result);
		// Sent after the toast whatever the result, so the handler cannot assume the folder
		// exists.
		mCurrentHandler.obtainMessage(mWhat).sendToTarget();
	}
}
