/*
 * Reports missing required metadata fields, and words the message in singular or plural by how
 * many names are given.
 */
package internal.atlaslite.jcce.oauth2.discovery;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.Collection;

public class MissingFieldsException
   extends    ProviderMetadataValidationException
{
   public MissingFieldsException(final Collection<? extends String> fieldNames)
   {
      super(getMessage(fieldNames));
   }


   private static String getMessage(final Collection<? extends String> fieldNames)
   {
      // Exactly one name uses the singular wording; zero or several names fall to the plural form.
      if(fieldNames.size()==1)
      {
         return "The following required field is missing: "+
                CollectionUtil.getFirst(fieldNames);
      }

      return "The following required fields are missing: "+StringUtil.toSingleString(fieldNames);
   }
}
