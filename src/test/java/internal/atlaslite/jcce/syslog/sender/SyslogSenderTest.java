package internal.atlaslite.jcce.syslog.sender;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import internal.atlaslite.jcce.delivery.OctetStringElement;
import internal.atlaslite.jcce.delivery.Sender;
import internal.atlaslite.jcce.logging.DriverContext;
import internal.atlaslite.jcce.syslog.HasSyslogDestination;
import internal.atlaslite.jcce.syslog.SyslogMessageFraming;
import internal.atlaslite.jcce.syslog.SyslogProtocol;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLSocketFactory;

import org.junit.jupiter.api.Test;

/**
 * Tests the framing {@link SyslogSender} puts on a TCP stream when the destination names none.
 */
class SyslogSenderTest
{
    /**
     * A caller's TCP destination on 127.0.0.1 with no framing set.
     */
    private static HasSyslogDestination tcp(int port)
    {
        return new HasSyslogDestination()
        {
            @Override
            public SyslogProtocol getSyslogProtocol()
            {
                return SyslogProtocol.TCP;
            }

            @Override
            public SyslogMessageFraming getSyslogMessageFraming()
            {
                return null;
            }

            @Override
            public String getHost()
            {
                return "127.0.0.1";
            }

            @Override
            public int getPort()
            {
                return port;
            }

            @Override
            public File getDestinationFile(File dir)
            {
                return null;
            }
        };
    }

    @Test
    void countsOctetsOnStreamsByDefault() throws Exception
    {
        DriverContext context = new DriverContext()
        {
            @Override
            public SSLSocketFactory getSSLSocketFactory()
            {
                return null;
            }
        };
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress()))
        {
            server.setSoTimeout(5000);
            SyslogSender.SyslogSenderFactory factory = new SyslogSender.SyslogSenderFactory(tcp(server.getLocalPort()), context, null);
            assertTrue(factory.isSameDestination(new SyslogSender.SyslogSenderFactory(tcp(server.getLocalPort()), context, null)));
            assertFalse(factory.isSameDestination(new SyslogSender.SyslogSenderFactory(tcp(server.getLocalPort() + 1), context, null)));

            Sender<OctetStringElement> sender = factory.newSender();
            sender.send(new OctetStringElement("<14>1 héllo".getBytes(StandardCharsets.UTF_8)));
            sender.send(new OctetStringElement("<14>1 bye".getBytes(StandardCharsets.UTF_8)));
            sender.cleanup();
            try (Socket socket = server.accept(); InputStream in = socket.getInputStream())
            {
                // RFC 6587: the length in octets, not characters, then a space and the message
                assertEquals("12 <14>1 héllo9 <14>1 bye", new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
    }
}
