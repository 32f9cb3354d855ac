package internal.atlaslite.jcce.net;

import internal.atlaslite.jcce.crypto.PasswordHolder;
import internal.atlaslite.jcce.enumerations.TernaryValue;
import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.util.LoadKeyStoreParams;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import javax.net.ssl.CertPathTrustManagerParameters;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The Class TrustStoreSSLSocketFactory.
 */
public class TrustStoreSSLSocketFactory extends SSLSocketFactory {

    /**
     * The name of the system property that controls the default for revocation checking.
     * Revocation checking is done unless the property is set to {@code false} (case-insensitive).
     * This default may be overridden per instance with {@link FactoryParameters#setCheckRevocation(TernaryValue)}.
     *
     * @see java.lang.System
     */
    public static final String PROP_SYSTEM_CHECK_REVOCATION = "com.sun.net.ssl.checkRevocation";

    /**
     * The name of the system property that may be used to optionally check certificate
     * expiration/validity. Note that it defaults to {@code false}.
     *
     * @see java.lang.System
     */
    public static final String PROP_SYSTEM_CHECK_EXP = "internal.atlaslite.jcce.net.TrustStoreSSLSocketFactory.checkExpiration";

    /**
     * A {@code FactoryParameters} instance with revocation checking disabled.
     */
    public static final FactoryParameters NO_REVOCATION = new FactoryParameters().setCheckRevocation(false);

    /**
     * A shared instance of an {@code X509TrustManager} that rejects all certificates by throwing an
     * exception immediately.
     */
    private static final X509TrustManager REJECT_ALL_TRUSTMANAGER = new RejectAllTrustManager();

    /**
     * The Socket Factory to use for all operations in this class, obtained from a TLS {@link SSLContext}.
     */
    private final SSLSocketFactory m_delegate;

    /**
     * Creates the instance for the given {@code keystore} file and password using the default keystore type
     * and default FactoryParameters, as described in {@link #newInstance(String, PasswordHolder, String, FactoryParameters)}.
     *
     * @param keyStoreFile the file to load keys and certificates from
     * @param password the password to use to decrypt the keys and certificates in the keystore <var>keyStoreFile</var>
     * @return an instance of {@link javax.net.ssl.SSLSocketFactory}
     * @throws FileNotFoundException if the file <var>keyStoreFile</var> was not found
     * @throws IOException if there was an I/O error reading the file <var>keyStoreFile</var>
     * @throws GeneralSecurityException if any other error prevented the trustchains from being loaded
     * from the keystore <var>keyStoreFile</var>
     * @see #newInstance(String, PasswordHolder, String, FactoryParameters)
     * @see #newInstance(File, PasswordHolder, String, FactoryParameters)
     * @see #newInstance(Collection, FactoryParameters)
     * @see #newInstance(KeyStore, FactoryParameters)
     */
    public static SSLSocketFactory newInstance(final String keyStoreFile, final PasswordHolder password) throws FileNotFoundException, IOException, GeneralSecurityException {
        return TrustStoreSSLSocketFactory.newInstance(keyStoreFile, password, null, (FactoryParameters)null);
    }

    /**
     * Creates the instance for the given {@code keystore} file and password using the default keystore type
     * and the given FactoryParameters.
     *
     * @param keyStoreFile the file to load keys and certificates from
     * @param password the password to use to decrypt the keys and certificates in the keystore <var>keyStoreFile</var>
     * @param params the factory parameters; may be {@code null} for defaults
     * @return an instance of {@link javax.net.ssl.SSLSocketFactory}
     * @throws FileNotFoundException if the file <var>keyStoreFile</var> was not found
     * @throws IOException if there was an I/O error reading the file <var>keyStoreFile</var>
     * @throws GeneralSecurityException if any other error prevented the trustchains from being loaded
     * from the keystore <var>keyStoreFile</var>
     * @see #newInstance(String, PasswordHolder, String, FactoryParameters)
     * @see #newInstance(File, PasswordHolder, String, FactoryParameters)
     * @see #newInstance(Collection, FactoryParameters)
     * @see #newInstance(KeyStore, FactoryParameters)
     */
    public static SSLSocketFactory newInstance(final String keyStoreFile, final PasswordHolder password, final FactoryParameters params) throws FileNotFoundException, IOException, GeneralSecurityException {
        return TrustStoreSSLSocketFactory.newInstance(keyStoreFile, password, null, params);
    }

