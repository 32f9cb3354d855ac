package internal.atlaslite.jcce.jw.value;

import internal.atlaslite.jcce.exception.ParsingValidationException;
import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.json.HasFromJson;
import internal.atlaslite.jcce.json.HasToJson;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.jw.JWInvalidFieldValueException;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.ObjectUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.IOException;

/**
 * JSON Web Token value.
 *
 * @param <T>
 *        Value type.
 */
public abstract class JWValue<T>
    implements HasBuildString, HasToJson, HasFromJson, JSONHandler {

    // Error Report Constants

    /** The field name used to report errors. */
    protected static final String NAME_UNKNOWN = "<Unknown>";


    // Fields

    /** Value represented by this instance. */
    private T m_value;

    // Constructors

    /**
     * Creates a new instance.
     *
     * @param value
     *        Value represented by this instance.
     */
    protected JWValue(T value) {
        // Goes through setValue, so a subclass override of setValue also runs during construction.
        setValue(value);
    }

    /**
     * Creates a new instance with {@code null} value.
     */
    protected JWValue() {
        this(null);
    }

    // Getters / Setters

    /**
     * Getter method for the value attribute.
     *
     * @return The value attribute.
     */
    public T getValue() {
        return m_value;
    }

    /**
     * Setter method for the value attribute.
     *
     * @param value
     *        The new value for the value attribute.
     */
    public void setValue(T value) {
        m_value = value;
    }

    /**
     * @return The value represented by this instance as a {@link String string
     * }.
     */
    public String getValueAsString() {
        StringBuilder buffer = new StringBuilder();

        append(buffer);

        return buffer.toString();
    }

    @Override
    public JSONHandler getHandler() {
        return this;
    }

    /**
     * Getter method for the valueClass attribute.
     *
     * @return The valueClass attribute.
     */
    public abstract Class<? extends T> getValueClass();

    /**
     * Appends a string representation of the value represented by this instance
     * to a buffer.
     *
     * @param buffer
     *        Buffer to append the string representation to.
     */
    protected abstract void append(StringBuilder buffer);

    @Override
    public int hashCode() {

        int hashCode = 0;

        // The value class is mixed in as well, so values of different classes hash apart even when
        // both are null.
        hashCode = HashCodeUtil.hash(hashCode, getValue());
        hashCode = HashCodeUtil.hash(hashCode, getValueClass());

        return hashCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        else if (obj instanceof JWValue<?>) {
            // Equality compares only the wrapped values, not the class, so two subclasses holding
            // equal values compare equal. Using the value class in hashCode then lets equal
            // objects hash differently.
            return ObjectUtil.areReferencesEqual(
                getValue(),
                ((JWValue<?>)obj).getValue()
            );
        }
        else {
            return false;
        }
    }

    @Override
    public StringBuilder buildString(StringBuilder buffer, int numberOfSpaces) {

        buffer.append(StringUtil.getSpaces(numberOfSpaces));

        // Null is printed as "<null>" here, so append only ever sees a non-null value from this
        // path.
        if (getValue() != null) {
            append(buffer);
        }
        else {
            buffer.append("<null>");
        }

        return buffer;
    }

    @Override
    public final String toString() {
        // Final, so every subclass prints through buildString and append.
        return buildString(new StringBuilder(), 0).toString();
    }

    /**
     * By default every JSON event is rejected; each subclass overrides only the events its type
     * accepts, so any other token type fails as an invalid field value.
     */
    @Override
    public JSONHandler startObject() throws IOException {
        throw new ParsingValidationException(new JWInvalidFieldValueException(
            NAME_UNKNOWN,
            "Invalid value type"
        ));
    }

    @Override
    public JSONHandler endObject() throws IOException {
        throw new ParsingValidationException(new JWInvalidFieldValueException(
            NAME_UNKNOWN,
            "Invalid value type"
        ));
    }

    @Override
    public JSONHandler startArray() throws IOException {
        throw new ParsingValidationException(new JWInvalidFieldValueException(
            NAME_UNKNOWN,
            "Invalid value type"
        ));
    }

    @Override
    public JSONHandler endArray() throws IOException {
        throw new ParsingValidationException(new JWInvalidFieldValueException(
            NAME_UNKNOWN,
            "Invalid value type"
        ));
    }

    @Override
    public JSONHandler name(String name) throws IOException {
        throw new ParsingValidationException(new JWInvalidFieldValueException(
            NAME_UNKNOWN,
            "Invalid value type"
        ));
    }

    @Override
    public JSONHandler stringValue(String value) throws IOException {
        throw new ParsingValidationException(new JWInvalidFieldValueException(
            NAME_UNKNOWN,
            "Invalid value type"
        ));
    }

    @Override
    public JSONHandler stringValue(char[] chars) throws IOException {
        throw new ParsingValidationException(new JWInvalidFieldValueException(
            NAME_UNKNOWN,
            "Invalid value type"
        ));
    }

    @Override
    public JSONHandler numberValue(String value) throws IOException {
        throw new ParsingValidationException(new JWInvalidFieldValueException(
            NAME_UNKNOWN,
            "Invalid value type"
        ));
    }

    @Override
    public JSONHandler booleanValue(boolean value) throws IOException {
        throw new ParsingValidationException(new JWInvalidFieldValueException(
            NAME_UNKNOWN,
            "Invalid value type"
        ));
    }

    @Override
    public JSONHandler nullValue() throws IOException {
        throw new ParsingValidationException(new JWInvalidFieldValueException(
            NAME_UNKNOWN,
            "Invalid value type"
        ));
    }
}
