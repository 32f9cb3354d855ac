package internal.atlaslite.jcce.net;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.uri.GenericURI;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * A class representing an HTTP cookie.
 */
public class Cookie implements HasBuildString {

  /**
   * A policy for handling issues with names, values, and attributes in a cookie (default is {@link #STRICT}).
   */
  public enum ConstructionPolicy {
      /**
       * Flag Lax construction policy to permit name to be any non-empty string and values to contain any non-null
       * string characters.
       */
      LAX,
      /** Flag strict construction policy to enforce the cookie syntax rules against name and value. */
      STRICT
  }

  /** The names of the various cookie attributes for reference by {@link #setAttribute} and {@link #getAttribute}. */
  public static final String
      /** The name of the "Expires" cookie attribute. */
      ATTR_EXPIRES = "Expires",
      /** The name of the "Max-Age" cookie attribute. */
      ATTR_MAX_AGE = "Max-Age",
      /** The name of the "Domain" cookie attribute. */
      ATTR_DOMAIN = "Domain",
      /** The name of the "Path" cookie attribute. */
      ATTR_PATH = "Path",
      /** The name of the "Secure" cookie attribute (flag). */
      ATTR_SECURE = "Secure",
      /** The name of the "HttpOnly" cookie attribute (flag). */
      ATTR_HTTP_ONLY = "HttpOnly",
      /** The name of the "SameSite" cookie attribute. */
      ATTR_SAME_SITE = "SameSite";

  /* Use these strings with {@link #setStringAttr} (and the {@code value} argument of {@link #setAttribute(String, String)}) to set the enumerated {@code sameSite} attribute. */
  public static final String
      /** The value "None" for cookie attribute "SameSite". */
      SAME_SITE_NONE = "None",
      /** The value "Lax" for cookie attribute "SameSite". */
      SAME_SITE_LAX = "Lax",
      /** The value "Strict" for cookie attribute "SameSite". */
      SAME_SITE_STRICT = "Strict";

  /**
   * An enumeration of the values of the "SameSite" cookie attribute.
   */
  public enum SameSite implements XMLEnum<SameSite> {
      /** The attribute "SameSite" has not been given an explicit setting. */
      NOT_SET(";notset;"),
      /** The "SameSite" attribute is set to "None". */
      NONE(SAME_SITE_NONE),
      /** The "SameSite" attribute is set to "Lax". */
      LAX(SAME_SITE_LAX),
      /** The "SameSite" attribute is set to "Strict". */
      STRICT(SAME_SITE_STRICT);

      private final String m_value;

      private SameSite(String value) {
          m_value = value;
      }

      @Override
      public SameSite fromXml(String value) {
          return XMLEnumImpl.fromXml(value, this);
      }

      @Override
      public String toXml() {
          return m_value;
      }

      @Override
      public SameSite[] enumValues() {
          return values();
      }
  }

  /**
   * The lookup is case-insensitive and maps any casing of a standard attribute name to its
   * canonical spelling. Map keys in m_attrs must use that canonical spelling, which getName() of
   * the standard attributes supplies.
   */
  private static final Map<? extends String, ? extends String> ATTR_NAME_NORMALIZE =
      CollectionUtil.finalTreeMap(
          StringUtil.CS_CASE_IGNORE_COMPARATOR,
          /* Handled standard attribute. */
          CollectionUtil.newEntry(ATTR_EXPIRES, ATTR_EXPIRES),
          /* Handled standard attribute. */
          CollectionUtil.newEntry(ATTR_MAX_AGE, ATTR_MAX_AGE),
          /* Handled standard attribute. */
          CollectionUtil.newEntry(ATTR_DOMAIN, ATTR_DOMAIN),
          /* Handled standard attribute. */
          CollectionUtil.newEntry(ATTR_PATH, ATTR_PATH),
          /* Handled standard attribute. */
          CollectionUtil.newEntry(ATTR_SECURE, ATTR_SECURE),
          /* Handled standard attribute. */
          CollectionUtil.newEntry(ATTR_HTTP_ONLY, ATTR_HTTP_ONLY),
          /* Handled standard attribute. */
          CollectionUtil.newEntry(ATTR_SAME_SITE, ATTR_SAME_SITE)
      );

  /**
   * Lookup here is case-insensitive, so "max-age" from a header creates a MaxAgeAttribute stored
   * under "Max-Age".
   */
  private static final Map<? extends String, ? extends AttrCreator> NAME_TO_ATTR =
      CollectionUtil.finalTreeMap(
          StringUtil.CS_CASE_IGNORE_COMPARATOR,
          /* Handled standard attribute. */
          CollectionUtil.newEntry(ATTR_EXPIRES, (AttrCreator) () -> new ExpiresAttribute()),
          /* Handled standard attribute. */
          CollectionUtil.newEntry(ATTR_MAX_AGE, (AttrCreator) () -> new MaxAgeAttribute()),
          /* Handled standard attribute. */
          CollectionUtil.newEntry(ATTR_DOMAIN, (AttrCreator) () -> new DomainAttribute()),
          /* Handled standard attribute. */
          CollectionUtil.newEntry(ATTR_PATH, (AttrCreator) () -> new PathAttribute()),
          /* Handled standard attribute. */
          CollectionUtil.newEntry(ATTR_SECURE, (AttrCreator) () -> new SecureAttribute()),
          /* Handled standard attribute. */
          CollectionUtil.newEntry(ATTR_HTTP_ONLY, (AttrCreator) () -> new HttpOnlyAttribute()),
          /* Handled standard attribute. */
          CollectionUtil.newEntry(ATTR_SAME_SITE, (AttrCreator) () -> new SameSiteAttribute())
      );

