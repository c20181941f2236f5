package nl.quarara.util;

import com.itextpdf.text.Document;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfImportedPage;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.net.URL;

import nl.quarara.jeelog.Log;

/**
 * Utility class that can add a resource as content under to an existing PDF.
 */
public class ContentUnderPdf {
    /**
     * create a new pdf with a content under from URL or bytes.
     *
     * @param sourcePdf          source pdf
     * @param contentUnderURL  URL for content under
     * @param contentUnder     content under, used when no URL is given
     * @return byte[] with content
     */
    public byte[] createPdf(byte[] sourcePdf, URL contentUnderURL, byte[] contentUnder) throws Exception {
        // The default offsets are 72 horizontally and 20 vertically. A Y of 20 gives a vertical
        // offset of 0, as computed in the overload.
        return createPdf(sourcePdf, contentUnderURL, contentUnder, 72f, 20f);
    }

    /**
     * create a new pdf with a content under from URL or bytes.
     *
     * @param sourcePdf          source pdf
     * @param contentUnderURL  URL for content under
     * @param contentUnder     content under, used when no URL is given
     * @param personalContentX           location on X axis
     * @param personalContentY           location on Y axis
     * @return byte[] with content
     */
    public byte[] createPdf(byte[] sourcePdf, URL contentUnderURL, byte[] contentUnder, float personalContentX, float personalContentY) throws Exception {
        PdfReader contentUnderPdf = null;
        try {
            if (contentUnderURL != null) {
                contentUnderPdf = new PdfReader(contentUnderURL);
            } else  {
                contentUnderPdf = new PdfReader(contentUnder );
            }
        } catch (Exception e) {
            Log.debug(e.getMessage());
            // If the content-under PDF cannot be read, the source bytes are returned unchanged.
            return sourcePdf;
        }

        PdfReader reader = new PdfReader(sourcePdf);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        Document document = new Document();
        PdfWriter writer = PdfWriter.getInstance(document, stream);
        // Every page of the output gets the size and rotation of the source's first page.
        document.setPageSize(reader.getPageSizeWithRotation(1));
        document.open();

        //Adding a PageEvent
        writer.setPageEvent(new ContentUnderPageEvent(writer, contentUnderPdf, reader.getPageSizeWithRotation(1)));

        for (int i = 1; i <= reader.getNumberOfPages(); i++) {
            PdfImportedPage page = writer.getImportedPage(reader, i);
            // The vertical offset is 20 minus Y. For example, Y = 20 gives 0, and Y = 0 shifts the
            // page up by 20.
            writer.getDirectContent().addTemplate(page, personalContentX, (20f - personalContentY));
            // Each page end fires onEndPage, which draws the content under that page.
            document.newPage();
        }

        document.close();
        return stream.toByteArray();
    }


    /**
     * NestedClass for adding an PDF as contentUnder.
     */
    private class ContentUnderPageEvent extends PdfPageEventHelper {
        private PdfImportedPage page;
        private float top;
        private float right;

        public ContentUnderPageEvent(PdfWriter writer, PdfReader reader, Rectangle targetRectangle) throws Exception {
            Rectangle rectangle = reader.getPageSize(1);
            // Half of these size differences is used at draw time to center the overlay. For
            // example, a 595-wide target and a 495-wide overlay give right = 100, drawn at x = 50.
            this.top = targetRectangle.getTop() - rectangle.getTop();
            this.right = targetRectangle.getRight() - rectangle.getRight();
            this.page = writer.getImportedPage(reader, 1);
        }

        public void onEndPage(PdfWriter writer, Document document) {
            PdfContentByte contentunder = writer.getDirectContentUnder();
            contentunder.saveState();
            // Drawn on the under layer, so the overlay appears behind the imported source page.
            // Only its first page is used, on every output page.
            contentunder.addTemplate(page, right/2, top/2);
            contentunder.restoreState();
        }
    }
}
