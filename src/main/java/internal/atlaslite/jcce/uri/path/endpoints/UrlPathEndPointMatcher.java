package internal.atlaslite.jcce.uri.path.endpoints;

import internal.atlaslite.jcce.convenience.Duet;
import internal.atlaslite.jcce.util.HttpUtil.HttpMethod;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>Provides functionality to match a given URL path with a list of {@link UrlPathEndPoint}.</p>
 */
public class UrlPathEndPointMatcher {
  /**
   * <p>Finds an {@link UrlPathEndPoint} instance using the given request path components.</p>
   *
   * <p>This method iterates over the list of registered {@code UrlPathEndPointProvider} and calls {@link
   * UrlPathEndPointProvider#getEndPoints()} to retrieve all {@code UrlPathEndPoint} associated by the {@code
   * UrlPathEndPointProvider} instance. Each of the provided {@code UrlPathEndPoint} is tested for a URL path match.
   * If a match is found, the search is stopped and the match is returned.</p>
   *
   * @param lUrlPathEndPointProvider The list of registered URL path end-point providers.
   * @param lPathComponents The identified URL path components of the request URI.
   * @param httpMethod The HTTP method used by the request URI.
   *
   * @return If a match was successful, a {@link UrlPathEndPointMatched} instance is returned which has set the
   *         {@link UrlPathEndPoint} which was found. If no match was successful, {@code null} is returned.
   */
  public static UrlPathEndPointMatched match(List<UrlPathEndPointProvider> lUrlPathEndPointProvider,
                                             List<String> lPathComponents, HttpMethod httpMethod) {
    UrlPathEndPointMatched urlPathEndPointMatched;

    // Any null argument gives no match instead of an exception.
    if ((null == lUrlPathEndPointProvider) || (null == lPathComponents) || (null == httpMethod)) {
      urlPathEndPointMatched = null;
    } else {
      urlPathEndPointMatched = null;

      // Provider order decides priority: the first provider with a match wins, even if a later one
      // also matches.
      for (UrlPathEndPointProvider urlPathEndPointProvider : lUrlPathEndPointProvider) {

        if (null != urlPathEndPointProvider) {

          // Match the request path and HTTP method for this provider.
          UrlPathEndPointMatched urlPathEndPointProviderMatched = match(urlPathEndPointProvider, lPathComponents,
                                                                        httpMethod);

          if (null != urlPathEndPointProviderMatched) {
            urlPathEndPointMatched = urlPathEndPointProviderMatched;
            // This repeats what the inner match already set, and leaves the result unchanged.
            urlPathEndPointMatched.setUrlPathEndPointProvider(urlPathEndPointProvider);
            break;
          }
        }
      }
    }

    return (urlPathEndPointMatched);
  }

  /**
   * <p>Finds an {@link UrlPathEndPoint} instance of the specified provider using the given request path
   * components.</p>
   *
   * <p>This method iterates over the end points of the specified {@code UrlPathEndPointProvider} and tries to
   * perform a URI match for each {@link UrlPathEndPoint} instance.</p>
   *
   * @param urlPathEndPointProvider A registered end-point provider associated with the request URI.
   * @param lPathComponents The identified URL path components of the requested URI.
   * @param httpMethod The HTTP method used by the request URI.
   *
   * @return If a match was successful, a {@link UrlPathEndPointMatched} instance is returned whose {@link
   *         UrlPathEndPoint} contains the found associated end point. If no match was successful, {@code null}
   *         is returned.
   */
  private static UrlPathEndPointMatched match(UrlPathEndPointProvider urlPathEndPointProvider,
                                              List<String> lPathComponents, HttpMethod httpMethod) {
    UrlPathEndPointMatched urlPathEndPointMatched = null;
    // A provider returning null throws NullPointerException here; null end points in the list are
    // not skipped either.
    List<UrlPathEndPoint> lUrlPathEndPoint = urlPathEndPointProvider.getEndPoints();

    for (UrlPathEndPoint urlPathEndPoint : lUrlPathEndPoint) {

      // The HTTP method is checked first, so end points on the same path with different methods
      // can coexist, and the first one in list order wins.
      if (urlPathEndPoint.match(httpMethod)) {
        Duet<Boolean, Map<String, String>> duetPathMatch = urlPathEndPoint.match(lPathComponents);

        // Identity comparison with Boolean.TRUE works only because match always returns the cached
        // Boolean constants.
        if (Boolean.TRUE == duetPathMatch.first) {
          urlPathEndPointMatched = new UrlPathEndPointMatched(urlPathEndPoint, duetPathMatch.second);
          urlPathEndPointMatched.setUrlPathEndPointProvider(urlPathEndPointProvider);
          break;
        }
      }
    }

    return (urlPathEndPointMatched);
  }

