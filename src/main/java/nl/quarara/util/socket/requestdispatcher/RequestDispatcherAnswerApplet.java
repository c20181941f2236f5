package nl.quarara.util.socket.requestdispatcher;

import java.applet.Applet;

/**
 * The applet on the page that the RequestDispatcher opens in the browser (see createPage).
 * The page calls send with the answer: the first connection to the answer port takes
 * the request data, the second gives the answer.
 */
public class RequestDispatcherAnswerApplet extends Applet {
  private static final long serialVersionUID = 1L;
  private String requestData = null;

  public void send(String data, String host, int port) throws Exception {
    if (requestData == null) {
      requestData = ExternalRequest.getRequestXML(host, port);
    }
    RequestDispatcher.sendRequestAnswer(data, host, port);
  }
}
