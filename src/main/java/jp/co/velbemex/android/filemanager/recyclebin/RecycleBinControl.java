/*
 * Keeps the bin's records in a static in-memory list that mirrors an XML file, and drives the
 * auto-empty schedule. initBin has to run first, because it fills the list from the file. Every
 * method that changes the list writes the whole file back through save. Public methods touching
 * the list are synchronized on the class, because callers come from other threads. The schedule
 * reads its times from default shared preferences and the recycle period setting, in milliseconds.
 */
package jp.co.velbemex.android.filemanager.recyclebin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.velbemex.android.filemanager.R;
import jp.co.velbemex.android.filemanager.controller.commons.FileUtils;
import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.controller.commons.SettingController;
import jp.co.velbemex.android.filemanager.data.BaseFile;
import jp.co.velbemex.android.filemanager.data.Def;
import jp.co.velbemex.android.filemanager.data.FileInfo;
import jp.co.velbemex.android.filemanager.data.RecycleBinFileInfo;
import jp.co.velbemex.android.filemanager.data.SDCardFile;
import jp.co.velbemex.android.filemanager.operation.EmptyRecycleBinScheduleTask;

/**
 * The recycle bin. An item lives in the bin folder under its id (the time it was binned, in ms),
 * and its record (id, original folder, original name) in .FE/.recyclebin.xml, which starts as a
 * copy of res/raw/recyclebin. Scanners call it from their own threads with no Context.
 */
public class RecycleBinControl {

	private static final String TAG = "[FE] RecycleBinControl";
	private static final String TAG_ITEM = "item";
	private static final String ATTR_ID = "id";
	private static final String ATTR_PARENT = "parent";
	private static final String ATTR_ALIAS = "alias";
	/**
	 * One day in milliseconds; the period setting counts days.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	/**
	 * Shared by every caller and guarded by the class lock of the synchronized methods.
	 */
	private static final List<RecycleBinItem> sItems = new ArrayList<RecycleBinItem>();
	/**
	 * The last id handed out. It keeps ids strictly rising within a run even when the clock
	 * repeats a value or steps back.
	 */
	private static long sLastId = 0;
	private static EmptyRecycleBinScheduleTask sScheduleTask = null;

	private static File getStoreFile() {
		return new File(Def.FE_FOLDER_PATH, Def.RECYCLE_BIN_FILE_NAME);
	}

