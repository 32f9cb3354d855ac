/*
 * Opens one JNDI LDAP context against a single store replica and runs the directory operations
 * through it: open and bind in the constructor, then rebind, read, search, create, modify, delete,
 * extended requests, schema reading and close. The operations share one frame. Each starts a timer
 * and, when enabled, builds an audit event preset to failure and monitoring detail maps. It then
 * calls the shared context. On success it lowers the audit to FINEST success, records the duration
 * on the replica and reports to the store's monitoring listener. On failure it records a failed
 * duration keyed by exception class name, logs, and throws a JNDIException subtype. Logging goes
 * to the store's logger when no LogMessageBuilder is passed, otherwise into the caller's builder
 * at the given indentation level. The context field is null before a successful open and after
 * close, and checkout, last-use and invalidation times sit in plain fields read by toXml.
 */
package internal.atlaslite.jcce.ldap.jndi;

import internal.atlaslite.jcce.crypto.PasswordHolder;
import internal.atlaslite.jcce.datasource.SimpleWritableDataSource;
import internal.atlaslite.jcce.datasource.WritableDataSource;
import internal.atlaslite.jcce.exception.CoreReflectionException;
import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.interfaces.base.HasLoggableName;
import internal.atlaslite.jcce.ldap.jndi.schema.AttributeDescriptorList;
import internal.atlaslite.jcce.ldap.jndi.schema.AttributeEntry;
import internal.atlaslite.jcce.ldap.jndi.schema.AttributeEntryList;
import internal.atlaslite.jcce.ldap.jndi.schema.ClassDescriptorList;
import internal.atlaslite.jcce.ldap.jndi.schema.ClassEntry;
import internal.atlaslite.jcce.ldap.jndi.schema.ClassEntryList;
import internal.atlaslite.jcce.ldap.jndi.schema.SchemaDescriptor;
import internal.atlaslite.jcce.ldap.jndi.schema.SyntaxEntry;
import internal.atlaslite.jcce.ldap.jndi.schema.SyntaxEntryList;
import internal.atlaslite.jcce.ldap.jndi.util.SearchScope;
import internal.atlaslite.jcce.logging.ConsoleCommonLogger;
import internal.atlaslite.jcce.logging.LogMessageBuilder;
import internal.atlaslite.jcce.util.ClassUtil;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StackUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.xdas.XdasOutcome;
import internal.atlaslite.jcce.xdas.XdasTaxonomy;
import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.BindException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.atomic.LongAdder;
import java.util.logging.Level;

import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.InterruptedNamingException;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.ServiceUnavailableException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.ExtendedRequest;
import javax.naming.ldap.ExtendedResponse;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.naming.ldap.StartTlsRequest;
import javax.naming.ldap.StartTlsResponse;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocketFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * JNDI connection.
 */
public class JNDIConnection implements IJNDIXML, HasId, HasLoggableName {

    /**
     * Connection type.
     */
    public enum ConnectionType implements XMLEnum<ConnectionType> {
        /**
         * User connection.
         */
        USER_CONNECTION("user"),
        /**
         * Admin connection.
         */
        ADMIN_CONNECTION("admin");
        //--------------------------------------------------------------------------------------------------------------
        // FIELDS
        //--------------------------------------------------------------------------------------------------------------
        //--------------------------------------------------------------------------------------------------------------

        /**
         * XML label value.
         */
        private final String m_xml;
        //--------------------------------------------------------------------------------------------------------------
        // CONSTRUCTOR
        //--------------------------------------------------------------------------------------------------------------
        //--------------------------------------------------------------------------------------------------------------

        /**
         * Constructor.
         *
         * @param str XML value
         */
        ConnectionType(final String str) {
            // Each constant keeps the label used when the type is written to or read from XML:
            // USER_CONNECTION is written as "user" and ADMIN_CONNECTION as "admin".
            m_xml = str;
        }
        //--------------------------------------------------------------------------------------------------------------
        // INTERFACE METHODS
        //--------------------------------------------------------------------------------------------------------------
        //--------------------------------------------------------------------------------------------------------------

