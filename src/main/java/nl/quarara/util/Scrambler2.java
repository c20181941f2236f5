package nl.quarara.util;

/**
 * The second scrambling, read by DecodedURLParameters.decode2: the characters in
 * reverse order. Reversing again gives the original.
 */
public class Scrambler2 {

	public static String unscramble(String s) {
		return new StringBuffer(s).reverse().toString();
	}
}
