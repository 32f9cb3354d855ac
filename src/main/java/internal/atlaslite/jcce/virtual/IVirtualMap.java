/*
 * Contract for an AutoCloseable store of byte arrays keyed by strings. Each put carries an expiry
 * time in milliseconds since 1970, touch sets a new one, and the remove methods take either one
 * key or a collection of keys.
 */
package internal.atlaslite.jcce.virtual;

import java.util.Collection;

public interface IVirtualMap 
	extends AutoCloseable
{
	// ***** Constants *****
	public static final long INFINITE_EXPIRE_TIME = -1;
	
	// ***** Actions *****
	void put(String sKey, 
				long lExpireTimeMSSince1970,
				byte[] byBytes)
        throws Exception;
	
	byte[] get(String sKey)
		throws Exception;
	
	boolean touch(String sKey, 
				long lExpireTimeMSSince1970)
		throws Exception;
	
	boolean remove(String sKey)
		throws Exception;
	
	boolean remove(Collection<String> colKeys)
		throws Exception;
	
	long size()
		throws Exception;

    // statistics
	String toString(int iIndent);	
}
