package internal.atlaslite.jcce.ldap.jndi;

import java.util.Map;

/**
 * A listener for replica connection timings, failures, restarts, reservations and periodic
 * statistics. The constants are restart reasons and keys for the statistics map.
 */
public interface IJNDIMonitoringListener 
{
    
    // ------------------------------------------------------------------------
    // Connection restart reasons
    // ------------------------------------------------------------------------
    /**
     * Restart caused by communications exception creating user connection
     */
    public String REPLICA_RESTART_USERCONN_CE = "Create user connection - communications exception";
    
    /**
     * Restart caused by socket timeout exception creating user connection
     */
    public String REPLICA_RESTART_USERCONN_STE = "Create user connection - socket timeout exception";
    
    /**
     * Restart caused by TLS connection exception creating user connection
     */
    public String REPLICA_RESTART_USERCONN_SSL = "Create user connection - TLS connection exception";
    
    /**
     * Restart caused by communications exception creating admin connection
     */
    public String REPLICA_RESTART_ADMINCONN_CE = "Create admin connection - communications exception";
    
    
    /**
     * Restart caused by socket timeout exception creating admin connection
     */
    public String REPLICA_RESTART_ADMINCONN_STE = "Create admin connection - socket timeout exception";
    
    /**
     * Restart caused by TLS connection exception creating admin connection
     */
    public String REPLICA_RESTART_ADMINCONN_SSL = "Create admin connection - TLS connection exception";
    
    
    /**
     * Restart caused during replica construction
     */
    public String REPLICA_RESTART_REPLICA_CONSTRUCTION_FTO = "LDAP replica construction - failed to open";
    
    /**
     * Restart caused by failure calculating next connection
     */
    public String REPLICA_RESTART_NAME_GNC_FR = "Get next connection - failed replica";
    
    // ------------------------------------------------------------------------
    // Connection statistics content keys
    // ------------------------------------------------------------------------
    
    /**
     * Connection statistics key for version.
     */
    public String CONNECTION_COUNTS_VERSION = "Version";
    
    /**
     * Connection statistics key for total number of connections
     */
    public String CONNECTION_COUNTS_TOTAL = "Total";

    /**
     * Connection statistics key for number of user in-valid active connections.
     */
    public String CONNECTION_COUNTS_USER_INVALID_NOT_IDLE = "UserInValidNotIdle";
    
    /**
     * Connection statistics key for number of user in-valid idle connections.
     */
    public String CONNECTION_COUNTS_USER_INVALID_IDLE = "UserInValidIdle";
    
    /**
     * Connection statistics key for number of user valid active connections.
     */
    public String CONNECTION_COUNTS_USER_VALID_NOT_IDLE = "UserValidNotIdle";
    
    /**
     * Connection statistics key for number of user valid idle connections.
     */
    public String CONNECTION_COUNTS_USER_VALID_IDLE = "UserValidIdle";
    
    /**
     * Connection statistics key for number of user connections not established.
     */
    public String CONNECTION_COUNTS_USER_NOT_ESTABLISHED = "UserNotEstablished";
    
    /**
     * Connection statistics key for number of admin in-valid active connections.
     */
    public String CONNECTION_COUNTS_ADMIN_INVALID_NOT_IDLE = "AdminInValidNotIdle";
    
    /**
     * Connection statistics key for number of admin in-valid idle connections.
     */
    public String CONNECTION_COUNTS_ADMIN_INVALID_IDLE = "AdminInValidIdle";
    
    /**
     * Connection statistics key for number of admin valid active connections.
     */
    public String CONNECTION_COUNTS_ADMIN_VALID_NOT_IDLE = "AdminValidNotIdle";
    
    /**
     * Connection statistics key for number of admin valid idle connections.
     */
    public String CONNECTION_COUNTS_ADMIN_VALID_IDLE = "AdminValidIdle";
    
    /**
     * Connection statistics key for number of admin connections not established.
     */
    public String CONNECTION_COUNTS_ADMIN_NOT_ESTABLISHED = "AdminNotEstablished";
    
    
    // ------------------------------------------------------------------------
    // Monitor methods
    // ------------------------------------------------------------------------
    /**
     * Duration recorded for creating a connection.
     * 
     * @param pReplica
     *            Replica name
     * @param pDuration
     *            Duration time (ms)
     */
    public void createConnectionDuration( final String pReplica, final long pDuration );

    /**
     * Duration recorded for closing a connection.
     * 
     * @param pReplica
     *            Replica name
     * @param pDuration
     *            Duration time (ms)
     */
    public void closeConnectionDuration( final String pReplica, final long pDuration );

