package internal.atlaslite.jcce.statistics.spectrometer;

import internal.atlaslite.jcce.statistics.spectrometer.unitspaces.IUnitSpaceFormatter;
import internal.atlaslite.jcce.util.DateTimeUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.xml.exception.XmlTransformException;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.util.Stack;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An implementation of the ISpectrometerFormatter interface that
 *  formats spectrometer data as xml.
 */
public class SpectrometerFormatterXml implements ISpectrometerFormatter
{
    /**
     * m_parent is the node now being written to, and m_parentStack holds the nodes to return to.
     * Once m_bExceptionState is set it stays set, and the building callbacks skip their work.
     */
    private IUnitSpaceFormatter m_unitSpaceFormatter;
    private String m_strSpectrometerChainTag;
    private String m_strSpectrometerTag;
    private int m_iSpectrometerCount;
    private Document m_document;
    private Node m_parent;
    private boolean m_bOriginalParentWasElement;
    private Namespace m_namespace;
    private boolean m_bShowUnitSpaces=true;
    private String m_strResult;
    private boolean m_bExceptionState=false;
    private Stack<Node> m_parentStack;
    
    public static final String SPECTROMETER_CHAIN_TAG_DEFAULT="SpectrometerChain";
    public static final String SPECTROMETER_TAG_DEFAULT="Spectrometer";

    
    /**
     * Creates a formatter for assembling an XML result.
     * @param unitSpaceFormatter the unitspace formatter that this
     *  formatter will use.
     */
    public SpectrometerFormatterXml(
        IUnitSpaceFormatter unitSpaceFormatter)
    {
        // A null parent makes the formatter build its own new document.
        this(null,unitSpaceFormatter);
    }
    
    /**
     * Creates a formatter that can assemble spectrometer data to the
     *  given element. The parent element does not have to be assembled
     *  in a document. If the parent element is already assembled then
     *  only the children Node spectrometer results are appended.
     * @param parent the element to append to, or null to create a new document.
     * @param unitSpaceFormatter the unitspace formatter that this
     *  formatter will use.
     */
    public SpectrometerFormatterXml(
        Element parent,
        IUnitSpaceFormatter unitSpaceFormatter)
    {
        m_unitSpaceFormatter=unitSpaceFormatter;
        m_strSpectrometerChainTag=SPECTROMETER_CHAIN_TAG_DEFAULT;
        m_strSpectrometerTag=SPECTROMETER_TAG_DEFAULT;
        m_namespace=Namespace.NULL;
        m_parent=parent;
        // Without a parent, the document itself is the root that the first element is appended to.
        if(null==m_parent)
        {
           m_document=XMLUtil.newDocument();
           m_parent=m_document;
        }
        else
        {
            m_document=m_parent.getOwnerDocument();
            // When writing into a caller's element, getResult returns an empty string and
            // handleException leaves no error text. The caller's tree holds the output.
            m_bOriginalParentWasElement=true;
        }
        m_parentStack=new Stack<Node>();
    }
    
    /**
     * Sets the namespace used by this formatter. The default namespace is the
     *  NULL namespace. <b>Important</b>: a namespace can only be set on a new document
     *  The namespace of the referenced parent will not be changed on an incoming
     *  parent element.
     * @param namespace sets the new namespace used by this formatter.
     */
    public void setNamespace(
        Namespace namespace)
    {
        m_namespace=namespace;
    }
    
    /**
     * Sets the spectrometer chain element tag for this formatter. <code>validateTag()</code>
     *  is used to validate the new tag.
     * @param tag new spectrometer chain element tag
     * @see #validateTag(String)
     * @see #SPECTROMETER_CHAIN_TAG_DEFAULT
     */
    public void setSpectrometerChainTag(
        String tag)
    {
        // An invalid or null tag falls back to the default chain tag.
        m_strSpectrometerChainTag=validateTag(tag,SPECTROMETER_CHAIN_TAG_DEFAULT);
    }
    
    /**
     * Sets the spectrometer element tag for this formatter. <code>validateTag()</code>
     *  is used to validate the new tag.
     * @param tag new spectrometer element tag
     * @see #validateTag(String)
     * @see #SPECTROMETER_TAG_DEFAULT
     */
    public void setSpectrometerTag(
        String tag)
    {
        m_strSpectrometerTag=validateTag(tag,SPECTROMETER_TAG_DEFAULT);
    }
    
    /**
     * Checks to see if the given string can be used as a valid XML element
     *  tag. If the string is null or not valid it is returned. If it
     *  is valid and contains spaces, the returned value has the spaces 
     *  removed.
     * @param strTag XML element string to validate.
     * @return returns the given string unchanged if it is not a valid XML element tag name. Returns
     *  the string with any spaces removed if it is a valid XML element tag name.
     */
    public static String validateTag(
        String strTag)
    {
        // The tag is passed as its own default, so a null or invalid tag comes back unchanged
        // rather than replaced.
        return validateTag(strTag,strTag);
    }

