package nl.quarara.util;

import com.ibm.as400.access.AS400Message;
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
        // Writes number/user/name on one line, then one line per message with id, type, severity,
        // date, program, text, help and substitution data, each followed by ';'. The given buffer
        // is appended to and returned.
        try{            
        	sb.append(job.getNumber());
        	sb.append('/');
        	sb.append(job.getUser());
        	sb.append('/');
        	sb.append(job.getName());
        	sb.append(LINESEPARATOR);
            JobLog jobLog = job.getJobLog();
            Enumeration<QueuedMessage> messages = jobLog.getMessages();
            while (messages.hasMoreElements()) {
            	QueuedMessage queuedMessage = messages.nextElement();
               	sb.append(queuedMessage.getID());sb.append(';');
               	sb.append(getType(queuedMessage.getType()));sb.append(';');
               	sb.append(queuedMessage.getSeverity());sb.append(';');
                sb.append(queuedMessage.getDate().getTime());sb.append(';');
                sb.append(queuedMessage.getFromProgram());sb.append(';');
                sb.append(queuedMessage.getText());sb.append(';');
                sb.append(queuedMessage.getHelp());sb.append(';');
                // Keeps the column in place when there is no substitution data.
                if(queuedMessage.getSubstitutionData() == null){
                	sb.append("");
                }else{
                	sb.append(queuedMessage.getSubstitutionData());
                }
                sb.append(';');
                sb.append(LINESEPARATOR);
            }
        }catch( Exception e){
            // Failures are not thrown. What was already appended stays in the buffer and the
            // exception message follows it.
            e.printStackTrace();
            sb.append(e.getMessage());
        }
        return sb;
    }

	 // maps the message type codes of the joblog to readable names
	 private static String getType(int type){
    	// Codes not listed come back as the number itself.
    	switch (type){
    		case AS400Message.COMPLETION : return "COMPLETION";
    		case AS400Message.DIAGNOSTIC : return "DIAGNOSTIC";
    		case AS400Message.INFORMATIONAL : return "INFORMATIONAL";
    		case AS400Message.INQUIRY : return "INQUIRY";
    		case AS400Message.SENDERS_COPY : return "SENDERS_COPY";
    		case AS400Message.REQUEST : return "REQUEST";
    		case AS400Message.REQUEST_WITH_PROMPTING : return "REQUEST_WITH_PROMPTING";
    		case AS400Message.NOTIFY : return "NOTIFY";
    		case AS400Message.ESCAPE : return "ESCAPE";
    		case AS400Message.NOTIFY_NOT_HANDLED : return "NOTIFY_NOT_HANDLED";
    		case AS400Message.ESCAPE_NOT_HANDLED : return "ESCAPE_NOT_HANDLED";
    		case AS400Message.REPLY_NOT_VALIDITY_CHECKED : return "REPLY_NOT_VALIDATY_CHECKED";
    		case AS400Message.REPLY_VALIDITY_CHECKED : return "REPLY_VALIDATY_CHECKED";
    		case AS400Message.REPLY_MESSAGE_DEFAULT_USED : return "REPLY_MESSAGE_DEFAULT_USED";
    		case AS400Message.REPLY_SYSTEM_DEFAULT_USED : return "REPLY_SYSTEM_DEFAULT_USED";
    		case AS400Message.REPLY_FROM_SYSTEM_REPLY_LIST : return "REPLY_FROM_SYSTEM_REPLY_LIST";
    	}
    	return Integer.toString(type);
   }


}
