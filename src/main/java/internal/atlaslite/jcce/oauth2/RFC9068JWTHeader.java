/*
 * Defines the header of a signed JWT access token. Beyond the checks of SignedJWTHeader, it
 * requires a typ field, rejects the alg value "none" and requires the access-token JWT media type.
 * The required-name list is built once, statically, and installed by the constructor. validate
 * runs the inherited checks before the two added here.
 */
package internal.atlaslite.jcce.oauth2;

import internal.atlaslite.jcce.jw.JWInvalidFieldValueException;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.jwt.SignedJWTHeader;
import internal.atlaslite.jcce.net.MediaType;
import internal.atlaslite.jcce.util.CollectionUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This class represents the header of a RFC 9068-compliant access token.
 */
public class RFC9068JWTHeader extends SignedJWTHeader
{
   protected static final Collection<? extends String> REQUIRED_FIELD_NAMES;


   static
   {
      final ArrayList<String> templateNames=new ArrayList<>(getDefaultRequiredNames());
      templateNames.add("typ");

      REQUIRED_FIELD_NAMES=CollectionUtil.finalize(templateNames);
   }


   /**
    * Package-private constructor.
    *
    * @param factory
    *         The {@link RFC9068JWTHeaderFactory} instance that created this object.
    */
   RFC9068JWTHeader(final RFC9068JWTHeaderFactory factory)
   {
      super(factory);

      setRequiredFieldNames(REQUIRED_FIELD_NAMES);
   }


   @Override
   public void validate() throws JWValidationException
   {
      super.validate();

      // Calling equals on the literal lets a null algorithm pass this check without throwing.
      if("none".equals(getAlgorithm()))
      {
         throw new JWInvalidFieldValueException(
               "alg",
               "RFC-9068-compliant access tokens may not use the signing algorithm \"none\"."
         );
      }

      // This is a reference comparison, so it passes only when getType returns that exact
      // MediaType constant.
      if(getType()!=MediaType.APPLICATION_AT_JWT)
      {
         throw new JWInvalidFieldValueException(
               "typ",
               "RFC-9068-compliant access tokens must have a type of "+
               MediaType.APPLICATION_AT_JWT.toXml()
         );
      }
   }
}
