package internal.atlaslite.jcce.crypto;

import internal.atlaslite.jcce.util.LazyAllocator;

import java.security.Key;
import java.security.Provider;
import java.security.Security;

import javax.crypto.Cipher;

/**
 * A singleton factory for vending Encryption and Decryption instances appropriate to the current configuration.
 */
public abstract class CryptoFactory {

    /**
     * Parses the transformation and picks an Encryption or Decryption subclass; subclasses decide
     * which wrapper fits each mode.
     */
    private static abstract class FactoryBase extends CryptoFactory {

        protected enum Mode {
            /**
             * These names must match the JCE mode names exactly, since toJCE returns the
             * constant's name.
             */
            ECB, CBC, CTR;

            private String toJCE() {
                return toString();
            }
        }

        protected enum Padding {
            NONE("NoPadding"), PKCS("PKCS5Padding"), PKCS1("PKCS1Padding");

            private final String jceString;

            Padding(String jceString) {
                this.jceString = jceString;
            }

            private static Padding fromString(String s) {
                // PKCS1 must be tested before PKCS, since "PKCS1Padding" also starts with "PKCS".
                // Any other PKCS name, e.g. "PKCS7Padding", maps to PKCS5Padding; everything else
                // is NoPadding.
                return (s.startsWith("PKCS1")) ? PKCS1 : (s.startsWith("PKCS")) ? PKCS : NONE;
            }

            private String toJCE() {
                return jceString;
            }
        }

        @Override
        public Encryption getEncryption(Key key, String transformation) throws CryptoException {
            try {
                // The wrapper is chosen from the transformation as requested. The Cipher uses
                // getDescriptor instead, which a subclass may rewrite.
                CryptoDescriptor descriptor = new CryptoDescriptor(transformation);
                return newEncryption(key, Cipher.getInstance(getDescriptor(transformation).toString()), descriptor);
            } catch (Throwable t) {
                throw new CryptoException("Unable to create encryption instance.", t);
            }
        }

        @Override
        public Decryption getDecryption(Key key, String transformation) throws CryptoException {
            try {
                CryptoDescriptor descriptor = new CryptoDescriptor(transformation);
                return newDecryption(key, Cipher.getInstance(getDescriptor(transformation).toString()), descriptor);
            } catch (Throwable t) {
                throw new CryptoException("Unable to create decryption instance.", t);
            }
        }


        /**
         * By default this returns the transformation normalized to algorithm/mode/padding.
         */
        protected CryptoDescriptor getDescriptor(String transformation) {
            return new CryptoDescriptor(transformation);
        }

        protected abstract Encryption newEncryption(Key key, Cipher cipher, CryptoDescriptor descriptor);

        protected abstract Decryption newDecryption(Key key, Cipher cipher, CryptoDescriptor descriptor);


        protected static class CryptoDescriptor {

            private final String algorithm;
            private final Mode mode;
            private final Padding padding;

            /**
             * Missing parts take DEFAULT_MODE and DEFAULT_PADDING: "AES" becomes
             * AES/ECB/PKCS5Padding, and "AES/CBC" becomes AES/CBC/PKCS5Padding. An unknown or
             * lower-case mode throws IllegalArgumentException.
             */
            private CryptoDescriptor(String transformation) {
                String[] parts = transformation.split("/");
                this.algorithm = parts[0];
                Mode mode = Mode.valueOf(DEFAULT_MODE);
                Padding padding = Padding.fromString(DEFAULT_PADDING);
                if (parts.length > 1) {
                    mode = Enum.valueOf(Mode.class, parts[1]);
                    if (parts.length > 2)
                        padding = Padding.fromString(parts[2]);
                }
                this.mode = mode;
                this.padding = padding;
            }

            protected String getAlgorithm() {
                return algorithm;
            }

            protected Mode getMode() {
                return mode;
            }

            protected Padding getPadding() {
                return padding;
            }

