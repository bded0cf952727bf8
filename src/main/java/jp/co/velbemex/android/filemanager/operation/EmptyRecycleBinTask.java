package jp.co.velbemex.android.filemanager.operation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

import jp.co.velbemex.android.filemanager.R;
import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.data.BaseFile;
import jp.co.velbemex.android.filemanager.recyclebin.RecycleBinControl;

/**
 * This task is used to delete choosed file in Recycle Bin.
 *
 * @see OperationTask
 *
 */
public class EmptyRecycleBinTask extends OperationTask {
    private static final String TAG = "[FE] EmptyRecycleBinTask";

    private BaseFile[] mItemList = null;

    /**
     * @param activity
     *            The current running activity.
     * @param file
     *            Recycle Bin folder whose files are deleted
     * @param title
     *            Title of the progress dialog
     * @param currentHandler
     *            A handler to receive message from threads
     * @param what
     *            Message code sent to the handler when done
     * @param isShowDialog
     *            Whether to show the progress dialog
     */
    public EmptyRecycleBinTask(Activity activity, BaseFile file, String title, Handler currentHandler, int what,
            boolean isShowDialog) {
        // For a null or missing folder every field is left unset. mItemList stays null, so
        // doInBackground returns 0 without deleting anything.
        if (file == null || !file.exists()) {
            return;
        }
        this.mActivity = activity;
        this.mItemList = file.listAllFiles();
        this.mTitle = title;
        this.mCurrentHandler = currentHandler;
        this.mWhat = what;
        this.mIsShowDialog = isShowDialog;
    }

    /**
     * Delete choosed file
     *
     * @param file
     *            File needs delete
     * @return result of deleting the file, or true if the task was cancelled
     */
    private boolean deleteFile(BaseFile file) {
        // Starts true so a cancelled task reports success for entries it skipped.
        boolean ret = true;

        if (file.isDirectory()) {
            BaseFile[] childList = file.listFiles();
            if (childList != null) {
                for (int i = 0; i < childList.length; i++) {
                    // Results for children are ignored. A directory counts as failed only when its
                    // own delete fails, for example when a child remains.
                    this.deleteFile(childList[i]);
                }
            }
        }

        // Update process status
        this.current += file.length();
        // An empty total reports 100% instead of dividing by zero.
        if (this.size == 0) {
            this.percent = 100;
        } else {
            // Example: current 250 of size 1000 gives 25.
            int temp = (int) (this.current * 100 / this.size);
            if (this.percent != temp) {
                this.percent = temp;
            }
        }

        this.publishProgress(this.percent);

        if (!this.mCancel) {
            ret = file.delete();
        }

        return ret;
    }

    /**
     * Empty the recycle bin
     *
     * @return 0 for deleting successful, -1 for deleting failed, or the
     *         cancel message id if the task was cancelled
     */
    @Override
    protected Integer doInBackground(Boolean... params) {
        Integer retCode = 0;

        if (mItemList == null) {
            return retCode;
        }

        try {
            for (int i = 0; i < mItemList.length; i++) {
                size += sizeOf(mItemList[i]);
            }

            boolean ret = true;

            int i = 0;
            for (i = 0; i < mItemList.length; i++) {
                if (mItemList[i].exists()) {
                    ret = deleteFile(mItemList[i]);

                    // The first failed top-level delete stops the loop, and the result becomes -1.
                    if (!ret) {
                        break;
                    }

                    LogUtils.d(TAG, "Deleted " + mItemList[i].getAbsolutePath());

                    // Stop deleting files if asynctask was cancelled
                    if (mCancel) {
                        retCode = R.string.task_cancel;
                        // Returning here skips checkBinXmlFile(). It still runs after success,
                        // failure or an exception.
                        return retCode;
                    }
                }
            }
            if (!ret) {
                retCode = -1;
            }
        } catch (Exception ex) {
            LogUtils.e(TAG, ex.toString());
            retCode = -1;
        }

        RecycleBinControl.checkBinXmlFile();

        return retCode;
    }

    @Override
    protected void onPreExecute() {
        LogUtils.d(TAG, "start");
        super.onPreExecute();
        // The horizontal style displays the 0–100 percent values sent by publishProgress.
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.show();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        mProgressDialog.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Integer result) {
        LogUtils.d(TAG, "end");

        mProgressDialog.dismiss();
        // The dialog is cleared after dismissal, so this task cannot show it again.
        mProgressDialog = null;

        if (mCurrentHandler != null) {
            // The result code goes with mWhat as the message's obj.
            mCurrentHandler.obtainMessage(mWhat, result).sendToTarget();
        }

    }
}
