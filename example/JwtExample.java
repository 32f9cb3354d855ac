import internal.atlaslite.jcce.jose.HasCriticalParameterHandler;
import internal.atlaslite.jcce.jose.SingleAlgValidator;
import internal.atlaslite.jcce.jose.SinglePublicKeySelector;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.jws.Base64Url;
import internal.atlaslite.jcce.jwt.GenericSignedJWTFactory;
import internal.atlaslite.jcce.jwt.JWTClaims;
import internal.atlaslite.jcce.jwt.SignedJWT;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;
import java.util.Date;

/**
 * The library's main use: build a JWT, sign it, then parse and validate it back, and see a tampered
 * token refused. Run after the build with: java -cp target/classes example/JwtExample.java
 */
public class JwtExample
{
    public static void main(String[] args) throws Exception
    {
        // An EC P-256 key pair to sign with (ES256)
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        // ES256 is ECDSA over the P-256 curve, named secp256r1 here, so the key must come from
        // this curve to match the algorithm.
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair keys = generator.generateKeyPair();

        // Build and sign a JWT with a few claims
        GenericSignedJWTFactory factory = GenericSignedJWTFactory.getInstance();
        SignedJWT<JWTClaims> jwt = factory.newInstance("alice");
        jwt.getClaims().setIssuer("https://issuer.example");
        jwt.getClaims().setAudience("api");
        // 10 * 60 * 1000 = 600000 ms, ten minutes ahead; the int product fits before it is added
        // to the long time.
        jwt.getClaims().setExpiration(new Date(System.currentTimeMillis() + 10 * 60 * 1000));
        jwt.setSigningParameters("ES256", keys.getPrivate());
        String token = jwt.getSerialization();
        System.out.println("Token: " + token);

        // Parse and validate it: only ES256, only this public key
        SignedJWT<JWTClaims> parsed = factory.newInstance(token, new SingleAlgValidator("ES256"),
            new SinglePublicKeySelector(keys.getPublic()), (HasCriticalParameterHandler) null);
        JWTClaims claims = parsed.getClaims();
        System.out.println("Subject: " + claims.getSubject());
        System.out.println("Issuer: " + claims.getIssuer());
        System.out.println("Audience: " + claims.getAudience());
        System.out.println("Expires: " + new Date(claims.getExpiration()));

        // Swap the subject in the payload and keep the signature: it no longer matches
        String[] parts = token.split("\\.");
        // The payload is the second of the three dot-separated parts (the dot is escaped because
        // split takes a regex); header and signature are kept byte for byte.
        parts[1] = Base64Url.encode(Base64Url.decodeToString(parts[1]).replace("alice", "mallory"));
        String tampered = String.join(".", parts);
        try
        {
            // This call must throw; reaching the next lines means the edited payload passed, and
            // exit status 1 marks the run as failed.
            factory.newInstance(tampered, new SingleAlgValidator("ES256"),
                new SinglePublicKeySelector(keys.getPublic()), (HasCriticalParameterHandler) null);
            System.out.println("Tampered token accepted");
            System.exit(1);
        }
        catch (JWValidationException e)
        {
            // The expected path: the signature no longer matches the changed payload.
            System.out.println("Tampered token refused: " + e.getClass().getSimpleName() + ": " + e.getMessage());
        }
    }
}
