/*
 * Static helpers for names, sizes, URIs and stream copying; MimeTypes looks up types through
 * getExtension.
 */
package jp.co.velbemex.android.filemanager.controller.commons;

import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File name and size helpers.
 */
public class FileUtils {

	private static final String[] SIZE_UNITS = { "B", "KB", "MB", "GB", "TB" };

	/**
	 * The extension with its dot (".txt"), or "" when the name has none. A leading dot alone
	 * (".profile") is not an extension.
	 */
	public static String getExtension(String name) {
		if (name == null) {
			return "";
		}
		int slash = name.lastIndexOf('/');
		int dot = name.lastIndexOf('.');
		// Examples: "a/b.txt" gives ".txt". ".profile" and "dir.d/file" give "", because the dot
		// either starts the last name or comes before the slash. "file." gives ".".
		if (dot <= slash + 1) {
			return "";
		}
		return name.substring(dot);
	}

	public static String formatSize(double size) {
		int unit = 0;
		// Divides by 1024 until the size is below 1024 or the unit is TB: 1536 gives "1.50 KB" and
		// 500 gives "500 B"; the decimal mark follows the default locale.
		while (size >= 1024 && unit < SIZE_UNITS.length - 1) {
			size /= 1024;
			unit++;
		}
		if (unit == 0) {
			return String.format("%d %s", (long) size, SIZE_UNITS[0]);
		}
		return String.format("%.2f %s", size, SIZE_UNITS[unit]);
	}

	public static boolean isHiddenFile(String name) {
		return name != null && name.startsWith(".");
	}

	public static Uri getUri(String path) {
		return Uri.fromFile(new File(path));
	}

	/**
	 * Both streams are closed when the copy ends or fails, so the caller must not reuse them.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
