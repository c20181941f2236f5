package nl.quarara.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.itextpdf.text.pdf.PdfReader;

class SpooledFileConverterTest {

	@Test
	void concatenatePdfsKeepsAllPagesInOrder() throws Exception {
		// The pages of each PDF come in array order: A1, A2, then B1.
		byte[] result = SpooledFileConverter.concatenatePdfs(new byte[][] {
				ContentUnderPdfTest.pdf("A1", "A2"), ContentUnderPdfTest.pdf("B1")});
		PdfReader reader = new PdfReader(result);
		assertEquals(3, reader.getNumberOfPages());
		assertEquals("A1", ContentUnderPdfTest.text(reader, 1));
		assertEquals("A2", ContentUnderPdfTest.text(reader, 2));
		assertEquals("B1", ContentUnderPdfTest.text(reader, 3));
	}

	@Test
	void fontSizeShrinksWithTheCharactersPerInch() {
		// portrait: width / 8 inch
		assertEquals(10f, SpooledFileConverter.getFontSize(true, 80));
		// Not one formula: 12 characters per inch gives 9 in portrait but 8 in landscape.
		assertEquals(9f, SpooledFileConverter.getFontSize(true, 96));
		assertEquals(7f, SpooledFileConverter.getFontSize(true, 160));
		assertEquals(4.9f, SpooledFileConverter.getFontSize(true, 198));
		// landscape: width / 11 inch
		assertEquals(8f, SpooledFileConverter.getFontSize(false, 132));
		assertEquals(6f, SpooledFileConverter.getFontSize(false, 198));
	}

	@Test
	void afterSpacingFollowsPageLengthAndLinesPerInch() {
		assertEquals(-1f, SpooledFileConverter.getAfterspacing(true, 80, 66, 6));
		assertEquals(-1.5f, SpooledFileConverter.getAfterspacing(true, 96, 66, 6));
		// The 0f delta lets -0f pass, which the two-argument float assertEquals rejects.
		assertEquals(0f, SpooledFileConverter.getAfterspacing(true, 198, 66, 6), 0f);
		assertEquals(-1.25f, SpooledFileConverter.getAfterspacing(false, 132, 66, 8));
		// Only landscape 64 lines at 8 per inch gives a positive spacing here.
		assertEquals(1f, SpooledFileConverter.getAfterspacing(false, 198, 64, 8));
	}
}
