package internal.atlaslite.jcce.ldap.jndi;

/**
     * When it's OK to reuse a connection rather than completely build articulate one.This connection was not yet re-binded to
     * its respective user.
     */

    class ConnectionReservationExistingRebind
        extends ConnectionReservationExisting
        
    {
    	/**
    	 * Instance constructor.
    	 * @param type Connection type associated to this reservation
    	 * @param pConnection Connection to reuse
    	 */
        public ConnectionReservationExistingRebind(JNDIConnection.ConnectionType type,
                JNDIConnection pConnection)
        {
            // A rebind reservation adds no state of its own; its type alone marks that the reused
            // connection still has to be re-bound.
            super(type, pConnection);
        }

    }
