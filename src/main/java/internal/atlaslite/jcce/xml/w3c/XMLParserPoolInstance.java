/*
 * Wraps one XMLParserPool in a lazily allocated holder, and getPool reaches that pool through
 * getInstance.
 */
package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.util.LazyAllocator;

public class XMLParserPoolInstance
{
    /**
     * The private constructor makes allocate the only place this class is created; getInstance
     * returns whatever this allocator's get yields.
     */
    private static final LazyAllocator<XMLParserPoolInstance> INSTANCE_LA =
        new LazyAllocator<>( new LazyAllocator.HasAllocate<XMLParserPoolInstance>()
        {
            @Override
            public XMLParserPoolInstance allocate()
            {
                return new XMLParserPoolInstance();
            }
        } );

    private final XMLParserPool m_pool = new XMLParserPool();

    /**
     * Construct new XMLParserPoolInstance instance
     */
    private XMLParserPoolInstance()
    {
        super();
    }

    public static XMLParserPoolInstance getInstance()
    {
        return INSTANCE_LA.get();
    }

    public XMLParserPool getPoolInstance()
    {
        return m_pool;
    }

    public static XMLParserPool getPool()
    {
        return getInstance().getPoolInstance();
    }

}
