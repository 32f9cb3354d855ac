/*
 * Binds an enum setting to a namespaced XML attribute, reading and writing it through XMLUtil and
 * rendering values by their toXml form. A non-null default is required at construction, and set
 * replaces null with that default.
 */
package internal.atlaslite.jcce.xml;

import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.QName;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import org.w3c.dom.Element;

public class TemplateEnumValue<T extends Enum<T> & XMLEnum<T>> extends XMLTemplateValue<T>
{
    public TemplateEnumValue( String name , T defaultValue )
    {
        super(name,defaultValue);
        // The check can only follow the super call, since Java requires super first; a null
        // default still makes construction throw.
        if ( defaultValue == null )
            throw new IllegalArgumentException("Enum value default may not be null.");
    }
    public TemplateEnumValue( Namespace ns , String name , T defaultValue )
    {
        super( ns , name , defaultValue);
        if ( defaultValue == null )
            throw new IllegalArgumentException("Enum value default may not be null.");
    }
    @Override
    protected T readAttribute( Element element , QName qname )
    {
        // Null unless StringUtil.isDefined accepts the raw text; then XMLUtil parses it with the
        // default as fallback.
        T value = null;
        String  attrValue = XMLUtil.getAttributeNS(element, qname.getNamespace() , qname.getLocalName());
        if ( StringUtil.isDefined(attrValue) )
            value = XMLUtil.getEnumAttributeNS(element,qname.getNamespace(),qname.getLocalName(),getDefaultValue());
        return value;
    }
    @Override
    protected void writeAttribute( Element element , QName qname , T value )
    {
        XMLUtil.setAttributeNS(element,qname.getNamespace(),qname.getLocalName(),value);
    }
    public T get()
    {
        return getInternal();
    }
    public void set( T value )
    {
        // Null is swapped for the default, so null never reaches setValue from here.
        setValue( value != null ? value : getDefaultValue() );
    }
    @Override
    protected void appendValue( StringBuilder sb , T value )
    {
        // A null value appends nothing.
        if ( value != null )
            sb.append( value.toXml() );
    }
    
    @Override
    public boolean equals( Object o )
    {
        return (super.equals(o)) && (o instanceof TemplateEnumValue<?>);
    }
}
