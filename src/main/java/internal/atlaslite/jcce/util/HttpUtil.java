package internal.atlaslite.jcce.util;

import internal.atlaslite.jcce.crypto.PasswordHolder;
import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.interfaces.base.HasLoggableName;
import internal.atlaslite.jcce.net.HasHttpStatus;
import internal.atlaslite.jcce.net.MediaType;
import internal.atlaslite.jcce.net.headers.HttpContentType;
import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;

import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utilities for HTTP protocol
 *
 */
public abstract class HttpUtil
{
    public static final String SCHEME_HTTP = "http";
    public static final String SCHEME_HTTPS = "https";

    public static final String AUTHORIZATION_HEADER = "Authorization";
    public static final String AUTHENTICATE_HEADER = "WWW-Authenticate";
    public static final String ALLOW_HEADER = "Allow";
    public static final String ACCEPT_CHARSET_HEADER = "Accept-Charset";
    public static final String ACCEPT_HEADER = "Accept";
    public static final String ACCEPT_LANGUAGE = "Accept-Language";
    public static final String CONTENT_TYPE_HEADER = "Content-Type";
    public static final String CONTENT_LANGUAGE_HEADER = "Content-Language";
    public static final String CONTENT_DISPOSITION_HEADER = "Content-Disposition";
    public static final String CONTENT_LENGTH_HEADER = "Content-Length";
    public static final String CONTENT_SECURITY_POLICY = "Content-Security-Policy";

    public static final String PRAGMA_HEADER = "Pragma";

    public static final String CACHE_CONTROL_HEADER = "Cache-Control";
    public static final String CACHE_CONTROL_NO_CACHE = "no-cache";
    public static final String CACHE_CONTROL_NO_STORE = "no-store";
    public static final String CACHE_CONTROL_PRIVATE = "private";
    public static final String CACHE_CONTROL_MAX_AGE = "max_age";

    public static final String HOST_HEADER = "host";

    public static final String REFERER_HEADER = "Referer";
    public static final String REFERRER_POLICY_HEADER = "Referrer-Policy";
    public static final String CONNECTION_HEADER = "Connection";
    public static final String SET_COOKIE_HEADER = "Set-Cookie";
    public static final String COOKIE_HEADER = "Cookie";
    public static final String LOCATION_HEADER = "Location";
    public static final String TRANSFER_ENCODING_HEADER = "Transfer-Encoding";
    public static final String EXPIRES_HEADER = "Expires";
    public static final String LAST_MODIFIED_HEADER = "Last-Modified";

    public static final String USER_AGENT_HEADER = "User-Agent";

    public static final String X_FORWARDED_FOR_HEADER = "X-Forwarded-For";
    public static final String X_FRAME_OPTIONS_HEADER = "X-Frame-Options";

    public static final String BASIC = "Basic";
    public static final String BEARER = "Bearer";
    public static final String NEGOTIATE = "Negotiate";

    public static final String REALM = "realm";

    public static final String CLOSE = "close";

    public static final String ACCEPT_ANY = "*/*";

    /**
     * Captures a q value that is either 1 with up to three zeros after the point, or 0 with up to
     * three digits after the point. Values with more than three decimals, or above 1, do not
     * match.
     */
    private static final Pattern Q_PARSER = Pattern.compile("q[ \\t]*=[ \\t]*((1(?:\\.0{1,3})?)|(0(?:\\.\\d{1,3})?))");

    public static final String HTTP_DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss 'GMT'";

    /**
     * Standard HTTP methods
     */
    public enum HttpMethod
    implements XMLEnum<HttpMethod>
    {
        /** GET */
        GET("GET"),
        /** HEAD */
        HEAD("HEAD"),
        /** POST */
        POST("POST"),
        /** PUT */
        PUT("PUT"),
        /** DELETE */
        DELETE("DELETE"),
        /** TRACE */
        TRACE("TRACE"),
        /** CONNECT */
        CONNECT("CONNECT"),
        /** OPTIONS */
        OPTIONS("OPTIONS");

        private final String m_xml;

        private HttpMethod(final String xml)
        {
            m_xml = xml;
        }

        @Override
        public HttpMethod fromXml(final String xml)
        {
            return XMLEnumImpl.fromXml(xml, this);
        }

        @Override
        public String toXml()
        {
            return m_xml;
        }

        @Override
        public HttpMethod[] enumValues()
        {
            return values();
        }

        /**
         * Constructs the request type from the method from the http request
         *
         * @param requestMethod The governing request.
         * @return HttpMethod
         */
        public static HttpMethod fromRequest(final String requestMethod)
        {
            try {
                // valueOf matches case exactly, so "get" is rejected. Both null and unknown names
                // end up as IllegalArgumentException.
                return HttpMethod.valueOf(requestMethod);
            } catch (final NullPointerException | IllegalArgumentException e) {
                throw new IllegalArgumentException("Invalid request type from HttpServletRequest");
            }
        }
    }

    /**
     * Exceptions that we believe are likely the result of transient conditions
     * at the peer.  Note that these don't have to be network connection related.
     */
    private static final Collection<? extends Class<? extends Exception>> TRANSIENT_COMMUNICATION_EXCEPTIONS = CollectionUtil.finalCollection(ConnectException.class,
                                                                                                                                              NoRouteToHostException.class,
                                                                                                                                              SocketTimeoutException.class);
    /**
     * HTTP statuses that we believe are likely the result of transient conditions at the
     * peer.
     */
    private static final Collection<? extends Integer> TRANSIENT_HTTP_STATUS = CollectionUtil.finalHashSet(408,      // Request Timeout
                                                                                                           409,      // Conflict
                                                                                                           413,      // Request entity too large
                                                                                                           429,      // Too many requests
                                                                                                           431,      // One or more header fields are too large
                                                                                                           444,      // No response (really the server connection is closed)
                                                                                                           502,      // Bad gateway
                                                                                                           503,      // Service unavailable
                                                                                                           504);     // Gateway timeout