  /**
   * <p>Validates all the {@link UrlPathEndPoint} instances provided within the list of specified {@link
   * UrlPathEndPointProvider} instances to have unique end point identifiers and unique URL paths.</p>
   *
   * @param lUrlPathEndPointProvider The list of URL path end-point providers which provide the end-points to
   *                                 validate.
   * @param stringBuilder The string builder to which any error is appended; if no error could be found no
   *                      further content is appended.
   *
   * @return {@code true} if all end-points provided within the list of specified URL path providers are
   *         unique; {@code false} if any end point was found at least twice whereas both test criteria are:
   *         ID and URL path.
   */
  public static boolean validateEndPoints(List<UrlPathEndPointProvider> lUrlPathEndPointProvider,
                                          StringBuilder stringBuilder) {
    boolean bIsValid = true;
    Set<String> sUrlPath = new HashSet<>();

    // End point identifiers are checked per provider, URL paths across all providers.
    for (UrlPathEndPointProvider urlPathEndPointProvider : lUrlPathEndPointProvider) {
      // This set is created per provider, so the same ID under two providers is allowed, while
      // paths are checked across all of them.
      Set<Integer> sUrlPathEndPointId = new HashSet<>();
      List<UrlPathEndPoint> lUrlPathEndPoint = urlPathEndPointProvider.getEndPoints();

      // Test the end point identifiers.
      for (UrlPathEndPoint urlPathEndPoint : lUrlPathEndPoint) {
        Integer iUrlPathEndPointId = urlPathEndPoint.getEndPointId();

        if (sUrlPathEndPointId.contains(iUrlPathEndPointId)) {
          stringBuilder.append("Error: Duplicate end point id: ");
          stringBuilder.append(iUrlPathEndPointId);
          stringBuilder.append(" found in end point provider: ");
          stringBuilder.append(urlPathEndPointProvider.getClass().getName());
          stringBuilder.append("\n");
          bIsValid = false;
        } else {
          sUrlPathEndPointId.add(iUrlPathEndPointId);
        }
      }

      // Test the end point URL path.
      for (UrlPathEndPoint urlPathEndPoint : lUrlPathEndPoint) {
        String strUrlPath = urlPathEndPoint.getUrlPath();

        // Paths are compared as exact strings, so paths that differ only in case or wildcard name
        // count as distinct here, even though matching ignores case.
        if (sUrlPath.contains(strUrlPath)) {
          stringBuilder.append("Error: Duplicate end point URL path: ");
          stringBuilder.append(strUrlPath);
          stringBuilder.append(" found in end point provider: ");
          stringBuilder.append(urlPathEndPointProvider.getClass().getName());
          stringBuilder.append("\n");
          bIsValid = false;
        } else {
          // Paths are checked without regard to HTTP method, so one path with GET and another end
          // point with POST is reported as a duplicate.
          sUrlPath.add(strUrlPath);
        }
      }
    }

    return (bIsValid);
  }

  /**
   * <p>Outputs a formatted list of all handlers / endpoints.</p>
   *
   * @param lUrlPathEndPointProvider The list of discovered request handlers / endpoints.
   *
   * @return A formatted list of the handlers / endpoints.
   */
  public static String toStringHandlerEndpoints(List<UrlPathEndPointProvider> lUrlPathEndPointProvider) {
    StringBuilder stringBuilder = new StringBuilder();

    // Traverse the list of registered URL path providers and append all contained URL path
    // end points, one per line.
    for (UrlPathEndPointProvider urlPathEndPointProvider : lUrlPathEndPointProvider) {
      List<UrlPathEndPoint> lUrlPathEndPoint = urlPathEndPointProvider.getEndPoints();

      for (UrlPathEndPoint urlPathEndPoint : lUrlPathEndPoint) {
        stringBuilder.append(urlPathEndPoint.toString()).append("\n");
      }
    }

    return (stringBuilder.toString());
  }

}