  /**
   * The table of allowed cookie-value octets leaves out control characters, space, the double
   * quote, comma, semicolon and backslash (0x22, 0x2C, 0x3B and 0x5C). The fill at 0x2C starts at
   * the comma, so the comma is nonetheless set to allowed.
   */
  private static final boolean[] COOKIE_OCTETS = new boolean[128];
  static {
    Arrays.fill(COOKIE_OCTETS, false);
    COOKIE_OCTETS[0x21] = true;
    Arrays.fill(COOKIE_OCTETS, 0x23, 0x2B + 1, true);
    Arrays.fill(COOKIE_OCTETS, 0x2C, 0x3A + 1, true);
    Arrays.fill(COOKIE_OCTETS, 0x3C, 0x5B + 1, true);
    Arrays.fill(COOKIE_OCTETS, 0x5D, 0x7E + 1, true);
  }

  /**
   * The table of allowed path characters marks control characters 0x00 to 0x1F and the semicolon
   * as invalid. Every other ASCII character, including DEL, is allowed.
   */
  private static final boolean[] PATH_CHARS = new boolean[128];
  static {
    Arrays.fill(PATH_CHARS, true);
    Arrays.fill(PATH_CHARS, 0x00, 0x1F + 1, false);
    PATH_CHARS[0x3B] = false;
  }

  private interface AttrCreator {
      public Attribute create();
  }

  private static abstract class Attribute implements HasBuildString {

      private final String m_name;

      protected Attribute(String name) {
          m_name = name;
      }

      public String getName() {
          return m_name;
      }

      public abstract void toHeaderValue(StringBuilder result);

      @Override
      public StringBuilder buildString(StringBuilder result, int indentLevel) {
          StringUtil.toString(result, "Name", getName(), indentLevel);
          return result;
      }

      @Override
      public String toString() {
          return buildString(new StringBuilder(128), 0).toString();
      }
  }

  private static abstract class FlagAttribute extends Attribute {

      protected FlagAttribute(String name) {
          super(name);
      }

      @Override
      public void toHeaderValue(StringBuilder result) {
          result.append(getName());
      }
  }

  private static abstract class ValuedAttribute<T> extends Attribute {

      private T m_value;

      protected ValuedAttribute(String name) {
          super(name);
      }

      public T getValue() {
          return m_value;
      }

      public void setValue(T value) {
          m_value = value;
      }

      protected abstract void setRawValue(String valueString, ConstructionPolicy constructionPolicy);

      protected abstract String valueToString();

      @Override
      public void toHeaderValue(StringBuilder result) {
          result.append(getName()).append('=').append(valueToString());
      }

      @Override
      public StringBuilder buildString(StringBuilder result, int indentLevel) {
          result = super.buildString(result, indentLevel);
          StringUtil.toString(result, "Value", valueToString(), indentLevel);
          return result;
      }
  }

  private static abstract class StringValuedAttribute extends ValuedAttribute<String> {

      public StringValuedAttribute(String name) {
          super(name);
      }

      @Override
      protected String valueToString() {
          return getValue();
      }
  }

  private static abstract class EnumValuedAttribute<E extends Enum<E> & XMLEnum<E>> extends ValuedAttribute<E> {

      protected EnumValuedAttribute(String name) {
          super(name);
      }

      protected abstract E getUnsetValue();

      @Override
      protected void setRawValue(String valueString, ConstructionPolicy constructionPolicy) {
          // Under STRICT a missing value is rejected. A value not matching any enum constant is
          // rejected under both policies.
          if (constructionPolicy == ConstructionPolicy.STRICT && !StringUtil.isDefined(valueString)) {
              throw new IllegalArgumentException("Missing value for " + getName());
          }
          @SuppressWarnings("unchecked") final E value = ((XMLEnum<E>) getUnsetValue()).fromXml(valueString);
          if (value == getUnsetValue()) {
              throw new IllegalArgumentException("Invalid value for " + getName() + ": " + valueString);
          }
          setValue(value);
      }

      @Override
      protected String valueToString() {
          // An unset enum value cannot be written to a header, so the attribute must be removed
          // instead of stored as NOT_SET.
          if (getValue() == getUnsetValue()) {
              throw new IllegalStateException("Value for " + getName() + " not set");
          }
          return getValue().toXml();
      }
  }

