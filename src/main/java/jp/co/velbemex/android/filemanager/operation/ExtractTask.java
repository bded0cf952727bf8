/*
 * Runs archive extraction as a background task, choosing a zip or tar path from the source's MIME
 * type and copying entries into the destination folder while reporting progress. The worker and UI
 * threads cooperate through publishProgress codes and wait/notify on the activity object. The
 * worker posts a code (1 confirm replace, 2 ask password, 3 wrong password) and blocks on the
 * activity monitor; a dialog button then sets mOkContext or mPassword and notifies. Each path
 * returns a string resource id, which onPostExecute shows as a toast before sending mWhat to the
 * handler.
 */
package jp.co.velbemex.android.filemanager.operation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import jp.co.velbemex.android.filemanager.R;
import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.controller.commons.MimeTypes;
import jp.co.velbemex.android.filemanager.controller.commons.ToastUtils;
import jp.co.velbemex.android.filemanager.data.BaseFile;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.unzip.UnzipUtil;
import net.sf.microlog.core.Logger;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;

/**
 * Task Extract file/folder
 */
public class ExtractTask extends OperationTask {
	private static final String TAG = "[FE] ExtractTask ";

	/**
	 * Chunk size in bytes for every copy loop and for the password probe.
	 */
	private final int BUFF_SIZE = 1024;
	private BaseFile mFromFile = null;
	private BaseFile mToFolder = null;
	private MimeTypes mMimeTypes;
	/**
	 * Progress value sent with every publishProgress call; only the tar path recomputes it, per
	 * entry.
	 */
	private int mPercent = 0;
	/**
	 * Written by the password dialog on the UI thread and read by the worker after it is woken.
	 */
	private String mPassword = "";
	/**
	 * The dialog shown most recently, kept so onCancelled can dismiss it.
	 */
	private CustomizeConfirmDialog mCurrentCusDialog = null;
	/**
	 * Constructor
	 * 
	 * @param activity
	 * @param fromFile
	 * @param toFolder
	 * @param title
	 * @param handler
	 * @param what
	 * @param log
	 * @param aMimeTypes
	 */
	public ExtractTask(Activity activity, BaseFile fromFile, BaseFile toFolder,
			String title, Handler handler, int what, Logger log, MimeTypes aMimeTypes) {
		// Fills fields inherited from OperationTask, which the progress, dialog and post-execute
		// callbacks read.
		mActivity = activity;
		mFromFile = fromFile;
		mToFolder = toFolder;
		mTitle = title;
		mCurrentHandler = handler;
		mWhat = what;
		this.mMimeTypes = aMimeTypes;
	}

	@Override
	protected Integer doInBackground(Boolean... params) {
		int rst = 0;
		// Confirm
		if (!(mFromFile != null && mFromFile != null)) return rst;
		// Extract
		String mimeType = mMimeTypes.getMimeType(mFromFile.getAbsolutePath());
		// A MIME type containing neither "zip" nor "tar" leaves rst at 0.
		if (mimeType.contains("zip")) {
			rst = extractZip();
		} else if (mimeType.contains("tar")) {
			rst = extractTar(mFromFile, mToFolder);
		}
		return rst;
	}
	/**
	 * Starts from the fail message, so a ZipException or an interrupted wait returns failure
	 * without touching the destination.
	 */
	private int extractZip() {
		int rst = R.string.extract_fail_mess;
		boolean needToEnterPass = false;
		ZipFile descZipFile = null;
		List<?> fileHeaderList = null;
		try {
			//open zip file
			descZipFile = new ZipFile(mFromFile.getAbsolutePath());
			//check zip is encrypt
			needToEnterPass = descZipFile.isEncrypted();
			//get file headers
			fileHeaderList = descZipFile.getFileHeaders();
			// On each pass the worker asks for a password when the archive is encrypted and then
			// probes it; a wrong password shows the error dialog and the loop comes back to ask
			// again.
			while (true) {
				//show password dialog
				if (needToEnterPass) {
					publishProgress(mPercent, 2);
					// Blocks the worker until a password dialog button calls notify on this same
					// activity monitor.
					synchronized (mActivity) {
						mActivity.wait();
					}
					// mOkContext false means the user pressed Cancel in the password dialog.
					if (!mOkContext) {
						rst = R.string.extract_cancel_mess;
						break;
					} else {
						descZipFile.setPassword(mPassword);
					}
				}
				//check correct password
				int sub = checkPass(descZipFile, fileHeaderList);
				// checkPass returns 0 when an entry reads without error, so only its two message
				// ids keep the loop from going on to unzip.
				if (R.string.extract_pass_incorrect_mess == sub) {
					//show dialog notify wrong pass
					publishProgress(mPercent, 3);
					synchronized (mActivity) {
						mActivity.wait();
					}
				} else if (R.string.extract_fail_mess == sub) {
					//error while extract
					break;
				} else {
					//extract
					rst = unzip(descZipFile, fileHeaderList);
					break;
				}
			}
		} catch (ZipException e) {
		} catch (InterruptedException e) {
		}
		return rst;
	}

