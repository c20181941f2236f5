package nl.quarara.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLConnection;

/**
 * Guesses the content type of a file: from its bytes, else from its name.
 */
public class MimeTypeHelper {

	public String getMimeType(byte[] bytes, String fileName) throws IOException {
		String mimeType = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(bytes));
		if (mimeType == null)
			mimeType = URLConnection.guessContentTypeFromName(fileName);
		return mimeType;
	}
}