  private static class SecureAttribute extends FlagAttribute {

      public SecureAttribute() {
          super(ATTR_SECURE);
      }
  }

  private static class HttpOnlyAttribute extends FlagAttribute {

      public HttpOnlyAttribute() {
          super(ATTR_HTTP_ONLY);
      }
  }

  private static class DomainAttribute extends StringValuedAttribute {

      public DomainAttribute() {
          super(ATTR_DOMAIN);
      }

      @Override
      public void setRawValue(String valueString, ConstructionPolicy constructionPolicy) {
          String domain = StringUtil.notEmpty(valueString);
          if (domain != null) {
              // A single leading dot is dropped and the name is lower-cased, so ".Example.COM" is
              // stored as "example.com". Host IPs skip DNS-name validation.
              if (domain.charAt(0) == '.') {
                  domain = domain.substring(1);
              }
              domain = domain.toLowerCase();
              if (!GenericURI.isHostIP(domain)) {
                  /* See if valid domain name. Will throw if not valid while doing so. */
                  try {
                      new DnsName(domain);
                  } catch (IllegalArgumentException ex) {
                      // Under LAX an invalid domain name is still stored after normalizing.
                      if (constructionPolicy == ConstructionPolicy.STRICT) {
                          throw new IllegalArgumentException("Invalid cookie domain: " + domain, ex);
                      }
                  }
              }
          }
          setValue(domain);
      }
  }

  private static class PathAttribute extends StringValuedAttribute {

      public PathAttribute() {
          super(ATTR_PATH);
      }

      @Override
      public void setRawValue(String valueString, ConstructionPolicy constructionPolicy) {
          String path = StringUtil.notEmpty(valueString);
          if (path != null) {
              // A relative path is silently discarded under both policies, leaving the value null.
              if (path.charAt(0) != '/') {
                  /* Invalid path -- must be absolute. */
                  path = null;
              } else if (constructionPolicy == ConstructionPolicy.STRICT) {
                  /* Validate characters. */
                  for (int indx = 0; indx < path.length(); indx ++) {
                      final char cc = path.charAt(indx);
                      if (cc >= PATH_CHARS.length || !PATH_CHARS[cc]) {
                          throw new IllegalArgumentException("Invalid path value: " + path);
                      }
                  }
              }
          }
          setValue(path);
      }
  }

  /* Date format of the Expires attribute. */
  static final String FORMAT_EXPIRES = "EEE, dd MMM yyyy HH:mm:ss 'GMT'";
  /* Time zone used to format the Expires attribute. */
  static final TimeZone GMT = TimeZone.getTimeZone("GMT");

  private static class ExpiresAttribute extends ValuedAttribute<Long> {

      public ExpiresAttribute() {
          super(ATTR_EXPIRES);
      }

      @Override
      protected String valueToString() {
          // A null value arises only if the date parser returned null.
          if (getValue() == null) {
              throw new IllegalStateException("No Expires value set");
          }
          // SimpleDateFormat is not thread-safe, so a new instance is made per call. It is also
          // locale-sensitive, so the US locale is used for the day and month names.
          final SimpleDateFormat dateFormat = new SimpleDateFormat(FORMAT_EXPIRES, Locale.US);
          dateFormat.setTimeZone(GMT);
          return dateFormat.format(new Date(getValue()));
      }

      @Override
      protected void setRawValue(String valueString, ConstructionPolicy constructionPolicy) {
          try {
              setValue(CookieDateParser.parseDate(valueString));
          } catch (IllegalArgumentException ex) {
              if (constructionPolicy == ConstructionPolicy.STRICT) {
                  throw new IllegalArgumentException("Invalid value for " + ATTR_EXPIRES + ": " + valueString);
              }
              // Under LAX an unparseable date is rejected too, so header parsing drops the attribute.
              // getExpiration and isSession then treat the cookie as a session cookie.
              throw ex;
          }
      }
  }

  private static class MaxAgeAttribute extends ValuedAttribute<Integer> {

      private long m_expiration;

      public MaxAgeAttribute() {
          super(ATTR_MAX_AGE);
      }

      @Override
      protected String valueToString() {
          // Throws for the null value of an empty parsed Max-Age. Negative values, which only
          // parsing can store, are written as they are, like zero; both mean the cookie has expired.
          if (getValue() == null) {
              throw new IllegalStateException("No or invalid value for Max-Age");
          }
          return Integer.toString(getValue());
      }

