/*
 * Wraps every socket made by a delegate SocketFactory so that connect, bind and close calls on it
 * are reported to a HasSocketReportReceiver. Each createSocket overload asks the delegate factory
 * for a socket and passes it through newWrappedSocket, so the wrapper can be changed in one place.
 * The wrapper is an inner class that reads the receiver from the enclosing factory. It forwards
 * its overridden Socket members to the wrapped socket and calls the receiver only after the
 * wrapped operation returns without throwing.
 */
package internal.atlaslite.jcce.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.channels.SocketChannel;

import javax.net.SocketFactory;

/**
 * A factory that calls receivers methods on {@link Socket} connection, binding and closing.
 * 
 */
public class ReportingSocketFactory extends SocketFactory
{
    /**
     * Builds the real sockets. It is stored without a null check, so a null delegate shows up only
     * when a createSocket overload runs.
     */
    private final SocketFactory m_delegate;
    /**
     * Shared by every wrapper this factory creates, because each wrapper reaches it through the
     * enclosing instance.
     */
    private final HasSocketReportReceiver m_receiver;
    
    /**
     * Constructor.
     * 
     * @param delegate a delegate socket factory.
     * @param receiver a receiver of socket notifications.
     */
    public ReportingSocketFactory(SocketFactory delegate,HasSocketReportReceiver receiver) {
        m_delegate = delegate;
        m_receiver = receiver;
    }
    
    /**
     * Get the delegate socket factory.
     */
    protected SocketFactory getDelegate() {
        return m_delegate;
    }
    
    /**
     * Get the socket report receiver.
     */
    protected HasSocketReportReceiver getReceiver() {
        return m_receiver;
    }
    
