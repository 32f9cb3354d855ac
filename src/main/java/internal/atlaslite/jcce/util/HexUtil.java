/*
 * Converts between bytes and hexadecimal text and renders byte arrays as a hex dump. Encoding
 * looks up each 4-bit nibble in one of two 16-character tables, lower or upper case, and each
 * public pair of overloads differs only in which table it passes to a shared private worker.
 * Decoding pairs characters high nibble first and rejects odd lengths and non-hex characters with
 * InvalidParameterException. toFormattedHex combines byteToHex with a control-character test over
 * a static range list to lay out labelled rows of hex beside their printable characters.
 */
package internal.atlaslite.jcce.util;

import internal.atlaslite.jcce.convenience.Duet;

import java.math.BigInteger;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collection;

public class HexUtil {

  /**
   * Indexed by nibble value, so entry n is the digit for n; both tables must keep exactly 16
   * entries in order.
   */
  private static final char[] LC_HEX_CHARS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
  private static final char[] UC_HEX_CHARS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

  // not instantiable
  private HexUtil() {
  }

  ///
  /// To Hex
  ///
  public static boolean isHexChar(char hexChar) {
    if ((hexChar >= '0') && (hexChar <= '9')) {
      return true;
    }

    if ((hexChar >= 'A') && (hexChar <= 'F')) {
      return true;
    }

    if ((hexChar >= 'a') && (hexChar <= 'f')) {
      return true;
    }

    return false;
  }

  /**
   * Accepts only non-null text of even length that BigInteger reads as base 16 with no sign, so
   * "0a1B" passes while "abc" and "-0a1" fail; signs are rejected first because BigInteger would
   * accept a leading '-' or '+'.
   */
  public static boolean isLikelyHexString(String s) {
    if (null == s) {
      return false;
    }
    if (0 != (s.length() % 2)) {
      return false;
    }
    if ((-1 != s.indexOf("-")) || (-1 != s.indexOf("+"))) {
      return false;
    }
    // The parsed value is discarded and only whether parsing throws matters; an empty string makes
    // BigInteger throw NumberFormatException, giving false.
    try {
      new BigInteger( s, 16 );
      return true;
    } catch( Throwable t ) {
      return false;
    }
  }

  public static boolean isLikelyHexString(byte[] bytes) {
    if (null != bytes) {
      return isLikelyHexString( new String( bytes, StringUtil.US_ASCII ) );
    }
    return false;
  }

  public static String bytesToHex(byte[] bytes) {
    return bytesToHex(bytes, LC_HEX_CHARS);
  }

  public static String bytesToHexUC(byte[] bytes) {
    return bytesToHex(bytes, UC_HEX_CHARS);
  }

  /**
   * Null gives an empty string. The shift sign-extends negative bytes, so the mask is needed:
   * (byte) 0xA7 yields indexes 10 and 7, giving "a7".
   */
  private static String bytesToHex(byte[] bytes, char[] hex_chars) {
    if (null != bytes) {
      StringBuilder sb = new StringBuilder(bytes.length * 2);
      for (byte b : bytes) {
        sb.append(hex_chars[(b >> 4) & 0x0f]);
        sb.append(hex_chars[b & 0x0f]);
      }
      return sb.toString();
    }
    else {
      return "";
    }
  }

  public static String bytesToHex(byte[] bytes, int len) {
    return bytesToHex(bytes, len, LC_HEX_CHARS);
  }

  public static String bytesToHexUC(byte[] bytes, int len) {
    return bytesToHex(bytes, len, UC_HEX_CHARS);
  }

