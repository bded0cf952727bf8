/*
 * Shows a single-choice list without a title of the file-type names from R.array.search_file_type,
 * and lets the caller react to a pick through setOnItemClick. SlowAdapter holds the strings and
 * draws each row as a checkable text row. While the dialog is shown it listens for SD card mount
 * and unmount broadcasts: show registers a new SDCardUtil receiver and dismiss unregisters it, so
 * the two calls must stay paired.
 */
package jp.co.velbemex.android.filemanager.operation;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import java.util.Collections;
import java.util.List;

import jp.co.velbemex.android.filemanager.R;
import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.controller.commons.SDCardListener;
import jp.co.velbemex.android.filemanager.controller.commons.SDCardUtil;

public class MimeTypeDialog extends Dialog {

    private String TAG = "MimeTypeDialog";
    private ListView mListView = null;
    private Context mContext;

    private SDCardUtil mSDCardutil = null;

    protected List<ListAllFolderTask> mSearchTaskList = new ArrayList<ListAllFolderTask>();


    /**
     * Only this constructor inflates the layout and attaches the adapter; getListView, getAdapter
     * and setOnItemClick rely on the mListView set here.
     */
    public MimeTypeDialog(Context context) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mContext = context;
        setContentView(R.layout.mime_type_dialog);
        mListView = (ListView) findViewById(android.R.id.list);
        mListView.setItemsCanFocus(true);
        // In single-choice mode the list keeps at most one row checked, and the CheckedTextView
        // rows draw that check.
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        String[] arr = mContext.getResources().getStringArray(R.array.search_file_type);

        final SlowAdapter adapter = new SlowAdapter(mContext);
        adapter.setStringData(arr);
        mListView.setAdapter(adapter);
        mListView.setKeepScreenOn(false);
    }

    public MimeTypeDialog(Context context, int theme) {
        super(context, theme);
    }

    protected MimeTypeDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void show() {
        super.show();
        // Registration happens after super.show, each time the dialog is shown, and dismiss undoes
        // it.
        registrySDCardEvent();
    }

    public void setOnItemClick(AdapterView.OnItemClickListener itemClick) {
        mListView.setOnItemClickListener(itemClick);
    }

    private void registrySDCardEvent() {
        //Set broadcast sdcard if mounted or unmounted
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
        if (mSDCardutil != null) {
            mSDCardutil.unRegistryMediaReceiver();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        unRegisterSDCardEvent();
    }

    private void doSDCardUnmounted() {
    }

    private void doSDCardMounted() {

    }

    public SlowAdapter getAdapter() {
        // Casts back the adapter set in the constructor.
        return (SlowAdapter) mListView.getAdapter();
    }

    public ListView getListView() {
        return mListView;
    }

    public class SlowAdapter extends BaseAdapter {

        private List<String> mStringData = new ArrayList<String>();
        private LayoutInflater mInflater;
        protected Context mContext;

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

        public void addStringData(List<String> arrDir) {
            mStringData.addAll(arrDir);
        }

        /**
         * Replaces the contents, while addStringData appends. Neither call tells the list, so once
         * the adapter is attached a caller needs notifyDataSetChanged for the change to show.
         */
        public void setStringData(String[] arr) {
            mStringData.clear();

            List<String> arrDir = new ArrayList<String>();

            Collections.addAll(arrDir, arr);
            mStringData.addAll(arrDir);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final CheckedTextView text;

            // Reuses a recycled row when one is given; otherwise it inflates the platform
            // single-choice row, which is a CheckedTextView.
            if (convertView == null) {
                text = (CheckedTextView) mInflater
                        .inflate(android.R.layout.simple_list_item_single_choice, parent, false);
            } else {
                text = (CheckedTextView) convertView;
            }

            text.setText(mStringData.get(position));
            //Resize the row to the width of the list
            text.setWidth(parent.getMeasuredWidth());

            // Middle ellipsizing keeps both the start and the end of a long name visible.
            text.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            return text;
        }

        /**
         * Returns the index of the first row equal to mimeType, or -1 when no row matches.
         */
        public int getPosition(String mimeType) {
            for (int i = 0; i < mStringData.size(); i++)
                if (mStringData.get(i).equals(mimeType)) return i;

            return -1;
        }
    }

}
