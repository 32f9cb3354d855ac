package internal.atlaslite.jcce.validation.items;

import internal.atlaslite.jcce.enumerations.Deprecation;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBase;

/**
 * An attribute definition requiring a long value. Minimum and maximum values may be set which the number must fall within.
 * Optionally, a default value may be specified which will be used if the value is not valid.
 */
public class AttrDefLong extends AttrDefNumber<AttrDefLong> {

  /**
   * Finalized constructor.
   * 
   * @param name         the attribute name; may not be {@link internal.atlaslite.jcce.util.StringUtil#isNullOrEmpty(String)
   *                     blank} or {@code null}
   * @param namespace    the {@link Namespace} instance; may not be {@code null}
   * @param required     the {@link Required} instance; may not be {@code null}
   * @param deprecated   the {@link Deprecation} instance; may not be {@code null}
   * @param deprecateMsg the deprecation message; may be {@code null}
   * @param minimum      the minimum value; if this value is greater than the maximum then both values will be set to
   *                     zero.
   * @param maximum      the maximum value
   */
  public AttrDefLong(String name, Namespace namespace, Required required, Deprecation deprecated, String deprecateMsg,
                     long minimum, long maximum) {
    super(name, namespace, required, deprecated, deprecateMsg);
    // A reversed range is collapsed to 0..0 rather than rejected, so for example minimum 10 and
    // maximum 5 accepts only the value 0.
    if (minimum > maximum) {
      minimum = 0;
      maximum = 0;
    }
    m_minimum = minimum;
    m_maximum = maximum;
  }

  /**
   * Constructor.
   *
   * @param name their name for the attribute, won't be {@link internal.atlaslite.jcce.util.StringUtil#isNullOrEmpty(String)
   *             blank} and won't be {@code null}
   * @see #getDefaultValue
   */
  public AttrDefLong(String name) {
    // Long.MIN_VALUE to Long.MAX_VALUE makes every parsed long fall in range, and buildString then
    // omits Min and Max.
    this(name, Namespace.NULL, Required.OPTIONAL, Long.MIN_VALUE, Long.MAX_VALUE);
  }

  /**
   * Constructor.
   *
   * @param name      their name for the attribute, won't be {@link internal.atlaslite.jcce.util.StringUtil#isNullOrEmpty(String)
   *                  blank} and won't be {@code null}
   * @param minimum   the minimum value of the attribute
   * @param maximum   the maximum value of the attribute
   * @see #getDefaultValue
   */
  public AttrDefLong(String name, long minimum, long maximum) {
    this(name, Namespace.NULL, Required.OPTIONAL, minimum, maximum);
  }

  /**
   * Constructor.
   *
   * @param name      their name for the attribute, won't be {@link internal.atlaslite.jcce.util.StringUtil#isNullOrEmpty(String)
   *                  blank} and won't be {@code null}
   * @param required  indicates if this attribute is required or not, won't be {@code null}
   * @see #getDefaultValue
   */
  public AttrDefLong(String name, Required required) {
    this(name, Namespace.NULL, required, Long.MIN_VALUE, Long.MAX_VALUE);
  }

  /**
   * Constructor.
   *
   * @param name      their name for the attribute, won't be {@link internal.atlaslite.jcce.util.StringUtil#isNullOrEmpty(String)
   *                  blank} and won't be {@code null}
   * @param required  indicates if this attribute is required or not, won't be {@code null}
   * @param minimum the minimum value of the attribute
   * @param maximum the maximum value of the attribute
   * @see #getDefaultValue
   */
  public AttrDefLong(String name, Required required, long minimum, long maximum) {
    this(name, Namespace.NULL, required, minimum, maximum);
  }

  /**
   * Constructor.
   *
   * @param name      their name for the attribute, won't be {@link internal.atlaslite.jcce.util.StringUtil#isNullOrEmpty(String)
   *                  blank} and won't be {@code null}
   * @param deprecation the {@link Deprecation} instance; may not be {@code null}
   */
  public AttrDefLong(String name, Deprecation deprecation) {
    this(name, Namespace.NULL, Required.OPTIONAL, deprecation, null, Long.MIN_VALUE, Long.MAX_VALUE);
  }

  /**
   * Constructor.
   *
   * @param name      their name for the attribute, won't be {@link internal.atlaslite.jcce.util.StringUtil#isNullOrEmpty(String)
   *                  blank} and won't be {@code null}
   * @param deprecation the {@link Deprecation} instance; may not be {@code null}
   * @param deprecateMsg the deprecation message; may be {@code null}
   */
  public AttrDefLong(String name, Deprecation deprecation, String deprecateMsg) {
    this(name, Namespace.NULL, Required.OPTIONAL, deprecation, deprecateMsg, Long.MIN_VALUE, Long.MAX_VALUE);
  }

