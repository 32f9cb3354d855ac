package internal.atlaslite.jcce.jwk;

import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.json.tree.JSONNode;
import internal.atlaslite.jcce.jwa.JWA;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.util.Collection;

/**
 * Internal class handles RSA private JSON keys.
 * <p>
 *     Intended for internal use only.
 * </p>
 */
class RSAPrivateKeyHolder extends RSAKeyHolder<RSAPrivateKey>
{
    /**
     * JSON field private exponent.
     */
    private static final String FIELD_PRIVATE_EXPONENT = "d";

    /**
     * JSON field prime P.
     */
    private static final String FIELD_FIRST_PRIME = "p";

    /**
     * JSON field prime Q.
     */
    private static final String FIELD_SECOND_PRIME = "q";

    /**
     * JSON field first factor.
     */
    private static final String FIELD_FIRST_FACTOR = "dp";

    /**
     * JSON field second factor.
     */
    private static final String FIELD_SECOND_FACTOR = "dq";

    /**
     * JSON field coefficient.
     */
    private static final String FIELD_COEFFICIENT = "qi";

    /**
     * Public key portion of this holder.
     */
    private final RSAPublicKey m_publicKey;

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
     * @param privateKey Private key.
     * @param publicKey Public key.
     */
    RSAPrivateKeyHolder(final RSAPrivateKey privateKey, final RSAPublicKey publicKey)
    {
        // The public key is kept apart from the private key because RSAPrivateKey does not expose
        // the public exponent, which toJson and equals both need.
        super(privateKey);
        m_publicKey = publicKey;
    }

    /**
     * Internal parse constructor.
     *
     * @param parser JSON input.
     * @param x5c X509 Certificate and chain for the JWK.
     * @throws JSONParseException on parsing error.
     */
    RSAPrivateKeyHolder(final JSONNode parser, final Collection<? extends X509Certificate> x5c) throws JSONParseException
    {
        // The private and public halves are parsed from the same node, so n appears in both; with
        // no n or e present the public half may come from x5c instead.
        this(privateKeyFromJson(parser), RSAPublicKeyHolder.publicKeyFromJson(parser, x5c));
    }

    /**
     * Determine if the KeyHolder is for a public key.
     *
     * @return True if the KeyHolder is only a Public key.
     */
    @Override
    protected boolean isPublicKey()
    {
        // A private holder is never treated as public-only, even though it carries a public key.
        return false;
    }

    /**
     * Determine if the parser input has the private exponent key member.
     *
     * @param parser JSON input to test.
     * @return True if the JSON contains a String d field.
     */
    static boolean isKeyType(final JSONNode parser)
    {
        // Only the "d" member decides the holder type; CRT members are not checked here.
        final JSONNode node = parser.getChild(FIELD_PRIVATE_EXPONENT);
        // An empty or non-string "d" counts as absent, so such JSON is read as a public key.
        return (node != null) && node.isString() && StringUtil.isDefined(node.getString());
    }

    /**
     * Return the public key component of this private key.
     *
     * @return Public key underlying this holder.
     */
    @Override
    RSAPublicKey getPublicKey()
    {
        // May be null when the holder was built directly from a key pair with no public key
        // supplied.
        return m_publicKey;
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
        //jwk_private_key_spec = jwk_public_key_spec / jwk_rsa_priv_spec
        //jwk_rsa_priv_spec = jwk_rsa_pub_spec / jwk_rsa_optional_spec / jwk_rsa_crt_spec
        //jwk_rsa_pub_spec = "kty":"RSA", "n":BASE64URIUInt, "e":BASE64URIUInt
        //jwk_rsa_optional_spec = "d":BASE64URIUInt [,int1, int2...]
        //jwk_rsa_crt_spec = "p":BASE64URIUInt, "q":BASE64URIUInt, "dp":BASE64URIUInt, "dq":BASE64URIUInt, "qi":BASE64URIUInt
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
        super.toJson(handler);
        // The public exponent comes from the paired public key, since the private key interface
        // lacks it.
        handler.name(FIELD_PUBLIC_EXPONENT).stringValue(JWA.base64UrlUintEncode(getPublicKey().getPublicExponent()));
        handler.name(FIELD_PRIVATE_EXPONENT).stringValue(JWA.base64UrlUintEncode(getKey().getPrivateExponent()));

        // CRT members are written only for CRT keys, so a plain modulus/exponent key round-trips
        // without p, q, dp, dq and qi.
        if(getKey() instanceof RSAPrivateCrtKey)
        {
            final RSAPrivateCrtKey crtKey = (RSAPrivateCrtKey)getKey();
            handler.name(FIELD_FIRST_PRIME).stringValue(JWA.base64UrlUintEncode(crtKey.getPrimeP()));
            handler.name(FIELD_SECOND_PRIME).stringValue(JWA.base64UrlUintEncode(crtKey.getPrimeQ()));

            handler.name(FIELD_FIRST_FACTOR).stringValue(JWA.base64UrlUintEncode(crtKey.getPrimeExponentP()));
            handler.name(FIELD_SECOND_FACTOR).stringValue(JWA.base64UrlUintEncode(crtKey.getPrimeExponentQ()));

            handler.name(FIELD_COEFFICIENT).stringValue(JWA.base64UrlUintEncode(crtKey.getCrtCoefficient()));
        }
    }

