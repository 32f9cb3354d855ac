package internal.atlaslite.jcce.ldap.jndi;

import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.util.concurrent.atomic.LongAdder;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Represents an indication of a reservation for a non-existing or existing connection for use inside a LDAP thread's search
 * API.
 * 
 */
abstract class ConnectionReservation
    implements IJNDIXML, HasId
{

    /**
     * Incrementing ID for instances.
     */
    private static final LongAdder RESERVATION_ID = new LongAdder();
    
    /**
     * {@link HasId#getId() Id}, assigned at construction.
     */
    private volatile String m_strId;
    
    /**
     * Connection type, user or admin.
     */
    private final JNDIConnection.ConnectionType m_iConnectionType;
    
    /**
     * System time when created.
     */
    private final long m_lCreatedTime;

    /**
     * Instance constructor.
     * 
     * @param pType
     *            Then connection associated
     */
    public ConnectionReservation(final JNDIConnection.ConnectionType pType)
    {
        // The counter is bumped and read under one class lock at construction, so each instance
        // keeps the value it added.
        synchronized (ConnectionReservation.class) {
            RESERVATION_ID.increment();
            m_strId = Long.toString(RESERVATION_ID.sum());
        }
        
        m_iConnectionType = pType;
        m_lCreatedTime = System.currentTimeMillis();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getId()
    {
        // This is double-checked locking on a volatile field, so the ID is fixed once and every
        // later call returns the same string.
        String strId = m_strId;
        if (strId == null) {
            synchronized (this) {
                strId = m_strId;
                if (strId == null) {
                    strId = m_strId = Long.toString(RESERVATION_ID.sum());
                }
            }
        }

        return strId;
    }

    /**
     * @return Return the connection type associated to this reservation
     */
    public JNDIConnection.ConnectionType getConnectionType()
    {

        return m_iConnectionType;

    }

    /**
     * @return Return age in milliseconds
     */
    public long getAge()
    {

        // The age is wall-clock based, so it can drift or go negative if the system clock is
        // changed.
        return System.currentTimeMillis() - m_lCreatedTime;

    }
    
    /**
     * Convenience, returns system time in milliseconds this instance was created.
     * @return get creation time
     */
    public long getCreatedTime()
    {
        return m_lCreatedTime;
    }

    @Override
    public void toXml(XMLStreamWriter pWriter) throws XMLStreamException
    {

        XMLUtil.startElementNS(pWriter, Namespace.NULL, ELEMENT_CR);
        XMLUtil.setAttributeNS(pWriter, Namespace.NULL, ATTR_CR_ID, getId());
        XMLUtil.setAttributeNS(pWriter, Namespace.NULL, ATTR_CR_CONNECTION_TYPE, getConnectionType());
        XMLUtil.setAttributeNS(pWriter, Namespace.NULL, ATTR_CR_CREATED_TIME, getCreatedTime());
        XMLUtil.setAttributeNS(pWriter, Namespace.NULL, ATTR_CR_AGE, getAge());
        // Subclass attributes are written before the element is closed, and writeSpecificXml must
        // only add attributes or child content.
        writeSpecificXml(pWriter);
        XMLUtil.endElementNS(pWriter);

    }

    /**
     * Called inside the open ConnectionReservation element, after the common attributes have been
     * written.
     */
    protected abstract void writeSpecificXml(XMLStreamWriter pWriter) throws XMLStreamException;
}
