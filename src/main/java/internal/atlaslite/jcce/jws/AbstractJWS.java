/*
 * Holds a JWS payload and its list of signatures, and converts them to compact or JSON serialized
 * form and back. Signatures come from the abstract newSignature(H), which is given fresh headers
 * from the factory's header factory. getSignature() creates the first signature when none exists,
 * so several methods can add a signature as a side effect. Serialization emits JSONHandler events.
 * Parsing runs the other way: a parser feeds events into JSONSerializationHandler, which tracks
 * nesting depth and the pending member name to route header and per-signature objects to their own
 * handlers. The validate flag is read from the factory once, at construction.
 */
package internal.atlaslite.jcce.jws;

import internal.atlaslite.jcce.enumerations.TernaryValue;
import internal.atlaslite.jcce.exception.ParsingValidationException;
import internal.atlaslite.jcce.exception.PreSerializationValidationException;
import internal.atlaslite.jcce.jose.HasParseUnprotected;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.json.JSONHandlerWrapper;
import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.json.NullJsonHandler;
import internal.atlaslite.jcce.jw.JWInvalidFieldValueException;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.util.CollectionUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public abstract class AbstractJWS<H extends JWSHeader, S extends JWSignature<H>, T extends JWS<H, S>>
    implements JWS<H, S>, JWSDefinitions {

    private final JWSFactory<H, S, T> m_factory;
    private final boolean m_validate;

    /**
     * Signatures are kept in insertion order, and the first one is what getSignature(), the
     * flattened form and the compact form use.
     */
    private final Collection<S> m_signatures = new ArrayList<>();

    protected AbstractJWS(JWSFactory<H, S, T> factory) {
        m_factory = factory;
        // The flag is copied once, so a later setValidate on the factory does not affect instances
        // that already exist.
        m_validate = m_factory.isValidate();
    }

    protected boolean isValidate() {
        return m_validate;
    }

    /**
     * Builds a signature bound to the given header; newSignature() supplies a fresh header and
     * registers the result in m_signatures.
     */
    protected abstract S newSignature(H header);

    protected JWSFactory<H, S, T> getFactory() {
        return m_factory;
    }

    @Override
    public String getEncodedPayload()
            throws IllegalStateException, JWValidationException {
        // A null payload means none was set, and it is reported as IllegalStateException rather
        // than as a validation error.
        final byte[] payload = getRawPayload();
        if (payload == null) {
            throw new IllegalStateException("Payload has not been set.");
        } else {
            return Base64Url.encode(payload);
        }
    }

    @Override
    public S getSignature() {
        // With no signatures yet, one with a default header is created and stored, so a first
        // element exists before getFirst reads it; this can change what getSignatures() returns.
        if (CollectionUtil.isEmpty(getSignatures())) {
            newSignature();
        }

        return CollectionUtil.getFirst(getSignatures());
    }

    @Override
    public S newSignature() {
        S signature = newSignature(getFactory().getHeaderFactory().newInstance());
        m_signatures.add(signature);
        return signature;
    }

    @Override
    public Collection<? extends S> getSignatures() {
        // This is a read-only view over the live list: callers see later additions, but new
        // signatures must be added through newSignature().
        return Collections.unmodifiableCollection(m_signatures);
    }

    @Override
    public String getCompactSerialization()
            throws IllegalStateException, IOException, JWValidationException {
        // Exactly one signature is required here; both zero and two signatures throw.
        if (getSignatures().size() != 1) {
            throw new IllegalStateException(
                    "JWS Compact Serialization cannot be used with multiple signatures");
        }

        // The encoded signature data is fetched before validation, so a failure producing it
        // surfaces ahead of any validation error.
        final String signatureData = getSignature().getEncodedSignatureData();

        if (isValidate()) {
            validate();
        }

        StringBuilder buf = new StringBuilder();
        // The signature input is the encoded header and payload joined by a dot, and appending '.'
        // and the signature gives three parts; for example, input "h.p" and data "s" yield
        // "h.p.s".
        buf.append(getSignature().getSignatureInput())
                .append('.')
                .append(signatureData);
        return buf.toString();
    }

    @Override
    public void validate()
            throws JWValidationException {
        if (CollectionUtil.isEmpty(getSignatures())) {
            throw new JWValidationException("Missing signature data");
        } else {
            // Every signature is validated before the payload is checked, so a bad header is
            // reported ahead of a missing payload.
            for (S signature : getSignatures()) {
                signature.validate();
            }

            if (getRawPayload() == null) {
                throw new JWValidationException("Missing payload");
            }
        }
    }

    @Override
    public void toJson(JSONHandler handler)
            throws IOException {
        // Each signature's data is required before startObject is emitted, and any validation
        // error is rethrown as PreSerializationValidationException.
        for (S signature : getSignatures()) {
            try {
                signature.getSignatureData();
            } catch (JWValidationException e) {
                throw new PreSerializationValidationException(e);
            }
        }

        if (isValidate()) {
            try {
                validate();
            } catch (JWValidationException e) {
                throw new PreSerializationValidationException(e);
            }
        }

        handler.startObject();

        try {
            // An IllegalArgumentException from encoding is wrapped as a JWValidationException
            // inside PreSerializationValidationException, matching the other pre-serialization
            // failures.
            handler.name("payload")
                    .stringValue(getEncodedPayload());
        } catch (IllegalArgumentException e) {
            throw new PreSerializationValidationException(
                    new JWValidationException(e));
        } catch (JWValidationException e) {
            throw new PreSerializationValidationException(e);
        }

        // More than one signature gives the general form, a "signatures" array with one object per
        // signature. Otherwise the single signature writes its members straight into the top-level
        // object (the flattened form); with zero signatures, getSignature() first creates one.
        if (getSignatures().size() > 1) {
            handler.name("signatures").startArray();

            for (S signature : getSignatures()) {
                handler.startObject();
                signature.toJson(handler);
                handler.endObject();
            }

            handler.endArray();
        } else {
            getSignature().toJson(handler);
        }

        handler.endObject();
    }

    @Override
    public JSONHandler getHandler(JSONHandler delegate) {
        // A null delegate becomes NullJsonHandler.INSTANCE, so members not handled here are still
        // forwarded to an existing handler.
        if (delegate == null) {
            delegate = NullJsonHandler.INSTANCE;
        }
        return new JSONSerializationHandler(delegate);
    }

    /**
     * These top-level members appear only in the flattened form, and seeing one during parsing
     * fixes the object as flattened.
     */
    private static final Collection<? extends String> FLATTENED_FIELDS
            = CollectionUtil.finalHashSet(
                    "signature",
                    "protected",
                    "header");

    /**
     * JSON handler class for handling JWS-specific serialized form members
     */
    protected class JSONSerializationHandler
        extends JSONHandlerWrapper {

        /**
         * Nesting depth: 1 is the top-level object, 2 is the "header" object or the "signatures"
         * array, and 3 is an object inside that array.
         */
        private int m_level = 0;
        /**
         * Starts as UNDEFINED and is fixed by the first form-specific member, after which a member
         * of the other form is rejected.
         */
        private TernaryValue m_flattened = TernaryValue.UNDEFINED;
        /**
         * Holds the top-level member whose value is pending; it decides where the next value or
         * nested object is routed and is cleared when that value ends.
         */
        private String m_valueName = null;

        protected JSONSerializationHandler(JSONHandler delegate) {
            super(delegate);
        }

        /**
         * Decodes base64url and reports bad input as an invalid value of the named field, quoting
         * the offending text.
         */
        protected byte[] parseEncoded(String name, String encoded)
                throws ParsingValidationException {
            byte[] decoded = null;

            try {
                decoded = Base64Url.decode(encoded);
            } catch (IllegalArgumentException e) {
                throw new ParsingValidationException(
                        new JWInvalidFieldValueException(name,
                                "invalid base64url data: " + encoded));
            }

            return decoded;
        }

        @Override
        public JSONHandler startObject()
                throws IOException {
            // Depth is raised first, so the checks below compare the depth of the object now
            // opening.
            m_level++;
            // An object directly under "header" is the first signature's unprotected header. Its
            // handler is pushed so all members land in that header, and it is marked unprotected
            // when it supports that.
            if ((m_level == 2)
                    && "header".equals(m_valueName)) {
                JSONHandler delegate
                        = getSignature().getHeader().getHandler();

                if (delegate instanceof HasParseUnprotected) {
                    ((HasParseUnprotected) delegate).setUnprotected();
                }

                pushDelegate(delegate);
            } else if ((m_level == 3)
                    && "signatures".equals(m_valueName)) {
                pushDelegate(newSignature().getHandler(null));
            }

            // This is forwarded after any push, so a newly pushed handler receives its own opening
            // brace.
            getDelegate().startObject();

            return this;
        }

        @Override
        public JSONHandler endObject()
                throws IOException {
            // Depth drops before the checks, so level 1 means the "header" object just closed and
            // level 2 means one "signatures" element closed.
            m_level--;

            // The closing event reaches the pushed handler before it is popped, pairing with the
            // startObject it received.
            getDelegate().endObject();

            if ((m_level == 1)
                    && "header".equals(m_valueName)) {
                popDelegate();
                m_valueName = null;
            } else if ((m_level == 2)
                    && "signatures".equals(m_valueName)) {
                // m_valueName stays "signatures" so the next array element is also routed to a new
                // signature; endArray clears it.
                popDelegate();
            }

            return this;
        }

        @Override
        public JSONHandler startArray()
                throws IOException {
            m_level++;

            getDelegate().startArray();

            return this;
        }

        @Override
        public JSONHandler endArray()
                throws IOException {
            m_level--;

            getDelegate().endArray();

            // Closing the "signatures" array back at level 1 ends that member.
            if ((m_level == 1)
                    && "signatures".equals(m_valueName)) {
                m_valueName = null;
            }

            return this;
        }

        @Override
        public JSONHandler name(String value)
                throws IOException {
            // Only top-level member names are intercepted, and deeper names go to the header or
            // signature handlers.
            if (m_level == 1) {
                if ("payload".equals(value)) {
                    // payload is valid for both forms
                    m_valueName = value;
                } else if ("signatures".equals(value)) {
                    // signatures not valid for flattened form
                    if (m_flattened == TernaryValue.TRUE) {
                        throw new ParsingValidationException(
                                new JWValidationException(
                                        "Standard form field encountered in flattened form object"));
                    } else {
                        // For example, "payload" then "signatures" sets FALSE, and a later
                        // "protected" at level 1 then throws.
                        m_flattened = TernaryValue.FALSE;
                        m_valueName = value;
                    }
                } else if (FLATTENED_FIELDS.contains(value)) {
                    // some fields of flattened form not valid for standard form
                    if (m_flattened == TernaryValue.FALSE) {
                        throw new ParsingValidationException(
                                new JWValidationException(
                                        "Flattened form field encountered in standard form object"));
                    } else {
                        m_flattened = TernaryValue.TRUE;
                        m_valueName = value;

                        // A flattened member means one signature lives directly in the top-level
                        // object; getSignature() creates it if the list is still empty.
                        if (getSignature() == null) {
                            newSignature();
                        }
                    }
                } else {
                    // Other top-level names are passed on unchanged to the delegate.
                    getDelegate().name(value);
                }
            } else {
                getDelegate().name(value);
            }

            return this;
        }

        @Override
        public JSONHandler stringValue(String value)
                throws IOException {
            if (m_level == 1) {
                // Level-1 strings are consumed according to the pending member name, and the name
                // is cleared after each one, so a further string without a new name goes to the
                // delegate.
                if ("payload".equals(m_valueName)) {
                    try {
                        // Both a base64url failure and a rejected payload become an invalid
                        // "payload" field error that carries the original value and its cause.
                        setRawPayload(Base64Url.decode(value));
                    } catch (IllegalArgumentException
                            | JWValidationException e) {
                        throw new ParsingValidationException(
                                new JWInvalidFieldValueException(
                                        "payload",
                                        value,
                                        e));
                    }

                    m_valueName = null;
                } else if ("protected".equals(m_valueName)) {
                    try {
                        // The protected header is kept as encoded text, and both malformed JSON
                        // and invalid header content are wrapped for the parser.
                        getSignature().setProtectedHeaderEncoding(value);
                    } catch (JWValidationException | JSONParseException e) {
                        throw new ParsingValidationException(e);
                    }

                    m_valueName = null;
                } else if ("signature".equals(m_valueName)) {
                    // Raw signature bytes are stored after decoding, and invalid base64url is
                    // reported against the "signature" field.
                    getSignature().setSignature(parseEncoded(m_valueName, value));

                    m_valueName = null;
                } else {
                    getDelegate().stringValue(value);
                }
            } else {
                getDelegate().stringValue(value);
            }

            return this;
        }
    }
}
