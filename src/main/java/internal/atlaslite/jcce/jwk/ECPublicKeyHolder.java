/*
 * Holds an EC public key, either built from the crv, x and y fields or taken from the first chain
 * certificate when none of those fields is present. Hashing and equality build on the curve-name
 * and point logic inherited from ECKeyHolder. isPublicKey returns true, so the inherited validate
 * runs its use, certificate and chain checks for these holders.
 */
package internal.atlaslite.jcce.jwk;

import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.json.tree.JSONNode;
import internal.atlaslite.jcce.jw.JWInvalidFieldValueException;
import internal.atlaslite.jcce.util.CollectionUtil;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.util.Collection;

class ECPublicKeyHolder extends ECKeyHolder<ECPublicKey> {
    /**
     * The three fields whose complete absence lets the key come from the certificate chain.
     */
    private static final Collection<? extends String> PUBLIC_KEY_FIELDS = CollectionUtil.finalCollection(
        new String[]{FIELD_CURVE, FIELD_X_COORDINATE, FIELD_Y_COORDINATE}
    );

    /**
     * Cached hash; the separate flag marks it as filled, since 0 can be a real hash value.
     */
    private int m_hashCode;
    private boolean m_hashCodeCalculated;

    ECPublicKeyHolder(ECPublicKey key) {
        super(key);
    }

    @Override
    protected boolean isPublicKey() {
        return true;
    }

    ECPublicKeyHolder(JSONNode key, Collection<? extends X509Certificate> certChain) throws JSONParseException {
        this(publicKeyFromJson(key, certChain));
    }

    @Override
    ECPublicKey getPublicKey() {
        return getKey();
    }

    @Override
    public int hashCode() {
        if (!m_hashCodeCalculated) {
            m_hashCode = super.hashCode();
            m_hashCodeCalculated = true;
        }
        return m_hashCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requiring ECPublicKeyHolder stops a private holder with the same curve and point from
        // matching. ECPrivateKeyHolder.equals likewise rejects public holders, so equality stays
        // symmetric.
        return super.equals(obj) && obj instanceof ECPublicKeyHolder;
    }

    static ECPublicKey publicKeyFromJson(JSONNode key, Collection<? extends X509Certificate> certChain)
            throws JSONParseException {
        // The chain is used only when all three fields are absent. If any is present, or the chain
        // is empty, crv, x and y are all parsed and a missing one throws.
        if (!haveAnyField(key, PUBLIC_KEY_FIELDS) && !CollectionUtil.isEmpty(certChain)) {
            try {
                return (ECPublicKey) CollectionUtil.getFirst(certChain).getPublicKey();
            } catch (ClassCastException e) {
                throw new JSONParseException(
                    new JWInvalidFieldValueException("x5c", "Not an EC public key certificate", e)
                );
            }
        } else {
            KeyFactory keyFactory;
            try {
                keyFactory = KeyFactory.getInstance("EC");
            } catch (NoSuchAlgorithmException e) {
                throw new JSONParseException("Cannot create EC public key factory.", e);
            }
            ECParameterSpec spec = parameterSpecFromJson(key);

            BigInteger x = parseUnsignedField(key, FIELD_X_COORDINATE);
            BigInteger y = parseUnsignedField(key, FIELD_Y_COORDINATE);

            // The point and curve go to the KeyFactory; an InvalidKeySpecException becomes
            // JWKInvalidKeyDataException carrying 'kty' and 'kid'.
            ECPoint publicPoint = new ECPoint(x, y);
            ECPublicKeySpec keySpec = new ECPublicKeySpec(publicPoint, spec);
            try {
                return (ECPublicKey) keyFactory.generatePublic(keySpec);
            } catch (InvalidKeySpecException e) {
                throw new JSONParseException(
                    new JWKInvalidKeyDataException(getStringField(key, JWKDefinitions.FIELD_KEY_TYPE), getStringField(key, "kid"), e)
                );
            }
        }
    }
}
