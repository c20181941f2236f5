package nl.quarara.util.generator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.Hashtable;

/**
 * Writes generated source in which generated regions lie between GEN_BEGIN id and GEN_END id tag
 * lines. The text between a GEN_END line and the next GEN_BEGIN line belongs to the user. That
 * text is read back from the old file and restored under the begin tag's id.
 */
public class SourceWriter {
    // HARDCODED CONSTANTS
    private static String commentStar1 = "// ********************************************************************";
    private static String commentStar2 = "// ***                                                              ***";

    private String fileName = null;
    private String backupName = null;
    private FileWriter outputFile = null;
    private File tempFile = null;
    private boolean singleBackup=true;
    private String lastTag = null;

    private Hashtable userCode = new Hashtable();

    /**
     * Instantiates a new file for output generated code.<P>
     * <OL>The following steps are taken:
     * <LI>If file already exists, then get the old user-defined source sections and copy it to a backup file.
     * <LI>Create a new "clean" file.
     * <LI>Write the header-comment for the file.
     * </OL><B>Important:</B> other classes <I>should</I> close the file.
     * @param outputRoot The root directory of the output.
     * @param pathOrPackageName The path or package name below the root.
     * @param argFileName The name of the file without the extension.
     * @param fileExtension The fileExtension to use.
     *
     */
    public void createOutputFile(String outputRoot, String pathOrPackageName, String argFileName, String fileExtension) throws IOException {
        // Matches the default tag of startSourceProtection(), so an endSourceProtection() before
        // any start still closes that tag. The clear stops sections of a previous file from
        // leaking into this one.
        lastTag = Integer.toString(Integer.MIN_VALUE);
        userCode.clear();
        // Keeps closeOutputFile from scheduling deletion of the previous file's backup.
        tempFile = null;
        // Dots in a package become directories, e.g. root "out" and "nl.a" give "out/nl/a".
        String pathName = outputRoot + File.separator + pathOrPackageName.replace('.', File.separatorChar);
        String qualifiedFileName = pathName + File.separator + argFileName;

        String fileName = qualifiedFileName + "." + fileExtension;
        this.fileName = fileName;
        File file = new File(fileName);
        if (!file.exists()) {
            /* create the directory if it does not exist yet */
            if (!new File(pathName).exists())
                new File(pathName).mkdirs();
        }
        else
            makeBackup(qualifiedFileName,file);

        outputFile = new FileWriter(fileName);

        writeLine("// This source was created on "+Calendar.getInstance().getTime().toString());
    }

    /**
     * Places the user-defined source fragment in the current position of the file
     * @param identifier            The identifier of the user-defined section to start
     * @param userEditDescription   description of what should be placed in here
     */
    public void insertUserEditPoint(int identifier, String userEditDescription) throws IOException {
        insertUserEditPoint(Integer.toString(identifier), userEditDescription);
    }

    /**
     * Places the user-defined source fragment in the current position of the file
     * @param identifier            The identifier of the user-defined section to start
     * @param userEditDescription   description of what should be placed in here
     */
    public void insertUserEditPoint(String identifier, String userEditDescription) throws IOException {
        // Closes the region opened under lastTag, writes the user text, then reopens under
        // identifier. The next endSourceProtection() therefore closes this identifier.
        endSourceProtection();

        String uc = (String)userCode.get(identifier.trim());
        // Only a missing section gets the description. A section that was empty is stored as ""
        // and stays empty.
        if (uc == null)
            writeLine("//  "+userEditDescription+"\n");
        else
            writeLine(uc);

        startSourceProtection(identifier);
    }

    /**
     * @return  the fully qualified file-name of the file
     */
    public String getFullyQualifiedFileName() {
        return fileName;
    }

    /**
     * Write the given string as a single line into the output
     * @param value the line to write
     */
    public void writeLine(String value) throws IOException {
        // Always writes "\n", whatever the platform line separator.
        outputFile.write(value+"\n");
    }

    /**
     * All output is written to file. This function closes file and if requested the backup.
     * @param keepBackup - true = file is kept,   false = file is destroyed on exit of the current VM
     */
    public void closeOutputFile(boolean keepBackup) throws IOException {
        outputFile.close();
        // deleteOnExit removes the backup only when the VM exits. Without a backup (new file),
        // nothing is deleted.
        if (!keepBackup && tempFile != null)
            tempFile.deleteOnExit();
    }

