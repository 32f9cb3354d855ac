package internal.atlaslite.jcce.uri.path.endpoints;

import internal.atlaslite.jcce.exception.CoreException;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * <p>Represents a matched end-point.
 *
 * <p>Besides the data structure to store the actual matched {@link #getMatch() end-point}, there are optional
 * fields which provide additional information correlated to the matched end-point.</p>
 */
public class UrlPathEndPointMatched {
  /** The actual matched end-point. */
  private UrlPathEndPoint m_match;

  /**
   * The matched URL path end-point provider instance providing the matched end-point.
   */
  private UrlPathEndPointProvider m_matchedProvider;

  /** An optional set of fields to indicate wildcard fields of the URL path. */
  private Map<String, String> m_mWildCardValues;

  /**
   * <p>Constructs a new instance of this class and intializes the matched end-point with the specified {@link
   * UrlPathEndPoint}.</p>
   *
   * @param match The matched end-point to be inserted into the new instance.
   */
  public UrlPathEndPointMatched(UrlPathEndPoint match) {
    m_match = match;
  }

  /**
   * <p>Constructs a new instance of this class and intializes the matched end-point with the specified {@link
   * UrlPathEndPoint} as well as the wildcard values identified for this matched "end-point" (= URL path).</p>
   *
   * @param match The matched end-point to be inserted into the new instance.
   * @param mWildCardValues The wildcard values identified within this "end-point" (= URL path).
   */
  public UrlPathEndPointMatched(UrlPathEndPoint match, Map<String, String> mWildCardValues) {
    this(match);
    // The map is stored by reference; a later addWildCardValue call writes into the caller's map.
    setWildCardValues(mWildCardValues);
  }

  /**
   * <p>Returns the actual matched end-point instance in this matched end-point entry.</p>
   *
   * @return The actual matched end-point is found.
   */
  public UrlPathEndPoint getMatch() {
    return (m_match);
  }

  /**
   * <p>Returns the URL path of the matched end-point; in case this end-point specifies a wildcard URL path, the
   * wildcard parts replaced by the actual values as to represent what was the URL path which has been matched and
   * thus, corresponds w/ specified end-point.</p>
   *
   * <p>Passing the returned URL path to {@link UrlPathEndPoint#parsePath(String)} will again deliver a set of path
   * components equaling the URL path which caused this end-point to get matched.
   *
   * @return The URL path with the wildcards replaced by their values.
   */
  public String getUrlPath() {
    UrlPathEndPoint urlPathEndPoint = getMatch();
    String strUrlPath = urlPathEndPoint.getUrlPath();
    Map<String, String> mWildCardValues = getWildCardValues();

    if (null != mWildCardValues) {
      Set<String> setWildCardNames = mWildCardValues.keySet();

      for (String strWildCardName : setWildCardNames) {
        String strWildCardValue = mWildCardValues.get(strWildCardName);

        // Keys hold their braces, so "{id}" is replaced in "a/{id}". Every occurrence is replaced,
        // and a value that contains another wildcard name may be replaced again depending on the
        // map order.
        strUrlPath = StringUtil.replaceSubString(strUrlPath, strWildCardName, strWildCardValue);
      }
    }

    return (strUrlPath);
  }

  /**
   * <p>Associates the specified map which corresponds wildcard names with values within the matched end-point.</p>
   *
   * <p>Specifying {@code null} for the specified map results in no wildcard mappings being specified to the matched
   * end-point.</p>
   *
   * @param mWildCardValues The map which corresponds wildcard names with values within the matched end-point.
   */
  public void setWildCardValues(Map<String, String> mWildCardValues) {
    m_mWildCardValues = mWildCardValues;
  }

  /**
   * <p>Adds a wildcard name and corresponding value to the matched end-point.</p>
   *
   * <p>If the specified wildcard name is not defined, no entry is added to the matched end-point.</p>
   *
   * @param strWildCardName The name of the wildcard.
   * @param strWildCardValue The value within the request used to substitute the wildcard.
   */
  public void addWildCardValue(String strWildCardName, String strWildCardValue) {
    if (StringUtil.isDefined(strWildCardName)) {

      if (null == m_mWildCardValues) {
        m_mWildCardValues = new HashMap<>();
      }

      m_mWildCardValues.put(strWildCardName, strWildCardValue);
    }
  }

  /**
   * <p>Retrieves the map containing the wildcard names and their corresponding values.</p>
   *
   * @return A {@link Map} which contains wildcard names and their corresponding values found in the matched URL path
   *         end-point.
   */
  public Map<String, String> getWildCardValues() {
    return (m_mWildCardValues);
  }

  /**
   * <p>Retrieves the unique end point identifier of this matched end point.</p>
   *
   * @return The unique end point identifier of this matched end point.
   *
   * @see UrlPathEndPoint#getEndPointId()
   */
  public int getEndPointId() {
    // This throws NullPointerException if the instance was built with a null end point.
    return (m_match.getEndPointId());
  }

  /**
   * <p>Sets the URL path end-point provider of the matched end-point.</p>
   *
   * @param urlPathEndPointProvider The URL path end-point provider of the matched end-point.
   */
  public void setUrlPathEndPointProvider(UrlPathEndPointProvider urlPathEndPointProvider) {
    m_matchedProvider = urlPathEndPointProvider;
  }

  /**
   * <p>Retrieves the URL path end-point provider which provides the {@link UrlPathEndPoint} that matched the
   * client's request.</p>
   *
   * @return The {@link UrlPathEndPointProvider} instance which provides the matched {@link UrlPathEndPoint} that
   *         matched the client's request.
   */
  public UrlPathEndPointProvider getUrlPathEndPointProvider() {
    return (m_matchedProvider);
  }

  /**
   * <p>Retrieves the value attached to the specified URL path wildcard name.</p>
   *
   * @param strWildCardName The name of the wildcard for which to return its attached value.
   *
   * @return The value attached to the specified URL path wildcard name.
   *
   * @throws CoreException
   * <ul>
   *   <li>Thrown if the specified wildcard within the URL to be matched could not be found.</li>
   * </ul>
   */
  public String getWildCardPathValue(String strWildCardName)
      throws CoreException {
    Map<String, String> mWildCardValues = getWildCardValues();
    String strWildCardValue;

    if (null == mWildCardValues) {
      strWildCardValue = null;
    } else {
      strWildCardValue = mWildCardValues.get(strWildCardName);
    }

    // An empty value is treated the same as a missing one and throws. Callers pass the name with
    // its braces, as the keys store it.
    if (!StringUtil.isDefined(strWildCardValue)) {
      throw (new CoreException("Required url path wildcard value not provided: " + "name: " + strWildCardName));
    }

    return (strWildCardValue);
  }

  /**
   * <p>Converts this object into a string representation.</p>
   *
   * <p>The returned object must give a human readable representation of this object.</p>
   *
   * @return String representation of this object.
   */
  @Override
  public String toString() {
    StringBuilder stringBuilder = new StringBuilder();

    if (null != m_match) {
      stringBuilder.append(m_match.toString());
      stringBuilder.append("\n");
    }

    if (null != m_mWildCardValues) {

      for (String strWildCardName : m_mWildCardValues.keySet()) {
        String strWildCardValue = m_mWildCardValues.get(strWildCardName);

        stringBuilder.append("   Wildcard: ").append(strWildCardName);
        stringBuilder.append(", Value: ").append(strWildCardValue);
        stringBuilder.append("\n");
      }
    }

    return (stringBuilder.toString());
  }

}
