package internal.atlaslite.jcce.net;

import internal.atlaslite.jcce.uri.GenericURI;
import internal.atlaslite.jcce.util.LazyAllocator;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.channels.SocketChannel;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * A {@link SSLSocketFactory} that wraps an underlying {@link SSLSocketFactory}, 
 * whereby all {@link Socket} instances created are {@link SSLSocket} instances
 * that wrap the underlying {@link SSLSocket} and provide callback events to notify
 * of operation.
 */
public class ReportingSSLSocketFactory extends SSLSocketFactory 
{
	/**
	 * Evaluated once, on first use, by checking whether the default TLS context comes from the
	 * provider named "BCJSSE". Only in that case does the factory work out an SNI hostname. If no
	 * TLS implementation is available, the first use throws IllegalStateException.
	 */
	private static final LazyAllocator<Boolean> IS_BCTLS = new LazyAllocator<Boolean>(new LazyAllocator.HasAllocate<Boolean>() {
		@Override
		public Boolean allocate() {
			Boolean is = Boolean.FALSE;

			SSLContext sslc = null;
			try {
				sslc = SSLContext.getInstance("TLS");
			} catch (NoSuchAlgorithmException e) {
				throw new IllegalStateException("No TLS implementation", e);
			}

			if (sslc.getProvider()!=null
					&& "BCJSSE".equalsIgnoreCase(sslc.getProvider().getName())) {
				is = Boolean.TRUE;
			}

			return is;
		}
	});
	
	private final SSLSocketFactory m_delegate;
	private final HasSocketReportReceiver m_receiver;
	private final String m_targetHostname;
	
	/**
	 * Creates a {@link ReportingSSLSocketFactory} instances with a given delegate and 
	 * receiver.
	 * 
	 * @param delegate the {@link SSLSocketFactory} delegate.
	 * @param receiver the {@link HasSocketReportReceiver} receiver of reporting events.
	 */
	public ReportingSSLSocketFactory(SSLSocketFactory delegate,HasSocketReportReceiver receiver) {					// NOSONAR: TLS
		// Without a target URL, no SNI hostname is ever set on the created sockets.
		this(null,delegate,receiver);
	}
	
	/**
	 * Creates a {@link ReportingSSLSocketFactory} instances with a given delegate and 
	 * receiver.
	 * 
	 * @param targetURL the target url that sockets will be created for (used for BCJSSE
	 * DNSName server characteristics)
	 * @param delegate the {@link SSLSocketFactory} delegate.
	 * @param receiver the {@link HasSocketReportReceiver} receiver of reporting events.
	 */
	public ReportingSSLSocketFactory(String targetURL, SSLSocketFactory delegate,HasSocketReportReceiver receiver) {					// NOSONAR: TLS
		m_delegate = delegate;
		m_receiver = receiver;
		
		String targetHostname = null;
		// The host is taken from the URL only when a URL is given and the BCJSSE provider is
		// active. A host written as an IP literal is dropped, because SNI carries only DNS names.
		if (StringUtil.isDefined(targetURL) && IS_BCTLS.get().booleanValue()) {
			// An empty host becomes null through notEmpty, so no SNI is set for it either.
			targetHostname = StringUtil.notEmpty(new GenericURI(targetURL).getHost());
			if (GenericURI.isIP(targetHostname)) {
				targetHostname = null;
			}
		}
		m_targetHostname = targetHostname;
	}

	/**
	 * Answers the {@link SSLSocketFactory} that is the delegate's who sub-classes
	 * must use to create the underlying {@link Socket}s.
	 * 
	 * @return a {@link SSLSocketFactory} (never <code>null</code>)
	 */
	protected SSLSocketFactory getDelegate()
	{
		return m_delegate;
	}
	
	/**
	 * Answers the {@link HasSocketReportReceiver} that is the receiver of operational 
	 * events for {@link SSLSocket} instances created by {@link ReportingSSLSocketFactory} 
	 * instances.
	 * 
	 * @return a {@link HasSocketReportReceiver} (never <code>null</code>)
	 */
	protected HasSocketReportReceiver getReceiver()
	{
		return m_receiver;
	}
	
	/**
	 * Answers the (possibly <code>null</code>) target hostname.
	 * @return the target hostname (possibly <code>null</code>) if not defined or not supported.
	 */
	protected String getTargetHostname() {
		return this.m_targetHostname;
	}
	