    /**
     * Creates the instance for the given {@code keystore} file, type and password, and with default
     * FactoryParameters, as described in {@link #newInstance(String, PasswordHolder, String, FactoryParameters)}.
     *
     * @param keyStoreFile the file to load keys and certificates from
     * @param password the password to use to decrypt the keys and certificates in the keystore <var>keyStoreFile</var>
     * @param keyStoreType the type of the keystore <var>keyStoreFile</var>; may be {@code null} for the default type
     * @return an instance of {@link javax.net.ssl.SSLSocketFactory}
     * @throws FileNotFoundException if the file <var>keyStoreFile</var> was not found
     * @throws IOException if there was an I/O error reading the file <var>keyStoreFile</var>
     * @throws GeneralSecurityException if any other error prevented the trustchains from being loaded
     * from the keystore <var>keyStoreFile</var>
     * @see #newInstance(String, PasswordHolder, String, FactoryParameters)
     * @see #newInstance(File, PasswordHolder, String, FactoryParameters)
     * @see #newInstance(Collection, FactoryParameters)
     * @see #newInstance(KeyStore, FactoryParameters)
     */
    public static SSLSocketFactory newInstance(final String keyStoreFile, final PasswordHolder password, final String keyStoreType) throws FileNotFoundException, IOException, GeneralSecurityException {
        return TrustStoreSSLSocketFactory.newInstance(keyStoreFile, password, keyStoreType, (FactoryParameters)null);
    }

    /**
     * Creates the instance for the given {@code keystore} file, type and password, and with
     * the given FactoryParameters.
     *
     * @param keyStoreFile the file to load keys and certificates from
     * @param password the password to use to decrypt the keys and certificates in the keystore <var>keyStoreFile</var>
     * @param keyStoreType the type of the keystore <var>keyStoreFile</var>; may be {@code null} for the default type
     * @param params the factory parameters; may be {@code null} for defaults
     * @return an instance of {@link javax.net.ssl.SSLSocketFactory}
     * @throws FileNotFoundException if the file <var>keyStoreFile</var> was not found
     * @throws IOException if there was an I/O error reading the file <var>keyStoreFile</var>
     * @throws GeneralSecurityException if any other error prevented the trustchains from being loaded
     * from the keystore <var>keyStoreFile</var>
     * @see #newInstance(String, PasswordHolder, String, FactoryParameters)
     * @see #newInstance(File, PasswordHolder, String, FactoryParameters)
     * @see #newInstance(Collection, FactoryParameters)
     * @see #newInstance(KeyStore, FactoryParameters)
     */
    public static SSLSocketFactory newInstance(final String keyStoreFile, final PasswordHolder password, final String keyStoreType, final FactoryParameters params) throws FileNotFoundException, IOException, GeneralSecurityException {
        return TrustStoreSSLSocketFactory.newInstance(new File(keyStoreFile), password, keyStoreType, params);
    }

    /**
     * Creates the instance for the given {@code keystore} file and password using the default keystore type
     * and default FactoryParameters, as described in {@link #newInstance(File, PasswordHolder, String, FactoryParameters)}.
     *
     * @param keyStoreFile the file to load keys and certificates from
     * @param password the password to use to decrypt the keys and certificates in the keystore <var>keyStoreFile</var>
     * @return an instance of {@link javax.net.ssl.SSLSocketFactory}
     * @throws FileNotFoundException if the file <var>keyStoreFile</var> was not found
     * @throws IOException if there was an I/O error reading the file <var>keyStoreFile</var>
     * @throws GeneralSecurityException if any other error prevented the trustchains from being loaded
     * from the keystore <var>keyStoreFile</var>
     * @see #newInstance(String, PasswordHolder, String, FactoryParameters)
     * @see #newInstance(File, PasswordHolder, String, FactoryParameters)
     * @see #newInstance(Collection, FactoryParameters)
     * @see #newInstance(KeyStore, FactoryParameters)
     */
    public static SSLSocketFactory newInstance(final File keyStoreFile, final PasswordHolder password) throws FileNotFoundException, IOException, GeneralSecurityException {
        return TrustStoreSSLSocketFactory.newInstance(keyStoreFile, password, null, (FactoryParameters)null);
    }

    /**
     * Creates the instance for the given {@code keystore} file and password using the default keystore type
     * and the given FactoryParameters.
     *
     * @param keyStoreFile the file to load keys and certificates from
     * @param password the password to use to decrypt the keys and certificates in the keystore <var>keyStoreFile</var>
     * @param params the factory parameters; may be {@code null} for defaults
     * @return an instance of {@link javax.net.ssl.SSLSocketFactory}
     * @throws FileNotFoundException if the file <var>keyStoreFile</var> was not found
     * @throws IOException if there was an I/O error reading the file <var>keyStoreFile</var>
     * @throws GeneralSecurityException if any other error prevented the trustchains from being loaded
     * from the keystore <var>keyStoreFile</var>
     * @see #newInstance(String, PasswordHolder, String, FactoryParameters)
     * @see #newInstance(File, PasswordHolder, String, FactoryParameters)
     * @see #newInstance(Collection, FactoryParameters)
     * @see #newInstance(KeyStore, FactoryParameters)
     */
    public static SSLSocketFactory newInstance(final File keyStoreFile, final PasswordHolder password, final FactoryParameters params) throws FileNotFoundException, IOException, GeneralSecurityException {
        return TrustStoreSSLSocketFactory.newInstance(keyStoreFile, password, null, params);
    }

