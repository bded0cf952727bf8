/*
 * Builds a dialog without a window title that gathers search settings: a name of at most 254
 * characters, a start folder, a file type, and checkboxes for subfolders and letter case. The
 * folder and type fields act as spinners; each opens its own list dialog, and the chosen row is
 * written back into the field. mSelectedMimeType remembers the last type chosen from the list so
 * the list's check mark can follow typed edits. Callers set the title, icon and button handlers,
 * call setContent to fill the folder list, then read the choices through the getters. Dismissing
 * the dialog also cancels the folder dialog's listing task.
 */
package jp.co.velbemex.android.filemanager.operation;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.velbemex.android.filemanager.R;
import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.controller.commons.ToastUtils;
import jp.co.velbemex.android.filemanager.data.BaseFile;

public class SearchDetailDlg extends Dialog {
    private final String TAG = "SearchDetailDlg";

    private Context mContext;

    private Button mOKButton;

    private Button mCancelButton;

    private ImageView mIcon;

    private TextView mTitle;

    /**
     * Lists the current folder and its direct subfolders; getSubDir fills it.
     */
    private SubFolderDialog mSubFolderDialog;

    private EditText mName;

    private EditText mMimeTypeEdit;

    private CheckBox mSubDir;

    private CheckBox mULCase;

    private TextView mTxtSpinnerDir;

    private TextView mMimeTypeSpinner;

    private BaseFile mCurrDir;

    /**
     * The constructor checks its first row and shows it as the default type.
     */
    private MimeTypeDialog mMimeTypeDialog;

    /**
     * The last type taken from the list, or its first row at start; it is compared with the typed
     * text to decide the list's check mark.
     */
    private String mSelectedMimeType = "";

    public SearchDetailDlg(Context context, BaseFile currDir) {
        super(context);
        mCurrDir = currDir;

        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSubFolderDialog = new SubFolderDialog(mContext);
        mMimeTypeDialog = new MimeTypeDialog(mContext);
        setContentView(R.layout.search_detail_layout);

        mOKButton = (Button)findViewById(R.id.okButton);
        mCancelButton = (Button)findViewById(R.id.cancelButton);

        mIcon = (ImageView)findViewById(R.id.icon_dlg);
        mTitle = (TextView)findViewById(R.id.title);

        mName = (EditText)findViewById(R.id.search_edit_searchname);
        mName.addTextChangedListener(new TextWatcher() {
            // Holds the text from before each edit so an over-long edit can be undone.
            String preText = "";

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                preText = s.toString();
            }

            public void afterTextChanged(Editable s) {
                String name = s.toString().trim();
                // The limit applies to the trimmed text. Restoring preText calls this watcher
                // again, and the restored text passes; the cursor then moves to the end. For
                // example, a paste that reaches 260 characters reverts the box and shows a toast.
                if (name.length() > 254) {
                    mName.setText(preText);
                    mName.setSelection(mName.getText().toString().length());
                    ToastUtils.show(mContext, R.string.invalid_input_text_length);
                }
            }
        });
        mMimeTypeSpinner = (TextView)findViewById(R.id.search_spin_filetype);

        mMimeTypeEdit = (EditText)findViewById(R.id.search_txt_filetype);
        mSubDir = (CheckBox)findViewById(R.id.search_check_sub_dir);
        mULCase = (CheckBox)findViewById(R.id.search_check_ulcase);
        mTxtSpinnerDir = (TextView)findViewById(R.id.search_txtspin_searchdir);

        // These text views get dropdown backgrounds so they look like spinners, while a click
        // opens a custom dialog instead.
        mTxtSpinnerDir.setBackgroundResource(android.R.drawable.btn_dropdown);
        mMimeTypeSpinner.setBackgroundResource(android.R.drawable.btn_dropdown);
        mTxtSpinnerDir.setText(mCurrDir.getAbsolutePath());

