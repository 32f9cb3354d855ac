/*
 * Holds the ciphertext and authentication tag from one content encryption, keeping the given
 * arrays as passed.
 */
package internal.atlaslite.jcce.jwa;

public class ContentEncryptionOutput
{
	private final byte[] m_cipherText;
	private final byte[] m_tag;
	
	ContentEncryptionOutput(byte[] cipherText, byte[] tag)
	{
		m_cipherText = cipherText;
		m_tag        = tag;
	}
	
	public byte[] getCipherText() { return m_cipherText; }
	public byte[] getTag()        { return m_tag;        }
}
