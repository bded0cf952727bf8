/*
 * Moves the chosen recycle-bin items into the bin folder. Each item is copied byte for byte, and
 * then its source and its database entry are deleted. doInBackground first adds up the size of
 * every item with sizeOf, then copies: plain files inline and folders through the recursive
 * moveFolder. Both paths add to the inherited current, size and percent, and they poll the
 * inherited mCancel, which the progress dialog's Cancel button sets. The returned string resource
 * id reaches onPostExecute, which shows it as a toast, naming mContextFile on error, and then
 * sends mWhat to the handler.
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
import jp.co.velbemex.android.filemanager.data.RecycleBinFileInfo;

import net.sf.microlog.core.Logger;

public class FileMoveToBinTask extends OperationTask {

	/**
	 * Number of 32 KB chunks between progress log lines: the counter passes 160 on the 161st
	 * chunk, so a line is logged about every 5152 KB copied.
	 */
	private final static int SYNC_COUNT = 160;
	private final static int COPY_BUFFER_SIZE = 32 * 1024;// 32Kb
	private static final String TAG = "[FE] FileMoveToBinTask";
	private BaseFile mFolderTo = null;
	private RecycleBinFileInfo[] mItemList = null;
	private BaseFile mContextFile = null;
	private MimeTypes mMimeTypes = null;

	public FileMoveToBinTask(Activity activity, BaseFile aFolderTo, RecycleBinFileInfo[] aItemList, String aTitle, Handler aHandler, int aWhat, Logger aLog, MimeTypes aMimeTypes) {
		mActivity = activity;
		mFolderTo = aFolderTo;
		mItemList = aItemList;
		mTitle = aTitle;
		mCurrentHandler = aHandler;
		mWhat = aWhat;
		// Starts as done; the inherited onPreExecute clears it while the progress dialog is in
		// use, and onPostExecute sets it again.
		mDone = true;
		mMimeTypes = aMimeTypes;
	}

	public boolean isDone() {
		return mDone;
	}

	@Override
	protected void onPreExecute() {
		LogUtils.d(TAG, "start");
		super.onPreExecute();
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The inherited onPreExecute builds the dialog but does not show it, so this task shows it
		// here.
		mProgressDialog.show();
	}

	@Override
	protected Integer doInBackground(Boolean... aParam) {
		// With no item list nothing is copied and 0 is returned rather than a string resource id.
		if (mItemList == null) return 0;

		int lMessage = 0;
		BaseFile dest = null;//to
		FileInputStreamEx is = null;
		FileOutputStreamEx os = null;
		int index = 0;

		try {
			//do compute size
			for (index = 0; index < mItemList.length; index++) {
				mContextFile = mItemList[index].getBaseFile();

				// A read-only item stops the move before any copying. The thrown exception lands
				// in the catch, which reports error_move_to_bin_error, and mContextFile still
				// names that item for the toast.
				if (mContextFile.isReadOnly()) {
					throw new Exception();
				}

				size += sizeOf(mContextFile);
			}

			// move selected one
			for (index = 0; index < mItemList.length; index++) {
				RecycleBinFileInfo srcItem = mItemList[index];
				mContextFile = srcItem.getBaseFile();

				// The copy in the bin is named by the item's id inside mFolderTo, not by its
				// original name.
				dest = mFolderTo.getFile(mFolderTo, srcItem.getId());

				if (srcItem.isDirectory()) {         // if it is folder
					// moveFolder deletes the source tree itself, so only its database rows are
					// removed here. Any other result, including task_cancel, ends the loop and is
					// returned as is, and the items after it stay where they are.
					if (R.string.file_moved_to_bin == (lMessage = moveFolder(srcItem.getBaseFile(), dest))) {
						FileController.deleteFileOrFolderDB(mMimeTypes, mActivity, srcItem.getBaseFile());
					} else {
						break;
					}
				} else {// if file
					is = new FileInputStreamEx(srcItem.getBaseFile());
					os = new FileOutputStreamEx(dest);

					LogUtils.d(TAG, srcItem.getFullName() + " -> " + dest.getAbsolutePath());

					byte[] buf = new byte[COPY_BUFFER_SIZE];
					int len = 0;
					int wk = 0;

					// Reads up to COPY_BUFFER_SIZE bytes per pass, and mCancel is checked before
					// every read, so a cancel takes effect within one chunk.
					while (true) {
						if (mCancel) {
							os.close();
							is.close();
							// remove partial copy
							dest.delete();
							return R.string.task_cancel;
						}
						if ((len = is.read(buf)) <= 0) {
							break;
						}

						os.write(buf, 0, len);
						os.flush();
						current += len;
						if (++wk > SYNC_COUNT) {
							LogUtils.d(TAG, "write OK " + current + "/" + size);
							wk = 0;
						}

						// Progress is published after every chunk even when the percent did not
						// change. With size 400000 and current 100000 the value is 25; a selection
						// of empty files gives size 0 and reports 0.
						if (size == 0) {
							percent = 0;
						} else {
							//calculate percent of finished progress
							int tmp = (int) (current * 100 / size);
							if (percent != tmp) {
								percent = tmp;
							}
						}
						publishProgress(percent);
					}

					LogUtils.d(TAG, "write Done!!");

					//clean and close streams
					if (os != null) os.close();
					if (is != null) is.close();

					//move success
					if (srcItem.getBaseFile().delete()) {
						// remove source file from database
						FileController.deleteFileOrFolderDB(mMimeTypes, mActivity, srcItem.getBaseFile());
						lMessage = R.string.file_moved_to_bin;
					} else { //move fail: drop the copy and stop, as a failed folder does
						lMessage = R.string.error_move_to_bin_error;
						dest.delete();
						break;
					}
				}
			}
		} catch (Exception e) {
			// Any exception, from the read-only check or from opening, reading or writing a
			// stream, ends the whole task with error_move_to_bin_error. The streams are closed
			// quietly and the current item's copy is removed.
			LogUtils.e(TAG, " moveFile", e);
			lMessage = R.string.error_move_to_bin_error;
			//clean up
			if (is != null) {
				try {
					is.close();
				} catch (Exception ex) {
				}
			}

			if (os != null) {
				try {
					os.close();
				} catch (Exception ex) {
				}
			}

			if (dest != null) {
				dest.delete();
			}
		}

		return lMessage;
	}

	/**
	 * Copies a folder tree into aFileTo and then, if all of it was copied, deletes aFileFrom.
	 * Returns file_moved_to_bin, error_moving_folder_sub, error_move_to_bin_error or task_cancel.
	 */
	private int moveFolder(BaseFile aFileFrom, BaseFile aFileTo) {
		int r = R.string.file_moved_to_bin;
		// The bin path is rejected when it lies inside the source. From /a/b, the path /a/b/c has
		// index 0 and a '/' right after the prefix, so it is rejected, while /a/bc has 'c' there
		// and is allowed.
		int index = aFileTo.getAbsolutePath().indexOf(aFileFrom.getAbsolutePath());
		// if destination is sub folder of source
		if (index == 0
				&& aFileTo.getAbsolutePath().startsWith("/", aFileFrom.getAbsolutePath().length())) {
			r = R.string.error_moving_folder_sub;
			LogUtils.e(TAG, " moving folder sub");
		} else {
			BaseFile[] vFiles = aFileFrom.listFiles();
			LogUtils.d(TAG, aFileFrom.getAbsolutePath() + "/ -> " + aFileTo.getAbsolutePath() + "/");
			//create
			aFileTo.mkdirs();

			String srcPath = "";
			String destPath = "";
			FileInputStreamEx is = null;
			FileOutputStreamEx os = null;
			for (int i = 0; i < vFiles.length; i++) {
				srcPath = vFiles[i].getAbsolutePath();
				destPath = aFileTo.getAbsolutePath() + "/"
						+ vFiles[i].getName();
				try {

					BaseFile src = aFileFrom.getFile(srcPath);
					// Each child's bin path is the current destination folder plus the child's
					// name, so the tree keeps its shape below the id-named folder.
					BaseFile dest = mFolderTo.getFile(destPath);

					if (src.isDirectory()) {
						// A failure or cancel inside the subfolder ends this folder too.
						if ((r = moveFolder(src, dest)) != R.string.file_moved_to_bin) {
							break;
						}
					} else {
						// Makes sure the parent folder exists before the output stream is opened.
						dest.getParentFolder().mkdirs();

						is = new FileInputStreamEx(src);
						os = new FileOutputStreamEx(dest);

						LogUtils.d(TAG, src.getAbsolutePath() + " -> " + dest.getAbsolutePath());

						byte[] buf = new byte[32 * 1024];
						int len = 0;
						int wk = 0;
						while (true) {
							if (mCancel) {
								os.close();
								is.close();
								// remove partial copy
								dest.delete();
								return R.string.task_cancel;
							}
							if ((len = is.read(buf)) <= 0) {
								break;
							}
							os.write(buf, 0, len);
							os.flush();
							current += len;
							if (++wk > SYNC_COUNT) {
								LogUtils.d(TAG, "write OK " + current);
								wk = 0;
							}
							// Unlike the plain-file path in doInBackground, here an empty total
							// counts as 100%, and progress is published only when the percent
							// changes.
							int tmp = 0;
							if (size == 0) {
								tmp = 100;//100%
							} else {
								//calculate percent of finished progress
								tmp = (int) (current * 100 / size);
							}

							if (percent != tmp) {
								percent = tmp;
								publishProgress(percent);
							}
						}
						LogUtils.d(TAG, "write Done!!");

						//clean and close streams
						if (os != null) os.close();
						if (is != null) is.close();
					}

				} catch (Exception e) {
					LogUtils.e(TAG, " move task ", e);
					r = R.string.error_move_to_bin_error;

					if (is != null) {
						try {
							is.close();
						} catch (Exception ex) {
						}
					}

					if (os != null) {
						try {
							os.close();
						} catch (Exception ex) {
						}
					}
					// The first failure stops copying the rest of this folder, and the source
					// folder is kept.
					break;
				}
			}
			// remove source directory, only when all of it was copied, and by the chosen folder's
			// own call, whose delete takes its subfolders
			if (r == R.string.file_moved_to_bin
					&& aFileTo.getParentFolder().getAbsolutePath().equals(mFolderTo.getAbsolutePath())
					&& !aFileFrom.delete()) {
				r = R.string.error_move_to_bin_error;
			}
		}
		return r;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		// progress[0] is the percent; a second value of 1 opens the replace-confirm dialog on the
		// UI thread.
		mProgressDialog.setProgress(progress[0]);

		if (progress.length > 1) {
			int value = progress[1];
			if (value == 1) {
				confirmReplaceDialog();
			}
		}
	}

	@Override
	protected void onPostExecute(Integer aResult) {
		mDone = true;
		LogUtils.d(TAG, "end");
		mProgressDialog.dismiss();
		mProgressDialog = null;
		// For an error, the message is formatted with the name of mContextFile, which the
		// background loop keeps set to the item being handled. Any other result is a resource id
		// shown directly.
		if (aResult == R.string.error_move_to_bin_error) {
			String mess = "";
			if (mContextFile != null) {
				if (mContextFile.isDirectory()) {
					mess = mActivity.getString(R.string.error_move_to_bin_error, mContextFile.getName());
				} else {
					mess = mActivity.getString(R.string.error_move_to_bin_error, mContextFile.getName());
				}
			}
			ToastUtils.showErrorMess(mActivity, mess);
		} else {
			ToastUtils.show(mActivity, aResult);
		}
		// Sent after the toast so that the caller learns the task has finished.
		mCurrentHandler.obtainMessage(mWhat).sendToTarget();
	}
}
