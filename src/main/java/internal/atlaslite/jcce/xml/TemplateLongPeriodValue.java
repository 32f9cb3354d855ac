/*
 * Holds a long duration setting in a fixed TimeUnit, replacing TemplateLongValue's attribute
 * reading and writing with XMLUtil's period helpers fed by the units and the default.
 */
package internal.atlaslite.jcce.xml;

import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.QName;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.util.concurrent.TimeUnit;

import org.w3c.dom.Element;

public class TemplateLongPeriodValue extends TemplateLongValue
{
    private final TimeUnit m_units;
    
    public TemplateLongPeriodValue( Namespace ns , String name ,  TimeUnit units ,  long defaultValue )
    {
        super( ns , name , defaultValue );
        // Seconds are used when no unit is given, so getUnits never returns null.
        m_units = units != null ? units : TimeUnit.SECONDS;
    }
    public TemplateLongPeriodValue( String name ,  TimeUnit units , long defaultValue )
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
    protected Long readAttribute( Element element , QName qname )
    {
        // Null unless StringUtil.isDefined accepts the raw text; otherwise XMLUtil parses the
        // period using getUnits with the default as fallback.
        Long value = null;
        String  attrValue = XMLUtil.getAttributeNS(element, qname.getNamespace() , qname.getLocalName());
        if ( StringUtil.isDefined(attrValue) )
            value = Long.valueOf(XMLUtil.getLongPeriodAttributeNS(element,qname.getNamespace(),qname.getLocalName(),getUnits(), getDefaultValue()));
        return value;
    }
    @Override
    protected void writeAttribute( Element element , QName qname , Long value )
    {
        // The value must be non-null because longValue unboxes it before XMLUtil formats it with
        // the units and default.
        XMLUtil.setPeriodAttributeNS(element,qname.getNamespace(),qname.getLocalName(),getUnits(),value.longValue(),getDefaultValue());
    }
}
