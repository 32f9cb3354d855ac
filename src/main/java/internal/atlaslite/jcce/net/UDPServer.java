package internal.atlaslite.jcce.net;

import internal.atlaslite.jcce.util.ClassUtil;
import internal.atlaslite.jcce.util.uuid.UUIDFactory;

import java.lang.reflect.Constructor;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Properties;

/**
 * The Class UDPServer.
 */
public class UDPServer extends Thread {
  /** The UDP socket. */
  private DatagramSocket           m_socket                 = null;

  /** The maximum UDP datagram size */
  private int                      m_iDatagramMaxSize;

  /** The constructor for the UDPRequestHandler class to instantiate. */
  private Constructor<? extends Thread>       m_constructorHandler;

  /** The flag that indicates the thread should die. */
  private boolean                  m_bDie                   = false;

  /** The properties used when spawning threads. */
  private Properties                 m_properties             = null;

  private long                        m_lTotalPacketsReceived = 0;

  private long                        m_lTotalPacketsSent     = 0;

  private long                        m_lTotalErrors          = 0;

  /**
   * Creates the server socket thread. Binds to the given host and port, to the given
   * port on all addresses if the host is {@code null}, or to any free port otherwise.
   *
   * @param strHostName the host name to bind to; may be {@code null}.
   * @param iPort the port to bind to, or {@link #NO_PORT}.
   * @param iDatagramMaxSize an int indicating the maximum size of a received datagram.
   * @param strHandlerClassName a String indicating the class name, e.g.,
   *          "com.foo.UDPRequestHandler".
   * @param props a Properties object to send to the handler constructor upon
   *          thread spawn.
   * @throws Exception if anything goes wrong.
   */
  public UDPServer(String strHostName, int iPort, int iDatagramMaxSize,
      String strHandlerClassName, Properties props) throws Exception {
    super();

    // The handler class must be a Thread subclass with a public constructor taking (UDPServer,
    // DatagramPacket, int, Properties). It is looked up here, so a bad class name or signature
    // makes construction fail before any socket is opened.
    m_constructorHandler = ClassUtil.getClassFromName(strHandlerClassName, Thread.class).getConstructor(new Class<?>[] { UDPServer.class,
        DatagramPacket.class, int.class, Properties.class });

    // If a host is given with NO_PORT, the last branch is taken, so the host is ignored and an
    // ephemeral port is bound on all addresses.
    if ((null != strHostName) && (UDPServer.NO_PORT != iPort)) {
      m_socket = new DatagramSocket(iPort, InetAddress.getByName(strHostName));
      // The random UUID keeps thread names distinct when several servers use the same host and
      // port.
      this.setName("UDP-" + strHostName + "-" + iPort + "-" + UUIDFactory.newRandomUUID());
    } else if ((null == strHostName) && (UDPServer.NO_PORT != iPort)) {
      m_socket = new DatagramSocket(iPort);
      this.setName("UDP-WIP-" + iPort + "-" + UUIDFactory.newRandomUUID());
    } else {
      m_socket = new DatagramSocket();
      this.setName("UDP-WIP-WPORT-" + UUIDFactory.newRandomUUID());
    }

    m_iDatagramMaxSize = iDatagramMaxSize;
    m_properties = props;
  }

  /**
   * Use this method to shutdown the service.
   */
  public void setDie() {
    m_bDie = true;
  }

  public long getTotalPacketsReceived() {
    return m_lTotalPacketsReceived;
  }

  public void resetTotalPacketsReceived() {
    m_lTotalPacketsReceived = 0;
  }

  public long getTotalPacketsSent() {
    return m_lTotalPacketsSent;
  }

  public void resetTotalPacketsSent() {
    m_lTotalPacketsSent = 0;
  }

  public long getTotalErrors() {
    return m_lTotalErrors;
  }

  public void resetTotalErrors() {
    m_lTotalErrors = 0;
  }

  /**
   * Use this method to send a DatagramPacket on UDPServer's port to any
   * destination.
   *
   * @param sndPkt a DatagramPacket object.
   * @throws Exception if anything goes wrong.
   */
  public void send(DatagramPacket sndPkt) throws Exception {
    // After setDie, or once run has closed the socket, sends are silently dropped and not counted.
    if ((false == m_bDie) && (null != m_socket)) {
      m_socket.send(sndPkt);
      ++m_lTotalPacketsSent;
    }
  }

  /*
   * Receives datagrams and spawns a handler thread for each one until told to die.
   *
   * @see java.lang.Thread#run()
   */
  @Override
  public void run() {
    while (false == m_bDie) {
      try {
        // A fresh buffer is used for each datagram because the handler thread keeps the packet.
        // Reusing one buffer would overwrite data a running handler is still reading. A datagram
        // longer than the maximum size is truncated.
        byte[] abtBuf = new byte[m_iDatagramMaxSize];
        DatagramPacket rcvPkt = new DatagramPacket(abtBuf, abtBuf.length);

        // receive blocks, so a setDie call takes effect only after the next datagram arrives or
        // the receive fails.
        m_socket.receive(rcvPkt);
        ++m_lTotalPacketsReceived;

        m_constructorHandler.newInstance(
            new Object[] { this, rcvPkt, m_iDatagramMaxSize, m_properties }).start();
      } catch (Exception ex) {
        // Any failure, whether in receiving, constructing the handler or starting it, is counted
        // and the loop continues.
        ++m_lTotalErrors;
      }
    }

    // The socket is closed only after the loop ends. Handlers already started keep running.
    m_socket.close();
    m_socket = null;
  }

  /**
   * Sentinel meaning "no fixed port"; the constructor then binds an ephemeral port.
   */
  public static final int NO_PORT = -1;
}
