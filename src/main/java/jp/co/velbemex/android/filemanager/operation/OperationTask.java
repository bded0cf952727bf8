/*
 * Base class for the file-operation AsyncTasks. It builds a horizontal progress dialog whose
 * Cancel button sets mCancel, which a subclass's background loop polls in order to stop.
 * Subclasses share current, size and percent to compute progress, and sizeOf gives the total.
 * confirmReplaceDialog asks the user about a duplicate on the UI thread, leaves the answer in
 * mOkContext and wakes a thread waiting on mActivity's monitor.
 */
package jp.co.velbemex.android.filemanager.operation;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;

import jp.co.velbemex.android.filemanager.R;
import jp.co.velbemex.android.filemanager.data.BaseFile;

public abstract class OperationTask extends AsyncTask<Boolean, Integer, Integer> {
	protected Context mActivity = null;
	protected ProgressDialog mProgressDialog = null;
	protected String mTitle = null;
	protected boolean mCancel = false;
	protected Handler mCurrentHandler = null;
	protected int mWhat = 0;
	protected Boolean mDone = true;

	protected long current = 0;
	/**
	 * Starts at -1 so that the first computed percent, even 0, differs from it.
	 */
	protected int percent = -1;
	protected long size = 0;

	protected boolean mOkContext = false;
	protected String mstrConfirmMessage = "";
	protected CustomizeConfirmDialog mReplaceConfirmDialog = null;

	protected boolean mIsShowDialog = true;

	@Override
	protected void onPreExecute() {
		if (mIsShowDialog) {
			mProgressDialog = new ProgressDialog(mActivity);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setTitle(mTitle);
			mProgressDialog.setButton(mActivity.getString(R.string.btn_cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							mCancel = true;
						}
					}
					);

			// Not cancelable by the back key, so the Cancel button is the only way to stop from
			// the dialog. The dialog is built here but not shown.
			mProgressDialog.setCancelable(false);
			// Cleared only when a dialog is built; the task counts as running from here until a
			// subclass sets it back.
			mDone = false;
		}
	}

	@Override
	protected Integer doInBackground(Boolean... aParam) {
		return null;
	}

	protected void confirmReplaceDialog() {
		// Reset first so that a yes from an earlier prompt is not reused.
		mOkContext = false;

		mReplaceConfirmDialog = new CustomizeConfirmDialog(mActivity);
		mReplaceConfirmDialog.setCancelable(false);
		mReplaceConfirmDialog.setTitle(mActivity.getString(R.string.duplicate_title));
		mReplaceConfirmDialog.setIcon(R.drawable.fe_dialog);
		mReplaceConfirmDialog.setContent(mstrConfirmMessage);

		mReplaceConfirmDialog.setPositiveButton(R.string.btn_ok, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The answer is stored before notify so that the woken thread reads it.
				mOkContext = true;
				synchronized (mActivity) {
					mActivity.notify();
				}
				mReplaceConfirmDialog.dismiss();
			}
		});

		mReplaceConfirmDialog.setNegativeButton(R.string.btn_cancel, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOkContext = false;
				synchronized (mActivity) {
					mActivity.notify();
				}
				mReplaceConfirmDialog.dismiss();
			}
		});

		mReplaceConfirmDialog.show();
	}

	/**
	 * The length of the entry plus, for a folder, that of every entry under it: the total for the
	 * percent, as the tasks add each file inside a folder to current.
	 */
	protected long sizeOf(BaseFile aFile) {
		long total = aFile.length();
		BaseFile[] childFiles = aFile.isDirectory() ? aFile.listFiles() : null;
		for (int i = 0; childFiles != null && i < childFiles.length; i++) {
			total += sizeOf(childFiles[i]);
		}
		return total;
	}

	@Override
	protected void onCancelled() {
		if (mReplaceConfirmDialog != null) {
			mReplaceConfirmDialog.dismiss();
		}

		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}

		// Sets mCancel as well, so a copy loop that is still running sees the stop.
		mCancel = true;
	}
}