    /**
     * Duration recorded for searching the directory.
     * 
     * @param pReplica
     *            Replica name
     * @param pDuration
     *            Duration time (ms)
     */
    public void searchDuration( final String pReplica, final long pDuration );

    /**
     * Duration recorded for getting an object from the directory.
     * 
     * @param pReplica
     *            Replica name
     * @param pDuration
     *            Duration time (ms)
     */
    public void getObjectDuration( final String pReplica, final long pDuration );

    /**
     * Duration recorded for modifying an object within the directory.
     * 
     * @param pReplica
     *            Replica name
     * @param pDuration
     *            Duration time (ms)
     */
    public void modifyObjectDuration( final String pReplica, final long pDuration );

    /**
     * Duration recorded for creating an object within the directory.
     * 
     * @param pReplica
     *            Replica name
     * @param pDuration
     *            Duration time (ms)
     */
    public void createObjectDuration( final String pReplica, final long pDuration );

    /**
     * Duration recorded for deleting an object within the directory.
     * 
     * @param pReplica
     *            Replica name
     * @param pDuration
     *            Duration time (ms)
     */
    public void deleteObjectDuration( final String pReplica, final long pDuration );

    /**
     * Duration recorded for making an extended operation against the directory.
     * 
     * @param pReplica
     *            Replica name
     * @param pDuration
     *            Duration time (ms)
     */
    public void extOperationDuration( final String pReplica, final long pDuration );

    /**
     * Duration recorded for getting the directory schema.
     * 
     * @param pReplica
     *            Replica name
     * @param pDuration
     *            Duration time (ms)
     */
    public void getSchemaDuration( final String pReplica, final long pDuration );

    /**
     * Duration recorded for re-binding with an existing activity in the directory.
     * 
     * @param pReplica
     *            Replica name
     * @param pDuration
     *            Duration time (ms)
     */
    public void rebindDuration( final String pReplica, final long pDuration );
    
    /**
     * Duration recorded for retrieving a list of available backup keys from the directory.
     * 
     * @param pReplica
     *            Replica name
     * @param pDuration
     *            Duration time (ms)
     */
    public void passwordRetrievalDuration( final String pReplica, final long pDuration );
    
    /**
     * Failure detected while creating a connection.
     * 
     * @param pReplica
     *            Replica name
     * @param strDetail
     *            Failure detail
     * @param pDuration
     *            Duration time (ms)
     */
    public void createConnectionFailure( final String pReplica, final String strDetail, final long pDuration );
    
    /**
     * Failure detected while closing a connection.
     * 
     * @param pReplica
     *            Replica name
     * @param strDetail
     *            Failure detail
     * @param pDuration
     *            Duration time (ms)
     */
    public void closeConnectionFailure( final String pReplica, final String strDetail, final long pDuration );
    
    /**
     * Failure detected while searching the directory.
     * 
     * @param pReplica
     *            Replica name
     * @param strDetail
     *            Failure detail
     * @param pDuration
     *            Duration time (ms)
     */
    public void searchFailure( final String pReplica, final String strDetail, final long pDuration );

    /**
     * Failure detected while getting an object from the directory.
     * 
     * @param pReplica
     *            Replica name
     * @param strDetail
     *            Failure detail
     * @param pDuration
     *            Duration time (ms)
     */
    public void getObjectFailure( final String pReplica, final String strDetail, final long pDuration );
    
    /**
     * Failure detected while modifying an object in the directory.
     * 
     * @param pReplica
     *            Replica name
     * @param strDetail
     *            Failure detail
     * @param pDuration
     *            Duration time (ms)
     */
    public void modifyObjectFailure( final String pReplica, final String strDetail, final long pDuration );
    
    /**
     * Failure detected while creating an object in the directory.
     * 
     * @param pReplica
     *            Replica name
     * @param strDetail
     *            Failure detail
     * @param pDuration
     *            Duration time (ms)
     */
    public void createObjectFailure( final String pReplica, final String strDetail, final long pDuration );
    
    /**
     * Failure detected while deleting an object in the directory.
     * 
     * @param pReplica
     *            Replica name
     * @param strDetail
     *            Failure detail
     * @param pDuration
     *            Duration time (ms)
     */
    public void deleteObjectFailure( final String pReplica, final String strDetail, final long pDuration );
    
    /**
     * Failure detected while performing an extended operation on the directory.
     * 
     * @param pReplica
     *            Replica name
     * @param strDetail
     *            Failure detail
     * @param pDuration
     *            Duration time (ms)
     */
    public void extOperationFailure( final String pReplica, final String strDetail, final long pDuration );
    
