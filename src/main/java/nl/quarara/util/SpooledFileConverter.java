/*
 * Lists spooled files of the host system and turns their contents into plain text or PDF. The list
 * methods wrap each SpooledFile in a SpooledFileInfo. That object's rotation, width, length, CPI
 * and LPI then drive the PDF layout chosen by getOrientation, getFontSize and getAfterspacing.
 * Each converter reads the spooled file through a stream transformed with the same workstation
 * customizing object, decodes byte by byte as cp850 and interprets the control bytes, then
 * disconnects the print service of the system. cvtToPdf writes lines through writeBuffer into an
 * iText document, optionally over a background page, and concatenatePdfs joins several PDFs into
 * one.
 */
package nl.quarara.util;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.PrintObject;
import com.ibm.as400.access.PrintObjectPageInputStream;
import com.ibm.as400.access.PrintObjectTransformedInputStream;
import com.ibm.as400.access.PrintParameterList;
import com.ibm.as400.access.SpooledFile;
import com.ibm.as400.access.SpooledFileList;
import com.itextpdf.text.Document;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfImportedPage;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;

import nl.quarara.jeelog.Log;

public class SpooledFileConverter
{
  
  /**
   * Line feed, carriage return and form feed in the transformed output. The text converters end
   * lines on the carriage return, while cvtToPdf ends lines on the line feed and pages on the form
   * feed.
   */
  private final static byte LINEFEED = 0X0A;
  private final static byte NEWLINE = 0X0D;
  private final static byte NEWPAGE = 0X0C;
  
  /**
   * cvtToPdf stops writing a first-page line that starts with this row of asterisks, and every
   * line after it up to the first form feed.
   */
  protected static final String STARS = "******************************************************************************";
  /**
   * Default TrueType font, used when the caller passes no font and as the fallback when the
   * requested font cannot be loaded.
   */
  private static final String FONT = "Lucida Console.ttf";

  /**
   * Haal de SO's op uit een uitvoerwachtrij.
   * 
   * @param as400 systeem.
   * @param libname bibliotheek van de uitvoerwachtrij.
   * @param queuename naam van de uitvoerwachtrij.
   * @return collection met object-informatie van de SO's.
   */
  public static Collection<SpooledFileInfo> getSpoolFileList(AS400 as400, String libname, String queuename) throws Exception
  {
    SpooledFileList splList = new SpooledFileList(as400);
    // The filter takes an IFS object path, and the *ALL user filter keeps every user's files, so
    // only the queue narrows the list.
    splList.setQueueFilter("/QSYS.LIB/" + libname + ".LIB/" + queuename + ".OUTQ");
    splList.setUserFilter("*ALL");
    return getSpoolFileList(splList); 
  }  
  public static Collection<SpooledFileInfo> getSpoolFileList(AS400 as400, String user) throws Exception
  {
    SpooledFileList splList = new SpooledFileList(as400);
    // No queue filter is set here, unlike the queue overload, so only the user narrows the list.
    splList.setUserFilter(user);
    return getSpoolFileList(splList); 
  }  
  /**
   * Shared by both overloads: opens the list synchronously, wraps each SpooledFile in a
   * SpooledFileInfo (which reads its attributes at once) and closes the list before returning.
   */
  public static Collection<SpooledFileInfo> getSpoolFileList(SpooledFileList splList) throws Exception
  {
    ArrayList<SpooledFileInfo> splfiles=new ArrayList<SpooledFileInfo>();
    splList.openSynchronously(); 
    SpooledFile spooledFile = null;
    SpooledFileInfo splfInfo=null;
    @SuppressWarnings("rawtypes")
    Enumeration enumeration = splList.getObjects();
    while(enumeration.hasMoreElements())
    {
      spooledFile = (SpooledFile) enumeration.nextElement();
      splfInfo = new SpooledFileInfo(spooledFile);
      splfiles.add(splfInfo); 
    }
    splList.close();
    return splfiles;
  }