    /**
     * Creates the instance for the given {@code keystore} file, type and password, and with default
     * FactoryParameters, as described in {@link #newInstance(File, PasswordHolder, String, FactoryParameters)}.
     *
     * @param keyStoreFile the file to load keys and certificates from
     * @param password the password to use to decrypt the keys and certificates in the keystore <var>keyStoreFile</var>
     * @param keyStoreType the type of the keystore <var>keyStoreFile</var>; may be {@code null} for the default type
     * @return an instance of {@link javax.net.ssl.SSLSocketFactory}
     * @throws FileNotFoundException if the file <var>keyStoreFile</var> was not found
     * @throws IOException if there was an I/O error reading the file <var>keyStoreFile</var>
     * @throws GeneralSecurityException if any other error prevented the trustchains from being loaded
     * from the keystore <var>keyStoreFile</var>
     * @see #newInstance(String, PasswordHolder, String, FactoryParameters)
     * @see #newInstance(File, PasswordHolder, String, FactoryParameters)
     * @see #newInstance(Collection, FactoryParameters)
     * @see #newInstance(KeyStore, FactoryParameters)
     */
    public static SSLSocketFactory newInstance(final File keyStoreFile, final PasswordHolder password, final String keyStoreType) throws FileNotFoundException, IOException, GeneralSecurityException {
        return TrustStoreSSLSocketFactory.newInstance(keyStoreFile, password, keyStoreType, (FactoryParameters)null);
    }

    /**
     * Creates the instance for the given {@code keystore} file, type and password, and with
     * the given FactoryParameters.
     *
     * @param keyStoreFile the file to load keys and certificates from
     * @param password the password to use to decrypt the keys and certificates in the keystore <var>keyStoreFile</var>
     * @param keyStoreType the type of the keystore <var>keyStoreFile</var>; may be {@code null} for the default type
     * @param params the factory parameters; may be {@code null} for defaults
     * @return an instance of {@link javax.net.ssl.SSLSocketFactory}
     * @throws FileNotFoundException if the file <var>keyStoreFile</var> was not found
     * @throws IOException if there was an I/O error reading the file <var>keyStoreFile</var>
     * @throws GeneralSecurityException if any other error prevented the trustchains from being loaded
     * from the keystore <var>keyStoreFile</var>
     * @see #newInstance(String, PasswordHolder, String, FactoryParameters)
     * @see #newInstance(File, PasswordHolder, String, FactoryParameters)
     * @see #newInstance(Collection, FactoryParameters)
     * @see #newInstance(KeyStore, FactoryParameters)
     */
    public static SSLSocketFactory newInstance(final File keyStoreFile, final PasswordHolder password, final String keyStoreType, final FactoryParameters params) throws FileNotFoundException, IOException, GeneralSecurityException {
        return TrustStoreSSLSocketFactory.newInstance(new LoadKeyStoreParams(keyStoreFile, password, keyStoreType), params);
    }

    /**
     * Creates the instance for the described keystore, using default FactoryParameters.
     *
     * @param keyStoreFile the parameters describing the key store to load
     * @return an instance of {@link javax.net.ssl.SSLSocketFactory}
     * @throws FileNotFoundException if the keystore file was not found
     * @throws IOException if there was an I/O error reading the keystore
     * @throws GeneralSecurityException if any other error prevented the trustchains from being loaded
     * from the keystore
     * @see #newInstance(LoadKeyStoreParams, FactoryParameters)
     */
    public static SSLSocketFactory newInstance(final LoadKeyStoreParams keyStoreFile) throws FileNotFoundException, IOException, GeneralSecurityException {
        return TrustStoreSSLSocketFactory.newInstance(keyStoreFile, (FactoryParameters)null);
    }

    /**
     * Creates the instance for the described keystore, using the given FactoryParameters.
     *
     * @param keyStoreFile the parameters describing the key store to load
     * @param params the factory parameters; may be {@code null} for defaults
     * @return an instance of {@link javax.net.ssl.SSLSocketFactory}
     * @throws FileNotFoundException if the keystore file was not found
     * @throws IOException if there was an I/O error reading the keystore
     * @throws GeneralSecurityException if any other error prevented the trustchains from being loaded
     * from the keystore
     * @see #newInstance(Collection, FactoryParameters)
     */
    public static SSLSocketFactory newInstance(final LoadKeyStoreParams keyStoreFile, final FactoryParameters params) throws FileNotFoundException, IOException, GeneralSecurityException {
        return TrustStoreSSLSocketFactory.newInstance(Collections.singleton(keyStoreFile), params);
    }

