package nl.quarara.util;

import com.ibm.as400.access.Job;
import com.ibm.as400.access.JobLog;
import com.ibm.as400.access.QueuedMessage;

import java.util.Enumeration;

/**
 * Helper Class to get a String representation of the messages currently 
 * standing in the joblog of a specific Job object.
 */
public abstract class JobMessageHelper {
	private final static String LINESEPARATOR = System.getProperty("line.separator");

	/**
	 * Appends joblog information to the given StringBuffer
	 * @param job
	 * @throws Exception
	 */
	public static StringBuffer getJobMessages(Job job, StringBuffer sb) throws Exception{
        try{            
        	sb.append(job.getNumber());
        	sb.append('/');
        	sb.append(job.getUser());
        	sb.append('/');
        	sb.append(job.getName());
        	sb.append(LINESEPARATOR);
            JobLog jobLog = job.getJobLog();
            Enumeration att = jobLog.getMessages();
            while (att.hasMoreElements()) {
            	QueuedMessage queuedMessage = (QueuedMessage)att.nextElement();
               	sb.append(queuedMessage.getID());sb.append(';');
               	sb.append(getType(queuedMessage.getType()));sb.append(';');
               	sb.append(queuedMessage.getSeverity());sb.append(';');
                sb.append(queuedMessage.getDate().getTime());sb.append(';');
                sb.append(queuedMessage.getFromProgram());sb.append(';');
                sb.append(queuedMessage.getText());sb.append(';');
                sb.append(queuedMessage.getHelp());sb.append(';');
                if(queuedMessage.getSubstitutionData() == null){
                	sb.append("");
                }else{
                	sb.append(queuedMessage.getSubstitutionData());
                }
                sb.append(';');
                sb.append(LINESEPARATOR);
            }
        }catch( Exception e){
            e.printStackTrace();
            sb.append(e.getMessage());
        }
        return sb;
    }

	 // maps the message type codes of the joblog to readable names
	 private static String getType(int type){
    	switch (type){
    		case 1 : return "COMPLETION";
    		case 2 : return "DIAGNOSTIC";
    		case 4 : return "INFORMATIONAL";
    		case 5 : return "INQUIRY";
    		case 6 : return "SENDERS_COPY";
    		case 8 : return "REQUEST";
    		case 10 : return "REQUEST_WITH_PROMPTING";
    		case 14 : return "NOTIFY";
    		case 15 : return "ESCAPE";
    		case 16 : return "NOTIFY_NOT_HANDLED";
    		case 17 : return "ESCAPE_NOT_HANDLED";
    		case 21 : return "REPLY_NOT_VALIDATY_CHECKED";
    		case 22 : return "REPLY_VALIDATY_CHECKED";
    		case 23 : return "REPLY_MESSAGE_DEFAULT_USED";
    		case 24 : return "REPLY_SYSTEM_DEFAULT_USED";
    		case 25 : return "REPLY_FROM_SYSTEM_REPLY_LIST";
    	}
    	return Integer.toString(type);
   }


}
