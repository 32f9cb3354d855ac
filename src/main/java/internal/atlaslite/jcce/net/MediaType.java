/*
 * Maps media-type strings, such as a Content-Type value, to enum constants, each holding a primary
 * string, a collection of accepted strings and a coarse Type category. fromString drops any
 * parameters after ';' and picks the first constant, in declaration order, whose accepted strings
 * contain the rest, falling back to a caller-given default. toXml and the toContentType overloads
 * always write the primary string, optionally followed by a charset parameter. The two getSubtypes
 * overloads filter all constants, one by the top-level part of the primary string and one by Type.
 */
package internal.atlaslite.jcce.net;

import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Optional trailing arguments add alternate accepted strings, so APPLICATION_AT_JWT also parses
 * from the bare "at+jwt" and APPLICATION_X_JAR from "application/x-java-archive", while toXml
 * still returns only the first string; if two constants ever accepted the same string, the one
 * declared earlier would win in fromString.
 */
public enum MediaType implements XMLEnum<MediaType>
{   UNSUPPORTED            ("unsupported",                     Type.UNSUPPORTED                                                        )

,   APPLICATION_JAVASCRIPT ("application/javascript",          Type.JSONP                                                              )
,   APPLICATION_JSON       ("application/json",                Type.JSON                                                               )

,   APPLICATION_OCTET_STREAM ("application/octet-stream",                       Type.OCTETS                                                 )

,   APPLICATION_FORM_URLENCODED ("application/x-www-form-urlencoded",           Type.OTHER                                                  )

,   APPLICATION_SOAP_XML     ("application/soap+xml",                                          Type.XML                                    )
,   APPLICATION_XML          ("application/xml",                                               Type.XML                                    )

,   APPLICATION_ZIP          ("application/zip",                                Type.OTHER                                                  )

,   APPLICATION_SQL          ("application/sql",                                Type.OTHER                                                  )

,   APPLICATION_PKIX_CRL     ("application/pkix-crl",                           Type.OTHER                                                  )
,   APPLICATION_OCSP_REQUEST ("application/ocsp-request",                      Type.OTHER                                                  )
,   APPLICATION_OCSP_RESPONSE("application/ocsp-response",                     Type.OTHER                                                  )

,   APPLICATION_JWT                 ("application/jwt",                         Type.OTHER                                                  )
,   APPLICATION_JWK                 ("application/jwk+json",                    Type.OTHER                                                  )
,   APPLICATION_JWK_SET             ("application/jwk-set+json",                Type.OTHER                                                  )

,   APPLICATION_AT_JWT              ("application/at+jwt",                      Type.OTHER          , new String[] { "at+jwt"                   }         )
,   APPLICATION_DPOP_JWT            ("application/dpop+jwt",                    Type.OTHER          , new String[] { "dpop_jwt"                 }         )
,   APPLICATION_AUTHZ_REQ_JWT       ("application/oauth-authz-req+jwt",         Type.OTHER          , new String[] { "oauth-authz-req+jwt"      }         )
,   APPLICATION_SECEVENT_JWT        ("application/secevent+jwt",                Type.OTHER          , new String[] { "secevent+jwt"             }         )
,   APPLICATION_TOKEN_INTROSPECTION_JWT
                                    ("application/token-introspection+jwt",     Type.OTHER          , new String[] { "token-introspection+jwt"  }         )

,   APPLICATION_PKIX_CERT    ("application/pkix-cert",                          Type.OCTETS                                                 )
,   APPLICATION_X_PEM_FILE   ("application/x-pem-file",                         Type.OCTETS                                                 )
,   APPLICATION_X_JAVA_KEYSTORE("application/x-java-keystore",                  Type.OCTETS                                                 )

,   APPLICATION_X_JAR               ("application/x-jar",                       Type.OCTETS,            "application/x-java-archive"                              )

,   IMAGE_GIF                ("image/gif",                                      Type.IMAGE                                                  )
,   IMAGE_JPEG               ("image/jpeg",                                     Type.IMAGE                                                  )
,   IMAGE_PNG                ("image/png",                                      Type.IMAGE                                                  )

,   MULTIPART_FORMDATA       ("multipart/form-data",                            Type.OTHER                                                  )
,   MULTIPART_MIXED          ("multipart/mixed",                                Type.OTHER                                                  )

,   TEXT_CSS                 ("text/css",                                       Type.OTHER                                                  )
,   TEXT_CSV                 ("text/csv",                                       Type.OTHER                                                  )
,   TEXT_HTML                ("text/html",                                      Type.HTML                                                   )
,   TEXT_PLAIN               ("text/plain",                                     Type.TEXT                                                   )
,   TEXT_XML                 ("text/xml",                                       Type.XML                                                    )
;

    /**
     * Several constants share a category, so getSubtypes(Type) can return more than one constant,
     * for example three each for XML and IMAGE.
     */
    public enum Type
    {   JSON                                        // For example: application/json
    ,   JSONP                                       // For example: application/javascript
    ,   HTML                                        // For example: text/html
    ,   IMAGE                                       // For example: image/gif, image/jpeg, or image/png
    ,   XML                                         // For example: application/soap+xml, text/xml, or application/xml
    ,   OCTETS                                      // For example: application/octet-stream
    ,   OTHER                                       // For example: application/jwt, multipart/form-data, text/css, text/csv, etc...
    ,   TEXT                                        // For example: text/plain
    ,   UNSUPPORTED                                 // Definitely unsupported type
    }