  /**
   *  Lees laatste aantal bladzijden van SO in. 
   * 
   * @param splF specifiek SO.
   * @param numberOfPages aantal laatste bladzijden.
   * @return SO in tekst-formaat.
   */
  public static StringBuffer getLastPages(AS400 system, SpooledFile splF, int numberOfPages) throws Exception
  {
    //Definiëren character set voor de output stream
    byte x;
    // Each byte is decoded on its own with this single-byte code page through byte2char.
    String charsetName = "cp850";
    
    //Definiëren van de Spool file parameters   
    PrintParameterList printParms = new PrintParameterList();
    // Transforming with the default workstation customizing object gives text bytes mixed with
    // line and page control characters, which the loop below filters.
    printParms.setParameter(PrintObject.ATTR_WORKSTATION_CUST_OBJECT, "/QSYS.LIB/QWPDEFAULT.WSCST");
    printParms.setParameter(PrintObject.ATTR_MFGTYPE, "*WSCST");
    
    //Creeren van de page input stream
    PrintObjectPageInputStream inStream = splF.getPageInputStream(printParms);
    
    int lastPage = splF.getIntegerAttribute(PrintObject.ATTR_PAGES);
    
    // Start page is numberOfPages before the last page, clamped to 1. With 10 pages and
    // numberOfPages 3 the loop reads pages 8, 9 and 10, and asking for 20 reads from page 1.
    int page = (lastPage - numberOfPages) + 1;
    if ( page <= 0 ) page = 1;
 
    StringBuffer sb = new StringBuffer();
    
    //Aantal beschikbare bytes lezen voor inlezen in buffer
    for ( ; page <= lastPage ; page++) 
    {
      int avail = 0;
      // Each page is selected separately and drained until available reports nothing left. The
      // buffer is replaced by a larger one when a bigger chunk is announced.
      inStream.selectPage(page);
      avail = inStream.available();
      byte[] buf = new byte[avail+1];
      while (avail > 0) 
      {
        if ( avail > buf.length ) buf = new byte[avail+1];   
        int read = inStream.read(buf, 0, avail);
          
        for ( int i = 0 ; i < read; i++) 
        {
          x = buf[i];
          switch ( x )
          {
            // Line feeds, form feeds and zero bytes are dropped, and each carriage return becomes
            // one newline, so page boundaries leave no mark in the text.
            case LINEFEED:
              continue;
            case NEWPAGE:
              continue;
            case NEWLINE:
              sb.append('\n') ;
              continue;
            case 0:
              continue;
            default:
              sb.append(byte2char( buf[i], charsetName) ) ;
              continue;
          }//end switch
        }//end for
        avail = inStream.available();
      }//while             
    }//  for ( ; page <= lastPage ; page++) 
    
    inStream.close();
    // Ends the print service connection of the passed system once all requested pages are read.
    system.disconnectService(AS400.PRINT);
    return sb;
  }

