/*
 * Gives mark/reset to any input stream, allowing one mark at a time. After mark, fresh bytes are
 * read through a tee that copies each one from the delegate into an in-memory buffer. reset turns
 * the captured bytes into a MemoryInputStream that is replayed before the delegate is read again.
 * m_mark >= 0 means a mark is in effect, and a non-null m_buffered means replay bytes remain. For
 * example, marking at position 10 and reading 5 bytes captures 5; reset returns the position to
 * 10, and a later read of 8 gives 5 replayed bytes and 3 new ones, ending at 18.
 */
package internal.atlaslite.jcce.io;

import internal.atlaslite.jcce.stream.TeeInputStream;
import internal.atlaslite.jcce.util.FileUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * A wrapper for an input stream that allows mark and reset for any stream type.
 */
public class MarkableInputStream extends InputStream implements HasMark
{
    /**
     * The default size for the initial buffer length (4Kb).
     */
    private final static int DEFAULT_INITIAL_BUFFER_LEN = 4096;

    private final InputStream m_delegate;
    private final int m_initialBufferLen;

    private MemoryOutputStream m_buffer;
    private TeeInputStream m_tee;
    private MemoryInputStream m_buffered;
    /**
     * Position at which the mark was taken, or -1 when no mark is in effect.
     */
    private long m_mark = -1;

    /**
     * Counts bytes delivered to the caller; reset moves it back to m_mark.
     */
    private long m_position = 0;


    /**
     * Constructs a new instance of a markable (mark/reset) input stream.
     *
     * @param in The input stream to wrap.
     */
    public MarkableInputStream(InputStream in)
    {
        this(in, -1);
    }

    /**
     * Constructs a new instance of a markable (mark/reset) input stream.
     *
     * @param in            The input stream to wrap.
     * @param initialLength The initial buffer size to use-- initially the internally used {@link MemoryOutputStream}
     *                      gets this size as its initial size.
     */
    public MarkableInputStream(InputStream in, int initialLength)
    {
        m_delegate = in;
        // Any non-positive length, including the -1 from the one-argument constructor, falls back
        // to 4096.
        m_initialBufferLen = initialLength > 0 ? initialLength : DEFAULT_INITIAL_BUFFER_LEN;
    }


    @Override
    public int read()
    throws IOException
    {
        int result;
        if ( m_mark >= 0 )
        {
            if ( m_buffered != null )
            {
                result = m_buffered.read();
                if ( result == -1 )
                {
                    // Once the replay runs dry under a mark, reading switches to the tee so that
                    // every further byte is captured for the next reset.
                    startBuffering();
                    result = m_tee.read();
                }
            }
            else
            {
                result = m_tee.read();
            }
        }
        else
        {
            if ( m_buffered != null )
            {
                result = m_buffered.read();
                if ( result == -1 )
                {
                    // With no mark in effect, the exhausted replay is dropped and reading goes
                    // back to the delegate directly.
                    result = m_delegate.read();
                    m_buffered = null;
                }
            }
            else
            {
                result = m_delegate.read();
            }
        }
        if ( result != -1 )
        {
            m_position++;
        }
        return result;
    }

    @Override
    public int read(byte[] buf)
    throws IOException
    {
        return read(buf, 0, buf.length);
    }

    @Override
    public int read(byte[] buf, int offset, int length)
    throws IOException
    {
        // (same logic as InputStream)
        //
        if ( buf == null )
        {
            throw new NullPointerException();
        }
        else if ( (offset < 0 || length < 0) || ((length + offset) > buf.length) )
        {
            throw new IndexOutOfBoundsException();
        }
        int result;
        if ( m_mark >= 0 )
        {
            if ( m_buffered != null )
            {
                result = m_buffered.read(buf, offset, length);
                if ( result == -1 )
                {
                    result = 0;
                }
                if ( result < length )
                {
                    // Part of the request was served from the replay; the remainder comes through
                    // the tee so it is also captured.
                    startBuffering();
                    int rem = length - result; // The "remainder"
                    int other = m_tee.read(buf, offset + result, rem);
                    if ( other > 0 )
                    {
                        result += other;
                    }
                }
            }
            else
            {
                result = m_tee.read(buf, offset, length);
            }
        }
        else
        {
            if ( m_buffered != null )
            {
                result = m_buffered.read(buf, offset, length);
                if ( result == -1 )
                {
                    result = 0;
                }
                if ( result < length )
                {
                    // The replay is exhausted, so it is dropped before the rest of the request is
                    // read from the delegate.
                    m_buffered = null;

                    // Read the remainder
                    //
                    int rem = length - result; // The "remainder"
                    int other = m_delegate.read(buf, offset + result, rem);
                    if ( other != -1 )
                    {
                        result += other;
                    }
                }
            }
            else
            {
                result = m_delegate.read(buf, offset, length);
            }
        }
        if ( result != -1 )
        {
            m_position += result;
        }

        return result;
    }

