/*
 * Stores extensions lowercased and looks them up lowercased, so "PHOTO.JPG" and "photo.jpg" both
 * find the entry for ".jpg".
 */
package jp.co.velbemex.android.filemanager.controller.commons;

import java.util.HashMap;
import java.util.Map;

/**
 * Extension to MIME type table, filled from res/xml/mimetypes.xml by MimeTypeParser.
 */
public class MimeTypes {

	private Map<String, String> mMimeTypes = new HashMap<String, String>();

	public void put(String extension, String mimeType) {
		mMimeTypes.put(extension.toLowerCase(), mimeType);
	}

	/**
	 * Takes a file name or a path; null when the extension is unknown.
	 */
	public String getMimeType(String nameOrPath) {
		// Keys must include the leading dot, because getExtension returns the extension with it.
		String extension = FileUtils.getExtension(nameOrPath);
		if (extension.length() == 0) {
			return null;
		}
		return mMimeTypes.get(extension.toLowerCase());
	}
}
