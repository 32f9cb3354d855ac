/*
 * Wraps a Java key, held through a KeyHolder, together with JSON Web Key metadata: type, use, key
 * operations, key id, algorithm, certificate chain and SHA-1/SHA-256 certificate thumbprints. The
 * constructors that take certificates use the first certificate's public key and turn its
 * key-usage bits into key operations. toJson writes the members in a fixed order, and
 * getJWKThumbprint hashes a sorted, key-only form of that output. The nested KeyHandler receives
 * JSON events, builds a tree with a DOMProducer and, once the outer object has closed, turns that
 * tree into a JWKey. Every mutator that changes a field used by equals clears the cached hash
 * code.
 */
package internal.atlaslite.jcce.jwk;

import internal.atlaslite.jcce.crypto.HashAlgorithm;
import internal.atlaslite.jcce.encoding.HashDigests;
import internal.atlaslite.jcce.exception.ParsingValidationException;
import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.interfaces.base.HasLoggableName;
import internal.atlaslite.jcce.io.MemoryInputStream;
import internal.atlaslite.jcce.io.MemoryOutputStream;
import internal.atlaslite.jcce.json.HasToJson;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.json.JSONHandlerWrapper;
import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.json.JSONSerializer;
import internal.atlaslite.jcce.json.JSONSortingFilter;
import internal.atlaslite.jcce.json.tree.DOMProducer;
import internal.atlaslite.jcce.json.tree.JSONNode;
import internal.atlaslite.jcce.jw.JWInvalidFieldValueException;
import internal.atlaslite.jcce.jw.JWMissingFieldsException;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.jwa.JWA;
import internal.atlaslite.jcce.jws.Base64Url;
import internal.atlaslite.jcce.util.ArrayUtil;
import internal.atlaslite.jcce.util.Base64Util;
import internal.atlaslite.jcce.util.CertificateUtil;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

/**
 * Instances are mutable through the fluent setters, but the key holder and the type are fixed at
 * construction.
 */
