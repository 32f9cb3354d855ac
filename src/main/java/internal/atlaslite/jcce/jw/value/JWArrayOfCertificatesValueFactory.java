/*
 * Creates JWArrayOfCertificatesValue instances and holds the one X.509 CertificateFactory that
 * those values use to parse certificates. The factory is built on first use through a
 * LazyAllocator instead of at class load. The flag methods report the value as both a JSON string
 * type and a JSON array type.
 */
package internal.atlaslite.jcce.jw.value;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.LazyAllocator;

import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;

public class JWArrayOfCertificatesValueFactory
    implements JWValueFactory <Collection <? extends X509Certificate>>
{
    /**
     * Holds no per-instance state, so this single instance can be shared.
     */
    public static final JWArrayOfCertificatesValueFactory INSTANCE =
        new JWArrayOfCertificatesValueFactory ();
    
    
    
    /**
     * allocate cannot throw a checked exception, so the lack of an X.509 provider surfaces as an
     * IllegalStateException from the first getX509CertificateFactory call.
     */
    private static final LazyAllocator <CertificateFactory> SINGLETON = new LazyAllocator <> (
        new LazyAllocator.HasAllocate<CertificateFactory> ()
        {
            @Override
            public CertificateFactory allocate ()
            {
                try
                {
                    return ( CertificateFactory.getInstance ("X.509") );
                }
                catch (CertificateException e)
                {
                    throw new IllegalStateException ("Unable to create X.509 certificate factory", e);
                }
            } 
        }
    );
    
    
    public static CertificateFactory getX509CertificateFactory ()
    {
        // Delegates to SINGLETON, whose allocate callback above builds the factory.
        return ( SINGLETON.get () );
    }
    
    
    @SuppressWarnings("unchecked")
    @Override
    public Class <? extends Collection <? extends X509Certificate>> getValueClass ()
    {
        // Unchecked because a parameterized collection class cannot be written as a class literal.
        return ( CollectionUtil.getCollectionClass (X509Certificate.class) );
    }
    
    
    @Override
    public JWArrayOfCertificatesValue newValue (Collection <? extends X509Certificate> value)
    {
        return ( new JWArrayOfCertificatesValue (value) );
    }
    
    
    @Override
    public JWArrayOfCertificatesValue newValue ()
    {
        return ( new JWArrayOfCertificatesValue () );
    }
    
    
    @Override
    public boolean isJsonString ()
    {
        // Both this and isJsonArray return true.
        return ( true );
    }
    
    
    @Override
    public boolean isJsonArray ()
    {
        return ( true );
    }
}
