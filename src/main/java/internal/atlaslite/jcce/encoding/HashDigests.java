package internal.atlaslite.jcce.encoding;

import internal.atlaslite.jcce.crypto.HashAlgorithm;
import internal.atlaslite.jcce.util.StringUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hash helpers that return raw digests or encode them through EncodingUtil; the default encoding
 * is Base64.
 */
public class HashDigests
   {
   public static byte [] hashDigest (final byte [] i_arbMessage, 
                                     final String i_strHashAlgorithm) 
               throws NoSuchAlgorithmException
      {
      // getInstance gives a fresh digest, so the reset is not needed for correctness.
      final MessageDigest md = MessageDigest.getInstance(i_strHashAlgorithm);
      
      md.reset();
      
      return ( md.digest ( i_arbMessage));
      }
   
   //--------------------------------------------------------------------------
   
   public static byte [] digest  (  final byte [] i_arbMessage, 
                                    final HashAlgorithm i_eHashAlgorithm) 
         throws NoSuchAlgorithmException
      {
      return ( hashDigest ( i_arbMessage, i_eHashAlgorithm.getName()));
      }

   //--------------------------------------------------------------------------

   public static String hashDigest( final byte [] i_arbMessage, 
                                    final HashAlgorithm i_eHashAlgorithm) 
         throws NoSuchAlgorithmException
      {
      return (hashDigest(i_arbMessage, i_eHashAlgorithm, EncodingType.BASE64));
      }
   
   //--------------------------------------------------------------------------   

   public static String hashDigest  (  final byte [] i_arbMessage, 
                                       final HashAlgorithm i_eHashAlgorithm,
                                       final EncodingType i_eEncodingType) 
         throws NoSuchAlgorithmException, IllegalArgumentException
      {
      // A null encoding type gives Base64; NONE, URL, XML and JSON make EncodingUtil throw
      // IllegalArgumentException.
      final byte [] arbDigest = digest ( i_arbMessage, i_eHashAlgorithm);
      
      return ( EncodingUtil.encode(arbDigest, i_eEncodingType));
      }

   //--------------------------------------------------------------------------   
   
   public static String hashDigest ( final String i_strMessage, 
                                     final HashAlgorithm i_eHashAlgorithm)
         throws NoSuchAlgorithmException
      {
      // Strings are always hashed as UTF-8 bytes, whatever the platform default charset.
      return ( hashDigest ( StringUtil.toUTF8Bytes(i_strMessage), i_eHashAlgorithm));
      }

   //--------------------------------------------------------------------------   
   
   /**
    * Applies SHA-256 to a byte array and returns the result of the hash in 
    * Base64 format
    * 
    * @param i_arbMessage Byte array to hash
    * 
    * @return Base64 string
    */
   public static String sha256Digest(final byte [] i_arbMessage)
      {
      return ( sha256Digest( i_arbMessage, EncodingType.BASE64));
      }
   
   //--------------------------------------------------------------------------   
   
   /**
    * Applies SHA-256 to a byte array and returns the result of the hash in 
    * the specified encoding format
    * 
    * @param i_arbMessage Byte array to hash
    * 
    * @param i_eEncodingType Encoding format of the output string
    * 
    * @return Encoded string, or null if SHA-256 is not available
    */   
   public static String sha256Digest(final byte [] i_arbMessage, final EncodingType i_eEncodingType) throws IllegalArgumentException
      {
      String strRet;
      
      try
         {
         final byte [] arbSHA = digest( i_arbMessage, HashAlgorithm.SHA_256);
      
         strRet = EncodingUtil.encode ( arbSHA, i_eEncodingType);
         }
      catch ( NoSuchAlgorithmException e)
         {
         strRet = null;
         }
      
      return ( strRet);
      }


   //--------------------------------------------------------------------------
   
   public static String sha256Digest ( final String i_strMessage)
      {
      return ( sha256Digest( StringUtil.toUTF8Bytes( i_strMessage)));
      }
   
   //--------------------------------------------------------------------------
   
   public static String sha256Digest (final String i_strMessage, final EncodingType i_eEncodingType)
      {
      return ( sha256Digest( StringUtil.toUTF8Bytes( i_strMessage), i_eEncodingType));
      }
   
   //--------------------------------------------------------------------------   
   
   /**
    * Applies SHA-384 to a byte array and returns the result of the hash in 
    * Base64 format
    * 
    * @param i_arbMessage Byte array to hash
    * 
    * @return Base64 string
    */
   public static String sha384Digest(final byte [] i_arbMessage) throws NoSuchAlgorithmException
      {
      return ( sha384Digest( i_arbMessage, EncodingType.BASE64));
      }   
   
   //--------------------------------------------------------------------------      
   
   /**
    * Applies SHA-384 to a byte array and returns the result of the hash in 
    * the specified encoding format
    * 
    * @param i_arbMessage Byte array to hash
    * 
    * @param i_eEncodingType Encoding format of the output string
    * 
    * @return Encoded string
    */      
   public static String sha384Digest(final byte [] i_arbMessage, final EncodingType i_eEncodingType) throws NoSuchAlgorithmException, IllegalArgumentException
      {
      final byte [] arbSHA = digest( i_arbMessage, HashAlgorithm.SHA_384);

      return ( EncodingUtil.encode ( arbSHA, i_eEncodingType));
      }
   
   //--------------------------------------------------------------------------

   /**
    * Applies SHA-512 to a byte array and returns the result of the hash in 
    * Base64 format
    * 
    * @param i_arbMessage Byte array to hash
    * 
    * @return Base64 string
    */
   public static String sha512Digest(final byte [] i_arbMessage) throws NoSuchAlgorithmException
      {
      return ( sha512Digest( i_arbMessage, EncodingType.BASE64));
      }
   
   //--------------------------------------------------------------------------      
   
   /**
    * Applies SHA-512 to a byte array and returns the result of the hash in 
    * the specified encoding format
    * 
    * @param i_arbMessage Byte array to hash
    * 
    * @param i_eEncodingType Encoding format of the output string
    * 
    * @return Encoded string
    */      
   public static String sha512Digest(final byte [] i_arbMessage, final EncodingType i_eEncodingType) throws NoSuchAlgorithmException, IllegalArgumentException
      {
      final byte [] arbSHA = digest( i_arbMessage, HashAlgorithm.SHA_512);

      return ( EncodingUtil.encode ( arbSHA, i_eEncodingType));
      }
   
   //--------------------------------------------------------------------------
   }

/* end HashDigests.java */
