/*
 * Shows a list of folder names and adds to it while the dialog is open. show() loads the names in
 * mArrDir into a new SlowAdapter. It then starts one ListAllFolderTask for each entry after the
 * first, with each name resolved against mCurrDir. The tasks post their results to mHandler, and
 * handleMessage appends them to the adapter until 6000 names have arrived. The row at
 * mCheckedItemPosition is checked and scrolled to once the list is long enough to hold it.
 * setArrDir, setCurrDir and setSelectedItem are read by show(), and dismiss() cancels the tasks
 * and drops the adapter.
 */
package jp.co.velbemex.android.filemanager.operation;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import jp.co.velbemex.android.filemanager.R;
import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.controller.commons.SDCardListener;
import jp.co.velbemex.android.filemanager.controller.commons.SDCardUtil;
import jp.co.velbemex.android.filemanager.data.BaseFile;

public class SubFolderDialog extends Dialog {
	private String TAG = "SubFolderDialog";
	private ListView mListView = null;
	private Context mContext;

	private SDCardUtil mSDCardutil = null;

	protected boolean mBusy = false;
	/**
	 * Running total of names received through handleMessage; once it reaches 6000, every listing
	 * task is cancelled.
	 */
	private int mCount = 0;
	private List<String> mArrDir = new ArrayList<String>();
	/**
	 * Tasks started by show(); cancelListAllFolderTask cancels all of them and empties this list.
	 */
	protected List<ListAllFolderTask> mSearchTaskList = new ArrayList<ListAllFolderTask>();
	private int mCheckedItemPosition = 0;
	/**
	 * Set once the selected row has been applied, so that show() and later result messages apply
	 * the selection only one time.
	 */
	private boolean isChecked = false;

	/**
	 * Receives the sub-folder lists found by ListAllFolderTask
	 */
	private Handler mHandler;
	private BaseFile mCurrDir;

	public SubFolderDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Only this constructor inflates the layout, finds the list and creates mHandler; the other
	 * two constructors leave mListView and mHandler null.
	 */
	public SubFolderDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = context;
		setContentView(R.layout.sup_folder_dialog);

