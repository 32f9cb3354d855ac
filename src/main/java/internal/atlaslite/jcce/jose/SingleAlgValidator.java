package internal.atlaslite.jcce.jose;

import internal.atlaslite.jcce.util.StringUtil;

/**
 * An algorithm validator that checks against a single expected value.
 */
public class SingleAlgValidator implements JOSEAlgValidator
{
    /** The expected algorithm for validation. */
    private final String m_expectedAlgorithm;

    /**
     * @param expectedAlgorithm the expected algorithm value
     * @throws IllegalArgumentException if <code>expectedAlgorithm</code> is <code>null</code> or empty
     */
    public SingleAlgValidator(String expectedAlgorithm)
    {
        // Rejecting null or empty here lets validateAlgorithm call equals on the field without a
        // null check.
        if (!StringUtil.isDefined(expectedAlgorithm))
            throw new IllegalArgumentException("Expected algorithm may not be null or empty");
        m_expectedAlgorithm = expectedAlgorithm;
    }

    @Override
    public boolean validateAlgorithm(String algorithm)
    {
        // Case-sensitive; a null argument simply yields false.
        return m_expectedAlgorithm.equals(algorithm);
    }

}
