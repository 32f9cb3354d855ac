package internal.atlaslite.jcce.io;

import java.io.IOException;
import java.io.Writer;

/**
 * Writer that appends to a StringBuilder.
 */
public class StringBuilderWriter extends Writer
{
  private final StringBuilder m_builder;

  public StringBuilderWriter()
  {
    this(new StringBuilder());
  }

  public StringBuilderWriter(final StringBuilder _builder)
  {
    if (null == _builder)
      throw new IllegalArgumentException("StringBuilder argument may not be null.");

    m_builder = _builder;
  }

  public StringBuilder getBuilder()
  {
    return m_builder;
  }

  @Override
  public void write(final char[] _cbuf, final int _off, final int _len) throws IOException
  {
    // Unlike traditional write (or other stream write methods), a write
    // _off >= _buf.length or _len == 0 results in a no-op and not an exception
    if (null == _cbuf || _off >= _cbuf.length)
      return;

    // Characters are clipped at the array end instead of throwing, so an oversized _len copies
    // only what exists.
    for (int i = _off; i < _off + _len && i < _cbuf.length; i++)
      getBuilder().append(_cbuf[i]);
  }

  @Override
  public void flush() throws IOException
  {
    // NOP
  }

  @Override
  public void close() throws IOException
  {
    // NOP
  }

}