  /**
   * Constructor.
   *
   * @param name        their name for the attribute, won't be {@link internal.atlaslite.jcce.util.StringUtil#isNullOrEmpty(String)
   *                    blank} and won't be {@code null}
   * @param deprecation the {@link Deprecation} instance; may not be {@code null}
   * @param minimum   the minimum value of the attribute
   * @param maximum   the maximum value of the attribute
   */
  public AttrDefLong(String name, Deprecation deprecation, int minimum, int maximum) {
    // The int bounds widen to long and reach the seven-argument constructor, so a reversed pair is
    // also collapsed to 0..0.
    this(name, Namespace.NULL, Required.OPTIONAL, deprecation, null, minimum, maximum);
  }

  /**
   * Constructor.
   *
   * @param name         their name for the attribute, won't be {@link internal.atlaslite.jcce.util.StringUtil#isNullOrEmpty(String)
   *                     blank} and won't be {@code null}
   * @param deprecation  the {@link Deprecation} instance; may not be {@code null}
   * @param deprecateMsg the deprecation message; may be {@code null}
   * @param minimum   the minimum value of the attribute
   * @param maximum   the maximum value of the attribute
   */
  public AttrDefLong(String name, Deprecation deprecation, String deprecateMsg, int minimum, int maximum) {
    this(name, Namespace.NULL, Required.OPTIONAL, deprecation, deprecateMsg, minimum, maximum);
  }

  /**
   * Constructor.
   *
   * @param name      their name for the attribute, won't be {@link internal.atlaslite.jcce.util.StringUtil#isNullOrEmpty(String)
   *                  blank} and won't be {@code null}
   * @param namespace the {@link Namespace} instance; may not be {@code null}
   * @param required  indicates if this attribute is required or not, won't be {@code null}
   * @see #getDefaultValue
   */
  public AttrDefLong(String name, Namespace namespace, Required required) {
    this(name, namespace, required, Deprecation.NOT_DEPRECATED, null);
  }

  /**
   * Constructor.
   *
   * @param name        their name for the attribute, won't be {@link internal.atlaslite.jcce.util.StringUtil#isNullOrEmpty(String)
   *                    blank} and won't be {@code null}
   * @param namespace   the {@link Namespace} instance; may not be {@code null}
   * @param required    indicates if this attribute is required or not, won't be {@code null}
   * @param deprecation the {@link Deprecation} instance; may not be {@code null}
   */
  public AttrDefLong(String name, Namespace namespace, Required required, Deprecation deprecation) {
    // These namespace overloads bound the range to Integer.MIN_VALUE..Integer.MAX_VALUE, not the
    // full long range, so a value such as 3000000000 is reported out of range and buildString
    // prints Min and Max.
    this(name, namespace, required, deprecation, null, Integer.MIN_VALUE, Integer.MAX_VALUE);
  }

  /**
   * Constructor.
   *
   * @param name         their name for the attribute, won't be {@link internal.atlaslite.jcce.util.StringUtil#isNullOrEmpty(String)
   *                     blank} and won't be {@code null}
   * @param namespace    the {@link Namespace} instance; may not be {@code null}
   * @param required     indicates if this attribute is required or not, won't be {@code null}
   * @param deprecation  the {@link Deprecation} instance; may not be {@code null}
   * @param deprecateMsg the deprecation message; may be {@code null}
   */
  public AttrDefLong(String name, Namespace namespace, Required required, Deprecation deprecation, String deprecateMsg) {
    this(name, namespace, required, deprecation, deprecateMsg, Integer.MIN_VALUE, Integer.MAX_VALUE);
  }

  /**
   * Constructor.
   *
   * @param name      their name for the attribute, won't be {@link internal.atlaslite.jcce.util.StringUtil#isNullOrEmpty(String)
   *                  blank} and won't be {@code null}
   * @param namespace the {@link Namespace} instance; may not be {@code null}
   * @param required  indicates if this attribute is required or not, won't be {@code null}
   * @param minimum the minimum value of the attribute
   * @param maximum the maximum value of the attribute
   * @see #getDefaultValue
   */
  public AttrDefLong(String name, Namespace namespace, Required required, long minimum, long maximum) {
    this(name, namespace, required, Deprecation.NOT_DEPRECATED, null, minimum, maximum);
  }


