package internal.atlaslite.jcce.interfaces.security;

import javax.net.ssl.SSLSocketFactory;

/**
 * A "SSL Sockets Factory" interface.
 *
 */
public interface HasSSLSocketFactory
{
	/**
	 * Returns the "SSL Sockets Factory" instance.
	 * 
	 * @return The "SSL Sockets Factory" instance.
	 */
	public SSLSocketFactory getSSLSocketFactory();
}
