package internal.atlaslite.jcce.encoding;

import internal.atlaslite.jcce.io.MemoryOutputStream;
import internal.atlaslite.jcce.util.ArrayUtil;
import internal.atlaslite.jcce.util.RandomUtil;

import java.io.IOException;

/**
 * Holds a byte array together with its XOR-obfuscated representation
 */
public class ObfuscatedByteArray
   {
   //--------------------------------------------------------------------------
   
   /**
    * Constructor.  Use this constructor to create an object from a clear byte
    * array, using a random salt byte.
    * 
    * @param i_arbClear Clear byte array
    */
   ObfuscatedByteArray(final byte [] i_arbClear)
      {
      // A single random byte is the salt; the true argument's meaning is up to RandomUtil.
      this ( i_arbClear, RandomUtil.generateRandomByteArray(1, true)[0]);
      }
   
   //--------------------------------------------------------------------------
   
   /**
    * Constructor.  Use this constructor to create an object from a clear
    * byte array with the given salt byte.
    * 
    * @param i_arbClear Cleartext array
    * @param i_bSalt Salt byte
    */
   ObfuscatedByteArray(final byte [] i_arbClear, final byte i_bSalt)
      {
      byte [] arbCipher;
      
      m_byteSalt = i_bSalt;
      
      // The caller's array is kept as is, so changing it later changes getClear but not the stored
      // cipher.
      m_arClear = i_arbClear;
            
      arbCipher = m_arClear;
      
      // A null clear array gives a null cipher and not a bare salt byte.
      if  (  null != i_arbClear )
         {
         // The salt is stored in front of the data: clear {0x01,0x02} with salt 0x10 becomes
         // {0x10,0x11,0x12}.
         final byte [] arbTemp = new byte[i_arbClear.length+1];
         
         arbTemp [ 0 ] = m_byteSalt;
         
         for ( int nBytePos = 0; nBytePos < m_arClear.length; nBytePos++ )
         	{
            arbTemp [ nBytePos + 1 ] = (byte ) ( ( m_arClear [ nBytePos ] ^ m_byteSalt) & 0xFF );         
         	}
         
         arbCipher = arbTemp;
         }
      
      m_arCipher = arbCipher;     
      }
   
   //--------------------------------------------------------------------------
   
   /**
    * Returns the salt byte
    * 
    * @return Salt byte
    */
   byte getSalt()
      {
      return ( m_byteSalt);
      }   
   
   //--------------------------------------------------------------------------
   
   /**
    * Returns the clear byte array (if the original string had any clear 
    * content)
    * 
    * @return Array of in memory characters or null
    */
   public byte [] getClear()
      {
      return ( m_arClear);
      }
   
   //--------------------------------------------------------------------------
   
   /**
   * Creates the on-disk/on-the-wire representation of the clear string
   * 
   * @return On-disk/on-the-wire representation or null if the clear array
   * is null
   */
   public byte [] getCipher()
      {
      return ( m_arCipher);
      }
   
   //--------------------------------------------------------------------------
   
   /**
    * Returns an {@link ObfuscatedByteArray} that was encoded from a byte array
    * at its current state by using a
    * 
    *    1.  Use the first element of the byte array as the salt byte
    *    
    *    2.  Treat all remaining elements as on-disk/on-the-wire byte array
    * 
    * @param i_arbCipherValue Byte array
    * 
    * @return Decoded object
    */
   public static ObfuscatedByteArray fromCipher(final byte [] i_arbCipherValue)
      {
      if ( ArrayUtil.isEmpty( i_arbCipherValue) )
         {
         // An empty or null cipher gives an empty clear array with a random salt, not null.
         return( new ObfuscatedByteArray( new byte [] {}));
         }
      
      final byte bSalt = i_arbCipherValue [ 0 ];
      
      try( final MemoryOutputStream moStr = new MemoryOutputStream();)
         {
         for  ( int nBytePos = 1; nBytePos < i_arbCipherValue.length; nBytePos++)
            {
            // XOR with the same salt reverses the constructor: 0x11^0x10 gives 0x01.
            moStr.write( (i_arbCipherValue [ nBytePos] ^ bSalt) & 0xFF);
            }
         
         // The rebuilt object uses the same salt, so getCipher gives back the same bytes as the
         // input.
         return ( new ObfuscatedByteArray( moStr.toByteArray(), bSalt));
         }
      catch  (  IOException e)
         {
         throw ( new IllegalStateException ( "Unexpected exception", e));
         }
      }
   
   //--------------------------------------------------------------------------
   
   public static ObfuscatedByteArray fromClear ( final byte [] i_arbClear)
      {
      return ( new ObfuscatedByteArray( i_arbClear));
      }
   
   //--------------------------------------------------------------------------
   
   public static ObfuscatedByteArray fromClear ( final byte [] i_arbClear, final byte i_bSalt)
      {
      return ( new ObfuscatedByteArray( i_arbClear, i_bSalt));
      }
   
   //--------------------------------------------------------------------------
   
   
   private final byte m_byteSalt;

   private final byte [] m_arClear;
   private final byte [] m_arCipher;
   }

/* end ObfuscatedByteArray.java */
