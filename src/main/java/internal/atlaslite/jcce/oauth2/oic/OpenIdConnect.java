package internal.atlaslite.jcce.oauth2.oic;

import internal.atlaslite.jcce.crypto.HashAlgorithm;
import internal.atlaslite.jcce.encoding.HashDigests;
import internal.atlaslite.jcce.jwa.JWA;
import internal.atlaslite.jcce.util.ArrayUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Utilities for OpenID Connect.
 */
public abstract class OpenIdConnect
    implements OpenIdConnectDefinitions
{
    /**
     * Computes the half-hash value to be used as either an {@code at_hash} or
     * {@code c_hash} value. The hash is computed over the token's ASCII
     * encoding, using the digest algorithm associated with the given JWA
     * signature algorithm.
     * <p>
     * Only the left half of the digest is returned.
     * <p>
     * @param signatureAlg the JWA signature algorithm identifier whose digest
     * algorithm is used.
     * @param token the token for which the hash will be computed.
     * @return a copy of the left half of the hash value.
     * @throws NoSuchAlgorithmException if the Java digest algorithm cannot be
     * determined from the signature algorithm ID.
     * @throws IllegalArgumentException if {@code token} is null or empty.
     */
    public static byte[] calcTokenHash(String signatureAlg, String token)
        throws NoSuchAlgorithmException
    {
        // Checked before any algorithm lookup, so a null or empty token fails with
        // IllegalArgumentException even when the algorithm is also invalid.
        if (!StringUtil.isDefined(token))
            throw new IllegalArgumentException("Token may not be null or empty");

        String javaAlgName = JWA.getJavaDigestAlg(signatureAlg);
        if (javaAlgName == null)
            throw new NoSuchAlgorithmException("Invalid JWA signature algorithm identifier: " + signatureAlg);

        // A NONE result means the Java digest name has no matching enum value, which is a mapping
        // gap rather than bad caller input, hence IllegalStateException.
        HashAlgorithm hashAlg = HashAlgorithm.NONE.fromXml(javaAlgName);
        if (hashAlg == HashAlgorithm.NONE)
            throw new IllegalStateException("Unable to convert Java digest algorithm identifier '" + javaAlgName + "' to HashAlgorithm enum value.");

        // ASCII bytes of the token are hashed; non-ASCII characters depend on how US_ASCII encodes
        // them.
        byte[] fullHash = HashDigests.digest(token.getBytes(StringUtil.US_ASCII), hashAlg);
        // An odd length cannot be split into equal halves.
        if ((fullHash.length % 2) != 0)
            throw new IllegalStateException("Invalid hash result: size is not even");

        // Left half only: e.g. a 32-byte SHA-256 digest yields 16 bytes.
        return Arrays.copyOf(fullHash, fullHash.length / 2);
    }

    /**
     * Verifies the given hash (either an {@code at_hash} or {@code c_hash}
     * value) for the given token (either an access token or an authorization
     * code). The hash of the token is computed with the token hash algorithm
     * associated with the provided signature algorithm.
     * <p>
     * @param signatureAlg the JWA signature algorithm identifier whose digest
     * algorithm is used.
     * @param token the token for which the hash will be computed.
     * @param hashToMatch the hash against which to verify.
     * @return true if and only if the computed hash matches the provided one.
     * @throws NoSuchAlgorithmException if the Java digest algorithm cannot be
     * determined from the signature algorithm ID.
     * @throws IllegalArgumentException if {@code token} or
     * {@code hashToMatch} is null or empty.
     * @see #calcTokenHash(String, String)
     */
    public static boolean isTokenHashValid(String signatureAlg, String token, byte[] hashToMatch)
        throws NoSuchAlgorithmException
    {
        // Validated here as well so an empty hash is rejected before any digest is computed.
        if (!StringUtil.isDefined(token))
            throw new IllegalArgumentException("Token may not be null or empty");
        if (ArrayUtil.isEmpty(hashToMatch))
            throw new IllegalArgumentException("Hash may not be null or empty");

        // Arrays.equals also returns false when the lengths differ, so a full-length digest never
        // matches.
        return Arrays.equals(calcTokenHash(signatureAlg, token), hashToMatch);
    }
}