    /**
     * Standard HTTP reason phrases by status code
     */
    private static final Map<? extends Integer, ? extends String> DEFAULT_REASON_PHRASES = CollectionUtil.finalHashMap(CollectionUtil.newEntry(100, "Continue"),
                                                                                                                      CollectionUtil.newEntry(101, "Switching Protocols"),
                                                                                                                      CollectionUtil.newEntry(200, "OK"),
                                                                                                                      CollectionUtil.newEntry(201, "Created"),
                                                                                                                      CollectionUtil.newEntry(202, "Accepted"),
                                                                                                                      CollectionUtil.newEntry(203, "Non-Authoritative Information"),
                                                                                                                      CollectionUtil.newEntry(204, "No Content"),
                                                                                                                      CollectionUtil.newEntry(205, "Reset Content"),
                                                                                                                      CollectionUtil.newEntry(206, "Partial Content"),
                                                                                                                      CollectionUtil.newEntry(300, "Multiple Choices"),
                                                                                                                      CollectionUtil.newEntry(301, "Moved Permanently"),
                                                                                                                      CollectionUtil.newEntry(302, "Found"),
                                                                                                                      CollectionUtil.newEntry(303, "See Other"),
                                                                                                                      CollectionUtil.newEntry(304, "Not Modified"),
                                                                                                                      CollectionUtil.newEntry(305, "Use Proxy"),
                                                                                                                      CollectionUtil.newEntry(307, "Temporary Redirect"),
                                                                                                                      CollectionUtil.newEntry(400, "Bad Request"),
                                                                                                                      CollectionUtil.newEntry(401, "Unauthorized"),
                                                                                                                      CollectionUtil.newEntry(402, "Payment Required"),
                                                                                                                      CollectionUtil.newEntry(403, "Forbidden"),
                                                                                                                      CollectionUtil.newEntry(404, "Not Found"),
                                                                                                                      CollectionUtil.newEntry(405, "Method Not Allowed"),
                                                                                                                      CollectionUtil.newEntry(406, "Not Acceptable"),
                                                                                                                      CollectionUtil.newEntry(407, "Proxy Authentication Required"),
                                                                                                                      CollectionUtil.newEntry(408, "Request Time-out"),
                                                                                                                      CollectionUtil.newEntry(409, "Conflict"),
                                                                                                                      CollectionUtil.newEntry(410, "Gone"),
                                                                                                                      CollectionUtil.newEntry(411, "Length Required"),
                                                                                                                      CollectionUtil.newEntry(412, "Precondition Failed"),
                                                                                                                      CollectionUtil.newEntry(413, "Request Entity Too Large"),
                                                                                                                      CollectionUtil.newEntry(414, "Request-URI Too Large"),
                                                                                                                      CollectionUtil.newEntry(415, "Unsupported Media Type"),
                                                                                                                      CollectionUtil.newEntry(416, "Requested range not satisfiable"),
                                                                                                                      CollectionUtil.newEntry(417, "Expectation Failed"),
                                                                                                                      CollectionUtil.newEntry(500, "Internal Server Error"),
                                                                                                                      CollectionUtil.newEntry(501, "Not Implemented"),
                                                                                                                      CollectionUtil.newEntry(502, "Bad Gateway"),
                                                                                                                      CollectionUtil.newEntry(503, "Service Unavailable"),
                                                                                                                      CollectionUtil.newEntry(504, "Gateway Time-out"),
                                                                                                                      CollectionUtil.newEntry(505, "HTTP Version not supported"));

    /** Standard "already expired" date (the epoch, in HTTP date format) */
    public static final String ALREADY_EXPIRED;
    static {
        // The format is built with the US locale, so the day and month names are the English ones
        // HTTP needs. The time zone is set to GMT so the epoch prints as midnight on 1 January 1970.
        final SimpleDateFormat alreadyExpiredFormat = new SimpleDateFormat(HTTP_DATE_FORMAT, Locale.US);
        alreadyExpiredFormat.setTimeZone(DateTimeUtil.GMT);
        ALREADY_EXPIRED = alreadyExpiredFormat.format(new Date(0));
    }
    private static final Collection<? extends String> CACHE_CONTROL_NO_KEEP = CollectionUtil.finalCollection(CACHE_CONTROL_PRIVATE,
                                                                                                             CACHE_CONTROL_NO_STORE,
                                                                                                             CACHE_CONTROL_NO_CACHE,
                                                                                                             CACHE_CONTROL_MAX_AGE + "=" + 0);

    /** Standard, prebuilt instance of "do not keep" directive tuples */
    private static final String BUILT_CACHE_CONTROL_NO_KEEP = buildHeaderValue(CACHE_CONTROL_NO_KEEP);

    /**
     * Returns our loopback hostname identifiers (e.g., "localhost", "192.168.1.7" etc) and fully qualified names
     *
     * @return {@link Collection}
     */
    public static Collection<? extends String> getLocalHostIdentifiers()
    {
        return getHostIdentifiers(null);
    }

    /**
     * Returns our host/domain name identifiers (e.g., "localhost", "192.168.1.7" etc) and fully qualified names
     *
     * @param host Host address (null means resolve it)
     *
     * @return {@link Collection}
     */
    public static Collection<? extends String> getHostIdentifiers(final InetAddress host)
    {
        try {
            // A null or wildcard address is replaced by the local host, so "any local" bind
            // addresses still give real names.
            final InetAddress address = (host == null) || host.isAnyLocalAddress() ? InetAddress.getLocalHost() : host;

            // Resolving the host name again collects every address bound to that name, not just
            // the given one.
            final InetAddress[] inetAddresses = InetAddress.getAllByName(address.getHostName());
            if (!ArrayUtil.isEmpty(inetAddresses)) {
                // Each address contributes up to three entries: its canonical name, its host name
                // and its literal address. The LinkedHashSet drops repeats and keeps the order
                // found.
                final Collection<String> identifiers = new LinkedHashSet<>(CollectionUtil.getHashInitialCapacity(inetAddresses.length * 3));

                for (final InetAddress inetAddress : inetAddresses) {
                    identifiers.add(inetAddress.getCanonicalHostName());
                    identifiers.add(inetAddress.getHostName());
                    identifiers.add(inetAddress.getHostAddress());
                }
                return identifiers;
            }
        } catch (@SuppressWarnings("unused") final UnknownHostException e) {
            // ignored
        }
        return Collections.emptyList();
    }

    /**
     * Returns header values, broken by commas into sub-header values
     *
     * @param headerValues Header values
     *
     * @return {@link Collection}
     */
    public static Collection<? extends String> getHeaderValues(final Collection<? extends String> headerValues)
    {
        final Collection<String> returnValues = new ArrayList<>();
        for (final String headerValue : headerValues) {
            // Values without a comma are added unchanged and untrimmed. Split parts are trimmed.
            if (headerValue.indexOf(',') >= 0) {
                final String[] parts = headerValue.split(",");

                for (final String possiblePart : parts) {
                    returnValues.add(possiblePart.trim());
                }
            } else {
                returnValues.add(headerValue);
            }
        }
        return returnValues;
    }

    /**
     * Builds a header value generally delimited by commas (",")
     *
     * @param parts Parts
     * @param <T> Part type
     *
     * @return String
     */
    public static <T extends Object> String buildHeaderValue(final Iterable<? extends T> parts)
    {
        final StringBuilder headerValue = new StringBuilder();

        // Null parts and parts whose text is empty are skipped, so no empty item or doubled ", "
        // appears. An empty or null input gives "".
        if (!CollectionUtil.isEmpty(parts)) {
            boolean first = true;
            for (final T nextValue : parts) {
                if (nextValue == null) {
                    continue;
                }

                final String nextPart = nextValue.toString();
                if (StringUtil.isDefined(nextPart)) {
                    // The separator is written only between accepted parts. For example, ["a",
                    // null, "b"] gives "a, b".
                    if (!first) {
                        headerValue.append(", ");
                    }

                    headerValue.append(nextPart);
                    first = false;
                }
            }
        }

        return headerValue.toString();
    }

