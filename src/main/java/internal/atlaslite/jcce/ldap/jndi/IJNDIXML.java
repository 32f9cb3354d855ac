/*
 * Names the XML elements and attributes for an XML view of LDAP user-store state: the store
 * manager, each user store, its replicas, their connection pools, connections, search contexts and
 * connection reservations. The interface also extends HasToXmlStream, so anything that implements
 * it takes on that contract together with these names. ELEMENT_ constants name elements, ATTR_
 * constants name attributes, and _VALUE_ constants list the fixed strings that some attributes may
 * hold. Writers and readers of this XML must use these strings exactly, since several differ only
 * in case.
 */
package internal.atlaslite.jcce.ldap.jndi;

import internal.atlaslite.jcce.interfaces.base.HasToXmlStream;

public interface IJNDIXML extends HasToXmlStream {
  /**
   * Manager-level names: the manager element with its id, a trust-configuration child, and a
   * container element holding one BinaryAttribute child per entry.
   */
  public static final String ELEMENT_USM = "UserStoreManager";
    public static final String ATTR_USM_ID = "id";
    public static final String ELEMENT_USM_TRUST_CONFIG = "TrustConfigDataStore";
    public static final String ELEMENT_USM_BINARY_ATTRIBUTES = "BinaryAttributes";
      public static final String ELEMENT_USM_BINARY_ATTRIBUTE = "BinaryAttribute";

      /**
       * Per-store attributes: naming, the admin user, the idle and bind timeouts, the rebind
       * switch and the reservation wait limit.
       */
      public static final String ELEMENT_US = "UserStore";
    public static final String ATTR_US_ID = "id";
    public static final String ATTR_US_DISPLAYNAME = "displayName";
    public static final String ATTR_US_DIRECTORYNAME = "directoryName";
    public static final String ATTR_US_ADMIN_USERNAME = "adminUserName";
    public static final String ATTR_US_IDLE_TIMEOUT = "idleTimeout";
    public static final String ATTR_US_BIND_TIMEOUT = "bindTimeout";
    public static final String ATTR_US_ALLOW_REBIND = "allowRebind";
    public static final String ATTR_US_MAX_WAIT_RESERVATIONS = "maxWaitReservations";

      /**
       * Replica attributes give the host, port, connection ceiling, SSL switch and whether the
       * replica is restarting; "id" and "displayName" reuse the same strings as the store
       * attributes.
       */
      public static final String ELEMENT_USR = "Replica";
      public static final String ATTR_USR_ID = "id";
      public static final String ATTR_USR_DISPLAYNAME = "displayName";
      public static final String ATTR_USR_HOST = "host";
      public static final String ATTR_USR_PORT = "port";
      public static final String ATTR_USR_MAXCONNECTIONS = "maxConnections";
      public static final String ATTR_USR_DOSSL = "doSSL";
      public static final String ATTR_USR_IN_RESTART = "inRestart";

        /**
         * Pool attributes cover reservation waiting through its timeout, sleep and sleep-iteration
         * count, plus the pool's load and open state.
         */
        public static final String ELEMENT_USRCP = "ConnectionPool";
        public static final String ATTR_USRCP_ID = "id";
        public static final String ATTR_USRCP_ADMIN_USERNAME = "adminUserName";
        public static final String ATTR_USRCP_MAXCONNECTIONS = "maxConnections";
        public static final String ATTR_USRCP_SKIP_COUNT = "skipCount";
        public static final String ATTR_USRCP_WAIT_RESERVATION_TIMEOUT = "waitResTimeout";
        public static final String ATTR_USRCP_WAIT_RESERVATION_SLEEP = "waitResSleep";
        public static final String ATTR_USRCP_WAIT_RESERVATION_SLEEP_ITER_COUNT = "waitResSleepIterCount";
        public static final String ATTR_USRCP_LOAD = "load";
        public static final String ATTR_USRCP_OPEN = "open";

