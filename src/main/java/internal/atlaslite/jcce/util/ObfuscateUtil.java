package internal.atlaslite.jcce.util;

import internal.atlaslite.jcce.crypto.OneTimePad;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class ObfuscateUtil {
  private static final char ENCODED_PERCENT_CHAR = '%';
  private static final char ENCODED_PERCENT_REPLACEMENT_CHAR = '~';

  /**
   * <p>
   * Obfuscates a string (plain-text) with a reversible method. This is not a
   * highly secure means of obfuscating data since it is (potentially) still
   * reversible by an interested party with an adequate number of cpu cycles.
   * That being said, it should prevent casual observation (e.g. someone
   * looking at your file on disk).
   * </p>
   *
   * @param text text to obfuscate
   * @param key secret salt/key for encrypt
   * @return obfuscated text
   */
  public static String obfuscate(String text, String key) {
    byte[] data = StringUtil.toUTF8Bytes(text);
    byte[] salt = StringUtil.toUTF8Bytes(key);

    OneTimePad.encrypt(data, salt);

    try {
      // ISO-8859-1 maps every byte 0-255 to one char and back, so the encrypted bytes survive the
      // trip through a String before URL-encoding.
      String encoded = URLEncoder.encode(new String(data, StandardCharsets.ISO_8859_1), StringUtil.UTF_8.name());
      StringBuilder sb = new StringBuilder(encoded);

      //
      // replace all '%' chars with '~'
      for (int i = 0; (i < sb.length()); ++i) {
        if (ENCODED_PERCENT_CHAR == sb.charAt(i)) {
          sb.setCharAt(i, ENCODED_PERCENT_REPLACEMENT_CHAR);
        }
      }

      return (sb.toString());
    }
    catch (Exception exc) {
      throw (new IllegalStateException("Error trying to obfuscate text", exc));
    }
  }

  public static String unObfuscate(String text, String key) {
    try {
      StringBuilder sb = new StringBuilder(text);

      //
      // replace all '~' chars with '%'
      for (int i = 0; (i < sb.length()); ++i) {
        if (ENCODED_PERCENT_REPLACEMENT_CHAR == sb.charAt(i)) {
          sb.setCharAt(i, ENCODED_PERCENT_CHAR);
        }
      }

      // Decoding turns each %XX back into one char below 256, and ISO-8859-1 gives back the
      // original encrypted bytes.
      byte[] data = URLDecoder.decode(sb.toString(), StringUtil.UTF_8.name()).getBytes(StandardCharsets.ISO_8859_1);
      byte[] salt = StringUtil.toUTF8Bytes(key);

      OneTimePad.decrypt(data, salt);
      return (new String(data, StandardCharsets.UTF_8));
    }
    catch (Exception exc) {
      throw (new IllegalStateException("Error trying to un-obfuscate: " + text, exc));
    }
  }

  /**
   * <p>
   * Creates a hash value from two strings. Used for deriving an obfuscated
   * hash primarily as a way to "fingerprint" data without revealing the data.
   * </p>
   * <p>
   * The target of this method is not an algorithm that is particularly strong
   * or cryptographically secure, but rather one that is "good-enough".
   * </p>
   * <ul>
   *   <li>don't do anything that depends on this strength-wise or security-wise</li>
   *   <li>don't be surprised if collisions occur</li>
   * </ul>
   * <p>
   * The result is made up of digits and letters only.
   * </p>
   *
   * @param val1 value 1
   * @param val2 value 2
   * @param secLen "length" of the hash
   * @return binary hash
   */
  public static byte[] hashToByteArray(String val1, String val2, int secLen) {
    // The result is always secLen bytes; a negative secLen throws here.
    byte[] returnVal = new byte[secLen];

    val1 = ((null == val1) ? "" : val1);
    val2 = ((null == val2) ? "" : val2);

    //
    // [A-Za-z0-9]+
    //
    StringBuilder mergeVal = new StringBuilder(val1.length() + val2.length() + 1);

    for (int i = 0; (i < val1.length()); ++i) {
      if (Character.isLetterOrDigit(val1.charAt(i))) {
        mergeVal.append(val1.charAt(i));
      }
    }

    for (int i = 0; (i < val2.length()); ++i) {
      if (Character.isLetterOrDigit(val2.charAt(i))) {
        mergeVal.append(val2.charAt(i));
      }
    }

    // With no letters or digits, the result comes only from the input lengths, so any two such
    // inputs of the same lengths hash alike.
    if (0 == mergeVal.length()) {
      fillWithDigitsAndLetters(val1.length(), val2.length(), returnVal);
      mixUp(val1.length(), val2.length(), returnVal);
      return (returnVal);
    }
    else if (5 > mergeVal.length()) {
      fillWithDigitsAndLetters(val1.length(), val2.length(), mergeVal, returnVal);
      mixUp(val1.length(), val2.length(), returnVal);
      return (returnVal);
    }
    else {
      mixUp(val1.length(), val2.length(), mergeVal);
    }

    //
    // repeating upper case, lower case, digit
    // hash values are taken modulo 1000
    StringBuilder tmp = new StringBuilder(secLen);

    int hash0 = getHashValue(mergeVal.toString(), 1000);
    int hash1 = getHashValue(val1, 1000);
    int hash2 = getHashValue(val2, 1000);

    //
    // Use the mergeVal chars (cycling through them) to build the hash string
    int mergeValIdx = 0;

    // Chars cycle upper, lower, digit. Since the modulus is 25 and 9 rather than 26 and 10, 'Z',
    // 'z' and '9' never appear.
    for (int i = 0; (i < secLen); ++i) {
      int mergeValHash = getHashValue(mergeVal.charAt(mergeValIdx), 1000);

      switch (i % 3) {
      case 0:
        //
        // upper case alpha
        tmp.append((char)(65 + ((hash0 + mergeValHash) % 25)));
        break;

      case 1:
        //
        // lower case alpha
        tmp.append((char)(97 + ((hash0 + (hash1 + mergeValHash)) % 25)));
        break;

      case 2:
        //
        // digits
        tmp.append((char)(48 + ((hash0 + (hash1 + hash2 + mergeValHash)) % 9)));
        break;
      }

      if (mergeVal.length() == (++mergeValIdx)) {
        mergeValIdx = 0;
      }
    }

    //
    // more shuffling
    mixUp(val1.length(), secLen, tmp);

    //
    // copy the chars into the result
    for (int i = 0; (i < secLen); ++i) {
      returnVal[i] = (byte)tmp.charAt(i);
    }

    return (returnVal);
  }

  private static int getHashValue(Object key, int mod) {
    int hash = key.hashCode();

    // The hashCode is made non-negative before the modulus. Integer.MIN_VALUE stays negative after
    // negation, but with mod 1000 the result is -648, which can push the char offsets below their
    // base.
    hash = ((0 > hash) ? -hash : hash);
    hash = ((0 != mod) ? (hash % mod) : hash);
    return (hash);
  }

  private static void mixUp(int key1, int key2, byte[] data) {
    StringBuilder sb = new StringBuilder(new String(data, StandardCharsets.ISO_8859_1));

    mixUp(key1, key2, sb);

    for (int i = 0; (i < sb.length()); ++i) {
      data[i] = (byte)sb.charAt(i);
    }
  }

  /**
   * Swaps alternate pairs from both ends inward, then swaps the chars at positions key1 and key2,
   * each taken modulo the length. This depends only on the lengths, so it is repeatable for equal
   * inputs.
   */
  private static void mixUp(int key1, int key2, StringBuilder data) {
    if ((null == data) || (0 == data.length())) {
      return;
    }

    int i = 0;
    int il = (data.length() - 1);

    while (i < il) {
      char tmp = data.charAt(i);

      data.setCharAt(i, data.charAt(il));
      data.setCharAt(il, tmp);
      i += 2;
      il -= 2;
    }

    int k1 = (key1 % data.length());
    int k2 = (key2 % data.length());

    if (k1 != k2) {
      char tmp = data.charAt(k1);

      data.setCharAt(k1, data.charAt(k2));
      data.setCharAt(k2, tmp);
    }
  }

  private static void fillWithDigitsAndLetters(int val1, int val2, StringBuilder mergeVal, byte[] returnVal) {
    if ((null == returnVal) || (0 == returnVal.length)) {
      return;
    }

    fillWithDigitsAndLetters(val1, val2, returnVal);

    int il = returnVal.length;

    //
    // plant seeds of digits/letters in the base array
    if (1 <= mergeVal.length()) {
      // Seeds are planted at the middle, the first and the last positions. With a length of 1 or 2
      // the later writes overwrite the earlier ones.
      returnVal[(il / 2)] = (byte)mergeVal.charAt(0);
    }

    if (2 <= mergeVal.length()) {
      returnVal[0] = (byte)mergeVal.charAt((mergeVal.length() - 1));
    }

    if (3 <= mergeVal.length()) {
      returnVal[(il - 1)] = (byte)mergeVal.charAt(1);
    }
  }

  private static void fillWithDigitsAndLetters(int val1, int val2, byte[] returnVal) {
    if ((null == returnVal) || (0 == returnVal.length)) {
      return;
    }

    int il = returnVal.length;

    val1 = (val1 % 25);
    val2 = (val2 % 25);

    // The digit sequence starts at length % 9 and wraps after 8, so '9' is never produced.
    int val3 = (il % 9);

    //
    // repeating upper case, lower case, digit
    for (int i = 0; (i < il); ++i) {
      if (0 == (i % 3)) {
        //
        // uc - starts with val1
        returnVal[i] = (byte)(65 + val1);

        if ((25 == ++val1)) {
          val1 = 0;
        }
      }
      else if (1 == (i % 3)) {
        //
        // lc - starts with val2
        returnVal[i] = (byte)(97 + val2);

        if (25 == ++val2) {
          val2 = 0;
        }
      }

      //
      // digits - begins with il % 9
      if (2 == (i % 3)) {
        returnVal[i] = (byte)(48 + val3);

        if (9 == ++val3) {
          val3 = 0;
        }
      }
    }
  }
}