    /**
     * Parses a header value into its constituent comma-delimited parts
     *
     * @param headerValue Header value
     *
     * @return {@link Collection}
     */
    public static Collection<? extends String> parseHeaderValue(final String headerValue)
    {
        // A null or empty header value gives an empty list.
        if (!StringUtil.isDefined(headerValue)) {
            return Collections.emptyList();
        }

        final Collection<String> returnValues = new ArrayList<>();

        // Whitespace around each comma is absorbed by the split pattern itself. The trim also
        // removes whitespace at the start and end of the whole value.
        final String[] parts = headerValue.split("[ \\t]*,[ \\t]*");
        for (final String possiblePart : parts) {
            returnValues.add(possiblePart.trim());
        }

        return returnValues;
    }

    /**
     * Returns the "Cache-Control" directives that instruct a client to not keep a representation at
     * all (no storage AND no caching).
     *
     * @return String
     */
    public static String buildCacheControlNoKeep()
    {
        return BUILT_CACHE_CONTROL_NO_KEEP;
    }

    /**
     * Returns set of types which client can (and does praise to) accept
     *
     * @param acceptHeaders The list of accept MimeTypes
     *
     * @return {@link Collection}
     */
    public static Collection<? extends MediaType> getAcceptTypes(final Enumeration<? extends String> acceptHeaders)
    {
        return getAcceptTypes((acceptHeaders != null) ? Collections.list(acceptHeaders) : Collections.<String>emptyList());
    }

    /**
     * Returns set of types which client can (and does praise to) accept
     *
     * @param acceptHeaders Accept headers
     *
     * @return {@link Collection}
     */
    public static Collection<? extends MediaType> getAcceptTypes(final Collection<? extends String> acceptHeaders)
    {
        final Collection<? extends String> headerValues = getHeaderValues(acceptHeaders);

        final List<WeightedMediaType> results = new ArrayList<>();

        for (final String headerValue : headerValues) {
            // If there are no priorities given then assume 1 as theoretical maximum priority
            int priority = 1000;

            // See if quality level if present
            String remainder = headerValue;
            // Each pass moves past the next semicolon and tests the parameter up to the following
            // semicolon. Parameters other than q fail the match and the loop carries on to the
            // next one.
            for (int firstSemicolon = remainder.indexOf(';'); firstSemicolon >= 0; firstSemicolon = remainder.indexOf(';')) {
                // This semicolon may not be the one!
                remainder = remainder.substring(firstSemicolon + 1).trim();

                // Skip over any parameters!

                // Technically, only one parameter is allowed by these attributes are likely to pop up in the future!
                String parameter = remainder;
                int semicolon = parameter.indexOf(';');
                if (semicolon >= 0) {
                    parameter = parameter.substring(0, semicolon);
                }

                // If match then excellent
                final Matcher qMatcher = Q_PARSER.matcher(parameter);
                if (qMatcher.matches()) {
                    String groupValue = qMatcher.group(1);
                    // Only a leading "0" changes the priority. A match starting with "1" leaves
                    // the default of 1000, which is the same value q=1 stands for.
                    if (groupValue.startsWith("0")) {
                        priority = 0;
                        // If there is a tenth then use it!
                        int period = groupValue.indexOf('.');
                        if (period >= 0) {
                            groupValue = groupValue.substring(period + 1);
                            // The digits after the point are read as thousandths and scaled up
                            // below. For example, "0.5" yields "5", then 5 times 10 times 10 gives
                            // 500, and "0.05" yields "05", so 5 times 10 gives 50.
                            priority = Integer.parseInt(groupValue);
                            // Multiply by 10 for every missing tenth
                            for (int scale = 3; scale > groupValue.length(); scale--) {
                                priority *= 10;
                            }
                        }
                    }
                    // Do not process any further semicolons
                    break;
                }
            }

            // Now continue processing the content type
            final int semicolon = headerValue.indexOf(';');
            String contentType = headerValue;
            if (semicolon >= 0) {
                contentType = headerValue.substring(0, semicolon).trim();
            }

            // Now really add the content type!
            if (ACCEPT_ANY.equals(contentType)) {
                for (final MediaType type : MediaType.values()) {
                    if (type != MediaType.UNSUPPORTED) {
                        results.add(new WeightedMediaType(type, priority, WeightedMediaType.SOURCE_ANY));
                    }
                }
            } else if (contentType.endsWith("/*")) {
                final String baseType = contentType.substring(0, contentType.indexOf('/'));
                for (final MediaType type : MediaType.getSubtypes(baseType)) {
                    results.add(new WeightedMediaType(type, priority, WeightedMediaType.SOURCE_TYPE));
                }
            } else {
                // A type that is not recognised maps to UNSUPPORTED and is dropped rather than
                // added.
                final MediaType type = MediaType.fromString(contentType);
                if (type != MediaType.UNSUPPORTED) {
                    results.add(new WeightedMediaType(type, priority, WeightedMediaType.SOURCE_SPECIFIC));
                }
            }
        }

        // Sort types by priority
        Collections.sort(results);

        // Collect types from strongest to weakest
        final Collection<MediaType> supportedTypes = new LinkedHashSet<>();

        // The list is sorted weakest first, so walking it backwards puts the strongest types
        // first. The LinkedHashSet keeps the first position a type gets, which is its strongest
        // entry.
        for (final ListIterator<WeightedMediaType> iterator = results.listIterator(results.size()); iterator.hasPrevious();) {
            supportedTypes.add(iterator.previous().getType());
        }

        return supportedTypes;
    }

    /**
     * Returns the "Accept-Language" header value for the given locale
     *
     * @param locale The {@link Locale}.
     *
     * @return String
     */
    public static String getAcceptLanguage(final Locale locale)
    {
        final StringBuilder acceptLanguage = new StringBuilder();

        // The result has the form language[-country][-variant]. For example, Locale.US gives
        // "en-US".
        acceptLanguage.append(locale.getLanguage());

        if (StringUtil.isDefined(locale.getCountry())) {
            acceptLanguage.append('-').append(locale.getCountry());
        }

        if (StringUtil.isDefined(locale.getVariant())) {
            acceptLanguage.append('-').append(locale.getVariant());
        }

        return acceptLanguage.toString();
    }

