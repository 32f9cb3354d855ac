package internal.atlaslite.jcce.net;

/**
 * Indicates that a resource has a configurable maximum allowed clock skew
 * between client and server.
 */
public interface HasClockSkew
{
  /** Default maximum skew, in milliseconds, between clock on client and server. */
  public static final long DEFAULT_MAX_CLOCK_SKEW = 500L;

  /** @return Maximum allowed clock skew, in milliseconds, between clock on client and server. */
  long getMaxClockSkew();

  /**
   * Sets maximum allowed clock skew.
   * @param nMaxClockSkew Maximum allowed clock skew to set, in milliseconds.
   */
  void setMaxClockSkew( long nMaxClockSkew );
}
