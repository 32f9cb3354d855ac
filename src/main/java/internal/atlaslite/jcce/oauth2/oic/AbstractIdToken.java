package internal.atlaslite.jcce.oauth2.oic;

import internal.atlaslite.jcce.jw.JWMissingFieldsException;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.jwt.AbstractSignedJWT;
import internal.atlaslite.jcce.util.CollectionUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Abstract class for an ID Token.
 */
public class AbstractIdToken
<T extends IdToken<C>,
 C extends OpenIdConnectClaims,
 F extends IdTokenFactory<T, C>>
extends AbstractSignedJWT<T, C, F>
implements IdToken<C>
{
// Constructor
  /**
   * Constructs a new entity using the specified factory.
   * @param factory The factory to use to create the entity. This argument
   * may not be {@code null}.
   */
  protected AbstractIdToken(F factory)
  {
    super (factory);
  } // End constructor

// Overridden methods from AbstractSignedJWT
  @Override
  public String getCompactSerialization()
  throws IllegalStateException,
         IOException,
         JWValidationException
  {
    // The claims are validated before serializing, so an ID token that is missing required claims
    // is never written out.
    this.getClaims().validate();
    return super.getCompactSerialization();
  }
  @Override
  public void validate()
  throws JWValidationException
  {
    // The base JWT checks run first. After that, all missing required claims are collected and
    // reported together in one exception, not just the first one found.
    super.validate();
    
    Collection<String> missing = null;
    for (String name : REQUIRED_CLAIMS)
    {
      if (!this.getClaims().hasValue(name))
      {
        // The list is allocated only when a claim is missing, so when all claims are present it
        // stays null. It is sized so that it can hold every required claim.
        if (missing == null)
        {
          missing = new ArrayList<String>(REQUIRED_CLAIMS.size());
        }
        missing.add(name);
      }
    }

    if (!CollectionUtil.isEmpty(missing))
    {
      throw new JWMissingFieldsException(missing);
    }
  }

// Class Constants
  protected static final Collection<? extends String>  REQUIRED_CLAIMS = 
                                      CollectionUtil.finalCollection
                                        (new String[] {"iss",
                                                       "sub",
                                                       "aud",
                                                       "exp",
                                                       "iat"})
                                 ;
} // End class AbstractIdToken
