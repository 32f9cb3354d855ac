/*
 * Defines the controlled vocabulary of identity subtypes, each with a canonical XML name, an
 * integer code and optional aliases. The constructor builds for each constant a case-insensitive
 * set of accepted spellings. That set holds the name, the aliases and dash-free forms of any that
 * contain an inner dash. fromXml scans the constants in declaration order and returns the first
 * whose set contains the input. Otherwise it returns the constant it was called on.
 * IdentityDataClassifier calls it on UNKNOWN, so UNKNOWN marks an unrecognised spelling.
 * fromIntValue follows the same fallback pattern with the integer codes.
 */
package internal.atlaslite.jcce.identity;

import internal.atlaslite.jcce.util.ArrayUtil;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.xml.XMLEnum;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.TreeSet;

/**
 *  The subtype enumeration that accompanies {@link IdentityDataType}.
 */
public enum IdentityDataSubtype implements XMLEnum<IdentityDataSubtype>
{
  /**
   * NONE carries -1 and is the subtype of the NOT_IDENTITY_DATA classifier.
   */
  NONE                     ("none",       -1),

  /**
   * UNKNOWN carries 0. Used as the receiver of fromXml and fromIntValue, it becomes the result
   * when nothing matches.
   */
  UNKNOWN                  ("unknown",     0),

  // Name attributes ---------------
  FAMILY_NAME              ("family-name", 1, "surname", "last-name"),
  /**
   * With an alias, "given-name" accepts "given-name", "givenname" and "first-name". Note that
   * "first-name" is added, but its dash-free form "firstname" is added by the alias loop in the
   * constructor.
   */
  GIVEN_NAME               ("given-name",  2, "first-name"),
  MIDDLE_NAME              ("middle-name", 3, "other-name"),
  GENERATIONAL_QUALIFIER   ("generational-qualifier", 4), // e.g., Jr. or II
  PREFERRED_NAME           ("preferred-name",         5),
  NICKNAME                 ("nickname",               6),
  FULL_NAME                ("full-name",              7),

  // Personal characteristics
  HEIGHT                   ("height", 8),
  WEIGHT                   ("weight", 9),
  EYE_COLOR                ("eye-color", 10),
  HAIR_COLOR               ("hair-color", 11),
  ETHNICITY                ("ethnicity", 12, "race"),

  // Contact ------------------------
  TELEPHONE                ("phone", 13, "telephone"),
  EMAIL                    ("email", 14),
  PAGE_URI                 ("page",  15),
  PROFILE_URI              ("profile-uri", 16),
  LOCALE                   ("locale", 17),

  // Location -----------------------
  COUNTRY                  ("country",           18),
  REGION                   ("region",            19, "province", "state"),
  SUB_REGION               ("sub-region",        20, "county"),
  LOCALITY                 ("locality",          21, "city", "town", "village"),
  SUB_LOCALITY             ("sub-locality",      22),
  POSTAL_CODE              ("postal-code",       23, "zip-code", "zip"),
  MAILING_ADDRESS          ("mailing-address",   24),
  STREET_ADDRESS           ("street-address",    25, "address"),
  STREET_IDENTIFIER        ("street-identifier", 26, "street-name"),
  BUILDING_IDENTIFIER      ("building-identifier", 27, "building-number", "street-number"),
  BUILDING_SUB_IDENTIFIER  ("building-sub-identifier", 28, "suite", "office", "apartment"),

  TIMEZONE                 ("timezone", 29),

  // Image --------------------------
  IMAGE                    ("image", 30),
  IMAGE_URI                ("image-uri", 31, "image-location"),

  // Life style ---------------------
  AGE                      ("age", 32),
  BIRTHDATE                ("birthdate", 33),
  SEX                      ("sex", 34, "gender"),

  // Status data --------------------
  UPDATE_TIME              ("update-time", 35),
  ACCOUNT_STATUS           ("account-status", 36),
  ACCOUNT_TYPE             ("account-type", 37),
  ACCOUNT_EXPIRATION       ("account-expiration", 38),
  AUTHENTICATED            ("authenticated", 39),
  LOGIN_TIME               ("login-time", 40),
  LOGOUT_TIME              ("logout-time", 41),

