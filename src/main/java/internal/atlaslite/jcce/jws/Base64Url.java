package internal.atlaslite.jcce.jws;

import internal.atlaslite.jcce.util.ArrayUtil;
import internal.atlaslite.jcce.util.Base64Util;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Methods for converting between binary data and base64url.
 */
public abstract class Base64Url {

  /** Empty string */
  private static final String EMPTY_STRING = "";
  
  /** Empty octets */
  private static final byte[] EMPTY_OCTETS = new byte[0];
  
  /** Pad character for byte operations */
  private static final byte BYTE_PAD = 0x3d;

  /** Pad character for int operations */
  private static final int INT_PAD = 0x3d;

  /**
   * Converts UTF-8 text to base64url.
   *   
   * @param text the UTF-8 text to encode.
   *
   * @return the base64-encoded text
   */
  public static String encode(final String text) {
    if (!StringUtil.isDefined(text)) {
      return EMPTY_STRING;
    }
    return encode(StringUtil.toUTF8Bytes(text));
  }

  /**
   * Converts binary data to base64url.
   *   
   * @param data the data to encode.
   *
   * @return the base64-encoded text
   */
  public static String encode(final byte[] data) {
    String encoded;
    if (ArrayUtil.isEmpty(data)) {
      encoded = EMPTY_STRING;
    } else {
      encoded = Base64Util.encodeURL(data);
      // Trailing '=' padding is removed; only trailing pads can occur in base64 output.
      int padPos = encoded.indexOf(INT_PAD);
      if (padPos >= 0) {
        encoded = encoded.substring(0, padPos);
      }
    }
    return encoded;
  }

  /**
   * Converts base64url to binary data. May tolerate, but does not
   * require, the presence of trailing pad characters.
   *   
   * @param base64text the base64-encoded text to decode.
   *
   * @return the binary data
   *
   * @exception IllegalArgumentException if base64text is an invalid base64url value
   */
  public static byte[] decode(final String base64text) 
                                              throws IllegalArgumentException {
    if (!StringUtil.isDefined(base64text)) {
      return EMPTY_OCTETS;
    }
    String b64 = base64text;
    // Length mod 4 of 1 cannot be valid base64; 3 needs one pad and 2 needs two, for example "YWI"
    // becomes "YWI=".
    int pads = b64.length() % 4;
    if (pads > 0) {
      final StringBuilder sb = new StringBuilder();
      sb.append(b64);
      switch (pads) {
      case 3: sb.append('='); break;
      case 2: sb.append("=="); break;
      default: throw new IllegalArgumentException(
                              "Invalid Base64-encoded string " + base64text);
      }
      b64 = sb.toString();

    }
    return Base64Util.decodeURL(b64);
  }
  
  /**
   * Converts base64url to UTF-8 text. Tolerates the presence of 
   * trailing pad characters.
   *   
   * @param base64text the base64-encoded text to decode.
   *
   * @return the UTF-8 text
   *
   * @exception IllegalArgumentException if base64text is an invalid base64url value
   */
  public static String decodeToString(final String base64text) 
                                              throws IllegalArgumentException {
    return StringUtil.toUTF8String(decode(base64text));
  }
  
  /**
   * Creates an output stream to translate plain data to base64url. Will not 
   * write trailing pad characters to the output.
   * 
   * @param delegate the stream to write the encoded data to
   * 
   * @return the stream
   */
  public static OutputStream encode(final OutputStream delegate) {
    return Base64Util.encode(new TrimmerOutputStream(delegate));
  }
  
  /**
   * Creates an input stream to translate base64url to plain data. Tolerates, but
   * does not require, the presence of trailing pad characters.
   * 
   * @param delegate the stream to read the encoded data from
   * 
   * @return the stream
   */
  public static InputStream decode(final InputStream delegate) {
    return Base64Util.decode(new PadderInputStream(delegate));
  }

  /**
   * Output stream that won't write trailing pad characters.
   */
  private static class TrimmerOutputStream extends OutputStream {

