package internal.atlaslite.jcce.syslog;

import java.io.File;

/**
 * A caller's syslog destination on 127.0.0.1; a file destination is "syslog.log" in the given
 * directory.
 */
public class LoopbackSyslogDestination implements HasSyslogDestination
{
    private final SyslogProtocol m_protocol;
    private final SyslogMessageFraming m_framing;
    private final int m_port;

    /**
     * Creates the destination.
     *
     * @param protocol The protocol to send with.
     * @param framing The framing on a stream, or null for the sender's default.
     * @param port The port on 127.0.0.1.
     */
    public LoopbackSyslogDestination(SyslogProtocol protocol, SyslogMessageFraming framing, int port)
    {
        m_protocol = protocol;
        m_framing = framing;
        m_port = port;
    }

    @Override
    public SyslogProtocol getSyslogProtocol()
    {
        return m_protocol;
    }

    @Override
    public SyslogMessageFraming getSyslogMessageFraming()
    {
        return m_framing;
    }

    @Override
    public String getHost()
    {
        return "127.0.0.1";
    }

    @Override
    public int getPort()
    {
        return m_port;
    }

    @Override
    public File getDestinationFile(File dir)
    {
        // The file name ignores protocol and port, so all destinations for one directory share the
        // same file.
        return new File(dir, "syslog.log");
    }
}
