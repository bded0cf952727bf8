/* Stand-in for the logging library's properties: parses a key=value file through java.util.Properties. */
package net.sf.microproperties;

import java.io.IOException;
import java.io.InputStream;

public class Properties {
	private final java.util.Properties mValues = new java.util.Properties();

	public void load(InputStream in) {
		try {
			mValues.load(in);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

}
