package internal.atlaslite.jcce.io;

import internal.atlaslite.jcce.util.ArrayUtil;
import internal.atlaslite.jcce.xml.HasIsEmpty;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * OutputStream implemented using a byte[].
 */
public class MemoryOutputStream extends OutputStream implements HasMark, HasTruncate, HasIsEmpty
{
  private static final int DEFAULT_INITIAL_SIZE = 32;

  /**
   * Bytes from index 0 to m_len - 1 are the content; anything past m_len in m_buf is spare
   * capacity or left-over data from before a truncate or reset.
   */
  protected byte[] m_buf;
  protected int    m_len;
  /**
   * Length saved by mark(); -1 means no mark is set, so reset() clears the stream to empty
   * instead.
   */
  protected int    m_mark = -1;

  /**
   * Create MemoryOutputStream with default initial capacity. The array grows as needed.
   */
  public MemoryOutputStream()
  {
    this(DEFAULT_INITIAL_SIZE);
  }

  /**
   * Create MemoryOutputStream of a specified initial capacity. Increasing capacity will occur as
   * needed as bytes are written.
   * <p>
   * @param capacity initial capacity to assign to the buffer, &gt;= 0
   * @exception IllegalArgumentException if capacity is &lt; 0
   */
  public MemoryOutputStream(final int capacity)
  {
    super();

    if (0 > capacity)
      throw new java.lang.IllegalArgumentException("Capacity must be >= 0");

    m_buf = new byte[capacity];
  }

  /**
   * Grow the stream if necessary to ensure the stream is at least able to hold ensure_size bytes.
   * If the stream needs to grow, it grows to 2x the current size allocated for buf, or to
   * ensureSize if 2x capacity will not be enough.
   * <p>
   * @param ensureSize must be &gt;= 0
   * @exception OutOfMemoryError if ensureSize &lt; 0, then the size needed is &gt; maximum byte[] size.
   */
  protected void ensureSize(final int ensureSize) throws java.io.IOException
  {
    // A negative size here comes from int overflow in m_len + n, so it is reported as running out
    // of memory rather than as a bad argument.
    if (ensureSize < 0)
      throw new java.lang.OutOfMemoryError(
          "Buffer size needed is larger than maximum possible byte array size");

    if (ensureSize > m_buf.length)
    {
      // Doubling keeps appends amortised O(1); a zero-capacity buffer doubles to 0, so the
      // ensureSize fallback below is what lets it grow at all.
      int sz = m_buf.length * 2;
      if (sz < ensureSize)
        sz = ensureSize;

      m_buf = java.util.Arrays.copyOf(m_buf, sz);
    }
  }

  /**
   * Check if the stream is empty (has no bytes).
   * <p>
   * @return boolean indicating if the stream is empty
   */
  @Override
  public boolean isEmpty()
  {
    return (0 == size());
  }

  /**
   * Get the length of the stream
   * <p>
   * @return number of bytes written (size) to the stream
   */
  public int size()
  {
    return m_len;
  }

  /**
   * Write one byte to the stream, ensuring the stream can hold an additional byte by growing the
   * internal array as necessary.
   * <p>
   * @see OutputStream#write(int)
   */
  @Override
  public void write(final int _b) throws java.io.IOException
  {
    // m_len + 1 overflows to negative once m_len is Integer.MAX_VALUE, which ensureSize turns into
    // OutOfMemoryError.
    ensureSize(m_len + 1);

    m_buf[m_len] = (byte) _b;
    ++m_len;
  }

  /**
   * Like OutputStream#write(byte[]), append bytes, ensuring the stream can hold the additional
   * bytes required and growing the internal buffer as necessary.
   * <p>
   * @param _buf the byte[] to append to the stream
   * @exception IOException
   */
  @Override
  public void write(final byte[] _buf) throws java.io.IOException
  {
    write(_buf, 0, _buf.length);
  }