    /**
     * Creates the instance for the given {@code keystore} descriptions and with
     * default FactoryParameters, as described in {@link #newInstance(Collection, FactoryParameters)}.
     *
     * @param keyStoreFiles a Collection of LoadKeyStoreParams describing key stores (files) to load keys and
     * certificates from
     * @return an instance of {@link javax.net.ssl.SSLSocketFactory}
     * @throws FileNotFoundException if a keystore file was not found
     * @throws IOException if there was an I/O error reading a keystore file
     * @throws GeneralSecurityException if any other error prevented the trustchains from being loaded
     * from the keystores
     * @see #newInstance(String, PasswordHolder, String, FactoryParameters)
     * @see #newInstance(File, PasswordHolder, String, FactoryParameters)
     * @see #newInstance(Collection, FactoryParameters)
     * @see #newInstance(KeyStore, FactoryParameters)
     */
    public static SSLSocketFactory newInstance(final Collection<? extends LoadKeyStoreParams> keyStoreFiles) throws FileNotFoundException, IOException, GeneralSecurityException {
        return TrustStoreSSLSocketFactory.newInstance(keyStoreFiles, (FactoryParameters)null);
    }

    /**
     * Creates the instance for the given {@code keystore} descriptions and with
     * the given FactoryParameters. An {@code IOException} that caused a {@code KeyStoreException}
     * while loading is rethrown directly.
     *
     * @param keyStoreFiles a Collection of LoadKeyStoreParams describing key stores (files) to load keys and
     * certificates from
     * @param params the factory parameters; may be {@code null} for defaults
     * @return an instance of {@link javax.net.ssl.SSLSocketFactory}
     * @throws FileNotFoundException if a keystore file was not found
     * @throws IOException if there was an I/O error reading a keystore file
     * @throws GeneralSecurityException if any other error prevented the trustchains from being loaded
     * from the keystores
     * @see #newInstance(String, PasswordHolder, String, FactoryParameters)
     * @see #newInstance(File, PasswordHolder, String, FactoryParameters)
     * @see #newInstance(Collection, FactoryParameters)
     * @see #newInstance(KeyStore, FactoryParameters)
     */
    public static SSLSocketFactory newInstance(final Collection<? extends LoadKeyStoreParams> keyStoreFiles, final FactoryParameters params) throws FileNotFoundException, IOException, GeneralSecurityException {
        // Every store is loaded before any trust manager is built. The first failure aborts the
        // whole construction, so a partially loaded factory is never returned.
        final Collection<KeyStore> keyStores = new ArrayList<>(keyStoreFiles.size());

        for (final LoadKeyStoreParams item : keyStoreFiles) {
            try {
                keyStores.add(item.getKeyStore());
            } catch (KeyStoreException ex) {
                // An IOException wrapped in a KeyStoreException is unwrapped, so callers see the
                // file error (including FileNotFoundException, a subtype) instead of a security
                // exception.
                if (ex.getCause() instanceof IOException) {
                    throw (IOException)ex.getCause();
                } else {
                    // Any other KeyStoreException propagates unchanged as a
                    // GeneralSecurityException.
                    throw ex;
                }
            }
        }

        // No key managers are passed, so SSLContext.init applies its own behaviour for a null
        // KeyManager array.
        return new TrustStoreSSLSocketFactory(keyStores, null, params);
    }

    /**
     * Creates the instance for the given {@code keystore}, and with default FactoryParameters.
     *
     * @param keyStore the {@code KeyStore} to use
     * @return an instance of {@link javax.net.ssl.SSLSocketFactory}
     * @throws GeneralSecurityException if any other error prevented the trustchains from being loaded
     * from the keystore <var>keyStore</var>
     * @see #newInstance(String, PasswordHolder, String, FactoryParameters)
     * @see #newInstance(File, PasswordHolder, String, FactoryParameters)
     * @see #newInstance(Collection, FactoryParameters)
     * @see #newInstance(KeyStore, FactoryParameters)
     */
    public static SSLSocketFactory newInstance(final KeyStore keyStore) throws GeneralSecurityException {
        return TrustStoreSSLSocketFactory.newInstance(keyStore, (FactoryParameters)null);
    }

    /**
     * Creates the instance for the given {@code keystore}, and the given FactoryParameters.
     *
     * @param keyStore the {@code KeyStore} to use
     * @param params the factory parameters; may be {@code null} for defaults
     * @return an instance of {@link javax.net.ssl.SSLSocketFactory}
     * @throws GeneralSecurityException if any other error prevented the trustchains from being loaded
     * from the keystore <var>keyStore</var>
     * @see #newInstance(String, PasswordHolder, String, FactoryParameters)
     * @see #newInstance(File, PasswordHolder, String, FactoryParameters)
     * @see #newInstance(Collection, FactoryParameters)
     * @see #newInstance(KeyStore, FactoryParameters)
     */
    public static SSLSocketFactory newInstance(final KeyStore keyStore, final FactoryParameters params) throws GeneralSecurityException {
        return TrustStoreSSLSocketFactory.newInstanceFromKeyStores(Collections.singleton(keyStore), params);
    }

