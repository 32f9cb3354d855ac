package internal.atlaslite.jcce.io.file;

import internal.atlaslite.jcce.io.MemoryOutputStream;
import internal.atlaslite.jcce.util.FileUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.Set;

/**
 * <p>
 * Class to handle line endings (eols).
 * </p>
 *
 */
public class LineEnder
{
  public enum LineEnd
  {
    /**
     * Display names are escaped text for users; replacement tags are placeholders that must not
     * occur in real content, or untagging will turn them into line ends.
     */
    ZEROA("\n", "\\n", "${--0x0A--}"), ZEROD("\r", "\\r", "${--0x0D--}"),
    ZEROAD("\n\r", "\\n\\r", "${--0x0A0x0D--}"), ZERODA("\r\n", "\\r\\n", "${--0x0D0x0A--}");

    private String m_strLineEnd;
    private String m_strDisplayName;
    private String m_strReplacementTag;

    LineEnd(final String _strLineEnd, final String _strDisplayName, final String _strReplacement)
    {
      m_strLineEnd = _strLineEnd;
      m_strDisplayName = _strDisplayName;
      m_strReplacementTag = _strReplacement;
    }

    /**
     * Get the line end strings (#x0A" or "#x0D#x0A").
     * <p>
     * @return the lineEnd
     */
    public String getLineEnd()
    {
      return m_strLineEnd;
    }

    /**
     * Get the string to display to users ("\n" or "\r\n")
     * <p>
     * @return the displayName
     */
    public String getDisplayName()
    {
      return m_strDisplayName;
    }

    /**
     * Return the tag that can be used to replace system line ends, e.g. "${--0x0A--}"
     * <p>
     * @return the replacementText
     */
    public String getReplacementTag()
    {
      return m_strReplacementTag;
    }

  }

  private byte[]         m_arTarget    = null;
  private Charset        m_charSet     = null;
  private int            m_iZeroACount = 0;
  private int            m_iZeroDCount = 0;
  private int            m_iZeroADCount= 0;
  private int            m_iZeroDACount= 0;
  /**
   * Built lazily from the counts below; the counts are only filled by detect, so getCount triggers
   * detection first.
   */
  private Set<LineEnd>   m_setLineEnds;

  public LineEnder(final File _file, final Charset _charSet) throws IOException
  {
    try (FileInputStream istream = new FileInputStream(_file))
    {
      MemoryOutputStream ostream = new MemoryOutputStream();
      FileUtil.readAll(ostream, istream);

      m_arTarget = ostream.toByteArray();
      m_charSet = _charSet;
    }
  }

  public LineEnder(final byte[] _arBuffer, final Charset _charSet)
  {
    m_arTarget = _arBuffer;
    m_charSet = _charSet;
  }

  /**
   *
   * @return a set of the line ends
   */
  public Set<LineEnd> detect()
  {
    if (null == m_setLineEnds)
      m_setLineEnds = detect(m_arTarget, m_charSet);

    return m_setLineEnds;
  }

  /**
   * Convert the _from line ends of the cached byte[] to the _to line end and return the converted
   * byte[]
   *
   * @param _from
   * @param _to
   * @return the converted bytes
   */
  public byte[] xlat(final LineEnd _from, final LineEnd _to)
  {
    // Only line ends matching _from are converted; untagging afterwards restores every other tag
    // to its own original sequence.
    return fullyUnTagString(StringUtil.replaceSubString(fullyTagString(new String(m_arTarget, m_charSet)), _from.getReplacementTag(),
        _to.getLineEnd())).getBytes(m_charSet);
  }

  public static byte[] xlat(final byte[] _arBuffer, final Charset _charSet, final LineEnd _from,
      final LineEnd _to)
  {
    return fullyUnTagString(StringUtil.replaceSubString(fullyTagString(new String(_arBuffer, _charSet)), _from.getReplacementTag(),
        _to.getLineEnd())).getBytes(_charSet);
  }

  /**
   * Does the file have <LF>, aka \n.
   */
  public boolean hasUnixLineEnds()
  {
    Set<LineEnd> setLineEnds = detect();
    return (!setLineEnds.isEmpty() ? setLineEnds.contains(LineEnd.ZEROA) : false);
  }