    private final String m_xmlValue;
    /**
     * Built once per constant by XMLEnumImpl from the primary value, the alternates and the
     * isIgnoreCase() setting; fromString matches against this collection, not against m_xmlValue
     * directly.
     */
    private final Collection<? extends String> m_xmlValues;
    private final Type m_type;

    /**
     * The alternates are varargs, so a constant may pass none, a String[] or a single bare string.
     */
    MediaType(String xmlValue, Type type, String... xmlValueAltArray)
    {   m_xmlValue  = xmlValue;
        m_xmlValues = XMLEnumImpl.getEnumXmlValues(isIgnoreCase(), xmlValue, xmlValueAltArray);
        m_type      = type;
    }

    public Type getType()
    {   return m_type;
    }

    /**
     * Returns defaultValue, or UNSUPPORTED when that is null, if the string is not defined by
     * StringUtil.isDefined or matches no constant; for example "application/json; charset=UTF-8"
     * is cut to "application/json" and gives APPLICATION_JSON, while "image/webp" gives the
     * default.
     */
    public static MediaType fromString(String xmlValue, MediaType defaultValue)
    {   MediaType mediaType = (defaultValue != null) ? defaultValue : MediaType.UNSUPPORTED;

        if ( StringUtil.isDefined(xmlValue) )
        {
            // Only when a ';' is present is the remainder trimmed; input without ';' is compared
            // exactly as given, surrounding spaces included.
            int pos = xmlValue.indexOf(';');

            if ( pos >= 0 )
            {   xmlValue = xmlValue.substring(0, pos).trim();
            }

            for ( int i = 0; i < MediaType.values().length; i++ )
            {   MediaType candidate = MediaType.values()[i];

                // Whether case is ignored depends on how the candidate's accepted-string
                // collection was built, not on this loop.
                if ( candidate.xmlValues().contains(xmlValue) )
                {   mediaType = candidate;
                    // Pushing i past the end stops the loop, so the earliest declared match is
                    // kept.
                    i = MediaType.values().length;
                }
            }
        }

        return mediaType;
    }

    public static MediaType fromString(String xmlValue)
    {   return fromString(xmlValue, MediaType.UNSUPPORTED);
    }

    /**
     * Using this as the default makes an unrecognised string parse back to the receiver constant
     * rather than to UNSUPPORTED.
     */
    @Override
    public MediaType fromXml(String xmlValue)
    {   return fromString(xmlValue, this);
    }

    /**
     * Matches only primary strings, case-sensitively, against the argument plus '/'; "image"
     * becomes "image/" and collects IMAGE_GIF, IMAGE_JPEG and IMAGE_PNG, while null becomes
     * "null/" and yields an empty list. The result is a new, modifiable ArrayList.
     */
    public static Collection<? extends MediaType> getSubtypes(String mediaType)
    {   String baseType = mediaType + '/';
        Collection<MediaType> rv = new ArrayList<>();

        for ( MediaType mt : MediaType.values() )
        {
            if ( mt.toXml().startsWith(baseType) )
            {   rv.add(mt);
            }
        }

        return rv;
    }

    /**
     * Unlike the String overload, a null argument yields an empty list and the result is an
     * unmodifiable view, in declaration order.
     */
    public static Collection<? extends MediaType> getSubtypes(Type type)
    {   if ( type == null )
        {   return Collections.emptyList();
        }

        Collection<MediaType> rv = new ArrayList<>(MediaType.values().length);

        for ( MediaType mt : MediaType.values() )
        {
            if ( mt.getType() == type )
            {   rv.add(mt);
            }
        }
        return Collections.<MediaType>unmodifiableCollection(rv);
    }

    @Override
    public String toXml()
    {   return m_xmlValue;
    }

    public String toContentType()
    {   return toContentType((Charset) null);
    }

    /**
     * Charset.forName throws for illegal or unsupported names and yields the canonical name, so
     * TEXT_PLAIN.toContentType("utf-8") returns "text/plain; charset=UTF-8"; an undefined name
     * gives the bare type.
     */
    public String toContentType(String charset)
    {   String rv;

        if ( StringUtil.isDefined(charset) )
        {   rv = toContentType(Charset.forName(charset));
        }
        else
        {   rv = toContentType();
        }

        return rv;
    }

    /**
     * A null charset yields just the primary string, for example "application/json".
     */
    public String toContentType(Charset charset)
    {   StringBuilder sb = new StringBuilder();

        sb.append(toXml());

        if ( charset != null )
        {   sb.append("; charset=").append(charset.name());
        }

        return sb.toString();
    }

    @Override
    public MediaType[] enumValues()
    {   return MediaType.values();
    }

    @Override
    public Collection<? extends String> xmlValues()
    {   return m_xmlValues;
    }

}
