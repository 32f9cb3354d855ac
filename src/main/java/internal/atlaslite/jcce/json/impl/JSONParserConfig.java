package internal.atlaslite.jcce.json.impl;

/**
 * The settings of a {@link JSONParserImpl}. Instances are immutable, so {@link #DEFAULT} can be shared: each setter
 * returns a new configuration and leaves this one unchanged.
 */
public class JSONParserConfig {
    /**
     * The default configuration: strict JSON, duplicate member names accepted.
     */
    public static final JSONParserConfig DEFAULT = new JSONParserConfig();

    /**
     * Whether bogus unquoted words are accepted as strings.
     */
    private final boolean m_brokenMode;
    /**
     * Whether a member name repeated within one object is rejected.
     */
    private final boolean m_rejectDuplicateNames;

    /**
     * Creates the default configuration.
     */
    public JSONParserConfig() {
        // Both flags are off: strict parsing, with duplicate names accepted.
        this(false, false);
    }

    /**
     * Constructor.
     *
     * @param brokenMode Whether bogus unquoted words are accepted as strings.
     * @param rejectDuplicateNames Whether duplicate member names are rejected.
     */
    private JSONParserConfig(boolean brokenMode, boolean rejectDuplicateNames) {
        m_brokenMode = brokenMode;
        m_rejectDuplicateNames = rejectDuplicateNames;
    }

    /**
     * @return Whether bogus unquoted words are accepted as strings.
     */
    public boolean isBrokenMode() {
        return m_brokenMode;
    }

    /**
     * Returns a copy with the broken mode set.
     *
     * @param brokenMode Whether bogus unquoted words are accepted as strings.
     * @return The new configuration.
     */
    public JSONParserConfig setBrokenMode(boolean brokenMode) {
        // This configuration is never changed. A caller must keep the returned copy, or the
        // setting is lost.
        return new JSONParserConfig(brokenMode, m_rejectDuplicateNames);
    }

    /**
     * @return Whether a member name repeated within one object is rejected.
     */
    public boolean isRejectDuplicateNames() {
        return m_rejectDuplicateNames;
    }

    /**
     * Returns a copy with the duplicate name rejection set.
     *
     * @param rejectDuplicateNames Whether duplicate member names are rejected.
     * @return The new configuration.
     */
    public JSONParserConfig setRejectDuplicateNames(boolean rejectDuplicateNames) {
        return new JSONParserConfig(m_brokenMode, rejectDuplicateNames);
    }

    /**
     * Whether a scalar is accepted as the top-level value. This configuration keeps the strict form: the top-level
     * value must be an object or an array.
     *
     * @return false.
     */
    public boolean isTopLevelValues() {
        // Fixed: there is no field or setter for this setting.
        return false;
    }

    /**
     * The maximum token length of the scanner. This configuration leaves it to the scanner default (system property
     * {@link JSONParserImpl#PROP_JSON_SCANNER_DEFAULT_MAX_TOKEN_LENGTH}, else 64K characters).
     *
     * @return 0, meaning the scanner default.
     */
    public int getScannerMaxTokenLen() {
        // Zero is the value the scanner treats as "use its own default".
        return 0;
    }
}