    /**
     * Returns {@link Charset} for given content type or {@link StringUtil#UTF_8}.<br/>
     * <br/>
     * Note: If text type and no charset specified then ISO-8859-1 is assumed. Likewise
     * non-text responses may omit the content type entirely. Such cases fall back
     * to {@link StringUtil#UTF_8}.
     *
     * @param contentType The content type
     *
     * @return {@link StringUtil#UTF_8} if not specified or type not known, otherwise the specified character set
     */
    public static Charset getContentCharset(final String contentType)
    {
        return getContentCharset(contentType,
                                 true);
    }

    /**
     * Returns {@link Charset} for given content type or {@link StringUtil#UTF_8}.<br/>
     * <br/>
     * Note: If text type and no charset specified then ISO-8859-1 is assumed. Likewise
     * non-text responses may omit the content type entirely. Such cases fall back
     * to {@link StringUtil#UTF_8}.
     *
     * @param contentType   The content type
     * @param defaultIfNull Default if null
     *
     * @return {@link StringUtil#UTF_8} if not specified or type not known, otherwise the specified character set
     */
    public static Charset getContentCharset(final String contentType,
                                            final boolean defaultIfNull)
    {
        Charset charSet = null;

        if (StringUtil.isDefined(contentType)) {
            final HttpContentType content = new HttpContentType(contentType);
            charSet = content.getCharset();

            if (defaultIfNull && (charSet == null)) {
                // With no charset given, text types fall back to ISO-8859-1 and all other types to
                // UTF-8.
                if (content.getMediaTypeString().startsWith("text/")) {
                    charSet = StandardCharsets.ISO_8859_1;
                } else {
                    charSet = StandardCharsets.UTF_8;
                }
            }

        }

        // A null or empty content type gets UTF-8 only when defaultIfNull is set. Otherwise the
        // result can be null.
        if ((charSet == null) && defaultIfNull) {
            charSet = StringUtil.UTF_8;
        }

        return charSet;
    }