	/**
	 * Closes output before input, and any exception is swallowed, so an exception from the output
	 * close also skips the input close.
	 */
	private void closeFileHandlers(ZipInputStream is, OutputStream os) throws IOException {
		try {
			if (os != null) {
				os.close();
			}
			if (is != null) {
				is.close();
			}
		} catch (Exception e) {
			// ignore
		}
	}
	/**
	 * unzip tar file
	 * @param aFile
	 * @param aFolder
	 * @return
	 */
	private int extractTar(BaseFile aFile, BaseFile aFolder) {
		// Assumes success; any exception during the passes switches rst to the fail message.
		int rst = R.string.extract_success_mess;
		TarArchiveInputStream tarInputStream = null;
		BaseFile tmpFile = null;
		try {
			tarInputStream = new TarArchiveInputStream(new BufferedInputStream(
					new FileInputStream(aFile.getAbsolutePath())));
			// The first pass only counts entries, so progress can be a percentage; the stream is
			// then reopened for a second read from the start.
			int numItem = 0;
			while (tarInputStream.getNextTarEntry() != null) {
				numItem++;
			}
			tarInputStream.close();
			FileInputStream fis = new FileInputStream(aFile.getAbsolutePath());
			tarInputStream = new TarArchiveInputStream(new BufferedInputStream(fis));
			double numExtractItem = 0;
			String cancelPath = null;
			while (true) {
				// Canceled 
				if (mCancel) {
					rst = R.string.extract_cancel_mess;
					break;
				}
				TarArchiveEntry tarEntry = tarInputStream.getNextTarEntry();
				// No File Break
				if (tarEntry == null) {
					break;
				}
				numExtractItem++;
				// numExtractItem is a double, so this is not integer division; for example, entry
				// 3 of 8 gives (3.0 / 8) * 100 = 37.5, cast to 37.
				mPercent = (int) ((numExtractItem / numItem) * 100);
				String entryName = tarEntry.getName();
				// A skipped entry still counts toward progress.
				if (!isWithinFolder(entryName)) {
					LogUtils.d(TAG, "skip entry outside folder: " + entryName);
					continue;
				}
				tmpFile = aFolder.getFile(aFolder, entryName);
				if (tmpFile.exists()) {
					// Looks tmpFile up by absolute path in its parent folder's listing.
					BaseFile ltmpFile = FileController.getDuplicateFile(
							tmpFile.getParentFolder(),
							tmpFile);
					if (ltmpFile != null && ltmpFile.isFile()) {
						if (ltmpFile.isFile()) {
							mstrConfirmMessage = String.format(
									mActivity
									.getString(R.string.override_file_mess),
									entryName);
						} else {
							mstrConfirmMessage = String.format(
									mActivity
									.getString(R.string.override_folder_mess),
									entryName);
						}
						// Confirm replace
						publishProgress(mPercent, 1);
						synchronized (mActivity) {
							mActivity.wait();
						}
						// Declining sets mCancel, so the next iteration ends the loop with the
						// cancel message; cancelPath records the declined target.
						if (!mOkContext) {
							mCancel = true;
							cancelPath = tmpFile.getAbsolutePath();
							continue;
						} else {
							cancelPath = null;
						}
					}
				}
				//extract
				if (cancelPath != null
						&& tmpFile.getAbsolutePath().contains(cancelPath)) {
					//pass
				} else {
					// Writes the entry to tmpFile unless its path contains the declined path.
					doExtract(tarInputStream, tarEntry, tmpFile);
				}
				// A single value only updates progress and opens no dialog.
				publishProgress(mPercent);
			}
		} catch (FileNotFoundException fe) {
			LogUtils.d(TAG, fe.toString());
			rst = R.string.extract_fail_mess;
		} catch (Exception e) {
			LogUtils.d(TAG, e.toString());
			rst = R.string.extract_fail_mess;
		} finally {
			try {
				if (tarInputStream != null) {
					tarInputStream.close();
				}
			} catch (IOException e) {
				LogUtils.d(TAG, e.toString());
			}
		}
		//error
		if (!mCancel 
				&& rst != R.string.extract_success_mess
				&& tmpFile != null
				&& tmpFile.exists()) {
			// On failure, but not on cancel, the target of the last entry reached is deleted.
			tmpFile.delete();
		}
		return rst;
	}

