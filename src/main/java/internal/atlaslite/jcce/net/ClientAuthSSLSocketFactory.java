package internal.atlaslite.jcce.net;

import internal.atlaslite.jcce.crypto.PasswordHolder;
import internal.atlaslite.jcce.util.LoadKeyStoreParams;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509ExtendedKeyManager;
import javax.net.ssl.X509KeyManager;

/**
 * Ability to perform SSL with client certificate (i.e. two-way SSL/TLS handshaking).  This is a type of "client
 * authentication" wherein the remote server verifies/authenticates the client based upon the client's certificate.
 *
 * @see ClientAuthSSLSocketFactory#newInstance(String, PasswordHolder, String, String, PasswordHolder, String, String, PasswordHolder)
 * @see ClientAuthSSLSocketFactory#newInstance(File, PasswordHolder, String, File, PasswordHolder, String, String, PasswordHolder)
 * @see ClientAuthSSLSocketFactory#newInstance(LoadKeyStoreParams, LoadKeyStoreParams, String, PasswordHolder)
 * @see ClientAuthSSLSocketFactory#newInstance(LoadKeyStoreParams, LoadKeyStoreParams, String, PasswordHolder, TrustStoreSSLSocketFactory.FactoryParameters)
 * @see ClientAuthSSLSocketFactory#newInstance(Collection, KeyStore, String, PasswordHolder, TrustStoreSSLSocketFactory.FactoryParameters)
 * @see ClientAuthSSLSocketFactory#newInstance(KeyStore, KeyStore, String, PasswordHolder)
 * @see ClientAuthSSLSocketFactory#newInstance(KeyStore, KeyStore, String, PasswordHolder, TrustStoreSSLSocketFactory.FactoryParameters)
 */
public class ClientAuthSSLSocketFactory extends TrustStoreSSLSocketFactory
{
    //------------------
    // Common aliases...
    //------------------

    /**
     * Creates a new instance of this class using the key store specified.
     *
     * @param keyStorePath path to a local file containing the private key store to use.  This private key store must
     * also be a trust store that includes the certificate that the remote server is using for SSL/TLS.
     * @param keyStorePassword password for the key store.
     * @param keyStoreType type of key store.
     * @param trustStorePath path to a local file containing the trust store to use.
     * @param trustStorePassword password for the trust store.
     * @param trustStoreType type of trust store.
     * @param clientKeyAlias alias to use when choosing the client key alias.  If no value provided, then the first client
     * key alias in the keystore is used.
     * @param keyPassword password for the client certificate that is authorized against the server.
     *
     * @return constructed instance.
     *
     * @throws FileNotFoundException if key store or trust store cannot be found.
     * @throws IOException if an I/O error occurs opening or reading either files containing the key store or trust
     * store.
     * @throws GeneralSecurityException if an error occurs initializing the SSL context associated with this socket factory.
     */
    public static SSLSocketFactory newInstance(String keyStorePath, PasswordHolder keyStorePassword, String keyStoreType, String trustStorePath, PasswordHolder trustStorePassword, String trustStoreType, String clientKeyAlias, PasswordHolder keyPassword) throws FileNotFoundException, IOException, GeneralSecurityException
    {
        // Same as the nine-argument form, with no extra factory parameters.
        return newInstance(keyStorePath, keyStorePassword, keyStoreType, trustStorePath, trustStorePassword,
                trustStoreType, clientKeyAlias, keyPassword, null);
    }

