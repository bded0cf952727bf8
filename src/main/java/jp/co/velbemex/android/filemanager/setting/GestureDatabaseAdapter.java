/*
 * Wraps one SQLite table of user gestures. open must be called before any query or change, and
 * close when done. open returns null if the database can't be opened for writing, and the adapter
 * is then unusable. Returned cursors belong to the caller, who must close them.
 */
package jp.co.velbemex.android.filemanager.setting;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The user's gestures: each row binds a gesture library entry to the name shown and the script
 * it runs. Columns: 0 id, 1 library entry, 2 name, 3 script path.
 */
public class GestureDatabaseAdapter {
	private static final String DATABASE_NAME = "gestures.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE = "gestures";

	private static final String KEY_ID = "_id";
	private static final String KEY_ENTRY = "entry";
	private static final String KEY_NAME = "name";
	private static final String KEY_SCRIPT = "script";

	/**
	 * Every query returns the columns in this order, so reading a cursor by index depends on it.
	 */
	private static final String[] COLUMNS = { KEY_ID, KEY_ENTRY, KEY_NAME, KEY_SCRIPT };

	private final DatabaseHelper mHelper;
	private SQLiteDatabase mDb;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// entry is UNIQUE, so inserting an entry that is already stored fails and insert
			// returns -1.
			db.execSQL("CREATE TABLE " + TABLE + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ KEY_ENTRY + " TEXT NOT NULL UNIQUE, " + KEY_NAME + " TEXT NOT NULL, "
					+ KEY_SCRIPT + " TEXT NOT NULL)");
		}

		/**
		 * Empty: raising DATABASE_VERSION runs this method and leaves the old table as it is.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public GestureDatabaseAdapter(Context context) {
		mHelper = new DatabaseHelper(context);
	}

	public GestureDatabaseAdapter open() {
		try {
			mDb = mHelper.getWritableDatabase();
		} catch (SQLException e) {
			return null;
		}
		return this;
	}

	public void close() {
		mHelper.close();
	}

	/**
	 * Exact match on the entry; an empty cursor means no such user gesture.
	 */
	public Cursor getGesture(String entry) {
		return mDb.query(TABLE, COLUMNS, KEY_ENTRY + "=?", new String[] { entry }, null, null, null);
	}

	public Cursor getAllGestures() {
		// Ordered by id, which with AUTOINCREMENT is insertion order.
		return mDb.query(TABLE, COLUMNS, null, null, null, null, KEY_ID);
	}

	public long addGesture(String entry, String name, String script) {
		ContentValues values = new ContentValues();
		values.put(KEY_ENTRY, entry);
		values.put(KEY_NAME, name);
		values.put(KEY_SCRIPT, script);
		return mDb.insert(TABLE, null, values);
	}

	public boolean deleteGesture(int id) {
		// True only if a row with this id was removed.
		return mDb.delete(TABLE, KEY_ID + "=?", new String[] { String.valueOf(id) }) > 0;
	}
}