      @Override
      protected void setRawValue(String valueString, ConstructionPolicy constructionPolicy) {
          try {
              // An empty value leaves both the value and the expiration unset. Only a non-numeric
              // value is rejected, and it is rejected under both policies.
              if (StringUtil.isDefined(valueString)) {
                  setValue(Integer.parseInt(valueString));
                  // Zero and negative Max-Age both mean the cookie is already expired, so the
                  // expiration becomes the epoch. That value makes isSession() false.
                  if (getValue() > 0) {
                      final int delta = getValue();
                      // Rounds the expiration down to whole seconds. For example, a current time
                      // of 1,000,500 ms and Max-Age 10 gives (1,000,500 + 10,000) / 1000 * 1000 =
                      // 1,010,000 ms. Multiplying by 1000L keeps the product in long, so a large
                      // Max-Age cannot overflow int.
                      m_expiration = ((System.currentTimeMillis() +  delta * 1000L) / 1000L) * 1000L;
                  } else {
                      /* Cookie has expired. Use sentinel value. */
                      m_expiration = 0L;
                  }
              }
          } catch (NumberFormatException ex) {
              throw new IllegalArgumentException("Invalid value for " + ATTR_MAX_AGE + ": " + valueString);
          }
      }

      public long getExpiration() {
          return m_expiration;
      }
  }


  private static class SameSiteAttribute extends EnumValuedAttribute<SameSite> {

      public SameSiteAttribute() {
          super(ATTR_SAME_SITE);
      }

      @Override
      protected SameSite getUnsetValue() {
          return SameSite.NOT_SET;
      }
  }

  private static class UnknownFlagAttribute extends FlagAttribute {

      public UnknownFlagAttribute (String name) {
          super(name);
      }
  }

  private static class UnknownValuedAttribute extends StringValuedAttribute {

      public UnknownValuedAttribute (String name) {
          super(name);
      }

      @Override
      protected void setRawValue(String valueString, ConstructionPolicy constructionPolicy) {
          setValue(valueString);
      }
  }

  private final ConstructionPolicy m_constructionPolicy;
  private String m_name;
  private String m_value;
  private boolean m_quotedValue;

  private final Map<String, Attribute> m_attrs = new LinkedHashMap<String, Attribute>();

  protected Map<String, Attribute> getAttrs() {
      return m_attrs;
  }

  public ConstructionPolicy getConstructionPolicy() {
      return m_constructionPolicy;
  }

  /**
   * Create a new Cookie.
   */
  public Cookie() {
      this(ConstructionPolicy.STRICT);
  }

  /**
   * Create a new Cookie.
   *
   * @param constructionPolicy The policy for constructing this cookie.
   */
  public Cookie(ConstructionPolicy constructionPolicy) {
      // A null policy falls back to STRICT.
      m_constructionPolicy = constructionPolicy != null ? constructionPolicy : ConstructionPolicy.STRICT;
      // Clears any SameSite attribute so that getSameSite reports NOT_SET until one is set.
      setSameSite(null);
  }

  /**
   * Create a new Cookie using Lax construction policy to parse the values of the cookie.
   *
   * @param cookie The contents of the Set-Cookie header.
   * @throws IllegalArgumentException for invalid content of string.
   */
  public Cookie(String cookie) throws IllegalArgumentException {
      this(cookie, ConstructionPolicy.LAX);
  }