  private static String bytesToHex(byte[] bytes, int len, char[] hex_chars) {
    if (bytes != null) {
      if ((len > 0) && (bytes.length > len)) {
        StringBuilder sb = new StringBuilder(len * 2 + 3);

        // Shows len / 2 bytes from each end around "...": 10 bytes with len 4 give bytes 0-1,
        // "...", bytes 8-9, 11 characters in all; an odd len such as 5 shows only 4 bytes.
        int midLen = len / 2;

        for (int i = 0; i < midLen; i++) {
          sb.append(hex_chars[(bytes[i] >> 4) & 0x0f]);
          sb.append(hex_chars[bytes[i] & 0x0f]);
        }
        sb.append("...");
        for (int i = bytes.length - midLen; i < bytes.length; i++) {
          sb.append(hex_chars[(bytes[i] >> 4) & 0x0f]);
          sb.append(hex_chars[bytes[i] & 0x0f]);
        }
        return sb.toString();
      }
      else {
        // len not positive or array not longer than len: no abbreviation
        return HexUtil.bytesToHex(bytes);
      }
    }
    else {
      return "";
    }
  }

  public static char[] bytesToHexChars(byte[] bytes) {
    return bytesToHexChars(bytes, LC_HEX_CHARS);
  }

  public static char[] bytesToHexCharsUC(byte[] bytes) {
    return bytesToHexChars(bytes, UC_HEX_CHARS);
  }

  /**
   * Unlike the String variants, null is not checked, so bytes.length throws NullPointerException;
   * an empty array gives an empty char array.
   */
  private static char[] bytesToHexChars(byte[] bytes, char[] hex_chars) {
    char[] hexChars = new char[bytes.length * 2];

    int i = 0;
    for (byte b : bytes) {
      hexChars[i++] = hex_chars[(b >> 4) & 0x0f];
      hexChars[i++] = hex_chars[b & 0x0f];

    }
    return hexChars;
  }

  public static String byteToHex(byte b) {
    StringBuilder sb = new StringBuilder();
    // The byte is promoted to int with sign extension before >>>, and the mask keeps only the high
    // nibble, so (byte) 0xA7 gives 'a' then '7'.
    sb.append(toHexChar((b >>> 4) & 0x0f));
    sb.append(toHexChar(b & 0x0f));
    return sb.toString();
  }

  public static String byteToHexUC(byte b) {
    StringBuilder sb = new StringBuilder();
    sb.append(toHexCharUC((b >>> 4) & 0x0f));
    sb.append(toHexCharUC(b & 0x0f));
    return sb.toString();
  }

  /**
   * Encodes the bytes of the decimal text in the platform default charset, not the number itself:
   * with an ASCII-compatible default, 12 gives "3132" and -1 gives "2d31".
   */
  public static String toHexString(int val) {
    String s = "";
    String valStr = val + "";
    for (byte b : valStr.getBytes()) {
      s += byteToHex(b);
    }
    return s;
  }

  public static String toHexStringUC(int val) {
    String s = "";
    String valStr = val + "";
    for (byte b : valStr.getBytes()) {
      s += byteToHexUC(b);
    }
    return s;
  }

  /**
   * Only the low four bits are used, so 0x1F gives 'f' and 16 gives '0'; the byte overloads
   * likewise map (byte) -1 to 'f'.
   */
  public static char toHexChar(int i) {
    return LC_HEX_CHARS[i & 0x0f];
  }

  public static char toHexCharUC(int i) {
    return UC_HEX_CHARS[i & 0x0f];
  }

  public static char toHexChar(byte i) {
    return LC_HEX_CHARS[i & 0x0f];
  }

  public static char toHexCharUC(byte i) {
    return UC_HEX_CHARS[i & 0x0f];
  }

  ///
  /// From Hex
  ///
  public static byte[] hexToBytes(String hexString) {
    if ((hexString.length() % 2) != 0) {
      // string length is not even
      throw new InvalidParameterException("hexToByte called with odd number of characters");
    }
    // Each output byte takes two characters, high nibble first, so "0aFF" becomes {0x0a, (byte)
    // 0xff}; null input throws NullPointerException at length(), and a non-hex character throws
    // from hexToByte(char).
    byte[] b = new byte[hexString.length() / 2];
    for (int i = 0; i < b.length; i++) {
      b[i] = hexToByte(hexString.charAt(i * 2), hexString.charAt(i * 2 + 1));
    }
    return b;
  }

