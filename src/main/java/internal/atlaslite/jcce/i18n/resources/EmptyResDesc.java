package internal.atlaslite.jcce.i18n.resources;

import java.util.Collections;

/**
 * Utility class to construct an empty resource descriptor for internal use.
 */
public class EmptyResDesc extends ResDesc
{
   public EmptyResDesc( final String strGroupId )
   throws IllegalArgumentException
   {
      // The list is empty, so this descriptor never loads a bundle; its fixed prefix is "EMPTY".
      super( strGroupId, "EMPTY", Collections.<ResBundleDesc>emptyList() );
   }
}
