/*
 * Parses and builds acct URIs of the form acct:userpart@host. The parsing constructor checks the
 * scheme case-insensitively, splits at the first '@' after the colon and stores both parts
 * percent-decoded. Setters replace parts with plain text, and toString percent-encodes them again
 * and fails until both parts are set.
 */
package internal.atlaslite.jcce.uri.acct;

import internal.atlaslite.jcce.uri.PercentCodex;
import internal.atlaslite.jcce.util.StringUtil;

public class AcctURI {
  public static final String SCHEME = "acct";
  
  private static final PercentCodex ENCODER = new PercentCodex(null, "!$&'(/)*+,;=");

  private String m_userPart;
  private String m_host;

  public AcctURI() {
  }
  
  public AcctURI(String acctUri) throws IllegalArgumentException {
    // MIN_IDX is 4, the length of "acct"; a colon found earlier, or none at all (indexOf gives
    // -1), fails the next check, e.g. "acc:x@y".
    final int MIN_IDX = SCHEME.length();
    
    if(!StringUtil.isDefined(acctUri))
      throw new IllegalArgumentException("Invalid acct URI: may not be null or empty.");

    int schemeEndIdx = acctUri.indexOf(':');

    if(schemeEndIdx < MIN_IDX)
      throw new IllegalArgumentException("Invalid acct URI: " + acctUri);

    if(!SCHEME.equalsIgnoreCase(acctUri.substring(0,schemeEndIdx)))
      throw new IllegalArgumentException("Invalid acct URI; bad scheme: " + acctUri);

    // Rejects input that ends at the colon, such as "acct:".
    if(schemeEndIdx + 1 >= acctUri.length())
      throw new IllegalArgumentException("Invalid account URI; missing userpart and host: " + acctUri);

    final int USERPART_START_IDX = schemeEndIdx + 1;
    
    int userPartEndIdx = acctUri.indexOf('@', USERPART_START_IDX);
    
    // No '@' after the colon, or one as the last character as in "acct:bob@", leaves no host.
    if(userPartEndIdx < 0 || userPartEndIdx + 1 >= acctUri.length())
      throw new IllegalArgumentException("Invalid account URI; missing host: " + acctUri);
    
    final String host = acctUri.substring(userPartEndIdx + 1);
    
    // Any further '@' in the host is rejected; "acct:a@b@c" and "acct:a@@c" fail here.
    if(host.indexOf('@') >= 0)
      throw new IllegalArgumentException("Invalid account URI; bad host: " + host);

    // Decoding runs only after every check passes, so the stored parts hold plain text that
    // toString encodes again.
    m_userPart = PercentCodex.decode(acctUri.substring(USERPART_START_IDX, userPartEndIdx));
    m_host = PercentCodex.decode(host);
  }

  public String getUserPart() {
    return m_userPart;
  }

  /**
   * The value is kept as given and is only encoded when toString runs.
   */
  public void setUserPart(String userPart) throws IllegalArgumentException {
    if(!StringUtil.isDefined(userPart))
      throw new IllegalArgumentException("userpart may not be {@code null} or empty");
    
    m_userPart = userPart;
  }

  public String getHost() {
    return m_host;
  }

  public void setHost(String host) throws IllegalArgumentException {
    if(!StringUtil.isDefined(host))
      throw new IllegalArgumentException("host may not be {@code null} or empty");

    m_host = host;
  }

  /** 
   * @throws IllegalStateException Thrown if either userpart or host component is not defined. 
   */
  @Override
  public String toString() throws IllegalStateException {
    // A default-constructed instance throws here until both setUserPart and setHost have been
    // called.
    if(!StringUtil.isDefined(getUserPart()) || !StringUtil.isDefined(getHost()))
      throw new IllegalStateException("Invalid acct URI: userpart or host is not defined.");
    
    StringBuilder stringBuilder = new StringBuilder();
        
    stringBuilder.append(SCHEME).append(':');

    stringBuilder.append(ENCODER.encode(getUserPart()));
    
    stringBuilder.append('@');

    stringBuilder.append(ENCODER.encode(getHost()));
    
    return stringBuilder.toString();
  }

}
