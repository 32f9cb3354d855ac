package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.Deprecation;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.util.ByteUtil;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.DateTimeUtil;
import internal.atlaslite.jcce.util.NumberUtil;
import internal.atlaslite.jcce.xml.w3c.Namespace;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Self-typed so the fluent setters period, allowSuffix and isByteCount return the concrete
 * subclass for chaining.
 */
public abstract class AttrDefNumber<T extends AttrDefNumber<T>> extends AttrDefItem {

  /**
   * Constructor.
   * 
   * @param name     their name for the attribute, may not be {@link internal.atlaslite.jcce.util.StringUtil#isNullOrEmpty(String)
   *                 blank} or {@code null}
   * @param required indicates if this attribute is required or not, will not be {@code null}
   */
  protected AttrDefNumber(String name, Required required) {
    super(name, required);
  }

  /**
   * Constructor.
   * 
   * @param name their name for the attribute, may not be {@link internal.atlaslite.jcce.util.StringUtil#isNullOrEmpty(String)
   *             blank} or {@code null}
   */
  protected AttrDefNumber(String name) {
    super(name);
  }

  /**
   * Protected constructor for subclasses to override.
   * 
   * @param name         the attribute name; may not be {@link internal.atlaslite.jcce.util.StringUtil#isNullOrEmpty(String)
   *                     blank} or {@code null}
   * @param namespace    the {@link Namespace} instance; may not be {@code null}
   * @param required     the {@link Required} instance; may not be {@code null}
   * @param deprecated   the {@link Deprecation} instance; may not be {@code null}
   * @param deprecateMsg the deprecation message; may be {@code null}
   */
  protected AttrDefNumber(String name, Namespace namespace, Required required, Deprecation deprecated, String deprecateMsg) {
    super(name, namespace, required, deprecated, deprecateMsg);
  }

  /**
   * Constructor.
   * 
   * @param name       their name for the attribute, may not be {@link internal.atlaslite.jcce.util.StringUtil#isNullOrEmpty(String)
   *                   blank} or {@code null}
   * @param deprecated the {@link Deprecation} instance; may not be {@code null}
   * @param deprecateMsg the deprecation message; may be {@code null}
   */
  protected AttrDefNumber(String name, Deprecation deprecated, String deprecateMsg) {
    super(name, deprecated, deprecateMsg);
  }

  /**
   * Constructor.
   * 
   * @param name       their name for the attribute, may not be {@link internal.atlaslite.jcce.util.StringUtil#isNullOrEmpty(String)
   *                   blank} or {@code null}
   * @param required   indicates if this attribute is required or not, will not be {@code null}
   * @param deprecated the {@link Deprecation} instance; may not be {@code null}
   * @param deprecateMsg the deprecation message; may be {@code null}
   */
  protected AttrDefNumber(String name, Required required, Deprecation deprecated, String deprecateMsg) {
    super(name, required, deprecated, deprecateMsg);
  }

  /**
   * Constructor.
   * 
   * @param name      their name for the attribute, may not be {@link internal.atlaslite.jcce.util.StringUtil#isNullOrEmpty(String)
   *                  blank} or {@code null}
   * @param namespace the {@link Namespace} instance; may not be {@code null}
   * @param required  indicates if this attribute is required or not, will not be {@code null}
   */
  protected AttrDefNumber(String name, Namespace namespace, Required required) {
    super(name, namespace, required);
  }

  /**
   * Constructor.
   * 
   * @param name      their name for the attribute, may not be {@link internal.atlaslite.jcce.util.StringUtil#isNullOrEmpty(String)
   *                  blank} or {@code null}
   * @param namespace the {@link Namespace} instance; may not be {@code null}
   */
  protected AttrDefNumber(String name, Namespace namespace) {
    super(name, namespace);
  }

  private T castThis() {
    // Unchecked cast; it holds only while each subclass declares itself as T, as AttrDefLong does.
    return (T)this;
  }

  /**
   * Specifies this attribute is a period of time represented by a long value with an optional suffix to change the value's
   * time units.
   *
   * @param units the time units to represent; {@code null} means seconds
   * @see #isPeriod()
   * @see #period(TimeUnit, TimeUnit)
   */
  public T period(TimeUnit units) {
    return period(units, null);
  }

  /**
   * Specifies this attribute is a period of time represented by a long value with an optional suffix to change the value's
   * time units.
   *
   * @param units         the time units to represent; {@code null} means seconds
   * @param implicitUnits the time units to represent after implicit time units are applied; {@code null} means the same
   *                      as {@code units}
   * @see #isPeriod()
   * @see #period(TimeUnit)
   */
  public T period(TimeUnit units, TimeUnit implicitUnits) {
    // Setting any units turns period mode on, since isPeriod tests m_periodUnits for null; a null
    // argument defaults to seconds.
    this.m_periodUnits = (units != null) ? units : TimeUnit.SECONDS;
    // Reads getPeriodUnits after the line above, so it must stay second to fall back to the
    // already-defaulted units.
    this.m_periodImplicitUnits = (implicitUnits != null) ? implicitUnits : getPeriodUnits();
    return castThis();
  }

