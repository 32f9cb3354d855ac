/*
 * Performs authenticated content encryption that pairs AES-CBC with a truncated HMAC over the
 * associated data, IV, ciphertext and associated-data bit length. Both operations go through init,
 * which selects parameters by algorithm name, checks key and IV lengths, splits the key into a MAC
 * half and an encryption half, and returns a fresh Cipher and Mac bundled as OperationParameters.
 * computeT then derives the tag from that Mac. Encryption runs the cipher before tagging, while
 * decryption checks the tag before running the cipher.
 */
package internal.atlaslite.jcce.jwa;

import internal.atlaslite.jcce.util.ByteUtil;
import internal.atlaslite.jcce.util.CollectionUtil;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;

import javax.crypto.AEADBadTagException;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class AesCbcHmacSha2
{
	/**
	 * Maps each algorithm identifier to its combined key length in octets; for A128CBC-HS256 that
	 * is 256/8 = 32 octets, split into a 16-octet MAC key and a 16-octet AES key, with a 16-octet
	 * tag.
	 */
	private static final Map<? extends String, ? extends AlgorithmParameters> JWA_TO_PARAMS =
	        CollectionUtil.finalHashMap(CollectionUtil.newEntry("A128CBC-HS256", new AlgorithmParameters(256/8, JWA.AES_CBC_PKCS5, "HmacSHA256")),
	                                    CollectionUtil.newEntry("A192CBC-HS384", new AlgorithmParameters(384/8, JWA.AES_CBC_PKCS5, "HmacSHA384")),
	                                    CollectionUtil.newEntry("A256CBC-HS512", new AlgorithmParameters(512/8, JWA.AES_CBC_PKCS5, "HmacSHA512"))
	                                    );
	
	static ContentEncryptionOutput encryptContent(String jwaName, SecretKey cek, byte[] initializationVector, byte[] protectedData, byte[] associatedData) throws NoSuchAlgorithmException, InvalidKeyException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException
	{
		OperationParameters algParams = init(Cipher.ENCRYPT_MODE, jwaName, cek, initializationVector, associatedData);
		
		// The tag is computed over this ciphertext, so encryption must finish before computeT
		// runs.
		byte[] cipherText = algParams.getCipher()
		                             .doFinal(protectedData);
		
		byte[] T = computeT(algParams, initializationVector, associatedData, cipherText);
		
		return new ContentEncryptionOutput(cipherText, T);
	}
	
	/**
	 * Returns the plaintext only after the recomputed tag matches authenticationTag; otherwise
	 * AEADBadTagException is thrown and the cipher never processes the ciphertext.
	 */
	static byte[] decryptContent(String jwaName, SecretKey cek, byte[] initializationVector, byte[] associatedData, byte[] cipherText, byte[] authenticationTag) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException
	{
		OperationParameters algParams = init(Cipher.DECRYPT_MODE, jwaName, cek, initializationVector, associatedData);
		
		byte[] T = computeT(algParams, initializationVector, associatedData, cipherText);
		
		// MessageDigest.isEqual takes time independent of where the arrays first differ and
		// returns false for arrays of different lengths, so a tag of the wrong length is rejected
		// here too.
		if(!MessageDigest.isEqual(T, authenticationTag)) throw new AEADBadTagException();
		
		return algParams.getCipher()
		                .doFinal(cipherText);
	}
	
	private static OperationParameters init(int operation, String jwaName, SecretKey cek, byte[] initializationVector, byte[] authData) throws NoSuchAlgorithmException, InvalidKeyException, NoSuchPaddingException, InvalidAlgorithmParameterException
	{
		// An unknown name yields null here and is reported as NoSuchAlgorithmException.
		AlgorithmParameters algParams = JWA_TO_PARAMS.get(jwaName);
		if(algParams == null) throw new NoSuchAlgorithmException(jwaName + " is not a valid AES_CBC_HMAC_SHA2 algorithm identifier");
		
		//the provided SecretKey holds both subkeys; split into 2 subkeys
		byte[] allKeyBytes = cek.getEncoded();
		// The whole encoded key must match exactly, e.g. 48 octets for A192CBC-HS384; the two
		// halves are not checked separately.
		if(allKeyBytes.length != algParams.getKeyLen()) throw new InvalidKeyException("Key must be " + (algParams.getKeyLen() * 8) + " bits (is " + (allKeyBytes.length * 8) + " bits)");
		
		// The required IV length comes from JWA.getIVOctetCount; only the message text states 128
		// bits.
		if(initializationVector.length != JWA.getIVOctetCount(jwaName)) throw new InvalidAlgorithmParameterException("Initialization vector must be 128 bits (is " + (initializationVector.length * 8) + " bits)");
		
		//MAC key is taken from the start of the key, encryption key from the end
		SecretKey macKey = new SecretKeySpec(Arrays.copyOf(allKeyBytes, algParams.getMacKeyLen()), "SHA");
		
		// The AES key is the trailing getEncKeyLen octets: for a 64-octet A256CBC-HS512 key that
		// is octets 32..63, while the MAC key above is octets 0..31.
		byte[] cekBytes = new byte[algParams.getEncKeyLen()];
		System.arraycopy(allKeyBytes, allKeyBytes.length - algParams.getEncKeyLen(), cekBytes, 0, algParams.getEncKeyLen());
		SecretKey encKey = new SecretKeySpec(cekBytes, "AES");
		
		Cipher cipher = Cipher.getInstance(algParams.getEncAlg());
		cipher.init(operation, encKey, new IvParameterSpec(initializationVector));
		
		Mac mac = Mac.getInstance(algParams.getMacAlg());
		mac.init(macKey);
		
		// AL is the associated-data length in bits written into eight octets, e.g. 5 octets of
		// associated data give 40; casting to long before multiplying keeps lengths above
		// Integer.MAX_VALUE/8 from overflowing.
		byte [] AL = new byte[8];
		ByteUtil.putLongToEightBytes(AL, (long)authData.length * 8);
		
		return new OperationParameters(algParams, cipher, mac, AL);
	}
	
	/**
	 * Feeds associated data, IV, ciphertext and finally AL into the Mac in this fixed order, which
	 * encryption and decryption share so their tags agree. doFinal resets the Mac, and the result
	 * is cut to getTLen octets, e.g. a 48-octet HmacSHA384 output becomes 24 octets.
	 */
	private static byte[] computeT(OperationParameters algParams, byte[] initializationVector, byte[] authData, byte[] cipherText)
	{
		algParams.getMac()
		         .update(authData);
		
		algParams.getMac()
		         .update(initializationVector);

		algParams.getMac()
		         .update(cipherText);
		
		return Arrays.copyOf(algParams.getMac().doFinal(algParams.getAL()), algParams.getAlgParams().getTLen());
	}
	
	/**
	 * Lengths derived from the combined key length: each subkey and the tag are half of it.
	 */
	private static class AlgorithmParameters
	{
		private final int    m_keyLen;     //in octets
		private final int    m_subKeyLen;  //in octets
		private final String m_encAlg;     //JCA algorithm name
		private final String m_macAlg;     //JCA algorithm name
		
		private AlgorithmParameters(int keyLen, String encAlg, String macAlg)
		{
			m_keyLen    = keyLen;
			m_subKeyLen = keyLen/2;
			
			m_encAlg = encAlg;
			m_macAlg = macAlg;
		}
		
		public int    getKeyLen()    { return m_keyLen;    }
		public int    getEncKeyLen() { return m_subKeyLen; }
		public int    getMacKeyLen() { return m_subKeyLen; }
		public int    getTLen()      { return m_subKeyLen; }
		public String getEncAlg()    { return m_encAlg;    }
		public String getMacAlg()    { return m_macAlg;    }
	}
	
	/**
	 * Holds the Cipher and Mac initialised for a single call, plus AL; the Mac keeps state between
	 * updates, so one instance serves one encrypt or decrypt.
	 */
	private static class OperationParameters
	{
		private final AlgorithmParameters m_algParams;
		private final Cipher              m_cipher;
		private final Mac                 m_mac;
		private final byte[]              m_al;

		private OperationParameters(AlgorithmParameters algParams, Cipher cipher, Mac mac, byte[] AL)
		{
			m_algParams = algParams;
			m_cipher    = cipher;
			m_mac       = mac;
			m_al        = AL;
		}
		
		public AlgorithmParameters getAlgParams() { return m_algParams; }
		public Cipher              getCipher()    { return m_cipher;    }
		public Mac                 getMac()       { return m_mac;       }
		public byte[]              getAL()        { return m_al;        }
	}
}
