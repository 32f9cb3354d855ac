package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.exception.CoreException;
import internal.atlaslite.jcce.interfaces.base.HasDisplayName;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * An object that can be turned into an XML document for encryption.
 * 
 * This interface extends HasDisplayName so that objects can
 * be identified by name.
 *
 */
public interface XMLEncryptableObject extends HasDisplayName
{
    /**
     * Builds this object into an xml document.
     * 
     * @param docToBuild The node to build into
     * @return xml document
     */
    Document toDocument( Node docToBuild ) throws CoreException;

    
}
