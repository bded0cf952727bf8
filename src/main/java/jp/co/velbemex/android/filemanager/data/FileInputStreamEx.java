/*
 * Thin reader over the java.io.File held by a BaseFile. readInt returns a single byte (0–255), or
 * -1 at end of stream, which pairs with FileOutputStreamEx.writeInt.
 */
package jp.co.velbemex.android.filemanager.data;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileInputStreamEx {

	private FileInputStream mIn = null;

	public FileInputStreamEx(BaseFile file) throws Exception {
		Object obj = file.getFile();

		mIn = new FileInputStream((File) obj);
	}

	public int readInt() throws IOException {
		if (mIn != null) {
			return mIn.read();
		} else {
			return -1;
		}
	}

	public int read(byte[] buffer) throws Exception {
		if (mIn != null) {
			return mIn.read(buffer);
		} else {
			return 0;
		}
	}

	public void close() throws Exception {
		if (mIn != null) {
			mIn.close();
		}
	}
}
