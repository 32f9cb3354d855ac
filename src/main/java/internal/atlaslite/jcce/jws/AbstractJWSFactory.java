/*
 * Provides the shared base for JWS factories. It keeps the header factory and the verify and
 * validate switches, and builds JWS objects from compact serialization strings or from JSON read
 * through a Reader. Both paths create an empty instance with newInstance() and fill it. They
 * validate it when validation is on, then verify signatures and report critical header parameters
 * when verification is on. Setters go through checkMutable(), so an immutable factory rejects
 * every change with UnsupportedOperationException.
 */
package internal.atlaslite.jcce.jws;

import internal.atlaslite.jcce.jose.CriticalParameterRejector;
import internal.atlaslite.jcce.jose.HasCriticalParameterHandler;
import internal.atlaslite.jcce.jose.JOSEAlgValidator;
import internal.atlaslite.jcce.jose.JOSEKeySelector;
import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.json.JSONParser;
import internal.atlaslite.jcce.jw.JWJsonParserFactory;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.Reader;

public abstract class AbstractJWSFactory<H extends JWSHeader, S extends JWSignature<H>, T extends JWS<H, S>>
        implements JWSFactory<H, S, T> {

    private static final String SEPARATOR_REGEX = "\\.";

    private final JWSHeaderFactory<H> m_headerFactory;
    private final boolean m_immutable;
    /**
     * Both switches default to on.
     */
    private boolean m_verify = true;
    private boolean m_validate = true;

    protected AbstractJWSFactory(JWSHeaderFactory<H> headerFactory, boolean immutable) {
        m_headerFactory = headerFactory;
        m_immutable = immutable;
    }

    protected void checkMutable() {
        if (isImmutable()) {
            throw new UnsupportedOperationException(
                    "Factory instance is immutable");
        }
    }

    /**
     * Not a full well-formedness check
     *
     * @param data serialization candidate
     * @return true if {@code data} appears to be in JWS Compact Serialization form
     */
    @Override
    public boolean isLikelyCompactSerialization(final String data) {
        boolean likelyCompact = false;

        if (StringUtil.isDefined(data)) {
            // A limit of -1 keeps trailing empty strings, so "a.b." yields three parts and passes
            // while "a.b" yields two and fails. An empty first part (".b.c") also fails, whereas
            // the payload and signature parts may be empty.
            final String[] components = data.split(SEPARATOR_REGEX, -1);
            if (components.length == 3) {
                likelyCompact = StringUtil.isDefined(components[0]);
            }
        }

        return likelyCompact;
    }

    @Override
    public boolean isImmutable() {
        return m_immutable;
    }

    @Override
    public boolean isVerify() {
        return m_verify;
    }

    @Override
    public void setVerify(boolean verify) {
        checkMutable();
        m_verify = verify;
    }

    @Override
    public boolean isValidate() {
        return m_validate;
    }

    @Override
    public void setValidate(boolean validate) {
        checkMutable();
        this.m_validate = validate;

        // The JWS-level flag is set first and kept even if the header factory throws
        // UnsupportedOperationException.
        try {
            getHeaderFactory().setValidate(validate);
        } catch (UnsupportedOperationException e) {
            // header factory may not support changing validation
        }
    }

    @Override
    public void setJsonIndent(int jsonIndent) {
        checkMutable();
        // The JSON indent lives only in the header factory, and this factory just forwards to it.
        getHeaderFactory().setJsonIndent(jsonIndent);
    }

    @Override
    public int getJsonIndent() {
        return getHeaderFactory().getJsonIndent();
    }

    @Override
    public JWSHeaderFactory<H> getHeaderFactory() {
        return m_headerFactory;
    }

    @Override
    public T newInstance(String compactSerialization, JOSEAlgValidator algValidator,
            JOSEKeySelector keySelector, HasCriticalParameterHandler criticalParameterHandler)
            throws JWValidationException, JSONParseException {
        // Empty or undefined input is treated as a caller error (IllegalArgumentException),
        // whereas input of the wrong shape is a JWValidationException.
        if (!StringUtil.isDefined(compactSerialization)) {
            throw new IllegalArgumentException("No compact serialization data");
        }

        final String[] components = compactSerialization.split(SEPARATOR_REGEX, -1);

        if ((components.length != 3) || !StringUtil.isDefined(components[0])) {
            throw new JWValidationException("Invalid compact serialization");
        }

        T jws = newInstance();
        // The parts are header, payload and signature, in that order; the payload is decoded
        // before a new signature receives the header.
        jws.setRawPayload(Base64Url.decode(components[1]));

        S signature = jws.newSignature();
        // Attaching the encoded protected header can raise JSONParseException for malformed header
        // JSON.
        signature.setProtectedHeaderEncoding(components[0]);

        try {
            signature.setSignature(Base64Url.decode(components[2]));
        } catch (IllegalArgumentException e) {
            throw new JWValidationException(
                    "Invalid base64url-encoded signature data", e);
        }

        // Validation comes before verification, so structural problems are reported before any key
        // is selected.
        if (isValidate()) {
            jws.validate();
        }

        if (isVerify()) {
            // Critical parameters are reported only after the signature verifies.
            verify(jws, algValidator, keySelector);
            reportCriticalValues(criticalParameterHandler, signature);
        }

        return jws;
    }

    protected void verify(T jws, JOSEAlgValidator algValidator, JOSEKeySelector keySelector)
            throws JWSignatureValidationException, JWValidationException {
        // Compact input holds one signature, so only the first is verified; subclasses may
        // override this method.
        jws.getSignature().verify(algValidator, keySelector);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public T newInstance(Reader reader, JOSEAlgValidator algValidator,
            JOSEKeySelector keySelector, HasCriticalParameterHandler criticalParameterHandler)
            throws JWValidationException, JSONParseException {
        T jws = newInstance();

        // Parsing drives the instance's JSONSerializationHandler, which fills the payload and
        // signatures as events arrive.
        JSONParser parser = JWJsonParserFactory.getInstance().newParser(reader);
        parser.setHandler(jws.getHandler(null));
        parser.parse();

        if (isValidate()) {
            jws.validate();
        }

        if (isVerify()) {
            JWSignatureValidationException lastException = null;
            StringBuilder message = null;
            boolean firstLoop = true;

            // Verification succeeds as soon as any signature verifies, and critical parameters are
            // reported for that signature only; later signatures are not checked.
            for (S signature : jws.getSignatures()) {
                try {
                    signature.verify(algValidator, keySelector);
                    reportCriticalValues(criticalParameterHandler, signature);
                    return jws;
                } catch (JWSignatureValidationException e) {
                    lastException = e;
                    if (message == null) {
                        message = new StringBuilder();
                    }
                    if (!firstLoop) {
                        message.append('\n');
                    }

                    // Each failure is indented two spaces on its own line; for example, two
                    // failures give "  e1\n  e2".
                    message.append("  ").append(e.toString());
                    firstLoop = false;
                }
            }

            // A lone signature rethrows its own exception, while with several signatures one
            // JWSignatureInvalidException lists every failure.
            if (jws.getSignatures().size() == 1) {
                throw lastException;
            } else {
                throw new JWSignatureInvalidException(
                        "None of the multiple signatures verified correctly:\n"
                        + (message != null ? message.toString() : ""));
            }
        }

        return jws;
    }

    protected void reportCriticalValues(HasCriticalParameterHandler handler, JWSignature<?> signature)
            throws JWValidationException {
        // A null handler falls back to CriticalParameterRejector.INSTANCE.
        if (handler == null) {
            handler = CriticalParameterRejector.INSTANCE;
        }

        // Names listed as critical but with no value in the header are skipped; only those present
        // reach the handler.
        for (String criticalName : signature.getHeader().getCritical()) {
            if (signature.getHeader().hasValue(criticalName)) {
                handler.receiveNotification(criticalName, signature.getHeader());
            }
        }
    }
}
