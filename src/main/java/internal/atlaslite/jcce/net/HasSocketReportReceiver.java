package internal.atlaslite.jcce.net;

import java.net.Socket;

/**
 * Callback hooks for a socket's lifecycle events.
 */
public interface HasSocketReportReceiver
{
  /** Called when the socket is bound. */
  void onBind( Socket socket );

  /** Called when the socket is connected. */
  void onConnect( Socket socket );

  /** Called when the socket is closed. */
  void onClose( Socket socket );
}
