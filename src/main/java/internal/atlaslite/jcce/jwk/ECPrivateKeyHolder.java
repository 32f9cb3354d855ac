/*
 * Holds an EC private key with its matching public key; the public key supplies the x and y values
 * for output and hashing. When built from JSON, it parses the private scalar from 'd' and gets the
 * public key from ECPublicKeyHolder.publicKeyFromJson, which may take it from the certificate
 * chain. isPublicKey returns false, so the inherited validate performs no checks.
 */
package internal.atlaslite.jcce.jwk;

import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.json.tree.JSONNode;
import internal.atlaslite.jcce.jwa.JWA;
import internal.atlaslite.jcce.util.HashCodeUtil;

import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.util.Collection;

class ECPrivateKeyHolder extends ECKeyHolder<ECPrivateKey> {
    private static final String FIELD_PRIVATE_KEY = "d";

    private final ECPublicKey m_publicKey;

    /**
     * Caches the hash after the first call; it combines the inherited curve-and-point hash with
     * the private scalar.
     */
    private int m_hashCode;
    private boolean m_hashCodeCalculated;

    ECPrivateKeyHolder(ECPrivateKey key, ECPublicKey publicKey) {
        super(key);
        m_publicKey = publicKey;
    }

    ECPrivateKeyHolder(JSONNode key, Collection<? extends X509Certificate> certChain) throws JSONParseException {
        this(privateKeyFromJson(key), ECPublicKeyHolder.publicKeyFromJson(key, certChain));
    }

    @Override
    protected boolean isPublicKey() {
        return false;
    }

    @Override
    ECPublicKey getPublicKey() {
        return m_publicKey;
    }

    @Override
    public void toJson(JSONHandler handler) throws IOException {
        super.toJson(handler);

        // Appends 'd' after crv, x and y, encoded with the curve's private-key octet count.
        handler.name(FIELD_PRIVATE_KEY)
            .stringValue(JWA.base64UrlUintEncode(getKey().getS(), JWA.getECPrivateKeyOctetCount(getName())));
    }

    @Override
    public int hashCode() {
        if (!m_hashCodeCalculated) {
            m_hashCode = HashCodeUtil.hash(super.hashCode(), getKey().getS());
            m_hashCodeCalculated = true;
        }
        return m_hashCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ECPrivateKeyHolder)) {
            return false;
        }

        // Equality looks only at the private scalar S, not at the curve or public point.
        return getKey().getS().equals(((ECPrivateKeyHolder) obj).getKey().getS());
    }

    /**
     * Gets the EC KeyFactory, resolves the curve from 'crv', decodes 'd' and generates the key; an
     * InvalidKeySpecException is rethrown carrying the node's 'kty' and 'kid' strings.
     */
    private static ECPrivateKey privateKeyFromJson(JSONNode key) throws JSONParseException {
        KeyFactory keyFactory;
        try {
            keyFactory = KeyFactory.getInstance("EC");
        } catch (NoSuchAlgorithmException e) {
            throw new JSONParseException("Cannot create EC private key factory.", e);
        }
        ECParameterSpec spec = parameterSpecFromJson(key);

        BigInteger privateValue = parseUnsignedField(key, FIELD_PRIVATE_KEY);

        ECPrivateKeySpec keySpec = new ECPrivateKeySpec(privateValue, spec);
        try {
            return (ECPrivateKey) keyFactory.generatePrivate(keySpec);
        } catch (InvalidKeySpecException e) {
            throw new JSONParseException(
                new JWKInvalidKeyDataException(getStringField(key, JWKDefinitions.FIELD_KEY_TYPE), getStringField(key, "kid"), e)
            );
        }
    }
}