	/**
	 * Probes the current password by reading the first header whose stream yields bytes; setting i
	 * to the list size ends the outer loop after that read. It returns 0 when reading works. It
	 * returns the wrong-password id when an IOException message contains "password" in any case,
	 * and the fail id otherwise.
	 */
	private int checkPass(ZipFile descZipFile, List<?> fileHeaderList) {
		try {
			int rst = 0;
			@SuppressWarnings("unchecked")
			List<FileHeader> fileHeaders = descZipFile.getFileHeaders();
			for (int i = 0; i < fileHeaders.size(); i++) {
				FileHeader fileHeader = fileHeaders.get(i);
				//finish check when have 1 entry
				if (fileHeader != null) {
					ZipInputStream is = descZipFile.getInputStream(fileHeader);

					byte[] buff = new byte[BUFF_SIZE];
					int readLen = -1;
					try {
						while ((readLen = is.read(buff)) != -1) {
							if (readLen > 0) {
								i = fileHeaders.size();
								break;
							}
						}
					} finally {
						closeFileHandlers(is, null);
					}
				}
			}
			return rst;
		} catch (ZipException e) {
			return R.string.extract_fail_mess;
		} catch (IOException io) {
			int rst = R.string.extract_fail_mess;
			String errorMess = io.toString();
			boolean pass = errorMess.toLowerCase().contains("password");
			if (pass) {
				rst = R.string.extract_pass_incorrect_mess;
			}
			return rst;
		}
	}

	/**
	 * Copies each header to destination + separator + name, asks before overwriting an existing
	 * file, and checks for cancel between headers and after each chunk.
	 */
	private int unzip(ZipFile descZipFile, List<?> fileHeaderList) {
		int rst = R.string.extract_success_mess;
		int count = 0;
		ZipInputStream is = null;
		OutputStream os = null;
		BaseFile errorFile = null;
		try {
			byte[] buff = new byte[BUFF_SIZE];
			int readLen = -1;
			String cancelPath = null;
			for (int i = 0; i < fileHeaderList.size(); i++) {
				LogUtils.d(TAG, "for (int i = 0; i < fileHeaderList.size(); i++) {");
				if (mCancel) {
					rst = R.string.extract_cancel_mess;
					break;
				}
				FileHeader fileHeader = (FileHeader) fileHeaderList.get(i);
				if (fileHeader != null && !isWithinFolder(fileHeader.getFileName())) {
					LogUtils.d(TAG, "skip entry outside folder: " + fileHeader.getFileName());
					continue;
				}
				if (fileHeader != null) {
					String destination = mToFolder.getAbsolutePath();
					String outFilePath = destination
							+ System.getProperty("file.separator")
							+ fileHeader.getFileName();
					errorFile = mToFolder.getFile(outFilePath);
					//check replace
					if (errorFile.exists() && errorFile.isFile()) {
						//confirm
						mstrConfirmMessage = String.format(
										mActivity.getString(R.string.override_file_mess),
										fileHeader.getFileName());
						// Confirm replace
						publishProgress(mPercent, 1);
						synchronized (mActivity) {
							mActivity.wait();
						}
						if (!mOkContext) {
							rst = R.string.extract_cancel_mess;
							// Nulling errorFile keeps the cleanup at the end from deleting the
							// existing file the user chose to keep.
							errorFile = null;
							break;
						}
						count = 0;
						cancelPath = null;
					}
					if (count != 0 && errorFile.getAbsolutePath().contains(cancelPath)) {
						// skip file
					} else if (fileHeader.isDirectory()) {
						//create folder
						errorFile.mkdirs();
					} else {
						// Parent folders are created here, so a nested file is written even when
						// no folder header for it was processed before it.
						BaseFile parentDir = errorFile.getParentFolder();
						if (!parentDir.exists()) {
							parentDir.mkdirs();
						}
						is = descZipFile.getInputStream(fileHeader);
						os = new FileOutputStream((File) errorFile.getFile());
						while ((readLen = is.read(buff)) != -1) {
							os.write(buff, 0, readLen);
							os.flush();
							LogUtils.d(TAG, "while ((readLen = is.read(buff)) != -1) {");
							// Both an AsyncTask cancel and the task's own flag stop the copy and
							// end the extraction with the cancel message, even on the last header.
							if (this.isCancelled() || mCancel) {
								mCancel = true;
								rst = R.string.extract_cancel_mess;
								break;
							}
						}
						// Closes this entry's streams; the finally block closes the last pair
						// again, which also covers an exception that skipped this line.
						closeFileHandlers(is, os);

						//applyFileAttributes when complete except cancel
						if (!mCancel) {
							// Copies the attributes stored in the header onto the written file.
							UnzipUtil.applyFileAttributes(fileHeader, 
									(File)errorFile.getFile());
						}
					}
				}
			}
		} catch (Exception ze) {
			LogUtils.e(TAG, ze.toString());
			rst = R.string.extract_fail_mess;
			String errorMess = ze.toString();
			// As in checkPass, an error message mentioning "password" becomes the wrong-password
			// result.
			boolean pass = errorMess.toLowerCase().contains("password");
			if (pass) {
				rst = R.string.extract_pass_incorrect_mess;
			}
		} finally {
			try {
				closeFileHandlers(is, os);
			} catch (IOException e) {
				LogUtils.e(TAG, e.toString());
			}
		}
		//error
		if ((rst == R.string.extract_fail_mess ||
				rst == R.string.extract_cancel_mess)
				&& errorFile != null
				&& errorFile.exists()) {
			// On failure or cancel, the target of the header being handled when the loop stopped
			// is deleted.
			errorFile.delete();
		}
		return rst;
	}

