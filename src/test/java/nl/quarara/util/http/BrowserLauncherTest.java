package nl.quarara.util.http;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class BrowserLauncherTest {

    @Test
    void displayURLHandsTheURLToTheBrowser() throws Exception {
        Path browserLog = Path.of(System.getenv("NETSCAPE_LOG"));
        Files.deleteIfExists(browserLog);
        BrowserLauncher.displayURL("http://localhost/index.html").waitFor();
        assertEquals("http://localhost/index.html", Files.readString(browserLog).trim());
    }
}