    /** The delegate */
    private final OutputStream m_delegate;
    
    /**
     * Constructs the instance.
     * 
     * @param delegate the delegate
     */
    private TrimmerOutputStream(final OutputStream delegate) {
      m_delegate = delegate;
    }
    
    /**
     * @return the delegate
     */
    protected OutputStream getDelegate() {
      return m_delegate;
    }

    @Override
    public void write(final int b) throws IOException {
      if (b != BYTE_PAD) {
        getDelegate().write(b);
      }
    }

    @Override
    public void write(final byte[] buf) throws IOException {
      write(buf, 0, buf.length);
    }

    @Override
    public void write(final byte[] buf,
                 int   off,
                 int   len) throws IOException {
      // Trailing pad bytes of each written chunk are dropped before forwarding.
      while (len > 0 && buf[off+len-1] == BYTE_PAD) {
        len--;
      }
      if (len > 0) {
        getDelegate().write(buf, off, len);
      }
    }
    @Override
    public void flush() throws IOException {
      getDelegate().flush();
    }

    @Override
    public void close() throws IOException {
      getDelegate().close();
    }
  }

  /**
   * Input stream that will insert missing pad characters after the end of the delegate.
   */
  private static class PadderInputStream extends InputStream {

    /** The delegate */
    private final InputStream m_delegate;
    
    /** EOF indicator */
    private boolean m_eof = false;
    
    /** chars read */
    private long m_count = 0L;
    
    /** Number of pad characters to write */
    private int m_padCount = -1;
    
    /**
     * Constructs the instance.
     * 
     * @param delegate the delegate
     */
    private PadderInputStream(final InputStream delegate) {
      m_delegate = delegate;
    }
    
    /**
     * @return the delegate
     */
    protected InputStream getDelegate() {
      return m_delegate;
    }
    
    /**
     * @return the number of pad characters required based on 
     * the number of bytes read
     */
    protected int getPadCount() throws IOException {
      // Same rule as decode(String): 3 leftover characters need one pad, 2 need two, 1 is invalid.
      switch ((int)(m_count % 4L)) {
      case 0: return 0;
      case 3: return 1;
      case 2: return 2;
      default:
        throw new IOException("Invalid Base64-encoded data");
      }
    }
    
    @Override
    public int read() throws IOException {
      int c = -1;
      if (!m_eof) {
        c = getDelegate().read();
        if (c == -1) {
          m_eof = true;
          // The pad count is fixed once at end of input; -1 before then means not yet known.
          m_padCount = getPadCount();
        } else {
          m_count++;
        }
      }
      if (m_padCount > 0) {
        m_padCount--;
        c = BYTE_PAD;
      }
      return c;
    }
    
    @Override
    public int read(final byte[] buffer) throws IOException {
      return read(buffer, 0, buffer.length);
    }

    @Override
    public int read(final byte[] buffer,
                    final int offset,
                    int length) throws IOException {
      if (m_eof) {
        if (m_padCount > 0) {
          if (length > m_padCount) {
            length = m_padCount;
          }
          int c = length;
          while (c-- > 0) {
            buffer[offset + c] = BYTE_PAD;
            m_padCount--;
          }
          return length;
        }
        return -1;
      }
      int c = getDelegate().read(buffer, offset, length);
      // Only a -1 return marks end of input; a short read is not the end.
      if (c == -1) {
        m_eof = true;
        m_padCount = getPadCount();
      
        // The remaining pads are delivered once the data is exhausted.
        return read(buffer, offset, length);
      }
      m_count += c;
      return c;
    }
    
    @Override
    public int available() throws IOException {
      int a = getDelegate().available();
      if (a == 0) {
        // Before end of input the pad count is estimated from characters read so far.
        if (m_padCount < 0) {
          a = getPadCount();
        } else {
          a = m_padCount;
        }
      }
      return a;
    }

    @Override
    public void close() throws IOException {
      getDelegate().close();
    }
  }
}
