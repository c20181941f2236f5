package nl.quarara.util.socket.requestdispatcher;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

/**
 * Production : RequestDispatcher  <br>
 * *********************************************************************************************<br>
 * Description: The RequestDispatcher listens to a socket and starts the incoming requests in a new<br>
 * or exiting Browser.<br>
 * The outgoing (answer) port is constant but sending data to that port is done<br>
 * by using java scripts thru a JWS applet<br>
 */
public class RequestDispatcher extends Thread {
  // End Of Transsmission
  // This char is send as the last char of an request.
  // the server need this token to handle the transmission properly
  public static final char EOT = 255;
  /**
   * Text sent by stopRunning. handleRequest gives no reply to it, so the loop goes back to test
   * handleRequests.
   */
  private static final String STOP_SOCKET_SERVER = "Manual stop request received!";
  boolean handleRequests = true;
  String userId = null;
  String password = null;
  String responseHost = null;
  String requestEnhancementEncoded = null;

  // codeBase is the location from which the RequestDispatcherAnswerApplet will be loaded
  String codeBase = "";

  ServerSocket serverSocket = null;
  Socket clientSocket = null;

  PrintStream	outputStream = null;
  DataInputStream inputStream = null;

  RequestDispatcherListener listener = null;

  /**
   * Default ports: requests come in on 2000, and pages answer on 2001.
   */
  int requestPort = 2000;
  int answerPort  = 2001;

  public RequestDispatcher(String userId, String password) throws Exception {
    initialize(userId,password);
  }

  public RequestDispatcher(String userId, String password, int requestPort)  throws Exception {
    this.requestPort = requestPort;
    initialize(userId,password);
  }

  public RequestDispatcher(String userId, String password, int requestPort,int answerPort) throws Exception {
    this.requestPort = requestPort;
    this.answerPort  = answerPort;
    initialize(userId,password);
  }

  private void initialize(String userId, String password) throws Exception {
    this.userId   = userId;
    this.password = password;

    // which host is "this" host
    responseHost = InetAddress.getLocalHost().getHostAddress();
  }

