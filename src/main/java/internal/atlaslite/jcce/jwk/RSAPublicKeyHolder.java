package internal.atlaslite.jcce.jwk;

import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.json.tree.JSONNode;
import internal.atlaslite.jcce.jw.JWInvalidFieldValueException;
import internal.atlaslite.jcce.jwa.JWA;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;

import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.util.Collection;

/**
 * Internal class handles RSA public JSON keys.
 * <p>
 *     Intended for internal use only.
 * </p>
 */
class RSAPublicKeyHolder extends RSAKeyHolder<RSAPublicKey>
{
    /**
     * JSON members for RSA public keys.
     */
    private static final Collection<? extends String> PUBLIC_KEY_FIELDS = CollectionUtil.finalCollection(
            new String[]{FIELD_MODULUS, FIELD_PUBLIC_EXPONENT}
    );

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
     * @param key Key to create this holder for.
     */
    RSAPublicKeyHolder(final RSAPublicKey key)
    {
        // The hash is not computed here; hashCode fills its cache on first call.
        super(key);
    }

    /**
     * Internal parse constructor.
     *
     * @param parser JSON input.
     * @param x5c X509 Certificate and chain for the JWK.
     * @throws JSONParseException on parsing error.
     */
    RSAPublicKeyHolder(final JSONNode parser, final Collection<? extends X509Certificate> x5c) throws JSONParseException
    {
        // The key may come from n/e or from the first x5c certificate; see publicKeyFromJson.
        super(publicKeyFromJson(parser, x5c));
    }

    /**
     * Determine if the KeyHolder is for a public key.
     *
     * @return True if the KeyHolder is only a Public key.
     */
    @Override
    protected boolean isPublicKey()
    {
        return true;
    }

    /**
     * Return the public key held by this holder.
     *
     * @return Public key.
     */
    @Override
    PublicKey getPublicKey()
    {
        return getKey();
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
        //jwk_rsa_cert_spec = jwk_rsa_pub_spec / jwk_cert_spec
        //jwk_rsa_pub_spec = "kty":"RSA", "n":BASE64URIUInt, "e":BASE64URIUInt
        //{"kty":"RSA",
        //  "use":"sig",
        //  "kid":"1b94c",
        //  "n":"vrjOfz9Ccdgx5nQudyhdoR17V-IubWMeOZCwX_jj0hgAsz2J_pqYW08
        //      PLbK_PdiVGKPrqzmDIsLI7sA25VEnHU1uCLNwBuUiCO11_-7dYbsr4iJ
        //      mG0QU3hD39as
        //      0MuTKRKxkQVPLZUYw0UEyChdDdLSRfBXcPilaBg2hzVsheYlXpLCT8j_
        //      Fmh5cC5SL8OGU5Zh-SXCU5X4sRUt5STSC6jPwVyc6ufJn_F-2RyiVJXk
        //      qt_SgQciQJY1VCCtN-KPbytJQ3p261-4EMWtyFhYSN4HZKzGpoIqqpiy
        //      JJvh5HwshKe2DDYVi9_0uKOppuDc1X8nPWfNcIsJlHKAmQ",
        //  "e":"AQAB"}
        super.toJson(handler);
        // Written after super.toJson, so the member order is n then e.
        handler.name(FIELD_PUBLIC_EXPONENT).stringValue(JWA.base64UrlUintEncode(getKey().getPublicExponent()));
    }

    /**
     * Get the key hashcode.
     *
     * @return Hash of the key.
     */
    @Override
    public int hashCode()
    {
        int result;
        if(m_hashCodeCalculated)
            result = m_hashCode;
        else
        {
            // The modulus hash from the base class is combined with the public exponent, matching
            // what equals compares.
            result = HashCodeUtil.hash(super.hashCode(), getKey().getPublicExponent());
            m_hashCode = result;
            m_hashCodeCalculated = true;
        }
        return result;
    }

    /**
     * Do equals check for Hashing purposes.
     *
     * @param obj Object to test.
     * @return True if the object is a {@link RSAPublicKeyHolder} and has an equivalent key.
     */
    @Override
    public boolean equals(final Object obj)
    {
        boolean result = false;
        if(this == obj)
            result = true;
        else if(super.equals(obj))
        {
            // Checking the type also keeps a public holder from equalling a private holder that
            // shares its modulus.
            if(obj instanceof RSAPublicKeyHolder)
            {
                //Compare public exponent.
                final RSAPublicKeyHolder key2 = (RSAPublicKeyHolder)obj;
                result = getKey().getPublicExponent().equals(key2.getKey().getPublicExponent());
            }
        }

        return result;
    }

