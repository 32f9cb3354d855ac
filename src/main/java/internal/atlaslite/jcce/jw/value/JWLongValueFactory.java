package internal.atlaslite.jcce.jw.value;

/**
 * Factory implementation for {@link Long long} numbers in JSON web
 * tokens.
 */
public class JWLongValueFactory implements JWValueFactory<Long> {

    /** The singleton instance of this class. */
    public static final JWLongValueFactory INSTANCE = new JWLongValueFactory();

    @Override
    public Class<? extends Long> getValueClass() {
        return Long.class;
    }

    @Override
    public JWValue<Long> newValue() {
        // The new value starts at -1 until a number is parsed.
        return new JWLongValue();
    }

    @Override
    public JWValue<Long> newValue(Long value) {
        // Unboxing means a null argument throws a NullPointerException.
        return new JWLongValue(value.longValue());
    }

    @Override
    public boolean isJsonNumber() {
        // Long values accept only number events.
        return true;
    }
}