	/**
	 * Creates a new {@link SSLSocket} to wrap the delegate socket factory's {@link SSLSocket}.
	 * 
	 * @param sock the {@link SSLSocket} to wrap.
	 * 
	 * @return a {@link SSLSocket} (never <code>null</code>)
	 */
	protected Socket newWrappedSocket(Socket sock) {
		final SSLSocket wrapSock = new ReportingSSLSocketWrapper((SSLSocket)sock);
		if (getTargetHostname() != null) {
			// A fresh SSLParameters replaces the socket's whole parameter set rather than only
			// adding the server name. Other values already configured on the delegate socket, such
			// as cipher suites or protocols, may be reset as a result.
			SSLParameters sslParams = new SSLParameters();
			// SNIHostName rejects names that are not valid DNS hostnames by throwing
			// IllegalArgumentException when the socket is created.
			sslParams.setServerNames(Collections.singletonList(new SNIHostName(getTargetHostname())));
			wrapSock.setSSLParameters(sslParams);
		}
		
		return wrapSock;
	}

	/**
	 * Creates a socket and connects it to the specified remote host on the specified 
	 * remote port. The Socket will also be bound to the local address and port suplied.
	 * 
	 * @param host the name of the host to connect to, or null for the loopback address.
	 * @param port the port number to connect to.
	 * @param localHost the local address the socket is bound to, or null for the anyLocal 
	 * address.
	 * @param localPort the port number the socket is bound to or zero for a random free port.
	 * 
	 * @throws IOException if an I/O error occurs when creating the socket.
	 * @throws UnknownHostException if the IP address of the host could not be determined.
	 * 
     * @return the new {@link Socket}
	 */
	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
		return newWrappedSocket(getDelegate().createSocket(host, port, localHost, localPort));
	}

	/**
	 * Creates an unconnected socket.
	 * 
	 * @throws SocketException thrown if the a socket cannot be created.
	 * 
     * @return the new {@link Socket}
	 */
	@Override
	public Socket createSocket() throws IOException {
		return newWrappedSocket(getDelegate().createSocket());
	}

	/**
	 * Creates a socket and connects it to the specified remote host on the specified 
	 * remote port. The Socket will also be bound to the local address and port suplied.
	 * 
	 * @param host the name of the host to connect to, or null for the loopback address.
	 * @param port the port number to connect to.
	 * @param localHost the local address the socket is bound to, or null for the anyLocal 
	 * address.
	 * @param localPort the port number the socket is bound to or zero for a random free port.
	 * 
	 * @throws IOException if an I/O error occurs when creating the socket.
	 * 
     * @return the new {@link Socket}
	 */
	@Override
	public Socket createSocket(InetAddress host, int port, InetAddress localHost, int localPort) throws IOException {
		return newWrappedSocket(getDelegate().createSocket(host, port, localHost, localPort));
	}

	/**
	 * Creates a socket and connects it to the specified remote host on the specified remote port.
	 * 
	 * @param host the name of the host to connect to, or null for the loopback address.
	 * @param port the port number to connect to.
	 * 
	 * @throws IOException if an I/O error occurs when creating the socket.
	 * @throws UnknownHostException if the IP address of the host could not be determined.
	 * 
     * @return the new {@link Socket}
	 */
	@Override
	public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
		return newWrappedSocket(getDelegate().createSocket(host, port));
	}

	/**
	 * Creates a socket and connects it to the specified remote host on the specified remote port.
	 * 
	 * @param host the the host address to connect to.
	 * @param port the port number to connect to.
	 * 
	 * @throws IOException if an I/O error occurs when creating the socket.
	 * 
     * @return the new {@link Socket}
	 */
	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		return newWrappedSocket(getDelegate().createSocket(host, port));
	}

	/**
	 * Returns the default cipher suites to use.
	 * 
	 * @return array of Strings containing the names of the default cipher suites.
	 */
	@Override
	public String[] getDefaultCipherSuites() {
		return getDelegate().getDefaultCipherSuites();
	}

	/**
	 * Returns the names of the cipher suites which could be enabled for use.
	 * 
	 * @return an Array of Strings containing the names of the supported cipher suites.
	 */
	@Override
	public String[] getSupportedCipherSuites() {
		return getDelegate().getSupportedCipherSuites();
	}

	/**
	 * Returns a socket layered over an existing socket connected to the named host, at the
	 * given port.
	 * 
	 * @param socket the existing socket.
	 * @param host the name of the host to connect to, or null for the loopback address.
	 * @param port the port number to connect to.
	 * @param autoClose close underlying socket when this socket is closed.
	 * 
	 * @throws IOException if an I/O error occurs when creating the socket.
	 * 
     * @return the new {@link Socket}
	 */
	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		return newWrappedSocket(getDelegate().createSocket(socket, host, port, autoClose));
	}
	
	/**
	 * Wrapping {@link SSLSocket}.
	 *
	 */
	protected class ReportingSSLSocketWrapper extends SSLSocket {
		
		private final SSLSocket m_delegate;
		
		/*
		 * Creates a {@link ReportingSSLSocketFactory.ReportingSSLSocketWrapper} to wrap
		 * an underlying socket instance.
		 * 
		 * @param delegate the {@link SSLSocket} being wrapped by the instance.
		 */
		ReportingSSLSocketWrapper(SSLSocket delegate) {
			m_delegate = delegate;
		}
		
		/**
		 * Answers the {@link SSLSocket} that is the instances delegate.
		 * 
		 * @return a {@link SSLSocket} (never <code>null</code>)
		 */
		protected SSLSocket getDelegate()
		{
			return m_delegate;
		}
		
		/**
		 * Connects this socket to the specified host address on the specified port.
		 * 
		 * @param address the host address to connect to.
		 * 
		 * @throws IOException if an error occurs during the connection.
		 */
		@Override
		public void connect (SocketAddress address) throws IOException {
			getDelegate().connect(address);
			// The receiver is notified only after the delegate call succeeds, and it gets the
			// inner socket rather than this wrapper. A failed connect throws before any report is
			// made.
			getReceiver().onConnect(getDelegate());
		}

		/**
		 * Connects this socket to the specified host address on the specified port.
		 * 
		 * @param address the host address to connect to.
		 * @param timeout connect timeout.
		 * 
		 * @throws IOException if an error occurs during the connection.
		 */
		@Override
		public void connect (SocketAddress address, int timeout) throws IOException {
			getDelegate().connect(address,timeout);
			getReceiver().onConnect(getDelegate());
		}

		/**
		 * Binds the socket to a specific local address.
		 * 
		 * @param address the local address the socket will be bound to.
		 * 
		 * @throws IOException if an error occurs during the bind operation.
		 */
		@Override
		public void bind(SocketAddress address) throws IOException {
			getDelegate().bind(address);
			// The bind report is sent only after a successful bind.
			getReceiver().onBind(getDelegate());
		}

		/**
		 * Answers the IP address of the host the socket straem is connected to.
		 * 
		 * @return InetAddress the IP address of the host this socket is connected to
		 */
		@Override
		public InetAddress getInetAddress() {
			return getDelegate().getInetAddress();
		}

		/**
		 * Answers the local address the socket is bound to.
		 * 
		 * @return the local address the socket is bound to.
		 */
		@Override
		public InetAddress getLocalAddress() {
			return getDelegate().getLocalAddress();
		}

		/**
		 * Answers the port number of the host the socket stream is connected to.
		 * 
		 * @return int the port number of the host this socket is connected to.
		 */
		@Override
		public int getPort() {
			return getDelegate().getPort();
		}

		/**
		 * Answers the port number this socket is bound to.
		 * 
		 * @return int the port number this sockets is bound to.
		 */
		@Override
		public int getLocalPort() {
			return getDelegate().getLocalPort();
		}

		/**
		 * Answers the {@link SocketAddress} of the socket stream's peer.
		 * 
		 * @return the {@link SocketAddress} of the peer or null if not connected.
		 */
		@Override
		public SocketAddress getRemoteSocketAddress() {
			return getDelegate().getRemoteSocketAddress();
		}

		/**
		 * Answers the {@link SocketAddress} of the local endpoint this socket is bound to.
		 * The Socket must be bound for this to return a value.
		 * 
		 * @return the {@link SocketAddress} of the local endpoint this socket is bound to
		 * or null if this socket is not bound.
		 */
		@Override
		public SocketAddress getLocalSocketAddress() {
			return getDelegate().getLocalSocketAddress();
		}

		/**
		 * Answers the {@link SocketChannel} associated with the Socket
		 * (if there is one).
		 * 
		 * @return the {@link SocketChannel}
		 */
		@Override
		public SocketChannel getChannel() {
			return getDelegate().getChannel();
		}

		/**
		 * Answers an input stream for reading bytes from this socket.
		 * 
		 * @return the input stream.
		 * 
		 * @throws IOException if an error occurs during input stream 
		 * creation.
		 */
		@Override
		public InputStream getInputStream() throws IOException {
			return getDelegate().getInputStream();
		}

		/**
		 * Answers the output stream for writing bytes to this socket.
		 * 
		 * @return the output stream.
		 * 
		 * @throws IOException if an error occurs during output stream 
		 * creation.
		 */
		@Override
		public OutputStream getOutputStream() throws IOException {
			return getDelegate().getOutputStream();
		}

		/**
		 * Set the TCPNoDelay property which enables or disables Nagle's algorithm
		 * (RFC 1122) for reducing the number of short packets.
		 * 
		 * @param on whether or not to have short packets sent.
		 * 
		 * @throws SocketException thrown if the TCPNoDelay option cannot be set.
		 */
		@Override
		public void setTcpNoDelay(boolean on) throws SocketException {
			getDelegate().setTcpNoDelay(on);
		}

		/**
		 * Answers the setting of the TCPNoDelay property which enables or disables 
		 * Nagle's algorithm (RFC 1122) for reducing the number of short packets.
		 * 
		 * @return true if packets will always be send immediately, false otherwise.
		 * 
		 * @throws SocketException thrown if the TCPNoDelay option cannot be retrieved.
		 */
		@Override
		public boolean getTcpNoDelay() throws SocketException {
			return getDelegate().getTcpNoDelay();
		}

		/**
		 * Enables/disables SO_LINGER with the specified linger time in seconds. The 
		 * maximum timeout value is platform specific.
		 * 
		 * @param on whether or not the linger option should be enabled or disabled.
		 * @param linger the linger time in seconds
		 * 
		 * @throws SocketException thrown if the SO_LINGER option cannot be set.
		 */
		@Override
		public void setSoLinger(boolean on, int linger) throws SocketException {
			getDelegate().setSoLinger(on, linger);
		}

		/**
		 * Returns setting for SO_LINGER. -1 returns implies that the option is disabled.
		 * 
		 * @return the setting for SO_LINGER.
		 * 
		 * @throws SocketException thrown if the SO_LINGER option cannot be retrieved.
		 */
		@Override
		public int getSoLinger() throws SocketException {
			return getDelegate().getSoLinger();
		}

		/**
		 * Send the one byte message specified by the urgent argument.
		 * 
		 * @param data the single byte message to be sent.
		 * 
		 * @throws IOException thrown if an error occurs whilst sending the urgent data.
		 */
		@Override
		public void sendUrgentData(int data) throws IOException {
			getDelegate().sendUrgentData(data);
		}

		/**
		 * Enables/disables OOBINLINE (receipt of TCP urgent data) By default, this 
		 * option is disabled and TCP urgent data received on a socket is silently 
		 * discarded. If the user wishes to receive urgent data, then this option 
		 * must be enabled. When enabled, urgent data is received inline with 
		 * normal data.   
		 * 
		 * @param on whether or not to enable OOBINLINE.
		 * 
		 * @throws SocketException thrown if the OOBINLINE option cannot be set.
		 */
		@Override
		public void setOOBInline(boolean on) throws SocketException {
			getDelegate().setOOBInline(on);
		}

		/**
		 * Answers the setting for OOBINLINE.
		 * 
		 * @return the setting for OOBINLINE
		 * 
		 * @throws SocketException thrown if the OOBINLINE option cannot be retrieved.
		 */
		@Override
		public boolean getOOBInline() throws SocketException {
			return getDelegate().getOOBInline();
		}

		/**
		 * Set the SO_TIMEOUT value to a specified number of milliseconds. If SO_TIMEOUT is
		 * non-zero, then a read() call on the InputStream associated with this socket will 
		 * block for only this amount of time.  If the timeout expires a SocketTimeoutException
		 * is raised, though the Socket is still valid.   
		 * 
		 * @param timeout the timeout in milliseconds.
		 * 
		 * @throws SocketException thrown if the SO_TIMEOUT option cannot be set.
		 */
		@Override
		synchronized public void setSoTimeout(int timeout) throws SocketException {
			getDelegate().setSoTimeout(timeout);
		}

		/**
		 * Answers the SO_TIMEOUT property.
		 * 
		 * @return the SO_TIMEOUT property or zero for an infinite timeout.
		 * 
		 * @throws SocketException thrown if the SO_TIMEOUT option cannot be retrieved.
		 */
		@Override
		synchronized public int getSoTimeout() throws SocketException {
			return getDelegate().getSoTimeout();
		}

		/**
		 * Sets the SO_SNDBUF option to the specified value for this socket. The SO_SNDBUF 
		 * option is used by the platforms networking code as a hint for the size to 
		 * beset when sending data.  The actual value of SO_SNDBUF is platform specific.
		 * Increasing the socket send buffer may improve the performance of applications 
		 * that send large amounts of data. It is therefore recommended to change the 
		 * buffer size before sending or receiving large amounts of data.
		 * 
		 * @param size the suggested send buffer size in bytes.
		 * 
		 * @throws SocketException thrown if the SO_SNDBUF option cannot be set.
		 */
		@Override
		synchronized public void setSendBufferSize(int size) throws SocketException {
			getDelegate().setSendBufferSize(size);
		}

		/**
		 * Answers the send buffer size value for this socket.
		 * 
		 * @return the SO_SNDBUF option for this socket.
		 * 
		 * @throws SocketException thrown if the SO_SNDBUF option cannot be retrieved.
		 */
		@Override
		synchronized public int getSendBufferSize() throws SocketException {
			return getDelegate().getSendBufferSize();
		}

		/**
		 * Sets the SO_RCVBUF option to the specified value for this socket. The SO_RCVBUF 
		 * option is used by the platforms networking code as a hint for the size to set 
		 * when sending data. The actual value of SO_RCVBUF is platform specific. Increasing 
		 * the socket send buffer may improve the performance of applications that send 
		 * large amounts of data. It is therefore recommended to change the buffer size 
		 * before sending or receiving large amounts of data.   
		 * 
		 * @param size the suggested receive buffer size in bytes.
		 * 
		 * @throws SocketException thrown if the SO_RCVBUF option cannot be set.
		 */
		@Override
		synchronized public void setReceiveBufferSize(int size) throws SocketException {
			getDelegate().setReceiveBufferSize(size);
		}

		/**
		 * Answers the receive buffer size value for this socket.
		 * 
		 * @return the SO_RCVBUF option for this socket.
		 * 
		 * @throws SocketException thrown if the SO_RCVBUF option cannot be retrieved.
		 */
		@Override
		synchronized public int getReceiveBufferSize() throws SocketException {
			return getDelegate().getReceiveBufferSize();
		}

		/**
		 * Enables/Disables the SO_KEEPALIVE option for this socket.
		 * 
		 * @param keepAlive the setting for SO_KEEPALIVE.
		 * 
		 * @throws SocketException thrown if the SO_KEEPALIVE option cannot be set.
		 */
		@Override
		public void setKeepAlive(boolean keepAlive) throws SocketException {
			getDelegate().setKeepAlive(keepAlive);
		}

		/**
		 * Answers the setting for SO_KEEPALIVE.
		 * 
		 * @return true if the SO_KEEPALIVE option is enabled, false otherwise.
		 * 
		 * @throws SocketException thrown if the SO_KEEPALIVE option cannot be retrieved.
		 */
		@Override
		public boolean getKeepAlive() throws SocketException {
			return getDelegate().getKeepAlive();
		}

		/**
		 * Sets the traffic class and priority value for IP datagrams sent by this socket.
		 * 
		 * @param trafficClass the new traffic class.
		 * 
		 * @throws SocketException thrown if the IP_TOS option cannot be set.
		 */
		@Override
		public void setTrafficClass(int trafficClass) throws SocketException {
			getDelegate().setTrafficClass(trafficClass);
		}

		/**
		 * Answers the IP_TOS option value for this socket.
		 * 
		 * @return the IP_TOS option for this socket.
		 * 
		 * @throws SocketException thrown if the IP_TOS option cannot be retrieved.
		 */
		@Override
		public int getTrafficClass() throws SocketException {
			return getDelegate().getTrafficClass();
		}

		/**
		 * Enables/Disables the SO_REUSEADDR option for this socket.
		 * 
		 * @param reuse the setting for SO_REUSEADDR.
		 * 
		 * @throws SocketException thrown if the SO_REUSEADDR option cannot be set.
		 */
		@Override
		public void setReuseAddress(boolean reuse) throws SocketException {
			getDelegate().setReuseAddress(reuse);
		}

		/**
		 * Answers the setting for SO_REUSEADDR.
		 * 
		 * @return true if the SO_REUSEADDR option is enabled, false otherwise.
		 * 
		 * @throws SocketException thrown if the SO_REUSEADDR option cannot be retrieved.
		 */
		@Override
		public boolean getReuseAddress() throws SocketException {
			return getDelegate().getReuseAddress();
		}

		/**
		 * Closes all threads and sockets associated with this socket instance.
		 * 
		 * @throws IOException thrown if an error occurs when attempting to close the sockets.  
		 */
		@Override
		synchronized public void close() throws IOException {
			getDelegate().close();
			getReceiver().onClose(getDelegate());
		}

		/**
		 * Closes the receive stream for this socket.
		 * 
		 * @throws IOException thrown if an error occurs when closing the socket input stream.
		 */
		@Override
		public void shutdownInput() throws IOException {
			getDelegate().shutdownInput();
		}

		/**
		 * Closes the send stream for this socket.
		 * 
		 * @throws IOException thrown if an error occurs when closing the socket output stream.
		 */
		@Override
		public void shutdownOutput() throws IOException {
			getDelegate().shutdownOutput();
		}

		/**
		 * Returns a string containing a concise, human-readable description of the socket.
		 * 
		 * @return the socket description.
		 */
		@Override
		public String toString() {
			return getDelegate().toString();
		}

		@Override
		public boolean isConnected() {
			return getDelegate().isConnected();
		}
		
		@Override
		public boolean isBound() {
			return getDelegate().isBound();
		}
		
		@Override
		public boolean isClosed() {
			return getDelegate().isClosed();
		}
		
		@Override
		public boolean isInputShutdown() {
			return getDelegate().isInputShutdown();
		}
		
		@Override
		public boolean isOutputShutdown() {
			return getDelegate().isOutputShutdown();
		}
		
		@Override
		public void setPerformancePreferences(int connectionTime,int latency,int bandwidth) {
			getDelegate().setPerformancePreferences(connectionTime, latency, bandwidth);
		}
		
	    @Override
	    public void addHandshakeCompletedListener(HandshakeCompletedListener listener) {
	    	getDelegate().addHandshakeCompletedListener(listener);
	    }

	    @Override
	    public boolean getEnableSessionCreation() {
	    	return getDelegate().getEnableSessionCreation();
	    }
		
	    @Override
	    public String[] getEnabledCipherSuites() {
	    	return getDelegate().getEnabledCipherSuites();
	    }

	    @Override
	    public String[] getEnabledProtocols() {
	    	return getDelegate().getEnabledProtocols();
	    }

	    @Override
	    public SSLSession getHandshakeSession() {
	    	return getDelegate().getHandshakeSession();
	    }

	    @Override
	    public boolean getNeedClientAuth() {
	    	return getDelegate().getNeedClientAuth();
	    }

	    @Override
	    public SSLParameters getSSLParameters() {
	    	return getDelegate().getSSLParameters();
	    }

	    @Override
	    public SSLSession getSession() {
	    	return getDelegate().getSession();
	    }

	    @Override
	    public String[] getSupportedCipherSuites() {
	    	return getDelegate().getSupportedCipherSuites();
	    }

	    @Override
	    public String[] getSupportedProtocols() {
	    	return getDelegate().getSupportedProtocols();
	    }

	    @Override
	    public boolean getUseClientMode() {
	    	return getDelegate().getUseClientMode();
	    }

	    @Override
	    public boolean getWantClientAuth() {
	    	return getDelegate().getWantClientAuth();
	    }

	    @Override
	    public void removeHandshakeCompletedListener(HandshakeCompletedListener listener) {
	    	getDelegate().removeHandshakeCompletedListener(listener);
	    }

	    @Override
	    public void setEnableSessionCreation(boolean flag) {
	    	getDelegate().setEnableSessionCreation(flag);
	    }
	    
	    @Override
	    public void setEnabledCipherSuites(String[] suites) {
	    	getDelegate().setEnabledCipherSuites(suites);
	    }

	    @Override
	    public void setEnabledProtocols(String[] protocols) {
	    	getDelegate().setEnabledProtocols(protocols);
	    }

	    @Override
	    public void setNeedClientAuth(boolean need) {
	    	getDelegate().setNeedClientAuth(need);
	    }

	    /**
	     * Parameters set here go to the delegate, so a call after creation replaces any SNI name
	     * set in newWrappedSocket.
	     */
	    @Override
	    public void setSSLParameters(SSLParameters p) {
	    	getDelegate().setSSLParameters(p);
	    }

	    @Override
	    public void setUseClientMode(boolean mode) {
	    	getDelegate().setUseClientMode(mode);
	    }

	    @Override
	    public void setWantClientAuth(boolean want) {
	    	getDelegate().setWantClientAuth(want);
	    }

	    @Override
	    public void startHandshake() throws IOException {
	    	getDelegate().startHandshake();
	    }
	}
}