    /**
     * Creates a new instance of this class using the key store specified.
     *
     * @param keyStorePath path to a local file containing the private key store to use.  This private key store must
     * also be a trust store that includes the certificate that the remote server is using for SSL/TLS.
     * @param keyStorePassword password for the key store.
     * @param keyStoreType type of key store.
     * @param trustStorePath path to a local file containing the trust store to use.
     * @param trustStorePassword password for the trust store.
     * @param trustStoreType type of trust store.
     * @param clientKeyAlias alias to use when choosing the client key alias.  If no value provided, then the first client
     * key alias in the keystore is used.
     * @param keyPassword password for the client certificate that is authorized against the server.
     * @param parameters optional additional parameters to use for constructing the factory; otherwise <code>null</code>.
     *
     * @return constructed instance.
     *
     * @throws FileNotFoundException if key store or trust store cannot be found.
     * @throws IOException if an I/O error occurs opening or reading either files containing the key store or trust
     * store.
     * @throws GeneralSecurityException if an error occurs initializing the SSL context associated with this socket factory.
     */
    public static SSLSocketFactory newInstance(String keyStorePath, PasswordHolder keyStorePassword, String keyStoreType, String trustStorePath, PasswordHolder trustStorePassword, String trustStoreType, String clientKeyAlias, PasswordHolder keyPassword, FactoryParameters parameters) throws FileNotFoundException, IOException, GeneralSecurityException
    {
        // The paths are only turned into File objects here. A null path throws
        // NullPointerException from the File constructor.
        return newInstance(new File(keyStorePath), keyStorePassword, keyStoreType, new File(trustStorePath),
                trustStorePassword, trustStoreType, clientKeyAlias, keyPassword, parameters);
    }

    /**
     * Creates a new instance of this class using the key store specified.
     *
     * @param keyStoreFile file to load private key store containing both the client certificate and trusted CA
     * certificates from.
     * @param keyStorePassword password for the key store.
     * @param keyStoreType type of key store.
     * @param trustStoreFile file to load trust store.
     * @param trustStorePassword password for the trust store.
     * @param trustStoreType type of trust store.
     * @param clientKeyAlias alias to use when choosing the client key alias.  If no value provided, then the first client
     * key alias in the keystore is used.
     * @param keyPassword password for the client certificate that is authorized against the server.
     *
     * @return constructed instance.
     *
     * @throws FileNotFoundException if key store or trust store cannot be found.
     * @throws IOException if an I/O error occurs opening or reading either files containing the key store or trust
     * store.
     * @throws GeneralSecurityException if an error occurs initializing the SSL context associated with this socket factory.
     */
    public static SSLSocketFactory newInstance(File keyStoreFile, PasswordHolder keyStorePassword, String keyStoreType, File trustStoreFile, PasswordHolder trustStorePassword, String trustStoreType, String clientKeyAlias, PasswordHolder keyPassword) throws FileNotFoundException, IOException, GeneralSecurityException
    {
        // Same as the nine-argument form, with no extra factory parameters.
        return newInstance(keyStoreFile, keyStorePassword, keyStoreType, trustStoreFile, trustStorePassword,
                trustStoreType, clientKeyAlias, keyPassword, null);
    }

    /**
     * Creates a new instance of this class using the key store specified.
     *
     * @param keyStoreFile file to load private key store containing both the client certificate and trusted CA
     * certificates from.
     * @param keyStorePassword password for the key store.
     * @param keyStoreType type of key store.
     * @param trustStoreFile file to load trust store.
     * @param trustStorePassword password for the trust store.
     * @param trustStoreType type of trust store.
     * @param clientKeyAlias alias to use when choosing the client key alias.  If no value provided, then the first client
     * key alias in the keystore is used.
     * @param keyPassword password for the client certificate that is authorized against the server.
     * @param parameters optional additional parameters to use for constructing the factory; otherwise <code>null</code>.
     *
     * @return constructed instance.
     *
     * @throws FileNotFoundException if key store or trust store cannot be found.
     * @throws IOException if an I/O error occurs opening or reading either files containing the key store or trust
     * store.
     * @throws GeneralSecurityException if an error occurs initializing the SSL context associated with this socket factory.
     */
    public static SSLSocketFactory newInstance(File keyStoreFile, PasswordHolder keyStorePassword, String keyStoreType, File trustStoreFile, PasswordHolder trustStorePassword, String trustStoreType, String clientKeyAlias, PasswordHolder keyPassword, FactoryParameters parameters) throws FileNotFoundException, IOException, GeneralSecurityException
    {
        // Each store is described by its file, password and type. Loading happens later, in the
        // collection overload.
        return newInstance(new LoadKeyStoreParams(keyStoreFile, keyStorePassword, keyStoreType),
                new LoadKeyStoreParams(trustStoreFile, trustStorePassword, trustStoreType), clientKeyAlias,
                keyPassword, parameters);
    }

