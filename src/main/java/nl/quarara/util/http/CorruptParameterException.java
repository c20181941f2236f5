package nl.quarara.util.http;

/**
 * Exception indicating that encoded URL parameters fail their checksum.
 */
public class CorruptParameterException extends Exception {

	private static final long serialVersionUID = 1L;

	public CorruptParameterException(String message) {
		super(message);
	}

}