        /**
         * {@inheritDoc}
         */
        @Override
        public ConnectionType fromXml(final String xml) {
            // Finds the constant whose XML label matches the text by delegating to XMLEnumImpl,
            // with this constant passed in so the helper can reach the enum's values through
            // enumValues; an unknown label yields whatever that helper returns.
            return XMLEnumImpl.fromXmlAttr(xml, this);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String toXml() {
            return m_xml;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public ConnectionType[] enumValues() {
            // Supplies all constants to the XML enum helper in declaration order, USER_CONNECTION
            // first and ADMIN_CONNECTION second.
            return values();
        }
    }
    //------------------------------------------------------------------------------------------------------------------
    // CONSTANTS
    //------------------------------------------------------------------------------------------------------------------

    /**
     * Connection identifier generator.
     */
    private static final LongAdder CONNECTION_ID = new LongAdder();
    //------------------------------------------------------------------------------------------------------------------
    // FIELDS
    //------------------------------------------------------------------------------------------------------------------

    /**
     * JNDIStore.
     */
    private final JNDIStore m_userStore;
    /**
     * JNDI store replica.
     */
    private final JNDIStoreReplica m_userStoreReplica;
    /**
     * Name.
     */
    private final String m_id;
    /**
     * Username.
     */
    private final String m_username;
    /**
     * {@code true} if checked out.
     */
    private boolean m_checkedOut;
    /**
     * Checked out timestamp.
     */
    private long m_checkedOutTime = INVALID_CHECKED_OUT_TIME;
    /**
     * LDAP context.
     */
    private DirContext m_ldapContext;
    /**
     * The StartTLS response.
     */
    private StartTlsResponse m_startTls;
    /**
     * Path to the default Java LDAP context initial factory class.
     */
    public static final String INITCTX = "com.sun.jndi.ldap.LdapCtxFactory";
    /**
     * Last time used.
     */
    public long m_lastUsedTime;
    /**
     * Creation time.
     */
    private final long m_creationTime;
    /**
     * Value for <code>m_invalidatedTime</code> used to indicate
     * the connection is still in a valid state.
     */
    public static final long CONNECTION_STILL_VALID = 0L;
    /**
     * Value for <code>m_checkedOutTime</code> used to indicate
     * the connection is not checked out.
     */
    public static final long INVALID_CHECKED_OUT_TIME = -1L;
    /**
     * Invalidated time.
     */
    private long m_invalidatedTime;
    /**
     * Connection type.
     */
    private ConnectionType m_type;

    /**
     * Binary attribute.
     */
    private static final String BINARY_ATTR = "java.naming.ldap.attributes.binary";
    //------------------------------------------------------------------------------------------------------------------
    // CONSTRUCTOR
    //------------------------------------------------------------------------------------------------------------------
    //------------------------------------------------------------------------------------------------------------------

    /**
     * Constructor.
     *
     * @param userStore        JNDIStore connection
     * @param userStoreReplica JNDI store
     * @param username         username
     * @param pwd               password
     * @throws JNDIException on error
     */
    public JNDIConnection(
        final JNDIStore userStore,
        final JNDIStoreReplica userStoreReplica,
        final String username,
        final PasswordHolder pwd,
        final ConnectionType type,
        final String socketFactoryName,
        final String sslSocketFactoryName) throws JNDIException {
        // Convenience form with no message builder and indentation level 0. The open is therefore
        // announced and reported through the store's own logger rather than into a caller's
        // builder, and the environment is dumped only when the store logs at FINEST.
        this(
            userStore,
            userStoreReplica,
            username,
            pwd,
            type,
            socketFactoryName,
            sslSocketFactoryName,
            null,
            0
        );
    }

    /**
     * Constructor.
     *
     * @param userStore           JNDIStore connection
     * @param userStoreReplica    JNDI store
     * @param username            username
     * @param pwd                  password
     * @param type                Connection type
     * @param socketFactoryName   Socket factory name
     * @param sslSocketFactoryName SSL socket factory name
     * @param messageBuilder      Message builder
     * @param level               Indentation level
     * @throws JNDIException on error
     */
    public JNDIConnection(
        final JNDIStore userStore,
        final JNDIStoreReplica userStoreReplica,
        final String username,
        final PasswordHolder pwd,
        final ConnectionType type,
        final String socketFactoryName,
        final String sslSocketFactoryName,
        final LogMessageBuilder messageBuilder,
        final int level) throws JNDIException {
        // The id comes from one LongAdder shared by every instance: it is incremented and its sum
        // read back as text. The first connection created in the process is therefore "1", the
        // second "2", and so on. The id then appears in each log line, audit event and monitoring
        // record of this connection.
        CONNECTION_ID.increment();
        m_id = Long.toString(CONNECTION_ID.sum());
        m_userStore = userStore;
        m_userStoreReplica = userStoreReplica;
        m_username = username;
        // A null type defaults to ADMIN_CONNECTION; rebind applies the same default when it
        // changes the type.
        m_type = ((type != null) ? type : ConnectionType.ADMIN_CONNECTION);
        // The connection is added to the global connection list before any network work. It is
        // therefore registered even when opening later throws out of this constructor.
        JNDIConnectionList.getInstance().add(this);
        // Until the open succeeds, the invalidated time equals the creation time, so the
        // connection reads as invalidated from the start. Only the success path sets it to
        // CONNECTION_STILL_VALID. The finally block relies on that to tell whether a context left
        // from a failed attempt must be closed.
        m_invalidatedTime = System.currentTimeMillis();
        m_creationTime = m_invalidatedTime;

        // The environment targets the JDK LDAP provider named by INITCTX, with the replica's URL.
        // The provider's connect timeout comes from the replica's bind timeout and is written as a
        // decimal string, since these provider properties are read as text.
        final String serverUrl = getReplica().getServerUrl();
        final Hashtable<String, Object> env =
            new Hashtable<>(CollectionUtil.getHashInitialCapacity(5));
        env.put(Context.INITIAL_CONTEXT_FACTORY, JNDIConnection.INITCTX);
        env.put(Context.PROVIDER_URL, serverUrl);
        env.put("com.sun.jndi.ldap.connect.timeout", Long.toString(m_userStoreReplica.getBindTimeout()));
        // The read timeout property is set only for a positive replica value. Zero or a negative
        // value leaves it out, and the provider's default behaviour for reads applies.
        if (m_userStoreReplica.getReadTimeout() > 0) {
            env.put("com.sun.jndi.ldap.read.timeout", Long.toString(m_userStoreReplica.getReadTimeout()));
        }
        // With StartTLS, or with a non-secure replica, the connection starts on a plain socket, so
        // only the plain socket factory name is used. A secure replica without StartTLS gets
        // SECURITY_PROTOCOL "ssl" and the SSL factory name instead. In both branches an undefined
        // factory name leaves the provider's default factory in place.
        if (m_userStoreReplica.isStartTls() || !m_userStoreReplica.isSecureConnection()) {
            if (StringUtil.isDefined(socketFactoryName)) {
                env.put("java.naming.ldap.factory.socket", socketFactoryName);
            }
        } else {
            env.put(Context.SECURITY_PROTOCOL, "ssl");
            if (StringUtil.isDefined(sslSocketFactoryName)) {
                env.put("java.naming.ldap.factory.socket", sslSocketFactoryName);
            }
        }

        // A null username sets no authentication properties at all, so the context is created
        // without a bind identity. With a username a simple bind is requested. Credentials are
        // added only when both the password holder and its password are present.
        if (m_username != null) {
            env.put(Context.SECURITY_AUTHENTICATION, "simple");
            env.put(Context.SECURITY_PRINCIPAL, m_username);
            if (pwd != null && pwd.getPassword() != null) {
                env.put(Context.SECURITY_CREDENTIALS, pwd.getPassword());
            }
        }

        // The store receives the finished environment after all defaults are filled in and before
        // it is logged or used to create the context.
        userStore.onCreateConnection(env);

        // Logging
        LogMessageBuilder logMessageBuilder = null;
        // Parameters are logged into the caller's builder only when that builder logs verbosely.
        // With no builder and FINEST enabled on the store, a private console builder at FINEST
        // collects the text instead. A caller builder that is not verbose gets no parameter dump
        // at all.
        if (messageBuilder != null && messageBuilder.isLoggableVerbose()) {
            logMessageBuilder = messageBuilder;
        } else if (messageBuilder == null && getUserStore().isLoggable(Level.FINEST)) {
            logMessageBuilder = new LogMessageBuilder(Level.FINEST, new ConsoleCommonLogger(Level.FINEST));
        }
        if (null != logMessageBuilder) {
            StringUtil.label(logMessageBuilder, "New LDAP connection", level);
            StringUtil.toString(logMessageBuilder, "Connection", getId(), level + 1);
            // Store, replica, username and type are listed only when a caller's builder was
            // passed; the private builder's dump holds just the id and the environment.
            if (null != messageBuilder) {
                StringUtil.toStringAbbreviated(logMessageBuilder, "User store", m_userStore, level + 1);
                StringUtil.toStringAbbreviated(logMessageBuilder, "Replica", m_userStoreReplica, level + 1);
                StringUtil.toString(logMessageBuilder, "Username", m_username, level + 1);
                StringUtil.toString(logMessageBuilder, "Type", m_type, level + 1);
            }
            // Log JNDI environment variables.
            StringUtil.label(logMessageBuilder, "Parameters", level + 1);
            final Enumeration<String> keys = env.keys();
            while (keys.hasMoreElements()) {
                final String key = keys.nextElement();
                final Object value = env.get(key);
                // The credentials entry goes through toStringSensitive instead of the plain
                // formatter used for every other key of the environment.
                if (Context.SECURITY_CREDENTIALS.equals(key)) {
                    StringUtil.toStringSensitive(logMessageBuilder, key, (value != null) ? value.toString() : null, level + 2);
                } else {
                    StringUtil.toString(logMessageBuilder, key, value, level + 2);
                }
            }
        }
        // Output log.
        if (logMessageBuilder != null && logMessageBuilder != messageBuilder &&
            logMessageBuilder.getStringBuilder() != null &&
            logMessageBuilder.getStringBuilder().length() > 0) {
            // Only the private builder is flushed here, as one FINEST event to the store. A
            // caller's builder stays with the caller, and an empty buffer produces no event.
            userStore.log(new JNDILogEvent(logMessageBuilder.getStringBuilder().toString(), Level.FINEST));
        }

        //
        // Open the connection.
        //

        final long beginTime = System.currentTimeMillis();
        long endTime = 0L;

        // The audit event starts at SEVERE with a failure outcome. Any exit other than the success
        // path is therefore audited as a failure. The success branch lowers it to FINEST with a
        // success outcome, and the finally block submits it whichever way the method ends.
        JNDIAuditEvent auditEvent = null;
        if (getUserStore().isAuditable(XdasTaxonomy.XDAS_AE_CREATE_PEER_ASSOC, Level.SEVERE)) {
            auditEvent = new JNDIAuditEvent(
                "CreateConnection",
                XdasTaxonomy.XDAS_AE_CREATE_PEER_ASSOC,
                Level.SEVERE);
            auditEvent.setDescription("Create connection " + getId() + " to user store replica")
                      .setTargetData(serverUrl, m_username)
                      .setTargetServiceName(getUserStore().getDirectoryName())
                      .setTargetServiceComponent(getId())
                      .setOutcome(XdasOutcome.XDAS_OUT_FAILURE);
        }

        // get details for ldap monitoring
        Map<String, String> details = null;
        Map<String, String> exceptionDetails = null;
        // The monitoring maps exist only while the store's listener has operation details enabled.
        // The catch blocks test that flag again before writing to exceptionDetails, which is null
        // otherwise.
        if (isOperationDetailsEnabled()) {
            details = new HashMap<>();
            details.put("Ip", m_userStoreReplica.getHost());
            details.put("Port", "" + m_userStoreReplica.getPort());
            details.put("Type", m_type + "");
            details.put("User", m_username);
            exceptionDetails = new HashMap<>();
        }

        try {
            // The INFO announcement goes to the store's log only when no caller builder is
            // supplied; with a builder the open is described by the parameter dump above.
            if (messageBuilder == null) {
                if (getUserStore().isLoggable(Level.INFO)) {
                    getUserStore().log(
                        new JNDILogEvent("Create Connection: cId: " + getId() + ","
                            + "usId: " + getUserStore().getId() + ", rId: " + m_userStoreReplica.getId() + ", user: "
                            + m_username + ", type: " + m_type,
                            Level.INFO));
                }
            }

            // Creating the initial context opens the connection and performs the bind with the
            // environment above. Authentication, communication and other naming failures surface
            // here as the NamingException subtypes handled by the catch blocks.
            m_ldapContext = new InitialLdapContext(env, null);

            if (m_userStoreReplica.isStartTls()) {
                // For StartTLS the class named by sslSocketFactoryName is loaded as an
                // SSLSocketFactory type and its getDefault method is looked up by reflection. A
                // non-static method is rejected with NoSuchMethodException, which lands in the
                // multi-catch below with the other reflection failures.
                final Method method = ClassUtil.getClassFromName(sslSocketFactoryName, SSLSocketFactory.class).getMethod("getDefault");
                if (!Modifier.isStatic(method.getModifiers())) {
                    throw new NoSuchMethodException("Could not find static method getDefault() for " + sslSocketFactoryName);
                }
                // Invoking with a null target works only because getDefault was verified static
                // just above; the result is cast to SSLSocketFactory for the negotiation.
                final SSLSocketFactory sslSocketFactory = (SSLSocketFactory) method.invoke(null);
                // StartTLS is requested as an extended operation on the already opened plain
                // context, then negotiate upgrades that socket using the factory from getDefault.
                // A failure in either step leaves m_invalidatedTime unchanged, so the finally
                // block closes the context.
                m_startTls = (StartTlsResponse) ((InitialLdapContext) m_ldapContext).
                    extendedOperation(new StartTlsRequest());
                m_startTls.negotiate(sslSocketFactory);
            }

            // Binary attribute names are merged into the live context environment. Failures there
            // are only logged and do not stop the open.
            setContextEnvironmentProperties(m_ldapContext, messageBuilder, level + 1);

            // These two assignments are what mark the connection usable. Everything after them on
            // the success path only records timings, monitoring details and the audit outcome.
            setLastTimeUsed();
            m_invalidatedTime = CONNECTION_STILL_VALID;

            endTime = System.currentTimeMillis();

            // Elapsed milliseconds from just before the open attempt: a begin of 10000 and an end
            // of 10250 give 250.
            long duration = endTime - beginTime;

            // add details for ldap monitoring
            if (isOperationDetailsEnabled()) {
                JNDIConnection.this.addOperationDetails("Create Connection", this.getId(), details, exceptionDetails, duration, true);
            }

            // Audit
            if (auditEvent != null) {
                auditEvent.setLevel(Level.FINEST).setOutcome(XdasOutcome.XDAS_OUT_SUCCESS);
            }

        } catch (CommunicationException exc) {
            // A CommunicationException is reported either to the store's log or into the caller's
            // builder, never both. Every catch block below keeps the same split.
            if (messageBuilder == null) {
                if (getUserStore().isLoggable(Level.WARNING)) {
                    getUserStore().log(new JNDILogEvent(
                        "Create Connection Failure: cId: "
                            + getId() + " CommunicationException: " + exc.getMessage(),
                        Level.WARNING));
                }
            } else {
                StackUtil.logThrowable(messageBuilder, "Error creating LDAP connection", exc, level + 1);
            }

            // monitoring
            if (JNDIConnection.this.isOperationDetailsEnabled()) {
                exceptionDetails.put("Exception", exc.toString());
                endTime = System.currentTimeMillis();
                long duration = endTime - beginTime;
                JNDIConnection.this.addOperationDetails("Create Connection", this.getId(), details, exceptionDetails, duration, false);
            }

            // Audit
            final Throwable root = exc.getRootCause();
            // The root cause picks what the caller receives. BindException becomes
            // JNDIExceptionBind, SocketTimeoutException becomes JNDIExceptionSocketTimeout, and
            // SSLHandshakeException becomes JNDIExceptionSSLHandshake, which wraps the root cause
            // itself rather than the CommunicationException. Any other root falls through to
            // JNDIExceptionCommunication at the end of this block.
            if (null != root) {
                if (auditEvent != null) {
                    auditEvent.setException(root);
                }
                // For these mapped roots, without a builder, the store gets a short WARNING line
                // and then the full exception at FINEST. With a builder only a one-line hint is
                // added at WARNING.
                if (root instanceof BindException) {
                    if (messageBuilder == null) {
                        if (getUserStore().isLoggable(Level.WARNING)) {
                            getUserStore().log(new JNDILogEvent(
                                "Create Connection Failure: cId: "
                                    + getId() + " BindException: Your server may have run out "
                                    + "of available ports to ldap",
                                Level.WARNING));
                        }
                        getUserStore().log(new JNDILogEvent(
                            "BindException: Your server may have run out "
                                + "of available ports to ldap",
                            Level.FINEST,
                            exc));
                    } else if (messageBuilder.isLoggable(Level.WARNING)) {
                        StringUtil.messageLoggable(messageBuilder,
                            builder -> builder.isLoggable(Level.WARNING),
                            "The LDAP server may have run out of available ports.",
                            level + 1);
                    }
                    // Rethrow more specific exception.
                    throw new JNDIExceptionBind(exc.getMessage(), exc);
                } else if (root instanceof SocketTimeoutException) {
                    if (messageBuilder == null) {
                        if (getUserStore().isLoggable(Level.WARNING)) {
                            getUserStore().log(new JNDILogEvent(
                                "Create Connection Failure: cId: "
                                    + getId() + " SocketTimeoutException: The LDAP "
                                    + "replica may be down or unreachable.", Level.WARNING));
                        }
                        getUserStore().log(new JNDILogEvent(
                            "SocketTimeoutException: The LDAP "
                                + "replica may be down or unreachable.", Level.FINEST, exc));
                    } else if (messageBuilder.isLoggable(Level.WARNING)) {
                        StringUtil.messageLoggable(messageBuilder,
                            builder -> builder.isLoggable(Level.WARNING),
                            "Socket timeout: The LDAP server may be down or unreachable.",
                            level + 1);
                    }
                    // Rethrow more specific exception.
                    throw new JNDIExceptionSocketTimeout(exc.getMessage(), exc);
                } else if (root instanceof SSLHandshakeException) {
                    if (messageBuilder == null) {
                        if (getUserStore().isLoggable(Level.WARNING)) {
                            getUserStore().log(new JNDILogEvent(
                                "Create Connection Failure: cId: "
                                    + getId() + " SSLHandshakeException: The TLS "
                                    + "connection could not be established.", Level.WARNING));
                        }
                        getUserStore().log(new JNDILogEvent(
                            "SSLHandshakeException: The SSL "
                                + "connection could not be established.", Level.FINEST, exc));
                    } else if (messageBuilder.isLoggable(Level.WARNING)) {
                        StringUtil.messageLoggable(messageBuilder,
                            builder -> builder.isLoggable(Level.WARNING),
                            "TLS handshake error.", level + 1);
                    }
                    // Rethrow more specific exception.
                    throw new JNDIExceptionSSLHandshake(root.getMessage(), root);
                }
            } else if (auditEvent != null) {
                // Without a root cause the CommunicationException itself is attached to the audit
                // event.
                auditEvent.setException(exc);
            }

            // This WARNING event with the exception attached is reached for roots other than the
            // three mapped above, and when there is no root, before JNDIExceptionCommunication is
            // thrown.
            if (messageBuilder == null) {
                getUserStore().log(new JNDILogEvent(
                    "CommunicationException: Connection: " + getId()
                        + ", Attempting to create InitialDirContext for replica: "
                        + m_userStoreReplica.getDisplayName(),
                    Level.WARNING,
                    exc));
            }

            // Throw extension to jndi communication exception.
            throw new JNDIExceptionCommunication(exc.getMessage(), exc);
        } catch (AuthenticationException exc) {
            // A rejected bind is audited with the invalid-credentials outcome instead of the
            // generic failure outcome preset on the event.
            if (auditEvent != null) {
                auditEvent.setException(exc)
                          .setOutcome(XdasOutcome.XDAS_OUT_INVALID_USER_CREDENTIALS);
            }

            // monitoring
            if (JNDIConnection.this.isOperationDetailsEnabled()) {
                exceptionDetails.put("Exception", exc.toString());
                endTime = System.currentTimeMillis();
                long duration = endTime - beginTime;
                JNDIConnection.this.addOperationDetails("Create Connection", this.getId(), details, exceptionDetails, duration, false);
            }

            if (messageBuilder == null) {
                getUserStore().log(new JNDILogEvent(
                    "AuthenticationException: Connection: " + getId()
                        + ", Attempting to create InitialDirContext for replica: "
                        + m_userStoreReplica.getDisplayName(),
                    Level.FINEST,
                    exc));
                if (getUserStore().isLoggable(Level.INFO)) {
                    getUserStore().log(new JNDILogEvent(
                        "Create Connection Failure: cId: "
                            + getId() + " Ex: " + exc.getClass().getSimpleName(),
                        Level.INFO));
                }
            } else if (messageBuilder.isLoggable(Level.INFO)) {
                StringUtil.toStringLoggable(
                    messageBuilder,
                    builder -> builder.isLoggable(Level.INFO),
                    "Authentication error",
                    exc.toString(),
                    null,
                    level + 1);
            }
            // The store is told about the authentication failure before the generic JNDIException
            // is thrown. Anything the store throws from this call propagates in its place.
            getUserStore().onCreateConnectionException(exc);
            // Throw extension to jndi exception.
            throw new JNDIException(exc.getMessage(), exc);
        } catch (OperationNotSupportedException exc) {
            if (auditEvent != null) {
                auditEvent.setException(exc);
            }
            // monitoring
            if (JNDIConnection.this.isOperationDetailsEnabled()) {
                exceptionDetails.put("Exception", exc.toString());
                endTime = System.currentTimeMillis();
                long duration = endTime - beginTime;
                JNDIConnection.this.addOperationDetails("Create Connection", this.getId(), details, exceptionDetails, duration, false);
            }

            if (messageBuilder == null) {
                getUserStore().log(new JNDILogEvent(
                    "OperationNotSupportedException: Connection: "
                        + getId() + ", Attempting to create InitialDirContext for replica: "
                        + m_userStoreReplica.getDisplayName(),
                    Level.FINEST,
                    exc));
                if (getUserStore().isLoggable(Level.WARNING)) {
                    getUserStore().log(new JNDILogEvent(
                        "Create Connection Failure: cId: "
                            + getId() + " Ex: " + exc.getClass().getSimpleName(),
                        Level.WARNING));
                }
            } else if (messageBuilder.isLoggable(Level.WARNING)) {
                StringUtil.toStringLoggable(
                    messageBuilder,
                    builder -> builder.isLoggable(Level.WARNING),
                    "Operation not supported",
                    exc.toString(),
                    null,
                    level + 1);
            }
            // The store may answer this failure with JNDIExceptionIntruderDetection. That
            // exception is audited as a policy violation and rethrown in place of the generic
            // JNDIException.
            try {
                getUserStore().onCreateConnectionException(exc);
            } catch (JNDIExceptionIntruderDetection detection) {
                if (auditEvent != null) {
                    auditEvent.setException(detection)
                              .setOutcome(XdasOutcome.XDAS_OUT_POLICY_VIOLATION);

                }
                throw detection;
            }
            // Throw extension to jndi exception.
            throw new JNDIException(exc.getMessage(), exc);
        } catch (InterruptedNamingException exc) {
            // An interrupted naming call is logged and rethrown as a plain JNDIException. Unlike
            // the authentication and unsupported-operation cases, the store's exception hook is
            // not called.
            if (auditEvent != null) {
                auditEvent.setException(exc);
            }

            // monitoring
            if (JNDIConnection.this.isOperationDetailsEnabled()) {
                exceptionDetails.put("Exception", exc.toString());
                endTime = System.currentTimeMillis();
                long duration = endTime - beginTime;
                JNDIConnection.this.addOperationDetails("Create Connection", this.getId(), details, exceptionDetails, duration, false);
            }

            if (messageBuilder == null) {
                getUserStore().log(new JNDILogEvent(
                    "InterruptedNamingException: Connection: "
                        + getId() + ", Attempting to create InitialDirContext for replica: "
                        + m_userStoreReplica.getDisplayName(),
                    Level.FINEST,
                    exc));
                if (getUserStore().isLoggable(Level.WARNING)) {
                    getUserStore().log(new JNDILogEvent(
                        "Create Connection Failure: cId: "
                            + getId() + " Ex: " + exc.getClass().getSimpleName(),
                        Level.WARNING));
                }
            } else if (messageBuilder.isLoggable(Level.WARNING)) {
                StringUtil.toStringLoggable(
                    messageBuilder,
                    builder -> builder.isLoggable(Level.WARNING),
                    "Interrupted naming error",
                    exc.toString(),
                    null,
                    level + 1);
            }

            // Throw extension to jndi exception.
            throw new JNDIException(exc.getMessage(), exc);
        } catch (NamingException exc) {
            // Catch for the remaining NamingException subtypes. It must stay after the more
            // specific catches above, since Java rejects a subclass catch placed after its
            // superclass.
            if (auditEvent != null) {
                auditEvent.setException(exc);
            }
            // monitoring
            if (JNDIConnection.this.isOperationDetailsEnabled()) {
                exceptionDetails.put("Exception", exc.toString());
                endTime = System.currentTimeMillis();
                long duration = endTime - beginTime;
                JNDIConnection.this.addOperationDetails("Create Connection", this.getId(), details, exceptionDetails, duration, false);
            }

            if (messageBuilder == null) {
                getUserStore().log(new JNDILogEvent(
                    "NamingException: Connection: "
                        + getId() + ", Attempting to create InitialDirContext for replica: "
                        + m_userStoreReplica.getDisplayName(),
                    Level.FINEST,
                    exc));
                if (getUserStore().isLoggable(Level.WARNING)) {
                    getUserStore().log(new JNDILogEvent(
                        "Create Connection Failure: cId: "
                            + getId() + " Ex: " + exc.getClass().getSimpleName(),
                        Level.WARNING));
                }
            } else if (messageBuilder.isLoggable(Level.WARNING)) {
                StringUtil.toStringLoggable(
                    messageBuilder,
                    builder -> builder.isLoggable(Level.WARNING),
                    "Naming error",
                    exc.toString(),
                    null,
                    level + 1);
            }

            // ServiceUnavailableException is the one generic naming failure treated as a
            // communication problem. Callers handling JNDIExceptionCommunication see it too, and
            // its audit outcome becomes service-unavailable.
            if (exc instanceof ServiceUnavailableException) {
                if (auditEvent != null) {
                    auditEvent.setOutcome(XdasOutcome.XDAS_OUT_SERVICE_UNAVAILABLE);
                }
                // Throw extension to jndi communication exception.
                throw new JNDIExceptionCommunication(exc.getMessage(), exc);
            }
            // Throw extension to jndi exception.
            throw new JNDIException(exc.getMessage(), exc);
        } catch (IOException | CoreReflectionException |
                 NoSuchMethodException | IllegalAccessException | InvocationTargetException exc) {
            // IOException comes from the StartTLS negotiation, and the reflective exceptions from
            // loading the SSL factory class and calling getDefault. All are logged as a
            // negotiation failure and rethrown as JNDIException.
            if (auditEvent != null) {
                auditEvent.setException(exc);
            }
            // monitoring
            if (JNDIConnection.this.isOperationDetailsEnabled()) {
                exceptionDetails.put("Exception", exc.toString());
                endTime = System.currentTimeMillis();
                long duration = endTime - beginTime;
                JNDIConnection.this.addOperationDetails("Create Connection", this.getId(), details, exceptionDetails, duration, false);
            }

            if (messageBuilder == null) {
                getUserStore().log(new JNDILogEvent(
                    "IOException: Connection: "
                        + getId() + ", Attempting to negotiate StartTLS connection: "
                        + m_userStoreReplica.getDisplayName(),
                    Level.FINEST,
                    exc));
                if (getUserStore().isLoggable(Level.WARNING)) {
                    getUserStore().log(new JNDILogEvent(
                        "Negotiation Failure: cId: "
                            + getId() + " Ex: " + exc.getClass().getSimpleName(),
                        Level.WARNING));
                }
            } else if (messageBuilder.isLoggable(Level.WARNING)) {
                StringUtil.toStringLoggable(
                    messageBuilder,
                    builder -> builder.isLoggable(Level.WARNING),
                    "Interrupted StartTLS negotiation error",
                    exc.toString(),
                    null,
                    level + 1);
            }

            // Throw extension to jndi exception.
            throw new JNDIException(exc.getMessage(), exc);
        } finally {
            // The audit event is submitted once per attempt, carrying whatever outcome and
            // exception the branch that ran put on it.
            if (auditEvent != null) {
                getUserStore().audit(auditEvent);
            }
            // A context opened by a failed attempt is closed so its socket is not left open.
            if (CONNECTION_STILL_VALID != m_invalidatedTime && m_ldapContext != null) {
                try {
                    m_ldapContext.close();
                } catch (NamingException ignored) {
                    // The open error is the one reported.
                }
                // Clearing both fields makes isConnectionEstablished report false for the
                // connection whose open failed.
                m_ldapContext = null;
                m_startTls = null;
            }
        }
    }
    //------------------------------------------------------------------------------------------------------------------
    // METHODS
    //------------------------------------------------------------------------------------------------------------------
    //------------------------------------------------------------------------------------------------------------------

    /**
     * Get the replica that this connection belongs to.
     *
     * @return The replica
     */
    protected JNDIStoreReplica getReplica() {
        return m_userStoreReplica;
    }

    /**
     * Get the root DSE for the connection.
     *
     * @return Map mapping names to collections of attribute values.
     */
    public Map<? extends String, ? extends Collection<? extends String>> getRootDse() {
        // Root DSE data is delegated to the replica; this connection's own context is not queried
        // here.
        return getReplica().getRootDse();
    }

    /**
     * Get the value for a single-valued root DSE attribute.
     *
     * @param attrName Name of the attribute
     * @return The value. If the value does not exist, or if the attribute is
     * multi-valued, then returns null.
     */
    public String getRootDseValue(final String attrName) {
        // Looks up the value collection stored under the attribute name and returns
        // CollectionUtil.getFirst of it; an attribute absent from the map hands that helper a null
        // collection.
        return CollectionUtil.getFirst(getRootDse().get(attrName));
    }

    /**
     * Rebind the connection.
     *
     * @param distinguishedName Distinguished name of the entry to bind to.
     * @param pwd               Password
     * @param type              Connection type
     * @throws JNDIException on error
     */
    public void rebind(
        final String distinguishedName,
        final PasswordHolder pwd,
        final ConnectionType type) throws JNDIException {
        // Convenience form with no builder, logging through the store's logger at indentation
        // level 0.
        rebind(distinguishedName, pwd, type, null, 0);
    }

    /**
     * Rebind the connection.
     *
     * @param distinguishedName Distinguished name of the entry to bind to.
     * @param pwd               Password
     * @param type              Connection type
     * @param messageBuilder    Message builder
     * @param level             Indentation level
     * @throws JNDIException on error
     */
    public void rebind(
        final String distinguishedName,
        final PasswordHolder pwd,
        final ConnectionType type,
        final LogMessageBuilder messageBuilder,
        final int level) throws JNDIException {

        // Rebinding puts a new principal, and a password when given, into the existing context's
        // environment. It then reads the entry's cn with an object-scope getObject. That read is
        // what exercises the new identity, and its JNDIException is taken apart below by its
        // wrapped root cause. The audit, monitoring and logging frame matches the constructor's.
        final long beginTime = System.currentTimeMillis();
        long endTime = 0L;

        // get details for ldap monitoring
        Map<String, String> details = null;
        Map<String, String> exceptionDetails = null;
        if (isOperationDetailsEnabled()) {
            details = new HashMap<>();
            details.put("Ip", m_userStoreReplica.getHost());
            details.put("Port", "" + m_userStoreReplica.getPort());
            details.put("Type", m_type + "");
            details.put("Rebind to User", distinguishedName);
            exceptionDetails = new HashMap<>();
        }

        JNDIAuditEvent auditEvent = null;
        if (getUserStore().isAuditable(XdasTaxonomy.XDAS_AE_CREATE_PEER_ASSOC, Level.SEVERE)) {
            auditEvent = new JNDIAuditEvent("CreateConnection",
                XdasTaxonomy.XDAS_AE_CREATE_PEER_ASSOC, Level.SEVERE);
            auditEvent.setDescription("Re-establish connection " + getId() + " to user store replica")
                      .setTargetData(getReplica().getServerUrl(), distinguishedName)
                      .setTargetServiceName(getUserStore().getDirectoryName())
                      .setTargetServiceComponent(getId())
                      .setOutcome(XdasOutcome.XDAS_OUT_FAILURE);
        }

        try {
            if (messageBuilder == null) {
                if (getUserStore().isLoggable(Level.INFO)) {
                    getUserStore().log(
                        new JNDILogEvent("Rebind Connection: cId: " + getId() + ","
                            + " usId: " + getUserStore().getId() + ", rId: " + m_userStoreReplica.getId() + ", U: "
                            + m_username,
                            Level.INFO));
                }
            } else if (messageBuilder.isLoggableTerse()) {
                StringUtil.toStringTerse(messageBuilder, "Rebind connection", getId(), level);
                StringUtil.toStringAbbreviatedVerbose(messageBuilder, "User store", m_userStore, level + 1);
                StringUtil.toStringAbbreviatedVerbose(messageBuilder, "Server", m_userStoreReplica, level + 1);
            }

            // The password is replaced only when one is supplied; a null holder or password keeps
            // the credentials already in the environment while the principal changes.
            m_ldapContext.addToEnvironment(Context.SECURITY_PRINCIPAL, distinguishedName);
            if (pwd != null && pwd.getPassword() != null) {
                m_ldapContext.addToEnvironment(Context.SECURITY_CREDENTIALS, pwd.getPassword());
            }
            // The type is set before the verification read, so it is already changed when that
            // read fails.
            m_type = ((type != null) ? type : ConnectionType.ADMIN_CONNECTION);

            // Read an attribute to check whether the rebind was successful.
            getObject(distinguishedName, Collections.singletonList(JNDIConstants.LDAP_ATTR_CN), messageBuilder, level + 1);
            endTime = System.currentTimeMillis();

            long duration = endTime - beginTime;
            // Successful rebind timings feed the replica's rebind statistics; failed ones go to
            // addLdapFailedRebindOperationDuration keyed by the exception's simple class name.
            m_userStoreReplica.addLdapRebindOperationDuration(duration);

            // add details for ldap monitoring
            if (isOperationDetailsEnabled()) {
                JNDIConnection.this.addOperationDetails("Rebind Connection", this.getId(), details, exceptionDetails,
                    endTime - beginTime, true);
            }

            // The success counter moves only after the verification read has returned. A rebind
            // counts as successful once the new identity could read the entry.
            m_userStoreReplica.incSuccessfulRebind();

            // Audit
            if (auditEvent != null) {
                // The success outcome is audited by the finally block.
                auditEvent.setLevel(Level.FINEST).setOutcome(XdasOutcome.XDAS_OUT_SUCCESS);
            }
        } catch (JNDIException jExc) {

            // The verification read wraps its failure in a JNDIException, and getRoot gives the
            // underlying cause that chooses the exception thrown below. A root that is null, or
            // not a NamingException, rethrows the original JNDIException unchanged.
            endTime = System.currentTimeMillis();
            long duration = endTime - beginTime;

            if (auditEvent != null) {
                auditEvent.setException(jExc);
            }

            final Throwable root = jExc.getRoot();

            // The WARNING line names the root's class, for example "Rebind Connection Failure:
            // cId: 7 Ex: AuthenticationException".
            if (null != root) {
                if (messageBuilder == null) {
                    if (getUserStore().isLoggable(Level.WARNING)) {
                        getUserStore().log(new JNDILogEvent(
                            "Rebind Connection Failure: cId: "
                                + getId() + " Ex: " + root.getClass().getSimpleName(),
                            Level.WARNING));
                    }
                } else if (messageBuilder.isLoggable(Level.WARNING)) {
                    StringUtil.toStringLoggable(
                        messageBuilder,
                        builder -> builder.isLoggable(Level.WARNING),
                        "LDAP rebind error",
                        root.toString(),
                        null,
                        level + 1);
                }
            }

            // A communication root raises the replica's communication-failure counter and is
            // rethrown as JNDIExceptionCommunication. Its failed duration is recorded only when
            // its own root cause is a BindException.
            if (root instanceof CommunicationException) {

                final CommunicationException exc = (CommunicationException) root;

                if (auditEvent != null) {
                    auditEvent.setException(exc);
                }
                m_userStoreReplica.incFailedRebindCommunicationException();

                // monitoring
                if (JNDIConnection.this.isOperationDetailsEnabled()) {
                    exceptionDetails.put("Exception", exc.toString());
                    endTime = System.currentTimeMillis();
                    JNDIConnection.this.addOperationDetails("Rebind Connection", this.getId(), details, exceptionDetails,
                        endTime - beginTime, false);
                }

                // The innermost cause, when present, replaces the CommunicationException on the
                // audit event.
                final Throwable root2 = exc.getRootCause();
                if (null != root2) {
                    if (auditEvent != null) {
                        auditEvent.setException(root2);
                    }
                    if (root2 instanceof BindException) {
                        if (messageBuilder == null) {
                            getUserStore().log(new JNDILogEvent(
                                "Your server may have run out of available ports to ldap.",
                                Level.FINEST,
                                exc));
                        } else if (messageBuilder.isLoggable(Level.WARNING)) {
                            StringUtil.messageLoggable(messageBuilder,
                                builder -> builder.isLoggable(Level.WARNING),
                                "The LDAP server may have run out of available ports.",
                                (level + 1));
                        }
                        // Add the specific exception duration.
                        m_userStoreReplica.addLdapFailedRebindOperationDuration(root2.getClass().getSimpleName(), duration);
                    }
                }

                if (messageBuilder == null) {
                    getUserStore().log(new JNDILogEvent(
                        "CommunicationException: Connection: " + getId()
                            + ", Attempting to create InitialDirContext for replica: "
                            + m_userStoreReplica.getDisplayName(),
                        Level.FINEST,
                        exc));
                }

                // Rethrow more specific exception.
                throw new JNDIExceptionCommunication(exc.getMessage(), exc);
            } else if (root instanceof AuthenticationException) {
                // Authentication failures record their duration, raise the replica's
                // authentication-failure counter, are audited with the invalid-credentials
                // outcome, and go to the store's exception hook before the JNDIException is
                // thrown.
                m_userStoreReplica.addLdapFailedRebindOperationDuration(root.getClass().getSimpleName(), duration);
                final AuthenticationException exc = (AuthenticationException) root;
                if (auditEvent != null) {
                    auditEvent.setException(exc)
                              .setOutcome(XdasOutcome.XDAS_OUT_INVALID_USER_CREDENTIALS);
                }
                m_userStoreReplica.incFailedRebindAuthenticationException();

                // monitoring
                if (JNDIConnection.this.isOperationDetailsEnabled()) {
                    exceptionDetails.put("Exception", exc.toString());
                    endTime = System.currentTimeMillis();
                    JNDIConnection.this.addOperationDetails("Rebind Connection", this.getId(), details, exceptionDetails,
                        endTime - beginTime, false);
                }

                if (messageBuilder == null) {
                    getUserStore().log(new JNDILogEvent(
                        "AuthenticationException: Connection: "
                            + getId() + ", Attempting to create InitialDirContext for replica: "
                            + m_userStoreReplica.getDisplayName(), Level.FINEST, exc));
                } else if (messageBuilder.isLoggableVerbose()) {
                    StringUtil.toStringVerbose(messageBuilder,
                        "Authentication error", root.toString(), level + 1);
                }
                // Let listener process authentication exception.  Note: can throw additional exceptions.
                getUserStore().onCreateConnectionException(exc);
                // Rethrow exception.
                throw new JNDIException(exc.getMessage(), exc);
            } else if (root instanceof OperationNotSupportedException) {
                // As in the constructor, the store's hook may turn this failure into
                // JNDIExceptionIntruderDetection, which is audited as a policy violation and
                // rethrown.
                m_userStoreReplica.addLdapFailedRebindOperationDuration(root.getClass().getSimpleName(), duration);
                final OperationNotSupportedException exc = (OperationNotSupportedException) root;

                if (auditEvent != null) {
                    auditEvent.setException(exc);
                }

                // monitoring
                if (JNDIConnection.this.isOperationDetailsEnabled()) {
                    exceptionDetails.put("Exception", exc.toString());
                    endTime = System.currentTimeMillis();
                    JNDIConnection.this.addOperationDetails("Rebind Connection", this.getId(), details, exceptionDetails,
                        endTime - beginTime, false);
                }

                if (messageBuilder == null) {
                    getUserStore().log(new JNDILogEvent(
                        "OperationNotSupportedException: Connection: "
                            + getId() + ", Attempting to create InitialDirContext for replica: "
                            + m_userStoreReplica.getDisplayName(), Level.FINEST, exc));
                } else if (messageBuilder.isLoggableVerbose()) {
                    StringUtil.toStringVerbose(
                        messageBuilder,
                        "Operation not supported",
                        root.toString(),
                        level + 1);
                }
                try {
                    // Let listener process exception.  Note: can throw additional exceptions.
                    getUserStore().onCreateConnectionException(exc);
                } catch (JNDIExceptionIntruderDetection detection) {
                    if (auditEvent != null) {
                        auditEvent.setException(detection)
                                  .setOutcome(XdasOutcome.XDAS_OUT_POLICY_VIOLATION);
                    }
                    throw detection;
                }
                throw new JNDIException(exc.getMessage(), exc);
            } else if (root instanceof InterruptedNamingException) {
                // An interrupted naming call records its failed duration but raises no replica
                // counter, and the store hook is not called.
                m_userStoreReplica.addLdapFailedRebindOperationDuration(root.getClass().getSimpleName(), duration);
                final InterruptedNamingException exc = (InterruptedNamingException) root;
                if (auditEvent != null) {
                    auditEvent.setException(exc);
                }

                // monitoring
                if (JNDIConnection.this.isOperationDetailsEnabled()) {
                    exceptionDetails.put("Exception", exc.toString());
                    endTime = System.currentTimeMillis();
                    JNDIConnection.this.addOperationDetails("Rebind Connection", this.getId(), details, exceptionDetails,
                        endTime - beginTime, false);
                }

                if (messageBuilder == null) {
                    getUserStore().log(new JNDILogEvent(
                        "InterruptedNamingException: Connection: "
                            + getId() + ", Attempting to create InitialDirContext for replica: "
                            + m_userStoreReplica.getDisplayName(), Level.FINEST, exc));
                } else if (messageBuilder.isLoggableVerbose()) {
                    StringUtil.toStringVerbose(messageBuilder, "Interrupted naming error", root.toString(), level + 1);
                }
                // Rethrow exception.
                throw new JNDIException(exc.getMessage(), exc);
            } else if (root instanceof NamingException) {
                // The instanceof tests run from most to least specific. Every type tested above is
                // also a NamingException, so this branch sees only the rest. Among those,
                // ServiceUnavailableException is rethrown as a communication failure.
                m_userStoreReplica.addLdapFailedRebindOperationDuration(root.getClass().getSimpleName(), duration);
                final NamingException exc = (NamingException) root;
                if (auditEvent != null) {
                    auditEvent.setException(exc);
                }

                // monitoring
                if (JNDIConnection.this.isOperationDetailsEnabled()) {
                    exceptionDetails.put("Exception", exc.toString());
                    endTime = System.currentTimeMillis();
                    JNDIConnection.this.addOperationDetails("Rebind Connection", this.getId(), details, exceptionDetails,
                        endTime - beginTime, false);
                }

                if (messageBuilder == null) {
                    getUserStore().log(new JNDILogEvent(
                        "NamingException: Connection: " + getId()
                            + ", Attempting to create InitialDirContext for replica: "
                            + m_userStoreReplica.getDisplayName(),
                        Level.FINEST,
                        exc));
                } else if (messageBuilder.isLoggableVerbose()) {
                    StringUtil.toStringVerbose(messageBuilder, "Naming error", root.toString(), level + 1);
                }
                // Unbox ServiceUnavailableException.
                if (root instanceof ServiceUnavailableException) {
                    if (auditEvent != null) {
                        auditEvent.setOutcome(XdasOutcome.XDAS_OUT_SERVICE_UNAVAILABLE);
                    }
                    throw new JNDIExceptionCommunication(root.getMessage(), root);
                }
                // Rethrow exception.
                throw new JNDIException(exc.getMessage(), exc);
            }
            // Roots that are not naming exceptions, and a null root, leave as the original
            // JNDIException.
            throw jExc;
        } catch (NamingException exc) {
            // A NamingException thrown directly by addToEnvironment, before the verification read,
            // lands here. It records a failed duration keyed by class name but does not touch the
            // replica's failure counters.
            final long timeSpent = System.currentTimeMillis() - beginTime;

            if (auditEvent != null) {
                auditEvent.setException(exc);
            }
            m_userStoreReplica.addLdapFailedRebindOperationDuration(exc.getClass().getSimpleName(), timeSpent);

            // monitoring
            if (JNDIConnection.this.isOperationDetailsEnabled()) {
                exceptionDetails.put("Exception", exc.toString());
                endTime = System.currentTimeMillis();
                JNDIConnection.this.addOperationDetails("Rebind Connection", this.getId(), details, exceptionDetails,
                    endTime - beginTime, false);
            }

            if (messageBuilder == null) {
                getUserStore().log(new JNDILogEvent(
                    "NamingException: Connection: "
                        + getId() + ", Attempting to create InitialDirContext for replica: "
                        + m_userStoreReplica.getDisplayName(),
                    Level.FINEST,
                    exc));
                if (getUserStore().isLoggable(Level.WARNING)) {
                    getUserStore().log(new JNDILogEvent("Rebind Connection Failure: cId: "
                        + getId() + " Ex: " + exc.toString(), Level.WARNING));
                }
            } else if (messageBuilder.isLoggable(Level.WARNING)) {
                StringUtil.toStringLoggable(
                    messageBuilder,
                    builder -> builder.isLoggable(Level.WARNING),
                    "Naming error",
                    exc.toString(),
                    null,
                    level + 1);
            }

            if (exc instanceof ServiceUnavailableException) {
                if (auditEvent != null) {
                    auditEvent.setOutcome(XdasOutcome.XDAS_OUT_SERVICE_UNAVAILABLE);
                }
                // Throw extension to jndi communication exception.
                throw new JNDIExceptionCommunication(exc.getMessage(), exc);
            }
            // Throw extension to jndi exception.
            throw new JNDIException(exc.getMessage(), exc);
        } finally {
            // The event is audited, and when INFO is loggable a rebind slower than 3000
            // milliseconds is flagged. For example, 3200 ms elapsed logs "WARNING: Long rebind.
            // Duration: 3200", while exactly 3000 does not.
            if (auditEvent != null) {
                getUserStore().audit(auditEvent);
            }
            if (messageBuilder == null) {
                if (getUserStore().isLoggable(Level.INFO)) {
                    long timeSpent = System.currentTimeMillis() - beginTime;
                    if (timeSpent > 3000) {
                        getUserStore().log(new JNDILogEvent("WARNING: Long rebind. Duration: "
                            + timeSpent + ", connection: " + getId(), Level.INFO));
                    }
                }
            } else if (messageBuilder.isLoggable(Level.INFO)) {
                long timeSpent = System.currentTimeMillis() - beginTime;
                if (timeSpent > 3000) {
                    StringUtil.toStringLoggable(
                        messageBuilder,
                        builder -> (builder.isLoggable(Level.INFO)),
                        "Excessive duration (milliseconds)",
                        timeSpent,
                        0,
                        (level + 1));
                }
            }
        }
    }

    /**
     * Get the JNDIStore associated with this connection.
     *
     * @return JNDIStore
     */
    public JNDIStore getUserStore() {
        return m_userStore;
    }

    /**
     * Get the JNDIStoreReplica associated with this connection.
     *
     * @return JNDIStoreReplica
     */
    public JNDIStoreReplica getUserStoreReplica() {
        return m_userStoreReplica;
    }

    /**
     * Returns the decimal string drawn from the shared counter at construction; it does not change
     * afterwards.
     */
    @Override
    public String getId() {
        return m_id;
    }

    /**
     * Get the connection type.
     *
     * @return Connection type
     */
    public ConnectionType getType() {
        return m_type;
    }

    /**
     * Set the checked out state.
     *
     * @param bool State
     */
    public void setCheckedOut(final boolean bool) {
        // Checkout state is set from outside through these setters; this class reads it only in
        // toXml.
        m_checkedOut = bool;
    }

    /**
     * Is checked out.
     *
     * @return {@code true} is checked out
     */
    public boolean isCheckedOut() {
        return m_checkedOut;
    }

    /**
     * Set checked out time.
     *
     * @param time Checked out time
     */
    public void setCheckedOutTime(final long time) {
        // The stored value is subtracted from System.currentTimeMillis() in getCheckedOutAge, so
        // it must be in milliseconds since the epoch. INVALID_CHECKED_OUT_TIME, -1 and also the
        // field's initial value, marks a connection that is not checked out.
        m_checkedOutTime = time;
    }

    /**
     * Get checked out time.
     *
     * @return Checked out time
     */
    public long getCheckedOutTime() {
        return m_checkedOutTime;
    }

    /**
     * Get the time lapsed from checking out.  If it is not
     * checked out, return 0L.
     *
     * @return Age in milliseconds
     */
    public long getCheckedOutAge() {
        // The -1 sentinel yields 0 instead of an age measured from before the epoch. Otherwise the
        // age is now minus the checkout time: checked out at 1000 with now at 4500 gives 3500.
        if (INVALID_CHECKED_OUT_TIME == m_checkedOutTime) {
            return 0L;
        }
        return (System.currentTimeMillis() - m_checkedOutTime);
    }

    /**
     * Set the last time stamp that the connection was in use.
     */
    private void setLastTimeUsed() {
        // Stamped by the constructor after a successful open and by the operation methods once
        // their directory call returns; getLastTimeUsedInterval measures idle time from it.
        m_lastUsedTime = System.currentTimeMillis();
    }

    /**
     * Get the number of milliseconds since the last use.
     *
     * @return Number of milliseconds
     */
    public long getLastTimeUsedInterval() {
        // Idle time in milliseconds since m_lastUsedTime. That field is public, so anything
        // writing it directly changes this result too.
        return (System.currentTimeMillis() - m_lastUsedTime);
    }

    /**
     * Get the interval since the connection has been
     * invalidated.
     *
     * @return Invalidated interval - {@link #CONNECTION_STILL_VALID} if
     * not invalidated.
     */
    public long getInvalidatedInterval() {
        // Returns 0, the CONNECTION_STILL_VALID value, for a valid connection, otherwise the
        // milliseconds since invalidation. Before a successful open the invalidated time is the
        // creation time, so the interval then equals the age.
        if (CONNECTION_STILL_VALID == m_invalidatedTime) {
            return CONNECTION_STILL_VALID;
        }
        return (System.currentTimeMillis() - m_invalidatedTime);
    }

    /**
     * Set the connection as now invalid.
     */
    public void setInvalidated() {
        // Only the first invalidation is recorded. Once a time is set, later calls keep the
        // earliest timestamp and log nothing, and the log event itself is emitted only at
        // Level.ALL.
        if (CONNECTION_STILL_VALID == m_invalidatedTime) {
            m_invalidatedTime = System.currentTimeMillis();
            if (getUserStore().isLoggable(Level.ALL)) {
                getUserStore().log(
                    new JNDILogEvent("Invalidate Connection: cId: " + getId(), Level.ALL));
            }
        }
    }

    /**
     * Set the connection as now invalid.
     *
     * @param when Time when invalidated
     */
    public void setInvalidated(final long when) {
        // Same first-one-wins rule with a caller-supplied timestamp; passing 0 stores
        // CONNECTION_STILL_VALID, so the connection still reads as valid.
        if (CONNECTION_STILL_VALID == m_invalidatedTime) {
            m_invalidatedTime = when;
            if (getUserStore().isLoggable(Level.ALL)) {
                getUserStore().log(
                    new JNDILogEvent("Invalidate Connection: cId: " + getId(), Level.ALL));
            }
        }
    }

    /**
     * Get the age of the connection.
     *
     * @return Age interval in milliseconds
     */
    public long getAge() {
        // Age counts from the creation time stamped in the constructor before the connection
        // attempt, so it includes the time the open took.
        return (System.currentTimeMillis() - m_creationTime);
    }

    /**
     * Check for whether a connection exists.
     *
     * @return {@code true} is connected
     */
    public boolean isConnectionEstablished() {
        // True from a successful open until close clears the context; a failed open clears it
        // again in the constructor's finally block.
        return (m_ldapContext != null);
    }

    /**
     * Get the DirContext.
     *
     * @return DirContext
     */
    @SuppressWarnings("WeakerAccess")
    public DirContext getDirContext() {
        // Exposes the live context. Calls made on it directly skip the timing, audit, monitoring
        // and last-use bookkeeping done by the methods of this class.
        return m_ldapContext;
    }

    /**
     * Delete LDAP object.
     *
     * @param distinguishedName Object path
     * @throws JNDIException on error
     */
    public void deleteObject(final String distinguishedName) throws JNDIException {
        // Deletes the entry named by the DN through destroySubcontext. Any Throwable, not just
        // naming errors, is recorded as a failed delete keyed by its simple class name and
        // rethrown. The last-use time is updated only when the delete returns, because the catch
        // block always throws.
        long beginTime = System.currentTimeMillis();
        Map<String, String> details = null;
        Map<String, String> exceptionDetails = null;

        // get details for ldap monitoring
        try {
            if (JNDIConnection.this.isOperationDetailsEnabled()) {
                details = new HashMap<>();
                details.put("Ip", m_userStoreReplica.getHost());
                details.put("Port", "" + m_userStoreReplica.getPort());
                details.put("Type", m_type + "");
                details.put("Object", distinguishedName);
                exceptionDetails = new HashMap<>();
            }

            if (getUserStore().isLoggable(Level.INFO)) {
                getUserStore().log(new JNDILogEvent(
                    "Delete Object: cId: " + getId() + ", DN: " + distinguishedName,
                    Level.INFO));
            }
            // Delete object.
            m_ldapContext.destroySubcontext(distinguishedName);
            long duration = System.currentTimeMillis() - beginTime;
            m_userStoreReplica.addLdapDeleteObjectDuration(duration);

            if (JNDIConnection.this.isOperationDetailsEnabled()) {
                JNDIConnection.this.addOperationDetails("Delete Object", this.getId(), details, exceptionDetails, duration, true);
            }
        } catch (Throwable exc) {

            long duration = System.currentTimeMillis() - beginTime;
            m_userStoreReplica.addLdapFailedDeleteObjectDuration(exc.getClass().getSimpleName(), duration);

            if (JNDIConnection.this.isOperationDetailsEnabled()) {
                exceptionDetails.put("Exception", exc.toString());
                JNDIConnection.this.addOperationDetails("Delete Object", this.getId(), details, exceptionDetails, duration, false);
            }

            getUserStore().log(new JNDILogEvent(
                "Exception while attempting to delete user store object.",
                Level.FINEST,
                exc));
            if (getUserStore().isLoggable(Level.WARNING)) {
                getUserStore().log(new JNDILogEvent(
                    "Delete Object Failure: cId: "
                        + getId() + ", DN: " + distinguishedName + ", Ex: "
                        + exc.getClass().getSimpleName(),
                    Level.WARNING));
            }
            // Rethrow more specific exception.
            if (exc instanceof SocketTimeoutException) {
                throw new JNDIExceptionSocketTimeout("Exception while attempting to delete user store object.", exc);
            }
            throw new JNDIException("Attempting to delete a user store object.", exc);
        }
        // Set last time used.
        setLastTimeUsed();
    }

    /**
     * Submit creation request Create LDAP object.
     *
     * @param distinguishedName         Distinguished name
     * @param ndapSchemaCompliantAttrName LDAP schema compliant attribute
     * @param attributes                Attributes
     * @throws JNDIException on error
     */
    public void createObject(
        final String distinguishedName,
        final String ndapSchemaCompliantAttrName,
        final Attributes attributes) throws JNDIException {
        // The new entry's DN is the parent DN plus one RDN built from the first value of the
        // naming attribute in attributes. LdapName keeps RDNs with the rightmost at index 0, so
        // appending puts the new RDN leftmost. For example, parent "ou=people,o=example" with cn
        // value "jdoe" gives "cn=jdoe,ou=people,o=example".
        final long beginTime = System.currentTimeMillis();
        Map<String, String> details = null;
        Map<String, String> exceptionDetails = null;

        LdapName full;
        try {
            final List<Rdn> rdns = new ArrayList<>(new LdapName(distinguishedName).getRdns());
            rdns.add(new Rdn(ndapSchemaCompliantAttrName, attributes.get(ndapSchemaCompliantAttrName).get()));
            full = new LdapName(rdns);
        } catch (NamingException exc) {
            // Only a NamingException from parsing the DN, building the RDN or reading the value is
            // wrapped here, before any audit event, timing or log entry exists.
            throw new JNDIException("Error constructing full DN from '" + distinguishedName + "' and attribute "
                                    + "'" + ndapSchemaCompliantAttrName + "'.", exc);
        }

        // The full DN string is computed once and reused in the audit description, the audit
        // target and the monitoring details.
        final String logString = full.toString();

        JNDIAuditEvent auditEvent = null;
        if (getUserStore().isAuditable(XdasTaxonomy.XDAS_AE_SEND_DATA_VIA_ASSOC, Level.SEVERE)) {
            auditEvent = new JNDIAuditEvent("CreateObject",
                XdasTaxonomy.XDAS_AE_SEND_DATA_VIA_ASSOC, Level.SEVERE);
            auditEvent.setDescription("Create object " + logString + " in user store replica.")
                      .setTargetData(getReplica().getServerUrl(), logString)
                      .setTargetServiceName(getUserStore().getDirectoryName())
                      .setTargetServiceComponent(getId())
                      .setOutcome(XdasOutcome.XDAS_OUT_FAILURE);
        }

        // get details for ldap monitoring
        if (JNDIConnection.this.isOperationDetailsEnabled()) {
            details = new HashMap<>();
            details.put("Ip", m_userStoreReplica.getHost());
            details.put("Port", "" + m_userStoreReplica.getPort());
            details.put("Type", m_type + "");
            details.put("Object", logString);
            details.put("Naming Attribute", ndapSchemaCompliantAttrName);
            exceptionDetails = new HashMap<>();
        }
        try {
            if (getUserStore().isLoggable(Level.INFO)) {
                getUserStore().log(new JNDILogEvent(
                    "Create Object: cId: " + getId() + ", DN: " + full.toString(), Level.INFO));
            }

            // createSubcontext sends the add request with the full DN and the given attributes, so
            // the naming attribute's value is stored both in the DN and among the entry's
            // attributes.
            m_ldapContext.createSubcontext(full, attributes);

            long duration = System.currentTimeMillis() - beginTime;

            m_userStoreReplica.addLdapCreateObjectDuration(duration);

            if (auditEvent != null) {
                auditEvent.setLevel(Level.FINEST).setOutcome(XdasOutcome.XDAS_OUT_SUCCESS);
            }

            // add details for ldap monitoring
            if (JNDIConnection.this.isOperationDetailsEnabled()) {
                JNDIConnection.this.addOperationDetails("Create Object", this.getId(), details, exceptionDetails, duration, true);
            }
            // Set last time used.
            setLastTimeUsed();
        } catch (Throwable exc) {

            long duration = System.currentTimeMillis() - beginTime;
            m_userStoreReplica.addLdapFailedCreateObjectDuration(exc.getClass().getSimpleName(), duration);

            if (JNDIConnection.this.isOperationDetailsEnabled()) {
                exceptionDetails.put("Exception", exc.toString());
                JNDIConnection.this.addOperationDetails("Create Object", this.getId(), details, exceptionDetails, duration, false);
            }

            getUserStore().log(new JNDILogEvent(
                "Exception while attempting to create user store object.",
                Level.FINEST,
                exc));
            if (getUserStore().isLoggable(Level.WARNING)) {
                getUserStore().log(new JNDILogEvent(
                    "Create Object Failure: cId: "
                        + getId() + ", DN: " + distinguishedName + ", Ex: "
                        + exc.getClass().getSimpleName(),
                    Level.WARNING));
            }
            // Rethrow more specific exception.
            if (exc instanceof SocketTimeoutException) {
                throw new JNDIExceptionSocketTimeout("Exception while attempting to create user store object.", exc);
            } else if (exc instanceof NameAlreadyBoundException) {
                throw new JNDIExceptionDuplicateName("Object with DN " + full.toString() + " already exists.", exc);
            } else {
                throw new JNDIException("Attempting to create a user store object.", exc);
            }
        } finally {
            if (auditEvent != null) {
                getUserStore().audit(auditEvent);
            }
        }
    }

    /**
     * Get LDAP object by distinguished name.
     * ie. getObject("uid=jdoe,ou=people,o=example", Arrays("uid", "cn", "sn"));
     *
     * @param distinguishedName Distinguished name
     * @param names             Object names
     * @return Result set
     * @throws JNDIException on error
     */
    public SearchResult getObject(
        final String distinguishedName,
        final Collection<? extends String> names) throws JNDIException {
        return getObject(distinguishedName, names, null, 0);
    }

    /**
     * Get LDAP object by distinguished name.
     * ie. getObject("uid=jdoe,ou=people,o=example", Arrays("uid", "cn", "sn"));
     *
     * @param distinguishedName Distinguished name
     * @param names             Object names
     * @param messageBuilder    Message builder
     * @param level             Indentation level
     * @return Result set
     * @throws JNDIException on error
     */
    public SearchResult getObject(
        final String distinguishedName,
        final Collection<? extends String> names,
        final LogMessageBuilder messageBuilder,
        final int level) throws JNDIException {
        // Reads a single entry by searching at its own DN with object scope and the match-all
        // objectClass filter, so at most that entry comes back. names selects the returned
        // attributes: null returns all and an empty collection returns none, following
        // SearchControls.
        SearchResult result = null;

        final long time = System.currentTimeMillis();
        Map<String, String> details = null;
        Map<String, String> exceptionDetails = null;

        JNDIAuditEvent auditEvent = null;
        if (getUserStore().isAuditable(XdasTaxonomy.XDAS_AE_RECEIVE_DATA_VIA_ASSOC, Level.SEVERE)) {
            auditEvent = new JNDIAuditEvent("ReadObject",
                XdasTaxonomy.XDAS_AE_RECEIVE_DATA_VIA_ASSOC, Level.SEVERE);
            auditEvent.setDescription("Read object " + distinguishedName + " in user store replica.")
                      .setTargetData(getReplica().getServerUrl(), distinguishedName)
                      .setTargetServiceName(getUserStore().getDirectoryName())
                      .setTargetServiceComponent(getId())
                      .setTargetAttrNames(names)
                      .setOutcome(XdasOutcome.XDAS_OUT_FAILURE);
        }

        final String filter = "(objectClass=*)";
        final String attrLog;
        // attrLog mirrors that rule for logs and monitoring: null gives "All", empty gives "None",
        // and otherwise the names are joined by toSingleString.
        if (null == names) {
            attrLog = "All";
        } else if (names.isEmpty()) {
            attrLog = "None";
        } else {
            attrLog = StringUtil.toSingleString(names);
        }

        // get details for ldap monitoring
        if (JNDIConnection.this.isOperationDetailsEnabled()) {
            details = new HashMap<>();
            details.put("Ip", m_userStoreReplica.getHost());
            details.put("Port", "" + m_userStoreReplica.getPort());
            details.put("Type", m_type + "");
            details.put("Object", distinguishedName);
            details.put("Filter", filter);
            details.put("Scope", "Object");
            details.put("Attributes", attrLog);
            exceptionDetails = new HashMap<>();
        }

        try {
            final SearchControls objectGetter = new SearchControls();
            objectGetter.setSearchScope(SearchControls.OBJECT_SCOPE);
            if (names != null) {
                objectGetter.setReturningAttributes(names.toArray(new String[names.size()]));
            }

            if (messageBuilder == null) {
                if (getUserStore().isLoggable(Level.INFO)) {
                    getUserStore().log(new JNDILogEvent(
                        "Get Object: cId: " + getId() + ", "
                            + "DN: " + distinguishedName + ", A: " + attrLog, Level.INFO));
                }
            } else if (messageBuilder.isLoggableTerse()) {
                StringUtil.labelTerse(messageBuilder, "Get object", level);
                StringUtil.toStringTerse(messageBuilder, "DN", distinguishedName, level + 1);
                StringUtil.toStringVerbose(messageBuilder, "Attributes", attrLog, level + 1);
                StringUtil.toStringVerbose(messageBuilder, "Connection", getId(), level + 1);
            }

            // Only the first element is taken, and the enumeration is closed in a finally so the
            // search is not left open on the connection. A missing entry makes search or next
            // throw, and the catch below wraps that.
            final NamingEnumeration<SearchResult> results = m_ldapContext.search(distinguishedName, filter, objectGetter);
            try {
                result = results.next();
            } finally {
                results.close();
            }

            long now = System.currentTimeMillis();
            long duration = now - time;
            if (auditEvent != null) {
                auditEvent.setLevel(Level.FINEST).setOutcome(XdasOutcome.XDAS_OUT_SUCCESS);
            }
            m_userStoreReplica.addLdapGetObjectDuration(duration);

            if (isOperationDetailsEnabled()) {
                // Fill in the number of returned attributes.
                if (null != result.getAttributes()) {
                    exceptionDetails.put("Hit Count", "" + result.getAttributes().size());
                }
                // add details for ldap monitoring
                addOperationDetails("Get Object", this.getId(), details, exceptionDetails, duration, true);
            }

            // Set last time used.
            setLastTimeUsed();
        } catch (Throwable exc) {
            // Any Throwable is recorded as a failed read keyed by its simple class name, logged to
            // the builder or to the store, and rethrown as JNDIException.
            final long duration = System.currentTimeMillis() - time;
            m_userStoreReplica.addLdapFailedGetObjectDuration(exc.getClass().getSimpleName(), duration);

            if (JNDIConnection.this.isOperationDetailsEnabled()) {
                exceptionDetails.put("Exception", exc.toString());
                JNDIConnection.this.addOperationDetails("Get Object", this.getId(), details, exceptionDetails, duration, false);
            }

            if (messageBuilder == null) {
                getUserStore().log(new JNDILogEvent(
                    "Exception while attempting to get a user store object.",
                    Level.FINEST,
                    exc));
                if (getUserStore().isLoggable(Level.WARNING)) {
                    getUserStore().log(new JNDILogEvent(
                        "Get Object Failure: cId: "
                            + getId() + ", DN: " + distinguishedName + ", Ex: "
                            + exc.getClass().getSimpleName(),
                        Level.WARNING));
                }
            } else if (messageBuilder.isLoggable(Level.WARNING)) {
                StackUtil.logThrowable(messageBuilder,
                    "Error while reading object", exc, level + 1);
            }

            // Rethrow more specific exception.
            if (exc instanceof SocketTimeoutException) {
                throw new JNDIExceptionSocketTimeout("Exception while attempting to get a user store object.", exc);
            }
            throw new JNDIException("Attempting to get a user store object.", exc);
        } finally {
            if (auditEvent != null) {
                getUserStore().audit(auditEvent);
            }
        }
        return result;
    }

    /**
     * Get LDAP object by distinguished name.
     * ie. getObject("uid=jdoe,ou=people,o=example", Arrays("uid", "cn", "sn"), dataSource);
     *
     * @param distinguishedName Distinguished name
     * @param names             Object names
     * @param target            Data target
     * @throws JNDIException on error
     */
    public void getObject(
        final String distinguishedName,
        final Collection<? extends String> names,
        final WritableDataSource<String> target)
        throws JNDIException {
        // Convenience form with no builder at indentation level 0.
        getObject(distinguishedName, names, target, null, 0);
    }

    /**
     * Get LDAP object by distinguished name.
     * ie. getObject("uid=jdoe,ou=people,o=example", Arrays("uid", "cn", "sn"), dataSource);
     *
     * @param distinguishedName Distinguished name
     * @param names             Object names
     * @param target            Data target
     * @param messageBuilder    Message builder
     * @param level             Indentation level
     * @throws JNDIException on error
     */
    public void getObject(
        final String distinguishedName, final Collection<? extends String> names,
        final WritableDataSource<String> target,
        final LogMessageBuilder messageBuilder,
        final int level) throws JNDIException {
        // Reads the entry with the lookup above and copies its attributes into target through
        // convertResult. Any failure, including a JNDIException from the read, is wrapped in a
        // further JNDIException, so the read's exception arrives as the cause.
        try {
            convertResult(getObject(
                distinguishedName,
                names,
                messageBuilder,
                level), target);
            // Set last time used.
            setLastTimeUsed();
        } catch (Exception exc) {
            // Wrap in JNDIException.
            throw new JNDIException(exc);
        }
    }

    /**
     * @param distinguishedName Distinguished name
     * @param names             Object names
     * @param value             Values
     * @throws JNDIException on error
     */
    public void modifyAttribute(
        final String distinguishedName,
        final String names,
        final Object value) throws JNDIException {
        modifyAttribute(distinguishedName, names, value, null, 0);
    }

    /**
     * @param distinguishedName Distinguished name
     * @param names             Object names
     * @param value             Values
     * @param messageBuilder    Message builder
     * @param level             Indentation level
     * @throws JNDIException on error
     */
    public void modifyAttribute(
        final String distinguishedName,
        final String names,
        final Object value,
        final LogMessageBuilder messageBuilder,
        final int level) throws JNDIException {
        // A non-null value becomes a one-element list that replaces the attribute's values. A null
        // value becomes a null list, which modifyAttributes turns into removal of the whole
        // attribute.
        final List<Object> list;
        if (null != value) {
            list = Collections.singletonList(value);
        } else {
            list = null;
        }
        modifyAttributes(
            distinguishedName,
            Collections.singletonList(CollectionUtil.newEntry(names, list)),
            messageBuilder,
            level);
    }

    /**
     * @param distinguishedName Distinguished name
     * @param names             Object names
     * @param values            Values
     * @param messageBuilder    Message builder
     * @param level             Indentation level
     * @throws JNDIException on error
     */
    public void modifyAttribute(
        final String distinguishedName,
        final String names,
        final String[] values,
        final LogMessageBuilder messageBuilder,
        final int level) throws JNDIException {
        // The array is copied element by element, keeping nulls and empty strings;
        // modifyAttributes drops those, and if none remain the attribute is removed. A null array
        // removes the attribute outright.
        final Collection<String> list;
        if (null != values) {
            list = new ArrayList<>();
            for (final String value : values) {
                list.add(value);
            }
        } else {
            list = null;
        }
        modifyAttributes(
            distinguishedName,
            Collections.singletonList(CollectionUtil.newEntry(names, list)),
            messageBuilder,
            level);
    }

    /**
     * This code will modify an LDAP object by
     * clearing all the values of the attribute
     * if a value is not passed in.  Otherwise
     * it will replace the attribute with the value.
     *
     * @param distinguishedName Distinguished name
     * @param changes           Modifications
     * @throws JNDIException on error
     */
    public void modifyAttributes(
        final String distinguishedName,
        final Collection<? extends Map.Entry<? extends String, ? extends Collection<? extends Object>>> changes)
        throws JNDIException {
        modifyAttributes(distinguishedName, changes, null, 0);
    }

    /**
     * This code will modify an LDAP object by
     * clearing all the values of the attribute
     * if a value is not passed in.  Otherwise
     * it will replace the attribute with the value.
     *
     * @param distinguishedName Distinguished name
     * @param changes           Modifications
     * @param messageBuilder    Message builder
     * @param level             Indentation level
     * @throws JNDIException on error
     */
    public void modifyAttributes(
        final String distinguishedName,
        final Collection<? extends Map.Entry<? extends String, ? extends Collection<? extends Object>>> changes,
        final LogMessageBuilder messageBuilder,
        final int level) throws JNDIException {
        // One ModificationItem is built per change, in the collection's iteration order, and all
        // are sent in a single modifyAttributes request for the entry.
        final long time = System.currentTimeMillis();
        Map<String, String> details = null;
        Map<String, String> exceptionDetails = null;
        final String attrLog;
        // Gather attribute names for processing.
        if (isOperationDetailsEnabled()) {
            final Collection<String> names = new ArrayList<>(changes.size());
            for (final Map.Entry<? extends String, ? extends Collection<? extends Object>> change : changes) {
                names.add(change.getKey());
            }
            attrLog = StringUtil.toSingleString(names);
        } else {
            attrLog = "";
        }

        // get details for ldap monitoring
        if (isOperationDetailsEnabled()) {
            details = new HashMap<>();
            details.put("Ip", m_userStoreReplica.getHost());
            details.put("Port", "" + m_userStoreReplica.getPort());
            details.put("Type", m_type + "");
            details.put("Object", distinguishedName);
            if (!CollectionUtil.isEmpty(changes)) {
                details.put("Attributes", attrLog);
            }
            exceptionDetails = new HashMap<>();
        }

        if (messageBuilder == null) {
            if (getUserStore().isLoggable(Level.INFO)) {
                getUserStore().log(new JNDILogEvent(
                    "Modify Object: cId: "
                        + getId() + ", DN: " + distinguishedName + ", A: " + attrLog,
                    Level.INFO));
            }
        } else {
            // Unlike the other operations, a caller builder gets these lines without first
            // checking isLoggableTerse.
            StringUtil.labelTerse(messageBuilder, "Modify object", level);
            StringUtil.toStringTerse(messageBuilder, "DN", distinguishedName, level + 1);
            StringUtil.toStringTerse(messageBuilder, "Attributes", attrLog, level + 1);
            StringUtil.toStringVerbose(messageBuilder, "Connection", getId(), level + 1);
        }

        // When CollectionUtil.isEmpty reports the changes empty, nothing is sent to the server and
        // no audit event is made, yet the last-use time at the end is still stamped.
        if (!CollectionUtil.isEmpty(changes)) {
            JNDIAuditEvent auditEvent = null;
            if (getUserStore().isAuditable(XdasTaxonomy.XDAS_AE_SEND_DATA_VIA_ASSOC, Level.SEVERE)) {
                auditEvent = new JNDIAuditEvent("ModifyObject",
                    XdasTaxonomy.XDAS_AE_SEND_DATA_VIA_ASSOC, Level.SEVERE);
                auditEvent.setDescription("Modify object " + distinguishedName + " in user store replica.")
                          .setTargetData(getReplica().getServerUrl(), distinguishedName)
                          .setTargetServiceName(getUserStore().getDirectoryName())
                          .setTargetServiceComponent(getId())
                          .setTargetAttrs(changes)
                          .setOutcome(XdasOutcome.XDAS_OUT_FAILURE);
            }
            try {
                // The array is sized from changes.size() and filled in iteration order through
                // modIndex, so every slot holds an item when the request is sent.
                final ModificationItem[] mods = new ModificationItem[changes.size()];
                int modIndex = 0;
                for (final Map.Entry<? extends String, ? extends Collection<? extends Object>> change : changes) {
                    final Attribute attr = new BasicAttribute(change.getKey());
                    // Each change is REPLACE_ATTRIBUTE by default and REMOVE_ATTRIBUTE when its
                    // value collection is empty or no usable value survives. Nulls and empty
                    // strings are dropped, while other objects such as byte arrays are added as
                    // they are. For example, ("mail", ["v1", ""]) replaces mail with one value,
                    // and ("mail", ["", null]) becomes a remove item with no values, which drops
                    // every value of mail.
                    int mod = DirContext.REPLACE_ATTRIBUTE;
                    if (CollectionUtil.isEmpty(change.getValue())) {
                        mod = DirContext.REMOVE_ATTRIBUTE;
                    }
                    boolean hasValue = false;
                    if (change.getValue() != null) {
                        for (final Object name : change.getValue()) {
                            if (name != null) {
                                if (name instanceof String) {
                                    if (!((String) name).isEmpty()) {
                                        attr.add(name);
                                        hasValue = true;
                                    }
                                } else {
                                    attr.add(name);
                                    hasValue = true;
                                }
                            }
                        }
                    }
                    // Remove the attribute when no usable value was supplied.
                    if (!hasValue) {
                        mod = DirContext.REMOVE_ATTRIBUTE;
                    }
                    mods[modIndex++] = new ModificationItem(mod, attr);
                }
                // Any failure from this request lands in the catch, with the duration measured
                // from the start of the method, including the logging above.
                m_ldapContext.modifyAttributes(distinguishedName, mods);
                final long duration = System.currentTimeMillis() - time;
                if (auditEvent != null) {
                    auditEvent.setLevel(Level.FINEST).setOutcome(XdasOutcome.XDAS_OUT_SUCCESS);
                }
                m_userStoreReplica.addLdapModifyObjectDuration(duration);
                // add details for ldap monitoring
                if (JNDIConnection.this.isOperationDetailsEnabled()) {
                    addOperationDetails("Modify Object", this.getId(), details, exceptionDetails, duration, true);
                }
            } catch (Throwable exc) {
                final long duration = System.currentTimeMillis() - time;

                m_userStoreReplica.addLdapFailedModifyObjectDuration(exc.getClass().getSimpleName(), duration);

                if (JNDIConnection.this.isOperationDetailsEnabled()) {
                    exceptionDetails.put("Exception", exc.toString());
                    addOperationDetails("Modify Object", this.getId(), details, exceptionDetails, duration, false);
                }

                if (messageBuilder == null) {
                    getUserStore().log(new JNDILogEvent(
                        "Exception while attempting to modify a user store object.",
                        Level.FINEST,
                        exc));
                    if (getUserStore().isLoggable(Level.WARNING)) {
                        getUserStore().log(new JNDILogEvent(
                            "Modify Object Failure: cId: "
                                + getId() + ", DN: " + distinguishedName + ", Ex: "
                                + exc.getClass().getSimpleName(),
                            Level.WARNING));
                    }
                } else if (messageBuilder.isLoggable(Level.WARNING)) {
                    StackUtil.logThrowable(
                        messageBuilder,
                        "Error while modifying an LDAP object",
                        exc,
                        level + 1);
                }

                // Rethrow more specific exception.
                if (exc instanceof SocketTimeoutException) {
                    throw new JNDIExceptionSocketTimeout("Exception while attempting to modify a user store object.", exc);
                } else {
                    throw new JNDIException("Attempting to modify a user store object.", exc);
                }
            } finally {
                if (auditEvent != null) {
                    getUserStore().audit(auditEvent);
                }
            }
        }

        // Set last time used.
        setLastTimeUsed();
    }

    /**
     * This code will modify an LDAP object by
     * clearing all the values of the attribute
     * if a value is not passed in.  Otherwise
     * it will replace the attribute with the value.
     *
     * @param distinguishedName Distinguished name
     * @param attrName          Attribute name
     * @param values            Values
     * @throws JNDIException on error
     */
    public void modifyAttribute(
        final String distinguishedName,
        final String attrName,
        final Collection<? extends String> values) throws JNDIException {
        // Convenience form with no builder at indentation level 0.
        modifyAttribute(distinguishedName, attrName, values, null, 0);
    }

    /**
     * This code will modify an LDAP object by
     * clearing all the values of the attribute
     * if a value is not passed in.  Otherwise
     * it will replace the attribute with the value.
     *
     * @param distinguishedName Distinguished name
     * @param attrName          Attribute name
     * @param values            Values
     * @param messageBuilder    Message builder
     * @param level             Indentation level
     * @throws JNDIException on error
     */
    public void modifyAttribute(
        final String distinguishedName,
        final String attrName,
        final Collection<? extends String> values,
        final LogMessageBuilder messageBuilder,
        final int level) throws JNDIException {
        // A null or empty values collection removes the attribute; otherwise its non-empty strings
        // replace the attribute's current values.
        modifyAttributes(
            distinguishedName,
            Collections.singletonList(CollectionUtil.newEntry(attrName, values)),
            messageBuilder,
            level);
    }

    /**
     * Extended operation.
     *
     * @param request Request object
     * @return Response
     * @throws JNDIException on error
     */
    public ExtendedResponse extendedOperation(final ExtendedRequest request)
        throws JNDIException {
        // Wraps the call in a builder with levels FINER and FINEST on the store's logger;
        // try-with-resources closes it after the call returns or throws.
        try (LogMessageBuilder logMessageBuilder = new LogMessageBuilder(
            Level.FINER,
            Level.FINEST,
            getUserStore().getLogger())) {
            return extendedOperation(request, logMessageBuilder, 0);
        }
    }

    /**
     * Extended operation.
     *
     * @param request        Request object
     * @param messageBuilder Message builder
     * @param level          Indentation level
     * @return Response
     * @throws JNDIException on error
     */
    public ExtendedResponse extendedOperation(
        final ExtendedRequest request,
        final LogMessageBuilder messageBuilder,
        final int level) throws JNDIException {
        // A null builder is replaced with LogMessageBuilder.NULL_INSTANCE through one recursive
        // call, so the rest of the method uses the builder unguarded.
        if (messageBuilder == null) return extendedOperation(request, LogMessageBuilder.NULL_INSTANCE, level);
        StringUtil.messageTerse(messageBuilder, "Issue LDAP extended operation request", level);
        ExtendedResponse response = null;
        final long time = System.currentTimeMillis();
        Map<String, String> details = null;
        Map<String, String> exceptionDetails = null;

        // get details for ldap monitoring
        if (isOperationDetailsEnabled()) {
            details = new HashMap<>();
            details.put("Ip", m_userStoreReplica.getHost());
            details.put("Port", "" + m_userStoreReplica.getPort());
            details.put("Type", m_type + "");
            exceptionDetails = new HashMap<>();
        }

        // A null message builder was replaced by the no-op builder above, so it is used without a
        // null check.
        if (messageBuilder.isLoggableTerse()) {
            StringUtil.toStringVerbose(messageBuilder, "Connection", getId(), level + 1);
            StringUtil.toStringTerse(messageBuilder, "Type", request.getClass().getSimpleName(), level + 1);
        }

        try {
            // The request is sent only when the context is an InitialLdapContext, which is what
            // the constructor creates. Otherwise nothing is sent, timed or stamped, and null is
            // returned.
            if (m_ldapContext instanceof InitialLdapContext) {
                response = ((InitialLdapContext) m_ldapContext).extendedOperation(request);
                final long duration = System.currentTimeMillis() - time;
                m_userStoreReplica.addLdapExtOperationDuration(duration);
                // add details for ldap monitoring
                if (JNDIConnection.this.isOperationDetailsEnabled()) {
                    JNDIConnection.this.addOperationDetails(
                        "Extended Operation", this.getId(), details, exceptionDetails, duration, true);
                }
                // Set last time used.
                setLastTimeUsed();
            }
        } catch (Throwable exc) {
            final long duration = System.currentTimeMillis() - time;
            m_userStoreReplica.addLdapFailedExtOperationDuration(exc.getClass().getSimpleName(), duration);

            if (JNDIConnection.this.isOperationDetailsEnabled()) {
                exceptionDetails.put("Exception", exc.toString());
                JNDIConnection.this.addOperationDetails("Extended Operation", this.getId(), details, exceptionDetails, duration, false);
            }

            getUserStore().log(new JNDILogEvent(
                "Exception while attempting extended ldap operation.",
                Level.FINEST,
                exc));

            // The LevelState from pushLevel is held in try-with-resources, so it is closed as soon
            // as the stack trace has been written into the builder.
            try (LogMessageBuilder.LevelState ignored = messageBuilder.pushLevel(Level.WARNING)) {
                StackUtil.logThrowable(
                    messageBuilder,
                    "Error while issuing LDAP extended request",
                    exc,
                    level + 1);
            }

            // The store's WARNING line carries only the connection id; the exception itself went
            // to the store at FINEST just above.
            if (getUserStore().isLoggable(Level.WARNING)) {
                getUserStore().log(new JNDILogEvent(
                    "Extended Operation Failure: cId: " + getId(),
                    Level.WARNING));
            }

            // Rethrow more specific exception. A protocol error (code 2), which a server answers
            // to an extended request it does not recognise, is not rethrown and null is returned.
            if (exc instanceof CommunicationException) {
                // The prefix test runs on String.valueOf, so a null message becomes "null" and is
                // rethrown. A message starting "[LDAP: error code 2" returns null to the caller,
                // with only logging and failure statistics recorded.
                if (!String.valueOf(exc.getMessage()).startsWith("[LDAP: error code 2")) {
                    throw new JNDIExceptionCommunication(exc.getMessage(), exc);
                }
            } else if (exc instanceof SocketTimeoutException) {
                throw new JNDIExceptionSocketTimeout("Exception while attempting extended ldap operation.", exc);
            } else {
                throw new JNDIException("Attempting an extended ldap operation.", exc);
            }
        }
        return response;
    }

    /**
     * Get the LDAP schema.
     *
     * @param distinguishedName Distinguished name
     * @return SchemaDescriptor
     * @throws JNDIException on error
     */
    public SchemaDescriptor getSchema(final String distinguishedName) throws JNDIException {
        // Loads the schema tree that applies to the given entry and searches all of it, since
        // scope 2 is SearchControls.SUBTREE_SCOPE. The search matches any entry with a NUMERICOID
        // or objectclass value. Results are sorted into class, attribute and syntax lists by the
        // leading word of their names.
        SchemaDescriptor schema = null;

        final long time = System.currentTimeMillis();
        Map<String, String> details = null;
        Map<String, String> exceptionDetails = null;

        // get details for ldap monitoring
        if (isOperationDetailsEnabled()) {
            details = new HashMap<>();
            details.put("Ip", m_userStoreReplica.getHost());
            details.put("Port", "" + m_userStoreReplica.getPort());
            details.put("Type", m_type + "");
            details.put("Object", distinguishedName);
            exceptionDetails = new HashMap<>();
        }

        try {
            if (getUserStore().isLoggable(Level.INFO)) {
                getUserStore().log(
                    new JNDILogEvent("Get Schema: cId: " + getId() + ", DN: " + distinguishedName,
                        Level.INFO));
            }
            final DirContext dirContext = m_ldapContext.getSchema(distinguishedName);
            final SearchControls ctls = new SearchControls();
            ctls.setSearchScope(2);
            // The empty name searches from the root of the schema context returned just above, not
            // from the directory entry itself.
            final NamingEnumeration<?> results = dirContext.search("", "(|(NUMERICOID=*)(objectclass=*))", ctls);
            final List<String> errors = new ArrayList<>();
            final SyntaxEntryList syntaxes = new SyntaxEntryList();
            final AttributeEntryList attributes = new AttributeEntryList();
            final ClassEntryList classes = new ClassEntryList();
            // Entries whose names start with none of the three prefixes are skipped silently.
            // Objects that are not SearchResult become text in errors, which ends up in the
            // SchemaDescriptor instead of failing the read.
            while (results.hasMore()) {
                Object obj = results.next();
                if (obj instanceof SearchResult) {
                    final SearchResult result = (SearchResult) obj;
                    if (result.getName().startsWith("ClassDefinition")) {
                        classes.add(new ClassEntry(result));
                    } else if (result.getName().startsWith("AttributeDefinition")) {
                        attributes.add(new AttributeEntry(result));
                    } else if (result.getName().startsWith("SyntaxDefinition")) {
                        syntaxes.add(new SyntaxEntry(result));
                    }
                } else {
                    errors.add("Non SearchResult object in NamingEnumeration: " + obj.getClass().getName());
                }
            }
            // A syntax entry with this fixed OID and -1 is added when the server returned none, so
            // the syntax list contains it when attributes are linked.
            if (null == syntaxes.getByOID("2.16.840.1.113719.1.1.5.1.0")) {
                syntaxes.add(new SyntaxEntry("2.16.840.1.113719.1.1.5.1.0", -1));
            }
            // Linking runs in dependency order: attributes are resolved against syntaxes first,
            // then classes against the linked attributes, both appending their problems to the
            // same errors list.
            final AttributeDescriptorList linkedAttributes = attributes.link(syntaxes, errors);
            final ClassDescriptorList linkedClassDefs = classes.link(linkedAttributes, errors);
            schema = new SchemaDescriptor(linkedClassDefs, linkedAttributes, errors);

            final long duration = System.currentTimeMillis() - time;
            m_userStoreReplica.addLdapGetSchemaDuration(duration);

            if (isOperationDetailsEnabled()) {
                // Fill in the entry counts.
                exceptionDetails.put("Class Count", "" + linkedClassDefs.size());
                exceptionDetails.put("Attribute Count", "" + linkedAttributes.size());
                exceptionDetails.put("Error Count", "" + errors.size());
                // add details for ldap monitoring
                JNDIConnection.this.addOperationDetails("Get Schema", this.getId(), details, exceptionDetails, duration, true);
            }
        } catch (Throwable exc) {
            final long duration = System.currentTimeMillis() - time;
            m_userStoreReplica.addLdapFailedGetSchemaDuration(exc.getClass().getSimpleName(), duration);

            if (JNDIConnection.this.isOperationDetailsEnabled()) {
                exceptionDetails.put("Exception", exc.toString());
                JNDIConnection.this.addOperationDetails("Get Schema", this.getId(), details, exceptionDetails, duration, false);
            }

            getUserStore().log(new JNDILogEvent(
                "Exception while attempting to get schema.",
                Level.FINEST,
                exc));
            if (getUserStore().isLoggable(Level.WARNING)) {
                getUserStore().log(new JNDILogEvent(
                    "Get Schema Failure: cId: "
                        + getId() + ", DN: " + distinguishedName + ", Ex: "
                        + exc.getClass().getSimpleName(),
                    Level.WARNING));
            }

            // Rethrow more specific exception.
            if (exc instanceof SocketTimeoutException) {
                throw new JNDIExceptionSocketTimeout("Exception while attempting to get schema.", exc);
            }
            throw new JNDIException("Attempting to get a user store object.", exc);
        }
        // Set last time used.
        setLastTimeUsed();
        return schema;
    }

    /**
     * Get collection of children.
     *
     * @param distinguishedName Distinguished name
     * @param names             Object names
     * @param filter            LDAP query filter
     * @return List of objects
     * @throws JNDIException on error
     */
    public Collection<? extends SimpleWritableDataSource> getChildren(
        final String distinguishedName,
        final Collection<? extends String> names,
        final String filter) throws JNDIException {
        // Lists the direct children of an entry with a one-level search and returns each as a
        // SimpleWritableDataSource named by its full DN. The filter argument is an objectClass
        // value, not a full filter: "person" becomes "(objectClass=person)", and null matches any
        // object class.
        final long time = System.currentTimeMillis();
        Map<String, String> details = null;
        Map<String, String> exceptionDetails = null;

        try {
            final List<SimpleWritableDataSource> hits = new LinkedList<>();
            final String actualFilter;
            if (filter != null) {
                actualFilter = "(objectClass=" + filter + ')';
            } else {
                actualFilter = "(objectClass=*)";
            }
            final SearchControls ctls = new SearchControls();
            ctls.setSearchScope(SearchControls.ONELEVEL_SCOPE);
            if (names != null) {
                ctls.setReturningAttributes(names.toArray(new String[names.size()]));
            }

            // get details for ldap monitoring
            if (JNDIConnection.this.isOperationDetailsEnabled()) {
                details = new HashMap<>();
                details.put("Ip", m_userStoreReplica.getHost());
                details.put("Port", "" + m_userStoreReplica.getPort());
                details.put("Type", m_type + "");
                details.put("Parent", distinguishedName + "");
                details.put("Filter", actualFilter + "");
                final String attrLog;
                if (null == names) {
                    attrLog = "All";
                } else if (names.isEmpty()) {
                    attrLog = "None";
                } else {
                    attrLog = StringUtil.toSingleString(names);
                }
                details.put("Attributes", attrLog);
                details.put("Scope", "One Level");
                exceptionDetails = new HashMap<>();
            }

            if (getUserStore().isLoggable(Level.INFO)) {
                getUserStore().log(
                    new JNDILogEvent("Get Children: cId: " + getId() + ", DN: " + distinguishedName
                        + ", filter: " + actualFilter,
                        Level.INFO));
            }
            final NamingEnumeration<SearchResult> results = m_ldapContext.search(
                distinguishedName,
                actualFilter,
                ctls);
            // The last-use time is stamped once the search call returns, before the results are
            // read, so it is set even if reading the enumeration fails later.
            setLastTimeUsed();
            while (results.hasMore()) {
                final SearchResult result = results.next();
                final String fullname;
                // A relative result name gets the base appended: "cn=a" under "ou=x" gives
                // "cn=a,ou=x". With an empty base, or a name that is not relative, the returned
                // name is used as it is.
                if (!result.isRelative() || distinguishedName.length() <= 0) {
                    fullname = result.getName();
                } else {
                    fullname = result.getName() + ',' + distinguishedName;
                }
                final SimpleWritableDataSource element = new SimpleWritableDataSource(fullname);
                // Valid attribute names are the IDs actually returned on this entry, set before
                // convertResult copies the values in.
                element.setValidAttributeNames(Collections.list(result.getAttributes().getIDs()));
                hits.add(element);
                convertResult(result, element);
            }
            final long duration = System.currentTimeMillis() - time;
            m_userStoreReplica.addLdapSearchDuration(duration);

            if (isOperationDetailsEnabled()) {
                // add details for ldap monitoring
                JNDIConnection.this.addOperationDetails("Get Children", this.getId(), details, exceptionDetails, duration, true);
            }

            // The list holds the children in the order the enumeration delivered them.
            return hits;
        } catch (Throwable exc) {
            final long duration = System.currentTimeMillis() - time;
            m_userStoreReplica.addLdapFailedSearchDuration(exc.getClass().getSimpleName(), duration);

            if (JNDIConnection.this.isOperationDetailsEnabled()) {
                exceptionDetails.put("Exception", exc.toString());
                JNDIConnection.this.addOperationDetails("Get Children", this.getId(), details, exceptionDetails, duration, false);
            }

            getUserStore().log(new JNDILogEvent(
                "Exception while attempting to "
                    + "search for user store objects in getChildren().",
                Level.FINEST,
                exc));
            if (getUserStore().isLoggable(Level.WARNING)) {
                getUserStore().log(new JNDILogEvent(
                    "Get Children Failure: cId: "
                        + getId() + ", Ex: " + exc.getClass().getSimpleName(),
                    Level.WARNING));
            }
            // Rethrow more specific exception.
            if (exc instanceof SocketTimeoutException) {
                throw new JNDIExceptionSocketTimeout(
                    "Exception while attempting to search for "
                        + "user store objects in getChildren().", exc);
            }
            // Rethrow exception to JNDIException.
            throw new JNDIException(
                "Attempting to search for "
                    + "user store objects in getChildren().", exc);
        }
    }

    /**
     * Convert the result attributes to the desired writable data source.
     *
     * @param r      Search result
     * @param target Data target
     * @throws NamingException on error
     * @throws Exception       on general error
     */
    private void convertResult(
        final SearchResult r,
        final WritableDataSource<String> target)
        throws NamingException, Exception {
        // Copies every attribute of the result into target. No values gives an empty string, one
        // value a single setValue, and several values one setValues call in attribute order.
        // Values are cast to String, so a non-String value, such as the byte array JNDI returns
        // for an attribute listed as binary, throws ClassCastException to the caller.
        final NamingEnumeration<?> tmp = r.getAttributes().getAll();

        while (tmp.hasMore()) {
            final Attribute attr = (Attribute) tmp.next();
            final int size = attr.size();
            if (size == 0) {
                target.setValue(attr.getID(), "");
            } else if (size == 1) {
                target.setValue(attr.getID(), (String) attr.get());
            } else {
                final Collection<String> attrValues = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    attrValues.add((String) attr.get(i));
                }
                target.setValues(attr.getID(), attrValues);
            }
        }
    }

