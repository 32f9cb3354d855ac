/*
 * Sends CEF messages through CEFSender to three kinds of LoopbackSyslogDestination and checks what
 * arrives and what gets counted. Each test builds its delivery with the delivery helper, which
 * pairs CEFSender's factory with a one-sender pool and the immediate strategy. It then offers
 * elements made by line and closes the delivery before reading the receiver. One
 * BasicStatusRecorder is shared by all deliveries of a test, so its totals add up every
 * destination. The second test points TCP at a port with no listener and checks the failure
 * counters.
 */
package internal.atlaslite.jcce.cef;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import internal.atlaslite.jcce.delivery.DeliveryConfiguration;
import internal.atlaslite.jcce.delivery.DeliveryFactory;
import internal.atlaslite.jcce.delivery.DeliveryStrategy;
import internal.atlaslite.jcce.delivery.HasDelivery;
import internal.atlaslite.jcce.delivery.OctetStringElement;
import internal.atlaslite.jcce.logging.DriverContext;
import internal.atlaslite.jcce.logging.driver.shared.impl.BasicStatusRecorder;
import internal.atlaslite.jcce.logging.driver.shared.impl.StatusSnapshot;
import internal.atlaslite.jcce.pool.object.HasObjectPoolConfiguration;
import internal.atlaslite.jcce.syslog.HasSyslogDestination;
import internal.atlaslite.jcce.syslog.LoopbackSyslogDestination;
import internal.atlaslite.jcce.syslog.SyslogMessageFraming;
import internal.atlaslite.jcce.syslog.SyslogProtocol;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.net.ssl.SSLSocketFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tests CEF lines sent by {@link CEFSender} through an immediate delivery from
 * {@link DeliveryFactory}: over UDP and TCP to receivers on 127.0.0.1, and appended to a file.
 */
class CEFSenderTest
{
    /**
     * JUnit puts a fresh temporary directory here for each test; the context hands it out as the
     * default log directory, where the file destination writes syslog.log.
     */
    @TempDir
    File m_dir;

    /**
     * Builds an immediate delivery with one pooled sender, so each destination gets one connection.
     */
    private HasDelivery<OctetStringElement> delivery(HasSyslogDestination destination, BasicStatusRecorder recorder)
        throws Exception
    {
        DriverContext context = new DriverContext()
        {
            @Override
            public SSLSocketFactory getSSLSocketFactory()
            {
                // No SSL socket factory is supplied; the destinations used here are plain UDP, TCP
                // and file.
                return null;
            }

            @Override
            public File getDefaultLogDir()
            {
                return m_dir;
            }
        };
        DeliveryFactory<OctetStringElement> factory = DeliveryFactory.newInstance(OctetStringElement.class);
        // Minimum and maximum both 1 means one sender serves every offer, so the two TCP lines are
        // read back in offer order.
        factory.setObjectPoolConfiguration(new HasObjectPoolConfiguration()
        {
            @Override
            public int getMinPoolSize()
            {
                return 1;
            }

            @Override
            public int getMaxPoolSize()
            {
                return 1;
            }
        });
        // The configuration gives only the strategy; with IMMEDIATE, the refused-connection test
        // sees offer return false for the failed send.
        DeliveryConfiguration config = () -> DeliveryStrategy.IMMEDIATE;
        return factory.getDelivery(config, CEFSender.getFactory(destination, context, recorder));
    }

