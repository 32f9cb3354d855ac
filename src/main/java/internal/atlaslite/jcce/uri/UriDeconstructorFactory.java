package internal.atlaslite.jcce.uri;

/**
 * <p>Defines the contract for a factory which creates instances of type {@link UriDeconstructor}.</p>
 */
public interface UriDeconstructorFactory {
  /**
   * <p>Creates a new instance of {@link UriDeconstructor} that deconstructs the specified URI.</p>
   * 
   * @param uri The URI to be deconstructed.
   * 
   * @return A new instance of {@code UriDeconstructor}.
   */
  public UriDeconstructor newInstance(String uri); 
}
