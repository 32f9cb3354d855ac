/*
 * Binds a boolean setting to a namespaced XML attribute, converting between the attribute text and
 * a Boolean through XMLUtil, with the constructor's default passed as the parse fallback.
 */
package internal.atlaslite.jcce.xml;

import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.QName;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import org.w3c.dom.Element;

public class TemplateBooleanValue extends XMLTemplateValue<Boolean>
{
    public TemplateBooleanValue( String name , boolean defaultValue )
    {
        super(name,defaultValue);
    }
    public TemplateBooleanValue( Namespace ns , String name , boolean defaultValue )
    {
        super( ns , name , defaultValue );
    }
    @Override
    protected Boolean readAttribute( Element element , QName qname )
    {
        // Stays null unless StringUtil.isDefined accepts the raw text, so parsing happens only
        // then, with the default handed to XMLUtil as fallback.
        Boolean value = null;
        String  attrValue = XMLUtil.getAttributeNS(element, qname.getNamespace() , qname.getLocalName());
        if ( StringUtil.isDefined(attrValue) )
            value = Boolean.valueOf(XMLUtil.getBooleanAttributeNS(element,qname.getNamespace(),qname.getLocalName(),getDefaultValue()));
        return value;
    }
    @Override
    protected void writeAttribute( Element element , QName qname , Boolean value )
    {
        XMLUtil.setAttributeNS(element,qname.getNamespace(),qname.getLocalName(),value);
    }
    public boolean get()
    {
        return getInternal();
    }
    public void set( boolean b )
    {
        setValue(b);
    }
    @Override
    public boolean equals( Object o )
    {
        // Equal only when the superclass comparison agrees and the other object is also a
        // TemplateBooleanValue.
        return (super.equals(o)) && (o instanceof TemplateBooleanValue);
    }
}
