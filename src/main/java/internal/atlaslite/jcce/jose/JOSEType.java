/*
 * Tells the two compact serialization kinds apart by counting '.' characters: two means SIGNED and
 * four means ENCRYPTED.
 */
package internal.atlaslite.jcce.jose;

import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.util.StringUtil;

public enum JOSEType {
  SIGNED,
  ENCRYPTED;

  public static JOSEType fromCompactSerialization(final String compact) throws JWValidationException {
    if (!StringUtil.isDefined(compact)) {
      throw new JWValidationException("Invalid compact serialization: null or empty");
    }
    int periods =0;
    final int len = compact.length();
    // Only dots are counted, so "a.b.c" gives SIGNED and "a.b.c.d.e" gives ENCRYPTED without the
    // sections themselves being checked.
    for (int i=0; i<len; i++) {
      if (compact.charAt(i) == '.') {
        periods++;
      }
    }
    if (periods == 2) {
      return SIGNED;
    } else if (periods == 4) {
      return ENCRYPTED;
    }
    // Any other count, such as 3 for "a.b.c.d", is rejected.
    throw new JWValidationException("Invalid compact serialization: the number of '.' characters must be 2 or 4");
  }
}
