/*
 * Signals that a client secret is too short for an algorithm to serve as a key. Both values are
 * formatted into the message and kept for callers to read.
 */
package internal.atlaslite.jcce.oauth2.oic;

import internal.atlaslite.jcce.jwa.JWAInvalidKeyException;

import java.text.MessageFormat;

public class OpenIdClientSecretToKeyException
    extends JWAInvalidKeyException
{
    /**
     * Doubled single quotes print one quote on each side of the algorithm name.
     */
    private static final String TEMPLATE = "Client secret is shorter than the minimum {0} characters required for security with algorithm ''{1}''.";
    private final String m_algorithm;
    private final int m_minSize;

    public OpenIdClientSecretToKeyException(String algorithm, int minSize)
    {
        // minSize is passed as a string so MessageFormat adds no grouping separators; 1000 stays
        // "1000", not "1,000".
        super(MessageFormat.format(TEMPLATE,
                Integer.toString(minSize),
                algorithm));

        m_algorithm = algorithm;
        m_minSize = minSize;
    }

    public String getAlgorithm()
    {
        return m_algorithm;
    }

    public int getMinSize()
    {
        return m_minSize;
    }
}
