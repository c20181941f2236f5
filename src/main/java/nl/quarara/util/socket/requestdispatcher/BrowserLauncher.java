package nl.quarara.util.socket.requestdispatcher;

/**
 * A pure Java Web Browser launcher.
 * Works also with MacOSX
 *
 */
public class BrowserLauncher {

  // Used to identify the windows platform.
  private static final String WIN_ID = "Windows";
  // Used to identify the Mac platform.
  private static final String MAC_ID = "Mac";
  // Used to identify the Linux platform.
  private static final String LINUX_ID = "Linux";
  // The default system browser under windows.
  private static final String WIN_PATH = "rundll32";
  // The flag to display a url.
  private static final String WIN_FLAG = "url.dll,FileProtocolHandler";
  // The default browser under unix.
  private static final String UNIX_PATH = "netscape";
  // The flag to display a url.
  private static final String UNIX_FLAG = "-remote openURL";

  /**
   * Platform codes returned by getPlatform. Only MAC and WINDOWS have a case in displayURL, so
   * LINUX and UNIX both take the netscape -remote path below.
   */
  private static final int MAC = 0;
  private static final int LINUX = 1;
  private static final int UNIX = 2;
  private static final int WINDOWS = 3;

  public static Process displayURL(String url) throws Exception {
    String cmd = null;
    Process process = null;
    try {
      switch (getPlatform()) {
        case MAC: {
          // The url is passed as its own array element, so spaces in it do not split it into
          // several arguments.
          String[] commandLine = {UNIX_PATH, url};
          process = Runtime.getRuntime().exec(commandLine);
          return process;
        }
        case WINDOWS: {
          // cmd = 'rundll32 url.dll,FileProtocolHandler http://...'
          cmd = WIN_PATH + " " + WIN_FLAG + " " + url;
          // exec(String) splits the command on whitespace, so a url containing spaces reaches
          // rundll32 as several arguments.
          process = Runtime.getRuntime().exec(cmd);
          return process;
        }
      }

      // Netscape has to be running for the "-remote" command to work.
      // So, we try sending the command and check for an exit value.
      // If the exit value is 0, it worked, otherwise we need to start the browser.
      // cmd = 'netscape -remote openURL(http://...)'
      cmd = UNIX_PATH + " " + UNIX_FLAG + "(" + url + ")";
      process = Runtime.getRuntime().exec(cmd);

      // Blocks until the -remote command exits. Only a nonzero exit code starts a new netscape.
      int exitCode = process.waitFor();
      if (exitCode != 0) { // Netscape was not running, start Netscape browser.
        // cmd = 'netscape http://...'
        cmd = UNIX_PATH + " " + url;
        process = Runtime.getRuntime().exec(cmd);
      }

      return process;
    } catch (Exception x) {
      // cmd is still null if getPlatform threw, so the message then reads command=null.
      throw new Exception("Could not invoke browser, command=" + cmd + " Caught: " + x.getMessage());
    }
  }

  /**
   * Determines the platform.
   */
  public static int getPlatform() throws Exception {
    String os = System.getProperty("os.name");
    if (os == null) {
      throw new Exception("Unknown operating system");
    }
    // Matching is by case-sensitive prefix of os.name. Any name that starts with none of the three
    // ids is treated as UNIX.
    if (os.startsWith(WIN_ID)) {
      return WINDOWS;
    } else if (os.startsWith(MAC_ID)) {
      return MAC;
    } else if (os.startsWith(LINUX_ID)) {
      return LINUX;

    } else {
      return UNIX;
    }
  }

  /**
   * Test Case
   */
  public static void main(String[] args) {
    try {
      displayURL("www.vendor.example");
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println(e.getMessage());
    }
  }
}
