/*
 * Lets the user redraw the gesture of each built-in operation and add or delete gestures that run
 * scripts. Shapes live in a GestureLibrary file keyed by entry name. A user gesture also has a
 * GestureDatabaseAdapter row with its name and script, so the two stores change together. loadList
 * rebuilds the rows from the fixed built-in tables, then the database, and runs after every
 * change. One drawing dialog serves both redrawing and adding. For adding, showAddDialog first
 * stores the name and script it checked.
 */
package jp.co.velbemex.android.filemanager.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import jp.co.velbemex.android.filemanager.GetFileBrowser;
import jp.co.velbemex.android.filemanager.R;
import jp.co.velbemex.android.filemanager.controller.commons.ToastUtils;
import jp.co.velbemex.android.filemanager.data.Def;

/**
 * Lists the built-in gesture operations and the user's gestures. A tap draws and registers the
 * gesture of a row in the gesture library; the footer adds a user gesture bound to a script; a
 * user gesture is deleted from its context menu.
 */
public class GesturingCustomize extends ListActivity {
	/**
	 * A finished gesture shorter than this total length is cleared from the overlay instead of
	 * being accepted.
	 */
	private static final float LENGTH_THRESHOLD = 120.0f;
	private static final int MENU_DELETE = 1;

	/**
	 * These three tables run in parallel: index i gives the entry, label and icon of the i-th
	 * built-in gesture. They must keep the same length and order.
	 */
	private static final String[] DEFAULT_GESTURES = { Def.GESTURE_HOME, Def.GESTURE_BACK, Def.GESTURE_FORWARD,
			Def.GESTURE_BACKTWO, Def.GESTURE_CUT, Def.GESTURE_COPY, Def.GESTURE_PASTE, Def.GESTURE_DELETE,
			Def.GESTURE_PROPERTY, Def.GESTURE_NEW_FOLDER, Def.GESTURE_ADD_BOOKMARK, Def.GESTURE_VIEW_BOOKMARK,
			Def.GESTURE_SHARE, Def.GESTURE_SORT, Def.GESTURE_SELECT_TOPFILE, Def.GESTURE_SELECT_BOTTOMFILE };
	private static final int[] DEFAULT_LABELS = { R.string.ges_home, R.string.ges_back, R.string.ges_forward,
			R.string.ges_backtwo, R.string.ges_cut, R.string.ges_copy, R.string.ges_paste, R.string.ges_delete,
			R.string.ges_property, R.string.ges_new_folder, R.string.ges_add_bookmark, R.string.ges_view_bookmark,
			R.string.ges_share, R.string.ges_sort, R.string.ges_select_topfile, R.string.ges_select_bottomfile };
	private static final int[] DEFAULT_ICONS = { R.drawable.ic_home, R.drawable.ic_back, R.drawable.ic_forward,
			R.drawable.ic_twoback, R.drawable.ic_cut, R.drawable.ic_copy, R.drawable.ic_paste, R.drawable.ic_delete,
			R.drawable.ic_property, R.drawable.ic_newfolder, R.drawable.ic_addbookmark, R.drawable.ic_viewbookmark,
			R.drawable.icon_share, R.drawable.ic_sort, R.drawable.ic_topresource, R.drawable.ic_bottomresource };

	/**
	 * A row of the list: the gesture library entry, the name shown, the script of a user gesture,
	 * and the database id (the table index for a built-in one).
	 */
	public static class GesInfo {
		private String mEntry;
		private String mGesName;
		private String mPathScript;
		/**
		 * For a built-in row, the index into DEFAULT_ICONS. For a user row, the database _id that
		 * deleteUserGesture uses.
		 */
		private int mId;
		private boolean mIsDefault;

		public GesInfo(Context context, String entry, String gesName, String pathScript, int id, boolean isDefault) {
			mEntry = entry;
			mGesName = gesName;
			mPathScript = pathScript;
			mId = id;
			mIsDefault = isDefault;
		}

		public String getPathScript() {
			return mPathScript;
		}

		public String getGesName() {
			return mGesName;
		}
	}

