/*
 * Restores recycle-bin items to their recorded parent folders on a background thread while a
 * horizontal percentage dialog is shown. doInBackground first sums the size of every item. It then
 * copies each file buffer by buffer, or hands each folder to the recursive moveFolder; after a
 * successful restore it deletes the bin copy, its bin entry and its database record. When a name
 * clashes, the worker pauses: a second progress value makes the UI thread open a confirm dialog
 * while the worker waits on the activity's monitor, and mOkContext then chooses between skipping
 * the item and writing a renamed copy. The result string ID is shown as a toast, and the handler
 * receives mWhat when the task ends.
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
import jp.co.velbemex.android.filemanager.recyclebin.RecycleBinControl;

import net.sf.microlog.core.Logger;

/**
 * Restore Task
 */
public class RestoreTask extends OperationTask{

	private static final String TAG = "[FE] RestoreTask";

	/** 選択した Items */
	private RecycleBinFileInfo[] mItems = null;
	
	/**
	 * Each read and write in both copy loops moves at most 32 KiB.
	 */
	private static final int COPY_BUFFER_SIZE = 1024 * 32;
	/**
	 * A debug line is written after every 161 buffers, about 5 MiB at 32 KiB each, because the
	 * counter resets only once it exceeds 160.
	 */
	private static final int SYNC_COUNT = 20 * 8;

	/**
	 * Passed to the database cleanup after each item is restored.
	 */
	private MimeTypes mMimeTypes;
	/**
	 * コンストラクタ
	 * 
	 * @param aActivity
	 *            アクティビティ
	 * @param aItems
	 *            選択されたアイテム
	 * @param aTitle
	 *            処理中メッセージ
	 * @param aHandler
	 *            終了通知先ハンドラ
	 * @param aWhat
	 *            終了通知のメッセージID
	 * @param aLog
	 * @param aMimeTypes
	 */
	public RestoreTask(Activity aActivity, RecycleBinFileInfo[] aItems,
			String aTitle, Handler aHandler, int aWhat, Logger aLog,
			MimeTypes aMimeTypes) {

		// 引数取得
		mActivity = aActivity;
		// Kept as given; a null array makes doInBackground return 0 at once.
		mItems = aItems;
		mTitle = aTitle;
		mCurrentHandler = aHandler;
		mWhat = aWhat;
		mDone = false;
		mMimeTypes = aMimeTypes;
	}

	/**
	 * Becomes true only in onPostExecute, so a caller can poll whether the result has been
	 * delivered.
	 */
	public boolean isDone() {
		return mDone;
	}

	/* ================================================================================ */
	/* タスク処理メソッド */
	/* ================================================================================ */

	@Override
	protected void onPreExecute() {
		LogUtils.d(TAG, "start");
		super.onPreExecute();

		// プルグレスダイアログのスタイルを水平（数値表示）に変更
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.show();
	}

