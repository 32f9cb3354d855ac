package internal.atlaslite.jcce.cef;

import internal.atlaslite.jcce.delivery.OctetStringElement;
import internal.atlaslite.jcce.delivery.Sender;
import internal.atlaslite.jcce.delivery.SenderFactory;
import internal.atlaslite.jcce.exception.CoreCommunicationException;
import internal.atlaslite.jcce.exception.CoreInitializationException;
import internal.atlaslite.jcce.logging.DriverContext;
import internal.atlaslite.jcce.logging.driver.shared.impl.StatusRecorder;
import internal.atlaslite.jcce.logging.driver.shared.impl.StatusSnapshot;
import internal.atlaslite.jcce.syslog.HasSyslogDestination;
import internal.atlaslite.jcce.syslog.SyslogProtocol;
import internal.atlaslite.jcce.syslog.sender.SyslogSender;

import java.io.IOException;

/**
 * Sends CEF messages. (Only supports syslog protocols and file).
 * 
 */
public class CEFSender
    extends SyslogSender
{
    /**
     * Gets a new sender factory.
     * 
     * @param destination The destination to send to. May not be {@code null}.
     * @param context The context.
     * @param recorder Records outgoing communications.
     * 
     * @return The new factory.
     */
    public static SenderFactory<OctetStringElement> getFactory(HasSyslogDestination destination,
                                                               DriverContext context,
                                                               StatusRecorder<Integer, StatusSnapshot> recorder)
    {
        return new CEFSenderFactory(destination, context, recorder);
    }
    
    /**
     * Gets a new sender factory that doesn't record content.
     * 
     * @param destination The destination to send to. May not be {@code null}.
     * @param context The context.
     * 
     * @return The new factory.
     */
    public static SenderFactory<OctetStringElement> getFactory(HasSyslogDestination destination, DriverContext context)
    {
        return getFactory(destination, context, null);
    }


    /**
     * Created on first use and reused; cleared after any send failure so the next send builds a
     * new one.
     */
    private Sender<OctetStringElement> m_delegate;


    /**
     * Constructor.
     *
     * @param destination The destination to send to. May not be {@code null}.
     * @param context The context.
     * @param recorder Used to record info about the sent data.
     */
    public CEFSender(HasSyslogDestination destination, DriverContext context, StatusRecorder<Integer, StatusSnapshot> recorder)
    {
        super(destination, context, recorder);
    }
    
    
    @Override
    protected Sender<OctetStringElement> getDelegate()
    throws IOException, CoreCommunicationException, CoreInitializationException
    {
        if(m_delegate == null)
        {
            // File destinations use CEFFileSender, so only data from the signature onward reaches
            // the file.
            if(getDestination().getSyslogProtocol() == SyslogProtocol.FILE)
                m_delegate = new CEFFileSender(getDestination().getDestinationFile(getContext().getDefaultLogDir()));
            else
                m_delegate = super.getDelegate();
        }
        return m_delegate;
    }

    @Override
    public void send(OctetStringElement logContent)
        throws CoreCommunicationException, IOException
    {
        // Any failure discards the delegate, so a broken connection or file is opened again on the
        // next send.
        try { super.send(logContent); }
        catch(CoreCommunicationException | IOException thr)
        {
            m_delegate = null;
            throw thr;
        }
        catch(Throwable thr)
        {
            m_delegate = null;
            // Unchecked exceptions pass through unchanged; other throwables, such as Errors, are
            // wrapped so they fit the declared exceptions.
            if(thr instanceof RuntimeException)
                throw (RuntimeException)thr;
            throw new IOException("Unexpected exception", thr);
        }
    }


    /**
     * Creates CEF senders.
     * 
     */
    protected static class CEFSenderFactory
        extends SyslogSenderFactory
    {
        /**
         * Constructor.
         *
         * @param destination The destination. May not be {@code null}.
         * @param context The context.
         * @param recorder Used to record info about the sent data.
         */
        protected CEFSenderFactory(HasSyslogDestination destination, DriverContext context, StatusRecorder<Integer, StatusSnapshot> recorder)
        {
            super(destination, context, recorder);
        }
    
    
        @Override
        public CEFSender newSender()
        {
            // Each sender gets its own delegate and caches it separately.
            return new CEFSender(getDestination(), getDriverContext(), getRecorder());
        }
    }
}
