package internal.atlaslite.jcce.net;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.HasValidation;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.validation.items.ValidationItem;

import java.util.Collection;

/**
 *  This is a composite object that consists of a host name
 *  and an optional TCP port.
 *  <p>
 *  An HttpDomain can be defined by a host name only, or by a
 *  host name plus a TCP port, delimited by a colon.
 */
public class HttpDomain implements HasBuildString, HasValidation
{
  //
  // Static Data Members
  //
  /** No port defined. */
  public static final int NO_PORT = 0;
  /** Invalid port. */
  public static final int INVALID_PORT = -1;

  //
  // Members
  //
  /** Host name, FQDN, "simple" name, IP textual, etc. */
  private final String m_host;
  /** Numeric TCP port, defaulted to {@link #NO_PORT}. */
  private final int m_port;

  //
  // Validation Controls
  //
  /** Name of the context to use when pushing ourself. */
  private final String m_validationName;
  /** Set when validation chose to ignore an invalid port. */
  private boolean m_ignorePort = false;

  /**
   * Constructor
   * @param validationName Name to use when reporting in validation.
   * @param hostAndPort Host name with an optional port, delimited by a colon.
   */
  public HttpDomain(String validationName, String hostAndPort)
  {
    m_validationName = validationName;
    String host = hostAndPort;
    // -1 is INVALID_PORT; a port that is missing or can't be parsed keeps this value, and validate
    // reports it later.
    int port = -1;

    // valid port?
    int nIdx = hostAndPort.indexOf(':');
    if (nIdx < 0)
    {
      // No colon means no port, so NO_PORT (0) is stored instead of INVALID_PORT.
      port = 0;
    }
    else
    {
      host = hostAndPort.substring(0,nIdx);
      try
      {
        port = validatePort(Integer.parseInt(hostAndPort.substring(nIdx+1)));
      }
      catch(NumberFormatException nfe)
      {
        // nop. port stays invalid
      }
    }

    m_host = host;
    m_port = port;
  }

  /**
   * Constructor
   * @param validationName Name to use when reporting in validation.
   * @param host Host name of this domain - without port.
   * @param port Port that defines this domain.
   */
  public HttpDomain(String validationName, String host, int port)
  {
    m_validationName = validationName;
    m_host = host;
    m_port = validatePort(port);
  }

  /** Copy constructor. */
  public HttpDomain(HttpDomain other)
  {
    m_validationName = other.getValidationName();
    m_host = other.getHost();
    m_port = other.getPort();
    m_ignorePort = other.m_ignorePort;
  }

  /**
   * Validates the numeric port value.
   * @param port Port to be validated
   * @return A valid port, or {@link #INVALID_PORT}.
   */
  private static int validatePort(int port)
  {
    // Accepts 1 to 65535 only; 0 is rejected too, so an explicit ":0" turns into INVALID_PORT and
    // not NO_PORT.
    return ( (port <= 0) || (port >= 1<<16) ) ? INVALID_PORT : port;
  }

  public String getHost()
  {
    return (m_host);
  }

  /**
   * @return Defined port or {@code NO_PORT} if error-mitigating and invalid was ignored.
   */
  public int getPort()
  {
    // Once validation has chosen to ignore the port, it reads as NO_PORT. This lets later
    // isPortValid checks and string output drop it.
    return (m_ignorePort ? NO_PORT : m_port);
  }

  public boolean isPortValid()
  {
    final int port = getPort();
    return (port != NO_PORT) && (port != INVALID_PORT);
  }

  /** @return Host, followed by {@code :port} if the port is valid. */
  public String toXml()
  {
    StringBuilder sb = new StringBuilder(32);
    sb.append(getHost());
    if ( isPortValid() )
    {
      sb.append(':').append(getPort());
    }
    return (sb.toString());
  }

  @Override
  public void validate( ValidationMessages validationMessages )
  {
    try (ValidationMessages context = validationMessages.pushContext(this))
    {
      if ( getPort() == INVALID_PORT )
      {
        if ( context.isMitigateErrors() )
        {
          context.addWarning("Invalid TCP port. Configured port will be ignored.");
          // This changes the instance: from now on getPort returns NO_PORT, so a later validate
          // call sees no error.
          m_ignorePort = true;
        }
        else
        {
          context.addError("Invalid TCP port.");
        }
      }
    }
  }

  @Override
  public String getValidationName()
  {
    return (m_validationName);
  }

  @Override
  public Collection<ValidationItem> getValidationItems( Collection<ValidationItem> col )
  {
    // no nested validation items
    return (col);
  }

  @Override
  public StringBuilder buildString( StringBuilder sb, int indentLevel )
  {
    sb.append(StringUtil.getSpaces(indentLevel)).append(getHost());
    if ( isPortValid() )
    {
      sb.append(':').append(getPort());
    }
    sb.append('\n');
    return (sb);
  }

  public final String toString()
  {
    return (buildString(new StringBuilder(32), 0).toString());
  }
}
