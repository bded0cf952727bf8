package jp.co.velbemex.android.filemanager.operation;

import android.content.Context;
import android.os.Handler;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.velbemex.android.filemanager.R;
import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.data.BaseFile;
import jp.co.velbemex.android.filemanager.recyclebin.RecycleBinControl;
import jp.co.velbemex.android.filemanager.setting.RecyclebinCustomize;

/**
 * This task is used to delete all files in Recycle Bin automatically in a period of time
 *
 * @see OperationTask
 *
 */
public class EmptyRecycleBinScheduleTask extends OperationTask {

    private static final String TAG = "[FE] EmptyRecycleBinScheduleTask";

    private BaseFile[] mItemList = null;

    // Schedule to delete choosed files in Recycle Bin
    private Timer mSchedule;

    public EmptyRecycleBinScheduleTask(Context context, Handler handler, int what) {

        this.mActivity = context;
        this.mCurrentHandler = handler;
        this.mWhat = what;

        mSchedule = new Timer();

        // No progress dialog is shown in this mode, so onProgressUpdate has nothing to update.
        this.mIsShowDialog = false;
    }

    /**
     * Delete choosed file
     *
     * @param file
     *            File to delete
     * @return result of deleting the file, or true if the task was cancelled
     */
    private boolean deleteFile(BaseFile file) {
        boolean ret = true;

        if (file.isDirectory()) {
            BaseFile[] childList = file.listFiles();
            if (childList != null) {
                for (int i = 0; i < childList.length; i++) {
                    // Results for children are ignored. Only this entry's own delete result is
                    // returned, and a directory delete fails if any child remains.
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

        // Once cancelled, progress is still published but nothing more is deleted.
        if (!this.mCancel) {
            ret = file.delete();
        }

        return ret;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    @Override
    protected void onPreExecute() {
        LogUtils.d(TAG, "start");
        super.onPreExecute();
    }

    /**
     * Periodically empty the Recycle Bin until the task is cancelled
     *
     * @return always 0
     */
    @Override
    protected Integer doInBackground(Boolean... params) {

        // Check period
        if (RecyclebinCustomize.getCheckPeriod(mActivity)) {
            final Date date = new Date();
            long timeEmpty = RecycleBinControl.getLastTimeEmptyRecycleBin(mActivity);

            final long periodEmpty = RecycleBinControl.getPeriod(mActivity);
            // Milliseconds until the next empty is due. If it is negative, the empty is overdue.
            // Example: last empty at 1000, period 500, now 1800 gives -300.
            long initialDelay = timeEmpty + periodEmpty - date.getTime();

            // When overdue, empty now, then line up the next run with the period grid. Java's %
            // keeps the sign of the dividend, so -300 % 500 = -300 and the delay becomes 500 - 300
            // = 200, which lands on 2000.
            if (initialDelay < 0) {
                doTask();
                initialDelay = periodEmpty + (initialDelay % periodEmpty);
            }

            mSchedule.schedule(new TimerTask() {

                @Override
                public void run() {
                    doTask();
                }

            }, initialDelay, periodEmpty);

            // Thread loop
            while (true) {
                if (this.isCancelled()) {
                    break;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }

        // Stops further runs, and the timer's thread also when no run was scheduled. A run already
        // in progress finishes its current pass.
        mSchedule.cancel();

        return 0;
    }

    /**
     * Automatically empty recycle bin schedule task
     */
    private Integer doTask() {
        Integer retCode = 0;

        BaseFile recycleBinFolder = RecycleBinControl.getBinFolder();

        // Check "Bin" folder in Recycle Bin folder
        if (recycleBinFolder == null || !recycleBinFolder.exists()) {
            return retCode;
        }

        mItemList = recycleBinFolder.listFiles();

        if (mItemList == null) {
            return retCode;
        }

        // The timestamp is saved only when the bin folder exists and can be listed, before any
        // deletion.
        RecycleBinControl.saveLastTimeEmptyRecycleBin(mActivity);

        try {
            for (int i = 0; i < mItemList.length; i++) {
                size += mItemList[i].length();
            }
            boolean ret = true;

            int i = 0;
            for (i = 0; i < mItemList.length; i++) {
                if (mItemList[i].exists()) {
                    // Wait for deleting file
                    Thread.sleep(100);

                    ret = deleteFile(mItemList[i]);

                    // The first failed delete stops the pass and yields -1.
                    if (!ret) {
                        break;
                    }

                    LogUtils.d(TAG, "Deleted " + mItemList[i].getAbsolutePath());

                    // Stop deleting files if asynctask was cancelled
                    if (mCancel) {
                        // Cancel takes priority over the failure check below, since ret is still
                        // true here.
                        retCode = R.string.task_cancel;
                        break;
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

        return retCode;
    }

    /**
     * Done deleting all files in Recycle Bin on AutoEmptyRecycleBin mode
     */
    @Override
    protected void onPostExecute(Integer result) {
        LogUtils.d(TAG, "end");
    }
}
