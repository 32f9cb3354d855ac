package internal.atlaslite.jcce.jose;

import internal.atlaslite.jcce.util.ArrayUtil;

import java.util.Arrays;
import java.util.Collections;

/**
 * A passphrase selector that has a single passphrase
 */
public class SinglePassphraseSelector extends SingleKeySelector
{
    /** The single passphrase in question. */
    private final char[] m_passphrase;

    /**
     * @param source the single value of the {@link #getPassphrase() passphrase}
     */
    public SinglePassphraseSelector(char[] source)
    {
        m_passphrase = !ArrayUtil.isEmpty(source) ? Arrays.copyOf(source, source.length) : null;
    }

    /** @return the single passphrase */
    protected char[] getPassphrase() { return m_passphrase; }

    /** Zeros the passphrase. */
    public void cleanup()
    {
        if (!ArrayUtil.isEmpty(getPassphrase()))
            Arrays.fill(getPassphrase(), '\u0000');
    }

    @Override
    public Iterable<? extends char[]> getPassphrases()
    {
        if (!ArrayUtil.isEmpty(getPassphrase()))
            return Collections.singleton(getPassphrase());
        return super.getPassphrases();
    }

}
