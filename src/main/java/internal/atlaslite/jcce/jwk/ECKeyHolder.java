/*
 * Base for EC key holders; it resolves the JWA curve name once at construction. That name and the
 * public point drive JSON output, hashing and equality. Subclasses supply the public key, fromJson
 * picks the private or public subclass for a parsed node, and parameterSpecFromJson turns the
 * 'crv' field into curve parameters for the subclasses' key factories.
 */
package internal.atlaslite.jcce.jwk;

import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.json.tree.JSONNode;
import internal.atlaslite.jcce.jw.JWInvalidFieldValueException;
import internal.atlaslite.jcce.jw.JWMissingFieldsException;
import internal.atlaslite.jcce.jwa.JWA;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.IOException;
import java.security.Key;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.util.Collection;
import java.util.Collections;

abstract class ECKeyHolder<T extends ECKey & Key> extends AsymmetricKeyHolder<T> {
    protected static final String FIELD_CURVE = "crv";
    protected static final String FIELD_X_COORDINATE = "x";
    protected static final String FIELD_Y_COORDINATE = "y";

    private final String m_name;

    protected ECKeyHolder(T key) {
        super(key);

        // Fails fast with IllegalArgumentException when the curve has no JWA name, so every
        // constructed holder has a non-null name.
        String name = JWA.getECName(getKey().getParams());
        if (name == null) {
            throw new IllegalArgumentException("Not a JWA-supported elliptical curve: " + getKey().getParams());
        }
        m_name = name;
    }

    protected String getName() {
        return m_name;
    }

    @Override
    abstract ECPublicKey getPublicKey();

    @Override
    public void toJson(JSONHandler handler) throws IOException {
        handler.name(FIELD_CURVE).stringValue(getName());

        // Writes crv, x and y; both coordinates are encoded with the single octet count JWA gives
        // for the curve.
        ECPoint publicValue = getPublicKey().getW();
        handler.name(FIELD_X_COORDINATE).stringValue(
            JWA.base64UrlUintEncode(publicValue.getAffineX(), JWA.getECCoordinateOctetCount(getName()))
        );
        handler.name(FIELD_Y_COORDINATE).stringValue(
            JWA.base64UrlUintEncode(publicValue.getAffineY(), JWA.getECCoordinateOctetCount(getName()))
        );
    }

    @Override
    public int hashCode() {
        // Mixes the curve name and both affine coordinates, the same values equals compares.
        int hash = HashCodeUtil.hash(0, getName());
        ECPoint publicValue = getPublicKey().getW();
        hash = HashCodeUtil.hash(hash, publicValue.getAffineX());
        hash = HashCodeUtil.hash(hash, publicValue.getAffineY());
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Any ECKeyHolder subclass can match here; subclasses narrow the match further.
        if (!(obj instanceof ECKeyHolder<?>)) {
            return false;
        }

        return StringUtil.areReferencesEqual(getName(), ((ECKeyHolder<?>) obj).getName())
            && getPublicKey().getW().getAffineX().equals(((ECKeyHolder<?>) obj).getPublicKey().getW().getAffineX())
            && getPublicKey().getW().getAffineY().equals(((ECKeyHolder<?>) obj).getPublicKey().getW().getAffineY());
    }

    @Override
    protected boolean publicKeysEqual(T thisKey, PublicKey thatKey) {
        // Both keys must be ECPublicKey, so a private key passed as thisKey never matches; after
        // that, curve names and both coordinates must agree.
        return thisKey instanceof ECPublicKey && thatKey instanceof ECPublicKey
            && StringUtil.areReferencesEqual(
                    JWA.getECName(thisKey.getParams()), JWA.getECName(((ECPublicKey) thatKey).getParams())
                )
            && ((ECPublicKey) thisKey).getW().getAffineX().equals(((ECPublicKey) thatKey).getW().getAffineX())
            && ((ECPublicKey) thisKey).getW().getAffineY().equals(((ECPublicKey) thatKey).getW().getAffineY());
    }

    static ECKeyHolder<?> fromJson(JSONNode key, Collection<? extends X509Certificate> certChain)
            throws JSONParseException {
        // The node goes to ECPrivateKeyHolder when RSAPrivateKeyHolder.isKeyType returns true for
        // it, and to ECPublicKeyHolder otherwise.
        if (RSAPrivateKeyHolder.isKeyType(key)) {
            return new ECPrivateKeyHolder(key, certChain);
        } else {
            return new ECPublicKeyHolder(key, certChain);
        }
    }

    protected static ECParameterSpec parameterSpecFromJson(JSONNode key) throws JSONParseException {
        JSONNode node = key.getChild(FIELD_CURVE);
        // A missing or empty 'crv' is a missing field, a non-string is an invalid value, and a
        // name JWA cannot map to parameters is unsupported key data.
        if (node == null || (node.isString() && !StringUtil.isDefined(node.getString()))) {
            throw new JSONParseException(new JWMissingFieldsException(
                Collections.singleton(FIELD_CURVE)
            ));
        }
        if (!node.isString()) {
            throw new JSONParseException(new JWInvalidFieldValueException(FIELD_CURVE, "must be a string"));
        }
        String curveName = node.getString();
        ECParameterSpec spec = JWA.getECParameterSpec(curveName);
        if (spec == null) {
            throw new JSONParseException(new JWUnsupportedKeyDataException(
                "Unsupported elliptic curve name '" + curveName + '\''
            ));
        }
        return spec;
    }
}