          /**
           * Four container names keep admin and user reservations and connections apart, rather
           * than marking each child with a type.
           */
          public static final String ELEMENT_USRCP_RESERVATIONS_ADMIN = "AdminReservations";
          public static final String ELEMENT_USRCP_RESERVATIONS_USER = "UserReservations";
          public static final String ELEMENT_USRCP_CONNECTIONS_ADMIN = "AdminConnections";
          public static final String ELEMENT_USRCP_CONNECTIONS_USER = "UserConnections";

            /**
             * A connection's "type" attribute holds the admin or user value below.
             */
            public static final String ELEMENT_USRC = "Connection";
            public static final String ATTR_USRC_ID = "id";
            public static final String ATTR_USRC_TYPE = "type";
            public static final String ATTR_USRC_TYPE_VALUE_ADMIN = "admin";
            public static final String ATTR_USRC_TYPE_VALUE_USER = "user";
            public static final String ATTR_USRC_CHECKED_OUT = "checkedOut";
            public static final String ATTR_USRC_CHECKED_OUT_AGE = "checkedOutAge";
            /**
             * These three age attributes start with a capital letter, unlike the camelCase names
             * around them, so any lookup must match that case exactly.
             */
            public static final String ATTR_USRC_IDLE_AGE = "IdleAge";
            public static final String ATTR_USRC_INVALIDATED_AGE = "InvalidatedAge";
            public static final String ATTR_USRC_AGE = "Age";

      /**
       * Search-context attributes give its order, scope and context.
       */
      public static final String ELEMENT_SC = "SearchContext";
        public static final String ATTR_SC_ORDER = "order";
        public static final String ATTR_SC_SCOPE = "scope";
        public static final String ATTR_SC_CONTEXT = "context";

      /**
       * The reservation's own "type" is a different attribute from its "connectionType", even
       * though a connection element uses the string "type" for admin/user.
       */
      public static final String ELEMENT_CR = "ConnectionReservation";
        public static final String ATTR_CR_ID = "id";
        public static final String ATTR_CR_CONNECTION_TYPE = "connectionType";
        public static final String ATTR_CR_CONNECTION_TYPE_VALUE_ADMIN = "admin";
        public static final String ATTR_CR_CONNECTION_TYPE_VALUE_USER = "user";
        public static final String ATTR_CR_RESERVATION_TYPE = "type";
        /**
         * Allowed strings for the reservation "type" attribute: existing, existing with rebind,
         * non-existing, or waiting.
         */
        public static final String ATTR_CR_RESERVATION_TYPE_VALUE_EXISTING = "existing";
        public static final String ATTR_CR_RESERVATION_TYPE_VALUE_EXISTINGREBIND = "existingRebind";
        public static final String ATTR_CR_RESERVATION_TYPE_VALUE_NONEXISTING = "nonExisting";
        public static final String ATTR_CR_RESERVATION_TYPE_VALUE_WAIT = "wait";
        public static final String ATTR_CR_CREATED_TIME = "createdTime";
        public static final String ATTR_CR_AGE = "age";

      /**
       * The CRE-prefixed attribute gives the connection for a reservation, and holds "none" when
       * there is no connection.
       */
      public static final String ATTR_CRE_CONNECTION = "connection";
      public static final String ATTR_CRE_CONNECTION_VALUE_NONE = "none";
      /**
       * The CRW-prefixed attributes give skip, expiry and fulfilment details; "fulfillment" holds
       * "none" when no reservation has been linked.
       */
      public static final String ATTR_CRW_SKIPPED = "skipped";
      public static final String ATTR_CRW_GOOD_UNTIL = "goodUntil";
      public static final String ATTR_CRW_FULFILLMENT_RESERVATION = "fulfillment";
      public static final String ATTR_CRW_FULFILLMENT_RESERVATION_VALUE_NONE = "none";
}