    /**
     * Issue a search using supplied parameters.
     *
     * @param searchBase       Search base distinguished name
     * @param searchRequest    Search controls
     * @param searchFilter     Search filter
     * @param requestControls  Request controls
     * @param responseControls Response controls
     * @return Naming enumeration
     * @throws JNDIException on error
     */
    public NamingEnumeration<SearchResult> doSearch(
        final String searchBase,
        final SearchControls searchRequest,
        final String searchFilter,
        final Control[] requestControls,
        final Control[][] responseControls) throws JNDIException {
        // Convenience form with no builder at indentation level 0.
        return doSearch(searchBase, searchRequest, searchFilter, requestControls, responseControls, null, 0);
    }

    /**
     * Issue a search using supplied parameters.
     *
     * @param searchBase       Search base distinguished name
     * @param searchRequest    Search controls
     * @param searchFilter     Search filter
     * @param requestControls  Request controls
     * @param responseControls Response controls
     * @param messageBuilder   Message builder
     * @param level            Indentation level
     * @return Naming enumeration
     * @throws JNDIException on error
     */
    public NamingEnumeration<SearchResult> doSearch(
        final String searchBase,
        final SearchControls searchRequest,
        final String searchFilter,
        final Control[] requestControls,
        final Control[][] responseControls,
        final LogMessageBuilder messageBuilder,
        final int level) throws JNDIException {
        // Runs a caller-built search and returns the open NamingEnumeration, which the caller then
        // reads and closes. The duration recorded here stops when search returns, before any
        // result is read by the caller.
        NamingEnumeration<SearchResult> results = null;

        final long time = System.currentTimeMillis();
        Map<String, String> details = null;
        Map<String, String> exceptionDetails = null;

        JNDIAuditEvent auditEvent = null;
        if (getUserStore().isAuditable(XdasTaxonomy.XDAS_AE_RECEIVE_DATA_VIA_ASSOC, Level.SEVERE)) {
            auditEvent = new JNDIAuditEvent("SearchObject",
                XdasTaxonomy.XDAS_AE_RECEIVE_DATA_VIA_ASSOC, Level.SEVERE);
            auditEvent.setDescription("Search for object in user store replica using filter " + searchFilter + '.')
                      .setTargetData(getReplica().getServerUrl(), null)
                      .setTargetServiceName(getUserStore().getDirectoryName())
                      .setTargetServiceComponent(getId())
                      .setOutcome(XdasOutcome.XDAS_OUT_FAILURE);
        }

        try {
            String attrLog = "";
            // Without search controls the scope is logged as ONE_LEVEL and the attributes as empty
            // text. Those are log values only; the null controls go to the context unchanged.
            String searchScopeLog = SearchScope.ONE_LEVEL.toXml();
            if (null != searchRequest) {
                // SearchScope.fromNumber turns the numeric JNDI scope into a label used only for
                // logs, audit and monitoring.
                searchScopeLog = SearchScope.fromNumber(searchRequest.getSearchScope()).toXml();
                final String[] attrSet = searchRequest.getReturningAttributes();
                if (null == attrSet) {
                    attrLog = "All";
                } else if (0 == attrSet.length) {
                    attrLog = "None";
                } else {
                    attrLog = StringUtil.toSingleString(attrSet);
                }
            }

            if (auditEvent != null) {
                auditEvent.setTargetAttrNames(attrLog);
            }

            // get details for ldap monitoring
            if (JNDIConnection.this.isOperationDetailsEnabled()) {
                details = new HashMap<>();
                details.put("Ip", m_userStoreReplica.getHost());
                details.put("Port", "" + m_userStoreReplica.getPort());
                details.put("Type", m_type + "");
                details.put("Base", searchBase + "");
                details.put("Filter", searchFilter + "");
                details.put("Scope", searchScopeLog + "");
                details.put("Attributes", attrLog);
                exceptionDetails = new HashMap<>();
            }

            // Request controls are used only when both arrays are given and responseControls has
            // exactly one slot. With any other shape the controls are ignored and no response
            // controls are filled in.
            final boolean usingAdditionalControls =
                ((null != requestControls) && (null != responseControls) && (1 == responseControls.length));

            // Controls are set on the shared context, so they ride on the next request sent
            // through it; the success path clears them right after the search below.
            if (usingAdditionalControls) {
                ((LdapContext) m_ldapContext).setRequestControls(requestControls);
            }

            if (messageBuilder == null) {
                if (getUserStore().isLoggable(Level.WARNING)) {
                    getUserStore().log(
                        new JNDILogEvent(
                            "Search: cId: " + getId()
                                + ", DN: " + searchBase + ", filter: " + searchFilter
                                + ", attrs:" + attrLog + ", scope: " + searchScopeLog,
                            Level.INFO));
                }
            } else if (messageBuilder.isLoggableTerse()) {
                StringUtil.labelTerse(messageBuilder, "Admin search", level);
                StringUtil.toStringVerbose(messageBuilder, "Connection", getId(), level + 1);
                StringUtil.toStringVerbose(messageBuilder, "Filter", searchFilter, level + 1);
                StringUtil.toStringVerbose(messageBuilder, "Base DN", searchBase, level + 1);
                StringUtil.toStringVerbose(messageBuilder, "Scope", searchScopeLog, level + 1);
                StringUtil.toStringVerbose(messageBuilder, "Attributes", attrLog, level + 1);
            }

            results = m_ldapContext.search(searchBase, searchFilter, searchRequest);

            // Get the response controls and reset the request controls, so they are not
            // passed on to later requests on this connection.
            if (usingAdditionalControls) {
                // The response controls array holds a single element.
                responseControls[0] = ((LdapContext) m_ldapContext).getResponseControls();
                // Reset controls.
                ((LdapContext) m_ldapContext).setRequestControls(null);
            }

            // The recorded duration covers building the request, logging and the search call
            // itself.
            long duration = System.currentTimeMillis() - time;
            m_userStoreReplica.addLdapSearchDuration(duration);

            // add details for ldap monitoring
            if (JNDIConnection.this.isOperationDetailsEnabled()) {
                JNDIConnection.this.addOperationDetails("Search", this.getId(), details, exceptionDetails, duration, true);
            }
            // Audit
            if (auditEvent != null) {
                auditEvent.setLevel(Level.FINEST).setOutcome(XdasOutcome.XDAS_OUT_SUCCESS);
            }
            // Set last time used.
            setLastTimeUsed();
        } catch (Throwable exc) {
            final long duration = System.currentTimeMillis() - time;
            m_userStoreReplica.addLdapFailedSearchDuration(exc.getClass().getSimpleName(), duration);

            if (JNDIConnection.this.isOperationDetailsEnabled()) {
                exceptionDetails.put("Exception", exc.toString());
                JNDIConnection.this.addOperationDetails("Search", this.getId(), details, exceptionDetails, duration, false);
            }

            if (messageBuilder == null) {
                getUserStore().log(new JNDILogEvent(
                    "Exception while attempting to search for a user store object.",
                    Level.FINEST,
                    exc));
                if (getUserStore().isLoggable(Level.WARNING)) {
                    getUserStore().log(new JNDILogEvent(
                        "Search Failure: cId: "
                            + getId() + ", Ex: " + exc.getClass().getSimpleName(),
                        Level.WARNING));
                }
            } else if (messageBuilder.isLoggableTerse()) {
                StackUtil.logThrowable(messageBuilder,
                    "Error while executing LDAP search", exc, level + 1);
            }

            // Rethrow more specific exception.
            if (exc instanceof SocketTimeoutException) {
                throw new JNDIExceptionSocketTimeout(
                    "Exception while attempting to search for a user store object.", exc);
            } else if (exc instanceof CommunicationException) {
                // A CommunicationException maps to JNDIExceptionCommunication, letting callers
                // tell it apart from other search failures, which become a plain JNDIException.
                throw new JNDIExceptionCommunication(
                    "Exception while attempting to search for a user store object.", exc);
            } else {
                throw new JNDIException("Attempting to search for a user store object.", exc);
            }
        } finally {
            if (auditEvent != null) {
                getUserStore().audit(auditEvent);
            }
        }
        return results;
    }

