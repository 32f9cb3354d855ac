/*
 * Forwards every XMLStreamWriter call unchanged to a wrapped writer, so a subclass can override
 * only the calls it wants to change and inherit pass-through behaviour for the rest. Each
 * forwarding method reaches its target through getDelegate() rather than the field. It returns the
 * delegate's result, or lets the delegate's XMLStreamException or IllegalArgumentException
 * propagate untouched. The class holds no state beyond the one delegate reference, so stream
 * ordering rules, namespace bookkeeping and closing are all left to the wrapped writer.
 */
package internal.atlaslite.jcce.xml;

import javax.xml.namespace.NamespaceContext;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Declared abstract though it has no abstract methods, so it can only be used through a subclass;
 * a subclass that overrides nothing behaves exactly like the wrapped writer.
 */
public abstract class XMLStreamWriterWrapper implements XMLStreamWriter {
    /**
     * Set once in the constructor and never reassigned; the wrapper shares this object, so writes
     * through the wrapper and direct writes to the delegate go to the same writer.
     */
    private final XMLStreamWriter m_delegate;

    /**
     * Callers must supply a non-null writer; a null one is stored as is and fails with
     * NullPointerException on the first forwarded call.
     */
    protected XMLStreamWriterWrapper( XMLStreamWriter wrappedInstance ) { m_delegate = wrappedInstance; }
    /**
     * All 32 forwarding methods go through this accessor, so overriding it changes the target of
     * every one of them at once.
     */
    protected XMLStreamWriter getDelegate( ) { return m_delegate; }

    /**
     * Argument order matches XMLStreamWriter exactly; the three-argument form takes prefix,
     * localName, namespaceURI, while the two-argument form takes namespaceURI first.
     */
    @Override public void writeStartElement ( String localName ) throws XMLStreamException { getDelegate().writeStartElement( localName ); }
    @Override public void writeStartElement ( String namespaceURI, String localName ) throws XMLStreamException { getDelegate().writeStartElement( namespaceURI, localName ); }
    @Override public void writeStartElement ( String prefix, String localName, String namespaceURI ) throws XMLStreamException { getDelegate().writeStartElement( prefix, localName, namespaceURI ); }
    @Override public void writeEmptyElement ( String namespaceURI, String localName ) throws XMLStreamException { getDelegate().writeEmptyElement( namespaceURI, localName ); }
    @Override public void writeEmptyElement ( String prefix, String localName, String namespaceURI ) throws XMLStreamException { getDelegate().writeEmptyElement( prefix, localName, namespaceURI ); }
    @Override public void writeEmptyElement ( String localName ) throws XMLStreamException { getDelegate().writeEmptyElement( localName ); }
    @Override public void writeEndElement ( ) throws XMLStreamException { getDelegate().writeEndElement(  ); }
    @Override public void writeEndDocument ( ) throws XMLStreamException { getDelegate().writeEndDocument(  ); }
    /**
     * Closing the wrapper closes the delegate writer too; under the StAX contract that does not
     * close the underlying output stream.
     */
    @Override public void close ( ) throws XMLStreamException { getDelegate().close(  ); }
    @Override public void flush ( ) throws XMLStreamException { getDelegate().flush(  ); }
    @Override public void writeAttribute ( String localName, String value ) throws XMLStreamException { getDelegate().writeAttribute( localName, value ); }
    @Override public void writeAttribute ( String prefix, String namespaceURI, String localName, String value ) throws XMLStreamException { getDelegate().writeAttribute( prefix, namespaceURI, localName, value ); }
    @Override public void writeAttribute ( String namespaceURI, String localName, String value ) throws XMLStreamException { getDelegate().writeAttribute( namespaceURI, localName, value ); }
    @Override public void writeNamespace ( String prefix, String namespaceURI ) throws XMLStreamException { getDelegate().writeNamespace( prefix, namespaceURI ); }
    @Override public void writeDefaultNamespace ( String namespaceURI ) throws XMLStreamException { getDelegate().writeDefaultNamespace( namespaceURI ); }
    @Override public void writeComment ( String data ) throws XMLStreamException { getDelegate().writeComment( data ); }
    @Override public void writeProcessingInstruction ( String target ) throws XMLStreamException { getDelegate().writeProcessingInstruction( target ); }
    @Override public void writeProcessingInstruction ( String target, String data ) throws XMLStreamException { getDelegate().writeProcessingInstruction( target, data ); }
    @Override public void writeCData ( String data ) throws XMLStreamException { getDelegate().writeCData( data ); }
    @Override public void writeDTD ( String dtd ) throws XMLStreamException { getDelegate().writeDTD( dtd ); }
    @Override public void writeEntityRef ( String name ) throws XMLStreamException { getDelegate().writeEntityRef( name ); }
    @Override public void writeStartDocument ( ) throws XMLStreamException { getDelegate().writeStartDocument(  ); }
    @Override public void writeStartDocument ( String version ) throws XMLStreamException { getDelegate().writeStartDocument( version ); }
    @Override public void writeStartDocument ( String encoding, String version ) throws XMLStreamException { getDelegate().writeStartDocument( encoding, version ); }
    @Override public void writeCharacters ( String text ) throws XMLStreamException { getDelegate().writeCharacters( text ); }
    @Override public void writeCharacters ( char[] text, int start, int len ) throws XMLStreamException { getDelegate().writeCharacters( text, start, len ); }
    /**
     * Prefix and namespace-context queries return the delegate's own bindings, so prefixes written
     * directly to the delegate are visible here as well.
     */
    @Override public String getPrefix ( String uri ) throws XMLStreamException { return getDelegate().getPrefix( uri ); }
    @Override public void setPrefix ( String prefix, String uri ) throws XMLStreamException { getDelegate().setPrefix( prefix, uri ); }
    @Override public void setDefaultNamespace ( String uri ) throws XMLStreamException { getDelegate().setDefaultNamespace( uri ); }
    @Override public void setNamespaceContext ( NamespaceContext context ) throws XMLStreamException { getDelegate().setNamespaceContext( context ); }
    @Override public NamespaceContext getNamespaceContext ( ) { return getDelegate().getNamespaceContext(  ); }
    @Override public Object getProperty ( String name ) throws IllegalArgumentException { return getDelegate().getProperty( name ); }
}