	/**
	 * Makes the bin folder, creates the record file from its template when it is missing, then
	 * loads the records.
	 */
	public static synchronized void initBin(Context context, BaseFile currentDir) {
		// mkdirs also creates missing parent folders and does nothing if the folder exists.
		new File(Def.RECYCLE_BIN_FOLDER).mkdirs();
		File store = getStoreFile();
		try {
			// An existing file is kept, so records survive restarts; only a missing one starts
			// again from the template.
			if (!store.exists()) {
				FileUtils.copy(context.getResources().openRawResource(R.raw.recyclebin), new FileOutputStream(store));
			}
			// Cleared only once the file exists. A failed copy jumps to the catch block and leaves
			// the old list untouched.
			sItems.clear();
			InputStream in = new FileInputStream(store);
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, "UTF-8");
				// Walks every parser event. Each start tag named item becomes one record, other
				// tags are ignored, and a missing attribute comes back as null.
				for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
					if (ev == XmlPullParser.START_TAG && TAG_ITEM.equals(parser.getName())) {
						sItems.add(new RecycleBinItem(parser.getAttributeValue(null, ATTR_PARENT),
								parser.getAttributeValue(null, ATTR_ALIAS), parser.getAttributeValue(null, ATTR_ID)));
					}
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Any copy, read or parse error is only logged. Records read before the error stay in
			// the list.
			LogUtils.e(TAG, "init bin: " + e.toString());
		}
	}

	/**
	 * Rewrites the whole record file from the list, creating its folder if needed. It returns
	 * false and logs on any error.
	 */
	private static boolean save() {
		try {
			File store = getStoreFile();
			store.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(store);
			try {
				XmlSerializer serializer = Xml.newSerializer();
				serializer.setOutput(out, "UTF-8");
				serializer.startDocument("UTF-8", true);
				serializer.startTag(null, "recyclebin");
				for (RecycleBinItem item : sItems) {
					serializer.startTag(null, TAG_ITEM);
					serializer.attribute(null, ATTR_ID, item.getId());
					serializer.attribute(null, ATTR_PARENT, item.getParentPath());
					serializer.attribute(null, ATTR_ALIAS, item.getAlias());
					serializer.endTag(null, TAG_ITEM);
				}
				serializer.endTag(null, "recyclebin");
				serializer.endDocument();
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			LogUtils.e(TAG, "save bin: " + e.toString());
			return false;
		}
	}

	public static BaseFile getBinFolder() {
		return new SDCardFile(Def.RECYCLE_BIN_FOLDER);
	}

	/**
	 * A copy, so the caller may remove items while going through it.
	 */
	public static synchronized List<RecycleBinItem> getAllBinItem() {
		return new ArrayList<RecycleBinItem>(sItems);
	}

	/**
	 * An id is taken if a record uses it or a file with that name is already in the bin. Callers
	 * hold the class lock.
	 */
	private static boolean isIdTaken(long id) {
		String value = String.valueOf(id);
		for (RecycleBinItem item : sItems) {
			if (item.getId().equals(value)) {
				return true;
			}
		}
		return new File(Def.RECYCLE_BIN_FOLDER, value).exists();
	}

	/**
	 * Records each item with a new id, and returns the entries FileMoveToBinTask moves: the
	 * source file, with the id as its name in the bin.
	 */
	public static synchronized RecycleBinFileInfo[] addBinItemList(Context context, FileInfo[] files) {
		RecycleBinFileInfo[] result = new RecycleBinFileInfo[files.length];
		for (int i = 0; i < files.length; i++) {
			// For example, a clock of 1000 with sLastId 1000 gives 1001. If 1001 is a record or a
			// file, 1002 is tried, and so on.
			long id = Math.max(System.currentTimeMillis(), sLastId + 1);
			while (isIdTaken(id)) {
				id++;
			}
			sLastId = id;
			RecycleBinItem item = new RecycleBinItem(files[i].getParentPath(), files[i].getName(),
					String.valueOf(id));
			sItems.add(item);
			result[i] = new RecycleBinFileInfo(context, files[i].getBaseFile(), files[i].getIcon(),
					files[i].getSortType(), item);
		}
		// Written once, after the whole batch is recorded.
		save();
		return result;
	}

	public static synchronized void removeBinItem(Context context, BaseFile binFile, String id) {
		// Returns right after the first match, so the removal inside the for-each never touches
		// the iterator again. An unknown id changes nothing and saves nothing.
		for (RecycleBinItem item : sItems) {
			if (item.getId().equals(id)) {
				sItems.remove(item);
				save();
				return;
			}
		}
	}

	/**
	 * Drops the records whose file is no longer in the bin, and writes the record file again.
	 */
	public static synchronized void checkBinXmlFile() {
		// Walks backwards so that removing index i doesn't shift the entries still to be checked.
		for (int i = sItems.size() - 1; i >= 0; i--) {
			if (!new File(Def.RECYCLE_BIN_FOLDER, sItems.get(i).getId()).exists()) {
				sItems.remove(i);
			}
		}
		save();
	}

	/**
	 * The auto-empty period, in ms.
	 */
	public static long getPeriod(Context context) {
		// For example, a setting of 7 gives 7 * 86400000 = 604800000 ms.
		return SettingController.getRecyclePeriod(context) * DAY;
	}

	/**
	 * A bin never emptied counts from its oldest item (the id is the time it was binned), or from
	 * now when it is empty, so the first period starts then.
	 */
	public static long getLastTimeEmptyRecycleBin(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		if (!pref.contains(Def.KEY_RECYCLE_BIN_LAST_TIME_EMPTY)) {
			// Starts at now, so an empty or unreadable bin folder gives the current time.
			long oldest = System.currentTimeMillis();
			String[] ids = new File(Def.RECYCLE_BIN_FOLDER).list();
			for (int i = 0; ids != null && i < ids.length; i++) {
				// Only all-digit names are ids; other names are skipped.
				if (ids[i].matches("\\d+")) {
					oldest = Math.min(oldest, Long.parseLong(ids[i]));
				}
			}
			// Stored once, so later calls return the same start until saveLastTimeEmptyRecycleBin
			// replaces it.
			pref.edit().putLong(Def.KEY_RECYCLE_BIN_LAST_TIME_EMPTY, oldest).commit();
		}
		return pref.getLong(Def.KEY_RECYCLE_BIN_LAST_TIME_EMPTY, 0);
	}

	public static void saveLastTimeEmptyRecycleBin(Context context) {
		// Marks now as the last emptying, which restarts the period.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putLong(Def.KEY_RECYCLE_BIN_LAST_TIME_EMPTY, System.currentTimeMillis()).commit();
	}

	/**
	 * The task loops until it is stopped, so it runs on the pool, not on the serial executor
	 * that every other task shares.
	 */
	public static synchronized void startRecycleBinEmptySchedule(Context context) {
		// Stops any running task first, so at most one schedule runs.
		stopRecycleBinSchedule();
		// Built with the application context, so the task does not hold the calling Activity.
		sScheduleTask = new EmptyRecycleBinScheduleTask(context.getApplicationContext(), null, 0);
		sScheduleTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[] {});
	}

	public static synchronized void stopRecycleBinSchedule() {
		if (sScheduleTask != null) {
			// cancel(true) interrupts the task's thread. The task's loop ends only if it checks
			// for cancellation.
			sScheduleTask.cancel(true);
			sScheduleTask = null;
		}
	}
}