    /**
     * Creates a new instance of this class using the parameters given.
     *
     * @param keyStoreParams key store to load private key store containing both the client certificate and trusted CA
     * certificates from.
     * @param trustStoreParams trust store to load.
     * @param clientKeyAlias alias to use when choosing the client key alias.  If no value provided, then the first client
     * key alias in the keystore is used.
     * @param keyPassword password for the client certificate that is authorized against the server.
     *
     * @return constructed instance.
     *
     * @throws FileNotFoundException if key store or trust store cannot be found.
     * @throws IOException if an I/O error occurs opening or reading either files containing the key store or trust
     * store.
     * @throws GeneralSecurityException if an error occurs initializing the SSL context associated with this socket factory.
     */
    public static SSLSocketFactory newInstance(LoadKeyStoreParams keyStoreParams, LoadKeyStoreParams trustStoreParams, String clientKeyAlias, PasswordHolder keyPassword) throws FileNotFoundException, IOException, GeneralSecurityException
    {
        // Same as the five-argument form, with no extra factory parameters.
        return newInstance(keyStoreParams, trustStoreParams, clientKeyAlias, keyPassword, null);
    }

    /**
     * Creates a new instance of this class using the parameters given.
     *
     * @param keyStoreParams key store to load private key store containing both the client certificate and trusted CA
     * certificates from.
     * @param trustStoreParams trust store to load.
     * @param clientKeyAlias alias to use when choosing the client key alias.  If no value provided, then the first client
     * key alias in the keystore is used.
     * @param keyPassword password for the client certificate that is authorized against the server.
     * @param parameters optional additional parameters to use for constructing the factory; otherwise <code>null</code>.
     *
     * @return constructed instance.
     *
     * @throws FileNotFoundException if key store or trust store cannot be found.
     * @throws IOException if an I/O error occurs opening or reading either files containing the key store or trust
     * store.
     * @throws GeneralSecurityException if an error occurs initializing the SSL context associated with this socket factory.
     */
    public static SSLSocketFactory newInstance(LoadKeyStoreParams keyStoreParams, LoadKeyStoreParams trustStoreParams, String clientKeyAlias, PasswordHolder keyPassword, FactoryParameters parameters) throws FileNotFoundException, IOException, GeneralSecurityException
    {
        // The single trust store becomes a one-element immutable set.
        return newInstance(Collections.singleton(trustStoreParams), keyStoreParams, clientKeyAlias, keyPassword,
                parameters);
    }

    /**
     * Creates a new instance of this class using the parameters given.
     *
     * @param trustStoreParams trust stores to load.
     * @param keyStoreParams key store to load private key store containing both the client certificate and trusted CA
     * certificates from.
     * @param clientKeyAlias alias to use when choosing the client key alias.  If no value provided, then the first client
     * key alias in the keystore is used.
     * @param keyPassword password for the client certificate that is authorized against the server.
     * @param parameters optional additional parameters to use for constructing the factory; otherwise <code>null</code>.
     *
     * @return constructed instance.
     *
     * @throws FileNotFoundException if key store or trust store cannot be found.
     * @throws IOException if an I/O error occurs opening or reading either files containing the key store or trust
     * store.
     * @throws GeneralSecurityException if an error occurs initializing the SSL context associated with this socket factory.
     */
    public static SSLSocketFactory newInstance(Collection <? extends LoadKeyStoreParams> trustStoreParams, LoadKeyStoreParams keyStoreParams, String clientKeyAlias, PasswordHolder keyPassword, FactoryParameters parameters) throws FileNotFoundException, IOException, GeneralSecurityException
    {
        // Trust stores load in iteration order, before the key store. The first failure stops
        // everything, and no factory is built.
        Collection <KeyStore> trustStores = new ArrayList<KeyStore>(trustStoreParams.size());
        for (LoadKeyStoreParams current : trustStoreParams)
        {
            try
            {
                trustStores.add(current.getKeyStore());
            }
            catch (KeyStoreException ksx)
            {
                // A KeyStoreException caused by an IOException is unwrapped, so callers see the
                // I/O failure as the throws clause describes. Any other cause propagates as the
                // KeyStoreException, which is a GeneralSecurityException.
                if (ksx.getCause() instanceof IOException)
                {
                    throw (IOException)ksx.getCause();
                }
                else
                {
                    throw ksx;
                }
            }
        }

        KeyStore keyStore;
        try
        {
            keyStore = keyStoreParams.getKeyStore();
        }
        catch (KeyStoreException ksx)
        {
            // The key store failure is unwrapped the same way as the trust store failures.
            if (ksx.getCause() instanceof IOException)
            {
                throw (IOException)ksx.getCause();
            }
            else
            {
                throw ksx;
            }
        }

        // Key managers are built only after every store has loaded. A bad key password is
        // therefore reported after all files have been read.
        return new ClientAuthSSLSocketFactory(trustStores, constructKeyManagers(keyStore, clientKeyAlias,
                keyPassword), parameters);
    }

