/*
 * Shows the saved bookmarks as a list, lets the user delete or rename one from a long-press menu,
 * and hands a chosen directory back to the activity that started it. onCreate fixes the list mode,
 * picks a start directory from the "file_type" extra and calls refreshList. refreshList starts a
 * BookmarkScanner that posts its results to mCurrentHandler. The long-press menu stores the
 * pressed item in mContextFile, and the delete action and the rename dialog both read it later.
 * Search and gesture hooks are left empty, so neither does anything on this screen.
 */
package jp.co.velbemex.android.filemanager.bookmark;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import jp.co.velbemex.android.filemanager.BaseBrowser;
import jp.co.velbemex.android.filemanager.R;
import jp.co.velbemex.android.filemanager.controller.scanner.BookmarkScanner;
import jp.co.velbemex.android.filemanager.data.BaseFile;
import jp.co.velbemex.android.filemanager.data.Def;
import jp.co.velbemex.android.filemanager.data.DirectoryContents;
import jp.co.velbemex.android.filemanager.data.EModeView;
import jp.co.velbemex.android.filemanager.data.SDCardFile;
import jp.co.velbemex.android.filemanager.operation.CustomizeConfirmDialog;

public class BookmarkBrowser extends BaseBrowser {

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.default_browser_view);
        setTitle(getResources().getString(R.string.screen_title_bookmark));

        // The view kind is set to LIST before setupView runs, so the screen is set up in list
        // mode.
        mViewKind = EModeView.LIST;
        setupView();

        disableGesture();

        // A missing extra counts as 1, which starts at mHomePath. Type 2 sets no directory here
        // before refreshing. Any other value finishes at once, and the return skips refreshList.
        final int type = getIntent().getIntExtra("file_type", 1);

        switch (type) {

            case 1:

                mCurrentDirectory = new SDCardFile(mHomePath);

            break;

            case 2:
            break;

            default:
                finish();
                return;
        }

        refreshList();

    }

    /**
     * Search is not offered for bookmarks, so both search overrides do nothing.
     */
    @Override
    protected void basicSearch(final String keyWord) {
    };

    @Override
    protected void detailSearch(final String keyWord, final String mimetype, final String folder,
            final boolean subdir, final boolean ulc) {
    }

    @Override
    protected void onShowDirectoryContents(final DirectoryContents contents) {
        super.onShowDirectoryContents(contents);
        // The base class shows the contents first. Unregistering the background view afterwards
        // means a long press on empty space does not open the bookmark menu.
        unregisterForContextMenu(mBackGroundView);
    }
    @Override
    public void onCreateContextMenu(final ContextMenu menu,
            final View v, final ContextMenu.ContextMenuInfo menuInfo) {

        menu.setHeaderTitle(R.string.cxtMenu_bookmark_title);
        menu.add(0, Def.MENU_BOOKMARK_DELETE, 0, R.string.cxtMenu_bookmark_delete);
        menu.add(0, Def.MENU_BOOKMARK_RENAME, 0, R.string.cxtMenu_bookmark_rename);

        // Records the pressed entry in mContextFile, which the delete and rename actions below
        // depend on.
        updateContextFile(menuInfo);
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {

        switch (item.getItemId()) {
            case Def.MENU_BOOKMARK_DELETE:
                // The list is scanned again so the removed entry disappears from view.
                BookmarkControl.removeBookmark(this, mContextFile.getBaseFile());
                refreshList();
                break;
            case Def.MENU_BOOKMARK_RENAME:
                // showDialog calls onCreateDialog the first time this id is used and
                // onPrepareDialog each time it is shown.
                showDialog(Def.DIALOG_RENAME_BOOKMARK);
                break;

            default:
                break;
        }

        // Returns true for every id, unknown ones included, so the selection is always consumed
        // here.
        return true;
    }

    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {

            case Def.DIALOG_RENAME_BOOKMARK:
                final EditText nameField = (EditText) dialog.findViewById(R.id.foldername);
                // Prefills the current bookmark name on every showing, because onCreateDialog may
                // not run again for this id.
                nameField.setText(mContextFile.getName());
                break;
            default:
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        super.onCreateDialog(id);
        switch (id) {

            case Def.DIALOG_RENAME_BOOKMARK:

                // With no pressed entry, nothing is built and whatever mCurrentDialog already
                // holds is returned.
                if (mContextFile == null) {
                    break;
                }

                final CustomizeConfirmDialog renameDialog = new CustomizeConfirmDialog(this);
                renameDialog.setTitle(R.string.rename_dialog_title);
                renameDialog.setIcon(R.drawable.fe_dialog);

                final LayoutInflater li = LayoutInflater.from(this);
                final View view = li.inflate(R.layout.dialog_new_folder, null);
                // Reuses the new-folder layout but hides its label text, leaving only the input
                // field.
                view.findViewById(R.id.foldernametext).setVisibility(View.GONE);

                final EditText nameField = (EditText) view.findViewById(R.id.foldername);

                nameField.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        // Blank or whitespace-only input, such as "   ", trims to "" and disables
                        // the rename button.
                        final String name = s.toString().trim();

                        if (name.equals("")) {
                            renameDialog.getPositiveButton().setEnabled(false);

                        } else {
                            renameDialog.getPositiveButton().setEnabled(true);
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        // Do nothing
                    }

                    @Override
                    public void afterTextChanged(final Editable s) {
                    }

                });
                renameDialog.setContent(view);

                renameDialog.setPositiveButton(R.string.btn_rename, new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        renameDialog.dismiss();
                        // mContextFile is read at click time, and the name is trimmed as in the
                        // watcher, so " Music " is saved as "Music".
                        BookmarkControl.renameBookmark(BookmarkBrowser.this, BookmarkBrowser.this.mContextFile.getBaseFile(),
                                nameField.getText().toString().trim());
                        refreshList();
                    }
                });

                renameDialog.setNegativeButton(R.string.btn_cancel, new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        renameDialog.dismiss();
                    }
                });

                renameDialog.show();

                // The dialog is already shown and is kept in mCurrentDialog, which is also the
                // value returned below.
                mCurrentDialog = renameDialog;
            break;
            default:
                break;
        }

        return mCurrentDialog;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Returning true without adding items leaves the options menu empty.
        return true;
    }

    /**
     * Do some functions while SDCard is mounted
     *
     */
    @Override
    protected void doSdcardMounted() {

        super.doSdcardMounted();
    }

    /**
     *
     * Do some functions while SDCard is unmounted
     */
    @Override
    protected void doSdcardUnMounted() {
        super.doSdcardUnMounted();

        // Tells the caller that storage was lost before this screen closes.
        setResult(Def.RESULT_SDCARD_ERROR);

        finish();
    }

    /**
     * Refresh list with new handler
     */
    @Override
    protected void refreshList() {

        // Hides the empty message, clears old rows and shows progress before each new scan. Each
        // call replaces mDirectoryScanner with a fresh scanner that reports to mCurrentHandler.
        findViewById(R.id.empty_text).setVisibility(View.GONE);
        clearList();

        mProgressBar.setVisibility(View.VISIBLE);

        mDirectoryScanner = new BookmarkScanner(mIconManagement, mCurrentDirectory, mCurrentHandler, MESSAGE_SHOW_DIRECTORY_CONTENTS);

        mDirectoryScanner.execute();
    }

    @Override
    protected void onSetUpGesture() {
    }

    @Override
    protected void browseTo(final BaseFile aDirectory) {

        // A null argument is ignored, and so is a plain file. Only a directory ends the screen,
        // returning its path under "browser_to".
        if (aDirectory == null) {
            return;
        }

        if (!aDirectory.isFile()) {

            // Reuses the launching intent, so its original extras are returned together with the
            // chosen path.
            final Intent data = getIntent();
            data.putExtra("browser_to", aDirectory.getAbsolutePath());
            setResult(Def.RESULT_OK, data);
            finish();

        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {

        // Back returns RESULT_OK with the launching intent unchanged. The method returns true for
        // every key, so all key presses are consumed.
        if( keyCode == KeyEvent.KEYCODE_BACK ){

            setResult(Def.RESULT_OK, getIntent());
            finish();
        }

        return true;
    }

}
