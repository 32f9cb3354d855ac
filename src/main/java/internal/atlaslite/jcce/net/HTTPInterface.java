/*
 * Carries an IPv4 address, a TCP port and an SSL flag, and converts them to and from two
 * fixed-size salted encodings: an 8-byte array and a 15-character string of hex pairs plus one
 * flag letter. Every instance holds a one-byte salt. The encoders XOR it into each address byte
 * and each port byte, and the decoding constructors read the salt from the leading position and
 * XOR it out again. The salt is left out of equals, hashCode and compareTo, so instances that
 * differ only in salt compare as equal.
 */
package internal.atlaslite.jcce.net;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.util.ByteUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.HexUtil;
import internal.atlaslite.jcce.util.RandomUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.security.InvalidParameterException;
import java.util.StringTokenizer;

public class HTTPInterface implements Comparable<HTTPInterface>, HasBuildString
{
  /**
   * Dotted IPv4 text; toBinary and toString need exactly four dot-separated parts, each parsed as
   * one unsigned byte, and throw otherwise.
   */
  private String m_strIpAddress;
  private int m_iPort;
  private boolean m_bSSL;
  /**
   * Byte XORed into the address and port bytes of both encodings; the flag letter is written
   * without it.
   */
  private byte m_byteSalt;
  /**
   * Two hex characters each for the salt and the four address bytes, four for the port, and one
   * flag letter: 2+8+4+1 = 15.
   */
  public static final int FIXED_SIZE_AS_STRING = 15;
  /**
   * Salt, four address bytes, two port bytes and the flag byte.
   */
  public static final int FIXED_SIZE_AS_BYTES = 8;
  /**
   * Character offsets into the string form; each start is the previous start plus its size, so the
   * port at 10 spans indexes 10 to 13 and the flag sits at 14.
   */
  private static final int AS_STRING_INDEX_SALT = 0;
  private static final int AS_STRING_INDEX_IPADDRESS1 = 2;
  private static final int AS_STRING_INDEX_IPADDRESS2 = 4;
  private static final int AS_STRING_INDEX_IPADDRESS3 = 6;
  private static final int AS_STRING_INDEX_IPADDRESS4 = 8;
  private static final int AS_STRING_INDEX_PORT = 10;
  private static final int AS_STRING_INDEX_SSL = 14;
  private static final int AS_STRING_SIZE_SALT = 2;
  private static final int AS_STRING_SIZE_IPADDRESS1 = 2;
  private static final int AS_STRING_SIZE_IPADDRESS2 = 2;
  private static final int AS_STRING_SIZE_IPADDRESS3 = 2;
  private static final int AS_STRING_SIZE_IPADDRESS4 = 2;
  private static final int AS_STRING_SIZE_PORT = 4;
  /**
   * Byte offsets into the binary form, relative to the caller's offset; the port takes indexes 5
   * and 6.
   */
  private static final int AS_BYTE_INDEX_SALT = 0;
  private static final int AS_BYTE_INDEX_IPADDRESS1 = 1;
  private static final int AS_BYTE_INDEX_IPADDRESS2 = 2;
  private static final int AS_BYTE_INDEX_IPADDRESS3 = 3;
  private static final int AS_BYTE_INDEX_IPADDRESS4 = 4;
  private static final int AS_BYTE_INDEX_PORT = 5;
  private static final int AS_BYTE_INDEX_SSL = 7;
  /**
   * Flag value written for SSL; the decoders treat any other value, not only 'C', as cleartext.
   */
  private static final char SSL_SPECIFIER = 'S';
  private static final char CLEARTEXT_SPECIFIER = 'C';

  /**
   * Constructor
   * 
   * @param strIpAddress IP Address
   * @param iPort Port
   * @param bSSL Use SSL
   */
  public HTTPInterface( String strIpAddress, int iPort, boolean bSSL )
  {
    m_strIpAddress = strIpAddress;
    m_iPort = iPort;
    m_bSSL = bSSL;
    // A fresh salt per instance, so the same address and port encode differently each time an
    // instance is built this way.
    m_byteSalt = (byte) RandomUtil.generateRandom(0, 255, true);
  }
  
  /**
   * Constructor
   * 
   * @param httpi HTTPInterface to create a copy of.
   */
  public HTTPInterface( HTTPInterface httpi )
  {
    m_strIpAddress = httpi.getIpAddress();
    m_iPort = httpi.getPort();
    m_bSSL = httpi.isSSL();
    // Keeps the source's salt, so the copy's encodings match the original's.
    m_byteSalt = httpi.getSalt();
  }