    /**
     * Create a new wrapped socket.
     */
    protected Socket newWrappedSocket(Socket delegate) {
        return (new ReportingSocketWrapper(delegate));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException
    {
        // SocketFactory's contract has this overload return an already connected socket. That
        // connection happens inside the delegate, not through the wrapper, so the receiver gets no
        // onConnect for it; the same holds for the other overloads that take a remote address.
        return (newWrappedSocket(getDelegate().createSocket(host, port)));
    }

    @Override
    public Socket createSocket(InetAddress address, int port) throws IOException
    {
        return (newWrappedSocket(getDelegate().createSocket(address, port)));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException
    {
        return (newWrappedSocket(getDelegate().createSocket(host, port, localHost, localPort)));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException
    {
        return (newWrappedSocket(getDelegate().createSocket(address, port, localAddress, localPort)));
    }

    @Override
    public Socket createSocket() throws IOException
    {
        // Only this overload yields an unconnected socket, so its later connect and bind calls
        // pass through the wrapper and are reported.
        return (newWrappedSocket(getDelegate().createSocket()));
    }
    
    /**
     * Socket wrapper class.
     */
    protected class ReportingSocketWrapper extends Socket {
        /**
         * Every overridden member acts on this socket. Members of Socket that are not overridden
         * here act on the wrapper's own superclass state instead, so any new forwarding must be
         * added as an override.
         */
        private final Socket m_delegate;
        
        ReportingSocketWrapper(Socket delegate) {
            m_delegate = delegate;
        }
       
        /**
         * Inside the wrapper this shadows the factory's getDelegate, so calls here return the
         * wrapped Socket rather than the SocketFactory, while getReceiver still resolves to the
         * enclosing factory.
         */
        protected Socket getDelegate() {
            return m_delegate;
        }
        
        @Override
        public void connect(SocketAddress endpoint) throws IOException {
            getDelegate().connect(endpoint);
            // Reached only if the connect above returned normally, so a failed connect throws
            // before any report. The receiver is given the wrapped socket, not this wrapper.
            getReceiver().onConnect(getDelegate());
        }

        @Override
        public void connect(SocketAddress endpoint, int timeout) throws IOException {
            getDelegate().connect(endpoint, timeout);
            // The wrapped socket applies the timeout, and onConnect follows only a successful
            // connect, as in the untimed overload.
            getReceiver().onConnect(getDelegate());
        }

        @Override
        public void bind(SocketAddress bindpoint) throws IOException {
            getDelegate().bind(bindpoint);
            // Reports only a bind that succeeded, again passing the wrapped socket rather than the
            // wrapper.
            getReceiver().onBind(getDelegate());
        }

        @Override
        public InetAddress getInetAddress() {
            return (getDelegate().getInetAddress());
        }

        @Override
        public InetAddress getLocalAddress() {
            return (getDelegate().getLocalAddress());
        }

        @Override
        public int getPort() {
            return (getDelegate().getPort());
        }

        @Override
        public int getLocalPort() {
            return (getDelegate().getLocalPort());
        }

        @Override
        public SocketAddress getRemoteSocketAddress() {
            return (getDelegate().getRemoteSocketAddress());
        }

        @Override
        public SocketAddress getLocalSocketAddress() {
            return (getDelegate().getLocalSocketAddress());
        }

        @Override
        public SocketChannel getChannel() {
            return (getDelegate().getChannel());
        }

        @Override
        public InputStream getInputStream() throws IOException {
            return (getDelegate().getInputStream());
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            return (getDelegate().getOutputStream());
        }

        @Override
        public void setTcpNoDelay(boolean on) throws SocketException {
            getDelegate().setTcpNoDelay(on);
        }

        @Override
        public boolean getTcpNoDelay() throws SocketException {
            return (getDelegate().getTcpNoDelay());
        }

        @Override
        public void setSoLinger(boolean on, int linger)
                throws SocketException {
            getDelegate().setSoLinger(on, linger);
        }

        @Override
        public int getSoLinger() throws SocketException {
            return (getDelegate().getSoLinger());
        }

        @Override
        public void sendUrgentData(int data) throws IOException {
            getDelegate().sendUrgentData(data);
        }

        @Override
        public void setOOBInline(boolean on) throws SocketException {
            getDelegate().setOOBInline(on);
        }

        @Override
        public boolean getOOBInline() throws SocketException {
            return (getDelegate().getOOBInline());
        }

        /**
         * These synchronized members lock the wrapper, matching Socket's own synchronized
         * signatures. The wrapped socket does its own locking separately.
         */
        @Override
        public synchronized void setSoTimeout(int timeout)
                throws SocketException {
            getDelegate().setSoTimeout(timeout);
        }

        @Override
        public synchronized int getSoTimeout() throws SocketException {
            return (getDelegate().getSoTimeout());
        }

        @Override
        public synchronized void setSendBufferSize(int size)
                throws SocketException {
            getDelegate().setSendBufferSize(size);
        }

        @Override
        public synchronized int getSendBufferSize() throws SocketException {
            return (getDelegate().getSendBufferSize());
        }

        @Override
        public synchronized void setReceiveBufferSize(int size)
                throws SocketException {
            getDelegate().setReceiveBufferSize(size);
        }

        @Override
        public synchronized int getReceiveBufferSize() throws SocketException {
            return (getDelegate().getReceiveBufferSize());
        }

        @Override
        public void setKeepAlive(boolean on) throws SocketException {
            getDelegate().setKeepAlive(on);
        }

        @Override
        public boolean getKeepAlive() throws SocketException {
            return (getDelegate().getKeepAlive());
        }

        @Override
        public void setTrafficClass(int tc) throws SocketException {
            getDelegate().setTrafficClass(tc);
        }

        @Override
        public int getTrafficClass() throws SocketException {
            return (getDelegate().getTrafficClass());
        }

        @Override
        public void setReuseAddress(boolean on) throws SocketException {
            getDelegate().setReuseAddress(on);
        }

        @Override
        public boolean getReuseAddress() throws SocketException {
            return (getDelegate().getReuseAddress());
        }

        @Override
        public synchronized void close() throws IOException {
            getDelegate().close();
            // Runs after the wrapped close returns, so an IOException from it skips onClose.
            // Socket.close returns quietly on an already closed socket, so each further close call
            // here reports again.
            getReceiver().onClose(getDelegate());
        }

        @Override
        public void shutdownInput() throws IOException {
            getDelegate().shutdownInput();
        }

        @Override
        public void shutdownOutput() throws IOException {
            getDelegate().shutdownOutput();
        }

        @Override
        public String toString() {
            // Shows the wrapped socket's addresses and ports rather than the wrapper's unused
            // state.
            return (getDelegate().toString());
        }

        @Override
        public boolean isConnected() {
            return (getDelegate().isConnected());
        }

        @Override
        public boolean isBound() {
            return (getDelegate().isBound());
        }

        @Override
        public boolean isClosed() {
            return (getDelegate().isClosed());
        }

        @Override
        public boolean isInputShutdown() {
            return (getDelegate().isInputShutdown());
        }

        @Override
        public boolean isOutputShutdown() {
            return (getDelegate().isOutputShutdown());
        }

        @Override
        public void setPerformancePreferences(int connectionTime, int latency,
                int bandwidth) {
            // Forwarded unchanged; Socket treats the three values as relative importance, and any
            // effect depends on the wrapped socket's implementation.
            getDelegate().setPerformancePreferences(connectionTime, latency, bandwidth);
        }
    }
}
