/*
 * Wraps a single java.io.File and implements each BaseFile operation with the matching File call,
 * wrapping any File results in new SDCardFile objects. Failures come back as false, null or a
 * fallback value rather than as exceptions. Methods that take another BaseFile cast its getFile()
 * to File, so that object must return a java.io.File.
 */
package jp.co.velbemex.android.filemanager.data;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * BaseFile over a local java.io.File; getFile() returns that File.
 */
public class SDCardFile extends BaseFile {

	private File mFile;

	public SDCardFile(String path) {
		mFile = new File(path);
	}

	private SDCardFile(File file) {
		mFile = file;
	}

	@Override
	public Object getFile() {
		return mFile;
	}

	@Override
	public String getAbsolutePath() {
		return mFile.getAbsolutePath();
	}

	@Override
	public String getName() {
		return mFile.getName();
	}

	/**
	 * A folder is deleted with everything inside it.
	 */
	@Override
	public boolean delete() {
		return delete(mFile);
	}

	private static boolean delete(File file) {
		// Children are removed first because File.delete fails on a folder that is not empty. A
		// folder reached through a symbolic link is not entered, so only the link is deleted.
		// Failures inside are ignored, and the result reflects only the top-level delete.
		if (file.isDirectory() && !isSymlink(file)) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					delete(child);
				}
			}
		}
		return file.delete();
	}

	@Override
	public boolean createFile() {
		try {
			// Returns false both when the file already exists and when creation throws.
			return mFile.createNewFile();
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public BaseFile getParentFolder() {
		File parent = mFile.getParentFile();
		// The result is null at the top of the path, where File has no parent.
		return parent == null ? null : new SDCardFile(parent);
	}

	@Override
	public String getParent() {
		return mFile.getParent();
	}

	@Override
	public boolean exists() {
		return mFile.exists();
	}

	@Override
	public boolean canRead() {
		return mFile.canRead();
	}

	@Override
	public boolean isFile() {
		return mFile.isFile();
	}

	@Override
	public boolean isDirectory() {
		return mFile.isDirectory();
	}

	@Override
	public long length() {
		return mFile.length();
	}

	@Override
	public boolean mkdirs() {
		return mFile.mkdirs();
	}

	@Override
	public BaseFile[] listFiles() {
		// File.listFiles gives null when this is not a folder or cannot be read, and that null is
		// passed on.
		File[] files = mFile.listFiles();
		if (files == null) {
			return null;
		}
		BaseFile[] list = new BaseFile[files.length];
		for (int i = 0; i < files.length; i++) {
			list[i] = new SDCardFile(files[i]);
		}
		return list;
	}

	@Override
	public BaseFile[] listAllFiles() {
		return listFiles();
	}

	@Override
	public List<String> listFilePaths() {
		List<String> paths = new ArrayList<String>();
		File[] files = mFile.listFiles();
		if (files != null) {
			for (File file : files) {
				paths.add(file.getAbsolutePath());
			}
		}
		return paths;
	}

	@Override
	public String[] listPathFolders() {
		List<String> paths = new ArrayList<String>();
		File[] files = mFile.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					paths.add(file.getAbsolutePath());
				}
			}
		}
		return paths.toArray(new String[paths.size()]);
	}

	@Override
	public BaseFile getFile(String path) {
		return new SDCardFile(path);
	}

	@Override
	public BaseFile getFile(BaseFile parent, String name) {
		return new SDCardFile(new File((File) parent.getFile(), name));
	}

	@Override
	public BaseFile getFile(BaseFile folder) {
		return new SDCardFile((File) folder.getFile());
	}

	@Override
	public BaseFile createNewFile(String folderPath, String name) {
		SDCardFile file = new SDCardFile(new File(folderPath, name));
		// The wrapper is returned even if creation failed, so callers check exists() to know.
		file.createFile();
		return file;
	}

	@Override
	public long lastModified() {
		return mFile.lastModified();
	}

	@Override
	public boolean renameTo(BaseFile file) {
		return mFile.renameTo((File) file.getFile());
	}

	@Override
	public String toString() {
		return mFile.getAbsolutePath();
	}

	@Override
	public void changeMod(int mod) {
		// Each bit group maps to one File call. Any owner, group or other bit turns the right on,
		// and no group or other bit makes the change owner-only. Example: 0644 gives readable by
		// all, writable by the owner only, and not executable for the owner.
		mFile.setReadable((mod & 0444) != 0, (mod & 0044) == 0);
		mFile.setWritable((mod & 0222) != 0, (mod & 0022) == 0);
		mFile.setExecutable((mod & 0111) != 0, (mod & 0011) == 0);
	}

	@Override
	public boolean isSymlink() {
		return isSymlink(mFile);
	}

	private static boolean isSymlink(File file) {
		try {
			File parent = file.getParentFile();
			// Only the parent is made canonical, so the last name keeps its own form; if that name
			// is a symbolic link, resolving it again changes the path and the two files differ.
			File canon = parent == null ? file : new File(parent.getCanonicalFile(), file.getName());
			return !canon.getCanonicalFile().equals(canon.getAbsoluteFile());
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public boolean isHidden() {
		return mFile.getName().startsWith(".");
	}

	@Override
	public boolean isReadOnly() {
		// A missing file is never read-only.
		return mFile.exists() && !mFile.canWrite();
	}

	@Override
	public String getCanonicalPath() {
		try {
			return mFile.getCanonicalPath();
		} catch (IOException e) {
			// Canonical resolution can fail with an I/O error, and the absolute path is then
			// returned instead.
			return mFile.getAbsolutePath();
		}
	}
}
