/*
 * Browser screen that lists the recycle bin and lets the user restore, permanently delete or empty
 * it through a context menu. onCreate picks the starting directory from the "file_type" extra.
 * refreshList then runs a RecycleBinScanner, whose result arrives at mCurrentHandler as
 * MESSAGE_SHOW_DIRECTORY_CONTENTS. The restore, delete and empty actions each run a background
 * task that posts MESSAGE_REFRESH to the same handler. Search, gestures and the options menu do
 * nothing here, and the back key or an SD card unmount finishes the screen with a result code.
 */
package jp.co.velbemex.android.filemanager.recyclebin;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import jp.co.velbemex.android.filemanager.BaseBrowser;
import jp.co.velbemex.android.filemanager.R;
import jp.co.velbemex.android.filemanager.controller.scanner.RecycleBinScanner;
import jp.co.velbemex.android.filemanager.data.Def;
import jp.co.velbemex.android.filemanager.data.DirectoryContents;
import jp.co.velbemex.android.filemanager.data.EModeView;
import jp.co.velbemex.android.filemanager.data.FileInfo;
import jp.co.velbemex.android.filemanager.data.RecycleBinFileInfo;
import jp.co.velbemex.android.filemanager.data.SDCardFile;
import jp.co.velbemex.android.filemanager.operation.CustomizeConfirmDialog;
import jp.co.velbemex.android.filemanager.operation.EmptyRecycleBinTask;
import jp.co.velbemex.android.filemanager.operation.FileDeleteTask;
import jp.co.velbemex.android.filemanager.operation.RestoreTask;

