/*
 * Combines a signed-JWT factory and an encrypted-JWT factory behind one facade so callers
 * configure and parse both kinds of token in one place. Getters read a single delegate (or, for
 * validate, a local field), while setters for shared settings write to both delegates so the two
 * stay in step. newInstance reads the outer layer type from the compact string, then uses
 * isNestedJWT to choose between parsing a single-layer token directly and unwrapping an envelope
 * to reach its inner JWT. A signed outer layer is unwrapped by the encrypted factory, and an
 * encrypted outer layer by the signed factory. isNestedJWT is static and is also called by the
 * signed factory's unwrap.
 */
package internal.atlaslite.jcce.jwt;

import internal.atlaslite.jcce.jose.HasCriticalParameterHandler;
import internal.atlaslite.jcce.jose.JOSEAlgValidator;
import internal.atlaslite.jcce.jose.JOSEHeader;
import internal.atlaslite.jcce.jose.JOSEKeySelector;
import internal.atlaslite.jcce.jose.JOSEType;
import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.jwe.JWEHeaderFactoryImpl;
import internal.atlaslite.jcce.jws.JWSHeaderFactoryImpl;
import internal.atlaslite.jcce.jwt.claims.JWTClaimDefinition;
import internal.atlaslite.jcce.net.MediaType;
import internal.atlaslite.jcce.util.StringUtil;

public abstract class AbstractJWTFactory<S extends SignedJWT<C>, E extends EncryptedJWT<C>, C extends JWTClaims> implements JWTFactory<S, E, C> {
    /**
     * The dot is escaped because String.split takes a regular expression, and an unescaped "."
     * would match every character.
     */
    private static final String SPLIT_REGEX = "\\.";
    private final SignedJWTFactory<S, C> m_signedJWTFactory;
    private final EncryptedJWTFactory<E, C> m_encryptedJWTFactory;

    /**
     * Starts as true without being pushed to the delegates; they receive a value only when
     * setValidate is called.
     */
    private boolean m_validate = true;

    protected AbstractJWTFactory(final SignedJWTFactory<S, C> signedJWTFactory,
                                 final EncryptedJWTFactory<E, C> encryptedJWTFactory) {
        m_signedJWTFactory = signedJWTFactory;
        m_encryptedJWTFactory = encryptedJWTFactory;
    }

    @Override
    public boolean isVerify() {
        // Read from the signed delegate alone, since verification belongs to the signed layer;
        // setVerify likewise writes only there.
        return getSignedJWTFactory().isVerify();
    }

    @Override
    public void setVerify(final boolean verify)
            throws UnsupportedOperationException {
        getSignedJWTFactory().setVerify(verify);
    }

    @Override
    public boolean isDecrypt()
            throws UnsupportedOperationException {
        return getEncryptedJWTFactory().isDecrypt();
    }

    @Override
    public void setDecrypt(final boolean decrypt)
            throws UnsupportedOperationException {
        getEncryptedJWTFactory().setDecrypt(decrypt);
    }

    @Override
    public boolean isValidate() {
        return m_validate;
    }

    @Override
    public void setValidate(boolean validate)
            throws UnsupportedOperationException {
        // Stored locally and pushed to both delegates so either layer of a nested token applies
        // the same validation setting.
        m_validate = validate;
        getSignedJWTFactory().setValidate(m_validate);
        getEncryptedJWTFactory().setValidate(m_validate);
    }

    @Override
    public void setJsonIndent(final int indent) {
        getSignedJWTFactory().setJsonIndent(indent);
        getEncryptedJWTFactory().setJsonIndent(indent);
    }

    @Override
    public int getJsonIndent() {
        // Reads the signed delegate only; setJsonIndent writes both, so the two agree unless a
        // delegate was changed directly.
        return getSignedJWTFactory().getJsonIndent();
    }

    @Override
    public long getMaxClockSkew() {
        return getSignedJWTFactory().getMaxClockSkew();
    }

    @Override
    public void setMaxClockSkew(final long maxClockSkew) {
        getSignedJWTFactory().setMaxClockSkew(maxClockSkew);
        // Both delegates get the same skew so time-window checks behave alike whichever layer
        // carries the claims.
        getEncryptedJWTFactory().setMaxClockSkew(maxClockSkew);
    }

    protected SignedJWTFactory<S, C> getSignedJWTFactory() {
        return m_signedJWTFactory;
    }

    protected EncryptedJWTFactory<E, C> getEncryptedJWTFactory() {
        return m_encryptedJWTFactory;
    }

    @Override
    public void registerClaim(final JWTClaimDefinition<?> definition) {
        // Registered on both sides so the claim is understood whether the token arrives signed or
        // encrypted.
        getSignedJWTFactory().registerClaim(definition);
        getEncryptedJWTFactory().registerClaim(definition);
    }