    /**
     * Creates a new instance of this class using the trust store and key store specified.
     *
     * @param trustStore trust store to use.
     * @param keyStore private key store containing both the client certificate and trusted CA certificates.
     * @param clientKeyAlias alias to use when choosing the client key alias.  If no value provided, then the first client
     * key alias in the keystore is used.
     * @param keyPassword password for the client certificate that is authorized against the server.
     *
     * @return constructed instance.
     *
     * @throws GeneralSecurityException if an error occurs initializing the SSL context associated with this socket factory.
     */
    public static SSLSocketFactory newInstance(KeyStore trustStore, KeyStore keyStore, String clientKeyAlias, PasswordHolder keyPassword) throws GeneralSecurityException
    {
        // Same as the five-argument form, with no extra factory parameters.
        return newInstance(trustStore, keyStore, clientKeyAlias, keyPassword, null);
    }

    /**
     * Creates a new instance of this class using the trust store and key store specified.
     *
     * @param trustStore trust store to use.
     * @param keyStore private key store containing both the client certificate and trusted CA certificates.
     * @param clientKeyAlias alias to use when choosing the client key alias.  If no value provided, then the first client
     * key alias in the keystore is used.
     * @param keyPassword password for the client certificate that is authorized against the server.
     * @param parameters optional additional parameters to use for constructing the factory; otherwise <code>null</code>.
     *
     * @return constructed instance.
     *
     * @throws GeneralSecurityException if an error occurs initializing the SSL context associated with this socket factory.
     */
    public static SSLSocketFactory newInstance(KeyStore trustStore, KeyStore keyStore, String clientKeyAlias, PasswordHolder keyPassword, FactoryParameters parameters) throws GeneralSecurityException
    {
        // The single trust store becomes a one-element immutable set.
        return newInstance(Collections.singleton(trustStore), keyStore, clientKeyAlias, keyPassword, parameters);
    }

    /**
     * Creates a new instance of this class using the trust stores and key store specified.
     *
     * @param trustStores trust stores to use.
     * @param keyStore private key store containing both the client certificate and trusted CA certificates.
     * @param clientKeyAlias alias to use when choosing the client key alias.  If no value provided, then the first client
     * key alias in the keystore is used.
     * @param keyPassword password for the client certificate that is authorized against the server.
     * @param parameters optional additional parameters to use for constructing the factory; otherwise <code>null</code>.
     *
     * @return constructed instance.
     *
     * @throws GeneralSecurityException if an error occurs initializing the SSL context associated with this socket factory.
     */
    public static SSLSocketFactory newInstance(Collection <? extends KeyStore> trustStores, KeyStore keyStore, String clientKeyAlias, PasswordHolder keyPassword, FactoryParameters parameters) throws GeneralSecurityException
    {
        // The stores arrive already loaded, so no I/O exceptions can occur here.
        return new ClientAuthSSLSocketFactory(trustStores, constructKeyManagers(keyStore, clientKeyAlias, keyPassword),
                parameters);
    }