  /**
   * Constructor.
   *
   * @param name      their name for the attribute, won't be {@link internal.atlaslite.jcce.util.StringUtil#isNullOrEmpty(String)
   *                  blank} and won't be {@code null}
   * @param namespace the {@link Namespace} instance; may not be {@code null}
   * @param required  indicates if this attribute is required or not, won't be {@code null}
   * @param deprecation the {@link Deprecation} instance; may not be {@code null}
   * @param minimum the minimum value of the attribute
   * @param maximum the maximum value of the attribute
   * @see #getDefaultValue
   */
  public AttrDefLong(String name, Namespace namespace, Required required, Deprecation deprecation, long minimum, long maximum) {
    this(name, namespace, required, deprecation, null, minimum, maximum);
  }

  /**
   * Specifies the default value to return if the value is not found or is invalid.
   *
   * @param defaultValue the default value
   * @see #getDefaultValue
   * @see #haveDefaultValue
   */
  public AttrDefLong defaultValue(long defaultValue) {
    // The default is a long in the attribute's period units when isPeriod is set; messages convert
    // it through getPeriod.
    this.m_defaultValue = defaultValue;
    m_haveDefaultValue = true;
    return this;
  }

  /**
   * Returns whether this instance has a default value.
   *
   * @see #defaultValue
   * @see #getDefaultValue
   */
  public boolean haveDefaultValue() {
    return m_haveDefaultValue;
  }

  /**
   * Returns the default value which will be returned if the value is not found or is invalid.
   *
   * @see #defaultValue
   * @see #haveDefaultValue
   */
  public long getDefaultValue() {
    return m_defaultValue;
  }

  /**
   * Returns the minimum value allowed.
   *
   * @see #getMaximum()
   */
  public long getMinimum() {
    return m_minimum;
  }

  /**
   * Returns the maximum value allowed.
   *
   * @see #getMinimum()
   */
  public long getMaximum() {
    return m_maximum;
  }

  /**
   * Returns whether the specified value falls within the boundaries of {@link #getMinimum()} to {@link #getMaximum()}, inclusively.
   *
   * @param value the number to check if it falls within the min and max, inclusively
   */
  public boolean inRange(long value) {
    // Both ends are inclusive: with bounds 1..10, both 1 and 10 are accepted.
    return (value >= getMinimum() && value <= getMaximum());
  }

  private boolean m_haveDefaultValue;
  private long    m_defaultValue;
  private final long    m_minimum;
  private final long    m_maximum;

