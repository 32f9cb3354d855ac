package internal.atlaslite.jcce.oauth2;

import internal.atlaslite.jcce.jwt.JWTClaims;

import java.util.Collection;
import java.util.Date;

/**
 * This interface represents the required claims within an RFC 9068-compliant access token.
 */
public interface RFC9068JWTClaims extends JWTClaims
{
   /**
    * The time that the End-User authenticated to the Authorization Server.
    * <br>
    * This value must be Unix Time.
    *
    * @return The time that the End-User authenticated to the Authorization Server.
    */
   public long getAuthTime();


   /**
    * Sets the time that the End-User authenticated to the Authorization Server.
    * <br>
    * This value must be Unix Time.
    *
    * @param authTime
    *         The new time that the End-User authenticated to the Authorization Server.
    */
   public void setAuthTime(long authTime);


   /**
    * The time that the End-User authenticated to the Authorization Server.
    *
    * @return The time that the End-User authenticated to the Authorization Server.
    */
   public Date getAuthTimeDate();


   /**
    * Sets the time that the End-User authenticated to the Authorization Server.
    *
    * @param authTime
    *         The new time that the End-User authenticated to the Authorization Server.
    */
   public void setAuthTimeDate(Date authTime);


   /**
    * The acrs value.
    *
    * @return The acrs value.
    */
   public String getAuthenticationContextClassReference();


   /**
    * Sets the acrs value.
    *
    * @param acrs
    *         The new acrs value.
    */
   public void setAuthenticationContextClassReference(String acrs);


   /**
    * The amrs value.
    *
    * @return The amrs value.
    */
   public Collection<? extends String> getAuthenticationMethodsReferences();


   /**
    * Sets the amrs value.
    *
    * @param amrs
    *         The new amrs value.
    */
   public void setAuthenticationMethodsReferences(Collection<? extends String> amrs);
}
