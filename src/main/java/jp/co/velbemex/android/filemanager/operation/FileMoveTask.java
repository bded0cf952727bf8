/*
 * Moves files and folders into one destination folder by copying each in 32 KiB chunks and then
 * deleting the source, on a background thread with a progress dialog. doInBackground refuses a
 * read-only destination, sums the total size, copies plain files itself and hands folders to
 * moveFolder, which recurses and removes the source tree only after all of it was copied. current,
 * size and percent feed the progress bar. A name clash makes the worker request the replace dialog
 * and wait on the activity's monitor for mOkContext. After each source is removed,
 * FileController.deleteFileOrFolderDB is called with mMimeTypes.
 */
package jp.co.velbemex.android.filemanager.operation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

import jp.co.velbemex.android.filemanager.R;
import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.controller.commons.MimeTypes;
import jp.co.velbemex.android.filemanager.controller.commons.ToastUtils;
import jp.co.velbemex.android.filemanager.data.BaseFile;
import jp.co.velbemex.android.filemanager.data.FileInputStreamEx;
import jp.co.velbemex.android.filemanager.data.FileOutputStreamEx;

import net.sf.microlog.core.Logger;

/**
 * FileMoveTask
 * ファイル移動タスク
 */
public class FileMoveTask extends OperationTask {

    ///////////////////////////////
    // Defines
    ///////////////////////////////

    private static final String TAG = "[FE] FileMoveTask";
    /**
     * Chunk size for each read and write; one buffer of this size is allocated for every file
     * copied.
     */
    private static final int COPY_BUFFER_SIZE = 32 * 1024;
    /**
     * Passed to FileController.deleteFileOrFolderDB whenever a moved source is removed.
     */
    private MimeTypes mMimeTypes;
    /**
     * Number of chunks between "write OK" debug logs: the counter must exceed 160, so a log line
     * follows every 161 writes, at most 161 × 32768 = 5,275,648 bytes.
     */
    private static final int SYNC_COUNT = 160;

    ///////////////////////////////
    // Constructor
    ///////////////////////////////