  /**
   * Create a new Cookie.
   *
   * @param cookie The contents of the Set-Cookie header.
   * @param constructionPolicy The policy for constructing this cookie.
   * @throws IllegalArgumentException for invalid content of string.
   */
  public Cookie(String cookie, ConstructionPolicy constructionPolicy) throws IllegalArgumentException {
      this(constructionPolicy);
      if (!StringUtil.isDefined(cookie)) {
          throw new IllegalArgumentException("Cookie header value may not be null or empty");
      }

      String remain;
      String strName;
      // Only the first semicolon splits off the name-value pair, so a semicolon can never appear
      // in the value, even inside quotes.
      int idxSemi = cookie.indexOf(';');
      if (idxSemi < 0) {
          strName = cookie;
          remain = null;
      } else {
          strName = cookie.substring(0, idxSemi);
          remain = cookie.substring(idxSemi + 1);
      }

      // Only the first '=' separates name and value, so the value may itself contain '='.
      int idxEqual = strName.indexOf('=');
      if (idxEqual < 0) {
          throw new IllegalArgumentException("Name-value pair missing '='");
      }

      final String cookieName = HttpScanner.trimWsp(strName.substring(0, idxEqual));
      final String cookieValue = HttpScanner.trimWsp(strName.substring(idxEqual + 1));
      if (!StringUtil.isDefined(cookieName)) {
          throw new IllegalArgumentException("Name is empty");
      }
      setName(cookieName);
      // setValue applies the quote and character rules of the construction policy. The
      // one-argument constructor uses LAX, so parsed values are accepted as is.
      setValue(cookieValue);

      while (StringUtil.isDefined(remain)) {
          idxSemi = remain.indexOf(';');
          final String strAttr;
          if (idxSemi < 0) {
              strAttr = remain;
              remain = null;
          } else {
              strAttr = remain.substring(0, idxSemi);
              remain = remain.substring(idxSemi + 1);
          }
          String attrName;
          String attrValue;
          idxEqual = strAttr.indexOf('=');
          if (idxEqual < 0) {
              attrName = HttpScanner.trimWsp(strAttr);
              attrValue = null;
          } else {
              attrName = HttpScanner.trimWsp(strAttr.substring(0, idxEqual));
              attrValue = HttpScanner.trimWsp(strAttr.substring(idxEqual + 1));
          }
          if (!StringUtil.isDefined(attrName)) {
              if (getConstructionPolicy() == ConstructionPolicy.STRICT) {
                  throw new IllegalArgumentException("Empty attribute name");
              }
              // Under LAX an empty segment such as ";;" is skipped. The loop condition stops at a
              // trailing empty or blank remainder.
              continue;
          }
          Attribute attr = null;
          final AttrCreator attrCreator = NAME_TO_ATTR.get(attrName);

          if (attrCreator != null) {
              attr = attrCreator.create();
              if (attr instanceof ValuedAttribute<?>) {
                  if (!StringUtil.isDefined(attrValue)) {
                      if (getConstructionPolicy() == ConstructionPolicy.STRICT) {
                          throw new IllegalArgumentException("Missing argument for " + attr.getName() + " attribute");
                      }
                      /* Pretend we never saw it. */
                      attr = null;
                  } else {
                      try {
                          ((ValuedAttribute<?>) attr).setRawValue(attrValue, getConstructionPolicy());
                      } catch (IllegalArgumentException ex) {
                          if (getConstructionPolicy() == ConstructionPolicy.STRICT) {
                              throw ex;
                          }
                          /* Pretend it wasn't there. */
                          attr = null;
                      }
                  }
              } else if (attrValue != null) {
                  if (getConstructionPolicy() == ConstructionPolicy.STRICT) {
                      throw new IllegalArgumentException("Value for " + attr.getName() + " attribute not allowed");
                  }
              }
          } else if (attrValue != null) {
              /* Treat as string attribute we don't recognize. */
              attr = new UnknownValuedAttribute(attrName);
              ((UnknownValuedAttribute) attr).setRawValue(attrValue, constructionPolicy);
          } else {
              /* Treat as flag attribute we don't recognize. */
              attr = new UnknownFlagAttribute(attrName);
          }
          if (attr != null) {
              // A repeated attribute overwrites the earlier one under the same key, so the last
              // occurrence wins. For unknown names the key keeps the header's casing, so
              // differently cased unknown names are stored separately.
              getAttrs().put(attr.getName(), attr);
          }
      }
  }

  /**
   * Get the name of this Cookie.
   *
   * @return The name of the cookie.
   */
  public String getName() {
      return m_name;
  }

  /**
   * Set the name of this Cookie.
   *
   * @param name The new name of the cookie.
   * @return this
   * @throws IllegalArgumentException if name is an invalid value according to the construction policy.
   */
  public Cookie setName(String name) throws IllegalArgumentException {
      name = StringUtil.notEmpty(name);
      // Under STRICT the name must be an HTTP token. An empty name becomes null and is accepted
      // here, but toHeader later rejects it.
      if (name != null && getConstructionPolicy() == ConstructionPolicy.STRICT) {
          if (!HttpScanner.isToken(name)) {
              throw new IllegalArgumentException("Illegal cookie name: " + name);
          }
      }
      m_name = name;
      return this;
  }

  /**
   * Get the value of this Cookie.
   *
   * @return The value of the cookie.
   */
  public String getValue() {
      return m_value;
  }

  /**
   * Determine whether the value is quoted.
   *
   * @return true if the value is quoted
   */
  public boolean isQuotedValue() {
      return m_quotedValue;
  }

  /**
   * Set the value of this Cookie.
   *
   * @param value The new value of the cookie.
   * @return this
   * @throws IllegalArgumentException if cookie value is an invalid value according to the construction policy.
   */
  public Cookie setValue (String value) throws IllegalArgumentException {
      // An empty string is treated as null, which clears the quoted flag too.
      value = StringUtil.notEmpty(value);
      boolean quoted = false;
      if (value != null) {
          int beg = 0;
          int end = value.length();
          if (value.charAt(0) == '"') {
              beg = 1;
              end = value.length() - 1;
              // With a leading quote the value must be at least three characters long and end with
              // a quote to count as quoted. Both "" and a lone quote character count as
              // unbalanced.
              quoted = (end > 1 && value.charAt(end) == '"');
          }
          if (getConstructionPolicy() == ConstructionPolicy.STRICT) {
              // A leading quote without a matching trailing quote is rejected only under STRICT.
              // Under LAX the value is kept as is, including the quote, with quoted left false.
              if (beg > 0 && !quoted) {
                  throw new IllegalArgumentException("Illegal cookie value (unbalanced \" chars): " + value);
              }
              // When the value is quoted, only the characters between the quotes are checked. The
              // check uses COOKIE_OCTETS, and any character at or above 128 is rejected.
              for (int indx = beg; indx < end; indx ++) {
                  final char cc = value.charAt(indx);
                  if (cc >= COOKIE_OCTETS.length || !COOKIE_OCTETS[cc]) {
                      throw new IllegalArgumentException("Illegal cookie value (invalid characters): " + value);
                  }
              }
          }
          /* Rebuild value between quotes without quotes. */
          if (quoted) {
              // The value is stored without its quotes, and m_quotedValue records that toHeader
              // must add them back.
              value = value.substring(1, value.length() - 1);
          }
      }
      m_value = value;
      m_quotedValue = quoted;
      return this;
  }

