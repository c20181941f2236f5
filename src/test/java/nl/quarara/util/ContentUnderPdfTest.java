package nl.quarara.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

import com.itextpdf.text.Document;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

class ContentUnderPdfTest {

	// a PDF with one page for each text
	static byte[] pdf(String... pages) throws Exception {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		Document document = new Document();
		// The writer must be attached before open, or the document has nowhere to write.
		PdfWriter.getInstance(document, stream);
		document.open();
		for (String page : pages) {
			document.add(new Paragraph(page));
			// On an empty page newPage does nothing, so there is no blank page after the last
			// text.
			document.newPage();
		}
		document.close();
		return stream.toByteArray();
	}

	static String text(PdfReader reader, int page) throws Exception {
		return PdfTextExtractor.getTextFromPage(reader, page);
	}

	@Test
	void everyPageGetsTheFirstContentUnderPage() throws Exception {
		// The content under has two pages, yet only its first lies under every source page.
		byte[] result = new ContentUnderPdf().createPdf(pdf("invoice one", "invoice two"), null, pdf("letterhead", "back"));
		PdfReader reader = new PdfReader(result);
		assertEquals(2, reader.getNumberOfPages());
		for (int page = 1; page <= 2; page++) {
			assertTrue(text(reader, page).contains("letterhead"));
			// "back" is its second page, which must never be used.
			assertFalse(text(reader, page).contains("back"));
		}
		assertTrue(text(reader, 1).contains("invoice one"));
		assertTrue(text(reader, 2).contains("invoice two"));
	}

	@Test
	void anUnreadableContentUnderGivesTheSourceBack() throws Exception {
		byte[] source = pdf("invoice");
		// assertSame: the very source array comes back, not a copy of it.
		assertSame(source, new ContentUnderPdf().createPdf(source, null, "no pdf".getBytes()));
	}

	@Test
	void aSmallerContentUnderPageIsCentred() throws Exception {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// new Document() without a size is A4, so this page is smaller both ways.
		Document document = new Document(PageSize.A5);
		PdfWriter.getInstance(document, stream);
		document.open();
		document.add(new Paragraph("letterhead"));
		document.close();
		byte[] result = new ContentUnderPdf().createPdf(pdf("invoice"), null, stream.toByteArray());
		// A4 is 595 x 842, A5 is 420 x 595: the content under moves 87.5 right and 123.5 up
		String content = new String(new PdfReader(result).getPageContent(1), "ISO-8859-1");
		// "1 0 0 1 x y cm" is a pure move: (595 - 420) / 2 = 87.5, (842 - 595) / 2 = 123.5.
		assertTrue(content.contains("1 0 0 1 87.5 123.5 cm"), content);
	}
}
