/*
 * A static map from folder path to a private copy of that folder's listing, shared by all threads
 * through class-level synchronization.
 */
package jp.co.velbemex.android.filemanager.controller.scanner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velbemex.android.filemanager.data.FileInfo;

/**
 * Listings kept by folder path, so that going back to a folder shows it without a new scan. An
 * entry is handed out once: the next scan of that folder reads the disk again.
 */
public class ScannerCache {

	private static final Map<String, List<FileInfo>> sCache = new HashMap<String, List<FileInfo>>();

	public static synchronized void cache(List<FileInfo> items, String folderPath) {
		if (items == null || folderPath == null) {
			return;
		}
		// The list is copied so later changes to the caller's list do not alter the cached one;
		// caching the same path again replaces the earlier entry.
		sCache.put(folderPath, new ArrayList<FileInfo>(items));
	}

	public static synchronized List<FileInfo> getCache(String folderPath) {
		// Removing on read makes each entry usable once; an unknown path gives null.
		return sCache.remove(folderPath);
	}

	public static synchronized void clearCache() {
		sCache.clear();
	}
}