	/**
	 * Check that an archive entry name resolves to a location below the
	 * destination folder.
	 */
	private static boolean isWithinFolder(String entryName) {
		// A null name is rejected.
		if (entryName == null) {
			return false;
		}
		// Tracks depth below the destination: each real segment goes one level down and each ".."
		// one level up, while "." and empty segments from doubled or leading separators don't move
		// it. For example, "a/../../b" goes 1, 0, -1 and is rejected; "./x/../y" ends at depth 1
		// and passes.
		int depth = 0;
		for (String part : entryName.split("[/\\\\]")) {
			if ("..".equals(part)) {
				depth--;
				if (depth < 0) {
					return false;
				}
			} else if (part.length() > 0 && !".".equals(part)) {
				depth++;
			}
		}
		return true;
	}

	private void doExtract(ArchiveInputStream archiveInputStream,
			ArchiveEntry archiveEntry, BaseFile tmpFile) throws FileNotFoundException,
			IOException {
		// A directory entry is only created. A file entry is streamed over tmpFile in BUFF_SIZE
		// chunks, and a cancel stops the copy with the data written so far kept.
		if (!archiveEntry.isDirectory()) {
			byte[] data = new byte[BUFF_SIZE];
			FileOutputStream fileOutputStream = new FileOutputStream((File) tmpFile.getFile());
			BufferedOutputStream bufferOutputStream = new BufferedOutputStream(
					fileOutputStream, BUFF_SIZE);
			int count = 0;
			try {
				// EXTRACT FILE
				while ((count = archiveInputStream.read(data, 0, BUFF_SIZE)) != -1) {
					//canceled while extract
					if (mCancel) {
						break;
					}
					bufferOutputStream.write(data, 0, count);
				}
				bufferOutputStream.flush();
			} finally {
				// Closing in finally releases the output file even when a read throws.
				bufferOutputStream.close();
			}
		} else {
			tmpFile.mkdirs();
		}
	}

