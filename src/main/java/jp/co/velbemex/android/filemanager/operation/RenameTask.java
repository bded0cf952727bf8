/*
 * Renames one file or folder in the background while a spinner dialog shows. It then toasts the
 * outcome and notifies the caller's handler. The background step returns a string resource id,
 * which onPostExecute passes to the toast. The fields it sets and uses, apart from mFrom and mTo,
 * come from OperationTask.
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

public class RenameTask extends OperationTask {

	/**
	 * For logging.
	 */
	private static final String TAG = "[FE] RenameTask ";

	private BaseFile	mFrom = null;
	private BaseFile	mTo	  = null;

	/**
	 * The log argument is not kept.
	 */
	public RenameTask(Activity activity, BaseFile from, BaseFile to, String title, Handler handler, int what, Logger log){
		mActivity	 	= activity;
		mFrom			= from;
		mTo				= to;
		mTitle			= title;
		mCurrentHandler	= handler;
		mWhat			= what;
	}

	protected Integer doInBackground(Boolean... params) {
		// Stays 0 when mFrom is null, so no rename is tried.
		int r = 0;

		if(!(mFrom == null) && !(mFrom == null)){
			try{
				// A target name longer than 254 characters goes to the catch and is reported as a
				// rename failure.
				if ( mTo.getName().length() > 254 ) throw new Exception();
				if (mFrom.renameTo(mTo)){
					r = R.string.file_renamed;
					LogUtils.d(TAG, "Rename success: " + mFrom.getAbsolutePath() + "->" + mTo.getAbsolutePath());
				}else{
					// The failure message depends on whether the source is a folder; after a
					// failed rename the source is still at its old path.
					if (mFrom.isDirectory()){
						r = R.string.error_renaming_folder;
					} else {
						r = R.string.error_renaming_file;
					}
					LogUtils.d(TAG, "Rename fail: " + mFrom.getAbsolutePath() + "->" + mTo.getAbsolutePath());
				}
			}
			catch(Exception e){
				LogUtils.e(TAG, e.toString());
				// Exceptions, including the name-length check, give the same messages as a failed
				// renameTo.
				if (mFrom.isDirectory()){
					r = R.string.error_renaming_folder;
				} else {
					r = R.string.error_renaming_file;
				}
			}

		}
		return r;
	}

	@Override
	protected void onPreExecute() {
		LogUtils.d(TAG, "start");
		// Relies on mProgressDialog being set by the time super.onPreExecute() returns.
		super.onPreExecute();

		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		mProgressDialog.show();
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		mProgressDialog.setProgress(progress[0]);
	}

	@Override
	protected void onPostExecute(Integer result) {
		LogUtils.d(TAG, "end");
		mProgressDialog.dismiss();
		mProgressDialog = null;
		// The result is a string resource id from doInBackground.
		ToastUtils.show(mActivity, result);
		mCurrentHandler.obtainMessage(mWhat).sendToTarget();
	}

	@Override
	protected void onCancelled() {
		// The dialog may already be null after onPostExecute.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		// Records the cancellation in the inherited mCancel flag.
		mCancel = true;
		LogUtils.d(TAG,"onCanceled(interrupt)");
	}
}
