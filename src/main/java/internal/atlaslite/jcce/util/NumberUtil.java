/*
 * Converts between numbers and text: lenient parsers return the caller's default when the text is
 * undefined or malformed, longs round-trip through eight bytes and a Base64Url string, and sizes
 * are read or written with k/m/g suffixes. Lowercase suffixes scale by powers of 1000 and
 * uppercase ones by powers of 1024; fromSuffixedUnits looks its factor up in SUFFIX_MULTIPLIERS,
 * while the writers pick the letter by testing the constants directly.
 */
package internal.atlaslite.jcce.util;

import internal.atlaslite.jcce.io.MemoryInputStream;
import internal.atlaslite.jcce.io.MemoryOutputStream;
import internal.atlaslite.jcce.jws.Base64Url;
import internal.atlaslite.jcce.stream.BinaryInputStream;
import internal.atlaslite.jcce.stream.BinaryOutputStream;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class NumberUtil {
  //
  // Aggregating constants
  public static final long KILO = 1024;
  public static final long MEGA = KILO * 1024;
  public static final long GIGA = MEGA * 1024;

  private static final long DECIMAL_KILO = 1000;
  private static final long DECIMAL_MEGA = DECIMAL_KILO * 1000;
  private static final long DECIMAL_GIGA = DECIMAL_MEGA * 1000;

  /**
   * matches() requires the whole input to be digits, optional whitespace and at most one suffix
   * letter, so "4 k" and "4K" match but "4KB", "-4" and "1.5K" fall back to the default.
   */
  private static final Pattern SUFFIX_PARSER = Pattern.compile("([0-9]+)\\s*([kmgKMG])?");

  private static final Map<? extends String, ? extends Long> SUFFIX_MULTIPLIERS = CollectionUtil.finalHashMap(
    CollectionUtil.newEntry("k", DECIMAL_KILO),
    CollectionUtil.newEntry("m", DECIMAL_MEGA),
    CollectionUtil.newEntry("g", DECIMAL_GIGA),
    CollectionUtil.newEntry("K", KILO),
    CollectionUtil.newEntry("M", MEGA),
    CollectionUtil.newEntry("G", GIGA)
  );

  public static byte parseByte(String val, byte dval) {
    byte v = dval;

    if (StringUtil.isDefined(val)) {
      try {
        // A NumberFormatException here, including one for an out-of-range value such as "200" for
        // a byte, leaves the default in place.
        v = Byte.parseByte(val);
      }
      catch (NumberFormatException uexc) {
        //
        // Eh... take the default value
      }
    }

    return (v);
  }

  public static int parseInt(String val, int dval) {
    int v = dval;

    if (StringUtil.isDefined(val)) {
      try {
        v = Integer.parseInt(val);
      }
      catch (NumberFormatException uexc) {
        //
        // Eh... take the default value
      }
    }

    return (v);
  }

  /**
   * Java picks this overload only when the default argument is typed as short, e.g. parseInt("7",
   * (short)0); text outside the short range, such as "40000", yields the default.
   */
  public static short parseInt(String val, short dval) {
    short v = dval;

    if (StringUtil.isDefined(val)) {
      try {
        v = Short.parseShort(val);
      }
      catch (NumberFormatException uexc) {
        //
        // Eh... take the default value
      }
    }

    return (v);
  }

  public static long parseLong(String val, long dval) {
    long v = dval;

    if (StringUtil.isDefined(val)) {
      try {
        v = Long.parseLong(val);
      }
      catch (NumberFormatException uexc) {
        //
        // Eh... take the default value
      }
    }

    return (v);
  }

  public static float parseFloat(String val, float dval) {
    float v = dval;

    if (StringUtil.isDefined(val)) {
      try {
        v = Float.parseFloat(val);
      }
      catch (NumberFormatException uexc) {
        //
        // Eh... take the default value
      }
    }

    return (v);
  }

  public static double parseDouble(String val, double dval) {
    double v = dval;

    if (StringUtil.isDefined(val)) {
      try {
        v = Double.parseDouble(val);
      }
      catch (NumberFormatException uexc) {
        //
        // Eh... take the default value
      }
    }

    return (v);
  }

  public static byte[] longToBytes(long val) {
    try {
      // The array is taken inside the resource block, right after writeLong, so it holds the eight
      // bytes BinaryOutputStream wrote; a stream IOException is rethrown unchecked.
      try (final MemoryOutputStream mout = new MemoryOutputStream(8); final BinaryOutputStream out = new BinaryOutputStream(mout)) {
        out.writeLong(val);
        return (mout.toByteArray());
      }
    }
    catch (IOException ioe) {
      throw (new IllegalStateException("Unexpected error writing long to bytes", ioe));
    }
  }

  public static long longFromBytes(byte[] data)
  throws IllegalArgumentException {
    // Null or shorter input is rejected before any stream is opened; arrays longer than eight
    // bytes pass this check.
    if ((null == data) || (8 > data.length)) {
      throw (new IllegalArgumentException("Byte-encoded long must be at least 8 bytes in length."));
    }

    try {
      try (final BinaryInputStream in = new BinaryInputStream(new MemoryInputStream(data))) {
        return (in.readLong());
      }
    }
    catch (IOException ioe) {
      throw (new IllegalStateException("Unexpected error parsing long from bytes", ioe));
    }
  }

  public static String longToCompactString(long val) {
    return (Base64Url.encode(longToBytes(val)));
  }

  public static long longFromCompactString(String val)
  throws IllegalArgumentException {
    return (longFromBytes(Base64Url.decode(val)));
  }

  public static long fromSuffixedUnits(String val, long dval) {
    long v = dval;

    if (StringUtil.isDefined(val)) {
      final Matcher m = SUFFIX_PARSER.matcher(val);

      if (m.matches()) {
        final String num = m.group(1);

        try {
          v = Long.parseLong(num);

          // The letter is looked up with its case intact: "2k" gives 2000 and "2K" gives 2048.
          if ((2 == m.groupCount()) && (null != m.group(2))) {
            final Long mult = SUFFIX_MULTIPLIERS.get(m.group(2));

            if (null == mult) {
              v = dval;
            }
            else {
              v *= mult;
            }
          }
        }
        catch (NumberFormatException fexc) {
          //
          // Eh... take the default value
        }
      }
    }

    return (v);
  }

  private static void toReadableUnits(StringBuilder buf, long val, long factor, String suffix, int digits) {
    long m = 1;

    for (int i = 0; (i < digits); ++i) {
      m *= 10;
    }

    // Multiplying by 10^digits and giving the BigDecimal a scale of digits makes bval equal val
    // exactly, and divide keeps that scale with HALF_UP; e.g. val 1500, factor 1024, digits 3
    // gives 1.46484375, rounded to 1.465 and written "1.465 K", while 1536 gives 1.500, stripped
    // to "1.5".
    final BigDecimal bval = new BigDecimal(BigInteger.valueOf(val * m), digits);
    final BigDecimal fval = bval.divide(new BigDecimal(BigInteger.valueOf(factor)), RoundingMode.HALF_UP);
    final String s = fval.stripTrailingZeros().toPlainString();

    buf.append(s);
    buf.append(' ').append(suffix);
  }

  public static void toReadableUnits(StringBuilder buf, long val, int digits) {
    // Zero skips the decimal checks, because 0 is a multiple of every unit and would otherwise
    // print as "0 g"; it falls through to the plain "0". An exact multiple of 1000 takes the
    // largest decimal unit that divides it, e.g. 1024000 gives "1024 k" and 2000000 gives "2 m".
    if (0 != val) {
      //
      // Check for multiples of decimal units
      if (0 == (val % DECIMAL_GIGA)) {
        toReadableUnits(buf, val, DECIMAL_GIGA, "g", digits);
        return;
      }
      else if (0 == (val % DECIMAL_MEGA)) {
        toReadableUnits(buf, val, DECIMAL_MEGA, "m", digits);
        return;
      }
      else if (0 == (val % DECIMAL_KILO)) {
        toReadableUnits(buf, val, DECIMAL_KILO, "k", digits);
        return;
      }
    }

    // A value that is not an exact decimal multiple uses binary units by magnitude, e.g. 1048576
    // gives "1 M"; anything below 1024 that reaches here prints unscaled.
    if (val >= GIGA) {
      toReadableUnits(buf, val, GIGA, "G", digits);
    }
    else if (val >= MEGA) {
      toReadableUnits(buf, val, MEGA, "M", digits);
    }
    else if (val >= KILO) {
      toReadableUnits(buf, val, KILO, "K", digits);
    }
    else {
      buf.append(val);
    }
  }

  public static void toReadableUnits(StringBuilder buf, long val) {
    toReadableUnits(buf, val, 3);
  }

  public static String toReadableUnits(long val) {
    return (toReadableUnits(val, 3));
  }

  public static String toReadableUnits(long val, int digits) {
    final StringBuilder buf = new StringBuilder();

    toReadableUnits(buf, val, digits);
    return (buf.toString());
  }

  public static String toSuffixedUnits(long val) {
    final StringBuilder buf = new StringBuilder();

    // Binary units are tried before decimal ones, the reverse of toReadableUnits, so 1024000 gives
    // "1000K" here but "1024 k" there, and zero divides by GIGA to give "0G". Non-negative output
    // reads back through fromSuffixedUnits, e.g. "2K" parses to 2048.
    if (0 == (val % GIGA)) {
      buf.append(val / GIGA).append("G");
    }
    else if (0 == (val % MEGA)) {
      buf.append(val / MEGA).append("M");
    }
    else if (0 == (val % KILO)) {
      buf.append(val / KILO).append("K");
    }
    else if (0 == (val % DECIMAL_GIGA)) {
      buf.append(val / DECIMAL_GIGA).append("g");
    }
    else if (0 == (val % DECIMAL_MEGA)) {
      buf.append(val / DECIMAL_MEGA).append("m");
    }
    else if (0 == (val % DECIMAL_KILO)) {
      buf.append(val / DECIMAL_KILO).append("k");
    }
    else {
      buf.append(val);
    }

    return (buf.toString());
  }
}