  /**
   * Constructor
   * @param strEncoded String encoded real server identifier
   */
  public HTTPInterface( String strEncoded )
  {
    // Only the length is checked here; the characters must also be valid hex for the decoding
    // below.
    if ((null == strEncoded) || (FIXED_SIZE_AS_STRING != strEncoded.length()))
    {
      throw new InvalidParameterException("Invalid Hex Encoded Real Server Id: "+strEncoded);
    }

    // The salt comes first and is stored unsalted, because every later pair is XORed with it.
    m_byteSalt = HexUtil.hexToBytes(strEncoded.substring(AS_STRING_INDEX_SALT, AS_STRING_INDEX_SALT+AS_STRING_SIZE_SALT))[0];

    StringBuilder strBld = new StringBuilder();

    byte[] byteArr = HexUtil.hexToBytes(strEncoded.substring(AS_STRING_INDEX_IPADDRESS1, AS_STRING_INDEX_IPADDRESS1+AS_STRING_SIZE_IPADDRESS1));
    // XOR undoes the salting done by toString: with salt 0x0F, an encoded pair CF gives 0xCF ^
    // 0x0F = 0xC0, shown as 192 by the unsigned conversion.
    byteArr[0] = (byte) (byteArr[0] ^ m_byteSalt);
    strBld.append(ByteUtil.toStringUnsignedByte(byteArr[0]));
    strBld.append(".");

    byteArr = HexUtil.hexToBytes(strEncoded.substring(AS_STRING_INDEX_IPADDRESS2, AS_STRING_INDEX_IPADDRESS2+AS_STRING_SIZE_IPADDRESS2));
    byteArr[0] = (byte) (byteArr[0] ^  m_byteSalt);
    strBld.append(ByteUtil.toStringUnsignedByte(byteArr[0]));
    strBld.append(".");

    byteArr = HexUtil.hexToBytes(strEncoded.substring(AS_STRING_INDEX_IPADDRESS3, AS_STRING_INDEX_IPADDRESS3+AS_STRING_SIZE_IPADDRESS3));
    byteArr[0] = (byte) (byteArr[0] ^ m_byteSalt);
    strBld.append(ByteUtil.toStringUnsignedByte(byteArr[0]));
    strBld.append(".");

    byteArr = HexUtil.hexToBytes(strEncoded.substring(AS_STRING_INDEX_IPADDRESS4, AS_STRING_INDEX_IPADDRESS4+AS_STRING_SIZE_IPADDRESS4));
    byteArr[0] = (byte) (byteArr[0] ^ m_byteSalt);
    strBld.append(ByteUtil.toStringUnsignedByte(byteArr[0]));

    m_strIpAddress = strBld.toString();

    // Four hex characters give the two port bytes, each unsalted separately before they are joined
    // into the port number.
    byteArr = HexUtil.hexToBytes(strEncoded.substring(AS_STRING_INDEX_PORT, AS_STRING_INDEX_PORT + AS_STRING_SIZE_PORT));
    byteArr[0] = (byte)(byteArr[0] ^ m_byteSalt);
    byteArr[1] = (byte)(byteArr[1] ^ m_byteSalt);

    m_iPort = ByteUtil.getIntFromTwoBytes(byteArr, 0);

    // m_bSSL keeps its default false unless the flag character is 'S'.
    if (strEncoded.charAt(AS_STRING_INDEX_SSL) == SSL_SPECIFIER)
    {
      m_bSSL = true;
    }
  }

  /**
   * Constructor
   * @param byteArr Byte[] encoded interface
   * @param iOffset Offset to index
   */
  public HTTPInterface( byte[] byteArr, int iOffset )
  {
    if (null == byteArr)
    {
      throw new InvalidParameterException("No binary data provided to create an HTTPInterface.");
    }

    // Requires eight bytes starting at iOffset; for example, a 10-byte buffer allows offsets 0 to
    // 2.
    if (iOffset + FIXED_SIZE_AS_BYTES > byteArr.length)
    {
      throw new InvalidParameterException("Too few bytes in binary data to fully create an HTTPInterface. Buffer has "+byteArr.length
          +"bytes, and last required index is "+(iOffset + FIXED_SIZE_AS_BYTES));
    }

    m_byteSalt = byteArr[iOffset + AS_BYTE_INDEX_SALT];
    // Unsalts indexes 1 through 6 (address and port) in the caller's array itself, so after
    // construction those bytes hold plain values; the salt at 0 and the flag at 7 are left as they
    // are.
    for (int i = 1; i < AS_BYTE_INDEX_SSL; i++)
    {
      byteArr[iOffset + i] = (byte)(byteArr[iOffset + i] ^ m_byteSalt);
    }

    StringBuilder strBld = new StringBuilder();
    strBld.append(ByteUtil.toStringUnsignedByte(byteArr[iOffset + AS_BYTE_INDEX_IPADDRESS1]));
    strBld.append(".");
    strBld.append(ByteUtil.toStringUnsignedByte(byteArr[iOffset + AS_BYTE_INDEX_IPADDRESS2]));
    strBld.append(".");
    strBld.append(ByteUtil.toStringUnsignedByte(byteArr[iOffset + AS_BYTE_INDEX_IPADDRESS3]));
    strBld.append(".");
    strBld.append(ByteUtil.toStringUnsignedByte(byteArr[iOffset + AS_BYTE_INDEX_IPADDRESS4]));

    m_strIpAddress = strBld.toString();

    m_iPort = ByteUtil.getIntFromTwoBytes(byteArr, iOffset + AS_BYTE_INDEX_PORT);

    // The flag byte is compared with the character 'S'; any other byte means cleartext.
    if ((byteArr[iOffset + AS_BYTE_INDEX_SSL]) == SSL_SPECIFIER)
    {
      m_bSSL = true;
    }
  }
  
