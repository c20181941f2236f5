package nl.quarara.util;

/**
 * Reversible scrambling that keeps every character: the characters at the even
 * positions come first, then the characters at the odd positions.
 */
public class Scrambler {

	public static String scramble(String s) {
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i += 2)
			sb.append(s.charAt(i));
		for (int i = 1; i < s.length(); i += 2)
			sb.append(s.charAt(i));
		return sb.toString();
	}

	public static String unscramble(String s) {
		StringBuffer sb = new StringBuffer(s.length());
		int half = (s.length() + 1) / 2;
		for (int i = 0; i < half; i++) {
			sb.append(s.charAt(i));
			if (half + i < s.length())
				sb.append(s.charAt(half + i));
		}
		return sb.toString();
	}
}