  /**
   * Maak SO-voorstelling in tekstformaat.
   * 
   * @param splFileInfo specifiek SO.
   * @return SO in tekst-formaat.
   * 
   */
  public static StringBuffer cvtToText(SpooledFileInfo splFileInfo) throws Exception
  {
        //Definiëren character set voor de output stream
        
        String charsetName = "cp850";
        byte x;
         
        //Definiëren van de Spool file parameters   
        PrintParameterList printParms = new PrintParameterList();
        printParms.setParameter(PrintObject.ATTR_WORKSTATION_CUST_OBJECT, "/QSYS.LIB/QWPDEFAULT.WSCST");
        printParms.setParameter(PrintObject.ATTR_MFGTYPE, "*WSCST");
        
        //Creeren van de output stream
        PrintObjectTransformedInputStream inStream = splFileInfo.getSpooledFile().getTransformedInputStream(printParms);
        

        //Aantal beschikbare bytes lezen voor inlezen in buffer
        int avail = inStream.available();
        // Reads the whole spooled file as one stream rather than page by page. The buffer starts
        // at the first announced size and is replaced when available reports more.
        byte[] buf = new byte[avail];
        int read = 0;
        StringBuffer sb = new StringBuffer() ;
        
        while (avail > 0) 
        {
          if ( avail > buf.length ) buf = new byte[avail];          
          read = inStream.read(buf, 0, avail);
            
          for ( int i = 0 ; i < read; i++) 
          {
            x = buf[i];
            // Same filtering as getLastPages: a carriage return gives a newline, and line feeds,
            // form feeds and zero bytes are dropped.
            switch ( x )
            {
              case LINEFEED:
                continue;
              case NEWPAGE:
                continue;
              case NEWLINE:
                sb.append('\n') ;
                continue;
              case 0:
                continue;
              default:
                sb.append(byte2char( buf[i], charsetName) ) ;
                continue;
            }//end switch

          }//end for
          avail = inStream.available();
            
        }//while                    
        
        inStream.close();
        // The system is taken from the spooled file itself, so the print service of the connection
        // that produced the list is the one disconnected.
        splFileInfo.getSpooledFile().getSystem().disconnectService(AS400.PRINT);
         return sb ;
  }
  
  
  /**
   * Maak SO-voorstelling in pdf-formaat.<br>
   * 
   * @param splFileInfo specifiek SO.
   * @return SO in pdf-formaat.
   */
  public static byte[] cvtToPdf(SpooledFileInfo splFileInfo) throws Exception
  {
    // Orientation comes from the file's rotation, or from its width when the rotation is negative.
    // The call then uses A4, no background, the default font and the font size derived from the
    // width.
    boolean portrait = getOrientation(splFileInfo.getPageRotation(),splFileInfo.getWidth(),splFileInfo.getCpi());
    return cvtToPdf(splFileInfo, portrait, false, null);
  }


  /**
   * Maak SO-voorstelling in pdf-formaat.<br>
   * 
   * @param splFileInfo specifiek SO.
   * @param portrait <code>true</code> indien portrait, anders landscape.
   * @param letter <code>true</code> indien letter, anders A4.
   * @param contentUnder backgroundsheet (pdf-formaat).
   * @return SO in pdf-formaat.
   * 
   */
  public static byte[] cvtToPdf(SpooledFileInfo splFileInfo, boolean portrait, boolean letter, byte[] contentUnder) throws Exception
  {
    // Passing null and 0 keeps the default font and the font size derived from the page width.
    return cvtToPdf(splFileInfo, portrait, letter, contentUnder, null, 0);
  }

