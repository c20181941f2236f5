package nl.quarara.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class FieldInformationTest {

	@Test
	void formatPatternHasDecimalsGroupingZeroSignAndNegativePart() {
		FieldInformation amount = new FieldInformation("AMOUNT", "Amount", 7, 2, 1);
		// 7 digits with 2 decimals leave 5 before the point; the part after ";" has a trailing
		// minus.
		assertEquals("##,##0.00;##,##0.00-", amount.getFormatPattern());
		assertEquals("#####.##", amount.getFormatPattern(false, false, 0));
		assertEquals("#,##0", new FieldInformation("COUNT", "Count", 4, 0, 2).getFormatPattern(true, false, 3));
	}

	@Test
	void textFieldsHaveNoFormatPattern() {
		assertEquals("", new FieldInformation("NAME", "Name").getFormatPattern());
	}

	@Test
	void aPackedFieldHoldsTwoDigitsAByte() {
		FieldInformation amount = new FieldInformation("AMOUNT", "Amount", 7, 2, 1);
		// Packed decimal: 7 digits plus the sign half-byte fill 4 bytes; 9 digits fill 5.
		assertEquals(4, amount.getPackedLength());
		// After -1 the packed length follows the new length.
		amount.setPackedLength(-1);
		amount.setLength(9);
		assertEquals(5, amount.getPackedLength());
	}
}
