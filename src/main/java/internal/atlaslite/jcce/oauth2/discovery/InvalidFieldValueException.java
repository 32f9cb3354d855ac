/*
 * Validation failure for one metadata field, with a message naming the field and reason.
 */
package internal.atlaslite.jcce.oauth2.discovery;

public class InvalidFieldValueException
   extends    ProviderMetadataValidationException
{
   public InvalidFieldValueException(final String fieldName, final String reason)
   {
      super("Field '"+fieldName+"' has an invalid value: "+reason);
   }
}