    /**
     * Failure detected while getting the schema from the directory.
     * 
     * @param pReplica
     *            Replica name
     * @param strDetail
     *            Failure detail
     * @param pDuration
     *            Duration time (ms)
     */
    public void getSchemaFailure( final String pReplica, final String strDetail, final long pDuration );

    /**
     * Failure detected while re-binding with an existing activity in the directory.
     * 
     * @param pReplica
     *            Replica name
     * @param strDetail
     *            Failure detail
     * @param pDuration
     *            Duration time (ms)
     */
    public void rebindFailure( final String pReplica, final String strDetail, final long pDuration );
    
    /**
     * Failure detected while retrieving a list of available backup keys from the directory.
     * 
     * @param pReplica
     *            Replica name
     * @param strDetail
     *            Failure detail
     * @param pDuration
     *            Duration time (ms)
     */
    public void passwordRetrievalFailure( final String pReplica, final String strDetail, final long pDuration );

    /**
     * 
     * @return True if more detailed operation monitoring is required.
     */
    public boolean isOperationDetailsEnabled();
    
    /**
     * Detailed add operation data.
     * 
     * @param strReplica
     * @param strDn
     * @param pSubjectAttrs
     * @param pReplicaAttrs
     * @param pDuration
     * @param bResult 
     */
    public void addOperationDetails( final String strReplica, final String strDn, final Map<String,String> pSubjectAttrs, final Map<String,String> pReplicaAttrs, final long pDuration, final boolean bResult );
    
    /**
     * Monitor when a replica is considered for creating a connection.
     * 
     * @param pReplica
     *            Replica name
     * @param pConnId
     *            Connection id
     */
    public void replicaConsideredForConnection( final String pReplica, final String pConnId );
    
    /**
     * Monitor when a replica should be ignored.
     * 
     * @param pReplica
     *            Replica name
     * @param pReason
     *            Reason for ignoring the replica
     */
    public void replicaIgnored( final String pReplica, final String pReason );
    
    /**
     * Monitor when a replica provides a user connection.
     * 
     * @param pReplica
     *            Replica name
     * @param pConnId
     *            Connection id
     */
    public void gotUserConnection( final String pReplica, final String pConnId );
    
    /**
     * Monitor when a replica provides an admin connection.
     * 
     * @param pReplica
     *            Replica name
     * @param pConnId
     *            Connection id
     */
    public void gotAdminConnection( final String pReplica, final String pConnId );
    
    /**
     * Monitor when a replica is re-started.
     * 
     * @param pReplica
     *            Replica name
     * @param pConnId
     *            Connection id
     * @param pType
     *            Type of connection to be re-started
     * @param iNumAttempts
     *            Number of prior restart attempts
     * @param pReason
     *            Reason for the restart event
     */
    public void beginReplicaRestart( final String pReplica, final String pConnId, final String pType, final int iNumAttempts, final String pReason );
    
    /**
     * Monitor when a replica re-start is retried.
     * 
     * @param pReplica
     *            Replica name
     * @param pConnId
     *            Connection id
     * @param pType
     *            Type of connection to be re-started
     * @param iNumAttempts
     *            Number of prior restart attempts
     */
    public void retryReplicaRestart( final String pReplica, final String pConnId, final String pType, final int iNumAttempts );
    
    /**
     * Monitor when a replica re-start ends.  This may be due to successful restart 
     * or deactivation based on max retries.
     * 
     * @param pReplica
     *            Replica name
     * @param pConnId
     *            Connection id
     * @param pType
     *            Type of connection to be re-started
     * @param iNumAttempts
     *            Number of prior restart attempts
     * @param pReason
     *            Reason for the restart event
     */
    public void endReplicaRestart( final String pReplica, final String pConnId, final String pType, final int iNumAttempts, final String pReason );
    
    /**
     * Monitor the creation of a connection reservation for an existing admin connection.
     * 
     * @param pReplica
     *            Replica name
     */
    public void createdAdminConnectionReservationExisting( final String pReplica );
    
    /**
     * Monitor the creation of a connection reservation for an non-existing admin connection.
     * 
     * @param pReplica
     *            Replica name
     */
    public void createdAdminConnectionReservationNonExisting( final String pReplica );
    
    /**
     * Monitor the creation of a connection reservation for an non-existing user connection.
     * 
     * @param pReplica
     *            Replica name
     */
    public void createdUserConnectionReservationNonExisting( final String pReplica );
    
    /**
     * Monitor the creation of a connection rebind activity.
     * 
     * @param pReplica
     *            Replica name
     */
    public void createdUserConnectionReservationRebind( final String pReplica );
    
    /**
     * Monitor the creation of a admin connection reservation wait condition.
     * 
     * @param pReplica
     *            Replica name
     */
    public void createdAdminConnectionReservationWait( final String pReplica );
   
