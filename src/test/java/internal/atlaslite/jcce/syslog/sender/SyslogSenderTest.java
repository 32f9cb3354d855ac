package internal.atlaslite.jcce.syslog.sender;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import internal.atlaslite.jcce.delivery.OctetStringElement;
import internal.atlaslite.jcce.delivery.Sender;
import internal.atlaslite.jcce.logging.DriverContext;
import internal.atlaslite.jcce.syslog.LoopbackSyslogDestination;
import internal.atlaslite.jcce.syslog.SyslogProtocol;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * Tests the framing {@link SyslogSender} puts on a TCP stream when the destination names none.
 */
class SyslogSenderTest
{
    @Test
    void countsOctetsOnStreamsByDefault() throws Exception
    {
        // A context whose single method always returns null.
        DriverContext context = () -> null;
        // Port 0 lets the system pick a free port. Binding to loopback keeps the listener local.
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress()))
        {
            // If the sender never connects, accept gives up after five seconds instead of hanging
            // the test.
            server.setSoTimeout(5000);
            int port = server.getLocalPort();
            SyslogSender.SyslogSenderFactory factory = new SyslogSender.SyslogSenderFactory(
                new LoopbackSyslogDestination(SyslogProtocol.TCP, null, port), context, null);
            // Factories with the same protocol, framing and port name the same destination. A
            // different port does not.
            assertTrue(factory.isSameDestination(new SyslogSender.SyslogSenderFactory(
                new LoopbackSyslogDestination(SyslogProtocol.TCP, null, port), context, null)));
            assertFalse(factory.isSameDestination(new SyslogSender.SyslogSenderFactory(
                new LoopbackSyslogDestination(SyslogProtocol.TCP, null, port + 1), context, null)));

            Sender<OctetStringElement> sender = factory.newSender();
            // This message has 11 characters but 12 UTF-8 octets, because é takes two.
            sender.send(new OctetStringElement("<14>1 héllo".getBytes(StandardCharsets.UTF_8)));
            sender.send(new OctetStringElement("<14>1 bye".getBytes(StandardCharsets.UTF_8)));
            // readAllBytes below returns only at end of stream, so the sender has to end its
            // connection in cleanup before the read.
            sender.cleanup();
            try (Socket socket = server.accept(); InputStream in = socket.getInputStream())
            {
                // RFC 6587: the length in octets, not characters, then a space and the message
                assertEquals("12 <14>1 héllo9 <14>1 bye", new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
    }
}
