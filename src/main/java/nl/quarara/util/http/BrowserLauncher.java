package nl.quarara.util.http;

/**
 * Ultra-lightweight java component for opening a user's web browser to display a
 * specified URL.
 */
public class BrowserLauncher {
    private static final String WIN_ID = "Windows";
    private static final String MAC_ID = "Mac";
    private static final String WIN_PATH = "rundll32";
    private static final String WIN_FLAG = "url.dll,FileProtocolHandler";
    private static final String UNIX_PATH = "netscape";
    private static final String UNIX_FLAG = "-remote openURL";
    /**
     * Returned by the public getPlatform, so changing a value changes what callers receive.
     */
    private static final int MAC = 0;
    private static final int UNIX = 2;
    private static final int WINDOWS = 3;

    /**
     * Displays the specified URL in a web browser.
     *
     * @param url  the URL to display
     * @throws Exception if the URL could not be opened for some reason
     */
    public static Process displayURL(String url) throws Exception {
        String cmd = null;
        Process p = null;
        try {
            switch (getPlatform()) {
                case MAC:
                    // looks kinda ugly but it makes launching navigator easier
                    String[] commandLine = {"netscape", url};
                    p = Runtime.getRuntime().exec(commandLine);
                    return p;

                case WINDOWS:
                    // The string form of exec splits on whitespace, so a URL containing spaces
                    // becomes several arguments.
                    cmd = WIN_PATH + " " + WIN_FLAG + " " + url;
                    p = Runtime.getRuntime().exec(cmd);
                    return p;

                default:
                    break;
            }

            // try to bring an open Netscape to the top with no new window
            // if this fails, then try to launch Netscape again
            cmd = UNIX_PATH + " " + UNIX_FLAG + "(" + url + ")";
            p = Runtime.getRuntime().exec(cmd);

            // Blocks until the remote command ends. On a non-zero exit a new browser is launched
            // and returned without waiting. The Mac and Windows branches never wait.
            int exitCode = p.waitFor();
            if (exitCode != 0) {
                cmd = UNIX_PATH + " " + url;
                p = Runtime.getRuntime().exec(cmd);
            }
        } catch (Exception x) {
            // Only the message of the cause is kept. cmd is null when getPlatform failed.
            throw new Exception("Could not invoke browser, command=" + cmd +
                    " Caught: " + x.getMessage());
        }

        return p;
    }

    /**
     * Detects the OS the user is running.  Currently this code tests only for
     * Mac, Windows and other which is assumed to be Unix.
     *
     * @return  int specifying the user's platform
     * @throws Exception if the operating system name is not available
     */
    public static int getPlatform() throws Exception {
        String os = System.getProperty("os.name");

        if (os == null) {
            // displayURL turns this into "Could not invoke browser, command=null".
            throw new Exception("Unknown operating system");
        } else if (os.startsWith(WIN_ID)) {
            return WINDOWS;
        } else if (os.startsWith(MAC_ID)) {
            return MAC;
        } else {
            // Others: Linux, Solaris, HP-UX, IRIX
            return UNIX;
        }
    }

    /**
     * Used for test-harness only
     *
     * @param args  not used
     */
    public static void main(String[] args) {
        try {
            displayURL("www.demo.example");
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(e.getMessage());
        }
    }
}
