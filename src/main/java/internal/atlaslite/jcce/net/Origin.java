/*
 * Derives a web origin from a URI: a lower-cased scheme and host plus a port, kept in two string
 * forms. The serialized form always carries a port and drives equality, hashing, ordering and
 * isValid, while the external form keeps the port only when the URI gave a positive one and is
 * what buildString and toString print. A null or undefined string, or a URI lacking a defined
 * scheme or host, gives the opaque origin whose two forms are both the NULL constant.
 */
package internal.atlaslite.jcce.net;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.uri.GenericURI;
import internal.atlaslite.jcce.uri.UriDeconstructor;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.util.TcpUtil;

public class Origin implements Comparable<Origin>, HasBuildString
{   public static final String NULL = "null";

    private final String m_serialized;
    private final String m_external;

    public Origin(String uri)
    {   this(StringUtil.isDefined(uri) ? new GenericURI(uri) : null);
    }

    public Origin(UriDeconstructor uriDec)
    {   String serialized = NULL;
        String external   = NULL;

        if (    uriDec != null
             && StringUtil.isDefined(uriDec.getScheme())
             && StringUtil.isDefined(uriDec.getHost())
           )
        {   CharSequence scheme = Origin.iAsciiCasemapToLower(uriDec.getScheme()    );
            CharSequence host   = Origin.iAsciiCasemapToLower(uriDec.getHost()      );
            int port = TcpUtil.getPort(scheme, uriDec.getPort());

            serialized = scheme +  "://" + host + ':' + Integer.toString(port);

            external = scheme +  "://" + host;

            if ( uriDec.getPort() > 0 )
            {   external = external + ':' + Integer.toString(uriDec.getPort());
            }

        }

        m_serialized = serialized;
        m_external   = external;
    }

    /**
     * Lowers only ASCII A–Z, adding 'a'-'A' = 32, so 'H' (72) becomes 104, 'h'; other code points,
     * including non-ASCII letters, are left as they are. The first pass returns the input itself
     * when nothing needs changing.
     */
    private static CharSequence iAsciiCasemapToLower(CharSequence cs)
    {
        boolean hasUpper = false;

        for ( int cp : StringUtil.codePoints(cs) )
        {
            if ( cp >= 'A' && cp <= 'Z' )
            {   hasUpper = true;
                break;
            }
        }

        CharSequence rv;

        if ( hasUpper )
        {
            StringBuilder sb = new StringBuilder(cs.length());

            for ( int cp : StringUtil.codePoints(cs) )
            {   sb.appendCodePoint(cp >= 'A' && cp <= 'Z' ? 'a'+cp-'A' : cp);
            }

            rv = sb;
        }
        else
        {   rv = cs;
        }

        return rv;
    }

    protected String getSerialized()
    {   return m_serialized;
    }

    protected String getExternal()
    {   return m_external;
    }

    /**
     * Identity comparison holds because the field is the NULL constant itself only on the opaque
     * path; a built serialized value is always a fresh concatenation.
     */
    public boolean isValid()
    {   return getSerialized() != NULL;
    }

    @Override
    public int compareTo(Origin other)
    {   return StringUtil.CS_CASE_COMPARATOR.compare(this.getSerialized(), other != null ? other.getSerialized() : null);
    }

    @Override
    public StringBuilder buildString(StringBuilder rv, int depth)
    {
        return rv
            .append(StringUtil.getIndent(depth)).append(getExternal());
    }

    @Override
    public int hashCode()
    {
        // Hashes only the serialized form, the same field equals compares, so external-form
        // differences such as an omitted port affect neither.
        int hashCode = HashCodeUtil.hash(0, getSerialized());

        return hashCode;
    }

    @Override
    public boolean equals(Object obj)
    {   if ( this == obj)
        {   return true;
        }

        if ( obj instanceof Origin )
        {
            Origin other = (Origin) obj;

            return
                    StringUtil.areReferencesEqual(this.getSerialized(), other.getSerialized())
                ;
        }

        return false;
    }

    @Override
    public final String toString()
    {   return buildString(new StringBuilder(), 0).toString();
    }
}
