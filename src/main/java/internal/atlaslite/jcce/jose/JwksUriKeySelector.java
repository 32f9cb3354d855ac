/*
 * Downloads a JWK set from a URI on first use and hands every key lookup to a JWKeySetSelector
 * built from it. The constructors only configure the factory with a TLS socket factory, hostname
 * verifier, trust store and logger; nothing is fetched until a lookup calls getSelector. That
 * method and refreshKeys share the cached selector under a read/write lock: a reader takes it as
 * it is, and a missing one is built under the write lock. Lookup methods turn load failures into
 * IllegalStateException, because they declare no checked exceptions.
 */
package internal.atlaslite.jcce.jose;

import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.jwk.HasJWKeySet;
import internal.atlaslite.jcce.jwk.JWKeySet;
import internal.atlaslite.jcce.jwk.JWKeySetFactory;
import internal.atlaslite.jcce.logging.CommonLogger;
import internal.atlaslite.jcce.net.HttpException;
import internal.atlaslite.jcce.util.ReadWriteLock;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

import javax.crypto.SecretKey;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

public class JwksUriKeySelector
    implements JOSEKeySelector, HasJWKeySet
{
    // Fields
    private final ReadWriteLock   m_lock = new ReadWriteLock();

    /**
     * Never null or empty; checked in the constructor.
     */
    private final String          m_uri;
    private final JWKeySetFactory m_factory;
    /**
     * Cached selector; null before the first load, after refreshKeys clears it, and after a failed
     * fetch. Read and written only under m_lock.
     */
    private       JWKeySetSelector      m_selector;
    
    
    // Constructors
    public JwksUriKeySelector(String uri)
    {
        // Every optional setting is null, and those nulls are handed to the factory as they are.
        this(uri, null, null, null, null);
    }

    public JwksUriKeySelector(String uri, CommonLogger logger)
    {
        this(uri, null, null, null, logger);
    }

    public JwksUriKeySelector(String uri, SSLSocketFactory socketFactory)
    {
        this(uri, socketFactory, null, null, null);
    }

    public JwksUriKeySelector(String uri, SSLSocketFactory socketFactory, CommonLogger logger)
    {
        this(uri, socketFactory, null, null, logger);
    }

    public JwksUriKeySelector(String uri, SSLSocketFactory socketFactory, HostnameVerifier hostnameVerifier)
    {
        this(uri, socketFactory, hostnameVerifier, null, null);
    }

    public JwksUriKeySelector(String uri, SSLSocketFactory socketFactory, HostnameVerifier hostnameVerifier, KeyStore trustStore, CommonLogger logger)
    {
        super();
        
        // Rejected here so a bad URI fails at construction rather than on the first lookup.
        if (!StringUtil.isDefined(uri))
        {
            throw new IllegalArgumentException("JWKS uri may not be null or empty.");
        }
        
        m_uri = uri;
        // The factory gets the logger at creation and the TLS settings afterwards.
        m_factory = JWKeySetFactory.getNewInstance(logger);
        m_factory.setSocketFactory(socketFactory);
        m_factory.setHostnameVerifier(hostnameVerifier);
        m_factory.setTrustStore(trustStore);
    }

    
    
    // Properties
    protected ReadWriteLock getLock()
    {
        return m_lock;
    }

    protected String getUri()
    {
        return m_uri;
    }

    protected JWKeySetFactory getFactory()
    {
        return m_factory;
    }

    protected JWKeySetSelector getSelector()
    throws MalformedURLException, JWValidationException, IOException, HttpException
    {
        JWKeySetSelector result;
        
        // A read lock is enough to pick up a selector that is already built.
        try (ReadWriteLock.LockState lockState = getLock().lockForRead())
        {
            result = m_selector;
        }
        
        if (result == null)
        {
            // The cache is checked again under the write lock, because another thread may have
            // loaded the set between releasing the read lock and taking this one; without it the
            // URI would be fetched twice.
            try (ReadWriteLock.LockState lockState = getLock().lockForWrite())
            {
                if (m_selector == null)
                {
                    // The fetched set goes through JWKeySetSelector's constructor, which throws
                    // IllegalArgumentException for an empty set, and its operation is always
                    // CONSUMPTION.
                    JWKeySet keys = getFactory().newInstanceFromProvider(getUri());
                    m_selector = new JWKeySetSelector(keys);
                }
                result = m_selector;
            }
        }
        
        return result;
    }


    @Override
    public boolean canRefreshKeys()
    {
        return true;
    }

    @Override
    public boolean refreshKeys()
    throws HttpException, IOException
    {
        try (ReadWriteLock.LockState lockState = getLock().lockForWrite())
        {
            // The old state is noted before clearing, so the result can say whether anything
            // changed.
            boolean selectorExisted = (m_selector != null) ? true : false;
            int oldHash = (m_selector != null) ? m_selector.hashCode() : 0;
            // Clearing forces getSelector to fetch again; if that fetch throws, the cache stays
            // null and the next lookup retries the URI.
            m_selector = null;
            
            // This will possibly refresh our local selector.  If we weren't previously holding a selector, 
            // it'll have been retrieved for the first time.
            try
            {
                getSelector();
            }
            catch (JWValidationException jwsvex)
            {
                // Wrapped because this method declares only HttpException and IOException.
                throw new IOException(jwsvex);
            }
            
            // A first load always counts as a change.
            if (!selectorExisted)
            {
                return true;
            }
            
            // Otherwise the answer compares the hash codes of the new and old selector objects.
            return (m_selector.hashCode() != oldHash);
        }
    }

    public JWKeySet getKeySet()
    throws MalformedURLException, JWValidationException, IOException, HttpException
    {
        // Unlike getJwks, this lets the checked load exceptions reach the caller.
        return getSelector().getKeys();
    }


    @Override
    public PublicKey getPublicKey(String algorithm)
    {
        try
        {
            return getSelector().getPublicKey(algorithm);
        }
        catch (JWValidationException | IOException | HttpException ex)
        {
            // A null return means the set loaded but held no fitting key; a failed load surfaces
            // here instead, with the URI in the message.
            throw new IllegalStateException("Error obtaining JWKS from "+getUri(), ex);
        }
    }

    @Override
    public PublicKey getPublicKey(String algorithm, String keyId)
    {
        try
        {
            return getSelector().getPublicKey(algorithm, keyId);
        }
        catch (JWValidationException | IOException | HttpException ex)
        {
            throw new IllegalStateException("Error obtaining JWKS from "+getUri(), ex);
        }
    }

    @Override
    public PublicKey getPublicKey(String algorithm, byte[] thumbprint)
    {
        try
        {
            return getSelector().getPublicKey(algorithm, thumbprint);
        }
        catch (JWValidationException | IOException | HttpException ex)
        {
            throw new IllegalStateException("Error obtaining JWKS from "+getUri(), ex);
        }
    }

    @Override
    public PublicKey getPublicKey(String algorithm, X509Certificate certificate)
    {
        try
        {
            return getSelector().getPublicKey(algorithm, certificate);
        }
        catch (JWValidationException | IOException | HttpException ex)
        {
            throw new IllegalStateException("Error obtaining JWKS from "+getUri(), ex);
        }
    }

    @Override
    public PublicKey getPublicKey(String algorithm, PublicKey publicKey)
    {
        try
        {
            return getSelector().getPublicKey(algorithm, publicKey);
        }
        catch (JWValidationException | IOException | HttpException ex)
        {
            throw new IllegalStateException("Error obtaining JWKS from "+getUri(), ex);
        }
    }

    
    @Override
    public PrivateKey getPrivateKey(String algorithm)
    {
        try
        {
            return getSelector().getPrivateKey(algorithm);
        }
        catch (JWValidationException | IOException | HttpException ex)
        {
            throw new IllegalStateException("Error obtaining JWKS from "+getUri(), ex);
        }
    }

    @Override
    public PrivateKey getPrivateKey(String algorithm, String keyId)
    {
        try
        {
            return getSelector().getPrivateKey(algorithm, keyId);
        }
        catch (JWValidationException | IOException | HttpException ex)
        {
            throw new IllegalStateException("Error obtaining JWKS from "+getUri(), ex);
        }
    }

    @Override
    public PrivateKey getPrivateKey(String algorithm, byte[] thumbprint)
    {
        try
        {
            return getSelector().getPrivateKey(algorithm, thumbprint);
        }
        catch (JWValidationException | IOException | HttpException ex)
        {
            throw new IllegalStateException("Error obtaining JWKS from "+getUri(), ex);
        }
    }

    @Override
    public PrivateKey getPrivateKey(String algorithm, X509Certificate certificate)
    {
        try
        {
            return getSelector().getPrivateKey(algorithm, certificate);
        }
        catch (JWValidationException | IOException | HttpException ex)
        {
            throw new IllegalStateException("Error obtaining JWKS from "+getUri(), ex);
        }
    }

    @Override
    public PrivateKey getPrivateKey(String algorithm, PublicKey publicKey)
    {
        try
        {
            return getSelector().getPrivateKey(algorithm, publicKey);
        }
        catch (JWValidationException | IOException | HttpException ex)
        {
            throw new IllegalStateException("Error obtaining JWKS from "+getUri(), ex);
        }
    }

    
    @Override
    public SecretKey getSymmetricKey(String algorithm)
    {
        try
        {
            return getSelector().getSymmetricKey(algorithm);
        }
        catch (JWValidationException | IOException | HttpException ex)
        {
            throw new IllegalStateException("Error obtaining JWKS from "+getUri(), ex);
        }
    }

    @Override
    public SecretKey getSymmetricKey(String algorithm, String keyId)
    {
        try
        {
            return getSelector().getSymmetricKey(algorithm, keyId);
        }
        catch (JWValidationException | IOException | HttpException ex)
        {
            throw new IllegalStateException("Error obtaining JWKS from "+getUri(), ex);
        }
    }


    @Override
    public JWKeySet getJwks()
    {
        try
        {
            return getSelector().getJwks();
        }
        catch (JWValidationException | IOException | HttpException ex)
        {
            throw new IllegalStateException("Error obtaining JWKS from "+getUri(), ex);
        }
    }

    @Override
    public boolean isJwksRefreshable()
    {
        // refreshJwks shares the behaviour and result of refreshKeys.
        return true;
    }

    @Override
    public boolean refreshJwks()
    throws UnsupportedOperationException, IOException, HttpException
    {
        return refreshKeys();
    }

}