  /**
   * Normalize the name of a cookie attribute.
   *
   * @param name The name of the attribute to normalize.
   * @return The normalized name.
   */
  protected String normalizeAttrName(String name) {
      final String normal = ATTR_NAME_NORMALIZE.get(name);
      return normal != null ? normal : name;
  }

  /**
   * Test for the attribute.
   *
   * @param name The name of the attribute to test.
   * @return True if the attribute has been defined.
   */
  protected boolean haveAttr(String name) {
      return getAttrs().get(normalizeAttrName(name)) != null;
  }

  /**
   * Set a flag attribute.
   *
   * @param name The name of the attribute to set.
   * @param set Whether to set or unset.
   */
  protected void setFlagAttr(String name, boolean set) {
      if (set) {
          if (!haveAttr(name)) {
              // The unnormalized name is passed to a case-insensitive lookup, and a known flag is
              // keyed by its canonical name. A known valued name such as "Path" is created as a
              // valued attribute with no value, so reading it back fails.
              final AttrCreator attrCreator = NAME_TO_ATTR.get(name);
              Attribute attribute;
              if (attrCreator != null) {
                  attribute = attrCreator.create();
              } else {
                  if (!StringUtil.isDefined(name)) {
                      throw new IllegalArgumentException("Attribute name may not be null or empty");
                  }
                  attribute = new UnknownFlagAttribute(name);
              }
              getAttrs().put(attribute.getName(), attribute);
          }
      } else {
          getAttrs().remove(normalizeAttrName(name));
      }
  }

  /**
   * Get the value of a string attribute.
   *
   * @param name The name of the attribute.
   * @return The value of the attribute, or {@code null} if attribute is not present.
   */
  protected String getStringAttr(String name) {
      final Attribute attr = getAttrs().get(normalizeAttrName(name));
      if (attr instanceof ValuedAttribute<?>) {
          // Returns the formatted value, which can throw IllegalStateException for an Expires or
          // Max-Age attribute without a value.
          return ((ValuedAttribute<?>) attr).valueToString();
      }
      return null;
  }

  /**
   * Set the value of a string attribute.
   *
   * @param name The name of the attribute to set.
   * @param value The value of the attribute, or {@code null} to remove attribute from cookie.
   */
  protected void setStringAttr(String name, String value) {
      // A null or empty value removes the attribute. Otherwise any previous attribute of the same
      // name is replaced, and parsing follows the construction policy.
      if (StringUtil.isDefined(value)) {
          final AttrCreator attrCreator = NAME_TO_ATTR.get(name);
          final ValuedAttribute<?> attr;
          if (attrCreator != null) {
              attr = (ValuedAttribute<?>) attrCreator.create();
          } else {
              attr = new UnknownValuedAttribute(name);
          }
          attr.setRawValue(value, getConstructionPolicy());
          getAttrs().put(attr.getName(), attr);
      } else {
          getAttrs().remove(normalizeAttrName(name));
      }
  }

  /**
   * Get the Domain attribute for this Cookie.
   *
   * @return The Domain attribute.
   */
  public String getDomain() {
      return getStringAttr(ATTR_DOMAIN);
  }

  /**
   * @param domain The new Domain attribute.
   * @return this
   * @throws IllegalArgumentException if the domain name is invalid according to construction policy.
   */
  public Cookie setDomain(String domain) throws IllegalArgumentException {
      setStringAttr(ATTR_DOMAIN, domain);
      return this;
  }

  /**
   * Get the Path attribute for this Cookie.
   *
   * @return The Path attribute.
   */
  public String getPath() {
      return getStringAttr(ATTR_PATH);
  }

  /**
   * @param path The new Path attribute.
   * @return this
   */
  public Cookie setPath(String path) throws IllegalArgumentException {
      setStringAttr(ATTR_PATH, path);
      return this;
  }

  /**
   * Get the Secure attribute of this Cookie.
   *
   * @return The Secure attribute.
   */
  public boolean isSecure() {
      return haveAttr(ATTR_SECURE);
  }

  /**
   * @param secure The new Secure attribute.
   * @return this
   */
  public Cookie setSecure(boolean secure) {
      setFlagAttr(ATTR_SECURE, secure);
      return this;
  }

  /**
   * Get the HttpOnly attribute of this Cookie.
   *
   * @return The HttpOnly attribute.
   */
  public boolean isHttpOnly() {
      return haveAttr(ATTR_HTTP_ONLY);
  }

