package nl.quarara.util;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400FTP;
import com.ibm.as400.access.CommandCall;

import java.io.File;

import nl.quarara.jeelog.Log;

/**
 * Uploads a save file into QGPL and restores the library from it.
 */
public class LibraryUpload
{
	/**
	 * Arguments are the library (also the local file stem), an optional target library, and a
	 * directory that is used only when exactly three are given.
	 */
	public static void main(String[] args) throws Exception
	{
		if (args.length == 0)
			throw new Exception("library is missing");
		String library = args[0];
		String fromFile = library + ".savf";
		library = library.toUpperCase();
		String toLibrary = library;
		if (args.length > 1)
			toLibrary = args[1].toUpperCase();
		String fromFileAndPath = fromFile;
		if (args.length == 3)
			fromFileAndPath = args[2] + "/" + fromFile;

		try
		{
			File file = new File(fromFileAndPath);
			Log.info(file.getName());
			Log.info(""+file.length());
			AS400 as400 = new AS400();
			as400.setGuiAvailable(true);
			as400.setShowCheckboxes(false);
			as400.connectService(AS400.FILE);
			// The save file is created if needed and emptied, so the upload starts from an empty
			// file.
			runCommand(as400, "CRTSAVF QGPL/" + library);
			runCommand(as400, "CLRSAVF QGPL/" + library);
			
			AS400FTP ftp = new AS400FTP(as400);
        	ftp.setDataTransferType(AS400FTP.BINARY);
       		boolean ok = ftp.append(file, "QSYS.LIB/QGPL.LIB/" + library + ".FILE");
        	Log.info("upload finished: "+ok);
       		ftp.disconnect();
			// An empty local file counts as a failure even when the transfer reports success.
			if (!ok || file.length() == 0)
				throw new Exception("upload of " + file.getName() + " failed");


			// The target is cleared only after the upload is checked, so a failed upload leaves it
			// untouched. The CLRLIB result is not checked.
			runCommand(as400, "CLRLIB LIB(" + toLibrary + ")");
			// Restores all members of the saved library under the target library name.
			if (!runCommand(as400, "RSTLIB SAVLIB(" + library + ") DEV(*SAVF) SAVF(QGPL/" + library + ") MBROPT(*ALL) RSTLIB(" + toLibrary + ")"))
				throw new Exception("library: " + library + " not restored");
			Log.info("library: "+library+" successfully restored");
		}
		catch (Exception e)
		{
			Log.error(e);
			System.exit(1);
		}
		System.exit(0);
	}
    
	/**
	 * Logs only the first message text and id, both null when there are none, and returns the
	 * result of run().
	 */
	private static boolean runCommand(AS400 as400, String command) throws Exception
	{
		Log.info(command);
		String[] result = new String[2];
		CommandCall commandCall = new CommandCall( as400 );
		boolean ok = commandCall.run(command);
		if (commandCall.getMessageList().length > 0)
		{
			result[0] = commandCall.getMessageList()[0].getText();  
			result[1] = commandCall.getMessageList()[0].getID();
		}    
		Log.info(result[0]);
		Log.info(result[1]);
		return ok;
    }
}
