package internal.atlaslite.jcce.net;

/**
 * Interface for HTTP-based exceptions that provide an HTTP response status.
 * <p>
 * This interface may be used in a {@code catch} clause to differentiate
 * on the code being thrown with that exception.
 */
public interface HasHttpStatus
{
  /** @return HTTP status code to associate with this exception */
  public abstract int getHttpStatus();
}
