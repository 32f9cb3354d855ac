/*
 * Decorates an XMLStreamWriter so its output is broken into lines indented by a configurable run
 * of spaces per level. Two counters drive the layout: one counts elements started, the other
 * counts calls that write text. Each opened element pushes a State snapshot of both, so stack
 * depth is the nesting level, and comparing a snapshot with the live counters shows whether text
 * or child elements appeared inside. Elements holding text stay on one line; elements holding only
 * children get those children and their closing tag on separate indented lines. Start and end
 * calls must balance, since each end pops the stack.
 */
package internal.atlaslite.jcce.xml;

import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedList;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * An easy wrapper that indents all of the XML tags appropriately. The indentation
 * width can be configured.
 * <br/><br/>
 * Its automatically handles the case where a series of sibling are empty.
 * eg.
 * <pre>
 * <code>   <root>
 *   &nbsp;   <outer value='1' vulue2='a'/>
 *   &nbsp;   <outer value='2' vulue2='b'/>
 *   &nbsp;   <outer value='3' vulue2='c'/>
 * &nbsp; </root></code>
 * </pre>
 *
 */
@SuppressWarnings("resource")
public class XMLStreamWriterIndent extends XMLStreamWriterWrapper
{
    /**
     * The default whitespace indentation size in space characters.
     */
    public static final int DEFAULT_WIDTH = 4;
    
    /**
     * Written through super.writeCharacters, so line breaks do not bump the text counter.
     */
    private static final char[] EOL = {'\n'};
    
    private final String m_space;
    private final Deque<State> m_stack;
    /**
     * Elements started so far, by start and empty calls alike; differences against a snapshot
     * count descendants.
     */
    private int m_elementCount;
    /**
     * Counts text-writing calls, not characters: only whether it changed since a snapshot matters.
     */
    private int m_charCount;
    
    /**
     * A default instance that uses {@link #DEFAULT_WIDTH} as the indentation level.
     * @param writer
     */
    public XMLStreamWriterIndent( XMLStreamWriter writer )
    {
        this( writer , DEFAULT_WIDTH );
    }
    
    
    /**
     * How much whitespace should it write in between. A width of zero or less
     * writes no indentation.
     * @param writer
     */
    public XMLStreamWriterIndent( XMLStreamWriter writer , int width )
    {
        super( writer );
        m_stack = new LinkedList<>();
        m_elementCount = 0;
        m_charCount = 0;
        // Width 0 or less leaves the unit empty, so levels add no spaces though line breaks still
        // appear; width 4 gives four spaces per level.
        if ( width <= 0 )
            m_space = "";
        else
        {
            char[] space=new char[width];
            Arrays.fill(space, ' ');
            m_space = new String(space);
        }
    }
    
    protected String getSpace()
    {
        return m_space;
    }
    
    protected int getDepth()
    {
        return m_stack.size();
    }
    
    protected int getElementCount()
    {
        return m_elementCount;
    }
    protected void setElementCount( int elementCount )
    {
        m_elementCount = elementCount;
    }
    protected int getCharCount()
    {
        return m_charCount;
    }
    protected void setCharCount( int charCount )
    {
        m_charCount = charCount;
    }
    
    protected void pushState()
    {
        m_stack.push( new State() );
    }
    protected State popState()
    {
        return m_stack.pop();
    }
    protected State peekState()
    {
        return m_stack.peek();
    }
    
    protected void writeLineStart() throws XMLStreamException
    {
        // Depth equals the number of open elements; the indent goes through super.writeCharacters
        // so it is not counted as text, otherwise every element would look like it held text.
        int depth = getDepth();
        for ( int i = 0 ; i < depth ; i++ )
            super.writeCharacters( getSpace() );
    }
    protected void writeLineEnd() throws XMLStreamException
    {
        super.writeCharacters( EOL , 0 , EOL.length );
    }
    
    protected void processStartElement() throws XMLStreamException
    {
        // last is the parent's snapshot; an unchanged text counter means no text since the parent
        // opened, so the new child starts its own line, indented by the open-element count. The
        // root, with no parent, gets no break.
        State last = m_stack.peek();
        if ( last != null && last.getCharCount() == getCharCount() )
        {
            writeLineEnd();
            writeLineStart();
        }
    }
    
