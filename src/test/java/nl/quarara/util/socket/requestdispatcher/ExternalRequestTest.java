package nl.quarara.util.socket.requestdispatcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import nl.quarara.util.Scrambler;
import nl.quarara.util.Scrambler2;
import nl.quarara.util.http.CorruptParameterException;
import nl.quarara.util.http.DecodedURLParameters;

class ExternalRequestTest {
  private final ExternalRequest request = new ExternalRequest("jan", "secret", "localhost", 2001, "<order/>");

  private String value() throws Exception {
    // encode() gives "name=value"; skip the name and the "=".
    return request.encode().substring(DecodedURLParameters.PARAMETER_ID.length() + 1);
  }

  @Test
  void encodeAndDecodeKeepEveryField() throws Exception {
    ExternalRequest decoded = new ExternalRequest(value());
    // With false the copy's toString matches the original's.
    decoded.setReplyExpected(false);
    assertEquals(request.toString(), decoded.toString());
    assertEquals("secret", decoded.getPassword());
  }

  @Test
  void scramblingKeepsEveryCharacter() {
    // Empty, one character, and strings with a ";" of odd and even length.
    for (String s : new String[] {"", "a", "12;ab", "123;ab"}) {
      assertEquals(s, Scrambler.unscramble(Scrambler.scramble(s)));
    }
    // The scrambled text must differ, not only round-trip.
    assertNotEquals("123;ab", Scrambler.scramble("123;ab"));
  }

  @Test
  void aChangedValueFailsTheChecksum() throws Exception {
    // lower case letters never stand in a %XX escape
    String changed = value().replace('s', 'z');
    assertThrows(CorruptParameterException.class, () -> new ExternalRequest(changed));
  }

  @Test
  void aValueScrambledTheSecondWayIsReadByDecode2() throws Exception {
    // Undo the first scrambling to reach the plain text.
    String plain = Scrambler.unscramble(request.encodeSimple());
    // reversing is its own inverse, so Scrambler2 scrambles too
    ExternalRequest decoded = new ExternalRequest(URLEncoder.encode(Scrambler2.unscramble(plain), "UTF-8"));
    decoded.setReplyExpected(false);
    assertEquals(request.toString(), decoded.toString());
  }

  @Test
  void aRequestOfOnlyHostAndPortFetchesItsDataAndClosesThatConnection() throws Exception {
    try (ServerSocket answerHost = new ServerSocket(0)) {
      answerHost.setSoTimeout(5000);
      String value = new ExternalRequest("localhost", answerHost.getLocalPort()).encode();
      ExternalRequest page = new ExternalRequest(value.substring(DecodedURLParameters.PARAMETER_ID.length() + 1));
      page.setReplyExpected(false);
      // getRequestData blocks on its socket, so it runs apart while the test plays the host.
      CompletableFuture<String> data = CompletableFuture.supplyAsync(page::getRequestData);
      try (Socket socket = answerHost.accept()) {
        // EOT ends the data and is not part of the result.
        socket.getOutputStream().write(("<order/>" + RequestDispatcher.EOT).getBytes("ISO-8859-1"));
        assertEquals("<order/>", data.get(5, TimeUnit.SECONDS));
        socket.setSoTimeout(5000);
        // -1: the request closed its end after reading.
        assertEquals(-1, socket.getInputStream().read());
      }
    }
  }
}