		mListView = (ListView) findViewById(android.R.id.list);
		mListView.setItemsCanFocus(true);
		mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);

		final SlowAdapter adapter = new SlowAdapter(mContext);
		mListView.setAdapter(adapter);
		mListView.setKeepScreenOn(false);

		// A Handler made with no arguments binds to the looper of the thread running this
		// constructor, so task results reach handleMessage on that thread.
		mHandler = new Handler() {
			public void handleMessage(Message message) {
				SubFolderDialog.this.handleMessage(message);
			}

		};

	}

	protected SubFolderDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public void setOnItemClick(AdapterView.OnItemClickListener itemClick) {
		mListView.setOnItemClickListener(itemClick);
	}

	private void registrySDCardEvent() {
		mSDCardutil = new SDCardUtil(mContext);
		mSDCardutil.registryMediaReceiver(new SDCardListener() {

			@Override
			public void onSDCardUnMounted() {
				LogUtils.d(TAG, "unMounted sdcard");
				doSDCardUnmounted();

			}

			@Override
			public void onSDCardMounted() {
				LogUtils.d(TAG, "Mounted sdcard");
				doSDCardMounted();
			}
		});

	}

	private void unRegisterSDCardEvent() {
		if (mSDCardutil != null)
			mSDCardutil.unRegistryMediaReceiver();
	}

	private void doSDCardUnmounted() {
		
	}

	private void doSDCardMounted() {

	}

	public SlowAdapter getAdapter() {
		return (SlowAdapter) mListView.getAdapter();
	}

	public ListView getListView() {
		return mListView;
	}

	@Override
	public void dismiss() {
		// Tasks are cancelled before the adapter is detached; any result that still arrives is
		// only counted, because handleMessage skips a null adapter.
		cancelListAllFolderTask();
		getListView().setAdapter(null);
		unRegisterSDCardEvent();
		System.gc();
		super.dismiss();
	}

	public void show() {
		isChecked = false;
		registrySDCardEvent();
		// A fresh adapter on every show, so names appended during an earlier showing are not kept.
		getListView().setAdapter(new SlowAdapter(mContext));

		if (getAdapter() != null) {
			getAdapter().setStringData(mArrDir);
			getAdapter().notifyDataSetChanged();
		}
		// Example: with three names and mCheckedItemPosition 4, nothing is checked here;
		// handleMessage checks it once the appended names push the row count above 4.
		if (mCheckedItemPosition < mArrDir.size()) {
			isChecked = true;
			getListView().setItemChecked(mCheckedItemPosition, true);
			getListView().setSelection(mCheckedItemPosition);
		}
		startListAllFolderTask();
		super.show();
	}

	private void startListAllFolderTask() {
		try {
			// Starts at index 1, so the first entry of mArrDir gets no task. If creating or
			// starting any task throws, for example because mCurrDir is null, every task already
			// started is cancelled.
			for (int i = 1; i < mArrDir.size(); i++) {
				ListAllFolderTask task = new ListAllFolderTask(
						mCurrDir.getFile(mArrDir.get(i)), mHandler);
				mSearchTaskList.add(task);
				task.execute();
			}
		} catch (Exception e) {
			cancelListAllFolderTask();
		}

	}

	private void handleMessage(Message message) {
		switch (message.what) {

		// Code 2 carries a List<String> of folder names found by one task; other message codes are
		// ignored.
		case 2:
			List<String> arrDir = (List<String>) message.obj;
			
			if (arrDir != null) {
				mCount += arrDir.size();
				if (getListView().getAdapter() != null) {
					((SlowAdapter) getListView().getAdapter())
							.addStringData(arrDir);
					((SlowAdapter) getListView().getAdapter())
							.notifyDataSetChanged();
					// Applies the pending selection the first time the growing list reaches
					// mCheckedItemPosition + 1 rows.
					if (!isChecked
							&& mCheckedItemPosition < ((SlowAdapter) getListView()
									.getAdapter()).getCount()) {
						isChecked = true;
						getListView().setItemChecked(mCheckedItemPosition,true);
						getListView().setSelection(mCheckedItemPosition);
					}
				}
				System.gc();
			}
			// The limit is checked even when the message carried no list.
			if (mCount >= 6000) {
				cancelListAllFolderTask();
			}
			break;

		}

	}

	public void setArrDir(List<String> mArrDir) {
		// Stores the caller's list by reference; show() copies its contents into the adapter.
		this.mArrDir = mArrDir;
	}

	public List<String> getArrDir() {
		return mArrDir;
	}

	public void setCurrDir(BaseFile mCurrDir) {
		this.mCurrDir = mCurrDir;
	}

	public BaseFile getCurrDir() {
		return mCurrDir;
	}

	public void cancelListAllFolderTask() {
		// Null entries are skipped, and the list is cleared afterwards so later calls do not
		// cancel the same tasks again.
		for (int i = 0; i < mSearchTaskList.size(); i++) {
			if ( mSearchTaskList.get( i ) != null )
				mSearchTaskList.get(i).cancel(true);
		}
		mSearchTaskList.clear();
	}

	public void setSelectedItem(int selecteditem) {
		this.mCheckedItemPosition = selecteditem;
	}

	public int getSelectedItem() {
		return mCheckedItemPosition;
	}

	/**
	 * Backs the dialog's ListView with an in-memory list of names, and each row uses the platform
	 * single-choice layout.
	 */
	public class SlowAdapter extends BaseAdapter {
		private List<String> mStringData = new ArrayList<String>();
		protected Context mContext;

		private LayoutInflater mInflater;

		public SlowAdapter(Context context) {
			mContext = context;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			LogUtils.d(TAG, "count = " + mStringData.size());
			return mStringData.size();
		}

		@Override
		public String getItem(int position) {
			return mStringData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void addStringData(List<String> arrFilesName) {
			this.mStringData.addAll(arrFilesName);
		}

		/**
		 * Replaces all names, while addStringData appends. Neither one notifies the list, so
		 * callers must call notifyDataSetChanged.
		 */
		public void setStringData(List<String> arrFilesName) {
			this.mStringData.clear();
			this.mStringData.addAll(arrFilesName);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CheckedTextView text = null;
			// Reuses the recycled row when the list passes one in, and inflates a new row
			// otherwise.
			if (convertView == null) {
				text = (CheckedTextView) mInflater.inflate(
						android.R.layout.simple_list_item_single_choice,
						parent, false);
			} else {
				text = (CheckedTextView) convertView;
			}
			text.setText(mStringData.get(position));
			text.setWidth(parent.getMeasuredWidth());
			// Long names are cut in the middle, so both their start and their end stay visible.
			text.setEllipsize(TextUtils.TruncateAt.MIDDLE);
			return text;
		}
	}
}
