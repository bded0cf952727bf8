/*
 * Thin writer over the java.io.File held by a BaseFile; opening it truncates any existing content.
 * writeInt stores only the value's low byte, which pairs with FileInputStreamEx.readInt. sync goes
 * beyond flush and forces the written bytes to the storage device through the file descriptor.
 */
package jp.co.velbemex.android.filemanager.data;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileOutputStreamEx {

	private FileOutputStream mOut = null;

	public FileOutputStreamEx(BaseFile file) throws Exception {
		Object obj = file.getFile();

		mOut = new FileOutputStream((File) obj);
	}

	public void writeInt(int value) throws IOException {
		if (mOut != null) {
			mOut.write(value);
		}
	}

	public void write(byte[] buffer, int offset, int count) throws Exception {
		if (mOut != null) {
			mOut.write(buffer, offset, count);
		}
	}

	public void flush() throws Exception {
		if (mOut != null) {
			mOut.flush();
		}
	}

	public void sync() throws Exception {
		if (mOut != null) {
			// Must run before close, because getFD needs the stream to still be open for the sync
			// to reach the file.
			FileDescriptor fd = mOut.getFD();
			fd.sync();
		}
	}

	public void close() throws Exception {
		if (mOut != null) {
			mOut.close();
		}
	}
}