public class RecycleBinBrowser extends BaseBrowser {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.default_browser_view);
        setTitle(getResources().getString(R.string.screen_title_recycle_bin));
        mViewKind = EModeView.LIST;
        setupView();
        disableGesture();
        Intent intent = getIntent();
        // A missing extra counts as 1, which browses from mHomePath. A value of 2 leaves
        // mCurrentDirectory unchanged, and any other value closes the screen before a scan starts.
        int fileType = intent.getIntExtra("file_type", 1);
        switch (fileType) {
            case 1: {
                mCurrentDirectory = new SDCardFile(mHomePath);
                break;
            }
            case 2: {
                break;
            }
            default:
                finish();
                return;
        }
        refreshList();
    }

    @Override
    protected void openFileFolder() {
        // Opening an item does not open it but asks to delete it permanently, the same as the
        // context menu's delete entry.
        doContextItemSelected(Def.MENU_RECYCLEBIN_DELETE);
    }

    @Override
    protected void deleteFileOrFolder() {
        // mContextFile must be a RecycleBinFileInfo. Its bin record is removed using the base file
        // and id before FileDeleteTask deletes the files in mDeleteList.
        RecycleBinFileInfo info = (RecycleBinFileInfo)mContextFile;
        RecycleBinControl.removeBinItem(this, info.getBaseFile(), info.getId());
        mTask = new FileDeleteTask(this, mDeleteList, getString(R.string.file_deleting), mCurrentHandler, MESSAGE_REFRESH, mLog);
        mTask.execute();
        // Rescans at once without waiting for the task, which also posts MESSAGE_REFRESH when it
        // finishes.
        refreshList();
    }

    @Override
    protected void onShowDirectoryContents(final DirectoryContents contents) {
        super.onShowDirectoryContents(contents);
        // disable long click
        unregisterForContextMenu(mBackGroundView);
    }

    /**
     * Searching is turned off on this screen, and both search hooks do nothing.
     */
    @Override
    protected void basicSearch(String keyWord) {
        return;
    }

    @Override
    protected void detailSearch(String key, String mimetype, String folder, boolean subdir, boolean ulc) {
        return;
    }

    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle(R.string.cxtMenu_recyclebin_title);
        menu.add(0, Def.MENU_RECYCLEBIN_RESTORE, 0, R.string.cxtMenu_recyclebin_restore);
        menu.add(0, Def.MENU_RECYCLEBIN_DELETE, 0, R.string.cxtMenu_recyclebin_delete);
        menu.add(0, Def.MENU_RECYCLEBIN_EMPTY, 0, R.string.cxtMenu_recyclebin_empty);
        // updateContextFile receives the menu info of the pressed row, and the chosen entry then
        // acts on mContextFile.
        updateContextFile(menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        doContextItemSelected(item.getItemId());
        return true;
    }
    
    /**
     * Shared by the context menu and openFileFolder; each action handles only the single item in
     * mContextFile.
     */
    private void doContextItemSelected(final int id){
        switch(id){
        case Def.MENU_RECYCLEBIN_DELETE :
            // A one-element list, so the delete dialog covers only this item.
            mDeleteList = new FileInfo[1]; 
            mDeleteList[0] = mContextFile;
            showDialog(Def.DIALOG_DELETE);
            break;
        case Def.MENU_RECYCLEBIN_RESTORE :
            RecycleBinFileInfo info = (RecycleBinFileInfo)mContextFile;
            RecycleBinFileInfo []restores = new RecycleBinFileInfo[1]; 
            restores[0] = info;
            // Restore runs at once, with no confirmation dialog.
            mTask = new RestoreTask(this,restores, getString(R.string.file_restoring), 
                    mCurrentHandler, MESSAGE_REFRESH, mLog, mMimeTypes);
            mTask.execute();
            break;
        case Def.MENU_RECYCLEBIN_EMPTY:
            showDialog(Def.DIALOG_RECYCLE_BIN_EMPTY_CONFIRM);
            break;
        default:
            return;
        }
        return;
    }
    
    @Override
    protected void onSetUpGesture() {
    }
    
    /**
     * Stops any running scan first, then returns the launching intent unchanged as result data
     * with Def.RESULT_OK.
     */
    protected void exit(){
        stopDirScanner();
        Intent data = getIntent();
        setResult(Def.RESULT_OK, data);
        finish();
    }
    
    
    /**
     * Returning true without adding items leaves the options menu as it stands.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            // The dialog is built and also shown here. It cannot be cancelled with back, so the
            // user must pick OK or Cancel.
            case Def.DIALOG_RECYCLE_BIN_EMPTY_CONFIRM:{ 
                final CustomizeConfirmDialog emptyConfirmDialog = new CustomizeConfirmDialog(RecycleBinBrowser.this);
                dialog = emptyConfirmDialog;
                emptyConfirmDialog.setCancelable(false);
                emptyConfirmDialog.setTitle(getString(R.string.recycle_empty_active_confirm_title));
                emptyConfirmDialog.setIcon(R.drawable.fe_dialog);
                emptyConfirmDialog.setContent(getString(R.string.recycle_empty_active_confirm_mess));
                
                emptyConfirmDialog.setPositiveButton(R.string.btn_ok, new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View arg0) {
                        // The dialog is dismissed before the empty task starts.
                        emptyConfirmDialog.dismiss();
                        doEmptyTask();
                    }
                });
                emptyConfirmDialog.setNegativeButton(R.string.btn_cancel, new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        emptyConfirmDialog.dismiss();
                    }
                });
                emptyConfirmDialog.show();
                break;
            }
            default: dialog = super.onCreateDialog(id);
        }
        
        return dialog;
    }
    
    private void doEmptyTask(){
        // Empties the whole bin folder given by RecycleBinControl, and MESSAGE_REFRESH asks the
        // handler to reload the list when it is done.
        EmptyRecycleBinTask emptyTask = new EmptyRecycleBinTask(this, RecycleBinControl.getBinFolder(), 
                getResources().getString(R.string.recycle_empty_tast_title) , mCurrentHandler, 
                MESSAGE_REFRESH, true);
        emptyTask.execute();
    }
    
    @Override
    protected void doSdcardMounted() {
        super.doSdcardMounted();
    };

    @Override
    protected void doSdcardUnMounted() {
        super.doSdcardUnMounted();
        // The screen closes and reports Def.RESULT_SDCARD_ERROR to the caller instead of
        // RESULT_OK.
        setResult(Def.RESULT_SDCARD_ERROR);
        finish();
    };
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves through exit(). Every other key is consumed too, because true is returned
        // for all of them.
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK :
                exit();
                break;
        }
        return true;
    }
    
    @Override
    protected void refreshList(){
        // Hides the empty-list text, clears the old rows and shows the progress bar until the
        // scanner's result arrives.
        findViewById(R.id.empty_text).setVisibility(View.GONE);
        clearList();
        mProgressBar.setVisibility(View.VISIBLE);
        //start scan task
        mDirectoryScanner = new RecycleBinScanner(mIconManagement, mCurrentDirectory, mCurrentHandler, MESSAGE_SHOW_DIRECTORY_CONTENTS);
        mDirectoryScanner.execute();
    }
}
