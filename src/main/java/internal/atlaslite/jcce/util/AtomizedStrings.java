package internal.atlaslite.jcce.util;

/**
 * A dictionary that maps long strings to short atoms and back. The caller supplies the
 * implementation.
 */
public interface AtomizedStrings
{
    /**
     * Returns the atom for a string.
     *
     * @param string The string to shorten.
     * @return The atom, or null when the string has none.
     */
    String toAtom(String string);

    /**
     * Returns the string an atom stands for.
     *
     * @param atom The atom to expand.
     * @return The expanded string, or null when the atom is unknown.
     */
    String fromAtom(String atom);
}
