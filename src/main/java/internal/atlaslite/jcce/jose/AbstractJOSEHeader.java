package internal.atlaslite.jcce.jose;

import internal.atlaslite.jcce.exception.ParsingValidationException;
import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.io.MemoryOutputStream;
import internal.atlaslite.jcce.json.HasToJson;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.json.JSONHandlerWrapper;
import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.json.JSONSerializer;
import internal.atlaslite.jcce.json.NullJsonHandler;
import internal.atlaslite.jcce.jw.AbstractJWBody;
import internal.atlaslite.jcce.jw.JWInvalidCertChainException;
import internal.atlaslite.jcce.jw.JWInvalidFieldValueException;
import internal.atlaslite.jcce.jw.JWMissingFieldsException;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.jw.value.JWArrayOfCertificatesValueFactory;
import internal.atlaslite.jcce.jw.value.JWArrayOfStringsValueFactory;
import internal.atlaslite.jcce.jw.value.JWValue;
import internal.atlaslite.jcce.jwk.JWKey;
import internal.atlaslite.jcce.jwk.JWKeySet;
import internal.atlaslite.jcce.jwk.JWKeySetFactory;
import internal.atlaslite.jcce.jws.Base64Url;
import internal.atlaslite.jcce.net.MediaType;
import internal.atlaslite.jcce.uri.GenericURI;
import internal.atlaslite.jcce.util.CertificateUtil;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.security.cert.CertPathBuilderException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * Base class for implementations of the {@link JOSEHeader} interface.
 *
 *
 * @param <BODY> The {@link JWBody implementation class}
 *
 * @param <FACTORY> The {@link JOSEHeaderFactory factory class} which constructs and parses JOSE bodies.
 */
