package nl.quarara.util.socket.requestdispatcher;

import java.io.DataInputStream;
import java.io.EOFException;
import java.net.Socket;

import nl.quarara.util.http.CorruptParameterException;
import nl.quarara.util.http.DecodedURLParameters;

/**
 * Production : RequestDispatcher<br>
 * *********************************************************************************************<br>
 * Description: A requestDispatcher-object represents -exactly- one incoming external* request<br>
 * for ins main purpel there are two
 * constructors. One with arguments for server side use only and one
 * with the encoded string. On serverside you need first the one with
 * the normal arguments and encode this one. The encoded String
 * containing all info needed (plus a range of cheksum) can be
 * transported. at the clientside (jsp, jws) use the encoded string to
 * create yourself an request object.<br>
 */
public class ExternalRequest extends DecodedURLParameters {
  private static final long serialVersionUID = 1L;
  private String userId = "";
  private String password = "";
  private String answerHost = "";
  /**
   * -1 means no port is set. A Socket cannot be opened on it, so getRequestData needs a real port.
   */
  private int answerPort = -1;
  /**
   * Null means the data has not been fetched yet. getRequestData then reads it from the answer
   * host.
   */
  private String requestData = null; // contains the encoded information for the actual request
  private boolean replyExpected = false;

  /** decode is used and needs to implement this*/
  public ExternalRequest(String encodedString) throws Exception {
    try {
      // Only a CorruptParameterException gives decode2 a second try. Any other exception, or a
      // failure of decode2, propagates.
      decode(encodedString);
    } catch (CorruptParameterException e) {
      decode2(encodedString);
    }
    // Set after decoding, so it overrides the decoded last field: a request built from an encoded
    // string always expects one reply.
    replyExpected = true;
  }

  /** answer host is used to construct the request "unit" just before sending */
  public ExternalRequest(String answerHost, int answerPort) {
    this.answerHost = answerHost;
    this.answerPort = answerPort;
  }

  public ExternalRequest(String userId, String password, String answerHost, int answerPort, String requestData) {
    this.userId = userId;
    this.password = password;
    this.answerHost = answerHost;
    this.answerPort = answerPort;
    this.requestData = requestData;
  }

  public String getAnswerHost() {
    return answerHost;
  }

  public int getAnswerPort() {
    return answerPort;
  }

  public String getPassword() {
    return password;
  }

  public String getUserId() {
    return userId;
  }

  public void setAnswerHost(String string) {
    answerHost = string;
  }

  public void setAnswerPort(int i) {
    answerPort = i;
  }

  public void setPassword(String string) {
    password = string;
  }

  public void setUserId(String string) {
    userId = string;
  }

  /**
   * nothing to validate
   */
  protected void validate() throws CorruptParameterException {
    return;
  }

  /**
   * Answer the requested data to the running instance of the browser
   * @param reply    reply text
   * @throws Exception
   */
  public void reply(String reply) throws Exception {
    // A reply can be sent only once. A second call throws.
    if (!replyExpected) {
      throw new Exception("No reply excpected!");
    }
    RequestDispatcher.sendRequestAnswer(reply, getAnswerHost(), getAnswerPort());
    // Cleared only after the send succeeded. If sendRequestAnswer throws, the flag stays true and
    // finalize will still try AUTO_REPLY.
    replyExpected = false;
  }

  public String toString() {
    // The password is masked. getRequestData may open a socket here when no request data is held
    // yet.
    return "UserId   = " + getUserId() + "\nPassword = non-of-your-business\nAnswerHost= " + getAnswerHost() + "\nAnswerPort= " + getAnswerPort() + "\nRequestdata= " + getRequestData();

  }

  public static void main(String[] args) {
    try {
      ExternalRequest re = new ExternalRequest("testuser", "secret", "myhost", 1235, "my payload Data");
      System.out.println(" ================== original state ===");
      System.out.println(re.toString());
      String x = re.encode();

      // Drops PARAMETER_ID and the one character after it, leaving only the encoded data.
      ExternalRequest re2 = new ExternalRequest(x.substring(PARAMETER_ID.length() + 1));
      System.out.println(" ================== encoded/decoded state ===");
      System.out.println(re2.toString());

      x = x.substring(0, 10) + "X" + x.substring(11);
      System.out.println(" ================== string changed state (checksum must fail!) ===");
    } catch (Exception e) {
      System.out.println(e.getMessage());
      e.printStackTrace();
    }

  }

  public String getRequestData() {
    // when no request data is present, fetch it from the answer host
    try {
      // Fetched at most once per success. A failed fetch is only printed and leaves null, so the
      // next call tries again.
      if (requestData == null) {
        requestData = getRequestXML(getAnswerHost(), getAnswerPort());
      }
    } catch (Exception e) {
      System.out.println("ERROR during reading the external xml request data");
      e.printStackTrace();
    }
    return requestData;
  }

