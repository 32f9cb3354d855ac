package internal.atlaslite.jcce.net;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.util.StringUtil;

/**
 * Base for all HTTP exceptions.
 */
public class HttpException extends Exception
 implements HasHttpStatus, HasBuildString
{
  /** HTTP status code. */
  private final int m_statusCode;

  /**
   * Constructor.
   * <p>
   * An exception of this type keeps track of a HTTP response status
   * code value that may be returned to an HTTP client.
   *
   * @param nHttpStatus HTTP response type status code.
   *
   */
  public HttpException(int nHttpStatus)
  {
    this(nHttpStatus, null);
  }

  /**
   * Constructor.
   *
   * @param nHttpStatus HTTP response type status code.
   * @param sMessage    Meaningful text about the exception; perhaps
   *                    a specific description of the condition being
   *                    flagged by this exception.
   */
  public HttpException(int nHttpStatus, String sMessage)
  {
    this(nHttpStatus, sMessage, null);
  }

  /**
   * Constructor.
   *
   * @param nHttpStatus HTTP response type status code.
   * @param sMessage    Text about the exception; perhaps a specific
   *                    description of the condition being flagged
   *                    by this exception.
   * @param cause       An exception that triggered this exception.
   */
  public HttpException(int nHttpStatus, String sMessage, Throwable cause)
  {
    // The message always starts with the status code, for example "404: Not found", or just "404"
    // when the message is empty.
    super(
        Integer.toString(nHttpStatus) +
        (StringUtil.isDefined(sMessage) ? ": " + sMessage : ""),
        cause);

    m_statusCode = nHttpStatus;
  }

  /**
   * @return HTTP status code to associate with this exception.
   */
  @Override
  public int getHttpStatus()
  {
    return m_statusCode;
  }

  @Override
  public StringBuilder buildString( StringBuilder sb, int indentLevel )
  {
    StringUtil.toStringSimpleClass(sb, this, indentLevel);
    StringUtil.toString(sb, "Status", getHttpStatus(), indentLevel+1);
    StringUtil.toString(sb, "Message", getMessage(), indentLevel+1);
    // The cause line is added only when a cause exists.
    if ( getCause() != null )
    {
      StringUtil.toString(sb, "Cause", getCause().toString(), indentLevel+1);
    }

    return (sb);
  }

  public final String toString()
  {
    return (buildString(new StringBuilder(), 0).toString());
  }
}
