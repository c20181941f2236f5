package nl.quarara.util;

import java.math.BigDecimal;

/**
 * Exception indicating problems during parsing dates with unknown dateformat.
 */
public class InvalidDateException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * date must not be null, as toString() is called on it.
	 */
	public InvalidDateException(String format, BigDecimal date) {
		super("Specified DateFormat " + format + " causes invalid date during pasing " + date.toString());
	}

}