    /**
     * Get the key hashcode.
     *
     * @return Hash of the underlying key.
     */
    @Override
    public int hashCode()
    {
        // The hash is cached on first use; this is sound only because the keys held are final and
        // not replaced.
        int result;
        if(m_hashCodeCalculated)
            result = m_hashCode;
        else
        {
            // Adds the public and private exponents to the modulus hash from the base class,
            // matching the fields that equals compares.
            result = HashCodeUtil.hash(HashCodeUtil.hash(super.hashCode(), getPublicKey().getPublicExponent()), getKey().getPrivateExponent());
            // CRT fields are folded in only for CRT keys, keeping hashCode consistent with the CRT
            // check in equals.
            if(getKey() instanceof RSAPrivateCrtKey)
            {
                final RSAPrivateCrtKey crtKey = (RSAPrivateCrtKey)getKey();
                result =
                    HashCodeUtil.hash(HashCodeUtil.hash(HashCodeUtil.hash(HashCodeUtil.hash(HashCodeUtil.hash(
                    result, crtKey.getPrimeP()), crtKey.getPrimeQ()), crtKey.getPrimeExponentP()),
                    crtKey.getPrimeExponentQ()), crtKey.getCrtCoefficient());
            }

            m_hashCode = result;
            m_hashCodeCalculated = true;
        }
        return result;
    }

    /**
     * Do equals check for Hashing purposes.
     *
     * @param obj Object to test.
     * @return True if the object is a {@link RSAPrivateKeyHolder} and has an equivalent key.
     */
    @Override
    public boolean equals(final Object obj)
    {
        // Starts from the base modulus match; a public holder with the same modulus passes that
        // check but fails the instanceof test below.
        boolean result = false;
        if(this == obj)
            result = true;
        else if(super.equals(obj))
        {
            // Both keys must agree on being CRT keys before their CRT parts are compared, so a CRT
            // key never equals a non-CRT key with the same d.
            if(obj instanceof RSAPrivateKeyHolder)
            {
                final RSAPrivateKeyHolder key2 = (RSAPrivateKeyHolder)obj;
                result = getPublicKey().getPublicExponent().equals(key2.getPublicKey().getPublicExponent()) &&
                         getKey().getPrivateExponent().equals(key2.getKey().getPrivateExponent()) &&
                         (getKey() instanceof RSAPrivateCrtKey == key2.getKey() instanceof RSAPrivateCrtKey) && ((!(getKey() instanceof RSAPrivateCrtKey)) ||
                         ((RSAPrivateCrtKey)getKey()).getPrimeP().equals(((RSAPrivateCrtKey)key2.getKey()).getPrimeP()) &&
                         ((RSAPrivateCrtKey)getKey()).getPrimeQ().equals(((RSAPrivateCrtKey)key2.getKey()).getPrimeQ()) &&
                         ((RSAPrivateCrtKey)getKey()).getPrimeExponentP().equals(((RSAPrivateCrtKey)key2.getKey()).getPrimeExponentP()) &&
                         ((RSAPrivateCrtKey)getKey()).getPrimeExponentQ().equals(((RSAPrivateCrtKey)key2.getKey()).getPrimeExponentQ()) &&
                         ((RSAPrivateCrtKey)getKey()).getCrtCoefficient().equals(((RSAPrivateCrtKey)key2.getKey()).getCrtCoefficient()));
            }
        }

        return result;
    }

