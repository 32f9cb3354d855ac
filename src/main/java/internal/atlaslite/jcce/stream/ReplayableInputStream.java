package internal.atlaslite.jcce.stream;

import internal.atlaslite.jcce.io.MemoryOutputStream;

import java.io.IOException;
import java.io.InputStream;

/**
 * A replayable input stream is a simple wrapper around byte arrays that
 * allows an input stream to be reset and read again from the beginning.
 *
 */
public class ReplayableInputStream extends InputStream
{
    /**
     * Construct using the given input stream. The supplied input stream
     * is read to the end to load all the data from the stream; it is
     * not closed here.
     *
     * @param is The input stream from which to load the payload.
     * @throws IOException If any IO failures occur.
     */
    public ReplayableInputStream (final InputStream is) throws IOException
    {
        super();

        // The entire source is buffered in memory, so memory use grows with the stream's full
        // length.
        try (MemoryOutputStream mos = new MemoryOutputStream())
        {
            final byte[] buffer = new byte [1024];
            int read = is.read (buffer);
            while (-1 != read)
            {
                mos.write (buffer, 0, read);
                read = is.read (buffer);
            }
            m_arPayload = mos.toByteArray();
            m_iBufferPos = 0;
        }
        return;
    }

    /**
     * A private copy constructor.
     *
     * @param ris The ReplayableInputStream to copy.
     */
    private ReplayableInputStream (final ReplayableInputStream ris)
    {
        super();

        // The payload array is shared, not copied; this is safe only because no method writes into
        // it.
        m_arPayload = ris.m_arPayload;
        m_iBufferPos = 0;

        return;
    }

    /**
     * Returns a new replayable input stream sharing the same payload.
     * The position of the new replayable input stream is set to zero.
     *
     * @return a new replayable input stream sharing the same payload.
     */
    public ReplayableInputStream newInstance ()
    {
        return new ReplayableInputStream (this);
    }

    /**
     * Returns a copy of the wrapped bytes and does not reset the read position.
     *
     * @return The wrapped bytes.
     */
    public byte[] getBytes ()
    {
        // A fresh copy, so callers can modify it without affecting later replays.
        final byte[] bytes = new byte [m_arPayload.length];

        for (int iIdx = 0; iIdx < m_arPayload.length; iIdx++)
        {
            bytes[iIdx] = m_arPayload[iIdx];
        }

        return bytes;
    }

    /**
     * Overrides InputStream available to return the number
     * of bytes available to read.
     *
     * @return The number of unread bytes available.
     */
    @Override
    public int available ()
    {
        return (m_arPayload.length - m_iBufferPos);
    }

    /**
     * This class does not support the mark operation.
     *
     * @return true if marks are supported, false if not.
     */
    @Override
    public boolean markSupported()
    {
        // reset ignores marks and always returns to the start of the payload.
        return false;
    }

    /**
     * Resets the internal buffer pointer to 0.
     *
     * @throws IOException If the stream cannot be reset.
     */
    @Override
    public void reset() throws IOException
    {
        // Reset just resets to the beginning of the buffer.
        m_iBufferPos = 0;

        return;
    }

    /**
     * Returns the next byte and advances the position in the buffer.
     *
     * @return next byte or -1.
     * @throws IOException If trying to read a byte from the streams fails.
     */
    @Override
    public int read() throws IOException
    {
        // This is easy enough, if able, return the byte at the position and increment.
        if (m_arPayload.length > m_iBufferPos)
        {
            // Masked to 0..255 so the byte 0xff is not confused with the -1 end-of-stream value.
            return m_arPayload[m_iBufferPos++] & 0xff;
        }
        // At EOF
        else
        {
            return -1;
        }
    }

    /**
     * Implements the read (byte [] b) method. Reads the next available number of bytes.
     *
     * @return byte-count read or -1 EOS encountered.
     */
    @Override
    public int read (final byte[] buff)
    {
        if (null == buff)
        {
            throw new NullPointerException ("Byte array reference cannot be null.");
        }
        if (0 == buff.length)
        {
            return 0;
        }
        // If there is no more data then this is an EOF.
        if (m_iBufferPos >= m_arPayload.length)
        {
            return -1;
        }

        int iRead = 0;
        final int iAvailable = available();
        // Reads the smaller of the remaining bytes and the buffer length, always from the current
        // position.
        if (iAvailable <= buff.length)
        {
            iRead = iAvailable;
        }
        else
        {
            iRead = buff.length;
        }

        for (int iIdx = 0; iIdx < iRead; iIdx++)
        {
            buff[iIdx] = m_arPayload[iIdx + m_iBufferPos];
        }

        m_iBufferPos += iRead;

        return iRead;
    }

    /**
     * Implements the read (byte [] b, int off, int len) method. Reads the next len number of bytes starting at off.
     *
     * @return byte-count read or -1 EOS encountered.
     */
    @Override
    public int read (final byte[] buff, final int target, final int clen) throws IOException
    {
        if (target < 0)
        {
            throw new IndexOutOfBoundsException ("The offset parameter cannot be negative.");
        }
        if (clen < 0)
        {
            throw new IndexOutOfBoundsException ("The length parameter cannot be negative.");
        }

        // Read into a temporary buffer first, then copy to the target.
        final byte[] tmpBuff = new byte [clen];

        // Attempt to read next 'clen' bytes.
        final int iRead = read (tmpBuff);

        // Honor InputStream contract, a read of all bytes prior to this point
        // must result in -1 on re-read.
        if (-1 == iRead)
        {
            // End of stream is reported before the bounds check, so an oversized request past the
            // end returns -1 rather than throwing.
            return -1;
        }

        // Copy any data that was read over to the target, taking
        // the target offset into consideration.
        if (clen > (buff.length - target))
        {
            // Checked after the read, so on this exception the position has already advanced and
            // those bytes are lost.
            throw new IndexOutOfBoundsException ("The requested length " +
                    clen + " if starting at offset " + target +
                    " would overrun the end of the provided buffer of length " +
                    buff.length);
        }

        for (int iIdx = 0; iIdx < iRead; ++iIdx)
        {
            // Populate the target buffer with the data read by the internal call.
            buff[iIdx + target] = tmpBuff[iIdx];
        }

        return iRead;
    }

    /**
     * Bumps the internal buffer position by n bytes up to the end
     * of the buffer.
     *
     * @param delta The number of bytes to skip.
     */
    @Override
    public long skip (final long delta) throws IOException
    {
        // Nothing done on negative values or 0.
        if (delta > 0)
        {
            // Remaining number of bytes.
            final int iAvailable = available();

            // Skipping past the end clamps to the end and reports only the bytes actually skipped.
            if (iAvailable <= delta)
            {
                m_iBufferPos = m_arPayload.length;
                return iAvailable;
            }
            else
            {
                m_iBufferPos += delta;
                return delta;
            }
        }
        return 0;
    }

    /**
     * Closes the input stream and resets the payload and internal buffer
     * position to to their initial state. The only way to recover the
     * contents of the payload is to reinitialize the replayable input stream
     * from the input stream source.
     *
     * @throws IOException If the stream cannot be closed.
     */
    @Override
    public void close() throws IOException
    {
        // Instead of null, replace with an empty array of 0
        // size; less work to make the stream readable/read-able
        // after being closed.
        m_arPayload = new byte [0];
        // After close the stream reads as empty; newInstance copies made before close keep the old
        // payload.
        m_iBufferPos = 0;

        return;
    }

// *********************************************************
// Data
// *********************************************************
    private int m_iBufferPos;
    private byte[] m_arPayload;
}