  /**
   * Returns whether the value of this attribute represents a period of time.
   *
   * @see #period(TimeUnit, TimeUnit)
   */
  public boolean isPeriod() {
    return m_periodUnits != null;
  }

  /**
   * Returns the time units of the value being validated.
   */
  protected TimeUnit getPeriodUnits() {
    return m_periodUnits;
  }

  /**
   * Returns the implicit time units of the value being validated.
   */
  protected TimeUnit getPeriodImplicitUnits() {
    return m_periodImplicitUnits;
  }

  private TimeUnit m_periodUnits;
  private TimeUnit m_periodImplicitUnits;

  /**
   * Specifies this attribute allows numerical multiplication suffixes.
   */
  public T allowSuffix() {
    m_allowSuffix = true;
    return castThis();
  }

  /**
   * Returns whether this attribute allows numerical multiplication suffixes.
   */
  protected boolean isAllowSuffix() {
    return m_allowSuffix;
  }

  private boolean m_allowSuffix;

  /**
   * Specifies that the value represents a number of bytes (compatible with byte multiple suffixes) and should return the
   * number of bytes for that value.
   */
  public T isByteCount() {
    m_isByteCount = true;
    return castThis();
  }

  /**
   * Returns whether the value of this attribute represents a number of bytes.
   */
  protected boolean valueIsByteCount() {
    return m_isByteCount;
  }

  private boolean m_isByteCount;

  /**
   * Resolves the long integer value of the string that may have a byte, period or numerical suffix.
   *
   * @param value The string to resolve
   * @return The long integer value of the string without the suffix
   * @throws NumberFormatException The supplied value could not be resolved to a long integer
   */
  protected long resolveSuffixedValue(String value) throws NumberFormatException {
    long longValue = -1;
    // Byte count takes precedence over period, and period over generic numeric suffixes, when
    // several options are set.
    if (valueIsByteCount()) {
      longValue = ByteUtil.fromSuffixedSize(value, -1);
    } else if (isPeriod()) {
      if (!DateTimeUtil.isPeriodValid(value)) {
        throw new NumberFormatException();
      }
      longValue = DateTimeUtil.parsePeriod(value, getPeriodUnits(), getPeriodImplicitUnits(), -1);
    } else {
      longValue = NumberUtil.fromSuffixedUnits(value, -1);
    }

    // -1 signals a parse failure unless the input itself was "-1"
    if (longValue == -1 && !"-1".equals(value)) {
      throw new NumberFormatException();
    }

    return longValue;
  }

  protected String getPeriod(long value) {
    if (getPeriodUnits() == getPeriodImplicitUnits()) {
      return Long.toString(value);
    }
    // TimeUnit.convert truncates: 90 seconds shown in minutes becomes 1.
    return Long.toString(getPeriodImplicitUnits().convert(value, getPeriodUnits()));
  }

  /**
   * Null maps to seconds, and a unit missing from the table is shown as "unknown unit".
   */
  protected String getPeriodUnitsName(TimeUnit units) {
    if (units == null) {
      units = TimeUnit.SECONDS;
    }
    String unitsName = TIME_UNIT_TO_NAME.get(units);
    if (unitsName == null) {
      unitsName = "unknown unit";
    }
    return unitsName;
  }

  private static final Map<? extends TimeUnit, ? extends String> TIME_UNIT_TO_NAME = CollectionUtil.finalHashMap(
    CollectionUtil.newEntry(TimeUnit.NANOSECONDS, "nanoseconds"),
    CollectionUtil.newEntry(TimeUnit.MICROSECONDS, "microseconds"),
    CollectionUtil.newEntry(TimeUnit.MILLISECONDS, "milliseconds"),
    CollectionUtil.newEntry(TimeUnit.SECONDS, "seconds"),
    CollectionUtil.newEntry(TimeUnit.MINUTES, "minutes"),
    CollectionUtil.newEntry(TimeUnit.HOURS, "hours"),
    CollectionUtil.newEntry(TimeUnit.DAYS, "days")
  );

  protected static final String MSG_INVALID_PERIOD_ATTR       = "The attribute ''{0}'' must be a valid period value (digits with optional suffix; found ''{1}'').";
  protected static final String MSG_OUT_OF_RANGE_PERIOD_ATTR  = "The attribute ''{0}'' must be a valid period value (digits with optional suffix) between {2} and {3} (found ''{1}'').";
  protected static final String MSG_INVALID_PERIOD_W_DEFAULT  = "The attribute ''{0}'' must be a valid period value (digits with optional suffix; found ''{1}''). The default value ''{2}'' ({3}) will be used.";
  protected static final String MSG_OUT_OF_RANGE_PERIOD_W_DEFAULT = "The attribute ''{0}'' must be a valid period value between {2} and {3} (found ''{1}''). The default value ''{4}'' ({5}) will be used.";
}