  /**
   * Validates the attribute within the specified {@link XMLBase} instance.
   *
   * @param from     the {@link XMLBase} instance; will not be {@code null}
   * @param value    the value of the attribute to validate, may be {@code null}
   * @param messages the {@link ValidationMessages} instance to write messages to; will not be {@code null}
   * @return a {@link ValidationResultValue} instance; will not be {@code null}
   */
  @Override
  public ValidationResultValue validate(XMLBase from, String value, ValidationMessages messages) {
    ValidationResultValue result = super.validate(from, value, messages);
    if (!(result instanceof ValidationResultValueDoesNotExist)) {
      long longValue = 0;
      try {
        // Suffixes are parsed only when allowSuffix or period was configured; otherwise a plain
        // Long.parseLong must succeed, so "10k" is rejected.
        if (isAllowSuffix() || isPeriod()) {
          longValue = resolveSuffixedValue(value);
        } else {
          longValue = Long.parseLong(value);
        }
        if (inRange(longValue)) {
          // An in-range value returns straight away; falling out of the try means it parsed but is
          // out of range, while a parse failure returns from the catch.
          return new ValidationResultValueExistsAndValid(this, new ValidationValueString(value));
        }
      } catch (NumberFormatException nfe) {
        if (haveDefaultValue()) {
          String messageFormat = MSG_INVALID_LONG_W_DEFAULT;
          String msgValue = null;
          String unitsName = null;
          if (isPeriod()) {
            messageFormat = MSG_INVALID_PERIOD_W_DEFAULT;
            // For periods the default is shown in the implicit units with their name, so seconds
            // shown as minutes read as the minute count.
            msgValue = getPeriod(getDefaultValue());
            unitsName = getPeriodUnitsName(getPeriodImplicitUnits());
          } else {
            msgValue = Long.toString(getDefaultValue());
          }
          messages.addWarning(ValidationEngine.createMessageAttrNameValueAndDefault(
            messageFormat, getNamespace(), getName(), value, msgValue, unitsName
          ));
        }
        else {
          String messageFormat = MSG_INVALID_LONG_ATTR;
          if (isPeriod()) {
            messageFormat = MSG_INVALID_PERIOD_ATTR;
          }
          addError(from, messages, ValidationEngine.createMessageAttrNameAndValue(
            messageFormat, getNamespace(), getName(), value
          ));
        }

        // Parse failures return ExistsButInvalid, distinct from the ExistsButOutOfRange result
        // given for values that parsed.
        return new ValidationResultValueExistsButInvalid(this, new ValidationValueString(value));
      }

      // The value parsed but lies outside the allowed range.
      if (haveDefaultValue()) {
        // The period format is the starting value and is swapped for the long format in the else
        // branch, so the branch must keep both assignments.
        String messageFormat = MSG_OUT_OF_RANGE_PERIOD_W_DEFAULT;
        String msgMin = null;
        String msgMax = null;
        String msgValue = null;
        String unitsName = null;
        if (isPeriod()) {
          msgValue = getPeriod(getDefaultValue());
          msgMin = getPeriod(getMinimum());
          msgMax = getPeriod(getMaximum());
          unitsName = getPeriodUnitsName(getPeriodImplicitUnits());
        } else {
          messageFormat = MSG_OUT_OF_RANGE_LONG_W_DEFAULT;
          msgValue = Long.toString(getDefaultValue());
          msgMin = Long.toString(getMinimum());
          msgMax = Long.toString(getMaximum());
        }

        messages.addWarning(ValidationEngine.createMessageAttrNameValueRangeAndDefault(
          messageFormat, getNamespace(), getName(), value, msgMin, msgMax, msgValue, unitsName
        ));
      } else {
        // Without a default the out-of-range case is an error and only min and max are formatted;
        // the units name is not passed.
        String messageFormat = MSG_OUT_OF_RANGE_LONG_ATTR;
        String msgMin = Long.toString(getMinimum());
        String msgMax = Long.toString(getMaximum());
        if (isPeriod()) {
          messageFormat = MSG_OUT_OF_RANGE_PERIOD_ATTR;
          msgMin = getPeriod(getMinimum());
          msgMax = getPeriod(getMaximum());
        }

        addError(from, messages, ValidationEngine.createMessageAttrNameValueAndRange(
          messageFormat, getNamespace(), getName(), value, msgMin, msgMax
        ));
      }

      result = new ValidationResultValueExistsButOutOfRange(this, new ValidationValueString(value));
    }

    return result;
  }

  private static final String MSG_MISSING_REQUIRED_LONG_ATTR   = "The required long attribute ''{0}'' is missing.";
  private static final String MSG_INVALID_LONG_ATTR            = "The attribute ''{0}'' must be a valid long value (found ''{1}'').";
  /**
   * {2} and {3} are the bounds and {1} the found value; the default variant adds {4} for the
   * default.
   */
  private static final String MSG_OUT_OF_RANGE_LONG_ATTR       = "The attribute ''{0}'' must be a valid long value between {2} and {3} (found ''{1}'').";
  private static final String MSG_INVALID_LONG_W_DEFAULT       = "The attribute ''{0}'' must be a valid long value (found ''{1}''). The default value ''{2}'' will be used.";
  private static final String MSG_OUT_OF_RANGE_LONG_W_DEFAULT  = "The attribute ''{0}'' must be a valid long value between {2} and {3} (found ''{1}''). The default value ''{4}'' will be used.";

  /**
   * Returns the message format used when this required attribute is missing.
   */
  @Override
  public String getMissingRequiredAttributeFormatString() {
    return MSG_MISSING_REQUIRED_LONG_ATTR;
  }

  @Override
  public int hashCode() {
    // Combines the superclass hash with both bounds so that equal objects, which compare the
    // bounds in equals, hash alike.
    return HashCodeUtil.hash(HashCodeUtil.hash(super.hashCode(), getMaximum()), getMinimum());
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // The default value and the suffix and period settings are not compared, so two definitions
    // differing only in those are equal.
    if (super.equals(o) && o instanceof AttrDefLong) {
      AttrDefLong adl = (AttrDefLong) o;
      return (getMaximum() == adl.getMaximum() && getMinimum() == adl.getMinimum());
    }
    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public StringBuilder buildString(StringBuilder builder, int indent) {
    StringBuilder toReturn = super.buildString(builder, indent);
    // Bounds at the full long extremes are treated as unbounded and left out of the string.
    if (getMinimum() != Long.MIN_VALUE) {
      StringUtil.toString(toReturn, "Min", getMinimum(), indent + 1);
    }
    if (getMaximum() != Long.MAX_VALUE) {
      StringUtil.toString(toReturn, "Max", getMaximum(), indent + 1);
    }
    return toReturn;
  }
}
