/*
 * Binds an int setting to a namespaced XML attribute via XMLUtil, exposing primitive get and set
 * over the Integer type parameter.
 */
package internal.atlaslite.jcce.xml;

import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.QName;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import org.w3c.dom.Element;

public class TemplateIntValue extends XMLTemplateValue<Integer>
{
    public TemplateIntValue( Namespace ns , String name , int defaultValue )
    {
        super( ns , name , defaultValue );
    }
    public TemplateIntValue( String name , int defaultValue )
    {
        super( name , defaultValue );
    }
    @Override
    protected Integer readAttribute( Element element , QName qname )
    {
        // Null unless StringUtil.isDefined accepts the raw text; then XMLUtil parses it as an
        // integer, given the default as fallback.
        Integer value = null;
        String  attrValue = XMLUtil.getAttributeNS(element, qname.getNamespace() , qname.getLocalName());
        if ( StringUtil.isDefined(attrValue) )
            value = Integer.valueOf(XMLUtil.getIntegerAttributeNS(element,qname.getNamespace(),qname.getLocalName(),getDefaultValue()));
        return value;
    }
    @Override
    protected void writeAttribute( Element element , QName qname , Integer value )
    {
        XMLUtil.setAttributeNS(element,qname.getNamespace(),qname.getLocalName(),value);
    }
    public int get()
    {
        // Unboxes the Integer from getInternal into an int.
        return getInternal();
    }
    public void set( int value )
    {
        setValue(value);
    }
    
    @Override
    public boolean equals( Object o )
    {
        // Also demands the other object be a TemplateIntValue, which admits the period subclass
        // since it does not override equals.
        return (super.equals(o)) && (o instanceof TemplateIntValue);
    }
}