            /**
             * Always three parts, so mode and padding are never left to the provider's defaults.
             */
            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                builder.append(getAlgorithm()).append('/').append(getMode().toJCE()).append('/').append(getPadding().toJCE());
                return builder.toString();
            }
        }
    }


    /**
     * Used when no SunPKCS11 provider is installed; the Cipher does its own padding.
     */
    private static class FactoryJCE extends FactoryBase {

        @Override
        protected Encryption newEncryption(Key key, Cipher cipher, CryptoDescriptor descriptor) {
            // CBC and CTR need an IV, which the IvBlock wrappers carry at the front of the
            // ciphertext.
            switch (descriptor.getMode()) {
                case CBC:
                case CTR:
                    return new EncryptionIvBlock(key, cipher);
                default:
                    return new EncryptionJCE(key, cipher);
            }
        }

        @Override
        protected Decryption newDecryption(Key key, Cipher cipher, CryptoDescriptor descriptor) {
            switch (descriptor.getMode()) {
                case CBC:
                case CTR:
                    return new DecryptionIvBlock(key, cipher);
                default:
                    return new DecryptionJCE(key, cipher);
            }
        }
    }


    /**
     * Used when a provider whose name starts with SunPKCS11 is installed.
     */
    private static class FactoryNSS extends FactoryBase {

        @Override
        protected Encryption newEncryption(Key key, Cipher cipher, CryptoDescriptor descriptor) {
            switch (descriptor.getMode()) {
                case CBC:
                case CTR:
                    return new EncryptionIvBlock(key, cipher);
                // With PKCS padding, ECB pads in the wrapper. Other ECB paddings fall through to
                // the plain wrapper below.
                case ECB:
                    if (descriptor.getPadding() == Padding.PKCS)
                        return new EncryptionPKCS7Padding(key, cipher);
            }
            return new EncryptionJCE(key, cipher);
        }

        @Override
        protected Decryption newDecryption(Key key, Cipher cipher, CryptoDescriptor descriptor) {
            switch (descriptor.getMode()) {
                case CBC:
                case CTR:
                    return new DecryptionIvBlock(key, cipher);
                case ECB:
                    if (descriptor.getPadding() == Padding.PKCS)
                        return new DecryptionPKCS7Padding(key, cipher);
            }
            return new DecryptionJCE(key, cipher);
        }

        /**
         * ECB with PKCS padding is requested without padding; the padding is then applied by
         * {@link EncryptionPKCS7Padding} and {@link DecryptionPKCS7Padding}.
         */
        @Override
        protected CryptoDescriptor getDescriptor(String transformation) {
            CryptoDescriptor descriptor = super.getDescriptor(transformation);
            // E.g. "AES/ECB/PKCS5Padding" becomes "AES/ECB/NoPadding".
            if (descriptor.getMode() == Mode.ECB && descriptor.getPadding() == Padding.PKCS) {
                return new CryptoDescriptor(descriptor.getAlgorithm() + "/ECB/" + Padding.NONE.toJCE());
            }
            return descriptor;
        }
    }


    public static final String DEFAULT_ALGORITHM = "AES";
    public static final String DEFAULT_MODE = "ECB";
    public static final String DEFAULT_PADDING = "PKCS5Padding";
    public static final String ALGORITHM_AES = "AES";
    public static final String ALGORITHM_TRIPLE_DES = "DESede";
    /**
     * Evaluates to "AES/ECB/PKCS5Padding".
     */
    public static final String DEFAULT_TRANSFORM = DEFAULT_ALGORITHM + '/' + DEFAULT_MODE + '/' + DEFAULT_PADDING;
    private static final String SUN_PKCS_11_PREFIX = "SunPKCS11";

    /**
     * The factory type is picked by scanning the installed providers for a name starting with
     * SunPKCS11.
     */
    private static final LazyAllocator<CryptoFactory> SINGLETON = new LazyAllocator<>(new LazyAllocator.HasAllocate<CryptoFactory>() {
        @Override
        public CryptoFactory allocate() {
            boolean sunPkcs11Found = false;
            for (Provider provider : Security.getProviders()) {
                if (provider.getName().startsWith(SUN_PKCS_11_PREFIX)) {
                    sunPkcs11Found = true;
                    break;
                }
            }
            return sunPkcs11Found ? new FactoryNSS() : new FactoryJCE();
        }
    });


    /**
     * @return The singleton instance of the factory.
     */
    public static CryptoFactory getInstance() {
        return SINGLETON.get();
    }


    /**
     * Retrieves an {@link Encryption} with the specified <code>key</code> that can be used to encrypt data using the {@link #DEFAULT_TRANSFORM} algorithm.
     *
     * @param key The key to include in the {@link Encryption}.
     * @return An {@link Encryption} instance for the specified key.
     */
    public Encryption getEncryption(Key key) throws CryptoException {
        return getEncryption(key, DEFAULT_TRANSFORM);
    }

    /**
     * Retrieves an {@link Encryption} with the specified <code>key</code> that can be used to encrypt data using the specified <code>transformation</code>.
     *
     * @param key The key to include in the {@link Encryption}.
     * @param transformation The transformation to be used; must be supported by JCE "AES/{mode}/{padding}" is the canonical/preferred format.
     * @return An {@link Encryption} instance for the specified key and transformation.
     */
    public abstract Encryption getEncryption(Key key, String transformation) throws CryptoException;


    /**
     * Retrieves a {@link Decryption} with the specified <code>key</code> that can be used to decrypt data using the {@link #DEFAULT_TRANSFORM} algorithm.
     *
     * @param key The key to include in the {@link Decryption}.
     * @return A {@link Decryption} instance for the specified key.
     */
    public Decryption getDecryption(Key key) throws CryptoException {
        return getDecryption(key, DEFAULT_TRANSFORM);
    }

    /**
     * Retrieves a {@link Decryption} with the specified <code>key</code> that can be used to decrypt data using the specified <code>transformation</code>.
     *
     * @param key The key to include in the {@link Decryption}.
     * @param transformation The transformation to be used; must be supported by JCE "AES/{mode}/{padding}" is the canonical/preferred format.
     * @return A {@link Decryption} instance for the specified key and transformation.
     */
    public abstract Decryption getDecryption(Key key, String transformation) throws CryptoException;

}
