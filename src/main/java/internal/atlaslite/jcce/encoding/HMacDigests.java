/*
 * Computes a MAC over the bytes passed as i_KeyBytes, using the JCA Mac named by the algorithm and
 * keyed with i_key.
 */
package internal.atlaslite.jcce.encoding;

import internal.atlaslite.jcce.crypto.HmacAlgorithm;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;

public class HMacDigests
   {
   public static byte [] hMac (final byte [] i_KeyBytes, final Key i_key, final HmacAlgorithm i_Algorithm) throws NoSuchAlgorithmException, InvalidKeyException
      {
      final Mac mac = Mac.getInstance(i_Algorithm.getName());
      
      // init must come before update and doFinal.
      mac.init(i_key);
      
      mac.update(i_KeyBytes);
      
      return ( mac.doFinal());
      }
   }

/* end HMacDigests.java */
