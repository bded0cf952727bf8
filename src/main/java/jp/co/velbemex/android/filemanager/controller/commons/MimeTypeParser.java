/*
 * Walks the pull parser's events from its current position to the end of the document and puts
 * each type element's extension and MIME type into a new MimeTypes table; the parser is left open
 * for the caller.
 */
package jp.co.velbemex.android.filemanager.controller.commons;

import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Reads &lt;type extension=".ext" mimetype="type/subtype"/&gt; entries into a MimeTypes table.
 */
public class MimeTypeParser {

	private static final String TAG_TYPE = "type";
	private static final String ATTR_EXTENSION = "extension";
	private static final String ATTR_MIMETYPE = "mimetype";

	public MimeTypes fromXmlResource(XmlResourceParser in) throws XmlPullParserException, IOException {
		MimeTypes mimeTypes = new MimeTypes();
		int eventType = in.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG && TAG_TYPE.equals(in.getName())) {
				String extension = in.getAttributeValue(null, ATTR_EXTENSION);
				String mimeType = in.getAttributeValue(null, ATTR_MIMETYPE);
				// Entries missing either attribute are skipped; for a repeated extension the last
				// entry read wins, since MimeTypes.put overwrites.
				if (extension != null && mimeType != null) {
					mimeTypes.put(extension, mimeType);
				}
			}
			eventType = in.next();
		}
		return mimeTypes;
	}
}