    @Override
    public int available()
    throws IOException
    {
        int total = 0;
        // Replayed bytes are ready on top of whatever the delegate reports.
        if ( m_buffered != null )
        {
            total = m_buffered.available();
        }
        total += m_delegate.available();

        return total;
    }


    @Override
    public void close()
    throws IOException
    {
        // Help the garbage collector by removing references in anticipation of finalization
        //
        m_buffered = null;
        m_tee = null;

        m_delegate.close();
    }


    /**
     * Prepares the tee that captures delegate bytes into m_buffer. IOExceptions are wrapped as
     * IllegalStateException because mark(), one of its callers, cannot throw IOException.
     */
    private void startBuffering()
    {
        if ( m_buffer == null )
        {
            m_buffer = new MemoryOutputStream(m_initialBufferLen);
        }
        else
        {
            try
            {
                m_buffer.reset();
            }
            catch (IOException cause)
            {
                throw new IllegalStateException("Buffer reset failed", cause);
            }
            // When a mark was taken during replay, m_buffered is rewound to that mark and handed
            // with the buffer to FileUtil.readAll, then dropped, so the bytes after the mark stay
            // available before new bytes are teed.
            if ( m_buffered != null )
            {
                try
                {
                    m_buffered.reset();
                    FileUtil.readAll(m_buffer, m_buffered);
                }
                catch (IOException cause)
                {
                    throw new IllegalStateException("Buffered data reset failed", cause);
                }
                m_buffered = null;
            }
        }
        m_tee = new TeeInputStream(m_delegate, m_buffer);
    }

    @Override
    public void mark()
    {
        if ( m_mark >= 0 )
        {
            // Only one mark may be active; a second call before reset fails.
            throw new IllegalStateException("Nested mark not allowed");
        }
        m_mark = m_position;
        // If the mark falls inside the replay, marking the replay stream is enough and capturing
        // starts only when that replay is used up.
        if ( m_buffered == null )
        {
            startBuffering();
        }
        else
        {
            m_buffered.mark();
        }
    }

    @Override
    public void mark(int readlimit)
    {
        // Ignore read-limit
        //
        mark();
    }

    @Override
    public void reset()
    throws IOException
    {
        if ( m_mark >= 0 )
        {
            m_position = m_mark;
            m_mark = -1;
            // The mark was taken inside a replay that is still current, so rewinding the replay
            // restores the marked bytes.
            if ( m_buffered != null )
            {
                m_buffered.reset();
            }
            else
            {
                // Move all data to a new buffer
                //
                m_tee = null;
                // The captured bytes become the replay, and the tee is discarded so the next read
                // starts from them.
                m_buffered = new MemoryInputStream(m_buffer.toByteArray());
            }
        }
        else
        {
            // A reset without an active mark is reported as an I/O error, unlike
            // MemoryInputStream, which ignores it.
            throw new IOException("No mark in effect");
        }
    }

    @Override
    public boolean markSupported()
    {
        return true;
    }

    @Override
    public long position()
    {
        return m_position;
    }

    @Override
    public long skip(long n)
    throws IOException
    {
        long result;
        if ( m_mark >= 0 )
        {
            if ( m_buffered != null )
            {
                result = m_buffered.skip(n);
                if ( result < n )
                {
                    startBuffering();
                    // Skipping through the tee is done byte by byte so the skipped bytes are still
                    // captured for a later reset; the count goes on from the replayed bytes skipped.
                    for (
                        ; (result < n) && (m_tee.read() != -1)
                        ; result++ )
                    {
                        ;
                    }
                }
            }
            else
            {
                for ( result = 0
                    ; (result < n) && (m_tee.read() != -1)
                    ; result++ )
                {
                    ;
                }
            }
        }
        else
        {
            if ( m_buffered != null )
            {
                result = m_buffered.skip(n);
                if ( result < n )
                {
                    // Without a mark, the rest of the skip goes straight to the delegate, whose
                    // result may also be short.
                    m_buffered = null;
                    result += m_delegate.skip(n - result);
                }
            }
            else
            {
                result = m_delegate.skip(n);
            }
        }
        // The position grows by the bytes actually skipped, which may be fewer than n at end of
        // stream.
        m_position += result;
        return result;
    }

}
