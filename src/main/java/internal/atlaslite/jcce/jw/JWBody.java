package internal.atlaslite.jcce.jw;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.json.HasFromJson;
import internal.atlaslite.jcce.json.HasToJson;
import internal.atlaslite.jcce.json.tree.JSONNode;
import internal.atlaslite.jcce.jw.value.JWValue;
import internal.atlaslite.jcce.jwk.JWKey;
import internal.atlaslite.jcce.net.MediaType;
import internal.atlaslite.jcce.xml.HasIsEmpty;

import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Map;

/**
 * The JSON object interface for JSON Web (JW) JSON data.
 * <p>
 * This provides the interface for setting and getting body field values and building the body json text.
 */
public interface JWBody extends HasToJson, HasFromJson, HasBuildString, HasIsEmpty {

    /**
     * Clear the value of the field
     *
     * @param fieldName the field name
     */
    void clearValue(String fieldName);

    /**
     * Get the JW value object for the specified field.
     *
     * @param fieldName the field name
     * @param clazz the JW value class
     *
     * @param <V> the type of value instance
     *
     * @return the retrieved value
     */
    <V> JWValue<V> getJWValue(String fieldName, Class<? extends V> clazz);

    /**
     * Set the JW value for the specified field.
     *
     * @param fieldName the field name
     * @param jwValue the JW value
     */
    void setJWValue(String fieldName, JWValue<?> jwValue);

    /**
     * Get the string value of the specified field.
     *
     * @param fieldName the field name
     *
     * @return the string value
     */
    String getStringValue(String fieldName);

    /**
     * Set the string value for the field.
     *
     * @param fieldName the field name
     * @param value the string value
     */
    void setStringValue(String fieldName, String value);

    /**
     * Get the boolean value of the specified field.
     *
     * @param fieldName the field name
     * @param defVal the default value to return if the field is not defined in the body
     *
     * @return the boolean value
     */
    boolean getBooleanValue(String fieldName, boolean defVal);

    /**
     * Set the boolean value for the field.
     *
     * @param fieldName the field name
     * @param value the boolean value
     */
    void setBooleanValue(String fieldName, boolean value);

    /**
     * Get the long value of the specified field.
     *
     * @param fieldName the field name
     * @param defVal the default value to return if the field is not defined in the body
     *
     * @return the long value
     */
    long getLongValue(String fieldName, long defVal);

    /**
     * Set the long value for the field.
     *
     * @param fieldName the field name
     * @param value the long value
     */
    void setLongValue(String fieldName, long value);

    /**
     * Get the JW key (cryptographic) value bound to the specified field.
     *
     * @param fieldName the field name
     *
     * @return the JW key
     */
    JWKey getJWKeyValue(String fieldName);

    /**
     * Set the JW key (cryptographic) value of the field.
     *
     * @param fieldName the field name
     * @param jwKey the JW key
     */
    void setJWKeyValue(String fieldName, JWKey jwKey);

    /**
     * Get the byte array (binary) value bound to the specified field.
     *
     * @param fieldName the field name
     *
     * @return the byte array
     */
    byte[] getByteArrayValue(String fieldName);

    /**
     * Set the byte array value of the field.
     *
     * @param fieldName the field name
     * @param value the byte array
     */
    void setByteArrayValue(String fieldName, byte[] value);

    /**
     * Get the media type value bound to the specified field.
     *
     * @param fieldName the field name
     *
     * @return the media type value
     */
    MediaType getMediaTypeValue(String fieldName);

    /**
     * Set the media type value of the field.
     *
     * @param fieldName the field name
     * @param value the media type object
     */
    void setMediaTypeValue(String fieldName, MediaType value);

    /**
     * Get the raw media type string value bound to the specified field.
     *
     * @param fieldName the field name
     *
     * @return the media type value
     */
    String getRawMediaTypeValue(String fieldName);

    /**
     * Set the raw media type value of the field.
     *
     * @param fieldName the field name
     * @param mediaType the media type
     */
    void setRawMediaTypeValue(String fieldName, String mediaType);

    /**
     * Get the array of strings bound to the specified field.
     *
     * @param fieldName the field name
     *
     * @return the array of strings
     */
    Collection<? extends String> getArrayOfStringsValue(String fieldName);

