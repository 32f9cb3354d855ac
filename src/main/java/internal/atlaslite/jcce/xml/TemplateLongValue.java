/*
 * Binds a long setting to a namespaced XML attribute via XMLUtil, with primitive get and set over
 * the Long type parameter.
 */
package internal.atlaslite.jcce.xml;

import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.QName;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import org.w3c.dom.Element;

public class TemplateLongValue extends XMLTemplateValue<Long>
{
    public TemplateLongValue( Namespace ns , String name , long defaultValue )
    {
        super( ns , name , defaultValue );
    }
    public TemplateLongValue( String name , long defaultValue )
    {
        super( name , defaultValue );
    }
    @Override
    protected Long readAttribute( Element element , QName qname )
    {
        // Null unless StringUtil.isDefined accepts the raw text; then XMLUtil parses a long, given
        // the default as fallback.
        Long value = null;
        String  attrValue = XMLUtil.getAttributeNS(element, qname.getNamespace() , qname.getLocalName());
        if ( StringUtil.isDefined(attrValue) )
            value = Long.valueOf(XMLUtil.getLongAttributeNS(element,qname.getNamespace(),qname.getLocalName(),getDefaultValue()));
        return value;
    }
    @Override
    protected void writeAttribute( Element element , QName qname , Long value )
    {
        // The value must not be null, since longValue unboxes it.
        XMLUtil.setAttributeNS(element,qname.getNamespace(),qname.getLocalName(),value.longValue());
    }
    public long get()
    {
        // Unboxes the Long from getInternal to a primitive.
        return getInternal();
    }
    public void set( long value )
    {
        setValue(value);
    }
    
    @Override
    public boolean equals( Object o )
    {
        // Also requires a TemplateLongValue, which admits TemplateLongPeriodValue because that
        // subclass keeps this equals.
        return (super.equals(o)) && (o instanceof TemplateLongValue);
    }
}
