package internal.atlaslite.jcce.uri.path.endpoints;

import internal.atlaslite.jcce.convenience.Duet;
import internal.atlaslite.jcce.uri.GenericURI;
import internal.atlaslite.jcce.util.HttpUtil.HttpMethod;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>Represents an URL path end-point.</p>
 */
public class UrlPathEndPoint {
  /** The prefix character of an URL path wildcard: '{' */
  public static final String PATH_WILDCARD_PREFIX = "{";

  /** The postfix character of an URL path wildcard: '}' */
  public static final String PATH_WILDCARD_POSTFIX = "}";

  /** A unique identifier of this URL path. */
  private int m_iEndPointId;

  /** The path to be matched. */
  private List<String> m_lUrlPath;

  /** The HTTP methods used to flag which HTTP methods are to be applied to this URL path end-point. */
  private Set<HttpMethod> m_sHttpMethod;

  /** 
   * The default authentication methods to turn this URL path from public into a protected one.
   * This is a static list shared by all end-point instances.
   */
  private static List<Object> m_lDefaultAuthenticationMethods;

  /** Whether to ignore the default authentication methods of this end-point or not. */
  private boolean m_bIgnoreDefaultAuthenticationMethods;

  /**
   * The authentication methods to turn this URL path from public into a protected one.
   * This list does not contain any default authentication methods; the default methods as per
   * local member are to be determined and returned on request.
   */
  private List<Object> m_lAuthenticationMethods;

  /**
   * The default synchronization types to add an synchronization measure to this URL path.
   * This is a static list shared by all end-point instances.
   */
  private static List<Object> m_lDefaultSynchronizationTypes;

  /** Whether to ignore the default synchronization types of this end-point or not. */
  private boolean m_bIgnoreDefaultSynchronizationTypes;

  /**
   * The synchronization types to add an synchronization measure to this URL path.
   * This list does not contain any default synchronization types; the default types as per local member are to be
   * determined and returned on request.
   */
  private List<Object> m_lSynchronizationTypes;

  /**
   * <p>Creates a new instances of this class with the specified end point identifier.</p>
   *
   * @param iEndPointId An unique end point identifier.
   */
  public UrlPathEndPoint(int iEndPointId) {
    m_iEndPointId = iEndPointId;
    // The path list starts empty; it is filled only through the varargs constructor.
    m_lUrlPath = new ArrayList<>();
    m_sHttpMethod = new HashSet<>();

    m_bIgnoreDefaultAuthenticationMethods = false;
    m_bIgnoreDefaultSynchronizationTypes = false;
  }

  /**
   * <p>Creates a new instances of this class with the specified end point identifier and URL path.</p>
   *
   * @param iEndPointId An unique end point identifier.<br />
   * @param strArgsUrlPath Variable number of path components making up the URL path.
   */
  public UrlPathEndPoint(int iEndPointId, String... strArgsUrlPath) {
    this(iEndPointId);

    // A null varargs array throws NullPointerException here, while a null element is stored as
    // given.
    for (String strUrlPath : strArgsUrlPath) {
      m_lUrlPath.add(strUrlPath);
    }
  }

  /**
   * <p>Returns the unique identifier of this URL path end-point.</p>
   *
   * @return The unique identifier of this URL path end-point.
   */
  public int getEndPointId() {
    return m_iEndPointId;
  }

  /**
   * <p>Returns this full URL path of this end-point.</p>
   *
   * @return The full URL path of this end-point.
   */
  public String getUrlPath() {
    // Components are joined with "/" and no leading slash, so {"a","{id}"} gives "a/{id}", while
    // toString shows "/a/{id}".
    return StringUtil.toSingleString(m_lUrlPath, "/");
  }

  /**
   * <p>Adds the specified HTTP method to the holding data structure in this end-point.</p>
   *
   * @param httpMethod The HTTP method to be added to the holding data structure of this end-point.
   *
   * @return Reference to this end-point to enable chaining of subsequent methods.
   */
  public UrlPathEndPoint addHttpMethod(HttpMethod httpMethod) {
    if (null != httpMethod) {
      m_sHttpMethod.add(httpMethod);
    }

    return this;
  }

