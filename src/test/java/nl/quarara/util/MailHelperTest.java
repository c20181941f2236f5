package nl.quarara.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;

import javax.mail.BodyPart;
import javax.mail.Message.RecipientType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * GreenMail is the stand-in for an SMTP server.
 */
class MailHelperTest {

	@Test
	void sendMailDeliversRecipientsPartsAndUrgency() throws Exception {
		int port;
		// Port 0 lets the system pick a free port, closed again so GreenMail can bind it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		GreenMail greenMail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		greenMail.start();
		try {
			byte[] photo = {(byte) 0xFF, (byte) 0xD8, 1, 2};
			MailHelper.sendMail("127.0.0.1", port, "jan@mail.example, piet@mail.example", "kees@mail.example",
					"boss@mail.example", "me@mail.example", "Passes", "Hand them in", "<b>today</b>".getBytes(),
					"text/html", "cotag.jpg", photo, "image/jpeg", true);

			// two TO, one CC and one BCC recipient
			MimeMessage[] received = greenMail.getReceivedMessages();
			// GreenMail keeps one copy per recipient, so one send gives four messages.
			assertEquals(4, received.length);
			MimeMessage message = received[0];
			assertEquals("jan@mail.example, piet@mail.example", InternetAddress.toString(message.getRecipients(RecipientType.TO)));
			assertEquals("kees@mail.example", InternetAddress.toString(message.getRecipients(RecipientType.CC)));
			// BCC addresses travel only in the SMTP envelope, never in a header.
			assertNull(message.getRecipients(RecipientType.BCC));
			// The last argument true sets both the Priority and the Importance header.
			assertEquals("Urgent", message.getHeader("Priority")[0]);
			assertEquals("high", message.getHeader("Importance")[0]);

			MimeMultipart parts = (MimeMultipart) message.getContent();
			// Parts in order: the plain text, the byte content with its own type, then the
			// attachment.
			assertEquals(3, parts.getCount());
			assertTrue(((String) parts.getBodyPart(0).getContent()).startsWith("Hand them in"));
			assertTrue(parts.getBodyPart(1).getContentType().startsWith("text/html"));
			// The html bytes arrive unchanged when read raw from the part.
			assertEquals("<b>today</b>", new String(parts.getBodyPart(1).getInputStream().readAllBytes()));
			BodyPart attachment = parts.getBodyPart(2);
			assertEquals("cotag.jpg", attachment.getFileName());
			assertTrue(attachment.getContentType().startsWith("image/jpeg"));
			assertArrayEquals(photo, attachment.getInputStream().readAllBytes());
		} finally {
			greenMail.stop();
		}
	}
}