  public static byte[] cvtToPdf(SpooledFileInfo splFileInfo, boolean portrait, boolean letter, byte[] contentUnder, String myFont, float myFontSize) throws Exception
  {
        //Definiëren character set voor de output stream
        
        String charsetName = "cp850";
        byte x;
         
        Document doc = null;
        // The page width attribute decides both the font size and the line spacing below, so wider
        // reports get smaller type.
        float pagewidth = splFileInfo.getWidth() ;
        
        float fontsize = getFontSize(portrait, pagewidth);
        float afterspacing = getAfterspacing(portrait, pagewidth, splFileInfo.getLen(), splFileInfo.getLpi());
        if ( portrait )
        {
          // A caller's font size replaces the computed one only in portrait. In landscape it has
          // no effect.
          if ( myFontSize != 0 )
          {
            fontsize = myFontSize;
          }
          //Added possibility to create letter pageformat when taken by the caller
          if ( letter )
          {
            // Margins are given as left, right, top, bottom. Portrait pages get only a 10-point
            // top margin, and landscape pages get 10 on the left, right and bottom but none on
            // top.
            doc = new Document(PageSize.LETTER,0,0,10,0);
          }
          else
          {
            doc = new Document(PageSize.A4,0,0,10,0);
          }
        }
        else
        {
          if ( letter )
          {
            doc = new Document(PageSize.LETTER.rotate(),10,10,0,10);
          }
          else
          {
            doc = new Document(PageSize.A4.rotate(),10,10,0,10);
          }
        }
     
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // The writer is bound to the document before open, and the page event is registered before
        // any content, so the background is drawn on every page including the first.
        PdfWriter writer = PdfWriter.getInstance(doc, baos);
        doc.open();
        if ( ! portrait )
        {
         // A background sheet is applied only in landscape. In portrait contentUnder is ignored.
         if ( contentUnder != null ) 
         {
           if ( letter )
           {
             writer.setPageEvent(new ContentUnderPageEvent(writer, new PdfReader( contentUnder ), PageSize.LETTER.rotate()));
           }
           else
           {
             writer.setPageEvent(new ContentUnderPageEvent(writer, new PdfReader( contentUnder ), PageSize.A4.rotate()));
           }
         }
        }
        
        // Names other than the three built-in iText fonts are treated as TrueType files by
        // appending .ttf, so callers pass the name without its extension.
        if ( myFont == null )
        {
          myFont = FONT;
        }
        else if ( ! ( myFont.equals(FontFactory.COURIER) || myFont.equals(FontFactory.HELVETICA) || myFont.equals(FontFactory.TIMES_ROMAN) ) )
        {
          myFont += ".ttf";
        }
        BaseFont bf = null;
        try
        {
          // If registering or loading the requested font throws, the error is logged and the
          // default font file is loaded instead. An exception from that fallback reaches the
          // caller.
          FontFactory.register( myFont );
          bf = BaseFont.createFont(myFont, BaseFont.CP1252, BaseFont.EMBEDDED);  
        }
        catch (Exception e)
        {
          Log.error(e);
          FontFactory.register( FONT );
          bf = BaseFont.createFont(FONT, BaseFont.CP1252, BaseFont.EMBEDDED);
        }
        Font font = new Font(bf, fontsize, Font.NORMAL);
        
        //Definiëren van de Spool file parameters   
        PrintParameterList printParms = new PrintParameterList();
        printParms.setParameter(PrintObject.ATTR_WORKSTATION_CUST_OBJECT, "/QSYS.LIB/QWPDEFAULT.WSCST");
        printParms.setParameter(PrintObject.ATTR_MFGTYPE, "*WSCST");
        
        //Creeren van de output stream
        PrintObjectTransformedInputStream inStream = splFileInfo.getSpooledFile().getTransformedInputStream(printParms);
        

        //Aantal beschikbare bytes lezen voor inlezen in buffer
        int avail = inStream.available();
        byte[] buf = new byte[avail];
        int read = 0;
        StringBuffer sb = new StringBuffer() ;
        
        // firstPage stays true until the first form feed. skipPage, once set by a star line,
        // suppresses every line up to that form feed and is cleared there.
        boolean firstPage = true;
        boolean skipPage = false;
        while (avail > 0) 
        {
          if ( avail > buf.length ) buf = new byte[avail];          
          read = inStream.read(buf, 0, avail);
            
          for ( int i = 0 ; i < read; i++) 
          {
            x = buf[i];
            switch ( x )
            {
              // Here a line feed, not a carriage return as in the text converters, ends a line.
              // The buffered line plus newline is written with the computed after-spacing, then
              // the buffer is cleared.
              case LINEFEED:
                sb.append('\n') ;
                // a first page starting with a line of stars is a banner page and is not written
                if ( firstPage )
                {
                  // The buffer holds one line at a time, so this test runs for every line of the
                  // first page. A matching line suppresses itself and the rest of that page, while
                  // lines before it are already written.
                  if ( sb.toString().startsWith(STARS ) )
                  {
                    skipPage = true;
                    Log.debug("skip first page");
                  }
                }
                if ( ! skipPage ) writeBuffer(doc, font, sb.toString(), afterspacing);
                sb.setLength(0);
                continue;
              // A form feed writes any partial line with zero spacing and starts a new PDF page,
              // unless the page is being skipped. Either way the first-page state ends here.
              case NEWPAGE:
                if ( ! skipPage )
                {
                  writeBuffer(doc, font, sb.toString(), 0);
                  doc.newPage();
                }
                firstPage = false;
                skipPage = false;
                sb.setLength(0);
                continue;
              // Carriage returns and zero bytes are dropped in this converter.
              case NEWLINE:
                continue;
              case 0:
                continue;
              default:
                sb.append(byte2char( buf[i], charsetName) ) ;
                continue;
            }//end switch

          }//end for
          avail = inStream.available();
            
        }//while                    
        
        inStream.close();
        
        // Closing the document completes the PDF in baos, so the bytes are taken only after this.
        doc.close();
        splFileInfo.getSpooledFile().getSystem().disconnectService(AS400.PRINT);
        doc = null;
        return baos.toByteArray();
  }
  
