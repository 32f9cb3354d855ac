/*
 * Converts an EC signature between a DER SEQUENCE of two INTEGERs (the form getJavaValue returns)
 * and the JWS form, which is R and S each sized to the curve's coordinate length and concatenated.
 * The constructor taking a private key parses DER input; the one taking a public key splits a
 * received JWS value. Either way R and S end up at the coordinate length, from which getJWSValue
 * and getJavaValue render the two forms.
 */
package internal.atlaslite.jcce.jwa;

import internal.atlaslite.jcce.io.MemoryInputStream;
import internal.atlaslite.jcce.io.MemoryOutputStream;
import internal.atlaslite.jcce.stream.BinaryInputStream;
import internal.atlaslite.jcce.stream.BinaryOutputStream;

import java.io.IOException;
import java.math.BigInteger;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.util.Arrays;

class ECSignatureValue
{
	private final byte[] m_R;
	private final byte[] m_S;
	
	ECSignatureValue(byte[] derEncodedValue, String jwaName, ECPrivateKey ecPrivateKey) throws IllegalArgumentException //signer
	{
		String curveName    = JWA.getECName(ecPrivateKey.getParams());
		int rsCoordinateLen = JWA.getECCoordinateOctetCount(curveName);
		
		MemoryInputStream baos = new MemoryInputStream(derEncodedValue);
		
		try(BinaryInputStream bis = new BinaryInputStream(baos))
		{
			int derTag = bis.read();
			
			if(derTag != 0x30) throw new IllegalArgumentException("Expected DER SEQUENCE tag, got 0x" + Integer.toHexString(derTag));
			
			int derLength = bis.read();
			if(derLength == -1) throw new IllegalArgumentException("Unexpected end of input reading DER-encoded sequence");
			
			// A set high bit means a long-form length; only one following length octet is allowed,
			// and it is read and skipped, e.g. a long signature starts 0x30 0x81 followed by the
			// length.
			if((derLength & 0x0080) != 0x00)
			{
				if((derLength & 0x007F) == 1) bis.read();
				else throw new IllegalArgumentException("Too many sequence length bytes (" + (derLength & 0x007F) + ')');
			}
			
			byte[] R = readInteger(bis, rsCoordinateLen);
			byte[] S = readInteger(bis, rsCoordinateLen);
			
			if(R.length != S.length) throw new IllegalArgumentException("EC signature R and S values must be the same length");
			m_R = R;
			m_S = S;
		}
		catch(IOException e) { throw new IllegalArgumentException("Invalid DER-encoded EC signature value", e); }
	}
	
	/**
	 * Requires exactly twice the coordinate length, e.g. 64 octets for a 32-octet coordinate; the
	 * first half becomes R and the second S.
	 */
	ECSignatureValue(byte[] jwsValue, String jwaName, ECPublicKey ecPublicKey) throws IllegalArgumentException //verifier
	{
		String curveName    = JWA.getECName(ecPublicKey.getParams());
		int rsCoordinateLen = JWA.getECCoordinateOctetCount(curveName);
		
		if(jwsValue.length != (rsCoordinateLen * 2)) throw new IllegalArgumentException("Invalid JWS EC signature value: must be " + (rsCoordinateLen * 2) + " octets");
		
		m_R = Arrays.copyOfRange(jwsValue, 0, rsCoordinateLen);
		m_S = Arrays.copyOfRange(jwsValue, rsCoordinateLen, jwsValue.length);
	}
	
	/**
	 * Reads one DER INTEGER with a short-form length of 1 to 127 octets and sizes it to
	 * rsCoordinateLen: shorter values are left-padded with zeros, longer ones keep their trailing
	 * octets, which drops a leading 0x00 sign octet. With 32-octet coordinates a 33-octet value 00
	 * xx.. yields its last 32 octets, and a 31-octet value gains one leading zero.
	 */
	private static byte[] readInteger(BinaryInputStream bis, int rsCoordinateLen) throws IOException
	{
		int derTag = bis.read();
		if(derTag != 0x02) throw new IllegalArgumentException("Expected DER INTEGER tag, got 0x" + Integer.toHexString(derTag));

		int derLength = bis.read();
		if((derLength <= 0) || (derLength > 127) )
		{
			throw new IllegalArgumentException("Invalid DER INTEGER length: 0x" + Integer.toHexString(derLength));
		}
		
		byte[] intBytes = new byte[derLength];
		// A short read is reported as IOException, which the constructor wraps in
		// IllegalArgumentException.
		if(bis.read(intBytes) != derLength) throw new IOException("Unexpected end of input reading EC signature INTEGER value");
		
		if(intBytes.length < rsCoordinateLen)
		{
			byte[] derBytes = new byte[rsCoordinateLen];

			System.arraycopy(intBytes, 0, derBytes, rsCoordinateLen - intBytes.length, intBytes.length);

			for(int i = 0; i != rsCoordinateLen - intBytes.length; i++) derBytes[i] = 0;

			return derBytes;
		}
		else if(intBytes.length > rsCoordinateLen)
		{
			return Arrays.copyOfRange(intBytes, intBytes.length - rsCoordinateLen, intBytes.length);
		}
		
		return intBytes;
	}
	
	protected byte[] getR() { return m_R; }
	protected byte[] getS() { return m_S; }
	
	/**
	 * Concatenates R then S; with both at a 48-octet coordinate length the result is 96 octets.
	 */
	public byte[] getJWSValue()
	{
		byte[] jwsValue = new byte[getR().length + getS().length];
		
		System.arraycopy(getR(), 0, jwsValue, 0,             getR().length);
		System.arraycopy(getS(), 0, jwsValue, getR().length, getS().length);
		
		return jwsValue;
	}
	
	public byte[] getJavaValue()
	{
		MemoryOutputStream baos = new MemoryOutputStream();
		
		// DER INTEGERs are minimal: the leading 0x00 octets of the fixed-width values are dropped
		// (Java 17 rejects them), and one is put back only where the top bit is set, so DER reads
		// the INTEGER as positive.
		byte[] r = new BigInteger(1, getR()).toByteArray();
		byte[] s = new BigInteger(1, getS()).toByteArray();
		
		// Content length is both INTEGER values plus one tag and one length octet for each; a
		// 33-octet r and a 32-octet s give 69.
		int derLength = r.length + s.length + 2 + 2;

		try(BinaryOutputStream bos = new BinaryOutputStream(baos))
		{
			bos.writeByte(0x30);
			
			// Lengths above 127 need the long form, 0x81 followed by one length octet, which
			// covers contents up to 255 octets.
			if(derLength > 127)
			{
				bos.writeByte(0x0081);
			}
			
			bos.writeByte(derLength);
			
			bos.writeByte(0x02);
			bos.writeByte(r.length);
			bos.write(r);
			bos.writeByte(0x02);
			bos.writeByte(s.length);
			bos.write(s);
			bos.flush();
		}
		catch(IOException e) { throw new IllegalArgumentException("Unable to DER-encode EC signature parameters", e); }
		
		return baos.toByteArray();
	}
}