  /**
   * @param httpOnly The new HttpOnly attribute.
   * @return this
   */
  public Cookie setHttpOnly(boolean httpOnly) {
      setFlagAttr(ATTR_HTTP_ONLY, httpOnly);
      return this;
  }

  /**
   * Get the expiration of this cookie.
   *
   * @return The expiration time, relative to the epoch, or {@code -1} if a session cookie.
   */
  public long getExpiration() {
      // Max-Age takes precedence over Expires when both are present. Expiration is computed
      // when Max-Age is parsed from text, including by setMaxAge.
      final MaxAgeAttribute maxAge = (MaxAgeAttribute) getAttrs().get(ATTR_MAX_AGE);
      if (maxAge != null) {
          return maxAge.getExpiration();
      }
      final ExpiresAttribute expires = (ExpiresAttribute) getAttrs().get(ATTR_EXPIRES);
      // An Expires value that fails to parse is not stored, so it reads as a session cookie here.
      return expires != null ? expires.getValue() : -1L;
  }

  /**
   * Get the {@code Expires} value for this cookie.
   *
   * @return The cookie expiration time, or {@code -1} if no expiration has been set
   */
  public long getExpires() {
      final ExpiresAttribute expires = (ExpiresAttribute) getAttrs().get(ATTR_EXPIRES);
      return expires != null && expires.getValue() != null ? expires.getValue() : -1L;
  }

  /**
   * Set the {@code Expires} value for this cookie.
   *
   * @param expireDate The cookie expiration date, or {@code null} to remove value.
   * @return this
   */
  public Cookie setExpires(Date expireDate) {
      return setExpires(expireDate != null ? expireDate.getTime() : -1L);
  }

  /**
   * Set the {@code Expires} value for this cookie.
   *
   * @param expireTime The cookie expiration time in milliseconds, or less than zero to remove value.
   * @return this
   */
  public Cookie setExpires(long expireTime) {
      if (expireTime >= 0L) {
          final ExpiresAttribute expires = new ExpiresAttribute();
          expires.setValue(expireTime);
          getAttrs().put(ATTR_EXPIRES, expires);
      } else {
          getAttrs().remove(normalizeAttrName(ATTR_EXPIRES));
      }
      return this;
  }

  /**
   * Get the {@code Max-Age} value for this cookie.
   *
   * @return The cookie time-to-live in seconds from the time of the response, or {@code -1} if none given.
   */
  public int getMaxAge() {
      final MaxAgeAttribute maxAge = (MaxAgeAttribute) getAttrs().get(ATTR_MAX_AGE);
      // A Max-Age parsed from an empty value has a null value, and unboxing it here would throw.
      return maxAge != null ? maxAge.getValue() : -1;
  }

  /**
   * Set the new {@code Max-Age} value for this cookie.
   *
   * @param maxAge The time-to-live in seconds, or less than zero to unset the value (remove from cookie).
   * @return this
   */
  public Cookie setMaxAge(int maxAge) {
      if (maxAge >= 0) {
          final MaxAgeAttribute attr = new MaxAgeAttribute();
          attr.setRawValue(Integer.toString(maxAge), getConstructionPolicy());
          getAttrs().put(ATTR_MAX_AGE, attr);
      } else {
          // No normalization is needed because the constant is already the canonical key.
          getAttrs().remove(ATTR_MAX_AGE);
      }
      return this;
  }

  /**
   * Get the "SameSite" attribute of this cookie.
   *
   * @return The "SameSite" attribute (defaults to {@code SameSite.NOT_SET}).
   */
  public SameSite getSameSite() {
     final SameSiteAttribute resultAttr = (SameSiteAttribute) getAttrs().get(ATTR_SAME_SITE);
     return resultAttr != null && resultAttr.getValue() != null ? resultAttr.getValue() : SameSite.NOT_SET;
  }

  /**
   * Set the "SameSite" attribute of this cookie. This function is also the programmatic way to set the "SameSite"
   * attribute. After construction, this method with a {@code null} argument will turn off the "SameSite" attribute
   * completely.
   *
   * @param sameSite The new "SameSite" attribute, or {@code null} to turn off.
   * @return this
   */
  public Cookie setSameSite(SameSite sameSite) {
      if (sameSite == null || sameSite == SameSite.NOT_SET) {
         // The constructor calls this with null, so the map starts without a SameSite entry.
         getAttrs().remove(ATTR_SAME_SITE);
      } else {
          final SameSiteAttribute attr = new SameSiteAttribute();
          attr.setValue(sameSite);
          getAttrs().put(ATTR_SAME_SITE, attr);
      }
      return this;
  }

  /**
   * Determine if a flag attribute is set.
   *
   * @param attrName The name of the attribute.
   * @return {@code true} if the attribute is present and is a flag attribute.
   */
  public boolean isAttributeSet(String attrName) {
    return getAttrs().get(normalizeAttrName(attrName)) instanceof FlagAttribute;
  }