  /**
   * <p>Sets the default authentication methods to have an URL path being presented as a protected URL path.</p>
   *
   * @param lAuthentications The default authentication methods to have an URL path being presented as a protected
   *                         URL path.
   */
  public static void setDefaultAuthenticationMethods(List<Object> lAuthentications) {
    // This static field is shared by every end point, including those already built; it is read
    // each time getAuthentications is called.
    m_lDefaultAuthenticationMethods = lAuthentications;
  }

  /**
   * <p>Sets the specified authentication methods to have this URL path being presented as a protected URL path.</p>
   *
   * <p>Setting the authentication methods determines that this end point does not make use of the default
   * authentications as specified using {@link #setDefaultAuthenticationMethods(List)}.</p>
   *
   * @param lAuthentications The authentication methods to have this URL path being presented as a protected URL path.
   *
   * @return Reference to this end-point to enable chaining of subsequent methods.
   */
  public UrlPathEndPoint setAuthenticationMethods(List<Object> lAuthentications) {
    // The list is kept by reference, not copied; a later addAuthentication call adds to the
    // caller's list.
    m_lAuthenticationMethods = lAuthentications;
    // Defaults are switched off even when the list given is null or empty, so an explicit empty
    // list can make an end point public.
    m_bIgnoreDefaultAuthenticationMethods = true;

    return this;
  }

  /**
   * <p>Adds the specified authentication to this URL path's authentication methods.</p>
   *
   * <p>Note that the default authentications provided via {@link #setDefaultAuthenticationMethods(List)} are never
   * stored into this end point's hold collection of authentications, they only get listed dynamically depending upon
   * whether this end point falls back to use them or not.</p>
   *
   * @param authentication The authentication to be added to this URL path's authentication methods.
   *                       If specifying {@code null} no authentication methods are modified.
   *
   * @return Reference to this end-point to enable chaining of subsequent methods.
   */
  public UrlPathEndPoint addAuthentication(Object authentication) {
    if (null != authentication) {

      // The list is created lazily; adding does not change the ignore flag, so defaults still come
      // first.
      if (null == m_lAuthenticationMethods) {
        m_lAuthenticationMethods = new ArrayList<>();
      }

      m_lAuthenticationMethods.add(authentication);
    }

    return this;
  }

  /**
   * <p>Sets the default synchronizations types to have an URL path being presented as a synchronized URL path.</p>
   *
   * @param lSynchronizations The default synchronizations types to have an URL path being presented as a synchronized
   *                          URL path.
   */
  public static void setDefaultSynchronizationTypes(List<Object> lSynchronizations) {
    m_lDefaultSynchronizationTypes = lSynchronizations;
  }

  /**
   * <p>Sets the specified synchronization types to add an synchronization measurement to this URL path.</p>
   *
   * <p>Setting the synchronization types determines that this end point does not make use of the default
   * synchronization types as specified using {@link #setDefaultSynchronizationTypes(List)}.</p>
   *
   * @param lSynchronizations The synchronization types to add an synchronization measurement to this URL path.
   *
   * @return Reference to this end-point to enable chaining of subsequent methods.
   */
  public UrlPathEndPoint setSynchronizationTypes(List<Object> lSynchronizations) {
    // Same as setAuthenticationMethods: the list is kept by reference and the defaults are
    // switched off for good.
    m_lSynchronizationTypes = lSynchronizations;
    m_bIgnoreDefaultSynchronizationTypes = true;

    return this;
  }

  /**
   * <p>Adds the specified synchronization to this URL path's synchronization types.</p>
   *
   * <p>Note that the default synchronization types provided via {@link #setDefaultSynchronizationTypes(List)} are
   * never stored into this end point's hold collection of synchronizations, they only get listed dynamically
   * depending upon whether this end point falls back to use them or not.</p>
   *
   * @param synchronization The synchronization to be added to this URL path's synchronization types.
   *                        If specifying {@code null} no synchronizations types are modified.
   *
   * @return Reference to this end-point to enable chaining of subsequent methods.
   */
  public UrlPathEndPoint addSynchronization(Object synchronization) {
    if (null != synchronization) {

      if (null == m_lSynchronizationTypes) {
        m_lSynchronizationTypes = new ArrayList<>();
      }

      m_lSynchronizationTypes.add(synchronization);
    }

    return this;
  }

