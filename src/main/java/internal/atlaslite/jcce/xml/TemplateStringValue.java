/*
 * Binds a String setting to a namespaced XML attribute and records whether set was ever called, so
 * isSet reports true after set even when the superclass would not; copy carries that flag across.
 */
package internal.atlaslite.jcce.xml;

import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.QName;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import org.w3c.dom.Element;

public class TemplateStringValue extends XMLTemplateValue<String>
{
    /**
     * Turned on only by set, or copied from another TemplateStringValue in copy; nothing here
     * clears it.
     */
    private boolean m_explicitlySet = false;
    public TemplateStringValue( String name )
    {
        this( name , null );
    }
    
    public TemplateStringValue( String name , String defaultValue )
    {
        super( name , defaultValue );
    }
    public TemplateStringValue( Namespace ns , String name )
    {
        this( ns , name , null );
    }
    public TemplateStringValue( Namespace ns , String name , String defaultValue )
    {
        super( ns , name , defaultValue );
    }
    @Override
    protected String readAttribute( Element element , QName qname )
    {
        // Unlike the other template values, the current getValue result is handed to XMLUtil as
        // the fallback when reading.
        return XMLUtil.getAttributeNS( element , qname.getNamespace() , qname.getLocalName() , getValue() );
    }
    @Override
    protected void writeAttribute( Element element , QName qname , String value )
    {
        XMLUtil.setAttributeNS( element , qname.getNamespace() , qname.getLocalName() , getValue() );
    }
    @Override
    public boolean isSet()
    {
        return ( m_explicitlySet || super.isSet() );
    }
    public String get()
    {
        return getInternal();
    }
    public void set( String value )
    {
        setValue( StringUtil.notEmpty(value) );
        m_explicitlySet = true;
    }
    @Override
    public void copy( XMLTemplateValue<String> from )
    {
        super.copy( from );
        // When from is another kind of XMLTemplateValue, this object's flag is left as it was.
        if ( from instanceof TemplateStringValue )
            m_explicitlySet = ((TemplateStringValue)from).m_explicitlySet;
    }
    
    @Override
    public boolean equals( Object o )
    {
        return (super.equals(o)) && (o instanceof TemplateStringValue);
    }
}