  /**
   * Set or remove a flag attribute.
   *
   * @param attrName The name of the attribute to set.
   * @param attrValue If  {@code true} set flag attribute, {@code false} to remove the attribute from the collection.
   * @return this
   */
  public Cookie setAttribute(String attrName, boolean attrValue) {
    setFlagAttr(attrName, attrValue);
    return this;
  }

  /**
   * Get the value of the string attribute. This function assumes the actual type of the attribute is string even if
   * the implementation does not store it as string, and on that basis returns
   * {@code Cookie&#46;ValuedAttribute#valueToString()}.
   *
   * @param attrName The name of the attribute.
   * @return The string value of the attribute, or {@code null} if attribute is not present.
   */
  public String getAttribute(String attrName) {
    return getStringAttr(attrName);
  }

  /**
   * Set the value of a valued attribute. Attributes with known types other than string (e.g. enumerated, integer)
   * will be parsed and converted to the underlying data type according to the construction policy.
   *
   * @param attrName The name of the attribute to set.
   * @param attrValue The value of the attribute, or {@code null} or empty to remove the attribute from the collection.
   * @return this
   * @throws IllegalArgumentException if the attribute is a known flag attribute, if the name is empty, or if the
   * value cannot be converted to the attribute value.
   */
  public Cookie setAttribute(String attrName, String attrValue) throws IllegalArgumentException {
    final AttrCreator attrCreator = NAME_TO_ATTR.get(attrName);
    final Attribute attr;
    if (attrCreator != null) {
        attr = attrCreator.create();
        // Known flag attributes such as Secure are rejected even when the value is empty, so this
        // method cannot be used to remove them.
        if (!(attr instanceof ValuedAttribute<?>)) {
            throw new IllegalArgumentException("Attribute " + attrName + " cannot have a value");
        }
    } else {
        if (!StringUtil.isDefined(attrName)) {
            throw new IllegalArgumentException("Attribute name may not be null or empty");
        }
        attr = new UnknownValuedAttribute(attrName);
    }
    if (StringUtil.isDefined(attrValue)) {
        ((ValuedAttribute<?>) attr).setRawValue(attrValue, getConstructionPolicy());
        getAttrs().put(attr.getName(), attr);
    } else {
        /* Removes for both flag and valued attributes. */
        getAttrs().remove(attr.getName());
    }
    return this;
  }

  /**
   * Convenience function to determine if cookie is a session cookie (adapter from {@link #getExpiration}).
   *
   * @return Return {@code true} if expiration is negative, or {@code false} otherwise.
   */
  public boolean isSession() {
      return getExpiration() < 0L;
  }

  /**
   * Create the value for the {@code Set-Cookie} HTTP header.
   *
   * @return The header value.
   * @throws IllegalStateException if cookie name has not been set, or if an {@code Expires} or {@code Max-Age}
   *     attribute has no valid value.
   */
  public String toHeader() throws IllegalStateException {
      if (!StringUtil.isDefined(getName())) {
          throw new IllegalStateException("No cookie name has been set");
      }
      final StringBuilder result = new StringBuilder(128);
      result.append(getName()).append('=');
      if (isQuotedValue()) {
          result.append('"');
      }
      // A null value still produces "name=" with nothing after the '='.
      if (getValue() != null) {
          result.append(getValue());
      }
      if (isQuotedValue()) {
          result.append('"');
      }

      // Attributes are written in insertion order of the LinkedHashMap; re-putting an existing key
      // keeps its original position, so replacing an attribute does not move it in the header.
      for (Attribute attr: getAttrs().values()) {
          result.append("; ");
          attr.toHeaderValue(result);
      }
      return result.toString();
  }

  @Override
  public StringBuilder buildString(StringBuilder result, int indentLevel) {
      StringUtil.toStringSimpleClass(result, this, indentLevel);
      StringUtil.toString(result, "Name", getName(), indentLevel + 1);
      StringUtil.toStringEllipsis(result, "Value", getValue(), 32, indentLevel + 1);
      StringUtil.toString(result, ATTR_DOMAIN, getDomain(), indentLevel + 1);
      StringUtil.toString(result, ATTR_PATH, getPath(), indentLevel + 1);
      StringUtil.toString(result, ATTR_SECURE, isSecure(), indentLevel + 1);
      StringUtil.toString(result, ATTR_HTTP_ONLY, isHttpOnly(), indentLevel + 1);
      if (getMaxAge() >= 0) {
          StringUtil.toString(result, ATTR_MAX_AGE, getMaxAge(), indentLevel + 1);
      }
      // Expires at the epoch (0) or the -1 marker is not printed.
      if (getExpires() > 0L) {
          StringUtil.toStringLogDate(result, ATTR_EXPIRES, getExpires(), indentLevel + 1);
      }
      StringUtil.toString(result, ATTR_SAME_SITE, getSameSite(), SameSite.NOT_SET, indentLevel + 1);
      StringUtil.toString(result, "Session", isSession(), indentLevel + 1);
      return result;
  }

  @Override
  public final String toString() {
      return buildString(new StringBuilder(512), 0).toString();
  }
}