    /**
     * Creates a new instance of this class using the trust manager and key store specified.
     *
     * @param trustManagers trust managers to use server certificate trust verification.
     * @param keyStoreParams private key store containing both the client certificate and trusted CA certificates.
     * @param clientKeyAlias alias to use when choosing the client key alias.  If no value provided, then the first client
     * key alias in the keystore is used.
     * @param keyPassword password for the client certificate that is authorized against the server.
     * @param parameters optional additional parameters to use for constructing the factory; otherwise <code>null</code>.
     *
     * @return constructed instance.
     *
     * @throws FileNotFoundException if key store could not be found.
     * @throws IOException if an I/O error occurs reading the key store.
     * @throws GeneralSecurityException if an error occurs initializing the SSL context associated with this socket factory.
     */
    public static SSLSocketFactory newInstance(TrustManager[] trustManagers, LoadKeyStoreParams keyStoreParams, String clientKeyAlias, PasswordHolder keyPassword, FactoryParameters parameters) throws FileNotFoundException, IOException, GeneralSecurityException
    {
        // A KeyStoreException from loading propagates as it is. Its cause is not unwrapped in this
        // overload.
        return newInstance(trustManagers, keyStoreParams.getKeyStore(), clientKeyAlias, keyPassword, parameters);
    }

    /**
     * Creates a new instance of this class using the trust manager and key store specified.
     *
     * @param trustManagers trust managers to use server certificate trust verification.
     * @param keyStore private key store containing both the client certificate and trusted CA certificates.
     * @param clientKeyAlias alias to use when choosing the client key alias.  If no value provided, then the first client
     * key alias in the keystore is used.
     * @param keyPassword password for the client certificate that is authorized against the server.
     * @param parameters optional additional parameters to use for constructing the factory; otherwise <code>null</code>.
     *
     * @return constructed instance.
     *
     * @throws GeneralSecurityException if an error occurs initializing the SSL context associated with this socket factory.
     */
    public static SSLSocketFactory newInstance(TrustManager[] trustManagers, KeyStore keyStore, String clientKeyAlias, PasswordHolder keyPassword, FactoryParameters parameters) throws GeneralSecurityException
    {
        // The trust managers are used as given, and no trust store is loaded.
        return new ClientAuthSSLSocketFactory(trustManagers, constructKeyManagers(keyStore, clientKeyAlias,
                keyPassword), parameters);
    }

    /**
     * Builds the key managers for the key store, wrapping each X.509 key manager so that the given client key alias
     * is chosen when defined.  SunX509 is used as its key manager knows the key store's own aliases.
     */
    private static KeyManager[] constructKeyManagers(KeyStore keyStore, String clientKeyAlias, PasswordHolder keyPassword) throws UnrecoverableKeyException, KeyStoreException, NoSuchAlgorithmException
    {
        // getInstance throws NoSuchAlgorithmException when no installed provider offers SunX509.
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("SunX509");
        // One password is used for the private keys of this store. keyPassword must not be null,
        // since getPassword is called on it.
        keyManagerFactory.init(keyStore, keyPassword.getPassword());

        KeyManager[] mgrs = keyManagerFactory.getKeyManagers();
        // Same length and order as the factory's output. Managers that are not X509KeyManager pass
        // through unwrapped.
        KeyManager[] rvKeyManagers = new KeyManager[mgrs.length];
        for (int i = 0; i < mgrs.length; i++)
        {
            if (mgrs[i] instanceof X509KeyManager)
            {
                // When no alias is defined, the wrapper leaves the alias choice to the delegate.
                rvKeyManagers[i] = new ClientAuthKeyManager((X509KeyManager) mgrs[i], clientKeyAlias);
            }
            else
            {
                rvKeyManagers[i] = mgrs[i];
            }
        }

        return rvKeyManagers;
    }

