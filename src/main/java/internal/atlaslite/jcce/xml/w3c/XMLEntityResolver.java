/*
 * Supplies the parent resolver with a fixed list of six schema file names and two DTD file names,
 * so instances differ only by the path given to the constructor.
 */
package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.exception.CoreException;
import internal.atlaslite.jcce.util.CollectionUtil;

import java.util.Collection;

/**
 * Create a resolver that will resolve the given list of resources from the
 * same location as this current class was loaded (from a jar in general).
 */
public class XMLEntityResolver extends ParserPoolEntityResolver
{

    private static final String XML_SCHEMA_ID = "xml.xsd";

    private static final String XMLSIG_SCHEMA_ID = "xmldsig-core-schema.xsd";

    public static final String SOAP11ENV_SCHEMA_ID = "soap-envelope.xsd";

    private static final String XPATH2_SCHEMA_ID = "xmldsig-filter2.xsd";

    private static final String XSD_EXC_C14N = "exc-c14n.xsd";

    private static final String XSD_LIB_XENC = "xenc-schema.xsd";

    private static final String DTD_XML1 = "XMLSchema.dtd";

    private static final String DTD_XML2 = "datatypes.dtd";

    /**
     * Schema names handed to the superclass; the public SOAP envelope name is listed here
     * alongside the private ones.
     */
    private static final Collection<? extends String> SCHEMA_NAMES =
        CollectionUtil.finalCollection(
            XMLSIG_SCHEMA_ID,
            XPATH2_SCHEMA_ID,
            SOAP11ENV_SCHEMA_ID,
            XML_SCHEMA_ID,
            XSD_EXC_C14N,
            XSD_LIB_XENC);

    private static final Collection<? extends String> DTD_NAMES =
        CollectionUtil.finalCollection(
            DTD_XML1,
            DTD_XML2);

    /**
     * The path is passed on unchanged with both name lists; any CoreException comes from the
     * superclass constructor.
     */
    public XMLEntityResolver( String path )
        throws CoreException
    {
        super( path, SCHEMA_NAMES, DTD_NAMES );
    }
}