    /**
     * Create a Private key from the provided JSON node.
     *
     * @param parser JSON input.
     * @return Private key complete with CRT factors.
     * @throws JSONParseException An error occurred parsing the JSON for this key.
     */
    private static RSAPrivateKey privateKeyFromJson(final JSONNode parser) throws JSONParseException
    {
        KeyFactory factory;
        try
        {
            // The provider lookup fails only when no RSA KeyFactory is installed; this is reported
            // as a parse error.
            factory = KeyFactory.getInstance("RSA");
        }
        catch(final NoSuchAlgorithmException e)
        {
            throw new JSONParseException("Cannot create RSA private key factory.", e);
        }

        //Parse the RSA fields.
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

        final RSAPrivateKey result;
        // Missing or malformed fields are handled inside parseUnsignedField, before any key spec
        // is built.
        final BigInteger modulus = parseUnsignedField(parser, FIELD_MODULUS);
        final BigInteger publicExponent = parseUnsignedField(parser, FIELD_PUBLIC_EXPONENT);
        final BigInteger privateExponent = parseUnsignedField(parser, FIELD_PRIVATE_EXPONENT);

        final RSAPrivateKeySpec privateKeySpec;
        // Only the presence of "p" selects the CRT spec; the other four CRT members are then
        // required, with failures left to parseUnsignedField.
        if(parser.getChild(FIELD_FIRST_PRIME) != null)
        {
            //  "p":"897so-s99LJofG5E7TlDRzTuVkv0ajlCZs-3LpkLGFj_3pj-7CI
            //      s4o-ElThpZrlguR6U9PdotuEI1uZiNMUwF30ccAAfmcJ1HfK5_UHyzVo
            //      gewpbaftA7Zh5HFh3F7cIWOAGGZzNGzDoQofE_tVWxccdM_j5VyrzT43
            //      Xal5eIO9k",
            //  "q":"1G8kI7r9ucBtTHbfRSbbwTpsPuEFFQ_Eyof6Afb8scw4evHOaPe
            //      7ZdtOAR_tYo8dyQq-AK68q7Le19Yt_XT6gBEFHwWSIbaw8-eF0NoEJThK
            //      ge1xRioYHODm9AXznas2EXM-7iDQ_ILibQL_W6Pk0g6Tw5L-caXixP1x
            //      Hq4RmEAc",
            //  "dp":"llpglhRNawQzuvluOi-Qk2GY80WAlbo9GzdpbWEp7sek8JltYjN
            //      xFtNNxvpuuGrKz72DTeuk7BrpsR9XqmCZq8KqSXDCLJ07I8qHUEMUHWMb
            //      RV1HUcNaqvQkzTohTHb7_gOVXblr4Faxk6U5IMOKKdSbDLXBB8eiM6zEu
            //      Wx6M",
            //  "dq":"WrrRwSWWgXm-vpaP_pFV3RH9AGNJIw5G-sqd35WzCdSoZyUXLtV
            //      qtbsxEAeHY41W8VpJOh9XOqEcLf2JZDuGzOyTAi4mpH9GBI3yrmRh9U9O
            //      zB-fY2PeqS06VJONDKtSsHeegGw9oU1PV4MvXsFZ0Bkk3Q3NzT1q6QaXm
            //      sxts",
            //  "qi":"X9dXHN56iCoVPqC2GwaN7DuAPy9B1NZN0kBLs40ibD9wE7yTEFi
            //      cOvdRdE-_M0wgb-UE-uPFSs2Q7Qiywaq8umYfqg692POPWyA3Eplqv4fYb
            //      tYZ5JtrvYPf4pN5W8wSD4duTXuERHfKe1fnivUi2-JwkPd0Ja8cQGVFQT
            //       CUZU"}

            final BigInteger p = parseUnsignedField(parser, FIELD_FIRST_PRIME);
            final BigInteger q = parseUnsignedField(parser, FIELD_SECOND_PRIME);
            final BigInteger dp = parseUnsignedField(parser, FIELD_FIRST_FACTOR);
            final BigInteger dq = parseUnsignedField(parser, FIELD_SECOND_FACTOR);
            final BigInteger qi = parseUnsignedField(parser, FIELD_COEFFICIENT);

            privateKeySpec =
                    new RSAPrivateCrtKeySpec(modulus, publicExponent, privateExponent, p, q, dp, dq, qi);
        }
        else
            privateKeySpec = new RSAPrivateKeySpec(modulus, privateExponent);

        try
        {
            // An invalid spec is reported with the JWK's kty and kid so the caller can tell which
            // key was rejected.
            result = (RSAPrivateKey)factory.generatePrivate(privateKeySpec);
        }
        catch(final InvalidKeySpecException e)
        {
            throw new JSONParseException(new JWKInvalidKeyDataException(KeyHolder.getStringField(parser, "kty"), KeyHolder.getStringField(parser, "kid"), e));
        }

        return result;
    }
}