public abstract class AbstractJOSEHeader<BODY extends JOSEHeader, FACTORY extends JOSEHeaderFactory<? extends BODY>>
        extends AbstractJWBody<BODY, FACTORY> implements JOSEHeader {
    /** Default required field names; {@code "alg"} only. */
    protected static final Collection<? extends String> DEFAULT_REQUIRED_NAMES = Collections.singleton("alg");

    /**
     * Return the default required field names.
     *
     * @return The default required field names.
     */
    protected static Collection<? extends String> getDefaultRequiredNames() {
        return DEFAULT_REQUIRED_NAMES;
    }
    
    /** Field names which are unprotected; {@code null} means no unprotected fields. */
    private Collection<String> m_unprotectedValues = null;

    /** Field names required before the object can be signed or encrypted. */
    private Collection<? extends String> m_requiredFieldNames = DEFAULT_REQUIRED_NAMES;

    /**
     * Create a new {@link AbstractJOSEHeader} object using the specified {@link JOSEHeaderFactory}.
     *
     * @param factory The {@link JOSEHeaderFactory} which created this
     * {@link AbstractJOSEHeader implementation-class} instance.
     */
    protected AbstractJOSEHeader(final FACTORY factory) {
        super(factory);
    }

    /**
     * Set the names of the fields which must be present before this header can be used to sign or encrypt the
     * associated content.
     * 
     * @param requiredNames The names of the fields which are required, or {@code null} for no required fields.
     */
    public void setRequiredFieldNames(final Collection<? extends String> requiredNames) {
        m_requiredFieldNames = (requiredNames != null) ? requiredNames : Collections.emptyList();
    }

    /**
     * Return the field names which MUST be present before this header can be used to sign or encrypt the associated
     * content.
     *
     * @return The names of the fields which are required. The returned {@link Collection} is not modifiable.
     */
    protected Collection<? extends String> getRequiredFieldNames() {
        return Collections.<String>unmodifiableCollection(m_requiredFieldNames);
    }

    @Override
    public boolean hasProtectedFields() {
        final boolean noUnprotected = CollectionUtil.isEmpty(m_unprotectedValues);
        
        // Returns true if ...
        //     there are no unprotected values, but there are values
        //       (getValues().isEmpty() returns false)
        //     OR there are unprotected values, and some value is not among the
        //       unprotected values
        return noUnprotected && !getValues().isEmpty()
                || !noUnprotected && !m_unprotectedValues.containsAll(getValues().keySet());
    }
    
    @Override
    public boolean hasUnprotectedFields() {
        return !CollectionUtil.isEmpty(m_unprotectedValues);
    }
    
    /**
     * Return the field names which have been {@link #setUnprotected(String) marked as unprotected}.
     *
     * @return The {@link Collection} of the unprotected field-names. If there are no unprotected fields, returns an
     * empty, non-modifiable {@link Collection}.
     */
    protected Collection<? extends String> getUnprotectedFieldNames() {
        if (m_unprotectedValues == null) {
            return Collections.emptyList();
        }
        return Collections.unmodifiableCollection(m_unprotectedValues);
    }
    
    @Override
    public String getProtectedEncoding() throws IOException {
        // Returns null when nothing is protected, so toJson leaves out the "protected" member
        // entirely.
        if (!hasProtectedFields())
            return null;
        
        final MemoryOutputStream stream = new MemoryOutputStream();
        // The protected header is always UTF-8 JSON, then base64url-encoded; the flush pushes the
        // buffered characters into the stream before its bytes are read.
        final Writer writer = new OutputStreamWriter(stream, StringUtil.UTF_8);
        final JSONSerializer serializer = new JSONSerializer(writer);
        serializer.setIndent(getFactory());
        
        serializer.startObject();
        for (final Map.Entry<String, ? extends HasToJson> entry: getValues().entrySet()) {
            if (isProtected(entry.getKey())) {
                serializer.name(entry.getKey());
                entry.getValue().toJson(serializer);
            }
        }
        serializer.endObject();
        writer.flush();
        
        return Base64Url.encode(stream.toByteArray());
    }

    @Override
    public String getAlgorithm() {
        return getStringValue("alg");
    }

    @Override
    public void setAlgorithm(final String algorithm) {
        setStringValue("alg", algorithm);
    }

    @Override
    public String getJWKSetUrl() {
        return getStringValue("jku");
    }

    @Override
    public void setJWKSetUrl(final String jwkSetUrl) {
        setStringValue("jku", jwkSetUrl);
    }

    @Override
    public JWKey getJWK() {
        return getJWKeyValue("jwk");
    }

    @Override
    public void setJWK(final JWKey jwk) {
        setJWKeyValue("jwk", jwk);
    }

    @Override
    public String getKeyId() {
        return getStringValue("kid");
    }

    @Override
    public void setKeyId(final String keyId) {
        setStringValue("kid", keyId);
    }

    @Override
    public String getX509Url() {
        return getStringValue("x5u");
    }

    @Override
    public void setX509Url(final String x509Url) {
        setStringValue("x5u", x509Url);
    }

    @Override
    public Collection<? extends X509Certificate> getX509CertChain() {
        return getArrayValue("x5c", X509Certificate.class);
    }

    @Override
    public void setX509CertChain(final Collection<? extends X509Certificate> x509CertChain) {
        setArrayValue("x5c", x509CertChain, JWArrayOfCertificatesValueFactory.INSTANCE);
    }

    @Override
    public byte[] getX509SHA1Thumbprint() {
        return getByteArrayValue("x5t");
    }

    @Override
    public void setX509SHA1Thumbprint(final byte[] x509SHA1Thumbprint) {
        setByteArrayValue("x5t", x509SHA1Thumbprint);
    }

    @Override
    public byte[] getX509SHA256Thumbprint() {
        return getByteArrayValue("x5t#S256");
    }

    @Override
    public void setX509SHA256Thumbprint(final byte[] x509SHA256Thumbprint) {
        setByteArrayValue("x5t#S256", x509SHA256Thumbprint);
    }
    
    @Override
    public String getRawType() {
        return getRawMediaTypeValue("typ");
    }
    
    @Override
    public void setRawType(final String type) {
        setRawMediaTypeValue("typ", type);
    }

    @Override
    public MediaType getType() {
        return getMediaTypeValue("typ");
    }

    @Override
    public void setType(final MediaType type) {
        setMediaTypeValue("typ", type);
    }

    @Override
    public String getRawContentType() {
        return getRawMediaTypeValue("cty");
    }

    @Override
    public void setRawContentType(final String contentType) {
        setRawMediaTypeValue("cty", contentType);
    }
    
    @Override
    public MediaType getContentType() {
        return getMediaTypeValue("cty");
    }

    @Override
    public void setContentType(final MediaType contentType) {
        setMediaTypeValue("cty", contentType);
    }

    @Override
    public Collection<? extends String> getCritical() {
        return getArrayValue("crit", String.class);
    }

    @Override
    public void setCritical(final Collection<? extends String> critical) {
        setArrayValue("crit", critical, JWArrayOfStringsValueFactory.INSTANCE);
    }

    @Override
    public void addToCritical(final String fieldName) {
        addToArrayOfStringsValue("crit", fieldName);
    }

    @Override
    public boolean isProtected(final String fieldName) {
        // With no unprotected set, every field counts as protected, including fields not present.
        return m_unprotectedValues == null || !m_unprotectedValues.contains(fieldName);
    }
    
    @Override
    public void setUnprotected(final String fieldName) {
        if (m_unprotectedValues == null) {
            m_unprotectedValues = new HashSet<String>();
        }
        m_unprotectedValues.add(fieldName);
        // Marking a field unprotected changes the serialized form, so the change number is bumped
        // as it would be for a value change.
        incrementChangeNumber();
    }

    @Override
    public void validate() throws JWValidationException {
        // Check required fields
        Collection<String> missing = null;
        for (final String requiredName: getRequiredFieldNames()) {
            if (!hasValue(requiredName)) {
                if (missing == null)
                    missing = new LinkedHashSet<String>();
                missing.add(requiredName);
            }
        }
        // All missing required names are collected in their required order before one exception is
        // thrown.
        if (missing != null) {
            throw new JWMissingFieldsException(missing);
        }
        
        // Validate JWK Set URL
        validateProtectedUri("jku");
        
        // Validate X.509 URL
        validateProtectedUri("x5u");
        
        // Validate JWK, if present
        if (getJWK() != null) {
            final JWKeySetFactory keySetFactory = JWKeySetFactory.getNewInstance();
            keySetFactory.setTrustStore(getFactory().getTrustStore());
            final JWKeySet jwks = keySetFactory.newInstance();
            jwks.addKey(getJWK());
            keySetFactory.validate(jwks);
        }
        
        // Validate X.509 Chain, if present and a truststore is available
        if (!CollectionUtil.isEmpty(getX509CertChain()) && getFactory().getTrustStore() != null) {
            try {
                CertificateUtil.validateCertificateChain(getX509CertChain(), getFactory().getTrustStore());
            }
            catch (final CertPathBuilderException notValid) {
                throw new JWInvalidCertChainException("Certificate chain failed path validation.", notValid);
            }
        }
        
        // Validate 'crit', if present
        if (hasValue("crit")) {
            // The 'crit' field must be protected and non-empty. Listed names must not be the
            // factory's header field names and, unless this is a logical component, must be
            // present in the values.
            if (!isProtected("crit")) {
                throw new JWValidationException("The 'crit' field must not appear in the unprotected header.");
            }
            else if (CollectionUtil.isEmpty(getCritical())) {
                throw new JWInvalidFieldValueException("crit", "May not be empty");
            }
            else if (getFactory().isValidateCriticalValues()) {
                // Collect every critical name which is not acceptable
                Collection<String> invalid = null;
                for (final String criticalValue: getCritical()) {
                    // A critical name must not be one of the factory's header field names and, unless this
                    // header is a logical component, must be present in the header
                    if (getFactory().getHeaderFieldNames().contains(criticalValue)
                            || !isLogicalComponent() && !getValues().containsKey(criticalValue)) {
                        if (invalid == null)
                            invalid = new LinkedHashSet<String>();
                        invalid.add(criticalValue);
                    }
                }
                if (!CollectionUtil.isEmpty(invalid)) {
                    throw new JWInvalidFieldValueException("crit", StringUtil.toSingleString(invalid));
                }
            }
        }
    }

    /**
     * Verify that the specified URI uses a secured scheme when appropriate.
     * <p>
     * <ul>
     * <li><b>HTTP schemes</b> must be https;</li>
     * <li><b>LDAP schemes</b> must be ldaps;</li>
     * <li><b>FTP schemes</b> must be ftps.</li>
     * </ul>
     *
     * @param uriFieldName The name of the field with the URI value.
     *
     * @throws JWInvalidFieldValueException If the received URI was not valid.
     */
    protected void validateProtectedUri(final String uriFieldName) throws JWValidationException {
        final String uri = getStringValue(uriFieldName);
        if (StringUtil.isDefined(uri)) {
            final GenericURI parsed = new GenericURI(uri);
            if (!StringUtil.isDefined(parsed.getScheme())) {
                throw new JWInvalidFieldValueException(uriFieldName, "missing URI scheme: " + uri);
            }
            final String lcScheme = parsed.getScheme().toLowerCase();
            // The prefix test also catches variants such as "httpx", which are rejected unless the
            // scheme is exactly "https".
            if (lcScheme.startsWith("http") && !"https".equals(lcScheme)) {
                throw new JWInvalidFieldValueException(uriFieldName, "must be https: " + uri);
            }
            if (lcScheme.startsWith("ldap") && !"ldaps".equals(lcScheme)) {
                throw new JWInvalidFieldValueException(uriFieldName, "must be ldaps: " + uri);
            }
            if (lcScheme.startsWith("ftp") && !"ftps".equals(lcScheme)) {
                throw new JWInvalidFieldValueException(uriFieldName, "must be ftps: " + uri);
            }
        }
    }
    
    @Override
    public StringBuilder buildString(final StringBuilder builder, final int indent) {
        StringUtil.toStringSimpleClass(builder, this, indent);
        boolean first = true;
        for (final Map.Entry<String, ? extends HasBuildString> entry: getValues().entrySet()) {
            if (!first)
                builder.append('\n');
            builder.append(StringUtil.getSpaces(indent + 1)).append(entry.getKey());
            if (!isProtected(entry.getKey()))
                builder.append(" (unprotected)");
            builder.append("=");
            entry.getValue().buildString(builder, -1);
            first = false;
        }
        return builder;
    }
    
    @Override
    public void toJson(final JSONHandler toHandler) throws IOException {
        final String encoded = getProtectedEncoding();
        if (StringUtil.isDefined(encoded)) {
            toHandler.name("protected").stringValue(encoded);
        }
        
        if (hasUnprotectedFields()) {
            toHandler.name("header").startObject();
            for (final String fieldName: getUnprotectedFieldNames()) {
                final JWValue value = getValues().get(fieldName);
                if (value != null) {
                    toHandler.name(fieldName);
                    value.toJson(toHandler);
                }
            }
            toHandler.endObject();
        }
    }
    
    @Override
    public JSONHandler getHandler() {
        return new HeaderBodyHandler();
    }
    
    @Override
    public JSONHandler getHandler(final JSONHandler handler) {
        return new JsonSerializationHandler((handler != null ? handler : NullJsonHandler.INSTANCE));
    }
    
    /**
     * {@link HeaderBodyHandler} extends {@link AbstractJWBody.BodyHandler} to set a {@code boolean}-value
     * specifying whether the parsed values are unprotected.
     *
     */
    protected class HeaderBodyHandler extends BodyHandler implements HasParseUnprotected {
        /** Whether the header is the content of an <em>Unprotected</em> member. */
        private boolean m_unprotected = false;
        
        /**
         * Create a new {@link HeaderBodyHandler} object.
         */
        protected HeaderBodyHandler() {
            super();
        }

        @Override
        public void setUnprotected() {
            m_unprotected= true;
        }

        /**
         * Return {@code true} if the header is the content of an <em>Unprotected</em> member.
         *
         * @return {@code true} if the header is the content of an <em>Unprotected</em> member.
         */
        public boolean isUnprotected() {
            return m_unprotected;
        }

        @Override
        @SuppressWarnings("synthetic-access")
        protected void commitValue() throws IOException {
            // The protected and unprotected header must be disjoint
            if (AbstractJOSEHeader.this.getValues().containsKey(getValueName())) {
                throw new ParsingValidationException(new JWValidationException(
                        "Field '" + getValueName() + "' appears in both the protected and the unprotected header"));
            }
            // The name is captured before super.commitValue(), which may reset it.
            final String valueName = getValueName();
            super.commitValue();
            if (StringUtil.isDefined(valueName) && isUnprotected()) {
                // Mark the committed field as unprotected
                AbstractJOSEHeader.this.setUnprotected(valueName);
            }
        }
    }
    
    /**
     * Extend the {@link JSONHandlerWrapper} class to parse the 'header' and 'protected' fields from the JSON structure.
     *
     */
    protected class JsonSerializationHandler extends JSONHandlerWrapper {
        /** Nesting level in the JSON object. */
        private int m_level = 0;
        
        /** The name of the field being parsed. */
        private String m_name = null;
        
        /**
         * Create a new {@link JsonSerializationHandler} object, delegating field handling to the specified
         * {@link JSONHandler}.
         *
         * @param toHandler The {@link JSONHandler} receiving the parsed events.
         */
        public JsonSerializationHandler(final JSONHandler toHandler) {
            super(toHandler);
        }

        /**
         * Return the nesting level in the JSON object.
         *
         * @return The nesting level in the JSON object.
         */
        protected int getLevel() {
            return m_level;
        }

        /**
         * Return the name of the field being parsed (either 'header', 'protected', or {@code null}).
         *
         * @return The name of the field being parsed.
         */
        protected String getName() {
            return m_name;
        }

        /**
         * Set the name of the field being parsed.
         *
         * @param name The name of the field being parsed.
         */
        protected void setName(final String name) {
            m_name = name;
        }

        @Override
        public JSONHandler startObject() throws IOException {
            ++m_level;
            // Only the object directly under the top-level 'header' member is routed to a fresh
            // body handler flagged as unprotected.
            if (getLevel() == 2 && "header".equals(getName())) {
                final JSONHandler delegate = AbstractJOSEHeader.this.getHandler();
                if (delegate instanceof HasParseUnprotected) {
                    ((HasParseUnprotected) delegate).setUnprotected();
                }
                pushDelegate(delegate);
            }
            super.startObject();
            return this;
        }

        @Override
        public JSONHandler endObject() throws IOException {
            --m_level;
            // When that nested object closes, the delegate gets the final endObject and the member
            // name is cleared; any other endObject is forwarded as usual.
            if (getLevel() == 1 && StringUtil.isDefined(getName())) {
                final JSONHandler parsed = popDelegate();
                parsed.endObject();
                setName(null);
            }
            else {
                super.endObject();
            }
            return this;
        }

        @Override
        public JSONHandler startArray() throws IOException {
            ++m_level;
            super.startArray();
            return this;
        }

        @Override
        public JSONHandler endArray() throws IOException {
            --m_level;
            super.endArray();
            return this;
        }

        @Override
        public JSONHandler name(final String name) throws IOException {
            // The && binds tighter than ||, so a "header" name is captured at any nesting level,
            // while "protected" is captured only at level 1.
            if (getLevel() == 1 && "protected".equals(name) || "header".equals(name)) {
                setName(name);
                // This is either 'header' or 'protected'
            }
            else {
                super.name(name);
            }
            return this;
        }

        @Override
        public JSONHandler stringValue(final String value) throws IOException {
            // The 'protected' string is decoded by the factory straight into this header, which
            // needs an AbstractJOSEHeaderFactory; parse or validation failures are wrapped as
            // ParsingValidationException.
            if (getLevel() == 1 && "protected".equals(getName())) {
                // Parse the 'protected' data
                final FACTORY factory = AbstractJOSEHeader.this.getFactory();
                if (!(factory instanceof AbstractJOSEHeaderFactory)) {
                    throw new IllegalStateException(
                            "JOSEHeaderFactory not an instance of AbstractJOSEHeaderFactory; cannot parse \"protected\" field");
                }
                final AbstractJOSEHeaderFactory parser = (AbstractJOSEHeaderFactory) factory;
                try {
                    parser.parseProtectedInstance(AbstractJOSEHeader.this, value);
                    setName(null);
                }
                catch (final JWValidationException | JSONParseException cause) {
                    throw new ParsingValidationException(cause);
                }
            }
            else {
                super.stringValue(value);
            }
            return this;
        }
    }
}