  public void run() {
    try {

      serverSocket = new ServerSocket(requestPort);
      if (listener != null) {
        listener.started();
      }
      // Blocks until the first client connects. Only one client connection is served at a time.
      startPortListener();
      while (handleRequests) {
        handleRequest();
      }
    } catch (Exception e) {
      error(e.getMessage());
      e.printStackTrace();
    } finally {
      try {
        if (clientSocket != null) {
          clientSocket.close();
        }
        if (serverSocket != null) {
          serverSocket.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  private void handleRequest() throws Exception {
    try {
      String request = getRequest();
      // Split the request into the url part and the xml payload
      int dataStart = request.indexOf("requestData=") == -1 ? request.length() : request.indexOf("requestData=") + 12;
      String requestPart1 = request.substring(0, dataStart);
      String xml          = request.substring(dataStart);
      show("Request: " + request);
      if (request.startsWith("http")) {
        request = enhanceRequest(requestPart1);
        reply(getAnswer(request, xml).toString());
      } else {
        // The stop text gets no reply, so the loop can end.
        if (!request.startsWith(STOP_SOCKET_SERVER)) {
          request = createPage("Request ", request);
          reply(getAnswer(request, xml).toString());
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      // Every failure is still answered to the client as "Error=" plus the message, so the
      // client's read terminates.
      reply("Error=" + e.getMessage());
    }
  }

  /**
   * Opens the browser, listens on the answer port, hands the xml payload to the first connection
   * and reads the answer from the second.
   */
  private String getAnswer(String request, String xml) throws Exception {
    ServerSocket browserServerSocket = null;
    Socket browserSocket = null;

    Process process = BrowserLauncher.displayURL(request);
    process.waitFor();

    if (listener != null) {
      listener.startWaitForReply();
    }

    // The answer port listens only while one reply is awaited. It is closed in finally.
    browserServerSocket = new ServerSocket(getAnswerPort());
    String answer;
    try {
      browserSocket = browserServerSocket.accept();

      DataOutputStream outputStream = new DataOutputStream(browserSocket.getOutputStream());
      // writeBytes keeps only the low byte of each char, so EOT goes out as 0xFF and chars above
      // 255 lose their high byte.
      outputStream.writeBytes(xml.trim() + RequestDispatcher.EOT);
      outputStream.flush();
      browserSocket.close();

      // the answer comes in on the same server socket, so a page that answers at once is not lost
      browserSocket = browserServerSocket.accept();
      DataInputStream browserInputStream = new DataInputStream(browserSocket.getInputStream());
      answer = readInputStream(browserInputStream);
      // really close these streams otherwise the browser's back connection stays open
      browserInputStream.close();
      outputStream.close();
    } finally {
      if (browserSocket != null) {
        browserSocket.close();
      }
      browserServerSocket.close();
    }

    if (listener != null) {
      listener.replyReceived();
    }
    return answer;
  }

  private void startPortListener() throws Exception {
    // Replaces any earlier client streams. Requests and replies always use the latest accepted
    // connection.
    clientSocket    = serverSocket.accept();
    outputStream	= new PrintStream(clientSocket.getOutputStream(), false, "ISO-8859-1");
    inputStream 	= new DataInputStream(clientSocket.getInputStream());
  }


  /**
   * This method should not be synchronized because it may hold until
   * another request will come along. Therefore another thread will
   * wait for its answer indefinitely
   */
  private String getRequest() throws Exception {
    try {
      return readInputStream(inputStream);
    } catch (Exception e) {
      // These errors should trigger a complete restart of the ports
      clientSocket.close();
      startPortListener();
    }
    return getRequest();
  }

  private void reply(String data) throws Exception {
    show("Answer :" + data);
    // The stream uses ISO-8859-1, so EOT is written as the single byte 0xFF that the reading side
    // looks for.
    outputStream.print(data.trim() + RequestDispatcher.EOT);
    outputStream.flush();
  }

  public void abortCurrentClientWait(String abortMessage) {
    try {
      // Sends the abort text as if the page answered, which ends the wait on the answer port.
      sendRequestAnswer(abortMessage, responseHost, answerPort);
    } catch (Exception e) {
      e.printStackTrace();
      show("Error during abort request!");
    }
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
   * opens a file and generate a initial web page
   *
   * @param label  label shown before the request
   * @param request request text shown on the page
   * @throws Exception
   */
  private String createPage(String label, String request) throws Exception {
    StringBuffer sb = new StringBuffer();
    sb.append(label + ": " + request + " <INPUT NAME=\"text1\" TYPE=Text>\n");
    sb.append("<INPUT NAME=\"submit\" TYPE=Button VALUE=\"Send\" onClick=\"sendData(form.text1.value)\">\n");
    return createPage(sb.toString());
  }

  private String createPage(String dynamicContent) throws Exception {
    // Written to the working directory and overwritten for every non-http request. The absolute
    // path is what the browser is given.
    String fName = "start.html";

    File f = new File(fName);
    FileWriter fos = new FileWriter(f);

    fos.write("<HTML><HEAD><TITLE>Fac socket server</TITLE></HEAD>\n");

    fos.write("<SCRIPT LANGUAGE=\"JavaScript\" ID=\"Ex1\">\n");
    fos.write("<!--\n");
    fos.write("function sendData(data) {\n");
    fos.write("    document.sokApp.send(data,\""+responseHost+"\","+answerPort+");\n ");
    fos.write("    window.opener=null;\n");
    fos.write("    window.close();\n");
    fos.write("}\n");
    fos.write("function checkClose() {\n");
    fos.write("     // document.sokApp.send(\"checkClose\",\""+responseHost+"\","+answerPort+");\n ");
    fos.write(" //   if (self.closed) {\n ");
    fos.write("      document.sokApp.send(\"AUTO_REPLY\",\""+responseHost+"\","+answerPort+");\n ");
    fos.write(" //   }\n");
    fos.write("}\n");
    fos.write("//-->\n");
    fos.write("</SCRIPT>\n");
    fos.write("\n");
    fos.write("</HEAD>\n ");
    fos.write("<BODY  onunload=\"checkClose()\" Bgcolor= \"#FFFBE7\">\n ");
    fos.write("<FORM>\n");
    fos.write(dynamicContent);
    String archive = "";
    String theCodeBase = "";
    // With a blank codeBase, the applet is loaded from RequestDispatcher.jar next to the page.
    // Otherwise only the codeBase attribute is written.
    if (codeBase.trim().equals("")) {
      archive = " ARCHIVE = 'RequestDispatcher.jar' ";
    } else {
      theCodeBase = " codeBase = '"+codeBase+"' ";
    }

    fos.write("<applet "+theCodeBase+" code=\"nl.quarara.util.socket.requestdispatcher.RequestDispatcherAnswerApplet\" name=sokApp MAYSCRIPT "+archive+" WIDTH = \"100%\" HEIGHT = \"10%\">\n");
    fos.write("</applet>\n");

    fos.write("</FORM>\n");
    fos.write("</BODY>\n");
    fos.write("</HTML>\n");
    fos.flush();
    fos.close();

    return f.getAbsolutePath();

  }

  /**
   * No EOT is appended. The receiver sees the end of the text when this socket closes.
   */
  public static void sendRequestAnswer(String text, String host, int port) throws Exception {
    if (host == null || host.trim().equals("")) {
      host = "localhost";
    }
    Socket socket = new Socket(host, port);
    DataOutputStream outputStream = new DataOutputStream(socket.getOutputStream());
    if (socket == null || outputStream == null)  {
      throw new Exception("Socket Initialisation error");
    }
    outputStream.writeBytes(text);

    outputStream.close();
    socket.close();
  }

  public int getAnswerPort() {
    return answerPort;
  }

  public int getRequestPort() {
    return requestPort;
  }

  /**
   * Replaces the requestData parameter of the request with an encoded
   * ExternalRequest containing the user, host and port info.
   */
  private String enhanceRequest(String request) throws Exception {
    StringBuffer sb = new StringBuffer();
    StringTokenizer st = new StringTokenizer(request,"?&",true);

    while (st.hasMoreTokens()) {
      String token = st.nextToken();
      int indexOfEquals = token.indexOf('=');
      // if there are no more arguments then the last token is always a
      // & or ? so this is an unavoidable if
      if (indexOfEquals != -1
          && token.substring(0,indexOfEquals).toLowerCase().equals("requestdata")) {
        // The empty request data is encoded as an empty field. The page's decoded request then
        // fetches the xml from responseHost:answerPort, which the first accept in getAnswer
        // serves.
        sb.append(new ExternalRequest(userId,password,responseHost,answerPort,"").encode());
      } else {
        sb.append(token);
      }
    }
    return sb.toString();
  }

  private void show(String text) {
    if (listener == null) {
      System.out.println(text);
    } else {
      listener.log(text);
    }
  }

  private void error(String text) {
    if (listener == null) {
      System.out.println(text);
    } else {
      listener.socketError(text);
    }
  }

  public void setListener(RequestDispatcherListener listener) {
    this.listener = listener;
  }

  public void stopRunning() {
    // Cleared first, so run ends its loop after the request being handled.
    handleRequests = false;
    try {
      // ends a read of the connected client, so the run thread accepts the stop request
      if (clientSocket != null) {
        clientSocket.close();
      }
      // The closed client makes getRequest fail and accept again. This socket becomes the new
      // client, and its stop text ends the loop without a reply.
      Socket socket = new Socket(responseHost,requestPort);

      if (socket == null ) throw new Exception("Initialisation error in RequestDispatcherTester");
      DataOutputStream os = new DataOutputStream(socket.getOutputStream());
      os.writeBytes(RequestDispatcher.STOP_SOCKET_SERVER+RequestDispatcher.EOT);
      os.flush();
      socket.close();
      if (listener != null) {
        listener.stopped();
      }
    } catch (UnknownHostException e) {
      show("Can't connect to host to stop:"+responseHost);
      e.printStackTrace();
    } catch (IOException e) {
      show("Couldn't get I/O for the connection to: "+responseHost);
      e.printStackTrace();
    } catch (Exception e) {
      show("Error while stopping requestDispatcher: "+e.getMessage());
      e.printStackTrace();
    }
  }

  public String getCodeBase() {
    return codeBase;
  }

  public void setCodeBase(String codeBase) {
    this.codeBase = codeBase;
  }
}