    /**
     * Return the computed content disposition header for the given information
     *
     * @param inline Whether it should be displayed inline or as an attachment
     * @param name The name of the file
     * @return the computed content disposition header
     */
    public static String getContentDispositionHeader(final boolean inline,
                                                     final String name)
    {
        final StringBuilder headerValue = new StringBuilder();

        if (inline) {
            headerValue.append("inline");
        } else {
            headerValue.append("attachment");
        }

        if (StringUtil.isDefined(name)) {
            // The filename is written as a quoted string, with backslashes and double quotes escaped.
            headerValue.append(";filename=\"").append(name.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }

        return headerValue.toString();
    }

    /**
     * Attempts to extract and parse basic authorization credentials
     *
     * @param authentication (e.g., from "Proxy-Authorization" or "Authorization") header
     *
     * @return The Basic credentials
     * @throws ParseException Failed to parse Basic info
     */
    public static BasicCredentials getBasicAuthorization(final HttpAuthorization authentication)
    throws ParseException
    {
        BasicCredentials credentials = null;
        // The result is null unless the header holds credentials whose scheme is Basic, matched
        // ignoring case.
        if (authentication.hasCredentials()) {
            final Entry<String, String> authData = authentication.parseCredentials();
            if ((authData != null) && BASIC.equalsIgnoreCase(authData.getKey())) {
                credentials = parseBasicCredentials(authData.getValue());
            }
        }
        return credentials;
    }

    /**
     * Attempts to extract and parse basic authorization credentials
     *
     * @param authentication (e.g., from "Proxy-Authorization" or "Authorization") header
     *
     * @return The Basic credentials
     * @throws ParseException Failed to parse Basic info
     */
    public static SecureBasicCredentials getSecureBasicAuthorization(final HttpAuthorization authentication)
    throws ParseException
    {
        SecureBasicCredentials credentials = null;
        // The result is null unless the header holds credentials whose scheme is Basic, matched
        // ignoring case. The returned object holds a password array and should be closed by the
        // caller.
        if (authentication.hasCredentials()) {
            final Entry<String, String> authData = authentication.parseCredentials();
            if ((authData != null) && BASIC.equalsIgnoreCase(authData.getKey())) {
                credentials = parseSecureBasicCredentials(authData.getValue());
            }
        }
        return credentials;
    }

    /**
     * Returns an {@link BasicCredentials} for the given encoded credentials
     *
     * @param encodedCredentials Encoded credentials
     *
     * @return {@link BasicCredentials}
     * @throws ParseException Failed to parse basic information
     */
    public static BasicCredentials parseBasicCredentials(final String encodedCredentials)
    throws ParseException
    {
        return new BasicCredentials(encodedCredentials);
    }

    /**
     * Returns an {@link SecureBasicCredentials} for the given encoded credentials
     *
     * @param encodedCredentials Encoded credentials
     *
     * @return {@link SecureBasicCredentials}
     * @throws ParseException Failed to parse basic information
     */
    public static SecureBasicCredentials parseSecureBasicCredentials(final String encodedCredentials)
    throws ParseException
    {
        return new SecureBasicCredentials(encodedCredentials);
    }

    /**
     * Returns an {@link HttpAuthorization} for the given authentication scheme and additional
     * parameters
     *
     * @param scheme Authentication scheme
     * @param parameter Additional parameters
     *
     * @return {@link HttpAuthorization}
     */
    public static HttpAuthorization newAuthorization(final String scheme,
                                                     final String parameter)
    {
        return new HttpAuthorization(scheme,
                                     parameter);
    }

    /**
     * Returns an {@link HttpAuthorization} for the given authentication header
     *
     * @param authHeader Authorization header
     *
     * @return {@link HttpAuthorization}
     */
    public static HttpAuthorization newAuthorization(final String authHeader)
    {
        return new HttpAuthorization(authHeader);
    }

    /**
     * Returns an {@link HttpAuthorization} for the given basic credentials
     *
     * @param username Username
     * @param password Password
     *
     * @return {@link HttpAuthorization}
     */
    public static HttpAuthorization newBasicAuthorization(final String username,
                                                          final String password)
    {
        final String basicParameter = new BasicCredentials(username, password).toHeaderValue();
        return newAuthorization(BASIC,
                                basicParameter);
    }

    /**
     * Returns an {@link HttpAuthorization} for the given basic credentials
     *
     * @param username Username
     * @param password Password
     *
     * @return {@link HttpAuthorization}
     */
    public static HttpAuthorization newBasicAuthorization(final String username,
                                                          final PasswordHolder password)
    {
        final String basicParameter;
        // The credentials are closed when this block ends, which clears the password array they
        // hold. Only the encoded header value outlives the block.
        try (final SecureBasicCredentials basic = new SecureBasicCredentials(username, password.getPassword())) {
            basicParameter = basic.toHeaderValue();
            return newAuthorization(BASIC, basicParameter);
        }
    }

    /**
     * Returns an {@link HttpAuthorization} for the given basic credentials
     *
     * @param username Username
     * @param password Password
     *
     * @return {@link HttpAuthorization}
     */
    public static HttpAuthorization newBasicAuthorization(final String username,
                                                          final char[] password)
    {
        final String basicParameter = new BasicCredentials(username, password).toHeaderValue();
        return newAuthorization(BASIC,
                                basicParameter);
    }

    /**
     * Returns the "Basic" challenge for the given realm
     * @param realm The realm
     * @return String
     */
    public static String getBasicChallenge(final String realm)
    {
        return getChallengeValue(BASIC,
                                 realm);
    }

    /**
     * Builds the bearer login challenge
     *
     * @param realm Realm
     *
     * @return String
     */
    public static String getBearerChallenge(final String realm)
    {
        return getBearerChallenge(realm,
                                  null);
    }

    /**
     * Builds the bearer login challenge
     *
     * @param realm Realm
     * @param parameters Additional parameters (e.g., error information)
     *
     * @return String
     */
    public static String getBearerChallenge(final String realm,
                                            final Collection<? extends Entry<? extends String, ? extends String>> parameters)
    {
        return getChallengeValue(BEARER,
                                 realm,
                                 parameters);
    }

    /**
     * Builds the login challenge for the given scheme
     *
     * @param scheme Authentication scheme
     * @param realm Realm
     * @return String
     */
    public static String getChallengeValue(final String scheme,
                                           final String realm)
    {
        return getChallengeValue(scheme,
                                 realm,
                                 null);
    }

    /**
     * Builds the login challenge for the given scheme
     *
     * @param scheme Authentication scheme
     * @param realm Realm
     * @param parameters Additional parameters (e.g., error information)
     *
     * @return String
     */
    public static String getChallengeValue(final String scheme,
                                           final String realm,
                                           final Collection<? extends Entry<? extends String, ? extends String>> parameters)
    {
        final StringBuilder challengeValue = new StringBuilder();
        // The realm is always written in quotes, even when it is null. Each extra parameter
        // follows as , key="value" in the order the collection iterates.
        challengeValue.append(scheme).append(' ').append(REALM).append("=\"").append(realm).append('"');
        if (!CollectionUtil.isEmpty(parameters)) {
            for (final Entry<? extends String, ? extends String> parameter : parameters) {
                challengeValue.append(", ").append(parameter.getKey()).append("=\"").append(parameter.getValue()).append('"');
            }
        }
        return challengeValue.toString();
    }

    /**
     * Builds a "Negotiate" challenge
     *
     * @return String
     */
    public static String getNegotiateChallenge()
    {
        return getNegotiateChallenge(null);
    }

    /**
     * Builds a "Negotiate" challenge
     *
     * @param token Base64-encoded NTLM token or kerberos information
     *
     * @return String
     */
    public static String getNegotiateChallenge(final String token)
    {
        final StringBuilder challengeValue = new StringBuilder();
        challengeValue.append(NEGOTIATE);

        // Without a token the challenge is just the scheme name.
        if (StringUtil.isDefined(token)) {
            challengeValue.append(' ').append(token);
        }

        return challengeValue.toString();
    }

    /**
     * Group 1 is the scheme token made of token characters. Group 2 is whatever follows one or
     * more spaces and is null when only the scheme is present.
     */
    private static final Pattern SCHEME_PATTERN = Pattern.compile("([0-9A-Za-z!\\#\\$\\%\\&\\'\\*\\+\\-\\.\\^\\_\\`\\|\\~]+)(?: +(.*))?");
    /**
     * The parameter value must be enclosed in double quotes. An unquoted value such as realm=x
     * does not match.
     */
    private static final Pattern PARAM_PATTERN = Pattern.compile("([^ \"]+)(?: *)=(?: *)\"(.+)\"");

    /**
     * Parse "WWW-Authenticate" header(s) and returning the collection of challenges (if any)
     *
     * @param wwwAuthenticate "WWW-Authenticate" header(s)
     * @return {@link Collection}
     */
    public static Collection<? extends WWWAuthenticateChallenge> parseWWWAuthenticate(final String wwwAuthenticate)
    {
        if (!StringUtil.isDefined(wwwAuthenticate)) {
            return Collections.emptyList();
        }

        final Collection<WWWAuthenticateChallenge> results = new ArrayList<>();

        final Collection<? extends String> headerValues = parseHeaderValue(wwwAuthenticate);
        if (CollectionUtil.isEmpty(headerValues)) {
            return Collections.emptyList();
        }
        final Iterator<? extends String> headers = headerValues.iterator();
        // At least one value exists here, because the empty check above has already returned.
        String nextValue = headers.next();

        // Each pass reads one challenge. The scheme comes from the start of the current
        // comma-split value, and the text after the spaces is its first parameter.
        do {
            final Matcher schemeMatcher = SCHEME_PATTERN.matcher(nextValue);
            if (!schemeMatcher.matches()) {
                // The first value that does not begin with a valid scheme token stops parsing.
                // Challenges read before it are still returned.
                break;
            }

            final String scheme = schemeMatcher.group(1);
            nextValue = schemeMatcher.group(2);
            Map<? extends String, ? extends String> authParameters = null;

            if (nextValue != null) {
                // The parameter map ignores case when looking up names, so "Realm" and "realm"
                // reach the same entry.
                final Map<String, String> parameters = new TreeMap<>(StringUtil.CASE_IGNORE_COMPARATOR);
                boolean badMatch = false;

                // Later comma-split values are taken as parameters of the same challenge for as
                // long as they match the quoted name="value" form. The value that stops the match
                // is kept in nextValue and starts the next challenge.
                do {
                    final Matcher paramMatcher = PARAM_PATTERN.matcher(nextValue);
                    if (paramMatcher.matches()) {
                        parameters.put(paramMatcher.group(1), paramMatcher.group(2));
                        // Moving to the next value here is a look-ahead. When the values run out,
                        // nextValue becomes null and both loops end.
                        nextValue = headers.hasNext() ? headers.next() : null;
                    } else {
                        badMatch = true;
                    }
                } while (!badMatch && (nextValue != null));

                authParameters = parameters;
            }

            results.add(new WWWAuthenticateChallenge(scheme,
                                                     authParameters));

            // If we still have a value from look ahead on lists then use it
            if ((nextValue == null) && headers.hasNext()) {
                nextValue = headers.next();
            }
        } while (nextValue != null);

        return results;
    }

    /**
     * Builds a mapping from authentication scheme to encoded credentials from each HTTP
     * authorization header value
     *
     * @param authorizations Authorizations
     *
     * @return {@link Map}
     */
    public static Map<? extends String, ? extends String> getAuthorizations(final Collection<? extends String> authorizations)
    {
        if (CollectionUtil.isEmpty(authorizations)) {
            return Collections.emptyMap();
        }

        // Schemes are keyed ignoring case. If a scheme appears twice, the value from the later
        // header replaces the earlier one.
        final Map<String, String> results = new TreeMap<>(StringUtil.CASE_IGNORE_COMPARATOR);

        for (final String nextAuthorization : authorizations) {
            final HttpAuthorization authorization = newAuthorization(nextAuthorization);
            final Entry<String, String> parsed = authorization.parseCredentials();
            // Headers with no space or with an empty part parse to null and are skipped.
            if (parsed != null) {
                results.put(parsed.getKey(),
                            parsed.getValue());
            }
        }

        return results;
    }

    /**
     * Returns whether the given {@link Collection} of authentication headers include
     * credential parameters for the specified authentication scheme
     *
     * @param scheme The authentication scheme (e.g., "Negotiate" or "Basic").  If
     *               <code>null</code> then <code>false</code> is returned.
     * @param authHeaders The authorization headers.
     *
     * @return <code>boolean</code>
     */
    public static boolean hasAuthorizationScheme(final String scheme,
                                                 final Collection<? extends String> authHeaders)
    {
        // A null scheme is answered with false without looking at the headers.
        return scheme != null ? hasAuthorizationScheme(Collections.singleton(scheme), authHeaders) : false;
    }

    /**
     * Returns whether the given {@link Collection} of authentication headers include
     * credential parameters for the specified authentication scheme
     *
     * @param schemes The authentication schemes (e.g., "Negotiate" or "Basic")
     * @param authHeaders The authorization headers.
     *
     * @return <code>boolean</code>
     */
    public static boolean hasAuthorizationScheme(final Collection<? extends String> schemes,
                                                 final Collection<? extends String> authHeaders)
    {
        // With no schemes to look for, the headers are never parsed.
        if (!CollectionUtil.isEmpty(schemes)) {
            final Map<? extends String, ? extends String> authorizations = getAuthorizations(authHeaders);

            for (final String nextScheme : schemes) {
                // The lookup ignores case because of the comparator on the authorizations map, so
                // "basic" matches "Basic".
                if (authorizations.containsKey(nextScheme)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns whether or not the issue may likely resolve itself given some
     * retry
     *
     * @param problem Problem
     *
     * @return <code>boolean</code>
     */
    public static boolean isLikelyTransient(final Throwable problem)
    {
        // Subclasses of the listed exception types also count as transient, through the
        // isAssignableFrom test.
        for (final Class<? extends Exception> nextTransientIOException : TRANSIENT_COMMUNICATION_EXCEPTIONS) {
            if (nextTransientIOException.isAssignableFrom(problem.getClass())) {
                return true;
            }
        }
        // Exceptions carrying an HTTP status are checked against the transient status set. The
        // status is boxed to Integer for the lookup.
        if (problem instanceof HasHttpStatus) {
            return TRANSIENT_HTTP_STATUS.contains(((HasHttpStatus) problem).getHttpStatus());
        }
        return false;
    }

    /**
     * Provides standard HTTP request/response reason phrase
     *
     * @param status The HTTP status code
     *
     * @return String
     */
    public static String getReasonPhrase(final int status)
    {
        String phrase = DEFAULT_REASON_PHRASES.get(status);
        if (phrase == null) {
            // A status with no standard phrase falls back to its number as text, for example 418
            // gives "418".
            phrase = Integer.toString(status);
        }
        return phrase;
    }

    /**
     * Manages HTTP authorization values
     *
     */
    public static class HttpAuthorization
    implements HasBuildString
    {
        private final String m_credentials;

        private HttpAuthorization(final String scheme,
                                  final String parameters)
        {
            // The scheme and parameters are joined with one space, which is the same form
            // parseCredentials splits on.
            this(scheme + " " + parameters);
        }

        private HttpAuthorization(final String credentials)
        {
            super();
            m_credentials = credentials;
        }

        /**
         * Returns the authorization header value (scheme and encoded credentials)
         *
         * @return String
         */
        public String getCredentials()
        {
            return m_credentials;
        }

        /**
         * Returns whether credentials are defined
         *
         * @return <code>boolean</code>
         */
        public boolean hasCredentials()
        {
            return StringUtil.isDefined(getCredentials());
        }

        /**
         * Parses the authorization header value into its scheme and credentials
         *
         * @return {@link Entry}
         */
        public Entry<String, String> parseCredentials()
        {
            if (!hasCredentials()) {
                return null;
            }

            String scheme = null;
            String parameter = null;

            // The text before the first space is the scheme and the trimmed rest is the
            // credentials. With no space, or with either part empty, null is returned.
            final int spaceIndex = getCredentials().indexOf(' ');
            if (spaceIndex >= 0) {
                scheme = getCredentials().substring(0,
                                                    spaceIndex);
                parameter = getCredentials().substring(spaceIndex + 1).trim();
            }

            if (StringUtil.isDefined(scheme) && StringUtil.isDefined(parameter)) {
                return CollectionUtil.newEntry(scheme, parameter);
            }

            return null;
        }

        /**
         * Sets the given connection with the contained authorization
         *
         * @param connection The connection
         */
        public void set(final HttpURLConnection connection)
        {
            // The header is set only when credentials are present, so an empty authorization
            // leaves the connection unchanged.
            if (hasCredentials()) {
                connection.setRequestProperty(AUTHORIZATION_HEADER,
                                              getCredentials());
            }
        }

        @Override
        public int hashCode()
        {
            return HashCodeUtil.hash(0,
                                     getCredentials());
        }

        @Override
        public boolean equals(final Object object)
        {
            if (this == object) {
                return true;
            } else if (object instanceof HttpAuthorization) {
                return StringUtil.areReferencesEqual(getCredentials(),
                                                     ((HttpAuthorization) object).getCredentials());
            } else {
                return false;
            }
        }

        @Override
        public StringBuilder buildString(final StringBuilder forBuilder,
                                         final int atIndentLevel)
        {
            forBuilder.append(AUTHORIZATION_HEADER).append(":").append(getCredentials());
            return forBuilder;
        }

        @Override
        public String toString()
        {
            return buildString(new StringBuilder(),
                               0).toString();
        }
    }

    private static class WeightedMediaType
    implements HasBuildString, Comparable<WeightedMediaType>
    {
        private static final int SOURCE_ANY = 0;
        private static final int SOURCE_TYPE = 1;
        private static final int SOURCE_SPECIFIC = 2;

        private final int m_weight;
        private final MediaType m_type;
        private final int m_sourceWeight;

        WeightedMediaType(final MediaType type,
                          final int weight,
                          final int sourceWeight)
        {
            super();
            m_weight = weight;
            m_type = type;
            m_sourceWeight = sourceWeight;
        }

        public int getWeight()
        {
            return m_weight;
        }

        public MediaType getType()
        {
            return m_type;
        }

        public int getSourceWeight()
        {
            return m_sourceWeight;
        }

        /**
         * @see HasBuildString#buildString(StringBuilder, int)
         */
        @Override
        public StringBuilder buildString(final StringBuilder forBuilder,
                                         final int atIndentLevel)
        {
            forBuilder.append(StringUtil.getSpaces(atIndentLevel)).append(getType().toXml()).append('=').append(getWeight());
            return forBuilder;
        }

        /**
         * @see java.lang.Object#toString()
         */
        @Override
        public final String toString()
        {
            return buildString(new StringBuilder(),
                               0).toString();
        }

        /**
         * @see java.lang.Comparable#compareTo(java.lang.Object)
         */
        // Sorted ascending (weakest first); callers read the results in reverse
        @Override
        public int compareTo(final WeightedMediaType other)
        {
            int result = 0;
            if (getType() == other.getType()) {
                // For the same type the more specific source is stronger
                result = getSourceWeight() - other.getSourceWeight();
            }
            // A zero result, meaning a different type or an equal source, falls through to
            // comparing the q weights, which range from 0 to 1000.
            if (result == 0) {
                result = getWeight() - other.getWeight();
            }
            return result;
        }
    }

    /**
     * Represents an HTTP WWW-Authenticate challenge
     *
     */
    public static class WWWAuthenticateChallenge
    implements HasBuildString
    {
        private final String m_scheme;
        private final Map<? extends String, ? extends String> m_parameters;

        public WWWAuthenticateChallenge(final String scheme,
                                        final Map<? extends String, ? extends String> parameters)
        {
            super();
            m_scheme = scheme;
            // A null parameter map is stored as an empty map, so getParameter never meets a null
            // map.
            m_parameters = parameters != null ? parameters : Collections.<String, String>emptyMap();
        }

        public String getScheme()
        {
            return m_scheme;
        }

        public String getParameter(final String parameterName)
        {
            return m_parameters.get(parameterName);
        }

        /**
         * @see java.lang.Object#equals(java.lang.Object)
         */
        @Override
        public boolean equals(final Object object)
        {
            if (object == this) {
                return true;
            } else if (object instanceof WWWAuthenticateChallenge) {
                // Scheme names are compared ignoring case.
                return StringUtil.areReferencesEqualIgnoreCase(getScheme(),
                                                               ((WWWAuthenticateChallenge) object).getScheme()) &&
                       parametersEqual(m_parameters,
                                       ((WWWAuthenticateChallenge) object).m_parameters);
            } else {
                return false;
            }
        }

        private static boolean parametersEqual(final Map<? extends String, ? extends String> parameters1,
                                               final Map<? extends String, ? extends String> parameters2)
        {
            // Maps of equal size are compared by looking up each key of the first map in the
            // second. Values are compared as references, with a key missing from the second map
            // read as null.
            if (parameters1.size() == parameters2.size()) {
                for (final Entry<? extends String, ? extends String> nextParameterEntry : parameters1.entrySet()) {
                    String nextParameterValue = parameters2.get(nextParameterEntry.getKey());
                    if (!StringUtil.areReferencesEqual(nextParameterEntry.getValue(), nextParameterValue)) {
                        return false;
                    }
                }
                return true;
            } else {
                return false;
            }
        }

        /**
         * @see HasBuildString#buildString(StringBuilder, int)
         */
        @Override
        public StringBuilder buildString(final StringBuilder forBuilder,
                                         final int atIndentLevel)
        {
            StringUtil.toStringSimpleClass(forBuilder,
                                           this,
                                           atIndentLevel);
            StringUtil.toString(forBuilder,
                                "Scheme",
                                getScheme(),
                                atIndentLevel + 1);

            if (!CollectionUtil.isEmpty(m_parameters)) {
                StringUtil.label(forBuilder,
                                 "Parameters",
                                 atIndentLevel + 1);

                for (final Entry<? extends String, ? extends String> nextParameterEntry : m_parameters.entrySet()) {
                    StringUtil.toString(forBuilder,
                                        nextParameterEntry.getKey(),
                                        nextParameterEntry.getValue(),
                                        atIndentLevel + 2);
                }
            }

            return forBuilder;
        }

        /**
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString()
        {
            return buildString(new StringBuilder(),
                               0).toString();
        }
    }

    /**
     * Manages the values used in HTTP basic authentication
     *
     */
    public static class BasicCredentials
    implements HasBuildString,
               HasLoggableName
    {
        private static final char BASIC_DELIMITER = ':';

        private final String m_username;
        private final CharSequence m_password;

        private BasicCredentials(final String credentials)
        throws ParseException
        {
            // Parses into a temporary instance and copies its username and password into this one.
            this(parse(credentials));
        }

        private BasicCredentials(final BasicCredentials copyBasic)
        {
            this(copyBasic.getUsername(),
                 copyBasic.getSecret());
        }

        /**
         * The char array is wrapped rather than copied, so later changes to the caller's array
         * show through this instance.
         */
        private BasicCredentials(final String username,
                                 final char[] password)
        {
            this(username,
                 CharBuffer.wrap(password));
        }

        private BasicCredentials(final String username,
                                 final CharSequence password)
        {
            super();

            // A username is required, so every constructor, including the parsing one, fails with
            // IllegalArgumentException when it is null or empty.
            if (!StringUtil.isDefined(username)) {
                throw new IllegalArgumentException("Username is required");
            }

            m_username = username;
            m_password = password;
        }

        public String getUsername()
        {
            return m_username;
        }

        public CharSequence getSecret()
        {
            return m_password;
        }

        public String toHeaderValue()
        {
            final StringBuilder loginInfo = new StringBuilder();
            if (StringUtil.isDefined(getUsername())) {
                loginInfo.append(getUsername());
            }
            // The delimiter is always written, so an empty password still encodes as "user:".
            loginInfo.append(BASIC_DELIMITER);
            loginInfo.append(getSecret());

            // The text is encoded as UTF-8 and then Base64. For example, "a:b" becomes the bytes
            // 61 3A 62 before encoding.
            return Base64Util.encode(StringUtil.toUTF8Bytes(loginInfo.toString()));
        }

        private static BasicCredentials parse(final String basicCredentials)
        throws ParseException
        {
            final byte[] decoded = Base64Util.decode(basicCredentials);

            final String decodedText = StringUtil.toUTF8String(decoded);
            int delimiter = decodedText.indexOf(BASIC_DELIMITER);

            // A missing colon or an empty username is rejected. The first colon is the delimiter,
            // so colons inside the password are kept.
            if (delimiter < 1) {
                throw new ParseException("Basic auth data cannot be parsed",
                                         0);
            } else {
                final String username = decodedText.substring(0,
                                                              delimiter);

                String password = null;
                // Nothing after the colon gives a null password rather than an empty string.
                if (delimiter + 1 < decodedText.length()) {
                    password = decodedText.substring(delimiter + 1);
                }

                return new BasicCredentials(username,
                                            password);
            }
        }

        @Override
        public int hashCode()
        {
            // The hash covers both the username and the password, so equal credentials give equal
            // hashes.
            return HashCodeUtil.hash(HashCodeUtil.hash(0,
                                                       getUsername()),
                                     getSecret());
        }

        @Override
        public boolean equals(final Object object)
        {
            if (this == object) {
                return true;
            } else if (object instanceof BasicCredentials) {
                return StringUtil.areReferencesEqual(getUsername(),
                                                     ((BasicCredentials) object).getUsername()) &&
                       StringUtil.areReferencesEqual(getSecret(),
                                                     ((BasicCredentials) object).getSecret());
            } else {
                return false;
            }
        }

        /**
         * @see HasLoggableName#getLoggableName()
         */
        @Override
        public String getLoggableName()
        {
            final StringBuilder nameBuffer = new StringBuilder();
            // The password goes through displaySensitive before being logged. toString returns
            // this loggable form.
            nameBuffer.append(getUsername()).append(BASIC_DELIMITER).append(StringUtil.displaySensitive(getSecret()));
            return nameBuffer.toString();
        }

        /**
         * @see HasBuildString#buildString(StringBuilder, int)
         */
        @Override
        public StringBuilder buildString(final StringBuilder forBuilder,
                                         final int atIndentLevel)
        {
            StringUtil.toString(forBuilder,
                                "Username",
                                getUsername(),
                                atIndentLevel);
            // The password goes through the sensitive formatter rather than being written
            // directly.
            StringUtil.toStringSensitive(forBuilder,
                                         "Password",
                                         getSecret(),
                                         atIndentLevel);
            return forBuilder;
        }

        /**
         * @see java.lang.Object#toString()
         */
        @Override
        public final String toString()
        {
            return getLoggableName();
        }
    }

    /**
     * Manages the values used in HTTP basic authentication
     *
     */
    public static class SecureBasicCredentials
    implements HasBuildString, HasLoggableName, AutoCloseable
    {
        private final String m_username;
        /**
         * This array is held directly rather than copied, so whoever passed it in shares it with
         * this instance.
         */
        private final char[]  m_password; // null when no password was given

        private SecureBasicCredentials(final String credentials)
        throws ParseException
        {
            this(parse(credentials));
        }

        private SecureBasicCredentials(final SecureBasicCredentials copyBasic)
        {
            this(copyBasic.getUsername(), copyBasic.getPassword() != null ? Arrays.copyOf(copyBasic.getPassword(), copyBasic.getPassword().length) : null);
            copyBasic.close();
        }

        private SecureBasicCredentials(final String username,
                                 final char[] password)
        {
            super();

            if (!StringUtil.isDefined(username)) {
                throw new IllegalArgumentException("Username is required");
            }

            m_username = username;
            m_password = password;
        }

        public String getUsername()
        {
            return m_username;
        }

        private char[] getPassword()
        {
            return m_password;
        }

        public PasswordHolder getSecret()
        {
            // Returns a copy of the password, so closing this instance does not affect the holder
            // that was handed out. A null password gives a holder of null.
            if (getPassword() != null) {
                return new PasswordHolder(Arrays.copyOf(getPassword(), getPassword().length));
            }
            else {
                return new PasswordHolder(null);
            }
        }

        public String toHeaderValue()
        {
            final StringBuilder loginInfo = new StringBuilder();
            if (StringUtil.isDefined(getUsername())) {
                loginInfo.append(getUsername());
            }
            loginInfo.append(BasicCredentials.BASIC_DELIMITER);
            loginInfo.append(getPassword());

            return Base64Util.encode(StringUtil.toUTF8Bytes(loginInfo.toString()));
        }

        private static SecureBasicCredentials parse(final String basicCredentials)
        throws ParseException
        {
            // The decoded bytes are turned straight into a char array rather than a String, so the
            // combined "user:password" text can be cleared in the finally block below.
            final char[] decoded64 = ArrayUtil.toCharArray(Base64Util.decode(basicCredentials));
            try {
                int position = -1;
                // The first colon ends the username, so the password may itself contain colons.
                for (int i=0; i < decoded64.length; i++) {
                    if (decoded64[i] == BasicCredentials.BASIC_DELIMITER) {
                        position = i;
                        break;
                    }
                }
                final int delimiter = position;
                // A missing colon (-1) or an empty username (colon at position 0) is rejected.
                if (delimiter < 1) {
                    throw new ParseException("Basic auth data cannot be parsed", 0);
                }
                else {
                    final String username = new String(decoded64, 0, delimiter);

                    char[] password = null;
                    // A colon at the very end leaves the password null rather than an empty array.
                    if (delimiter + 1 < decoded64.length) {
                        int length = decoded64.length - (delimiter + 1);
                        password = new char[length];
                        System.arraycopy(decoded64, delimiter + 1, password, 0, length);
                    }
                    return new SecureBasicCredentials(username, password);
                }
            } finally {
                // This runs on both success and ParseException. The password has already been
                // copied into its own array, so clearing the decoded buffer does not touch it.
                ArrayUtil.secureClear(decoded64);
            }
        }

        @Override
        public int hashCode()
        {
            return HashCodeUtil.hash(HashCodeUtil.hash(0,
                                                       getUsername()),
                                     getPassword());
        }

        @Override
        public boolean equals(final Object object)
        {
            if (this == object) {
                return true;
            } else if (object instanceof SecureBasicCredentials) {
                return StringUtil.areReferencesEqual(getUsername(),
                                                     ((SecureBasicCredentials) object).getUsername()) &&
                       (ArrayUtil.compare(getPassword(), ((SecureBasicCredentials) object).getPassword()) == 0);
            } else {
                return false;
            }
        }

        @Override
        public String getLoggableName()
        {
            final StringBuilder nameBuffer = new StringBuilder();
            nameBuffer.append(getUsername()).append(BasicCredentials.BASIC_DELIMITER).append(StringUtil.displaySensitive(""));
            return nameBuffer.toString();
        }

        @Override
        public StringBuilder buildString(final StringBuilder forBuilder,
                                         final int atIndentLevel)
        {
            StringUtil.toString(forBuilder,
                                "Username",
                                getUsername(),
                                atIndentLevel);
            StringUtil.toStringSensitive(forBuilder,
                                         "Password",
                                         "",
                                         atIndentLevel);
            return forBuilder;
        }

        @Override
        public final String toString()
        {
            return getLoggableName();
        }

        @Override
        public void close()
        {
            ArrayUtil.secureClear(getPassword());
        }
    }
}
