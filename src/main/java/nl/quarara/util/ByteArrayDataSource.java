/*
 * Serves a fixed byte array as a read-only DataSource: every getInputStream call opens a new
 * stream at the start of the same array, while getOutputStream always throws.
 */
package nl.quarara.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

/**
 * DataSource over a byte array, used for the parts of a mail.
 */
public class ByteArrayDataSource implements DataSource {
	private String name;
	private String contentType;
	private byte[] data;

	public ByteArrayDataSource(String name, String contentType, byte[] data) {
		this.name = name;
		this.contentType = contentType;
		// The array is kept by reference, so later changes the caller makes to it show up in
		// streams opened afterwards.
		this.data = data;
	}

	public InputStream getInputStream() throws IOException {
		return new ByteArrayInputStream(data);
	}

	public OutputStream getOutputStream() throws IOException {
		throw new IOException("ByteArrayDataSource " + name + " is read only");
	}

	public String getContentType() {
		return contentType;
	}

	public String getName() {
		return name;
	}
}
