/*
 * Builds JWE objects from compact or JSON serialization and generates content encryption keys for
 * a given algorithm. Both parsing paths fill a new JWE, then optionally validate it, then
 * optionally resolve the CEK and decrypt, and report critical header parameters only when
 * validation and decryption are both on. Key generators for each AES and AES-HMAC size are held
 * per factory in lazy allocators and chosen by bit length. The validate, decrypt, explicit-key-id
 * and auto-cleanup flags, plus the JSON indent held by the header factory, can only be changed
 * while the factory is mutable.
 */
package internal.atlaslite.jcce.jwe;

import internal.atlaslite.jcce.jose.CriticalParameterRejector;
import internal.atlaslite.jcce.jose.HasCriticalParameterHandler;
import internal.atlaslite.jcce.jose.JOSEAlgValidator;
import internal.atlaslite.jcce.jose.JOSEKeySelector;
import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.json.JSONParser;
import internal.atlaslite.jcce.jw.JWJsonParserFactory;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.jwa.JWA;
import internal.atlaslite.jcce.jws.Base64Url;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.LazyAllocator;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.Reader;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 *
 * Base JWEFactory implementation.
 *
 */
public abstract class AbstractJWEFactory<H extends JWEHeader, R extends JWERecipient<H>, T extends JWE<H, R>>
    implements JWEFactory<H, R, T> {

    /**
     * split takes a regular expression, so the dot must be escaped or it would match every
     * character.
     */
    private static final String SEPARATOR_REGEX = "\\.";

    /**
     * Composite CBC plus HMAC algorithms whose keys come from an HMAC key generator instead of an
     * AES one.
     */
    private static final Collection<? extends String> AES_HMAC_ALGS = CollectionUtil.finalHashSet(new String[] { "A128CBC-HS256",
        "A192CBC-HS384", "A256CBC-HS512" });

    /**
     * Each subclass fixes one algorithm and bit size for the shared allocator logic below.
     */
    private static class Aes128KeyGeneratorAllocator extends KeyGeneratorAllocator {
        Aes128KeyGeneratorAllocator() {
            super("AES", 128);
        }
    }

    private static class Aes192KeyGeneratorAllocator extends KeyGeneratorAllocator {
        Aes192KeyGeneratorAllocator() {
            super("AES", 192);
        }
    }

    private static class Aes256KeyGeneratorAllocator extends KeyGeneratorAllocator {
        Aes256KeyGeneratorAllocator() {
            super("AES", 256);
        }
    }

    /**
     * Used for A128CBC-HS256 when JWA reports a 256-bit key for it; the same pattern holds for the
     * 384 and 512 variants.
     */
    private static class AesHmac256KeyGeneratorAllocator extends KeyGeneratorAllocator {
        AesHmac256KeyGeneratorAllocator() {
            super("HmacSHA256", 256);
        }
    }

    private static class AesHmac384KeyGeneratorAllocator extends KeyGeneratorAllocator {
        AesHmac384KeyGeneratorAllocator() {
            super("HmacSHA384", 384);
        }
    }

    private static class AesHmac512KeyGeneratorAllocator extends KeyGeneratorAllocator {
        AesHmac512KeyGeneratorAllocator() {
            super("HmacSHA512", 512);
        }
    }

    /**
     * Defers KeyGenerator lookup and init to the allocate callback that LazyAllocator runs; a
     * missing JCA algorithm surfaces as IllegalStateException with the original cause, not as a
     * checked exception.
     */
    private static abstract class KeyGeneratorAllocator extends LazyAllocator<KeyGenerator> {
        protected KeyGeneratorAllocator(final String alg, final int bitSize) {
            super(new LazyAllocator.HasAllocate<KeyGenerator>() {
                @Override
                public KeyGenerator allocate() {
                    try {
                        final KeyGenerator gen = KeyGenerator.getInstance(alg);
                        gen.init(bitSize);
                        return gen;
                    } catch (final NoSuchAlgorithmException e) {
                        throw new IllegalStateException("Error obtaining " + alg + " KeyGenerator instance.", e);
                    }
                }
            });
        }
    }

    /**
     * Per-instance allocators, so generators are not shared between factory objects.
     */
    private final KeyGeneratorAllocator m_aes128Generator = new Aes128KeyGeneratorAllocator();
    private final KeyGeneratorAllocator m_aes192Generator = new Aes192KeyGeneratorAllocator();
    private final KeyGeneratorAllocator m_aes256Generator = new Aes256KeyGeneratorAllocator();
    private final KeyGeneratorAllocator m_aesHmac256Generator = new AesHmac256KeyGeneratorAllocator();
    private final KeyGeneratorAllocator m_aesHmac384Generator = new AesHmac384KeyGeneratorAllocator();
    private final KeyGeneratorAllocator m_aesHmac512Generator = new AesHmac512KeyGeneratorAllocator();

    private final JWEHeaderFactory<H> m_headerFactory;
    /**
     * Fixed at construction; every setter consults it through checkMutable before touching state.
     */
    private final boolean m_immutable;
    /**
     * Validation and decryption are on by default, so a newly built mutable factory fully
     * processes input until told otherwise.
     */
    private boolean m_validate = true;
    private boolean m_decrypt = true;
    private boolean m_explicitKeyId = false;
    private boolean m_autoCleanup = true;

    protected AbstractJWEFactory(final JWEHeaderFactory<H> headerFactory, final boolean immutable) {
        m_headerFactory = headerFactory;
        m_immutable = immutable;
    }

    /**
     * Setters call this first, so an immutable factory throws before any field or header factory
     * setting changes.
     */
    protected void checkMutable() {
        if (isImmutable()) {
            throw new UnsupportedOperationException("Factory instance is immutable");
        }
    }

    /**
     * Only 128, 192 and 256 are accepted; any other length throws IllegalArgumentException.
     */
    protected KeyGenerator getAesKeyGenerator(final int bitLen) throws IllegalStateException {
        switch (bitLen) {
        case 128:
            return m_aes128Generator.get();
        case 192:
            return m_aes192Generator.get();
        case 256:
            return m_aes256Generator.get();
        default:
            throw new IllegalArgumentException("Invalid AES key size: " + bitLen);
        }
    }

    /**
     * Key generator for 256-, 384-, or 512-bit AES-HMAC-SHA2 keys.
     *
     * @param bitLen the bit length
     * @return the key generator
     */
    protected KeyGenerator getAesHmacKeyGenerator(final int bitLen) {
        // The lengths are the full composite key sizes, so a 384 request picks the HmacSHA384
        // generator.
        switch (bitLen) {
        case 256:
            return m_aesHmac256Generator.get();
        case 384:
            return m_aesHmac384Generator.get();
        case 512:
            return m_aesHmac512Generator.get();
        default:
            throw new IllegalArgumentException("Invalid AES-HMAC-SHA2 key size: " + bitLen);
        }
    }

    @Override
    public boolean isLikelyCompactSerialization(final String val) {
        // Counts parts without decoding anything: h.k.iv.ct.tag gives 5 parts and true, h.k.iv.ct
        // gives 4 and false, and h.k.iv.ct.tag. gives 6 and false because the -1 limit keeps
        // trailing empty parts.
        if (StringUtil.isDefined(val)) {
            final String[] parts = val.split(SEPARATOR_REGEX, -1);
            if (parts.length == 5) {
                // first part should be protected header
                return StringUtil.isDefined(parts[0]);
            }
        }
        return false;
    }

    @Override
    public boolean isImmutable() {
        return m_immutable;
    }

    @Override
    public boolean isValidate() {
        return m_validate;
    }

    @Override
    public void setValidate(final boolean enable) {
        checkMutable();
        m_validate = enable;
        // The local flag is already changed even if the header factory refuses the new value.
        try {
            getHeaderFactory().setValidate(enable);
        } catch (UnsupportedOperationException e) {
            // ignore if the factory is immutable and has already been configured
        }
    }

    @Override
    public boolean isDecrypt() {
        return m_decrypt;
    }

    @Override
    public void setDecrypt(final boolean enable) {
        checkMutable();
        m_decrypt = enable;
    }

    @Override
    public boolean isExplicitKeyIdentificationOnly() {
        return m_explicitKeyId;
    }

    @Override
    public void setExplicitKeyIdentificationOnly(final boolean enable) throws UnsupportedOperationException {
        checkMutable();
        m_explicitKeyId = enable;
    }

    @Override
    public boolean isAutoCleanup() {
        return m_autoCleanup;
    }

    @Override
    public void setAutoCleanup(final boolean enable) throws UnsupportedOperationException {
        checkMutable();
        m_autoCleanup = enable;
    }

    @Override
    public void setJsonIndent(final int num) {
        checkMutable();
        // The indent lives only in the header factory, so getJsonIndent reads it back from there.
        getHeaderFactory().setJsonIndent(num);
    }

    @Override
    public int getJsonIndent() {
        return getHeaderFactory().getJsonIndent();
    }

    @Override
    public JWEHeaderFactory<H> getHeaderFactory() {
        return m_headerFactory;
    }

    @Override
    public T newInstance(final String s, final JOSEAlgValidator algValidator, final JOSEKeySelector keySelector,
        final HasCriticalParameterHandler criticalParameterHandler) throws JWValidationException, JSONParseException {
        // Null or empty input is a caller error reported as IllegalArgumentException, not a
        // JWValidationException.
        if (!StringUtil.isDefined(s)) {
            throw new IllegalArgumentException("No compact serialization data");
        }
        final String[] parts = s.split(SEPARATOR_REGEX, -1); // include extra dots to ensure all parts are populated
        // An empty protected header is rejected even when the count of five is correct.
        if (parts.length != 5 || !StringUtil.isDefined(parts[0])) {
            throw new JWValidationException("Invalid compact serialization");
        }
        final T jwe = newInstance();
        jwe.setProtectedHeaderEncoding(parts[0]);
        jwe.newRecipient().setEncodedCEK(parts[1]); // must always add one recipient object
        try {
            // Each Base64url decoding failure is rethrown as JWValidationException naming the
            // part, with the decoding error kept as cause.
            jwe.setInitializationVector(Base64Url.decode(parts[2]));
        } catch (final IllegalArgumentException e) { // unexpected b64u data
            throw new JWValidationException("Invalid Base64-encoded initialization vector", e);
        }
        try {
            jwe.setEncryptedPayload(Base64Url.decode(parts[3]));
        } catch (final IllegalArgumentException e) { // unexpected b64u data
            throw new JWValidationException("Invalid Base64-encoded encrypted payload data", e);
        }
        try {
            jwe.setAuthenticationTag(Base64Url.decode(parts[4]));
        } catch (final IllegalArgumentException e) { // unexpected b64u data
            throw new JWValidationException("Invalid Base64-encoded authentication tag data", e);
        }
        // Structural validation runs before any key lookup, so malformed input fails without
        // touching keys.
        if (isValidate()) {
            jwe.validate();
        }
        if (isDecrypt()) {
            // The CEK must be resolved through the validator and selector before decryptPayload
            // can use it.
            jwe.setCEK(algValidator, keySelector);
            jwe.decryptPayload();
            // Critical parameters are checked only after successful decryption, since a recipient
            // header may carry them.
            if (isValidate()) {
                reportCriticalValues(criticalParameterHandler, jwe);
            }
        }
        return jwe;
    }

    @Override
    public T newInstance(final Reader r, final JOSEAlgValidator algValidator, final JOSEKeySelector keySelector,
        final HasCriticalParameterHandler criticalParameterHandler) throws JWValidationException, JSONParseException {
        final T jwe = newInstance();
        // The JWE's own handler receives parse events, so the parser fills the object directly.
        final JSONParser parser = JWJsonParserFactory.getInstance().newParser(r);
        parser.setHandler(jwe.getHandler(null));
        try {
            parser.parse();
        } catch (final JSONParseException e) {
            if (e.getCause() instanceof JWValidationException) { // unsafely pull out the validation exception
                throw (JWValidationException)e.getCause();
            }
            throw e;
        }
        if (isValidate()) {
            jwe.validate();
        }
        if (isDecrypt()) {
            jwe.setCEK(algValidator, keySelector);
            jwe.decryptPayload();
            if (isValidate()) {
                reportCriticalValues(criticalParameterHandler, jwe);
            }
        }
        return jwe;
    }

    @Override
    public SecretKey newCEK(final String alg) throws JWValidationException {
        // Non content-encryption names are rejected as JWValidationException; a supported name
        // whose size fits neither switch throws IllegalArgumentException instead.
        if (JWA.isContentEncryptionAlgorithm(alg)) {
            final int bitLen = JWA.getExactKeySize(alg);
            final KeyGenerator gen;
            if (AES_HMAC_ALGS.contains(alg)) {
                gen = getAesHmacKeyGenerator(bitLen);
            } else {
                gen = getAesKeyGenerator(bitLen);
            }
            // Generation runs inside a lock on the generator object, since KeyGenerator is not
            // documented as thread-safe and concurrent calls on this factory may obtain the same
            // instance.
            synchronized (gen) {
                return gen.generateKey();
            }
        } else {
            throw new JWValidationException("Invalid content encryption algorithm: " + alg);
        }
    }

    protected void reportCriticalValues(HasCriticalParameterHandler handler, final T jwe) throws JWValidationException {
        // A null handler falls back to the rejector instance, so critical parameters are never
        // silently accepted.
        if (handler == null) {
            handler = CriticalParameterRejector.INSTANCE;
        }
        // For each name in the crit list, the protected header is checked first and the decrypting
        // recipient's header only if the protected header lacks it; a name found in neither header
        // produces no notification.
        for (final String crit : jwe.getHeader().getCritical()) {
            if (jwe.getHeader().hasValue(crit)) {
                handler.receiveNotification(crit, jwe.getHeader());
            } else if (jwe.getDecryptingRecipient() != null && jwe.getDecryptingRecipient().getHeader().hasValue(crit)) {
                handler.receiveNotification(crit, jwe.getDecryptingRecipient().getHeader());
            }
        }
    }

}
