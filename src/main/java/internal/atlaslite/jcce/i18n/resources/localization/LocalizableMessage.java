package internal.atlaslite.jcce.i18n.resources.localization;

import internal.atlaslite.jcce.i18n.resources.IResourceKeyResolver;
import internal.atlaslite.jcce.i18n.resources.ResDesc;
import internal.atlaslite.jcce.i18n.resources.ResourceManager;
import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.json.HasToResponseTypes;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.util.ArrayUtil;
import internal.atlaslite.jcce.util.Base64Util;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.ObjectUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Element;

/**
 * A message referenced by a resource key that is localized on demand, with optional resource parameters and locale.
 */
public class LocalizableMessage implements HasBuildString, HasToResponseTypes
  {

/**
 * Placeholder constants for omitted constructor and method arguments
 */
public static final IResourceKeyResolver NO_RESOURCEKEYRESOLVER = null;
/**
 * These null constants name an omitted argument at call sites. Passing one is the same as passing
 * null.
 */
public static final ResDesc NO_RESOURCEDESCRIPTOR = null;
public static final String[] NO_RESOURCEPARAMETERS = null;
public static final Locale NO_LOCALE = null;;

/**
 * The resource descriptor to use to find the localized resources
 */
final private ResDesc m_resDesc;

/**
 * The resource key to use to reference the resource text in the resource message bundle
 */
final private String m_strResourceKey;

/**
 * The resource parameters associated with the resource key
 */
final private String[] m_alResourceParameters;

/**
 * The locale in which the message should be returned
 */
final private Locale m_locale;

public final static String LOCALIZABLEMESSAGE_ELEMENT = "LOCM";

private final static String RESOURCEKEY_ATTRIBUTE = "k";

private final static String LOCALELANGUAGE_ATTRIBUTE = "ll";

private final static String LOCALECOUNTRY_ATTRIBUTE = "lc";

private final static String LOCALEVARIANT_ATTRIBUTE = "lv";

private final static String RESOURCEPARAMETERCOUNT_ATTRIBUTE = "rpc";

private final static String RESOURCEPARAMETER_ELEMENT = "RP";

private final static String ORDER_ATTRIBUTE = "o";

/**
 * Creates a new instance of LocalizableMessage with {@link #NO_RESOURCEKEYRESOLVER} for the ResourceDescriptor and
 * {@link #NO_LOCALE}
 * @param pResourceKey The resource key.
 * @param pResourceParameters The resource parameters for the resource key.
 */
public LocalizableMessage (final String pResourceKey, final String... pResourceParameters)
  {
  this (NO_RESOURCEKEYRESOLVER, pResourceKey, NO_LOCALE, pResourceParameters);
  }

/**
 * Creates a new instance of LocalizableMessage with the provided ResourceKeyResolver and {@link #NO_LOCALE}
 * @param pResourceKeyResolver The resource key resolver to use to find the descriptor
 * @param pResourceKey The resource key
 */
public LocalizableMessage (final IResourceKeyResolver pResourceKeyResolver, final String pResourceKey)
  {
  this (pResourceKeyResolver, pResourceKey, NO_LOCALE);
  }

/**
 * Creates a new instance of LocalizableMessage with the provided ResourceKeyResolver and Locale
 * @param pResourceKeyResolver The resource key resolver to use to find the descriptor
 * @param pResourceKey The resource key
 * @param pLocale The locale to use
 */
public LocalizableMessage (final IResourceKeyResolver pResourceKeyResolver, final String pResourceKey, final Locale pLocale)
  {
  this (pResourceKeyResolver, pResourceKey, pLocale, NO_RESOURCEPARAMETERS);
  }

/**
 * Creates a new instance of LocalizableMessage with the provided ResourceKeyResolver and Locale
 * @param pResourceKeyResolver The resource key resolver to use to find the descriptor
 * @param pResourceKey The resource key
 * @param pResourceParameters The resource parameters to use
 */
public LocalizableMessage (final IResourceKeyResolver pResourceKeyResolver, final String pResourceKey, final String... pResourceParameters)
  {
  this (pResourceKeyResolver, pResourceKey, NO_LOCALE, pResourceParameters);
  }

/**
 * Creates a new instance of LocalizableMessage with the provided ResourceKeyResolver and Locale
 * @param pResourceKeyResolver The resource key resolver to use to find the descriptor
 * @param pResourceKey The resource key
 * @param pResourceParameters The resource parameters to use
 * @param pLocale The locale to use
 */
public LocalizableMessage (final IResourceKeyResolver pResourceKeyResolver, final String pResourceKey, final Locale pLocale, final String... pResourceParameters)
  {
  // The descriptor is resolved once, here, from the key. With no resolver it stays null, and
  // getMessage then resolves it from the resolver passed at that call.
  this (pResourceKeyResolver != null ? pResourceKeyResolver.resolve (pResourceKey) : NO_RESOURCEDESCRIPTOR,
      pResourceKey, pLocale, pResourceParameters);
  }

/**
 * Creates a new instance of LocalizableMessage with the provided ResourceDescriptor and {@link #NO_LOCALE}
 * @param pResourceDescriptor The descriptor for locating the resource
 * @param pResourceKey The resource key
 */
public LocalizableMessage (final ResDesc pResourceDescriptor, final String pResourceKey)
  {
  this (pResourceDescriptor, pResourceKey, NO_LOCALE);
  }

/**
 * Creates a new instance of LocalizableMessage with the provided ResourceDescriptor and Locale
 * @param pResourceDescriptor The descriptor for locating the resource
 * @param pResourceKey The resource key
 * @param pLocale The locale to use
 */
public LocalizableMessage (final ResDesc pResourceDescriptor, final String pResourceKey, final Locale pLocale)
  {
  this (pResourceDescriptor, pResourceKey, pLocale, NO_RESOURCEPARAMETERS);
  }

/**
 * Creates a new instance of LocalizableMessage with the provided ResourceDescriptor and Locale
 * @param pResourceDescriptor The descriptor for locating the resource
 * @param pResourceKey The resource key
 * @param pResourceParameters The resource parameters to use
 */
public LocalizableMessage (final ResDesc pResourceDescriptor, final String pResourceKey, final String [] pResourceParameters)
  {
  this (pResourceDescriptor, pResourceKey, NO_LOCALE, pResourceParameters);
  }

/**
 * Creates a new instance of LocalizableMessage with the provided ResourceDescriptor and Locale
 * @param pResDesc The ResDesc to use to find the descriptor
 * @param pResourceKey The resource key
 * @param pResourceParameters The resource parameters to use
 * @param pLocale The locale to use
 */
public LocalizableMessage (
    final ResDesc pResDesc,
    final String pResourceKey,
    final Locale pLocale,
    final String... pResourceParameters)
  {
  m_resDesc = pResDesc;
  m_strResourceKey = pResourceKey;
  // The array reference is stored as given, not copied. Later changes the caller makes to its
  // array show up in this message, its output and its hash code.
  m_alResourceParameters = pResourceParameters;
  m_locale = pLocale;
  }

  /**
   * Copy constructor.
   * @param pLocalizableMessage The message to be copied.
   */
  public LocalizableMessage(final LocalizableMessage pLocalizableMessage)
    {
    m_resDesc = pLocalizableMessage.getResDesc();
    m_strResourceKey = pLocalizableMessage.getResourceKey();
    // The copy shares the same parameter array instance as the source, because the getter returns
    // the field itself.
    m_alResourceParameters = pLocalizableMessage.getResourceParameters();
    m_locale = pLocalizableMessage.getLocale();
    }

  /**
   * Creates a new instance of LocalizableMessage from the attributes and child elements of a DOM element.
   * @param pElem The element holding the serialized message
   * @param pResourceKeyResolver The resource key resolver to use to find the descriptor
   */
  public LocalizableMessage(final Element pElem, final IResourceKeyResolver pResourceKeyResolver)

    {
    // Locale parts are read from the "ll", "lc" and "lv" attributes. A part is only used when
    // every part before it is also present. A variant without a country is dropped, and a country
    // without a language gives no locale at all.
    String ll = XMLUtil.getAttributeNS(pElem, Namespace.NULL, LOCALELANGUAGE_ATTRIBUTE);
    String lc = XMLUtil.getAttributeNS(pElem, Namespace.NULL, LOCALECOUNTRY_ATTRIBUTE);
    String lv = XMLUtil.getAttributeNS(pElem, Namespace.NULL, LOCALEVARIANT_ATTRIBUTE);
    Locale locTemp = NO_LOCALE;
    if(null != ll && null != lc && null != lv)
      {
      locTemp = new Locale(ll, lc, lv);
      }
    else if(null != ll && null != lc)
      {
      locTemp = new Locale(ll, lc);
      }
    else if(null != ll)
      {
      locTemp = new Locale(ll);
      }

    m_locale = locTemp;
    
    // A missing count attribute defaults to 0, so no parameter elements are read even when they
    // are present.
    int iParmCount = XMLUtil.getIntegerAttributeNS(pElem, Namespace.NULL, RESOURCEPARAMETERCOUNT_ATTRIBUTE, 0);

    // A negative count is treated as no parameters rather than as an array size.
    if (iParmCount < 0)
      {
      iParmCount = 0;
      }
    else if (0 != iParmCount)
      {
      // The count is capped at the number of "RP" children actually present. For example, rpc="3"
      // with two "RP" children gives an array of length 2.
      int iChildCount = 0;
      for (final Element pElement : XMLUtil.getChildElementsNS (pElem, Namespace.NULL, RESOURCEPARAMETER_ELEMENT))
        {
        iChildCount++;
        }
      iParmCount = Math.min (iParmCount, iChildCount);
      }

    // The array always exists after XML input, even when it is empty. The other constructors may
    // keep it null.
    m_alResourceParameters = new String[iParmCount];

    if (0 != iParmCount)
      {
      for (final Element pElement : XMLUtil.getChildElementsNS (pElem, Namespace.NULL, RESOURCEPARAMETER_ELEMENT))
        {
        // A missing order attribute defaults to 0. Several children without an order all write
        // slot 0, and the last one wins.
        int iOrder = XMLUtil.getIntegerAttributeNS (pElement, Namespace.NULL, ORDER_ATTRIBUTE, 0);
        // An order outside the array is skipped. A slot that no child fills keeps null. For
        // example, with rpc="2" and orders 0 and 5, slot 1 stays null.
        if (iOrder < 0 || iOrder >= m_alResourceParameters.length)
          {
          continue;
          }
        // The text is Base64-decoded and read as UTF-8, the reverse of what the writers produce.
        m_alResourceParameters[iOrder] = StringUtil.toUTF8String (Base64Util.decode (XMLUtil.getText (pElement)));
        }
      }

    // The key is read after the parameters, but the descriptor lookup must come after this line
    // because it uses the key.
    m_strResourceKey = XMLUtil.getAttributeNS(pElem, Namespace.NULL, RESOURCEKEY_ATTRIBUTE);
	
    // The resolver is dereferenced without a check, so it must not be null for this constructor.
    m_resDesc = pResourceKeyResolver.resolve(getResourceKey());
    }
  
  /**
   * Returns a String representation of the message with all possible resource parameters applied in the locale provided or
   * <code>null</code>, if the resource key is not set.
   * @param pResourceKeyResolver The resource key resolver to use
   * @param pLocale The locale to use or {@link #NO_LOCALE}
   * @return A String representation of the message with all resource parameters applied in the locale provided or <code>null</code>
   */
public String getMessage (final IResourceKeyResolver pResourceKeyResolver, final Locale pLocale)
  {
  String strReturn = null;
  Locale locale;

  // Without a key there is nothing to look up, so the result is null and neither the resolver nor
  // the locale is used.
  if (null != getResourceKey ())
    {
    locale = pLocale;

    // NO_LOCALE is null, so a null argument falls back to the locale held by the message. That
    // locale may itself be null.
    if (NO_LOCALE == locale)
      {
      locale = getLocale ();
      }

    ResDesc resDesc = getResDesc ();
    // A message built without a descriptor needs the resolver passed here, and that resolver must
    // then be non-null. If the resolver also finds nothing, the result is null and no lookup is
    // made.
    if (null == resDesc)
      {
      resDesc = pResourceKeyResolver.resolve (getResourceKey ());
      if (null == resDesc)
        {
        return null;
        }
      }

    // Only the descriptor resolved here is used. It is not stored back, so each call with a null
    // held descriptor resolves again.
    strReturn = ResourceManager.getInstance ().getString (
      resDesc,
      getResourceKey (),
      locale,
      getResourceParameters ());
    }
  return strReturn;
  }

 /**
  * Returns the resource descriptor provided to the constructor of this localizable message.
  * @return The resource descriptor provided to the constructor of this localizable message
  */
protected ResDesc getResDesc ()
  {
  return m_resDesc;
  }
  
  /**
   * Returns the resource key provided to the constructor of this localizable message.
   * @return The resource key provided to the constructor of this localizable message
   */
protected String getResourceKey ()
  {
  return m_strResourceKey;
  }
  
  /**
   * 
   * @return The resource key postfix for this localizable message.
   */
  public String getResourceKeyPostfix()
    {
    // When a key and a descriptor are set, the postfix comes from the held descriptor. Otherwise
    // the result is null.
    if(StringUtil.isDefined(getResourceKey()) && null != getResDesc()) return getResDesc().getTagPostfix(getResourceKey());
    return null;
    }

  /**
   * Returns the resource parameters provided to the constructor of this localizable message.
   * @return The resource parameters provided to the constructor of this localizable message
   */
protected String[] getResourceParameters ()
  {
  return m_alResourceParameters;
  }

  /**
   * Returns the locale provided to the constructor of this localizable message.
   * @return The locale provided to the constructor of this localizable message
   */
protected Locale getLocale ()
  {
  return m_locale;
  }

/**
 * A convenience method for creating a String representation for the fields associated
 * with this class.
 *
 * @return A String representation of the fields.
 */
@Override
public final String toString()
  {
  // Final, so subclasses change the text by overriding buildString, which both toString and toText
  // share.
  return toString(0);
  }

/**
 *
 * {@inheritDoc}
 */
@Override public StringBuilder buildString(final StringBuilder pSB, final int pInset)
  {
  StringUtil.toStringSimpleClass(pSB, this, pInset);
  StringUtil.toString(pSB, getResDesc(), pInset + 1);
  StringUtil.toString(pSB, "Resource Key", getResourceKey(), pInset + 1);
  StringUtil.toString(pSB, "Locale", getLocale(), pInset + 1);
  // A null or empty parameter array produces no parameter lines at all. A null entry inside the
  // array is passed on as it is.
  if(! ArrayUtil.isEmpty(getResourceParameters()))
    {
    for(final String pResParm : getResourceParameters())
      {
      StringUtil.toString(pSB, "Resource Parameter", pResParm, pInset + 1);
      }
    }
  return pSB;
  }

/**
 * A convenience method for creating a multi-line String representation for the fields associated
 * with this class at the inset level provided.
 *
 * @param pInset The number of inset levels to use to generate the text.
 *
 * @return A formatted string containing the String representation for the
 * values associated with this instance in a multi-line format.
 */
public final String toString(final int pInset)
  {
  return buildString(new StringBuilder(), pInset).toString();
  }

/**
 * The method returns the object transformed into a DOM structure.
 *
 * @param pElem The parent element to where the sub-tree is appended.
 *
 * @return The pElem that was provided.
 */
public Element toXML (Element pElem)
  {
  // The same "LOCM" element name and attribute names are used by every writer and by the element
  // constructor, so they must be kept in step.
  Element elementLocalizedMessage = XMLUtil.appendChildNS(pElem, Namespace.NULL, LOCALIZABLEMESSAGE_ELEMENT);

  if(null != getLocale())
    {
    String ll = getLocale().getLanguage();
    String lc = getLocale().getCountry();
    String lv = getLocale().getVariant();
    //Only defined values are written as attributes.
    if(StringUtil.isDefined(ll)) XMLUtil.setAttributeNS(elementLocalizedMessage, Namespace.NULL, LOCALELANGUAGE_ATTRIBUTE, ll);     
    // A country is written even when no language is written. The element constructor then ignores
    // it, because it needs a language first.
    if(StringUtil.isDefined(lc)) XMLUtil.setAttributeNS(elementLocalizedMessage, Namespace.NULL, LOCALECOUNTRY_ATTRIBUTE, lc);     
    if(StringUtil.isDefined(lv)) XMLUtil.setAttributeNS(elementLocalizedMessage, Namespace.NULL, LOCALEVARIANT_ATTRIBUTE, lv); 
    }
  // An undefined key writes no "k" attribute, so reading the element back gives whatever XMLUtil
  // returns for a missing attribute.
  if(StringUtil.isDefined(getResourceKey())) XMLUtil.setAttributeNS(elementLocalizedMessage, Namespace.NULL, RESOURCEKEY_ATTRIBUTE, getResourceKey());
  if(! ArrayUtil.isEmpty(getResourceParameters()))
    {
    // The count written equals the array length, and the element constructor caps it against the
    // number of children it finds.
    XMLUtil.setAttributeNS(elementLocalizedMessage, Namespace.NULL, RESOURCEPARAMETERCOUNT_ATTRIBUTE, getResourceParameters().length);
    int iCount = 0;
    for(String strRP: getResourceParameters())
      {
      Element elementRP = XMLUtil.appendChildNS(elementLocalizedMessage, Namespace.NULL, RESOURCEPARAMETER_ELEMENT);
      XMLUtil.setAttributeNS(elementRP, Namespace.NULL, ORDER_ATTRIBUTE, iCount);
      // A null parameter is written as an empty string, so after a round trip it comes back as ""
      // and not as null.
      if(strRP == null)
        {
        strRP = "";
        }

      XMLUtil.setText(elementRP, Base64Util.encode (StringUtil.toUTF8Bytes (strRP)));
      iCount++;
      }
    }
  // This returns the parent that was passed in, whereas toXmlConcise returns the new "LOCM"
  // element. Callers that chain calls depend on the difference.
  return pElem;
  }

/**
 * Appends the message as a DOM sub-tree to the given parent element.
 *
 * @param pElem The parent element to where the sub-tree is appended.
 *
 * @return The appended message element.
 */
public Element toXmlConcise(Element pElem)
  {
  Element elementLocalizedMessage = XMLUtil.appendChildNS(pElem, Namespace.NULL, LOCALIZABLEMESSAGE_ELEMENT);

  if(null != getLocale())
    {
    String ll = getLocale().getLanguage();
    String lc = getLocale().getCountry();
    String lv = getLocale().getVariant();
    //Only defined values are written as attributes.
    if(StringUtil.isDefined(ll)) XMLUtil.setAttributeNS(elementLocalizedMessage, Namespace.NULL, LOCALELANGUAGE_ATTRIBUTE, ll);
    if(StringUtil.isDefined(lc)) XMLUtil.setAttributeNS(elementLocalizedMessage, Namespace.NULL, LOCALECOUNTRY_ATTRIBUTE, lc);
    if(StringUtil.isDefined(lv)) XMLUtil.setAttributeNS(elementLocalizedMessage, Namespace.NULL, LOCALEVARIANT_ATTRIBUTE, lv);
    }
  if(StringUtil.isDefined(getResourceKey())) XMLUtil.setAttributeNS(elementLocalizedMessage, Namespace.NULL, RESOURCEKEY_ATTRIBUTE, getResourceKey());
  if(! ArrayUtil.isEmpty(getResourceParameters()))
    {
    XMLUtil.setAttributeNS(elementLocalizedMessage, Namespace.NULL, RESOURCEPARAMETERCOUNT_ATTRIBUTE, getResourceParameters().length);
    int iCount = 0;
    for(String strRP: getResourceParameters())
      {
      Element elementRP = XMLUtil.appendChildNS(elementLocalizedMessage, Namespace.NULL, RESOURCEPARAMETER_ELEMENT);
      XMLUtil.setAttributeNS(elementRP, Namespace.NULL, ORDER_ATTRIBUTE, iCount);
      if(strRP == null)
        {
        strRP = "";
        }

      XMLUtil.setText(elementRP, Base64Util.encode (StringUtil.toUTF8Bytes (strRP)));
      iCount++;
      }
    }
  // This returns the appended message element, so the caller can add to it directly.
  return elementLocalizedMessage;
  }

/**
 * The method writes the object in an XML structure using the supplied StAX XMLStreamWriter object.
 *
 * @param pStreamWriter - The output stream
 *
 * @throws XMLStreamException
 */
 @Override public void toXml (final XMLStreamWriter pStreamWriter) throws XMLStreamException
   {
   XMLUtil.startElementNS(pStreamWriter, Namespace.NULL, LOCALIZABLEMESSAGE_ELEMENT);
   if(null != getLocale())
     {
     // Unlike the DOM writers, the stream writer always writes all three locale attributes,
     // including empty ones such as the country of a language-only locale.
     XMLUtil.setAttributeNS(pStreamWriter, Namespace.NULL, LOCALELANGUAGE_ATTRIBUTE, getLocale().getLanguage());
     XMLUtil.setAttributeNS(pStreamWriter, Namespace.NULL, LOCALECOUNTRY_ATTRIBUTE, getLocale().getCountry());
     XMLUtil.setAttributeNS(pStreamWriter, Namespace.NULL, LOCALEVARIANT_ATTRIBUTE, getLocale().getVariant());
     }
   if(StringUtil.isDefined(getResourceKey())) XMLUtil.setAttributeNS(pStreamWriter, Namespace.NULL, RESOURCEKEY_ATTRIBUTE, getResourceKey());
   if(! ArrayUtil.isEmpty(getResourceParameters()))
     {
     // The count and each "o" order are written in array order, matching the slot indexes the
     // element constructor fills.
     XMLUtil.setAttributeNS(pStreamWriter, Namespace.NULL, RESOURCEPARAMETERCOUNT_ATTRIBUTE, getResourceParameters().length);
     
     int iCount = 0;
     for(String strRP : getResourceParameters())
       {
       XMLUtil.startElementNS(pStreamWriter, Namespace.NULL, RESOURCEPARAMETER_ELEMENT);
       XMLUtil.setAttributeNS(pStreamWriter, Namespace.NULL, ORDER_ATTRIBUTE, iCount);
       if(strRP == null)
         {
         strRP = "";
         }

       XMLUtil.setText(pStreamWriter, Base64Util.encode(StringUtil.toUTF8Bytes(strRP)));
       XMLUtil.endElementNS(pStreamWriter);

       iCount++;
       }
     }
   XMLUtil.endElementNS(pStreamWriter);
   }

/**
 * The method writes the object in a JSON structure using the supplied JSONHandler object.
 *
 * @param pJSONObject - The output stream
 *
 * @throws IOException
 */
 @Override public void toJson (final JSONHandler pJSONObject) throws IOException
   {
   pJSONObject.startObject();
     {
     if(null != getLocale())
       {
       pJSONObject.name("locale").startObject();
       // Locale getters return empty strings rather than null, so these checks always pass and all
       // three names are written.
       if(getLocale().getLanguage() != null) pJSONObject.name(LOCALELANGUAGE_ATTRIBUTE).stringValue(getLocale().getLanguage());
       if(getLocale().getCountry() != null) pJSONObject.name(LOCALECOUNTRY_ATTRIBUTE).stringValue(getLocale().getCountry());
       if(getLocale().getVariant() != null) pJSONObject.name(LOCALEVARIANT_ATTRIBUTE).stringValue(getLocale().getVariant());
       pJSONObject.endObject();
       }
     if(StringUtil.isDefined(getResourceKey())) pJSONObject.name(RESOURCEKEY_ATTRIBUTE).stringValue(getResourceKey());
     if(! ArrayUtil.isEmpty(getResourceParameters()))
       {
       // Parameters are written as an array in order, without order attributes. The array position
       // is the index.
       pJSONObject.name(RESOURCEPARAMETER_ELEMENT).startArray();
         {
         for(String strRP : getResourceParameters())
           {
           // Unlike XML, a null parameter stays distinguishable here as a JSON null and is not
           // turned into an empty string.
           if(strRP != null)
             {
             pJSONObject.stringValue(Base64Util.encode(StringUtil.toUTF8Bytes(strRP)));
             }
           else
             {
             pJSONObject.nullValue();
             }
           }
         }
       pJSONObject.endArray();
       }
     }
   pJSONObject.endObject();
   }

@Override
public String toText()
  {
  return toText(0);
  }

/**
 * A convenience method for creating a multi-line String representation of this object.
 *
 * @param pInset The inset depth.
 *
 * @return The multi-line text.
 */
public String toText(final int pInset)
  {
  // 512 is only the starting capacity, and the builder grows as needed.
  return buildString(new StringBuilder (512), pInset).toString();
  }

/**
 * Returns true if the given object is equal to this one.
 * @param pObj The object to compare with this one.
 * @return True if the given object is equal to this one>
 */
@Override
public boolean equals(final Object pObj)
  {
  if(this == pObj) return true;

  if(pObj instanceof LocalizableMessage)
    {
    final LocalizableMessage localizableMessage = (LocalizableMessage) pObj;
    // The descriptor is compared by identity, so two messages whose descriptors are equal but not
    // the same instance are not equal. Parameters are compared element by element, and a null
    // array equals only a null array.
    return (
      getResDesc() == localizableMessage.getResDesc()
      && StringUtil.areReferencesEqual (getResourceKey (), localizableMessage.getResourceKey ())
      && Arrays.deepEquals(getResourceParameters(), localizableMessage.getResourceParameters())
      && ObjectUtil.areReferencesEqual (getLocale (), localizableMessage.getLocale ())
     );
    }

  return false;
  }

/**
 * The hash uses the same four values that equals compares, in a fixed order starting from 13. Any
 * change to equals must change this method in step.
 */
@Override
public int hashCode()
  {
  // @formatter:off
   final int       iHashCode = 13,
                   iHashCode1 = HashCodeUtil.hash (iHashCode, getResDesc ()),
                   iHashCode2 = HashCodeUtil.hash (iHashCode1, getResourceKey ()),
                   iHashCode3 = HashCodeUtil.hash (iHashCode2, getResourceParameters ()),
                   iHash = HashCodeUtil.hash (iHashCode3, getLocale ());
   // @formatter:on

  return iHash;
  }
}
