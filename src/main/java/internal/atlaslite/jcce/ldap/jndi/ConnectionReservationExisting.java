/*
 * Reservation that holds a JNDIConnection handed in at construction, beside the connection type
 * kept by the base class; its XML adds an existing reservation-type attribute and the connection's
 * id.
 */
package internal.atlaslite.jcce.ldap.jndi;

import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

class ConnectionReservationExisting
        extends ConnectionReservation
    {

        private final JNDIConnection m_connection;

        public ConnectionReservationExisting(JNDIConnection.ConnectionType pType, JNDIConnection connection)
        {
            super(pType);
            m_connection = connection;
        }

        public JNDIConnection getConnection()
        {

            return m_connection;

        }

        @Override
        protected void writeSpecificXml(XMLStreamWriter pWriter) throws XMLStreamException
        {
            XMLUtil.setAttributeNS(pWriter, Namespace.NULL, ATTR_CR_RESERVATION_TYPE, ATTR_CR_RESERVATION_TYPE_VALUE_EXISTING);
            // Defaults to the none value, so a reservation built with a null connection still
            // writes this attribute instead of failing on getId.
            String strConnId = ATTR_CRE_CONNECTION_VALUE_NONE;
            if(null != getConnection()) {
                strConnId = getConnection().getId();
            }
            XMLUtil.setAttributeNS(pWriter, Namespace.NULL, ATTR_CRE_CONNECTION, strConnId);
        }

    }