    /**
     * Creates the instance for the given {@code keystore}s, using default FactoryParameters.
     *
     * @param keyStores the {@code KeyStore}s to use
     * @return an instance of {@link javax.net.ssl.SSLSocketFactory}
     * @throws GeneralSecurityException if any other error prevented the trustchains from being loaded
     * from the keystores <var>keyStores</var>
     * @see #newInstance(String, PasswordHolder, String, FactoryParameters)
     * @see #newInstance(File, PasswordHolder, String, FactoryParameters)
     * @see #newInstance(Collection, FactoryParameters)
     * @see #newInstance(KeyStore, FactoryParameters)
     */
    public static SSLSocketFactory newInstanceFromKeyStores(final Collection<? extends KeyStore> keyStores) throws GeneralSecurityException {
        return new TrustStoreSSLSocketFactory(keyStores, null, null);
    }

    /**
     * Creates the instance for the given {@code keystore}s, using the given FactoryParameters.
     *
     * @param keyStores the {@code KeyStore}s to use
     * @param params the factory parameters; may be {@code null} for defaults
     * @return an instance of {@link javax.net.ssl.SSLSocketFactory}
     * @throws GeneralSecurityException if any other error prevented the trustchains from being loaded
     * from the keystores <var>keyStores</var>
     * @see #newInstance(String, PasswordHolder, String, FactoryParameters)
     * @see #newInstance(File, PasswordHolder, String, FactoryParameters)
     * @see #newInstance(Collection, FactoryParameters)
     * @see #newInstance(KeyStore, FactoryParameters)
     */
    public static SSLSocketFactory newInstanceFromKeyStores(final Collection<? extends KeyStore> keyStores, final FactoryParameters params) throws GeneralSecurityException {
        return new TrustStoreSSLSocketFactory(keyStores, null, params);
    }

    /**
     * Instantiates a new trust store ssl socket factory.
     *
     * @param keyStores a Collection of {@code KeyStore}s
     * @param keyMgmgtMgr the key managers to use in the resulting {@code SSLContext}
     * @param params the factory parameters; may be {@code null} for defaults
     * @throws GeneralSecurityException if the trust managers or the {@code SSLContext} could not be created
     * @see javax.net.ssl.SSLContext#init(javax.net.ssl.KeyManager[], javax.net.ssl.TrustManager[], java.security.SecureRandom)
     */
    protected TrustStoreSSLSocketFactory(final Collection<? extends KeyStore> keyStores, final KeyManager[] keyMgmgtMgr, final FactoryParameters params) throws GeneralSecurityException {
        // The trust managers must be built inside the this(...) call, because an explicit
        // constructor call has to be the first statement.
        this(createTrustManagers(keyStores, params), keyMgmgtMgr, params);
    }

    /**
     * Creates the internal delegate factory from a TLS {@code SSLContext}.
     *
     * @param trustManagers the trust managers to use
     * @param keyMgmgtMgr the key managers to use during SSL processing
     * @param params the factory parameters; may be {@code null} for defaults
     * @throws GeneralSecurityException if the {@code SSLContext} could not be created or initialized
     * @see javax.net.ssl.SSLContext#init(javax.net.ssl.KeyManager[], javax.net.ssl.TrustManager[], java.security.SecureRandom)
     */
    protected TrustStoreSSLSocketFactory(final TrustManager[] trustManagers, final KeyManager[] keyMgmgtMgr, final FactoryParameters params) throws GeneralSecurityException {
        final FactoryParameters effectiveparams = (params != null) ? params : new FactoryParameters();
        // The protocol name "TLS" is handed to the provider, which picks the concrete TLS version
        // during the handshake.
        final SSLContext context = SSLContext.getInstance("TLS");
        // A null SecureRandom makes the context use its default randomness source. All three
        // arguments are fixed here and cannot be changed after construction.
        context.init(keyMgmgtMgr, trustManagers, null);

        // The delegate is set once. Every overridden SSLSocketFactory method below forwards to it,
        // so trust and key behaviour come only from the context built here.
        m_delegate = context.getSocketFactory();
    }

