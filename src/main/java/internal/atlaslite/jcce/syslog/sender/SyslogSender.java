package internal.atlaslite.jcce.syslog.sender;

import internal.atlaslite.jcce.delivery.OctetStringElement;
import internal.atlaslite.jcce.delivery.Sender;
import internal.atlaslite.jcce.delivery.SenderFactory;
import internal.atlaslite.jcce.exception.CoreCommunicationException;
import internal.atlaslite.jcce.exception.CoreInitializationException;
import internal.atlaslite.jcce.logging.DriverContext;
import internal.atlaslite.jcce.logging.driver.shared.impl.StatusRecorder;
import internal.atlaslite.jcce.logging.driver.shared.impl.StatusSnapshot;
import internal.atlaslite.jcce.syslog.HasSyslogDestination;
import internal.atlaslite.jcce.syslog.SyslogDefinitions;
import internal.atlaslite.jcce.syslog.SyslogMessageFraming;
import internal.atlaslite.jcce.syslog.SyslogProtocol;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Sends syslog messages to a destination: over UDP, over TCP or TLS (delimited by the destination's
 * framing), or appended to the destination file. The transport is opened on the first send and
 * reused until a send fails.
 * 
 */
public class SyslogSender
    implements Sender<OctetStringElement>
{
    private final HasSyslogDestination m_destination;

    private final DriverContext m_context;

    /**
     * May be {@code null}; told the size and outcome of every send, and how long it took.
     */
    private final StatusRecorder<Integer, StatusSnapshot> m_recorder;

    /**
     * The transport this class's getDelegate() opened, or the delegate a subclass's getDelegate()
     * gave the last send; closed and dropped by cleanup() and after a failed send.
     */
    private Sender<OctetStringElement> m_delegate;


    /**
     * Constructor. Nothing is opened until the first send.
     *
     * @param destination The destination to send to. May not be {@code null}.
     * @param context The context; supplies the TLS socket factory and the default log directory.
     * @param recorder Records outgoing communications. May be {@code null}.
     */
    public SyslogSender(HasSyslogDestination destination, DriverContext context, StatusRecorder<Integer, StatusSnapshot> recorder)
    {
        m_destination = destination;
        m_context = context;
        m_recorder = recorder;
    }


    /**
     * Gets the destination.
     * 
     * @return The destination.
     */
    protected HasSyslogDestination getDestination()
    {
        return m_destination;
    }

    /**
     * Gets the driver context.
     * 
     * @return The context.
     */
    protected DriverContext getContext()
    {
        return m_context;
    }

    /**
     * Gets the sender that does the actual writing, opening the destination's transport on first
     * use.
     * 
     * @return The delegate.
     * 
     * @throws IOException If the destination file cannot be opened.
     * @throws CoreCommunicationException If the connection cannot be made.
     * @throws CoreInitializationException If the destination is not usable.
     */
    protected Sender<OctetStringElement> getDelegate()
    throws IOException, CoreCommunicationException, CoreInitializationException
    {
        // Null at first, after cleanup() and after a failed send, so the transport is opened again
        // on the next send.
        if(m_delegate == null)
            m_delegate = openDelegate();
        return m_delegate;
    }

    /**
     * Opens the transport the destination names.
     */
    private Sender<OctetStringElement> openDelegate()
    throws IOException, CoreCommunicationException, CoreInitializationException
    {
        SyslogProtocol protocol = getDestination().getSyslogProtocol();
        // The default log directory is passed so the destination can place its file there; FILE
        // uses no host, port or framing.
        if(protocol == SyslogProtocol.FILE)
            return new SyslogFileSender(getDestination().getDestinationFile(getContext().getDefaultLogDir()));

        String host = getDestination().getHost();
        int port = getPort(getDestination());
        SyslogMessageFraming framing = getDestination().getSyslogMessageFraming();
        // RFC 5425 requires octet counting over TLS, and RFC 6587 prefers it over TCP, so it is
        // also what an unset framing gets.
        if(framing == null)
            framing = SyslogMessageFraming.OCTETCOUNTING;
        try
        {
            // UDP sends one datagram per message and ignores the framing.
            if(protocol == SyslogProtocol.UDP)
                return new DatagramDelegate(host, port);
            if(protocol == SyslogProtocol.TCP)
                return new StreamDelegate(new Socket(host, port), framing);
            if(protocol == SyslogProtocol.TLS)
            {
                // The context's factory is used when it has one; otherwise the JVM default
                // factory.
                SSLSocketFactory factory = getContext().getSSLSocketFactory();
                if(factory == null)
                    factory = (SSLSocketFactory)SSLSocketFactory.getDefault();
                SSLSocket socket = (SSLSocket)factory.createSocket(host, port);
                try
                {
                    SSLParameters params = socket.getSSLParameters();
                    // "HTTPS" endpoint identification makes the handshake check the server
                    // certificate against the host name, not only its chain.
                    params.setEndpointIdentificationAlgorithm("HTTPS");
                    socket.setSSLParameters(params);
                    // The handshake runs here, so TLS failures show up as connect failures rather
                    // than at the first write.
                    socket.startHandshake();
                }
                catch(IOException ex)
                {
                    // Closed before rethrowing so a failed handshake does not leak the socket.
                    socket.close();
                    throw ex;
                }
                return new StreamDelegate(socket, framing);
            }
        }
        catch(IOException ex)
        {
            // Connection failures keep the IOException as the cause, so the delivery can count
            // them as failed connects.
            throw new CoreCommunicationException("Unable to connect to syslog destination " + host + ":" + port + " (" + protocol + ")", ex);
        }
        // Reached only for a protocol none of the branches above handle, e.g. null; it is not
        // wrapped, so send reports it as "not usable".
        throw new CoreInitializationException("Unsupported syslog protocol: " + protocol);
    }

    /**
     * Gets the destination's port, or the well-known port of its protocol when none is set.
     */
    private static int getPort(HasSyslogDestination destination)
    {
        // A port of 0 or less means none is set.
        if(destination.getPort() > 0)
            return destination.getPort();
        // Only TLS uses DEFAULT_SYSLOG_TLS_PORT; UDP and TCP share DEFAULT_SYSLOG_PORT.
        return (destination.getSyslogProtocol() == SyslogProtocol.TLS) ? SyslogDefinitions.DEFAULT_SYSLOG_TLS_PORT : SyslogDefinitions.DEFAULT_SYSLOG_PORT;
    }


    @Override
    public boolean isThreadSafe()
    {
        return false;
    }

    @Override
    public void send(OctetStringElement element)
        throws CoreCommunicationException, IOException
    {
        long start = System.currentTimeMillis();
        Throwable failure = null;
        try
        {
            // Stored again so the delegate a subclass's getDelegate() returns is the one cleanup()
            // closes.
            m_delegate = getDelegate();
            m_delegate.send(element);
        }
        catch(CoreInitializationException ex)
        {
            // Nothing was opened, so there is nothing to drop; the failure is still recorded
            // below.
            CoreCommunicationException cce = new CoreCommunicationException("Syslog destination is not usable", ex);
            failure = cce;
            throw cce;
        }
        catch(Throwable thr)
        {
            failure = thr;
            // The failed transport is closed and dropped, so the next send opens a new one.
            destroy();
            throw thr;
        }
        finally
        {
            // Runs on success and failure alike; failure is null only when the send succeeded.
            if(m_recorder != null)
            {
                m_recorder.recordSendDuration(System.currentTimeMillis() - start);
                m_recorder.receiveReport((int)element.getElementSize(), failure);
            }
        }
    }

    @Override
    public void cleanup()
        throws CoreCommunicationException, IOException
    {
        // Cleared first, so a failing cleanup still leaves the next send to open a new transport.
        Sender<OctetStringElement> delegate = m_delegate;
        m_delegate = null;
        if(delegate != null)
            delegate.cleanup();
    }


    /**
     * Sends each message as one UDP datagram.
     */
    private static class DatagramDelegate
        implements Sender<OctetStringElement>
    {
        private final DatagramSocket m_socket;

        private DatagramDelegate(String host, int port)
            throws IOException
        {
            // Connecting fixes the peer, so each packet needs no address; the host is resolved
            // only here, once per opened delegate.
            m_socket = new DatagramSocket();
            try
            {
                m_socket.connect(new InetSocketAddress(InetAddress.getByName(host), port));
            }
            catch(IOException ex)
            {
                // Closed on failure, e.g. an unknown host, so the socket does not leak.
                m_socket.close();
                throw ex;
            }
        }

        @Override
        public boolean isThreadSafe()
        {
            return false;
        }

        @Override
        public void send(OctetStringElement element)
            throws IOException
        {
            byte[] message = element.toOctetString();
            m_socket.send(new DatagramPacket(message, message.length));
        }

        @Override
        public void cleanup()
        {
            m_socket.close();
        }
    }


    /**
     * Writes messages to a TCP or TLS stream, delimited by the framing.
     */
    private static class StreamDelegate
        implements Sender<OctetStringElement>
    {
        private final Socket m_socket;

        private final OutputStream m_out;

        /**
         * Written after each message; {@code null} for octet counting, where a length prefix is
         * written instead.
         */
        private final byte[] m_terminator;

        private StreamDelegate(Socket socket, SyslogMessageFraming framing)
            throws IOException
        {
            m_socket = socket;
            // framing is never null here, since openDelegate defaults it; a switch on null would
            // throw before the try.
            m_terminator = getTerminator(framing);
            try
            {
                // Buffered so the length prefix, the message and the terminator leave together at
                // the flush.
                m_out = new BufferedOutputStream(socket.getOutputStream());
            }
            catch(IOException ex)
            {
                socket.close();
                throw ex;
            }
        }

        /**
         * Gets the bytes that end a message for a terminating framing.
         */
        private static byte[] getTerminator(SyslogMessageFraming framing)
        {
            switch(framing)
            {
                case TERMINATE_NULL: return new byte[] { 0 };
                case TERMINATE_LF:   return new byte[] { '\n' };
                case TERMINATE_CRLF: return new byte[] { '\r', '\n' };
                case TERMINATE_CR:   return new byte[] { '\r' };
                case TERMINATE_LFCR: return new byte[] { '\n', '\r' };
                // OCTETCOUNTING and any other framing get null, so they are sent with a length
                // prefix.
                default:             return null;
            }
        }

        @Override
        public boolean isThreadSafe()
        {
            return false;
        }

        @Override
        public void send(OctetStringElement element)
            throws IOException
        {
            byte[] message = element.toOctetString();
            // Octet counting (RFC 6587): the length in octets, a space, then the message, e.g.
            // "5 hello".
            if(m_terminator == null)
                m_out.write((message.length + " ").getBytes(StandardCharsets.US_ASCII));
            m_out.write(message);
            if(m_terminator != null)
                m_out.write(m_terminator);
            m_out.flush();
        }

        @Override
        public void cleanup()
            throws IOException
        {
            // Closing the socket also closes its stream; every send has already flushed.
            m_socket.close();
        }
    }


    /**
     * Creates syslog senders for one destination.
     * 
     */
    public static class SyslogSenderFactory
        implements SenderFactory<OctetStringElement>
    {
        private final HasSyslogDestination m_destination;

        private final DriverContext m_context;

        private final StatusRecorder<Integer, StatusSnapshot> m_recorder;

        /**
         * Constructor.
         *
         * @param destination The destination. May not be {@code null}.
         * @param context The context.
         * @param recorder Used to record info about the sent data. May be {@code null}.
         */
        public SyslogSenderFactory(HasSyslogDestination destination, DriverContext context, StatusRecorder<Integer, StatusSnapshot> recorder)
        {
            m_destination = destination;
            m_context = context;
            m_recorder = recorder;
        }

        /**
         * Gets the destination.
         * 
         * @return The destination.
         */
        public HasSyslogDestination getDestination()
        {
            return m_destination;
        }

        /**
         * Gets the driver context.
         * 
         * @return The context.
         */
        public DriverContext getDriverContext()
        {
            return m_context;
        }

        /**
         * Gets the recorder handed to the senders.
         * 
         * @return The recorder, possibly {@code null}.
         */
        public StatusRecorder<Integer, StatusSnapshot> getRecorder()
        {
            return m_recorder;
        }

        @Override
        public boolean isSenderThreadSafe()
        {
            return false;
        }

        /**
         * Same protocol, and the same host and port, or for files the same file.
         */
        @Override
        public boolean isSameDestination(SenderFactory<?> other)
        {
            // Factories of any other type never share a destination.
            if(false == (other instanceof SyslogSenderFactory))
                return false;
            SyslogSenderFactory that = (SyslogSenderFactory)other;
            if(getDestination().getSyslogProtocol() != that.getDestination().getSyslogProtocol())
                return false;
            if(getDestination().getSyslogProtocol() == SyslogProtocol.FILE)
            {
                try
                {
                    // Absolute files are compared, so relative names resolved against different
                    // log directories differ; ".." and links are not resolved, so two spellings of
                    // one file count as two destinations.
                    return getDestination().getDestinationFile(getDriverContext().getDefaultLogDir()).getAbsoluteFile()
                        .equals(that.getDestination().getDestinationFile(that.getDriverContext().getDefaultLogDir()).getAbsoluteFile());
                }
                catch(CoreInitializationException ex)
                {
                    // A file that cannot be resolved matches nothing.
                    return false;
                }
            }
            // Ports are compared after defaulting, so an unset TCP port equals an explicit
            // DEFAULT_SYSLOG_PORT; host names are compared exactly, with case.
            return StringUtil.areReferencesEqual(getDestination().getHost(), that.getDestination().getHost())
                && (getPort(getDestination()) == getPort(that.getDestination()));
        }

        @Override
        public SyslogSender newSender()
        {
            return new SyslogSender(getDestination(), getDriverContext(), getRecorder());
        }

        @Override
        public Class<? extends Sender<OctetStringElement>> getSenderClass()
        {
            return SyslogSender.class;
        }
    }
}
