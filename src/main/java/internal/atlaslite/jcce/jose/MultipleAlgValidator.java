package internal.atlaslite.jcce.jose;

import internal.atlaslite.jcce.util.CollectionUtil;

import java.util.Arrays;
import java.util.Collection;

/**
 * An algorithm validator that checks against multiple expected values.
 */
public class MultipleAlgValidator implements JOSEAlgValidator
{
    /** The expected algorithms for validation. */
    private final Collection<? extends String> m_expectedAlgorithms;

    /**
     * @param expectedAlgorithms the expected algorithm values
     * @throws IllegalArgumentException if <code>expectedAlgorithms</code> is <code>null</code> or empty
     */
    public MultipleAlgValidator(String...expectedAlgorithms)
    {
        // A null array is turned into an empty list so the collection constructor rejects it with
        // the same IllegalArgumentException.
        this(Arrays.asList((expectedAlgorithms != null) ? expectedAlgorithms : new String[0]));
    }

    /**
     * @param expectedAlgorithms the expected algorithm values
     * @throws IllegalArgumentException if <code>expectedAlgorithms</code> is <code>null</code> or empty
     */
    public MultipleAlgValidator(Collection<? extends String> expectedAlgorithms)
    {
        // An empty set would make every algorithm fail validation, so it is rejected up front.
        if (CollectionUtil.isEmpty(expectedAlgorithms))
            throw new IllegalArgumentException("Must specify at least one expected algorithm");

        // Copied into a set so later changes to the caller's collection do not alter validation,
        // and lookups stay fast.
        m_expectedAlgorithms = CollectionUtil.finalHashSet(expectedAlgorithms);
    }

    @Override
    public boolean validateAlgorithm(String algorithm)
    {
        // Exact, case-sensitive match; a null algorithm matches only if null was among the
        // expected values.
        return m_expectedAlgorithms.contains(algorithm);
    }

}
