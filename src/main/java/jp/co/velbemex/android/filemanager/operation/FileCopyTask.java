/*
 * Copies a set of files and folders into one destination folder on a background thread, showing a
 * horizontal progress dialog and then a toast with the result. doInBackground first adds up the
 * total size with sizeOf, then copies each item in 32 KiB chunks, and hands folders to copyFolder,
 * which recurses. The counters current, size and percent are shared with copyFolder and drive the
 * progress bar. When a name already exists in the destination, the worker publishes a second
 * progress value so onProgressUpdate opens the replace dialog on the UI thread, then blocks on the
 * activity's monitor and reads mOkContext. onPostExecute dismisses the dialog and messages the
 * caller's handler with mWhat.
 */
package jp.co.velbemex.android.filemanager.operation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

import java.io.IOException;

import jp.co.velbemex.android.filemanager.R;
import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.controller.commons.MimeTypes;
import jp.co.velbemex.android.filemanager.controller.commons.ToastUtils;
import jp.co.velbemex.android.filemanager.data.BaseFile;
import jp.co.velbemex.android.filemanager.data.FileInputStreamEx;
import jp.co.velbemex.android.filemanager.data.FileOutputStreamEx;

import net.sf.microlog.core.Logger;

/**
 * FileCopyTask
 * ファイルコピータスク
 */
public class FileCopyTask extends OperationTask {

    ///////////////////////////////
    // Defines
    ///////////////////////////////

    private static final String TAG = "[FE] FileCopyTask";
    /**
     * Chunk size for each read and write; one buffer of this size is allocated for every file
     * copied.
     */
    private static final int COPY_BUFFER_SIZE = 32 * 1024;
    /**
     * Number of chunks between "write OK" debug logs: the counter must exceed 160, so a log line
     * follows every 161 writes, which is at most 161 × 32768 = 5,275,648 bytes.
     */
    private static final int SYNC_COUNT = 160;

    ///////////////////////////////
    // Constructor
    ///////////////////////////////

    /**
     * ファイルをコピー
     * @param aFileTo : コピー先のフォルダ
     * @param aItemList : コピーするファイルのリスト
     * @param aHandler : ハンドラー
     */
    public FileCopyTask(
            Activity aActivity, BaseFile aFileTo, BaseFile[] aItemList, String aTitle,
            Handler aHandler, int aWhat, Logger aLogger, MimeTypes aMimeTypes) {
        super();
        // mActivity serves both for loading resource strings and as the lock the worker waits on
        // for the replace answer.
        mActivity = aActivity;
        mFolderTo = aFileTo;
        mItemList = aItemList;
        mTitle = aTitle;
        mCurrentHandler = aHandler;
        mWhat = aWhat;
        mDone = true;
    }

    /**
     * Reports mDone, which the constructor sets and onPostExecute sets again when the task
     * finishes.
     */
    public boolean isDone() {
        return mDone;
    }

    ///////////////////////////////
    // Variables
    ///////////////////////////////

    /**
     * コピー先のフォルダ
     */
    private BaseFile mFolderTo = null;
    /**
     * コピーするファイル（フォルダ）のリスト
     */
    private BaseFile[] mItemList = null;

    ///////////////////////////////
    // Methods of AsyncTask
    ///////////////////////////////

    @Override
    protected void onPreExecute() {
        LogUtils.d(TAG, "start");
        super.onPreExecute();
        // Horizontal style lets the 0 to 100 percentages sent by publishProgress show as a filling
        // bar.
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.show();
    }