    /**
     * Close connection.
     */
    public void close() {
        // Convenience form with no builder at indentation level 0.
        close(null, 0);
    }

    /**
     * Close connection.
     *
     * @param messageBuilder Message builder
     * @param level          Indentation level
     */
    public void close(final LogMessageBuilder messageBuilder, final int level) {
        // Closes only a live context. A second call, or a call after a failed open, finds the
        // field null and does nothing, with no log or audit.
        if (m_ldapContext != null) {
            final long time = System.currentTimeMillis();
            Map<String, String> details = null;
            Map<String, String> exceptionDetails = null;

            JNDIAuditEvent auditEvent = null;
            if (getUserStore().isAuditable(XdasTaxonomy.XDAS_AE_TERMINATE_PEER_ASSOC, Level.SEVERE)) {
                auditEvent = new JNDIAuditEvent("TerminateConnection",
                    XdasTaxonomy.XDAS_AE_TERMINATE_PEER_ASSOC,
                    Level.SEVERE);
                auditEvent.setDescription("Close connection " + getId() + " to user store replica")
                          .setTargetData(getReplica().getServerUrl(), m_username)
                          .setTargetServiceName(getUserStore().getDirectoryName())
                          .setTargetServiceComponent(getId())
                          .setOutcome(XdasOutcome.XDAS_OUT_FAILURE);
            }

            // get details for ldap monitoring
            if (isOperationDetailsEnabled()) {
                details = new HashMap<>();
                details.put("Ip", m_userStoreReplica.getHost());
                details.put("Port", "" + m_userStoreReplica.getPort());
                details.put("Type", m_type + "");
                exceptionDetails = new HashMap<>();
            }
            try {
                if (messageBuilder == null) {
                    if (getUserStore().isLoggable(Level.INFO)) {
                        getUserStore().log(new JNDILogEvent("Close Conn: cId: " + getId(), Level.INFO));
                    }
                } else if (messageBuilder.isLoggableTerse()) {
                    StringUtil.toStringTerse(messageBuilder, "Close connection", getId(), level);
                }

                // The StartTLS layer is closed and cleared before the context it runs on is
                // closed.
                if (m_userStoreReplica.isStartTls() && m_startTls != null) {
                    m_startTls.close();
                    m_startTls = null;
                }

                // The field is cleared only after close returns. If closing throws, the catch
                // logs, records and audits the failure without rethrowing, and the field keeps its
                // value.
                m_ldapContext.close();
                m_ldapContext = null;

                long duration = System.currentTimeMillis() - time;

                m_userStoreReplica.addLdapCloseConnDuration(duration);

                // add details for ldap monitoring
                if (isOperationDetailsEnabled()) {
                    JNDIConnection.this.addOperationDetails("Close", this.getId(), details, exceptionDetails, duration, true);
                }

                if (auditEvent != null) {
                    auditEvent.setLevel(Level.FINEST).setOutcome(XdasOutcome.XDAS_OUT_SUCCESS);
                }
            } catch (Throwable exc) {
                final long duration = System.currentTimeMillis() - time;

                if (auditEvent != null) {
                    auditEvent.setException(exc);
                }

                m_userStoreReplica.addLdapFailedCloseConnDuration(exc.getClass().getSimpleName(), duration);

                if (isOperationDetailsEnabled()) {
                    exceptionDetails.put("Exception", exc.toString());
                    addOperationDetails("Close", this.getId(), details, exceptionDetails, duration, false);
                }

                if (messageBuilder == null) {
                    getUserStore().log(new JNDILogEvent(
                        "Exception while attempting to close a user store connection.",
                        Level.FINEST,
                        exc));
                    if (getUserStore().isLoggable(Level.WARNING)) {
                        getUserStore().log(new JNDILogEvent(
                            "Close Conn Failure: cId: "
                                + getId() + ", Ex: " + exc.getClass().getSimpleName(),
                            Level.WARNING));
                    }
                } else if (messageBuilder.isLoggable(Level.WARNING)) {
                    StackUtil.logThrowable(
                        messageBuilder,
                        "Error closing connection",
                        exc,
                        level + 1);
                }
            } finally {
                if (auditEvent != null) {
                    getUserStore().audit(auditEvent);
                }
            }
        }
    }