    /**
     * Creates the associated trust managers. If the key stores contain no trust anchors, a single
     * trust manager rejecting all certificates is returned.
     *
     * @param keyStores the key stores to load from
     * @param inparams the parameters to use; may be {@code null} for defaults
     * @return the trust managers
     * @throws GeneralSecurityException if any error prevented the trust managers from being created
     */
    private static TrustManager[] createTrustManagers(final Collection<? extends KeyStore> keyStores, final FactoryParameters inparams) throws GeneralSecurityException {
        // Null parameters mean defaults, which resolve the revocation and expiration switches from
        // system properties.
        final FactoryParameters params = inparams != null ? inparams : new FactoryParameters();
        // Trust anchors from all given stores are merged into one set, so a chain may end at an
        // anchor from any store.
        final Set<TrustAnchor> trustAnchors = MultiStorePKIXBuilderParameters.getTrustAnchors(keyStores);
        final TrustManager[] retval;

        // PKIX builder parameters cannot be built from an empty anchor set, so an empty set must
        // not reach this branch. It is handled by the reject-all manager below.
        if (!trustAnchors.isEmpty()) {
            // The default algorithm's factory must accept CertPathTrustManagerParameters;
            // otherwise init below throws InvalidAlgorithmParameterException.
            final TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());

            final MultiStorePKIXBuilderParameters pkixParameters = new MultiStorePKIXBuilderParameters(trustAnchors);

            // The revocation switch is resolved once, here. Changing the system property later
            // does not affect a factory that already exists.
            pkixParameters.setRevocationEnabled(params.getEffectiveCheckRevocation());

            factory.init(new CertPathTrustManagerParameters(pkixParameters));

            // Only X509TrustManagers are wrapped. Any other manager keeps its slot, so the array
            // keeps its length and order.
            if (params.getEffectiveCheckExpiration()) {
                retval = new TrustManager[factory.getTrustManagers().length];
                int i = 0;

                for (TrustManager mgr : factory.getTrustManagers()) {
                    if (mgr instanceof X509TrustManager) {
                        mgr = new CheckExpTrustManager((X509TrustManager)mgr);
                    }

                    retval[i++] = mgr;
                }
            } else {
                // Without expiration checking, the factory's managers are used as they are.
                retval = factory.getTrustManagers();
            }
        } else {
            // With no anchors, every peer certificate is rejected. The shared instance holds no
            // state, so it can serve every factory.
            retval = new TrustManager[] {TrustStoreSSLSocketFactory.REJECT_ALL_TRUSTMANAGER};
        }

