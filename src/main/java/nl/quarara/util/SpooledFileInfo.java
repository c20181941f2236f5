/*
 * Takes a snapshot of one spooled file's attributes when constructed and keeps the SpooledFile for
 * later conversion. The constructor reads the attributes at once, derives the queue and library
 * names from the qualified queue path, and turns the create date into a Date and the status into
 * short codes. The getters then return these stored values; getSpooledFile hands out the live
 * object used by the converters.
 */
package nl.quarara.util;

import com.ibm.as400.access.PrintObject;
import com.ibm.as400.access.SpooledFile;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class SpooledFileInfo implements Serializable
{
	private static final long serialVersionUID = 495545872492817162L;
	private SpooledFile spooledFile;
	private String spoolfileName;
	private String jobUser;
	private String outQueue;
	private String outQueueLibrary;
	private String state;
	private Date date;
	private String sDate;
	private String time;
	private int pages;
	private int size;
	private int copies;
	private int splfNumber;
	private String jobName;
	private String jobNumber;
  private float pageLen;
  private float pageWidth;
  private float linesPerInch;
  private float charsPerInch;
	private int pageRotation;
	private int measurementMethod;
	private String formType;
	private String usrDefData;

	public SpooledFileInfo(SpooledFile spooledFile) throws Exception
	{
		this.spooledFile = spooledFile;
		spoolfileName = spooledFile.getName();
		jobName = spooledFile.getJobName();
		jobNumber = spooledFile.getJobNumber();
		jobUser = spooledFile.getJobUser();
		sDate = spooledFile.getCreateDate();
		// setDate reads sDate, so sDate has to be assigned before this call.
		setDate();
		time = spooledFile.getCreateTime();
		// Size attribute times its multiplier, divided by 1024 with integer division: 300 times
		// 4096 gives 1200.
		size = (spooledFile.getIntegerAttribute(PrintObject.ATTR_SPLF_SIZE) * spooledFile.getIntegerAttribute(PrintObject.ATTR_SPLF_SIZE_MULT)) / 1024;
		String qualifiedQueue = spooledFile.getStringAttribute(PrintObject.ATTR_OUTPUT_QUEUE);
		// From /QSYS.LIB/MYLIB.LIB/MYQ.OUTQ, the text after the last slash minus .OUTQ gives MYQ,
		// and the text between /QSYS.LIB/ and .LIB gives MYLIB. When the last slash lies before
		// index 10, as in /QSYS.LIB/MYQ.OUTQ, the library is QSYS.
		int slashIndex = qualifiedQueue.lastIndexOf('/');
		outQueue = qualifiedQueue.substring(slashIndex + 1, qualifiedQueue.length() - ".OUTQ".length());
		outQueueLibrary = slashIndex < "/QSYS.LIB/".length() ? "QSYS" : qualifiedQueue.substring("/QSYS.LIB/".length(), slashIndex - ".LIB".length());
		state = translateState(spooledFile.getStringAttribute(PrintObject.ATTR_SPLFSTATUS));
		pages = spooledFile.getIntegerAttribute(PrintObject.ATTR_PAGES);
		copies = spooledFile.getIntegerAttribute(PrintObject.ATTR_COPIES);
		splfNumber = spooledFile.getIntegerAttribute(PrintObject.ATTR_SPLFNUM);
		charsPerInch = spooledFile.getFloatAttribute(PrintObject.ATTR_CPI);
		linesPerInch = spooledFile.getFloatAttribute(PrintObject.ATTR_LPI);
		pageLen = spooledFile.getFloatAttribute(PrintObject.ATTR_PAGELEN);
    pageWidth = spooledFile.getFloatAttribute(PrintObject.ATTR_PAGEWIDTH);
		pageRotation = spooledFile.getIntegerAttribute(PrintObject.ATTR_PAGRTT);
		formType = spooledFile.getStringAttribute(PrintObject.ATTR_FORMTYPE);
		usrDefData = spooledFile.getStringAttribute(PrintObject.ATTR_USRDEFDATA);
	}

	/**
	 * Reads characters 1–2 as the year after 2000, 3–4 as the month and 5–6 as the day, ignoring
	 * character 0. Hour, minute and second keep the current time from Calendar.getInstance.
	 */
	private void setDate()
	{
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, 2000 + Integer.parseInt(sDate.substring(1, 3)));
		cal.set(Calendar.MONTH, Integer.parseInt(sDate.substring(3, 5)) - 1);
		cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(sDate.substring(5, 7)));
		date = cal.getTime();
	}

	/**
	 * Maps four status values to three-letter codes, and any other value is returned unchanged.
	 */
	private String translateState(String inState)
	{
		// RDY = gereed
		// HLD = vastgehouden
		if (inState.compareTo("*HELD") == 0)
			return "HLD";
		if (inState.compareTo("*READY") == 0)
			return "RDY";
		if (inState.compareTo("*SAVED") == 0)
			return "SAV";
		if (inState.compareTo("*WRITING") == 0)
			return "WTR";
		return inState;
	}

	public SpooledFile getSpooledFile()
	{
		return spooledFile;
	}

	public String getJobNumber()
	{
		return jobNumber;
	}

	public String getJobName()
	{
		return jobName;
	}

	public int getSplfNumber()
	{
		return splfNumber;
	}

	public int getCopies()
	{
		return copies;
	}

	public String getOutQueue()
	{
		return outQueue;
	}
	
	public String getOutQueueLibrary()
	{
		return outQueueLibrary;
	}
	
	public int getPages()
	{
		return pages;
	}

	public String getSpoolfileName()
	{
		return spoolfileName;
	}

	public String getState()
	{
		return state;
	}

	public String getJobUser()
	{
		return jobUser;
	}

	public float getCpi()
	{
		return charsPerInch;
	}

	public float getLpi()
	{
		return linesPerInch;
	}

	public int getMeasurementMethod()
	{
		return measurementMethod;
	}

	public float getLen()
	{
		return pageLen;
	}
  /**
   * @return the pagerotation
   */
  public int getPageRotation()
  {
    return pageRotation;
  }
  /**
   * @return the pageWidth
   */
  public float getWidth()
  {
    return pageWidth;
  }

	public String getDateAsString()
	{
		return sDate;
	}

	public Date getDate()
	{
		return date;
	}

	public String getTime()
	{
		// Splits the stored time into two-character pairs, so 143005 becomes 14:30:05.
		return time.substring(0, 2) + ":" + time.substring(2, 4) + ":" + time.substring(4, 6);
	}

	public int getSize()
	{
		return size;
	}

	public String getFormType()
	{
		return formType;
	}

	public String getUsrDefData()
	{
		return usrDefData;
	}
}