    /**
     * Set Sun-specific environment variables for the LDAP context.
     *
     * @param context        LDAP context
     * @param messageBuilder Message builder
     * @param level          Indentation level
     */
    private void setContextEnvironmentProperties(
        final DirContext context,
        final LogMessageBuilder messageBuilder,
        final int level) {
        // Scans the context's environment for the binary attributes property,
        // java.naming.ldap.attributes.binary, and stops at the first match. A value of several
        // whitespace-separated names, like "photo cert", is split into a list, a single name stays
        // one element, and an empty value gives an empty list.
        try {
            final Hashtable<?, ?> environment = context.getEnvironment();
            final Enumeration<?> enumeration = environment.keys();
            Collection<String> binaryAttributeNames = null;
            while (enumeration.hasMoreElements() && (null == binaryAttributeNames)) {
                final String key = enumeration.nextElement().toString();
                final String value;
                if (key.equals(BINARY_ATTR)) {
                    value = (String) environment.get(key);
                    if (StringUtil.isDefined(value)) {
                        final String[] tmp = value.split("\\s+");
                        if ((tmp != null) && (tmp.length > 1)) {
                            binaryAttributeNames = Arrays.asList(tmp);
                        } else {
                            binaryAttributeNames = Collections.singleton(value);
                        }
                    } else {
                        // Property present but empty.
                        binaryAttributeNames = Collections.emptyList();
                    }
                }
            }
            final Collection<String> allBinaryAttributeNames;
            // When the property was present, its names and the store's binary names are merged
            // into a case-insensitive TreeSet, so "jpegPhoto" and "JPEGPHOTO" count once. When the
            // property is absent, the store's names are used alone.
            if (null != binaryAttributeNames) {
                // Add names from configuration, case insensitive for matching.
                allBinaryAttributeNames = new TreeSet<>(StringUtil.CS_CASE_IGNORE_COMPARATOR);
                allBinaryAttributeNames.addAll(binaryAttributeNames);
                allBinaryAttributeNames.addAll(getUserStore().getBinaryAttributeNames());
            } else {
                allBinaryAttributeNames = Collections.unmodifiableCollection(getUserStore().getBinaryAttributeNames());
            }
            // Set attributes to the binary attribute list in the LDAP connection environment.
            final String binaryNames;
            // The merged names are written back as one space-separated value. An empty merge
            // leaves the environment untouched and logs nothing.
            if (!CollectionUtil.isEmpty(allBinaryAttributeNames)) {
                binaryNames = StringUtil.toSingleString(allBinaryAttributeNames, " ");
                context.addToEnvironment(BINARY_ATTR, binaryNames);
            } else {
                binaryNames = null;
            }
            // If we did set the binary names list, log it.
            if (null != binaryNames) {
                if (messageBuilder == null) {
                    getUserStore().log(new JNDILogEvent(
                        "Set names of binary attributes to DirContext Environment: "
                            + "Property Name: " + BINARY_ATTR
                            + ", Value: " + binaryNames,
                        Level.FINEST));
                } else {
                    StringUtil.labelVerbose(
                        messageBuilder,
                        "Set names of binary attributes in LDAP connection environment",
                        level);
                    StringUtil.toStringVerbose(messageBuilder, BINARY_ATTR, binaryNames, level + 1);
                }
            }
        } catch (NamingException exc) {
            // log error but don't stop program
            if (messageBuilder == null) {
                // A NamingException from reading or updating the environment is only logged, and
                // the open continues without the extra binary names.
                getUserStore().log(new JNDILogEvent(
                    "Error setting JNDi Context environment variables.",
                    Level.FINEST,
                    exc));
            } else if (messageBuilder.isLoggableVerbose()) {
                StackUtil.logThrowable(
                    messageBuilder,
                    "Error setting LDAP context environment variables",
                    exc,
                    level);
            }
        }
    }