    /**
     * Set the array of strings bound to the specified field.
     *
     * @param fieldName the field name
     * @param strings the collection of strings
     */
    void setArrayOfStringsValue(String fieldName, Collection<? extends String> strings);

    /**
     * Add a string to the array of strings bound to the specified field.
     *
     * @param fieldName the field name
     * @param string the string to add
     */
    void addToArrayOfStringsValue(String fieldName, String string);

    /**
     * Get the certificates bound to the specified field.
     *
     * @param fieldName the field name
     *
     * @return the certificates
     */
    Collection<? extends X509Certificate> getArrayOfCertificatesValue(String fieldName);

    /**
     * Set the certificates bound to the specified field.
     *
     * @param fieldName the field name
     * @param certs the collection of certificates
     */
    void setArrayOfCertificatesValue(String fieldName, Collection<? extends X509Certificate> certs);

    /**
     * Get the custom (application-provided) value bound to the specified field.
     *
     * @param fieldName the field name
     * @param customType the target data type
     *
     * @param <V> the target value type
     *
     * @return the custom value object
     */
    <V extends HasToJson & HasFromJson> V getCustomValue(String fieldName, Class<? extends V> customType);

    /**
     * Set the custom (application-provided) value bound to the specified field.
     *
     * @param fieldName the field name
     * @param customValue the custom value object
     *
     * @param <V> the target value data type
     */
    <V extends HasToJson & HasFromJson> void setCustomValue(String fieldName, V customValue);

    /**
     * Get a nested JSON structure bound to the specified field. See the {@link #setGenericValue} methods to add
     * or change a generic value.
     *
     * @param fieldName the field name
     *
     * @return the generic value root JSON node
     */
    JSONNode getGenericValue(String fieldName);

    /**
     * Get the field within a generic value.
     *
     * @param fieldName the field name
     * @param genericField the field in the generic value
     *
     * @return the generic value field
     */
    String getGenericValueField(String fieldName, String genericField);

    /**
     * Get the named fields and their values within a generic value. The mapping is from Field Name to Field Value
     * where the name and value are strings.
     *
     * @param fieldName the field name
     *
     * @return the generic value fields
     */
    Map<? extends String, ? extends String> getGenericValueFields(String fieldName);

    /**
     * Set the generic JSON structure bound to the specified field.
     *
     * @param fieldName the field name
     * @param value the generic value root JSON node
     */
    void setGenericValue(String fieldName, JSONNode value);

    /**
     * Set the generic value bound to the specified field.
     *
     * @param fieldName the field name
     * @param genericValue the generic value object
     */
    void setGenericValue(String fieldName, HasToJson genericValue);

    /**
     * Add a named field to a generic value.
     *
     * @param fieldName the field name
     * @param genericField the field in the generic value
     * @param value the field value
     */
    void addToGenericValue(String fieldName, String genericField, JSONNode value);

    /**
     * Add a named field to a generic value.
     *
     * @param fieldName the field name
     * @param genericField the field in the generic value
     * @param value the field value
     */
    void addToGenericValue(String fieldName, String genericField, HasToJson value);

    /**
     * Add a named field to a generic value.
     *
     * @param fieldName the field name
     * @param genericField the field in the generic value
     * @param value the field value
     */
    void addToGenericValue(String fieldName, String genericField, String value);

    /**
     * Get the value of the specified field as a string.
     *
     * @param fieldName the field name
     *
     * @return the string value
     */
    String getValueAsString(String fieldName);

    /**
     * Validate the field values.
     *
     * @throws JWValidationException on validation error
     */
    void validate() throws JWValidationException;

    /**
     * Get the change number for the object.
     *
     * @return the current change number
     */
    int getChangeNumber();

    /**
     * Get the established field names
     *
     * @return the field names
     */
    Collection<? extends String> getValueNames();

    /**
     * Method to determine if the specified field has a value in the underlying JW body
     *
     * @param fieldName the field name
     *
     * @return the boolean result
     */
    default boolean hasValue(String fieldName) {
        // Presence is decided by the name list alone, so a field listed with an empty value still
        // counts as present.
        return getValueNames().contains(fieldName);
    }
}
