package internal.atlaslite.jcce.net;

import java.util.Collection;

/**
 * Interface for HTTP request objects, inbound and outbound.
 */
public interface HasHttpRequestHeaders
{
  /**
   * Gets all values for a HTTP header.
   * <p>
   * Each value found in the header value text will be returned separately
   * from an explicit header found more than once.
   * <p>
   * This method may be used for either a single header occurrence with a
   * comma-delimited list of values or for multiple headers.
   *
   * @param sName   Name of the HTTP header to return.
   *
   * @return        All values found for the header, or an empty collection if none.
   */
  public Collection<? extends String> getHeaders(String sName);

  /**
   * Gets a value of a HTTP header.
   *
   * @param sName   Name of the HTTP header to return.
   *
   * @return        The value of the header, or null if not found
   *                or the first one found if more than one header
   *                exists with the same name.
   */
  public String getHeader(String sName);
}
