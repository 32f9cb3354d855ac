package internal.atlaslite.jcce.uri.path.endpoints;

import java.util.List;

/**
 * <p>Provides access to all possible {@link UrlPathEndPoint} instances.</p>
 */
public interface UrlPathEndPointProvider {
  /**
   * <p>Returns the end points provided by the implementation of this interface.</p>
   *
   * @return The end points provided by the implementation of this interface.
   */
  public List<UrlPathEndPoint> getEndPoints();

}