    @Override
    protected Integer doInBackground(Boolean... params) {
        // r stays 0 when there is nothing to copy; otherwise it is replaced by a string resource
        // id describing the outcome.
        int r = 0;
        if (mItemList == null) {
            return r;
        }
        // コピー元リスト
        BaseFile[] vItemList = mItemList;
        // コピー先ファイル
        BaseFile vFileTo = null;

        // インプットストリーム
        FileInputStreamEx vInput = null;
        // アウトプットストリーム
        FileOutputStreamEx vOutput = null;
        // コピー先フォルダ内のリスト
        BaseFile[] vToList = mFolderTo.listFiles();

        try {

            // The total is summed before any copying so that percent can be computed as current *
            // 100 / size from the first chunk on.
            for (int idx = 0; idx < vItemList.length; idx++) {
                size += sizeOf(vItemList[idx]);
            }
            // Copy files
            for (int idx = 0; idx < vItemList.length; idx++) {
                // コピー先ファイルの生成
                vFileTo = mFolderTo.getFile(mFolderTo, vItemList[idx].getName());
                // The new target is checked against vToList, the destination listing taken once
                // before the loop; a non-null result is a clash and is what buildDuplicateFile
                // receives if the user accepts.
                BaseFile file = FileController.getDuplicateFile(vToList, vFileTo);
                if (file != null) {
                    if (file.isFile()) {
                        // The message is chosen by whether the clashing entry is a file or a
                        // folder and is stored for the confirmation step that follows.
                        mstrConfirmMessage = String.format(mActivity
                                .getString(R.string.duplicate_file), vItemList[idx].getName());
                    } else {
                        mstrConfirmMessage = String.format(mActivity
                                .getString(R.string.duplicate_folder), vItemList[idx]
                                .getName());
                    }
                    // 上書き確認ダイアログを表示して応答を待つ
                    publishProgress(percent, 1);
                    // wait must be called while holding mActivity's monitor, or
                    // IllegalMonitorStateException is thrown; the worker sleeps here until another
                    // thread calls notify on the same activity, and the answer is then read from
                    // mOkContext.
                    synchronized (mActivity) {
                        mActivity.wait();
                    }
                    if (mOkContext) {
                        // Accepting does not write over the clashing entry by name: the item is
                        // copied to whatever target buildDuplicateFile returns.
                        vFileTo = FileController.buildDuplicateFile(mActivity, file);
                    } else {
                        // A declined item is skipped, but its length is still added to current so
                        // the bar moves past it.
                        current += vItemList[idx].length();
                        continue;
                    }
                }
                if (vItemList[idx].isDirectory()) {
                    // r is reassigned for every item that is not skipped, so the value returned is
                    // the outcome of the last such item.
                    r = copyFolder(vItemList[idx], vFileTo);
                } else {
                    // インプットストリームの生成
                    vInput = new FileInputStreamEx(vItemList[idx]);
                    // アウトプットストリームの生成
                    vOutput = new FileOutputStreamEx(vFileTo);

                    // ファイルのコピー実行
                    LogUtils.d(TAG, vItemList[idx].getAbsolutePath() + " -> "
                            + vFileTo.getAbsolutePath());
                    int wk = 0;
                    // バッファリングコピー
                    byte[] vBuffer = new byte[COPY_BUFFER_SIZE];
                    while (true) {
                        // Cancel is checked before each read: the partly written target is closed
                        // and deleted, while items finished earlier stay in place.
                        if (mCancel) {
                            vOutput.close();
                            vInput.close();
                            vFileTo.delete();
                            // コピーキャンセル
                            return R.string.task_cancel;
                        }
                        // A read result of 0 or -1 both end the loop as a finished file.
                        int vReadlen = vInput.read(vBuffer);
                        if (vReadlen <= 0) {
                            LogUtils.d(TAG, "write Done!!");
                            vOutput.close();
                            vInput.close();
                            // コピー完了
                            r = R.string.file_copied;
                            break;
                        }
                        // Only vReadlen bytes are written, since the last read of a file usually
                        // fills just part of the buffer.
                        vOutput.write(vBuffer, 0, vReadlen);
                        vOutput.flush();
                        current += vReadlen;
                        wk++;
                        if (wk > SYNC_COUNT) {
                            LogUtils.d(TAG, "write OK " + current + "/" + size);
                            wk = 0;
                        }

                        // With size 200000 and current 65536 after two chunks, 6553600 / 200000
                        // gives 32; publishProgress runs only when this whole percentage changes,
                        // which keeps UI updates few.
                        int tmp = (int) (current * 100 / size);
                        if (percent != tmp) {
                            percent = tmp;
                            publishProgress(percent);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including an IOException climbing out of copyFolder, ends the whole
            // run; the streams of the last file opened are closed, with their own close errors
            // ignored.
            LogUtils.e(TAG, e.toString());
            if (vInput != null) {
                try {
                    vInput.close();
                } catch (Exception e2) {
                }
            }
            if (vOutput != null) {
                try {
                    vOutput.close();
                } catch (Exception e2) {
                }
            }
            // コピーエラー
            return R.string.error_copying_file;
        }
        return r;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // values[0] is always the percentage; a second value is a request code from the worker,
        // and 1 asks for the replace confirmation while the worker waits.
        mProgressDialog.setProgress(values[0]);
        if (values.length > 1) {
            int key = values[1];
            switch (key) {
                // 上書き確認
                case 1:
                    confirmReplaceDialog();
                    break;
            }
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        // mDone and the handler message tell the caller the task is over; the handler gets mWhat,
        // the code given to the constructor.
        mDone = true;
        LogUtils.d(TAG, "end");
        mProgressDialog.dismiss();
        mProgressDialog = null;
        // result is the string resource id returned by doInBackground, shown as a toast.
        ToastUtils.show(mActivity, result);
        mCurrentHandler.obtainMessage(mWhat).sendToTarget();
    }

    /**
     * フォルダーをコピー
     * @param aFileFrom : コピー元のフォルダ
     * @param aFileTo : コピー先のフォルダ
     * @return 結果メッセージのリソースID
     * @throws IOException
     */
    private int copyFolder(BaseFile aFileFrom, BaseFile aFileTo) throws IOException {
        int r = R.string.file_copied;
        // コピー先がコピー元フォルダの配下にある場合はエラー
        int idx = aFileTo.getAbsolutePath().indexOf(aFileFrom.getAbsolutePath());
        // Refuses a target inside the source: from /a/b to /a/b/c gives idx 0 and '/' at index 4,
        // so nothing is copied; a target of /a/bc has 'c' at index 4 and /x/b gives idx -1, so
        // both go ahead.
        if (idx != 0 || !aFileTo.getAbsolutePath().startsWith("/", aFileFrom.getAbsolutePath().length())) {

            FileInputStreamEx vInput = null;
            FileOutputStreamEx vOutput = null;

            // ディレクトリ内のファイルリスト取得
            BaseFile[] vFiles = aFileFrom.listFiles();

            // ディレクトリのコピー処理
            LogUtils.d(TAG, "Copy folder: " + aFileFrom.getAbsolutePath() + "/ -> "
                    + aFileTo.getAbsolutePath() + "/");
            // A failed mkdirs throws, and the IOException climbs the recursion to doInBackground,
            // which returns error_copying_file.
            if (!aFileTo.mkdirs()) {
                throw new IOException();
            }

            for (int i = 0; i < vFiles.length; i++) {
                String from = vFiles[i].getAbsolutePath();
                // The target path is the new folder's path plus the child's name, so the tree
                // below keeps the same relative layout.
                String to = aFileTo.getAbsolutePath() + "/" + vFiles[i].getName();

                try {
                    BaseFile vFileFrom = aFileFrom.getFile(from);
                    BaseFile vFileTo = aFileTo.getFile(to);
                    if (!vFileFrom.isDirectory()) {

                        // 親ディレクトリの作成
                        vFileTo.getParentFolder().mkdirs();

                        // インプットストリームの生成
                        vInput = new FileInputStreamEx(vFileFrom);
                        // アウトプットストリームの生成
                        vOutput = new FileOutputStreamEx(vFileTo);

                        // ファイルのコピー実行
                        LogUtils.d(TAG, vFileFrom.getAbsolutePath() + " -> "
                                + vFileTo.getAbsolutePath());
                        int wk = 0;
                        // バッファリングコピー2
                        byte[] vBuffer = new byte[COPY_BUFFER_SIZE];
                        while (true) {
                            // On cancel the partial file and then this level's target folder are
                            // deleted before task_cancel is returned.
                            if (mCancel) {
                                vOutput.close();
                                vInput.close();
                                vFileTo.delete();
                                aFileTo.delete();
                                return R.string.task_cancel;
                            }
                            int vReadlen = vInput.read(vBuffer);
                            if (vReadlen <= 0) {
                                LogUtils.d(TAG, "write Done!!");
                                vOutput.close();
                                vInput.close();
                                r = R.string.file_copied;
                                break;
                            }
                            vOutput.write(vBuffer, 0, vReadlen);
                            vOutput.flush();
                            current += vReadlen;
                            wk++;
                            if (wk > SYNC_COUNT) {
                                LogUtils.d(TAG, "write OK " + current);
                                wk = 0;
                            }
                            // A zero total size shows as 100 percent instead of dividing by zero.
                            int tmp = 100;
                            if (size != 0) {
                                tmp = (int) (current * 100 / size);
                            }
                            if (percent != tmp) {
                                percent = tmp;
                                publishProgress(percent);
                            }
                        }
                    } else {
                        // Subfolders are copied by recursion, and the containment check runs again
                        // at each level. A cancel inside it ends this folder with the same result.
                        r = copyFolder(vFileFrom, vFileTo);
                        if (r != R.string.file_copied) {
                            return r;
                        }
                    }
                } catch (Exception e) {
                    // Any failure inside a child closes the open streams, deletes this level's
                    // target folder and rethrows; each enclosing level does the same, so the error
                    // climbs to doInBackground.
                    if (vInput != null) {
                        try {
                            vInput.close();
                        } catch (Exception e2) {
                        }
                    }
                    if (vOutput != null) {
                        try {
                            vOutput.close();
                        } catch (Exception e2) {
                        }
                    }
                    aFileTo.delete();
                    throw new IOException();
                }
            }
        } else {
            // A target inside its own source is reported without copying anything, and
            // doInBackground then goes on with the next item.
            LogUtils.e(TAG, " copying folder sub");
            // フォルダーのコピーに失敗しました
            return R.string.error_copying_folder_sub;
        }
        // フォルダーに含まれるファイルが０の場合があるため
        return r;
    }
}