    @Override
    public JWT<C, ?> newInstance(final String compact,
                                 final JOSEAlgValidator encryptedHeaderEnc,
                                 final JOSEKeySelector encryptedContentEncryptionKeySelector,
                                 final JOSEAlgValidator signedAlg,
                                 final JOSEKeySelector signedSignatureKeySelector,
                                 final HasCriticalParameterHandler criticalHandler)
            throws JWValidationException, JSONParseException {
        // Anything other than SIGNED falls to the else branch and is handled as encrypted.
        if (JOSEType.fromCompactSerialization(compact) == JOSEType.SIGNED) {
            // Signed outer layer with a JWT content type: the encrypted factory's unwrap checks
            // the outer signature with signedAlg and its selector, then getPayload decrypts the
            // inner JWE with the encryption parameters.
            if (isNestedJWT(compact)) {
                JWTSignedEnvelope<E, C> envelope = getEncryptedJWTFactory()
                        .unwrap(compact, signedAlg, signedSignatureKeySelector, criticalHandler);

                return envelope.getPayload(encryptedHeaderEnc, encryptedContentEncryptionKeySelector);
            } else {
                // Single-layer signed token, parsed and checked with the signature parameters
                // only.
                return getSignedJWTFactory()
                        .newInstance(compact, signedAlg, signedSignatureKeySelector, criticalHandler);
            }
        } else {
            // Encrypted outer layer with a JWT content type: the signed factory's unwrap decrypts
            // the outer JWE, then getPayload verifies the inner JWS with the signature parameters.
            if (isNestedJWT(compact)) {
                JWTEncryptedEnvelope<S, C> envelope = getSignedJWTFactory()
                        .unwrap(compact, encryptedHeaderEnc, encryptedContentEncryptionKeySelector, criticalHandler);

                return envelope.getPayload(signedAlg, signedSignatureKeySelector);
            } else {
                // Single-layer encrypted token, decrypted with the encryption parameters only.
                return getEncryptedJWTFactory()
                        .newInstance(compact, encryptedHeaderEnc, encryptedContentEncryptionKeySelector, criticalHandler);
            }
        }
    }

    @Override
    public S newSignedInstance(final String compact) {
        return getSignedJWTFactory().newInstance(compact);
    }

    @Override
    public E newEncryptedInstance(final String compact) {
        return getEncryptedJWTFactory().newInstance(compact);
    }

    @Override
    public JWTEncryptedEnvelope<S, C> wrap(final S signedJWT) {
        return getSignedJWTFactory().wrap(signedJWT);
    }

    @Override
    public JWTEncryptedEnvelope<S, C> unwrapSignedInstance(final String compact,
                                                           final JOSEAlgValidator signedAlg,
                                                           final JOSEKeySelector signedSignatureKeySelector,
                                                           final HasCriticalParameterHandler criticalHandler)
            throws JWValidationException, JSONParseException {
        return getSignedJWTFactory().unwrap(compact, signedAlg, signedSignatureKeySelector, criticalHandler);
    }

    @Override
    public JWTSignedEnvelope<E, C> wrap(final E encryptedJWT) {
        return getEncryptedJWTFactory().wrap(encryptedJWT);
    }

    @Override
    public JWTSignedEnvelope<E, C> unwrapEncryptedInstance(final String compact,
                                                           final JOSEAlgValidator encryptedAlg,
                                                           final JOSEKeySelector encryptedContentSelector,
                                                           final HasCriticalParameterHandler criticalHandler)
            throws JWValidationException, JSONParseException {
        return getEncryptedJWTFactory().unwrap(compact, encryptedAlg, encryptedContentSelector, criticalHandler);
    }

    /**
     * Returns true only when the string has three parts (JWS) or five parts (JWE), a non-empty
     * first part, and a header whose content type is APPLICATION_JWT. For "h.p.s" the header comes
     * from "h" through the JWS header factory; for "h.k.i.c.t" through the JWE header factory. A
     * four-part string gives false. Because split drops trailing empty strings, "h.p." yields two
     * parts and also gives false, while interior empty parts such as "h..i.c.t" are kept and still
     * count as five.
     */
    public static boolean isNestedJWT(final String compact) {
        boolean result = false;

        if (StringUtil.isDefined(compact)) {
            // Any header parse failure, including Errors since Throwable is caught, leaves the
            // result false instead of propagating.
            try {
                final String[] parts = compact.split(SPLIT_REGEX);

                if ((parts.length == 3 || parts.length == 5) && StringUtil.isDefined(parts[0])) {
                    final JOSEHeader header;

                    if (parts.length == 5) {
                        header = JWEHeaderFactoryImpl.getInstance().newInstance(parts[0]);
                    } else {
                        header = JWSHeaderFactoryImpl.getInstance().newInstance(parts[0]);
                    }

                    final MediaType contentType = header.getContentType();

                    // A header with no content type yields false, so a plain token is not treated
                    // as nested.
                    result = (MediaType.APPLICATION_JWT == contentType);
                }
            } catch (final Throwable ignore) {
                // Any failure means the input is not a nested JWT
            }
        }

        return result;
    }
}
