package internal.atlaslite.jcce.configuration;

import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
import internal.atlaslite.jcce.interfaces.base.HasLoggableName;
import internal.atlaslite.jcce.markup.Markupable;
import internal.atlaslite.jcce.validation.NoAutoDisable;
import internal.atlaslite.jcce.validation.ValidationMessages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.function.Predicate;

/**
 * Utilities related to configuration
 */
public abstract class ConfigUtil
{
   /** Default message displayed when an instance is disabled due to config issues */
   public static final String IS_DISABLED_TEMPLATE = "{0} is disabled due to configuration errors.";


   /**
    * Disables the instance if there are configuration errors specific to it
    *
    * @param t The instance
    * @param messages Any validation messages related to the instance
    */
   public static <T extends Markupable & HasLoggableName,
                   M extends ValidationMessages>
      void disableIfError(final T t, final M messages)
   {
      // With no template the default IS_DISABLED_TEMPLATE is used, and the warning is logged only
      // when the messages say errors are being mitigated.
      disableIfError(t, messages, null, (run) -> run.isMitigateErrors());
   }


   /**
    * Disables the instance if there are configuration errors specific to it
    *
    * @param t The instance
    * @param messages Any validation messages related to the instance
    * @param test A test that determine if the a warning saying the item is
    *             disabled is logged
    */
   public static <T extends Markupable & HasLoggableName,
                   M extends ValidationMessages>
      void disableIfError(final T t,
                          final M messages,
                          final Predicate<M> test)
   {
      // Passing a null template selects IS_DISABLED_TEMPLATE in the four-argument form.
      disableIfError(t, messages, null, test);
   }


   /**
    * Disables the instance if there are configuration errors specific to it
    *
    * @param t The instance
    * @param messages Any validation messages related to the instance
    * @param messageTemplate The template used to log a warning about the item
    *                        being disabled
    * @param test A test that determine if the a warning saying the item is
    *             disabled is logged
    */
   public static <T extends Markupable & HasLoggableName,
                   M extends ValidationMessages>
      void disableIfError(final T t,
                          final M messages,
                          final String messageTemplate,
                          final Predicate<M> test)
   {
      // NoAutoDisable instances are never disabled here, and an existing DisableItem is not added
      // a second time, so repeated calls add at most one item and one warning.
      if ( !(t instanceof NoAutoDisable) &&
           messages.anyCurrentEntityErrors() &&
           ( t.getMarkupItem(DisableItem.class) == null ))
      {
         // The item is added even when the test rejects the warning, so the instance is disabled
         // whether or not anything is logged.
         t.addMarkupItem(new DisableItem(t));

         if ( test.test(messages) )
         {
            // The loggable name fills placeholder {0} of the template, giving e.g. "X is disabled
            // due to configuration errors." for a name of X.
            messages.addWarning(MessageFormat.format(
               messageTemplate != null ?
                  messageTemplate :
                  IS_DISABLED_TEMPLATE,
               t.getLoggableName()));
         }
      }
   }


   /**
    * Gets a collection with only enabled instances
    *
    * @param instances A collection of instances, which may contain disabled
    *                  instances
    *
    * @return A collection with only non-disabled instances, or an empty
    *         collection if the instances collection is null
    */
   public static <T extends HasIsEnabled> Collection<? extends T>
      getEnabledInstances(final Collection<? extends T> instances)
   {
      // A null input yields an immutable empty list rather than null.
      if ( instances == null )
      {
         return Collections.emptyList();
      }

      // This first pass only looks for a disabled element, so no copy is made in the common case
      // where everything is enabled.
      boolean hasDisabledInstances = false;

      for ( HasIsEnabled instance : instances )
      {
         if ( !instance.isEnabled() )
         {
            hasDisabledInstances = true;

            break;
         }
      }


      if ( hasDisabledInstances )
      {
         // Sized to the input, which is the upper bound on how many elements are kept.
         Collection<T>  enabledInstances = new ArrayList<>(instances.size());

         for ( T instance : instances )
         {
            if ( instance.isEnabled() )
            {
               enabledInstances.add(instance);
            }
         }

         // The filtered copy is read-only, but the unfiltered path returns the caller's own
         // collection, which can still be modified through the caller's reference.
         return Collections.unmodifiableCollection(enabledInstances);
      }

      return instances;
   }


   /**
    * Prevent creation of objects derived from this class
    */
   private ConfigUtil()
   {
   }
}