  /** Randomize any values found in the HTTPInterface that don't have
    * to stay static.
    * 
    * @param httpi HTTPInterface to create a copy of.
    * @return HTTPInterface
    */
  public static HTTPInterface randomize( HTTPInterface httpi )
  {
    // Builds a new instance through the three-argument constructor, keeping the address, port and
    // flag but drawing a new salt.
    return(new HTTPInterface(httpi.getIpAddress(), httpi.getPort(), httpi.isSSL()));
  }

  public String getIpAddress()
  {
    return m_strIpAddress;
  }

  public int getPort()
  {
    return m_iPort;
  }

  public boolean isSSL()
  {
    return m_bSSL;
  }

  public byte getSalt()
  {
    return m_byteSalt;
  }

  public byte[] toBinary()
  {
    // The layout follows the AS_BYTE_INDEX constants, so the result can be read back by the
    // byte-array constructor at offset 0.
    byte[] byteArr = new byte[8];

    byteArr[AS_BYTE_INDEX_SALT] = m_byteSalt;

    if (null != m_strIpAddress)
    {
      StringTokenizer strTokenizer = new StringTokenizer(m_strIpAddress, ".", false);
      // StringTokenizer skips empty parts between dots, so "1..2.3.4" also counts as four tokens.
      if (4 == strTokenizer.countTokens())
      {
        byteArr[AS_BYTE_INDEX_IPADDRESS1] = ByteUtil.parseUnsignedByte(strTokenizer.nextToken());
        byteArr[AS_BYTE_INDEX_IPADDRESS1] = (byte)(byteArr[AS_BYTE_INDEX_IPADDRESS1] ^ m_byteSalt);

        byteArr[AS_BYTE_INDEX_IPADDRESS2] = ByteUtil.parseUnsignedByte(strTokenizer.nextToken());
        byteArr[AS_BYTE_INDEX_IPADDRESS2] = (byte)(byteArr[AS_BYTE_INDEX_IPADDRESS2] ^ m_byteSalt);

        byteArr[AS_BYTE_INDEX_IPADDRESS3] = ByteUtil.parseUnsignedByte(strTokenizer.nextToken());
        byteArr[AS_BYTE_INDEX_IPADDRESS3] = (byte)(byteArr[AS_BYTE_INDEX_IPADDRESS3] ^ m_byteSalt);

        byteArr[AS_BYTE_INDEX_IPADDRESS4] = ByteUtil.parseUnsignedByte(strTokenizer.nextToken());
        byteArr[AS_BYTE_INDEX_IPADDRESS4] = (byte)(byteArr[AS_BYTE_INDEX_IPADDRESS4] ^ m_byteSalt);
      }
      else
      {
        throw new InvalidParameterException("Invalid IP address (" + m_strIpAddress + ") found in a real server identifier.");
      }
    }
    else
    {
      throw new InvalidParameterException("Null IP address found in a real server identifier.");
    }

    // Both port bytes are salted after being written, matching the separate unsalting in the
    // decoders.
    ByteUtil.putIntToTwoBytes(byteArr, AS_BYTE_INDEX_PORT, m_iPort);
    byteArr[AS_BYTE_INDEX_PORT] = (byte) (byteArr[AS_BYTE_INDEX_PORT] ^ m_byteSalt);
    byteArr[AS_BYTE_INDEX_PORT+1] = (byte) (byteArr[AS_BYTE_INDEX_PORT+1] ^ m_byteSalt);

    if (m_bSSL)
    {
      // The flag byte is stored unsalted.
      byteArr[AS_BYTE_INDEX_SSL] = SSL_SPECIFIER;
    }
    else
    {
      byteArr[AS_BYTE_INDEX_SSL] = CLEARTEXT_SPECIFIER;
    }

    return(byteArr);
  }

