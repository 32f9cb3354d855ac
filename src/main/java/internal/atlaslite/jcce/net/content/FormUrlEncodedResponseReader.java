/*
 * Turns a form-urlencoded body into an unmodifiable map from each decoded name to its decoded
 * values, in first-seen name order. constructResponse scans the characters one at a time,
 * gathering raw text in a builder and splitting on '=' and '&'. Each finished name or value goes
 * through decode, which percent-decodes the bytes before turning them back into text. Reading
 * stops at end of stream or at the first empty line after a CRLF, and malformed layouts raise
 * IOException.
 */
package internal.atlaslite.jcce.net.content;

import internal.atlaslite.jcce.net.HasLoggingContentFormatter;
import internal.atlaslite.jcce.net.MediaType;
import internal.atlaslite.jcce.net.ResponseReader;
import internal.atlaslite.jcce.uri.FormQuery;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Response reader for form-urlencoded data; implemented for {@code application/x-www-form-urlencoded} MIME type.
 * The data is returned in the form of a map from each key to its list of values.
 */
public class FormUrlEncodedResponseReader extends ContentFormatterBase
        implements ResponseReader<Map<? extends String, ? extends Collection<? extends String>>> {

    /********************************
     * Class attributes.
     */

    private static final int READ_BUFFER_LEN = 64;

    /**
     * Separators are matched on the raw data, so an encoded '=' or '&' stays part of its field.
     */
    private static final char EQUAL = '=';

    private static final char AMPERSAND = '&';

    /********************************
     * Constructors.
     */

    /**
     * Constructor.
     */
    public FormUrlEncodedResponseReader() {

        // Passing null means formatForLogging in the base class falls back to the interface
        // default.
        this(null);
    }

    /**
     * Constructor.
     *
     * @param formatter the formatter instance used to format the output.
     */
    public FormUrlEncodedResponseReader(final HasLoggingContentFormatter formatter) {

        super(formatter);
    }

    /********************************
     * Methods.
     */

    /*
     * (non-Javadoc)
     * @see ResponseReader#getSupportedMediaTypes()
     */
    @Override
    public Collection<? extends MediaType> getSupportedMediaTypes() {

        // Only the single form-urlencoded type is declared, and each call builds a new singleton
        // set.
        return Collections.singleton(MediaType.APPLICATION_FORM_URLENCODED);
    }

    /*
     * (non-Javadoc)
     * @see ResponseReader#constructResponse(stream, charset)
     */
    @Override
    public Map<? extends String, ? extends Collection<? extends String>> constructResponse(final InputStream stream, final Charset charset)
            throws IOException {

        // A LinkedHashMap keeps names in first-seen order, so "b=1&a=2&b=3" yields b=[1,3] then
        // a=[2].
        final Map<String, Collection<String>> result = new LinkedHashMap<>();

        final Reader reader = new InputStreamReader(stream, charset);

        final StringBuilder builder = new StringBuilder(READ_BUFFER_LEN);

        int c;
        char last = 0;
        // count holds the non-CR/LF characters seen since the last CRLF, so a CRLF with count 0
        // marks an empty line.
        int count = 0;
        String key = null;
        while ((c = reader.read()) != -1) {

            // For "a=1\r\n\r\n", the first LF resets count from 3 to 0 and the second ends the
            // loop. A bare LF is dropped without touching count.
            if (c == '\n') {
                if (last == '\r') {
                    if (count == 0) {
                        // completed
                        break;
                    }
                    count = 0;
                }

            } else if (c == '\r') {

                // ignore

            } else {

                ++count;

                // An '=' with nothing gathered before it, as in "=x", has no name and is rejected.
                if (c == EQUAL) {
                    if (builder.length() <= 0) {
                        throw new IOException("Invalid data: expected field name");
                    } else {
                        key = decode(builder, charset);
                    }
                    builder.setLength(0);

                } else if (c == AMPERSAND) {
                    // A pair needs a name, so "a&b=1" fails at the first '&'.
                    if (!StringUtil.isDefined(key)) {
                        throw new IOException("Invalid data: expected field name followed by '='");
                    } else {
                        // A repeated name adds to its list instead of replacing it.
                        Collection<String> values = result.get(key);
                        if (values == null) {
                            values = new ArrayList<>();
                            result.put(key, values);
                        }
                        values.add(decode(builder, charset));
                    }
                    builder.setLength(0);
                    // Clearing key means the next segment must bring its own '=' before any '&'.
                    key = null;

                } else {
                    builder.append((char) c);
                }
            }
            last = (char) c;
        }

        // The last pair has no trailing '&', so it is stored here. For "a=", the value is an empty
        // string.
        if (StringUtil.isDefined(key)) {
            Collection<String> values = result.get(key);
            if (values == null) {
                values = new ArrayList<>();
                result.put(key, values);
            }
            values.add(decode(builder, charset));

        } else if (builder.length() > 0) {
            // Leftover text with no name, as in "a=1&b", is rejected. Empty input returns an empty
            // map.
            throw new IOException("Invalid data: expected '='");
        }

        return Collections.unmodifiableMap(result);
    }

    /**
     * Percent-decodes one raw name or value; decoding happens on bytes before charset decoding,
     * so multi-byte escapes are rebuilt correctly.
     */
    private static String decode(final CharSequence raw, final Charset charset) throws IOException {

        // The raw text is encoded to bytes, percent-decoded, and then decoded with the same
        // charset, so "%C3%A9" in UTF-8 becomes one character.
        return new String(FormQuery.getDecodingInputStream(
                new ByteArrayInputStream(raw.toString().getBytes(charset))).readAllBytes(), charset);
    }
}
