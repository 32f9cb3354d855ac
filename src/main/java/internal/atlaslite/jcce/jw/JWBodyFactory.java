package internal.atlaslite.jcce.jw;

import internal.atlaslite.jcce.json.HasFromJson;
import internal.atlaslite.jcce.json.HasJsonIndent;
import internal.atlaslite.jcce.json.HasToJson;
import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.jw.value.JWCustomValueFactory;
import internal.atlaslite.jcce.jw.value.JWValueFactory;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

/**
 * The interface that JW subtypes use to create body objects and parse a body. This supports
 * registering the value factories bound to the body fields.
 * <p>
 * The {@link #newInstance(java.io.Reader)} method throws {@link JSONParseException} when the JSON structure
 * could not be parsed. It throws {@link JWValidationException} when the body fails validation.
 */
public interface JWBodyFactory<T extends JWBody> extends HasJsonIndent {

    /**
     * Method to determine if this JW factory for bodies is configured as immutable.
     *
     * @return the boolean result
     */
    boolean isImmutable();

    /**
     * Method to determine if this JW factory has body validation enabled.
     *
     * @return the boolean result
     */
    boolean isValidate();

    /**
     * Method to set the JW body validation flag.
     *
     * @param validate the JW body validation flag
     *
     * @throws UnsupportedOperationException If the factory is immutable
     */
    void setValidate(boolean validate) throws UnsupportedOperationException;

    /**
     * Get the registered {@link JWValueFactory} bound to the specified field name. <code>null</code> is returned
     * if there is no factory bound to the field.
     *
     * @param fieldName the field name
     *
     * @return the JW value factory for the field or <code>null</code>
     */
    JWValueFactory<?> getValueFactory(String fieldName);

    /**
     * Register the {@link JWValueFactory} to create field values for the specified field name. If this body factory
     * has defaults registered already, these factories are overridden by the new definition.
     * This method provides for the case where the user wants to dynamically change a field factory.
     *
     * @param fieldName the field name
     * @param valueFactory the JW value factory for the field
     *
     * @throws UnsupportedOperationException If the factory is immutable
     */
    void registerValueFactory(String fieldName, JWValueFactory<?> valueFactory) throws UnsupportedOperationException;

    /**
     * Register the custom {@link JWCustomValueFactory} to create field values for the specified field name.
     * If this body factory has defaults registered already, these default factories are overridden by the
     * new definition.
     * <p>
     * This method provides for the case where the user wants to dynamically change a field factory.
     *
     * @param fieldName the field name
     * @param customType the custom target data class
     *
     * @throws UnsupportedOperationException If the factory is immutable
     */
    default <V extends HasToJson & HasFromJson> void registerValueFactory(String fieldName, Class<? extends V> customType)
            throws UnsupportedOperationException {

        // A null type unregisters the field instead of creating a custom factory.
        if (customType != null) {
            registerValueFactory(fieldName, JWCustomValueFactory.getInstance(customType));
        }
        else {
            // The cast picks the JWValueFactory overload; without it the call with null would be
            // ambiguous.
            registerValueFactory(fieldName, (JWValueFactory<?>) null);
        }
    }

    /**
     * Method to create a new empty instance of the supported JW subtype
     *
     * @return the new empty instance
     */
    T newInstance();

    /**
     * Method to parse a body JSON description and load the values into a new instance. The default UTF8 charset is
     * used.
     *
     * @param in the input stream to read the JW body JSON text
     *
     * @return the new instance
     *
     * @throws JWValidationException on validation error
     * @throws JSONParseException on parsing error
     */
    default T newInstance(InputStream in) throws JWValidationException, JSONParseException {
        // A null charset makes the two-argument form fall back to UTF-8.
        return newInstance(in, null);
    }

    /**
     * Method to parse a body JSON description and load the values into a new instance using the provided charset.
     *
     * @param in the input stream to read the JW body JSON text
     * @param charset the encoding (defaults to UTF8 charset if <code>null</code>)
     *
     * @return the new instance
     *
     * @throws JWValidationException on validation error
     * @throws JSONParseException on parsing error
     */
    default T newInstance(InputStream in, Charset charset) throws JWValidationException, JSONParseException {
        // The reader wraps the caller's stream.
        return newInstance(new InputStreamReader(in, charset != null ? charset : StringUtil.UTF_8));
    }

    /**
     * Method to parse a body JSON description and load the values into a new instance
     * using the provided character reader.
     *
     * @param in the character reader to read the body
     *
     * @return the new instance
     *
     * @throws JWValidationException on validation error
     * @throws JSONParseException on parsing error
     */
    T newInstance(Reader in) throws JWValidationException, JSONParseException;
}
