package nl.quarara.util.socket.requestdispatcher;

/**
 * Is told by the RequestDispatcher what it does; hand it in with setListener.
 */
public interface RequestDispatcherListener {
  public void started();

  public void startWaitForReply();

  public void replyReceived();

  public void log(String text);

  public void socketError(String text);

  public void stopped();
}