  /**
   * @param portrait <code>true</code> indien portrait, anders landscape.
   * @param pagewidth paginabreedte van het SO.
   * @param pagelen paginalengte van het SO.
   * @param lpi regels per inch van het SO.
   * @return ruimte na iedere regel.
   */
  protected static float getAfterspacing(boolean portrait, float pagewidth, float pagelen, float lpi)
  {
    // The result is the gap between the file's LPI and its page length divided by 11, negated,
    // then adjusted per width class. For width 80, length 66 and LPI 6, myCPI is 10 and the result
    // is -((66/11)-6)-1 = -1.
    if ( portrait )
    {
      float myCPI = pagewidth/8.0f;
      if ( myCPI <= 10 ) //10
      {
        return -((pagelen/11.0f) - lpi) - 1.0f;
      }
      else if ( myCPI <= 12 ) //12
      {
        return -((pagelen/11.0f) - lpi) - 1.5f;
      }
      else if ( myCPI <= 15 ) //15
      {
        return -((pagelen/11.0f) - lpi) - 1.0f;
      }
      return -((pagelen/11.0f) - lpi);
    }
    
    // Landscape divides the width by 11 and the length by 8. Width 132, length 66 and LPI 6 give
    // myCPI 12 and -((66/8)-6)-1 = -3.25, a negative spacing that draws lines closer together.
    float myCPI = pagewidth/11.0f;
    if ( myCPI <= 10 ) //10
    {
      return -((pagelen/8.0f) - lpi) - 1.0f;
    }
    else if ( myCPI <= 12 ) //12
    {
      return -((pagelen/8.0f) - lpi) - 1.0f;
    }
    else if ( myCPI <= 15 ) //15
    {
      return -((pagelen/8.0f) - lpi);
    }
    return -((pagelen/8.0f) - lpi) + 1.0f;
  }



  /**
   * @param portrait <code>true</code> indien portrait, anders landscape.
   * @param pagewidth paginabreedte van het SO.
   * @return lettergrootte.
   */
  protected static float getFontSize(boolean portrait, float pagewidth)
  {
    // Width divided by 8 (portrait) or 11 (landscape) gives a class, and higher classes get
    // smaller points. Portrait width 80 gives 10 and 10 points, and width 132 gives 16.5 and 7
    // points. Landscape width 132 gives 12 and 8 points, and anything above 15 gets 6.
    if ( portrait )
    {
      float myCPI = pagewidth/8.0f;
      if ( myCPI <= 10 ) //10
      {
        return 10;
      }
      else if ( myCPI <= 12 ) //12
      {
        return 9;
      }
      else if ( myCPI <= 15 ) //15
      {
        return 8;
      }
      else if ( myCPI <= 20 ) //20
      {
        return 7;
      }
      else if ( myCPI <= 24 ) //24
      {
        return 6;
      }
      return 4.9f;
    }
    
    float myCPI = pagewidth/11.0f;
    if ( myCPI <= 10 ) //10
    {
      return 9;
    }
    else if ( myCPI <= 12 ) //12
    {
      return 8;
    }
    else if ( myCPI <= 15 ) //15
    {
      return 7;
    }
    return 6;
  }