    /**
     * Create a public key.
     * <p>
     *     // METHOD 1: supply parameter.
     *     // This format uses "kty", "n" and "e" fields.
     *
     *     {"kty":"RSA",
     *      "n":"0vx7agoebGcQSuuPiLJXZptN9nndrQmbXEps2aiAFbWhM78LhWxxXb
     *          ord6KP9GcD4y4u8GOvxihYz_gLpRvrK3QTvDEjWuQ-t2ZWjJYQGrjczJ
     *          JUHOW3s1AOeS2Z1mLngwoyDwt7EiSK50mxY_lSbq3RZDmkMyDPBCKIuJ
     *          5VR1q9-QXjww1ObXN3_c6x_mpTBPvpscek-D-7ULQMSikA8WTcIDvQZr
     *          7Ekf_GexSgRL6Pq9tw5OK-MzGgZerC2aqytu7X1EZIHR0pc2oARj_qEo
     *          -xIC0JcK1IzMB4VRbVYQU5IZhC5YhblXn5A9Hg2O34nko8fUey9iL69c
     *          cf0c6lQ",
     *      "e":"AQAB"}
     * </p>
     * <p>
     *     //METHOD 2: supply parameter. (or use x5c field)
     *     // This format uses RFC 5280 PKI format.
     *
     *     {"kty":"RSA",
     *      "x5c" : [
     *              "MIIDBjCCAe4CCQDEoyr/tIojkzANBgkqhkiG9w0BAQUFADBFMQsw
     *               CQYDVQQGEwJBVTETMBEGA1UECBMKU29tZS1TdGF0ZTEhMB8GA1UE
     *               ChMYSW50ZXJuZXQgV2lkZ2l0cyBQdHkgTHRkMCAXDTEzMTExNDE0
     *               NDIyM1oYDzE5NzAwMTAxMDAwMDAwWjBFMQswCQYDVQQGEwJBVTET
     *               MBEGA1UECBMKU29tZS1TdGF0ZTEhMB8GA1UEChMYSW50ZXJuZXQg
     *               V2lkZ2l0cyBQdHkgTHRkMIIBIzANBgkqhkiG9w0BAQEFAAOCARAA
     *               MIIBCwKCAQIAgtiKaXw/M1HEOzVA7ycR/eaZKwVkPjqsRBNQpEky
     *               TGQnmQzB4Pj5GKDSJtCI0h0/QBcN2jF60+v/5mtElH6Y2PPti6A7
     *               f1kQcVo8kcx5gQ7hRh9tvNzHYHOx19GvE6K0AOx6+4D/ARLpojmR
     *               R5/0XODnJ2N9nHq1or5paUV2+u+2WRGE/EmBq/zQo/+4ZnfUAU57
     *               a4WOtc7ugVzB+E8d1yLcb6aPMxLCjQmVsC/9sa2rofUgHEJLpLQu
     *               KwU2fdX8sLEAyDQmbHbnjd+EMZ31MvNkUS/0vwBP14BqMTh/tivd
     *               /na9/Y6Hxwq2ntyVhF/RVPMH61/Y4/q/M7UCAQMwDQYJKoZIhvcN
     *               AQEFBQADggECAFM1Xbz3Oiol7sBSOST9exZUwXoq/O8gx9K77OG4
     *               qnWcKTP0cawiFedCFhnvfdgk5dnfjVQMgoypYlgoAjn6r5+I9SdI
     *               3AbtWY5H4drB+9jXUdNk7jhPQUsA2IIzS4I6DNosDCxfvjmQs4mh
     *               hbhU3OnYtf6JJw9igds8B2U4iL/gvXKfU10RVH8Y2KmMoHdNWx5s
     *               eELPoHn9Sq+yCcVGMNvp2Zd2p69y1848sEJHD1+eyb66syqG5Bai
     *               bO9hepE+gLlgna8agkN7byuQj13KLLrcn3SAZ2xaN0oWUDUNRPSl
     *               ahdd5E8uEuGnQ3e4dkGzvLsdasHUisX9pHJBWWo="]
     *      }
     * </p>
     *
     * @param parser JSON input to parse.
     * @param x5c Certificate chain to validate this JWK.
     * @return RSA public key parser from JSON input.
     * @throws JSONParseException on parsing error.
     */
    static RSAPublicKey publicKeyFromJson(final JSONNode parser, final Collection<? extends X509Certificate> x5c) throws JSONParseException
    {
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

        //Prefer the parameters over the certificate.
        if(haveAnyField(parser, PUBLIC_KEY_FIELDS) || CollectionUtil.isEmpty(x5c))
        {
            // n/e parsing is used whenever either member is present or no certificate is given.
            // With neither present and no x5c, parseUnsignedField reports the missing field.
            KeyFactory factory;
            try
            {
                factory = KeyFactory.getInstance("RSA");
            }
            catch(final NoSuchAlgorithmException e)
            {
                throw new JSONParseException("Cannot create RSA public key factory.", e);
            }

            //Parse the RSA fields.
            final BigInteger modulus = parseUnsignedField(parser, FIELD_MODULUS);
            final BigInteger publicExponent = parseUnsignedField(parser, FIELD_PUBLIC_EXPONENT);

            try
            {
                // The factory result is cast to RSAPublicKey; InvalidKeySpecException is reported
                // with kty and kid.
                return (RSAPublicKey)factory.generatePublic(new RSAPublicKeySpec(modulus, publicExponent));
            }
            catch(final InvalidKeySpecException e)
            {
                throw new JSONParseException(new JWKInvalidKeyDataException(getStringField(parser, "kty"), getStringField(parser, "kid"), e));
            }
        }

        try
        {
            // Only the first certificate in the chain supplies the key; a non-RSA certificate key
            // makes this cast throw, which becomes a field error on x5c.
            return (RSAPublicKey)CollectionUtil.getFirst(x5c).getPublicKey();
        }
        catch(final ClassCastException e)
        {
            throw new JSONParseException(new JWInvalidFieldValueException("x5c", "Not an RSA public key certificate", e));
        }
    }
}
