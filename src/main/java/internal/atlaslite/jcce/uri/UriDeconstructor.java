package internal.atlaslite.jcce.uri;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * <p>Defines a contract for conveniently obtaining generic URI attributes of a broken-down URI instance.</p>
 */
public interface UriDeconstructor {
  /**
   * <p>Returns the scheme component of the generic URI.</p>
   * 
   * @return The scheme of this URI or {@code null}.
   */
  public String getScheme();

  /**
   * <p>Returns the userInfo of this URI.</p>
   * 
   * @return The userInfo of this URI or {@code null}.
   */
  public String getUserInfo();

  /**
   * <p>Returns the host component of this URI.</p>
   * 
   * @return The host component.
   */
  public String getHost();

  /**
   * <p>Returns the port component of this URI.</p>
   * 
   * @return The port component of this URI.
   */
  public int getPort();

  /**
   * <p>Returns all path components of this URI as an ordered list.</p>
   * <p>A path of "/one/two/three" would result in "one", "two" and "three" components.</p>
   * 
   * @return An immutable, ordered list of path components or an empty list.<br />
   *         Empty path component values contained within the list indicate an empty
   *         path segment between two path delimiter (slash) characters.
   */
  public List<? extends String> getPathComponents();
  
  /**
   * <p>Returns the the raw path of this URI.</p>
   * 
   * @return The raw path of this URI or {@code null} if not present..
   */
  public String getRawPath();

  /**
   * <p>Returns all query parameters contained within the query component of this URI as
   * an immutable key-value pair map.</p>
   * 
   * @return Key-value pairs as an immutable map or an empty map.
   */
  public Map<String,Collection<String>> getQueryItems();
  
  /**
   * <p>Returns the raw query string component of a URI.</p>
   * 
   * @return The raw query string component of a URI or {@code null} if not present.
   */
  public String getRawQuery();
  
  /**
   * <p>Retrieves the values of the specified item in the URI's query component.</p>
   * 
   * @param itemName The name of the query item of which to retrieve its values.<br />
   *                 Leading and trailing white space is automatically discarded.
   * 
   * @return The values of the specified query item name or {@code null} if not found.<br />
   *         It is possible the the returned collection may be empty if the specified
   *         query item name was defined without a respective value.
   */
  public Collection<String> getQueryItem(String itemName);
  
  /**
   * <p>Returns whether the specified query item name is defined in this URI.</p>
   * 
   * @param itemName The name of the query item of which to check its definition.<br />
   *                 Leading and trailing white space is automatically discarded.
   * 
   * @return {@code true} if the specified query item name is defined; otherwise {@code false}.<br />
   *         Keep in mind that it is possible for a valid query item name to
   *         exists, yet have no value defined.
   */
  public boolean existsQueryItem(String itemName);
  
  /**
   * <p>Returns fragment part of this URI.</p>
   * 
   * @return The fragment part of this URI or {@code null} if not present.
   */
  public String getFragment();

}
