package internal.atlaslite.jcce.encoding;

import internal.atlaslite.jcce.util.HexUtil;
import internal.atlaslite.jcce.util.RandomUtil;
import internal.atlaslite.jcce.util.StringUtil;

/**
 * Utility class for transporting and translating text to and an alternative 
 * cipher text representation providing cursory obfuscation. 
 * 
 * It is useful only for preventing casual data inspection and provides no
 * protection against targeted attacks.  
 */
public class ObfuscatedString
   {
   //--------------------------------------------------------------------------
   
   /**
    * Constructor.  Use this constructor to create an object from a clear 
    * string, using a random salt byte.
    * 
    * @param i_strClear Cleartext string
    */
   ObfuscatedString(String i_strClear)
      {
      // A new random salt per object means the same text gives different cipher text each time.
      this ( i_strClear, RandomUtil.generateRandomByteArray(1, true)[0] );
      }
   
   //--------------------------------------------------------------------------
   
   /**
    * Constructor.  Use this constructor to create a cipher representation from
    * a clear string with the given salt byte.
    * 
    * @param i_strClear Cleartext string
    * @param i_bSalt Salt byte
    */
   ObfuscatedString(String i_strClear, final byte i_bSalt)
      {
      if  (  null == i_strClear )
         {
         // Null is stored as "", so getClearText never returns null.
         i_strClear = "";
         }
      
      m_oByteArray = new ObfuscatedByteArray( StringUtil.toUTF8Bytes( i_strClear), i_bSalt);
      }
   
   //--------------------------------------------------------------------------
   
   /**
    * Returns the clear text string
    * 
    * @return Clear text
    */
   public String getClearText()
      {
      return ( StringUtil.toUTF8String( m_oByteArray.getClear()));
      }
   
   //--------------------------------------------------------------------------
   
   /**
    * Creates the hex encoded on-disk/on-the-wire representation of the clear 
    * string
    * 
    * @return On-disk/on-the-wire representation
    */
   public String getCipherText()
      {
      // The hex text starts with two digits for the salt, followed by two per UTF-8 byte of the
      // clear text.
      return ( HexUtil.bytesToHex(m_oByteArray.getCipher()));
      }
   
   //--------------------------------------------------------------------------

   /**
    * Returns a {@link ObfuscatedString} that was encoded from its current state
    * by using a
    * 
    *    1.  XOR operation over the characters of the string using the 
    *        specified byte value
    *    
    *    2.  Hex encoding over the resultant string
    * 
    * @param i_strCipherText Cipher Text value
    * 
    * @return Decoded object
    */
   public static ObfuscatedString fromCipherText ( String i_strCipherText)
      {
      if ( null == i_strCipherText )
         {
         // Null or empty cipher text gives an empty clear text with a fresh random salt.
         i_strCipherText = "";
         }
      final ObfuscatedByteArray oByteArray 
         = ObfuscatedByteArray.fromCipher(HexUtil.hexToBytes(i_strCipherText));
      
      // The clear bytes go through a UTF-8 round trip, so bytes that are not valid UTF-8 may not
      // survive unchanged.
      return ( new ObfuscatedString(StringUtil.toUTF8String( oByteArray.getClear()), oByteArray.getSalt()) );
      }
   
   
   //--------------------------------------------------------------------------
   
   public static ObfuscatedString fromClearText( final String i_strClear)
      {
      return ( new ObfuscatedString( i_strClear));
      }
   
   //--------------------------------------------------------------------------
   
   public static ObfuscatedString fromClearText( final String i_strClear, final byte i_bSalt)
      {
      return ( new ObfuscatedString( i_strClear, i_bSalt));
      }
   
   //--------------------------------------------------------------------------
   
   private final ObfuscatedByteArray m_oByteArray;
   }

/* end ObfuscatedString.java */
