package internal.atlaslite.jcce.jwk;

import internal.atlaslite.jcce.crypto.ProviderAlgorithmNames;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.json.tree.JSONNode;
import internal.atlaslite.jcce.jw.JWInvalidFieldValueException;
import internal.atlaslite.jcce.jw.JWMissingFieldsException;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.jwa.JWA;
import internal.atlaslite.jcce.jws.Base64Url;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.IOException;
import java.security.PublicKey;
import java.util.Arrays;
import java.util.Collections;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Internal class handles symmetric JSON keys.
 * <p>
 *     Intended for internal use only.
 * </p>
 */
class SymmetricKeyHolder extends KeyHolder<SecretKey>
{
    /**
     * Symmetric key field.
     * <p>
     *     {@code "k":BASE64URL(KEY)}
     * </p>
     */
    private static final String FIELD_KEY = "k";

    /**
     * Cached hashcode of this object.
     * <p>
     *     Should never need to be recalculated.
     * </p>
     */
    private int m_hashCode;

    /**
     * Hash code is calculated.
     */
    private boolean m_hashCodeCalculated;

    /**
     * Internal parse constructor.
     *
     * @param key Key to hold.
     */
    SymmetricKeyHolder(final SecretKey key)
    {
        // The hash is cached lazily; the held key is assumed not to change.
        super(key);
    }

    /**
     * Internal parse constructor.
     *
     * @param parser JSON input.
     * @throws JSONParseException on parsing error.
     */
    SymmetricKeyHolder(final JSONNode parser) throws JSONParseException
    {
        // Passing a null default means the algorithm comes only from "alg", or is "RAW" when "alg"
        // is absent.
        this(parser, null);
    }

    /**
     * Internal parse constructor.
     *
     * @param parser JSON input.
     * @param defaultTransform Default algorithm name for symmetric encryption.
     * @throws JSONParseException on parsing error.
     */
    SymmetricKeyHolder(final JSONNode parser, final String defaultTransform) throws JSONParseException
    {
        this(secretKeyFromJson(parser, defaultTransform));
    }

    /**
     * Return the public key component of this key.
     * <p>
     *     For symmetric keys, this always returns null.
     * </p>
     *
     * @return Null.
     */
    @Override
    PublicKey getPublicKey()
    {
        // Symmetric keys have no public part; callers must handle null.
        return null;
    }

    /**
     * Do additional KeyType-specific validation.
     *
     * @param owner  JWK owner for this key. Will not be null.
     * @param params Validation parameter receiver. Will not be null.
     * @throws JWValidationException on validation failure.
     */
    @Override
    void validate(final JWKey owner, final ValidationParameters params) throws JWValidationException
    {
        // Both size checks are skipped when the algorithm is unset, and each is skipped when JWA
        // returns a negative value for it.
        if(StringUtil.isDefined(owner.getAlgorithm()))
        {
            final int minBits = JWA.getMinKeySize(owner.getAlgorithm());
            if(minBits >= 0)
            {
                // A key whose encoding is null skips the check rather than failing it.
                final byte[] km = getKey().getEncoded();
                // Bits come from the byte count: a 16-byte key is 128 bits and fails a 256-bit
                // minimum.
                if((km != null) && (km.length * 8 < minBits))
                    throw new JWKInvalidKeySizeException(owner.getAlgorithm());
            }

            final int exactBits = JWA.getExactKeySize(owner.getAlgorithm());
            if(exactBits >= 0)
            {
                // The exact size check is separate, so an algorithm can set both a minimum and an
                // exact size; a 32-byte key passes only when exactBits is 256.
                final byte[] km = getKey().getEncoded();
                if((km != null) && (km.length * 8 != exactBits))
                    throw new JWKInvalidKeySizeException(owner.getAlgorithm());
            }
        }
    }

    /**
     * Convert the underlying key to JSON.
     * <p>
     *     Will only convert underlying key.
     * </p>
     * @param handler JSON handler.
     * @throws IOException if an error occurs writing to the output.
     */
    @Override
    public void toJson(final JSONHandler handler) throws IOException
    {
        //jwk_key_common_spec = jwk_key_usage / jwk_validity / jwk_crit / jwk_x5 / jwk_x5c
        //jwk_secret_key_spec = jwk_key_common_spec / jwk_symmetric_key_spec
        //jwk_symmetric_key_spec = jwk_key_usage, "alg":"<g_transform_name>", "k":BASE64URL(KEY)
        //{"alg":"A256GCM",
        //  "kty":"oct",
        //  "k":"YeeQ8Cm49s1HXjDBEnPSlAl2-S0X3MgovHRmTdiDLpw"}
        handler.name(FIELD_KEY).stringValue(Base64Url.encode(getKey().getEncoded()));
    }

