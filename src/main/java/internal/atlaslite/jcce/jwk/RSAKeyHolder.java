package internal.atlaslite.jcce.jwk;

import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.json.tree.JSONNode;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.jwa.JWA;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.IOException;
import java.security.Key;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Collection;

/**
 * Internal class handles public key internals.
 * <p>
 *     Intended for internal use only.
 * </p>
 */
abstract class RSAKeyHolder<T extends RSAKey & Key> extends AsymmetricKeyHolder<T>
{
    /**
     * JSON field public modulus.
     */
    protected static final String FIELD_MODULUS = "n";

    /**
     * JSON field public exponent.
     */
    protected static final String FIELD_PUBLIC_EXPONENT = "e";

    /**
     * Internal constructor.
     *
     * @param key Key this container is holding.
     */
    protected RSAKeyHolder(final T key)
    {
        super(key);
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
        // Base-class checks run first, so their failures are reported before the key size check.
        super.validate(owner, params);

        // With no algorithm set there is no size to enforce, so any modulus length passes.
        if(StringUtil.isDefined(owner.getAlgorithm()))
        {
            // A negative minimum means the algorithm sets no lower bound and the check is skipped.
            final int minBits = JWA.getMinKeySize(owner.getAlgorithm());
            // Compares against the modulus bit length, so a 2048-bit minimum rejects a 1024-bit
            // modulus.
            if((minBits >= 0) && (minBits > getKey().getModulus().bitLength()))
                throw new JWKInvalidKeySizeException(owner.getAlgorithm());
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
        //jwk_public_key_spec = jwk_key_common_spec / jwk_rsa_cert_spec
        //  {"kty":"RSA",
        //   "use":"sig",
        //   "kid":"1b94c",
        //   "n":"vrjOfz9Ccdgx5nQudyhdoR17V-IubWMeOZCwX_jj0hgAsz2J_pqYW08
        //        PLbK_PdiVGKPrqzmDIsLI7sA25VEnHU1uCLNwBuUiCO11_-7dYbsr4iJ
        //        mG0QU3hD39as
        //        0MuTKRKxkQVPLZUYw0UEyChdDdLSRfBXcPilaBg2hzVsheYlXpLCT8j_
        //        Fmh5cC5SL8OGU5Zh-SXCU5X4sRUt5STSC6jPwVyc6ufJn_F-2RyiVJXk
        //        qt_SgQciQJY1VCCtN-KPbytJQ3p261-4EMWtyFhYSN4HZKzGpoIqqpiy
        //        JJvh5HwshKe2DDYVi9_0uKOppuDc1X8nPWfNcIsJlHKAmQ",
        //   "e":"AQAB"}
        //
        //
        //jwk_rsa_priv_spec = jwk_rsa_pub_spec / jwk_rsa_optional_spec / jwk_rsa_crt_spec
        //{"kty":"RSA",
        //  "n":"0vx7agoebGcQSuuPiLJXZptN9nndrQmbXEps2aiAFbWhM78LhWx
        //4cbbfAAtVT86zwu1RK7aPFFxuhDR1L6tSoc_BJECPebWKRXjBZCiFV4n
        //3e2zPU1AUI8x2S3aS8Hv22xPEgVeW03gfdV89k5L2kzfseCphWwn0aIa
        //4f2kAN65LOnqmG3kqb7bcLcUwTcuLkNjhN7d6B1kE4xPGCUbQJTDxSMw
        //uYrovesLFRVMBz8tb6cIDF0KwOawsXxp4O7aOFGo_UBkHkfLk_1s0Pjy
        //9nZElAR95uMKMUKMRihtmXmKyvNFnVvGyU9H33gCX8zyqvA5Nj97r_fI
        //QMvl6Q",
        //  "e":"AQAB",
        //  "d":"ipaazf79t6j4zGVAuxXJCHr6gJ_701leygObbvGsDnghC7zAaIw
        //GcUcfOoRmC16ZW7ArPjfBDpRuv1KSsMTa4v3juJqiceMQpiURWhiJHGC
        //nDuGuYrQ_KuxlqFr10d1O3bgvXZBFXG8TdE2uBzW7u-F9j9NOn2ivh62
        //VUyPuQ5WilZ3-vIiu66sQURas4zBiEk2ULftPyy8bRzYJgBBbSsnj9HP
        //7bGVtr5fBThPB2hOC2Eg-5f0tibbJYWYTfWNedq0-a21W6ekz9KOElmy
        //eax4iBl5j3guvCRZjWxC8PZb-jzF45SFkNM73c78RZ3nkkt8QW-3h3IA
        //Q3-f7w",
        //  "p":"897so-s99LJofG5E7TlDRzTuVkv0ajlCZs-3LpkLGFj_3pj-7CI
        //s4o-ElThpZrlguR6U9PdotuEI1uZiNMUwF30ccAAfmcJ1HfK5_UHyzVo
        //gewpbaftA7Zh5HFh3F7cIWOAGGZzNGzDoQofE_tVWxccdM_j5VyrzT43
        //Xal5eIO9k",
        //  "q":"1G8kI7r9ucBtTHbfRSbbwTpsPuEFFQ_Eyof6Afb8scw4evHOaPe
        //7ZdtOAR_tYo8dyQq-AK68q7Le19Yt_XT6gBEFHwWSIbaw8-eF0NoEJThK
        //ge1xRioYHODm9AXznas2EXM-7iDQ_ILibQL_W6Pk0g6Tw5L-caXixP1x
        //Hq4RmEAc",
        //  "dp":"llpglhRNawQzuvluOi-Qk2GY80WAlbo9GzdpbWEp7sek8JltYjN
        //xFtNNxvpuuGrKz72DTeuk7BrpsR9XqmCZq8KqSXDCLJ07I8qHUEMUHWMb
        //RV1HUcNaqvQkzTohTHb7_gOVXblr4Faxk6U5IMOKKdSbDLXBB8eiM6zEu
        //Wx6M",
        //  "dq":"WrrRwSWWgXm-vpaP_pFV3RH9AGNJIw5G-sqd35WzCdSoZyUXLtV
        //qtbsxEAeHY41W8VpJOh9XOqEcLf2JZDuGzOyTAi4mpH9GBI3yrmRh9U9O
        //zB-fY2PeqS06VJONDKtSsHeegGw9oU1PV4MvXsFZ0Bkk3Q3NzT1q6QaXm
        //sxts",
        //  "qi":"X9dXHN56iCoVPqC2GwaN7DuAPy9B1NZN0kBLs40ibD9wE7yTEFi
        //cOvdRdE-_M0wgb-UE-uPFSs2Q7Qiywaq8umYfqg692POPWyA3Eplqv4fYb
        //tYZ5JtrvYPf4pN5W8wSD4duTXuERHfKe1fnivUi2-JwkPd0Ja8cQGVFQT
        //CUZU"}
        handler.name(FIELD_MODULUS).stringValue(JWA.base64UrlUintEncode(getKey().getModulus(), (getKey().getModulus().bitLength() + 7) / 8));
    }

    /**
     * Get the key hashcode.
     *
     * @return Hash of the key.
     */
    @Override
    public int hashCode()
    {
        // Hashes only the modulus; subclasses add their own fields on top so that equal keys still
        // hash the same.
        return HashCodeUtil.hash(0, getKey().getModulus());
    }

    /**
     * Do equals check for Hashing purposes.
     *
     * @param obj Object to test.
     * @return True if the object is a {@link RSAKeyHolder} and has an equivalent key.
     */
    @Override
    public boolean equals(final Object obj)
    {
        // Matches any RSA holder with the same modulus, public or private; subclasses narrow this
        // further.
        boolean result = false;
        if(this == obj)
            result = true;
        else if(obj instanceof RSAKeyHolder<?>)
            result = getKey().getModulus().equals(((RSAKeyHolder<?>) obj).getKey().getModulus());

        return result;
    }

    /**
     * Compare the specified public keys.
     *
     * @param underlying Private RSA key.
     * @param other Public RSA key.
     * @return True if the underlying private key has the same RSA exponent.
     */
    @Override
    protected boolean publicKeysEqual(final T underlying, final PublicKey other)
    {
        // Only moduli are compared; the underlying value may be a public or private RSA key.
        return (other instanceof RSAPublicKey) &&
                underlying.getModulus().equals(((RSAPublicKey)other).getModulus());
    }

    /**
     * Estimate the correct container type based on the presence of private components.
     *
     * @param parser JSON input.
     * @param x5c X509 Certificate and chain for the JWK.
     * @return RSAPublic or Private holder from the parser JSON.
     * @throws JSONParseException on parsing error.
     */
    static RSAKeyHolder<?> fromJson(final JSONNode parser, final Collection<? extends X509Certificate> x5c) throws JSONParseException
    {
        // A non-empty string "d" member selects the private holder; without it the JSON is read as
        // a public key and any private members are ignored.
        RSAKeyHolder<?> result;
        if(RSAPrivateKeyHolder.isKeyType(parser))
            result = new RSAPrivateKeyHolder(parser, x5c);
        else
            result = new RSAPublicKeyHolder(parser, x5c);
        return result;
    }
}
