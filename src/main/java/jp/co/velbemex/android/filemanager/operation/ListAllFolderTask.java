/*
 * Lists every folder below mDir off the UI thread and hands the paths to mHandler as message 2,
 * each message carrying a List of String. doInBackground runs the breadth-first, queue-based walk;
 * the recursive overload is a separate depth-first walk.
 */
package jp.co.velbemex.android.filemanager.operation;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import jp.co.velbemex.android.filemanager.data.BaseFile;

public class ListAllFolderTask extends AsyncTask<Boolean, Integer, Integer> {
	BaseFile mDir;//Root folder whose sub folders are listed
	Handler mHandler;

	public ListAllFolderTask(BaseFile dir, Handler h){
		mDir = dir;
		mHandler = h;
	}

	@Override
	protected Integer doInBackground(Boolean... params) {
		getListDirSub();
		return null;
	}

	/**	Non-recursive breadth-first listing of all sub folders.
	 * 	Results are sent to the handler in batches.
	 */
	protected void getListDirSub() {
		LinkedList<String> queue = new LinkedList<String>();
		List<String> result = new ArrayList<String>();
		String[] lsFolder = mDir.listPathFolders();
		String folderPath;

		for(int i = 0; i < lsFolder.length; i++){
			queue.add(lsFolder[i]);
		}
		// Cancellation is checked once per folder, and a batch still being filled when the task is
		// cancelled is not sent.
		while(queue.size() > 0 && !isCancelled()){
			folderPath = queue.removeFirst();
			lsFolder = mDir.getFile(folderPath).listPathFolders();

			for(int j = 0; j < lsFolder.length; j++){
				queue.add(lsFolder[j]);
			}

			result.add(folderPath);

			// A batch goes out when it reaches 101 paths or when the queue runs dry. A new list
			// follows because the handler keeps the one it was sent. If mDir has no subfolders at
			// all, no message is sent.
			if(result.size() > 100 || queue.size() <= 0){
				Message msg = mHandler.obtainMessage(2);
				msg.obj = result;
				msg.sendToTarget();
				result = new ArrayList<String>();
			}
		}
	}


	//Recursive algorithm
	protected void getListDirSub(BaseFile dir) {
		if(mDir != null && !isCancelled()){
			List<String> result = new ArrayList<String>();
			BaseFile[] files = dir.listFiles();
			if(files != null){
				BaseFile folder;
				for (int i = 0; i < files.length; i++) {
					folder = files[i];
					if (folder.isDirectory()) {
						result.add(folder.getAbsolutePath());
						getListDirSub(folder);
					}
				}

				Message msg = mHandler.obtainMessage(2);
				msg.obj = result;
				msg.sendToTarget();
				files = null;
				return;
			}
		}
	}
}