  /**
   * Returns true for portrait. A negative rotation falls back to width divided by CPI: 80 / 10 = 8
   * is at most 8.2, so portrait, while 132 / 10 = 13.2 is landscape. Otherwise only rotations 90
   * and 270 count as portrait.
   */
  private static boolean getOrientation(int pageRotation, float pagewidth, float cpi)
  {
    if ( pageRotation < 0 )
    {
      float breedte = pagewidth / cpi;
      return breedte <= 8.2d;
    }
    return ( pageRotation == 90 ) || ( pageRotation == 270 );
  }



  /**
   * Decodes one byte through a one-byte String and returns its first char, which suits single-byte
   * charsets such as cp850.
   */
  protected static char byte2char(byte b, String charsetName) throws Exception
  {
    byte[] bytes = new byte[1];
    bytes[0] = b;
    return new String(bytes, charsetName).charAt(0);
  }



  /**
   * A lone newline becomes one empty paragraph, because String.split returns no pieces for it.
   * Other text is split on newlines, and each piece is written as its own paragraph ending in a
   * newline, followed by the given spacing. A closed document is reopened first.
   */
  protected static void writeBuffer(Document doc, Font font, String s, float afterspacing) throws Exception
  {
    Log.debug(s);
    if ( ! doc.isOpen() )
    {
      doc.open();
    }
    if ( s.equals("\n") )
    {
      Paragraph p = new Paragraph(s, font);
      p.setSpacingAfter( afterspacing );
      doc.add(p);
      return;
    }

    String[] poList = s.split("\n");
    for ( int i =0 ; i < poList.length ; i++)
    {
      Paragraph p = new Paragraph(poList[i]+'\n', font);
      p.setSpacingAfter( afterspacing );
      doc.add(p);
    }
  }
  
  /**
   * Draws page 1 of a background PDF beneath the content of each page as that page is finished.
   */
  private static class ContentUnderPageEvent extends PdfPageEventHelper  
  {
    private PdfImportedPage page;
    private float top;
    private float right;
    
             
    /**
     * Offsets are the differences between the top and right edges of the target page and of the
     * background. Halving them in onEndPage centres the background, so an 842-by-595 background on
     * a rotated A4 page gets offset 0.
     */
    public ContentUnderPageEvent(PdfWriter writer, PdfReader reader, Rectangle targetRectangle) throws Exception
    {
       final Rectangle rectangle=reader.getPageSize(1);
       top = targetRectangle.getTop() - rectangle.getTop();
       right = targetRectangle.getRight() - rectangle.getRight();
       this.page = writer.getImportedPage(reader, 1);
    }
    

    public void onEndPage(PdfWriter writer, Document document) 
    {
      // Direct content under places the template beneath the text. Saving and restoring state
      // keeps its graphics settings out of later drawing.
      PdfContentByte contentunder = writer.getDirectContentUnder();
      contentunder.saveState();
      contentunder.addTemplate(page, right/2, top/2);
      contentunder.restoreState();
    }
   
  }
  
  /**
   * Copies every page of every input, in order, into one PDF. The document size comes from page 1
   * of the first input, and the writer is created only on that first pass.
   */
  public static byte[] concatenatePdfs(byte[][] bytes) throws Exception
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    Document document = null;
    PdfCopy writer = null;
    for ( int i=0 ; i < bytes.length; i++)
    {
      PdfReader reader = new PdfReader(bytes[i]);
      int n;
      if ( i == 0 )
      {
        //create a document-object, the first page of the first pdf gives the page size
        document = new Document(reader.getPageSizeWithRotation(1));
        //create a writer that listens to the document
        writer = new PdfCopy(document, baos);        
        // opening the document
        document.open();
      }
      // loop over the pages in the existing document
      n = 0;
      // Pages are numbered from 1, so the pre-increment imports pages 1 through getNumberOfPages.
      while ( n < reader.getNumberOfPages() )
      {
          // copying page
          writer.addPage(writer.getImportedPage(reader, ++n));  
      }
    }
    
    //close the document
    document.close();

    return baos.toByteArray();
  }
  


}
