package nl.quarara.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CSVHelperTest {

	@Test
	void readsLinesAndValuesInOrder() throws Exception {
		byte[] bytes = "name;city;zip\nJan;Utrecht;3511\n".getBytes("UTF-8");
		assertEquals("text/csv", new MimeTypeHelper().getMimeType(bytes, "testCSV.csv"));
		CSVHelper reader = new CSVHelper(bytes);
		// The default separator is ";", as the split of this first line shows.
		assertTrue(reader.isCSV());
		assertArrayEquals(new String[] {"name", "city", "zip"}, reader.readFirstLine());
		assertEquals("name", reader.readFirstValue());
		assertEquals("city", reader.readNextValue());
		assertEquals("zip", reader.readNextValue());
		assertFalse(reader.hasMoreValues());
		// Past the last value of a line, readNextValue gives null rather than throwing.
		assertNull(reader.readNextValue());
		assertTrue(reader.hasMoreLines());
		assertArrayEquals(new String[] {"Jan", "Utrecht", "3511"}, reader.readNextLine());
		// readFirstValue restarts at the current line, not at the first line of the file.
		assertEquals("Jan", reader.readFirstValue());
		// The trailing newline does not count as one more line.
		assertFalse(reader.hasMoreLines());
		assertNull(reader.readNextLine());
	}

	@Test
	void anotherSeparatorAndTheFirstLineDecideIsCSV() throws Exception {
		CSVHelper reader = new CSVHelper("name,city\nJan,Utrecht,3511\n".getBytes("UTF-8"));
		reader.setSeparator(",");
		// only two values on the first line
		assertFalse(reader.isCSV());
		assertArrayEquals(new String[] {"name", "city"}, reader.readFirstLine());
		// A line may hold more values than the first line; readNextLine takes them all.
		assertArrayEquals(new String[] {"Jan", "Utrecht", "3511"}, reader.readNextLine());
	}

	@Test
	void theSeparatorIsTakenLiterally() throws Exception {
		CSVHelper reader = new CSVHelper("name|city|zip\nJan|Utrecht|3511\n".getBytes("UTF-8"));
		// "|" is a regex metacharacter; split as a regex it would cut between every character.
		reader.setSeparator("|");
		assertTrue(reader.isCSV());
		assertArrayEquals(new String[] {"name", "city", "zip"}, reader.readFirstLine());
		assertArrayEquals(new String[] {"Jan", "Utrecht", "3511"}, reader.readNextLine());
	}
}