    /**
     * A valid tag is returned with spaces removed; otherwise defaultString is returned. For
     * example, "My Tag" comes back as "MyTag" if XMLUtil accepts it.
     */
    public static String validateTag(
        String strTag,
        String defaultString)
    {
        String strResult=defaultString;
        boolean bValidResult=(null!=strTag) ? XMLUtil.okForXML(strTag) : false;
        if(bValidResult)
        {
            //No spaces are accepted in XML element names
            strResult=StringUtil.replaceSubString(strTag," ","");
        }
        return strResult;
    }
    
    /**
     * True if this formatter will add unitspace elements to the spectrometer 
     *  element results.
     * @param bShowUnitSpaces true to add unitspace child elements to the spectrometer
     *  element results.
     */
    public void setShowUnitSpaces(
        boolean bShowUnitSpaces)
    {
        m_bShowUnitSpaces=bShowUnitSpaces;
    }
    
    /**
     * Adds element tags for the given spectrometer chain size.
     */
    public void startSpectrometerChain(
        int spectrometerCount)
    {
        if(!m_bExceptionState)
        {
            m_iSpectrometerCount=spectrometerCount;
            // The chain wrapper element is added only when there is more than one spectrometer.
            // endSpectrometerChain uses the same test to decide whether to pop, so the two must
            // stay in step.
            if(1<m_iSpectrometerCount)
            {
                if(!m_bExceptionState)
                {
                    try
                    {
                        Element ePushParent=XMLUtil.createElementNS(m_document,m_namespace,m_strSpectrometerChainTag);
                        m_parent.appendChild(ePushParent);
                        // The old parent is pushed before switching, so endSpectrometerChain can
                        // restore it.
                        m_parentStack.push(m_parent);
                        m_parent=ePushParent;
                    }
                    catch(DOMException exc)
                    {
                        handleException(exc);
                    }
                }
            }
        }
    }
    
    /**
     * Creates a child spectrometer element and sets the index attribute
     *  to the spectrometerIdx value. If the startTimeMilliseconds is present
     *  in the method call then the start time attributes are set.
     */
    public void startSpectrometer(
        int spectrometerIdx,
        long startTimeMilliseconds)
    {
        if(!m_bExceptionState)
        {
            // Every startSpectrometer pushes one node, and endSpectrometer pops one. Calls must be
            // paired, or later spectrometers nest inside earlier ones.
            Element ePushParent=XMLUtil.createElementNS(m_document,m_namespace,m_strSpectrometerTag);
            m_parent.appendChild(ePushParent);
            m_parentStack.push(m_parent);
            m_parent=ePushParent;
            XMLUtil.setAttributeNS((Element)m_parent,Namespace.NULL,"Index",spectrometerIdx);
            //Include the start time information if present
            if(0!=startTimeMilliseconds)
            {
                XMLUtil.setAttributeNS((Element)m_parent,Namespace.NULL,"StartTimeMilliseconds",startTimeMilliseconds);
                XMLUtil.setAttributeNS((Element)m_parent,Namespace.NULL,"StartTimeDisplayName",DateTimeUtil.getTime(DateTimeUtil.DF_MDHMSM,startTimeMilliseconds));
            }
        }
    }
            
    /**
     * Sets the spectrometer <code>Id</code> and <code>DisplayName</code>
     *  spectrometer attributes.
     */
    public void identifiers(
        String strDisplayName,
        String strId)
    {
        if(!m_bExceptionState)
        {
            XMLUtil.setAttributeNS((Element)m_parent,Namespace.NULL,"Id",strId);
            XMLUtil.setAttributeNS((Element)m_parent,Namespace.NULL,"DisplayName",strDisplayName);
        }
    }
            
    /**
     * Sets the spectrometer <code>UnitSpaceMoveInterval</code> and 
     *  <code>UnitSpaceMoveIntervalAge</code> spectrometer  attributes.
     */
    public void interval(
        long unitSpaceMoveInterval,
        long unitSpaceMoveIntervalAge)
    {
        if(!m_bExceptionState)
        {
            XMLUtil.setAttributeNS((Element)m_parent,Namespace.NULL,"UnitSpaceMoveInterval",unitSpaceMoveInterval);
            XMLUtil.setAttributeNS((Element)m_parent,Namespace.NULL,"UnitSpaceMoveIntervalAge",unitSpaceMoveIntervalAge);
        }
    }
        
    /**
     * Sets the spectrometer <code>NumericEventCount</code> 
     *  spectrometer  attribute.
     */
    public void count(
        long nCount)
    {
        if(!m_bExceptionState)
        {
            XMLUtil.setAttributeNS((Element)m_parent,Namespace.NULL,"NumericEventCount",nCount);
        }
    }
                
    /**
     * Sets the spectrometer <code>max</code>,<code>min</code> and 
     *  <code>mean</code> spectrometer  attributes.
     */
    public void satistics(
        Spectrometer.BasicStatistics statistics)
    {
        if(!m_bExceptionState)
        {
            // These attribute names are lower case, unlike the other spectrometer attributes.
            XMLUtil.setAttributeNS((Element)m_parent,Namespace.NULL,"max",statistics.getMaximum());
            XMLUtil.setAttributeNS((Element)m_parent,Namespace.NULL,"min",statistics.getMinimum());
            XMLUtil.setAttributeNS((Element)m_parent,Namespace.NULL,"mean",statistics.getMean());
        }
    }
        
