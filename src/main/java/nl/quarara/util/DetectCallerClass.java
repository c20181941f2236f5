package nl.quarara.util;

/**
 * Tells who called: used by the AS400ConnectionManager in debug mode to remember
 * the code that leased a connection.
 */
public class DetectCallerClass {

	/**
	 * Returns the call stack of the caller of this method, one line a frame.
	 */
	public static String detectCaller() {
		StringBuffer sb = new StringBuffer();
		StackTraceElement[] stack = new Throwable().getStackTrace();
		// the first frame is this method itself
		for (int i = 1; i < stack.length; i++) {
			sb.append("\n\tat ");
			sb.append(stack[i]);
		}
		return sb.toString();
	}
}