    /**
     * Monitor the creation of a user connection reservation wait condition.
     * 
     * @param pReplica
     *            Replica name
     */
    public void createdUserConnectionReservationWait( final String pReplica );
    
    /**
     * Monitor when an admin connection reservation wait has expired.
     * 
     * @param pReplica
     *            Replica name
     */
    public void adminConnectionReservationWaitExpired( final String pReplica );
    
    /**
     * Monitor when an user connection reservation wait has expired.
     * 
     * @param pReplica
     *            Replica name
     */
    public void userConnectionReservationWaitExpired( final String pReplica );
    
    /**
     * Monitor when an admin connection reservation wait skip has occured.
     * 
     * @param pReplica
     *            Replica name
     */
    public void adminConnectionReservationWaitSkipped( final String pReplica );
    
    /**
     * Monitor when an user connection reservation wait skip has occured.
     * 
     * @param pReplica
     *            Replica name
     */
    public void userConnectionReservationWaitSkipped( final String pReplica );
    
    /**
     * Monitor when an admin connection reservation wait has reached max skip.
     * 
     * @param pReplica
     *            Replica name
     */
    public void adminConnectionReservationWaitHitMaxSkipped( final String pReplica );
    
    /**
     * Monitor when an user connection reservation wait has reached max skip.
     * 
     * @param pReplica
     *            Replica name
     */
    public void userConnectionReservationWaitHitMaxSkipped( final String pReplica );
    
    /**
     * Monitor when an admin connection was invalidated because it had a pending user connection.
     * 
     * @param pReplica
     *            Replica name
     */
    public void adminConnectionInvalidatedForPendingUserWait( final String pReplica );
    
    /**
     * Monitor when a user connection was invalidated because it had a pending admin connection.
     * 
     * @param pReplica
     *            Replica name
     */
    public void userConnectionInvalidatedForPendingAdminWait( final String pReplica );
    
    /**
     * Monitor when a user connection was invalidated because rebind is disabled.
     * 
     * @param pReplica
     *            Replica name
     */
    public void userConnectionsInvalidatedForReBindDisallowed( final String pReplica );
    
    /**
     * Monitor when an admin connection was created and established.
     * 
     * @param pReplica
     *            Replica name
     */
    public void adminConnectionCreated( final String pReplica );
    
    /**
     * Monitor when an user connection was created and established.
     * 
     * @param pReplica
     *            Replica name
     */
    public void userConnectionCreated( final String pReplica );
    
    /**
     * Monitor when an user connection was not established and closed successfully.
     * 
     * @param pReplica
     *            Replica name
     */
    public void userConnectionNonEstablishedClosedSuccess( final String pReplica );
    
    /**
     * Monitor when an admin connection was not established and closed successfully.
     * 
     * @param pReplica
     *            Replica name
     */
    public void adminConnectionNonEstablishedClosedSuccess( final String pReplica );
    
    /**
     * Monitor when an user connection was closed successfully.
     * 
     * @param pReplica
     *            Replica name
     */
    public void userConnectionClosedSuccess( final String pReplica );
    
    /**
     * Monitor when an admin connection was closed successfully.
     * 
     * @param pReplica
     *            Replica name
     */
    public void adminConnectionClosedSuccess( final String pReplica );
    
    /**
     * Monitor when an user connection closed with error.
     * 
     * @param pReplica
     *            Replica name
     * @param pError
     *            Error message
     */
    public void userConnectionClosedError( final String pReplica, final String pError );
    
    /**
     * Monitor when an admin connection closed with error.
     * 
     * @param pReplica
     *            Replica name
     * @param pError
     *            Error message
     */
    public void adminConnectionClosedError( final String pReplica, final String pError );
    
    /**
     * Monitor when an user connection re-bind failed with a communications exception.
     * 
     * @param pReplica
     *            Replica name
     */
    public void failedRebindCommunicationException( final String pReplica );
    
    /**
     * Monitor when an user connection re-bind failed with an authentication exception.
     * 
     * @param pReplica
     *            Replica name
     */
    public void failedRebindAuthenticationException( final String pReplica );
    
    /**
     * Monitor when an user connection re-bind was successful.
     * 
     * @param pReplica
     *            Replica name
     */
    public void successfulRebind( final String pReplica );
    
    /**
     * Determines if the monitor is ready to receive connection monitoring stats.
     * @return true if the monitor is ready.
     *         false if the monitor is not ready.
     */
    public boolean isReadyForPeriodicConnectionStatistics();
    
    /**
     * Monitor the generated overview of all connections
     * 
     * @param pCounts
     *            Generated overview of all connections
     */
    public void connectionCountsOverview( final Map<String, Object> pCounts );
}