	@Override
	protected Integer doInBackground(Boolean... aArgs) {

		if (mItems == null) {
			return 0;
		}

		BaseFile src = null;
		BaseFile dest = null;
		// The restored entry this task is writing, the only one the catch below may delete.
		BaseFile lcreated = null;
		BaseFile[] ldesFolderFiles = null;

		FileInputStreamEx fis = null;
		FileOutputStreamEx fos = null;
		int ret = 0;

		try {

			// すべてのアイテムの容量を足す
			for (int i = 0; i < mItems.length; i++) {
				// This total is the denominator of every percentage below; skipped items are later
				// added to current so the bar can still reach the end.
				size += sizeOf(mItems[i].getBaseFile());
			}


			// Copy All Items
			for (int i = 0; i < mItems.length; i++) {

				src = mItems[i].getBaseFile();

				// The item's recorded parent path is resolved to the folder it goes back into;
				// listing that folder lets the clash check compare against the entries already
				// there.
				BaseFile folderTo = src.getFile(mItems[i].getParentPath());
				
				ldesFolderFiles = folderTo.listFiles();
				dest = folderTo.getFile(folderTo, mItems[i].getName());

				// A non-null result is treated as a clash, and whether it is a file or a folder
				// picks the message for the confirm dialog.
				BaseFile ltmpFile = FileController.getDuplicateFile(ldesFolderFiles, dest);
				if (ltmpFile != null) {
			        if (ltmpFile.isFile()) {
			            mstrConfirmMessage = String.format(mActivity.getString(R.string.duplicate_file), mItems[i].getName());
			        } else {
			            mstrConfirmMessage = String.format(mActivity.getString(R.string.duplicate_folder), mItems[i].getName());
			        }

			        // The extra value 1 tells onProgressUpdate to open the confirm dialog on the
			        // UI thread; this thread then blocks on the activity's monitor until notified,
			        // so mOkContext is read only after the answer is in.
			        publishProgress(percent, 1);
	                synchronized(mActivity) {
	                	mActivity.wait();
	                }

	                if (!mOkContext) {
	                	// A declined item still counts its length as done, which keeps the
	                	// percentage in step with the total.
	                	current += src.length();
	                	continue;
	                } else {
	                	dest = FileController.buildDuplicateFile(mActivity,ltmpFile);
	                }
	            }
				lcreated = dest;

				// フォルダの場合
				if (src.isDirectory()) {
					// moveFolder copies the whole tree; clearing lcreated keeps the catch below
					// from deleting a folder target, and any result other than file_restored stops
					// the remaining items.
					ret = moveFolder(src, dest);
					lcreated = null;
					if (ret == R.string.file_restored){
						RecycleBinControl.
							removeBinItem(mActivity, mItems[i].getBaseFile() , mItems[i].getId());
						FileController.deleteFileOrFolderDB(mMimeTypes, mActivity, src);
					}
					else{
						break;
					}
					
				}else{				

					// 親フォルダが無い場合は作る
					if (!dest.getParentFolder().exists()) {
						dest.getParentFolder().mkdirs();
					}

					fis = new FileInputStreamEx(src);
					fos = new FileOutputStreamEx(dest);

						// ログ出力
						LogUtils.d(TAG, src.getAbsolutePath() + " -> "
								+ dest.getAbsolutePath());

						byte[] buf = new byte[COPY_BUFFER_SIZE];
						int len = 0;
						int wk = 0;
						while (true) {

							// キャンセルチェック
							if (mCancel) {
								fos.close();
								fis.close();
								dest.delete();
								// Cancelling closes both streams and removes the partial
								// destination before returning; the source stays in the bin.
								return R.string.task_cancel;
							}

							len = fis.read(buf);
							// read returns -1 at the end of the stream, which ends the copy.
							if (len <= 0) {
								break;
							}
							fos.write(buf, 0, len);
							fos.flush();

							current += len;
							wk++;
							if (wk > SYNC_COUNT) {
								LogUtils.d(TAG, "write OK " + current + "/"
										+ size);
								wk = 0;
							}

							// The 100L keeps the product in long. For example, current 50 of size
							// 200 gives 25, and publishProgress runs only when the whole percent
							// changes.
							int p = (int) (current * 100L / size);
							if (percent != p) {
								percent = p;
								publishProgress(percent);
							}
						}

						LogUtils.d(TAG, "write Done!!");

						fos.close();
						fis.close();
						// Cleared before the source is deleted, so a failure in the bin
						// bookkeeping after this point no longer removes the finished copy.
						lcreated = null;
						// Deleting the bin copy only after a complete write turns the copy into a
						// move.
						src.delete();
						RecycleBinControl.
							removeBinItem(mActivity, mItems[i].getBaseFile() , mItems[i].getId());
						FileController.deleteFileOrFolderDB(mMimeTypes, mActivity, src);
						ret = R.string.file_restored;
					}
				}

		} catch (Exception e) {
			// On any failure both streams are closed quietly and the partly written destination is
			// deleted; a same-named entry that was already there, or an item restored before, is kept.
			LogUtils.e(TAG, " Restore", e);
			ret = R.string.error_restoring_file;
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (Exception ex) {
			}
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (Exception ex) {
			}
			if (lcreated != null) {
				lcreated.delete();
			}
		}
		// Returns the result of the last item handled, or 0 when the array is empty or every item
		// was skipped.
		return ret;
	}

