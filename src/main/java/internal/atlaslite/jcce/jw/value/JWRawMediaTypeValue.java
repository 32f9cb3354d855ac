package internal.atlaslite.jcce.jw.value;

import internal.atlaslite.jcce.net.MediaType;
import internal.atlaslite.jcce.util.StringUtil;

/**
 * JSON Web Token value representing a raw {@link MediaType media type}.
 */
public class JWRawMediaTypeValue
    extends JWStringValue {

    /**
     * Creates a new instance.
     *
     * @param mediaType
     *        Media type.
     */
    public JWRawMediaTypeValue(String mediaType) {
        super(mediaType);
    }

    /**
     * Creates a new {@code null} instance.
     */
    public JWRawMediaTypeValue() {
        this(null);
    }

    /**
     * Parses a raw media type, which may omit the {@code application/} prefix.
     *
     * @param mediaType
     *        Raw media type.
     *
     * @return The parsed media type, or {@code null} if it is undefined, has
     *         parameters, or is not supported.
     */
    public static MediaType getParsedMediaType(String mediaType) {

        // Values with parameters after ';' are not mapped; a leading ';' at index 0 passes this
        // check and goes on to parsing.
        if (
            !StringUtil.isDefined(mediaType)
            || (mediaType.indexOf(';') > 0)
        ) {
            return null;
        }

        int firstSlashIndex = mediaType.indexOf('/');

        if (firstSlashIndex >= 0) {
            // A second slash, as in "a/b/c", means the text is not a plain type/subtype pair.
            if (mediaType.indexOf('/', firstSlashIndex + 1) < 0) {

                MediaType mediaTypeEnum = MediaType.fromString(mediaType);

                if (mediaTypeEnum != MediaType.UNSUPPORTED) {
                    return mediaTypeEnum;
                }
            }
        }
        else {

            // No slash, so the short form is read with application/ prepended, e.g. "jose" as
            // "application/jose".
            MediaType mediaTypeEnum = MediaType.fromString("application/" + mediaType);

            if (mediaTypeEnum != MediaType.UNSUPPORTED) {
                return mediaTypeEnum;
            }
        }

        return null;
    }
}
