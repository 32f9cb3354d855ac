package internal.atlaslite.jcce.syslog.sender;

import internal.atlaslite.jcce.delivery.OctetStringElement;
import internal.atlaslite.jcce.delivery.Sender;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Appends each element to a file, one message per line.
 * 
 */
public class SyslogFileSender
    implements Sender<OctetStringElement>
{
    /**
     * Written after a message that does not already end with it.
     */
    private static final int LINE_FEED = '\n';


    private final File m_file;

    /**
     * Opened in append mode by the constructor; null once cleaned up.
     */
    private OutputStream m_out;


    /**
     * Creates a new instance and opens the file for appending.
     * 
     * @param file The file to send content to.
     * 
     * @throws IOException If you can't write to the file.
     */
    public SyslogFileSender(File file)
        throws IOException
    {
        m_file = file;
        // true opens in append mode, so earlier content is kept; a missing file is created.
        m_out = new FileOutputStream(file, true);
    }


    @Override
    public boolean isThreadSafe()
    {
        // The message and its line feed go out in two writes, so concurrent senders could
        // interleave them.
        return false;
    }

    @Override
    public void send(OctetStringElement element)
        throws IOException
    {
        write(element.toOctetString());
    }

    /**
     * Writes one whole message.
     * 
     * @param buff The message.
     * 
     * @throws IOException If the write fails.
     */
    protected void write(byte[] buff)
        throws IOException
    {
        write(buff, 0, buff.length);
    }

    /**
     * Writes one message taken from part of a buffer, then ends the line unless the message already
     * ends with a line feed.
     * 
     * @param buff The buffer.
     * @param off The offset of the message in the buffer.
     * @param len The length of the message.
     * 
     * @throws IOException If the file is closed or the write fails.
     */
    protected void write(byte[] buff, int off, int len)
        throws IOException
    {
        if(m_out == null)
            throw new IOException("File sender is closed: " + m_file);
        m_out.write(buff, off, len);
        // The len == 0 test comes first so an empty message never reads buff[off - 1]; it still
        // gets a line feed, so every send adds exactly one line.
        if((len == 0) || (buff[off + len - 1] != LINE_FEED))
            m_out.write(LINE_FEED);
        m_out.flush();
    }

    @Override
    public void cleanup()
        throws IOException
    {
        // The field is cleared before close, so the sender counts as closed even if close throws,
        // and a second cleanup does nothing.
        OutputStream out = m_out;
        m_out = null;
        if(out != null)
            out.close();
    }
}