	/**
	 * Copies the tree under aFileFrom into aFileTo and returns file_restored, task_cancel,
	 * error_restoring_folder, or 0 when the target lies inside the source. For example, a move
	 * from /a/b to /a/bc passes the guard because the character after the /a/b prefix is c, while
	 * /a/b/x is refused.
	 */
	private int moveFolder(BaseFile aFileFrom, BaseFile aFileTo) {

		int lRes = R.string.file_restored;

		// コピー先のパスがコピー元のパスの配下でない
		if ((aFileTo.getAbsolutePath().indexOf(aFileFrom.getAbsolutePath())
				!= 0 || !aFileTo.getAbsolutePath().startsWith("/", aFileFrom.getAbsolutePath().length()))) {

			// コピー元ファイルリスト取得
			BaseFile[] vFiles = aFileFrom.listFiles();

			LogUtils.d(TAG, aFileFrom.getAbsolutePath() + "/ -> "
					+ aFileTo.getAbsolutePath() + "/");

			// コピー先フォルダを作成
			aFileTo.mkdirs();

			// コピーファイルパス
			String s = null;
			String d = null;

			FileInputStreamEx fis = null;
			FileOutputStreamEx fos = null;

			// すべてのコピー元ファイルをコピー
			for (int i = 0; i < vFiles.length; i++) {

				s = vFiles[i].getAbsolutePath();
				d = aFileTo.getAbsolutePath()
						+ "/"
						+ vFiles[i].getName();

				try {

					// ファイルの場合
					BaseFile src =  aFileFrom.getFile(s);
					BaseFile dest =  aFileFrom.getFile(d);
					if (!src.isDirectory()) {

						// 親フォルダが無い場合は作る
						dest.getParentFolder().mkdirs();

						fis = new FileInputStreamEx(src);
						fos = new FileOutputStreamEx(dest);

							// ログ出力
							LogUtils.d(TAG, src.getAbsolutePath() + " -> "
									+ dest.getAbsolutePath());

							byte[] buf = new byte[COPY_BUFFER_SIZE];
							int len = 0;
							int wk = 0;
							while (true) {

								// キャンセルチェック
								if (mCancel) {
									fos.close();
									fis.close();
									dest.delete();
									// A cancel removes the partial file and also deletes this
									// target folder, and callers see task_cancel and stop.
									aFileTo.delete();
									return R.string.task_cancel;
								}

								len = fis.read(buf);
								if (len <= 0) {
									break;
								}
								fos.write(buf, 0, len);
								fos.flush();

								current += len;
								wk++;
								if (wk > SYNC_COUNT) {
									LogUtils.d(TAG, "write OK " + current);
									wk = 0;
								}

								int p;
								// An empty total reports 100 instead of dividing by zero.
								if (size == 0) {
									p = 100;
								} else {
									p = (int) (current * 100L / size);
								}
								if (percent != p) {
									percent = p;
									publishProgress(percent);
								}
							}

							LogUtils.d(TAG, "write Done!!");

							fos.close();
							fis.close();

					} else {

						// フォルダの場合
						// A cancel or an error in the subfolder ends this folder with that result.
						lRes = moveFolder(src, dest);
						if (lRes != R.string.file_restored) {
							return lRes;
						}
					}

				} catch (Exception e) {
					LogUtils.e(TAG, " Restore task ", e);
					// The first failing child stops the loop; the target folder is deleted, and
					// the result skips the source removal below.
					lRes = R.string.error_restoring_folder;
					try {
						if (fis != null) {
							fis.close();
						}
					} catch (Exception fe) {
					}
					try {
						if (fos != null) {
							fos.close();
						}
					} catch (Exception fe) {
					}
					aFileTo.delete();
					break;
				}
			}
			// The bin entry is deleted only when all of it was restored, and by the bin item's own
			// call, whose delete takes its subfolders: a target deleted after a failure then never
			// held a subfolder whose bin entry was already gone.
			if (lRes == R.string.file_restored && aFileFrom.getParentFolder().getAbsolutePath()
					.equals(RecycleBinControl.getBinFolder().getAbsolutePath())) {
				aFileFrom.delete();
			}
		} else {
			LogUtils.e(TAG, " moving folder sub");
			return 0;
		}

		return lRes;
	}

	@Override
	protected void onProgressUpdate(Integer... aProgress) {
		mProgressDialog.setProgress(aProgress[0]);
		if (aProgress.length > 1) {
			int lType = aProgress[1];
			// A second value of 1 is the clash signal sent from doInBackground; ordinary updates
			// carry only the percentage.
			if (lType == 1) // Dialog Confirm
			{
				confirmReplaceDialog();
			}
		}
	}

	@Override
	protected void onPostExecute(Integer aResult) {
		// Set before the toast and the handler message, so a handler that reads isDone sees true.
		mDone = true;
		LogUtils.d(TAG, "end");
		mProgressDialog.dismiss();
		mProgressDialog = null;

		// aResult is a string resource ID chosen in doInBackground.
		ToastUtils.show(mActivity, aResult);
		mCurrentHandler.obtainMessage(mWhat).sendToTarget();
	}

}
