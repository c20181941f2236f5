package nl.quarara.util.socket.requestdispatcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The program hands a request to the dispatcher; the test plays the page that the
 * browser stand-in (stubs/netscape) was asked to open.
 */
class RequestDispatcherTest {

  static int freePort() throws Exception {
    // Port 0 gives a free port, closed again for the dispatcher to bind.
    try (ServerSocket socket = new ServerSocket(0)) {
      return socket.getLocalPort();
    }
  }

  // the dispatcher opens its ports in its own thread: try again until it answers
  static <T> T eventually(Callable<T> call) throws Exception {
    // 100 tries 50 ms apart: about 5 seconds before giving up.
    for (int i = 0; i < 100; i++) {
      try {
        T result = call.call();
        // null counts as not yet, the same as an exception.
        if (result != null) {
          return result;
        }
      } catch (Exception e) {
        // not there yet
      }
      Thread.sleep(50);
    }
    throw new AssertionError("no answer in time");
  }

  // the program sends a request; the page opened in the browser stand-in answers it
  static String ask(Socket program, String answer) throws Exception {
    Path browserLog = Path.of(System.getenv("NETSCAPE_LOG"));
    Files.deleteIfExists(browserLog);
    DataOutputStream out = new DataOutputStream(program.getOutputStream());
    // EOT ends the request; requestData is what the page fetches later.
    out.writeBytes("http://localhost/order.jsp?requestData=<order id=\"7\"/>" + RequestDispatcher.EOT);
    out.flush();

    String url = eventually(() -> Files.exists(browserLog) ? Files.readString(browserLog).trim() : null);
    assertTrue(url.startsWith("http://localhost/order.jsp?dURLp="), url);
    // The first "=" in the URL is the one after dURLp.
    ExternalRequest page = new ExternalRequest(url.substring(url.indexOf('=') + 1));
    // The user id given to the dispatcher travels in the URL.
    assertEquals("jan", page.getUserId());
    assertEquals("<order id=\"7\"/>", eventually(page::getRequestData));
    // Retried until the dispatcher listens for the answer.
    eventually(() -> {
      page.reply(answer);
      return true;
    });
    return RequestDispatcher.readInputStream(new DataInputStream(program.getInputStream()));
  }

  @Test
  @Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
  void roundTripReturnsThePageAnswerToTheProgram() throws Exception {
    int requestPort = freePort();
    // One port for the program's requests, one for the page's answers.
    RequestDispatcher dispatcher = new RequestDispatcher("jan", "secret", requestPort, freePort());
    dispatcher.start();

    Socket program = eventually(() -> new Socket("localhost", requestPort));
    // A missing answer fails after 10 seconds instead of hanging.
    program.setSoTimeout(10000);
    // an empty answer fails, and the answer port is free for the next request
    assertTrue(ask(program, "").startsWith("Error="));
    assertEquals("accepted", ask(program, "accepted"));

    // stopped while it waits for the program's next request, the dispatcher ends and frees its port
    Thread.sleep(300);
    dispatcher.stopRunning();
    dispatcher.join(5000);
    assertFalse(dispatcher.isAlive());
    // Binding the request port again shows the dispatcher released it.
    new ServerSocket(requestPort).close();
    program.close();
  }

  @Test
  void aStreamClosedBeforeAnyDataEndsTheRead() {
    // A stream with no bytes ends in EOFException, not an empty string.
    assertThrows(EOFException.class, () -> RequestDispatcher.readInputStream(new DataInputStream(new ByteArrayInputStream(new byte[0]))));
  }
}
