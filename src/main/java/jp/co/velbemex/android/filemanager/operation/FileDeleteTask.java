/*
 * Deletes a list of files and folders on a background thread while a horizontal progress dialog
 * shows the share done. doInBackground first checks that no item is read-only and sums the sizes,
 * then calls deleteFile on each item that still exists. deleteFile walks folders depth-first,
 * adding each entry's length to current and publishing the percentage. mContextFile records the
 * file being handled, and onPostExecute puts its name in the error message before messaging the
 * caller's handler with mWhat.
 */
package jp.co.velbemex.android.filemanager.operation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

import jp.co.velbemex.android.filemanager.R;
import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.controller.commons.ToastUtils;
import jp.co.velbemex.android.filemanager.data.BaseFile;
import jp.co.velbemex.android.filemanager.data.FileInfo;

import net.sf.microlog.core.Logger;

/**
 * FileDeleteTask
 * ファイル削除タスク
 */
public class FileDeleteTask extends OperationTask {

    ///////////////////////////////
    // Defines
    ///////////////////////////////
    
    private static final String TAG = "[FE] FileDeleteTask ";

    ///////////////////////////////
    // Constructor
    ///////////////////////////////
    
    /**
     * ファイルの削除
     * @param aItemList : 削除するファイルのリスト
     * @param aHandler : ハンドラー
     */
    public FileDeleteTask(Activity aActivity, FileInfo[] aItemList, 
            String aTitle, Handler aHandler, int aWhat, Logger aLogger) {
        super();
        mActivity = aActivity;
        mItemList = aItemList;
        mTitle = aTitle;
        mCurrentHandler = aHandler;
        mWhat = aWhat;
    }
    
    ///////////////////////////////
    // Variables
    ///////////////////////////////

    /**
     * 削除するファイルのリスト
     */
    private FileInfo[] mItemList = null;
    /**
     * Set by both doInBackground and deleteFile to the file being handled, so after a failure it
     * holds the name onPostExecute puts in the error toast.
     */
    private BaseFile mContextFile = null;

    ///////////////////////////////
    // Methods
    ///////////////////////////////
    
    /**
     * ファイルを削除
     * @param aFile : 削除するファイル
     * @return 削除に成功した場合、またはキャンセルされた場合はtrue
     */
    private boolean deleteFile(BaseFile aFile) {
        // Stays true when cancelled, so the caller's loop goes on to its own cancel check rather
        // than reporting an error.
        boolean result = true;
        
        mContextFile = aFile;
        if (aFile.isDirectory()) {  // ディレクトリの場合
            // ディレクトリ内のファイルリスト取得
            BaseFile[] childFiles = aFile.listFiles();
            if (childFiles != null) {
                // ディレクトリ内を削除
                for(int i = 0; i < childFiles.length; i++){
                    // Children go first so a folder is empty by the time its own delete runs;
                    // their return values are ignored, and only this entry's delete decides the
                    // result.
                    deleteFile(childFiles[i]);
                }
            }
        }
        // Progress counts every entry visited, folders included, and is published even after
        // cancel, since the walk continues without deleting.
        current += aFile.length();
        if (size == 0) {
            percent = 100;
        } else {
            // With size 1000 and current 250, 25000 / 1000 gives 25.
            int tmp = (int) (current * 100 / size);
            if (percent != tmp) {
                percent = tmp;
            }
        }
        publishProgress(percent);
        // キャンセルされていなければ削除
        if (!mCancel) {
            result = aFile.delete();
        }
        return result;
    }
    
    ///////////////////////////////
    // Methods of AsyncTask
    ///////////////////////////////

    @Override
    protected void onPreExecute() {
        LogUtils.d(TAG, "start");
        super.onPreExecute();
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.show();
    }

    @Override
    protected Integer doInBackground(Boolean... params) {
        // 0 means success or an empty list; a failure or cancel replaces it with a string resource
        // id.
        int r = 0;
        if (mItemList == null) {
            return r;
        }
        try {
            for (int i = 0; i < mItemList.length; i++) {
                mContextFile = mItemList[i].getBaseFile();
                // All items are checked before anything is deleted, so one read-only item stops
                // the task with nothing removed, leaving mContextFile on that item for the
                // message.
                if (mContextFile.isReadOnly()) {
                    throw new Exception();
                }
                size += sizeOf(mContextFile);
            }
            boolean rst = true;
            // 選択したファイル・フォルダを削除
            for(int i = 0; i < mItemList.length; i++){
                // Items already gone are skipped without changing rst.
                if (mItemList[i].getBaseFile().exists()) {
                    // ファイルを削除
                    rst = deleteFile(mItemList[i].getBaseFile());
                    // 削除エラーの場合は抜ける
                    if (!rst) {
                        break;
                    }
                    LogUtils.d(TAG, "Deleted " + mItemList[i].getBaseFile().getAbsolutePath());
                    // Cancel is checked only after an item has been fully walked, and returns
                    // task_cancel rather than an error.
                    if (mCancel) {
                        LogUtils.d(TAG, "Deleted cancel");
                        // 削除をキャンセルしました
                        return R.string.task_cancel;
                    }
                }
            }
            if (!rst) {
                r = R.string.error_deleting_file;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
            // ファイル・フォルダーの削除に失敗しました
            r = R.string.error_deleting_file;
        }
        return r;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        mProgressDialog.setProgress(values[0]);
    }    

    @Override
    protected void onPostExecute(Integer result) {
        LogUtils.d(TAG, "end");
        mProgressDialog.dismiss();
        mProgressDialog = null;
        // Both error ids are used here as format strings filled with the entry's name; when
        // mContextFile is null the toast text is empty.
        if (result == R.string.error_deleting_folder ||
                result == R.string.error_deleting_file) {
            String message = "";
            if (mContextFile != null) {
                if (mContextFile.isDirectory()) {
                    message = mActivity.getString(R.string.error_deleting_folder, 
                            mContextFile.getName()); // フォルダー"名前"が削除に失敗しました。
                } else {
                    message = mActivity.getString(R.string.error_deleting_file, 
                            mContextFile.getName()); // ファイル"名前"が削除に失敗しました。
                }
            }
            ToastUtils.showErrorMess(mActivity, message);
        } else {
            ToastUtils.show(mActivity, result);
        }
        // The handler gets mWhat whatever the result.
        mCurrentHandler.obtainMessage(mWhat).sendToTarget();
    }
}
