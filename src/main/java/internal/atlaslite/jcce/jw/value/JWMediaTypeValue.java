/*
 * Wraps a MediaType and converts it to and from a JSON string in which the application/ prefix is
 * optional. Writing drops that prefix. Reading tries the text as given, then tries it again with
 * application/ put in front, and rejects the value if neither is supported.
 */
package internal.atlaslite.jcce.jw.value;

import internal.atlaslite.jcce.exception.ParsingValidationException;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.jw.JWInvalidFieldValueException;
import internal.atlaslite.jcce.net.MediaType;

import java.io.IOException;

/**
 * JSON Web Token value representing a {@link MediaType media type}.
 */
public class JWMediaTypeValue
    extends JWValue<MediaType> {

    /**
     * Creates a new instance.
     *
     * @param mediaType
     *        Media type.
     */
    public JWMediaTypeValue(MediaType mediaType) {
        super(mediaType);
    }

    /**
     * Creates a new instance with value {@link MediaType#UNSUPPORTED}.
     */
    public JWMediaTypeValue() {
        // The default is UNSUPPORTED, not null, so append and toJson, which call toXml on the
        // value, have an object to work with.
        this(MediaType.UNSUPPORTED);
    }

    @Override
    public Class<? extends MediaType> getValueClass() {
        return MediaType.class;
    }

    @Override
    protected void append(StringBuilder buffer) {
        buffer.append(getValue().toXml());
    }

    @Override
    public void toJson(JSONHandler handler) throws IOException {
        String mediaType = getValue().toXml();

        // For example, application/json is written as json. Other types, such as text/plain, are
        // written unchanged.
        if (mediaType.startsWith("application/")) {
            mediaType = mediaType.substring(mediaType.indexOf('/') + 1);
        }

        handler.stringValue(mediaType);
    }

    @Override
    public JSONHandler stringValue(String stringValue) throws IOException {
        MediaType mediaType = MediaType.fromString(stringValue);

        if (mediaType == MediaType.UNSUPPORTED) {

            // For example, json is retried as application/json.
            mediaType = MediaType.fromString("application/" + stringValue);

            if (mediaType == MediaType.UNSUPPORTED) {
                throw new ParsingValidationException(new JWInvalidFieldValueException(
                    NAME_UNKNOWN,
                    "Unsupported media type value: " + stringValue
                ));
            }
        }

        // The value is set only after a successful parse, so a rejected string leaves the previous
        // value in place.
        setValue(mediaType);

        return this;
    }
}
