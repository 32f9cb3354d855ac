/*
 * Holds an int duration setting expressed in a fixed TimeUnit, overriding only TemplateIntValue's
 * attribute parsing and writing so XMLUtil's period helpers receive the units and the default.
 */
package internal.atlaslite.jcce.xml;

import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.QName;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.util.concurrent.TimeUnit;

import org.w3c.dom.Element;

public class TemplateIntPeriodValue extends TemplateIntValue
{
    private final TimeUnit m_units;
    
    public TemplateIntPeriodValue( Namespace ns , String name ,  TimeUnit units ,  int defaultValue )
    {
        super( ns , name , defaultValue );
        // A null unit falls back to seconds, so getUnits never returns null.
        m_units = units != null ? units : TimeUnit.SECONDS;
    }
    public TemplateIntPeriodValue( String name ,  TimeUnit units , int defaultValue )
    {
        this(Namespace.NULL,name,units,defaultValue);
    }
    /**
     * The units that should be used to personalize the formatting.
     * @return - the time units for this value.
     */
    public TimeUnit getUnits()
    {
        return m_units;
    }
    @Override
    protected Integer readAttribute( Element element , QName qname )
    {
        // Null unless StringUtil.isDefined accepts the raw text; otherwise the period parser
        // converts it using getUnits and falls back to the default.
        Integer value = null;
        String  attrValue = XMLUtil.getAttributeNS(element, qname.getNamespace() , qname.getLocalName());
        if ( StringUtil.isDefined(attrValue) )
            value = Integer.valueOf(XMLUtil.getIntegerPeriodAttributeNS(element,qname.getNamespace(),qname.getLocalName() , getUnits(), getDefaultValue()));
        return value;
    }
    @Override
    protected void writeAttribute( Element element , QName qname , Integer value )
    {
        // Passes the units and the default alongside the value so XMLUtil formats the period
        // against them.
        XMLUtil.setPeriodAttributeNS(element,qname.getNamespace(),qname.getLocalName(),getUnits(),value,getDefaultValue());
    }
}