  /**
   * Produces the 15-character form read by the String constructor, not a readable description;
   * buildString and toString(int) give the readable one.
   */
  public String toString()
  {
    StringBuilder strBld = new StringBuilder();

    strBld.append(HexUtil.byteToHex(m_byteSalt));

    if (null != m_strIpAddress)
    {
      StringTokenizer strTokenizer = new StringTokenizer(m_strIpAddress, ".", false);
      if (4 == strTokenizer.countTokens())
      {
        // Each address part is parsed, salted and written as two hex characters, in the same order
        // the String constructor reads them back.
        strBld.append(HexUtil.byteToHex((byte) (ByteUtil.parseUnsignedByte(strTokenizer.nextToken()) ^ m_byteSalt)));
        strBld.append(HexUtil.byteToHex((byte) (ByteUtil.parseUnsignedByte(strTokenizer.nextToken()) ^ m_byteSalt)));
        strBld.append(HexUtil.byteToHex((byte) (ByteUtil.parseUnsignedByte(strTokenizer.nextToken()) ^ m_byteSalt)));
        strBld.append(HexUtil.byteToHex((byte) (ByteUtil.parseUnsignedByte(strTokenizer.nextToken()) ^ m_byteSalt)));
      }
      else
      {
        throw new InvalidParameterException("Invalid IP address (" + m_strIpAddress + ") found in a real server identifier.");
      }
    }
    else
    {
      throw new InvalidParameterException("Null IP address found in a real server identifier.");
    }

    byte[] byteArr = new byte[2];
    ByteUtil.putIntToTwoBytes(byteArr, 0, m_iPort);

    byteArr[0] = (byte) (byteArr[0] ^ m_byteSalt);
    byteArr[1] = (byte) (byteArr[1] ^ m_byteSalt);

    strBld.append(HexUtil.bytesToHex(byteArr));

    if (m_bSSL)
    {
      strBld.append(SSL_SPECIFIER);
    }
    else
    { 
      strBld.append(CLEARTEXT_SPECIFIER);
    }

    return (strBld.toString());
  }

  public boolean equals( Object obj )
  {
    if ( this == obj )
      return (true);

    if (obj instanceof HTTPInterface)
    {
      HTTPInterface httpi = ((HTTPInterface)obj);

      // The salt is not compared, so a randomized copy equals its source; the address test goes
      // through StringUtil.areReferencesEqual.
      return (StringUtil.areReferencesEqual(getIpAddress(), httpi.getIpAddress())
           && (getPort() == httpi.getPort())
           && (isSSL() == httpi.isSSL()));
    }

    return (false);
  }

  public int compareTo( HTTPInterface other )
  {
    String strMyIPAddress = this.getIpAddress();
    String strOtherIPAddress = other.getIpAddress();

    if ( strMyIPAddress == strOtherIPAddress )
    {
      return (0);
    }
    // A null address sorts before any non-null one.
    if ( null == strMyIPAddress )
    {
      return (-1);
    }
    if ( null == strOtherIPAddress )
    {
      return (1);
    }

    int iCompare = strMyIPAddress.compareTo(strOtherIPAddress);
    if ( 0 != iCompare )
    {
      return (iCompare);
    }

    int iMyPort = this.getPort();
    int iOtherPort = other.getPort();

    // could subtract to compare, but instead do a comparison that doesn't risk overflow
    Integer intMyPort = iMyPort;
    Integer intOtherPort = iOtherPort;

    iCompare = intMyPort.compareTo(intOtherPort);
    if ( 0 != iCompare )
    {
      return (iCompare);
    }

    boolean bMySSL = this.isSSL();
    boolean bOtherSSL = other.isSSL();

    if ( bMySSL == bOtherSSL )
    {
      return (0);
    }
    // Addresses and ports being equal, a false flag sorts before true.
    if ( bMySSL && (!bOtherSSL) )
    {
      return (1);
    }

    // MySSL = false, OtherSSL = true
    return (-1);
  }

  public int hashCode()
  {
    // Combines the flag, port and address in that order and leaves out the salt, so it stays
    // consistent with equals.
    return (HashCodeUtil.hash(HashCodeUtil.hash(HashCodeUtil.hash(0, isSSL()), getPort()), getIpAddress()));   
  }

  public StringBuilder buildString( StringBuilder sb, int indentLevel )
  {
    // Lists the address, port and flag one level deeper than the class line; the salt is not
    // shown.
    StringUtil.toStringSimpleClass(sb, this, indentLevel);
    StringUtil.toString(sb, "IP Address", getIpAddress(), indentLevel+1);
    StringUtil.toString(sb, "Port", getPort(), indentLevel+1);
    StringUtil.toString(sb, "SSL", isSSL(), indentLevel+1);

    return (sb);
  }

  public final String toString( int indentLevel )
  {
    return (buildString(new StringBuilder(), indentLevel).toString());
  }
}
