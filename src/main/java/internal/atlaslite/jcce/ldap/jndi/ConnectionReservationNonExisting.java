/*
 * Reservation that holds only a connection type and no connection; its XML output adds just the
 * reservation-type attribute with the non-existing value.
 */
package internal.atlaslite.jcce.ldap.jndi;

import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

class ConnectionReservationNonExisting
        extends ConnectionReservation
    {

        public ConnectionReservationNonExisting(JNDIConnection.ConnectionType type)
        {
            super(type);
        }

        @Override
        protected void writeSpecificXml(XMLStreamWriter pWriter) throws XMLStreamException
        {
            // No connection id is written, since this type holds no connection.
            XMLUtil.setAttributeNS(pWriter, Namespace.NULL, ATTR_CR_RESERVATION_TYPE, ATTR_CR_RESERVATION_TYPE_VALUE_NONEXISTING);
        }

    }