    /**
     * Writes a section header comment to the output, with the section name placed
     * in the middle of the line.  A newline is automatically appended.
     * @param sectionName   the name to place in the comment
     */
    public void writeSectionHeader(String sectionName) throws IOException {
            writeLine(commentStar1);
            
            StringBuffer sb = new StringBuffer(commentStar2);
            // With L the length of commentStar2 and n the name length, the name overwrites n
            // characters starting at start+5. Once n is L+6 or more, start+5 is negative and
            // replace throws.
            int start = (commentStar2.length()-6-sectionName.length())/2;
            sb.replace(start+5,start+5+sectionName.length(),sectionName);
            
            writeLine(sb.toString());
            writeLine(commentStar1+"\n");
    }

    /**
     * Creates a default source protection tag (Integer.MIN_VALUE).
     * The created is stored for the endSourceProtection(), so take care of nesting of source protection sections.
     * After calling this, source will not be formatted anymore (i.e. it will appear in the created file as it looks
     * in the source).
     */
    public void startSourceProtection() throws IOException {
        startSourceProtection(Integer.toString(Integer.MIN_VALUE));
    }

    /**
     * Creates a protected region of source.  After calling this, source will not be formatted
     * anymore (i.e. it will appear in the created file as it looks in the source).
     * @param identifier    This unique identifier is also stored for the endSourceProtection(), so take care of nesting of source protection sections.
     */
    private void startSourceProtection(String identifier) throws IOException {
        // Only one tag is remembered. A nested start overwrites it, so the outer region's end
        // repeats the inner id.
        writeLine(CodeGenerationTags.GEN_BEGIN+identifier);
        // store identifier so we can refer to it when calling endSourceProtection()
        lastTag = identifier;
    }

    /**
     * Ends a protected region of source.
     */
    public void endSourceProtection() throws IOException {
        writeLine(CodeGenerationTags.GEN_END+lastTag);
    }

    /**
     * Allows the type of backup-file to change from single-copy to timed backup. NOTE: the default is
     * SINGLE, so if the programmer needs to change the behavior it is done from within the application.
     * @param single  true = only one hard backup kept.  false = multiple backups kept, one per day and
     * time kept.
     */
    public void setSingleBackup(boolean single) {
        singleBackup = single;
    }

    /**
     * Determines if multiple backups are being saved of if only one backup will be saved.
     * @return  current state for single backup
     */
    public boolean getSingleBackup() {
        return singleBackup;
    }

    /*
     * Copies the given file to a backup file (optionally with a timestamp in its name) and
     * collects the user-defined source sections of the original.
     */
    private void makeBackup(String fileName,File file) throws IOException {
        // calculate backup-name
        StringBuffer sb = new StringBuffer();
        sb.append(fileName);

        if (!singleBackup) {
            Calendar c  = Calendar.getInstance();
            // MONTH is zero-based, hence +1. Fields are not zero-padded, e.g. minute 5 appears as
            // "5". Two backups within the same second share a name, and the later one overwrites
            // the earlier.
            sb.append("."+c.get(Calendar.YEAR)      +"_"
                         +(c.get(Calendar.MONTH)+1) +"_"
                         +c.get(Calendar.DAY_OF_MONTH)  +"~"
                         +c.get(Calendar.HOUR_OF_DAY)   +"_"
                         +c.get(Calendar.MINUTE)    +"_"
                         +c.get(Calendar.SECOND));
        }
        // In single mode the name is always name.bak, overwritten on every run.
        sb.append(".bak");
        String backupName = sb.toString();
        tempFile = new File(backupName);

        // read user code from original
        try {
            FileWriter backupFile = new FileWriter(tempFile);
            BufferedReader originalFile = new BufferedReader(new FileReader(file));

            StringBuffer uc = new StringBuffer();
            try {
                while (true) {
                    String line = originalFile.readLine();
                    if (line == null)
                        break;

                    // write original to backup
                    backupFile.write(line+"\n");

                    // The end tag is tested first, so a line holding both tags counts as an end.
                    // Tags are found anywhere in a line.
                    if (line.indexOf(CodeGenerationTags.GEN_END) >= 0) {
                        uc.setLength(0);
                    }
                    else {
                        int i = line.indexOf(CodeGenerationTags.GEN_BEGIN);
                        if (i >= 0)
                            userCode.put(line.substring(i+CodeGenerationTags.GEN_BEGIN.length()).trim(),uc.toString());
                        else {
                            if (uc.length()>0)
                                uc.append("\n");
                            uc.append(line);
                        }
                    }
                }
            }
            catch (Exception e) {
                // stop on the first read or write error: the original is not overwritten
                throw e;
            }
            finally {
                backupFile.close();
                originalFile.close();
            }
        }
        catch (Exception io) {
            // Prints the trace and rethrows the same exception, so createOutputFile stops before
            // truncating the file.
            io.printStackTrace();
            throw io;
        }
    }
}