    /**
     * Constructs a new instance for usage with the specified parameters.
     *
     * @param trustStores trust store(s) used as CA certificate chain for SSL socket factory.
     * @param myKeyManagers key managers to use to store client's private key.
     * @param parameters optional additional parameters to use for constructing the factory; otherwise <code>null</code>.
     *
     * @throws GeneralSecurityException if an error occurs setting up the factory.
     */
    protected ClientAuthSSLSocketFactory(Collection <? extends KeyStore> trustStores, KeyManager[] myKeyManagers, FactoryParameters parameters) throws GeneralSecurityException
    {
        super(trustStores, myKeyManagers, parameters);
    }

    /**
     * Constructs a new instance for usage with the specified parameters.
     *
     * @param trustManagers trust managers used as CA certificate chain for SSL socket factory.
     * @param myKeyManagers key managers to use to store client's private key.
     * @param parameters optional additional parameters to use for constructing the factory; otherwise <code>null</code>.
     *
     * @throws GeneralSecurityException if an error occurs setting up the factory.
     */
    protected ClientAuthSSLSocketFactory(TrustManager[] trustManagers, KeyManager[] myKeyManagers, FactoryParameters parameters) throws GeneralSecurityException
    {
        super(trustManagers, myKeyManagers, parameters);
    }

    /**
     * Extends X509ExtendedKeyManager so that SSLEngine handshakes reach chooseEngineClientAlias.
     * Only the client alias choice is changed; every other call goes to the delegate.
     */
    private static class ClientAuthKeyManager extends X509ExtendedKeyManager
    {
        private final X509KeyManager m_delegate;
        private final String m_clientKeyAlias;

        ClientAuthKeyManager(X509KeyManager delegate, String clientKeyAlias)
        {
            super();
            m_delegate = delegate;
            m_clientKeyAlias = clientKeyAlias;
        }

        protected X509KeyManager getDelegate()
        {
            return m_delegate;
        }

        protected String getClientKeyAlias()
        {
            return m_clientKeyAlias;
        }

        @Override
        public String chooseEngineClientAlias(String[] keyType, Principal[] issuers, SSLEngine engine)
        {
            // A defined alias is returned without comparing it to keyType or issuers. Whether it
            // names a usable key is left to getPrivateKey and getCertificateChain on the delegate.
            if (StringUtil.isDefined(getClientKeyAlias()))
            {
                return getClientKeyAlias();
            }

            // A delegate without the engine-aware method falls back to the socket variant, called
            // with a null socket.
            if (getDelegate() instanceof X509ExtendedKeyManager)
            {
                return ((X509ExtendedKeyManager) getDelegate()).chooseEngineClientAlias(keyType, issuers, engine);
            }

            return getDelegate().chooseClientAlias(keyType, issuers, null);
        }

        @Override
        public String chooseEngineServerAlias(String keyType, Principal[] issuers, SSLEngine engine)
        {
            // X509ExtendedKeyManager's default returns null, so no server alias is chosen through
            // an SSLEngine.
            return super.chooseEngineServerAlias(keyType, issuers, engine);
        }

        @Override
        public String[] getClientAliases(String keyType, Principal[] issuers)
        {
            return getDelegate().getClientAliases(keyType, issuers);
        }

        @Override
        public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket)
        {
            // Same rule as chooseEngineClientAlias, applied to socket-based handshakes.
            if (StringUtil.isDefined(getClientKeyAlias()))
            {
                return getClientKeyAlias();
            }

            return getDelegate().chooseClientAlias(keyType, issuers, socket);
        }

        @Override
        public String[] getServerAliases(String keyType, Principal[] issuers)
        {
            return getDelegate().getServerAliases(keyType, issuers);
        }

        @Override
        public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket)
        {
            return getDelegate().chooseServerAlias(keyType, issuers, socket);
        }

        @Override
        public X509Certificate[] getCertificateChain(String alias)
        {
            return getDelegate().getCertificateChain(alias);
        }

        @Override
        public PrivateKey getPrivateKey(String alias)
        {
            return getDelegate().getPrivateKey(alias);
        }
    }
}
