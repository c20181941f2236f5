package nl.quarara.util;

import java.io.FileInputStream;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * MailHelper to send a mail by providing message, attachment and recipients,
 * with message and attachment as byte arrays.
 */
public abstract class MailHelper {
	public static final String SEPARATOR = ",";
	private final static String MAILTO = "John.Doe, Jane.Roe";
	
	/**
	 * mailTo is required; it is split on commas and each address is trimmed. CC and BCC may be
	 * null or empty. Parts are added in the order text, textData, file, and a null part is left
	 * out.
	 */
	public static void sendMail(String smtpHost, int port, String mailTo, String mailCC, String mailBCC, 
                         String mailFrom, String subject, String text,
                         byte[] textData, String mimeType, String fileName, byte[] fileData, String fileType,
                         boolean urgent) throws Exception{


		// The host and port are written into the JVM-wide system properties, visible to all code
		// in the process.
		Properties systemproperties = System.getProperties();
		systemproperties.put("mail.smtp.host", smtpHost);
		systemproperties.put("mail.smtp.port", ""+port);
		System.setProperties(systemproperties);

		// Session.getDefaultInstance returns the session created on its first call, so its
		// properties come from that call.
		Session session = Session.getDefaultInstance(System.getProperties(), null);
		MimeMessage message = new MimeMessage(session);
		StringTokenizer st = new StringTokenizer(mailTo, SEPARATOR);
		while (st.hasMoreTokens()){
			message.addRecipient(Message.RecipientType.TO, new InternetAddress(st.nextToken().trim()));
		}
		if (mailCC != null && mailCC.length() > 0){
			st = new StringTokenizer(mailCC, SEPARATOR);
			while (st.hasMoreTokens()){
				message.addRecipient(Message.RecipientType.CC, new InternetAddress(st.nextToken().trim()));
			}
		}	

		if (mailBCC != null && mailBCC.length() > 0){
			st = new StringTokenizer(mailBCC, SEPARATOR);
			while (st.hasMoreTokens()){
				message.addRecipient(Message.RecipientType.BCC, new InternetAddress(st.nextToken().trim()));
			}
		}

		message.addFrom(new Address[] { new InternetAddress(mailFrom)});
		
		message.setSentDate(new Date());
		message.setSubject(subject);

		if (urgent) {
			message.addHeader("Priority", "Urgent");
			message.addHeader("Importance", "high");
		}

		MimeMultipart mimeMultipart = new MimeMultipart();
		if (text != null){
			MimeBodyPart messagePart = new MimeBodyPart();
			messagePart.setText(text+"\n\r");
			mimeMultipart.addBodyPart(messagePart);
		}
		if (textData != null){
			MimeBodyPart bodyPart = new MimeBodyPart();
			
			// No file name is set, so this part goes out as body content of mimeType.
			DataSource dataSource = new ByteArrayDataSource(null, mimeType, textData);
			bodyPart.setDataHandler(new DataHandler(dataSource));

			mimeMultipart.addBodyPart(bodyPart);
		}

		if (fileData != null){
			MimeBodyPart bodyPart = new MimeBodyPart();
			// The file name makes mail clients show this part as an attachment.
			bodyPart.setFileName(fileName);

			DataSource dataSource = new ByteArrayDataSource(fileName, fileType,  fileData);
			bodyPart.setDataHandler(new DataHandler(dataSource));

			mimeMultipart.addBodyPart(bodyPart);
		}

		message.setContent(mimeMultipart);
  	Transport.send(message);
	}

	/**
	 * @param args
	 * @throws Exception 
	 */
	public static void main(String[] args) throws Exception {
		
		StringBuffer sb = new StringBuffer();
		String[] address = MAILTO.split(SEPARATOR);
		for (int i = 0; i< address.length; i++){
			sb.append(address[i].toLowerCase());
			sb.append("@mail.example");
			if (i<address.length-1){
				sb.append(SEPARATOR);
			}
		}
		String mailTo = sb.toString();
		
		String fileName = "cotag.jpg";
		FileInputStream fis = new FileInputStream(fileName);
		// available() is taken as the file size, and the file is read in one call.
		byte[] bytes = new byte[fis.available()];
		fis.read(bytes);
		fis.close();
		
		
		MailHelper.sendMail(
				"smtp.example",25,
				mailTo,
				null,
				null,
				"urgent@mail.example",
				"Toegangspasjes",
				"In verband met gestegen licentiekosten van het pasjessysteem wordt iedereen verzocht de toegangspasjes bij de receptie in te leveren.\nKun je, gezien de administratieve afwikkeling, dit bij voorkeur vandaag nog doen.\nBij voorbaat dank voor je bereidwillige medewerking.",
				null,
				null,
				fileName,
				bytes,
				"image/jpeg",
				true);

		System.exit(0);
	}

	
}
