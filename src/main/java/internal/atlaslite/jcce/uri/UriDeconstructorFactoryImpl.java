/*
 * Hands out one shared factory whose newInstance parses each given URI string into a fresh
 * GenericURI.
 */
package internal.atlaslite.jcce.uri;

public class UriDeconstructorFactoryImpl implements UriDeconstructorFactory {
  private static final UriDeconstructorFactoryImpl SINGLETON = new UriDeconstructorFactoryImpl();
  
  public static UriDeconstructorFactoryImpl getInstance() {
    return SINGLETON;
  }

  @Override
  public UriDeconstructor newInstance(String uri) {
    return new GenericURI(uri);
  }

}
