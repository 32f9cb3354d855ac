package internal.atlaslite.jcce.net;

import internal.atlaslite.jcce.util.ArrayUtil;

import java.nio.charset.Charset;

public interface HasLoggingContentFormatter
{
  /**
   * Formats the body content for logging suitable for a log file.
   * <p>
   * The default implementation uses the given character set to compose a string
   * from the body bytes.
   * @param bytes Body bytes to format.
   * @param charset Character set to use when forming any textual data from the body bytes.
   * @return String suitable for sending to a "logging" stream. Never {@code null}.
   */
  default String formatForLogging(byte[] bytes, Charset charset)
  {
    // Returns "" for null or empty bytes, so the result is never null.
    return (ArrayUtil.isEmpty(bytes) ? "" : new String(bytes, charset));
  }
}
