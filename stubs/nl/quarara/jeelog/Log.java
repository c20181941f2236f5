package nl.quarara.jeelog;

/**
 * Stand-in for the maker's logging library nl.quarara.jeelog, which is not published:
 * it writes each line to the console, errors to stderr with the exception.
 */
public class Log {

	public static void info(String message) {
		System.out.println("INFO  " + message);
	}

	public static void debug(String message) {
		System.out.println("DEBUG " + message);
	}

	public static void error(String message) {
		System.err.println("ERROR " + message);
	}

	public static void error(Exception e) {
		System.err.println("ERROR " + e);
		e.printStackTrace();
	}
}