  public void setRequestData(String requestData) {
    this.requestData = requestData;
  }

  /**
   * Why is there an autoreply?
   * When the user has no button on his screen to complete an answer
   * and the seesion(browser window) is closed then we also abort the
   * process to come to an answer
   */
  protected void finalize() throws Throwable {
    // is there an answer, if not send one automaticly
    if (replyExpected) {
      // This runs on the finalizer thread. An exception thrown from finalize is ignored by the
      // JVM, so a failed auto reply goes unnoticed.
      reply("AUTO_REPLY");
    }
  }

  /**
   * The reply method sets this indicator to false.
   */
  public boolean isReplyExpected() {
    return replyExpected;
  }

  public void setReplyExpected(boolean replyExpected) {
    this.replyExpected = replyExpected;
  }

  /**
   * Reads the xml request data from the given host and port.
   * Does not concern an instance of the actual object.
   */
  public static String getRequestXML(String host, int port) throws Exception {
    String answerStr = "";
    Socket probe = null;
    try {
      // A null or blank host means localhost.
      if (host == null || host.trim().equals("")) {
        host = "localhost";
      }

      probe = new Socket(host,port);

      DataInputStream inputStream  = new DataInputStream(probe.getInputStream());
      if (probe == null || inputStream == null)  {
        throw new Exception("Socket Initialisation error");
      }

      answerStr = readInputStream(inputStream);
    }  catch(Exception e) {
      System.out.println("RequestDispatcher::getRequestXML - error during reading xml request!");
      e.printStackTrace();
      throw(e);
    } finally {
      // The socket is always closed, also when the read fails. The exception is logged and
      // rethrown.
      if (probe != null) {
        probe.close();
      }
    }
    return (answerStr);
  }

  public static String readInputStream(DataInputStream inputStream) throws Exception {
    StringBuffer answer =new StringBuffer();
    String s = "";
    int bufferSize = 300;
    byte[] b = new byte[bufferSize];

    int bytesRead = inputStream.read(b);
    int lastChar = 0;
    // result -1 means the other side closed the stream before sending anything
    if (bytesRead == -1) {
      throw new EOFException("Stream closed before any data was sent");
    }
    while (bytesRead != -1) {
      // ISO-8859-1 maps each byte to exactly one char, so byte 0xFF becomes char 255 (EOT) and no
      // character is split across 300-byte reads.
      s = new String(b,0,bytesRead,"ISO-8859-1");
      answer.append(s);
      lastChar = answer.length()-1;
      // the EOT character marks the end of the transmission
      if (answer.charAt(lastChar) == RequestDispatcher.EOT) {
        return answer.substring(0,lastChar);
      }
      // now read the next page (if there is any)
      bytesRead = inputStream.read(b);
    }
    return answer.toString();
  }

  /**
   * The order of the fields is important!
   */
  protected String getEncodeData() {
    // Field order must match the case numbers in setDecodeData: 0 userId, 1 password, 2
    // answerHost, 3 answerPort, 4 requestData, 5 replyExpected.
    StringBuffer sb = new StringBuffer();
    sb.append(userId+SEPERATOR);
    sb.append(password+SEPERATOR);
    sb.append(answerHost+SEPERATOR);
    sb.append(answerPort+SEPERATOR);
    // no request data is sent as an empty field: the page then fetches it from the answer host
    sb.append((requestData == null ? "" : requestData)+SEPERATOR);
    // this field needs to be the last otherwise the seperator handling goes wrong
    // and the checksum is not read properly!
    sb.append(replyExpected);
    return sb.toString();
  }

  protected void setDecodeData(String decodedData) {
    // an empty field keeps its place and leaves the field's default
    String[] fields = decodedData.split(SEPERATOR, -1);
    for (int i = 0; i < fields.length; i++) {
      // An empty value cannot be decoded. For requestData this keeps null, so the data is later
      // fetched from the answer host.
      if (fields[i].length() == 0) {
        continue;
      }
      switch(i) {
        case 0:
          setUserId(fields[i]);
          break;
        case 1:
          setPassword(fields[i]);
          break;
        case 2:
          setAnswerHost(fields[i]);
          break;
        case 3:
          // Throws NumberFormatException when the port field is not a number.
          setAnswerPort(Integer.parseInt(fields[i]));
          break;
        case 4:
          setRequestData(fields[i]);
          break;
        case 5:
          // Any text other than "true" (ignoring case) gives false. Fields after index 5 are
          // ignored.
          setReplyExpected(Boolean.parseBoolean(fields[i]));
          break;
      }
    }
  }
}