    /**
     * ファイルを移動
     * @param aFileTo : 移動先のフォルダ
     * @param aItemList : 移動するファイルのリスト
     * @param aHandler : ハンドラー
     */
    public FileMoveTask(
            Activity aActivity, BaseFile aFileTo, BaseFile[] aItemList, String aTitle,
            Handler aHandler, int aWhat, Logger aLogger, MimeTypes aMimeTypes) {
        super();
        mActivity = aActivity;
        mFolderTo = aFileTo;
        mItemList = aItemList;
        mTitle = aTitle;
        mCurrentHandler = aHandler;
        mWhat = aWhat;
        mDone = true;
        mMimeTypes = aMimeTypes;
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
     * 移動先のフォルダ
     */
    private BaseFile mFolderTo = null;
    /**
     * 移動するファイル（フォルダ）のリスト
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
        // r stays 0 for a null or empty list; otherwise it becomes a string resource id for the
        // outcome.
        int r = 0;
        if (mItemList == null) {
            return r;
        }
        // 移動元リスト
        BaseFile[] vItemList = mItemList;
        // 移動先ファイル
        BaseFile vFileTo = null;
        // インプットストリーム
        FileInputStreamEx vInput = null;
        // アウトプットストリーム
        FileOutputStreamEx vOutput = null;
        // 移動先フォルダ内のリスト
        BaseFile[] vToList = mFolderTo.listFiles();

        // A read-only destination fails at once, before sizes are summed, with the message picked
        // by whether the first item is a folder; with an empty list the check is skipped and 0 is
        // returned.
        if (mFolderTo.isReadOnly() && vItemList.length > 0) {
            if (vItemList[0].isDirectory()) {
                return R.string.error_moving_folder;
            }
            return R.string.error_moving_file;
        }

        try {
            for (int idx = 0; idx < vItemList.length; idx++) {
                size += sizeOf(vItemList[idx]);
            }
            // Move files
            for (int idx = 0; idx < vItemList.length; idx++) {
                // Only the target of the item being moved may be deleted when it fails.
                vFileTo = null;
                // READONLYはmoveしない
                if (vItemList[idx].isReadOnly()) {
                    // Caught below with vFileTo still null, so nothing is deleted; items moved
                    // earlier stay moved and the rest are not tried.
                    throw new Exception();
                }
                // 移動先ファイルの生成
                vFileTo = mFolderTo.getFile(mFolderTo, vItemList[idx].getName());
                // The new target is checked against vToList, the destination listing taken once
                // before the loop; a non-null result is the clash handed to buildDuplicateFile if
                // the user accepts.
                BaseFile file = FileController.getDuplicateFile(vToList, vFileTo);
                if (file != null) {
                    if (file.isFile()) {
                        mstrConfirmMessage = String.format(mActivity
                            .getString(R.string.duplicate_file), vItemList[idx].getName());
                    } else {
                        mstrConfirmMessage = String.format(mActivity
                            .getString(R.string.duplicate_folder), vItemList[idx].getName());
                    }
                    // 上書き確認ダイアログを表示して応答を待つ
                    publishProgress(percent, 1);
                    // wait must hold mActivity's monitor, or IllegalMonitorStateException is
                    // thrown; the worker sleeps until another thread calls notify on the same
                    // activity, then reads the answer from mOkContext.
                    synchronized (mActivity) {
                        mActivity.wait();
                    }
                    if (mOkContext) {
                        // Accepting moves the item to whatever target buildDuplicateFile returns
                        // for the clashing entry.
                        vFileTo = FileController.buildDuplicateFile(mActivity, file);
                    } else {
                        // A declined item stays at its source; its length is still counted so the
                        // bar moves past it.
                        current += vItemList[idx].length();
                        continue;
                    }
                }
                if (vItemList[idx].isDirectory()) {
                    // Any result other than file_moved, such as cancel or a target inside its
                    // source, ends the whole task with that result, so deleteFileOrFolderDB for
                    // the folder runs only after success.
                    r = moveFolder(vItemList[idx], vFileTo);
                    if (r != R.string.file_moved) {
                        return r;
                    }
                    FileController.deleteFileOrFolderDB(mMimeTypes, mActivity, vItemList[idx]);
                } else {
                    // インプットストリームの生成
                    vInput = new FileInputStreamEx(vItemList[idx]);
                    // アウトプットストリームの生成
                    vOutput = new FileOutputStreamEx(vFileTo);

                    // ファイルのコピー実行
                    LogUtils.d(TAG, vItemList[idx].getAbsolutePath() +
                            " -> " + vFileTo.getAbsolutePath());
                    int wk = 0;
                    // バッファリングコピー
                    byte[] vBuffer = new byte[COPY_BUFFER_SIZE];
                    while (true) {
                        // Cancel discards the partial target and leaves the source file untouched,
                        // so this item is neither moved nor lost.
                        if (mCancel) {
                            vOutput.close();
                            vInput.close();
                            vFileTo.delete();
                            // 移動キャンセル
                            return R.string.task_cancel;
                        }
                        int vReadlen = vInput.read(vBuffer);
                        // A read of 0 or -1 means the copy is complete; only then, after both
                        // streams are closed, is the source deleted, so a failure before this
                        // point leaves the original in place.
                        if (vReadlen <= 0) {
                            LogUtils.d(TAG, "write Done!!");
                            vOutput.close();
                            vInput.close();
                            // 移動する元のファイル
                            vItemList[idx].delete();
                            FileController.deleteFileOrFolderDB(mMimeTypes, mActivity,
                                vItemList[idx]);
                            // 移動完了
                            r = R.string.file_moved;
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
                        // With size 100000 and current 32768 after one chunk, 3276800 / 100000
                        // gives 32; progress is published only when this whole percentage changes.
                        int tmp = (int) (current * 100 / size);
                        if (percent != tmp) {
                            percent = tmp;
                            publishProgress(percent);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Closes whatever streams are open, ignoring their close errors, and deletes the
            // current item's target, which for a plain file is the partial copy.
            LogUtils.e(TAG, " moveFile", e);
            if (vInput != null) {
                try {
                    vInput.close();
                } catch (Exception e2) {}
            }
            if (vOutput != null) {
                try {
                    vOutput.close();
                } catch (Exception e2) {}
            }
            if (vFileTo != null) {
                vFileTo.delete();
            }
            // 移動エラー
            return R.string.error_moving_file;
        }
        return r;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // values[0] is always the percentage; a second value of 1 asks for the replace
        // confirmation while the worker waits.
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
        // mDone and the handler message tell the caller the task is over; the toast shows the
        // string resource id returned by doInBackground.
        mDone = true;
        LogUtils.d(TAG, "end");
        mProgressDialog.dismiss();
        mProgressDialog = null;
        ToastUtils.show(mActivity, result);
        mCurrentHandler.obtainMessage(mWhat).sendToTarget();
    }

    /**
     * フォルダーを移動
     * @param aFileFrom : 移動元のフォルダ
     * @param aFileTo : 移動先のフォルダ
     * @return 結果メッセージのリソースID
     */
    private int moveFolder(BaseFile aFileFrom, BaseFile aFileTo) {
        // Starting from success means a folder with no entries still counts as moved, so its
        // source is deleted below.
        int r = R.string.file_moved;

        // 移動先が移動元フォルダの配下にある場合はエラー
        int idx = aFileTo.getAbsolutePath().indexOf(aFileFrom.getAbsolutePath());
        // Refuses a target inside the source: from /a/b to /a/b/c gives idx 0 and '/' at index 4,
        // so nothing moves; /a/bc has 'c' at index 4 and /x/b gives idx -1, so both go ahead.
        if (idx != 0 || !aFileTo.getAbsolutePath().startsWith("/", aFileFrom.getAbsolutePath().length())) {

            FileInputStreamEx vInput = null;
            FileOutputStreamEx vOutput = null;

            // ディレクトリ内のファイルリスト取得
            BaseFile[] vFiles = aFileFrom.listFiles();
            // A folder that cannot be listed fails before any target folder is made.
            if (vFiles == null) {
                return R.string.error_moving_folder;
            }

            // ディレクトリのコピー処理
            LogUtils.d(TAG, aFileFrom.getAbsolutePath() + "/ -> "
                    + aFileTo.getAbsolutePath() + "/");
            aFileTo.mkdirs();

            for (int i = 0; i < vFiles.length; i++) {
                String from = vFiles[i].getAbsolutePath();
                // The target path is the new folder's path plus the child's name, so the tree
                // below keeps the same relative layout.
                String to = aFileTo.getAbsolutePath() + "/" + vFiles[i].getName();

                try {
                    BaseFile vFileFrom = aFileFrom.getFile(from);
                    BaseFile vFileTo = mFolderTo.getFile(to);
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
                            // On cancel the partial file and this level's target folder are
                            // deleted, and no source is removed at any level.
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
                                // The source file is not deleted here; it goes with its whole
                                // folder once the chosen folder has been moved.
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
                                tmp = (int)(current * 100 / size);
                            }
                            if (percent != tmp) {
                                percent = tmp;
                                publishProgress(percent);
                            }
                        }
                    } else {
                        // Subfolders are moved by recursion, and the containment check runs again
                        // at each level. A failure or cancel inside it ends this folder too.
                        r = moveFolder(vFileFrom, vFileTo);
                        if (r != R.string.file_moved) {
                            break;
                        }
                    }
                } catch (Exception e) {
                    // A failure in any child marks this folder as failed, closes the open streams,
                    // deletes this level's target folder and stops the loop, so the source is not
                    // deleted.
                    LogUtils.e(TAG, " move task ", e);
                    r = R.string.error_moving_folder;
                    if (vInput != null) {
                        try {
                            vInput.close();
                        } catch (Exception e2) {}
                    }
                    if (vOutput != null) {
                        try {
                            vOutput.close();
                        } catch (Exception e2) {}
                    }
                    aFileTo.delete();
                    break;
                }
            }
            // The source is deleted only when all of it was moved, and by the chosen folder's own
            // call, whose delete takes its subfolders: a target deleted after a failure then never
            // held a subfolder whose source was already gone.
            if (r == R.string.file_moved
                    && aFileTo.getParentFolder().getAbsolutePath().equals(mFolderTo.getAbsolutePath())) {
                aFileFrom.delete();
            }
        } else {
            // A target inside its own source is refused without copying or deleting anything, and
            // doInBackground then returns this id.
            LogUtils.e(TAG, " moving folder sub");
            // フォルダーの移動に失敗しました
            return R.string.error_moving_folder_sub;
        }
        // フォルダーに含まれるファイルが０の場合があるため
        return r;
    }
}
