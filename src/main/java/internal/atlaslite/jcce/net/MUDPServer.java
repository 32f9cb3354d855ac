package internal.atlaslite.jcce.net;

import internal.atlaslite.jcce.util.ClassUtil;

import java.lang.reflect.Constructor;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.Properties;

/** Multicast UDP (MUDP) server class. */
public class MUDPServer extends Thread
{

	/** The multicasting socket for the MUDP endpoint. */
	private MulticastSocket				m_socket					= null;

	/** The multicasting group for the MUDP endpoint. */
	private InetAddress					m_group;

	/** The port number for the multicasting group address. */
	private int							m_iPort;

	/** The maximum datagram content length */
	private int							m_iDatagramMaxSize;

	/** The handler's constructor. */
	private Constructor<? extends Thread>	m_constructorHandler;

	/** When set (via {@link #setDie()}) that tells the thread that it needs to die and close down the endpoint (and exit). */
	private boolean						m_bDie						= false;

	/** Parameters for message handling. */
	private Properties					m_properties;

	/** Metric: Total packets received */
	private long						m_lTotalPacketsReceived		= 0;

	/** Metric: Total packets sent */
	private long						m_lTotalPacketsSent			= 0;

	/** Metric: Total packet errors of all types */
	private long						m_lTotalErrors				= 0;

	/** Creates the MUDP server endpoint with a multicast IP address and port, listening for messages with the specified datagram content length and the specified handler.
	 * @param sMulticastAddress The multicast address
	 * @param iPort The multicast port
	 * @param iDatagramMaxSize The maximum message size
	 * @param sHandlerClass The handler class
	 * @param properties Configuration properties for the server operation
	 * @throws Exception */
	public MUDPServer(String sMulticastAddress, int iPort, int iDatagramMaxSize, String sHandlerClass, Properties properties) throws Exception
	{
		super("MUDP-" + sMulticastAddress + "-" + iPort);
		// Resolved once at startup: the handler must be a Thread subclass with a public
		// (MUDPServer, DatagramPacket, int, Properties) constructor, or construction fails here
		// rather than per packet.
		this.m_constructorHandler = ClassUtil.getClassFromName(sHandlerClass, Thread.class).getConstructor(MUDPServer.class, DatagramPacket.class, Integer.TYPE, Properties.class);
		this.m_socket = new MulticastSocket(iPort);
		this.m_group = InetAddress.getByName(sMulticastAddress);
		this.m_iPort = iPort;
		// Joining the group is required before multicast datagrams to this port are delivered to
		// the socket.
		this.m_socket.joinGroup(this.m_group);
		this.m_iDatagramMaxSize = iDatagramMaxSize;
		this.m_properties = properties;

		return;
	}

	/** Get the group address for this MUDP endpoint.
	 * @return The group address */
	public InetAddress getGroup()
	{
		return (this.m_group);
	}

	/** Get the port on which the endpoint is listening.
	 * @return The port number */
	public int getPort()
	{
		return (this.m_iPort);
	}

	/** Set the flag that tells the MUDP endpoint to stop and exit. */
	public void setDie()
	{
		// The flag is checked only between receives. A thread blocked in receive stays blocked
		// until the next packet or a socket error. The field is not volatile, so another thread
		// may not see the change at once.
		this.m_bDie = true;
		return;
	}

	// *****************
	// Metrics
	// *****************

	/** The total packets received.
	 * @return The total */
	public long getTotalPacketsReceived()
	{
		return (this.m_lTotalPacketsReceived);
	}

	/** Resets the internal packets received count. */
	public void resetTotalPacketsReceived()
	{
		this.m_lTotalPacketsReceived = 0;
		return;
	}

	/** The total packets sent.
	 * @return The total */
	public long getTotalPacketsSent()
	{
		return (this.m_lTotalPacketsSent);
	}

	/** Resets the internal packets sent count. */
	public void resetTotalPacketsSent()
	{
		this.m_lTotalPacketsSent = 0;
		return;
	}

	/** The total packet errors.
	 * @return The total */
	public long getTotalErrors()
	{
		return (this.m_lTotalErrors);
	}

	/** Resets the internal error count. */
	public void resetTotalErrors()
	{
		this.m_lTotalErrors = 0;
		return;
	}

	/** Used to send a packet, unless the endpoint has been told to stop.
	 * @param packet The packet
	 * @throws Exception If an error occurs when sending the packet */
	public void send(DatagramPacket packet) throws Exception
	{
		// Sends are dropped silently once the server has been told to stop.
		if (!this.m_bDie && null != this.m_socket)
		{
			this.m_socket.send(packet);
			this.m_lTotalPacketsSent++;
		}

		return;
	}

	/** Receives multicast packets until told to stop, starting a handler thread for each packet. */
	public void run()
	{
		while (!this.m_bDie)
		{
			try
			{
				int iBufferSize = this.m_iDatagramMaxSize;
				// A new buffer is made for each packet because the handler thread keeps the packet
				// and its array after this loop goes on.
				byte[] aBuffer = new byte[iBufferSize];
				DatagramPacket packet = new DatagramPacket(aBuffer, aBuffer.length);
				this.m_socket.receive(packet);
				this.m_lTotalPacketsReceived++;

				// Each datagram is handled on its own new thread. No limit is set on how many can
				// run at once.
				this.m_constructorHandler.newInstance(this, packet, iBufferSize, this.m_properties).start();
			} catch (Exception e)
			{
				// Errors from receive, from construction and from starting a handler are counted
				// and then dropped, so the loop keeps running.
				this.m_lTotalErrors++;
			}
		}

		try
		{
			// Leaving the group can fail on a socket that is already broken; close is skipped in
			// that case.
			this.m_socket.leaveGroup(this.m_group);
			this.m_socket.close();
		} catch (Exception e)
		{
			;
		}

		return;
	}

}
