package internal.atlaslite.jcce.jwt.claims;

import internal.atlaslite.jcce.jw.value.JWValueFactory;
import internal.atlaslite.jcce.jwt.JWTDefinitions;
import internal.atlaslite.jcce.util.CollectionUtil;

import java.security.cert.X509Certificate;
import java.util.Collection;

/**
 * Definition of a JWT claim (the type and the name).
 * 
 * @see JWTDefinitions
 */
public interface JWTClaimDefinition<T> extends JWValueFactory<T>, JWTDefinitions
{
    /**
     * @return the name of the claim
     */
    String getClaimName();
    
    // Registered Claim Names
    /** "iss" (Issuer) Claim */
    final JWTClaimDefinition<String>                     ISSUER                       = new JWTString("iss");

    /** "sub" (Subject) Claim */
    final JWTClaimDefinition<String>                     SUBJECT                      = new JWTString("sub");

    /** "aud" (Audience) Claim */
    final JWTClaimDefinition<Collection<? extends String>> AUDIENCE                     = new JWTStringOrStrings("aud");

    /** "exp" (Expiration Time) Claim */
    final JWTClaimDefinition<Long>                       EXPIRATION_TIME              = new JWTNumericDate("exp");

    /** "nbf" (Not Before) Claim */
    final JWTClaimDefinition<Long>                       NOT_BEFORE                   = new JWTNumericDate("nbf");

    /** "iat" (Issued At) Claim */
    final JWTClaimDefinition<Long>                       ISSUED_AT                    = new JWTNumericDate("iat");

    /** "jti" (JWT ID) Claim */
    final JWTClaimDefinition<String>                     JWT_ID                       = new JWTString("jti");

    /** "Algorithm" Claim */
    final JWTClaimDefinition<String>                     ALGORITHM                    = new JWTString("alg");

    /** "kid" (Key ID) Claim */
    final JWTClaimDefinition<String>                     KEY_ID                       = new JWTString("kid");

    /** "x5u" (X.509 URL) Claim */
    final JWTClaimDefinition<String>                     X509_URL                     = new JWTString("x5u");

    /** "x5c" (X.509 Certificate Chain) Claim */
    final JWTClaimDefinition<Collection<? extends X509Certificate>> X509_CERT_CHAIN = new JWTArrayOfCertificates("x5c");

    /** "x5t" (X.509 Certificate SHA-1 Thumbprint) Claim */
    final JWTClaimDefinition<byte[]>                     X509_CERT_SHA1_THUMBPRINT    = new JWTByteArray("x5t");
    /** "x5t#S256" (X.509 Certificate SHA-256 Thumbprint) Claim */
    final JWTClaimDefinition<byte[]>                     X509_CERT_SHA256_THUMBPRINT  = new JWTByteArray("x5t#S256");

    // __________________________________________
    // JWE Header Parameters
    /** "enc" (Encryption Algorithm) Claim */
    final JWTClaimDefinition<String>                     ENCRYPTION_ALGORITHM         = new JWTString("enc");

    /** "zip" (Compression Algorithm) Claim */
    final JWTClaimDefinition<String>                     ZIP_ALGORITHM                = new JWTString("zip");

    // __________________________________________
    /** "scope" Claim */
    final JWTClaimDefinition<String>                     SCOPE                        = new JWTString("scope");

    // __________________________________________
    // Custom claims
    /** "client_id" Claim */
    final JWTClaimDefinition<String>                     CLIENT_ID                    = new JWTString("client_id");
    /** "txn" Claim */
    final JWTClaimDefinition<String>                     TRANSACTION_ID               = new JWTString("txn");

    /**
     * @param claimName
     *        The name of a claim
     * @return True if the named claim should be a date field, false if not
     */
    static boolean isKnownNumericDate(String claimName)
    {
        // KNOWN_DATE_FIELDS is built from EXPIRATION_TIME, ISSUED_AT and NOT_BEFORE, so it must
        // stay declared after them. Interface fields initialise in textual order, and moving the
        // set above them would call getClaimName on null and fail class initialisation.
        return KNOWN_DATE_FIELDS.contains(claimName);
    }

    /**
     * Names of fields that should contain date values
     */
    final static Collection<? extends String> KNOWN_DATE_FIELDS = CollectionUtil.finalHashSet(new String[] {
            EXPIRATION_TIME.getClaimName(),
            ISSUED_AT.getClaimName(),
            NOT_BEFORE.getClaimName()});
}