    @Override
    public void writeStartElement( String localName ) throws XMLStreamException
    {
        processStartElement();
        super.writeStartElement( localName );
        // Pushed before the count rises, so the snapshot holds the count excluding this element.
        pushState();
        m_elementCount++;
    }
    
    @Override
    public void writeStartElement( String namespaceURI, String localName ) throws XMLStreamException
    {
        processStartElement();
        super.writeStartElement( namespaceURI, localName );
        pushState();
        m_elementCount++;
    }
    
    @Override
    public void writeStartElement( String prefix, String localName, String namespaceURI ) throws XMLStreamException
    {
        processStartElement();
        super.writeStartElement( prefix, localName, namespaceURI );
        pushState();
        m_elementCount++;
    }
    
    @Override
    public void writeEmptyElement( String namespaceURI, String localName ) throws XMLStreamException
    {
        // Empty elements push no state; when nested they always start a fresh line regardless of
        // text already written, and at top level they get neither break nor indent.
        if ( getDepth() > 0 )
            writeLineEnd();
        writeLineStart();
        super.writeEmptyElement( namespaceURI, localName );
        m_elementCount++;
    }
    
    @Override
    public void writeEmptyElement( String prefix, String localName, String namespaceURI ) throws XMLStreamException
    {
        if ( getDepth() > 0 )
            writeLineEnd();
        writeLineStart();
        super.writeEmptyElement( prefix, localName, namespaceURI );
        m_elementCount++;
    }
    
    @Override
    public void writeEmptyElement( String localName ) throws XMLStreamException
    {
        if ( getDepth() > 0 )
            writeLineEnd();
        writeLineStart();
        super.writeEmptyElement( localName );
        m_elementCount++;
    }
    
    @Override
    public void writeEndElement() throws XMLStreamException
    {
        // LinkedList.pop throws NoSuchElementException when no element is open.
        State out = popState();
        // only do the empty column check.
        if ( out.getCharCount() == getCharCount()
            && getElementCount() - out.getElementCount() > 1 )
        {
            // Reached when no text was written inside and more than one element started since the
            // snapshot, meaning at least one child; for <root><a/></root> the snapshot is (0,0)
            // and the count 2, so </root> lands on a new line at depth 0.
            writeLineEnd();
            writeLineStart();
        }
        // Restores the character count from when this element opened so that the child's text does
        // not stop the next sibling from breaking onto a new line.
        State in = peekState();
        if ( in != null )
            m_charCount = out.getCharCount();
        super.writeEndElement();
    }
    
    @Override
    public void writeCData( String content ) throws XMLStreamException
    {
        // Each text call bumps the counter once, however long the text, which keeps the
        // surrounding tags from breaking.
        m_charCount++;
        super.writeCData( content );
    }
    
    @Override
    public void writeCharacters( String content ) throws XMLStreamException
    {
        m_charCount++;
        super.writeCharacters(content);
    }
    
    @Override
    public void writeCharacters( char[] input , int start , int len ) throws XMLStreamException
    {
        m_charCount++;
        super.writeCharacters(input,start,len);
    }
    
    @Override
    public void writeStartDocument() throws XMLStreamException
    {
        super.writeStartDocument();
        // Ends the declaration line so the root element starts on a line of its own.
        writeLineEnd();
    }
    
    @Override
    public void writeStartDocument( String version ) throws XMLStreamException
    {
        super.writeStartDocument( version );
        writeLineEnd();
    }
    
    @Override
    public void writeStartDocument( String encoding, String version ) throws XMLStreamException
    {
        super.writeStartDocument( encoding, version );
        writeLineEnd();
    }
    
    /**
     * Inner rather than static so its constructor can copy the writer's live counters into a
     * snapshot.
     */
    private class State
    {
        private final int m_elementCount;
        private final int m_charCount;
        State()
        {
            m_elementCount = XMLStreamWriterIndent.this.m_elementCount;
            m_charCount = XMLStreamWriterIndent.this.m_charCount;
        }
        public int getElementCount()
        {
            return m_elementCount;
        }
        public int getCharCount()
        {
            return m_charCount;
        }
    }
}
