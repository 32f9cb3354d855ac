package internal.atlaslite.jcce.net;

import java.util.Collection;

/**
 * Interface for HTTP response objects, inbound and outbound.
 */
public interface HasHttpResponseHeaders
{
  /**
   * Adds a value to a named HTTP header.
   * <p>
   * If the header does not already exist, it will be created with the value.
   * Otherwise the value will be added to the existing header values.
   *
   * @param sName     Name of the HTTP header.
   * @param sValue    New value of the HTTP header to add to existing values.
   *
   * @return          This.
   */
  public HasHttpResponseHeaders addHeader( String sName, String sValue );

  /**
   * Sets the value of a named HTTP header.
   * <p>
   * If the header does not already exist, it will be created with the value.
   *
   * @param sName     Name of the HTTP header.
   * @param sValue    New value of the HTTP header to replace any existing values.
   *
   * @return          This.
   */
  public HasHttpResponseHeaders setHeader( String sName, String sValue );

  /**
   * Sets the values of a named HTTP header.
   * <p>
   * If the header does not already exist, it will be created with the values.
   * If the list of values is empty, the header, including any of its values, are removed.
   *
   * @param sName     Name of the HTTP header.
   * @param values    New values of the HTTP header to replace any existing values.
   *
   * @return          This.
   */
  public HasHttpResponseHeaders setHeader(String sName, Iterable<? extends String> values);

  /**
   * Indicates if an HTTP header with the specified name exists.
   * @param name    Name of the HTTP header in question.
   * @return        {@code true} if the header exists (regardless of the value).
   */
  public boolean containsHeader(String name);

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