public class JWKey
        implements HasToJson, HasId, HasBuildString, HasLoggableName {

    private final KeyHolder<?> m_key;
    private final String m_type;
    private String m_use;
    private Collection<? extends X509Certificate> m_certChain;
    private String m_algorithm;
    private Collection<String> m_keyOps;
    private String m_keyId;
    /**
     * The x5t and x5t#S256 digests sit with flags that are true only when the no-argument setters
     * computed them from the chain; validate compares only the values that were supplied from
     * outside.
     */
    private byte[] m_x5t;
    private boolean m_calculated_x5t;
    private byte[] m_x5t_S256;
    private boolean m_calculated_x5t_S256;
    /**
     * Decides whether toJson writes the key members next to x5c when a chain is present;
     * KeyHandler sets it when both were parsed.
     */
    private boolean m_keysPlusChain = false;
    /**
     * Cached result of hashCode, valid only while m_hashCodeCalculated is true.
     */
    private int m_hashCode;
    private boolean m_hashCodeCalculated;

    public JWKey(X509Certificate cert) {
        this(cert, false);
    }

    /**
     * onlyExplicitUsage decides whether setKeyOps asks CertificateUtil.hasExplicitUsage or
     * hasUsage for each key-usage bit.
     */
    public JWKey(X509Certificate cert, boolean onlyExplicitUsage) {
        this(new X509Certificate[]{cert}, onlyExplicitUsage);
    }

    public JWKey(X509Certificate[] certChain) {
        this(certChain, false);
    }

    public JWKey(X509Certificate[] certChain, boolean onlyExplicitUsage) {
        // The public key comes from element 0, so an empty array fails here with
        // ArrayIndexOutOfBoundsException before any chain is stored.
        this(certChain[0].getPublicKey());
        // Arrays.asList keeps the caller's array as its backing store, and the unmodifiable
        // wrapper only blocks writes through this view.
        m_certChain = Collections.unmodifiableCollection(Arrays.asList(certChain));
        setKeyOps(onlyExplicitUsage);
    }

    public JWKey(Collection<? extends X509Certificate> certChain) {
        this(certChain, false);
    }

    public JWKey(Collection<? extends X509Certificate> certChain, boolean onlyExplicitUsage) {
        this(CollectionUtil.getFirst(certChain).getPublicKey());
        // Copies the chain into a new ArrayList, so later changes to the caller's collection do
        // not reach this key.
        m_certChain = Collections.unmodifiableCollection(new ArrayList<>(certChain));
        setKeyOps(onlyExplicitUsage);
    }

    public JWKey(Key key) {
        this(KeyHolder.getInstance(key));
    }

    /**
     * KeyHolder.getInstances receives both halves, and only the first holder it returns is used.
     */
    public JWKey(PrivateKey privateKey, PublicKey publicKey) {
        this(CollectionUtil.getFirst(KeyHolder.getInstances(privateKey, publicKey)));
    }

    public JWKey(PrivateKey privateKey, X509Certificate[] certChain) {
        this(privateKey, Arrays.asList(certChain));
    }

    public JWKey(PrivateKey privateKey, X509Certificate[] certChain, boolean onlyExplicitUsage) {
        this(privateKey, Arrays.asList(certChain), onlyExplicitUsage);
    }

    public JWKey(PrivateKey privateKey, Collection<? extends X509Certificate> certChain) {
        this(privateKey, certChain, false);
    }

    public JWKey(PrivateKey privateKey, Collection<? extends X509Certificate> certChain, boolean onlyExplicitUsage) {
        // Pairs the private key with the first certificate's public key; setKeyOps then sees a
        // PrivateKey and adds the private-side operations (decrypt, unwrapKey, sign).
        this(privateKey, CollectionUtil.getFirst(certChain).getPublicKey());
        m_certChain = Collections.unmodifiableCollection(new ArrayList<>(certChain));
        setKeyOps(onlyExplicitUsage);
    }

    /**
     * All public constructors end here. The type comes from JWA.getKeyType, and an undefined
     * result is rejected. An algorithm is set automatically only when the Java algorithm name maps
     * to something JWA.isMacAlgorithm accepts, so other keys start with no alg.
     */
    private JWKey(KeyHolder<?> key) {
        m_key = key;
        m_type = JWA.getKeyType(getKeyHolder().getKey());
        if (!StringUtil.isDefined(getType())) {
            throw new IllegalArgumentException("Invalid key type " + getKeyHolder().getKey().getAlgorithm());
        }
        String algorithm = JWA.fromJava(getKey().getAlgorithm());
        if (JWA.isMacAlgorithm(algorithm)) {
            setAlgorithm(algorithm);
        }
    }

    /**
     * SHA-256 is always passed, so a NoSuchAlgorithmException here is treated as impossible and
     * rethrown unchecked.
     */
    public String getJKT() {
        try {
            return getJWKThumbprint(HashAlgorithm.SHA_256);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException("Unexpected error computing SHA-256 JWK thumbprint.", e);
        }
    }

    public String getJWKThumbprint(HashAlgorithm hashAlgo)
            throws NoSuchAlgorithmException {
        // A null algorithm falls back to SHA-256 rather than failing.
        if (hashAlgo == null)
            hashAlgo = HashAlgorithm.SHA_256;

        byte[] serialized;
        try (MemoryOutputStream byteOut = new MemoryOutputStream()) {
            OutputStreamWriter writer = new OutputStreamWriter(byteOut, StringUtil.UTF_8);
            JSONSerializer serializer = new JSONSerializer(writer);
            // The sorting filter puts the members in sorted order, and publicKeyOnly=true limits
            // the output to kty and the key members. The digest therefore ignores kid, use, alg
            // and the chain, and a private key holder contributes only its public half.
            JSONSortingFilter sorter = new JSONSortingFilter(serializer);
            toJson(sorter, true);
            // OutputStreamWriter buffers characters, so without this flush toByteArray could miss
            // the tail of the JSON.
            writer.flush();
            serialized = byteOut.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException("Unexpected error serializing JWK.", e);
        }

        // The digest bytes are base64url-encoded; with SHA-256 that is 32 bytes, giving a
        // 43-character string.
        return Base64Url.encode(HashDigests.digest(serialized, hashAlgo));
    }

    /**
     * Builds key operations from the first certificate's key-usage bits: data and key encipherment
     * give encrypt/wrapKey for public keys and decrypt/unwrapKey for private keys, key agreement
     * gives deriveKey, and digital signature or non-repudiation gives verify/sign. Without a chain
     * nothing is added. Example: a public-key certificate with digitalSignature and
     * keyEncipherment gives {"wrapKey", "verify"}.
     */
    private void setKeyOps(boolean onlyExplicitUsage) {
        resetHashCode();
        if (CollectionUtil.isEmpty(getCertChain())) {
            return;
        }
        boolean isPrivate = (getKey() instanceof PrivateKey);
        X509Certificate cert = CollectionUtil.getFirst(getCertChain());
        if (onlyExplicitUsage
                ? CertificateUtil.hasExplicitUsage(CertificateUtil.KeyUsage.DATA_ENCIPHERMENT, cert)
                : CertificateUtil.hasUsage(CertificateUtil.KeyUsage.DATA_ENCIPHERMENT, cert)) {
            addKeyOp(isPrivate ? "decrypt" : "encrypt");
        }
        if (onlyExplicitUsage
                ? CertificateUtil.hasExplicitUsage(CertificateUtil.KeyUsage.KEY_ENCIPHERMENT, cert)
                : CertificateUtil.hasUsage(CertificateUtil.KeyUsage.KEY_ENCIPHERMENT, cert)) {
            addKeyOp(isPrivate ? "unwrapKey" : "wrapKey");
        }
        if (onlyExplicitUsage
                ? CertificateUtil.hasExplicitUsage(CertificateUtil.KeyUsage.KEY_AGREEMENT, cert)
                : CertificateUtil.hasUsage(CertificateUtil.KeyUsage.KEY_AGREEMENT, cert)) {
            addKeyOp("deriveKey");
        }
        if (onlyExplicitUsage
                ? CertificateUtil.hasExplicitUsage(CertificateUtil.KeyUsage.ENCIPHER_ONLY, cert)
                : CertificateUtil.hasUsage(CertificateUtil.KeyUsage.ENCIPHER_ONLY, cert)) {
            // Encipher-only maps to the same operation as data encipherment, and the HashSet
            // behind addKeyOp keeps a single entry when both bits are set.
            addKeyOp(isPrivate ? "decrypt" : "encrypt");
        }
        boolean digitalSig = onlyExplicitUsage
                ? CertificateUtil.hasExplicitUsage(CertificateUtil.KeyUsage.DIGITAL_SIGNATURE, cert)
                : CertificateUtil.hasUsage(CertificateUtil.KeyUsage.DIGITAL_SIGNATURE, cert);
        boolean nonrep = onlyExplicitUsage
                ? CertificateUtil.hasExplicitUsage(CertificateUtil.KeyUsage.NON_REPUDIATION, cert)
                : CertificateUtil.hasUsage(CertificateUtil.KeyUsage.NON_REPUDIATION, cert);
        // Either bit is enough, so a certificate that carries only non-repudiation still gets sign
        // or verify.
        if (digitalSig || nonrep) {
            addKeyOp(isPrivate ? "sign" : "verify");
        }
    }

    /**
     * Key-specific checks are delegated to the holder. A thumbprint is then checked against the
     * chain only when it was supplied rather than computed and a chain exists; a mismatch throws
     * with the JWK member name ("x5t" or "x5t#S256").
     */
    void validate(ValidationParameters validation)
            throws JWValidationException {
        getKeyHolder().validate(this, validation);
        if (getCertificateThumbprint() != null
                && !m_calculated_x5t
                && !CollectionUtil.isEmpty(getCertChain())
                && !Arrays.equals(getCertificateThumbprint(),
                CertificateUtil.getSha1Thumbprint(getCertChain()))) {
            throw new JWInvalidFieldValueException("x5t", "thumbprint value does not match certificate chain");
        }
        if (getCertificateThumbprint_S256() != null
                && !m_calculated_x5t_S256
                && !CollectionUtil.isEmpty(getCertChain())
                && !Arrays.equals(getCertificateThumbprint_S256(),
                CertificateUtil.getSha256Thumbprint(getCertChain()))) {
            throw new JWInvalidFieldValueException("x5t#S256", "thumbprint value does not match certificate chain");
        }
    }

    public Key getKey() {
        return getKeyHolder().getKey();
    }

    public PublicKey getPublicKey() {
        return getKeyHolder().getPublicKey();
    }

    protected KeyHolder<?> getKeyHolder() {
        return m_key;
    }

    /**
     * Never returns null, so callers can iterate without a check; no chain reads as an empty list.
     */
    public Collection<? extends X509Certificate> getCertChain() {
        return (m_certChain != null) ? m_certChain : Collections.<X509Certificate>emptyList();
    }

    /**
     * Stores the given collection itself, without the copy or unmodifiable wrapper the public
     * constructors apply.
     */
    private void setCertChain(Collection<? extends X509Certificate> certChain) {
        resetHashCode();
        m_certChain = certChain;
    }

    public String getType() {
        return m_type;
    }

    public String getUse() {
        return m_use;
    }

    public JWKey setUse(String use) {
        // Clearing the cache before the write makes the next hashCode call recompute from the new
        // value.
        resetHashCode();
        m_use = StringUtil.notEmpty(use);
        return this;
    }

    public String getAlgorithm() {
        return m_algorithm;
    }

    public JWKey setAlgorithm(String algorithm) {
        resetHashCode();
        m_algorithm = StringUtil.notEmpty(algorithm);
        return this;
    }

    public Collection<? extends String> getKeyOps() {
        // Callers get a read-only view of the live set, or an empty list when no operation was
        // ever added.
        return (m_keyOps != null) ? Collections.unmodifiableCollection(m_keyOps) : Collections.<String>emptyList();
    }

    /**
     * Replaces rather than merges: existing operations are cleared first, and a null or empty
     * argument leaves the set empty. Each entry goes through addKeyOp, so undefined strings are
     * skipped and duplicates collapse.
     */
    public JWKey setKeyOps(Collection<? extends String> keyOps) {
        resetHashCode();
        if (m_keyOps != null) {
            m_keyOps.clear();
        }
        if (!CollectionUtil.isEmpty(keyOps)) {
            for (String k : keyOps) {
                addKeyOp(k);
            }
        }
        return this;
    }

    public JWKey addKeyOp(String keyOp) {
        // Undefined values are ignored without touching the cache. The set is created lazily as a
        // HashSet, so insertion order is lost and key_ops output follows the set's iteration
        // order.
        if (StringUtil.isDefined(keyOp)) {
            resetHashCode();
            if (m_keyOps == null) {
                m_keyOps = new HashSet<>(CollectionUtil.getHashInitialCapacity(4));
            }
            m_keyOps.add(keyOp);
        }
        return this;
    }

    @Override
    public String getId() {
        return getKeyId();
    }

    public String getKeyId() {
        return m_keyId;
    }

    public JWKey setKeyId(String id) {
        resetHashCode();
        m_keyId = StringUtil.notEmpty(id);
        return this;
    }

    public byte[] getCertificateThumbprint() {
        return m_x5t;
    }

    /**
     * Calculates the SHA-1 certificate thumbprint based on the first certificate
     * in the X.509 certificate chain.
     *
     * @throws IllegalStateException if the certificate chain has not been set
     * @see #setCertChain
     */
    public void setCertificateThumbprint() throws IllegalStateException {
        // Uses only the first certificate. The flag is set so validate does not compare a value it
        // computed itself.
        resetHashCode();
        X509Certificate firstCert = CollectionUtil.getFirst(getCertChain());
        if (firstCert == null) {
            throw new IllegalStateException("No certificate chain has been set");
        }
        m_x5t = CertificateUtil.getSha1Thumbprint(firstCert);
        m_calculated_x5t = true;
    }

    public void setCertificateThumbprint(byte[] thumbprint) {
        // null is accepted and clears the thumbprint; any other length than the 20 bytes of a
        // SHA-1 digest is rejected before state changes.
        if (thumbprint != null && thumbprint.length != 20) {
            throw new IllegalArgumentException("SHA-1 digest value must be 20 bytes long");
        }
        resetHashCode();
        m_x5t = thumbprint;
        // A supplied value is marked as not computed, so validate checks it against the chain.
        m_calculated_x5t = false;
    }

    public byte[] getCertificateThumbprint_S256() {
        return m_x5t_S256;
    }

    /**
     * Calculates the SHA-256 certificate thumbprint based on the first certificate
     * in the X.509 certificate chain.
     *
     * @throws IllegalStateException if the certificate chain has not been set
     * @see #setCertChain
     */
    public void setCertificateThumbprint_S256() {
        resetHashCode();
        X509Certificate firstCert = CollectionUtil.getFirst(getCertChain());
        if (firstCert == null) {
            throw new IllegalStateException("No certificate chain has been set");
        }
        m_x5t_S256 = CertificateUtil.getSha256Thumbprint(firstCert);
        m_calculated_x5t_S256 = true;
    }

    public void setCertificateThumbprint_S256(byte[] thumbprint) {
        // Same rule as the SHA-1 setter, with the 32-byte length of a SHA-256 digest.
        if (thumbprint != null && thumbprint.length != 32) {
            throw new IllegalArgumentException("SHA-256 digest value must be 32 bytes long");
        }
        resetHashCode();
        m_x5t_S256 = thumbprint;
        m_calculated_x5t_S256 = false;
    }

    public boolean isKeysPlusChain() {
        return m_keysPlusChain;
    }

    public JWKey setKeysPlusChain(boolean keysPlusChain) {
        // No hash reset is needed because this flag takes part in neither hashCode nor equals.
        m_keysPlusChain = keysPlusChain;
        return this;
    }

    @Override
    public void toJson(JSONHandler out)
            throws IOException {
        // The full form, with all metadata and the chain.
        toJson(out, false);
    }

    /**
     * Serializes the JWK using a specified JSON output handler, optionally omitting metadata
     * and serializing only the key type and key value.
     *
     * @param out          the JSON output handler to use
     * @param publicKeyOnly {@code true} to serialize only the key type and key value
     * @throws IOException              if an I/O error occurs writing to output handler
     */
    public void toJson(JSONHandler out, boolean publicKeyOnly)
            throws IOException {
        // Member order: kty, then use or key_ops, kid, alg, the key members, x5t, x5t#S256 and
        // x5c. publicKeyOnly keeps only kty and the key members.
        out.startObject();
        out.name("kty").stringValue(getType());
        if (!publicKeyOnly) {
            if (StringUtil.isDefined(getUse())) {
                out.name("use").stringValue(getUse());
            } else if (!CollectionUtil.isEmpty(getKeyOps())) {
                out.name("key_ops").startArray();
                for (String keyOp : getKeyOps()) {
                    out.stringValue(keyOp);
                }
                out.endArray();
            }
            if (StringUtil.isDefined(getKeyId())) {
                out.name("kid").stringValue(getKeyId());
            }
            if (StringUtil.isDefined(getAlgorithm())) {
                out.name("alg").stringValue(getAlgorithm());
            }
        }

        // When a chain is present and keysPlusChain is false, the key members are left out and the
        // key is carried only by x5c. With publicKeyOnly, a private key holder writes only its
        // public half.
        if (publicKeyOnly
                || isKeysPlusChain()
                || CollectionUtil.isEmpty(getCertChain())) {
            ((publicKeyOnly && (getPublicKey() != null)) ? KeyHolder.getInstance(getPublicKey()) : getKeyHolder()).toJson(out);
        }

        if (!publicKeyOnly) {
            if (!ArrayUtil.isEmpty(getCertificateThumbprint())) {
                // Thumbprints are base64url-encoded, while x5c entries go through toX5C, which
                // uses Base64Util.
                out.name("x5t").stringValue(Base64Url.encode(getCertificateThumbprint()));
            }
            if (!ArrayUtil.isEmpty(getCertificateThumbprint_S256())) {
                out.name("x5t#S256").stringValue(Base64Url.encode(getCertificateThumbprint_S256()));
            }
            if (!CollectionUtil.isEmpty(getCertChain())) {
                out.name("x5c").startArray();
                for (X509Certificate cert : getCertChain()) {
                    try {
                        out.stringValue(toX5C(cert));
                    } catch (CertificateEncodingException e) {
                        // The checked encoding error is wrapped so that callers of toJson only
                        // handle IOException; the message names the certificate's subject.
                        throw new IOException("Unable to encode X.509 certificate " + cert.getSubjectDN().getName(), e);
                    }
                }
                out.endArray();
            }
        }
        out.endObject();
    }

    /**
     * Every mutator of a field that equals compares calls this, so a stale cached hash is never
     * returned.
     */
    protected void resetHashCode() {
        m_hashCodeCalculated = false;
    }

    @Override
    public int hashCode() {
        // Fields are combined in the same order equals compares them. Key operations are hashed
        // ignoring order to agree with equalsIgnoreOrder, and the chain is folded in through
        // CertificateUtil.hashCode.
        if (!m_hashCodeCalculated) {
            m_hashCode = HashCodeUtil.hash(0, getKeyHolder());
            m_hashCode = HashCodeUtil.hash(m_hashCode, getType());
            m_hashCode = HashCodeUtil.hash(m_hashCode, getUse());
            m_hashCode = HashCodeUtil.hashIgnoreOrder(m_hashCode, getKeyOps());
            m_hashCode = HashCodeUtil.hash(m_hashCode, getKeyId());
            m_hashCode = HashCodeUtil.hash(m_hashCode, getAlgorithm());
            m_hashCode = HashCodeUtil.hash(m_hashCode, getCertificateThumbprint());
            m_hashCode = HashCodeUtil.hash(m_hashCode, getCertificateThumbprint_S256());
            m_hashCode = HashCodeUtil.hash(m_hashCode, CertificateUtil.hashCode(getCertChain()));
            m_hashCodeCalculated = true;
        }
        return m_hashCode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Any field difference, including a supplied thumbprint or the chain, makes two keys
        // unequal; keysPlusChain is not compared.
        if (o instanceof JWKey) {
            return getKeyHolder().equals(((JWKey) o).getKeyHolder())
                    && StringUtil.areReferencesEqual(getType(), ((JWKey) o).getType())
                    && StringUtil.areReferencesEqual(getUse(), ((JWKey) o).getUse())
                    && CollectionUtil.equalsIgnoreOrder(getKeyOps(), ((JWKey) o).getKeyOps())
                    && StringUtil.areReferencesEqual(getKeyId(), ((JWKey) o).getKeyId())
                    && StringUtil.areReferencesEqual(getAlgorithm(), ((JWKey) o).getAlgorithm())
                    && Arrays.equals(getCertificateThumbprint(), ((JWKey) o).getCertificateThumbprint())
                    && Arrays.equals(getCertificateThumbprint_S256(), ((JWKey) o).getCertificateThumbprint_S256())
                    && CertificateUtil.equals(getCertChain(), ((JWKey) o).getCertChain());
        }
        return false;
    }

    protected String toX5C(X509Certificate cert)
            throws CertificateEncodingException {
        // getEncoded gives the certificate's DER bytes, which are then encoded as text for x5c.
        return Base64Util.encode(cert.getEncoded());
    }

    @Override
    public String getLoggableName() {
        // Joins type, key id and algorithm with "; " and skips undefined parts, for example "RSA;
        // key1; RS256", or "RSA; RS256" when there is no key id.
        StringBuilder buffer = new StringBuilder(128);
        if (StringUtil.isDefined(getType())) {
            buffer.append(getType());
        }
        if (StringUtil.isDefined(getKeyId())) {
            if (buffer.length() > 0) {
                buffer.append("; ");
            }
            buffer.append(getKeyId());
        }
        if (StringUtil.isDefined(getAlgorithm())) {
            if (buffer.length() > 0) {
                buffer.append("; ");
            }
            buffer.append(getAlgorithm());
        }
        return buffer.toString();
    }

    @Override
    public StringBuilder buildString(StringBuilder buffer, int indentCount) {
        // Only the first certificate's subject is listed, and the operations are joined with
        // commas.
        StringUtil.toStringSimpleClass(buffer, this, indentCount);
        StringUtil.toString(buffer, "Type", getType(), indentCount + 1);
        StringUtil.toString(buffer, "Identifier", getKeyId(), indentCount + 1);
        StringUtil.toString(buffer, "Algorithm", getAlgorithm(), indentCount + 1);
        StringUtil.toString(buffer, "Key", getKey(), indentCount + 1);
        if (!CollectionUtil.isEmpty(getCertChain())) {
            X509Certificate cert = CollectionUtil.getFirst(getCertChain());
            StringUtil.toString(buffer, "Certificate subject",
                    cert.getSubjectX500Principal().getName(), indentCount + 1);
        }
        StringUtil.toString(buffer, "Use", getUse(), indentCount + 1);
        if (!CollectionUtil.isEmpty(getKeyOps())) {
            StringUtil.toString(buffer, "Operations", StringUtil.toSingleString(getKeyOps(), ","), indentCount + 1);
        }
        return buffer;
    }

    @Override
    public final String toString() {
        return buildString(new StringBuilder(), 0).toString();
    }

    /**
     * Returns null when the member is absent, is not a JSON string or holds an undefined string,
     * so callers handle all three cases the same way.
     */
    private static String getStringField(JSONNode root, String field) {
        JSONNode node = root.getChild(field);
        if (node != null) {
            if (!node.isString() || !StringUtil.isDefined(node.getString())) {
                node = null;
            }
        }
        return (node != null) ? node.getString() : null;
    }

    private static byte[] getByteArrayField(JSONNode root, String field)
            throws ParsingValidationException {
        // An absent or empty member gives null, and text that is not base64url becomes a
        // ParsingValidationException that names the field.
        String value = getStringField(root, field);
        byte[] bytes = null;
        if (StringUtil.isDefined(value)) {
            try {
                bytes = Base64Url.decode(value);
            } catch (IllegalArgumentException e) {
                throw new ParsingValidationException(new JWInvalidFieldValueException(field, "Not base64url-encoded data"));
            }
        }
        return bytes;
    }

    /**
     * Class for parsing JWKs from JSON.
     */
    public static class KeyHandler
            extends JSONHandlerWrapper {

        private final String m_symmetricKeyDefaultAlg;
        private int m_level;

        public KeyHandler() {
            this(null);
        }

        /**
         * The default algorithm is handed only to symmetric ("oct") keys at parse time.
         */
        public KeyHandler(String symmetricKeyDefaultAlg) {
            super(DOMProducer.newInstance());
            m_symmetricKeyDefaultAlg = StringUtil.notEmpty(symmetricKeyDefaultAlg);
        }

        protected String getSymmetricKeyDefaultAlg() {
            return m_symmetricKeyDefaultAlg;
        }

        protected DOMProducer getProducer() {
            return (DOMProducer) getDelegate();
        }

        public JWKey getKey()
                throws JSONParseException, IOException {
            // A positive depth means an object is still open, so the tree is incomplete.
            if (m_level > 0) {
                throw new IllegalStateException("Key parsing not finished.");
            }
            JSONNode root = getProducer().getJSONResult();

            JSONNode kty = root.getChild("kty");
            // kty must be a non-empty string; anything else is reported as a missing field.
            if (kty == null
                    || !kty.isString()
                    || !StringUtil.isDefined(kty.getString())) {
                throw new JSONParseException(new JWMissingFieldsException(Collections.singleton("kty")));
            }
            Collection<X509Certificate> certChain = null;
            JSONNode x5c = root.getChild("x5c");
            if (x5c != null) {
                // x5c must be an array with at least one element; an empty array fails the same
                // way as a wrong type.
                if (!x5c.isArray()
                        || x5c.getElement(0) == null) {
                    throw new JSONParseException(new JWMissingFieldsException(Collections.singleton("x5c")));
                }
                certChain = new ArrayList<>();
                CertificateFactory certFactory;
                try {
                    certFactory = CertificateFactory.getInstance("X.509");
                } catch (CertificateException e) {
                    throw new IllegalStateException("Unable to get X.509 certificate factory.");
                }

                int idx = 0;
                JSONNode x5cVal;
                // idx++ reads element idx and then advances, so the loop walks 0, 1, 2… until
                // getElement returns null, keeping the chain in document order.
                while ((x5cVal = x5c.getElement(idx++)) != null) {
                    if (!x5cVal.isString()) {
                        throw new JSONParseException(new JWInvalidFieldValueException("x5c", "must be a string"));
                    }
                    byte[] encodedCert;
                    if (!StringUtil.isDefined(x5cVal.getString())
                            || ArrayUtil.isEmpty(encodedCert = Base64Util.decode(x5cVal.getString()))) {
                        throw new JSONParseException(new JWInvalidFieldValueException("x5c", x5cVal.getString()));

                    }
                    X509Certificate cert;
                    try {
                        cert = (X509Certificate) certFactory.generateCertificate(new MemoryInputStream(encodedCert));
                    } catch (CertificateException e) {
                        throw new JSONParseException(new JWInvalidFieldValueException("x5c", "bad certificate value", e));
                    }
                    certChain.add(cert);
                }
            }
            KeyHolder<?> keyHolder = null;
            // RSA and EC holders also receive the parsed chain, oct receives the default
            // algorithm, and any other kty leaves the holder null.
            switch (kty.getString()) {
                case "RSA":
                    keyHolder = RSAKeyHolder.fromJson(root, certChain);
                    break;
                case "EC":
                    keyHolder = ECKeyHolder.fromJson(root, certChain);
                    break;
                case "oct":
                    keyHolder = SymmetricKeyHolder.fromJson(root, getSymmetricKeyDefaultAlg());
                    break;
            }

            JWKey key = null;
            // With both a holder and a chain, keysPlusChain is set so that writing the key out
            // again keeps the key members as well as x5c. With only a chain, the key comes from
            // the first certificate, and its operations come from non-explicit key usage. With
            // neither, getKey returns null.
            if (keyHolder != null) {
                key = new JWKey(keyHolder);
                if (certChain != null) {
                    key.setCertChain(certChain);
                    key.setKeysPlusChain(true);
                }
            } else if (certChain != null) {
                key = new JWKey(certChain);
            }
            if (key != null) {
                key.setKeyId(getStringField(root, "kid"));
                key.setUse(getStringField(root, "use"));
                // The thumbprint setters enforce the 20- and 32-byte lengths, so a wrongly sized
                // decoded value throws IllegalArgumentException here.
                key.setCertificateThumbprint(getByteArrayField(root, "x5t"));
                key.setCertificateThumbprint_S256(getByteArrayField(root, "x5t#S256"));
                JSONNode keyOps = root.getChild("key_ops");
                // key_ops from the JSON replaces the operations derived from the certificate, but
                // only when it is a non-empty array; non-string or undefined entries are dropped.
                if (keyOps != null
                        && keyOps.isArray()
                        && keyOps.getElement(0) != null) {
                    Collection<String> ops = new ArrayList<>();
                    int idx = 0;
                    JSONNode keyOp;
                    while ((keyOp = keyOps.getElement(idx++)) != null) {
                        if (keyOp.isString() && StringUtil.isDefined(keyOp.getString())) {
                            ops.add(keyOp.getString());
                        }
                    }
                    key.setKeyOps(ops);
                }
                // Runs last, so an alg member replaces any MAC algorithm the constructor chose.
                key.setAlgorithm(getStringField(root, "alg"));
            }
            return key;
        }

        @Override
        public JSONHandler startObject() throws IOException {
            // Depth rises before the delegate sees the event and falls in endObject only after it,
            // so getKey sees zero only once the outermost object has closed.
            ++m_level;
            return super.startObject();
        }

        @Override
        public JSONHandler endObject() throws IOException {
            JSONHandler ret = super.endObject();
            --m_level;
            return ret;
        }
    }
}
