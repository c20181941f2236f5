package nl.quarara.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

class IBSRandomTest {

	@Test
	void nextIntStaysBelowMax() {
		IBSRandom random = new IBSRandom();
		Set<Integer> seen = new TreeSet<Integer>();
		for (int i = 0; i < 1000; i++) {
			int value = random.nextInt(10);
			assertTrue(value >= 0 && value < 10, "" + value);
			seen.add(value);
		}
		// All ten show up unless one is missed 1000 times, odds about 10 x 0.9^1000.
		assertEquals(10, seen.size());
	}
}