  /**
   * <p>Returns the authentication methods providing this URL path being presented as a protected URL path.</p>
   *
   * @return The authentication methods providing this URL path being presented as a protected URL path.<br />
   *         Default authentication methods have been added at the beginning of this list followed by the local
   *         authentication methods. If no authentication is provided, an empty list is returned.
   */
  public List<Object> getAuthentications() {
    // A new list is built on each call, so later changes to the defaults are picked up and callers
    // cannot change the stored lists.
    List<Object> lAuthentications = new ArrayList<>();

    if (!m_bIgnoreDefaultAuthenticationMethods && null != m_lDefaultAuthenticationMethods) {
      lAuthentications.addAll(m_lDefaultAuthenticationMethods);
    }

    if (null != m_lAuthenticationMethods) {
      lAuthentications.addAll(m_lAuthenticationMethods);
    }

    return (Collections.unmodifiableList(lAuthentications));
  }

  /**
   * <p>Returns the synchronization types which are added to this URL path.</p>
   *
   * @return The synchronization types which are added to this URL path.<br />
   *         Default synchronization types have been added at the beginning of this list followed by the local
   *         synchronization types. If no synchronization is provided, an empty list is returned.
   */
  public List<Object> getSynchronizations() {
    List<Object> lSynchronizations = new ArrayList<>();

    if (!m_bIgnoreDefaultSynchronizationTypes && null != m_lDefaultSynchronizationTypes) {
      lSynchronizations.addAll(m_lDefaultSynchronizationTypes);
    }

    if (null != m_lSynchronizationTypes) {
      lSynchronizations.addAll(m_lSynchronizationTypes);
    }

    return (Collections.unmodifiableList(lSynchronizations));
  }

  /**
   * <p>Matches the specified HTTP method with what this end-point supports.</p>
   *
   * @param httpMethod The HTTP method to be checked whether this end-point supports it.
   *
   * @return Whether the specified HTTP method matches with what this end-point supports.
   */
  public boolean match(HttpMethod httpMethod) {
    // A null method never matches, because addHttpMethod never stores null.
    return (m_sHttpMethod.contains(httpMethod));
  }

  /**
   * <p>Returns the HTTP methods supported by this end point.</p>
   *
   * @return The HTTP methods supported by this end point.
   */
  public Set<HttpMethod> getHttpMethods() {
    return (Collections.unmodifiableSet(m_sHttpMethod));
  }

  /**
   * <p>Returns whether this URL path instance requires protection.</p>
   *
   * @return {@code true}: This URL path instance requires protection <>
   *         {@code false}: else.
   */
  public boolean requiresAuthentication() {
    return (!getAuthentications().isEmpty());
  }

  /**
   * <p>Returns whether this URL path instance requires synchronization.</p>
   *
   * @return {@code true}: This URL path instance requires synchronization <>
   *         {@code false}: else.
   */
  public boolean requiresSynchronization() {
    return (!getSynchronizations().isEmpty());
  }

  /**
   * <p>Matches the specified URL path components with what this end-point supports.</p>
   *
   * <p>The paths are checked if they are equal in length as well as matching all path objects. If all
   * specified components match with the end-point array, or if there is a wildcard, the path is accepted.</p>
   *
   * @param lPathComponents The URL path which components to be matched with what this end-point supports.
   *
   * @return Duet containing a first object which is of type {@link Boolean} which is {@code true}
   *         if specified URL path matches with what this end-point supports; {@code false} is returned
   *         by this method if specified URL path has not been matched.<br />
   *         If a match could be found, the second object of the duet is a {@link Map} containing the
   *         identified wildcard names and their corresponding values.
   *         If no wildcard found, the second object of the duet is empty, {@code null}.
   *         If no match found, the first object of the duet is {@code false} and second is empty, {@code null}.
   */
  public Duet<Boolean, Map<String,String>> match(List<String> lPathComponents) {
    int iIdx;
    Map<String, String> mWildcardTokenValue = null;

    // The sizes must be equal, so a wildcard matches exactly one segment; a null or empty request
    // path never matches.
    if ((null == lPathComponents) || lPathComponents.isEmpty() || (lPathComponents.size() != m_lUrlPath.size())) {
      return (new Duet<Boolean, Map<String,String>>(Boolean.FALSE, null));
    }

    for (iIdx = 0; iIdx < lPathComponents.size(); iIdx++) {

      // Check if the current path component is equal when compared to the one which is checked,
      // or if it is a wildcard (which makes it automatically equal).
      if (!lPathComponents.get(iIdx).equalsIgnoreCase(m_lUrlPath.get(iIdx))) {

        if (isWildcard(m_lUrlPath.get(iIdx))) {

          if (null == mWildcardTokenValue) {
            mWildcardTokenValue = new HashMap<>();
          }

          // The key keeps its braces; for "{id}" against "42" the entry is "{id}" to "42". If the
          // same name appears twice, the later segment wins.
          mWildcardTokenValue.put(m_lUrlPath.get(iIdx), lPathComponents.get(iIdx));

        } else {
          // No wildcard and component does not match - return match failed.
          // There is no need to continue the check.
          // Neither should a wildcard value be returned, nor should be any empty map object.
          return (new Duet<Boolean, Map<String,String>>(Boolean.FALSE, null));
        }
      }
    }

    // On a match with no wildcard the map is null, not empty, and callers have to check for this.
    return (new Duet<Boolean, Map<String,String>>(Boolean.TRUE, mWildcardTokenValue));
  }

