/*
 * Keeps one static list of bookmark items, shared by all callers, and mirrors it to an XML store
 * file. initBookmark must run before the others, because it creates the store from the raw
 * template when it is absent and then fills the list. Every change matches paths exactly through
 * find and then rewrites the whole file with save. The public methods are synchronized on the
 * class, so find and save, which are not, run only under that lock.
 */
package jp.co.velbemex.android.filemanager.bookmark;

import android.content.Context;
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
import jp.co.velbemex.android.filemanager.data.BaseFile;
import jp.co.velbemex.android.filemanager.data.Def;
import jp.co.velbemex.android.filemanager.data.FileInfo;

/**
 * The bookmarks: (path, alias) records kept in memory and saved to .FE/.bookmark.xml, which
 * starts as a copy of res/raw/bookmark. Scanners call it from their own threads with no Context.
 */
public class BookmarkControl {

	private static final String TAG = "[FE] BookmarkControl";
	private static final String TAG_BOOKMARK = "bookmark";
	private static final String ATTR_PATH = "path";
	private static final String ATTR_ALIAS = "alias";

	/**
	 * The order here is the order written to the file and returned by getAllBookmark.
	 */
	private static final List<BookmarkItem> sBookmarks = new ArrayList<BookmarkItem>();

	private static File getStoreFile() {
		return new File(Def.PATH_FE_STORE_DATA, Def.BOOKMARK_FILE_NAME);
	}

	/**
	 * Creates the store from its template when it is missing, then loads it.
	 */
	public static synchronized void initBookmark(Context context, BaseFile currentDir) {
		File store = getStoreFile();
		try {
			if (!store.exists()) {
				store.getParentFile().mkdirs();
				// FileUtils.copy closes both the resource stream and the new file stream.
				FileUtils.copy(context.getResources().openRawResource(R.raw.bookmark), new FileOutputStream(store));
			}
			// The list is cleared only after the template copy, so a failure there keeps the
			// previous list; a failure while parsing leaves the bookmarks read so far.
			sBookmarks.clear();
			InputStream in = new FileInputStream(store);
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, "UTF-8");
				for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
					// Every element named bookmark anywhere in the document is read, whatever
					// element encloses it.
					if (ev == XmlPullParser.START_TAG && TAG_BOOKMARK.equals(parser.getName())) {
						sBookmarks.add(new BookmarkItem(parser.getAttributeValue(null, ATTR_PATH),
								parser.getAttributeValue(null, ATTR_ALIAS)));
					}
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			LogUtils.e(TAG, "init bookmark: " + e.toString());
		}
	}

	private static boolean save() {
		try {
			File store = getStoreFile();
			store.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(store);
			try {
				XmlSerializer serializer = Xml.newSerializer();
				serializer.setOutput(out, "UTF-8");
				serializer.startDocument("UTF-8", true);
				serializer.startTag(null, "bookmarks");
				for (BookmarkItem item : sBookmarks) {
					serializer.startTag(null, TAG_BOOKMARK);
					serializer.attribute(null, ATTR_PATH, item.getAbsolutePath());
					// A null alias is written as an empty string, so after a reload it comes back
					// empty rather than null.
					serializer.attribute(null, ATTR_ALIAS, item.getAlias() == null ? "" : item.getAlias());
					serializer.endTag(null, TAG_BOOKMARK);
				}
				serializer.endTag(null, "bookmarks");
				serializer.endDocument();
			} finally {
				out.close();
			}
			// Any write failure is logged and reported as false; addBookmark passes that result
			// back, while the remove and rename paths ignore it.
			return true;
		} catch (Exception e) {
			LogUtils.e(TAG, "save bookmark: " + e.toString());
			return false;
		}
	}

	private static BookmarkItem find(String path) {
		for (BookmarkItem item : sBookmarks) {
			if (item.getAbsolutePath().equals(path)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * A copy, so the caller may remove bookmarks while going through it.
	 */
	public static synchronized List<BookmarkItem> getAllBookmark() {
		return new ArrayList<BookmarkItem>(sBookmarks);
	}

	public static synchronized boolean isBookmark(Context context, BaseFile file) {
		return file != null && find(file.getAbsolutePath()) != null;
	}

	public static synchronized boolean addBookmark(Context context, List<FileInfo> files) {
		for (FileInfo info : files) {
			// Paths already bookmarked are skipped, including ones added earlier in this same
			// call; the file name becomes the starting alias.
			if (find(info.getFullName()) == null) {
				sBookmarks.add(new BookmarkItem(info.getFullName(), info.getName()));
			}
		}
		// The file is rewritten even when nothing new was added.
		return save();
	}

	public static synchronized void removeBookmark(Context context, BaseFile file) {
		BookmarkItem item = find(file.getAbsolutePath());
		if (item != null) {
			sBookmarks.remove(item);
			save();
		}
	}

	public static synchronized void renameBookmark(Context context, BaseFile file, String alias) {
		BookmarkItem item = find(file.getAbsolutePath());
		if (item != null) {
			item.setAlias(alias);
			save();
		}
	}
}
