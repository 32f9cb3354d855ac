package internal.atlaslite.jcce.collections;

/**
 * Interface for formatting a CounterMap.
 *
 *
 */
public interface CounterMapFormatter {
    /**
     * Sort the counter map keys? Are they already sorted?
     *
     * @return <code>true</code> if the keys are not already sorted and this formatter should sort them
     */
    boolean shouldSort();

    /**
     * Begin the map output, this is called first, before any individual entry calls.
     */
    void startCounterMap();

    /**
     * Start of the entries portion of the map.
     *
     * @param count number to be output
     */
    void startEntries(int count);

    /**
     * Delivers data for an entry to the formatter.
     *
     * @param key   Key of the entry..
     * @param value Value of the entry.
     */
    void entry(String key, Long value);

    /**
     * The map data is complete.
     */
    void endEntries();

    /**
     * The map is complete.
     */
    void endCounterMap();

    /**
     * Get the formatted output.
     *
     * @return output for the map.
     */
    String getResult();
}
