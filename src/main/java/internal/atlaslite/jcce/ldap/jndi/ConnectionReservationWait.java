package internal.atlaslite.jcce.ldap.jndi;

import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
     * If no reservation is currently available to be had rather than erroring out. This instance is to be placed in
     * wait, so that a connection (presumably closed and/or in fail state) can be re-assigned to "revive" it and then
     * awake this thread and grant it a connection reservation. This could fail if no more connections are to be allowed
     * (even if they were blocked)
     */

    class ConnectionReservationWait
        extends ConnectionReservation
    {

        /**
         * Marks {@link #getGoodUntil() goodUntil} as not set; the instance then never expires.
         */
        public static final long INVALID_GOOD_UNTIL = -1;

        /**
         * A time when this instance is no longer good.
         */
        private long m_lGoodUntil = INVALID_GOOD_UNTIL;

        /**
         * Number of times this instance was skipped to allow other threads to gain a connection that already is
         * reserved.
         */
        private long m_lSkipped;

        /**
         * Once reservation granted, gets passed around to external threads from internal ones.
         */
        private ConnectionReservation m_reservation;

        /**
         * Instance constructor.
         * 
         * @param pClass
         *            Connection type for this instance
         */
        public ConnectionReservationWait(final JNDIConnection.ConnectionType pClass)
        {
            super(pClass);
            m_lSkipped = 0;
        }

        /**
         * @param lGood
         *            Set value of {@link #getGoodUntil()}
         */
        public void setGoodUntil(long lGood)
        {
            m_lGoodUntil = lGood;
        }

        /**
         * @return A time when this instance is no longer good.
         */
        public long getGoodUntil()
        {
            return m_lGoodUntil;
        }

        /**
         * @return True while the good-until time has not passed, or when none is set.
         */
        public boolean stillGood()
        {

            // A deadline of -1 means the wait never expires; otherwise it stays good only strictly
            // before the deadline.
            if (INVALID_GOOD_UNTIL != m_lGoodUntil) {
                return System.currentTimeMillis() < m_lGoodUntil;
            }

            // remains valid until the good-until defines it's not so.
            return true;

        }

        /**
         * Returns null if no reservation was set before the timeout. A maximum wait of 0 waits
         * with no time limit, as Object.wait does.
         */
        public ConnectionReservation waitForConnection(long lMaximumWait) throws InterruptedException
        {

            synchronized (this) {

                // Checking under the same lock as setReservation means a reservation set before
                // this call is returned at once and not missed.
                if (null == m_reservation) {
                    // The wait happens once, not in a loop, so a spurious wakeup can return null
                    // before the time is up.
                    this.wait(lMaximumWait);
                }
                return m_reservation;

            }

        }

        public void setReservation(final ConnectionReservation pReservation)
        {

            synchronized (this) {
                m_reservation = pReservation;
                // Only one thread is woken. That is enough as long as only the owning thread waits
                // on this instance.
                notify();
            }
        }

        /**
         * @return Return possible reservation to return OR NULL
         */

        public ConnectionReservation getReservation()
        {

            ConnectionReservation reservation;

            synchronized (this) {
                reservation = m_reservation;
            }
            return reservation;
        }

        /**
         * Increase skipped property.
         */
        public void incSkipped()
        {
            // This is not synchronized, unlike the reservation field, so callers must serialise
            // their use of it.
            m_lSkipped++;
        }

        /**
         * @return the {@link #m_lSkipped} property. This is a count of the number of times skipped to give other threads
         *         the opportunity to have an earlier go at any existing reusable connections that are active, but had a
         *         failure.
         */
        public long getSkipped()
        {

            return m_lSkipped;

        }

        @Override
        protected void writeSpecificXml(XMLStreamWriter pWriter) throws XMLStreamException
        {

            XMLUtil.setAttributeNS(pWriter, Namespace.NULL, ATTR_CR_RESERVATION_TYPE, ATTR_CR_RESERVATION_TYPE_VALUE_WAIT);
            XMLUtil.setAttributeNS(pWriter, Namespace.NULL, ATTR_CRW_SKIPPED, getSkipped());
            XMLUtil.setAttributeNS(pWriter, Namespace.NULL, ATTR_CRW_GOOD_UNTIL, getGoodUntil());
            String sFulfillMent = ATTR_CRW_FULFILLMENT_RESERVATION_VALUE_NONE;
            // ExistingRebind is checked before Existing because it is a subclass; the other order
            // would label it plain "existing".
            if (getReservation() instanceof ConnectionReservationExistingRebind) {
                sFulfillMent = ATTR_CR_RESERVATION_TYPE_VALUE_EXISTINGREBIND;
            } else if (getReservation() instanceof ConnectionReservationExisting) {
                sFulfillMent = ATTR_CR_RESERVATION_TYPE_VALUE_EXISTING;
            } else if (getReservation() instanceof ConnectionReservationNonExisting) {
                sFulfillMent = ATTR_CR_RESERVATION_TYPE_VALUE_NONEXISTING;
            }
            XMLUtil.setAttributeNS(pWriter, Namespace.NULL, ATTR_CRW_FULFILLMENT_RESERVATION, sFulfillMent);

        }

    }
