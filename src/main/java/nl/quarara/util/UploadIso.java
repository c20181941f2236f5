/*
 * Command-line program that uploads a local consist.iso to the system and mounts it on a virtual
 * optical device. main connects with a fixed user profile and allows GUI sign-on prompts. It runs
 * CL commands through runCommand to prepare the device and a fresh CONSIST image catalog,
 * transfers the file by FTP into the catalog directory, then adds it as an entry and loads the
 * catalog. The process exits with 1 on any exception and 0 otherwise.
 */
package nl.quarara.util;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400FTP;
import com.ibm.as400.access.CommandCall;
import com.ibm.as400.access.IFSFile;

import java.io.File;

import nl.quarara.jeelog.Log;

public class UploadIso
{


  public static void main(String[] args) throws Exception
  {
    try
    {
      File file = new File("consist.iso");
      Log.info(file.getName());
      Log.info("" + file.length());
      AS400 as400 = new AS400();
      as400.setUserId("QSECOFR");
      as400.setGuiAvailable(true);
      as400.setShowCheckboxes(false);
      as400.connectService(AS400.FILE);
      runCommand(as400,"CRTDEVOPT DEVD(OPTVRT01) RSRCNAME(*VRT) TEXT('Virtual Optical OPTVRT01')");
      runCommand(as400,"VRYCFG CFGOBJ(OPTVRT01) CFGTYPE(*DEV) STATUS(*ON)");
      // The old catalog is unloaded and deleted before being recreated, so each run starts from an
      // empty one. Their messages are only logged, and the next step runs regardless.
      runCommand(as400,"LODIMGCLG DEV(OPTVRT01) OPTION(*UNLOAD)");
      runCommand(as400,"DLTIMGCLG IMGCLG(CONSIST) KEEP(*NO)");
      runCommand(as400,"CRTIMGCLG IMGCLG(CONSIST) DIR('/imgclg/CONSIST') TYPE(*OPT) CRTDIR(*YES) TEXT('Image Catalog CONSIST')");

      AS400FTP ftp = new AS400FTP(as400);
      // binary transfer
      ftp.setDataTransferType(AS400FTP.BINARY);
      // Binary mode keeps the image bytes unchanged. The work directory is created over IFS before
      // the transfer writes into it.
      IFSFile ifsFile = new IFSFile(as400,"/imgclg/CONSIST/work");
      ifsFile.mkdirs();
      boolean ok = ftp.append(file,"/imgclg/CONSIST/work/consist.iso");
      Log.info("upload finished: " + ok);
      ftp.disconnect();
      
      // The entry is added only after the upload has returned, and the catalog is loaded on the
      // device last.
      runCommand(as400,"ADDIMGCLGE IMGCLG(CONSIST) FROMFILE('/imgclg/CONSIST/work/consist.iso')");
      runCommand(as400,"LODIMGCLG IMGCLG(CONSIST) DEV(OPTVRT01) OPTION(*LOAD)");
    }
    catch (Exception e)
    {
      Log.error(e);
      System.exit(1);
    }
    
    System.exit(0);
  }

  /**
   * Runs one CL command and logs the text and ID of its first message, or null twice when there
   * are none. Command outcomes reach main only through these log lines.
   */
  private static void runCommand(AS400 as400, String command) throws Exception
  {
    Log.info(command);
    String[] result = new String[2];
    CommandCall commandCall = new CommandCall(as400);
    commandCall.run(command);
    if (commandCall.getMessageList().length > 0)
    {
      result[0] = commandCall.getMessageList()[0].getText();
      result[1] = commandCall.getMessageList()[0].getID();
    }
    Log.info(result[0]);
    Log.info(result[1]);
  }
  
}
