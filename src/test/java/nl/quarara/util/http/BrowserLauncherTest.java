package nl.quarara.util.http;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class BrowserLauncherTest {

    @Test
    void displayURLHandsTheURLToTheBrowser() throws Exception {
        // NETSCAPE_LOG names the file the launched browser writes its URLs to; unset, Path.of
        // throws.
        Path browserLog = Path.of(System.getenv("NETSCAPE_LOG"));
        Files.deleteIfExists(browserLog);
        // waitFor lets the browser finish writing before the log is read.
        BrowserLauncher.displayURL("http://localhost/index.html").waitFor();
        assertEquals("http://localhost/index.html", Files.readString(browserLog).trim());
    }

    @Test
    void onAMacBothLaunchersStartTheBrowserOnce() throws Exception {
        Path browserLog = Path.of(System.getenv("NETSCAPE_LOG"));
        Files.deleteIfExists(browserLog);
        String os = System.getProperty("os.name");
        System.setProperty("os.name", "Mac OS X");
        try {
            BrowserLauncher.displayURL("http://localhost/index.html").waitFor();
            nl.quarara.util.socket.requestdispatcher.BrowserLauncher.displayURL("http://localhost/order.html").waitFor();
        } finally {
            // Restored in finally so later tests see the real os.name.
            System.setProperty("os.name", os);
        }
        // One line per URL: each launcher started the browser once.
        assertEquals(List.of("http://localhost/index.html", "http://localhost/order.html"), Files.readAllLines(browserLog));
    }
}