        mTxtSpinnerDir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mSubFolderDialog.show();
            }
        });

        mMimeTypeSpinner.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The raw, untrimmed text is compared, so a type that no longer matches the last
                // list choice loses its check mark before the list appears.
                String s = mMimeTypeEdit.getText().toString();
                checkMimeTypeSelected(s);

                mMimeTypeDialog.show();
            }
        });

        mSubFolderDialog.setOnItemClick(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen row's path replaces the folder text, which getDirSelected returns.
                if (mSubFolderDialog.getAdapter() != null) {
                    mSubFolderDialog.setSelectedItem(position);
                    mTxtSpinnerDir.setText(mSubFolderDialog.getAdapter().getItem(position));
                }
                mSubFolderDialog.dismiss();
            }
        });

        mName.setFocusable(true);
        mMimeTypeDialog.setOnItemClick(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mMimeTypeDialog.getAdapter() != null) {

                    mMimeTypeEdit.setText(mMimeTypeDialog.getAdapter().getItem(position));
                    // Stored so later typed edits can be compared with it.
                    mSelectedMimeType = mMimeTypeDialog.getAdapter().getItem(position).toString();
                }
                mMimeTypeDialog.dismiss();
            }
        });

        mMimeTypeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only a loss of focus acts: the trimmed text is compared with the last list
                // choice to update the check mark.
                if (hasFocus) {
                    LogUtils.d(TAG, "hasFocus");
                } else {
                    LogUtils.d(TAG, "not hasFocus");
                    EditText txtMimeType = (EditText)v;
                    String fileMimeType = txtMimeType.getText().toString().trim();
                    checkMimeTypeSelected(fileMimeType);
                }
            }
        });

        // Row 0 becomes the default type at start, which needs the type dialog's adapter to
        // already hold at least one row.
        mMimeTypeDialog.getListView().setItemChecked(0, true);
        mMimeTypeEdit.setText(mMimeTypeDialog.getAdapter().getItem(0));
        mSelectedMimeType = mMimeTypeDialog.getAdapter().getItem(0);

        LinearLayout topLayout = (LinearLayout)findViewById(R.id.titleView);
        topLayout.setBackgroundResource(android.R.drawable.title_bar_tall);

        RelativeLayout bottomLayout = (RelativeLayout)findViewById(R.id.bottomView);
        bottomLayout.setBackgroundResource(android.R.drawable.bottom_bar);
    }

    /**
     * Finds the row of the last list choice and checks it only when s equals that choice exactly;
     * for example, with row 0 as the last choice, s "txt" that differs from it unchecks row 0. Any
     * non-null s returns true, and null changes nothing and returns false.
     */
    private boolean checkMimeTypeSelected(String s) {
        if (s != null) {
            int pos = mMimeTypeDialog.getAdapter().getPosition(mSelectedMimeType);
            if (!s.equals(mSelectedMimeType)) {
                mMimeTypeDialog.getListView().setItemChecked(pos, false);
            } else {
                mMimeTypeDialog.getListView().setItemChecked(pos, true);
            }
            return true;
        }
        return false;
    }

    /**
     * Title and icon go to the layout's own views, because the constructor removes the window
     * title feature.
     */
    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    public void setTitle(int resTitleId) {
        mTitle.setText(resTitleId);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setIcon(Drawable icon) {
        mIcon.setImageDrawable(icon);
    }

    public void setIcon(int resId) {
        // Loads the drawable through the context's resources, so resId must name a drawable.
        mIcon.setImageDrawable(mContext.getResources().getDrawable(resId));
    }

    /**
     * Rebuilds the folder list for mCurrDir, resets the folder text to mCurrDir, and selects row
     * 0, which is mCurrDir itself.
     */
    public void getSubDir() {
        List<String> arrDir = new ArrayList<String>();
        if (arrDir != null) {
            arrDir.addAll(getListDir(mCurrDir));
            mTxtSpinnerDir.setText(mCurrDir.getAbsolutePath());
            mSubFolderDialog.getListView().setItemChecked(0, true);
            mSubFolderDialog.setSelectedItem(0);
            mSubFolderDialog.setArrDir(arrDir);
            mSubFolderDialog.setCurrDir(mCurrDir);
        }
    }

    /**
     * When dir is a folder, row 0 is mCurrDir's path whatever dir is, followed by dir's direct
     * subfolders in listFiles order; a null listing gives only row 0, and a dir that is not a
     * folder gives an empty list.
     */
    private List<String> getListDir(BaseFile dir) {
        List<String> result = new ArrayList<String>();

        if (dir.isDirectory()) {
            BaseFile[] files = dir.listFiles();
            result.add(mCurrDir.getAbsolutePath());
            if (files != null) {
                for (BaseFile folder : files) {
                    if (folder.isDirectory()) {
                        result.add(folder.getAbsolutePath());
                    }
                }
            } else {
                return result;
            }
        }

        return result;
    }

    public void setPositiveButton(int resLabel, android.view.View.OnClickListener oncl) {
        mOKButton.setText(resLabel);
        mOKButton.setOnClickListener(oncl);
    }

    public void setNegativeButton(int resLabel, android.view.View.OnClickListener oncl) {
        mCancelButton.setText(resLabel);
        mCancelButton.setOnClickListener(oncl);
    }

    public String getDirSelected() {
        return mTxtSpinnerDir.getText().toString();
    }

    /**
     * Empty text or * means no type filter and gives an empty string, and one leading dot is
     * stripped. For example, .txt gives txt, while a.txt stays unchanged because its dot is not
     * first.
     */
    public String getMimeTypeSelected() {
        String type = "";
        String txt = mMimeTypeEdit.getText().toString().trim();
        if (!txt.equals("") && !txt.equals("*")) {
            if (txt.indexOf(".") == 0) {
                type = txt.substring(txt.indexOf(".") + 1);
            } else {
                type = txt;
            }
        }
        return type;
    }

    /**
     * Trimmed, matching the trimmed length check in the watcher.
     */
    public String getFileName() {
        return mName.getText().toString().trim();
    }

    /**
     * Tests only whether the untrimmed text is non-empty.
     */
    public boolean hasFileName() {
        if ((mName != null) && (mName.getText() != null)
                && (mName.getText().toString() != null)
                && (!mName.getText().toString().equals(""))) {
            return true;
        }

        return false;
    }

    public boolean getSubDirOrNot() {
        return mSubDir.isChecked();
    }

    public boolean getULCaseOrNot() {
        return mULCase.isChecked();
    }

    /**
     * Call this before showing the dialog so the folder list and folder text match the new folder.
     */
    public void setContent(BaseFile currDir) {
        this.mCurrDir = currDir;
        getSubDir();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back dismisses through the override below, which also cancels the folder listing task;
        // the key is then passed on to the base handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void dismiss() {
        // Asks the folder dialog to cancel its listing task before this dialog closes.
        mSubFolderDialog.cancelListAllFolderTask();
        super.dismiss();
    }

}