  /**
   * Like OutputStream#write(byte[], int, int), appending a range of bytes to the stream while
   * ensuring the stream can hold the additional bytes required and growing the internal buffer as
   * necessary.
   * <p>
   * @param _buf the byte[] to read bytes from
   * @param _offset the byte[]index to start reading from , >= 0 && &lt; _buf.length && ( +
   * _length) &lt;= _buf.length
   * @param _length the length of bytes to read), >=0 && (_offset + _length) &lt;= _buf.length
   * @exception IOException thrown for any IO error, or an
   * @exception IndexOutOfBoundsException, unchecked if invalid arguments for offset &amp; length:
   * _offset &lt; 0 || _offset &gt; _buf.length || _length &lt; 0 || _offset + _length &gt;
   * _buf.length || _offset + _length &lt; 0 (overflow)
   */
  @Override
  public void write(final byte[] _buf, final int _offset, final int _length) throws IOException
  {
    // The final sum check catches int overflow, e.g. offset 10 with length Integer.MAX_VALUE wraps
    // to a negative end.
    if (0 > _offset || _offset > _buf.length || 0 > _length || _offset + _length > _buf.length
        || _offset + _length < 0)
      throw new IndexOutOfBoundsException("Invalid offset or length");

    // Zero length appends nothing and never touches the buffer.
    if (0 < _length)
    {
      ensureSize(m_len + _length);
      System.arraycopy(_buf, _offset, m_buf, m_len, _length);
      m_len += _length;
    }
  }

  /**
   * Creates a copy of the internal buffer of the length of the instance and returns the array.
   * <p>
   * @return byte[] the newly create copy of the buffer
   */
  public byte[] toByteArray()
  {
    // Only the written bytes are copied, so the result's length equals size(), not the capacity.
    return java.util.Arrays.copyOf(m_buf, m_len);
  }

  /**
   * return the stream as a String
   * <p>
   * @param _charSet charset for the string, not examined for null, invalid character set is thrown
   * by String constructor
   * @return the copied byte[] as a String for the respective character set
   */
  public String toString(final Charset _charSet)
  {
    return new String(m_buf, 0, m_len, _charSet);
  }

  /**
   * Write the stream to another OutputStream
   * 
   * @param _os OutputStream to write the stream to.
   * @throws IOException
   */
  public void writeTo(final OutputStream _os) throws IOException
  {
    _os.write(m_buf, 0, m_len);
  }

  @Override
  public void truncate(final long _length)
  {
    // Lengths above int range cannot index a byte[].
    if (_length > Integer.MAX_VALUE)
      throw new ArrayIndexOutOfBoundsException(
          "Truncation position is larger than maximum buffer size");

    // A length beyond capacity only grows the buffer and leaves m_len unchanged; a length within
    // capacity sets m_len, with negatives clamped to 0.
    if (_length > m_buf.length)
    {
      m_buf = java.util.Arrays.copyOf(m_buf, (int) _length);
    }
    else
    {
      m_len = _length <= 0 ? 0 : (int) _length;
    }
  }

  @Override
  public void mark()
  {
    m_mark = m_len;
  }

  /**
   * Rewinds to the mark once and then clears it, so a second reset without a new mark empties the
   * stream.
   */
  @Override
  public void reset() throws java.io.IOException
  {
    if (m_mark >= 0)
    {
      m_len = m_mark;
      m_mark = -1;
    }
    else
    {
      m_len = 0;
    }
  }

  @Override
  public long position()
  {
    return m_len;
  }

  @Override
  public void flush() throws java.io.IOException
  {
    // NOP
  }

  @Override
  public void close()
  {
    // NOP
  }

  /**
   * Securely clear the contents of the instance buffer.
   */
  public void secureClear()
  {
    // Wipes the whole backing array, spare capacity included, but leaves m_len unchanged.
    ArrayUtil.secureClear(m_buf);
  }

}