  /**
   * Does the file only contain lines ends as <LF>, aka \n.
   */
  public boolean hasOnlyUnixLineEnds()
  {
    Set<LineEnd> setLineEnds = detect();
    return (!setLineEnds.isEmpty()
            ? (setLineEnds.contains(LineEnd.ZEROA) && !setLineEnds.contains(LineEnd.ZEROD)
               && !setLineEnds.contains(LineEnd.ZEROAD) && !setLineEnds.contains(LineEnd.ZERODA))
            : false);
  }

  /**
   * Does the file have <CR><LF> (or <LF><CR>), aka \r\n.
   */
  public boolean hasWindowsLineEnds()
  {
    Set<LineEnd> setLineEnds = detect();
    return (!setLineEnds.isEmpty() ? (setLineEnds.contains(LineEnd.ZEROAD) || setLineEnds.contains(LineEnd.ZERODA)) : false);
  }

  /**
   * Does the file only contain lines ends as <CR><LF> (or <LF><CR>), aka \r\n.
   */
  public boolean hasOnlyWindowsLineEnds()
  {
    Set<LineEnd> setLineEnds = detect();
    return (!setLineEnds.isEmpty()
            ? ((setLineEnds.contains(LineEnd.ZEROAD) || setLineEnds.contains(LineEnd.ZERODA))
               && !setLineEnds.contains(LineEnd.ZEROA) && !setLineEnds.contains(LineEnd.ZEROD))
            : false);
  }

  /**
   * Convert a file (buffer) to *nix line ends, may be of any format replace <CR><LF> or <CR> with
   * <LF>, aka \r\n or \r with \n, the results are written to the output file
   *
   * @param _outFile
   * @throws IOException
   */
  public void convertToUnixLineEnds(final File _outFile) throws IOException
  {
    convertToUnixLineEnds(m_arTarget, m_charSet, _outFile);
  }

  /**
   * Convert a file (buffer) to *nix line ends, may be of any format replace <CR><LF> or <CR> with
   * <LF>, aka \r\n or \r with \n
   *
   * @param _buffer
   * @param _charSet
   * @param _outFile
   * @throws IOException
   */
  public static void convertToUnixLineEnds(final byte[] _buffer, final Charset _charSet, final File _outFile) throws IOException
  {
    byte[] arConverted = convertToUnixLineEnds(_buffer, _charSet);
    if (null != _outFile)
    {
      try (FileOutputStream ostream = new FileOutputStream(_outFile))
      {
        ostream.write(arConverted);
      }
    }
  }

  public static byte[] convertToUnixLineEnds(final byte[] _arBuffer, final Charset _charSet)
  {
    byte[] arConverted = new byte[0];
    if (null == _arBuffer || null == _charSet)
      return arConverted;

    // Every line-end kind, pairs included, becomes a single \n; for example "a\r\nb\rc" becomes
    // "a\nb\nc".
    return fullyUnTagString(fullyTagString(new String(_arBuffer, _charSet)), LineEnd.ZEROA).getBytes(_charSet);
  }

  /**
   * Convert a file (buffer) to windows line ends, may be of any format replace <LF> or <CR> with
   * <CR><LF>, aka \n or \r with \r\n
   *
   * @param _outFile
   * @throws IOException
   */
  public void convertToWindowsLineEnds(final File _outFile) throws IOException
  {
    convertToWindowsLineEnds(m_arTarget, m_charSet, _outFile);
  }

  public static void convertToWindowsLineEnds(final byte[] _buffer, final Charset _charSet, final File _outFile) throws IOException
  {
    byte[] arConverted = convertToWindowsLineEnds(_buffer, _charSet);
    if (null != _outFile)
    {
      try (FileOutputStream ostream = new FileOutputStream(_outFile))
      {
        ostream.write(arConverted);
      }
    }
  }

  public static byte[] convertToWindowsLineEnds(final byte[] _buffer, final Charset _charSet)
  {
    byte[] arConverted = new byte[0];
    if (null == _buffer || null == _charSet)
      return arConverted;

    return fullyUnTagString(fullyTagString(new String(_buffer, _charSet)), LineEnd.ZERODA).getBytes(_charSet);
  }

