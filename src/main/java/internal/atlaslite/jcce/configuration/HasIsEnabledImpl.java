package internal.atlaslite.jcce.configuration;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.interfaces.base.HasIsEnabled;
import internal.atlaslite.jcce.markup.Markupable;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.xml.HasIsEmpty;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import org.w3c.dom.Element;

/**
 * An helper for giving an object a "disabled" feature
 */
public class HasIsEnabledImpl<T extends Markupable>
   implements HasIsEnabled,
              HasBuildString,
              HasIsEmpty
{
   /** The container for this object */
   private final T    m_owner;

   /** The default enablement state */
   private final boolean m_defaultEnabled;

   /** Indicates if the instance is enabled */
   private boolean    m_enabled;


   /**
    * Constructor.
    *
    * @param container The object for this property
    * @param defaultEnabled The default enablement state
    */
   public HasIsEnabledImpl(final T container,
                           final boolean defaultEnabled)
   {
      m_owner = container;
      m_defaultEnabled = defaultEnabled;
      // Without a source element the configured state starts at the default, so isEmpty is true
      // until setEnabled changes it.
      m_enabled = isDefaultEnabled();
   }


   /**
    * Constructor.
    *
    * @param container The object for this property
    * @param defaultEnabled The default enablement state
    * @param source The source XML element
    */
   public HasIsEnabledImpl(final T container,
                           final boolean defaultEnabled,
                           final Element source)
   {
      m_owner = container;
      m_defaultEnabled = defaultEnabled;
      // A missing "enabled" attribute falls back to the default state.
      setEnabled(XMLUtil
         .getBooleanAttributeNS(source,
                                Namespace.NULL,
                                ATTR_ENABLED,
                                isDefaultEnabled()));
   }


   /**
    * Copy constructor
    *
    * Used to transfer enablement state to a new object
    *
    * @param newOwner The object for this property
    * @param source The source instance
    */
   public HasIsEnabledImpl(final T newOwner,
                           final HasIsEnabledImpl<T> source)
   {
      m_owner = newOwner;
      m_defaultEnabled = source.isDefaultEnabled();
      // Copies the configured flag only; a DisableItem on the old owner does not carry over,
      // because isEnabled consults the new owner's markup.
      m_enabled = source.getEnabled();
   }


   /**
    * Gets the object declaring and using this template
    *
    * @return the object declaring and using this template
    */
   protected T getOwner()
   {
      return m_owner;
   }


   /**
    * Indicates if the instance is enabled by default
    *
    * @return {@code true} if it is enabled by default
    */
   protected boolean isDefaultEnabled()
   {
      return m_defaultEnabled;
   }


   /**
    * Indicates if the instance configured as being enabled
    *
    * @return {@code true} if the instance is enabled
    */
   protected boolean getEnabled()
   {
      return m_enabled;
   }


   /** {@inheritDoc} */
   @Override
   public boolean isEnabled()
   {
      // The effective state is false when the owner carries a DisableItem, whatever the configured
      // flag says, so disabling by ConfigUtil overrides configuration.
      return getEnabled() &&
         ( getOwner().getMarkupItem(DisableItem.class) == null );
   }


   /**
    * Sets if the instance is enabled
    *
    * @param enabled true if the instance is enabled
    */
   public void setEnabled(final boolean enabled)
   {
      m_enabled = enabled;
   }


   /** {@inheritDoc} */
   @Override
   public boolean isEmpty()
   {
      // Empty if there is no difference between default and configured state
      return ( getEnabled() == isDefaultEnabled() );
   }


   /**
    * Appends as content for an XML element
    *
    * @param populatedElement The XML element to append to
    *
    * @return {@code populatedElement}
    */
   public Element append(final Element populatedElement)
   {
      // The default is passed along with the value, presumably so that a value equal to the
      // default can be left out.
      XMLUtil.setAttributeNS(populatedElement,
                             Namespace.NULL,
                             ATTR_ENABLED,
                             getEnabled(),
                             isDefaultEnabled());

      return populatedElement;
   }


   /**
    * Write to a string builder
    *
    * @param buffer The string builder to append to
    * @param indent The indentation level, or -1 for no new lines
    *
    * @return The string builder appended to
    */
   @Override
   public StringBuilder buildString(final StringBuilder buffer,
                                    final int indent)
   {
      // Shows the effective state, including any DisableItem, whereas equals and hashCode use only
      // the configured flag.
      StringUtil.toString(buffer,
                          "Enabled",
                          Boolean.valueOf(isEnabled()),
                          indent);

      return buffer;
   }


   /**
    * Gets the hash code of this object
    *
    * @return The hash code
    */
   @Override
   public int hashCode()
   {
      // Uses the same two fields as equals: the configured flag and the default.
      return HashCodeUtil
         .hash(HashCodeUtil.hash(0, getEnabled()), isDefaultEnabled());
   }


   /** {@inheritDoc} */
   @Override
   public boolean equals(final Object other)
   {
      if ( this == other )
      {
         return true;
      }

      if ( other instanceof HasIsEnabledImpl )
      {
         // The owner and any DisableItem on it are ignored, so two helpers with the same flags are
         // equal even if only one owner is disabled.
         return
            ( getEnabled() ==
                 ( (HasIsEnabledImpl)other ).getEnabled() ) &&
            ( isDefaultEnabled() ==
                 ( (HasIsEnabledImpl)other ).isDefaultEnabled() );
      }

      return false;
   }
}
