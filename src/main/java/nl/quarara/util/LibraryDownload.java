package nl.quarara.util;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400FTP;
import com.ibm.as400.access.CommandCall;

import java.io.File;

import nl.quarara.jeelog.Log;

/**
 * Saves a library to a save file in QGPL and downloads that save file.
 */
public class LibraryDownload
{
	/**
	 * Arguments are the library and a target directory, which is used only when exactly two are
	 * given. The local file name keeps the case given, while the library name is upper-cased.
	 */
	public static void main(String[] args) throws Exception
	{
		if (args.length == 0)
			throw new Exception("library is missing");
		String library = args[0];
		String toFile = library + ".savf";
		if (args.length == 2)
			toFile = args[1] + "/" + toFile;
		library = library.toUpperCase();
		try
		{
			AS400 as400 = new AS400();
			as400.setGuiAvailable(true);
			as400.setShowCheckboxes(false);
			as400.connectService(AS400.FILE);
  			// Only the SAVLIB result is checked, so an already existing save file does not stop
  			// the run. CLRSAVF empties it before the save.
  			runCommand(as400, "CRTSAVF QGPL/" + library);
			runCommand(as400, "CLRSAVF QGPL/" + library);
			if (!runCommand(as400, "SAVLIB LIB(" + library + ") DEV(*SAVF) SAVF(QGPL/" + library + ") TGTRLS(*PRV) UPDHST(*NO) DTACPR(*YES)"))
				throw new Exception("library: " + library + " not saved");
			
			File file = new File(toFile);
			AS400FTP ftp = new AS400FTP(as400);
			// Binary mode keeps the save file bytes unconverted.
			ftp.setDataTransferType(AS400FTP.BINARY);
			if (!ftp.get("QSYS.LIB/QGPL.LIB/" + library + ".FILE", file))
				throw new Exception("download of " + library + " failed");
			ftp.disconnect();
			Log.info("file size is: "+file.length());
			Log.info("savefile successfully downloaded");
		}
		catch (Exception e)
		{
			Log.error(e);
			// Exit code 1 for any failure after the argument check, 0 otherwise.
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