    /**
     * Get the key hashcode.
     *
     * @return Hash of the underlying key.
     */
    @Override
    public int hashCode()
    {
        // Cached after first use; the key and its algorithm both feed the hash, matching equals.
        int result;
        if(m_hashCodeCalculated)
            result = m_hashCode;
        else
        {
            result =
                    HashCodeUtil.hash(
                            HashCodeUtil.hash(
                                    0,
                                    getKey().getEncoded()),
                            getKey().getAlgorithm());
            m_hashCode = result;
            m_hashCodeCalculated = true;
        }
        return result;
    }

    /**
     * Do equals check for Hashing purposes.
     *
     * @param obj Object to test.
     * @return True if the object is a {@link SymmetricKeyHolder} and has an equivalent key.
     */
    @Override
    public boolean equals(final Object obj)
    {
        boolean result = false;
        if(this == obj)
            result = true;
        else if(obj instanceof SymmetricKeyHolder)
        {
            final SymmetricKeyHolder key2 = (SymmetricKeyHolder)obj;
            // The algorithm names are compared before the key bytes, and identical bytes under
            // different algorithm names are not equal.
            result = StringUtil.areReferencesEqual(getKey().getAlgorithm(), key2.getKey().getAlgorithm()) &&
                     Arrays.equals(getKey().getEncoded(), key2.getKey().getEncoded());
        }

        return result;
    }

    /**
     * Return a symmetric key holder for the key data.
     *
     * @param parser JSON input.
     * @param defaultTransform Default algorithm name for symmetric encryption.
     * @return Symmetric key holder.
     * @throws JSONParseException on parsing error.
     */
    static SymmetricKeyHolder fromJson(final JSONNode parser, final String defaultTransform) throws JSONParseException
    {
        return new SymmetricKeyHolder(parser, defaultTransform);
    }

    /**
     * Create a secret key from the provided JSON node.
     *
     * @param parser JSON input.
     * @param defaultTransform Default algorithm name for symmetric encryption.
     * @return Secret key.
     * @throws JSONParseException An error occurred parsing the JSON for this key.
     */
    private static SecretKey secretKeyFromJson(final JSONNode parser, final String defaultTransform) throws JSONParseException
    {
        //  {"alg":"A256GCM",
        //   "kty":"oct",
        //   "k":"YeeQ8Cm4 9s1 HXjD BEnP SlAl 2-S0 X3Mg ovHR mTdi DLpw"}
        final JSONNode key = parser.getChild(FIELD_KEY);
        // A missing "k" or an empty string reports a missing field; a present non-string value
        // reports an invalid value below instead.
        if((key == null) || (key.isString() && !StringUtil.isDefined(key.getString())))
            throw new JSONParseException(new JWMissingFieldsException(Collections.singleton(FIELD_KEY)));

        final SecretKey result;
        if(!key.isString())
            throw new JSONParseException(new JWInvalidFieldValueException(FIELD_KEY, "must be a string"));
        else
        {
            final byte[] k;
            try
            {
                // Malformed base64url input raises IllegalArgumentException; it is rethrown as an
                // invalid "k" value.
                k = Base64Url.decode(key.getString());
            }
            catch(final IllegalArgumentException e)
            {
                throw new JSONParseException(new JWInvalidFieldValueException(FIELD_KEY, key.getString(), e));
            }

            String algorithm;
            // Without a default transform the key is labelled "RAW" unless "alg" overrides it.
            if(!StringUtil.isDefined(defaultTransform))
                algorithm = "RAW";
            else
                algorithm = JWA.toJava(defaultTransform);

            // A non-empty "alg" overrides the default; an empty string keeps the default, and a
            // non-string value is rejected.
            final JSONNode alg = parser.getChild("alg");
            if(alg != null)
            {
                if(!alg.isString())
                    throw new JSONParseException(new JWInvalidFieldValueException("alg", alg.toString()));
                else if(StringUtil.isDefined(alg.getString()))
                    algorithm = JWA.toJava(alg.getString());
            }

            // JWA.toJava returns null for unknown names; the error quotes the "alg" text, or
            // "unknown" when the default transform was the unmapped name.
            if(algorithm == null)
                throw new JSONParseException(new JWInvalidFieldValueException(FIELD_KEY, "unsupported algorithm: '" + ((alg != null) ? alg.getString() : "unknown") + '\''));

            // The name is reduced from a transform to a base algorithm before SecretKeySpec gets
            // it, so equality and hashing use that reduced name.
            algorithm = ProviderAlgorithmNames.algorithmFromTransform(algorithm);
            result = new SecretKeySpec(k, algorithm);
        }

        return result;
    }
}