  /**
   *
   * @param _endType A LineEnder.LineEnd enum
   * @return the number of line ends of the type specified.
   */
  public int getCount(final LineEnd _endType)
  {
    if (null == m_setLineEnds)
      m_setLineEnds = detect(m_arTarget, m_charSet);

    switch (_endType)
    {
      case ZEROA:
        return m_iZeroACount;
      case ZEROD:
        return m_iZeroDCount;
      case ZEROAD:
        return m_iZeroADCount;
      case ZERODA:
        return m_iZeroDACount;
      default:
        break;
    }
    return 0;
  }

  /**
   * This method identifies the types of line endings contained in an array of byte.
   *
   * @param _buffer
   * @param _charSet
   * @return the set of line end types found
   */
  private Set<LineEnd> detect(final byte[] _buffer, final Charset _charSet)
  {
    Set<LineEnd> setLineEnd = new HashSet<>();
    // Sentinel meaning no pending character; a consumed two-character pair resets to it so its
    // second character cannot start another pair.
    String ZERO = "X";
    if (null != _buffer && 0 < _buffer.length && null != _charSet)
    {
      char chLast = ZERO.charAt(0);
      char chCurrent;
      String strTarget = new String(_buffer, _charSet);
      int ixCurrent = 0;
      while (ixCurrent < strTarget.length())
      {
        chCurrent = strTarget.charAt(ixCurrent);

        // A pending \n or \r is classified by looking at the character after it, so "\r\n" counts
        // once as ZERODA and not as ZEROD plus ZEROA.
        if (chLast == '\n' || chLast == '\r')
        {
          if (chLast == '\n' && chCurrent == '\r')
          {
            ++m_iZeroADCount;
            chLast = ZERO.charAt(0);
          }
          else if (chLast == '\r' && chCurrent == '\n')
          {
            ++m_iZeroDACount;
            chLast = ZERO.charAt(0);
          }
          else if (chLast == '\n' && chCurrent != '\r')
          {
            ++m_iZeroACount;
            chLast = chCurrent;
          }
          else if (chLast == '\r' && chCurrent != '\n')
          {
            ++m_iZeroDCount;
            chLast = chCurrent;
          }
        }
        else if (ixCurrent == strTarget.length() - 1)
        {
          if (chCurrent == '\n')
            ++m_iZeroACount;
          else if (chCurrent == '\r')
            ++m_iZeroDCount;
        }
        else
          chLast = chCurrent;

        ++ixCurrent;
      }
      // Counts a line end still pending after the last character, for example the \n in "a\n" when
      // chLast was set from the second-to-last character.
      if (chLast != ZERO.charAt(0))
      {
        if (chLast == '\n')
        {
          ++m_iZeroACount;
        }
        else if (chLast == '\r')
        {
          ++m_iZeroDCount;
        }
      }
    }

    // Counts are never reset, so calling this private detect more than once would add to the
    // earlier totals.
    if (0 != m_iZeroACount)
      setLineEnd.add(LineEnd.ZEROA);
    if (0 != m_iZeroDCount)
      setLineEnd.add(LineEnd.ZEROD);
    if (0 != m_iZeroADCount)
      setLineEnd.add(LineEnd.ZEROAD);
    if (0 != m_iZeroDACount)
      setLineEnd.add(LineEnd.ZERODA);
    return setLineEnd;
  }