  /**
   * <p>Retrieves whether the specified URL path component is a wildcard.</p>
   *
   * @param strUrlPathComponent The complete URL path component to be checked for a wildcard.
   *
   * @return {@code true} if specified URL path component contains a wildcard sequence; {@code false} else.
   */
  private boolean isWildcard(String strUrlPathComponent) {
    boolean bIsWildcard;

    if (!StringUtil.isDefined(strUrlPathComponent)) {
      bIsWildcard = false;
    } else {
      // Only a whole component counts: "{id}" is a wildcard, "x{id}" is not, and "{}" is.
      bIsWildcard = (strUrlPathComponent.startsWith(PATH_WILDCARD_PREFIX)
                     && strUrlPathComponent.endsWith(PATH_WILDCARD_POSTFIX));
    }

    return (bIsWildcard);
  }

  /**
   * <p>Parses the specified path string and returns its path components.</p>
   *
   * <p>If the specified path string is not defined, an empty list is returned.</p>
   *
   * @param strPath The path which is to be parsed.
   *
   * @return A list of the path components of the specified path string.
   */
  public static List<String> parsePath(String strPath) {
    List<String> lPathComponents = new ArrayList<>();

    if (StringUtil.isDefined(strPath)) {
      GenericURI uri = new GenericURI();
      Iterator<String> itPathComponent;

      // A relative path is appended to an empty GenericURI so it gets the same segment splitting
      // as full URIs, empty segments included.
      uri.appendPath(strPath);

      itPathComponent = uri.getPathComponents().listIterator();

      // This implementation uses the URI class to parse the path component of the URI.
      // Copy all parsed path components into the returned list.
      while (itPathComponent.hasNext()) {
        lPathComponents.add(itPathComponent.next());
      }
    }

    return (lPathComponents);
  }

  /**
   * <p>Returns the string representation of this URL path.</p>
   *
   * @return String representation of this URL path.
   */
  @Override
  public String toString() {
    StringBuilder stringBuilder = new StringBuilder();
    String strSecType;

    for (String strUrlPathToken : m_lUrlPath) {
      stringBuilder.append("/").append(strUrlPathToken);
    }

    stringBuilder.append(" (");

    // HashSet order is not fixed, so the order of the methods in this output can vary.
    Iterator<HttpMethod> itHttpMethod = m_sHttpMethod.iterator();

    while (itHttpMethod.hasNext()) {
      HttpMethod httpMethod = itHttpMethod.next();

      stringBuilder.append(httpMethod.name());

      if (itHttpMethod.hasNext()) {
        stringBuilder.append(" ");
      }
    }

    stringBuilder.append(") ");

    if (requiresAuthentication()) {
      strSecType = "[Protected]";
    } else {
      strSecType = "[Public]";
    }

    stringBuilder.append(strSecType);

    if (requiresSynchronization()) {
      strSecType = "[Sync]";
    } else {
      strSecType = "[No-sync]";
    }

    stringBuilder.append(strSecType);

    return (stringBuilder.toString());
  }

}
