package internal.atlaslite.jcce.configuration;

import internal.atlaslite.jcce.interfaces.base.HasDisplayName;
import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.interfaces.base.HasLoggableName;
import internal.atlaslite.jcce.markup.MarkupItem;
import internal.atlaslite.jcce.validation.HasValidation;

/**
 * Indicates that an entity has been disabled due to errors associated with its
 * configuration
 */
public class DisableItem
   extends MarkupItem
{
   /**
    * Constructor.
    *
    * @param disabledObject The object being disabled
    */
   public DisableItem(final Object disabledObject)
   {
      // The markup item is named after the disabled object, using the first name source that the
      // object supports.
      super(getDisplayName(disabledObject));
   }


   /**
    * Gets the name of the object to disable
    *
    * @return The object's name
    */
   private static String getDisplayName(final Object disabledObject)
   {
      // The order of these checks sets the priority: loggable name, then validation name, then
      // display name, then id, then simple class name.
      if ( disabledObject instanceof HasLoggableName )
      {
         return ( (HasLoggableName)disabledObject ).getLoggableName();
      }
      else if ( disabledObject instanceof HasValidation )
      {
         return ( (HasValidation)disabledObject ).getValidationName();
      }
      else if ( disabledObject instanceof HasDisplayName )
      {
         return ( (HasDisplayName)disabledObject ).getDisplayName();
      }
      else if ( disabledObject instanceof HasId )
      {
         return ( (HasId)disabledObject ).getId();
      }
      else
      {
         // A null object fails every instanceof check and reaches this line, where the getClass
         // call throws NullPointerException.
         return disabledObject.getClass().getSimpleName();
      }
   }


   /** {@inheritDoc} */
   @Override
   public boolean singleObjectPerContainer()
   {
      // Support many disable items in the container
      return false;
   }
}