    public IUnitSpaceFormatter getUnitSpaceFormatter()
    {
        return m_unitSpaceFormatter;
    }
    
    /**
     * Sets the spectrometer <code>UnitSpacesCount</code> spectrometer attribute.
     */
    public void startUnitSpaces(
        int unitSpaceCount,
        int unitSpacesSelected)
    {
        if(!m_bExceptionState)
        {
            // Only the total count is recorded; unitSpacesSelected is not written.
            XMLUtil.setAttributeNS((Element)m_parent,Namespace.NULL,"UnitSpacesCount",unitSpaceCount);
        }
    }
    
    /**
     * Sets the unitspace name, start, end, and count attributes under
     *  a "UnitSpace" element.
     * @param nUnitSpaceNth the <code>Index</code> attribute of the unitspace element.
     * @param nStartRange the <code>StartRange</code> attribute of the unitspace element.
     * @param nEndRange the <code>EndRange</code> attribute of the unitspace element.
     * @param strName the <code>Name</code> attribute of the unitspace element.
     * @param count the <code>Count</code> attribute of the unitspace element.
     */
    public void unitSpace(
        int nUnitSpaceNth,
        long nStartRange,
        long nEndRange,
        String strName,
        long count)
    {
        if(!m_bExceptionState)
        {
            try
            {
                // Empty unit spaces are never written. setShowUnitSpaces(false) leaves out all of
                // them while keeping the UnitSpacesCount attribute.
                if((0<count)&&m_bShowUnitSpaces)
                {
                    Element unitSpaceElement=XMLUtil.createElementNS(m_document,m_namespace,"UnitSpace");
                    m_parent.appendChild(unitSpaceElement);
                    XMLUtil.setAttributeNS(unitSpaceElement,Namespace.NULL,"Index",nUnitSpaceNth);
                    XMLUtil.setAttributeNS(unitSpaceElement,Namespace.NULL,"Name",strName);
                    XMLUtil.setAttributeNS(unitSpaceElement,Namespace.NULL,"StartRange",nStartRange);
                    XMLUtil.setAttributeNS(unitSpaceElement,Namespace.NULL,"EndRange",nEndRange);
                    XMLUtil.setAttributeNS(unitSpaceElement,Namespace.NULL,"Count",count);
                }
            }
            catch(DOMException exc)
            {
                handleException(exc);
            }
        }
    }
    
    /**
     * Currently has no actions.
     */
    public void endUnitSpaces(
        int unitSpaceCount,
        int unitSpacesSelected)
    {
        //Currently has no action.
    }

    /**
     * Causes the formatter to close the spectrometer element so that
     *  additional spectrometer can be assembled.
     */
    public void endSpectrometer(
        int spectrometerIdx)
    {
        if(!m_bExceptionState)
        {
            // This returns to the chain element, or to the original parent, so the next
            // spectrometer becomes a sibling.
            m_parent=m_parentStack.pop();
        }
    }

    public void endSpectrometerChain()
    {
        // This uses the same more-than-one test as startSpectrometerChain, so the pop matches the
        // wrapper push.
        if(1<m_iSpectrometerCount)
        {
            if(!m_bExceptionState)
            {
                m_parent=m_parentStack.pop();
            }
        }
    }
    

    /**
     * Gets the xml serialized string of the spectrometer. If an exception occurs during
     *  assembly of the spectrometer xml, the exception information is returned.
     */
    public String getResult()
    {
        // The result is built once and cached. Later calls return the same string even if more
        // data was added afterwards.
        if(null==m_strResult)
        {
            if(!m_bOriginalParentWasElement)
            {
                try
                {
                    // The document is serialized only when this formatter created it.
                    m_strResult=XMLUtil.documentToString(m_document,true);
                }
                catch(XmlTransformException exc)
                {
                    handleException(exc);
                }
            }
            else
            {
                m_strResult="";
            }
        }
        return m_strResult;
    }
    
    /**
     * If an exception occurs during assembly of the spectrometer xml, this 
     *  information is returned as xml with the exception information.
     * @param exc the exception that stopped the assembly.
     */
    private void handleException(
        Exception exc)
    {
        // This latches the exception state, so later callbacks add nothing more.
        m_bExceptionState=true;
        // With its own document, the formatter replaces the result with a single Error element,
        // and getResult then returns that instead of serializing.
        if(!m_bOriginalParentWasElement)
        {
            StringBuilder sb=new StringBuilder(512);
            sb.append("<Error");
            sb.append(" name=\"");
            sb.append(exc.getClass().getSimpleName());
            sb.append("\"");
            sb.append(" message=\"");
            // The message is passed through fixForXML because it is placed inside an attribute
            // value.
            sb.append(XMLUtil.fixForXML(exc.getMessage()));
            sb.append("\"");
            sb.append(" />\n");
            m_strResult=sb.toString();
        }
    }
}