  // Unique identifiers -------------
  USERNAME                 ("username", 42),
  USER_ID                  ("user-id", 43),
  GUID                     ("guid",    44, "unique-id"),
  LOCATOR                  ("locator", 45, "dn", "key"),
  GROUP_MEMBERSHIP         ("group-membership", 46),

  // Token data ---------------------
  EXPIRATION               ("expiration", 47, "expires"),

  EVENT_TIME               ("event-time", 48),

  // Verification flags -------------
  EMAIL_VERIFIED           ("email-verified", 49 ),
  PHONE_NUMBER_VERIFIED    ("phone-number-verified", 50 );

  //---------------------------------------------------------------------------
  //  Helper Methods
  //---------------------------------------------------------------------------

  private static String strip(final String value)
  {
    return value.replace("-", "");
  }


  //---------------------------------------------------------------------------
  //  Instance Properties
  //---------------------------------------------------------------------------

  private final int m_intValue;
  private final String m_xmlValue;
  private final Collection<? extends String> m_xmlValues;

  //---------------------------------------------------------------------------
  //  Constructor
  //---------------------------------------------------------------------------

  IdentityDataSubtype( final String xmlValue, final int intValue, final String... aliases )
  {
    m_xmlValue = xmlValue;

    // Only a plain name with no aliases and no dash, such as "weight", gets the single-value
    // collection. Every other constant builds a set.
    if ( ArrayUtil.isEmpty(aliases) && (xmlValue.indexOf('-') < 0) )
    {
      m_xmlValues = CollectionUtil.singleton(xmlValue, true);
    }
    else
    {
      // The case-ignoring comparator makes the set treat "Surname" and "surname" as one entry.
      final Collection<String> values = 
          new TreeSet<String>(StringUtil.CS_CASE_IGNORE_COMPARATOR);

      // Standard value
      values.add(xmlValue);

      // Tests for a dash after the first character. A name starting with a dash would not get a
      // stripped form.
      if ( xmlValue.indexOf('-') > 0 )
      {
        // Strip dash and add to allowed values
        values.add(strip(xmlValue));
      }

      // Aliases
      values.addAll(Arrays.asList(aliases));

      // Strip alias values as well
      for ( String alias : aliases )
      {
        if (alias.indexOf('-') > 0 )
        {
          // Strip dash and add to allowed values
          values.add(strip(alias));
        }
      }
      // The set is wrapped as unmodifiable because xmlValues hands it to callers.
      m_xmlValues = Collections.unmodifiableCollection(values);
    }
    m_intValue = intValue;
  }

  private Collection<? extends String> getXmlValues()
  {
    return m_xmlValues;
  }

  //---------------------------------------------------------------------------
  //  XMLEnum implementation
  //---------------------------------------------------------------------------

  @Override
  public IdentityDataSubtype fromXml( final String value ) 
  {
    IdentityDataSubtype enm = null;

    // The scan stops at the first matching constant. If two constants accepted the same spelling,
    // the one declared earlier would win.
    for ( int i = 0; (i < values().length) && (enm == null); i++  )
    {
      final IdentityDataSubtype itm = values()[i];

      for ( final String s : itm.getXmlValues() )
      {
        // The comparison ignores case. A null input never matches, so it falls through to the
        // receiver.
        if ( s.equalsIgnoreCase(value) )
        {
          enm = itm;

          break;
        }
      }
    }

    if ( enm == null )
    {
      // No constant accepted the input, so the receiver is returned. For example,
      // UNKNOWN.fromXml("shoe-size") yields UNKNOWN.
      enm = this;
    }

    return enm;
  }

  @Override
  public String toXml()
  {
    return m_xmlValue;
  }

  //---------------------------------------------------------------------------
  //  Integer value conversion
  //---------------------------------------------------------------------------

  public int toIntValue()
  {
    return m_intValue;
  }

  /**
   * Linear search over the integer codes. An unmatched code such as 99 returns the receiver
   * instead of failing.
   */
  public IdentityDataSubtype fromIntValue(final int intValue)
  {
    for (final IdentityDataSubtype enm : values())
    {
      if ( enm.toIntValue() == intValue )
      {
        return enm;
      }
    }

    return this;
  }

  @Override
  public IdentityDataSubtype[] enumValues()
  {
    return IdentityDataSubtype.values();
  }

  @Override
  public Collection<? extends String> xmlValues()
  {
    // Exposes the same unmodifiable set that fromXml searches.
    return m_xmlValues;
  }
}