  /**
   * Convert a string possibly containing one or more line-ending sequences into a string with
   * replacement tags: <CR><LF> is converted to "${--0x0D0x0A--}", <LF><CR> is converted to
   * "${--0x0A0x0D--}", <CR> is converted to "${--0x0D--}", <LF> is converted to "${--0x0A--}"
   *
   * @param _string string to convert
   * @return CharSequence The replacement (tagged) version of the string
   */
  public static String fullyTagString(final String _string)
  {
    StringBuilder sbTarget = new StringBuilder();
    // Null or empty input gives an empty string.
    if (!StringUtil.isDefined(_string))
      return sbTarget.toString();

    // Extra room for tags that are longer than the one or two characters they replace.
    sbTarget = new StringBuilder(_string.length() + Math.max(50, _string.length() / 4)); // pre-allocate just a bit

    char chCurrent, chLast = 'X';
    boolean bLastSet = false;
    for (int ix = 0; ix < _string.length(); ix++)
    {
      chCurrent = _string.charAt(ix);
      // One character of lookahead: chLast is the pending character and chCurrent decides whether
      // it closes a two-character line end.
      if (bLastSet)
      {
        if (chLast != '\n' && chLast != '\r')
        {
          sbTarget.append(chLast);
          chLast = chCurrent;
          bLastSet = true;
        }
        else if (chLast == '\n' && chCurrent == '\r')
        {
          sbTarget.append(LineEnd.ZEROAD.getReplacementTag());
          // Both characters of the pair are used up, so nothing is pending and the next character
          // starts fresh.
          bLastSet = false;
        }
        else if (chLast == '\r' && chCurrent == '\n')
        {
          sbTarget.append(LineEnd.ZERODA.getReplacementTag());
          bLastSet = false;
        }
        else if (chLast == '\n')
        {
          sbTarget.append(LineEnd.ZEROA.getReplacementTag());
          chLast = chCurrent;
          bLastSet = true;
        }
        else if (chLast == '\r')
        {
          sbTarget.append(LineEnd.ZEROD.getReplacementTag());
          chLast = chCurrent;
          bLastSet = true;
        }
      }
      else
      {
        if (ix == _string.length() - 1)
        {
          //last char in the array
          if (chCurrent == '\n')
            sbTarget.append(LineEnd.ZEROA.getReplacementTag());
          else if (chCurrent == '\r')
            sbTarget.append(LineEnd.ZEROD.getReplacementTag());
          else
            sbTarget.append(chCurrent);
        }
        else
        {
          chLast = chCurrent;
          bLastSet = true;
        }
      }
    }
    // Flushes the pending character left when the loop ends.
    if (bLastSet)
    {
      if (chLast == '\n')
        sbTarget.append(LineEnd.ZEROA.getReplacementTag());
      else if (chLast == '\r')
        sbTarget.append(LineEnd.ZEROD.getReplacementTag());
      else
        sbTarget.append(chLast);
    }
    return sbTarget.toString();
  }

  /**
   * Replace all tags for replacement line ends in _string with _targetLineEnd
   *
   * @param _string The tagged string
   * @param _targetLineEnd The desired line end to replace the tagged line-ends with.
   * @return String the replacement string
   */
  private static String fullyUnTagString(final String _string, final LineEnd _targetLineEnd)
  {
    String sTarget = _string;

    // Single tags are replaced before pair tags; each tag's text differs, so the order does not
    // merge them.
    sTarget = StringUtil.replaceSubString(sTarget, LineEnd.ZEROD.getReplacementTag(), _targetLineEnd.getLineEnd());
    sTarget = StringUtil.replaceSubString(sTarget, LineEnd.ZEROA.getReplacementTag(), _targetLineEnd.getLineEnd());
    sTarget = StringUtil.replaceSubString(sTarget, LineEnd.ZEROAD.getReplacementTag(), _targetLineEnd.getLineEnd());
    sTarget = StringUtil.replaceSubString(sTarget, LineEnd.ZERODA.getReplacementTag(), _targetLineEnd.getLineEnd());

    return sTarget;
  }

  /**
   * Replace all tags for replacement line ends in _string with the respective line ends.
   *
   * @param _string The tagged string
   * @return String the replacement string
   */
  private static String fullyUnTagString(final String _string)
  {
    String sTarget = _string;

    sTarget = StringUtil.replaceSubString(sTarget, LineEnd.ZEROD.getReplacementTag(), LineEnd.ZEROD.getLineEnd());
    sTarget = StringUtil.replaceSubString(sTarget, LineEnd.ZEROA.getReplacementTag(), LineEnd.ZEROA.getLineEnd());
    sTarget = StringUtil.replaceSubString(sTarget, LineEnd.ZEROAD.getReplacementTag(), LineEnd.ZEROAD.getLineEnd());
    sTarget = StringUtil.replaceSubString(sTarget, LineEnd.ZERODA.getReplacementTag(), LineEnd.ZERODA.getLineEnd());
    return sTarget;
  }

}