        return retval;
    }

    /**
     * Gets the delegate socket factory.
     *
     * @return the delegate socket factory
     */
    public SSLSocketFactory getDelegate() {
        // The overridden socket and cipher-suite methods all go through this getter, so a subclass
        // overriding it redirects them all.
        return m_delegate;
    }

    /*
     * (non-Javadoc)
     * @see javax.net.ssl.SSLSocketFactory#getDefaultCipherSuites()
     */
    @Override
    public String[] getDefaultCipherSuites() {
        return this.getDelegate().getDefaultCipherSuites();
    }

    /*
     * (non-Javadoc)
     * @see javax.net.ssl.SSLSocketFactory#getSupportedCipherSuites()
     */
    @Override
    public String[] getSupportedCipherSuites() {
        return this.getDelegate().getSupportedCipherSuites();
    }

    /*
     * (non-Javadoc)
     * @see javax.net.ssl.SSLSocketFactory#createSocket(java.net.Socket, java.lang.String, int, boolean)
     */
    @Override
    public Socket createSocket(final Socket socket, final String host, final int port, final boolean autoClose) throws IOException {
        return this.getDelegate().createSocket(socket, host, port, autoClose);
    }

    /*
     * (non-Javadoc)
     * @see javax.net.ssl.SSLSocketFactory#createSocket(java.lang.String, int)
     */
    @Override
    public Socket createSocket(final String host, final int port) throws IOException, UnknownHostException {
        return this.getDelegate().createSocket(host, port);
    }

    /*
     * (non-Javadoc)
     * @see javax.net.ssl.SSLSocketFactory#createSocket(java.lang.String, int, java.net.InetAddress, int)
     */
    @Override
    public Socket createSocket(final String host, final int port, final InetAddress localHost, final int localPort) throws IOException, UnknownHostException {
        return this.getDelegate().createSocket(host, port, localHost, localPort);
    }

    /*
     * (non-Javadoc)
     * @see javax.net.ssl.SSLSocketFactory#createSocket(java.net.InetAddress, int)
     */
    @Override
    public Socket createSocket(final InetAddress host, final int port) throws IOException {
        return this.getDelegate().createSocket(host, port);
    }

    /*
     * (non-Javadoc)
     * @see javax.net.ssl.SSLSocketFactory#createSocket(java.net.InetAddress, int, java.net.InetAddress, int)
     */
    @Override
    public Socket createSocket(final InetAddress address, final int port, final InetAddress localAddress, final int localPort) throws IOException {
        return this.getDelegate().createSocket(address, port, localAddress, localPort);
    }

    /**
     * The Class RejectAllTrustManager.
     */
    private static class RejectAllTrustManager implements X509TrustManager {

        /** The Constant NO_ISSUERS. */
        private static final X509Certificate[] NO_ISSUERS = new X509Certificate[0];

        /*
         * (non-Javadoc)
         * @see javax.net.ssl.X509TrustManager#checkClientTrusted(java.security.cert.X509Certificate[], java.lang.String)
         */
        @Override
        public void checkClientTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
            // Every client chain is rejected, so any handshake using this manager fails.
            throw new CertificateException("This X509TrustManager implementation rejects all certificates");
        }

        /*
         * (non-Javadoc)
         * @see javax.net.ssl.X509TrustManager#checkServerTrusted(java.security.cert.X509Certificate[], java.lang.String)
         */
        @Override
        public void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
            // Every server chain is rejected, whatever the chain or authType.
            throw new CertificateException("This X509TrustManager implementation rejects all certificates");
        }

        /*
         * (non-Javadoc)
         * @see javax.net.ssl.X509TrustManager#getAcceptedIssuers()
         */
        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // An empty array, not null, is returned, so callers can iterate it without a null
            // check.
            return NO_ISSUERS;
        }

    }

    /**
     * An implementation of X509TrustManager that does certificate expiration checking.
     */
    public static class CheckExpTrustManager implements X509TrustManager {

        /** The m_delegate. */
        private final X509TrustManager m_delegate;

        /**
         * Instantiates a new check exp trust manager.
         *
         * @param delegate the delegate
         */
        public CheckExpTrustManager(final X509TrustManager delegate) {
            super();
            m_delegate = delegate;
        }

        /**
         * Gets the delegate.
         *
         * @return the delegate
         */
        protected X509TrustManager getDelegate() {
            return m_delegate;
        }

        /*
         * (non-Javadoc)
         * @see javax.net.ssl.X509TrustManager#checkClientTrusted(java.security.cert.X509Certificate[], java.lang.String)
         */
        @Override
        public void checkClientTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
            // The delegate validates the chain first, so trust failures are reported before any
            // expiration failure.
            this.getDelegate().checkClientTrusted(chain, authType);

            // checkValidity compares each certificate in the chain against the current time. One
            // expired or not-yet-valid certificate fails the whole check.
            for (final X509Certificate certificate : chain) {
                certificate.checkValidity();
                // throws CertificateException if expired
            }
        }

        /*
         * (non-Javadoc)
         * @see javax.net.ssl.X509TrustManager#checkServerTrusted(java.security.cert.X509Certificate[], java.lang.String)
         */
        @Override
        public void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
            // As in checkClientTrusted, the delegate's path check runs before the validity check.
            this.getDelegate().checkServerTrusted(chain, authType);

            // Every certificate the peer sent is checked, including any root it included, whatever
            // the delegate already accepted.
            for (final X509Certificate certificate : chain) {
                certificate.checkValidity();
                // throws CertificateException if expired
            }
        }

        /*
         * (non-Javadoc)
         * @see javax.net.ssl.X509TrustManager#getAcceptedIssuers()
         */
        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return this.getDelegate().getAcceptedIssuers();
        }
    }

    /**
     * Gets the revocation check default.
     *
     * @return true, if revocation checking should be performed
     */
    private static boolean getRevocationCheckDefault() {
        // Revocation checking defaults to on. Only the strings "true" or "false", in any case,
        // override it: "FALSE" gives false, while "no", an empty value or an unset property leave
        // it true.
        boolean retval = true;
        final String envSetting = System.getProperty(PROP_SYSTEM_CHECK_REVOCATION);

        // Boolean.parseBoolean alone would turn any unknown text into false, so the value is
        // matched against both literals first.
        if (Boolean.TRUE.toString().equalsIgnoreCase(envSetting) || Boolean.FALSE.toString().equalsIgnoreCase(envSetting)) {
            retval = Boolean.parseBoolean(envSetting);
        }

        return retval;
    }

    /**
     * Gets the cert exp check default.
     *
     * @return the cert exp check default
     */
    private static boolean getCertExpCheckDefault() {
        // Expiration checking defaults to off. "TRUE" in any case gives true, while "yes" or an
        // unset property leave it false.
        boolean retval = false;
        final String envSetting = System.getProperty(PROP_SYSTEM_CHECK_EXP);

        if (Boolean.TRUE.toString().equalsIgnoreCase(envSetting) || Boolean.FALSE.toString().equalsIgnoreCase(envSetting)) {
            retval = Boolean.parseBoolean(envSetting);
        }

        return retval;
    }

    /**
     * An object holding various factory parameters.
     */
    public static class FactoryParameters implements HasBuildString {

        /** The m_check revocation. */
        private TernaryValue m_checkRevocation;

        /** The m_check expiration. */
        private TernaryValue m_checkExpiration;

        /**
         * Instantiates a new factory parameters object.
         */
        public FactoryParameters() {
            // Both fields start as UNDEFINED, never null, so the effective getters can call them
            // without a null check.
            this.setCheckRevocation((TernaryValue)null);
            this.setCheckExpiration((TernaryValue)null);
        }

        /**
         * Returns the ternary value that determines whether or not to do certificate revocation checking.
         *
         * @return a ternary truth value; {@code UNDEFINED} means the default from the
         * {@link TrustStoreSSLSocketFactory#PROP_SYSTEM_CHECK_REVOCATION} system property is used.
         */
        public TernaryValue getCheckRevocation() {
            return m_checkRevocation;
        }

        /**
         * Sets the ternary value that determines whether or not to do certificate revocation checking.
         *
         * @param checkRevocation a ternary truth value; may be {@code null} to use the system default.
         * @return a self-reference for fluent-API
         */
        public FactoryParameters setCheckRevocation(final TernaryValue checkRevocation) {
            // Null is stored as UNDEFINED, so this field is never null after construction.
            m_checkRevocation = checkRevocation != null ? checkRevocation : TernaryValue.UNDEFINED;
            return this;
        }

        /**
         * Sets the revocation check behavior for this instance. Set to {@code true} or {@code false} to
         * forcefully enable or disable revocation checking (respectively). Note that this setting trumps
         * any system defaults.
         *
         * @param enabled if revocation checks should be done
         * @return the FactoryParameters instance, for fluent usage
         * @see #setCheckRevocation(TernaryValue)
         */
        public FactoryParameters setCheckRevocation(final boolean enabled) {
            // An explicit boolean overrides the system property for this instance.
            this.setCheckRevocation(enabled ? TernaryValue.TRUE : TernaryValue.FALSE);
            return this;
        }

        /**
         * Returns the ternary value that determines whether certificate expiration is checked.
         *
         * @return a ternary truth value; {@code UNDEFINED} means the default from the
         * {@link TrustStoreSSLSocketFactory#PROP_SYSTEM_CHECK_EXP} system property is used.
         * @see #setCheckExpiration(TernaryValue)
         */
        public TernaryValue getCheckExpiration() {
            return m_checkExpiration;
        }

        /**
         * Sets the truth value that indicates whether certificate expiration should be checked.
         *
         * @param checkExpiration if {@code null}, the value defaults to the value of the
         * {@link TrustStoreSSLSocketFactory#PROP_SYSTEM_CHECK_EXP} system property.
         * @return the FactoryParameters instance, for fluent usage
         */
        public FactoryParameters setCheckExpiration(final TernaryValue checkExpiration) {
            // Null is stored as UNDEFINED, so the system default applies.
            m_checkExpiration = checkExpiration != null ? checkExpiration : TernaryValue.UNDEFINED;
            return this;
        }

        /**
         * Convenience method to convert a binary-valued <var>checkExpiration</var> to a {@link #setCheckExpiration(TernaryValue)}
         * call.
         *
         * @param checkExpiration {@code true} means certificates should be checked for expiration;
         * {@code false} means expiration is not enforced.
         * @return the FactoryParameters instance, for fluent usage
         */
        public FactoryParameters setCheckExpiration(final boolean checkExpiration) {
            this.setCheckExpiration(checkExpiration ? TernaryValue.TRUE : TernaryValue.FALSE);
            return this;
        }

        /**
         * Return the <i>effective</i> value for revocation checking - i.e., the set value,
         * if defined, or the system default.
         *
         * @return the effective value
         * @see #getCheckRevocation()
         */
        public boolean getEffectiveCheckRevocation() {
            // The system default is looked up on each call and passed in, so an UNDEFINED setting
            // follows the current property value.
            return this.getCheckRevocation().getValue(getRevocationCheckDefault());
        }

        /**
         * Return the <i>effective</i> value for expiration checking - i.e., the set value,
         * if defined, or the system default.
         *
         * @return the effective value
         * @see #getCheckExpiration()
         */
        public boolean getEffectiveCheckExpiration() {
            // The expiration property is re-read on every call, as with revocation.
            return this.getCheckExpiration().getValue(getCertExpCheckDefault());
        }

        /*
         * (non-Javadoc)
         * @see internal.atlaslite.jcce.interfaces.base.HasBuildString#buildString(java.lang.StringBuilder,
         * int)
         */
        @Override
        public StringBuilder buildString(final StringBuilder singleLineStyle, final int indentLevel) {
            StringUtil.toStringSimpleClass(singleLineStyle, this, indentLevel);
            StringUtil.toString(singleLineStyle, "Check certificate revocation", this.getCheckRevocation(), indentLevel + 1);
            StringUtil.toString(singleLineStyle, "Check certificate expiration", this.getCheckExpiration(), indentLevel + 1);
            return singleLineStyle;
        }

        /*
         * (non-Javadoc)
         * @see java.lang.Object#toString()
         */
        @Override
        public final String toString() {
            // 64 is only the initial builder capacity; longer output grows it.
            return this.buildString(new StringBuilder(64), 0).toString();
        }

    }
}