	/**
	 * Builds the password prompt that the worker waits on after posting code 2.
	 */
	private void showPassWordDialog() {
		mCurrentCusDialog = new CustomizeConfirmDialog(mActivity);
		// The dialog cannot be cancelled, so only its two buttons can release the worker blocked
		// in extractZip.
		mCurrentCusDialog.setCancelable(false);
		mCurrentCusDialog.setTitle(R.string.pass_dialog_title);
		mCurrentCusDialog.setIcon(R.drawable.fe_dialog);
		LayoutInflater factory = LayoutInflater.from(mActivity);
		final View textEntryView = factory.inflate(R.layout.dialog_password, null);
		final EditText passwordTxt = (EditText) textEntryView.findViewById(R.id.textpass);
		passwordTxt.setText("");
		// OK stays disabled until the field holds non-blank text.
		mCurrentCusDialog.getPositiveButton().setEnabled(false);
		passwordTxt.addTextChangedListener(new TextWatcher() {
			String preText = "";
			@Override
			public void onTextChanged(CharSequence s, int start,
										int before, int count) {
				// Whitespace-only text counts as empty.
				if (s.toString().trim().equals("")) {
					mCurrentCusDialog.getPositiveButton().setEnabled(false);
					Toast.makeText(mActivity, R.string.invalid_input_text_length,
							Toast.LENGTH_SHORT).show();
				} else {
					mCurrentCusDialog.getPositiveButton().setEnabled(true);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
										    int count, int after) {
				// Remembers the text before each edit so afterTextChanged can restore it.
				preText = s.toString();
			}
			@Override
			public void afterTextChanged(Editable s) {
				String strCompare = s.toString().trim();
				// Text longer than 254 characters after trimming is reverted to the previous
				// value, and the cursor moves to its end.
				if (strCompare.length() > 254 ) {
					passwordTxt.setText(preText);
					passwordTxt.setSelection(passwordTxt.getText().toString().length());
					ToastUtils.show(mActivity, R.string.invalid_input_text_length);
				}
			}
		});
		mCurrentCusDialog.setContent(textEntryView);
		mCurrentCusDialog.setPositiveButton(R.string.btn_ok,
											new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Stores the password, then wakes the worker, which sets it on the zip and probes
				// it.
				mOkContext = true;
				mPassword = passwordTxt.getText().toString();
				synchronized (mActivity) {
					mActivity.notify();
				}
				mCurrentCusDialog.dismiss();
			}
		});
		mCurrentCusDialog.setNegativeButton(R.string.btn_cancel,
											new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clears the password and wakes the worker, which then returns the cancel message.
				mOkContext = false;
				mPassword = "";
				synchronized (mActivity) {
					mActivity.notify();
				}
				mCurrentCusDialog.dismiss();
			}
		});
		mCurrentCusDialog.show();
	}
	/**
	 * OK and the dialog's cancel both notify, so the worker always wakes and the zip loop asks for
	 * a password again.
	 */
	private void showErrorPassWordDialog() {
		mCurrentCusDialog = new CustomizeConfirmDialog(mActivity);
		mCurrentCusDialog.setTitle(R.string.error_title);
		mCurrentCusDialog.setIcon(R.drawable.fe_dialog);
		mCurrentCusDialog.setContent(mActivity.getString(
									R.string.extract_pass_incorrect_mess));
		mCurrentCusDialog.setPositiveButton(R.string.btn_ok,
											new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				synchronized (mActivity) {
					mActivity.notify();
				}
				mCurrentCusDialog.dismiss();
			}
		});
		mCurrentCusDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				synchronized (mActivity) {
					mActivity.notify();
				}
			}
		});
		mCurrentCusDialog.show();
	}
	@Override
	protected void onPreExecute() {
		LogUtils.d(TAG, "start");
		super.onPreExecute();
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Set message of dialog
		String message = mActivity.getString(R.string.extracting_mess, mFromFile.getName());
		mProgressDialog.setMessage(message);
		mProgressDialog.show();
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		// progress[0] is the percentage; an optional second value selects the dialog to show.
		mProgressDialog.setProgress(progress[0]);
		if (progress.length > 1) {
			int value = progress[1];
			if (value == 1) {
				confirmReplaceDialog();
			} else if (value == 2) {
				//show password dialog
				showPassWordDialog();
			} else if (value == 3) {
				//show wrong password dialog
				showErrorPassWordDialog();
			}
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		LogUtils.d(TAG, "end");
		mProgressDialog.dismiss();
		mProgressDialog = null;
		
		// result is a string resource id, so each outcome shows its own message.
		ToastUtils.show(mActivity, result);
		mCurrentHandler.obtainMessage(mWhat).sendToTarget();
	}
	@Override
	protected void onCancelled() {
		// Dismisses any dialog left open.
		if (mCurrentCusDialog != null) {
			mCurrentCusDialog.dismiss();
		}
		super.onCancelled();
	}
}
