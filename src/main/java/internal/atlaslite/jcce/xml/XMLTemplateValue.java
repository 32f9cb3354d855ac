/*
 * Holds one optional typed value bound to a single namespace-qualified attribute, with a fallback
 * default used when nothing has been set. Subclasses supply readAttribute and writeAttribute to
 * convert between T and attribute text. set(Element) pulls the value in through getAttribute, and
 * append(Node) pushes it out through putAttribute. A null value means unset throughout: isSet,
 * isEmpty, putAttribute and buildString all key off it, and applyTemplate fills an unset value
 * from another instance.
 */
package internal.atlaslite.jcce.xml;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.ObjectUtil;
import internal.atlaslite.jcce.xml.w3c.CanAppend;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.QName;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class XMLTemplateValue<T> implements CanAppend,
                                                     HasApplyTemplate<XMLTemplateValue<T>>,
                                                     HasIsEmpty,
                                                     HasBuildString {
    private final QName m_attrName;
    /**
     * The default is never written to XML, only returned by getInternal; m_value stays null until
     * a read, setValue or copy supplies one.
     */
    private final T m_defaultValue;
    private        T m_value;

    /**
     * Uses Namespace.NULL, so the attribute is looked up and written under that namespace.
     */
    protected XMLTemplateValue( @SuppressWarnings("SameParameterValue") String attrName, T defaultValue ) { this( Namespace.NULL, attrName, defaultValue ); }
    protected XMLTemplateValue( Namespace attrNs, String attrName, T defaultValue ) {
        m_attrName = new QName( attrName, attrNs );
        m_defaultValue = defaultValue;
    }

    protected QName getAttrName( ) { return m_attrName; }
    protected T getDefaultValue() { return m_defaultValue; }
    protected T getValue( ) { return m_value; }
    protected void setValue( T val ) { m_value = val; }

    /**
     * <p>Reads a value from an attribute on the specified element
     * @param elem Element read attribute from
     * @param attrName Namespace+name of attribute to read
     * @return The value read
     */
    protected abstract T readAttribute( Element elem, QName attrName );

    /**
     * <p>Writes a value to an attribute on the specified element
     * @param elem Element to write
     * @param attrName Namespace+name of attribute to write
     * @param val Value to write
     */
    protected abstract void writeAttribute( Element elem, QName attrName, T val );

    /**
     * Reads only when the attribute is present; a missing attribute or a null result from
     * readAttribute leaves the current value as it was, so a value set earlier survives a read
     * from an element lacking the attribute.
     */
    protected void getAttribute( Element elem ) {
        if ( XMLUtil.hasAttributeNS( elem, getAttrName().getNamespace(), getAttrName().getLocalName() ) ) {
            T val = readAttribute( elem, getAttrName() );
            if ( val != null )
                setValue( val );
        }
    }
    protected void putAttribute( Element elem ) {
        if ( isSet() && getValue() != null )
            writeAttribute( elem, getAttrName(), getValue() );
    }
    public boolean isSet() { return getValue() != null; }
    /**
     * Example: with default 0 and no value this returns 0; once the value becomes 7 it returns 7;
     * after reset() it returns 0 again.
     */
    protected T getInternal() { return isSet() ? getValue() : getDefaultValue(); }

    public void set( Element elem ) { getAttribute( elem ); }
    public void reset() { m_value = null; }
    /**
     * Copies the raw value, not the default, so copying from an unset instance clears this one.
     */
    public void copy( XMLTemplateValue<T> other ) { setValue( other.getValue() ); }
    /**
     * Only fills a gap: a value already set here is kept even when other holds a different one.
     */
    @Override public void applyTemplate( XMLTemplateValue<T> other ) { if ( ! this.isSet() && other.isSet() ) { this.copy( other ); } }
    @Override public boolean isEmpty( ) { return ! isSet(); }

    /**
     * Non-element parents are skipped and null returned; for an element, the attribute is added to
     * it when set, and the same element is returned rather than a new child.
     */
    @Override
    public Element append( Node parent ) {
        if ( parent.getNodeType() == Node.ELEMENT_NODE ) {
            Element parentElement = (Element)parent;
            this.putAttribute( parentElement );
            return parentElement;
        }
        return null;
    }

    protected void appendValue( StringBuilder buf, T value ) { if ( value != null ) buf.append( value.toString() ); }

    /**
     * The indent argument is not used; an unset value prints as <not set>.
     */
    @Override
    public StringBuilder buildString( StringBuilder buf, int indent ) {
        if ( isSet() ) {
            if ( this.getValue() != null ) appendValue( buf, this.getValue() );
        } else
            buf.append( "<not set>" );
        return buf;
    }

    @Override public final String toString() { return buildString( new StringBuilder(), 0 ).toString(); }

    @Override
    public int hashCode() {
        int hash = 0;
        hash = HashCodeUtil.hash( hash, this.getAttrName() );
        hash = HashCodeUtil.hash( hash, this.getDefaultValue() );
        hash = HashCodeUtil.hash( hash, this.isSet() );
        hash = HashCodeUtil.hash( hash, this.getValue() );
        return hash;
    }

    /**
     * Two instances can compare equal regardless of subclass or T when set state, default,
     * attribute name and value all match under ObjectUtil.areReferencesEqual; hashCode mixes the
     * same four items.
     */
    @Override
    public boolean equals( Object obj ) {
        if( this == obj )  return true;
        if( obj instanceof XMLTemplateValue<?> ) {
            return    this.isSet() == ((XMLTemplateValue<?>)obj).isSet()
                   && ObjectUtil.areReferencesEqual( this.getDefaultValue(), ((XMLTemplateValue<?>)obj).getDefaultValue() )
                   && ObjectUtil.areReferencesEqual( this.getAttrName(), ((XMLTemplateValue<?>)obj).getAttrName() )
                   && ObjectUtil.areReferencesEqual( this.getValue(), ((XMLTemplateValue<?>)obj).getValue() );
        }
        return false;
    }
}