    /**
     * Check if details enabled.
     *
     * @return {@code true} if operation details enabled.
     */
    public boolean isOperationDetailsEnabled() {
        // Details are off when the store has no monitoring listener; otherwise the listener's own
        // flag decides, and it is read again on each call.
        boolean result = false;
        final IJNDIMonitoringListener listener = getUserStore().getMonitoringListener();
        if (null != listener) {
            result = listener.isOperationDetailsEnabled();
        }
        return result;
    }

    /**
     * Add details for operation.
     *
     * @param operation      Operation
     * @param id             Connection ID
     * @param statusDetails  String details
     * @param exceptionDetails Exception details
     * @param duration       Duration
     * @param success        Result
     */
    public void addOperationDetails(
        final String operation,
        final String id,
        final Map<String, String> statusDetails,
        final Map<String, String> exceptionDetails,
        final long duration,
        final boolean success) {
        // The listener and its flag are checked again here, so nothing is reported when details
        // were switched off after the maps were built.
        final IJNDIMonitoringListener listener = getUserStore().getMonitoringListener();
        if ((null != listener) && listener.isOperationDetailsEnabled()) {
            listener.addOperationDetails(operation, id, statusDetails, exceptionDetails, duration, success);
        }
    }

    @Override
    public void toXml(final XMLStreamWriter xmlWriter) throws XMLStreamException {
        // Writes one element with the id, type, checked-out flag and ages in milliseconds. The
        // checked-out age appears only while checked out. The invalidated age appears only for an
        // invalidated connection, since getInvalidatedInterval returns CONNECTION_STILL_VALID
        // otherwise.
        XMLUtil.startElementNS(xmlWriter, Namespace.NULL, ELEMENT_USRC);
        XMLUtil.setAttributeNS(xmlWriter, Namespace.NULL, ATTR_USRC_ID, getId());
        XMLUtil.setAttributeNS(xmlWriter, Namespace.NULL, ATTR_USRC_TYPE, getType());
        XMLUtil.setAttributeNS(xmlWriter, Namespace.NULL, ATTR_USRC_CHECKED_OUT, isCheckedOut());
        if (isCheckedOut()) {
            XMLUtil.setAttributeNS(xmlWriter, Namespace.NULL, ATTR_USRC_CHECKED_OUT_AGE, getCheckedOutAge());
        }
        XMLUtil.setAttributeNS(xmlWriter, Namespace.NULL, ATTR_USRC_IDLE_AGE, getLastTimeUsedInterval());
        final long invalidatedAge = getInvalidatedInterval();
        if (CONNECTION_STILL_VALID != invalidatedAge) {
            XMLUtil.setAttributeNS(xmlWriter, Namespace.NULL, ATTR_USRC_INVALIDATED_AGE, invalidatedAge);
        }
        XMLUtil.setAttributeNS(xmlWriter, Namespace.NULL, ATTR_USRC_AGE, getAge());
        XMLUtil.endElementNS(xmlWriter);
    }

    @Override
    public String getLoggableName() {
        // Joins the replica's loggable name with the type label in brackets, so an admin
        // connection on a replica logged as "replicaA" gives "replicaA[admin]".
        final StringBuilder sb = new StringBuilder(32);
        sb.append(getReplica().getLoggableName())
          .append('[')
          .append(getType().toXml())
          .append(']');
        return sb.toString();
    }
}
