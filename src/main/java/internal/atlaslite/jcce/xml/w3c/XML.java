package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.exception.CoreException;
import internal.atlaslite.jcce.util.Base64Util;
import internal.atlaslite.jcce.util.HexUtil;
import internal.atlaslite.jcce.util.LazyAllocator;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Utility methods for XML.
 */
public class XML {

    /**
     * Holds static helpers only and is never instantiated.
     */
    private XML() {
    }

    /**
     * Register a schema to be used with the XML parser pool.
     *
     * @param schemaPath The path to a schema zip file
     * @throws CoreException If the resolver cannot be registered
     */
    public static void register(final String schemaPath) throws CoreException {
        // The resolver is built inside allocate(). A CoreException from its constructor therefore
        // surfaces as an IllegalStateException when allocation runs, not as the declared
        // CoreException.
        XMLParserPoolInstance.getPool().registerResolver(XMLEntityResolver.class,
                new LazyAllocator<>(new LazyAllocator.HasAllocate<XMLEntityResolver>() {
                    @Override
                    public XMLEntityResolver allocate() {
                        try {
                            return new XMLEntityResolver(schemaPath);
                        } catch (final CoreException c) {
                            // Just propagate the exception
                            throw new IllegalStateException(c);
                        }
                    }
                }));
    }

    /**
     * Builds a SHA1 digest from the passed in String.
     * <p>
     * If this method returns, then the result is not <code>null</code>.
     * </p>
     *
     * @param input The String value of the digest
     * @return The byte array of the digest
     */
    @SuppressWarnings("squid:S2440")
    public static byte[] createSourceID(final String input) throws NoSuchAlgorithmException {
        // getBytes() uses the platform default charset, so the digest of non-ASCII input depends
        // on that setting. A SHA-1 digest is always 20 bytes.
        return MessageDigest.getInstance("SHA1").digest(input.getBytes());
    }

    /**
     * Creates a base64 encoded source id.
     * <p>
     * If this method returns, then the result is not <code>null</code>.
     * </p>
     *
     * @param input The String value to hash
     * @return A base64 encoded source id
     */
    public static String createB64SourceID(final String input) throws Exception {
        // The 20 digest bytes encode to 28 Base64 characters.
        return Base64Util.encode(createSourceID(input));
    }

    /**
     * Creates a hex encoded source id.
     * <p>
     * If this method returns, then the result is not <code>null</code>.
     * </p>
     *
     * @param raw The String value to hash
     * @return A hex encoded source id
     */
    public static String createHexSourceID(final String raw) throws Exception {
        // The 20 digest bytes give 40 lowercase hex characters.
        return encodeHex(createSourceID(raw));
    }


    /**
     * Converts hex string to byte form.
     *
     * @param hex Hex string to be converted to bytes
     * @return byte form of the hex string
     */
    public static byte[] decodeHex(final String hex) {
        return HexUtil.hexToBytes(hex);
    }

    /**
     * Lowercases and removes spaces from the final string.
     *
     * @param bytes A binary array
     * @return A hex encoded string, without spaces in all lower case
     */
    public static String encodeHex(final byte[] bytes) {
        // For example, bytes {0x0A, 0xFF} give "0aff", whatever spacing or case bytesToHex
        // produced.
        return HexUtil.bytesToHex(bytes).replaceAll(" ", "").toLowerCase();
    }


}