  public static byte hexToByte(char high, char low) {
    // For 'f','f' this is 15 | 240 = 255, which the cast stores as -1.
    return (byte) (hexToByte(low) | (hexToByte(high) << 4));
  }

  /**
   * Takes a char representing a hex digit (0-9a-fA-F) and returns its value (0-15).
   */
  public static byte hexToByte(char hexDigit) {
    if ((hexDigit >= '0') && (hexDigit <= '9')) {
      return (byte) (hexDigit - '0');
    }
    else if ((hexDigit >= 'A') && (hexDigit <= 'F')) {
      return (byte) (hexDigit - 'A' + 10);
    }
    else if ((hexDigit >= 'a') && (hexDigit <= 'f')) {
      return (byte) (hexDigit - 'a' + 10);
    }
    else {
      throw new InvalidParameterException("Cannot convert character " + hexDigit + " into a hex byte");
    }
  }

  /**
   * Inclusive ranges of unsigned byte values that toFormattedHex prints as '.' in its character
   * column.
   */
  private static final Collection<Duet<Integer, Integer>> CONTROL_CHARACTER_RANGES;

  static {
    CONTROL_CHARACTER_RANGES = new ArrayList();
    CONTROL_CHARACTER_RANGES.add(new Duet(0, 31));
    CONTROL_CHARACTER_RANGES.add(new Duet(127, 254));
  }

  private static final boolean isControlCharacter(byte b) {
    // compare as unsigned so the upper range can match
    int value = b & 0xff;
    for (Duet<Integer, Integer> d : CONTROL_CHARACTER_RANGES) {
      if ((value >= d.first) && (value <= d.second)) {
        return true;
      }
    }
    return false;
  }

  public static String toFormattedHex(byte[] bytes, int rowLen) {
    StringBuilder sb = new StringBuilder();
    if ((null == bytes) || (0 == bytes.length)) {
      return sb.toString();
    }

    // Labels are zero-padded to the digit count of the array length, so a 100-byte array gets
    // three-digit labels such as [001-016].
    int digits = new String(bytes.length + "").length();
    String format = "%0" + digits + "d";

    // Odd row lengths are rounded up so each row splits into two equal halves; 7 becomes 8.
    if (0 != (rowLen % 2)) {
      rowLen++;
    }
    int spaceFreq = rowLen / 2;

    // Width of a full hex column: three characters per byte plus one "- " separator, which falls
    // only at j = rowLen / 2. With rowLen 16 this is 50.
    int regularLen = (rowLen * 3) + 2;

    for (int i = 0; i < bytes.length; i += rowLen) {
      String str = String.format(format, (i + 1));
      String end = String.format(format, (i + rowLen));

      sb.append("[").append(str).append("-").append(end).append("] ");

      int substandardLen = 0;
      for (int j = 0; (j < rowLen) && (j + i < bytes.length); j++) {
        if ((0 != j) && (0 == (j % spaceFreq))) {
          sb.append("- ");
          substandardLen += 2;
        }
        sb.append(HexUtil.byteToHex(bytes[i + j])).append(" ");
        substandardLen += 3;
      }
      // Pads a short final row so its characters line up with full rows: 10 bytes at rowLen 16 use
      // 10 * 3 + 2 = 32 columns, so 18 spaces follow.
      if (substandardLen != regularLen) {
        int diff = regularLen - substandardLen;
        for (int j = 0; j < diff; j++) {
          sb.append(" ");
        }
      }

      // Prints the same bytes again as characters, with " - " at the same midpoint as in the hex
      // column.
      for (int j = 0; (j < rowLen) && (j + i < bytes.length); j++) {
        if ((0 != j) && (0 == (j % spaceFreq))) {
          sb.append(" - ");
        }
        if (HexUtil.isControlCharacter(bytes[i + j])) {
          sb.append(".");
        }
        else {
          // Bytes are read unsigned, so values 128..255 map to Latin-1 code points.
          sb.append((char) (bytes[i + j] & 0xff));
        }
      }
      sb.append("\n");
    }
    return sb.toString();
  }

}