    /**
     * A CEF line behind a syslog header, as an audit driver would offer it.
     */
    private static OctetStringElement line(String name)
    {
        String cef = new CEFMessageBuilder().writeHeader(new CEFMessageBuilderTest.Header("5"))
            .writeExtensionField("msg", name).toString();
        // The syslog prefix sits before the CEF signature: UDP sends it unchanged, while the file
        // destination drops it.
        return new OctetStringElement(("<134>1 - host app - - - " + cef).getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void sendsOverUdpTcpAndToFile() throws Exception
    {
        BasicStatusRecorder recorder = new BasicStatusRecorder();
        // Port 0 lets the system pick a free loopback port, which the destination then targets.
        try (DatagramSocket udp = new DatagramSocket(0, InetAddress.getLoopbackAddress()))
        {
            // The five-second timeout makes receive fail rather than hang if nothing arrives.
            udp.setSoTimeout(5000);
            HasDelivery<OctetStringElement> delivery = delivery(
                new LoopbackSyslogDestination(SyslogProtocol.UDP, null, udp.getLocalPort()), recorder);
            assertTrue(delivery.offer(line("over udp")));
            delivery.close(1000);
            DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
            udp.receive(packet);
            // The datagram carries the whole element, syslog prefix included, byte for byte.
            assertEquals(new String(line("over udp").toOctetString(), StandardCharsets.UTF_8),
                new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
        }

        // A backlog of 5 lets the sender's connect complete before accept is called, since accept
        // only runs after close.
        try (ServerSocket tcp = new ServerSocket(0, 5, InetAddress.getLoopbackAddress()))
        {
            tcp.setSoTimeout(5000);
            HasDelivery<OctetStringElement> delivery = delivery(
                new LoopbackSyslogDestination(SyslogProtocol.TCP, SyslogMessageFraming.TERMINATE_LF, tcp.getLocalPort()), recorder);
            assertTrue(delivery.offer(line("tcp one")));
            assertTrue(delivery.offer(line("tcp two")));
            delivery.close(1000);
            try (Socket socket = tcp.accept();
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)))
            {
                assertTrue(in.readLine().endsWith("msg=tcp one"));
                assertTrue(in.readLine().endsWith("msg=tcp two"));
            }
        }

        // the file gets the line from the CEF signature on, one line per message
        HasDelivery<OctetStringElement> toFile = delivery(
            new LoopbackSyslogDestination(SyslogProtocol.FILE, null, 0), recorder);
        assertTrue(toFile.offer(line("to file")));
        // An element without the CEF signature is still accepted, but the file check below shows
        // none of it was written.
        assertTrue(toFile.offer(new OctetStringElement("no signature here".getBytes(StandardCharsets.UTF_8))));
        toFile.close(1000);
        // The expected content is only the CEF part plus LF, with the same header escaping as in
        // the builder test.
        assertEquals("CEF:0|Acme|Gate\\|way\\\\1|2.1|100|Login failed|5|msg=to file\n",
            Files.readString(new File(m_dir, "syslog.log").toPath()));

        // the recorder was told of every send and how long each took
        StatusSnapshot snapshot = recorder.getSnapshot();
        // Five sends: one over UDP, two over TCP and two to the file, counting the one without a
        // signature.
        assertEquals(5, snapshot.getAttemptedSends());
        assertEquals(5, snapshot.getSuccessfulSends());
        assertEquals(5, snapshot.getSpectrometerData().getIntervalCount());
        // Each send's duration went into the spectrometer, and every measured interval must stay
        // under the loose 60000 bound.
        assertTrue(snapshot.getSpectrometerData().getIntervalMax() < 60_000, snapshot.toString());
    }

    @Test
    void refusedConnectionCountsAsFailedConnect() throws Exception
    {
        int port;
        // The probe binds a free port and is closed at once, leaving a port with no listener, so
        // the connect is refused.
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
        {
            port = probe.getLocalPort();
        }
        BasicStatusRecorder recorder = new BasicStatusRecorder();
        HasDelivery<OctetStringElement> delivery = delivery(
            new LoopbackSyslogDestination(SyslogProtocol.TCP, null, port), recorder);
        // A refused connect makes the immediate offer return false.
        assertFalse(delivery.offer(line("nobody listens")));
        delivery.close(1000);
        assertEquals(1, delivery.getFailedSendsCount());
        assertEquals(1, delivery.getFailedConnectsCount());
        // The failure shows up in the delivery's send and connect counts and, once, as a send
        // exception in the recorder.
        assertEquals(1, recorder.getSnapshot().getFailedSendExceptions());
    }
}
