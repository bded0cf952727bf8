/*
 * Opens a PropertyDialog and fills in size and counts for a file or a whole folder tree. For a
 * folder, doInBackground takes paths from mQueue: it counts each subfolder and queues it in
 * mTransmitQueue, and it counts non-hidden files and adds up their lengths. A helper thread
 * started by transmitQueue lists each queued subfolder into mQueue. Both queues are guarded by the
 * static mLock, which all instances share. Neither loop ends on its own; both run until the task
 * is cancelled by closing the dialog. After each entry, publishProgress pushes the volatile
 * counters to the dialog.
 */
package jp.co.velbemex.android.filemanager.operation;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;

import java.util.LinkedList;

import jp.co.velbemex.android.filemanager.R;
import jp.co.velbemex.android.filemanager.controller.commons.FileUtils;
import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.controller.commons.MimeTypes;
import jp.co.velbemex.android.filemanager.data.BaseFile;

public class PropertyTask extends AsyncTask<Boolean, Integer, Integer> {

	/**
	 * For logging
	 */
	private static final String TAG = "[FE] PropertyTask";

	protected Activity mActivity = null;

	protected PropertyDialog mDialog =null;

	protected String	mTitle 			= null;
	protected Handler	mCurrentHandler = null;
	protected int		mWhat 			= 0;

	/**
	 * Static, so every PropertyTask instance locks on the same object.
	 */
	public static theLock mLock = new theLock();
	static class theLock {
	}

	// Operation Pre-Data:
	protected BaseFile 	mCurrentFile = null;
	protected		  	long	size  		= 0;

	// User Intent:
	protected MimeTypes mMimeTypes	 	= null;

	// Operation Status
	protected boolean   mOkContext  	= false;
	/**
	 * Written by the background thread under mLock; read without the lock on the UI thread.
	 */
	protected volatile long	mSize 			= 0;
	protected volatile int	mNumFolder		= 0;
	protected volatile int	mNumFile		= 0;

	/**
	 * Caps when the helper thread stops expanding folders into the main queue.
	 */
	private static int MAIN_QUEUE_SIZE = 2000;
	/**
	 * Caps pending folders; at 1000 a folder is still counted but not queued, so its contents are
	 * not listed.
	 */
	private static int TRANSMIT_QUEUE_SIZE = 1000;
	protected LinkedList<String> mQueue = null;
	protected LinkedList<String> mTransmitQueue = null;

	public PropertyTask(Activity context, BaseFile file, String title, Handler handler, int what, MimeTypes aMimeType) {
		mActivity		= context;
		mCurrentFile	= file;
		mTitle 			= title;
		mCurrentHandler = handler;
		mWhat 			= what;
		mMimeTypes 		= aMimeType;
		mQueue = new LinkedList<String>();
		mTransmitQueue = new LinkedList<String>();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		LogUtils.d(TAG, "Start");

		// Runs on the UI thread, so the dialog is built and shown before the background walk
		// begins.
		mDialog = new PropertyDialog(mActivity);
		mDialog.setContent(mCurrentFile, mMimeTypes);
		mDialog.setNegativeButton(R.string.btn_confirm, new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Both the confirm button and a back-key cancel stop the task and close the
				// dialog; that is the only way the task ends.
				if (v.getId() == R.id.cancelButton) {
					PropertyTask.this.cancel(true);
					mDialog.dismiss();
					LogUtils.d(TAG, "Confirm");
				}
			}
		});
		mDialog.setCancelable(true);
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				PropertyTask.this.cancel(true);
				mDialog.dismiss();
				LogUtils.d(TAG, "Cancel");
			}
		});
		mDialog.setTitle(mTitle);

		mDialog.show();
	}

	@Override
	protected Integer  doInBackground(Boolean... params) {
		if (!mCurrentFile.isFile()){
			// Filled without the lock because the helper thread is only started on the next line.
			mQueue.addAll(mCurrentFile.listFilePaths());
			transmitQueue();

			while(!isCancelled()){
				int size;
				// The size is read under the lock and the lock is taken again below; this is sound
				// because only this thread removes from mQueue and the helper only adds.
				synchronized(mLock) {
					size = mQueue.size();
				}
				if ( size > 0) {
					synchronized(mLock) {
						BaseFile tmpBaseFile = mCurrentFile.getFile(mQueue.removeFirst());
						if (tmpBaseFile.isDirectory()) {
							if (mTransmitQueue.size() < TRANSMIT_QUEUE_SIZE) {
								mTransmitQueue.add(tmpBaseFile.getAbsolutePath());
							}
							mNumFolder++;
						} else {
							//calculate if file is not Hidden.
							if (!FileUtils.isHiddenFile(tmpBaseFile.getName())){
								mNumFile++;
								mSize += tmpBaseFile.length();
							}
						}
					}
					// No values are passed; onProgressUpdate reads the fields directly.
					this.publishProgress();
				} else {
					try {
						// When the main queue is empty, the loop sleeps 1 ms and polls again until
						// cancelled.
						System.gc();
						Thread.sleep(1);
					} catch (Exception ex) {
					}
				}
			}
			waitToExit();
			return null;
		}

		//For single select file
		mNumFile = 1;
		mSize 	 = mCurrentFile.length();
		publishProgress();
		// Keeps the dialog open until the user closes it.
		waitToExit();
		return null;
	}

	/**
	 * <b> Wait to exit </b>
	 * Blocks until the task has been cancelled.
	 */
	private void waitToExit() {
		while(!isCancelled()){
			try{
				Thread.sleep(10);
			} catch (Exception ex){
			}
		}
	}
	
	/**
	 * Starts a thread that moves the contents of queued subfolders into the main queue.
	 */
	private void transmitQueue() {
		Runnable putQueue = new Runnable() {
			@Override
			public void run() {
				while(!isCancelled()){
					int size, transmitSize;
					synchronized(mLock) {
						size = mQueue.size();
						transmitSize = mTransmitQueue.size();
					}
					// Expands only when mQueue is under 2000 and a folder is waiting; addAll can
					// overshoot, e.g. 1999 queued plus a 500-entry folder gives 2499.
					if (size < MAIN_QUEUE_SIZE && transmitSize > 0) {
						synchronized(mLock) {
							BaseFile tmpBaseFileD = mCurrentFile.getFile(mTransmitQueue.removeFirst());
							mQueue.addAll(tmpBaseFileD.listFilePaths());
						}
					} else {
						try {
							Thread.sleep(10);
						} catch (Exception ex){
						}
					}
				}
			}
		};
		// The thread stops once the task is cancelled.
		new Thread(putQueue).start();
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		// Runs on the UI thread; the counters are volatile, so it sees the background thread's latest values.
		mDialog.updateContent(mSize, mNumFolder, mNumFile);
	}

	@Override
	protected void onPostExecute(Integer result) {
		LogUtils.d(TAG, "end");
		mDialog.dismiss();
		// The dialog and queues are released before the caller is notified.
		mDialog = null;
		mQueue = null;
		mTransmitQueue = null;
		System.gc();
		// mWhat identifies this completion to the caller's handler.
		mCurrentHandler.obtainMessage(mWhat).sendToTarget();
	}

	@Override
	protected void onCancelled() {
		// Closing the dialog cancels the task, so onPostExecute never runs; the caller still gets
		// its completion message.
		mCurrentHandler.obtainMessage(mWhat).sendToTarget();
	}
}