	private GestureLibrary mLibrary;
	private ArrayAdapter<GesInfo> mAdapter;
	/**
	 * State of the add flow, shared by the add dialog, the script browser result and the drawing
	 * dialog.
	 */
	private AlertDialog mAddDialog;
	private TextView mScriptView;
	private String mNewName;
	private String mNewScript;
	/**
	 * The last accepted drawing. It is null while no valid stroke exists, and the register button
	 * stays disabled.
	 */
	private Gesture mGesture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ges_list_view);
		setTitle(R.string.ges_customize_title);

		// The result of load is ignored. With nothing stored, every row simply shows no thumbnail.
		mLibrary = GestureLibraries.fromFile(new File(Def.PATH_GESTURE_STORE, Def.GESTURE_FILE_NAME));
		mLibrary.load();

		mAdapter = new ArrayAdapter<GesInfo>(this, 0) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses a recycled row view when given. Every field is set below, including
				// clearing the thumbnail, so nothing from an earlier row remains.
				View view = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.ges_item, parent, false);
				// Built-in rows take their icon by table index; user rows share one icon.
				GesInfo gi = getItem(position);
				((ImageView) view.findViewById(R.id.icon_ges)).setImageResource(gi.mIsDefault ? DEFAULT_ICONS[gi.mId]
						: R.drawable.ic_original);
				((TextView) view.findViewById(R.id.name_ges)).setText(gi.mGesName);
				ImageView thumb = (ImageView) view.findViewById(R.id.thumb_ges);
				// The thumbnail is the first gesture stored under the entry, or nothing if the
				// entry has none.
				ArrayList<Gesture> gestures = mLibrary.getGestures(gi.mEntry);
				if (gestures != null && !gestures.isEmpty()) {
					int size = getResources().getDimensionPixelSize(R.dimen.gesture_thumbnail_size);
					int inset = getResources().getDimensionPixelSize(R.dimen.gesture_thumbnail_inset);
					thumb.setImageBitmap(gestures.get(0).toBitmap(size, size, inset,
							getResources().getColor(R.color.gesture_color)));
				} else {
					thumb.setImageDrawable(null);
				}
				return view;
			}
		};
		setListAdapter(mAdapter);
		// A long press on any row calls onCreateContextMenu, which adds items only for user rows.
		registerForContextMenu(getListView());
		findViewById(R.id.ges_add).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showAddDialog();
			}
		});
		loadList();
	}

	private void loadList() {
		// Built-in rows come first with ids 0 to 15, so their position equals their table index.
		mAdapter.clear();
		for (int i = 0; i < DEFAULT_GESTURES.length; i++) {
			mAdapter.add(new GesInfo(this, DEFAULT_GESTURES[i], getString(DEFAULT_LABELS[i]), null, i, true));
		}
		GestureDatabaseAdapter db = new GestureDatabaseAdapter(this);
		// If the database can't be opened, only the built-in rows are listed.
		if (db.open() != null) {
			Cursor cursor = db.getAllGestures();
			while (cursor.moveToNext()) {
				// Indexes follow COLUMNS: 0 id, 1 entry, 2 name, 3 script.
				mAdapter.add(new GesInfo(this, cursor.getString(1), cursor.getString(2), cursor.getString(3),
						cursor.getInt(0), false));
			}
			cursor.close();
			db.close();
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// A tap on any row, built-in or user, redraws the gesture under that row's existing entry.
		showCreateGesture(mAdapter.getItem(position));
	}

	private void showAddDialog() {
		View content = getLayoutInflater().inflate(R.layout.dialog_add_gesture, null);
		final EditText nameEdit = (EditText) content.findViewById(R.id.add_ges_name_edit);
		// Tapping it opens GetFileBrowser, and onActivityResult writes the chosen script path into
		// it.
		mScriptView = (TextView) content.findViewById(R.id.add_ges_script_spiner);
		mScriptView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(GesturingCustomize.this, GetFileBrowser.class),
						Def.REQ_CODE_BROWSE_FILE_SCRIPT);
			}
		});
		mAddDialog = new AlertDialog.Builder(this).setTitle(R.string.ges_add_label).setView(content)
				.setPositiveButton(R.string.btn_ok, null).setNegativeButton(R.string.btn_cancel, null).create();
		mAddDialog.show();
		mAddDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String name = nameEdit.getText().toString().trim();
				String script = mScriptView.getText().toString();
				if (name.length() == 0) {
					ToastUtils.show(GesturingCustomize.this, R.string.ges_add_err_empty_name);
				} else if (script.length() == 0) {
					ToastUtils.show(GesturingCustomize.this, R.string.ges_add_err_empty_script);
				} else if (isNameUsed(name)) {
					ToastUtils.show(GesturingCustomize.this, R.string.ges_add_err_identical_ges);
				} else {
					// Kept in fields because addUserGesture reads them after this dialog is gone.
					mNewName = name;
					mNewScript = script;
					mAddDialog.dismiss();
					showCreateGesture(null);
				}
			}
		});
	}

	private boolean isNameUsed(String name) {
		// Checks every row, built-in labels included, by exact, case-sensitive match.
		for (int i = 0; i < mAdapter.getCount(); i++) {
			if (mAdapter.getItem(i).mGesName.equals(name)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Applies only after an add dialog has set mScriptView and the browser returned a path. A
		// cancelled browse leaves the text unchanged.
		if (requestCode == Def.REQ_CODE_BROWSE_FILE_SCRIPT && data != null
				&& data.getStringExtra(Def.EXTRA_SCRIPT_FILE) != null && mScriptView != null) {
			mScriptView.setText(data.getStringExtra(Def.EXTRA_SCRIPT_FILE));
		}
	}

	/**
	 * Draws the gesture of a row, or of the new user gesture when gi is null.
	 */
	private void showCreateGesture(final GesInfo gi) {
		final Dialog dialog = new Dialog(this);
		dialog.setTitle(R.string.please_input_gesture);
		dialog.setContentView(R.layout.create_gesture);
		final View register = dialog.findViewById(R.id.btn_register);
		final GestureOverlayView overlay = (GestureOverlayView) dialog.findViewById(R.id.gestures_overlay);
		// Each dialog starts with no gesture, so a stroke from an earlier dialog can't be
		// registered.
		mGesture = null;
		register.setEnabled(false);
		overlay.addOnGestureListener(new GestureOverlayView.OnGestureListener() {
			public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {
				mGesture = null;
				register.setEnabled(false);
			}

			public void onGesture(GestureOverlayView overlay, MotionEvent event) {
			}

			public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
				mGesture = overlay.getGesture();
				// A stroke that is too short is wiped from the overlay and rejected. Only an
				// accepted stroke enables register.
				if (mGesture.getLength() < LENGTH_THRESHOLD) {
					overlay.clear(false);
					mGesture = null;
				}
				register.setEnabled(mGesture != null);
			}

			public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {
			}
		});
		register.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A non-null gi means redrawing an existing entry. Null means the add flow, whose
				// name and script showAddDialog stored.
				if (gi != null) {
					ToastUtils.show(GesturingCustomize.this, saveGesture(gi.mEntry) ? R.string.reg_gesture_success
							: R.string.reg_gesture_fail);
				} else {
					ToastUtils.show(GesturingCustomize.this, addUserGesture() ? R.string.ges_add_msg_success
							: R.string.ges_add_msg_fail);
				}
				dialog.dismiss();
				// Reloaded whatever the outcome, so thumbnails and new rows appear.
				loadList();
			}
		});
		dialog.findViewById(R.id.btn_clear).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				overlay.clear(false);
				mGesture = null;
				register.setEnabled(false);
			}
		});
		dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private boolean saveGesture(String entry) {
		// Removing first leaves the entry with only the new gesture, instead of adding a second
		// one beside the old.
		mLibrary.removeEntry(entry);
		mLibrary.addGesture(entry, mGesture);
		// save writes the whole library file; false means it was not written.
		return mLibrary.save();
	}

	private boolean addUserGesture() {
		// The entry name comes from the current millisecond. A repeat would be rejected by the
		// database's UNIQUE constraint.
		String entry = "user_" + System.currentTimeMillis();
		// The library is saved first, and the database row is added only if that succeeded.
		if (!saveGesture(entry)) {
			return false;
		}
		GestureDatabaseAdapter db = new GestureDatabaseAdapter(this);
		if (db.open() == null) {
			return false;
		}
		// insert returns -1 on failure, such as a duplicate entry.
		boolean added = db.addGesture(entry, mNewName, mNewScript) != -1;
		db.close();
		return added;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		GesInfo gi = mAdapter.getItem(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
		// Built-in rows get no menu items, so they offer no delete.
		if (!gi.mIsDefault) {
			menu.setHeaderTitle(gi.mGesName);
			menu.add(0, MENU_DELETE, 0, R.string.cxtGesMenu_delete);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The row comes from the menu position. MENU_DELETE is the only item, so the item id isn't
		// checked.
		final GesInfo gi = mAdapter.getItem(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
		new AlertDialog.Builder(this).setTitle(R.string.ges_delete_dialog_title)
				.setMessage(getString(R.string.ges_delete_dialog_mess, gi.mGesName))
				.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ToastUtils.show(GesturingCustomize.this, deleteUserGesture(gi) ? R.string.ges_del_msg_success
								: R.string.ges_del_msg_fail);
						loadList();
					}
				}).setNegativeButton(R.string.btn_cancel, null).show();
		return true;
	}

	private boolean deleteUserGesture(GesInfo gi) {
		// The library goes first, then the database row. If the library can't be saved, the row is
		// kept and false is returned.
		mLibrary.removeEntry(gi.mEntry);
		if (!mLibrary.save()) {
			return false;
		}
		GestureDatabaseAdapter db = new GestureDatabaseAdapter(this);
		if (db.open() == null) {
			return false;
		}
		boolean deleted = db.deleteGesture(gi.mId);
		db.close();
		return deleted;
	}
}
