/*
 * Uploads a local ISO image to an IBM i system and mounts it in the virtual optical drive
 * OPTVRT01. The single argument is the base file name: "WORK1" becomes WORK1.ISO, read from the
 * working directory and stored as /imgclg/work/WORK1.ISO. After the upload, CL commands run in a
 * fixed order: create the device, vary it on, create the WORK catalog over the directory, set the
 * file attribute, add the image as a catalog entry, then load the catalog into the device.
 */
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400FTP;
import com.ibm.as400.access.CommandCall;

import java.io.File;

import nl.quarara.jeelog.Log;

class UploadISO {
    public static void main(String[] args) throws Exception {
        String imgclg = "";

        // Any argument count other than one leaves the name empty, so the run stops at the check
        // below.
        if (args.length == 1) {
            imgclg = args[0];
        }

        Log.info("imgclg: " + imgclg);

        if (imgclg.length() == 0) {
            Log.error("ImageCatalog is niet opgegeven");
            System.exit(1);
        }

        try {
            // The goal is to upload an ISO file to the '/imgclg/work' folder
            // and add it in AS400 to the virtual optical drive 'optvrt01'
            // the command to add it is: ADDIMGCLGE IMGCLG(WORK) FROMFILE('/imgclg/work/isofile.ISO')
            String fileName = imgclg + ".ISO";
            Log.info("searching for: " + fileName);
            // For a missing file, length() reports 0 instead of failing, so the logged size is the
            // first sign of a wrong name.
            File file = new File(fileName);

            Log.info("file size is: " + file.length());

            // No system, user or password is given and the GUI is enabled, so the sign-on values
            // come from the toolbox prompt.
            AS400 as400 = new AS400();
            as400.setGuiAvailable(true);
            as400.setShowCheckboxes(false);
            as400.connectService(AS400.FILE);

            String command = "QSH CMD('mkdir /imgclg/work')";
            runCommand(as400, command);

            AS400FTP ftp = new AS400FTP(as400);
            ftp.setDataTransferType(AS400FTP.BINARY);
            // Binary transfer keeps the image bytes unchanged.
            boolean ok = ftp.put(file, "/imgclg/work/" + fileName);
            Log.info("upload finished: " + ok);

            ftp.disconnect();
            // Stopping here keeps the catalog commands from running against a file that never
            // arrived.
            if (!ok)
                throw new Exception("upload of " + fileName + " failed");

            command = "CRTDEVOPT DEVD(OPTVRT01) RSRCNAME(*VRT) TEXT('Virtual Optical OPTVRT01')";
            runCommand(as400, command);

            command = "VRYCFG CFGOBJ(OPTVRT01) CFGTYPE(*DEV) STATUS(*ON)";
            runCommand(as400, command);

            command = "CRTIMGCLG IMGCLG(WORK) DIR('/imgclg/work') TEXT('Image work directory')";
            runCommand(as400, command);

            command = "CHGATR OBJ('/imgclg/work/" + fileName + "') ATR(*ALWSAV) VALUE(*NO)";
            runCommand(as400, command);

            command = "ADDIMGCLGE IMGCLG(WORK) FROMFILE('/imgclg/work/" + fileName + "')";
            runCommand(as400, command);

            command = "LODIMGCLG IMGCLG(WORK) DEV(OPTVRT01) OPTION(*LOAD)";
            runCommand(as400, command);

        } catch (Exception e) {
            Log.error(e);
            System.exit(1);
        }

        System.exit(0);
    }

    /**
     * Results come only from the first returned message's text and ID. With no messages, both
     * logged lines are null.
     */
    private static void runCommand(AS400 as400, String command) throws Exception {
        Log.info(command);
        String[] result = new String[2];
        CommandCall commandCall = new CommandCall(as400);
        commandCall.run(command);
        if (commandCall.getMessageList().length > 0) {
            result[0] = commandCall.getMessageList()[0].getText();
            result[1] = commandCall.getMessageList()[0].getID();
        }
        Log.info(result[0]);
        Log.info(result[1]);
    }
}
